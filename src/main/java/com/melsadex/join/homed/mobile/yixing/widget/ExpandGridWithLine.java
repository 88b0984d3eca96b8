/*
 * Shows a GridView that measures to its full content height and draws divider lines over its
 * items. Outer edges and empty-slot lines are switched by seven styled attributes or the setters,
 * and dispatchDraw draws every line with one Paint after the children. A single partial row and
 * the multi-row case take separate drawing paths.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.melsadex.join.homed.mobile.yixing.R;

public class ExpandGridWithLine extends GridView {

	// 4个方向的线
	private boolean drawLeft = false;
	private boolean drawRight = false;
	private boolean drawTop = false;
	private boolean drawBottom = false;
	
	//子项不足一行时，是否画空位上的线
	private boolean drawEmptySpace = false;
	private boolean eraseEmptySpace = true;
	
	//默认画笔的默认颜色
	private int drawColor = Color.parseColor("#D6D6D6");
	private Paint paint;

	public ExpandGridWithLine(Context context) {
		super(context);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(drawColor);
	}

	public ExpandGridWithLine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExpandGridWithLine(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypeGrid, style, 0);
		drawLeft = array.getBoolean(1, false);
		drawRight = array.getBoolean(2, false);
		drawTop = array.getBoolean(3, false);
		drawBottom = array.getBoolean(4, false);
		drawColor = array.getColor(0, Color.BLACK);
		drawEmptySpace = array.getBoolean(5, false);
		eraseEmptySpace = array.getBoolean(6, true);
		array.recycle();
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(drawColor);
	}
	
		
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Calling super first draws the items, so the lines end up on top of them.
		super.dispatchDraw(canvas);
		View child = getChildAt(0);
		int cc = getChildCount();
		int numColumn = getNumColumns();
		//如果没有子类，就不能画线啦
		if (cc==0) return;
		//子项不足一行的情况
		if (cc < numColumn ) {
			if (drawLeft){
				canvas.drawLine(0, 0, 0, getHeight()-1, paint);
			}
			if (drawRight && drawEmptySpace){
				canvas.drawLine(getWidth()-1, 0, getWidth()-1, getHeight()-1, paint);
			}
			for (int i = 0; i<numColumn; i++){
				child = getChildAt(i);
				if (child != null){
					if (drawTop){
						canvas.drawLine(child.getLeft(), 0, child.getRight(), 0, paint);
					}
					if (drawBottom){
						canvas.drawLine(child.getLeft(), child.getBottom()-1, child.getRight(), child.getBottom()-1, paint);
					}
					canvas.drawLine(child.getRight(), 0, child.getRight(),child.getBottom(), paint);
					
				}else if (drawEmptySpace){
						if (drawTop){
							canvas.drawLine(0, 0, getWidth()-1, 0, paint);
						}
						if (drawBottom){
							canvas.drawLine(0,getHeight()-1, getWidth()-1, getHeight()-1, paint);
						}
						int width = getWidth() / numColumn;
						canvas.drawLine((i+1)*width, 0, width*(i+1), getBottom(), paint);
				}
			}			
		} else {
			//最外面的四条边
			if (drawLeft){
				canvas.drawLine(0, 0, 0, getHeight()-1, paint);
			}
			if (drawRight) {
				canvas.drawLine(getWidth()-1, 0, getWidth()-1, getHeight()-1, paint);
			}
			if (drawTop) {
				canvas.drawLine(0, 0, getWidth()-1, 0, paint);
			}
			if (drawBottom) {
				canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, paint);
			}			
			
			int[] location = new int[2];
			//除最后一行外，每行底部画横线
			for(int i = 0; i<cc; i=i+numColumn){
				child = getChildAt(i);
				if (i+numColumn < cc){
					if (child != null){
							canvas.drawLine(child.getLeft(), child.getBottom(), getRight(), child.getBottom(), paint);
					}
				}
			}
			// Column lines come from the right edges of the first row's items, numColumn-1 of
			// them, each spanning the full height, so every row shares those column edges.
			for (int i = 0; i < numColumn-1; i++ ){
				child = getChildAt(i);
				if (child!=null){
					canvas.drawLine(child.getRight(), 0, child.getRight(), getBottom(), paint);
					location[0] = child.getRight();
					location[1] = 0;
				}
			}
		}
	}

	public int getDRAWCOLOR() {
		return drawColor;
	}


	public Paint getPaint() {
		return paint;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec this large lets GridView measure every row and take its full content
		// height instead of scrolling; the shift keeps the size within the bits a MeasureSpec can
		// hold.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}


	/**
	 * The setters only store values and request no redraw, so a change shows on the next draw.
	 */
	public void setDRAWBOTTOM(boolean drawBottom) {
		this.drawBottom = drawBottom;
	}


	public void setDRAWCOLOR(int drawColor) {
		this.drawColor = drawColor;
	}


	public void setDRAWEMPTYSPACE(boolean drawEmptySpace) {
		this.drawEmptySpace = drawEmptySpace;
	}


	public void setDRAWLEFT(boolean drawLeft) {
		this.drawLeft = drawLeft;
	}


	public void setDRAWRIGHT(boolean drawRight) {
		this.drawRight = drawRight;
	}


	public void setDRAWTOP(boolean drawTop) {
		this.drawTop = drawTop;
	}


	public void setEARSEEMPTYSPACE(boolean eraseEmptySpace) {
		this.eraseEmptySpace = eraseEmptySpace;
	}


	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	
	
	
}

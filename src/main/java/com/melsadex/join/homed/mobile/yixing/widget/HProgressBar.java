/*
 * Seek bar that paints small white square markers over the normal bar, at positions given as
 * fractions of the view width.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HProgressBar extends SeekBar {

	private Paint dotPaint;
	private float[] dots = null;

	public HProgressBar(Context context) {
		super(context);
		initPaint();
	}

	public HProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public HProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		dotPaint = new Paint();
		dotPaint.setColor(Color.WHITE);
		dotPaint.setStyle(Paint.Style.FILL);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		if (dots != null) {
			for (int i = 0; i < dots.length; i++) {
				// Each marker is a 10x10 px square whose left edge sits at width times the
				// fraction, centered on the vertical middle; at width 300 a fraction of 0.5 spans
				// x 150 to 160.
				canvas.drawRect(new Rect((int) (width * dots[i]), (height / 2) - 5, (int) ((width * dots[i]) + 10), (height / 2) + 5), dotPaint);
			}
		}

	}

	public void setDots(float[] dots) {
		// Copies the values so later changes to the caller's array do not move the markers.
		this.dots = new float[dots.length];
		for (int i = 0; i < dots.length; i++) {
			this.dots[i] = dots[i];
		}
	}

}

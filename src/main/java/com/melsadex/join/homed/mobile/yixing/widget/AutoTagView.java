/*
 * Arranges the strings in tags as tappable labels in rows inside a RelativeLayout, wrapping to a
 * new row when the next label would not fit and dropping every label after the maxLines-th row.
 * The labels are built once, on the first global layout, using the width saved by onSizeChanged.
 * tags must therefore be filled before then, and later changes are not shown. Label view ids run
 * from 1, so the click listener maps id n back to tags entry n-1 and forwards its text to
 * tagListener.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.search.SearchActivity_2;

import java.util.ArrayList;

/**
 *按行排列标签的视图，超出最大行数的标签不再显示
 */
public class AutoTagView extends RelativeLayout {

	public String TAG = getClass().getSimpleName();
	//tag之间的间距
	int tagSpacing = 15;
	private int viewWidth;
	private int viewHeight;
	boolean laidOut = false;
	//TAG用于显示的LayoutParams
	int tagLayoutSize = LayoutParams.WRAP_CONTENT;
	//Tag 字体的大小
	private int tagTextSize;
	//TAG背景的颜色

	private int tagColor;
	//Tag字体的颜色
	final int defaultTextColor = Color.parseColor("#111111");
	//Tag字体的默认大小
	private final int defaultTextSize = 16;
	
	//默认最多显示的行数
	private final int defaultMaxLines = 3;
	//最多显示的行数
	int maxLines;
	//用于显示TAG的列表
	public ArrayList<SearchActivity_2.TagItem> tags = new ArrayList<SearchActivity_2.TagItem>();

	public AutoTagView(Context context){
		super(context);
		initView(context, null, 0);
	}
	public AutoTagView(Context context, AttributeSet defStyleAttr) {
		super(context, defStyleAttr);
		initView(context, defStyleAttr, 0);
	}

	public AutoTagView(Context context, AttributeSet defStyleAttr, int defStyleRes){
		super(context,defStyleAttr, defStyleRes);
		initView(context, defStyleAttr, defStyleRes);
	}
	private ViewTreeObserver layoutObserver;
	private void initView(Context context, AttributeSet defStyleAttr, int defStyleRes) {
		TypedArray array = context.obtainStyledAttributes(defStyleAttr, R.styleable.TAG, defStyleRes, 0);
		tagColor = array.getColor(1,defaultTextColor);
		tagTextSize = (int) array.getDimension(0,defaultTextSize);
		maxLines = (int) array.getDimension(2, defaultMaxLines);
		layoutObserver = getViewTreeObserver();
		layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// laidOut makes this a one-time pass, since the listener stays registered and
				// fires on every layout.
				if (!laidOut){
					laidOut = true;
					if(laidOut){
						int horizonMaxWidth = getPaddingLeft() + getPaddingRight();
						System.err.println("-------------padding left:"+getPaddingLeft()+"   " + getPaddingRight());
						int line = 1;
						int lastID = 1;
						int nextID = 1;
						for (int i = 1;i <= tags.size(); i++){
							LinearLayout layout = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_tag_view,null);
							layout.setId(nextID);
							TextView textView = (TextView) layout.findViewById(R.id.textView);
							textView.setText(tags.get(i-1).text);
							textView.setPadding(30, 18, 30, 22);
							textView.setTextSize(defaultTextSize);
							textView.setTextColor(defaultTextColor);
							// The extra 60 equals the left and right padding set above. Example:
							// width 500, no padding, labels 200, 250 and 100 wide. The first fits
							// (0+200+15<500), the second fits with a 15 margin (200+250+15=465),
							// and the third gives 465+100+15=580 ≥ 500, so it starts row 2.
							float textWidth = textView.getPaint().measureText((String) textView.getText()) + 60;
							LayoutParams params = new LayoutParams(tagLayoutSize, tagLayoutSize);
							params.setMargins(0,0,0,0);
							if (horizonMaxWidth + textWidth + tagSpacing >= viewWidth){
								line++;
								// Returning here leaves this tag and every later one unadded.
								if (line > maxLines) return;
								// A new row sits below the last label of the previous row at the
								// left edge, and lastID becomes its id so the rest of that row
								// aligns to it.
								params.addRule(BELOW, nextID - 1);
								params.topMargin = tagSpacing;
								horizonMaxWidth = getPaddingLeft() + getPaddingRight();
								System.err.println("----------line:"+i+" "+maxLines+" "+line);
								System.err.println("-----------line:"+tags.get(i-1).text);
								lastID = nextID;

							}else{
								// ALIGN_TOP on the row's first label keeps the row level, and
								// RIGHT_OF the previous label places this one next in line.
								params.addRule(ALIGN_TOP,lastID);
								params.addRule(RIGHT_OF, nextID - 1);
								if (i>1) {
									params.leftMargin = tagSpacing;
									horizonMaxWidth+=tagSpacing;
								}
							}
							layout.setOnClickListener(tagClickListener);
							addView(layout, params);
							nextID++;
							horizonMaxWidth+=textWidth;
						}

					}
				}
			}
		});
	}
	/**
	 *处理标签点击事件的代码
	 */
	public SearchActivity_2.KeywordClickListener tagListener;
	OnClickListener tagClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// tagListener must be set before any tag is tapped.
			int index = v.getId() - 1;
			tagListener.onKeywordClick(tags.get(index).text);
		}
	};

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
	}
}

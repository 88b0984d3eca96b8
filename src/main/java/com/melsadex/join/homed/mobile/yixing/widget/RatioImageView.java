package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width by a fixed ratio (height / width), e.g. 0.56 for a
 * 16:9 poster or 1.33 for a 3:4 one. With no ratio set (0) it measures like a plain ImageView.
 */
public class RatioImageView extends ImageView {

	private float ratio = 0f;

	public RatioImageView(Context context) {
		super(context);
	}

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param ratio height divided by width
	 */
	public void setRatio(float ratio) {
		// Requests a new layout only when the ratio actually changes.
		if (this.ratio != ratio) {
			this.ratio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED width there is no size to derive the height from, so it measures
		// like a plain ImageView.
		if (ratio <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The ratio applies to the area inside the padding. Width 400, 10px left and right padding
		// and ratio 0.5 give (400 - 20) * 0.5 = 190, plus the vertical padding.
		int height = Math.round((width - getPaddingLeft() - getPaddingRight()) * ratio)
				+ getPaddingTop() + getPaddingBottom();
		// The height spec is ignored, but the result is never below the suggested minimum height.
		setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
	}
}

package com.melsadex.join.homed.mobile.yixing.widget.autoscale;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that keeps its text on one line by shrinking the text size until the text fits the
 * available width. The size from the layout is the largest size used; the text never goes below
 * 8sp.
 */
public class AutofitTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8f;

	private final float maxTextSize;
	private final float minTextSize;
	private final TextPaint measurePaint = new TextPaint();

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fitting measures only one line of width, so the text must stay on one line.
		setSingleLine(true);
		// Read once, before any refit changes it, so the size from the layout stays the upper
		// bound.
		maxTextSize = getTextSize();
		// Capped at the maximum so a layout size under 8sp is never enlarged.
		minTextSize = Math.min(maxTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Before layout the width is 0 and nothing happens. onSizeChanged fits the text once the
		// width is known.
		refitText(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(w);
		}
	}

	/**
	 * Steps the size down by 0.5px from the largest size until the text fits the width.
	 */
	private void refitText(int viewWidth) {
		// onTextChanged runs from the super constructor before the fields are set.
		if (measurePaint == null || viewWidth <= 0) {
			return;
		}
		int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (available <= 0) {
			return;
		}
		String text = getText().toString();
		// Copies typeface and other settings so the measurement matches what is drawn, without
		// touching the view's own paint.
		measurePaint.set(getPaint());
		float size = maxTextSize;
		measurePaint.setTextSize(size);
		while (size > minTextSize && measurePaint.measureText(text) > available) {
			// Going from 40px to 30px takes 20 steps. Math.max lands exactly on the minimum, which
			// ends the loop even if the text still does not fit.
			size = Math.max(minTextSize, size - 0.5f);
			measurePaint.setTextSize(size);
		}
		if (size != getTextSize()) {
			// The unit is pixels because size is already in pixels. SP would scale it a second
			// time.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}

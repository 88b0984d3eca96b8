/*
 * TextView that, once given colors, draws its text itself with a horizontal linear gradient
 * spanning the measured text width, centered in the view.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class GradientTextView extends TextView {
	private Rect textBounds = new Rect();
	int[] colors;
	private int reserved = 0;

	public GradientTextView(Context context) {
		super(context);
	}

	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (colors != null && colors.length > 0) {
			Paint paint = getPaint();
			String text = getText().toString();
			float width = paint.measureText(text);
			paint.getTextBounds(text, 0, text.length(), textBounds);
			// The two fixed stops at 0 and 1 mean colors is expected to hold exactly two entries;
			// MIRROR reflects the gradient past the text width.
			LinearGradient linearGradient = new LinearGradient(0, 0, width, 0, colors, new float[] { 0, 1 },Shader.TileMode.MIRROR);
			paint.setShader(linearGradient);
			// Centers from the text bounds: in a 100x40 view with 30x10 bounds the text starts at
			// x 35 with its baseline at y 25.
			canvas.drawText(text, getMeasuredWidth() / 2 - textBounds.width() / 2, getMeasuredHeight() / 2 + textBounds.height() / 2, paint);
		}
	}

	public void setColor(int[] color) {
		colors = color;
		// Redraws right away so the new gradient shows without waiting for another change.
		invalidate();
	}
}

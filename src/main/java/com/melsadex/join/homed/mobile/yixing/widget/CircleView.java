package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Round button: its text (an icon-font glyph) centred inside a circular ring drawn in the current
 * text color, so setTextColor recolors glyph and ring together.
 */
public class CircleView extends TextView {

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The color is read on each draw, so the ring follows color-state changes such as pressed.
		ringPaint.setColor(getCurrentTextColor());
		float stroke = ringPaint.getStrokeWidth();
		// A full stroke width is kept inside the edge so the ring is not clipped. A 48px view at
		// density 2 gives radius 22.
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
		// The ring is drawn first, so the glyph lies on top.
		super.onDraw(canvas);
	}
}

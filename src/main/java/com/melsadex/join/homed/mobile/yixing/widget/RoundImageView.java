package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cut to a circle (user avatars). The image is first drawn as
 * usual, honouring scaleType, into an off-screen bitmap which is then painted as a circle of the
 * view's smaller side.
 */
public class RoundImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap buffer;
	private Canvas bufferCanvas;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Nothing is drawn without a drawable. A zero size is also skipped, since createBitmap
		// rejects it.
		if (getDrawable() == null || w == 0 || h == 0) {
			return;
		}
		// The buffer is reused across frames and reallocated only on a size change. The shader is
		// rebuilt with it because it is bound to that bitmap.
		if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// Clears the last frame so transparent parts of the image do not keep old pixels.
		bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// The image is drawn with its scaleType and padding into the buffer. The shader samples it
		// at the same coordinates, so the circle shows the pixels the image would have had there.
		super.onDraw(bufferCanvas);

		int left = getPaddingLeft();
		int top = getPaddingTop();
		int innerW = w - left - getPaddingRight();
		int innerH = h - top - getPaddingBottom();
		// An inner area of 100x80 gives a circle of radius 40 centred in the padded area.
		canvas.drawCircle(left + innerW / 2f, top + innerH / 2f, Math.min(innerW, innerH) / 2f, paint);
	}
}

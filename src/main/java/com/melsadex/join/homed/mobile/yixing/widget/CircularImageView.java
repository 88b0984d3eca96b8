package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Group avatar (the whole-family tile): the members' avatars as small circles inside one round
 * tile. One avatar fills the tile; several are set evenly around its centre.
 */
public class CircularImageView extends View {

	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint avatarPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix matrix = new Matrix();

	public CircularImageView(Context context) {
		super(context);
		// A light grey disc, shown alone when there are no avatars and behind the small circles.
		backgroundPaint.setColor(Color.rgb(0xE5, 0xE5, 0xE5));
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundPaint.setColor(Color.rgb(0xE5, 0xE5, 0xE5));
	}

	/** The avatars to show, in order; null entries (failed downloads) are left out. */
	public void setImageBitmaps(List<Bitmap> images) {
		// Entries are copied, so later changes to the caller's list do not show.
		bitmaps.clear();
		if (images != null) {
			for (Bitmap b : images) {
				if (b != null) {
					bitmaps.add(b);
				}
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		float width = getWidth() - left - getPaddingRight();
		float height = getHeight() - top - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = left + width / 2f;
		float cy = top + height / 2f;
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(cx, cy, radius, backgroundPaint);

		int n = bitmaps.size();
		if (n == 0) {
			return;
		}
		if (n == 1) {
			drawAvatar(canvas, bitmaps.get(0), cx, cy, radius);
			return;
		}
		// n small circles touching each other around the centre, all inside the tile
		double sin = Math.sin(Math.PI / n);
		// Touching neighbours need (R - r) * sin(pi/n) = r, so r = R * sin / (1 + sin). With n =
		// 2, r = R/2; with n = 4, r is about 0.414R.
		float small = (float) (radius * sin / (1 + sin));
		float ring = radius - small;
		for (int i = 0; i < n; i++) {
			// The first avatar sits at the top. The rest follow clockwise, since y grows downward.
			double angle = -Math.PI / 2 + 2 * Math.PI * i / n;
			float x = (float) (cx + ring * Math.cos(angle));
			float y = (float) (cy + ring * Math.sin(angle));
			drawAvatar(canvas, bitmaps.get(i), x, y, small);
		}
	}

	// Scales the bitmap to cover the circle's square (centre crop) and paints it as that circle.
	private void drawAvatar(Canvas canvas, Bitmap bitmap, float cx, float cy, float r) {
		float size = 2 * r;
		// The larger scale makes the shorter side fill the circle. A 100x200 bitmap in a 50px
		// circle scales by 0.5 to 50x100.
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		avatarPaint.setShader(shader);
		canvas.drawCircle(cx, cy, r, avatarPaint);
	}
}

package com.melsadex.join.homed.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loading animation: plays the animated GIF named by android:src (e.g. @raw/loading) with
 * {@link Movie}, looping while the view is shown and scaled to fit it. setShow shows it and
 * restarts the animation, setHide removes it from the layout (GONE), which stops it.
 */
public class GifView extends View {

	private Movie movie;
	private long movieStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie cannot draw on a hardware-accelerated canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.src});
		// Is 0 when android:src is not set; movie then stays null and nothing is drawn.
		int resId = a.getResourceId(0, 0);
		a.recycle();
		if (resId != 0) {
			InputStream in = getResources().openRawResource(resId);
			try {
				// Returns null for data it cannot decode, which is why onMeasure and onDraw check
				// movie.
				movie = Movie.decodeStream(in);
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public void setShow() {
		// 0 means not started, so the next onDraw takes its own time as the start and the loop
		// begins at the first frame.
		movieStart = 0;
		setVisibility(VISIBLE);
		invalidate();
	}

	public void setHide() {
		setVisibility(GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int w = movie.width() + getPaddingLeft() + getPaddingRight();
		int h = movie.height() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// Elapsed time wraps by the duration: 2500 ms elapsed with a 1000 ms GIF gives frame time
		// 500. A zero duration stays on time 0.
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);

		int innerW = getWidth() - getPaddingLeft() - getPaddingRight();
		int innerH = getHeight() - getPaddingTop() - getPaddingBottom();
		// Fits the GIF inside the padding and keeps its aspect ratio: a 100x50 GIF in a 200x200
		// area gets scale 2 and is drawn 200x100, centred by the translate.
		float scale = Math.min((float) innerW / movie.width(), (float) innerH / movie.height());
		canvas.save();
		canvas.translate(getPaddingLeft() + (innerW - movie.width() * scale) / 2f,
				getPaddingTop() + (innerH - movie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// onDraw only runs while the view is shown, so the loop ends once it is hidden.
		if (duration > 0) {
			// Only a GIF with a duration keeps redrawing itself.
			postInvalidateOnAnimation();
		}
	}
}

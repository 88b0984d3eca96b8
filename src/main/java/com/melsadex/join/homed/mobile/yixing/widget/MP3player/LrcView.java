package com.melsadex.join.homed.mobile.yixing.widget.MP3player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.List;

/**
 * Shows lyric lines centred one under the other, with the highlighted line in the middle of the
 * view. The user can drag the lyrics; on release the line that sits in the middle is reported to
 * the listener, which seeks the song to it.
 */
public class LrcView extends View {

	/** The lines shown; null or empty shows nothing. */
	public List<LrcLine> lrcLines;

	/** 0 while the lyrics are at rest, 1 while the user drags them. */
	public int scrollState = 0;

	/**
	 * Kept between 0 and size - 1 by highlightLine; setLrc puts it back to 0 for new lyrics.
	 */
	private int highlightIndex = 0;
	private PlayerCallbacks.ItemCallback listener;

	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float lineHeight;
	private final Scroller scroller;
	private float lastTouchY;

	public LrcView(Context context) {
		this(context, null);
	}

	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		normalPaint.setTextSize(15 * scaled);
		normalPaint.setColor(Color.LTGRAY);
		normalPaint.setTextAlign(Paint.Align.CENTER);
		highlightPaint.setTextSize(16 * scaled);
		highlightPaint.setColor(Color.WHITE);
		highlightPaint.setTextAlign(Paint.Align.CENTER);
		lineHeight = 32 * scaled;
		scroller = new Scroller(context);
	}

	public void setLrc(List<LrcLine> lines) {
		lrcLines = lines;
		highlightIndex = 0;
		// Stops any animation left from the old lyrics, which would otherwise keep moving the new
		// ones after the jump to the top.
		scroller.forceFinished(true);
		scrollTo(0, 0);
		invalidate();
	}

	public void setListener(PlayerCallbacks.ItemCallback listener) {
		this.listener = listener;
	}

	/**
	 * Marks the line at index as the current one and moves it to the middle; with smooth the move
	 * is animated, otherwise it jumps.
	 */
	public void highlightLine(int index, boolean smooth) {
		if (lrcLines == null || lrcLines.isEmpty()) {
			return;
		}
		// Out-of-range indexes stick to the first or last line instead of scrolling past the text.
		index = Math.max(0, Math.min(index, lrcLines.size() - 1));
		highlightIndex = index;
		int target = (int) (index * lineHeight);
		scroller.forceFinished(true);
		if (smooth) {
			// The 300ms animation starts from the current offset. computeScroll advances it frame
			// by frame.
			scroller.startScroll(0, getScrollY(), 0, target - getScrollY(), 300);
		} else {
			scrollTo(0, target);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each step invalidates again so the view keeps redrawing until the scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (lrcLines == null || lrcLines.isEmpty()) {
			return;
		}
		float centerX = getWidth() / 2f;
		// The canvas is already shifted by the scroll offset, so line i sits i line heights below
		// the middle of the unscrolled view.
		float baseY = getHeight() / 2f;
		for (int i = 0; i < lrcLines.size(); i++) {
			float y = baseY + i * lineHeight;
			// Skips lines more than one line height outside the visible band, which runs from
			// scrollY to scrollY + height.
			if (y < getScrollY() - lineHeight || y > getScrollY() + getHeight() + lineHeight) {
				continue;
			}
			String text = lrcLines.get(i).content;
			// A line without text is not drawn but still keeps its row.
			if (text == null) {
				continue;
			}
			canvas.drawText(text, centerX, y, i == highlightIndex ? highlightPaint : normalPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (lrcLines == null || lrcLines.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			scrollState = 1;
			// Keeps a parent such as a pager or scroll view from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE: {
			float y = event.getY();
			// Moving the finger up scrolls forward. The clamp keeps the first and last lines from
			// leaving the middle.
			int newScroll = (int) (getScrollY() + lastTouchY - y);
			int max = (int) ((lrcLines.size() - 1) * lineHeight);
			scrollTo(0, Math.max(0, Math.min(newScroll, max)));
			lastTouchY = y;
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// Picks the line nearest the middle. With lineHeight 64 and scrollY 100, 100 / 64 =
			// 1.56, which rounds to 2.
			int index = Math.round(getScrollY() / lineHeight);
			index = Math.max(0, Math.min(index, lrcLines.size() - 1));
			scrollState = 0;
			highlightLine(index, true);
			// Cancel also snaps to a line but does not seek. Only a real release reports the line.
			if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
				listener.onItemChanged(index, lrcLines.get(index));
			}
			return true;
		}
		}
		return super.onTouchEvent(event);
	}
}

/*
 * List view that follows the finger's vertical direction using raw screen Y and calls a listener
 * on upward moves, while every event still reaches the normal list handling. onInterceptTouchEvent
 * and onTouchEvent share lastY and moved, so a gesture is tracked whether or not a child got it
 * first; setNeedCallBack mutes the listener without removing it.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class ExpandWrapListView extends ListView {

	float lastY;
	float downY;
	boolean moved = false;
	MoveDirectionListener moveListener;
	/**
	 * Stays 0 in the layout editor, where the scaled slop is never read.
	 */
	int touchSlop = 0;
	boolean needCallBack = true;

	public ExpandWrapListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			ViewConfiguration config = ViewConfiguration.get(context);
			touchSlop = config.getScaledTouchSlop();
			System.err.println("----------mTouchSlop:" + touchSlop);
		}
	}

	public ExpandWrapListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExpandWrapListView(Context context) {
		this(context, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float moveY = ev.getRawY();
			// Downward steps count only past 5 px: lastY 100 to moveY 106 sets moved, 100 to 104
			// just updates lastY; any upward step, even 1 px, fires the listener, and does so on
			// every such event.
			if ((moveY - 5) > lastY) {
				if (!moved) {
					moved = true;
				}
			} else if (moveY < lastY) {
				moved = false;
				if (needCallBack && moveListener != null)
					moveListener.onMoveDirectionChanged();
			}
			lastY = moveY;
			break;
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (moved) {
				moved = false;
			}
			break;
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float moveY = ev.getRawY();
			// Intercept clear vertical moves so the direction can be reported
			if ((moveY - 5) > lastY) {
				if (!moved) {
					moved = true;
				}
				return true;
			} else if ((moveY + touchSlop * 2) < lastY) {
				moved = false;
				if (needCallBack && moveListener != null)
					moveListener.onMoveDirectionChanged();
				return true;
			}
			lastY = moveY;
			break;
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			moved = false;
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setNeedCallBack(boolean need) {
		needCallBack = need;
	}

	public void setOnMoveDirectionChangedListener(MoveDirectionListener listener) {
		moveListener = listener;
	}


	public interface MoveDirectionListener {
		public void onMoveDirectionChanged();
	}
}

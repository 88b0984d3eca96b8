/*
 * Draws a short-lived ring or disc marker at a touch point over the gesture drawing. setType
 * records a point and marker type, and onTouch records the point of a lift; both set touchPending.
 * The next onDraw clears the current gesture, draws the marker once and posts a delayed redraw.
 * That redraw finds nothing pending, so the marker disappears.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyGestureOverlayView extends GestureOverlayView implements
		View.OnTouchListener {
	private int touchX = 0;
	private int touchY = 0;
	private boolean touchPending = false;
	/**
	 * -1 draws nothing. 0 is a thick ring kept for 3 s; 1 is a double ring and 2 a filled
	 * translucent disc, both kept for 6 s.
	 */
	private int pendingType = -1;
	int circleRadius = 80;
	public static int alpha = 255;

	public MyGestureOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyGestureOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGestureOverlayView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		alpha -= 3;
		canvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		if (touchPending) {
			// clear(true) removes the gesture stroke with its fade before the marker is drawn.
			clear(true);
			touchPending = false;
			if (pendingType == 0) {
				paint.setColor(Color.parseColor("#2DCAEB"));
				paint.setAlpha(180);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(25);
				canvas.drawCircle(touchX, touchY, 80, paint);
				// The delayed message 0 only invalidates, and with touchPending already false that
				// draw erases the marker.
				if (handler != null)
					handler.sendEmptyMessageDelayed(0, 3000);
			} else if (pendingType == 1) {
				paint.setColor(Color.parseColor("#2DCAEB"));
				paint.setAlpha(180);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(14);
				canvas.drawCircle(touchX, touchY, 80, paint);
				canvas.drawCircle(touchX, touchY, 55, paint);
				if (handler != null)
					handler.sendEmptyMessageDelayed(0, 6000);
			} else if (pendingType == 2) {
				paint.setColor(Color.parseColor("#2DCAEB"));
				paint.setAlpha(100);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(touchX, touchY, 160, paint);
				if (handler != null)
					handler.sendEmptyMessageDelayed(0, 6000);
			}
			pendingType = -1;
		}
		super.onDraw(canvas);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				invalidate();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		// onTouch never sets pendingType, so a lift alone, without a prior setType, clears the
		// gesture on the next draw without drawing a marker.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchPending = true;
		}
		this.invalidate();
		return true;
	}

	/**
	 * Does not invalidate; the marker appears on the next draw, which the caller or a later touch
	 * must trigger.
	 */
	public void setType(MotionEvent e, int type) {
		touchX = (int) e.getX();
		touchY = (int) e.getY();
		pendingType = type;
		touchPending = true;
	}

}

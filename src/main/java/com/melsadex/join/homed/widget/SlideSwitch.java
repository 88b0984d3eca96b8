/*
 * Drawing depends only on knobPos, which moves through animation, dragging or setState, while
 * isOpen holds the committed state that changeState updates, so the two can differ during an
 * animation or a drag. Touch handling records the down point, switches to dragging once the finger
 * passes the touch slop, and on release picks the target side, animates the knob there and commits
 * the state with notification. The knob's range in onDraw and the drag travel in onTouchEvent are
 * computed the same way, so a drag of the full travel moves the knob exactly end to end.
 */
package com.melsadex.join.homed.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.melsadex.join.homed.AppConfig;

/**
 * On/off switch: a rounded track, in the theme color when on and grey when off, with a white
 * knob. A tap toggles it; the knob can also be dragged and lands on the side it is released
 * nearer to. A change made by the user always reaches the SlideListener; a change made with
 * setState only does so while needCallbackWhenChangeStatus is true (the default).
 */
public class SlideSwitch extends View {

	public interface SlideListener {
		void open();

		void close();
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private final int onColor;
	/**
	 * The grey track is always drawn first; the on color is blended over it.
	 */
	private final int offColor = 0xFFDDDDDD;
	private final int touchSlop;
	private final float density;

	private boolean isOpen;
	/** Knob position, 0 at the off end to 1 at the on end. */
	private float knobPos;
	/**
	 * This gates only setState; touch-driven changes call changeState with true directly.
	 */
	private boolean needCallback = true;
	private SlideListener listener;
	private ValueAnimator animator;
	private float downX;
	private float downPos;
	private boolean dragging;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		onColor = getResources().getColor(AppConfig.themeColorRes);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	public void setNeedCallbackWhenChangeStatus(boolean need) {
		needCallback = need;
	}

	/**
	 * Moves the switch straight to the given state without animating.
	 */
	public void setState(boolean open) {
		if (animator != null) {
			animator.cancel();
		}
		knobPos = open ? 1f : 0f;
		invalidate();
		changeState(open, needCallback);
	}

	private void changeState(boolean open, boolean notify) {
		// The old and new states are compared before assigning, so listeners fire once per real
		// change, and setting the current state again is silent.
		boolean changed = open != isOpen;
		isOpen = open;
		if (changed && notify && listener != null) {
			if (open) {
				listener.open();
			} else {
				listener.close();
			}
		}
	}

	private void animateKnob(float target) {
		if (animator != null) {
			animator.cancel();
		}
		// The animation starts from the current knobPos, so reversing mid-animation or after a
		// drag continues from where the knob is instead of jumping; it lasts 150 ms.
		animator = ValueAnimator.ofFloat(knobPos, target);
		animator.setDuration(150);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				knobPos = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 50 x 28 dp plus padding; resolveSize lets an exact or at-most spec
		// from the parent override it.
		int w = (int) (50 * density) + getPaddingLeft() + getPaddingRight();
		int h = (int) (28 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		float radius = track.height() / 2f;

		paint.setColor(offColor);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(onColor);
		// The on color's alpha follows knobPos, so the color fades in as the knob moves: at
		// knobPos 0.5 the alpha is (int) 127.5, which is 127.
		paint.setAlpha((int) (255 * knobPos));
		canvas.drawRoundRect(track, radius, radius, paint);

		paint.setColor(0xFFFFFFFF);
		// The knob centre runs from left+radius to right-radius. For example, a 100 px wide, 56 px
		// tall track has radius 28 and travel 44, so at knobPos 0.5 the centre is at left+50. The
		// knob is 2 dp smaller than half the track height, which leaves a rim.
		float cx = track.left + radius + knobPos * (track.width() - 2 * radius);
		canvas.drawCircle(cx, track.centerY(), radius - 2 * density, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downPos = knobPos;
			dragging = false;
			// This keeps a scrolling parent from taking over the gesture while the knob is being
			// dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// Travel is the inner width minus the inner height, the same range as the track
				// width minus two radii in onDraw, so dx/travel maps pixels to position, clamped
				// to 0..1. A switch that is no wider than it is tall has no travel and ignores
				// drags.
				float travel = getWidth() - getPaddingLeft() - getPaddingRight()
						- (getHeight() - getPaddingTop() - getPaddingBottom());
				if (travel > 0) {
					knobPos = Math.max(0f, Math.min(1f, downPos + dx / travel));
					invalidate();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A drag lands on the side knobPos passed, and only a value above 0.5 counts as on, so
			// exactly 0.5 is off. A tap that never crossed the slop toggles the current state.
			boolean open = dragging ? knobPos > 0.5f : !isOpen;
			animateKnob(open ? 1f : 0f);
			changeState(open, true);
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancel returns the knob to the committed side without changing isOpen or notifying
			// anyone.
			animateKnob(isOpen ? 1f : 0f);
			return true;
		}
		return super.onTouchEvent(event);
	}
}

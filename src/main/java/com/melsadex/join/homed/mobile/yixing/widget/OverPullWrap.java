/*
 * Hosts a header, an optional footer and a scrollable view in a vertical stack, and keeps the
 * header hidden with a negative top margin until the user drags down while the content is at its
 * top. Both touch handlers turn downward finger travel into margin changes and move the state
 * between INITIAL and SHOW_HEADER as the margin crosses zero. On release, BounceAnimation eases
 * the margin either to zero, leaving the header fully shown, or back to the hidden height. That
 * height is read once from a global layout listener, so setContent must run before layout and
 * touch handling.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ListView;

public class OverPullWrap extends LinearLayout {

    /**
     * Static, so every instance shares it and the most recently measured header sets the hidden
     * margin for all of them.
     */
    private static int sHeaderHeight;
    private View scrollableView;
    private LinearLayout headerWrapper;
    private View headerView;
    private View footerView;
    /**
     * Y of the last handled touch, or -1 as a sentinel meaning the current gesture is not being
     * tracked as a pull.
     */
    private float lastY;
    private float downX;
    /**
     * Current header top margin, always at most zero: minus the header height hides it and zero
     * shows it fully.
     */
    private int headerPadding;
    private State state = State.INITIAL;
    private int touchSlop;
    private OnStateChangeListener stateListener;
    int scrollViewHeight;

    /**
     * Builds no children, so setContent must be called before any touch reaches this view, because
     * the touch code reads the header and scrollable views.
     */
    public OverPullWrap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverPullWrap(Context context, View headerView, View footerView, View scrollableView) {
        super(context);
        setContent(headerView, footerView, scrollableView);
    }

    private void animateHeaderBack() {
        // Collapsing targets the hidden margin, while any other state snaps the header fully open
        // at margin zero.
        final int targetPadding = state == State.INITIAL ? -sHeaderHeight : 0;
        Animation anim = new BounceAnimation(targetPadding);
        anim.setDuration(700);
        // The overshoot pushes the interpolated time past 1 near the end, so the margin briefly
        // passes its target before settling.
        anim.setInterpolator(new OvershootInterpolator(1.4f));
        startAnimation(anim);
    }

    /**
     * A ListView counts as at the top only when item 0 is first and its top edge sits at zero,
     * while any other view type always counts as at the top; the header is also made visible here
     * because setContent starts it invisible.
     */
    private boolean isAtTop() {
        boolean result = false;
        if (scrollableView instanceof ListView) {
            ListView listView = (ListView) scrollableView;
            int topPos = listView.getFirstVisiblePosition();
            if (topPos == 0) {
                View firstChildView = listView.getChildAt(topPos);
                // An empty list has no child at index 0, and that also counts as being at the top.
                result = firstChildView == null || firstChildView.getTop() == 0;
                if (result) {
                    if (headerView.getVisibility() != VISIBLE) {
                        headerView.setVisibility(VISIBLE);
                    }
                }
            }
        } else {
            result = true;
            if (headerView.getVisibility() != VISIBLE) {
                headerView.setVisibility(VISIBLE);
            }
        }
        return result;
    }

    private void setHeaderPadding(int padding) {
        // While the header wrapper has no height yet, the scrollable view's current height is
        // captured, and later calls pin the scrollable view to that height.
        if (headerWrapper.getHeight() == 0) {
            scrollViewHeight = scrollableView.getHeight();
        }
        // Positive values are clamped, so a pull can never push the header below its fully shown
        // position; for example, 30 becomes 0.
        headerPadding = Math.min(0, padding);
        MarginLayoutParams mlp = (MarginLayoutParams) headerView.getLayoutParams();
        mlp.setMargins(0, headerPadding, 0, 0);
        headerView.setLayoutParams(mlp);
        if (scrollViewHeight > 0) {
            ViewGroup.LayoutParams lp = scrollableView.getLayoutParams();
            lp.height = scrollViewHeight;
            scrollableView.setLayoutParams(lp);
        }
    }

    private void setState(State s) {
        if (state != s) {
            state = s;
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    public View getScrollableView() {
        return scrollableView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (state == State.HOLD_HEADER) {
            return super.onInterceptTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();

                // Tracking starts on down only if the list is at its top or the header is already
                // open; otherwise -1 defers the decision to later moves.
                if (isAtTop() || state == State.SHOW_HEADER) {
                    lastY = event.getY();
                } else {
                    lastY = -1;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A gesture that began mid-list starts tracking at the first move where the list
                // reaches its top, and that move itself causes no pull.
                if (lastY == -1) {
                    if (isAtTop()) {
                        lastY = event.getY();
                    }
                    break;
                }
                float currentY = event.getY();
                float changeY = currentY - lastY;

                // lastY is not advanced here, so small vertical moves add up until together they
                // pass the touch slop.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(changeY) < touchSlop) {
                    // Ignore mostly horizontal or too small moves.
                } else {
                    if (changeY > 0) {
                        lastY = currentY;
                        // Finger travel is damped by 1.7 and floored at minus the header height;
                        // for example, a 34 px drag with the margin at -100 gives -100 + 20 = -80.
                        int padding = Math.max(Math.round(changeY / 1.7f) + headerPadding, -headerView.getHeight());
                        setHeaderPadding(state == State.HOLD_HEADER && padding > 0 ? 0 : padding);

                        if (state == State.INITIAL && headerPadding >= 0) {
                            setState(State.SHOW_HEADER);
                        } else if (state == State.SHOW_HEADER && headerPadding < 0) {
                            setState(State.INITIAL);
                        }
                        // Returning true takes the gesture away from the child, so the following
                        // moves arrive in onTouchEvent.
                        return true;
                    } else {
                        // An upward move while the header is open collapses it at once with the
                        // bounce animation.
                        if (state == State.SHOW_HEADER) {
                            setState(State.INITIAL);
                            animateHeaderBack();
                        }
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state == State.HOLD_HEADER) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isAtTop()) {
                    lastY = event.getY();
                } else {
                    lastY = -1;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (lastY == -1) {
                    break;
                }
                float currentY = event.getY();

                float changeY = currentY - lastY;
                // Only downward travel is damped, so pushing up closes the header at full finger
                // speed: a -20 px move lowers the margin by 20.
                if (changeY > 0) {
                    changeY = changeY / 1.7f;
                }

                lastY = currentY;

                int padding = headerPadding;
                padding += Math.round(changeY);
                padding = Math.max(padding, -headerView.getHeight());
                setHeaderPadding(state == State.HOLD_HEADER && padding > 0 ? 0 : padding);

                if (state == State.INITIAL && headerPadding >= 0) {
                    setState(State.SHOW_HEADER);
                } else if (state == State.SHOW_HEADER && headerPadding < 0) {
                    setState(State.INITIAL);
                }
                break;
            case MotionEvent.ACTION_UP:

                if (lastY == -1) {
                    break;
                } else if (state == State.SHOW_HEADER || isAtTop()) {
                    switch (state) {
                        case SHOW_HEADER:
                            animateHeaderBack();
                            break;
                        case INITIAL:
                            setState(State.INITIAL);
                            if (getAnimation() != null && !getAnimation().hasEnded()) {
                                getAnimation().cancel();
                                headerView.clearFocus();
                                setHeaderPadding(-sHeaderHeight);
                                break;
                            }
                            animateHeaderBack();
                            break;
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setContent(View headerView, View footerView, View scrollableView) {
        removeAllViews();
        setOrientation(LinearLayout.VERTICAL);
        this.scrollableView = scrollableView;
        this.footerView = footerView;
        this.headerView = headerView;

        setClickable(true);

        headerWrapper = new LinearLayout(getContext());
        headerWrapper.setOrientation(LinearLayout.VERTICAL);
        headerWrapper.removeAllViews();
        headerWrapper.addView(this.headerView);
        // Kept invisible until isAtTop first reports the top, so it cannot flash before its height
        // is known.
        this.headerView.setVisibility(INVISIBLE);
        setState(State.INITIAL);
        // This is so we can get the height of the header
        this.headerView.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener());
        // Get the touchSlop from configuration
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        super.addView(headerWrapper);
        if (this.footerView != null) {
            super.addView(this.footerView);
        }
        // The header and footer are added first so that they sit above the scrollable view, which
        // fills the remaining space.
        super.addView(this.scrollableView, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        this.scrollableView.setVerticalFadingEdgeEnabled(false);
    }

    public void setLastUpdated(final CharSequence lastUpdated) {
    }

    public void setOnStateChangeListener(OnStateChangeListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Runs once after layout to learn the header's real height, then hides the header by that
     * amount unless the state is HOLD_HEADER.
     */
    private final class HeaderLayoutListener implements
            ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public final void onGlobalLayout() {
            int height = headerView.getHeight();
            if (height > 0) {
                sHeaderHeight = height;
                if (sHeaderHeight > 0 && state != State.HOLD_HEADER) {
                    setHeaderPadding(-sHeaderHeight);
                }
            }
            // The listener unregisters itself even when the height was still zero, so no later
            // measurement happens.
            ViewTreeObserver obs = headerView.getViewTreeObserver();
            obs.removeGlobalOnLayoutListener(this);
        }
    }

    public enum State {
        INITIAL, SHOW_HEADER, HOLD_HEADER
    }

    public interface OnStateChangeListener {
    }

    private final class BounceAnimation extends Animation {
        /**
         * The starting margin is captured when the animation is built, so each animation runs from
         * wherever the header was at that moment.
         */
        MarginLayoutParams headerLayoutParams = (MarginLayoutParams) headerView.getLayoutParams();

        int startMargin = headerLayoutParams.topMargin;
        int distance;

        public BounceAnimation(int targetMargin) {
            distance = targetMargin - startMargin;
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend from the start to the target margin; for example, a start of -40 with a
            // target of 0 gives -20 at interpolated time 0.5.
            int padding = (int) (startMargin + distance * interpolatedTime);
            setHeaderPadding(padding);
            super.applyTransformation(interpolatedTime, t);
        }
    }
}

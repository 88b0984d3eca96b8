/*
 * Stand-in for com.daimajia.swipe.SwipeLayout of the AndroidSwipeLayout library (daimajia). The
 * served version (com.daimajia.swipelayout:library:1.2.0) does not fit this app's callers, so this
 * small replacement is written from how the app uses it: only the members the app and the
 * adapter stand-in need.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row with two children: the first is the bottom view (for example a delete button), laid out
 * against the right edge; the last is the surface view covering the row. Dragging the surface
 * to the left reveals the bottom view; on release the row settles open or closed, whichever is
 * nearer. A tap that is not a drag is passed to the enclosing AdapterView as an item click.
 */
public class SwipeLayout extends FrameLayout {

    /** Told when a row settles open or closed. */
    public interface SwipeListener {
        /**
         * Only these two callbacks exist here. The library's SwipeListener also declares
         * onStartOpen, onStartClose, onUpdate and onHandRelease.
         */
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private static final int ANIMATION_MS = 200;

    private final int touchSlop;
    private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
    private boolean swipeEnabled = true;
    private boolean open;

    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;
    private boolean tapCandidate;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public boolean isOpen() {
        return open;
    }

    public void open(boolean smooth) {
        settle(true, smooth);
    }

    public void close(boolean smooth) {
        settle(false, smooth);
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int getRevealWidth() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a bottom view at the right edge is handled here. The library also supports drag
        // edges on the left, top and bottom.
        View bottomView = getBottomView();
        if (bottomView != null) {
            // The bottom view sits against the right edge, under the surface.
            int r = getWidth() - getPaddingRight();
            bottomView.layout(r - bottomView.getMeasuredWidth(), bottomView.getTop(), r, bottomView.getBottom());
        }
        View surface = getSurfaceView();
        if (changed && surface != null && bottomView != null && !dragging) {
            // A new size (first layout or a rebind) shows the row in its current state.
            surface.setTranslationX(open ? -getRevealWidth() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getBottomView() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startGesture(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            if (checkDragStart(ev)) {
                return true;
            }
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getBottomView() == null) {
            return super.onTouchEvent(ev);
        }
        View surface = getSurfaceView();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startGesture(ev);
            // Kept so the rest of the gesture comes here: it may become a drag or a tap.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!dragging) {
                checkDragStart(ev);
            }
            if (dragging) {
                float x = downTranslation + ev.getX() - downX;
                x = Math.max(-getRevealWidth(), Math.min(0, x));
                surface.setTranslationX(x);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                dragging = false;
                // Settles to whichever end is nearer.
                if (surface.getTranslationX() < -getRevealWidth() / 2f) {
                    open(true);
                } else {
                    close(true);
                }
            } else if (tapCandidate) {
                performTap();
            }
            tapCandidate = false;
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                settle(open, true);
            }
            tapCandidate = false;
            return true;
        default:
            return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        View surface = getSurfaceView();
        downTranslation = surface == null ? 0 : surface.getTranslationX();
        dragging = false;
        tapCandidate = true;
    }

    /** A move counts as a swipe once it passes the touch slop and is more horizontal than vertical. */
    private boolean checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
            tapCandidate = false;
        }
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // Starts from the current finger position, so the surface does not jump by the slop.
            downX = ev.getX();
            View surface = getSurfaceView();
            downTranslation = surface == null ? 0 : surface.getTranslationX();
        }
        return dragging;
    }

    /** Gives a tap to the list or grid holding this row, as its item click, or to this view. */
    private void performTap() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) parent;
            int position = adapterView.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
                return;
            }
        }
        performClick();
    }

    private void settle(boolean toOpen, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null || getBottomView() == null) {
            return;
        }
        float target = toOpen ? -getRevealWidth() : 0;
        surface.animate().cancel();
        if (smooth) {
            surface.animate().translationX(target).setDuration(ANIMATION_MS).start();
        } else {
            surface.setTranslationX(target);
        }
        if (toOpen != open) {
            open = toOpen;
            for (SwipeListener listener : new ArrayList<SwipeListener>(swipeListeners)) {
                if (open) {
                    listener.onOpen(this);
                } else {
                    listener.onClose(this);
                }
            }
        }
    }
}

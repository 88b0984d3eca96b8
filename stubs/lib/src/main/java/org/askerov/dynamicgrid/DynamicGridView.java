/*
 * Stand-in for org.askerov.dynamicgrid.DynamicGridView of the DynamicGrid library (askerov),
 * which is not served. Written from the app's caller (TypeSortActivity), which starts a drag
 * from a long press and ends edit mode when the item is dropped.
 */
package org.askerov.dynamicgrid;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView whose items can be dragged to a new place. While an item is dragged, an image of it
 * follows the finger and the item's own cell is left blank; when the finger passes over another
 * cell the adapter ({@link BaseDynamicGridAdapter}) moves the item there and the drag listener is
 * told. Lifting the finger drops the item and tells the drop listener.
 */
public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private boolean editModeEnabled = true;
    private boolean editMode;
    private boolean wobbleInEditMode = true;
    private OnDropListener onDropListener;
    private OnDragListener onDragListener;

    private int dragPosition = INVALID_POSITION;
    private BitmapDrawable hoverCell;
    private Rect hoverStartBounds;
    private float downX;
    private float downY;
    private final List<ObjectAnimator> wobbleAnimators = new ArrayList<ObjectAnimator>();

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Item rotation animations exist from Honeycomb on. */
    public static boolean isPostHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    /** In edit mode a touch on an item starts dragging it. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isWobbleInEditMode() {
        return wobbleInEditMode;
    }

    public void setWobbleInEditMode(boolean wobbleInEditMode) {
        this.wobbleInEditMode = wobbleInEditMode;
    }

    public void setOnDropListener(OnDropListener listener) {
        onDropListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        onDragListener = listener;
    }

    /** Rocks each shown item slightly back and forth until {@link #stopWobble(boolean)}. */
    public void startWobbleAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(getChildAt(i), "rotation", -2f, 2f);
            animator.setDuration(180);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            wobbleAnimators.add(animator);
        }
    }

    public void stopWobble(boolean resetRotation) {
        for (ObjectAnimator animator : wobbleAnimators) {
            animator.cancel();
            if (resetRotation) {
                ((View) animator.getTarget()).setRotation(0);
            }
        }
        wobbleAnimators.clear();
    }

    /** Lifts the item at position: its image follows the finger until it is dropped. */
    public void startDragAtPosition(int position) {
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null || cell.getWidth() == 0 || cell.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        hoverCell = new BitmapDrawable(getResources(), bitmap);
        hoverStartBounds = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        hoverCell.setBounds(hoverStartBounds);
        dragPosition = position;
        cell.setVisibility(View.INVISIBLE);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            if (editMode && dragPosition == INVALID_POSITION) {
                int position = pointToPosition((int) downX, (int) downY);
                if (position != INVALID_POSITION) {
                    startDragAtPosition(position);
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragPosition != INVALID_POSITION) {
                moveHover(ev.getX(), ev.getY());
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragPosition != INVALID_POSITION) {
                endDrag(ev);
                return true;
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * This stub does not scroll the grid when the image nears an edge; the library's grid does.
     */
    private void moveHover(float x, float y) {
        Rect bounds = new Rect(hoverStartBounds);
        bounds.offset((int) (x - downX), (int) (y - downY));
        hoverCell.setBounds(bounds);
        invalidate();

        int target = pointToPosition((int) x, (int) y);
        ListAdapter adapter = getAdapter();
        if (target != INVALID_POSITION && target != dragPosition && adapter instanceof BaseDynamicGridAdapter) {
            int from = dragPosition;
            dragPosition = target;
            ((BaseDynamicGridAdapter<?>) adapter).reorder(from, target);
            if (onDragListener != null) {
                onDragListener.onDragPositionsChanged(from, target);
            }
        }
    }

    private void endDrag(MotionEvent ev) {
        dragPosition = INVALID_POSITION;
        hoverCell = null;
        hoverStartBounds = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        invalidate();
        // The grid's own touch handling saw the long press but not the drag; a cancel resets it.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (onDropListener != null) {
            onDropListener.onActionDrop();
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (dragPosition != INVALID_POSITION) {
            // Cells are rebound after each move, so the blank cell follows the dragged item.
            for (int i = 0; i < getChildCount(); i++) {
                boolean dragged = getFirstVisiblePosition() + i == dragPosition;
                getChildAt(i).setVisibility(dragged ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }
}

package com.melsadex.join.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Collapses a list row to zero height, used before a swiped row is removed. The row's layout
 * height is changed while the animation runs; restoreSize gives the row its original layout
 * height back so the recycled view can be shown again at full size.
 */
public class ResizeAnimation extends Animation {

    private final View view;
    private final int originalLayoutHeight;
    private final int startHeight;

    public ResizeAnimation(View view) {
        this.view = view;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The layout height is kept, not the measured one. It may be MATCH_PARENT or WRAP_CONTENT,
        // and restoreSize has to put that mode back rather than a fixed pixel size.
        originalLayoutHeight = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        // This is the height measured at construction. A row that has not been laid out yet gives
        // 0, and then the animation only pins it at 0.
        startHeight = view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        // The height shrinks linearly to 0. For example, a start height of 120 at interpolatedTime
        // 0.25 gives 90, and at 1 it gives 0.
        params.height = (int) (startHeight * (1 - interpolatedTime));
        view.setLayoutParams(params);
    }

    /**
     * Tells the framework that the animation changes the view's bounds, because the layout height
     * is rewritten every frame.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }

    public void restoreSize() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = originalLayoutHeight;
            view.setLayoutParams(params);
        }
    }
}

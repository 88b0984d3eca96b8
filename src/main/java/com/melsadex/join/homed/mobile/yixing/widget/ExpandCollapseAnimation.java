/*
 * Animates a view open or shut by moving its bottom margin between minus its measured height and
 * zero, with a layout request on each frame. The constructor reads the height and sets the
 * starting margin. The view must therefore already be measured and carry margin layout params
 * before the animation is built.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands or collapses a view by animating its bottom margin between its negative measured height and zero.
 */
public final class ExpandCollapseAnimation extends Animation {
    private View target;
    private int contentHeight;
    private ViewGroup.MarginLayoutParams layoutParams;
    private int expandMode = 0; // 0-expand, 1-collapse

    private ExpandCollapseAnimation(View target) {
        this.target = target;
        contentHeight = this.target.getMeasuredHeight();
        layoutParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
    }

    public ExpandCollapseAnimation(View target, int mode) {
        this(target);
        expandMode = mode;
        // Mode 0 starts fully hidden at margin -height; any other mode starts fully shown at
        // margin 0.
        if (expandMode == 0) {
            layoutParams.bottomMargin = -contentHeight;
        } else {
            layoutParams.bottomMargin = 0;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Frames before the end interpolate linearly: with height 200 at time 0.25, expanding
        // gives a margin of -150 and collapsing gives -50.
        if (interpolatedTime < 1.0f) {
            if (expandMode == 0) {
                layoutParams.bottomMargin = (-contentHeight + (int) (contentHeight * interpolatedTime));
            } else {
                layoutParams.bottomMargin = (-(int) (contentHeight * interpolatedTime));
            }
            Log.d("ExpandCollapseAnimation", "anim height " + layoutParams.bottomMargin);
            target.requestLayout();
        } else {
            // The last frame sets the exact end margin, and collapsing also hides the view with
            // GONE so it takes no space.
            if (expandMode == 0) {
                layoutParams.bottomMargin = 0;
                target.requestLayout();
                target.setVisibility(View.VISIBLE);
            } else {
                layoutParams.bottomMargin = -contentHeight;
                target.setVisibility(View.GONE);
                target.requestLayout();
            }
        }
    }

    @Override
    public void setAnimationListener(AnimationListener listener) {
        super.setAnimationListener(listener);
    }
}

package com.melsadex.join.homed.api;

import android.graphics.drawable.GradientDrawable;

/**
 * Builds the linear gradient backgrounds used behind posters; callers may change the gradient
 * type or level of the returned drawable afterwards.
 */
public final class GradientFactory {

    private GradientFactory() {
    }

    /**
     * @param orientation direction of the gradient, e.g. BOTTOM_TOP runs from colors[0] at the
     *                    bottom to the last color at the top
     * @param colors      at least two ARGB colors
     */
    public static GradientDrawable create(GradientDrawable.Orientation orientation, int[] colors) {
        // A new drawable on each call, so callers can change its type or level without touching
        // drawables already handed out.
        return new GradientDrawable(orientation, colors);
    }
}

package com.melsadex.join.homed.mobile.yixing.widget;

public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);
    
    /**
     * Per-page flag that the caller reads alongside the icon.
     */
    boolean useStroke(int index);
}

package com.melsadex.join.homed.widget;

public interface IconPagerAdapter {
	/** 
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	/**
	 * Asked once per page index.
	 */
	boolean useStroke(int index);
}

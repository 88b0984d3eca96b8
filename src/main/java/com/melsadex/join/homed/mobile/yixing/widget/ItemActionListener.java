/*
 * Declares callbacks for a start, each changed item by position and id, and an end.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

public interface ItemActionListener {
    public void onStart();
    public void onItemChanged(int position, long itemId);
    public void onDone();
}

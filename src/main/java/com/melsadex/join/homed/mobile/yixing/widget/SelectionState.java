/*
 * Reports whether every item is selected and how many are selected.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

public interface SelectionState {
    public boolean isAllSelected();
    public int getSelectedCount();
}

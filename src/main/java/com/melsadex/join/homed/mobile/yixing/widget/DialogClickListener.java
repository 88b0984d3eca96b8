/*
 * Dialog callbacks: one chosen index for a message dialog, and an index array for family sharing.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

public interface DialogClickListener {
    void onMessageDialogClick(int which);

    void onShareToFamilyDialogClick(int[] which);
    
}

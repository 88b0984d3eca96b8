/*
 * Declares two dialog click callbacks, one taking an int array and one an int position.
 */
package com.melsadex.join.homed.widget;

public interface DialogClickListener {
	void onShareToFamilyDialogClick(int listName[]);
	void onMessageDialogClick(int position);
}

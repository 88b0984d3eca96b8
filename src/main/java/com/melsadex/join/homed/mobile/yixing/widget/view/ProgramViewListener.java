/*
 * Callback for poster sections: header taps report the section's category, and item taps report
 * the category plus the tapped item.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

public interface ProgramViewListener {
	void onHeaderClickListener(TypeListObject.TypeChildren mCurrentType);

	void onItemClickListener(TypeListObject.TypeChildren mCurrentType, ProgramListObject.ProgramListItem item);
}

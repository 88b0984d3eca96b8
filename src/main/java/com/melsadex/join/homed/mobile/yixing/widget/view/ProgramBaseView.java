/*
 * Abstract contract for program sections: createView attaches the section to a MergeAdapter, and
 * setData later supplies its item list.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;

import java.util.List;

public abstract class ProgramBaseView {
	public abstract void createView(MergeAdapter adapter);

	public abstract void setData(List<ProgramListObject.ProgramListItem> items);
}

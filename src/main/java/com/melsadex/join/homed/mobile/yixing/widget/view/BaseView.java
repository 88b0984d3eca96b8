/*
 * Base for a home listing block: createView adds its rows to a MergeAdapter, and setData supplies
 * the recommendation entries to show.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;

import java.util.List;

public abstract class BaseView {
	
	
	abstract public void createView(MergeAdapter mergeAdapter);
	
	
	abstract public void setData(List<RecommendInfo> recommendInfoLists);
	
	
	
	

}

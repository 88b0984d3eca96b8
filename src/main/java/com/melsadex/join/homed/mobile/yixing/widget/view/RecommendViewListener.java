/*
 * Callback a RecommendBigPosterView calls with its category and record when a tile is tapped;
 * onHeaderClickListener takes only the category.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;

public interface RecommendViewListener {

	public void onItemClickListener( TypeListObject.TypeChildren mCurrentType, RecommendData.RecommendInfo view);
	public void onHeaderClickListener( TypeListObject.TypeChildren mCurrentType);
}

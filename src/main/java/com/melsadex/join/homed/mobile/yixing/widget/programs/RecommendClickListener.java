/*
 * Callback for recommendation cards: a header click passes the section type, and an item click
 * passes that type with the chosen RecommendInfo.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;

public interface RecommendClickListener {
    void onHeaderClick(TypeListObject.TypeChildren typeChildren);

    void onItemClick(TypeListObject.TypeChildren typeChildren, RecommendData.RecommendInfo info);
}

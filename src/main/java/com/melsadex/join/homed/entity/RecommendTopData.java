/*
 * Reply wrapper whose only own field is a list of recommendation entries.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendTopData extends BaseResponse {
    private static final long serialVersionUID = 3312451118861095606L;
    /**
     * Filled from the JSON key recommend_list, and reuses the entry type nested in RecommendData
     * rather than defining its own.
     */
    @Expose
    @SerializedName("recommend_list")
    private List<RecommendData.RecommendInfo> recommendInfoList;

    public List<RecommendData.RecommendInfo> getRecommendInfoList() {
        return recommendInfoList;
    }

    public void setRecommendInfoList(List<RecommendData.RecommendInfo> recommendInfoList) {
        this.recommendInfoList = recommendInfoList;
    }

}

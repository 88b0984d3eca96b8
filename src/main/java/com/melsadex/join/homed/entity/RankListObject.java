/*
 * Holds a response listing ranks: a total count and the items under "rank_list", each with a rank
 * id, name and description. Only the list and each item's rank id are readable through getters.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RankListObject extends BaseResponse {

    @Expose
    private int total;
    @Expose
    @SerializedName("rank_list")
    private List<RankListItem> rank_list;

    public List<RankListItem> getRank_list() {
        return rank_list;
    }

    public static class RankListItem implements Serializable {

        @Expose
        private int rank_id;

        @Expose
        private String rank_name;

        @Expose
        private String desc;

        public int getRank_id() {
            return rank_id;
        }
    }
}

/*
 * Holds a response listing relevance applications under "apply_list". Each item carries a
 * relevance id, a numeric status, an apply time and the applying user's id and name, and all but
 * the apply time have getters.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RelevanceApplyList extends BaseResponse {

    @Expose
    @SerializedName("apply_list")
    private List<ApplyListItem> apply_list;

    public List<ApplyListItem> getApply_list() {
        return apply_list;
    }


    /**
     * An inner, non-static class, so each instance is tied to an enclosing RelevanceApplyList
     * instance.
     */
    public class ApplyListItem implements Serializable {

        @Expose
        private long relevance_id;

        @Expose
        private int status;

        @Expose
        private String apply_time;

        @Expose
        private String user_id;

        @Expose
        private String user_name;

        public long getRelevance_id() {
            return relevance_id;
        }

        public int getStatus() {
            return status;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }
    }
}

/*
 * Wraps a topic's program list under the key "list". Each SubjectItem exposes its program, package
 * and counting fields publicly. Callers may read them directly or through the few getters, which
 * return the same fields.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubjectListObject extends BaseResponse {

    @SerializedName("list") public List<SubjectItem> list;

    public class SubjectItem implements Serializable{

        public String id;
        public String name;

        public String sub_type;
        public int definition;
        public double price;
        public String release_time;
        public String matching_word;
        public long degrade_num;
        public String current_idx;
        public String source;
        public String provider;
        /**
         * The annotation makes Gson read the key "providerid" into this field despite the
         * different field name.
         */
        @SerializedName("providerid")public String provider_id;
        public int type;
        public long comment_num;
        public long praise_num;
        public String tag;
        public String desc;
        public int series_total;
        public String actors;
        public long score_num;
        public long times;
        public String tab;
        public long content_type;
        public String series_idx;
        public long duration;
        public String series_id;
        public int score;

        public int programgroup_id;

        public int is_purchased;

        public int package_id;

        public String package_name;

        /**
         * Because abstract is a Java keyword, the field is named abstractDesc and the annotation
         * maps the key onto it.
         */
        @SerializedName("abstract") @Expose public String abstractDesc;
        public PosterList poster_list;

        public long getContent_type() {
            return content_type;
        }

        public String getCurrent_idx() {
            return current_idx;
        }

        public long getDuration() {
            return duration;
        }

        public int getScore() {
            return score;
        }

        public int getSeries_total() {
            return series_total;
        }
    }

}

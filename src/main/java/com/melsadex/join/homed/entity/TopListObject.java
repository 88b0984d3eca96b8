/*
 * Holds a deserialized ranked-list response: a count, plus a list of items that each describe one
 * piece of content with its names, poster data, pricing flags, counters and series position. Gson
 * fills the fields from JSON keys named like the fields. Callers read the items through getList
 * and the few item getters. Only getShowTimes computes anything, turning the raw view count into
 * display text.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TopListObject extends BaseResponse {
    @Expose
    private int total;

    @Expose
    @SerializedName(value = "list")
    private List<TopListItem> list;

    public List<TopListItem> getList() {
        return list;
    }

    public class TopListItem implements Serializable {
        @Expose
        private String id;
        @Expose
        private String name;
        @Expose
        private String actors;
        @Expose
        private String director;
        @Expose
        private PosterList poster_list;
        @Expose
        private long times;
        @Expose
        private int content_type;
        @Expose
        private int type;
        @Expose
        private int is_free;
        @Expose
        private long price;
        @Expose
        private int is_purchased;
        @Expose
        private long currency;
        @Expose
        private int definition;
        @Expose
        private long popularity;
        @Expose
        private long score_num;
        @Expose
        private int score;
        @Expose
        private long comment_num;
        @Expose
        private long degrade_num;
        @Expose
        private long praise_num;
        @Expose
        private String current_idx;
        @Expose
        private int series_total;
        @Expose
        private String series_idx;
        @Expose
        private long screen_time;
        @Expose
        private String provider_icon_font;
        @Expose
        private String source_icon_font;
        @Expose
        private String desc;
        @Expose
        private String series_id;
        @Expose
        private String label;
        @Expose
        private String label_name;
        @Expose
        private String providerid;
        @Expose
        private String source;

        public String getDesc() {
            return desc;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public String getSeries_id() {
            return series_id;
        }

        /**
         * Counts above 10000 are divided by 10000 and shown with two decimals and the 万 suffix;
         * for example, 123456 gives 12.35万. A count of 10000 or less is returned as the plain
         * number. The decimal separator follows the default locale.
         */
        public String getShowTimes() {
            String tmp = times + "";
            return times > 10000 ? String.format("%.2f", (double) times * 1 / 10000) + "万" : tmp;
        }

        public String getSource() {
            return source;
        }

        public int getType() {
            return type;
        }
    }
}

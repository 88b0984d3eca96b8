package com.melsadex.join.homed.entity;

import com.google.gson.a.a;
import com.google.gson.a.c;

import java.io.Serializable;
import java.util.List;

/**
 * Response body for a ranked list. Only the list is readable through a getter; total has no
 * accessor here.
 */
public class TopListObject extends BaseResponse {
    @a
    private int total;

    @a
    @c(a = "list")
    private List<TopListItem> list;

    public List<TopListItem> getList() {
        return list;
    }

    /**
     * This is a non-static inner class, so each instance needs an enclosing TopListObject to be
     * created.
     */
    public class TopListItem implements Serializable {
        @a
        private String id;
        @a
        private String name;
        @a
        private String actors;
        @a
        private String director;
        @a
        private PosterList poster_list;
        /**
         * A raw count. It is only ever formatted through getShowTimes.
         */
        @a
        private long times;
        @a
        private int content_type;
        @a
        private int type;
        @a
        private int is_free;
        @a
        private long price;
        @a
        private int is_purchased;
        @a
        private long currency;
        @a
        private int definition;
        @a
        private long popularity;
        @a
        private long score_num;
        @a
        private int score;
        @a
        private long comment_num;
        @a
        private long degrade_num;
        @a
        private long praise_num;
        @a
        private String current_idx;
        @a
        private int series_total;
        @a
        private String series_idx;
        @a
        private long screen_time;
        @a
        private String provider_icon_font;
        @a
        private String source_icon_font;
        @a
        private String desc;
        @a
        private String series_id;
        @a
        private String label;
        @a
        private String label_name;
        @a
        private String providerid;
        @a
        private String source;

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
         * Counts above 10000 are shown in units of 万 (ten thousand), rounded to two decimals. For
         * example, 123456 becomes "12.35万", while exactly 10000 stays "10000". The format uses the
         * default locale, so the decimal separator can differ by device.
         */
        public String getShowTimes() {
            String tmp = times + "";
            return times > 10000 ? String.format("%.2f", (double) times * 1 / 10000) + "万" : tmp;
        }

        public int getType() {
            return type;
        }
    }
}

/*
 * Holds a search response: a total, a force_total and the result items under "list". Each
 * SearchProgItem carries one hit's metadata, from name, type and source to series, music, poster
 * and people fields, read mostly through plain getters. Three helpers derive display values:
 * isAddLookbackCorner tests providerid, getShowCurrent_idx labels or formats a digit-only
 * current_idx, and getShowTimes shortens large counts.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.util.TimeUtil;

import java.io.Serializable;
import java.util.List;

public class SearchListObject extends BaseResponse {

    @Expose
    private int total;

    @Expose
    @SerializedName("list")
    private List<SearchProgItem> list;

    @Expose
    private int force_total;

    public List<SearchProgItem> getList() {
        return list;
    }

    public static class SearchProgItem implements Serializable {

        private String providerid;

        public boolean isAddLookbackCorner() {
            // True only when providerid is exactly "playback"; the isEmpty test runs first, so a
            // null providerid returns false instead of throwing on equals.
            return !TextUtils.isEmpty(providerid) && providerid.equals("playback");
        }

        @Expose
        private String id;

        @Expose
        private int type;

        @Expose
        private String desc;

        @Expose
        private String source;

        @Expose
        private String name;

        @Expose
        private long start_time;

        @Expose
        private long end_time;

        @Expose
        private long duration;

        @Expose
        private long praise_num;

        @Expose
        private long times;

        @Expose
        private long degrade_num;

        @Expose
        private List<String> url;

        @Expose
        private String tag;

        @Expose
        @SerializedName("pf_info")
        private List<PFinfo> pf_info;

        @Expose
        private String album_name;

        @Expose
        private String singer_name;

        @Expose
        private String language;

        @Expose
        private String year;

        @Expose
        private String actors;

        @Expose
        private String director;

        @Expose
        private String series_id;

        @Expose
        private String series_idx;

        @Expose
        private String current_idx;

        @Expose
        private int series_total;

        @Expose
        private String release_time;

        @Expose
        private int content_type;

        @Expose
        private String matching_word;

        @Expose
        private String matching_idx;

        @Expose
        private String country;

        @Expose
        private int score;

        @Expose
        private PosterList poster_list;

        /**
         * The JSON key "abstract" is a Java keyword, so it is mapped onto abstract_Introduction.
         */
        @Expose
        @SerializedName("abstract")
        private String abstract_Introduction;

        @Expose
        private int definition;

        @Expose
        private String composer;

        @Expose
        private String lyricist;

        @Expose
        private int is_purchased;

        @Expose
        private int is_ktv;

        public String getAbstract_Introduction() {
            return abstract_Introduction;
        }

        public String getActors() {
            return actors;
        }

        public String getAlbum_name() {
            return album_name;
        }

        public int getContent_type() {
            return content_type;
        }

        public String getCountry() {
            return country;
        }

        public String getCurrent_idx() {
            return current_idx;
        }

        public int getDefinition() {
            return definition;
        }

        public String getDesc() {
            return desc;
        }

        public String getDirector() {
            return director;
        }

        public long getDuration() {
            return duration;
        }

        public String getId() {
            return id;
        }

        public int getIs_purchased() {
            return is_purchased;
        }

        public String getLanguage() {
            return language;
        }

        public String getName() {
            return name;
        }

        public List<PFinfo> getPf_info() {
            return pf_info;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public int getScore() {
            return score;
        }

        public String getSeries_id() {
            return series_id;
        }

        public int getSeries_total() {
            return series_total;
        }

        public String getShowCurrent_idx() {
            // Digit-only values are labeled by length: fewer than 8 digits, e.g. "12", give "12集";
            // exactly 8, e.g. "12345678", give "12345678期"; longer ones are parsed as a long and
            // formatted by TimeUtil.formatMonthDay. An empty string counts as digit-only and gives
            // "集", a value with any non-digit is returned unchanged, and digits beyond
            // Long.MAX_VALUE make Long.parseLong throw NumberFormatException.
            return TextUtils.isDigitsOnly(current_idx) ?
                    (current_idx.length() < 8 ? current_idx + "集" : (current_idx.length() == 8 ?
                            current_idx + "期" : TimeUtil.formatMonthDay(Long.parseLong(current_idx)))) : current_idx;
        }

        /**
         * Play counts above 10000 are shown in units of 万 with two decimals, e.g. 123456 gives
         * "12.35万"; smaller counts are shown as they are.
         */
        public String getShowTimes() {
            String num = times + "";
            // The test is strict: 10000 stays "10000", while 10001 becomes "1.00万".
            if (times > 10000) {
                // String.format uses the default locale, so the decimal separator follows the
                // device's locale setting.
                num = String.format("%.2f", (double) times / 10000) + "万";
            }
            return num;
        }

        public String getSinger_name() {
            return singer_name;
        }

        public String getSource() {
            return source;
        }

        public int getType() {
            return type;
        }

        public String getYear() {
            return year;
        }

        /**
         * Changes the count that getShowTimes formats.
         */
        public void setTimes(long times) {
            this.times = times;
        }

        public String title;
        public String born_day;
        public int status;

        public String masterpiece;
        public Long follow_num;
        public String is_follow;
        public String creater_id;
        public String career;

    }
}

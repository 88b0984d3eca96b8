/*
 * Represents a music list response: a request id, a total and a list of MusicListItem entries read
 * from the key "list". Each entry has song, singer, lyric and counting fields plus a poster list,
 * all read directly as public fields.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MusicListObject extends BaseResponse {
    public String request_id;
    @SerializedName("list") @Expose public List<MusicListItem> musicList;
    public Integer total;

    public class MusicListItem implements Serializable {

        public                 String        music_id;
        public                 String        music_name;
        public                 String        singer_id;
        public                 String        singer_name;
        public String composer;
        public String lyricist;
        public String lyric_url;
        public String desc;
        /**
         * These counts use Integer, so a key absent from the JSON leaves null rather than 0; check
         * for null before unboxing.
         */
        public                 Integer       times;
        public                 Integer       praise_num;
        public                 Integer       degrade_num;
        public                 Integer       comment_num;
        public                 Integer       score_num;
        public                 String        score;
        /**
         * Declared as List<Object>, so with default settings Gson fills each element with generic
         * values (maps, lists, strings, numbers as Double) rather than a typed class.
         */
        @SerializedName("attribute_info") @Expose public List<Object> attributeInfoList;

        public String label;
        public String label_name;
        public String tag;
        public String album_name;
        public String is_ktv;
        public String is_hide;

        @SerializedName("abstract")
        @Expose public String abstracts;

        @SerializedName("poster_list")
        @Expose public PosterList posterList;
    }


}

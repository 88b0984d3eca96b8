/*
 * Flat topic-detail response filled by Gson into public fields, with counts held as long. The JSON
 * key "abstract" maps to a_abstract, since abstract is a Java keyword and cannot name a field.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

public class SubjectInfo extends BaseResponse {

    public String name;
    public String desc;
    public int type;
    public String tab;
    public String keywords;
    public long times;
    public long praise_num;
    public long degrade_num;
    public long comment_num;
    public long score_num;
    public int score;
    public long subject_num;
    public int is_favorite;
    public String contenttype;
    public String devicetype;
    public String background;

    @SerializedName("abstract") public String a_abstract;

    public PosterList poster_list;

    public String tag;
    public String subtype;

}

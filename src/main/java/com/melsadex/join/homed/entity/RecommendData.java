/*
 * Represents a recommendation response as a list of RecommendInfoParrent groups, each with a
 * label, a name and a list of RecommendInfo programs. getListByIndex picks one group by position
 * and, for labels ending in "103", filters its programs by type. RecommendInfo turns raw episode
 * indexes, play counts and provider ids into display text. PfInfo lists named time slots with
 * start and end times.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecommendData extends BaseResponse {
    @SerializedName("recommend_list")
    @Expose
    private List<RecommendInfoParrent> recommendList;

    /**
     * A null recommendList, or a negative or out-of-range position, gives a new empty list. The
     * filtered branch also builds a new list. The other branch returns the group's own list, which
     * may be null, and changes to it alter the stored data.
     */
    public List<RecommendInfo> getListByIndex(int position) {
        List<RecommendInfo> list=new ArrayList<>();
        if (null != recommendList && position < recommendList.size()&&position>=0) {
            //标签以103结尾时只保留type为4的节目
            if(!TextUtils.isEmpty(recommendList.get(position).getLabel())&&recommendList.get(position).getLabel().endsWith("103")){
                for(RecommendInfo recommendInfo:recommendList.get(position).getRecommendInfoList()){
                    if(recommendInfo.getType()==4){
                        list.add(recommendInfo);
                    }
                }
            }else {
                list = recommendList.get(position).getRecommendInfoList();
            }

        }
        return list;
    }

    public List<RecommendInfoParrent> getRecommendList() {
        return recommendList;
    }

    /**
     * Program entry. The key "abstract" maps to abstract_Introduction because abstract is a Java
     * keyword.
     */
    public static class RecommendInfo implements Serializable {
        @Expose
        private String desc;
        @Expose
        private String release_time;

        @SerializedName("pf_info")
        @Expose
        private List<PfInfo> pfInfoList;

        @Expose
        private String        tag;
        @Expose
        private String        source;
        @Expose
        private long comment_num;
        @Expose
        private int degrade_num;
        @Expose
        private int praise_num;
        @Expose
        private int times;
        @Expose
        private String id;
        private String providerid;
        @Expose
        private PosterList poster_list;

        @Expose
        private int type;

        @Expose
        private int link_type;

        @Expose
        private String series_id;

        @Expose
        private String         series_idx;

        @Expose
        private String         current_idx;
        @Expose
        private String         name;
        @SerializedName("abstract")
        @Expose
        private String abstract_Introduction;

        @Expose
        private int is_purchased;

        public long online_num;

        public int status;

        public String creater_id;

        @Expose private int score;
        @Expose private long currency;
        @Expose private int definition;
        @Expose private int channel_num;
        @Expose private int content_type;
        @Expose private int series_total;
        @Expose private long price;
        @Expose private long duration;
        @Expose private String is_free;
        @Expose public String singer_name;
        @Expose private List<String> url;

        @Expose @SerializedName("label_list") private List<LabelListItem> label_list;

        /**
         * Only all-digit strings of at least 8 characters are reformatted: "20190301" becomes
         * "2019-03-01", while longer ones are read as a long time stamp for
         * TimeUtil.formatDateOnly. Shorter or non-digit values come back as they are. Unlike
         * HistoryListItem.getShowEvent_idx, a null value stays null instead of becoming "", and
         * 8-digit values are reformatted rather than returned raw.
         */
        public String getShowEvent_idx() {
            if(series_idx!=null&&TextUtils.isDigitsOnly(series_idx)&&series_idx.length()>=8){
                if(series_idx.length()==8){//8位日期显示为yyyy-MM-dd
                    return series_idx.substring(0,4)+"-"+series_idx.substring(4,6)+"-"+series_idx.substring(6);
                }else{
                    return TimeUtil.formatDateOnly(Long.parseLong(series_idx));
                }
            }else {
                return series_idx;
            }
        }

        public List<LabelListItem> getLabel_list() {
            return label_list;
        }

        /**
         * Only counts strictly above 10000 are shortened, to two decimals in the default locale.
         * So 12345 becomes "1.23万", while exactly 10000 stays "10000"; NewsInfo's counts switch at
         * 10000 and keep every decimal.
         */
        public String getShowTimes(){
            String num=times+"";
            if(times>10000){
                double showNum=(double)times/10000;
                num=String.format("%.2f",showNum)+"万";
            }
            return num;
        }

        public String getCurrent_idx() {
            return current_idx;
        }

        /**
         * Same rule as SearchListObject.SearchProgItem: an all-digit current_idx shorter than 8
         * gives "12集", exactly 8 digits gives "20190301期", longer is read as a time stamp and
         * shown as month and day; other text is returned as it is. Throws on a null current_idx.
         */
        public String getShowCurrent_idx() {
            return TextUtils.isDigitsOnly(current_idx) ?
                    (current_idx.length() < 8 ? current_idx + "集" : (current_idx.length() == 8 ?
                            current_idx + "期" : TimeUtil.formatMonthDay(Long.parseLong(current_idx)))) : current_idx;
        }

        public String getDesc() {
            return desc;
        }

        public String getName() {
            return name;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public int getIs_purchased() {
            return is_purchased;
        }

        public String getId() {
            return id;
        }

        public String getSeries_id() {
            return series_id;
        }

        public int getLink_type() {
            return link_type;
        }

        public String getSource() {
            return source;
        }

        public int getType() {
            return type;
        }

        public String getRelease_time() {
            return release_time;
        }

        public String getTag() {
            return tag;
        }

        public List<PfInfo> getPfInfoList() {
            return pfInfoList;
        }

        public long getComment_num() {
            return comment_num;
        }

        public int getScore(){return score;}

        public long getDuration() {
            return duration;
        }

        public String getSeries_idx() {
            return series_idx;
        }

        public int getContent_type(){return content_type;}

        public int getSeries_total(){return series_total;}

        /**
         * True only when providerid equals "playback"; a null or empty providerid gives false.
         */
        public boolean isAddLookbackCorner(){
            return !TextUtils.isEmpty(providerid)&&providerid.equals("playback");
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLink_type(int link_type) {
            this.link_type = link_type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRelease_time(String release_time) {
            this.release_time = release_time;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * One recommendation group. getListByIndex reads its label to decide whether to filter
     * recommendInfoList, which comes from the JSON key "list".
     */
    public class RecommendInfoParrent implements Serializable {

        @Expose
        private String label;
        @Expose
        private String name;

        @SerializedName("list")
        @Expose
        private List<RecommendInfo> recommendInfoList;

        public String getLabel() {
            return label;
        }

        public List<RecommendInfo> getRecommendInfoList() {
            return recommendInfoList;
        }
    }

    /**
     * A time slot with an id, a name, and start and end times held as unparsed strings.
     */
    public class PfInfo implements Serializable{
        @Expose private String id;
        @Expose private String name;
        @Expose private String start_time;
        @Expose private String end_time;

        public String getEnd_time() {
            return end_time;
        }

        public String getName() {
            return name;
        }

        public String getStart_time() {
            return start_time;
        }
    }
}

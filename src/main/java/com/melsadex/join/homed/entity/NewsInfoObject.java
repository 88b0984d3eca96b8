/*
 * Wraps one news article in NewsInfo and builds image addresses from its news_img_list map. In
 * that map the "dir" entry is a base path, and each size key maps to one file name or several
 * joined by "|". getNewsImgBySize returns the first file for a size as one rewritten address.
 * getNewsPosterListBySize returns every file for a size, each prefixed with the rewritten base.
 * The two display-count methods shorten praise and degrade counts to units of ten thousand.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.api.UrlRewriter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsInfoObject extends BaseResponse {
    @Expose
    private NewsInfo info;

    public NewsInfo getInfo() {
        return info;
    }

    public class NewsInfo implements Serializable {
        @Expose
        private String           title;
        @Expose
        private int type;
        @Expose
        private String           content;
        @Expose
        private int              content_type;
        @Expose
        private int              degrade_num;
        @Expose
        private int              is_favorite;
        @Expose
        private int              my_praise_record;
        @Expose
        private int              my_score;
        @Expose
        private int              my_score_record;
        @Expose
        private long             news_id;
        /**
         * Keys are image sizes plus "dir"; both image methods need "dir" present and give empty
         * results without it.
         */
        @SerializedName("news_img_list")
        @Expose
        public HashMap<String, String> news_img_list;
        @Expose
        @Deprecated
        private String           release_time;
        @Expose
        private String           provider_icon_font;
        @Expose
        private String           providerid;
        @Expose
        private int              praise_num;
        @Expose
        private int              score;
        @Expose
        private int              score_num;
        @Expose
        private String           source;
        @Expose
        private String           source_icon_font;
        @Expose
        private int              times;
        @Expose
        private List<Integer>    column;
        @Expose
        private List<String>     keywords;

        public int getMy_praise_record() {
            return my_praise_record;
        }

        public void setMy_praise_record(int my_praise_record) {
            this.my_praise_record = my_praise_record;
        }

        public String getContent() {
            return content;
        }

        /**
         * 根据size获取对应规格图片
         */
        public String getNewsImgBySize(String size) {
            // The result stays "" unless the map holds both "dir" and size. For dir "/img/" and a
            // size value "a.jpg|b.jpg", only the part before the first "|" is used, giving
            // "/img/a.jpg" before the rewrite. The rewrite runs on the whole joined address and is
            // skipped for "".
            String dirImg = "";
            if (news_img_list != null && news_img_list.size() > 0) {
                if (news_img_list.containsKey("dir") && news_img_list.containsKey(size)) {
                    String dirtemp = news_img_list.get(size);
                    if (dirtemp.contains("|")) {
                        dirImg = news_img_list.get("dir") + dirtemp.split("\\|")[0];
                    } else {
                        dirImg = news_img_list.get("dir") + dirtemp;
                    }
                }
            }
            return !TextUtils.isEmpty(dirImg) ? UrlRewriter.rewrite(dirImg) : dirImg;//进行url重写
        }

        /**
         * Unlike getNewsImgBySize, only the base is rewritten, and file names are appended
         * afterwards. The loop matches at most one key, so with dir "/img/" and value
         * "a.jpg|b.jpg" the list holds the rewritten base plus "a.jpg" and the rewritten base plus
         * "b.jpg". String.split drops trailing empty parts, so "a.jpg|" yields one entry. A
         * missing "dir" or unmatched size gives an empty list.
         */
        public List<String> getNewsPosterListBySize(String size) {
            List<String> list = new ArrayList<>();
            if (news_img_list != null && news_img_list.size() > 0) {
                if (news_img_list.containsKey("dir")) {
                    String dirImg=UrlRewriter.rewrite(news_img_list.get("dir"));//进行url重写
                    for(Map.Entry<String, String> entry : news_img_list.entrySet()) {
                        if(entry.getKey().equals(size)){
                            String postsize=entry.getValue();

                            Log.i("newsinfo = ","postsize = "+postsize);
                            if(postsize.contains("|")){
                                String[] posters=postsize.split("\\|");
                                Log.i("newsinfo = ","true"+", "+posters.length);
                                for(int i = 0;i<posters.length;i++){
                                    list.add(dirImg+posters[i]);
                                }
                            }else {
                                list.add(dirImg+postsize);
                            }
                        }
                    }
                }
            }
            return list;
        }

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public String getRelease_time() {
            return release_time;
        }

        /**
         * Counts of 10000 or more are divided by 10000 as a double and suffixed with 万 using
         * Double's default text. So 12345 becomes "1.2345万" and 10000 becomes "1.0万"; smaller
         * counts show as plain integers.
         */
        public String getShowPraise_num(){
            String num=praise_num+"";
            if(praise_num>=10000){
                double showNum=(double)praise_num/10000;
                num = showNum+"万";
            }
            return num;
        }
        /**
         * Same rule as getShowPraise_num, applied to degrade_num.
         */
        public String getShowDegrade_num(){
            String num=degrade_num+"";
            if(degrade_num>=10000){
                double showNum=(double)degrade_num/10000;
                num = showNum+"万";
            }
            return num;
        }
    }
}

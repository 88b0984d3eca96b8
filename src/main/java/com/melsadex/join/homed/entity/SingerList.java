/*
 * Paged singer list reply: a total kept as a string and a list of SingerListObj entries, each a
 * trimmed singer record with id, name, posters, description, times count and hot music id.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SingerList extends BaseResponse{
    /**
     * A string here, unlike the int totals in other replies, so callers must parse it before doing
     * arithmetic.
     */
    private String total;
    private List<SingerListObj> list;
     
    public String getTotal() {
        return total;
    }
    public void setTotal(String total) {
        this.total = total;
    }
    public List<SingerListObj> getList() {
        return list;
    }
    public void setList(List<SingerListObj> list) {
        this.list = list;
    }



    /**
     * The warning about a missing serialVersionUID is silenced, so the JVM derives one from the
     * class shape; adding or removing fields changes it and stops older serialized copies from
     * reading back.
     */
    @SuppressWarnings("serial")
	public class SingerListObj implements Serializable{
        private String singer_id;
        private String singer_name;
        private PosterList poster_list;
        private String desc;
        private int times;
        private String hotmusicid;
        public PosterList getPoster_list() {
            return poster_list;
        }
        public void setPoster_list(PosterList poster_list) {
            this.poster_list = poster_list;
        }
        public String getSinger_id() {
            return singer_id;
        }
        public void setSinger_id(String singer_id) {
            this.singer_id = singer_id;
        }
        public String getDesc() {
            return desc;
        }
        public void setDesc(String desc) {
            this.desc = desc;
        }
        public int getTimes() {
            return times;
        }
        public void setTimes(int times) {
            this.times = times;
        }
        public String getSinger_name() {
            return singer_name;
        }
        public void setSinger_name(String singer_name) {
            this.singer_name = singer_name;
        }
        public String getHotmusicid() {
            return hotmusicid;
        }
        public void setHotmusicid(String hotmusicid) {
            this.hotmusicid = hotmusicid;
        }
    }
    @SuppressWarnings("serial")
	class SingerPoster implements Serializable{
        private String dir;
        private Map<String,String> list;
        public String getDir() {
            return dir;
        }
        public void setDir(String dir) {
            this.dir = dir;
        }
    }
}

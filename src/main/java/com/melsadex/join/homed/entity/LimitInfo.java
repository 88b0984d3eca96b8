/*
 * Models a limit response as a list of Limit_list entries. Each entry has start, end and create
 * times kept as strings, plus a list of Forbit_info rules that name a device type, a playback
 * delay and a service. Nothing here parses or checks the time strings or the delay; callers read
 * them through the getters and interpret them.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LimitInfo extends BaseResponse {

    @SerializedName("limit_list") @Expose
    private List<Limit_list> limit_list;

    public List<Limit_list> getLimit_list() {
        return limit_list;
    }

    public class Limit_list implements Serializable {
        /**
         * The JSON key is spelled "forbit_info", and the annotation must keep that spelling for
         * Gson to fill this list.
         */
        @SerializedName("forbit_info") @Expose
        private List<Forbit_info> forbit_info;

        @SerializedName("create_time") @Expose
        private String    create_time;
        @SerializedName("end_time") @Expose
        private String    end_time;
        @SerializedName("operater") @Expose
        private int operater;
        @SerializedName("start_time") @Expose
        private String    start_time;

        public String getEnd_time() {
            return end_time;
        }

        public List<Forbit_info> getForbit_info() {
            return forbit_info;
        }

        public String getStart_time() {
            return start_time;
        }
    }

    public class Forbit_info implements Serializable {
        @SerializedName("device_type") @Expose
        private String device_type;
        @SerializedName("playback_delay") @Expose
        private String playback_delay;
        @SerializedName("service") @Expose
        private String service;

        public String getDevice_type() {
            return device_type;
        }

        public String getPlayback_delay() {
            return playback_delay;
        }

        public String getService() {
            return service;
        }
    }
}

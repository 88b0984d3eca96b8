package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RespDevList extends BaseResponse {

    @Expose
    @SerializedName("list")
    private List<Device> list;

    public List<Device> getList() {
        return list;
    }

    public static class Device implements Serializable {

        @Expose
        public int user_id;

        /**
         * Only a device whose type is "3" can equal anything, and it matches an object whose
         * equals accepts the user id as a string, such as the String "42" for user_id 42. Throws
         * if device_type is null, and hashCode is not overridden to match.
         */
        @Override
        public boolean equals(Object o) {
            return device_type.equals("3") && o.equals("" + user_id);
        }

        @Expose
        public String user_name;

        @Expose
        public String device_id;

        @Expose
        public String device_type;

        public String getDevice_id() {
            return device_id;
        }

        public String getDevice_type() {
            return device_type;
        }

        public int getUser_id() {
            return user_id;
        }

        @Override
        public String toString() {
            // device_id is printed without quotes, unlike the other string fields.
            return "Device{" +
                    "user_id=" + user_id +
                    ", user_name='" + user_name + '\'' +
                    ", device_id=" + device_id +
                    ", device_type='" + device_type + '\'' +
                    '}';
        }
    }

}

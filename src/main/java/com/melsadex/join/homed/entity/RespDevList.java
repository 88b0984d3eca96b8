/*
 * Holds a response whose "list" field carries devices, each with a user id, user name, device id
 * and device type, all as public fields. Device defines equality and hashing over those four
 * fields and prints all of them in toString.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class RespDevList extends BaseResponse {

    @Expose
    @SerializedName("list")
    private List<Device> list;

    public List<Device> getList() {
        return list;
    }

    public static class Device implements Serializable {

        /**
         * Public and primitive, so a value absent from the JSON leaves it at 0.
         */
        @Expose
        public int user_id;

        /**
         * A device equals another device with the same fields. A device whose type is "3" also
         * matches an object whose equals accepts the user id as a string, such as the String "42"
         * for user_id 42. Returns false for null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof Device) {
                Device d = (Device) o;
                return user_id == d.user_id && Objects.equals(user_name, d.user_name)
                        && Objects.equals(device_id, d.device_id)
                        && Objects.equals(device_type, d.device_type);
            }
            // Reached only for objects that are not Devices; it hands the test to the other
            // object's equals, so for user_id 7 it asks o.equals("7").
            return o != null && "3".equals(device_type) && o.equals("" + user_id);
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares for two Devices, so two such equal
            // devices share a hash.
            return Objects.hash(user_id, user_name, device_id, device_type);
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
            // user_name and device_type are quoted, while device_id is not.
            return "Device{" +
                    "user_id=" + user_id +
                    ", user_name='" + user_name + '\'' +
                    ", device_id=" + device_id +
                    ", device_type='" + device_type + '\'' +
                    '}';
        }
    }

}

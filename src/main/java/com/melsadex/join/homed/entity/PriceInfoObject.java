/*
 * Wraps a price query response: a total and, under the key "list", one PriceTargetItem per
 * purchasable target. Each item names its target by id, type and name, and gives its order type
 * and sub type. It also carries a list of Price options plus available and usable durations. The
 * setters let code build or adjust an item outside Gson parsing.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PriceInfoObject extends BaseResponse {

    @SerializedName("list")
    @Expose private List<PriceTargetItem> target_list;
    @Expose private int total;

    public static class PriceTargetItem implements Serializable {

        @Expose private String target_id;
        @Expose private int target_type;
        @Expose private int order_type;
        @Expose private int sub_type;
        @Expose private String desc;
        @Expose private String target_name;//目标对象的名称
        /**
         * Declared as ArrayList, so setPrice accepts only an ArrayList. getPrice returns the
         * stored list itself, not a copy, so changes made through it alter this item.
         */
        @Expose @SerializedName("price") private ArrayList<Price> price;
        @Expose
        private AvailableDuration available_duration;

        @Expose
        private UsableDuration usable_duration;

        public int getOrder_type() {
            return order_type;
        }

        public ArrayList<Price> getPrice() {
            return price;
        }

        public String getTarget_id() {
            return target_id;
        }

        public String getTarget_name() {
            return target_name;
        }

        public int getTarget_type() {
            return target_type;
        }

        public UsableDuration getUsable_duration() {
            return usable_duration;
        }

        public void setAvailable_duration(AvailableDuration available_duration) {
            this.available_duration = available_duration;
        }

        public void setOrder_type(int order_type) {
            this.order_type = order_type;
        }

        public void setPrice(ArrayList<Price> price) {
            this.price = price;
        }

        public void setTarget_id(String target_id) {
            this.target_id = target_id;
        }

        public void setTarget_name(String target_name) {
            this.target_name = target_name;
        }

        public void setTarget_type(int target_type) {
            this.target_type = target_type;
        }

        public void setUsable_duration(UsableDuration usable_duration) {
            this.usable_duration = usable_duration;
        }

    }

    public List<PriceTargetItem> getTarget_list() {
        return target_list;
    }
}

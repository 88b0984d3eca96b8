/*
 * Describes one package bundle: id, name, description, and renewal, card-binding and auto-renew
 * flags held as ints. It also has the consumed target type, a list of Price options, and usable
 * and available durations. Getters cover the id, name, prices, target type and usable duration;
 * Gson fills the rest, and nothing here reads them.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VipPackageInfo implements Serializable {

    // 套餐包id
    @Expose private long package_id;

    // 套餐包名字
    @Expose private String name;

    // 套餐包描述
    @Expose private String desc;

    // 是否可以续费
    @Expose private int renewable;

    // 是否需要绑定机卡
    @Expose private int binding_restrict;

    // 是否默认自动续费
    @Expose private int auto_renew;

    // 价格信息
    @Expose @SerializedName("price") private List<Price> price;

    // 消费的对象
    @Expose private int target_type;

    // 使用时长信息
    @Expose
    private UsableDuration usable_duration;
    @Expose
    private AvailableDuration available_duration;


    public VipPackageInfo() {

    }

    public String getName() {
        return name;
    }

    public long getPackage_id() {
        return package_id;
    }

    public List<Price> getPrice() {
        return price;
    }

    public int getTarget_type() {
        return target_type;
    }

    public UsableDuration getUsable_duration() {
        return usable_duration;
    }
}

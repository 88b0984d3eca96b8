/*
 * Describes one price option: platform, currency and amount, an id and name from "price_id" and
 * "price_name", and virtual-asset, validity and usable-duration details. Only the amount has
 * accessors here, and setAmount lets code replace it after parsing.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Price implements  Serializable {

    // 业务平台
    @Expose private Integer business_plateform;

    // 货币类型
    @Expose private Integer currency;

    // 需要支付的金额
    @Expose private Integer amount;

    // 价格id
    @SerializedName("price_id")
    public String priceId;

    @SerializedName("price_name")
    public String priceName;

    // 虚拟资产信息
    @Expose private VassetInfo vasset_info;

    //有效期
    @Expose
    private ValidDuration valid_duration;

    //可用时长信息
    @Expose
    private UsableDuration usable_duration;

    public Price() {

    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer integer) {
        this.amount = integer;
    }

}

/*
 * Virtual-asset details of a price: name, description, price and amount. The numbers are boxed, so
 * missing keys stay null.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class VassetInfo implements Serializable {

    // 虚拟资产名称
    @Expose
    private String vaset_name;

    // 虚拟资产描述
    @Expose
    private String vasset_desc;

    // 虚拟资产价格
    @Expose
    private Integer vasset_price;

    // 虚拟资产数量
    @Expose
    private Integer vaset_amount;

    public VassetInfo() {

    }
}

package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Window in which a package or price target can be bought; both bounds are time stamps, boxed so
 * that they stay null when the response leaves them out. Only carried along, never read here.
 */
public class AvailableDuration implements Serializable {

    // 可购买开始时间 stamp
    @Expose
    private Integer start_time;

    // 可购买结束时间 stamp
    @Expose
    private Integer end_time;
}

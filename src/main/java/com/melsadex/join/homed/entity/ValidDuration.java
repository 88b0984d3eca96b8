/*
 * Validity window of a price, with start and end stamps as Integer that stay null when a key is
 * missing.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ValidDuration implements Serializable {


    // 有效期开始时间 stamp
    @Expose
    private Integer start_time;

    // 有效期结束时间 stamp
    @Expose
    private Integer end_time;

    public ValidDuration() {

    }
}

/*
 * A deserialized pair of an integer unit code and an integer amount, which the getters return
 * exactly as received.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UsableDuration implements Serializable {
    @Expose
    private int unit;
    @Expose
    private int value;

    public int getUnit() {
        return unit;
    }

    public int getValue() {
        return value;
    }
}

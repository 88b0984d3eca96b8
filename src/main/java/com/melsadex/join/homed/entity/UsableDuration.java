package com.melsadex.join.homed.entity;

import com.google.gson.a.a;

import java.io.Serializable;

/**
 * Pairs a unit code with an amount. The meaning of each unit code is not defined here.
 */
public class UsableDuration implements Serializable {
    @a
    private int unit;
    @a
    private int value;

    public int getUnit() {
        return unit;
    }

    public int getValue() {
        return value;
    }
}

package com.melsadex.join.homed.utils;

import android.content.Context;

import com.melsadex.join.homed.api.DeviceInfo;

public final class DeviceUtils {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private DeviceUtils() {
    }

    /** The phone's device id; see {@link DeviceInfo#getDeviceId(Context)}. */
    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }
}

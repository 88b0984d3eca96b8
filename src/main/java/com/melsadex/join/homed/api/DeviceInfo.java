package com.melsadex.join.homed.api;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melsadex.join.homed.util.CommonUtil;

/**
 * Identity of this phone towards the server.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The phone's IMEI/MEID. When it cannot be read (permission READ_PHONE_STATE not granted,
     * no telephony, or an Android version that no longer hands it out) the Android ID is used.
     * Guest accounts are named "guest_" plus this value.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                // Newer Android versions refuse this call with a SecurityException, which is
                // caught below.
                id = tm.getDeviceId();
            } catch (SecurityException e) {
                // READ_PHONE_STATE was refused; fall back to the Android ID below
            }
        }
        // A null or empty IMEI both fall back to the Android ID.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // May still be null when no Android ID is available either.
        return id;
    }

    /**
     * The device number sent as "deviceno": the device id followed by one check character, the
     * eighth hex digit of the id's MD5.
     */
    public static String getDeviceNo(Context context) {
        // The "" + turns a null id into the text "null", so md5 always gets a string.
        String id = "" + getDeviceId(context);
        // Appends one character, so the result is one character longer than the id. For example,
        // "abc" becomes "abc" plus the eighth character of md5("abc").
        return id + CommonUtil.md5(id).substring(7, 8);
    }
}

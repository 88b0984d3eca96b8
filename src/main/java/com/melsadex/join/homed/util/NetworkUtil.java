package com.melsadex.join.homed.util;

import android.content.Context;

/**
 * The two connectivity checks under the names some callers use; see {@link NetworkUtils}.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** Same codes as {@link NetworkUtils#getNetworkType(Context)}: 0 none, 2 2G, 3 3G, 4 Wi-Fi, 5 4G, 1 other mobile. */
    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    /**
     * Connected, not merely available; see NetworkUtils#isNetworkAvailable.
     */
    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }
}

package com.melsadex.join.homed.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Connectivity checks on the active network.
 */
public final class NetworkUtils {

    /** No connection. */
    private static final int NETWORK_NONE = 0;
    /** Mobile data of a generation that is not recognised. */
    private static final int NETWORK_MOBILE = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_WIFI = 4;
    /** LTE or newer. */
    private static final int NETWORK_4G = 5;

    private NetworkUtils() {
    }

    /**
     * Null when the service or an active network is missing; every check then reports no
     * connection.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Kind of the connected network: {@link #NETWORK_NONE} (0) when there is none,
     * {@link #NETWORK_WIFI} (4) for Wi-Fi and other non-mobile links, and for mobile data
     * {@link #NETWORK_2G} (2), {@link #NETWORK_3G} (3), {@link #NETWORK_4G} (5) or
     * {@link #NETWORK_MOBILE} (1) when the generation is not known. Screens ask before playing
     * over 1 to 3.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Ethernet and any other non-mobile link count as Wi-Fi here, whereas getNetworkState
        // returns 3 for them.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_WIFI;
        }
        // The codes are not ordered by speed (4 is Wi-Fi, 5 is 4G), so callers compare against
        // single values, not ranges.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // NR is grouped with LTE, so 5G also returns 5.
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_4G;
            // Unknown or unlisted subtypes, including NETWORK_TYPE_UNKNOWN.
            default:
                return NETWORK_MOBILE;
        }
    }

    /** 0 when not connected, 1 on Wi-Fi, 2 on mobile data, 3 on any other link (e.g. Ethernet). */
    public static int getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }

    /** True when there is an active network that is available for use (it may still be connecting). */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Available can be true while still connecting; isNetworkConnected requires the link to be
        // up.
        return info != null && info.isAvailable();
    }

    /** True when the active network is connected and can pass data. */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }
}

/*
 * Stand-in for com.sina.weibo.sdk.utils.Utility of the Weibo Android SDK, which is not served.
 * Written from the app's share code, which names each link card with a new id.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {

    private Utility() {
    }

    /** A new unique id. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}

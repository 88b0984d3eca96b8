/*
 * Stand-in for com.sina.weibo.sdk.auth.AuthInfo of the Weibo Android SDK, which is not served.
 * Written from the app's login and share code.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app's Weibo registration: app key, OAuth redirect URL and requested scope. Without a Weibo
 * SDK only the app key is read (in "not available" messages).
 */
public class AuthInfo {
    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}

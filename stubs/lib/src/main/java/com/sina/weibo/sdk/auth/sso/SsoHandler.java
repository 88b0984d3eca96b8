/*
 * Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler of the Weibo Android SDK, which is not
 * served. No Weibo client or login page can be reached from this build: authorize answers the
 * listener at once with a "not available" exception.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/** Weibo login through the Weibo client (single sign-on). */
public class SsoHandler {

    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        listener.onWeiboException(new WeiboException(
                "Weibo login not available: no Weibo SDK in this build (app key " + authInfo.getAppKey() + ")"));
    }

    /**
     * Takes the activity result of a Weibo login. No login activity can have run in this build,
     * so a result after authorize is reported as cancelled.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (listener != null) {
            WeiboAuthListener l = listener;
            listener = null;
            l.onCancel();
        }
    }
}

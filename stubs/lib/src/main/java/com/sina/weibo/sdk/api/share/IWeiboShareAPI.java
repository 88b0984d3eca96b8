/*
 * Stand-in for com.sina.weibo.sdk.api.share.IWeiboShareAPI of the Weibo Android SDK, which is not
 * served. Written from the app's share code (WeiboShareManager, WeiboShareHandler).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/** Sharing to Weibo through the Weibo client. */
public interface IWeiboShareAPI {

    boolean isWeiboAppInstalled();

    /** The API level the installed Weibo client supports; -1 without a client. */
    int getWeiboAppSupportAPI();

    boolean registerApp();

    /** Sends a post; false when it could not be sent. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
            String token, WeiboAuthListener authListener);

    /** Reads a share result delivered by the Weibo client; false when intent holds none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}

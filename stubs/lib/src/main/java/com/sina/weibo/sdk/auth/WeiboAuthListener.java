/*
 * Stand-in for com.sina.weibo.sdk.auth.WeiboAuthListener of the Weibo Android SDK, which is not
 * served. Written from the app's listeners.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/** Hears how a Weibo authorization ended; onComplete gets the OAuth values. */
public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}

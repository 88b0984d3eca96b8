/*
 * Stand-in for com.sina.weibo.sdk.api.share.WeiboShareSDK of the Weibo Android SDK, which is not
 * served. No Weibo client can be reached from this build: the API it returns reports no client,
 * answers every share with a "not available" exception to the caller's listener, and reports a
 * delivered result as failed.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public final class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new UnavailableWeiboShareAPI(appKey);
    }

    private static final class UnavailableWeiboShareAPI implements IWeiboShareAPI {
        private final String appKey;

        UnavailableWeiboShareAPI(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return false;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return -1;
        }

        @Override
        public boolean registerApp() {
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                String token, WeiboAuthListener authListener) {
            if (authListener != null) {
                authListener.onWeiboException(new WeiboException(
                        "Weibo not available: no Weibo SDK in this build (app key " + appKey + ")"));
            }
            return false;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (intent == null || response == null) {
                return false;
            }
            BaseResponse result = new BaseResponse();
            result.errCode = 2;
            result.errMsg = "Weibo not available";
            response.onResponse(result);
            return true;
        }
    }
}

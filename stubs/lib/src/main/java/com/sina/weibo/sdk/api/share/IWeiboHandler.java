/*
 * Stand-in for com.sina.weibo.sdk.api.share.IWeiboHandler of the Weibo Android SDK, which is not
 * served. Written from the app's WBEntryActivity.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    /** Hears the result of a share request. */
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}

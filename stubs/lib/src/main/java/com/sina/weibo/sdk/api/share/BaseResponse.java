/*
 * Stand-in for com.sina.weibo.sdk.api.share.BaseResponse of the Weibo Android SDK, which is not
 * served. Written from the app's WBEntryActivity, which reads its code.
 */
package com.sina.weibo.sdk.api.share;

/** How a share request ended: errCode 0 success, 1 cancelled, 2 failed. */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}

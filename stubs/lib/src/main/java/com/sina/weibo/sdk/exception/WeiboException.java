/*
 * Stand-in for com.sina.weibo.sdk.exception.WeiboException of the Weibo Android SDK, which is not
 * served.
 */
package com.sina.weibo.sdk.exception;

/** A Weibo request failed. */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}

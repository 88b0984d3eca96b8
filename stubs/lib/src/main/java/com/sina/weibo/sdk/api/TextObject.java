/*
 * Stand-in for com.sina.weibo.sdk.api.TextObject of the Weibo Android SDK, which is not served.
 * Written from the app's share code.
 */
package com.sina.weibo.sdk.api;

/** The text part of a Weibo post. */
public class TextObject {
    public String text;
}

/*
 * Stand-in for com.sina.weibo.sdk.api.WeiboMultiMessage of the Weibo Android SDK, which is not
 * served. Written from the app's share code.
 */
package com.sina.weibo.sdk.api;

/** A Weibo post made of text, a picture and a link card. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}

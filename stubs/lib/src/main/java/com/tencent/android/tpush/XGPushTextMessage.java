/*
 * Stand-in for com.tencent.android.tpush.XGPushTextMessage of the Tencent XG push SDK, which is
 * not served. Written from the app's receiver.
 */
package com.tencent.android.tpush;

/** A pass-through push message; customContent is the sender's JSON. */
public class XGPushTextMessage {
    private final String title;
    private final String content;
    private final String customContent;

    public XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    /**
     * Title and content have no getters here, unlike the SDK class.
     */
    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}

/*
 * Stand-in for com.tencent.android.tpush.XGPushClickedResult of the Tencent XG push SDK, which is
 * not served. Written from the app's receiver, which reads the action type and custom content.
 */
package com.tencent.android.tpush;

/** A push notification the user acted on: actionType 0 is a click, 2 a dismissal. */
public class XGPushClickedResult {
    private final long actionType;
    private final String title;
    private final String content;
    private final String customContent;

    public XGPushClickedResult(long actionType, String title, String content, String customContent) {
        this.actionType = actionType;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    /**
     * Title and content have no getters here, unlike the SDK class.
     */
    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [actionType=" + actionType + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}

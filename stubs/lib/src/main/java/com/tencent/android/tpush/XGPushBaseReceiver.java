/*
 * Stand-in for com.tencent.android.tpush.XGPushBaseReceiver of the Tencent XG push SDK, which is
 * not served. There is no XG push service in this build: deliver() stands in for it, sending a
 * shown notification's message given by its caller to the app's receiver.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver of XG push events; the app's subclass handles each kind. */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    /** The broadcast of a shown notification, which the app's receiver declares. */
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    /** As the push service does once it has shown a notification: tells the app's receiver. */
    public static void deliver(Context context, String title, String content, String customContent) {
        context.sendBroadcast(new Intent(ACTION_FEEDBACK).setPackage(context.getPackageName())
                .putExtra("title", title).putExtra("content", content).putExtra("custom_content", customContent));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only this broadcast is dispatched here; the XG SDK also calls the registration, tag,
        // message and click callbacks.
        if (ACTION_FEEDBACK.equals(intent.getAction())) {
            onNotifactionShowedResult(context, new XGPushShowedResult(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    /** A pass-through (non-notification) message. */
    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}

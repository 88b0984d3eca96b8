/*
 * Stand-in for com.tencent.android.tpush.XGPushBaseReceiver of the Tencent XG push SDK, which is
 * not served. There is no XG push service in this build, so nothing delivers push broadcasts: a
 * subclass's callbacks run only when called directly (as a push service would).
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver of XG push events; the app's subclass handles each kind. */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    /** No XG push service runs in this build, so no broadcast of it can arrive. */
    @Override
    public final void onReceive(Context context, Intent intent) {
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

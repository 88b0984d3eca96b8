/*
 * Provides a static entry point for WeChat sharing. shareToWX logs and forwards to the static
 * handler, doing nothing further when it is null. handleWxIntent passes an incoming Intent to the
 * static wxApi.
 */
package com.melsadex.join.homed.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public final class WXShareManager {
	public static WXShareBase handler = null;
	public static Context context;
	public static IWXAPI wxApi;
	public static WXShareManager instance;

	public static void shareToWX(final boolean timeline, final ShareInfo shareInfo) {
		Log.i("WXConstants", "sharedToWX");
		if (handler != null) {
			handler.shareToWX(timeline, shareInfo);
		}
	}
	
	/**
	 * Unlike shareToWX, this has no null check, so wxApi must be assigned first.
	 */
	public static void handleWxIntent(Intent intent, IWXAPIEventHandler eventHandler) {
		wxApi.handleIntent(intent, eventHandler);
	}
}

/*
 * Provides a static entry point for QQ sharing. Each share method logs under the "QQConstants"
 * tag, then forwards to the static handler. When handler is null, a call only logs and does
 * nothing else.
 */
package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class QQShareManager {
	public static QQShareBase handler = null;
	public static Context appContext;
	public static QQShareManager instance;
	public static com.tencent.tauth.Tencent qqTencent;

	public static void shareToWeibo() {
		Log.i("QQConstants", "sharedToWeibo");
		if (handler != null) {
			handler.shareToWeibo();
		}
	}

	public static void shareToQQ(Activity activity, ShareInfo shareInfo) {
		Log.i("QQConstants", "shareToQQ");
		if (handler != null) {
			handler.shareToQQ(activity, shareInfo);
		}
	}

	public static void shareToQzone(Activity activity, ShareInfo shareInfo) {
		Log.i("QQConstants", "shareToQzone");
		if (handler != null) {
			handler.shareToQzone(activity, shareInfo);
		}
	}
}

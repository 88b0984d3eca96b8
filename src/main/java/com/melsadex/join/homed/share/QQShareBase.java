/*
 * Declares the QQ sharing contract: subclasses implement sharing to QQ and Qzone, and receive a
 * Context and a Tencent instance through final setters that they cannot override.
 */
package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;

public abstract class QQShareBase {
	protected Context context;
	protected com.tencent.tauth.Tencent tencent;

	public final void setContext(Context context) {
		this.context = context;
	}

	public final void setTencent(com.tencent.tauth.Tencent tencent) {
		this.tencent = tencent;
	}

	public abstract void shareToQQ(final Activity activity, final ShareInfo shareInfo);

	public abstract void shareToQzone(final Activity activity, final ShareInfo shareInfo);

	@Deprecated
	public abstract void shareToWeibo();
}

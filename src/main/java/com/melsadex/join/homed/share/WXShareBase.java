/*
 * Declares the WeChat sharing contract: a subclass implements shareToWX, taking a timeline flag
 * and a ShareInfo, and receives its Context and IWXAPI through final setters.
 */
package com.melsadex.join.homed.share;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public abstract class WXShareBase {
	private static final String TAG = WXShareBase.class.getSimpleName();

	protected Context context;
	protected IWXAPI wxApi;

	public final void setContext(Context context) {
		this.context = context;
	}

	public final void setWxApi(IWXAPI wxApi) {
		this.wxApi = wxApi;
	}

	public abstract void shareToWX(final boolean timeline, final ShareInfo shareInfo);
	
}

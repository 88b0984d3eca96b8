/*
 * Declares the Weibo sharing contract: a subclass implements one all-in-one share from an
 * Activity. It uses the Context and IWeiboShareAPI that WeiboShareManager.initWeibo hands it
 * through the final setters.
 */
package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public abstract class WeiboShareBase {
	protected Context appContext;
	protected IWeiboShareAPI weiboApi = null;
	
	public final void setContext(Context context) {
		this.appContext = context;
	}
	
	public final void setWeiboApi(IWeiboShareAPI weiboApi) {
		this.weiboApi = weiboApi;
	}
	
	public abstract void shareToWeiboAllInOne(final Activity activity, final ShareInfo shareInfo);
	
}

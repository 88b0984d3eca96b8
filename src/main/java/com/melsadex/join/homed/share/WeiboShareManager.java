/*
 * Sets up and fronts Weibo sharing through static state. initWeibo must run first: it creates and
 * registers the IWeiboShareAPI and attaches the handler, which shareToWeiboAllInOne and
 * handleWeiboResponse then rely on. The two token methods store and read an Oauth2AccessToken in
 * one SharedPreferences file under four fixed keys.
 */
package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.melsadex.join.homed.AppConfig;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public final class WeiboShareManager {
	private static Context appContext;
	public static WeiboShareManager instance;
	private static IWeiboShareAPI weiboApi = null;
	private static WeiboShareBase handler;
	
	public static void shareToWeiboAllInOne(final Activity activity, final ShareInfo shareInfo) {
		Log.i("WBConstants", "sharedToWeiboAllInOne");
		if (handler != null) {
			handler.shareToWeiboAllInOne(activity, shareInfo);
		}
	}
	
	/**
	 * For any non-null context, builds a token even when nothing was saved: missing keys read as
	 * empty strings and an expiry of 0. A null context returns null.
	 */
	public static Oauth2AccessToken loadAccessToken(Context context) {
		if (context == null) {
			return null;
		}
		
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
		token.setUid(pref.getString("wb_uid", ""));
		token.setToken(pref.getString("wb_access_token", ""));
		token.setRefreshToken(pref.getString("wb_refresh_token", ""));
		token.setExpiresTime(pref.getLong("wb_expires_in", 0));
		
		return token;
	}

	/**
	 * Writes the same four keys that loadAccessToken reads. commit writes synchronously, and its
	 * boolean result is ignored. A null context or token writes nothing.
	 */
	public static void saveAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		
		SharedPreferences.Editor editor = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND).edit();
		editor.putString("wb_uid", token.getUid());
		editor.putString("wb_access_token", token.getToken());
		editor.putString("wb_refresh_token", token.getRefreshToken());
		editor.putLong("wb_expires_in", token.getExpiresTime());
		editor.commit();
	}
	
	/**
	 * No null check: calling this before initWeibo throws NullPointerException.
	 */
	public static void handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
		weiboApi.handleWeiboResponse(intent, response);
	}
	
	/**
	 * Order matters: the API is created and registered before the handler is stored and given the
	 * same context and API. handler must be non-null, since its setters are called.
	 */
	public static void initWeibo(Context context, WeiboShareBase handler) {
		appContext = context;
		instance = new WeiboShareManager();
		
		// 创建微博 SDK 接口实例
		weiboApi = WeiboShareSDK.createWeiboAPI(appContext, AppConfig.weiboAppKey);
		Log.d("WBConstants", "isInstalledWeibo=" + weiboApi.isWeiboAppInstalled() + ",supportApiLevel=" + weiboApi.getWeiboAppSupportAPI());
		
		// 注册第三方应用到微博客户端
		weiboApi.registerApp();

		WeiboShareManager.handler = handler;
		handler.setContext(context);
		handler.setWeiboApi(weiboApi);

		Log.d("WBConstants", "init");
	}
}

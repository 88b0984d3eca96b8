/*
 * Watches API responses for the account-error codes 9021 and 9022 and, when one appears, resets
 * the local login and signs in again as a tourist. handleResponse parses the ret field under a
 * class-wide lock, calls init to reset the stored user, websocket and preferences, then starts the
 * tourist login. The isRelogin flag keeps later error responses from starting another reset until
 * mHandler clears it, five seconds after the reset or three seconds after a successful tourist
 * login.
 */
package com.melsadex.join.mobile.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.android.mobile.lib.R;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.account.Tourist;
import com.melsadex.join.homed.mobile.yixing.message.WebSocketManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResponseProxy extends JSONApiHelper.ResponseProxy {
	private static final String TAG = UserResponseProxy.class.getSimpleName();
	private Context ctx;
	public static final int NOTIFICATION_ERROR_LOGIN = 1001;
	/**
	 * Static, so the check-and-set of isRelogin is serialised across all instances, although each
	 * instance keeps its own flag.
	 */
	private static Object lock = new Object();
	private boolean isRelogin = false;
   
	public UserResponseProxy(Context context) {
		ctx = context;
	}
	
	@Override
	public boolean handleResponse(final String str, boolean isCacheData) {
		boolean tag = false;
		boolean tourist = false;

		// The substring test only skips parsing for text without "ret"; non-JSON text or a missing
		// ret key throws JSONException, which is caught and leaves the result false.
		if (str != null && str.contains("ret")) {
			synchronized (lock) {
				try {
						int ret = new JSONObject(str).getInt("ret");
						if (ret == 9021 || ret == 9022) {
							tag = true;
							Log.i(TAG, "帐号异常,进行游客登录:" + str);
							if (!isRelogin) {
								 isRelogin = true;
								 mHandler.sendEmptyMessageDelayed(0, 5000);
							    init();
							    Tourist.getInstance(ctx).login(new Tourist.TouristLoginListener() {
								
									@Override
									public void onFailure() {
										Log.i(TAG, "帐号异常,游客登录失败");
									}
									
									@Override
									public void complete() {
										Log.i(TAG, "帐号异常,游客登录成功");
										mHandler.sendEmptyMessageDelayed(0, 3000);
									}
								});
							}
						}
						// Read just after the tourist login is started, so true is returned only
						// for an error code while islogin is above zero at that moment.
						tourist = MobileConfig.islogin>0;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	   return tag && tourist;
	}
	
	/**
	 * Bound to the looper of the thread that builds the proxy, so that thread must have one; any
	 * message reopens the relogin guard.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isRelogin = false;
		}
		
	};
	
	private void showNotification() {
		int icons = com.melsadex.join.homed.mobile.yixing.R.drawable.ic_app;
		String text = "您的帐号异常，请重新登录 ";
		String title = ctx.getResources().getString(R.string.app_name);
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		Intent systemtIntent = new Intent(ctx, LoginActivity.class);
		systemtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The app_name resource id serves as the request code, and FLAG_UPDATE_CURRENT makes a
		// repeated post update the existing pending intent.
		PendingIntent pt = PendingIntent.getActivity(ctx, R.string.app_name,
				systemtIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notify1 = new Notification.Builder(ctx)
				.setSmallIcon(icons)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pt)
				.build();
		notify1.icon = icons;
		notify1.tickerText = title + "：您的帐号异常，请重新登录";
		notify1.when = System.currentTimeMillis();
		notify1.flags |= Notification.FLAG_AUTO_CANCEL;
		notify1.defaults = Notification.DEFAULT_SOUND;
		// The fixed id means a later account-error notice replaces the earlier one instead of
		// stacking.
		nm.notify(NOTIFICATION_ERROR_LOGIN, notify1);
	}

	private void init() {
		UserRow user = dbHelper.getInstance(ctx).getUser(
				MobileConfig.user_id + "");
		if (user != null) {
			// Marks the stored row of the current user with state 0 before the preferences are
			// wiped.
			user.state = 0;
			dbHelper.getInstance(ctx).saveUser(user);
		}
		if (MobileConfig.islogin > 0) {
    		Log.i(TAG, "init abortWebsocket");
    		WebSocketManager.getInstance(ctx).abortWebsocket();
		}

		// commit writes the cleared store synchronously, so the clear is on disk before
		// initHomedPreferences runs.
		SharedPreferences settings = ctx.getSharedPreferences(MobileConfig.SP_KEY_HOMED, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
		MobileConfig.initHomedPreferences(ctx, false);
	}
}

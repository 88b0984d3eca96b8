/*
 * Watches JSON API responses for ret 9021 or 9022, which mark an account problem. On the first
 * such response it marks the stored user as logged out, drops the websocket, wipes the
 * Config.SP_KEY_HOMED preferences and logs in as a tourist. An isRelogin flag stops repeated error
 * responses from restarting this sequence. A Handler clears the flag five seconds after the
 * sequence starts and again three seconds after a successful tourist login.
 */
package com.melsadex.join.homed.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.Tourist;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.message.BaseWebSocketManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResponseProxy extends JSONApiHelper.ResponseProxy {

	private boolean isRelogin = false;
	public static final int NOTIFICATION_ERROR_LOGIN = 1001;

	/**
	 * Static, so response checks are serialized across all proxy instances, while isRelogin
	 * belongs to each instance.
	 */
	private static Object lock = new Object();

	private static final String TAG = UserResponseProxy.class.getSimpleName();
	private Context ctx;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isRelogin = false;
		}
	};

	public UserResponseProxy(Context context) {
		this.ctx = context;
	}

	@Override
	public boolean handleResponse(String responseContent, boolean isCache) {
		// 处理json 获取ret值，针对特殊的处理
		boolean isHandled = false;
		// The contains check is only a quick filter; text that mentions ret but is not JSON with
		// an integer ret ends in the caught JSONException and returns false.
		if (responseContent != null && responseContent.contains("ret")) {

			synchronized (lock) {
				try {
					JSONObject obj = new JSONObject(responseContent);
					int ret = obj.getInt("ret");
					// 9021 9022 账号异常
					if (ret == 9021 || ret == 9022) {
						Log.i(TAG, "帐号异常,进行游客登录:" + responseContent);

						if (!isRelogin) {
							isRelogin = true;

							mHandler.sendEmptyMessageDelayed(0, 5000);
							// 清理用户信息并退出
							init();

							Tourist.getInstance(ctx).login(
									new Tourist.TouristLoginListener() {

										@Override
										public void onFailure() {
											Log.i(TAG, "帐号异常,游客登录失败");

										}

										@Override
										public void complete() {
											Log.i(TAG, "帐号异常,游客登录成功");

											mHandler.sendEmptyMessageDelayed(0,
													3000);

										}
									});

						}

						// Reported as handled only if Config.islogin is positive at this point,
						// which is read after init and the login call have run.
						isHandled = Config.islogin > 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return isHandled;
	}

	private void init() {
		// 清理数据库资源,更新用户状态
		UserRow ui = dbHelper.getInstance(ctx).getUser("" + Config.user_id);
		// A missing user row is skipped; otherwise its state is set to 0 and saved.
		if (ui != null) {
			ui.state = 0;
			dbHelper.getInstance(ctx).saveUser(ui);
		}
		// 断开WebSocket
		if (Config.islogin > 0) {
			Log.i(TAG, "init abortWebsocket");
			BaseWebSocketManager.getInstance(ctx).abortWebsocket();
		}

		// 清理SharedPreferences
		SharedPreferences preference = ctx.getSharedPreferences(
				Config.SP_KEY_HOMED, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.clear();
		editor.commit();
		// Runs after commit has written the emptied preferences, so Config is reloaded from a
		// cleared store; the websocket check above reads Config.islogin before this reload.
		Config.initHomedPreferences(ctx, false);
	}

}

/*
 * Inspects API response text for ret 9021 or 9022, and on those codes drops the stored login and
 * starts a new login through LoginManager. A per-instance flag checked under a shared static lock
 * stops repeated matching responses from repeating the reset. A Handler message clears the flag 5
 * seconds after the reset, and again 3 seconds after a successful login. For a matching code the
 * result is whether AppConfig still shows a login state above 0; every other case returns false.
 */
package com.melsadex.join.homed.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.websocket.WebSocketManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAbnormalHandler extends JSONApiHelper.ResponseProxy
{
	private static final String TAG = AccountAbnormalHandler.class.getSimpleName();
	
	private Context context;
	/**
	 * Static, so all instances serialise response handling, while the in-progress flag below
	 * belongs to each instance.
	 */
	private static Object LOCK = new Object();
	private boolean touristLoginInProgress = false;
	
	/**
	 * The no-argument Handler binds to the creating thread's Looper. Any message clears the flag,
	 * so both the 5 s and 3 s messages reopen resets.
	 */
	private Handler resumeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			touristLoginInProgress = false;
		}
	};
	
	public AccountAbnormalHandler(Context ctx)
	{
		context = ctx;
	}
	
	@Override
	public boolean handleResponse(String data, boolean isHit, String cacheKey)
	{
		// Cheap text check before parsing; payloads without "ret" skip the lock and return false.
		if (data!=null && data.contains("ret")){
			synchronized (LOCK) {
				try {
					JSONObject json = new JSONObject(data);
					int ret  = json.getInt("ret");
					if(ret == 9021 || ret == 9022){
						Log.i(TAG, "帐号异常,进行游客登录:" + data);
						if (!touristLoginInProgress) {
							touristLoginInProgress = true;
							// Scheduled before login starts, so the flag is released after 5 s
							// even if no login callback arrives.
							resumeHandler.sendEmptyMessageDelayed(0, 5000);
							
							UserRow user = dbHelper.getInstance(context).getUser("" + AppConfig.userId);
							if (user != null) {
								// Writes state 0 into the current user's stored row, if one
								// exists, before the preferences are wiped.
								user.state = 0;
								dbHelper.getInstance(context).saveUser(user);
							}
							if (AppConfig.loginState > 0) {
								Log.i(TAG, "init abortWebsocket");
								WebSocketManager.getInstance(context).sendAbort();
							}
							
							// commit writes synchronously, so the config reload below reads the
							// already emptied app-key preferences.
							SharedPreferences pres = context.getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pres.edit();
							editor.clear();
							editor.commit();
							
							AppConfig.loadUserConfig(context, false);
							
							LoginManager.getInstance(context).login(new LoginManager.LoginCallback() {
								@Override
								public void onLoginSuccess() {
									Log.i(TAG,"帐号异常,游客登录成功");
									resumeHandler.sendEmptyMessageDelayed(0, 3000);
								}

								@Override
								public void onLoginFailed() {
									Log.i(TAG,"帐号异常,游客登录失败");
								}
							});
						}
						// Reached for each matching code, even while a reset is already in
						// progress. It reports the current login state, not the outcome of the
						// login just started.
						if (AppConfig.loginState > 0) {
							return true;
						}else {
							return false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		}
		return false;
	}

}

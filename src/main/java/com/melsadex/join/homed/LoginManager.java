package com.melsadex.join.homed;

import android.content.Context;
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.api.DeviceInfo;
import com.melsadex.join.homed.api.UserPrefs;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes sure the app has a session. A session already stored in the preferences (guest or
 * account) is taken up again; otherwise the phone logs in with its guest account
 * "guest_&lt;device id&gt;", registering that account first when the server does not know it.
 * After a guest login the type tree and the profile are loaded in the background.
 */
public final class LoginManager {

	private static final String TAG = "LoginManager";
	/** Password of every guest account. */
	private static final String GUEST_PASSWORD = "111111";

	private static LoginManager instance;

	private final Context context;

	private LoginManager(Context context) {
		// Holds the application context, so the long-lived singleton keeps no activity alive.
		this.context = context.getApplicationContext();
	}

	public static synchronized LoginManager getInstance(Context context) {
		if (instance == null) {
			instance = new LoginManager(context);
		}
		return instance;
	}

	public interface LoginCallback {
		void onLoginSuccess();

		void onLoginFailed();
	}

	public void login(LoginCallback callback) {
		UserPrefs prefs = UserPrefs.getInstance(context);
		int login = prefs.getInt("login");
		// Both are required. A stored login value without a stored userid still goes through the
		// guest login.
		if (login >= 0 && prefs.prefs.contains("userid")) {
			// a session is stored: an account (1 or above) also reconnects its message socket
			AppConfig.loadUserConfig(context, login >= 1);
			callback.onLoginSuccess();
			return;
		}
		checkGuestAccount(callback);
	}

	private String guestAccount() {
		return "guest_" + DeviceInfo.getDeviceId(context);
	}

	/** Asks whether the guest name is still free: ret 0, 9021 or 9022 means it has to be registered. */
	private void checkGuestAccount(final LoginCallback callback) {
		String url = AppConfig.accessUrl + "account/user/name_is_uniqueness";
		RequestParams params = new RequestParams();
		params.put("username", guestAccount());
		JSONApiHelper.callJSONAPI(context, JSONApiHelper.CallbackType.NoCache, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// A null response is treated as a failed request.
						if (content == null) {
							callback.onLoginFailed();
							return;
						}
						try {
							int ret = new JSONObject(content).getInt("ret");
							// Every other ret, error codes included, is taken to mean the name
							// exists and goes straight to the login.
							if (ret == 0 || ret == 9021 || ret == 9022) {
								register(callback);
							} else {
								guestLogin(callback);
							}
						} catch (JSONException e) {
							Log.e(TAG, "name_is_uniqueness: " + content, e);
							callback.onLoginFailed();
						}
					}
				});
	}

	/** Registers the guest account; ret 9203 (already registered) also goes on to the login. */
	private void register(final LoginCallback callback) {
		String url = AppConfig.accessUrl + "account/user/register";
		RequestParams params = new RequestParams();
		params.put("username", guestAccount());
		params.put("iconid", "1");
		// The same MD5 of the guest password is sent by register and guestLogin, so the two must
		// stay in step.
		params.put("pwd", CommonUtil.md5(GUEST_PASSWORD));
		params.put("type", "0");
		params.put("nickname", "游客");
		JSONApiHelper.callJSONAPI(context, JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content == null) {
							callback.onLoginFailed();
							return;
						}
						try {
							int ret = new JSONObject(content).getInt("ret");
							if (ret == 0 || ret == 9203) {
								guestLogin(callback);
							} else {
								callback.onLoginFailed();
							}
						} catch (JSONException e) {
							Log.e(TAG, "register: " + content, e);
							callback.onLoginFailed();
						}
					}
				});
	}

	/**
	 * Logs in with the guest account and stores the session as a guest (login 0, identity 0).
	 * ret 9201 (unknown account) registers it and tries again.
	 */
	private void guestLogin(final LoginCallback callback) {
		// Logs in through accountBaseUrl, while the name check and the registration use accessUrl.
		String url = AppConfig.accountBaseUrl + "account/login";
		RequestParams params = new RequestParams();
		// Sends the plain device id, without the check character that DeviceInfo.getDeviceNo adds.
		params.put("deviceno", DeviceInfo.getDeviceId(context));
		params.put("devicetype", AppConfig.deviceType);
		params.put("account", guestAccount());
		params.put("accounttype", "2");
		params.put("accesstoken", "0");
		params.put("pwd", CommonUtil.md5(GUEST_PASSWORD));
		params.put("isforce", "1");
		JSONApiHelper.callJSONAPI(context, JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						Logininfo info;
						try {
							// A null response or a body that Gson reads as null ends in
							// onLoginFailed.
							info = content == null ? null : new Gson().fromJson(content, Logininfo.class);
						} catch (JsonParseException e) {
							Log.e(TAG, "login: " + content, e);
							info = null;
						}
						if (info == null) {
							callback.onLoginFailed();
						} else if (info.getRet() == 0) {
							UserPrefs prefs = UserPrefs.getInstance(context);
							// login 0 and identity 0 are stored before AppConfig is reloaded, so
							// the reload sees a guest session.
							prefs.putInt("login", 0);
							prefs.putInt("identity", 0);
							prefs.saveLoginInfo(info);
							AppConfig.loadUserConfig(context, false);
							// The type tree and the profile load in the background. onLoginSuccess
							// fires without waiting for them.
							loadTypeTree(info.getAccess_token());
							loadUserInfo(info.getAccess_token());
							callback.onLoginSuccess();
						} else if (info.getRet() == 9201) {
							register(callback);
						} else {
							Log.w(TAG, "guest login failed, ret " + info.getRet());
							callback.onLoginFailed();
						}
					}
				});
	}

	/** Replaces the type tree with the one of the new session. */
	private void loadTypeTree(String accessToken) {
		// The old tree is cleared first, so a failed request leaves no tree rather than the
		// previous session's.
		BaseApplication.setTypeData(null);
		String url = AppConfig.homedBaseUrl + "homed/programtype/get_list";
		RequestParams params = new RequestParams();
		params.put("label", "0");
		params.put("accesstoken", accessToken);
		JSONApiHelper.callJSONAPI(context, JSONApiHelper.CallbackType.NoCache, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						TypeListObject types;
						try {
							types = content == null ? null : new Gson().fromJson(content, TypeListObject.class);
						} catch (JsonParseException e) {
							Log.e(TAG, "type tree: " + content, e);
							types = null;
						}
						if (types != null && types.getType_list() != null && types.getType_list().size() > 0) {
							// Only the first entry of the returned list is kept.
							BaseApplication.setTypeData(types.getType_list().get(0));
						}
					}
				});
	}

	/** Stores the guest's profile (identity, rank, phone ...) and reloads AppConfig from it. */
	private void loadUserInfo(String accessToken) {
		String url = AppConfig.accessUrl + "account/user/get_info";
		RequestParams params = new RequestParams();
		params.put("accesstoken", accessToken);
		JSONApiHelper.callJSONAPI(context, JSONApiHelper.CallbackType.NoCache, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						UserInfoObject info;
						try {
							info = content == null ? null : new Gson().fromJson(content, UserInfoObject.class);
						} catch (JsonParseException e) {
							Log.e(TAG, "user info: " + content, e);
							info = null;
						}
						if (info != null && info.getRet() == 0) {
							UserPrefs.getInstance(context).saveUserInfo(info);
							// Reloads with connect false, so the profile update never opens the
							// message socket.
							AppConfig.loadUserConfig(context, false);
						}
					}
				});
	}
}

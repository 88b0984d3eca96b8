/*
 * Handles a login result with the same branches as LoginResultListener. A null result fails with
 * result 1 and no credentials. Ret 0 saves the access token to AppConfig and asks for the
 * account's global rights, which GlobalRightListener then checks against the allowed work times.
 * Listed error codes each show a fixed toast and others show their number. All error paths pass
 * result 1 back with the stored username and password.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.api.UserPrefs;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.protocol.a7.ServiceHelper;

public final class LoginRetryListener implements ServiceHelper.ResponseHandler {

	final AutoLoginHandler handler;
	final String password;
	final String username;

	public LoginRetryListener(AutoLoginHandler handler, String username, String password) {
		this.handler = handler;
		this.username = username;
		this.password = password;
	}
	
	@Override
	public final void onResponse(boolean success, Object data) {

		// Expects data to be a Logininfo or null; any other type fails the cast.
		Logininfo info = ((Logininfo) data);
		if (info == null) {
			ToastUtil.showCenterToast(handler.context,
					handler.context.getResources().getString(R.string.network_disconnection));
			if (handler.callback != null) {
				handler.callback.onLoginResult(1, null, null);
			}
		} else if (info.getRet() == 0) {
			// Set before the rights check and left in place if that check later refuses the login.
			AppConfig.accessToken = info.getAccess_token();

			// get global rights
			UserPrefs prefs = UserPrefs.getInstance(handler.context);
			ApiManager.getInstance();
			String url = AppConfig.accessUrl + "account/user/get_global_right";
			RequestParams params = new RequestParams();
			params.put("accesstoken", info.getAccess_token());
			params.put("userid", info.getUser_id());
			// Uses NoCache with the application instance as context; the response goes to
			// GlobalRightListener along with the login info.
			JSONApiHelper.callJSONAPI(BaseApplication.instance, JSONApiHelper.CallbackType.NoCache, url, params,
					new GlobalRightListener(handler, prefs, info));
		} else if (info.getRet() == 9220 || info.getRet() == 9102) {

			// Codes 9220 and 9102 both mean a locked password that needs verification.
			ToastUtil.showCenterToast(handler.context, "登录密码已被锁定，请先通过验证");
			if (handler.callback != null) {
				handler.callback.onLoginResult(1, username, password);
			}
		} else if (info.getRet() == 9201) {

			ToastUtil.showCenterToast(handler.context, "用户名或密码错误，请重新输入");
			if (handler.callback != null) {
				handler.callback.onLoginResult(1, username, password);
			}
		} else if (info.getRet() == 9041) {

			// Same message as 9201; the two codes are told apart only here.
			ToastUtil.showCenterToast(handler.context, "用户名或密码错误，请重新输入");
			if (handler.callback != null) {
				handler.callback.onLoginResult(1, username, password);
			}
		} else if (info.getRet() == 9205) {

			ToastUtil.showCenterToast(handler.context, "登录失败，请稍后重试");
			if (handler.callback != null) {
				handler.callback.onLoginResult(1, username, password);
			}
		} else if (info.getRet() == 9243) {

			ToastUtil.showCenterToast(handler.context, "登录密码已被锁定，30分钟后自动解锁");
			if (handler.callback != null) {
				handler.callback.onLoginResult(1, username, password);
			}
		} else {

			// For example, ret 9999 shows the failure text followed by 9999.
			ToastUtil.showCenterToast(handler.context, "登录失败：" + info.getRet());
			if (handler.callback != null) {
				handler.callback.onLoginResult(1, username, password);
			}
		}

	}

}

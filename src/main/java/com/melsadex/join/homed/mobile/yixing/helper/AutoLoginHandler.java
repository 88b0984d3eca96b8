/*
 * Holds the context and result callback that each login-step listener reads as the login chain
 * runs.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import android.content.Context;

import com.melsadex.join.mobile.application.MobileApplication;

public final class AutoLoginHandler {

	String tag = "AutoLoginHandler";

	public Context context;

	public LoginCallback callback;

	/**
	 * Leaves context and callback null; the listeners check callback for null before calling it.
	 */
	public AutoLoginHandler() {

	}

	public AutoLoginHandler(LoginCallback callback) {
		// The application-wide instance, so no Activity is held.
		this.context = MobileApplication.instance;
		this.callback = callback;
	}

	public interface LoginCallback {
		
		// 1 登录失败
		// 3 登录并初始化完成

		void onLoginResult(int result, String username, String password);
	}

}

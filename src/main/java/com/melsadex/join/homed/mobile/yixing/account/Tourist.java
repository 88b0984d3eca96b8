package com.melsadex.join.homed.mobile.yixing.account;

import android.content.Context;
import android.util.Log;

import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;

/**
 * 游客登录：用户被登出或帐号异常后，以本机的游客帐号重新登录。
 * 
 * The login itself (taking up a stored session, or registering and logging in the guest account
 * "guest_&lt;device id&gt;") is done by LoginManager, which writes the session to the account
 * preferences; afterwards MobileConfig is read again from those preferences.
 */
public class Tourist {
	public static String TAG = Tourist.class.getSimpleName();

	private static Tourist mTourist;
	private Context mContext;

	public Tourist(Context context) {
		// Only the application context is kept, so the singleton never holds an activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * The first caller's context fixes the instance. Contexts passed later are ignored.
	 */
	public static synchronized Tourist getInstance(Context context) {
		if (mTourist == null) {
			mTourist = new Tourist(context);
		}
		return mTourist;
	}

	public void login(final TouristLoginListener listener) {
		Log.i(TAG, "login");
		LoginManager.getInstance(mContext).login(new LoginManager.LoginCallback() {

			@Override
			public void onLoginSuccess() {
				// MobileConfig is reloaded before the listener runs, so complete() already sees
				// the new session.
				MobileConfig.initHomedPreferences(mContext, false);
				if (listener != null) {
					listener.complete();
				}
			}

			@Override
			public void onLoginFailed() {
				if (listener != null) {
					listener.onFailure();
				}
			}
		});
	}

	public interface TouristLoginListener {
		public void onFailure();

		public void complete();
	}
}

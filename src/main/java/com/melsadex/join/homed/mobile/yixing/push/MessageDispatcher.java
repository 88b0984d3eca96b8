package com.melsadex.join.homed.mobile.yixing.push;

import android.content.Context;
import android.util.Log;

import com.melsadex.join.homed.websocket.WebSocketManager;

/**
 * Push messages of the message web socket for the account in AppConfig. When the account leaves
 * (logout), backToLogin takes this phone off the message server first, while the account data
 * still names it.
 */
public class MessageDispatcher {
	private static final String TAG = MessageDispatcher.class.getSimpleName();

	private static MessageDispatcher instance;

	private final Context context;

	private MessageDispatcher(Context context) {
		// The application context is kept, so this singleton never holds on to an activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized MessageDispatcher getInstance(Context context) {
		if (instance == null) {
			instance = new MessageDispatcher(context);
		}
		return instance;
	}

	/** 登出手机WS连接 (sendAbort does nothing for a guest, who is not connected). */
	public void backToLogin() {
		Log.i(TAG, "----backToLogin-----");
		// The abort must go out while AppConfig still names this account and phone, so it is sent
		// before the account data is cleared.
		WebSocketManager.getInstance(context).sendAbort();
	}
}

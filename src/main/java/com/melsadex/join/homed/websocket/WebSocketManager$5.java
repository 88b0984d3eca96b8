package com.melsadex.join.homed.websocket;

import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.LoginManager;

/**
 * Response callback that logs any content and then starts a login through LoginManager. The
 * outcome is only logged.
 */
public final class WebSocketManager$5 implements JSONApiHelper.StringResponseListener {
    final WebSocketManager manager;
    public WebSocketManager$5(WebSocketManager webSocketManager) {
        this.manager = webSocketManager;
    }
    @Override
    public final void onResponse(String content) {
        // A null response still goes on to trigger the login.
        if (content != null) {
            Log.i(WebSocketManager.TAG, "content:" + content);
        }
        String tag = WebSocketManager.TAG;
        Log.i(tag, "check for Tourist login");
        LoginManager
                .getInstance(manager.context)
                .login(
                        new LoginManager.LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                Log.i(WebSocketManager.TAG, "complete");
                            }
                            @Override
                            public void onLoginFailed() {
                                Log.i(WebSocketManager.TAG, "onFailure");
                            }
                        });
    }
}

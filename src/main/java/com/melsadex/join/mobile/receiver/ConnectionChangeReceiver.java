/*
 * Reacts to a broadcast by asking NetworkUtils for the current network type and, when it is
 * nonzero, starting a login through the LoginManager singleton; the login outcome is only logged.
 */
package com.melsadex.join.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.util.NetworkUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    Context context;
    private int maxAttempts = 5;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Holds the context of the latest broadcast, which is the one passed to
        // LoginManager.getInstance below.
        this.context=context;
        int networkType = NetworkUtils.getNetworkType(context);
        // A type of 0 skips the login; any other value starts one, so every such broadcast starts
        // a new login call.
        if (networkType != 0) {
            Log.i("ConnectionChangeReceiver","check for Tourist login");
            LoginManager.getInstance(this.context).login(new LoginManager.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    Log.i("ConnectionChangeReceiver","complete");
                }

                @Override
                public void onLoginFailed() {
                    Log.i("ConnectionChangeReceiver","onFailure");
                }
            });
        }
    }
}

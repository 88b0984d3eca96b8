/*
 * On each connectivity broadcast, asks LoginManager to log in when NetworkUtils reports a network
 * type other than 0; the callbacks only log the outcome.
 */
package com.melsadex.join.homed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.util.NetworkUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();
    Context context;
    private int maxRetries = 5;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored on every broadcast and used for the LoginManager lookup below.
        this.context = context;

        if (NetworkUtils.getNetworkType(context) != 0) {
            Log.i(TAG, "check for Tourist login");
            LoginManager.getInstance(this.context).login(new LoginManager.LoginCallback() {
                @Override
                public void onLoginSuccess() { Log.i(TAG, "complete");}
                @Override
                public void onLoginFailed() { Log.i(TAG, "onFailure"); }
            });
        }
    }
}

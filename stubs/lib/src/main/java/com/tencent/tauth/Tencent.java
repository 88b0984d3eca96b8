/*
 * Stand-in for com.tencent.tauth.Tencent of the QQ Connect (Tencent Open) SDK, which is not
 * served. It keeps the login state the app gives it (open id, access token) for real, but QQ
 * itself cannot be reached from this build: login and share requests are answered at once with
 * an error saying QQ is not available, and SDK activity results are reported as cancelled.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

/** Entry point of QQ login and sharing for one app id. */
public class Tencent {

    /** Error code of every request that would need the QQ client or QQ's servers. */
    public static final int ERROR_NOT_AVAILABLE = -6;

    /** Request codes of the SDK's own activities: login, share to QQ, share to Qzone. */
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private static Tencent instance;

    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context.getApplicationContext();
        this.token = new QQToken(appId);
    }

    /** The instance for appId; a new one when the app id changes. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !appId.equals(instance.token.getAppId())) {
            instance = new Tencent(appId, context);
        }
        return instance;
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /** expiresIn: the token's lifetime in seconds, as text. */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    /** Logged in with a token that has not run out. */
    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /** Asks QQ to log the user in; without QQ the listener gets a "not available" error. */
    public int login(Activity activity, String scope, IUiListener listener) {
        // The listener hears the error before login returns, on the caller's thread, whereas the
        // SDK opens the QQ client or a web login and reports the outcome later through
        // onActivityResultData.
        listener.onError(notAvailable("login"));
        return ERROR_NOT_AVAILABLE;
    }

    /** Forgets the login. */
    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(notAvailable("shareToQQ"));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(notAvailable("shareToQzone"));
    }

    /**
     * Passes an activity result to listener if it belongs to one of the SDK's requests. None of
     * them can have run in this build, so such a result is reported as cancelled.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        listener.onCancel();
        return true;
    }

    /** Reads a result of the SDK's activities; with no such activity in this build it is a cancel. */
    public static void handleResultData(Intent data, IUiListener listener) {
        listener.onCancel();
    }

    private UiError notAvailable(String what) {
        return new UiError(ERROR_NOT_AVAILABLE, "QQ not available",
                what + " needs the QQ SDK, which is not in this build (app id " + token.getAppId() + ")");
    }
}

/*
 * Stand-in for com.tencent.connect.UserInfo of the QQ Connect (Tencent Open) SDK, which is not
 * served. The QQ Open API cannot be reached from this build, so the request is answered at once
 * with an error saying the service is not available.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/** Asks QQ for the logged-in user's profile. */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * The error reaches the listener before this returns, on the caller's thread; the SDK sends
     * the request and answers later.
     */
    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(Tencent.ERROR_NOT_AVAILABLE, "QQ service not available",
                "get_user_info for open id " + token.getOpenId() + " was not sent: no QQ SDK in this build"));
    }
}

/*
 * Stand-in for com.tencent.android.tpush.XGPushRegisterResult of the Tencent XG push SDK, which is
 * not served. Written from the app's receiver, which reads the device token.
 */
package com.tencent.android.tpush;

/** The outcome of registering this device for push. */
public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}

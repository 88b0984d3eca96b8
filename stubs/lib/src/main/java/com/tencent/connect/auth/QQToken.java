/*
 * Stand-in for com.tencent.connect.auth.QQToken of the QQ Connect (Tencent Open) SDK, which is not
 * served. Written from the app's login code, which passes a Tencent's token to UserInfo.
 */
package com.tencent.connect.auth;

/** A QQ login: app id, the user's open id and the access token with its expiry. */
public class QQToken {

    private final String appId;
    private String openId;
    private String accessToken;
    /** When the access token runs out, in System.currentTimeMillis() terms; 0 when there is none. */
    private long expireTimeMillis;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn is the token's lifetime in seconds, as text. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        expireTimeMillis = accessToken == null || seconds <= 0 ? 0 : System.currentTimeMillis() + seconds * 1000;
    }

    /** A token is set and has not run out. */
    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expireTimeMillis;
    }
}

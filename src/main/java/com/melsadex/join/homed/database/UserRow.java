/*
 * Mirrors one table_user row. dbHelper.saveUser writes all nine fields, and getAllUsers and
 * getUser fill them through the no-argument constructor.
 */
package com.melsadex.join.homed.database;

public final class UserRow {
    public String username;
    public String userId;
    public String pwd;
    String lastLogin;
    String homeId;
    public String iconUrl;
    int loginType;
    public int state;
    int length;


    public UserRow() {

    }

    /**
     * loginType and state are always set to 3 and 1 here, whatever the caller passes.
     */
    public UserRow(String username, String userId, String pwd,
                   String lastLogin, String homeId, String iconUrl, int length) {
        this.username = username; // 用户名
        this.userId = userId;
        this.pwd = pwd;
        this.lastLogin = lastLogin; // 上次登录时间
        this.homeId = homeId;
        this.iconUrl = iconUrl;// 用户头像
        this.loginType = 3;
        this.state = 1;
        this.length = length;
    }
}

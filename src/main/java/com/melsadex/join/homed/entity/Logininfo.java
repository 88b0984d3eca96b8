package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

/**
 * Result of a login: the session token and the identity of the account. last_logged_ip and
 * last_logged_time describe the previous login (the time as a time stamp string), and a positive
 * is_update_pwd asks the user to change the password.
 */
public class Logininfo extends BaseResponse {
	@Expose
	private String access_token;
	/**
	 * A string here, but UserPrefs stores it with Long.parseLong, so it has to be numeric for
	 * saveLoginInfo to succeed.
	 */
	@Expose
	private String user_id;
	@Expose
	private String user_name;
	@Expose
	private String nick_name;
	@Expose
	private int home_id;
	@Expose
	private long device_id;
	@Expose
	private int is_super_user;
	@Expose
	private IconUrl icon_url;
	@Expose
	public String last_logged_ip;
	@Expose
	public String last_logged_time;
	/**
	 * Reads as 0 when the key is missing, which asks for no password change.
	 */
	@Expose
	public int is_update_pwd;

	public String getAccess_token() {
		return access_token;
	}

	public long getDevice_id() {
		return device_id;
	}

	public int getHome_id() {
		return home_id;
	}

	public IconUrl getIcon_url() {
		return icon_url;
	}

	/**
	 * The account's 140x140 icon URL, or null when the response has no icon_url.
	 */
	public String geticon() {
		// Only the 140 size is read here; other sizes in icon_url are ignored.
		return icon_url != null ? icon_url.getIcon_140() : null;
	}

	public int getIs_super_user() {
		return is_super_user;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}
}

/*
 * Holds string constants used as keys: the first group names SharedPreferences entries and the
 * second names user fields. Only the key strings are defined here. STB_ON is the key that
 * BaseWebSocketManager writes as 0 into the device_stb preferences whenever its socket closes or
 * errors.
 */
package com.melsadex.join.homed.message;

public class UserMessage {

	// SP
	public static final String DEVICE_ID = "deviceid";
	/**
	 * These constants only fix the key strings, so changing a value leaves any data saved under
	 * the old key out of reach of code using the new one.
	 */
	public static final String USER_PWD = "password";
	public static final String LOGIN = "login";
	public static final String NOTIFY = "notify";
	public static final String SHOW = "showname";
	public static final String IDENTITY = "identity";
	public static final String SUPER_USER = "is_super_user";
	public static final String HAS_NEW_ORDER = "has_new_order";
	public static final String NEW_ORDER_ID_TIME = "new_order_id_time";
	public static final String HAS_NEW_FAVORITE = "has_new_favorite";
	public static final String NEW_FAVORITE_ID = "new_favorite_id";
	public static final String HAS_NEW_DOWNLOAD = "has_new_download";
	public static final String NEW_DOWNLOAD_ID = "new_download_id";
	public static final String NEW_VERSION = "new_version";
	public static final String PROGRESS = "progress";
	public static final String JUMPSANDE = "jumpstart";
	public static final String HAS_TOAST_BINGINDG = "has_toast_bingding";
	public static final String RANKID = "rand_id";
	public static final String NEW_MEMBER_APPLY = "new_member_apply";
	public static final String CURRENT_THEME = "current_theme";
	public static final String CURRENT_THEME_COLOR = "current_theme_color";
	public static final String STB_ID = "stb_id";
	public static final String STB_NAME = "stb_name";
	public static final String STB_DEVICEID = "stb_deviceid";
	public static final String STB_ON = "stb_on";


	//user
	public static final String USER_ID = "userid";
	public static final String USER_NAME = "username";
	public static final String NICK_NAME = "nickname";
	public static final String USER_PHONE = "phone";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String ICON_URL = "icon_url";
	public static final String HOME_ID = "homeid";
	public static final String HOME_NAME = "home";
	public static final String GENDER = "gender";
	public static final String AGE = "age";
	public static final String ADDRESS = "address";
	public static final String FORMAT = "formatid";//横竖屏
	public static final String FONT = "fontid";//大小字体
	public static final String COLOR = "styleid";//皮肤
	public static final String BIRTH = "birth";
	public static final String USER_STATUS = "status";
	public static final String QQ_BIND = "qq_bind";
}

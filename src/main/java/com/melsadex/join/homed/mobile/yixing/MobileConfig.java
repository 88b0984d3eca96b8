/*
 * Holds process-wide settings as mutable statics: server addresses, poster size strings, label
 * ids, the logged-in user's identity and the current theme. initHomedPreferences overwrites the
 * compiled defaults from the "homed" preferences file, and initSetPreferences does the same from
 * the "set" file. Other classes read fields such as SERVER_SLAVE and access_token when they build
 * each request, so a request made before these calls uses the defaults. dp2px and sp2px depend on
 * dm, which is assigned by other code.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.yixing.message.WebSocketManager;

public class MobileConfig extends Config {
	public static final boolean is_develop_mode = true;

	public static int screenHeight;
	public static int screenWidth;
	
	/**
	 * Poster sizes are width-by-height strings sent as request parameters; for example, the shared
	 * list request sends postersize=246x138.
	 */
	public static final String NORMAL_POSTER_SIZE = "246x138";
	public static final String CHANNEL_POSTER_SIZE = "90x90";
	public static final String TOP_POSTER_SIZE = "640x338";
	public static final String VERTICAL_POSTER_SIZE = "160x200";
	public static final String CHANNEL_LIVE_SIZE = "246x138";
	
	public static final String APP_SOURCE = "ipanel";
	
	public static final String SHARE_WEB_URL = "http://www.vendor.example/share/index.html";
	public static final String SHARE_WEB_APP_DOWNLOAD_URL = "http://192.168.35.100/android/AppDownload/";

	public static String SP_KEY_HOMED = "homed";
	public static String SP_KEY_SET = "set";

	public static int LABEL_CHANNEL = 1;
	public static int LABEL_VOD = 2;
	public static int LABEL_SERIES = 3;
	public static int LABEL_ZONGYI = 4;
	public static int LABEL_JIAOYU = 5;
	public static int LABEL_LIFE = 6;
	public static int LABEL_MUSIC = 7;
	public static int LABEL_NEWS = 8;
	public static int LABEL_MONITOR = 9;
	public static int LABEL_LOOKBACK = 10;
	public static int LABEL_SPORT = 11;
	public static int LABEL_JISHI = 12;
	public static int LABEL_APPLICATION = 13;
	public static int LABEL_DONGMAN = 14;
	public static int LABEL_DANGJIAN = 1750;
	public static int LABEL_YOUYIXING = 1751;
	public static int LABEL_YIBANGCAI = 1752;
	public static int LABEL_ZHUYIXING = 1753;
	public static int LABEL＿NONGJIALE = 1754;
	public static int LABEL_IPANEL = 1001;

	public static String URL_SMART = "http://media-portal.example/mobile/index.html";
	public static String URL_SMART_ICON = "http://media-portal.example/mobile/css/fonts/icons.ttf";
	// 从服务器
	public static String SERVER_SLAVE = "http://media-portal.example:13160/";
	// 权限服务器
	public static String SERVER_ACCESS = "http://media-portal.example:12690/";
	public static String WS_URL = "ws://media-portal.example:12698/chat";
	public static String SERVER_IP = "media-portal.example";

	public static String SERVER_AD = "http://203.0.113.83:8123/delivery/multiAd.action";
	// 用户行为上报地址
	public static String SERVER_COLLECT = "http://192.168.35.110:13160/collect";

	/**
	 * Stays empty until initHomedPreferences loads the stored token; request code sends it as the
	 * accesstoken parameter.
	 */
	public static String access_token = "";
	public static long user_id = 50000004;
	public static long deviceid = 14183;
	public static int home_id = 4;
	public static int is_super_user = 1;
	public static long preOrderTime = 30;

	/**
	 * -1 means no login state has been read or stored; MonitorPlayActivity treats any value not
	 * above 0 as logged out.
	 */
	public static int islogin = -1;
	public static int user_identity = -1;
	public static int user_rank = 0;
	public static String icon_url = "";

	private static final String TAG = "Config";

	/**
	 * dp2px and sp2px return 0 until other code assigns this field.
	 */
	public static DisplayMetrics dm = null;

	/**
	 * Returns 0 while dm is null; otherwise it scales by the display density, so 10 dp at density
	 * 2.0 gives 20 px.
	 */
	public static float dp2px(float dpValue) {
		float pxValue = 0;
		if (dm != null) {
			pxValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, dm);
		}

		return pxValue;
	}

	/**
	 * Works like dp2px but scales by the font scale, so a value of 10 at a scaledDensity of 2.5
	 * gives 25 px.
	 */
	public static float sp2px(float dpValue) {
		float pxValue = 0;
		if (dm != null) {
			pxValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dpValue, dm);
		}

		return pxValue;
	}

	public static int currentTheme = 0;
	/**
	 * Holds a color resource id rather than a color value, and is restored from preferences
	 * together with currentTheme.
	 */
	public static int currentThemeColorId = R.color.homed_theme0;

	/*
	 * 登陆账号相关信息
	 */
	public static void initHomedPreferences(Context ctx, boolean connnect) {
		SharedPreferences homed = ctx.getSharedPreferences(SP_KEY_HOMED, Context.MODE_PRIVATE);
		// getLong and getInt throw if a key was stored with another type. The catch keeps the
		// current values, but a failure on userid also skips the homeid read.
		try {
			user_id = homed.getLong("userid", 50000004);
			home_id = homed.getInt("homeid", 4);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		deviceid = homed.getLong("deviceid", 14183);

		access_token = homed.getString("access_token", "TOKEN_PLACEHOLDER");
		// The preference default here is 0 while the field starts at 1, so after this call a
		// missing key means not a super user.
		is_super_user = homed.getInt("is_super_user", 0);
		islogin = homed.getInt("login", -1);
		user_identity = homed.getInt("identity", -1);
		user_rank = homed.getInt("rand_id", 0);
		icon_url = homed.getString("icon_url", null);
		currentTheme = homed.getInt("current_theme", 0);
		currentThemeColorId = homed.getInt("current_theme_color", R.color.homed_theme0);

		// The WebSocket is opened only when the stored login flag is exactly 1 and the caller
		// passes true.
		if (islogin == 1 && connnect) {
			WebSocketManager.getInstance(ctx).connect();
		}

		Log.i(TAG, "user_id:" + user_id + "    username:" + homed.getString("username", "") + "   deviceid:" + deviceid + "   is_super_user:" + is_super_user
				+ "   islogin:" + islogin + "   user_identity:" + user_identity);
	}

	/*
	 * setting 内保存的访问地址信息
	 */
	public static void initSetPreferences(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(SP_KEY_SET, Context.MODE_PRIVATE);
		// Each lookup falls back to the field's current value, so a missing key keeps whatever
		// address was in place before.
		SERVER_SLAVE = settings.getString("server_slave", SERVER_SLAVE);
		SERVER_ACCESS = settings.getString("server_access", SERVER_ACCESS);
		WS_URL = settings.getString("ws_url", WS_URL);
		SERVER_AD = settings.getString("server_ad", SERVER_AD);
		SERVER_COLLECT = settings.getString("server_collect", SERVER_COLLECT);
	}

}

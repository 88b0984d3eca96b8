package com.melsadex.join.homed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.ThemeHelper;
import com.melsadex.join.homed.mobile.yixing.message.WebSocketManager;

/**
 * Settings and the signed-in account of the app, in mutable statics. Server addresses, poster
 * sizes, label positions and preference file names start from the values in
 * {@link MobileConfig} / {@link Config}; the application copies the saved server addresses in at
 * start-up and {@link #loadUserConfig(Context, boolean)} fills the account fields from the
 * preferences that a login writes.
 */
public class AppConfig {

	// ---- server addresses (MobileApplication copies the ones saved in the "set" preferences) ----

	/** Slave (content) server, e.g. homed/program/get_list, media/event/get_list. */
	public static String slaveUrl = MobileConfig.SERVER_SLAVE;
	/** Slave server, for homed/programtype/get_list. */
	public static String homedBaseUrl = MobileConfig.SERVER_SLAVE;
	/** Slave server, for media/album/get_info. */
	public static String serverAddress = MobileConfig.SERVER_SLAVE;
	/** Slave server, for search and comment history. */
	public static String serverUrl = MobileConfig.SERVER_SLAVE;
	/** Slave server, for score/get_history_comment. */
	public static String messageUrl = MobileConfig.SERVER_SLAVE;
	/** Access (account) server, e.g. account/user/get_info. */
	public static String accessUrl = MobileConfig.SERVER_ACCESS;
	/** Access server, for account/login. */
	public static String accountBaseUrl = MobileConfig.SERVER_ACCESS;
	/** Chat web socket of the message service. */
	public static String chatSocketUrl = MobileConfig.WS_URL;

	/** Shared-page address; the share parameters are appended as a query. */
	public static String shareUrl = MobileConfig.SHARE_WEB_URL;
	/** Where the app can be downloaded; the target of "share the app". */
	public static String appDownloadUrl = MobileConfig.SHARE_WEB_APP_DOWNLOAD_URL;
	/** Page with the release notes, shown when a new version is found. */
	public static String updateInfoUrl = MobileConfig.SHARE_WEB_APP_DOWNLOAD_URL;
	/** The smart-circle (智慧圈) web page. */
	public static String wisdomCircleUrl = MobileConfig.URL_SMART;

	/**
	 * URL rewriting (see UrlRewriter): the address the server writes into its URLs and the host
	 * to put in its place. Empty means URLs are used as delivered.
	 */
	public static String urlRewriteKey = "";
	public static String playUrlHost = "";
	/** Hosts for embedded (iframe) pages, tried in this order; empty means unchanged. */
	public static String primaryHost = "";
	public static String secondaryHost = "";

	// ---- third-party SDK keys ----

	public static String qqAppId = "YOUR_QQ_APP_ID";
	public static String wechatAppId = "YOUR_WECHAT_APP_ID";
	public static String wechatAppSecret = "YOUR_WECHAT_APP_SECRET";
	public static String weiboAppKey = "YOUR_WEIBO_APP_KEY";

	// ---- preference files ----

	/** Preferences of the account (login state, ids, token, theme ...). */
	public static String appKey = MobileConfig.SP_KEY_HOMED;
	/** Preferences of the settings screen (server addresses, reminders, push ...). */
	public static String setKeyword = MobileConfig.SP_KEY_SET;

	// ---- device ----

	/** Device type sent to the server: 3 is a phone (1 set-top box, 2 smart TV, 4 tablet). */
	public static String deviceType = Config.DEVICE_TYPE;
	/** Device type handed to embedded web pages. */
	public static String channelCode = Config.DEVICE_TYPE;
	/** Brand of the build; some report fields are only sent for "tiantuyun". */
	public static String brandName = "yixing";
	/**
	 * True on tablets (large screens), set at start-up: they log in as device type 4 and get the
	 * dark theme in web pages.
	 */
	public static boolean debugMode = false;
	/** Display metrics of the app, set at start-up. */
	public static DisplayMetrics displayMetrics;
	/** Screen width and height in pixels in portrait, set at start-up. */
	public static int pendingCountA;
	public static int pendingCountB;
	/** Width of the login screen's account history popup. */
	public static int popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;

	// ---- poster sizes requested from the server ----

	public static String bannerSize = MobileConfig.TOP_POSTER_SIZE;
	public static String posterSize = MobileConfig.VERTICAL_POSTER_SIZE;
	public static String thumbSizeLarge = Config.PAD_NORMAL_POSTER_SIZE;
	public static String thumbSizeMedium = Config.LANDSCAPE_POSTER_SIZE;
	/** Channel logos. */
	public static String thumbSizeSmall = MobileConfig.CHANNEL_POSTER_SIZE;
	public static String channelSize = MobileConfig.CHANNEL_POSTER_SIZE;

	// ---- label positions of the type tree (which section of the app a type stands for) ----

	public static int typeOne = MobileConfig.LABEL_CHANNEL;
	public static int typeTwo = MobileConfig.LABEL_VOD;
	public static int typeThree = MobileConfig.LABEL_SERIES;
	public static int typeFour = MobileConfig.LABEL_ZONGYI;
	public static int typeFive = MobileConfig.LABEL_JIAOYU;
	public static int typeSeven = MobileConfig.LABEL_MUSIC;
	public static int typeEight = MobileConfig.LABEL_NEWS;
	public static int typeNine = MobileConfig.LABEL_MONITOR;
	public static int typeTen = MobileConfig.LABEL_LOOKBACK;
	public static int typeEleven = MobileConfig.LABEL_SPORT;
	public static int code1001 = MobileConfig.LABEL_IPANEL;
	public static int code1100 = Config.LABEL_DIANSHANG;
	public static int code1314 = 1314;
	/** The camera (monitor) section, whose children are filtered for some identities. */
	public static int SubTypeId = MobileConfig.LABEL_MONITOR;
	/** The live channel section, offered when channels are added to a child's list. */
	public static int channelTypeId = MobileConfig.LABEL_CHANNEL;

	// ---- behaviour ----

	/** Orders are reminded this many seconds before they start. */
	public static long timeoutSeconds = MobileConfig.preOrderTime;
	/** Video ads may be closed by the user when this is above 0. */
	public static int adCloseLevel = 0;
	/** Log in and register through the v2 account API. */
	public static boolean useApiLogin = true;
	public static boolean loginPending = true;
	/** Guest sessions are reported as "guest_" plus the device id. */
	public static boolean featureEnabled = true;
	/** Device code reported for guest sessions in place of the device id. */
	public static String farFutureDate = "20991231";
	/** The reminder run by MobileApplication.mTimer for the order saved in the "order_info" preferences. */
	public static Runnable userOrderAlarm;
	/** Id of the pending MobileApplication.mTimer reminder, null when there is none. */
	public static Integer orderNextTimerId;

	// ---- account, read from the appKey preferences by loadUserConfig ----

	/** -1 nothing stored yet, 0 guest, 1 account, 2 third-party account. */
	public static int loginState = -1;
	/** -1 when no account is stored. */
	public static long userId = -1;
	public static String username = "";
	public static String accessToken = "";
	public static long deviceId;
	/** The device id as sent in the verifycode parameter. */
	public static long verifyCode;
	public static int homeId;
	public static String homeName = "";
	public static String currentHomeName = "";
	public static int isSuperUser;
	/** 0 guest, 1 ordinary user; 5 to 8 see only their own cameras. */
	public static int userIdentity = -1;
	public static int randId;
	public static String rankName = "";
	public static String iconUrl;

	/** Theme number, 0 to 13, and its colour resource. */
	public static int currentTheme = 0;
	/**
	 * themeColor is refreshed from themeColorRes only in loadUserConfig, after
	 * ThemeHelper.applyTheme has run, so changing themeColorRes elsewhere leaves themeColor behind
	 * until the next load.
	 */
	public static int themeColorRes = R.color.homed_theme0;
	public static int themeColor = R.color.homed_theme0;

	/**
	 * Needs displayMetrics, which is only set at start-up. For example, 16 dp at density 2.0 gives
	 * 32 px.
	 */
	public static float dpToPx(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	/**
	 * Reads the account back from the appKey preferences (written by the login screens, UserPrefs
	 * and LoginManager) and applies the saved theme. With connect set, a signed-in account
	 * (loginState 1) also opens the message web socket.
	 */
	public static void loadUserConfig(Context context, boolean connect) {
		SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
		// The -1 defaults match the initial values above, so an empty preference file reads as
		// "nothing stored".
		loginState = prefs.getInt("login", -1);
		userId = prefs.getLong("userid", -1);
		username = prefs.getString("username", "");
		accessToken = prefs.getString("access_token", "");
		// Defaults to 0 when no device id has been saved, and verifyCode then becomes 0 too.
		deviceId = prefs.getLong("deviceid", 0);
		verifyCode = deviceId;
		homeId = prefs.getInt("homeid", 0);
		homeName = prefs.getString("home_name", "");
		// Every load sets currentHomeName back to the saved home name, so a home held only in
		// memory is replaced.
		currentHomeName = homeName;
		isSuperUser = prefs.getInt("is_super_user", 0);
		userIdentity = prefs.getInt("identity", -1);
		randId = prefs.getInt("rand_id", 0);
		rankName = prefs.getString("rank_name", "");
		// Unlike the other strings, this defaults to null, not "", so readers must check for null.
		iconUrl = prefs.getString("icon_url", null);

		// applyTheme has to run before themeColorRes is copied into themeColor on the next line,
		// or themeColor would keep the previous theme.
		currentTheme = prefs.getInt("current_theme", 0);
		ThemeHelper.applyTheme(currentTheme);
		themeColor = themeColorRes;
		// the yixing screens read the same account through MobileConfig
		MobileConfig.initHomedPreferences(context, false);

		// Only loginState 1 connects. Guests (0) and third-party accounts (2) never open the
		// socket here, whatever connect says.
		if (loginState == 1 && connect) {
			WebSocketManager.getInstance(context).connect();
		}
	}
}

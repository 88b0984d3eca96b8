/*
 * Holds app-wide settings as mutable static fields: server addresses, poster size strings,
 * category ids and the signed-in user's identity, which initHomedPreferences fills from the
 * "homed" SharedPreferences file. That load also picks a theme color resource from the stored
 * theme number and, for a logged-in user, can start the shared web socket connection. dp2px and
 * sp2px convert units through the static dm metrics, which must be assigned before they return
 * anything but zero. Other classes read these fields directly, so what they see depends on the
 * load having run first.
 */
package com.melsadex.join.homed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.melsadex.join.homed.lib.R;
import com.melsadex.join.homed.message.BaseWebSocketManager;

public class Config {

    private static final String TAG = "Config";
   
    public static final String NORMAL_POSTER_SIZE = "246x138";
    public static final String PAD_NORMAL_POSTER_SIZE = "500x280";
    public static final String PAD_BIG_POSTER_SIZE = "500x280";
    public static final String LANDSCAPE_POSTER_SIZE = "290x163";
    public static final String PAD_VERTICAL_POSTER_SIZE = "320x400";
    public static final String PAD_TOP_BIG_POSTER_SIZE = "500x280";
    public static final String CHANNEL_LIVE_SIZE = "246x138";
    public static final String VIDEO_AD = "video_ad";
    public static final String USER_ACTION = "user_action";
    
    public static int screenWidth;
    public static int screenHeight;
    public static String SERVER_SLAVE = "http://slave.tvservice.example:13160/" ;
    public static String SERVER_ACCESS = "http://access.tvservice.example:12690/";
    public static String WS_URL = "ws://access.tvservice.example:12698/chat";
    
	public static String SHARE_WEB_URL = "http://share.example/share/index.html";
	public static String SHARE_WEB_APP_DOWNLOAD_URL = "http://192.168.35.100/android/AppDownload/";   
    public static String SP_KEY_HOMED = "homed";
    public static String SP_KEY_SET = "set";
    public static String SP_KEY_DOWNLOAD = "download";

    //首页分类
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
    public static int LABEL_IPANEL = 1001;
    public static int LABEL_DIANSHANG = 1100;

    //默认首页海报尺寸
    public static boolean isTablet = false;
    public static String TOP_POSTER_SIZE = "640x338";
    public static String VERTICAL_POSTER_SIZE = "160x200";
    public static String CHANNEL_POSTER_SIZE = "90x90";
    
    public static String APP_SOURCE="ipanel";
    
    public static String ChangePosterIp = "";
    
    public static String URL_SMART = "http://apps.tvservice.example/weixinnew/wisdomCircle/wisdomCircle.html";
    public static String URL_SMART_PAD = "http://apps.tvservice.example/zhqpad/zhq_index.html";
    public static String access_token = "0";
    public static long user_id = 50000004;
    public static long deviceid = 14183;
    public static int home_id = 4;
    public static int is_super_user = 1;
    public static long preOrderTime = 30;//预约提醒时间前x秒
    
    public static String nickname = "";
    public static String username = "yyy";
    public static String mobile_phone = "";
    public static String DEVICE_TYPE = "3";//1.机顶盒,2.智能电视，3.手机，4.平板
    /**
     * Stays -1 until initHomedPreferences reads the "login" key; only the value 1 lets that method
     * open the web socket.
     */
    public static int islogin = -1;
    public static boolean isNewR_L = false;
    public static int user_identity = -1;
    public static String icon_url = "";
    public static int user_rank = 0;
    
    /**
     * Assigned from outside this class; while it is null, dp2px and sp2px both return 0 instead of
     * throwing.
     */
    public static DisplayMetrics dm = null;
    /**
     * Scales by the metrics' density, so 10 dp on a screen with density 2.0 gives 20.0 px.
     */
    public static float dp2px(float value){
    	float result = 0;
    	if(dm != null)
    	{
    		result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, dm);
    	}
    	return result;
    }
    
    /**
     * Same as dp2px but uses the scaled density, which also follows the user's font size setting;
     * 10 sp at scaled density 2.0 gives 20.0 px.
     */
    public static float sp2px(float value){
    	float result = 0;
    	if(dm != null)
    	{
    		result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, dm);
        }
    	return result;
    }

    public static int currentTheme = 0;
    public static int currentThemeColorId = R.color.homed_theme0;

    /**
     * Each field is overwritten from its stored key or that key's default, so a missing key resets
     * the field instead of keeping its current value, except user_id and deviceid, which fall back
     * to what they already hold; icon_url and nickname become null when their keys are absent.
     */
    public static void initHomedPreferences(Context context,boolean isConnect){
    	SharedPreferences preferences = context.getSharedPreferences(Config.SP_KEY_HOMED, Context.MODE_PRIVATE);
    	
		// getLong and getInt throw ClassCastException when a key holds another type; because both
		// reads share this block, a failure on "userid" also skips "homeid", leaving both at their
		// earlier values.
		try{
	    	user_id = preferences.getLong("userid", user_id);
	    	home_id = preferences.getInt("homeid", 4);
    	}catch(Exception ex){
    		ex.printStackTrace();
            System.out.println(ex.getMessage());
    	}
		
		// A separate block, so a mistyped "deviceid" only keeps the previous deviceid; the reads
		// after it are unguarded and a type mismatch there propagates to the caller.
		try{
			deviceid = preferences.getLong("deviceid", deviceid);
		}catch(Exception ex){
			
		}
		
		access_token = preferences.getString("access_token", "");
		is_super_user = preferences.getInt("is_super_user", 0);
		islogin = preferences.getInt("login", -1);
		user_identity = preferences.getInt("identity", -1);
		user_rank = preferences.getInt("rand_id", 0);
		icon_url = preferences.getString("icon_url", null);
		username = preferences.getString("username", "yyy");
		nickname = preferences.getString("nickname", null);
		currentTheme = preferences.getInt("current_theme", 0);
		mobile_phone=preferences.getString("phone", "");
		// Theme numbers 1 to 13 select the matching homed_themeN color; 0, negatives and anything
		// above 13 fall back to homed_theme0, e.g. a stored 14 yields theme0 while currentTheme
		// stays 14.
		switch(currentTheme){
		case 1:
			currentThemeColorId = R.color.homed_theme1;
			break;
		case 2:
			currentThemeColorId = R.color.homed_theme2;
			break;
		case 3:
			currentThemeColorId = R.color.homed_theme3;
			break;
		case 4:
			currentThemeColorId = R.color.homed_theme4;
			break;
		case 5:
			currentThemeColorId = R.color.homed_theme5;
			break;
		case 6:
			currentThemeColorId = R.color.homed_theme6;
			break;
		case 7:
			currentThemeColorId = R.color.homed_theme7;
			break;
		case 8:
			currentThemeColorId = R.color.homed_theme8;
			break;
		case 9:
			currentThemeColorId = R.color.homed_theme9;
			break;
		case 10:
			currentThemeColorId = R.color.homed_theme10;
			break;
		case 11:
			currentThemeColorId = R.color.homed_theme11;
			break;
		case 12:
			currentThemeColorId = R.color.homed_theme12;
			break;
		case 13:
			currentThemeColorId = R.color.homed_theme13;
			break;
		default:
			currentThemeColorId = R.color.homed_theme0;
		}
		// The connection starts only for a stored login of exactly 1 and when the caller asks for
		// it, so passing false reloads preferences without touching the socket.
		if(islogin == 1 && isConnect)
		{
			BaseWebSocketManager ws = BaseWebSocketManager.getInstance(context);
			ws.connect();
		}
		
		Log.i(TAG, "user_id:"+user_id+"    username:"+preferences.getString("username", "")+"   deviceid:"+deviceid+"   is_super_user:"+is_super_user+"   islogin:"+islogin+"   user_identity:"+user_identity);
    }
    
    public static void initSetPreferences(Context context){
    }
    
    /**
     * True for large and extra-large screen layouts: the mask isolates the size bits, and large
     * and xlarge are the two highest size values. It does not update the isTablet field.
     */
    public static boolean isTablet(Context context)
    {
    	return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

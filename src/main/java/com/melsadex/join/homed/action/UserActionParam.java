/*
 * Builds one text record for a user action from two parts. The first is a fixed group of five base
 * values: service id, current time in milliseconds, user id, an empty region and device id. The
 * second is any number of key/value pairs. getString joins them into a bracketed, delimited line,
 * writing "0" for empty values. Static fields hold play state shared by every instance until
 * resetPlayData restores their defaults.
 */
package com.melsadex.join.homed.action;

import android.text.TextUtils;
import android.util.Log;

import com.melsadex.join.homed.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class UserActionParam {
	private static final String TAG = "UserActionParam";

	public static final String SERVICE_ID_LOOKBACK = "0103";
	public static final String SERVICE_ID_VOD = "0104";
	public static final String SERVICE_ID_OF = "0302";
	public static final String SERVICE_ID_ON = "0301";
	public static final String SERVICE_ID_HEARTBEAT = "0701";
	public static final String SERVICE_ID_AD = "0121";
	public static final String SERVICE_ID_SEARCH = "0122";
	public static final String SERVICE_ID_TS = "0102";
	public static final String SERVICE_ID_CHANNEL = "0101";
	public static final String SERVICE_ID_MUSIC = "0134";
	public static final String SERVICE_ID_COLUMN = "0131";
	public static final String SERVICE_ID_REGISTER = "0140";
	public static final String SERVICE_ID_ZIXUN = "0135";

	
	/**
	 * Static, so one set of play values is shared by all instances and callers.
	 */
	public static boolean isplay = false;
	public static int playstate = 0;
	public static String id="";
	public static String event_id="";
	public static String start_time="";
	
	/**
	 * Written in place of any empty value except the first base value.
	 */
	private static final String DEFAULT_CHAR = "0";
	
	
	
	public static enum ActionParam {
		PARAM_0, PARAM_1, PARAM_2, PARAM_3, PARAM_4, PARAM_5, PARAM_6, PARAM_7, PARAM_8, PARAM_9,
		PARAM_10, PARAM_11, PARAM_12, PARAM_13, PARAM_14, PARAM_15, PARAM_16, PARAM_17, PARAM_18, PARAM_19,
		PARAM_20, PARAM_21, PARAM_22, PARAM_23, PARAM_24, PARAM_25, PARAM_26, PARAM_27
	}

	/**
	 * Only its size is used, as the exact count that baseParaList must have.
	 */
	private static List<String> BASE_PARA_STRING = Arrays.asList("Service",
			"Time", "user_id", "Region", "device_id");

	
	/**
	 * A HashMap, so pairs are written in no fixed order and putting an existing key replaces its
	 * value.
	 */
	private Map<String, String> paraMap = new HashMap<String, String>();;
	private List<String> baseParaList = new ArrayList<String>();

	public UserActionParam() {

	}

	public UserActionParam(String baseServiceStr) {
		putBasePara(baseServiceStr);

	}

	/**
	 * Adds five base values only when Config.islogin is 0 or more; otherwise the list stays empty
	 * and getString returns null. Use it on an object built with the no-argument constructor,
	 * since the one-argument constructor already adds one value and six entries also make
	 * getString fail.
	 */
	public void fillBasePara(String baseServiceStr) {
		if (Config.islogin >= 0) {
			putBasePara(baseServiceStr);
			putBasePara(Calendar.getInstance().getTimeInMillis() + "");
			putBasePara(Config.user_id + "");
			// Left empty on purpose, so it is written out as "0".
			putBasePara("");// 地域标识，置空
			putBasePara(Config.deviceid + "");

		}
	}

	void putBasePara(String vaulue) {
		baseParaList.add(vaulue);
	}

	public void putPara(String key, String value) {
		paraMap.put(key, value);
	}

	/**
	 * Returns null unless exactly five base values were added. The first value is written as given
	 * even when empty; later empty ones become "0".
	 */
	private String getBaseString() {
		if (baseParaList == null
				|| baseParaList.size() != BASE_PARA_STRING.size()) {
			Log.i(TAG, "baseParaList error");
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("<[");
		for (int i = 0; i < baseParaList.size(); i++) {

			if (i == 0) {
				builder.append(baseParaList.get(i));
			} else {
				builder.append(",");
				if (!TextUtils.isEmpty(baseParaList.get(i))) {
					builder.append(baseParaList.get(i));
				} else {
					builder.append(DEFAULT_CHAR);
				}

			}
		}
		builder.append("]>");

		return builder.toString();
	}

	/**
	 * Traced example: service 0104, time T, user id 5, device id abc and one pair (a, empty) give
	 * a newline followed by <?><[0104,T,5,0,abc]><|><(a,0)>. With no pairs, the output stops after
	 * the base group.
	 */
	public String getString() {

		String baseStr = getBaseString();
		if (TextUtils.isEmpty(baseStr)) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		// Each record starts with a newline, so records appended one after another each begin on a
		// new line.
		builder.append("\n");
		builder.append("<?>");
		builder.append(baseStr);
		if (paraMap != null && paraMap.size() > 0) {
			builder.append("<|>");
			Iterator<Entry<String, String>> it = paraMap.entrySet().iterator();
			boolean isFirstPara = true;
			while (it.hasNext()) {
				// The <&> separator goes only between pairs, never before the first one.
				if (isFirstPara) {
					isFirstPara = false;
				} else {
					builder.append("<&>");
				}
				Entry<String, String> entry = it.next();
				builder.append("<(");
				builder.append(entry.getKey());
				builder.append(",");
				if (!TextUtils.isEmpty(entry.getValue())) {
					builder.append(entry.getValue());
				} else {
					builder.append(DEFAULT_CHAR);
				}
				
				builder.append(")>");

			}

		}

		
		
		return builder.toString();
	}

	public static void resetPlayData(){
		isplay = false;
		playstate = 0;
		id="";
		event_id="";
		start_time="";
	}
}

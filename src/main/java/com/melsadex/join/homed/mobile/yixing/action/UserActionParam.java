/*
 * Builds one user action record as a single text line made of five base fields and a set of keyed
 * parameters. Callers add the base fields in order, either one by one or all at once with
 * fillBasePara, which reads them from MobileConfig and TimeHelper. They then add keyed values with
 * putPara. getString writes the base part as <[Service,Time,user_id,Region,device_id]> and the
 * keyed part as <(key,value)> entries joined by <&>. If the base list does not hold exactly five
 * entries, getString returns null, and callers then store nothing.
 */
package com.melsadex.join.homed.mobile.yixing.action;

import android.text.TextUtils;
import android.util.Log;

import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserActionParam {
	/**
	 * 自定义服务码如下：
	 * 收视业务行为码：0101
	 * 时移业务行为码：0102
	 * 回看业务行为码：0103
	 * 点播业务行为码：0104
	 * 搜索业务：0122
	 * 开关机业务码：0301
	 * 数据上报：0701
	 */
	private static final String TAG = "UserActionParam";
	/**
	 * Written in place of any null or empty value, except the first base field.
	 */
	private static final String DEFAULT_CHAR = "0";
	
	public final static String SERVICE_ID_CHANNEL = "0101";
	public final static String SERVICE_ID_TS = "0102";
	public final static String SERVICE_ID_LOOKBACK = "0103";
	public final static String SERVICE_ID_VOD = "0104";
	public final static String SERVICE_ID_SEARCH = "0122";
	public final static String SERVICE_ID_ON = "0301";
	public final static String SERVICE_ID_OF = "0302";
	public final static String SERVICE_ID_HEARTBEAT = "0701";
	public final static String SERVICE_ID_AD = "0121";
	public final static String SERVICE_ID_MUSIC = "0134";
	public final static String SERVICE_ID_ZIXUN = "0135";

	public enum ActionParam {
		PARAM_0, PARAM_1, PARAM_2, PARAM_3, PARAM_4, PARAM_5, 
		PARAM_6, PARAM_7, PARAM_8, PARAM_9, PARAM_10, PARAM_11,
		PARAM_12, PARAM_13, PARAM_14, PARAM_15, PARAM_16, PARAM_17,
		PARAM_18, PARAM_19, PARAM_20, PARAM_21, PARAM_22
	}
	
	/**
	 * Only its size is read: getBaseString needs baseParaList to hold exactly as many entries as
	 * this list names, five.
	 */
	private static List<String> BASE_PARA_STRING = Arrays.asList(new String[]{
			"Service", 
			"Time", 
			"user_id", 
			"Region", 
			"device_id"
	});
	
	private Map<String, String> paraMap;
	private List<String> baseParaList;

	/**
	 * Adds serviceId as the first base field; the other four must still be added with putBasePara,
	 * or getString returns null.
	 */
	public UserActionParam(String serviceId) {
		this();
		putBasePara(serviceId);
	}
	
	public void fillBasePara(String serviceId) {
		// When islogin is below zero nothing is added, so the base list stays empty, getString
		// returns null and the record is dropped.
		if (MobileConfig.islogin >= 0) {
			putBasePara(serviceId);
			putBasePara(TimeHelper.getUTCtime() + "000");
			putBasePara(MobileConfig.user_id+"");
			// The Region field is left empty, so getBaseString writes "0" for it.
			putBasePara("");
			putBasePara(MobileConfig.deviceid+"");
		}
	}
	
	public UserActionParam() {
		paraMap = new HashMap<String, String>();
		baseParaList = new ArrayList<String>();
	}
	
	/**
	 * The order of calls sets each value's position; nothing checks it against the five names.
	 */
	void putBasePara(String vaulue) {
		baseParaList.add(vaulue);
	}
	
	public void putPara(String key, String value) {
		// A repeated key replaces its earlier value, since entries are kept in a HashMap.
		paraMap.put(key, value);
	}
	
	/**
	 * 将基本请求属性以字符串形式返回
	 */
	private String getBaseString() {
		if (baseParaList == null
				|| baseParaList.size() != BASE_PARA_STRING.size()) {
			Log.i(TAG, "baseParaList error");
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<[");
		for (int i = 0; i < baseParaList.size(); i++) {
			// The first field, the service id, is written as is, with no comma before it and no
			// default for an empty value.
			if (i == 0) {
				sb.append(baseParaList.get(i));
				continue;
			}
			sb.append(",");
			if (!TextUtils.isEmpty(baseParaList.get(i))) {
				sb.append(baseParaList.get(i));
			} else {
				// 当baseParaList.get(i)为空时，使用默认字符填充。
				sb.append(DEFAULT_CHAR);
			}
		}
		sb.append("]>");
		return sb.toString();
	}
	
	/**
	 * 将整个用户行为数据以字符串形式返回
	 */
	public String getString() {
		String baseString = getBaseString();
		if (TextUtils.isEmpty(baseString)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Each record starts with a newline and <?>, so with service 0101 it begins as
		// "\n<?><[0101,".
		sb.append("\n");
		sb.append("<?>");
		sb.append(baseString);
		sb.append("<|>");
		boolean isFirstPara = true;
		// HashMap iteration order is not fixed, so entries may not follow the order of putPara
		// calls: T=live and an empty A can come out as <(A,0)><&><(T,live)>.
		for (Map.Entry<String, String> entry : paraMap.entrySet()) {
			if (isFirstPara) {
				isFirstPara = false;
			} else {
				sb.append("<&>");
			}
			sb.append("<(");
			sb.append(entry.getKey());
			sb.append(",");

			if (!TextUtils.isEmpty(entry.getValue())) {
				sb.append(entry.getValue());
			} else {
				// 当entry.getValue()为空时，使用默认字符填充。
				sb.append(DEFAULT_CHAR);
			}
			
			sb.append(")>");
		}
		return sb.toString();
	}
}

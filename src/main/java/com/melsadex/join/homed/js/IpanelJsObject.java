/*
 * A WebView page can call these @JavascriptInterface methods. The getters return session and
 * configuration values from AppConfig, and startThirdApp opens WebViewActivity with the given url
 * and name. Phone requests go to an IpanelJsCallBack set by a constructor or setter; when none is
 * set, they do nothing.
 */
package com.melsadex.join.homed.js;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.melsadex.android.AppLog;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.DeviceInfo;
import com.melsadex.join.homed.util.CommonUtil;

public class IpanelJsObject {

	private Context mContext;
	private IpanelJsCallBack ipanelJsCallBack;
	private IpanelJsPayCallBack ipanelJsPayCallBack;

	public IpanelJsObject(Context context) {
		mContext = context;
	}

	public IpanelJsObject(Context context, IpanelJsCallBack ipanelJsCallBack) {
		mContext = context;
		this.ipanelJsCallBack = ipanelJsCallBack;
	}

	public void setIpanelJsPayCallBack(IpanelJsPayCallBack ipanelJsPayCallBack) {
		this.ipanelJsPayCallBack = ipanelJsPayCallBack;
	}

	public void setIpanelJsCallBack(IpanelJsCallBack ipanelJsCallBack) {
		this.ipanelJsCallBack = ipanelJsCallBack;
	}

	@JavascriptInterface
	public void startThirdApp(String url, String name) {
		Log.d("IpanelJsObject", "url=" + url + ",name=" + name);
		Intent intent = new Intent(mContext, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("name", name);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public String getHomeName() {
		return AppConfig.homeName;
	}

	@JavascriptInterface
	public String getThemeColor() {
		if (!AppConfig.debugMode) {
			String color = mContext.getString(AppConfig.themeColorRes);
			// substring(3) drops the first three characters, so "#FFF28300" becomes "#F28300".
			// Values of three characters or fewer, or null, fall back to that same color, and
			// debug mode always returns "#131313".
			if (color != null && color.length() > 3) {
				color = "#" + color.substring(3);
			} else {
				color = "#F28300";
			}
			return color;
		}
		return "#131313";
	}

	@JavascriptInterface
	public String getToken() {
		AppLog.log("IpanelJsObject getToken");
		return AppConfig.accessToken;
	}

	@JavascriptInterface
	public String getDevicetype() {
		return AppConfig.channelCode;
	}

	@JavascriptInterface
	public void callTel(String phoneNum) {
		Log.d("IpanelJsObject", "call phoneNum=" + phoneNum);
		if (ipanelJsCallBack != null)
			ipanelJsCallBack.onCallTel(phoneNum);
	}

	@JavascriptInterface
	public void openPhoneDirectory() {
		if (ipanelJsCallBack != null)
			ipanelJsCallBack.onPhoneDirectoryOpen();
	}

	@JavascriptInterface
	public void sendPayRequest(String info, String url) {

	}

	@JavascriptInterface
	public String getDeviceno() {
		String no = "" + DeviceInfo.getDeviceId(mContext);
		// The "" prefix turns the id into a String. The character at index 7 of its MD5 string is
		// then appended as one extra check character.
		no = no + (CommonUtil.md5(no)).substring(7, 8);
		return no;
	}

	@JavascriptInterface
	public String getUserId() {
		return "" + AppConfig.userId;
	}

	@JavascriptInterface
	public String getUserName() {
		return AppConfig.username;
	}

	public interface IpanelJsCallBack {
		public void onThirdAppRequest(String url, String name);

		public void onCallTel(String phoneNum);

		public void onPhoneDirectoryOpen();
	}

	public interface IpanelJsPayCallBack {

	}

}

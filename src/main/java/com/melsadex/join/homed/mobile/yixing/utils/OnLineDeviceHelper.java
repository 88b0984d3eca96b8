package com.melsadex.join.homed.mobile.yixing.utils;

import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.message.WebSocketManager;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the access server which devices of the current home are online, with the account in
 * MobileConfig. When the server lists none, the phone itself is not connected either, so the
 * message web socket is reconnected.
 */
public class OnLineDeviceHelper {
	private static final String TAG = "OnLineDeviceHelper";

	public static interface OnLineDeviceListenner {
		/**
		 * @param deviceList online set-top boxes, smart TVs and phones of the home; null when the
		 *            request failed or the server listed no device
		 */
		public void onResult(List<RespDevList.Device> deviceList);
	}

	private static void postResult(OnLineDeviceListenner listenner, List<RespDevList.Device> deviceList) {
		if (listenner != null) {
			listenner.onResult(deviceList);
		}
	}

	/**
	 * Without a login, no request is sent and the listener gets an empty list rather than null.
	 * Callers cannot treat null as "not logged in".
	 */
	public static void CheckDeviceOnline(final OnLineDeviceListenner listenner) {
		// 未登录时没有在线设备
		if (MobileConfig.islogin <= 0) {
			postResult(listenner, new ArrayList<RespDevList.Device>());
			return;
		}

		String url = MobileConfig.SERVER_ACCESS + "account/device/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("homeid", "" + MobileConfig.home_id);
		params.put("isonline", "2");

		// NoCache, so every check asks the server. The answer comes back in the callback below,
		// not before this method returns.
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String response) {
				// A null response is a failed request, reported as null with no reconnect.
				if (response == null) {
					postResult(listenner, null);
					return;
				}
				Log.d(TAG, response);
				RespDevList resp = new Gson().fromJson(response, RespDevList.class);
				if (resp == null || resp.getList() == null || resp.getList().size() == 0) {
					// The listener hears first; the reconnect follows.
					postResult(listenner, null);
					// 本机也不在列表中，重连长链接
					WebSocketManager.getInstance(MobileApplication.sApp).connect();
					return;
				}
				// Types other than 1, 2 and 3 are dropped, so this can end empty. That case gives
				// an empty list, not null, and does not reconnect.
				List<RespDevList.Device> deviceList = new ArrayList<RespDevList.Device>();
				for (RespDevList.Device dev : resp.getList()) {
					// 1 机顶盒, 2 智能电视, 3 手机
					if (dev.getDevice_type().equals("1") || dev.getDevice_type().equals("2") || dev.getDevice_type().equals("3")) {
						deviceList.add(dev);
					}
				}
				postResult(listenner, deviceList);
			}
		});
	}
}

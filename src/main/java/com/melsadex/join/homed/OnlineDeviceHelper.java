package com.melsadex.join.homed;

import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.websocket.WebSocketManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Online devices of the current home, for the account in AppConfig: the set-top boxes, smart TVs
 * and phones that are connected to the message server. A screen is pushed to, or pulled from, one
 * of them. When the server lists no device, not even this phone is connected, so the message web
 * socket is reconnected.
 */
public class OnlineDeviceHelper {
	private static final String TAG = "OnlineDeviceHelper";

	public interface DeviceListCallback {
		/**
		 * @param deviceList online set-top boxes (type 1), smart TVs (2) and phones (3) of the
		 *            home; null when the request failed or the server listed no device
		 */
		void onDevicesLoaded(List<RespDevList.Device> deviceList);
	}

	/**
	 * Signed-out users (loginState 0 or less) have no online devices: the callback gets an empty
	 * list at once. Otherwise the devices are requested.
	 */
	public static void loadOnlineDevices(DeviceListCallback callback) {
		// Covers both "nothing stored" (-1) and guests (0).
		if (AppConfig.loginState <= 0) {
			if (callback != null) {
				// An empty list, not null, so callers can tell "no devices" apart from a failed
				// request.
				callback.onDevicesLoaded(new ArrayList<RespDevList.Device>());
			}
			return;
		}
		requestOnlineDevices(callback);
	}

	/** Asks the access server for the online devices of AppConfig.homeId. */
	public static void requestOnlineDevices(final DeviceListCallback callback) {
		String url = AppConfig.accessUrl + "account/device/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);
		params.put("homeid", "" + AppConfig.homeId);
		params.put("isonline", "2");

		// BaseApplication.sApp must already be set when this runs.
		JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String response) {
				// Stays null when the response is null or lists no device, and the callback then
				// gets null.
				List<RespDevList.Device> deviceList = null;
				if (response != null) {
					Log.d(TAG, response);
					RespDevList resp;
					try {
						resp = new Gson().fromJson(response, RespDevList.class);
					} catch (JsonParseException e) {
						Log.w(TAG, "device list parse failed", e);
						if (callback != null) {
							// Returns early so the callback is called only once.
							callback.onDevicesLoaded(null);
						}
						return;
					}
					if (resp == null || resp.getList() == null || resp.getList().size() == 0) {
						// 本机也不在列表中，重连长链接
						WebSocketManager.getInstance(BaseApplication.sApp).connect();
					} else {
						// The list can still come out empty when no device has type 1, 2 or 3.
						deviceList = new ArrayList<RespDevList.Device>();
						for (RespDevList.Device dev : resp.getList()) {
							// 1 机顶盒, 2 智能电视, 3 手机
							if ("1".equals(dev.getDevice_type()) || "2".equals(dev.getDevice_type())
									|| "3".equals(dev.getDevice_type())) {
								deviceList.add(dev);
							}
						}
					}
				}
				if (callback != null) {
					callback.onDevicesLoaded(deviceList);
				}
			}
		});
	}
}

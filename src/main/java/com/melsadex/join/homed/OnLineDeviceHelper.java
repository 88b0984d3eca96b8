/*
 * Asks the access server for the current home's device list and hands the result to a caller's
 * listener, opening the shared web socket when no devices come back. The listener may receive an
 * empty list (not logged in), null (no response or no devices), or the devices whose type is "1",
 * "2" or "3", so callers must handle all three.
 */
package com.melsadex.join.homed;

import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.message.BaseWebSocketManager;

import java.util.ArrayList;
import java.util.List;

public class OnLineDeviceHelper {
	private static final String TAG = "OnLineDeviceHelper";
	
	public static interface OnLineDeviceListenner{
		public void onResult(List<RespDevList.Device> deviceList);
	}

	private static void postResult(OnLineDeviceListenner listenner,List<RespDevList.Device> deviceList)
	{
		if(listenner != null)
		{
			listenner.onResult(deviceList);
		}
	}
	
	/**
	 * Calls the listener at once with an empty list when Config.islogin is 0 or below; otherwise
	 * the listener is called from the uncached JSON response callback.
	 */
	public static void CheckDeviceOnline(final OnLineDeviceListenner listenner){
		if(Config.islogin <= 0) {
			postResult(listenner, new ArrayList<RespDevList.Device>());
			return;
		}
		
		// The request uses Config's server address, access token and home id, so it reflects
		// whatever Config last loaded.
		String url = Config.SERVER_ACCESS + "account/device/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("homeid", "" + Config.home_id);
		params.put("isonline", "2");
		
		JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener(){

			@Override
			public void onResponse(String response) {
				if(response!=null)
				{
					Log.d(TAG, response);
					Gson gson = new Gson();
					RespDevList resp = gson.fromJson(response, RespDevList.class);
					// No devices at all yields null rather than an empty list, and triggers a
					// socket connect.
					if(resp.getList() == null || resp.getList().size() == 0){
						
						postResult(listenner, null);
						
						BaseWebSocketManager ws = BaseWebSocketManager.getInstance(BaseApplication.sApp);
						ws.connect();
						
					}else{
						List<RespDevList.Device> deviceList = new ArrayList<RespDevList.Device>();
						boolean isonline = false;
						for (RespDevList.Device dev : resp.getList()) {
							// Any other type is dropped, so a reply holding only type "4" devices
							// reaches the listener as an empty list.
							if(dev.getDevice_type().equals("1") || dev.getDevice_type().equals("2") || dev.getDevice_type().equals("3"))
							{
								deviceList.add(dev);
							}
							isonline = true;
						}
						
						Log.i(TAG, "isonline:　" + isonline);
						if(isonline == false && Config.home_id != 0){
							
							Log.i(TAG, "isonline false reconnect");
							BaseWebSocketManager ws = BaseWebSocketManager.getInstance(BaseApplication.sApp);
							ws.connect();
						}
						postResult(listenner, deviceList);
					}
				}else{
					if(listenner != null)
					{
						listenner.onResult(null);
					}
				}
			}});
	}
}

package com.melsadex.join.homed.mobile.yixing.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.OnlineDeviceHelper;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.mobile.yixing.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.yixing.utils.DialogUtils;
import com.melsadex.join.homed.mobile.yixing.utils.ToastUtils;
import com.melsadex.join.homed.websocket.WebSocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Multi-screen commands from this phone to a set-top box or smart TV of the home, for the account
 * in AppConfig: 10101 pulls the screen of the box, 10102 pushes what plays here to the box
 * (sendPlayStatus) and 10103 sends a remote-control key (sendKeyValue). The target box is found
 * through OnlineDeviceHelper; the command goes out over the message web socket as "f02|" + JSON.
 */
public class ScreenCastController {
	private static final String TAG = ScreenCastController.class.getSimpleName();

	private static ScreenCastController instance;

	private final Context context;
	/** 10101 pull, 10102 push, 10103 key. */
	public long actionCode;
	private int keyValue = -1;
	private int playStatus;
	private JSONArray parameter = new JSONArray();

	/** The box commands go to; kept between commands once chosen. */
	private RespDevList.Device targetBox;
	/** This phone's own entry in the device list; null when it is not connected. */
	private RespDevList.Device phoneDevice;
	private List<RespDevList.Device> onlineBoxes = new ArrayList<RespDevList.Device>();

	private ScreenCastController(Context context) {
		// The application context is kept because this singleton outlives activities. Toasts and
		// startActivity run on it.
		this.context = context.getApplicationContext();
	}

	public static synchronized ScreenCastController getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenCastController(context);
		}
		return instance;
	}

	/**
	 * Sends a remote-control key. With no box chosen yet the online devices are looked up first;
	 * with one chosen the key goes out at once.
	 */
	public void sendKeyValue(int keyValue) {
		actionCode = 10103L;
		this.keyValue = keyValue;
		// Queued "not found" and "send" messages from an earlier command are dropped, so only the
		// newest command acts.
		handler.removeMessages(0);
		handler.removeMessages(1);
		// With no home, and no box chosen yet, the call does nothing.
		if (AppConfig.homeId != 0 && targetBox == null) {
			OnlineDeviceHelper.requestOnlineDevices(new DeviceCallback());
		} else if (targetBox != null) {
			// This uses the phoneDevice from the last look-up. The device list is not fetched
			// again.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Pushes playback to the box: playStatus 1 live, 2 video on demand, 3 time-shift, 4 look-back;
	 * parameter holds the ids and the offset of what plays.
	 */
	public void sendPlayStatus(int playStatus, JSONArray parameter) {
		actionCode = 10102L;
		this.playStatus = playStatus;
		this.parameter = parameter;
		handler.removeMessages(0);
		handler.removeMessages(1);
		// A push always looks up the devices again, even when a box is already chosen.
		if (AppConfig.homeId != 0) {
			OnlineDeviceHelper.requestOnlineDevices(new DeviceCallback());
		}
	}

	/**
	 * Picks the target from the online devices. The message what is 0 when the list could not be
	 * had, 1 to send, 2 when no box is online and 3 to let the user choose among several boxes.
	 */
	public class DeviceCallback implements OnlineDeviceHelper.DeviceListCallback {

		@Override
		public void onDevicesLoaded(List<RespDevList.Device> deviceList) {
			Message msg = handler.obtainMessage(0);
			// Both are reset on every look-up, so a device that went offline is not kept.
			phoneDevice = null;
			onlineBoxes = new ArrayList<RespDevList.Device>();
			if (deviceList != null) {
				for (RespDevList.Device dev : deviceList) {
					// a phone (type 3) of this account: Device.equals compares with the user id
					if (dev.equals("" + AppConfig.userId)) {
						phoneDevice = dev;
					}
					if ("1".equals(dev.device_type) || "2".equals(dev.device_type)) {
						// A box under this account's own user id becomes the target. With several
						// boxes online, the user is still asked to choose.
						if (dev.user_id == AppConfig.userId) {
							targetBox = dev;
						}
						onlineBoxes.add(dev);
					}
				}
				// A single online box is used without asking.
				if (onlineBoxes.size() == 1) {
					targetBox = onlineBoxes.get(0);
					msg.what = 1;
				} else if (onlineBoxes.size() == 0) {
					msg.what = 2;
				} else {
					msg.what = 3;
					ArrayList<String> items = new ArrayList<String>();
					for (RespDevList.Device dev : onlineBoxes) {
						// The dialog rows follow the order of onlineBoxes, so an index picked in
						// the dialog maps straight back to a box.
						items.add(dev.user_name + "_" + dev.device_id);
					}
					msg.obj = items;
				}
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * This runs on the main looper, so device callbacks from any thread show toasts and dialogs on
	 * the UI thread.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Without this phone in the list the message server does not know it: nothing is sent.
			if (phoneDevice == null) {
				if (!WebSocketManager.isNetworkConnected(context) || AppConfig.homeId == 0) {
					ToastUtils.toastShow(context, "网络已断开！");
				} else if (AppConfig.loginState > 0) {
					WebSocketManager.getInstance(context).connect();
					ToastUtils.toastShow(context, "连接已断开，正在尝试重新连接，请稍后再试！");
				} else {
					ToastUtils.toastShow(context, "登录才能使用此功能，请先登录！");
				}
				// The help page only opens for pull and key commands; see showHelpPage.
				if (AppConfig.loginState > 0) {
					showHelpPage();
				}
				return;
			}
			switch (msg.what) {
			case 0:
				if (AppConfig.loginState > 0) {
					ToastUtils.toastShow(context, "盒子不在线");
					showHelpPage();
				} else {
					ToastUtils.toastShow(context, "登录才能使用此功能，请先登录！");
				}
				break;
			case 1:
				if (targetBox != null) {
					sendCommand();
				}
				break;
			case 2:
				Toast.makeText(context, "没有可以多屏互动的设备", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				@SuppressWarnings("unchecked")
				ArrayList<String> items = (ArrayList<String>) msg.obj;
				DialogUtils.showMultiChooseDialog(context, "请选择设备", items, 0, new DialogUtils.OnOkClickListener() {

					@Override
					public void onOkClick(int index) {
						// a newer look-up may have replaced the list while the dialog was open
						if (index < onlineBoxes.size()) {
							targetBox = onlineBoxes.get(index);
							handler.sendEmptyMessage(1);
						}
					}
				});
				break;
			default:
				break;
			}
		}
	};

	private void sendCommand() {
		try {
			JSONObject json = new JSONObject();
			json.put("actiontype", actionCode);
			// The source and the destination are both the same user and home. Only the device ids
			// differ.
			json.put("srcuserid", "" + AppConfig.userId);
			json.put("srcdeviceid", AppConfig.deviceId);
			json.put("srchomeid", AppConfig.homeId);
			json.put("dstuserid", "" + AppConfig.userId);
			json.put("dstdeviceid", targetBox.device_id);
			json.put("dsthomeid", AppConfig.homeId);
			// Every command gets a new session id.
			json.put("sessionid", UUID.randomUUID().toString());
			if (actionCode == 10103L) {
				json.put("keyvalue", keyValue);
			} else if (actionCode == 10102L) {
				json.put("playstatus", playStatus);
				json.put("parameter", parameter);
			}
			Log.i(TAG, json.toString());
			// The message server expects the "f02|" prefix in front of the JSON.
			WebSocketManager.getInstance(context).sendMessage("f02|" + json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The multi-screen help page, for pulling the screen (10101) and the remote keys (10103). */
	private void showHelpPage() {
		// A push (10102) never opens the help page.
		if (actionCode == 10101L || actionCode == 10103L) {
			Intent intent = new Intent(context, ChangeInfoActivity.class);
			intent.putExtra("type", 14);
			Bundle bundle = new Bundle();
			bundle.putString("name", actionCode == 10101L ? "拉屏" : "遥控器");
			intent.putExtra("data", bundle);
			// FLAG_ACTIVITY_NEW_TASK is needed because an activity is started from the application
			// context, not from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		}
	}
}

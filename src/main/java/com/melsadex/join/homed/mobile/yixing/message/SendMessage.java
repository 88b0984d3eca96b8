/*
 * Sends commands to a chosen target device over the WebSocket connection. Each send method stores
 * its action and arguments in fields and cancels queued commands. It then asks OnLineDeviceHelper
 * for the online devices, or, for keys with a target already chosen, posts straight to the
 * main-thread handler. The device listener picks the target and posts a code, and the handler
 * answers with a toast, a chooser dialog or a JSON command built from the stored fields.
 */
package com.melsadex.join.homed.mobile.yixing.message;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.yixing.utils.DialogUtils;
import com.melsadex.join.homed.mobile.yixing.utils.OnLineDeviceHelper;
import com.melsadex.join.homed.mobile.yixing.widget.ToastShow;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessage {

	final static String TAG = SendMessage.class.getSimpleName();
	private static SendMessage sMessage;
	private Context mContext;
	/**
	 * Static so the chosen target outlives calls and instances; once it is set, sendKeyMessage
	 * skips the online lookup.
	 */
	static RespDevList.Device mStb = null;
	public static RespDevList.Device mobilDevice = null;
	public long actiontype = 0;
	int keyvalue = -1;
	int playstatus = 0;
	JSONArray parameter = new JSONArray();

	List<RespDevList.Device> onlineStbDevices = new ArrayList<RespDevList.Device>();

	public ToastShow mToastShow;

	public SendMessage(Context ctx) {
		mContext = ctx.getApplicationContext();
		mToastShow = new ToastShow(ctx);
	}

	/**
	 * Lazily creates the shared instance. The static device fields are cleared only on that first
	 * creation, so later calls keep any chosen target.
	 */
	public static synchronized SendMessage getInstance(Context ctx) {
		if (sMessage == null) {
			sMessage = new SendMessage(ctx);

			mStb = null;
			mobilDevice = null;
		}
		return sMessage;
	}

	public void sendKeyMessage(long action_type, int key_value) {
		// The handler reads these fields only when it runs, so a newer call made before then
		// replaces the arguments of an older one.
		actiontype = action_type;
		keyvalue = key_value;
		// Drops queued what-0 and what-1 messages so only the latest command is acted on; queued 2
		// and 3 messages are kept.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
		}

		// With no home id and no chosen target, nothing is sent and no feedback is shown.
		if (MobileConfig.home_id != 0 && mStb == null) {
			OnLineDeviceHelper.CheckDeviceOnline(new MyDeviceListenner());
		} else if (mStb != null) {
			handler.sendEmptyMessage(1);
		}
	}

	public void sendPullMessage(long action_type) {
		actiontype = action_type;
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
		}

		if (MobileConfig.home_id != 0) {
			OnLineDeviceHelper.CheckDeviceOnline(new MyDeviceListenner());
		}
	}

	public void sendPushMessage(long action_type, int play_status,
			JSONArray _parameter) {
		actiontype = action_type;
		playstatus = play_status;
		parameter = _parameter;
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
		}

		if (MobileConfig.home_id != 0) {
			OnLineDeviceHelper.CheckDeviceOnline(new MyDeviceListenner());
		}
	}

	/**
	 * Turns the online list into a code: 0 for a null list, 1 for exactly one target, 2 for none
	 * and 3 for several, with obj holding the labels to choose from.
	 */
	class MyDeviceListenner implements
			OnLineDeviceHelper.OnLineDeviceListenner {

		@Override
		public void onResult(List<RespDevList.Device> devices) {
			Message msg = new Message();
			msg.what = 0;
			mobilDevice = null;
			onlineStbDevices = new ArrayList<RespDevList.Device>();
			if (devices != null) {
				for (RespDevList.Device dev : devices) {
					
					if (dev.equals(""+MobileConfig.user_id)) {
						mobilDevice = dev;
					}

					// Only device types "1" and "2" count as targets. A matching user id makes
					// that device the target, but the count check below can replace it.
					if (dev.device_type.equals("1")||dev.device_type.equals("2")) {
						if (dev.user_id == MobileConfig.user_id) {
							mStb = dev;
							
						}
						msg.what = 1;
						onlineStbDevices.add(dev);
					}

				}

				// Example: one match sets mStb and gives what 1. Two matches give what 3 with
				// labels of the form name_id in list order, so a dialog index maps straight back
				// into onlineStbDevices.
				if (onlineStbDevices.size() == 1) {
					mStb = onlineStbDevices.get(0);
					msg.what = 1;
				} else if (onlineStbDevices.size() == 0) {
					msg.what = 2;
				} else {
					msg.what = 3;
					ArrayList<String> items = new ArrayList<String>();
					for (RespDevList.Device dev : onlineStbDevices) {
						items.add(dev.user_name + "_" + dev.device_id);
					}
					msg.obj = items;
				}
			}
			handler.sendMessage(msg);
		}

	}

	/**
	 * Bound to the main looper so that toasts, dialogs and activity starts run on the UI thread,
	 * whatever thread posts to it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// While mobilDevice is null the code is ignored: the user gets a network, reconnect or
			// login toast, and a logged-in user is also sent to the help page.
			if (mobilDevice == null) {
				if (!isNetworkAvailable(mContext)
						|| MobileConfig.home_id == 0) {
					mToastShow.toastShow("网络已断开！");
				} else {
					if (MobileConfig.islogin > 0) {
						WebSocketManager.getInstance(mContext).connect();
						mToastShow.toastShow("连接已断开，正在尝试重新连接，请稍后再试！");
					} else {
						mToastShow.toastShow("登录才能使用此功能，请先登录！");
					}
				}
				
				if (MobileConfig.islogin > 0) {
					gotoHelpPage();
				} 
			} else {
				JSONObject json;
				switch (msg.what) {
				case 0:
					System.out.println("盒子不在线");
					if (MobileConfig.islogin > 0) {
						mToastShow.toastShow("盒子不在线");
						gotoHelpPage();
					}else {
						mToastShow.toastShow("登录才能使用此功能，请先登录！");
					}
					break;
				case 1:

					if (mStb == null) {
						System.out.println("mstb = null");
						return;
					}

					try {

						// Each branch sends the JSON prefixed with "f02|". Source and destination
						// user are both the logged-in user, the destination device is mStb, and
						// each message gets a fresh random session id. Any other action type sends
						// nothing.
						json = new JSONObject();
						if (actiontype == 10103) {
							json.put("actiontype", 10103);
							json.put("srcuserid", "" + MobileConfig.user_id);
							json.put("srcdeviceid", MobileConfig.deviceid);
							json.put("srchomeid", MobileConfig.home_id);
							json.put("dstuserid", "" + MobileConfig.user_id);
							json.put("dstdeviceid", mStb.device_id);
							json.put("dsthomeid", MobileConfig.home_id);
							json.put("sessionid", UUID.randomUUID().toString());
							// Only this action carries the key value stored by sendKeyMessage.
							json.put("keyvalue", keyvalue);

							Log.i(TAG, json.toString());
							WebSocketManager.getInstance(mContext).send(
									"f02|" + json.toString());

						} else if (actiontype == 10102) {
							json.put("actiontype", 10102);
							json.put("srcuserid", "" + MobileConfig.user_id);
							json.put("srcdeviceid", MobileConfig.deviceid);
							json.put("srchomeid", MobileConfig.home_id);
							json.put("dstuserid", "" + MobileConfig.user_id);
							json.put("dstdeviceid", mStb.device_id);
							json.put("dsthomeid", MobileConfig.home_id);
							json.put("sessionid", UUID.randomUUID().toString());
							json.put("playstatus", playstatus);
							json.put("parameter", parameter);

							Log.i(TAG, json.toString());
							WebSocketManager.getInstance(mContext).send(
									"f02|" + json.toString());

						} else if (actiontype == 10101) {

							json.put("actiontype", 10101);
							json.put("srcuserid", "" + MobileConfig.user_id);
							json.put("srcdeviceid", MobileConfig.deviceid);
							json.put("srchomeid", MobileConfig.home_id);
							json.put("dstuserid", "" + MobileConfig.user_id);
							json.put("dstdeviceid", mStb.device_id);
							json.put("dsthomeid", MobileConfig.home_id);
							json.put("sessionid", UUID.randomUUID().toString());

							Log.i(TAG, json.toString());
							WebSocketManager.getInstance(mContext).send(
									"f02|" + json.toString());
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					// 没有
					Toast.makeText(mContext, "没有可以多屏互动的设备",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					ArrayList<String> list = (ArrayList<String>) msg.obj;
					// 展示提示对话框
					DialogUtils.showMultiChooseDialog(mContext, "请选择设备",
							list, 0, new DialogUtils.OnOkClickListener() {

								@Override
								public void onOkClick(int index) {
									// The chosen index is checked against the current list before
									// it becomes the target; a what-1 message then sends the
									// stored command.
									if (index < onlineStbDevices.size()) {
										mStb = onlineStbDevices.get(index);
										handler.sendEmptyMessage(1);
									}
								}
							});
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Returns true as soon as any network reports CONNECTED. Returns false when the service is
	 * unavailable or nothing is connected.
	 */
	public Boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	private void gotoHelpPage(){
		// Only actions 10101 and 10103 open the help page, and the bundle name differs between
		// them.
		if (this.actiontype == 10101 || this.actiontype == 10103) {
			Intent intent0 = new Intent(mContext, ChangeInfoActivity.class);
			intent0.putExtra("type", 14);
			Bundle bundle = new Bundle();
			if (this.actiontype == 10101) {
				bundle.putString("name", "拉屏");
			} else {
				bundle.putString("name", "遥控器");
			}
			intent0.putExtra("data", bundle);
			// NEW_TASK is required because mContext is the application context rather than an
			// activity.
			intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			mContext.startActivity(intent0);
		}
	}
}

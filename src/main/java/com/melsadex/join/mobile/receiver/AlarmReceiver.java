/*
 * Handles the alarm broadcast for a booked program by showing a non-cancelable dialog that names
 * the channel and event, asking the server for the next booking to arm, and starting a 30-second
 * countdown. The countdown and both dialog buttons share the dialog, text_time and handler fields.
 * showMyDialog runs before handler is assigned, which works because its listeners read handler
 * only when clicked. At zero, or on the yes button, the player activity opens for the booked
 * channel; the no button stops the countdown and closes the dialog.
 */
package com.melsadex.join.mobile.receiver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_TV;
import com.melsadex.join.mobile.application.MobileApplication;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Lowered once per handler tick, so 30 ticks of 1000 ms give the 30 s shown before the player
	 * starts on its own.
	 */
	private int second = 30; // 倒计时30秒
	Context mContext;

	Dialog dialog = null;
	private TextView text_time;
	Handler handler;

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.alarm.demo.action".equals(intent.getAction())) {
			mContext = context;
			final OrderListObject.OrderInfo item = (OrderListObject.OrderInfo) intent
					.getSerializableExtra("orderinfo");
			showMyDialog(item);
			// 设置下一个定时器
			setNextAlarm();
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Each tick lowers the count, clamped at zero; from 30 the first tick shows
					// "29s", and the thirtieth reaches 0 and opens the player instead of queuing
					// another tick.
					second--;
					second = Math.max(0, second);
					if (second == 0) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// Clears any pending tick so the countdown cannot fire again after the
						// player is launched.
						handler.removeMessages(0);
						Intent i = new Intent(mContext, VideoView_TV.class);
						i.putExtra("channelid", item.getChnl_id());
						i.putExtra("type", 1);
						// The receiver context is not an activity, so the new-task flag is
						// required to start one from it.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("action_param", 7);
						mContext.startActivity(i);
					} else {
						if (text_time != null) {
							text_time.setText(second + "s");
						}
						handler.sendEmptyMessageDelayed(0, 1000);
						super.handleMessage(msg);
					}
				}
			};
			// First tick one second after the dialog appears; every later tick is queued by the
			// handler itself.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	// 显示时间到提示对话框
	private void showMyDialog(final OrderListObject.OrderInfo item) {
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_order, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		builder.setCancelable(false);
		dialog = builder.create();
		// Shown as a system alert window because the receiver has no activity window for the
		// dialog to attach to.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();

		String content = "您预定的: " + item.getEvent_name() + " 即将播放，立即观看?";
		// Kept in a field so the countdown handler can refresh the remaining seconds.
		text_time = (TextView) layout.findViewById(R.id.dialog_time);
		TextView text_channel = (TextView) layout
				.findViewById(R.id.dialog_channel);
		TextView text_content = (TextView) layout.findViewById(R.id.dialog_content);
		text_channel.setText(item.getChnl_name());
		text_content.setText(content);
		TextView dialog_yes = (TextView) layout
				.findViewById(R.id.dialog_yes);
		dialog_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the countdown first so the automatic launch cannot open the player a
				// second time.
				handler.removeMessages(0);
				Intent i = new Intent(mContext, VideoView_TV.class);
				i.putExtra("channelid", item.getChnl_id());
				i.putExtra("type", 1);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("action_param", 7);
				mContext.startActivity(i);
				dialog.dismiss();
			}
		});

		TextView dialog_no = (TextView) layout.findViewById(R.id.dialog_no);
		dialog_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.removeMessages(0);
				dialog.dismiss();
			}
		});
	}

	private void setNextAlarm() {
		long time = TimeHelper.getUTCtime();
		// Asks for at most two bookings (page 1, two per page) starting from the current UTC time.
		String url = MobileConfig.SERVER_SLAVE
				+ "media/event/get_order_list?accesstoken="
				+ MobileConfig.access_token + "&pageidx=1&pagenum=2"
				+ "&starttime=" + time;

		JSONApiHelper.callJSONAPI(
				MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate,
				url,
				null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							Gson gson = new GsonBuilder().create();
							OrderListObject order_list;
							try {
								order_list = gson.fromJson(
										response, OrderListObject.class);
							} catch (JsonParseException e) {
								e.printStackTrace();
								return;
							}
							if (order_list != null && order_list.getOrderInfoList() != null
									&& order_list.getOrderInfoList().size() > 0) {
								for (OrderListObject.OrderInfo item : order_list
										.getOrderInfoList()) {
									// Skips bookings whose lead time (start minus now) is at most
									// preOrderTime, arms only the first one left, then stops.
									if (item.getStart_time()
											- TimeHelper.getUTCtime() <= MobileConfig.preOrderTime)
										continue;

									// 设置该条目的定时器
									MobileApplication.sApp.setAlarm(item);
									break;
								}
							}
						}
					}
				});
	}
}

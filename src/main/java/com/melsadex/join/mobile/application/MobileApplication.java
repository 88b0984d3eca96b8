package com.melsadex.join.mobile.application;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.SparseArray;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.bumptech.glide.request.target.ViewTarget;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.SplashActivity;
import com.melsadex.join.homed.mobile.yixing.VideoView_TV;
import com.melsadex.join.homed.update.UpdateHelper;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.mobile.receiver.AlarmReceiver;
import com.melsadex.join.mobile.receiver.NewAlarmReceiver;
import com.melsadex.join.mobile.receiver.UserResponseProxy;
import com.melsadex.join.mobile.service.InitializeService;

/**
 * The application of the YiXing phone app. On top of {@link BaseApplication} it loads the saved
 * server addresses and the MobileConfig account fields, opens the database, starts the
 * background initialisation, and books the reminders of ordered programmes: one alarm at a time
 * for the next order, whose receiver books the one after it.
 */
public class MobileApplication extends BaseApplication {

	public static MobileApplication sApp;
	public static MobileApplication instance;
	public static MobileApplication app;
	public static MobileApplication application;
	public static Context context;

	/** Label position of the party-building (党建) section, and the type name it may go by. */
	public static int partyBuildType = MobileConfig.LABEL_DANGJIAN;
	public static int partyColumnId = MobileConfig.LABEL_DANGJIAN;
	public static int customLabelPosition = MobileConfig.LABEL_DANGJIAN;
	public static String partyBuildingName = "党建";

	/** Books reminders that NewAlarmReceiver shows. */
	public static final OrderReminder orderReminder = new OrderReminder();
	public static final OrderReminder orderManager = orderReminder;
	/** Delayed tasks on the main thread, for reminders that only matter while the app runs. */
	public static final DelayTimer mTimer = new DelayTimer();

	/** Login reply of the current account session; dropped when the account changes. */
	public Logininfo session;

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
		instance = this;
		app = this;
		application = this;
		context = getApplicationContext();
		// posters loaded by Glide also carry the app's own tags (e.g. search results)
		ViewTarget.setTagId(R.id.glide_tag);

		MobileConfig.dm = AppConfig.displayMetrics;
		// server addresses saved in the settings (DomainSetFragment) replace the built-in ones
		MobileConfig.initSetPreferences(this);
		AppConfig.slaveUrl = MobileConfig.SERVER_SLAVE;
		AppConfig.homedBaseUrl = MobileConfig.SERVER_SLAVE;
		AppConfig.serverAddress = MobileConfig.SERVER_SLAVE;
		AppConfig.serverUrl = MobileConfig.SERVER_SLAVE;
		AppConfig.messageUrl = MobileConfig.SERVER_SLAVE;
		AppConfig.accessUrl = MobileConfig.SERVER_ACCESS;
		AppConfig.accountBaseUrl = MobileConfig.SERVER_ACCESS;
		AppConfig.chatSocketUrl = MobileConfig.WS_URL;
		UpdateHelper.UPDATE_HOST = MobileConfig.SERVER_SLAVE;
		MobileConfig.initHomedPreferences(this, false);
		// account errors (ret 9021/9022) in any JSON reply fall back to a tourist login
		JSONApiHelper.setResponseProxy(new UserResponseProxy(this));

		AppConfig.userOrderAlarm = new SavedOrderReminder();
		dbHelper.getInstance(this);
		// push, downloads and the share SDKs are set up off the main thread
		InitializeService.start(this);
	}

	/**
	 * Starts the app again from the splash screen in a new process, e.g. after the server
	 * domain was changed, so that everything is set up with the new addresses.
	 */
	public static void restart() {
		Intent intent = new Intent(sApp, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pending = PendingIntent.getActivity(sApp, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) sApp.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pending);
		Process.killProcess(Process.myPid());
	}

	/**
	 * Books the order's reminder MobileConfig.preOrderTime seconds before it starts, shown by
	 * AlarmReceiver as a count-down dialog. It replaces the alarm booked before.
	 */
	public void setAlarm(OrderListObject.OrderInfo order) {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.setAction("android.alarm.demo.action");
		intent.putExtra("orderinfo", order);
		PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, (order.getStart_time() - MobileConfig.preOrderTime) * 1000, pending);
	}

	/** Books the order's notification; see {@link OrderReminder#schedule(OrderListObject.OrderInfo)}. */
	public void setOrderAlarm(OrderListObject.OrderInfo order) {
		orderReminder.schedule(order);
	}

	public void scheduleOrder(OrderListObject.OrderInfo order) {
		orderReminder.schedule(order);
	}

	/** Books the next order's reminder; null cancels the reminder booked before. */
	public void setNextOrder(OrderListObject.OrderInfo order) {
		if (order == null) {
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this, 0,
					new Intent(this, NewAlarmReceiver.class).setAction("android.newalarm.yixing.action"), PendingIntent.FLAG_IMMUTABLE));
			return;
		}
		orderReminder.schedule(order);
	}

	public void addOrderReminder(OrderListObject.OrderInfo order) {
		orderReminder.schedule(order);
	}

	/**
	 * Books the reminder notification of an order AppConfig.timeoutSeconds before it starts,
	 * delivered to NewAlarmReceiver. There is one such alarm: a new one replaces the one before.
	 */
	public static final class OrderReminder {

		public void schedule(OrderListObject.OrderInfo order) {
			Bundle data = new Bundle();
			data.putSerializable("orderinfo", order);
			Intent intent = new Intent(sApp, NewAlarmReceiver.class);
			intent.setAction("android.newalarm.yixing.action");
			intent.putExtra("data", data);
			PendingIntent pending = PendingIntent.getBroadcast(sApp, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) sApp.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, (order.getStart_time() - AppConfig.timeoutSeconds) * 1000, pending);
		}

		public void addOrder(OrderListObject.OrderInfo order) {
			schedule(order);
		}
	}

	/**
	 * Runs tasks on the main thread after a delay. Each booking gets an id by which it can be
	 * cancelled until it has run.
	 */
	public static final class DelayTimer {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final SparseArray<Runnable> pending = new SparseArray<Runnable>();
		private int lastId;

		public synchronized Integer scheduleWithDelay(long delayMillis, final Runnable task) {
			final int id = ++lastId;
			Runnable run = new Runnable() {
				@Override
				public void run() {
					synchronized (DelayTimer.this) {
						pending.remove(id);
					}
					task.run();
				}
			};
			pending.put(id, run);
			handler.postDelayed(run, delayMillis);
			return id;
		}

		public synchronized void cancel(Integer id) {
			Runnable run = pending.get(id);
			if (run != null) {
				handler.removeCallbacks(run);
				pending.remove(id);
			}
		}
	}

	/**
	 * The task behind AppConfig.userOrderAlarm: notifies about the order saved in the
	 * "order_info" preferences (order_event_name, order_channelid, order_start_time,
	 * order_user_id), if it belongs to the signed-in user and push messages are on. Tapping the
	 * notification opens the channel.
	 */
	static final class SavedOrderReminder implements Runnable {
		@Override
		public void run() {
			SharedPreferences order = sApp.getSharedPreferences("order_info", Context.MODE_PRIVATE);
			String channelId = order.getString("order_channelid", null);
			if (channelId == null || !String.valueOf(AppConfig.userId).equals(order.getString("order_user_id", null))
					|| !sApp.getSharedPreferences(AppConfig.setKeyword, Context.MODE_PRIVATE).getBoolean("pushmessage", true)) {
				return;
			}
			Intent play = new Intent(sApp, VideoView_TV.class);
			play.putExtra("channelid", channelId);
			play.putExtra("type", 1);
			play.putExtra("action_param", (long) 7);
			play.putExtra("label", "");
			play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pending = PendingIntent.getActivity(sApp, R.string.app_name, play,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			String appName = sApp.getString(R.string.app_name);
			long start = Long.parseLong(order.getString("order_start_time", "0"));
			Notification notification = new Notification.Builder(sApp)
					.setContentTitle(appName + "  " + TimeUtil.formatShortTime(start))
					.setContentText("您预定的: " + order.getString("order_event_name", "") + " 即将播放，立即观看?")
					.setTicker(appName + "：您预定的节目即将播放")
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.ic_app)
					.setAutoCancel(true)
					.setContentIntent(pending)
					.build();
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			NotificationManager manager = (NotificationManager) sApp.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(1, notification);
		}
	}
}

/*
 * Builds and posts one ongoing status-bar notification for the track held by the shared
 * MusicPlayerManager singleton, with pause, next and previous buttons and a tap that opens
 * MusicPlayerActivity. Each createBuild call rebuilds the whole view and posts it under one fixed
 * id, replacing the earlier notification, and destroy cancels that id.
 */
package com.melsadex.join.homed.mobile.yixing.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.melsadex.join.homed.mobile.music.MusicPlayerManager;
import com.melsadex.join.homed.mobile.yixing.R;

public class MusicNotificationManeger {
	/**
	 * Receivers must match these actions, since each button's broadcast intent carries only its
	 * action.
	 */
	public static final String NOTIFIATION_MUSIC_PAUSE = "com.notification.app.pausemusic";
	public static final String NOTIFIATION_MUSIC_NEXT = "com.notification.app.nextmusic";
	public static final String NOTIFIATION_MUSIC_PRE = "com.notification.app.premusic";

	private static final String TAG = "MusicNotificationManeger";
	
	/**
	 * createBuild and destroy share this id, so a repost replaces the old notification and cancel
	 * removes it.
	 */
	private static final int notificationPlayBarId = 19900420;  //播放栏id
	
	private Context mContext;
	private NotificationManager mNotificationManager;

	public MusicNotificationManeger(Context ctx) {
		mContext = ctx;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	
	public void createBuild() {
		
		createBuild(false);
		
	}
	
	/**
	 * A new RemoteViews is made each call, so with updateBitmap false, or a null singer bitmap,
	 * the layout's default icon image shows.
	 */
	public void createBuild(boolean updateBitmap) {
		
		RemoteViews remoteViews = new RemoteViews(
				mContext.getPackageName(),R.layout.notify_music_playbar);
		
		MusicPlayerManager songManager = MusicPlayerManager.getInstance();
		
		remoteViews.setTextViewText(R.id.songName, songManager.getMusicDetail().getMusic_name());
		
		// Any status other than MUSIC_PLAY shows the play icon.
		if(songManager.getStatus() == MusicPlayerManager.MUSIC_PLAY)
			remoteViews.setImageViewResource(R.id.pause, R.drawable.statusbar_btn_pause);
		else
			remoteViews.setImageViewResource(R.id.pause, R.drawable.statusbar_btn_play);
		
		if(updateBitmap && songManager.getSingerBitmap() != null)
			remoteViews.setImageViewBitmap(R.id.icon_pic, songManager.getSingerBitmap());
		
		Intent buttonpauseIntent = new Intent(NOTIFIATION_MUSIC_PAUSE);
		// All three buttons use request code 0, but their actions differ, so each gets its own
		// PendingIntent.
		PendingIntent pendpauseButtonIntent = PendingIntent.getBroadcast(mContext, 0, buttonpauseIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.pause, pendpauseButtonIntent);
		
		Intent buttonnextIntent = new Intent(NOTIFIATION_MUSIC_NEXT);
		PendingIntent pendnextButtonIntent = PendingIntent.getBroadcast(mContext, 0, buttonnextIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.next, pendnextButtonIntent);
		
		Intent buttonpreIntent = new Intent(NOTIFIATION_MUSIC_PRE);
		PendingIntent pendprewButtonIntent = PendingIntent.getBroadcast(mContext, 0, buttonpreIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.prew, pendprewButtonIntent);
				
		Notification notify = new Notification();
		notify.when = System.currentTimeMillis();
		notify.tickerText = mContext.getString(R.string.app_name);
		notify.icon = R.drawable.ic_app_28;
		// An ongoing notification cannot be swiped away or removed by clear-all; only destroy
		// removes it.
		notify.flags |= Notification.FLAG_ONGOING_EVENT;
		notify.priority = Notification.PRIORITY_MAX;
		// 点击通知栏，跳转到播放音乐界面
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(mContext, MusicPlayerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_CANCEL_CURRENT replaces the previous activity PendingIntent on every rebuild.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notify.contentIntent = pendingIntent;
		notify.contentView = remoteViews;

		mNotificationManager.notify(notificationPlayBarId, notify);
		Log.i(TAG, "notify");
		
	}
	

	public void initPlayBarNotify() {

		showNotify();
	}

	private void showNotify() {
	}

	public void destroy() {
		mNotificationManager.cancel(notificationPlayBarId);
	}

}

/*
 * Builds the ongoing music notification from the player singleton's current state: the song name,
 * a pause or play icon, an optional cover, and three buttons that send broadcasts. Each
 * showPlayBar call rebuilds the whole view and posts it under one fixed id, so it replaces the
 * previous bar instead of adding another.
 */
package com.melsadex.join.homed.mobile.yixing.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.melsadex.join.homed.mobile.yixing.R;

public final class MusicNotificationManager {

    private Context context;

    public NotificationManager notificationManager;

    public MusicNotificationManager(Context context) {
        this.context = context;
        // The literal equals Context.NOTIFICATION_SERVICE.
        notificationManager = (NotificationManager) this.context.getSystemService("notification");
    }

    /**
     * Reads musicDetail without a null check, so it must only be called after a song detail has
     * been set; passing false for showCover leaves the layout's own image in place.
     */
    @SuppressWarnings("deprecation")
    public final void showPlayBar(boolean showCover) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notify_music_playbar);
        MusicPlayerManager manager = MusicPlayerManager.getInstance();
        remoteView.setTextViewText(R.id.songName, manager.musicDetail.getMusic_name());

        // playStatus 1 shows the pause icon; any other value, including 0 and 3, shows the play
        // icon.
        if (manager.playStatus == 1) {
            remoteView.setImageViewResource(R.id.pause, R.drawable.statusbar_btn_pause);
        } else {
            remoteView.setImageViewResource(R.id.pause, R.drawable.statusbar_btn_play);
        }

        if (showCover && manager.coverBitmap != null) {
            remoteView.setImageViewBitmap(R.id.icon_pic, manager.coverBitmap);
        }

        // The three broadcasts share request code 0 but differ in action, so each one yields its
        // own PendingIntent rather than overwriting the others.
        Intent intent = new Intent("com.notification.app.pausemusic");
        PendingIntent pt = PendingIntent.getBroadcast(context, 0, intent, 0);
        remoteView.setOnClickPendingIntent(R.id.pause, pt);
        intent = new Intent("com.notification.app.nextmusic");
        pt = PendingIntent.getBroadcast(context, 0, intent, 0);
        remoteView.setOnClickPendingIntent(R.id.next, pt);
        intent = new Intent("com.notification.app.premusic");
        pt = PendingIntent.getBroadcast(context, 0, intent, 0);
        remoteView.setOnClickPendingIntent(R.id.prew, pt);

        Notification mNotification = new Notification();
        mNotification.when = System.currentTimeMillis();
        mNotification.tickerText = context.getString(R.string.app_name);
        mNotification.icon = R.drawable.ic_app_28;
        // The ongoing flag keeps the user from clearing the bar.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.priority = Notification.PRIORITY_MAX;
        Intent intentc = new Intent(Intent.ACTION_MAIN);
        intentc.addCategory(Intent.CATEGORY_LAUNCHER);
        intentc.setClass(context, MusicPlayerActivity.class);
        // Tapping the bar reopens MusicPlayerActivity and clears any activities above an existing
        // instance.
        intentc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pt2 = PendingIntent.getActivity(context, 0, intentc,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        mNotification.contentIntent = pt2;
        mNotification.contentView = remoteView;

        notificationManager.notify(19900420, mNotification);
        Log.i("MusicNotificationManeger", "notify");

    }
}

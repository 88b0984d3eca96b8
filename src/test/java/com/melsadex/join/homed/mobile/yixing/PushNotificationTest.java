/*
 * Hands push messages straight to the push library's receiver and follows the notification the app
 * posts. push cancels all notifications, delivers fixed title and content with the given JSON
 * custom content, and returns the saved intent of the content PendingIntent, or null when nothing
 * was posted. The first test expects no notification without a pushType. It expects pushType 2 to
 * go through TransferActivity to the movie player with the vod id and an action_param, and
 * pushType 8 to open the news reader with the news id. The second test pushes type 2 on an app
 * started without login and expects the link to land on the splash screen, which finally starts
 * the player.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.melsadex.join.homed.mobile.yixing.news.ReadNewsActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages, as the push service hands them to the app, open the screen they name. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /** Pushes the custom content and returns the intent of the notification the app shows, or null. */
    static Intent push(Application app, String customContent) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Clearing first means a nonzero size below can only come from this push.
        manager.cancelAll();
        XGPushBaseReceiver.deliver(app, "title", "content", customContent);
        AppStartTest.run(500);
        return shadowOf(manager).size() == 0 ? null
                : shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
    }

    @Test
    public void videoAndNewsPushesOpenTheirScreens() {
        Application app = MultiScreenTest.start(0).getApplication();
        assertEquals(null, push(app, "{\"pushId\":\"1000000001\"}"));

        Intent transfer = push(app, "{\"pushId\":\"1000000001\",\"pushType\":\"2\"}");
        // TransferActivity is built with the notification's own intent, so the custom content
        // reaches it as the app packed it; the player it starts is read from the shadow's
        // started-activity queue.
        TransferActivity t = Robolectric.buildActivity(TransferActivity.class, transfer).setup().get();
        AppStartTest.run(1500);
        Intent play = shadowOf(t).getNextStartedActivity();
        assertEquals(VideoView_Movie.class.getName(), play.getComponent().getClassName());
        assertEquals("1000000001", play.getStringExtra("vodid"));
        assertEquals(24L, play.getLongExtra("action_param", -1));

        Intent news = push(app, "{\"pushId\":\"8000000001\",\"pushType\":\"8\"}");
        assertEquals(ReadNewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("8000000001", news.getStringExtra("news_id"));
    }

    @Test
    public void pushBeforeAnyLoginOpensThePlayerThroughTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        AppStartTest.notFirstRun(app);
        Intent link = push(app, "{\"pushId\":\"1000000001\",\"pushType\":\"2\"}");
        // Resolving through the package manager shows which activity the notification would really
        // open. The splash is then built from a copy of that intent, with its class set
        // explicitly, so the push extras come along.
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(link).setClassName(app, target.activityInfo.name)).setup().get();
        AppStartTest.run(12000);
        Intent play = null;
        // getNextStartedActivity returns null once the queue is empty; the loop drains every
        // intent the splash started and keeps the last one, which must be the player.
        for (Intent i = shadowOf(splash).getNextStartedActivity(); i != null; i = shadowOf(splash).getNextStartedActivity()) {
            play = i;
        }
        assertEquals(VideoView_Movie.class.getName(), play.getComponent().getClassName());
        assertEquals("7000000001", play.getStringExtra("series_id"));
    }
}

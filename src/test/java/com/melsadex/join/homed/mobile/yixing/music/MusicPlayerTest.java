/*
 * Drives the music player from the favourites list, with the music service run by hand. open marks
 * two tracks as favourites over HTTP and opens the list from the tab4 fragment's grid. It starts
 * the first track, builds MusicService and registers it for binding before the screen resumes,
 * then delivers the implicit start the screen made. Each test then works on the player and on the
 * service that open left in the fields. The class uses a backend of its own because it changes
 * favourites, and resets the dropped parts afterwards.
 */
package com.melsadex.join.homed.mobile.yixing.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.MainActivity;
import com.melsadex.join.homed.mobile.yixing.MusicLockActivity;
import com.melsadex.join.homed.mobile.yixing.MyHomeActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.TestBackend;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.LrcView;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject;
import com.melsadex.join.mobile.service.MusicService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A favourite track opened from 我的 → 我的收藏 plays through the music service. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    /**
     * open sets app, service and system, and the tests read them afterwards. system is the
     * service's controller, so a test can destroy the service.
     */
    private Application app;
    private MusicService service;
    private ServiceController<MusicService> system;

    /** A backend of its own: these tests change the user's favourites. */
    @BeforeClass
    public static void backend() {
        // Dropping packages only gives this class a separate backend key, so the favourites
        // changed here stay out of the shared data.
        TestBackend.without("packages");
    }

    @AfterClass
    public static void sharedBackend() {
        TestBackend.without();
    }

    /**
     * path must already hold a query string, because the token is appended with &. The call acts
     * as the current AppConfig.accessToken, and the reply is returned as UTF-8 text.
     */
    private static String call(String path) throws Exception {
        try (InputStream in = new URL(AppConfig.slaveUrl + path + "&accesstoken=" + AppConfig.accessToken).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opens the first favourite track in the player, the service started as the system would. */
    private MusicPlayerActivity open() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the device plays every track the backend hands out, for 226 seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(226000, 0));
        MainActivity main = AppStartTest.mainScreen(app, AppStartTest.zhangsan());
        // Both tracks become favourites before the list opens, so the list holds at least these
        // two.
        call("favorite/set?id=5000000001");
        call("favorite/set?id=5000000002");
        main.findViewById(R.id.titlebar_textview5).performClick();
        AppStartTest.run(1000);
        ((ViewGroup) main.getSupportFragmentManager().findFragmentByTag("tab4").getView()
                .findViewById(R.id.WeightGridLayout)).getChildAt(2).performClick();
        MyHomeActivity home = AppStartTest.follow(main, MyHomeActivity.class);
        AppStartTest.run(1500);
        ListView list = (ListView) home.findViewById(R.id.listview);
        int row = 0;
        // The row of track 5000000001 is searched by id instead of assumed to be first. If that id
        // were absent, the loop would run past the list's items.
        while (!((FavoriteListObject.FavoriteListItem) list.getItemAtPosition(row)).getId().equals("5000000001")) {
            row++;
        }
        // performItemClick with the row's view, its position and id 0 calls the list's item-click
        // listener as a tap would.
        list.performItemClick(list.getChildAt(row), row, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MusicPlayerActivity> screen = Robolectric.buildActivity(MusicPlayerActivity.class, next)
                .create().start();
        MusicPlayerActivity player = screen.get();
        // the system creates the service the screen starts before the track's details come back
        ComponentName name = new ComponentName(app, MusicService.class);
        system = Robolectric.buildService(MusicService.class).create();
        service = system.get();
        // A bind from the player to MusicService is answered with the binder from this service's
        // own onBind, so the screen and the tests use the same service object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(player, MusicService.class),
                name, service.onBind(null));
        screen.resume().visible();
        Intent start = shadowOf(app).getNextStartedService();
        while (start.getComponent() != null) { // InitializeService, started by name at the app's start
            start = shadowOf(app).getNextStartedService();
        }
        // The implicit start intent must resolve through the package manager to MusicService. A
        // failure here means it no longer matches the declared service.
        ResolveInfo resolved = app.getPackageManager().resolveService(start, 0);
        assertNotNull("MusicService.start resolves to no service", resolved);
        assertEquals(MusicService.class.getName(), resolved.serviceInfo.name);
        // The start is delivered with flags 0 and start id 1 to the service built above.
        system.withIntent(start).startCommand(0, 1);
        AppStartTest.run(1500);
        return player;
    }

    private static String text(MusicPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void trackPlaysAndIsControlledFromScreenNotificationAndKeys() throws Exception {
        MusicPlayerActivity player = open();
        assertEquals("夜曲", text(player, R.id.music_title));
        assertEquals("演唱：周杰伦", text(player, R.id.music_singer));
        assertEquals("专辑：十一月的萧邦", text(player, R.id.music_album));
        assertEquals("03:46", text(player, R.id.music_sendtime));
        // Android 12 and later refuse the play bar's PendingIntents (flags 0) for an app that targets them
        assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S);
        // Exactly one notification is posted while the track plays.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService("notification"))
                .getAllNotifications().size());

        SeekBar seek = (SeekBar) player.findViewById(R.id.music_seek);
        // The check below expects at least 113000 ms, half of 226000, so progress 500 stands for
        // half the bar. setProgress alone does not call onStopTrackingTouch, so the listener is
        // called by hand.
        seek.setProgress(500);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        AppStartTest.run(300);
        assertTrue(service.getCurrentPosition() >= 113000);

        player.findViewById(R.id.music_pause).performClick();
        // The position read right after pausing must be unchanged after a further second of run
        // time.
        long paused = service.getCurrentPosition();
        AppStartTest.run(1000);
        assertEquals(paused, service.getCurrentPosition());

        // The track is already a favourite, so this click removes it. Afterwards the server list
        // still has 5000000002 but no longer 5000000001.
        player.findViewById(R.id.music_favorite).performClick();
        AppStartTest.run(500);
        String favourites = call("favorite/get_list?pageidx=1&pagenum=20");
        assertTrue(favourites, favourites.contains("5000000002") && !favourites.contains("5000000001"));

        // the notification's next button, then the headset's previous key
        app.sendBroadcast(new Intent("com.notification.app.nextmusic"));
        AppStartTest.run(1000);
        // The next track is the other favourite, whose title now shows.
        assertEquals("发如雪", text(player, R.id.music_title));
        long now = SystemClock.uptimeMillis();
        // The press and the release are sent as two broadcasts with the same down and event times,
        // and the title is checked after each.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(now, now, action, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0)));
            AppStartTest.run(1000);
            // the key's press alone changes nothing, its release steps back
            assertEquals(action == KeyEvent.ACTION_DOWN ? "发如雪" : "夜曲", text(player, R.id.music_title));
        }

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppStartTest.run(200);
        // The screen-on broadcast leads to the lock-screen player, which shows the current track.
        MusicLockActivity lock = AppStartTest.follow(player, MusicLockActivity.class);
        assertEquals("夜曲", ((TextView) lock.findViewById(R.id.music_title)).getText().toString());
    }

    @Test
    public void seekingAfterAVideoStoppedTheMusicReachesNoStoppedService() throws Exception {
        MusicPlayerActivity player = open();
        // a video stops the music service (MusicService.stop) and the system destroys it
        system.destroy();
        SeekBar seek = (SeekBar) player.findViewById(R.id.music_seek);
        seek.setProgress(500);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        AppStartTest.run(300);
        // The destroyed service reports position 0 after the seek, so the seek did not move it.
        assertEquals(0, service.getCurrentPosition());
    }

    @Test
    public void lyricsShowAndFollowPlayback() throws Exception {
        MusicPlayerActivity player = open();
        LrcView lyrics = (LrcView) player.findViewById(R.id.music_lrc);
        // The lyric view holds four parsed lines, and the line at index 1 is matched by its exact
        // text.
        assertEquals(4, lyrics.lrcLines.size());
        assertEquals("作词：方文山", lyrics.lrcLines.get(1).content);
        int top = lyrics.getScrollY();
        // Seven seconds of play scroll the lyric view further down than where it started.
        AppStartTest.run(7000);
        assertTrue(lyrics.getScrollY() > top);
    }

    @Test
    public void playlistPopupListsTheFavouritesAndPlaysTheOneTapped() throws Exception {
        MusicPlayerActivity player = open();
        player.findViewById(R.id.title_right).performClick();
        // The title button opens the playlist as a PopupWindow, taken as the latest one the
        // application shadow recorded.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.set_list);
        assertEquals(2, rows.getAdapter().getCount());
        // The popup may list the two favourites in either order, so the row of 5000000002, the
        // track not playing, is picked by id.
        int other = "5000000002".equals(((MusicPlayObject.MusicPlayItem) rows.getAdapter().getItem(0)).music_id) ? 0 : 1;
        rows.getAdapter().getView(other, null, rows).performClick();
        AppStartTest.run(1000);
        // Tapping that row switches the player to the other track's title.
        assertEquals("发如雪", text(player, R.id.music_title));
    }
}

package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.mobile.yixing.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.yixing.media.ChannelManageActivity;
import com.melsadex.join.homed.mobile.yixing.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.yixing.parent.ParentalControlTest;
import com.melsadex.join.homed.mobile.yixing.media.EpgActivity;
import com.melsadex.join.homed.mobile.yixing.media.EpgFragment;
import com.melsadex.join.homed.util.TimeUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Live TV from the app's start: channel lists, playback and its purchase check, the guide, look-back and bookings. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
    private Application app;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        AppStartTest.onWifi(app);
        splash = AppStartTest.skipSplash(app, AppStartTest.zhangsan());
    }

    private SplashActivity splash;

    /** A row, as its list makes it, of a shown list in the activity that names the channel. */
    static View row(Activity activity, String channel) {
        View row = find(activity.getWindow().getDecorView(), channel);
        assertTrue("no row of " + channel, row != null);
        return row;
    }

    private static View find(View view, String channel) {
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView name = (TextView) row.findViewById(R.id.channel_name);
                if (name != null && name.getText().toString().equals(channel)) {
                    return row;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), channel);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void liveTabOfTheHomeRowListsChannelsThatOpenThePlayer() {
        MainActivity main = AppStartTest.follow(splash, MainActivity.class);
        AppStartTest.run(1000);
        ViewGroup indicator = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("tab0").getView()
                .findViewById(R.id.home_indicator);
        // 推荐, then 直播
        ((ViewGroup) indicator.getChildAt(0)).getChildAt(1).performClick();
        ChannelTypeActivity types = AppStartTest.follow(main, ChannelTypeActivity.class);
        AppStartTest.run(2000);
        row(types, "CCTV-5 体育").performClick();
        AppStartTest.run(500);
        VideoView_TV tv = AppStartTest.follow(types, VideoView_TV.class);
        assertEquals("4200000002", tv.getIntent().getStringExtra("channelid"));
    }

    VideoView_TV open(String channelId) {
        VideoView_TV tv = Robolectric.buildActivity(VideoView_TV.class, live(app, channelId)).setup().get();
        AppStartTest.run(3000);
        return tv;
    }

    /** The intent that opens the channel's live player. */
    private static Intent live(Application app, String channelId) {
        Intent intent = new Intent(app, VideoView_TV.class);
        intent.putExtra("channelid", channelId);
        intent.putExtra("type", 1);
        return intent;
    }

    /** The player of the channel with its surfaces ready, as on a screen, and streams that play for a day. */
    static VideoView_TV play(Application app, String channelId) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        VideoView_TV tv = Robolectric.buildActivity(VideoView_TV.class, live(app, channelId)).setup().get();
        VodDetailTest.ready(tv.videoSurface, tv.adVideoSurface);
        AppStartTest.run(3000);
        return tv;
    }

    /** After the controller's checks ran for longer than a trial, the channel plays on at its live event, with no prompt. */
    private static void playsOnLive(VideoView_TV tv, String channel) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(tv.playUrl, tv.playUrl.startsWith("http://live.tvservice.example/" + channel + "/"));
        assertTrue(tv.videoSurface.isPlaying());
        assertEquals("0", tv.mediaController.mEventItem.getStatus());
        assertFalse(tv.getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder) instanceof RemindFragment);
    }

    @Test
    public void freeChannelsPlayOnLiveAndSwitchInThePlayer() {
        VideoView_TV tv = play(app, "4200000001");
        playsOnLive(tv, "cctv1");
        row(tv, "CCTV-1 综合").performClick();
        assertEquals("正在播放该频道，请选择其他频道", ShadowToast.getTextOfLatestToast());
        row(tv, "CCTV-5 体育").performClick();
        AppStartTest.run(3000);
        playsOnLive(tv, "cctv5");
    }

    @Test
    public void livePlaysOnWhenWifiIsLostAndMobileDataIsUp() {
        VideoView_TV tv = play(app, "4200000001");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStartTest.run(1000);
        playsOnLive(tv, "cctv1");
    }

    /** Drags the live player's seek bar back to five minutes into the live event, as a finger would. */
    private static void dragBack(VideoView_TV tv) {
        EventListObject.EventListItem live = tv.mediaController.mEventItem;
        // whatever the hour, the live event began ten minutes ago at the latest
        live.setStart_time(Math.min(live.getStart_time(), System.currentTimeMillis() / 1000 - 600));
        SeekBar bar = (SeekBar) tv.findViewById(R.id.video_seek);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress((int) (bar.getMax() * 300 / (live.getEnd_time() - live.getStart_time())));
        drag.onStopTrackingTouch(bar);
        AppStartTest.run(3000);
    }

    @Test
    public void dragBackOnTheLivePlayerTimeShiftsWhereTheRankHoldsIt() {
        // zhangsan's rank doesn't hold CCTV-1's time-shift
        VideoView_TV tv = play(app, "4200000001");
        dragBack(tv);
        assertEquals(1, tv.playType);
        assertNotNull(tv.getSupportFragmentManager().findFragmentByTag("buy ts"));

        // lisi's (VIP) does: the time-shift stream (400 s from here on) plays from the dragged point and catches up with live
        dbHelper.getInstance(app).deleteUser("50000101");
        AppStartTest.skipSplash(app, new UserRow("lisi", "50000201", "abc123", "2026-01-01", "102", null, 6));
        tv = play(app, "4200000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400000, 0));
        dragBack(tv);
        assertEquals(4, tv.playType);
        assertTrue(tv.playUrl, tv.playUrl.startsWith("http://tstv.tvservice.example/cctv1/"));
        long at = tv.videoSurface.getCurrentPosition();
        assertTrue(String.valueOf(at), at >= 299000 && at < 310000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        AppStartTest.run(3000);
        assertEquals(1, tv.playType);
        assertTrue(tv.playUrl, tv.playUrl.startsWith("http://live.tvservice.example/cctv1/"));
    }

    @Test
    public void channelNotBoughtShowsThePromptInsteadOfPlaying() {
        VideoView_TV tv = open("4200000006");
        assertEquals(0, tv.channelDetail.getIs_purchased());
        assertNull(tv.playUrl);
        assertTrue(tv.getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder)
                instanceof RemindFragment);
    }

    /** The guide of the channel, as the header 节目单 更多 of the player's guide opens it. */
    private EpgActivity guide(VideoView_TV tv) {
        ListAdapter list = tv.channelDescList.getAdapter();
        list.getView(0, null, tv.channelDescList).performClick();
        EpgActivity epg = AppStartTest.follow(tv, EpgActivity.class);
        AppStartTest.run(1500);
        return epg;
    }

    /** The event list of the guide's day page of the given day from today. */
    private static ListView day(EpgActivity epg, int offset) {
        ViewPager pager = (ViewPager) epg.findViewById(R.id.channel_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.page_eventlist);
            long start = list.getCount() == 0 ? 0 : ((EventListObject.EventListItem) list.getItemAtPosition(0)).getStart_time();
            if (start >= TimeUtil.getDayStartSeconds(offset) && start < TimeUtil.getDayStartSeconds(offset + 1)) {
                return list;
            }
        }
        throw new AssertionError("no page of day " + offset);
    }

    @Test
    public void guideHeaderOpensTheGuideOnTodayAtTheLiveEvent() {
        EpgActivity epg = guide(open("4200000001"));
        assertEquals("4200000001", epg.getIntent().getStringExtra("channel_id"));
        assertEquals(7, ((ViewPager) epg.findViewById(R.id.channel_pager)).getCurrentItem());
        ListView today = day(epg, 0);
        for (int row = 0; row < today.getCount(); row++) {
            // an event on air since before midnight is on yesterday's page
            if (((EventListObject.EventListItem) today.getItemAtPosition(row)).getStatus().equals("0")) {
                // four rows above the live event, as far as the list scrolls
                int lastTop = today.getCount() - today.getChildCount();
                assertEquals(Math.min(Math.max(0, row - 4), lastTop), today.getFirstVisiblePosition());
            }
        }
    }

    @Test
    public void programmeStartingAtMidnightIsTheFirstRowOfItsDay() {
        // the days of the data's schedules, which begin at 00:00
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            ListView today = day(guide(open("4200000001")), 0);
            assertEquals(TimeUtil.getDayStartSeconds(0), ((EventListObject.EventListItem) today.getItemAtPosition(0)).getStart_time());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The words a row shows, of its TextViews that are not hidden. */
    private static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        String words = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            words += shown(((ViewGroup) v).getChildAt(i));
        }
        return words;
    }

    @Test
    public void guideRowsShowEachEventOnceAndTheLiveMarkMovesOn() throws Exception {
        EpgActivity epg = guide(open("4200000001"));
        ListView today = day(epg, 0);
        int last = today.getCount() - 1;
        for (int row = 0; row < last; row++) {
            EventListObject.EventListItem event = (EventListObject.EventListItem) today.getItemAtPosition(row);
            String words = shown(today.getAdapter().getView(row, null, today));
            assertTrue(words, words.startsWith(TimeUtil.formatShortTime(event.getStart_time()) + "|")
                    && words.contains("|" + event.getEvent_name() + "|") && !words.contains("正在播放"));
        }
        // the final row shows only the end time of the day's last event
        long end = ((EventListObject.EventListItem) today.getItemAtPosition(last)).getEnd_time();
        assertEquals(TimeUtil.formatShortTime(end) + "|", shown(today.getAdapter().getView(last, null, today)));

        // the first event is live and ends in this second, the next one is to come, whatever the hour:
        // the fragment's check (which the live row starts) moves the mark on in the end second
        EventListObject.EventListItem live = (EventListObject.EventListItem) today.getItemAtPosition(0);
        EventListObject.EventListItem next = (EventListObject.EventListItem) today.getItemAtPosition(1);
        for (int tries = 0; tries < 5 && !next.getStatus().equals("0"); tries++) {
            endFirstEvent(epg, today, 0);
        }
        assertEquals("-1", live.getStatus());
        assertEquals("0", next.getStatus());
        assertEquals(View.VISIBLE, today.getAdapter().getView(1, null, today).findViewById(R.id.event_angle).getVisibility());
    }

    /**
     * Makes the day's first event live, from a minute ago to endsAgo seconds before now, and the next
     * one to come, and runs the fragment's check, which the live row starts.
     */
    private static void endFirstEvent(EpgActivity epg, ListView today, long endsAgo) throws Exception {
        EventListObject.EventListItem live = (EventListObject.EventListItem) today.getItemAtPosition(0);
        ((EventListObject.EventListItem) today.getItemAtPosition(1)).setStatus("1");
        // the check works on the list that drew a row last: today's, as when its rows are on screen
        today.getAdapter().getView(1, null, today);
        Field current = EpgFragment.class.getDeclaredField("currentEvent");
        current.setAccessible(true);
        long now = System.currentTimeMillis() / 1000;
        live.setStatus("0");
        live.setStart_time(now - 60);
        live.setEnd_time(now - endsAgo);
        current.set(epg.getSupportFragmentManager().findFragmentById(R.id.fragment_channeltype), live);
        View liveRow = today.getAdapter().getView(0, null, today);
        assertEquals(View.VISIBLE, liveRow.findViewById(R.id.event_angle).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveMarkMovesOnWhenTheCheckComesAfterTheEndSecond() throws Exception {
        EpgActivity epg = guide(open("4200000001"));
        ListView today = day(epg, 0);
        EventListObject.EventListItem next = (EventListObject.EventListItem) today.getItemAtPosition(1);
        // the first event ended a second before the check runs, as a check every two seconds finds it
        endFirstEvent(epg, today, 1);
        assertEquals("-1", ((EventListObject.EventListItem) today.getItemAtPosition(0)).getStatus());
        assertEquals("0", next.getStatus());
    }

    @Test
    public void pastEventOfTheGuidePlaysAsLookback() {
        EpgActivity epg = guide(open("4200000001"));
        ListView yesterday = day(epg, -1);
        yesterday.getAdapter().getView(1, null, yesterday).performClick();
        VideoView_TV lookback = AppStartTest.follow(epg, VideoView_TV.class);
        AppStartTest.run(3000);
        assertTrue(lookback.playUrl, lookback.playUrl.contains("playtype=lookback"));
    }

    @Test
    public void futureEventIsBookedAndCancelled() throws Exception {
        EpgActivity epg = guide(open("4200000001"));
        ListView tomorrow = day(epg, 1);
        EventListObject.EventListItem event = (EventListObject.EventListItem) tomorrow.getItemAtPosition(1);
        tomorrow.getAdapter().getView(1, null, tomorrow).performClick();
        AppStartTest.run(1000);
        assertTrue(orders().contains(event.getEvent_id()));
        // the booking's alarm, and the notice NewAlarmReceiver gives when it goes off
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        assertEquals((event.getStart_time() - AppConfig.timeoutSeconds) * 1000, alarm.getTriggerAtMs());
        alarm.operation.send();
        AppStartTest.run(500);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notices).size());
        tomorrow.getAdapter().getView(1, null, tomorrow).performClick();
        AppStartTest.run(1000);
        assertFalse(orders().contains(event.getEvent_id()));
        // and its alarm no longer stays booked
        alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertTrue(alarm == null || alarm.getTriggerAtMs() != (event.getStart_time() - AppConfig.timeoutSeconds) * 1000);
    }

    @Test
    public void bookingRepliesFailingAfterTheGuideClosedAreIgnored() {
        VideoView_TV tv = open("4200000001");
        tv.channelDescList.getAdapter().getView(0, null, tv.channelDescList).performClick();
        ActivityController<EpgActivity> guide = Robolectric.buildActivity(EpgActivity.class,
                shadowOf(tv).getNextStartedActivity()).setup();
        AppStartTest.run(1500);
        ListView tomorrow = day(guide.get(), 1);
        // shown booked, so a tap cancels it
        ((EventListObject.EventListItem) tomorrow.getItemAtPosition(2)).setIs_order(1);
        String slaveUrl = AppConfig.slaveUrl;
        AppConfig.slaveUrl = "http://127.0.0.1:1/";
        try {
            // a booking and a cancel, whose replies fail after the guide is gone
            tomorrow.getAdapter().getView(1, null, tomorrow).performClick();
            tomorrow.getAdapter().getView(2, null, tomorrow).performClick();
            guide.pause().stop().destroy();
            AppStartTest.run(1000);
        } finally {
            AppConfig.slaveUrl = slaveUrl;
        }
    }

    private static String orders() throws Exception {
        try (InputStream in = new URL(TestBackend.baseUrl() + "media/event/get_order_list?pageidx=1&pagenum=50&accesstoken="
                + AppConfig.accessToken).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void channelSettingsHideAChannelAndShowItAgain() throws Exception {
        // the intent of ChannelTypeActivity's 管理 (a button the app keeps hidden)
        ChannelManageActivity manage = Robolectric.buildActivity(ChannelManageActivity.class,
                new Intent(app, ChannelManageActivity.class)).setup().get();
        AppStartTest.run(1500);
        ListView shown = (ListView) manage.findViewById(R.id.draglistview1);
        int row = 0;
        while (!((ChannelListObject.ChannelListItem) shown.getItemAtPosition(row)).getChnl_id().equals("4200000002")) {
            row++;
        }
        shown.performItemClick(null, row, 0);
        ChangeInfoActivity settings = AppStartTest.follow(manage, ChangeInfoActivity.class);
        AppStartTest.run(500);
        ParentalControlTest.tap(settings.findViewById(R.id.channel_show));
        assertTrue(channel("4200000002").contains("\"is_hide\":1"));
        ParentalControlTest.tap(settings.findViewById(R.id.channel_show));
        assertTrue(channel("4200000002").contains("\"is_hide\":0"));
    }

    private static String channel(String id) throws Exception {
        try (InputStream in = new URL(TestBackend.baseUrl() + "media/channel/get_info?chnlid=" + id + "&accesstoken="
                + AppConfig.accessToken).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

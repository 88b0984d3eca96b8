/*
 * Robolectric tests of the video detail and player screen (VideoView_Movie) reached from the home
 * page, 我的收藏, the player's own intent and a news page. start() runs the app from launch as
 * zhangsan, makes every media stream last streamMillis, records each player created, and then taps
 * the given texts in turn; each tap clicks the nearest clickable ancestor of a text and builds the
 * activity from the intent it records. play() and ready() fire the surfaces' creation callbacks so
 * playback can begin. call() queries the backend with the app's own access token to check
 * server-side effects. Before the first test the class points the backend.data property at
 * stubs/backend-data.json, and after the last test it restores the earlier value.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.helper.ProgramOpener;
import com.melsadex.join.homed.mobile.yixing.pay.FeeListActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A film or series opened from its poster on the home page: the detail page under the player. */
@RunWith(RobolectricTestRunner.class)
public class VodDetailTest {
    /**
     * The backend.data value in force before this class, or null when it was unset.
     */
    private static String data;
    /**
     * Shadows of the players in creation order; JUnit makes a new instance for each test, so each
     * test starts with an empty list.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Read by the media info provider each time a stream is prepared, so a test has to change it
     * before its stream loads; 15 s by default.
     */
    private int streamMillis = 15000;

    /** The stand-in with its full data, on a backend of its own. */
    @BeforeClass
    public static void backend() {
        data = System.getProperty("backend.data");
        System.setProperty("backend.data", "stubs/backend-data.json");
        TestBackend.without();
    }

    @AfterClass
    public static void sharedBackend() {
        // System.setProperty rejects a null value, so an unset property is cleared instead of set.
        if (data == null) {
            System.clearProperty("backend.data");
        } else {
            System.setProperty("backend.data", data);
        }
    }

    /** Finds the view showing the text under root, or null. */
    static View find(View root, String text) {
        // Matches only the whole text of a TextView, not a part of it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // A ListView's rows are built from its adapter with no convert view, so rows that were
        // never laid out are searched too; a view found there is a fresh copy, not attached to the
        // list.
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            ListAdapter a = list.getAdapter();
            // A list with no adapter is searched no further.
            for (int i = 0; a != null && i < a.getCount(); i++) {
                View v = find(a.getView(i, null, list), text);
                if (v != null) {
                    return v;
                }
            }
        } else if (root instanceof ViewGroup) {
            // Depth first; the first match in child order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text under root, as a finger would. */
    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        // Climbs from the matched label to the nearest ancestor with a click listener, as a finger
        // on the text would reach its clickable row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Gives the click 1000 ms of app time to take effect.
        AppStartTest.run(1000);
    }

    /** Taps the view showing the text, as a finger would, and follows the activity it starts. */
    public static Activity tap(Activity from, String text) throws Exception {
        click(from.getWindow().getDecorView(), text);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened from " + text, next);
        // The recorded intent's component class is loaded by name and built with setup(), which
        // takes the activity through create, start and resume.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                next).setup().get();
    }

    /** From the app's start, taps the given texts in turn. */
    Activity start(String... taps) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStartTest.onWifi(app);
        // The app is started on Wi-Fi and followed past the splash screen into MainActivity.
        Activity screen = AppStartTest.follow(AppStartTest.skipSplash(app, AppStartTest.zhangsan()), MainActivity.class);
        // every stream plays for streamMillis; the player's surfaces are ready as on a screen
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(streamMillis, 0));
        // Every MediaPlayer the app creates is recorded, so tests can count the players and check
        // their state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (String text : taps) {
            // Lets each screen load its data for 2000 ms before the next text is looked for.
            AppStartTest.run(2000);
            screen = tap(screen, text);
        }
        return screen;
    }

    /** From the app's start, taps the given texts in turn; the last one opens the player. */
    VideoView_Movie open(String... taps) throws Exception {
        return play((VideoView_Movie) start(taps));
    }

    /** The player's surfaces are ready, as on a screen. */
    static VideoView_Movie play(VideoView_Movie movie) {
        // Both the film surface and the ad surface are created, since either one may play first.
        ready(movie.videoSurface, movie.adVideoSurface);
        AppStartTest.run(3000);
        return movie;
    }

    /** The surfaces are created, as a screen creates them. */
    static void ready(SurfaceView... surfaces) {
        for (SurfaceView surface : surfaces) {
            // Invokes the callbacks registered on the surface's fake holder, which is how a real
            // screen would announce the surface.
            for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(surface.getHolder());
            }
        }
    }

    /** A call to the backend stand-in with the app's own session. */
    static String call(String path) throws Exception {
        // The token is appended with "&", so path must already hold a query;
        // "favorite/get_list?pageidx=1" becomes
        // ".../favorite/get_list?pageidx=1&accesstoken=<token>". try-with-resources closes the
        // stream once the whole body has been read as UTF-8.
        try (InputStream in = new URL(TestBackend.baseUrl() + path + "&accesstoken=" + AppConfig.accessToken)
                .openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void filmShowsItsDetailAndItsFavouriteButtonsReachTheBackend() throws Exception {
        VideoView_Movie movie = open("你好，李焕英");
        assertEquals("你好，李焕英", ((TextView) movie.findViewById(R.id.video_name)).getText().toString());
        assertNotNull(find(movie.listView, "剧情和剧照"));
        // the stills lie under the video's iframe_url; a tap on one opens the picture browser with them
        ViewPager stills = null;
        // The first row whose view contains R.id.pager is taken as the stills row.
        for (int i = 0; stills == null && i < movie.listView.getAdapter().getCount(); i++) {
            stills = (ViewPager) movie.listView.getAdapter().getView(i, null, movie.listView).findViewById(R.id.pager);
        }
        ((View) stills.getAdapter().instantiateItem(stills, 0)).performClick();
        Intent browser = shadowOf(movie).getNextStartedActivity();
        // The picture browser is opened with type 107 and a bundle whose urls list points at the
        // backend's iframe posters.
        assertEquals(107, browser.getIntExtra("type", 0));
        assertTrue(browser.getBundleExtra("datas").getStringArrayList("urls").get(0)
                .matches(TestBackend.baseUrl() + "posters/iframe/\\d+/\\d+\\.jpg"));
        // Adding the film as a favourite is checked on the server; the following descText click is
        // what removes it, as the second query shows.
        movie.addFavoriteButton.performClick();
        AppStartTest.run(1000);
        assertTrue(call("favorite/get_list?pageidx=1").contains("7000000002"));
        movie.descText.performClick();
        AppStartTest.run(1000);
        assertFalse(call("favorite/get_list?pageidx=1").contains("7000000002"));
    }

    /** A past event of a series, opened from 我的收藏, plays as look-back under its own detail list. */
    @Test
    public void lookbackOfASeriesEventFavouritesItsSeries() throws Exception {
        Activity main = start();
        String event = null;
        // Keeps the last event in the channel's list that belongs to series 7000000003 and has
        // status "-1".
        for (JsonElement e : JsonParser.parseString(call("media/event/get_list?chnlid=4200000001&pageidx=1&pagenum=200"))
                .getAsJsonObject().getAsJsonArray("event_list")) {
            JsonObject o = e.getAsJsonObject();
            if ("7000000003".equals(o.get("series_id").getAsString()) && "-1".equals(o.get("status").getAsString())) {
                event = o.get("event_id").getAsString();
            }
        }
        // The favourite is set directly on the backend, so 我的收藏 lists it when opened.
        call("favorite/set?id=" + event);
        click(main.getWindow().getDecorView(), "我的");
        Activity favourites = tap(main, "我的收藏");
        AppStartTest.run(1500);
        ListView list = (ListView) favourites.findViewById(R.id.listview);
        // Clicks the first favourite, the event set above.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        VideoView_Movie movie = play(AppStartTest.follow(favourites, VideoView_Movie.class));
        // The event plays in play mode 3 under its own event id; descText then favourites the
        // series id rather than the event id.
        assertEquals(3, movie.playMode);
        assertEquals(event, movie.videoId);
        movie.descText.performClick();
        AppStartTest.run(1000);
        assertTrue(call("favorite/get_list?pageidx=1").contains("\"id\":\"7000000003\""));
    }

    @Test
    public void commentsArePostedAndListedAndPraiseIsCounted() throws Exception {
        VideoView_Movie movie = open("你好，李焕英");
        // One praise tap is counted as "1赞".
        movie.favoriteIcon.performClick();
        AppStartTest.run(1000);
        assertEquals("1赞", movie.favoriteCount.getText().toString());
        // Three comments are sent, one empty; the count of 2 shows that the empty one is not
        // posted.
        for (String text : new String[] {"", "好看", "感人"}) {
            movie.findViewById(R.id.popview_comment).performClick();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((EditText) popup.findViewById(R.id.input)).setText(text);
            popup.findViewById(R.id.send).performClick();
            AppStartTest.run(1000);
        }
        assertEquals("2评论", movie.commentCountView.getText().toString());
        assertNotNull(find(movie.listView, "感人"));
        assertNotNull(find(movie.listView, "好看"));
    }

    @Test
    public void preRollAdPlaysBeforeTheFilm() throws Exception {
        VideoView_Movie movie = open("流浪地球");
        assertEquals(VideoView_Movie.STATE.ad_before, movie.playState);
        assertEquals(View.VISIBLE, movie.adVideoSurface.getVisibility());
        assertEquals(1, players.size());
        // 17000 ms is past the 15000 ms each stream lasts, so the ad ends and a second player is
        // created for the film and started.
        AppStartTest.run(17000);
        assertEquals(VideoView_Movie.STATE.movie, movie.playState);
        assertEquals(View.GONE, movie.adVideoSurface.getVisibility());
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void seriesEpisodeIsChosenAndTheNextOneFollows() throws Exception {
        VideoView_Movie movie = open("电视剧", "琅琊榜");
        TextView title = (TextView) movie.findViewById(R.id.video_name);
        assertEquals("琅琊榜 第1集", title.getText().toString());
        assertNotNull(find(movie.listView, "第3集"));
        // Choosing episode 2 from the detail list replaces the title; 16000 ms later its 15000 ms
        // stream has ended and episode 3 follows.
        click(movie.listView, "第2集");
        AppStartTest.run(3000);
        assertEquals("琅琊榜 第2集", title.getText().toString());
        AppStartTest.run(16000);
        assertEquals("琅琊榜 第3集", title.getText().toString());
    }

    @Test
    public void paidFilmPlaysAsATrialThenAsksToBuy() throws Exception {
        // A two-hour stream cannot end during the trial, so playback can only stop because of the
        // trial.
        streamMillis = 2 * 3600 * 1000;
        VideoView_Movie movie = open("战狼2");
        TextView notice = (TextView) movie.findViewById(R.id.notice_try_watch_view);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(movie.getString(R.string.trywatch_time_notice, 5), notice.getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // watched upright with no tap, the film stops where the trial ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        AppStartTest.run(2000);
        assertFalse(movie.videoSurface.isPlaying());
        View prompt = movie.findViewById(R.id.remind_fragmentholder);
        assertEquals(movie.getString(R.string.remind_buy),
                ((TextView) prompt.findViewById(R.id.remind_message)).getText().toString());
        // The buy prompt's button starts FeeListActivity.
        prompt.findViewById(R.id.remind_button).performClick();
        AppStartTest.run(1000);
        assertEquals(FeeListActivity.class.getName(),
                shadowOf(movie).getNextStartedActivity().getComponent().getClassName());
    }

    /** The player's episode and recommendation dialogs, shown when it is turned, leave with the old player. */
    @Test
    public void seriesDialogsLeaveWhenThePlayerIsRecreated() throws Exception {
        Activity main = start();
        ActivityController<VideoView_Movie> controller = Robolectric.buildActivity(VideoView_Movie.class,
                new Intent(main, VideoView_Movie.class).putExtra("type", 98).putExtra("vodid", "1000000001")
                        .putExtra("series_id", "7000000001")).setup();
        // Each string serves both as the tab index passed to selectTab and as the tag of the
        // dialog it shows.
        for (String tab : new String[] {"2", "3"}) {
            // play() runs on the current instance, since recreate() replaces the activity each
            // round.
            play(controller.get()).selectTab(Integer.parseInt(tab));
            AppStartTest.run(1000);
            assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(tab));
            controller.recreate();
            AppStartTest.run(1000);
            // The recreated activity's fragment manager must no longer hold the dialog.
            assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(tab));
        }
    }

    /** A tap on the video brings up the player's controls once they hid themselves, and a second tap hides them. */
    @Test
    public void tapOnTheVideoShowsAndHidesTheControls() throws Exception {
        VideoView_Movie movie = open("你好，李焕英");
        // Four seconds of idle time let the controls hide themselves before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(movie.controller.isShowing());
        tap(movie, movie.videoSurface);
        assertTrue(movie.controller.isShowing());
        tap(movie, movie.videoSurface);
        assertFalse(movie.controller.isShowing());
    }

    /** A finger's tap (down, then up) on the view, left of the controls' middle, through the activity's window. */
    static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // One fifth of the width across and half the height down, which is left of the controls'
        // middle.
        float x = at[0] + view.getWidth() / 5f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // The down and up events share one point and are 100 ms apart, so the view sees a tap
        // rather than a drag.
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main looper's posted work so the controls' change is visible to the caller's
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The news column's list is not served by the stand-in, so the news opens as its poster would. */
    @Test
    public void newsCommentsAreListedFromItsCommentCount() throws Exception {
        Activity main = start();
        // Opens news item 8000000001 as its poster would, with type 8; the resulting intent is
        // then run as ReadNewsActivity.
        ProgramOpener.builder(main, 8, "8000000001").build().open();
        AppStartTest.run(1000);
        Activity news = Robolectric.buildActivity(ReadNewsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Both comments are posted on the backend after the news page has loaded.
        call("score/comment?id=8000000001&comment=first");
        call("score/comment?id=8000000001&comment=second");
        // The page still shows the "0跟帖" it loaded before the comments were posted; the list
        // opened from it is expected to fetch and show both.
        View list = tap(news, "0跟帖").getWindow().getDecorView();
        AppStartTest.run(2000);
        assertNotNull(find(list, "first"));
        assertNotNull(find(list, "second"));
    }
}

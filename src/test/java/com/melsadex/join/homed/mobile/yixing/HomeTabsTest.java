/*
 * Checks what the home tabs show and how they recover when their loads fail. start goes through
 * the splash and keeps the main screen's ActivityController, so tests can pause, resume or destroy
 * that same activity. The class sets up a backend of its own before its tests and sets back the
 * shared one afterwards. Several tests change static AppConfig fields (token, slaveUrl,
 * loginState) to make a load fail, then put them back. call writes data straight to the backend
 * with the app's token before a tab loads it.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.media.ProgramActivity;
import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.yixing.news.ReadNewsTest;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the home tabs show: the recommend tab row, the shares list of 今日电视, the dots of 我的. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    private Application app;

    /** A backend of its own, so that accounts changed by other tests do not reach these. */
    @BeforeClass
    public static void backend() {
        TestBackend.without("hot_keywords");
    }

    @AfterClass
    public static void sharedBackend() {
        // Sets the backend back with no argument, as AppStartTest's class setup does.
        TestBackend.without();
    }

    /**
     * Set by start, so a test can drive the lifecycle of the same MainActivity that it reads.
     */
    private ActivityController<MainActivity> mainScreen;

    private MainActivity start(boolean asZhangsan) {
        app = RuntimeEnvironment.getApplication();
        SplashActivity splash = AppStartTest.skipSplash(app, asZhangsan ? AppStartTest.zhangsan() : null);
        // Built from the intent the splash started rather than through AppStartTest.follow, so
        // that the controller stays at hand. getNextStartedActivity also takes that intent off the
        // queue.
        mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        AppStartTest.run(1000);
        return mainScreen.get();
    }

    /** A call to the backend stand-in with the app's own session. */
    private static void call(String path) throws Exception {
        // The path must already carry a query string, since the token is added with "&". For
        // example, "share/share?id=7000000001&targetid=50000101&reason=good" gains "&accesstoken="
        // and the token. Reading the whole body waits until the backend has answered.
        try (InputStream in = new URL(TestBackend.baseUrl() + path + "&accesstoken=" + AppConfig.accessToken)
                .openStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void recommendTabRowShowsEveryTypeAndOpensIt() {
        MainActivity main = start(false);
        View page = main.getSupportFragmentManager().findFragmentByTag("tab0").getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tab_layout).getVisibility());
        UnderLinePageIndicator indicator = (UnderLinePageIndicator) page.findViewById(R.id.home_indicator);
        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        // 推荐 and the eleven sections of the type tree
        assertEquals(12, tabs.getChildCount());
        // Child 2 of the row is 电影, and it starts ProgramActivity with label 102.
        tabs.getChildAt(2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("label", 0));
        // 少儿 and 专题 open with their tabs and a list, whose item opens
        assertEquals(VideoView_Movie.class.getName(), openItem(main, 106, "小猪佩奇").getComponent().getClassName());
        // Label 111 is 专题, whose item opens a subject page. The 少儿 item above opens a player
        // instead.
        assertEquals(SubjectInfoActivity.class.getName(), openItem(main, 111, "国产佳片推荐").getComponent().getClassName());
    }

    /** Opens the category of the recommend tab row and taps the item of its list. */
    private static Intent openItem(MainActivity main, int label, String item) {
        // The category page must show its tab layout and have at least one pager page before the
        // item is tapped by its text.
        ProgramActivity page = ReadNewsTest.column(main, label);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tab_layout).getVisibility());
        assertTrue(((ViewPager) page.findViewById(R.id.channel_pager)).getAdapter().getCount() > 0);
        ReadNewsTest.tap(page.getWindow().getDecorView(), item);
        AppStartTest.run(1000);
        // Returns null if the tap started nothing.
        return shadowOf(page).getNextStartedActivity();
    }

    private static HomeRecommendFragmentNew home(MainActivity main) {
        return (HomeRecommendFragmentNew) main.getSupportFragmentManager().findFragmentByTag("tab0");
    }

    @Test
    public void recommendTabRowComesBackAfterARetry() {
        MainActivity main = start(false);
        HomeRecommendFragmentNew home = home(main);
        String token = AppConfig.accessToken;
        // The type list fetch fails with a token the backend refuses, which hides the tab row. The
        // real token is put back before the retry, so the retry succeeds.
        AppConfig.accessToken = "expired";
        home.fetchTypeList();
        AppStartTest.run(1000);
        View page = home.getView();
        assertEquals(View.GONE, page.findViewById(R.id.tab_layout).getVisibility());
        AppConfig.accessToken = token;
        // The retry button of the page state layout fetches the type list again.
        home.pageStateLayout.findViewById(R.id.refresh_again).performClick();
        AppStartTest.run(1000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tab_layout).getVisibility());
    }

    @Test
    public void typeListFailingAfterTheMainScreenClosedIsIgnored() {
        HomeRecommendFragmentNew home = home(start(false));
        String token = AppConfig.accessToken;
        AppConfig.accessToken = "expired";
        try {
            home.fetchTypeList();
            // The main screen is destroyed while the failing call is still out. Its answer then
            // arrives for a fragment that is no longer added, and the test passes as long as
            // handling it throws nothing.
            mainScreen.pause().stop().destroy();
            AppStartTest.run(1000);
        } finally {
            AppConfig.accessToken = token;
        }
        assertFalse(home.isAdded());
    }

    @Test
    public void unreadableTypeListShowsTheServerError() throws Exception {
        MainActivity main = start(false);
        HomeRecommendFragmentNew home = home(main);
        // Port 0 lets the system pick a free port. The server answers every path with status 200
        // and an HTML body, so the call succeeds but its content is not the reply the app expects.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] b = "<html>Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        String slaveUrl = AppConfig.slaveUrl;
        // Pointing slaveUrl at the local server sends the type list request there. The finally
        // block restores slaveUrl and stops the server.
        AppConfig.slaveUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            home.fetchTypeList();
            AppStartTest.run(1000);
        } finally {
            AppConfig.slaveUrl = slaveUrl;
            server.stop(0);
        }
        assertEquals(main.getString(R.string.server_retrun_false),
                ((TextView) home.pageStateLayout.findViewById(R.id.netword_disable_text)).getText().toString());
    }

    @Test
    public void recommendTabRowKeepsOneTabPerTypeAfterALogout() {
        MainActivity main = start(false);
        mainScreen.pause();
        // logged out elsewhere: the main screen logs in as a tourist again when it comes back
        AppConfig.loginState = -1;
        // On resume, loginState -1 makes the screen log in as a tourist again, which reloads the
        // type list. The row must still hold 12 tabs, as on the first load.
        mainScreen.resume();
        AppStartTest.run(1500);
        UnderLinePageIndicator indicator = (UnderLinePageIndicator) main.getSupportFragmentManager()
                .findFragmentByTag("tab0").getView().findViewById(R.id.home_indicator);
        assertEquals(12, ((ViewGroup) indicator.getChildAt(0)).getChildCount());
    }

    @Test
    public void deleteOnASharedProgramRemovesItForGood() throws Exception {
        MainActivity main = start(true);
        // Two programs are shared to zhangsan's id 50000101 before tab 1 loads, so its list starts
        // with exactly two rows.
        call("share/share?id=7000000001&targetid=50000101&reason=good");
        call("share/share?id=7000000002&targetid=50000101&reason=fine");
        main.titleViews.get(1).performClick();
        AppStartTest.run(1000);
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("tab1").getView()
                .findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.listview_sure_delete).performClick();
        Animation collapse = row.findViewById(R.id.swipe).getAnimation();
        assertNotNull(collapse);
        // The row is not removed until the collapse animation is stepped by hand. Time 0 starts it
        // and 10000 ms runs it past its end.
        collapse.getTransformation(0, new Transformation());
        collapse.getTransformation(10000, new Transformation());
        AppStartTest.run(500);
        assertEquals(1, list.getAdapter().getCount());
        // the list is fetched again when the screen comes back
        mainScreen.pause().resume();
        AppStartTest.run(1000);
        // The count is still 1 after the list is fetched again, so the deletion reached the
        // backend and not just the adapter.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void newHistoryLightsTheDotOfWatchRecords() throws Exception {
        MainActivity main = start(false);
        // Sets a watch position of 60 for one video, under the tourist session, before tab 4
        // opens.
        call("media/video/set_offtime?videoid=1000000001&offtime=60");
        main.titleViews.get(4).performClick();
        AppStartTest.run(1000);
        ViewGroup grid = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("tab4").getView()
                .findViewById(R.id.WeightGridLayout);
        // cell 1 is 观看记录, cell 2 我的收藏 has nothing new
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.dot).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.dot).getVisibility());
    }
}

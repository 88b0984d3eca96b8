/*
 * Drives news reading in the app under Robolectric. The class runs against its own backend, and
 * its public static helpers are reused to find views by their text. find searches depth first for
 * a TextView whose whole text matches, and tap climbs from that view to the nearest parent with a
 * click listener. row builds each adapter row afresh, and column clicks the recommend tab's column
 * indicators until one starts a ProgramActivity with the wanted label. The tests follow an article
 * through its pictures and comments, a column opened from a web page link, and an article opened
 * from a pushed notification while logged in and while logged out.
 */
package com.melsadex.join.homed.mobile.yixing.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.UserPrefs;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.MainActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.SplashActivity;
import com.melsadex.join.homed.mobile.yixing.TestBackend;
import com.melsadex.join.homed.mobile.yixing.media.PartyBuildFragment;
import com.melsadex.join.mobile.receiver.XGMessageReceiver;
import com.tencent.android.tpush.XGPushShowedResult;
import com.melsadex.join.homed.mobile.yixing.media.ProgramActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A news poster of the news column opens the article, its pictures and its comments. */
@RunWith(RobolectricTestRunner.class)
public class ReadNewsTest {
    /**
     * Set at the start of each test rather than in a setup method.
     */
    private Application app;

    /** A backend of its own: the test posts comments. */
    @BeforeClass
    public static void backend() {
        // Runs once before any test of the class, and the AfterClass method below undoes it, so
        // other test classes do not see the comments posted here.
        TestBackend.without("ranks");
    }

    @AfterClass
    public static void sharedBackend() {
        TestBackend.without();
    }

    /** The main screen, logged in as zhangsan. */
    public static MainActivity mainScreen(Application app) {
        MainActivity main = AppStartTest.mainScreen(app, AppStartTest.zhangsan());
        // Gives the main screen's first loads half a second of looper time before the caller uses
        // it.
        AppStartTest.run(500);
        return main;
    }

    /** Taps the view that shows the text, or the nearest of its parents that takes taps. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        // If no parent has a click listener, the climb ends in a cast or null-pointer exception
        // rather than an assertion message.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    public static View find(View v, String text) {
        // The root itself is checked first, then its children in index order, so the first match
        // in that depth-first order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows the text. */
    public static View row(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Passing null as the convertView makes the adapter build a new row that is not
            // attached to the list. Rows beyond the visible ones are therefore searched too, and
            // clicks on the result go to that row's own listeners.
            View v = a.getView(i, null, list);
            if (find(v, text) != null) {
                return v;
            }
        }
        return null;
    }

    /** Opens the news column from the recommend tab's row of columns. */
    public static ProgramActivity column(MainActivity main, int label) {
        // The first child of the home_indicator in fragment tab0 holds the column tabs, and the
        // loop starts at index 1, so the child at index 0 is never tried.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.getSupportFragmentManager().findFragmentByTag("tab0")
                .getView().findViewById(R.id.home_indicator)).getChildAt(0);
        for (int i = 1; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            // getNextStartedActivity removes the intent it returns, so a tab that starts some
            // other screen is dropped before the next tab is clicked. The matching intent has to
            // be built into an activity by hand.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && next.getIntExtra("label", 0) == label) {
                ProgramActivity page = Robolectric.buildActivity(ProgramActivity.class, next).setup().get();
                AppStartTest.run(2000);
                return page;
            }
        }
        // Reached only when no tab from index 1 onwards started an activity carrying this label.
        throw new AssertionError("no column " + label);
    }

    @Test
    public void articleShowsItsPicturesAndTakesAComment() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainActivity main = mainScreen(app);
        ProgramActivity page = column(main, 108);
        // The article's title is tapped in column 108, and follow picks up the ReadNewsActivity
        // this starts.
        tap(page.getWindow().getDecorView(), "宜兴紫砂文化节开幕");
        ReadNewsActivity news = AppStartTest.follow(page, ReadNewsActivity.class);
        AppStartTest.run(2000);
        ListView list = (ListView) news.findViewById(R.id.listView);
        assertNotNull(row(list, "宜兴紫砂文化节开幕"));
        assertNotNull(row(list, "相关推荐"));
        // The body may be spread over several rows, so the news_content text of every row is
        // joined. Rows without that view add nothing.
        String text = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView content = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.news_content);
            text += content == null ? "" : content.getText();
        }
        assertTrue(text, text.contains("丁蜀镇开幕"));
        // the related rows under 相关推荐; one opens its article
        assertTrue(news.recommendAdapter.getCount() >= 2);
        // Index 1 is the second related item, which is why the count check above asks for at least
        // two.
        RecommendData.RecommendInfo related = (RecommendData.RecommendInfo) news.recommendAdapter.getItem(1);
        row(list, related.getName()).performClick();
        // Opening a related row must start a new reader whose news_id is that item's id.
        assertEquals(related.getId(), AppStartTest.follow(news, ReadNewsActivity.class).getIntent().getStringExtra("news_id"));

        row(list, "共3张图").performClick();
        // The picture row opens a popup with a pager of three pages, and its title counts from the
        // first, so "1/3" is shown.
        PopupWindow pictures = shadowOf(app).getLatestPopupWindow();
        assertTrue(pictures.isShowing());
        assertEquals(3, ((ViewPager) pictures.getContentView().findViewById(R.id.image_pager)).getAdapter().getCount());
        assertEquals("1/3", ((TextView) pictures.getContentView().findViewById(R.id.title_text)).getText().toString());
        pictures.dismiss();

        news.findViewById(R.id.popview_comment).performClick();
        PopupWindow comment = shadowOf(app).getLatestPopupWindow();
        // Sending before any text is typed must only show a toast; the second send, with text,
        // must post the comment.
        comment.getContentView().findViewById(R.id.send).performClick();
        AppStartTest.run(500);
        assertEquals("您还未输入内容哦", ShadowToast.getTextOfLatestToast());
        ((EditText) comment.getContentView().findViewById(R.id.input)).setText("展览很精彩");
        comment.getContentView().findViewById(R.id.send).performClick();
        AppStartTest.run(2000);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(row(list, "展览很精彩"));
        // The comment history for id 8000000001 is read straight from the backend, so the test
        // sees the comment was stored and not just added to the list.
        try (InputStream in = new URL(AppConfig.slaveUrl + "score/get_history_comment?accesstoken="
                + AppConfig.accessToken + "&id=8000000001&pageidx=1&pagenum=10").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("展览很精彩"));
        }
    }

    @Test
    public void partyBuildingColumnListsItsSubColumns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainActivity main = mainScreen(app);
        // the 智慧圈 page's link to the column
        main.findViewById(R.id.titlebar_textview3).performClick();
        AppStartTest.run(500);
        // The link is fed to the WebView client of fragment tab2 the way a tap in the page would
        // load it, and the client must answer by starting an activity labelled 1750.
        WebView web = (WebView) main.getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ipanelyixing/dangjian");
        assertEquals(1750, shadowOf(main).getNextStartedActivity().getIntExtra("label", 0));
        // The check above consumed that intent, so the column is opened again through the
        // recommend tab's indicators, which must therefore offer label 1750 as well.
        ProgramActivity page = column(main, 1750);
        View root = page.getWindow().getDecorView();
        ListView list = (ListView) page.findViewById(R.id.listview);
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.fragment_program) instanceof PartyBuildFragment);
        assertNotNull(row(list, "宜兴召开基层党建工作推进会"));
        // Tapping the sub-column 党员风采 must replace the list's rows rather than add to them, so the
        // first column's headline must be gone afterwards.
        tap(root, "党员风采");
        AppStartTest.run(1500);
        assertNotNull(row(list, "党员志愿者走进社区服务群众"));
        assertEquals(null, row(list, "宜兴召开基层党建工作推进会"));
        row(list, "党员志愿者走进社区服务群众").performClick();
        assertEquals("8000000012", AppStartTest.follow(page, ReadNewsActivity.class).getIntent().getStringExtra("news_id"));
    }

    /** A pushed article opens the reader; while logged out it goes through the splash screen's link. */
    @Test
    public void pushedArticleOpensTheReader() throws Exception {
        app = RuntimeEnvironment.getApplication();
        mainScreen(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The payload carries the article id and a pushType of "8", and each posted notification
        // is read back as notification 0.
        String push = "{\"pushId\":\"8000000001\",\"pushType\":\"8\"}";
        new XGMessageReceiver().onNotifactionShowedResult(app, new XGPushShowedResult("宜兴新闻", "紫砂文化节", push));
        Intent open = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        // While logged in, the notification's saved intent opens the reader directly, so it is
        // built into an activity here.
        ReadNewsActivity news = Robolectric.buildActivity(ReadNewsActivity.class, open).setup().get();
        AppStartTest.run(2000);
        assertNotNull(row((ListView) news.findViewById(R.id.listView), "宜兴紫砂文化节开幕"));

        // Setting login to -1 and committing counts as logged out for the second push.
        UserPrefs.getInstance(app).putInt("login", -1);
        UserPrefs.getInstance(app).commit();
        new XGMessageReceiver().onNotifactionShowedResult(app, new XGPushShowedResult("宜兴新闻", "紫砂文化节", push));
        Intent link = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        // The intent names no class, so the package manager resolves it, and it must lead to
        // SplashActivity.
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Ten seconds of looper time let the splash finish before it must start the reader with
        // the pushed news_id.
        AppStartTest.run(10000);
        assertEquals("8000000001", AppStartTest.follow(splash, ReadNewsActivity.class).getIntent().getStringExtra("news_id"));
    }
}

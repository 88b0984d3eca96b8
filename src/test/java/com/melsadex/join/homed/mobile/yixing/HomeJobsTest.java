/*
 * Drives the jobs of the home tabs under Robolectric, each test starting from a main screen
 * reached through AppStartTest.mainScreen with no stored user. A test taps views, follows or reads
 * the activity that the tap started, and runs the main looper between steps so that background
 * calls can answer before it asserts. The helpers names and tagged search the view tree
 * recursively. names also builds the rows of adapter views, so list items that are not laid out on
 * screen are still found. The tests read session values such as the token and user id from the
 * static AppConfig that the start-up fills in.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;


import android.support.v4.view.ViewPager;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.js.IpanelJsObject;
import com.melsadex.join.homed.js.WebViewActivity;
import com.melsadex.join.homed.mobile.yixing.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.yixing.media.ProgramActivity;
import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.yixing.search.SearchActivity_2;
import com.melsadex.join.homed.mobile.yixing.widget.ToolsBarView;
import com.melsadex.join.mobile.service.InitializeService;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The jobs of the home tabs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Skips the splash with no stored user, so the main screen opens without a saved login. The
     * extra half second, on top of the one second that mainScreen already waits, lets the tabs'
     * first loads come back before a test reads them.
     */
    static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppStartTest.mainScreen(app, null);
        AppStartTest.run(500);
        return main;
    }

    /** The texts named R.id.name in the views, adapter views' items included, in order. */
    static void names(View v, List<String> out) {
        // Both checks are needed. A view that has this id but is not a TextView adds nothing, yet
        // its children are still walked below.
        if (v.getId() == R.id.name && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        // An adapter view is walked through its adapter rather than its children, so every item
        // counts, even one that is not laid out. A row's own nested lists are walked the same way.
        // An adapter view with a null adapter falls through to the ViewGroup branch.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                // With a null convertView, getView builds a new row on each call, parented to the
                // adapter view.
                names(a.getView(i, null, (ViewGroup) v), out);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                names(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void recommendSectionsShowTheirOwnCategory() {
        MainActivity main = start();
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("tab0").getView()
                .findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        names(list, names);
        // each section holds its own category's programs: no film under 电视剧 or 少儿
        String shown = String.join("|", names);
        // The regex needs a 回看 heading followed by at least one non-empty name, so that section
        // cannot be empty.
        assertTrue(shown, shown.contains("|电影|流浪地球|") && shown.matches(".*\\|回看\\|[^|]+\\|.*"));
        // The slice runs from the 电视剧 heading up to the 回看 heading, covering every section between
        // them.
        assertFalse(shown, shown.substring(shown.indexOf("|电视剧|"), shown.indexOf("|回看|")).contains("流浪地球"));
        // poster starts as the list itself, and the last row whose name matches the title replaces
        // it.
        View poster = list;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            View title = item.findViewById(R.id.name);
            if (title != null && "流浪地球".equals(((TextView) title).getText().toString())) {
                poster = item;
            }
        }
        // The row clicked is one newly built by getView, not one laid out in the list, so this
        // relies on the click listener the adapter puts on the row itself.
        poster.performClick();
        AppStartTest.run(1000);
        assertEquals("7000000001", shadowOf(main).getNextStartedActivity().getStringExtra("series_id"));
    }

    @Test
    public void emptyCategoryPageRetriesFromItsFooter() {
        MainActivity main = start();
        // The indicator's first child holds the tab row. Index 2 is the 电影 tab, the same tab that
        // HomeTabsTest opens with label 102.
        UnderLinePageIndicator indicator = (UnderLinePageIndicator) main.getSupportFragmentManager()
                .findFragmentByTag("tab0").getView().findViewById(R.id.home_indicator);
        ((ViewGroup) indicator.getChildAt(0)).getChildAt(2).performClick(); // 电影
        ProgramActivity films = AppStartTest.follow(main, ProgramActivity.class);
        AppStartTest.run(1000);
        ViewPager pager = (ViewPager) films.findViewById(R.id.channel_pager);
        assertEquals("动作", pager.getAdapter().getPageTitle(0));
        // 动作 has no film: its first page is empty and the footer offers a retry
        TextView footer = (TextView) pager.getChildAt(0).findViewById(R.id.text);
        assertEquals("没有更多了!", footer.getText().toString());
        // A tap on the footer fetches again. Its text switches to the loading string at once,
        // before the looper runs, and returns to the empty message once the call answers with
        // nothing.
        footer.performClick();
        assertEquals(films.getString(R.string.loading_data), footer.getText().toString());
        AppStartTest.run(1000);
        assertEquals("没有更多了!", footer.getText().toString());
    }

    @Test
    public void wisdomTabLoadsThePortalAndItsPageReachesTheApp() {
        MainActivity main = start();
        // Title index 2 selects the tab whose fragment is tagged "tab2".
        main.titleViews.get(2).performClick();
        AppStartTest.run(500);
        WebView web = (WebView) main.getSupportFragmentManager().findFragmentByTag("tab2").getView()
                .findViewById(R.id.webview);
        assertEquals(MobileConfig.URL_SMART, shadowOf(web).getLastLoadedUrl());
        // The page reaches the app through the object registered as "IpanelJsInterface". Its
        // getters give the page the current AppConfig token and user id.
        IpanelJsObject bridge = (IpanelJsObject) shadowOf(web).getJavascriptInterface("IpanelJsInterface");
        assertEquals(AppConfig.accessToken, bridge.getToken());
        assertEquals("" + AppConfig.userId, bridge.getUserId());
        // The theme colour must be "#" followed by six hex digits, for example "#1a2b3c".
        assertTrue(bridge.getThemeColor(), bridge.getThemeColor().matches("#[0-9a-fA-F]{6}"));
        // startThirdApp does not load the link in the same view. It starts WebViewActivity with
        // the link in the "url" extra.
        bridge.startThirdApp("http://apps.tvservice.example/bus.html", "公交");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://apps.tvservice.example/bus.html", next.getStringExtra("url"));
        // the third-party page gets no account bridge; a page of the portal's host does
        WebView app = Robolectric.buildActivity(WebViewActivity.class, next).setup().get().findViewById(R.id.webview);
        assertNull(shadowOf(app).getJavascriptInterface("IpanelJsInterface"));
        // The same intent is reused with only the url changed, to a path on the host of URL_SMART.
        // This shows the bridge is chosen by the page's host and not by the activity.
        next.putExtra("url", Uri.parse(MobileConfig.URL_SMART).buildUpon().path("bill/index.html").toString());
        WebView portal = Robolectric.buildActivity(WebViewActivity.class, next).setup().get().findViewById(R.id.webview);
        assertEquals(AppConfig.accessToken, ((IpanelJsObject) shadowOf(portal).getJavascriptInterface("IpanelJsInterface")).getToken());
    }

    @Test
    public void myTabEntriesOpenTheirPages() {
        // the set-up service the Application started (downloads), run as the system would
        Intent init = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // handleIntent runs the service's work on the test thread, so that work is finished before
        // start() builds the main screen.
        Robolectric.buildIntentService(InitializeService.class, init).create().handleIntent();
        MainActivity main = start();
        main.titleViews.get(4).performClick();
        AppStartTest.run(500);
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab4").getView();
        ViewGroup grid = (ViewGroup) tab.findViewById(R.id.WeightGridLayout);
        // Index 0 is null and the loop starts at 1. Grid cells 1 to 4 each open MyHomeActivity,
        // and the class of the fragment placed in R.id.my_home_holder tells which page opened.
        String[] pages = {null, "HistoryListFragment", "FavoriteListFragment", "SetFragment", "OfflineListFragment"};
        for (int i = 1; i < pages.length; i++) {
            grid.getChildAt(i).performClick();
            // follow takes the started intent off the queue, so each pass sees only the activity
            // its own click started.
            MyHomeActivity page = AppStartTest.follow(main, MyHomeActivity.class);
            AppStartTest.run(500);
            assertEquals(pages[i], page.getSupportFragmentManager().findFragmentById(R.id.my_home_holder)
                    .getClass().getSimpleName());
        }
        tab.findViewById(R.id.roundImageView).performClick();
        AppStartTest.follow(main, MyCenterActivity.class);
    }

    @Test
    public void allTypesGridOpensACategory() {
        MainActivity main = start();
        main.getSupportFragmentManager().findFragmentByTag("tab0").getView().findViewById(R.id.all_type).performClick();
        TypeSortActivity types = AppStartTest.follow(main, TypeSortActivity.class);
        GridView grid = (GridView) types.findViewById(R.id.drag_grid_view);
        // Eleven types appear in the grid, matching the eleven sections of the recommend tab row.
        // The item at position 1 is 电影, and it passes label 102, as the 电影 tab of the row does.
        assertEquals(11, grid.getAdapter().getCount());
        assertEquals("电影", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.text)).getText().toString());
        // performItemClick with a null view calls the grid's item listener for position 1, id 1,
        // without any row being built.
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(types).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("label", 0));
    }

    /** A view under v whose tag names a program of the type, as the result rows tag their click area. */
    static View tagged(View v, String suffix) {
        // A view matches when its tag is a String ending with the suffix. The walk goes depth
        // first in child order and returns the first match, or null when none matches.
        if (v.getTag() instanceof String && ((String) v.getTag()).endsWith(suffix)) {
            return v;
        }
        // The loop condition checks the type as well, so a leaf view simply ends the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged(((ViewGroup) v).getChildAt(i), suffix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void subjectFoundBySearchOpensItsPage() {
        MainActivity main = start();
        // This ToolsBarView is built on its own rather than taken from the screen. Its search icon
        // still starts the search activity from main.
        new ToolsBarView(main, null).findViewById(R.id.icon_search).performClick();
        Activity search = AppStartTest.follow(main, SearchActivity_2.class);
        AppStartTest.run(2000);
        ((EditText) search.findViewById(R.id.text_input)).setText("国产佳片");
        AppStartTest.run(2000);
        ((ListView) search.findViewById(R.id.search_listview)).getChildAt(0).performClick();
        AppStartTest.run(2000);
        // The suffix " 21" includes its leading space, so it matches only a tag ending in a space
        // and 21. tagged returns null when no row carries such a tag.
        tagged(search.findViewById(R.id.my_frame_holder), " 21").performClick();
        SubjectInfoActivity subject = AppStartTest.follow(search, SubjectInfoActivity.class);
        AppStartTest.run(1500);
        assertEquals("国产佳片推荐", ((TextView) subject.findViewById(R.id.title_text)).getText().toString());
    }
}

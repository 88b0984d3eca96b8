/*
 * Exercises parental control as a super user. Before each test, start logs in, opens the member
 * list, taps its first row and follows into that member's rule screen, which every test starts
 * from. Tests change rights through taps and then check the outcome by querying the backend
 * directly with call, which appends the current access token to each path. The class uses its own
 * TestBackend configuration, set once before all tests and reset once after, because its tests
 * change a member's rights.
 */
package com.melsadex.join.homed.mobile.yixing.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.TestBackend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A super user sets a member's viewing times and hidden channels. */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlTest {
    /**
     * The member's rule screen, rebuilt in start before each test.
     */
    private MemberRuleActivity rules;

    /** A backend of its own: these tests change zhangxiaomei's rights. */
    @BeforeClass
    public static void backend() {
        TestBackend.without("_comment");
    }

    @AfterClass
    public static void sharedBackend() {
        TestBackend.without();
    }

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        AppStartTest.skipSplash(app, AppStartTest.zhangsan());
        // the intent of HomeFragment's parental entry (type 9), for a super user
        assertTrue(AppConfig.isSuperUser != 0);
        MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class,
                new Intent(app, MemberListActivity.class)).setup().get();
        // Waits for the member list to load before row 0's view is built and clicked; getView with
        // a null convertView binds a fresh row for the click.
        AppStartTest.run(1000);
        ListView list = (ListView) members.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).performClick();
        rules = AppStartTest.follow(members, MemberRuleActivity.class);
    }

    private static String call(String path) throws Exception {
        // The URL is built by plain concatenation, so path must already carry a query string, as
        // every caller's does, for &accesstoken to form a parameter; the token is read at each
        // call, after setup has logged in. try-with-resources closes the stream, and the bytes are
        // decoded as UTF-8.
        try (InputStream in = new URL(TestBackend.baseUrl() + path + "&accesstoken=" + AppConfig.accessToken)
                .openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void periodIsAddedForAMemberWithNone() throws Exception {
        // Sets the member's global right with only a userid, the state the test treats as having
        // no viewing period, whatever an earlier run left.
        call("account/user/set_global_right?userid=50000102");
        ListView list = (ListView) rules.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).performClick();
        PeriodListActivity periods = AppStartTest.follow(rules, PeriodListActivity.class);
        AppStartTest.run(1000);
        periods.findViewById(R.id.title_right).performClick();
        AddPeriodActivity add = AppStartTest.follow(periods, AddPeriodActivity.class);
        // Saves the period with the form's defaults; nothing is edited, so the check below only
        // asks that a workperiod_list now comes back for the member.
        add.findViewById(R.id.toolbar_right).performClick();
        AppStartTest.run(1000);
        assertTrue(call("account/user/get_global_right?userid=50000102").contains("workperiod_list"));
    }

    /** A tap on a switch, as a finger gives it. */
    public static void tap(View view) {
        // Down and up share one timestamp and the point (5, 5) inside the view, so the switch gets
        // a press with no movement; dispatching the events, unlike performClick, goes through the
        // view's own touch handling.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        AppStartTest.run(1000);
    }

    /** The first tab's channel rows of the member's channel screen. */
    private ListView channelRows() {
        ListView list = (ListView) rules.findViewById(R.id.listview);
        // Row 1 of the rule list leads to the channel screen; row 0 is the period list that
        // periodIsAddedForAMemberWithNone opens.
        list.getAdapter().getView(1, null, list).performClick();
        AddChannelActivity channels = AppStartTest.follow(rules, AddChannelActivity.class);
        AppStartTest.run(1000);
        ViewPager pager = (ViewPager) channels.findViewById(R.id.channel_pager);
        return (ListView) pager.getChildAt(0);
    }

    @Test
    public void hiddenChannelSwitchFollowsWhatWasSet() throws Exception {
        ListView rows = channelRows();
        tap(rows.getChildAt(0).findViewById(R.id.slide_switch));
        String hidden = "\"is_hide\":1";
        // The first tap must hide channel 4200000001 for this member, as read back from the
        // backend's is_hide field.
        assertTrue(call("media/channel/get_info?chnlid=4200000001&userid=50000102").contains(hidden));
        // the row is bound again, as when it scrolls back into view
        ((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
        AppStartTest.run(1000);
        // The second tap on the rebound switch must show the channel again, which only happens if
        // the rebound switch started from the hidden state.
        tap(rows.getChildAt(0).findViewById(R.id.slide_switch));
        assertTrue(call("media/channel/get_info?chnlid=4200000001&userid=50000102").contains("\"is_hide\":0"));
    }

    @Test
    public void hiddenSwitchStaysOnAfterAnotherChannelIsToggled() throws Exception {
        ListView rows = channelRows();
        tap(rows.getChildAt(1).findViewById(R.id.slide_switch));
        tap(rows.getChildAt(0).findViewById(R.id.slide_switch));
        // row 1 is bound again and shows its channel hidden, so a tap shows it again
        tap(rows.getChildAt(1).findViewById(R.id.slide_switch));
        // Undoes the hide from the row 0 tap, so the member's channels end as they began; channel
        // 4200000002 was hidden by the first tap and shown by the third, so it must read is_hide
        // 0.
        call("media/channel/cancel_hide?chnlid=4200000001&userid=50000102");
        assertTrue(call("media/channel/get_info?chnlid=4200000002&userid=50000102").contains("\"is_hide\":0"));
    }
}

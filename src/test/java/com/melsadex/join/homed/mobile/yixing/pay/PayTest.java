/*
 * Takes a logged-in user, on Wi-Fi and past the splash, through buying content that has not been
 * paid for. feeList opens the player of a film that has not been bought, with the free trial
 * switched off, presses its reminder button and follows the start of FeeListActivity. until steps
 * the looper in 200 ms slices until a condition holds, and started peeks at the next started
 * activity without removing it, so follow can still take it afterwards. The tests cover the
 * checkout through PayActivity to the bank-card screen, the fee list's package tab, the VIP rank
 * list and ordering from the user's own packages.
 */
package com.melsadex.join.homed.mobile.yixing.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.TestBackend;
import com.melsadex.join.homed.mobile.yixing.UnionPayActivity;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;
import com.melsadex.join.homed.mobile.yixing.account.ChangeInfoActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Buying what is not paid for: the fee list, the checkout and the pay SDKs, which report no payment. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Reset before each test by startApp.
     */
    private Application app;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        AppStartTest.onWifi(app);
        AppStartTest.skipSplash(app, AppStartTest.zhangsan());
    }

    /** The player of a film not bought (as ProgramOpener opens it), its 去订购, and the fee list. */
    private FeeListActivity feeList() {
        // no free trial (the developer settings' 试看 option), so the player asks to buy at once
        app.getSharedPreferences(AppConfig.setKeyword, 0).edit().putInt("try_watch", 0).commit();
        Intent intent = new Intent(app, VideoView_Movie.class).putExtra("series_id", "7000000004")
                .putExtra("type", 98).putExtra("vodid", "1000000021");
        VideoView_Movie movie = Robolectric.buildActivity(VideoView_Movie.class, intent).setup().get();
        AppStartTest.run(3000);
        movie.findViewById(R.id.remind_button).performClick();
        AppStartTest.run(1000);
        return AppStartTest.follow(movie, FeeListActivity.class);
    }

    /** Runs the app until its answer from the stand-in has come back. */
    private static void until(BooleanSupplier done) {
        // Steps the looper for at most 50 × 200 = 10,000 ms of app time. If the condition still
        // fails it returns quietly, and the next assertion or follow reports the failure.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            AppStartTest.run(200);
        }
    }

    private static boolean started(Activity from, Class<?> next) {
        // peek rather than get leaves the intent in place for AppStartTest.follow to take later.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(next.getName());
    }

    @Test
    public void checkoutPlacesTheOrderAndThePaySdksLeaveItUnpaid() throws Exception {
        FeeListActivity fee = feeList();
        // The fee list's pay leads to the order detail, and the detail's pay starts PayActivity
        // only after the order has been placed, hence the wait.
        fee.findViewById(R.id.pay).performClick();
        OrderDetailActivity detail = AppStartTest.follow(fee, OrderDetailActivity.class);
        AppStartTest.run(1000);
        detail.findViewById(R.id.pay).performClick();
        until(() -> started(detail, PayActivity.class));
        PayActivity pay = AppStartTest.follow(detail, PayActivity.class);
        View payButton = pay.findViewById(R.id.pay_button);
        payButton.performClick();
        // The pay button is enabled again only after the first pay attempt has finished, and that
        // attempt must end in the toast checked below.
        until(payButton::isEnabled);
        // the WeChat SDK finds no WeChat to pay with
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // After pay_union is chosen, a second press must start UnionPayActivity with a unionFrom
        // value naming callback.action.
        pay.findViewById(R.id.pay_union).performClick();
        payButton.performClick();
        until(() -> started(pay, UnionPayActivity.class));
        UnionPayActivity union = AppStartTest.follow(pay, UnionPayActivity.class);
        assertTrue(union.getIntent().getStringExtra("unionFrom").contains("callback.action"));
        // The video's info on the backend must still report is_purchased as 0 after both pay
        // attempts.
        try (InputStream in = new URL(TestBackend.baseUrl() + "media/video/get_info?videoid=1000000021&accesstoken="
                + AppConfig.accessToken).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"is_purchased\":0"));
        }
    }

    @Test
    public void packageTabListsTheMonthlyPackage() {
        FeeListActivity fee = feeList();
        // The package tab must make the list visible, holding exactly one entry.
        fee.findViewById(R.id.fee_package).performClick();
        ListView list = (ListView) fee.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void vipListUnfoldsARankAndOrdersItsPackage() {
        // as the player's ad close button opens it
        Intent intent = new Intent(app, OrderVipActivity.class).putExtra("vodid", "1000000021");
        // Opened with the vodid extra only, as the comment above describes.
        OrderVipActivity vip = Robolectric.buildActivity(OrderVipActivity.class, intent).setup().get();
        AppStartTest.run(1000);
        ListView list = (ListView) vip.findViewById(R.id.listview);
        // the rank without packages is left out
        assertEquals(1, list.getAdapter().getCount());
        // The single row's packagedetail is hidden until detailfoilder is clicked, and ordering
        // from it must start a checkout with pay_type 1.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.packagedetail).getVisibility());
        row.findViewById(R.id.detailfoilder).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.packagedetail).getVisibility());
        row.findViewById(R.id.order).performClick();
        OrderDetailActivity detail = AppStartTest.follow(vip, OrderDetailActivity.class);
        assertEquals(1, detail.getIntent().getIntExtra("pay_type", 0));
    }

    @Test
    public void myPackagesOrderTheCheckedPackage() {
        // the intent of 我的套餐 in MyCenterActivity
        Intent intent = new Intent(app, ChangeInfoActivity.class).putExtra("type", 19);
        ChangeInfoActivity mine = Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup().get();
        AppStartTest.run(2000);
        // Paying before any package is checked must show only the failure toast.
        mine.findViewById(R.id.package_pay_sure).performClick();
        assertEquals("选取套餐失败", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) mine.findViewById(R.id.listview);
        int checked = 0;
        // checked++ == 0 holds only for the first row that has checkbox1, so only that box is
        // clicked while every such row is still counted. With three such rows, as asserted, the
        // first is clicked and checked ends at 3.
        for (int i = 0; i < list.getCount(); i++) {
            View check = list.getAdapter().getView(i, null, list).findViewById(R.id.checkbox1);
            if (check != null && checked++ == 0) {
                check.performClick();
            }
        }
        assertEquals(3, checked);
        mine.findViewById(R.id.package_pay_sure).performClick();
        OrderDetailActivity detail = AppStartTest.follow(mine, OrderDetailActivity.class);
        // The order detail must show the name of the package that was checked.
        assertEquals("宜兴影视频道包", ((TextView) detail.findViewById(R.id.ordername)).getText().toString());
    }
}

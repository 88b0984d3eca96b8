/*
 * Runs the remote and the multi-screen help against a backend set up with
 * TestBackend.without("devices") for this class, and calls TestBackend.without() afterwards. The
 * test opens the remote from the menu in tab3 and presses button05. It expects the no-device toast
 * and MultiScreenTest.sent(10103) to stay empty. helpHeader builds ChangeInfoActivity the way the
 * remote opens it: type 14 and a bundle whose name is the remote's title. It then returns the
 * header view, which after the search must report that no TV was found.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.yixing.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.yixing.remote.RemoteControlActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The remote and the multi-screen help when the home has no set-top box online. */
@RunWith(RobolectricTestRunner.class)
public class RemoteWithoutBoxTest {

    @BeforeClass
    public static void backend() {
        TestBackend.without("devices");
    }

    @AfterClass
    public static void sharedBackend() {
        TestBackend.without();
    }

    /** The multi-screen help page as the remote opens it, with the header it shows once searched. */
    static TextView helpHeader(MainActivity main) {
        Bundle data = new Bundle();
        data.putString("name", "遥控器");
        Intent intent = new Intent(main, ChangeInfoActivity.class).putExtra("type", 14).putExtra("data", data);
        ChangeInfoActivity help = Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup().get();
        AppStartTest.run(1500);
        return help.findViewById(R.id.top_text);
    }

    @Test
    public void keysShowTheNoDeviceNoticeAndTheHelpFindsNoTv() {
        MainActivity main = MultiScreenTest.start(3);
        ListView menu = main.getSupportFragmentManager().findFragmentByTag("tab3").getView()
                .findViewById(R.id.listview);
        // The list child at index 1 leads to RemoteControlActivity, which follow then takes from
        // the main screen.
        menu.getChildAt(1).performClick();
        RemoteControlActivity remote = AppStartTest.follow(main, RemoteControlActivity.class);
        remote.findViewById(R.id.button05).performClick();
        AppStartTest.run(2000);
        assertEquals("没有可以多屏互动的设备", ShadowToast.getTextOfLatestToast());
        assertTrue(MultiScreenTest.sent(10103).isEmpty());

        TextView header = helpHeader(main);
        assertEquals("暂未搜索到电视设备", header.getText().toString());
        // The refresh button is looked up from the header's parent and must be visible next to the
        // no-TV header.
        assertEquals(View.VISIBLE, ((View) header.getParent()).findViewById(R.id.refresh_again).getVisibility());
    }
}

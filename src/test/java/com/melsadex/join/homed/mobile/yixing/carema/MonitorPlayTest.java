/*
 * Opens a monitor programme of type 9 from the main screen, checks the address it plays, and
 * switches to the other monitor in its list. playing reads the address handed to the video surface
 * by reflection, so the test checks the source chosen and not any picture.
 */
package com.melsadex.join.homed.mobile.yixing.carema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.MainActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.ProgramOpener;
import com.melsadex.join.mediaplayer.VideoSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** A monitor camera plays, and its list switches to another one. */
@RunWith(RobolectricTestRunner.class)
public class MonitorPlayTest {

    /** The address the player's video surface was given. */
    private static String playing(MonitorPlayActivity player) throws Exception {
        // mUri is a private field of VideoSurface. String.valueOf turns null into the text null,
        // so a missing address fails the startsWith check with that text as the message.
        Field uri = VideoSurface.class.getDeclaredField("mUri");
        uri.setAccessible(true);
        return String.valueOf(uri.get(player.findViewById(R.id.videoview_video)));
    }

    @Test
    public void monitorPlaysAndItsListSwitchesToAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppStartTest.follow(AppStartTest.skipSplash(app, AppStartTest.zhangsan()), MainActivity.class);
        // The intent that the opener started is taken from the main screen's shadow and used to
        // build and set up a real MonitorPlayActivity.
        ProgramOpener.builder(main, 9, "4300000001").build().open();
        ActivityController<MonitorPlayActivity> player = Robolectric.buildActivity(MonitorPlayActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AppStartTest.run(1500);
        String square = playing(player.get());
        assertTrue(square, square.startsWith("http://monitor.tvservice.example/square/"));
        player.get().findViewById(R.id.videoview_video_show_list).performClick();
        AppStartTest.run(1500);
        DialogFragment list = (DialogFragment) player.get().getSupportFragmentManager()
                .findFragmentByTag("MonitorSwitchFragment");
        ListView rows = (ListView) list.getDialog().findViewById(R.id.channelswitch_listview);
        // Two monitors are listed. Row 0 is the one now playing, so tapping it only brings up a
        // toast, while tapping row 1 switches playback.
        assertEquals(2, rows.getCount());
        rows.getAdapter().getView(0, null, rows).performClick();
        assertEquals("正在播放该监控频道，请选择其他监控频道", ShadowToast.getTextOfLatestToast());
        rows.getAdapter().getView(1, null, rows).performClick();
        AppStartTest.run(1500);
        String station = playing(player.get());
        // The new address names the second monitor in its programid parameter. The & on both sides
        // makes the id match a whole parameter and not the start of a longer value.
        assertTrue(station, station.contains("&programid=4300000002&"));
    }
}

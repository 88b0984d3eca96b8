/*
 * Two checks of helper code as screens use it. The first runs ProgramOpener for a video from the
 * splash screen after a guest login and checks the intent it starts. The second looks up column
 * 1600 in CategoryCache.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.SplashActivity;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The programme opener and the category table, as the app's screens use them. */
@RunWith(RobolectricTestRunner.class)
public class HelperSlipsTest {

    @Test
    public void videoWithoutSeriesIdKeepsItsActionParam() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        AppStartTest.notFirstRun(app);
        SplashActivity splash = AppStartTest.launch(app);
        AppStartTest.run(3500); // guest login

        // The builder gets type 2 and the video id but no series id. The started VideoView_Movie
        // intent still carries series_id 7000000001, and actionParam 10 comes through as the long
        // extra action_param.
        ProgramOpener.Builder b = ProgramOpener.builder(splash, 2, "1000000001");
        b.actionParam = 10L;
        b.build().open();
        AppStartTest.run(1000);

        Intent started = shadowOf(splash).getNextStartedActivity();
        // The message gives a clearer failure than a NullPointerException on the next line.
        assertTrue("no player started", started != null);
        assertEquals(VideoView_Movie.class.getName(), started.getComponent().getClassName());
        assertEquals("7000000001", started.getStringExtra("series_id"));
        // The default of -1 makes a missing extra fail instead of reading as 0.
        assertEquals(10L, started.getLongExtra("action_param", -1L));
    }

    @Test
    public void column1600HasTheOnDemandEntry() {
        // getInstance is called first and its result is not used. The static getCategory calls
        // below read the table afterwards.
        CategoryCache.getInstance();
        assertEquals("乼", CategoryCache.getCategory("1600").symbol);
        assertEquals("#94CF67", CategoryCache.getCategory("1600").colorStart);
    }
}

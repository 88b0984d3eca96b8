package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A live channel plays only after its limit and purchase check. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
    private Application app;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        AppStartTest.notFirstRun(app);
        SplashActivity splash = AppStartTest.launch(app);
        AppStartTest.run(3500);
        splash.skipText.performClick();
    }

    VideoView_TV open(String channelId) {
        Intent intent = new Intent(app, VideoView_TV.class);
        intent.putExtra("channelid", channelId);
        intent.putExtra("type", 1);
        VideoView_TV tv = Robolectric.buildActivity(VideoView_TV.class, intent).setup().get();
        AppStartTest.run(3000);
        return tv;
    }

    @Test
    public void freeChannelPlaysLive() {
        VideoView_TV tv = open("4200000001");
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
}

/*
 * Runs the service that the Application asked for at launch, moves past the splash, then opens
 * MyHomeActivity with type 103 and checks the downloaded tab's label. The service has to finish
 * first, because the activity is built only after handleIntent returns.
 */
package com.melsadex.join.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.MyHomeActivity;
import com.melsadex.join.homed.mobile.yixing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The setup service the app starts at launch makes the download list ("我的下载") usable. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsSetUpTest {

    @Test
    public void myDownloadsOpensAfterTheStartUpService() {
        Application app = RuntimeEnvironment.getApplication();
        // the service the Application started, run as the system would
        Intent init = shadowOf(app).getNextStartedService();
        // If the Application started no service, init is null and this line throws before the
        // label is ever checked.
        assertEquals(InitializeService.class.getName(), init.getComponent().getClassName());
        // Robolectric only records started services, so the intent is handled here by hand before
        // any activity exists.
        Robolectric.buildIntentService(InitializeService.class, init).create().handleIntent();
        AppStartTest.skipSplash(app, AppStartTest.zhangsan());

        MyHomeActivity downloads = Robolectric.buildActivity(MyHomeActivity.class,
                new Intent(app, MyHomeActivity.class).putExtra("type", 103)).setup().get();
        // Lets work posted during setup run before the label is read.
        AppStartTest.run(2000);
        assertEquals("已完成", ((TextView) downloads.findViewById(R.id.downloaded_textview)).getText().toString());
    }
}

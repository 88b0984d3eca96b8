/*
 * Runs a normal start of the app, not its first run, against a backend whose data has no ads part.
 * It checks that the splash hides its ad view, finishes, and starts the main screen only once.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With no ad to show, the splash screen goes straight on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashWithoutAdsTest {

    @BeforeClass
    public static void backend() {
        // This is set once before any test method, so the application created for the test points
        // at a backend built without the ads data.
        TestBackend.without("ads");
    }

    @Test
    public void goesStraightToMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The storage and phone permissions are granted before launch, so the start does not stop
        // on a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        AppStartTest.notFirstRun(app);
        SplashActivity splash = AppStartTest.launch(app);
        AppStartTest.run(3500);
        assertEquals(View.GONE, splash.adFlipper.getVisibility());
        assertTrue(splash.isFinishing());
        // Following the started MainActivity consumes that start. After more run time, any further
        // start would show up as a non-null intent below.
        AppStartTest.follow(splash, MainActivity.class);
        AppStartTest.run(3500);
        // the main screen is opened once
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

package com.melsadex.join.homed.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;

import com.melsadex.join.homed.mobile.yixing.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start is recorded and the record is posted to the collector that the settings name. */
@RunWith(RobolectricTestRunner.class)
public class UserActionStatisticsTest {

    /**
     * Counts rows still in the records table, i.e. records not yet posted and dropped.
     */
    static int records(Application app) {
        Cursor c = ActionStore.getInstance(app).database.rawQuery("select * from records", null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The app started from its launcher, with its launch recorded. */
    private static Application launched() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launching, so the launch runs with storage and phone-state permissions.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        AppStartTest.notFirstRun(app);
        AppStartTest.launch(app);
        AppStartTest.run(2000);
        // Exactly one row: the launch.
        assertEquals(1, records(app));
        return app;
    }

    @Test
    public void launchIsPostedToTheCollector() {
        Application app = launched();

        // The posts happen during the run() below, before the count.
        UserActionPoster.getInstance(app).flushNow();
        AppStartTest.run(1000);
        // the collector answered result 0, so the records were sent and are dropped
        assertEquals(0, records(app));
    }

    @Test
    public void recordsBeyondTheTenPostedStayCached() {
        Application app = launched();

        // twelve records: the tenth starts a post of ten, the other two wait for the next one
        for (int i = 0; i < 11; i++) {
            UserActionPoster.getInstance(app).reportSearch("流浪地球", "0", "");
        }
        // Counted before run(): 1 launch + 11 searches = 12, none removed yet.
        assertEquals(12, records(app));
        AppStartTest.run(1000);
        // 12 - 10 posted = 2 left for the next post.
        assertEquals(2, records(app));
    }
}

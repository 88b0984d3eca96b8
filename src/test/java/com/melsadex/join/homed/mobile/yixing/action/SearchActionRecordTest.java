/*
 * Records two search actions through UserActionPoster, one without a result id and one with, then
 * reads them back in order from the UserActionCollecter store.
 */
package com.melsadex.join.homed.mobile.yixing.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melsadex.join.homed.mobile.yixing.MobileConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A search record carries the result id (R) only when there is one. */
@RunWith(RobolectricTestRunner.class)
public class SearchActionRecordTest {

    @Test
    public void resultIdIsSentOnlyWhenGiven() {
        Application app = RuntimeEnvironment.getApplication();
        // login is set to 0 in the homed preferences before initHomedPreferences reads them.
        app.getSharedPreferences(MobileConfig.SP_KEY_HOMED, 0).edit().putInt("login", 0).commit();
        MobileConfig.initHomedPreferences(app, false);
        // Closing the database and then getting the instance again gives a store for this test's
        // application. clear then empties it, so exactly the two records below are counted.
        UserActionCollecter.getInstance(app).closeDB();
        UserActionCollecter store = UserActionCollecter.getInstance(app);
        store.clear();

        UserActionPoster.getInstance(app).postSearchAction("流浪地球", "0", "");
        UserActionPoster.getInstance(app).postSearchAction("", "0", "1000000001");

        List<String> records = store.getActions(10);
        assertEquals(2, records.size());
        // An empty third argument adds no R field. The id 1000000001 appears as <(R,1000000001)>.
        // Each record is also passed as the failure message.
        assertFalse(records.get(0), records.get(0).contains("<(R,"));
        assertTrue(records.get(1), records.get(1).contains("<(R,1000000001)>"));
    }
}

/*
 * Starts RemoteControlActivity, runs the looper for 200 ms and checks that the remote_container
 * slot holds a RemoteControlFragment.
 */
package com.melsadex.join.homed.mobile.yixing.remote;

import static org.junit.Assert.assertTrue;

import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.RemoteControlFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The remote screen opens on the key pad. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlActivityTest {

    @Test
    public void showsKeyPad() {
        RemoteControlActivity a = Robolectric.setupActivity(RemoteControlActivity.class);
        // Lets posted work run so that the fragment transaction has taken effect before the check.
        AppStartTest.run(200);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.remote_container)
                instanceof RemoteControlFragment);
    }
}

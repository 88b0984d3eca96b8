/*
 * Drives the registration activity under Robolectric, building a fresh one for each test through
 * registerScreen and reaching the phone fragment at index 0 of activity.fragments. The tests check
 * three things. The phone fragment shows while the second fragment is hidden. A confirm tap after
 * a countdown has run out reports the expired-code text through MessageDialog.message. A countdown
 * that finishes after the activity is destroyed leaves the detached fragment as it is.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.widget.EditText;

import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The older registration screen: phone tab first, and an SMS code expires with its countdown. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterTest {

    /**
     * The cast depends on the phone fragment having been added first; a different order in
     * fragments makes this cast throw ClassCastException.
     */
    private static PhoneRegisterFragment phoneFragment(RegisterActivity activity) {
        return (PhoneRegisterFragment) activity.fragments.get(0);
    }

    private static ActivityController<RegisterActivity> registerScreen() {
        return Robolectric.buildActivity(RegisterActivity.class).setup();
    }

    @Test
    public void opensOnTheHighlightedPhoneTab() {
        RegisterActivity activity = registerScreen().get();
        assertFalse(phoneFragment(activity).isHidden());
        assertTrue(activity.fragments.get(1).isHidden());
    }

    @Test
    public void codeHasExpiredOnceTheCountdownIsOver() throws Exception {
        RegisterActivity activity = registerScreen().get();
        PhoneRegisterFragment fragment = phoneFragment(activity);
        // get() waits only for the background work, while AsyncTask posts its completion to the
        // main thread, which is why AppStartTest.run follows before the form is filled and
        // confirmed.
        fragment.new CountdownTask().execute(1).get();
        AppStartTest.run(100);
        ((EditText) fragment.getView().findViewById(R.id.register_phone)).setText("13912345678");
        ((EditText) fragment.getView().findViewById(R.id.sms_verification_code)).setText("123456");
        fragment.getView().findViewById(R.id.login_or_next).performClick();
        assertEquals(activity.getString(R.string.timeout_dynamic_code), MessageDialog.message);
    }

    @Test
    public void countdownEndingAfterTheScreenClosedIsIgnored() throws Exception {
        ActivityController<RegisterActivity> screen = registerScreen();
        PhoneRegisterFragment fragment = phoneFragment(screen.get());
        AsyncTask<Integer, Integer, Void> countdown = fragment.new CountdownTask().execute(1);
        // The activity is destroyed while the countdown is still pending, so its completion
        // arrives for a fragment that is no longer added; the test passes as long as that arrival
        // throws nothing and the fragment stays detached.
        screen.pause().stop().destroy();
        countdown.get();
        AppStartTest.run(100);
        assertFalse(fragment.isAdded());
    }
}

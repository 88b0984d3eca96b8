/*
 * Logs in through the login screen, then opens the change-info page as the unbinding form, with
 * type 1 and a data bundle. It reads the SMS code out of what the backend prints. Standard output
 * is teed only while the send button's work runs, and the code is matched from the captured text
 * and typed into the form. The test ends by checking that the unbind button is clickable and that
 * the result text is the expected one.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.SplashActivity;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Unbinding the phone number with the SMS code the backend sends (six digits). */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindTest {

    @Test
    public void theSixDigitCodeEnablesAndCompletesUnbinding() {
        Application app = RuntimeEnvironment.getApplication();
        AppStartTest.onWifi(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        AppStartTest.notFirstRun(app);
        SplashActivity splash = AppStartTest.launch(app);
        AppStartTest.run(3500);
        splash.findViewById(R.id.time).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppStartTest.run(1500);
        login.accountInput.setText("zhangsan");
        login.passwordInput.setText("123456");
        login.findViewById(R.id.login).performClick();
        AppStartTest.run(3000);

        Bundle data = new Bundle();
        data.putBoolean("bind", true);
        data.putString("number", "13800000001");
        // The data travels as a nested Bundle extra named data, holding the bind flag and the
        // bound number.
        Intent intent = new Intent(app, ChangeInfoActivity.class).putExtra("type", 1).putExtra("data", data);
        ChangeInfoActivity activity = Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup().get();
        // The form's views live in the fragment hosted at fragment_changeinfo, so they are looked
        // up on that fragment's view and not on the activity.
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo).getView();

        // the backend prints the code it "sends"
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Every byte goes both to the previous System.out and to the buffer, so output still
        // reaches the test log. The true argument turns on autoflush.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                printed.write(b);
            }
        }, true));
        try {
            page.findViewById(R.id.send).performClick();
            AppStartTest.run(1500);
        } finally {
            // Restoring System.out in finally keeps later code from writing into this buffer, even
            // when the click or the run throws.
            System.setOut(stdout);
        }
        // The pattern captures all digits after the number's label, and find takes the first match
        // in the captured text.
        Matcher code = Pattern.compile("verify code for 13800000001: (\\d+)").matcher(printed.toString());
        assertTrue(code.find());

        ((EditText) page.findViewById(R.id.verifycode)).setText(code.group(1));
        View unbind = page.findViewById(R.id.bind);
        // The button is checked to be clickable only after the code has been typed in.
        assertTrue(unbind.isClickable());
        unbind.performClick();
        AppStartTest.run(1500);
        // The result is read straight from the static MessageDialog.message instead of from a
        // dialog view.
        assertEquals("解除绑定成功！", MessageDialog.message);
    }
}

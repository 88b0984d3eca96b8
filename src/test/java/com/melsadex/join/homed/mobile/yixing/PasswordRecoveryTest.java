/*
 * Walks the forgotten-password flow from the my tab: login screen, find-password screen, SMS code,
 * then the reset screen. It ends by checking, through a direct backend call outside the UI, that
 * the new password now logs in. The class-level setup calls TestBackend.without with two names
 * before the tests, and with no arguments after them. AppStartTest.follow takes each screen from
 * the one before it, so the clicks must come in this order.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melsadex.join.homed.mobile.yixing.account.FindPasswordActivity;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.account.ResetPasswordActivity;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.util.CommonUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A forgotten password is set anew with the SMS code sent to the user's bound phone. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    /** A backend of its own (the same data), as zhangsan's password changes. */
    @BeforeClass
    public static void backend() {
        TestBackend.without("_comment", "hot_keywords");
    }

    @AfterClass
    public static void sharedBackend() {
        TestBackend.without();
    }

    @Test
    public void recoveryWithTheSmsCodeSetsANewPassword() throws Exception {
        MainActivity main = AccountTest.myTab(null, null, null, null);
        main.getSupportFragmentManager().findFragmentByTag("tab4").getView().findViewById(R.id.login).performClick();
        LoginActivity login = AppStartTest.follow(main, LoginActivity.class);
        login.findViewById(R.id.find_password).performClick();
        FindPasswordActivity find = AppStartTest.follow(login, FindPasswordActivity.class);
        find.findViewById(R.id.request_verify_code).performClick();
        // MessageDialog.message is read as a static field, so it holds the text of the last dialog
        // message set. Here that is the refusal for the empty username, before any code is asked
        // for.
        assertEquals("用户名不能为空", MessageDialog.message);
        ((TextView) find.findViewById(R.id.username)).setText("zhangsan");
        ((TextView) find.findViewById(R.id.register_phone)).setText("13800000001");
        // The SMS code is read from what AccountTest.printedBy returns for the click on
        // request_verify_code. The regex keeps the digits after the phone number, so a printed
        // "verify code for 13800000001: 4821" gives group(1) "4821".
        Matcher code = Pattern.compile("verify code for 13800000001: (\\d+)")
                .matcher(AccountTest.printedBy(find.findViewById(R.id.request_verify_code)));
        assertTrue(code.find());
        ((TextView) find.findViewById(R.id.sms_verification_code)).setText(code.group(1));
        find.findViewById(R.id.login_or_next).performClick();
        // The reset screen is only followed after AppStartTest.run returns, so whatever work the
        // next click started has had that call to go through.
        AppStartTest.run(1500);
        ResetPasswordActivity reset = AppStartTest.follow(find, ResetPasswordActivity.class);
        ((TextView) reset.findViewById(R.id.new_password)).setText("new2026");
        reset.findViewById(R.id.login_or_next).performClick();
        AppStartTest.run(1500);
        // The password is sent as CommonUtil.md5 of the new text, and the backend's reply must
        // contain "ret":0 for the check to pass; the reply is also the failure message.
        String answer = AccountTest.call("account/login?account=zhangsan&pwd=" + CommonUtil.md5("new2026"));
        assertTrue(answer, answer.contains("\"ret\":0"));
    }
}

/*
 * Drives the account flows of the 我的 tab through the app's real screens under Robolectric: each
 * test starts MainActivity through AppStartTest, clicks and types as a user would, and checks the
 * outcome on screen, in toasts or logs, or by asking the backend directly over HTTP. The class
 * runs on a backend of its own while it changes accounts, and hands the shared one back
 * afterwards. The helpers split the work: myTab starts the app and opens the tab, type sends real
 * key events, printedBy captures the verification codes the backend prints, and register prepares
 * a filled-in register screen. Native graphics mode gives Bitmap real pixel data, which the avatar
 * test builds and returns as the crop result.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.yixing.account.RegisterActivity_New;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account jobs of the 我的 tab, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /** A backend of its own (the same data), as these jobs change accounts. */
    @BeforeClass
    public static void backend() {
        TestBackend.without("_comment");
    }

    @AfterClass
    public static void sharedBackend() {
        // Runs after the last test, so that classes run later, such as BackendCallsTest, again use
        // the shared backend and do not see the accounts changed here.
        TestBackend.without();
    }

    /** Starts the app (as the stored user, if one is given) and opens the 我的 tab. */
    static MainActivity myTab(String user, String id, String pwd, String home) {
        Application app = RuntimeEnvironment.getApplication();
        // A null user starts the app with no stored account, that is, as a tourist.
        MainActivity main = AppStartTest.mainScreen(app,
                user == null ? null : new UserRow(user, id, pwd, "2026-01-01", home, null, 6));
        // Title view 4 opens the 我的 tab, whose fragment the tests later find under the tag "tab4".
        main.titleViews.get(4).performClick();
        AppStartTest.run(1000);
        return main;
    }

    static String call(String path) throws Exception {
        // Asks the backend directly, not through the app, and reads the whole answer as UTF-8; the
        // stream is closed even when reading fails.
        try (InputStream in = new URL(TestBackend.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void avatarFromTheAlbumReachesTheBackend() throws Exception {
        MainActivity main = myTab("zhangsan", "50000101", "123456", "101");
        main.getSupportFragmentManager().findFragmentByTag("tab4").getView()
                .findViewById(R.id.roundImageView).performClick();
        MyCenterActivity center = AppStartTest.follow(main, MyCenterActivity.class);
        AppStartTest.run(1000);
        ListView list = (ListView) center.findViewById(R.id.mycenter_list);
        // The first row of the personal centre list holds the avatar icon, and clicking it opens
        // the popup fetched on the next line.
        list.getAdapter().getView(0, null, list).findViewById(R.id.mycenter_icon).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.picture_gallery).performClick();
        AppStartTest.run(200);
        ShadowActivity shadow = shadowOf(center);
        // Picking from the album must start ACTION_PICK; its result is then fed back with an image
        // URI, which should lead to a crop request.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 250 by 250 red bitmap in the "data" extra is returned as the cropped picture.
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        String info = "";
        // Polls the user info up to 60 times, at 500 ms of app time each, so about 30 seconds in
        // all, until the avatar path shows the uploaded and cut image.
        for (int i = 0; i < 60 && !info.contains("httpdocsup/cut/"); i++) { // upload, cut and set, however slow
            AppStartTest.run(500);
            info = call("account/user/get_info?accesstoken=" + AppConfig.accessToken);
        }
        // The backend answer is the failure message, so a failed run shows what the user info
        // held.
        assertTrue(info, info.contains("\"user_name\":\"zhangsan\"") && info.contains("httpdocsup/cut/"));
    }

    @Test
    public void familyMembersApprovesAPendingRequest() throws Exception {
        MainActivity main = myTab("zhangsan", "50000101", "123456", "101");
        ViewGroup grid = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("tab4").getView()
                .findViewById(R.id.WeightGridLayout);
        // The first cell of the tab's grid opens the family members screen.
        grid.getChildAt(0).performClick();
        MyHomeActivity family = AppStartTest.follow(main, MyHomeActivity.class);
        AppStartTest.run(1500);
        ListView list = (ListView) family.findViewById(R.id.applylist);
        // wangwu's request, then the family's code
        assertEquals(2, list.getAdapter().getCount());
        View request = list.getAdapter().getView(0, null, list);
        assertEquals("wangwu", ((TextView) request.findViewById(R.id.username)).getText().toString());
        request.findViewById(R.id.ok).performClick();
        AppStartTest.run(1500);
        // Approving removes the request row, which leaves only the family's code.
        assertEquals(1, list.getAdapter().getCount());
        // Membership is checked on the backend itself, not only in the screen's list.
        String members = call("account/user/get_list?accesstoken=" + AppConfig.accessToken);
        assertTrue(members, members.contains("\"user_name\":\"wangwu\""));
    }

    /** What the backend stand-in prints (the SMS codes it "sends") while the click runs. */
    static String printedBy(View button) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush makes each printed line reach the buffer at once; the finally block restores
        // the real stdout even if the click throws.
        System.setOut(new PrintStream(printed, true));
        try {
            button.performClick();
            AppStartTest.run(1500);
        } finally {
            System.setOut(stdout);
        }
        return printed.toString();
    }

    /** Focuses the field and types the text (digits and small letters) into it key by key, as on a keyboard. */
    static void type(Activity activity, int field, String text) {
        assertTrue(activity.findViewById(field).requestFocus());
        for (char c : text.toCharArray()) {
            // Digits map from KEYCODE_0 and lowercase letters from KEYCODE_A, so '7' gives
            // KEYCODE_7 and 'p' gives KEYCODE_A + 15, KEYCODE_P; uppercase letters and other
            // characters are outside this mapping.
            int key = Character.isDigit(c) ? KeyEvent.KEYCODE_0 + c - '0' : KeyEvent.KEYCODE_A + c - 'a';
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    @Test
    public void registrationFromTheLoginScreenEndsLoggedIn() throws Exception {
        MainActivity main = myTab(null, null, null, null);
        main.getSupportFragmentManager().findFragmentByTag("tab4").getView().findViewById(R.id.login).performClick();
        LoginActivity login = AppStartTest.follow(main, LoginActivity.class);
        login.findViewById(R.id.title_right).performClick();
        RegisterActivity_New register = AppStartTest.follow(login, RegisterActivity_New.class);
        register.findViewById(R.id.next).performClick();
        // Pressing next with every field empty must stop at the empty-name message.
        assertEquals(register.getString(R.string.username_empty), ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_username, "13912340001");
        type(register, R.id.register_password, "pass2026");
        type(register, R.id.repeat_password, "pass2027");
        register.findViewById(R.id.next).performClick();
        // Passwords that do not match must stop at the mismatch message before any backend call.
        assertEquals(register.getString(R.string.pwd_not_the_same), ShadowToast.getTextOfLatestToast());
        // Typed keys add to the text already there, so the repeat field is cleared before the
        // matching password is typed.
        register.findViewById(R.id.clear_pass2).performClick();
        type(register, R.id.repeat_password, "pass2026");
        register.findViewById(R.id.next).performClick();
        AppStartTest.run(1500);
        // The code is read from what the backend prints while the request button is clicked, and
        // it is then typed in the way a user would enter it.
        Matcher code = Pattern.compile("verify code for 13912340001: (\\d+)")
                .matcher(printedBy(register.findViewById(R.id.request_verify_code)));
        assertTrue(code.find());
        type(register, R.id.sms_verification_code, code.group(1));
        register.findViewById(R.id.login_or_next).performClick();
        AppStartTest.run(6000);
        assertEquals("13912340001", AppConfig.username);
        // A login state above zero, together with the new user name, shows that registration ended
        // with a signed-in session.
        assertTrue(AppConfig.loginState > 0);
    }

    /** The register screen as the login screen opens it, after the app's start, with the phone and matching passwords typed in. */
    private static ActivityController<RegisterActivity_New> register(String phone) {
        MainActivity main = myTab(null, null, null, null);
        // The register screen is built directly with "type" 1, as the login screen opens it, after
        // myTab has set up the app's state; setup() then takes it through create, start and
        // resume.
        ActivityController<RegisterActivity_New> register = Robolectric.buildActivity(RegisterActivity_New.class,
                new Intent(main, RegisterActivity_New.class).putExtra("type", 1)).setup();
        type(register.get(), R.id.register_username, phone);
        type(register.get(), R.id.register_password, "pass2026");
        type(register.get(), R.id.repeat_password, "pass2026");
        return register;
    }

    @Test
    public void nameCheckAnsweringAfterTheRegisterScreenIsLeftIsIgnored() {
        // a free phone, whose answers come after the screen has closed
        ActivityController<RegisterActivity_New> free = register("13912340002");
        AppStartTest.answeredAfter(free.get().findViewById(R.id.next)::performClick, () -> free.pause().stop().destroy());
        // a taken one: the screen closes between its message and the move to the login screen
        ActivityController<RegisterActivity_New> taken = register("13800000001");
        // This number is already taken, so the check answers with a message first and only
        // afterwards moves on to the login screen.
        taken.get().findViewById(R.id.next).performClick();
        AppStartTest.run(500);
        assertEquals("该手机号已被注册", ShadowToast.getTextOfLatestToast());
        taken.pause().stop().destroy();
        AppStartTest.run(2000);
        // The screen was destroyed before that move, so no login screen may have been started.
        assertNull(shadowOf(taken.get()).getNextStartedActivity());
    }

    @Test
    public void freePhoneAnsweredWhileTheAppIsAwayShowsTheCodePageOnReturn() {
        ActivityController<RegisterActivity_New> register = register("13912340003");
        AppStartTest.answeredAfter(register.get().findViewById(R.id.next)::performClick,
                () -> register.pause().saveInstanceState(new Bundle()).stop());
        register.start().resume();
        AppStartTest.run(500);
        // A visible code button after the return shows that the code page was shown from the
        // answer that came in while away.
        assertTrue(register.get().findViewById(R.id.request_verify_code).isShown());
    }

    @Test
    public void loginWithItsMessagesThenLogoutToTheTourist() {
        MainActivity main = myTab(null, null, null, null);
        main.getSupportFragmentManager().findFragmentByTag("tab4").getView().findViewById(R.id.login).performClick();
        LoginActivity login = AppStartTest.follow(main, LoginActivity.class);
        AppStartTest.run(1000);
        login.findViewById(R.id.login).performClick();
        // An empty name is reported in the screen's info line, not in a toast.
        assertEquals("用户名不能为空！", ((TextView) login.findViewById(R.id.login_info)).getText().toString());
        ((TextView) login.findViewById(R.id.input_account)).setText("zhangsan");
        ((TextView) login.findViewById(R.id.input_password)).setText("654321");
        login.findViewById(R.id.login).performClick();
        AppStartTest.run(1500);
        assertEquals("用户名或密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.input_password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        AppStartTest.run(3000);
        assertEquals("zhangsan", AppConfig.username);

        main.getSupportFragmentManager().findFragmentByTag("tab4").getView()
                .findViewById(R.id.roundImageView).performClick();
        MyCenterActivity center = AppStartTest.follow(main, MyCenterActivity.class);
        AppStartTest.run(1000);
        ListView list = (ListView) center.findViewById(R.id.mycenter_list);
        // The logout button sits in the first row of the list, and the confirmation dialog is
        // found under the tag "out", whose left button confirms.
        list.getAdapter().getView(0, null, list).findViewById(R.id.logout).performClick();
        ((MessageDialog) center.getSupportFragmentManager().findFragmentByTag("out")).getView()
                .findViewById(R.id.dialog_left).performClick();
        AppStartTest.run(3000);
        assertTrue(center.isFinishing());
        // A login state of 0 shows the session went back to the tourist.
        assertEquals(0, AppConfig.loginState);
    }

    @Test
    public void qqLoginAnswersThroughItsListener() {
        MainActivity main = myTab(null, null, null, null);
        main.getSupportFragmentManager().findFragmentByTag("tab4").getView().findViewById(R.id.login).performClick();
        LoginActivity login = AppStartTest.follow(main, LoginActivity.class);
        // WeChat and Weibo login are hidden
        assertEquals(View.GONE, login.findViewById(R.id.login_weixin).getVisibility());
        login.findViewById(R.id.login_qq).performClick();
        // Third-party login is not available under Robolectric, so success here means the failure
        // reached the listener and was logged under LoginActivity.TAG.
        assertTrue(ShadowLog.getLogsForTag(LoginActivity.TAG).stream()
                .anyMatch(log -> log.msg.equals("login error:QQ not available")));
    }
}

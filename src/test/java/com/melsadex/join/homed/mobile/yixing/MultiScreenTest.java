/*
 * Checks the phone's remote, push, pull, share and message handling against a test backend whose
 * message server records every frame the phone sends and can send frames to the phone. Each test
 * starts the app as zhangsan through start, drives a screen, then reads the results from the
 * recorded frames (sent, aborts) or from the activities the app started (started). The class
 * switches to a backend of its own before any test runs and switches back after the last one.
 * started empties the queue of started activities, so calling it before an action discards intents
 * that earlier steps left behind.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.yixing.remote.RemoteControlActivity;
import com.melsadex.join.homed.mobile.yixing.wxapi.WXPayEntryActivity;
import com.melsadex.join.homed.websocket.WebSocketManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The remote, push and pull to the TV and the messages of the message server, as zhangsan. */
@RunWith(RobolectricTestRunner.class)
public class MultiScreenTest {

    /** A backend of its own, so that the message connections of other tests stay on theirs. */
    @BeforeClass
    public static void backend() {
        TestBackend.without("message connections of other tests");
    }

    /**
     * Runs once after every test of the class, so the test classes that follow connect to the
     * shared backend again.
     */
    @AfterClass
    public static void sharedBackend() {
        TestBackend.without();
    }

    /** Starts the app with zhangsan stored, skips the ads and opens the given tab of the main screen. */
    static MainActivity start(int tab) {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppStartTest.mainScreen(app, AppStartTest.zhangsan());
        // titleViews is indexed by tab, e.g. 3 opens the tab whose fragment the tests then look up
        // as tab3; the half-second run lets that fragment attach first.
        main.titleViews.get(tab).performClick();
        AppStartTest.run(500);
        return main;
    }

    /** The f02 frames of the action type that reached the message server. */
    static List<JsonObject> sent(int actionType) {
        List<JsonObject> frames = new ArrayList<>();
        for (String frame : TestBackend.messages().received()) {
            // substring(4) drops the three-letter frame type and its separator, so "f02|{...}"
            // leaves just the JSON. The body is parsed before the type is checked, so every
            // received frame must carry JSON from index 4 on.
            JsonObject body = JsonParser.parseString(frame.substring(4)).getAsJsonObject();
            // Keeps f02 frames only, and only those with the requested actiontype, e.g.
            // sent(10103) gives just the remote's key frames.
            if (frame.startsWith("f02") && body.get("actiontype").getAsInt() == actionType) {
                frames.add(body);
            }
        }
        return frames;
    }

    /** The logout frames (f00, 99900) that reached the message server. */
    static int aborts() {
        int n = 0;
        for (String frame : TestBackend.messages().received()) {
            // Matches on the raw text instead of parsing, so the actiontype must appear exactly as
            // "actiontype":99900, with no spaces.
            if (frame.startsWith("f00") && frame.contains("\"actiontype\":99900")) {
                n++;
            }
        }
        return n;
    }

    /** Sends the frame to this phone once its message connection has logged in. */
    static void toPhone(String frame) {
        // Retries while send returns 0, up to 50 times at 200 ms apart (about ten seconds). The
        // final 1.5 s run gives the app time to handle the frame before the caller checks the
        // result.
        for (int i = 0; i < 50 && TestBackend.messages().send("" + AppConfig.deviceId, frame) == 0; i++) {
            AppStartTest.run(200);
        }
        AppStartTest.run(1500);
    }

    /** The last activity started since the previous call. */
    static Intent started(Application app) {
        Intent last = null;
        // Each call to getNextStartedActivity removes one intent from the queue, so the loop
        // empties it and keeps only the last intent, or null if nothing was started.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    @Test
    public void messagesToThePhoneAreHandled() throws Exception {
        Application app = start(0).getApplication();
        // Discards intents started while the app opened, so the next call to started sees only
        // what the 10151 frame caused.
        started(app);
        // the box plays a video: play it on the phone (10151)
        toPhone("f02|{\"actiontype\":10151,\"playstatus\":2,\"parameter\":[{\"videoid\":1000000001,\"offtime\":30}]}");
        Intent play = started(app);
        assertEquals(VideoView_Movie.class.getName(), play.getComponent().getClassName());
        assertEquals("7000000001", play.getStringExtra("series_id"));
        assertEquals(30, play.getIntExtra("offtime", 0));
        assertEquals(22L, play.getLongExtra("action_param", -1));
        // a pay result (10701) opens the pay result page
        toPhone("f00|{\"message_type\":10701,\"package_id\":\"P1\",\"result\":0}");
        Intent pay = started(app);
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("P1", new JSONObject(pay.getStringExtra("pay_result")).getString("package_id"));
        // another user's password change is not for this phone; zhangsan's sends him to login
        toPhone("f00|{\"message_type\":10102,\"userid\":50000102}");
        // A null here shows the frame for another user id started nothing.
        assertNull(started(app));
        toPhone("f00|{\"message_type\":10102,\"userid\":50000101}");
        assertEquals("此账号密码已被修改，请重新登录！", ShadowToast.getTextOfLatestToast());
        Intent login = started(app);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("out", false));
    }

    @Test
    public void playerPushesToTheBoxAndTheFindTabPullsItBack() {
        MainActivity main = start(3);
        Intent intent = new Intent(main, VideoView_Movie.class).putExtra("type", 98)
                .putExtra("vodid", "1000000001").putExtra("series_id", "7000000001");
        VideoView_Movie player = Robolectric.buildActivity(VideoView_Movie.class, intent).setup().get();
        AppStartTest.run(2000);
        player.findViewById(R.id.video_push).performClick();
        AppStartTest.run(4000);
        // A single push produces exactly one 10102 frame, addressed to box 10101 with playstatus 2
        // and the pushed video's id.
        List<JsonObject> pushes = sent(10102);
        assertEquals(1, pushes.size());
        assertEquals("10101", pushes.get(0).get("dstdeviceid").getAsString());
        assertEquals(2, pushes.get(0).get("playstatus").getAsInt());
        assertEquals(1000000001L, pushes.get(0).getAsJsonArray("parameter").get(0).getAsJsonObject()
                .get("videoid").getAsLong());

        // Empties the queue again so the pull's intent is not confused with anything the player
        // started.
        started(main.getApplication());
        ListView menu = main.getSupportFragmentManager().findFragmentByTag("tab3").getView()
                .findViewById(R.id.listview);
        // The third row of the find tab's menu pulls from the box: it sends one 10101 frame, and
        // the reply opens the player on the same series.
        menu.getChildAt(2).performClick();
        AppStartTest.run(4000);
        assertEquals(1, sent(10101).size());
        Intent play = started(main.getApplication());
        assertEquals(VideoView_Movie.class.getName(), play.getComponent().getClassName());
        assertEquals("7000000001", play.getStringExtra("series_id"));
    }

    @Test
    public void shareDialogHandsTheSubjectToTheFamilyShare() {
        MainActivity main = start(0);
        Intent intent = new Intent(main, SubjectInfoActivity.class).putExtra("id", "2100000001");
        SubjectInfoActivity subject = Robolectric.buildActivity(SubjectInfoActivity.class, intent).setup().get();
        AppStartTest.run(1500);
        subject.findViewById(R.id.title_right_share).performClick();
        AppStartTest.run(500);
        ((DialogFragment) subject.getSupportFragmentManager().findFragmentByTag("PortalShareDialog"))
                .getView().findViewById(R.id.linear_family).performClick();
        AppStartTest.run(1500);
        Intent family = shadowOf(subject).getNextStartedActivity();
        assertEquals(MyHomeActivity.class.getName(), family.getComponent().getClassName());
        assertEquals(112, family.getIntExtra("type", 0));
        assertEquals(21, family.getIntExtra("video_type", 0));
        assertEquals("2100000001", family.getStringExtra("videoid"));
    }

    @Test
    public void remoteKeysReachTheBox() {
        MainActivity main = start(3);
        ListView menu = main.getSupportFragmentManager().findFragmentByTag("tab3").getView()
                .findViewById(R.id.listview);
        menu.getChildAt(1).performClick();
        RemoteControlActivity remote = AppStartTest.follow(main, RemoteControlActivity.class);
        // Each tap is followed by a 1.5 s run so its frame goes out before the next tap; the final
        // comparison checks the frames' order as well as their key values.
        for (int key : new int[]{R.id.button05, R.id.button_top, R.id.rcontrol_power}) {
            remote.findViewById(key).performClick();
            AppStartTest.run(1500);
        }
        List<String> keys = new ArrayList<>();
        for (JsonObject frame : sent(10103)) {
            assertEquals("10101", frame.get("dstdeviceid").getAsString());
            keys.add(frame.get("keyvalue").getAsString());
        }
        assertEquals(List.of("53", "1", "258"), keys);
        // The help header shows the box as online, with its user and device id.
        assertEquals("机顶盒已上线：zhangsan  10101", RemoteWithoutBoxTest.helpHeader(main).getText().toString());
    }

    @Test
    public void logoutSentWhileTheConnectionIsRemadeReachesTheServer() {
        MainActivity main = start(0);
        // Counts relative to the aborts already received, so only the abort sent by this test is
        // judged.
        int before = aborts();
        // a reconnect, as when the phone is missing from the online devices, and at once the
        // logout, while the new socket still connects
        WebSocketManager.getInstance(main).connect();
        // sendAbort follows connect at once, so the logout is queued while the new socket is still
        // connecting.
        WebSocketManager.getInstance(main).sendAbort();
        // Waits up to ten seconds for the abort. Asserting exactly before + 1 also shows the
        // reconnect did not deliver the logout twice.
        for (int i = 0; i < 50 && aborts() == before; i++) {
            AppStartTest.run(200);
        }
        assertEquals(before + 1, aborts());
    }
}

package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.yixing.remote.RemoteControlActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @AfterClass
    public static void sharedBackend() {
        TestBackend.without();
    }

    /** Starts the app with zhangsan stored, skips the ads and opens the given tab of the main screen. */
    static MainActivity start(int tab) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        AppStartTest.notFirstRun(app);
        dbHelper.getInstance(app).saveUser(new UserRow("zhangsan", "50000101", "123456",
                "2026-01-01", "101", null, 6));
        SplashActivity splash = AppStartTest.launch(app);
        AppStartTest.run(3500);
        splash.skipText.performClick();
        MainActivity main = AppStartTest.follow(splash, MainActivity.class);
        AppStartTest.run(1000);
        main.titleViews.get(tab).performClick();
        AppStartTest.run(500);
        return main;
    }

    /** The f02 frames of the action type that reached the message server. */
    static List<JsonObject> sent(int actionType) {
        List<JsonObject> frames = new ArrayList<>();
        for (String frame : TestBackend.messages().received()) {
            JsonObject body = JsonParser.parseString(frame.substring(4)).getAsJsonObject();
            if (frame.startsWith("f02") && body.get("actiontype").getAsInt() == actionType) {
                frames.add(body);
            }
        }
        return frames;
    }

    @Test
    public void remoteKeysReachTheBox() {
        MainActivity main = start(3);
        ListView menu = main.getSupportFragmentManager().findFragmentByTag("tab3").getView()
                .findViewById(R.id.listview);
        menu.getChildAt(1).performClick();
        RemoteControlActivity remote = AppStartTest.follow(main, RemoteControlActivity.class);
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
    }
}

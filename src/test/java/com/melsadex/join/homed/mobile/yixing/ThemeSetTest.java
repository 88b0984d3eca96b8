/*
 * Checks the theme page end to end on a backend of its own. A user row is saved, the main screen
 * is started, and the theme page is opened with type 11. Clicking the swatch tagged 3 colours the
 * title bar at once. Pressing the title button keeps the choice in AppConfig and on the server,
 * and resuming the main screen recolours its first title view. After the class, the dropped-parts
 * list is reset so later classes use the shared backend again.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.yixing.account.ChangeInfoActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The theme page (ChangeInfoActivity type 11): the chosen colour reaches its title bar, the stand-in and the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSetTest {

    /** A backend of its own: the theme is kept with the account. */
    @BeforeClass
    public static void backend() {
        // Dropping app_update changes the key that TestBackend.baseUrl caches servers under, so
        // this class gets a server whose account changes no other class sees.
        TestBackend.without("app_update");
    }

    @AfterClass
    public static void sharedBackend() {
        // With no parts dropped, the key is the shared one again for the next app start.
        TestBackend.without();
    }

    @Test
    public void chosenColourColoursTheTitleBarAndIsKept() throws Exception {
        // The user row goes into the database before the main screen starts.
        dbHelper.getInstance(RuntimeEnvironment.getApplication()).saveUser(new UserRow("zhangsan", "50000101",
                "123456", "2026-01-01", "101", null, 6));
        MainActivity main = HomeJobsTest.start();
        // as MyCenterActivity opens it
        ChangeInfoActivity theme = Robolectric.buildActivity(ChangeInfoActivity.class,
                new Intent(main, ChangeInfoActivity.class).putExtra("type", 11)).setup().get();
        AppStartTest.run(300);
        ViewPager swatches = (ViewPager) theme.findViewById(R.id.theme_viewpager);
        int color = theme.getResources().getColor(R.color.homed_theme3);
        // The pager may hold several pages, so each child is searched. findViewWithTag(3) compares
        // against the boxed Integer 3, so a view tagged with the string 3 would not match.
        for (int i = 0; i < swatches.getChildCount(); i++) {
            if (swatches.getChildAt(i).findViewWithTag(3) != null) {
                swatches.getChildAt(i).findViewById(R.id.color).performClick();
            }
        }
        View titleBar = theme.findViewById(R.id.changetitle);
        // The cast needs the title bar's background to be a ColorDrawable. The chosen colour is
        // compared as an int read from the same resource.
        assertEquals(color, ((ColorDrawable) titleBar.getBackground()).getColor());
        theme.findViewById(R.id.title_right).performClick(); // 完成
        AppStartTest.run(1000);
        // In this test, swatch tag 3, resource homed_theme3 and server color_id 4 all stand for
        // the same choice: the server's id is one higher than the tag.
        assertEquals(R.color.homed_theme3, AppConfig.themeColorRes);
        try (InputStream in = new URL(TestBackend.baseUrl() + "account/user/get_info?accesstoken="
                + AppConfig.accessToken).openStream()) {
            String info = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The server's reply is passed as the failure message, so the whole reply is printed
            // when the colour id is missing.
            assertEquals(info, true, info.contains("\"color_id\":4"));
        }
        // callActivityOnResume runs only the resume step on the existing main screen, as returning
        // to it would, so the title colour is read again there.
        new Instrumentation().callActivityOnResume(main); // back on the main screen
        assertEquals(color, ((ColorDrawable) main.titleViews.get(0).getBackground()).getColor());
    }
}

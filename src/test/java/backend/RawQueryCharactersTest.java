package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.SplashActivity;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app asks for a song's info with a raw '|' in the query (postersize=1280x720|138x138). */
@RunWith(RobolectricTestRunner.class)
public class RawQueryCharactersTest {

    @Test
    public void aSongWithTwoPosterSizesGetsItsInfoAndPlays() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        MusicPlayerManager.instance = null;
        AppStartTest.notFirstRun(app);
        dbHelper.getInstance(app).saveUser(new UserRow("zhangsan", "50000101", "123456",
                "2026-01-01", "101", null, 6));
        SplashActivity splash = AppStartTest.launch(app);
        AppStartTest.run(3500);
        splash.findViewById(R.id.time).performClick();

        MusicPlayerManager.getInstance().play("5000000001", 0);
        AppStartTest.run(2000);
        assertNotNull(MusicPlayerManager.getInstance().musicDetail);
        assertEquals(1, MusicPlayerManager.getInstance().playStatus);
        assertEquals("5000000001", MusicPlayerManager.getInstance().musicId);
    }
}

/*
 * Checks under Robolectric that playing a song by id fetches its details and sets the player's
 * status and current id. The splash is skipped for the account that AppStartTest.zhangsan() gives.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.melsadex.join.homed.mobile.yixing.AppStartTest;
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
        // Clearing the static instance makes getInstance build a fresh player, so no state from an
        // earlier test is carried into the checks.
        MusicPlayerManager.instance = null;
        AppStartTest.skipSplash(app, AppStartTest.zhangsan());

        MusicPlayerManager.getInstance().play("5000000001", 0);
        AppStartTest.run(2000);
        assertNotNull(MusicPlayerManager.getInstance().musicDetail);
        assertEquals(1, MusicPlayerManager.getInstance().playStatus);
        assertEquals("5000000001", MusicPlayerManager.getInstance().musicId);
    }
}

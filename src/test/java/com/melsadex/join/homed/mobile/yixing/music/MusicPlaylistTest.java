/*
 * Checks that a music track opened from the favourites list gets a playlist made of that list. The
 * test clears the player manager, logs in and skips the splash, then marks two music ids as
 * favourites through the backend's HTTP interface. It opens MyHomeActivity on its favourites page
 * and clicks the first row whose item has type 5. Once the click has started MusicPlayerActivity,
 * it compares the music ids in the manager's playlist with the two favourites, ignoring their
 * order.
 */
package com.melsadex.join.homed.mobile.yixing.music;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.MyHomeActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** A track opened from the favourites list plays within that list: previous/next step through it. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaylistTest {

    @Test
    public void favouritesListBecomesThePlayersPlaylist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the static instance stops a manager left over from an earlier test in the same
        // run from supplying the playlist read at the end.
        MusicPlayerManager.instance = null;
        AppStartTest.skipSplash(app, AppStartTest.zhangsan());
        for (String id : new String[]{"5000000001", "5000000002"}) {
            // Reading each response to the end makes sure the favourite is stored before the list
            // is opened.
            try (InputStream in = new URL(AppConfig.slaveUrl + "favorite/set?accesstoken="
                    + AppConfig.accessToken + "&id=" + id).openStream()) {
                in.readAllBytes();
            }
        }

        Intent favourites = new Intent(app, MyHomeActivity.class).putExtra("type", 102);
        MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class, favourites).setup().get();
        AppStartTest.run(2000);
        ListView list = (ListView) home.findViewById(R.id.listview);
        int row = 0;
        // The scan has no bound, so a list with no row of type 5 ends the test with an exception
        // rather than an assertion message.
        while (((FavoriteListObject.FavoriteListItem) list.getItemAtPosition(row)).getType() != 5) {
            row++;
        }
        // getChildAt counts from the first visible row, so the view matches adapter position row
        // only while the freshly laid-out list still starts at its top.
        list.performItemClick(list.getChildAt(row), row, 0);
        AppStartTest.follow(home, MusicPlayerActivity.class);

        List<String> playlist = new ArrayList<>();
        for (MusicPlayObject.MusicPlayItem item : MusicPlayerManager.getInstance().playlist) {
            playlist.add(item.music_id);
        }
        // Sorting in natural order makes the check independent of playlist order, but the playlist
        // must still hold exactly these two ids.
        playlist.sort(null);
        assertEquals(List.of("5000000001", "5000000002"), playlist);
    }
}

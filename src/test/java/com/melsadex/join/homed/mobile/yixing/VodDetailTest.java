package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.database.dbHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A film or series opened from its poster on the home page: the detail page under the player. */
@RunWith(RobolectricTestRunner.class)
public class VodDetailTest {
    private static String data;

    /** The stand-in with its full data, on a backend of its own. */
    @BeforeClass
    public static void backend() {
        data = System.getProperty("backend.data");
        System.setProperty("backend.data", "stubs/backend-data.json");
        TestBackend.without();
    }

    @AfterClass
    public static void sharedBackend() {
        if (data == null) {
            System.clearProperty("backend.data");
        } else {
            System.setProperty("backend.data", data);
        }
    }

    /** Finds the view showing the text under root, or null. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            ListAdapter a = list.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                View v = find(a.getView(i, null, list), text);
                if (v != null) {
                    return v;
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Taps the poster named name on the home page and follows the player it opens. */
    VideoView_Movie open(String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppStartTest.notFirstRun(app);
        dbHelper.getInstance(app).saveUser(new UserRow("zhangsan", "50000101", "123456",
                "2026-01-01", "101", null, 6));
        SplashActivity splash = AppStartTest.launch(app);
        AppStartTest.run(3500);
        splash.skipText.performClick();
        MainActivity main = AppStartTest.follow(splash, MainActivity.class);
        AppStartTest.run(2000);
        View poster = find(main.getWindow().getDecorView(), name);
        assertNotNull(name, poster);
        while (!poster.hasOnClickListeners()) {
            poster = (View) poster.getParent();
        }
        poster.performClick();
        AppStartTest.run(1000);
        // every stream plays for 15 seconds; the player's surfaces are ready as on a screen
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        VideoView_Movie movie = AppStartTest.follow(main, VideoView_Movie.class);
        for (SurfaceView surface : new SurfaceView[] {movie.videoSurface, movie.adVideoSurface}) {
            for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(surface.getHolder());
            }
        }
        AppStartTest.run(3000);
        return movie;
    }

    /** A call to the backend stand-in with the app's own session. */
    static String call(String path) throws Exception {
        try (InputStream in = new URL(TestBackend.baseUrl() + path + "&accesstoken=" + AppConfig.accessToken)
                .openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void filmShowsItsDetailAndItsFavouriteButtonsReachTheBackend() throws Exception {
        VideoView_Movie movie = open("你好，李焕英");
        assertEquals("你好，李焕英", ((TextView) movie.findViewById(R.id.video_name)).getText().toString());
        assertNotNull(find(movie.listView, "剧情和剧照"));
        movie.addFavoriteButton.performClick();
        AppStartTest.run(1000);
        assertTrue(call("favorite/get_list?pageidx=1").contains("7000000002"));
        movie.descText.performClick();
        AppStartTest.run(1000);
        assertFalse(call("favorite/get_list?pageidx=1").contains("7000000002"));
    }

    @Test
    public void commentsArePostedAndListedAndPraiseIsCounted() throws Exception {
        VideoView_Movie movie = open("你好，李焕英");
        movie.favoriteIcon.performClick();
        AppStartTest.run(1000);
        assertEquals("1赞", movie.favoriteCount.getText().toString());
        for (String text : new String[] {"", "好看", "感人"}) {
            movie.findViewById(R.id.popview_comment).performClick();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((EditText) popup.findViewById(R.id.input)).setText(text);
            popup.findViewById(R.id.send).performClick();
            AppStartTest.run(1000);
        }
        assertEquals("2评论", movie.commentCountView.getText().toString());
        assertNotNull(find(movie.listView, "感人"));
        assertNotNull(find(movie.listView, "好看"));
    }

    @Test
    public void preRollAdPlaysBeforeTheFilm() {
        VideoView_Movie movie = open("流浪地球");
        assertEquals(VideoView_Movie.STATE.ad_before, movie.playState);
        assertEquals(View.VISIBLE, movie.adVideoSurface.getVisibility());
        assertEquals(1, players.size());
        AppStartTest.run(17000);
        assertEquals(VideoView_Movie.STATE.movie, movie.playState);
        assertEquals(View.GONE, movie.adVideoSurface.getVisibility());
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }
}

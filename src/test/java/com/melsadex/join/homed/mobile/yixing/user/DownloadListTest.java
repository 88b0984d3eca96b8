/*
 * Downloads episodes from the player's download dialog and from the detail list's popup, then
 * checks them in the app's download screen. A local HTTP server receives every request for the
 * video host through a replaced default ProxySelector. Each response declares the full length but
 * sends only the first half, then blocks on the rest semaphore until the test releases a permit,
 * so progress can be checked at 50% before the downloads finish. After each test the previous
 * selector is restored, blocked responses are released and the server is stopped.
 */
package com.melsadex.join.homed.mobile.yixing.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.download.VideoDownloadManager;
import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.MainActivity;
import com.melsadex.join.homed.mobile.yixing.MyHomeActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.SplashActivity;
import com.melsadex.join.homed.mobile.yixing.VideoView_Local;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;
import com.melsadex.join.homed.mobile.yixing.VodDetailTest;
import com.melsadex.join.mobile.service.InitializeService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/** Episodes downloaded in the player show in 我的下载 with their progress, play from there and are deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {
    /**
     * Each file is 2 × 4096 = 8192 bytes, so a download held after the first half is at 50%.
     */
    private static final int HALF = 4096;
    /**
     * JUnit makes a new instance for each test, so this captures whatever selector is the default
     * before the test replaces it.
     */
    private final ProxySelector systemProxies = ProxySelector.getDefault();
    /**
     * Starts with no permits, so every response blocks after its first half until the test
     * releases one permit for it.
     */
    private final Semaphore rest = new Semaphore(0);
    private HttpServer media;

    /** The video host the data names, on this machine: half of each file, the rest when released. */
    private void startMediaHosts() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, and getAddress below
        // reports the port it chose.
        media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Without an executor, exchanges run on the server's own dispatcher thread, so one
        // response blocked on the semaphore would hold up the second download.
        media.setExecutor(Executors.newCachedThreadPool());
        media.createContext("/", ex -> {
            // The full length is declared before any bytes are sent, so the client knows the file
            // size and can count half of it as 50%.
            ex.sendResponseHeaders(200, 2 * HALF);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[HALF]);
                // The flush pushes the first half to the client before the handler blocks.
                out.flush();
                rest.acquireUninterruptibly();
                out.write(new byte[HALF]);
            }
        });
        media.start();
        // An HTTP proxy gets the absolute URL for every request, and the context "/" takes every
        // path, so any video path on that host is served here.
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, media.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only that host is proxied; other hosts connect directly, so backend calls are
                // unaffected.
                return List.of("vod.tvservice.example".equals(uri.getHost()) ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    @After
    public void stopMediaHosts() {
        ProxySelector.setDefault(systemProxies);
        // Releasing ten permits unblocks any response still waiting, for example when a test
        // failed before its own release, so stop does not have to wait on blocked handlers.
        rest.release(10);
        media.stop(0);
    }

    /** Starts the app as zhangsan, with its start-up service run, and skips the splash. */
    private SplashActivity start(Application app) throws IOException {
        // The hosts start first, so the selector is in place before anything the app starts can
        // download.
        startMediaHosts();
        AppStartTest.onWifi(app);
        // The next started service the app recorded is handed to InitializeService, and its intent
        // is handled on this thread.
        Robolectric.buildIntentService(InitializeService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        return AppStartTest.skipSplash(app, AppStartTest.zhangsan());
    }

    @Test
    public void twoEpisodesFromThePlayerShowPlayAndAreDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start(app);

        // the player as a search result opens it, and its download dialog
        VideoView_Movie player = Robolectric.buildActivity(VideoView_Movie.class, new Intent(app, VideoView_Movie.class)
                .putExtra("type", 98).putExtra("series_id", "7000000005").putExtra("action_param", 14L)).setup().get();
        AppStartTest.run(2000);
        player.findViewById(R.id.video_download).performClick();
        AppStartTest.run(500);
        // The download dialog is the fragment tagged "6", and the first child of each cell in the
        // first episode row is what gets clicked.
        View dialog = player.getSupportFragmentManager().findFragmentByTag("6").getView();
        ListView episodes = (ListView) dialog.findViewById(R.id.listview);
        ViewGroup row = (ViewGroup) episodes.getAdapter().getView(0, null, episodes);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // After this pause both episodes are queued. The row is then rebuilt from the adapter, so
        // the repeated tap acts on its current state, and the task count must stay at 2.
        AppStartTest.run(1000);
        // a queued episode tapped again is not queued twice
        row = (ViewGroup) episodes.getAdapter().getView(0, null, episodes);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        AppStartTest.run(1000);
        assertEquals(2, VideoDownloadManager.getInstance().getAllTasks().size());

        // layout in the dialog leads to MyHomeActivity, where both episodes count as downloading.
        dialog.findViewById(R.id.layout).performClick();
        MyHomeActivity downloads = AppStartTest.follow(player, MyHomeActivity.class);
        AppStartTest.run(1500);
        TextView downloading = (TextView) downloads.findViewById(R.id.downloading_textview);
        assertEquals("正在下载(2)", downloading.getText().toString());
        ListView list = (ListView) downloads.findViewById(R.id.offline_listview);
        View first = list.getAdapter().getView(0, null, list);
        // The first row has 4096 of 8192 bytes, which is 50.
        assertEquals(50, ((ProgressBar) first.findViewById(R.id.progress)).getProgress());

        // Two permits let both blocked responses send their second half.
        rest.release(2);
        AppStartTest.run(2000);
        TextView downloaded = (TextView) downloads.findViewById(R.id.downloaded_textview);
        downloaded.performClick();
        AppStartTest.run(200);
        assertEquals("已完成(2)", downloaded.getText().toString());
        // Clicking the first finished row must start VideoView_Local on a file holding all 8192
        // bytes.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent play = shadowOf(downloads).getNextStartedActivity();
        assertEquals(VideoView_Local.class.getName(), play.getComponent().getClassName());
        File file = new File(play.getStringExtra("filePath"));
        assertEquals(2 * HALF, file.length());
        VideoView_Local local = Robolectric.buildActivity(VideoView_Local.class, play).setup().get();
        // episodes 1000000031.. are 琅琊榜 第1集..
        assertEquals("琅琊榜 第" + (Long.parseLong(play.getStringExtra("video_id")) - 1000000030L) + "集",
                ((TextView) local.findViewById(R.id.video_name)).getText().toString());

        // Edit mode, select all and delete must remove the file, the count from the finished tab's
        // label, every task and every row of the records table.
        downloads.findViewById(R.id.toolbar_right).performClick();
        downloads.findViewById(R.id.allSelect).performClick();
        downloads.findViewById(R.id.delete).performClick();
        AppStartTest.run(200);
        assertFalse(file.exists());
        assertEquals("已完成", downloaded.getText().toString());
        assertTrue(VideoDownloadManager.getInstance().getAllTasks().isEmpty());
        assertEquals(0, VideoDownloadManager.getInstance().dbHelper.getReadableDatabase()
                .rawQuery("select * from records", null).getCount());
    }

    @Test
    public void episodesChosenInTheDetailListAreDownloadedInMyDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Follows the splash to the main screen before the detail list is reached through
        // VodDetailTest.tap.
        Activity main = AppStartTest.follow(start(app), MainActivity.class);
        AppStartTest.run(2000);
        Activity series = VodDetailTest.tap(main, "电视剧");
        AppStartTest.run(2000);
        VideoView_Movie player = (VideoView_Movie) VodDetailTest.tap(series, "琅琊榜");
        AppStartTest.run(2000);
        ListView detail = (ListView) player.findViewById(R.id.listView);
        // add_download in the first row of the player's detail list opens a popup. Its first
        // episode row is tapped on cells 0 and 2, and more_count must then show 2.
        detail.getAdapter().getView(0, null, detail).findViewById(R.id.add_download).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ListView episodes = (ListView) popup.findViewById(R.id.listview);
        ViewGroup row = (ViewGroup) episodes.getAdapter().getView(0, null, episodes);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) row.getChildAt(2)).getChildAt(0).performClick();
        AppStartTest.run(1000);
        assertEquals("2", ((TextView) popup.findViewById(R.id.more_count)).getText().toString());

        popup.findViewById(R.id.layout).performClick();
        MyHomeActivity downloads = AppStartTest.follow(player, MyHomeActivity.class);
        // The permits are released before waiting, so both downloads can finish within the two
        // seconds.
        rest.release(2);
        AppStartTest.run(2000);
        TextView downloaded = (TextView) downloads.findViewById(R.id.downloaded_textview);
        downloaded.performClick();
        AppStartTest.run(200);
        assertEquals("已完成(2)", downloaded.getText().toString());
    }
}

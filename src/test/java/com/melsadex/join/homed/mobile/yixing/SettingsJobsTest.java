/*
 * Exercises the settings screen reached from the my tab: clearing the image cache, the update
 * screen and its download, the feedback form with chosen pictures, the rows that open
 * ChangeInfoActivity pages, and the developer domain setting. Each test enters through
 * openSettings, and row builds a fresh row view from the settings list's adapter, so adapter
 * positions decide which entry is meant. openUpdate puts a downloads provider package in the
 * shadow package manager before opening the update screen. pictures registers a stub MediaStore
 * provider that lists the given files for the album.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import cn.melsadex.android.net.imgcache.ImageCache;
import com.melsadex.join.homed.api.FileSizeUtil;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.yixing.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.photo.AlbumActivity;

/** The jobs of the settings page (the my tab's 设置), each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** The app's start, the my tab, then its 设置 entry. */
    static MyHomeActivity openSettings() {
        // Title view 4 is the my tab, whose fragment is tagged tab4, and the fourth child of its
        // grid is the 设置 entry.
        MainActivity main = HomeJobsTest.start();
        main.titleViews.get(4).performClick();
        AppStartTest.run(500);
        ViewGroup grid = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("tab4").getView()
                .findViewById(R.id.WeightGridLayout);
        grid.getChildAt(3).performClick();
        MyHomeActivity settings = AppStartTest.follow(main, MyHomeActivity.class);
        AppStartTest.run(500);
        return settings;
    }

    /**
     * Each call makes a new view with no recycled one, so its text reflects the adapter's data at
     * that moment. Clicking it fires only listeners set on the view itself, never the list's
     * item-click listener, because the list does not display this view.
     */
    static View row(MyHomeActivity settings, int position) {
        ListView list = (ListView) settings.findViewById(R.id.set_list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void clearingTheCacheEmptiesTheImageCache() {
        Application app = RuntimeEnvironment.getApplication();
        ImageCache cache = ImageCache.getInstance(app);
        // Two entries written through the disk cache should give exactly two files in the images
        // folder; the checks below count that folder.
        cache.addBitmapToDiskCache("http://img.example/a.jpg", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        cache.addBitmapToDiskCache("http://img.example/b.jpg", Bitmap.createBitmap(30, 40, Bitmap.Config.RGB_565));
        File images = new File(app.getCacheDir(), "images");
        assertEquals(2, images.listFiles().length);
        MyHomeActivity settings = openSettings();
        TextView size = (TextView) row(settings, 7).findViewById(R.id.setitem_info);
        // While files remain, the size label must not start with "0"; "0KB", for example, would
        // fail.
        assertTrue(size.getText().toString(), !size.getText().toString().startsWith("0"));
        row(settings, 7).performClick(); // 清空系统缓存
        DialogFragment ask = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("clearcache");
        // Cancelling first proves that only the confirm button deletes: both files must still be
        // there.
        ask.getView().findViewById(R.id.dialog_left).performClick(); // 取消
        assertEquals(2, images.listFiles().length);
        row(settings, 7).performClick();
        ask = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("clearcache");
        ask.getView().findViewById(R.id.dialog_right).performClick(); // 确定
        // After confirming, the label reads "0KB" straight away and the images folder is empty.
        assertEquals("0KB", ((TextView) row(settings, 7).findViewById(R.id.setitem_info)).getText().toString());
        assertEquals(0, images.listFiles().length);
        // counted again on resume, the cache holds nothing but Glide's own disk cache, which the row never clears
        settings.getSupportFragmentManager().findFragmentById(R.id.my_home_holder).onResume();
        // The expected text is FileSizeUtil's formatted size of that folder, so the check holds
        // whatever size it has.
        assertEquals(FileSizeUtil.getFormattedSize(new File(app.getCacheDir(), "image_manager_disk_cache")),
                ((TextView) row(settings, 7).findViewById(R.id.setitem_info)).getText().toString());
    }

    /** The update screen, opened from the version row, with the system's download manager installed. */
    private static UpdateActivity openUpdate(Application app) {
        // An otherwise empty PackageInfo under the downloads provider's package name makes the
        // package manager report that package as installed before the update screen opens.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        MyHomeActivity settings = openSettings();
        row(settings, 8).performClick(); // 当前版本
        UpdateActivity update = AppStartTest.follow(settings, UpdateActivity.class);
        AppStartTest.run(1000);
        return update;
    }

    @Test
    public void versionRowOffersTheNewerVersionAndDownloadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateActivity update = openUpdate(app);
        WebView page = (WebView) update.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The web view must have loaded website/index.htm from the test backend.
        assertEquals(TestBackend.baseUrl() + "website/index.htm", shadowOf(page).getLastLoadedUrl());
        Button button = (Button) update.findViewById(R.id.update_button);
        assertEquals("更新", button.getText().toString());
        button.performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id is read from the AppUpdate preferences under download_id; with the
        // default of -1 no request would be found and the lookup would fail.
        Uri apk = shadowOf(shadowOf(manager).getRequest(
                app.getSharedPreferences("AppUpdate", 0).getLong("download_id", -1))).getUri();
        assertEquals(TestBackend.baseUrl() + "HomedMobile.apk", apk.toString());
        // Fetching the request's URL shows that the backend really serves the package, 65536 bytes
        // long.
        try (InputStream in = new URL(apk.toString()).openStream()) {
            assertEquals(65536, in.readAllBytes().length);
        }

        // once that version is installed there is nothing newer
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        // The new screen is built without an intent, after the app's versionCode was set to 2 just
        // above. Its result view must show, and the button must switch from 更新 to 检查更新.
        update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        AppStartTest.run(1000);
        assertEquals(View.VISIBLE, update.findViewById(R.id.view_result).getVisibility());
        assertEquals("检查更新", ((Button) update.findViewById(R.id.update_button)).getText().toString());
    }

    @Test
    public void aFailedUpdateDownloadIsStartedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        UpdateActivity update = openUpdate(app);
        Button button = (Button) update.findViewById(R.id.update_button);
        button.performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // first is the id the first click saved; its request is then marked failed in the shadow
        // manager.
        long first = app.getSharedPreferences("AppUpdate", 0).getLong("download_id", -1);
        // the download fails (the Wi-Fi went away); 更新 again starts it anew
        shadowOf(shadowOf(manager).getRequest(first)).setStatus(DownloadManager.STATUS_FAILED);
        button.performClick();
        long second = app.getSharedPreferences("AppUpdate", 0).getLong("download_id", -1);
        // A different id means a new request was enqueued instead of the failed one being reused,
        // and it still points at the same package URL.
        assertTrue(second != first);
        assertEquals(TestBackend.baseUrl() + "HomedMobile.apk",
                shadowOf(shadowOf(manager).getRequest(second)).getUri().toString());
    }

    /** The device's picture store (MediaStore) holding the given pictures. */
    static void pictures(File... files) {
        // A provider whose query alone returns data; the other operations return null or 0 and
        // change nothing.
        ContentProvider media = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(projection);
                // Rows are returned only when the URI path ends in /media; any other query gets an
                // empty cursor with the requested columns. Each row puts i + 1 in the first
                // requested column and the file path in the DATA column, and leaves the other
                // columns null. With two files, for example, ids 1 and 2 carry the paths a.jpg and
                // b.jpg.
                for (int i = 0; uri.getPath().endsWith("/media") && i < files.length; i++) {
                    Object[] row = new Object[projection.length];
                    row[0] = i + 1;
                    row[Arrays.asList(projection).indexOf(MediaStore.Images.Media.DATA)] = files[i].getPath();
                    c.addRow(row);
                }
                return c;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        // Registered through the shadow resolver under MediaStore's authority, so the album's
        // picture queries in this test reach the stub.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    @Test
    public void feedbackCarriesTheChosenPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File[] files = {new File(app.getFilesDir(), "a.jpg"), new File(app.getFilesDir(), "b.jpg")};
        for (File f : files) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Both files come from the same bitmap settings and quality, so each uploaded copy
                // can be compared with the length of files[0].
                Bitmap.createBitmap(20, 10, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        pictures(files);
        dbHelper.getInstance(app).saveUser(new UserRow("zhangsan", "50000101", "123456",
                "2026-01-01", "101", null, 6));
        MyHomeActivity settings = openSettings();
        row(settings, 10).performClick(); // 意见反馈
        // The form is built from the intent the settings screen started, and its controller is
        // kept so the form can be paused and resumed around the album.
        ActivityController<ChangeInfoActivity> form = Robolectric.buildActivity(ChangeInfoActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        com.melsadex.join.homed.mobile.yixing.setting.FeedBackFragment feedback = (com.melsadex.join.homed.mobile.yixing.setting.FeedBackFragment) form.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_changeinfo);
        View page = feedback.getView();
        page.findViewById(R.id.submit).performClick();
        // Submitting with no text is refused first, with the empty-content message.
        assertEquals("意见内容不能为空，请重新输入！", MessageDialog.message);

        GridView grid = (GridView) page.findViewById(R.id.noScrollgridview);
        // With no picture chosen yet, adapter position 0 is the add cell.
        grid.getAdapter().getView(0, null, grid).performClick(); // the add cell
        // The form is paused as it would be with the album in front of it.
        form.pause();
        AlbumActivity album = AppStartTest.follow(form.get(), AlbumActivity.class);
        GridView pictures = (GridView) album.findViewById(R.id.myGrid);
        for (int i = 0; i < 2; i++) {
            pictures.getAdapter().getView(i, null, pictures).findViewById(R.id.toggle_button).performClick();
        }
        album.findViewById(R.id.title_right).performClick(); // 完成
        form.resume(); // the form is made again, with the chosen pictures
        feedback = (com.melsadex.join.homed.mobile.yixing.setting.FeedBackFragment) form.get()
                .getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo);
        page = feedback.getView();
        grid = (GridView) page.findViewById(R.id.noScrollgridview);
        // Three cells: the two chosen pictures plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) page.findViewById(R.id.input_feedback)).setText("回看时画面卡顿");
        ((EditText) page.findViewById(R.id.input_mail)).setText("zhangsan@example.com");
        page.findViewById(R.id.submit).performClick();
        AppStartTest.run(2000);
        assertEquals("反馈成功，您的意见我们将尽快处理！", MessageDialog.message);
        // picUrls must hold one URL per chosen picture. Each must lie under httpdocsup/suggestion/
        // on the test backend and serve exactly as many bytes as the source JPEG.
        assertEquals(2, feedback.picUrls.size());
        for (String url : feedback.picUrls) {
            assertTrue(url, url.startsWith(TestBackend.baseUrl() + "httpdocsup/suggestion/"));
            try (InputStream in = new URL(url).openStream()) {
                assertEquals(files[0].length(), in.readAllBytes().length);
            }
        }
    }

    @Test
    public void rowsOpenTheirPages() {
        MyHomeActivity settings = openSettings();
        // Each pair is a row position and the type extra its intent must carry; row 9, for
        // example, must open type 6. getNextStartedActivity removes each intent from the queue, so
        // one click's intent is never checked against the next row.
        int[][] rows = {{9, 6}, {10, 7}, {11, 8}, {12, 9}, {14, 13}}; // row, ChangeInfoActivity type
        for (int[] r : rows) {
            row(settings, r[0]).performClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(ChangeInfoActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(r[1], next.getIntExtra("type", 0));
        }
        // Row 8 is the one row here that opens UpdateActivity instead of ChangeInfoActivity.
        row(settings, 8).performClick();
        assertEquals(UpdateActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDomainIsKeptForTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        MyHomeActivity settings = openSettings();
        row(settings, 14).performClick(); // 开发人员选项
        ChangeInfoActivity developer = AppStartTest.follow(settings, ChangeInfoActivity.class);
        ((EditText) developer.findViewById(R.id.input_pwd)).setText("214365");
        developer.findViewById(R.id.check_pwd).performClick();
        ListView options = (ListView) developer.findViewById(R.id.set_list);
        options.getAdapter().getView(2, null, options).performClick(); // 设置域名
        ChangeInfoActivity domain = AppStartTest.follow(developer, ChangeInfoActivity.class);
        // Confirming with an empty domain must be refused with the empty-domain message before a
        // real domain is entered.
        domain.findViewById(R.id.check_domain).performClick();
        assertEquals("域名修改失败:域名不能为空", MessageDialog.message);
        ((EditText) domain.findViewById(R.id.input_domain)).setText("tv.example");
        domain.findViewById(R.id.check_domain).performClick();
        MobileConfig.initSetPreferences(app);
        assertEquals("http://slave.tv.example/", MobileConfig.SERVER_SLAVE);
        assertEquals("http://access.tv.example/", MobileConfig.SERVER_ACCESS);
    }
}

package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import cn.melsadex.android.net.imgcache.ImageCache;

/** The jobs of the settings page (the my tab's 设置), each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** The app's start, the my tab, then its 设置 entry. */
    static MyHomeActivity openSettings() {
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

    static View row(MyHomeActivity settings, int position) {
        ListView list = (ListView) settings.findViewById(R.id.set_list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void clearingTheCacheEmptiesTheImageCache() {
        Application app = RuntimeEnvironment.getApplication();
        ImageCache cache = ImageCache.getInstance(app);
        cache.addBitmapToDiskCache("http://img.example/a.jpg", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        cache.addBitmapToDiskCache("http://img.example/b.jpg", Bitmap.createBitmap(30, 40, Bitmap.Config.RGB_565));
        File images = new File(app.getCacheDir(), "images");
        assertEquals(2, images.listFiles().length);
        MyHomeActivity settings = openSettings();
        TextView size = (TextView) row(settings, 7).findViewById(R.id.setitem_info);
        assertTrue(size.getText().toString(), size.getText().toString().endsWith("KB"));
        row(settings, 7).performClick(); // 清空系统缓存
        DialogFragment ask = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("clearcache");
        ask.getView().findViewById(R.id.dialog_left).performClick(); // 取消
        assertEquals(2, images.listFiles().length);
        row(settings, 7).performClick();
        ask = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("clearcache");
        ask.getView().findViewById(R.id.dialog_right).performClick(); // 确定
        assertEquals("0KB", ((TextView) row(settings, 7).findViewById(R.id.setitem_info)).getText().toString());
        assertEquals(0, images.listFiles().length);
    }

    @Test
    public void versionRowOffersTheNewerVersionAndDownloadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system's download manager
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        MyHomeActivity settings = openSettings();
        row(settings, 8).performClick(); // 当前版本
        UpdateActivity update = AppStartTest.follow(settings, UpdateActivity.class);
        AppStartTest.run(1000);
        WebView page = (WebView) update.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(TestBackend.baseUrl() + "website/index.htm", shadowOf(page).getLastLoadedUrl());
        Button button = (Button) update.findViewById(R.id.update_button);
        assertEquals("更新", button.getText().toString());
        button.performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri apk = shadowOf(shadowOf(manager).getRequest(
                app.getSharedPreferences("AppUpdate", 0).getLong("download_id", -1))).getUri();
        assertEquals(TestBackend.baseUrl() + "HomedMobile.apk", apk.toString());
        try (InputStream in = new URL(apk.toString()).openStream()) {
            assertEquals(65536, in.readAllBytes().length);
        }

        // once that version is installed there is nothing newer
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        AppStartTest.run(1000);
        assertEquals(View.VISIBLE, update.findViewById(R.id.view_result).getVisibility());
        assertEquals("检查更新", ((Button) update.findViewById(R.id.update_button)).getText().toString());
    }
}

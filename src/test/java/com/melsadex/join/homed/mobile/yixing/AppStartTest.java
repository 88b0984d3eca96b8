package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.ad.AdWebViewActivity;
import com.melsadex.join.mobile.receiver.UserResponseProxy;

import cn.melsadex.android.net.cache.JSONApiHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a person would: the launcher intent of the manifest opens the splash screen,
 * which leads on to the main screen. The last test saves a picture of the screen it reaches under
 * target/ (run it alone with: mvn test -Dtest=AppStartTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private Application app;

    @BeforeClass
    public static void backend() {
        TestBackend.without();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper for the given time while background network calls come back. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the tap, then the step while the answers to the calls that the tap made are held, then lets them through. */
    public static void answeredAfter(Runnable tap, Runnable step) {
        UserResponseProxy accounts = new UserResponseProxy(RuntimeEnvironment.getApplication());
        CountDownLatch done = new CountDownLatch(1);
        JSONApiHelper.setResponseProxy(new JSONApiHelper.ResponseProxy() {
            @Override
            public boolean handleResponse(String content, boolean isCache, String cacheKey) {
                try {
                    done.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return accounts.handleResponse(content, isCache, cacheKey);
            }
        });
        try {
            tap.run();
            step.run();
        } finally {
            done.countDown();
            JSONApiHelper.setResponseProxy(accounts);
        }
        run(2000);
    }

    public static SplashActivity launch(Application app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /** zhangsan's stored login, the user most tests start as. */
    public static UserRow zhangsan() {
        return new UserRow("zhangsan", "50000101", "123456", "2026-01-01", "101", null, 6);
    }

    /** Starts the app with storage and phone permissions, the guide seen and the given stored user (or none), and skips the ads. */
    public static SplashActivity skipSplash(Application app, UserRow user) {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        notFirstRun(app);
        if (user != null) {
            dbHelper.getInstance(app).saveUser(user);
        }
        SplashActivity splash = launch(app);
        run(3500);
        splash.skipText.performClick();
        return splash;
    }

    /** As skipSplash, then the main screen the splash opens, after a second. */
    public static MainActivity mainScreen(Application app, UserRow user) {
        MainActivity main = follow(skipSplash(app, user), MainActivity.class);
        run(1000);
        return main;
    }

    /** Follows the activity that the given one started, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, next != null);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(expected, next).setup();
        return c.get();
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", name);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** The device is on Wi-Fi, as the players and the phone-number pages check. */
    public static void onWifi(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The guide pages were seen on an earlier run of this version. */
    public static void notFirstRun(Application app) {
        app.getSharedPreferences("sp_welcome_yixing", 0).edit()
                .putBoolean("is_frist_1.0", false).commit();
    }

    @Test
    public void laterRunCountsDownTheAdsAndSkipGoesToMainScreen() {
        notFirstRun(app);
        SplashActivity splash = launch(app);
        run(3500);
        assertEquals(View.GONE, splash.welcomeView.getVisibility());
        assertEquals(View.VISIBLE, splash.adFlipper.getVisibility());
        assertEquals(2, splash.adFlipper.getChildCount());
        assertEquals(View.VISIBLE, splash.skipText.getVisibility());
        // two ads of 3 seconds each
        assertEquals("6 跳过广告>>", splash.skipText.getText().toString());
        run(1000);
        assertEquals("5 跳过广告>>", splash.skipText.getText().toString());
        splash.skipText.performClick();
        follow(splash, MainActivity.class);
    }

    @Test
    public void adCountdownEndsOnTheMainScreen() {
        notFirstRun(app);
        SplashActivity splash = launch(app);
        run(3500);
        run(6000);
        assertTrue(splash.isFinishing());
        follow(splash, MainActivity.class);
    }

    @Test
    public void clickOnAnAdOpensItsPage() {
        notFirstRun(app);
        SplashActivity splash = launch(app);
        run(3500);
        splash.adFlipper.getCurrentView().performClick();
        AdWebViewActivity page = follow(splash, AdWebViewActivity.class);
        assertEquals("http://apps.tvservice.example/zisha.html",
                page.getIntent().getStringExtra("ad_url"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedUserIsLoggedInAutomatically() {
        notFirstRun(app);
        dbHelper.getInstance(app).saveUser(zhangsan());
        SplashActivity splash = launch(app);
        run(3500);
        assertEquals(50000101L, AppConfig.userId);
        splash.skipText.performClick();
        follow(splash, MainActivity.class);
    }

    /** Starts the app with the given stored user, whose automatic login ends on the login screen. */
    private void sentToLogin(UserRow user) {
        notFirstRun(app);
        dbHelper.getInstance(app).saveUser(user);
        SplashActivity splash = launch(app);
        run(3500);
        follow(splash, LoginActivity.class);
    }

    @Test
    public void storedUserWithAWrongPasswordIsSentToLogin() {
        sentToLogin(new UserRow("zhangsan", "50000101", "wrong", "2026-01-01", "101", null, 6));
    }

    @Test
    public void storedUserOutsideHerLoginTimesIsSentToLogin() {
        // zhangxiaomei may log in 16:00-21:00; the zone puts local time now at about 04:00, and
        // her id is still set from a login the evening before
        TimeZone zone = TimeZone.getDefault();
        long userId = AppConfig.userId;
        long minutes = Math.floorMod(16 * 60 - System.currentTimeMillis() / 60000, 24 * 60) - 12 * 60;
        TimeZone.setDefault(new SimpleTimeZone((int) minutes * 60000, "early"));
        AppConfig.userId = 50000102L;
        try {
            sentToLogin(new UserRow("zhangxiaomei", "50000102", "111111", "2026-01-01", "101", null, 6));
        } finally {
            TimeZone.setDefault(zone);
            AppConfig.userId = userId;
        }
    }

    @Test
    public void firstRunShowsGuideThenMainScreen() throws Exception {
        SplashActivity splash = launch(app);
        run(1000);
        assertEquals(View.VISIBLE, splash.welcomeView.getVisibility());
        assertEquals(4, splash.viewPager.getAdapter().getCount());
        splash.viewPager.setCurrentItem(3, false);
        run(200);
        View enter = splash.viewPager.findViewById(R.id.splash_text);
        // the last page's button is the one that shows
        for (int i = 0; i < splash.viewPager.getChildCount(); i++) {
            View t = splash.viewPager.getChildAt(i).findViewById(R.id.splash_text);
            if (t.getVisibility() == View.VISIBLE) {
                enter = t;
            }
        }
        enter.performClick();
        MainActivity main = follow(splash, MainActivity.class);
        run(2000);
        screenshot(main, "start-main.png");
    }
}

/*
 * Runs the app's own backend calls under Robolectric against the server that TestBackend provides,
 * and parses each reply into the app's entity classes. Every request is asynchronous. The await
 * helper sleeps and then drains the main looper until a listener has recorded an answer, so
 * callbacks posted back to the main thread actually run. Calls read the token from
 * AppConfig.accessToken, which is static and shared, so a test that needs an account calls
 * loggedIn first. The expired-token test also reloads the saved session into AppConfig and
 * MobileConfig, so that the response proxy has an account to log out.
 */
package com.melsadex.join.homed.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.helper.AutoLoginHandler;
import com.melsadex.join.homed.mobile.yixing.helper.LoginRetryListener;
import com.melsadex.join.homed.mobile.yixing.TestBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The app's own backend calls (ApiManager, LoginManager, JSONApiHelper with the app's URLs) against
 * the backend stand-in, with the replies parsed into the app's entity classes.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {
    private Application app;

    @BeforeClass
    public static void backend() {
        // Runs once for the class, so every test uses the same backend and sees what earlier tests
        // left on it, such as favourites.
        TestBackend.without();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before each test, because Robolectric gives each test a fresh application with
        // its own permission state.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper until the condition holds, while background calls come back. */
    private static void await(BooleanSupplier done) {
        // The whole wait is limited to 20 seconds; past that the assertion fails the test instead
        // of letting it hang.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The main looper does not run posted work on its own here, so each pass drains it;
            // the sleep gives the background threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Makes a JSONApiHelper call and returns what its listener got. */
    private static String call(Consumer<StringResponseListener> request) {
        List<String> reply = new ArrayList<>();
        // The list works as an effectively final holder the listener can fill. Only the first
        // reply is returned, and any later ones are ignored.
        request.accept(reply::add);
        await(() -> !reply.isEmpty());
        return reply.get(0);
    }

    private static int ret(String reply) throws Exception {
        // A missing reply fails with a clear message before JSONObject would throw on null; a
        // reply that is not JSON still throws JSONException.
        assertNotNull("no reply", reply);
        return new JSONObject(reply).getInt("ret");
    }

    /** Logs in as LoginActivity does (account type 2) and returns the parsed reply. */
    private Logininfo login(String user, String password) {
        List<Object> reply = new ArrayList<>();
        // The callback records data whether ok is true or false, so a refused login also ends the
        // wait and comes back as a Logininfo.
        ApiManager.login(app, "yuj", 2, user, password, "", Logininfo.class, (ok, data) -> reply.add(data));
        await(() -> !reply.isEmpty());
        return (Logininfo) reply.get(0);
    }

    /** Logs in and keeps the token where the app's calls read it. */
    private void loggedIn() {
        Logininfo info = login("zhangsan", "123456");
        assertEquals(0, info.getRet());
        // Copied here because favourites() and the ApiManager calls read the token from AppConfig,
        // not from the reply.
        AppConfig.accessToken = info.getAccess_token();
    }

    private FavoriteListObject favourites() {
        // as the favourites screen (user.FavoriteListFragment) asks for them
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("pageidx", "1");
        // A page size of 200 puts every favourite the tests add on page 1, so contains() never has
        // to page.
        params.put("pagenum", "200");
        params.put("type", "2|4|5|21");
        String reply = call(l -> JSONApiHelper.callJSONAPI(app, JSONApiHelper.CallbackType.ForceUpdate,
                AppConfig.slaveUrl + "favorite/get_list", params, l));
        // A plain Gson is used, not one limited to @Expose fields, so every field of the reply is
        // read.
        return new GsonBuilder().create().fromJson(reply, FavoriteListObject.class);
    }

    private static boolean contains(FavoriteListObject list, String id) {
        // A list that is absent from the reply counts as not containing the id.
        if (list.getFavoriteList() != null) {
            for (FavoriteListObject.FavoriteListItem item : list.getFavoriteList()) {
                if (id.equals(item.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<String> search(String keyword, int page, int size) {
        String reply = call(l -> ApiManager.searchByKeyword(keyword, "0", page, size, null, null, l));
        SearchListObject result = new GsonBuilder().create().fromJson(reply, SearchListObject.class);
        assertEquals(0, result.getRet());
        List<String> names = new ArrayList<>();
        for (SearchListObject.SearchProgItem item : result.getList()) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void loginWithTheRightPasswordGivesTokenAndUserId() {
        Logininfo info = login("zhangsan", "123456");
        assertEquals(0, info.getRet());
        assertFalse(info.getAccess_token() == null || info.getAccess_token().isEmpty());
        assertEquals("50000101", info.getUser_id());
    }

    @Test
    public void wrongPasswordIsRefusedAsTheSplashScreenChecksIt() {
        List<Object[]> results = new ArrayList<>();
        AutoLoginHandler handler = new AutoLoginHandler(
                (result, user, pwd) -> results.add(new Object[] {result, user, pwd}));
        List<Logininfo> reply = new ArrayList<>();
        LoginRetryListener appListener = new LoginRetryListener(handler, "zhangsan", "654321");
        ApiManager.login(app, "yuj", 2, "zhangsan", "654321", "", Logininfo.class, (ok, data) -> {
            reply.add((Logininfo) data);
            appListener.onResponse(ok, data);
        });
        // The wait is on the handler's result, not on reply, because the handler reports only
        // after the listener has handled the raw reply.
        await(() -> !results.isEmpty());
        assertEquals(9041, reply.get(0).getRet());
        // The handler reports result 1 for this refused login, with the user name it was given.
        assertEquals(1, results.get(0)[0]);
        assertEquals("zhangsan", results.get(0)[1]);
        assertEquals("用户名或密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestLoginLoadsTheProgramTypeTree() {
        List<Boolean> done = new ArrayList<>();
        LoginManager.getInstance(app).login(new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                done.add(true);
            }

            @Override
            public void onLoginFailed() {
                done.add(false);
            }
        });
        await(() -> !done.isEmpty());
        assertTrue("guest login failed", done.get(0));
        // The type tree arrives after the login callback, so it is awaited separately before any
        // lookups.
        await(() -> BaseApplication.sApp.typeRoot != null);
        // and the profile, whose late answer would otherwise reach the next test's app
        await(() -> app.getSharedPreferences(AppConfig.appKey, 0).contains("showname"));
        assertEquals("全部", BaseApplication.sApp.typeRoot.getName());
        assertEquals("直播", BaseApplication.getChildByLabel(1).getName());
        assertEquals("监控", BaseApplication.getChildByContentType(9).getName());
        List<String> films = new ArrayList<>();
        for (TypeChildren child : BaseApplication.findTypeChildren("电影").getChildren()) {
            films.add(child.getName());
        }
        assertEquals(List.of("动作", "喜剧", "剧情"), films);
    }

    @Test
    public void searchFindsOnlyMatchingItemsPageByPage() {
        loggedIn();
        // With a page size of 10, both matches come back on page 1, in this order.
        List<String> all = search("CCTV", 1, 10);
        assertEquals(List.of("CCTV-1 综合", "CCTV-5 体育"), all);
        // Pages 1 and 2 of size 1 must give different items, each of which is in the full list.
        List<String> first = search("CCTV", 1, 1);
        List<String> second = search("CCTV", 2, 1);
        assertEquals(1, first.size());
        assertEquals(1, second.size());
        assertFalse(first.equals(second));
        assertTrue(all.containsAll(first) && all.containsAll(second));
    }

    @Test
    public void favouriteIsListedUntilCancelled() throws Exception {
        loggedIn();
        String id = "7000000001";
        // A false first argument adds the favourite, and true (below) cancels it; each step checks
        // the list the favourites screen would load.
        assertEquals(0, ret(call(l -> ApiManager.setFavorite(false, id, l))));
        assertTrue(contains(favourites(), id));
        assertEquals(0, ret(call(l -> ApiManager.setFavorite(true, id, l))));
        assertFalse(contains(favourites(), id));
    }

    @Test
    public void expiredTokenLogsTheAccountOutToAGuestSession() throws Exception {
        // an account session whose token the server no longer knows
        app.getSharedPreferences(AppConfig.appKey, 0).edit().putInt("login", 1).putInt("identity", 1)
                .putLong("userid", 50000101L).putString("access_token", "expired").commit();
        // The session was written straight to the preferences, so both config holders are reloaded
        // to pick up the expired token.
        AppConfig.loadUserConfig(app, false);
        MobileConfig.initHomedPreferences(app, false);
        // The stored user row gives the logout step a row whose state it can reset.
        dbHelper.getInstance(app).saveUser(new UserRow("zhangsan", "50000101", "123456",
                "2026-01-01", "101", null, 6));

        // The reply code is 9022, one of the account errors that UserResponseProxy handles.
        assertEquals(9022, ret(call(l -> ApiManager.setFavorite(false, "7000000001", l))));

        // UserResponseProxy marks the stored user logged out and logs in as a guest
        await(() -> AppConfig.loginState == 0 && MobileConfig.islogin == 0);
        // State 0 in the user row means the stored user is now marked logged out.
        assertEquals(0, dbHelper.getInstance(app).getUser("50000101").state);
        assertFalse("expired".equals(AppConfig.accessToken));
        // The guest token must reach both AppConfig and MobileConfig, because different calls read
        // different holders.
        assertEquals(AppConfig.accessToken, MobileConfig.access_token);
        // The same favourites call now succeeds with the guest token.
        assertEquals(0, favourites().getRet());
    }
}

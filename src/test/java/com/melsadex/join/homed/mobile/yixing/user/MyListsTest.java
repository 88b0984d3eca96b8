/*
 * Covers the 我的 lists (favourites, watch history and bookings) of the my-home screen, each test
 * logged in as a user whose backend lists other tests leave alone. Tests seed the backend through
 * FavoriteEventOpenTest.call. They open a list through a cell of the 我的 tab's grid, or for
 * bookings by starting MyHomeActivity with type 104, then delete rows by swipe or in edit mode and
 * compare the ids the backend keeps with what the list shows. Row ids are read by reflection from
 * each adapter item, so one helper serves the lists' different item classes, and booking day
 * headers are dropped by their texts. Several tests swipe without waiting, to check what taps,
 * select-all and late answers do while a delete is still pending.
 */
package com.melsadex.join.homed.mobile.yixing.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.MainActivity;
import com.melsadex.join.homed.mobile.yixing.MyHomeActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** 我的: favourites, watch history and bookings, as zhangxiaomei, whose lists no other test touches. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
    /**
     * The main screen of the user that the test logged in; openMy and openBookings start their
     * screens from it.
     */
    private MainActivity main;

    private void start() {
        Application app = RuntimeEnvironment.getApplication();
        main = AppStartTest.mainScreen(app, new UserRow("zhangxiaomei", "50000102", "111111",
                "2026-01-01", "101", null, 6));
    }

    /** Three videos played to 60 s: what the history cases list. */
    private static void played() throws Exception {
        for (String id : new String[]{"1000000031", "1000000001", "1000000002"}) {
            // Each set_offtime records a play position of 60 s, which puts the video in history;
            // historyIsDeletedAndOpensWhereItWasLeft expects that 60 back as the player's offtime.
            FavoriteEventOpenTest.call("media/video/set_offtime?videoid=" + id + "&offtime=60");
        }
    }

    /** The entry of the 我的 tab's grid at this cell. */
    private MyHomeActivity openMy(int cell) {
        // This view opens the 我的 tab, whose fragment is looked up by the tag tab4 only after a run
        // has let it attach.
        main.findViewById(R.id.titlebar_textview5).performClick();
        AppStartTest.run(1000);
        ViewGroup grid = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("tab4").getView()
                .findViewById(R.id.WeightGridLayout);
        // In the tests, cell 1 leads to history and cell 2 to favourites.
        grid.getChildAt(cell).performClick();
        MyHomeActivity home = AppStartTest.follow(main, MyHomeActivity.class);
        AppStartTest.run(1500);
        return home;
    }

    /** The ids of a list at the stand-in. */
    private static List<String> ids(String path, String list, String field) throws Exception {
        List<String> ids = new ArrayList<>();
        // The answer is parsed as a JSON object, and each element of the named array gives its
        // field as a string; the sort frees the comparison from the backend's order, so callers
        // give expected lists in ascending order.
        for (JsonElement e : JsonParser.parseString(FavoriteEventOpenTest.call(path)).getAsJsonObject()
                .getAsJsonArray(list)) {
            ids.add(((JsonObject) e).get(field).getAsString());
        }
        ids.sort(null);
        return ids;
    }

    private static String idAt(ListView list, int row) throws Exception {
        Object item = list.getItemAtPosition(row);
        // Items of a class named OrderInfo give their id through getEvent_id, all others through
        // getId; reflection spares a cast per list, and an item with neither method throws
        // NoSuchMethodException.
        return (String) item.getClass().getMethod(item.getClass().getSimpleName().equals("OrderInfo")
                ? "getEvent_id" : "getId").invoke(item);
    }

    /** The ids of a list's rows in order, its day headers (bookings) left out. */
    private static List<String> shown(ListView list) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(idAt(list, i));
        }
        // removeAll drops every occurrence, so a list with several day headers loses them all.
        ids.removeAll(List.of("今天", "明天", "更多"));
        return ids;
    }

    private static int row(ListView list, String id) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (id.equals(idAt(list, i))) {
                return i;
            }
        }
        // Throws with the missing id in the message instead of returning -1, so no caller ever
        // asks getView for a bad position.
        throw new AssertionError(id + " not listed");
    }

    /**
     * The first and the last row are deleted together, the last one's entry having gone at the
     * stand-in already (removed elsewhere), so its delete fails; the list then shows what the
     * stand-in kept.
     */
    private static void deleteFirstAndGoneLast(MyHomeActivity home, String delete, String all, String list,
            String field) throws Exception {
        ListView rows = (ListView) home.findViewById(R.id.listview);
        List<String> before = shown(rows);
        String last = before.get(before.size() - 1);
        FavoriteEventOpenTest.call(delete + last);
        deleteSeveral(home, rows, before.get(0), last);
        List<String> after = shown(rows);
        // Sorted to match ids(), which sorts; the on-screen order is not compared.
        after.sort(null);
        assertEquals(ids(all, list, field), after);
    }

    /** lisi, whose history and bookings no other test reads. */
    private void startAsLisi() {
        main = AppStartTest.mainScreen(RuntimeEnvironment.getApplication(), new UserRow("lisi", "50000201",
                "abc123", "2026-01-01", "102", null, 6));
    }

    /** Swipe delete: the row's delete button, then its collapse runs to the end. */
    private static void swipeDelete(ListView list, String id) throws Exception {
        swipe(list, id);
        AppStartTest.run(1000);
    }

    /** Swipes a row away; the delete's answer is left waiting. */
    private static void swipe(ListView list, String id) throws Exception {
        View row = list.getAdapter().getView(row(list, id), null, list);
        row.findViewById(R.id.listview_sure_delete).performClick();
        // getAnimation returns the collapse that the delete tap started on the swipe view; if no
        // animation had been started it would be null and the next line would throw.
        Animation collapse = row.findViewById(R.id.swipe).getAnimation();
        collapse.getTransformation(0, new Transformation());
        // Stepping to time 0 and then 10000 ms later ends any collapse shorter than that at once,
        // without waiting for frames, and getTransformation fires the animation's end when it
        // passes the end.
        collapse.getTransformation(10000, new Transformation());
    }

    /** Edit mode: the rows tapped (a row tapped twice is left out again), then delete. */
    private static void deleteSeveral(MyHomeActivity home, ListView list, String... taps) throws Exception {
        home.findViewById(R.id.toolbar_right).performClick();
        for (String id : taps) {
            int at = row(list, id);
            // performItemClick calls the list's item-click listener directly with a freshly bound
            // row and id 0, so rows need not be laid out.
            list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
        }
        home.findViewById(R.id.delete).performClick();
        AppStartTest.run(1500);
    }

    @Test
    public void favouritesAreDeletedAndAnEpisodeOpensItself() throws Exception {
        start();
        // Seeds four favourites, which the list below must show as four rows.
        for (String id : new String[]{"1000000032", "1000000001", "1000000002", "5000000001"}) {
            FavoriteEventOpenTest.call("favorite/set?id=" + id);
        }
        MyHomeActivity home = openMy(2);
        ListView list = (ListView) home.findViewById(R.id.listview);
        assertEquals(4, list.getAdapter().getCount());
        String all = "favorite/get_list?pageidx=1&pagenum=10";
        swipeDelete(list, "1000000002");
        assertEquals(List.of("1000000001", "1000000032", "5000000001"), ids(all, "list", "id"));
        // Taps 1000000001, 1000000032, 5000000001, then 1000000032 again, which unselects it, so
        // only two are deleted and 1000000032 stays, as the next two asserts check.
        deleteSeveral(home, list, "1000000001", "1000000032", "5000000001", "1000000032");
        assertEquals(List.of("1000000032"), ids(all, "list", "id"));
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        VideoView_Movie player = AppStartTest.follow(home, VideoView_Movie.class);
        AppStartTest.run(2000);
        // The one favourite left is an episode of a series, so opening it must pass the series id
        // and start on that same episode.
        assertEquals("7000000005", player.getIntent().getStringExtra("series_id"));
        assertEquals("1000000032", player.videoId);
    }

    @Test
    public void historyIsDeletedAndOpensWhereItWasLeft() throws Exception {
        start();
        played();
        MyHomeActivity home = openMy(1);
        ListView list = (ListView) home.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        String all = "history/get_list?pageidx=1&pagenum=10";
        swipeDelete(list, "1000000002");
        assertEquals(List.of("1000000001", "1000000031"), ids(all, "list", "id"));

        int at = row(list, "1000000031");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
        AppStartTest.run(1000);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoView_Movie.class.getName(), player.getComponent().getClassName());
        assertEquals("1000000031", player.getStringExtra("vodid"));
        // 60 is the offtime that played() stored, so the history entry must resume where it was
        // left.
        assertEquals(60, player.getIntExtra("offtime", 0));
        assertEquals(15L, player.getLongExtra("action_param", 0));

        deleteSeveral(home, list, "1000000001", "1000000031");
        // Deleting the last two rows in edit mode must empty the backend's history.
        assertTrue(ids(all, "list", "id").isEmpty());
    }

    @Test
    public void historyShowsWhatIsKeptWhenTheLastDeleteFails() throws Exception {
        startAsLisi();
        played();
        deleteFirstAndGoneLast(openMy(1), "history/delete?id=", "history/get_list?pageidx=1&pagenum=10", "list",
                "id");
    }

    @Test
    public void historyRowTappedBeforeTheReloadOpensItsOwnEntry() throws Exception {
        // wangwu, whose history no other test reads, as this test leaves two rows behind
        main = AppStartTest.mainScreen(RuntimeEnvironment.getApplication(), new UserRow("wangwu", "50000301",
                "888888", "2026-01-01", "103", null, 6));
        played();
        MyHomeActivity home = openMy(1);
        ListView list = (ListView) home.findViewById(R.id.listview);
        // the first row is swiped away, and the row now first is tapped before the list is reloaded
        swipe(list, idAt(list, 0));
        assertEquals(2, list.getAdapter().getCount());
        String id = idAt(list, 0);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppStartTest.run(1000);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoView_Movie.class.getName(), player.getComponent().getClassName());
        assertEquals(id, player.getStringExtra("vodid"));
    }

    @Test
    public void rowsSwipedAwayAreNotCountedBySelectAll() throws Exception {
        startAsLisi();
        played();
        FavoriteEventOpenTest.call("favorite/set?id=1000000001");
        FavoriteEventOpenTest.call("favorite/set?id=1000000002");
        bookThree();
        // The array is built before the loop body runs, so all three screens are opened in turn
        // from the same main screen before any is checked.
        for (MyHomeActivity home : new MyHomeActivity[]{openMy(1), openMy(2), openBookings()}) {
            ListView list = (ListView) home.findViewById(R.id.listview);
            // select-all before the delete's answer and the reload
            List<String> kept = shown(list);
            // kept.remove(0) both picks the row to swipe and takes it out of the expected count;
            // for example, three history rows leave 删除(2) after select-all.
            swipe(list, kept.remove(0));
            home.findViewById(R.id.toolbar_right).performClick();
            home.findViewById(R.id.allSelect).performClick();
            assertEquals("删除(" + kept.size() + ")", ((TextView) home.findViewById(R.id.delete)).getText().toString());
            // Lets the pending delete answer arrive before the next screen is checked.
            AppStartTest.run(1000);
        }
    }

    @Test
    public void listAnswersAfterTheScreenIsLeftAreDropped() throws Exception {
        startAsLisi();
        // an empty history, whose answer would show the empty view with the screen's colours
        FavoriteEventOpenTest.call("history/delete?id=");
        for (int type : new int[]{101, 102, 104}) {
            // the screen's answers, its list's among them, are held until it has been left
            ActivityController<MyHomeActivity> screen = Robolectric.buildActivity(MyHomeActivity.class,
                    new Intent(main, MyHomeActivity.class).putExtra("type", type));
            AppStartTest.answeredAfter(screen::setup, () -> screen.pause().stop().destroy());
        }
    }

    /** Books the next three events on CCTV-1 that start in more than ten minutes; their ids. */
    private static List<String> bookThree() throws Exception {
        List<String> booked = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(FavoriteEventOpenTest.call("media/event/get_list?chnlid=4200000001"))
                .getAsJsonObject().getAsJsonArray("event_list")) {
            JsonObject ev = e.getAsJsonObject();
            // Start times are compared in seconds: currentTimeMillis() / 1000 + 600 is ten minutes
            // from now, so events starting sooner are skipped; after three bookings the loop reads
            // the rest without booking more.
            if (booked.size() < 3 && ev.get("start_time").getAsLong() > System.currentTimeMillis() / 1000 + 600) {
                booked.add(ev.get("event_id").getAsString());
                FavoriteEventOpenTest.call("media/event/set_order?eventid=" + booked.get(booked.size() - 1));
            }
        }
        return booked;
    }

    /** 我的预约, by the handler's own intent: the 我的 grid has no 我的预约 entry. */
    private MyHomeActivity openBookings() {
        MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class,
                new Intent(main, MyHomeActivity.class).putExtra("type", 104)).setup().get();
        AppStartTest.run(1500);
        return home;
    }

    @Test
    public void bookingsAreListedByDayAndCancelled() throws Exception {
        start();
        List<String> booked = bookThree();
        MyHomeActivity home = openBookings();
        ListView list = (ListView) home.findViewById(R.id.listview);
        String all = "media/event/get_order_list?pageidx=1&pagenum=10";
        // Item 0 must be a day header, so the list begins with a day group rather than an event.
        assertTrue(List.of("今天", "明天", "更多").contains(((com.melsadex.join.homed.entity.OrderListObject.OrderInfo)
                list.getItemAtPosition(0)).getEvent_name()));
        for (String id : booked) {
            // row() throws if a booked id is missing, so this loop asserts that all three bookings
            // are listed.
            row(list, id);
        }
        swipeDelete(list, booked.get(0));
        // subList(1, 3) is the second and third booked ids; ids() returns them sorted, so the
        // comparison relies on bookThree's ids being in ascending order.
        assertEquals(booked.subList(1, 3), ids(all, "event_list", "event_id"));
        deleteSeveral(home, list, booked.get(1), booked.get(2));
        // The two remaining bookings, cancelled together in edit mode, must leave the backend's
        // booking list empty.
        assertTrue(ids(all, "event_list", "event_id").isEmpty());
    }

    @Test
    public void bookingsShowWhatIsKeptWhenTheLastCancelFails() throws Exception {
        startAsLisi();
        bookThree();
        deleteFirstAndGoneLast(openBookings(), "media/event/cancel_order?eventid=",
                "media/event/get_order_list?pageidx=1&pagenum=10", "event_list", "event_id");
    }
}

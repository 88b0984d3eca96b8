/*
 * Drives the search activity, reached by logging in, tapping the search icon on the main screen
 * and following the activity it starts. open does that and waits, and results types a keyword and
 * sends the enter key so that result rows fill the list inside resultHolder. Tests read the
 * activity's fields directly: the hot and suggestion lists, the loading dialog, the voice panel
 * and its dialog. They check which views are visible, what rows show, and what a tap starts: a
 * video player, the music player, or queued download tasks. Voice input is set up by handing
 * SpeechRecognizer.hear the phrase to recognise before the voice button is tapped.
 */
package com.melsadex.join.homed.mobile.yixing.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.join.homed.download.VideoDownloadManager;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.DownloadTask;
import com.melsadex.join.homed.mobile.yixing.MainActivity;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerActivity;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerManager;
import com.melsadex.join.homed.mobile.yixing.widget.ToolsBarView;

import com.iflytek.cloud.SpeechRecognizer;
import com.melsadex.join.mobile.service.InitializeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The search screen, opened from the home toolbar: history and hot list, suggestions, results. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    private SearchActivity_2 open() {
        MainActivity main = AppStartTest.mainScreen(RuntimeEnvironment.getApplication(), AppStartTest.zhangsan());
        // A ToolsBarView is built on the main screen only to get a search icon whose click starts
        // the search activity from main; it is never added to a layout.
        new ToolsBarView(main, null).findViewById(R.id.icon_search).performClick();
        SearchActivity_2 search = AppStartTest.follow(main, SearchActivity_2.class);
        // This wait lets the screen's first loads finish, which
        // opensOnTheHotListWithoutALoadingDialog relies on when it asserts that the dialog is
        // closed.
        AppStartTest.run(2000);
        return search;
    }

    @Test
    public void opensOnTheHotListWithoutALoadingDialog() {
        SearchActivity_2 search = open();
        assertEquals(View.VISIBLE, search.freeListView.getVisibility());
        assertEquals(View.GONE, search.suggestListView.getVisibility());
        assertFalse(search.loadingDialog.isShowing());
    }

    @Test
    public void typingShowsSuggestions() {
        SearchActivity_2 search = open();
        search.searchInput.setText("流浪");
        AppStartTest.run(2000);
        assertEquals(View.VISIBLE, search.suggestListView.getVisibility());
        View row = search.suggestListView.getChildAt(0);
        assertEquals("流浪地球", ((TextView) row.findViewById(R.id.textview)).getText().toString());
    }

    @Test
    public void comingBackToTheSuggestionsShowsNoLoadingDialog() {
        SearchActivity_2 search = open();
        search.searchInput.setText("流浪");
        AppStartTest.run(2000);
        // Calls onResume again directly, as when the user comes back from another screen; the
        // suggestion list must stay visible and the resume must not bring up the loading dialog.
        new Instrumentation().callActivityOnResume(search); // back on the search screen
        AppStartTest.run(2000);
        assertEquals(View.VISIBLE, search.suggestListView.getVisibility());
        assertFalse(search.loadingDialog.isShowing());
    }

    @Test
    public void aSuggestionOpensItsResultsWithPosters() {
        SearchActivity_2 search = open();
        search.searchInput.setText("流浪");
        AppStartTest.run(2000);
        // Row 0 is the 流浪地球 suggestion that typingShowsSuggestions checks; its click runs the
        // search and fills resultHolder.
        search.suggestListView.getChildAt(0).performClick();
        AppStartTest.run(2000);
        assertEquals(View.VISIBLE, search.resultHolder.getVisibility());
        ListView results = (ListView) search.resultHolder.findViewById(R.id.listView);
        assertTrue(results.getChildCount() > 1);
    }

    /** The result rows of a keyword typed (its suggestions come) and sent with the enter key. */
    private static ListView results(SearchActivity_2 search, String keyword) {
        search.searchInput.setText(keyword);
        // Waits for the keyword's suggestions to arrive before enter is sent, in the order a
        // typing user meets them.
        AppStartTest.run(1000);
        search.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppStartTest.run(2000);
        return (ListView) search.resultHolder.findViewById(R.id.listView);
    }

    @Test
    public void programmeGuideEventsShowTheNewestEpisodeOfTheirSeries() {
        ListView list = results(open(), "山海情");
        List<String> shown = new ArrayList<>();
        // Walks the adapter rather than the laid-out children, so rows off screen count too;
        // getView with a null convertView binds a fresh row for each item.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only SearchProgItem entries of type 4 are bound and read; other result kinds are
            // skipped and have no series line compared.
            if (item instanceof SearchListObject.SearchProgItem && ((SearchListObject.SearchProgItem) item).getType() == 4) {
                TextView info = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.series_info);
                shown.add(info.getText().toString());
            }
        }
        assertTrue(shown.size() > 1);
        // The text must be 更新至, exactly eight digits, then 期, for example 更新至12345678期; the
        // message argument prints the actual text when the match fails.
        assertTrue(shown.get(0), shown.get(0).matches("更新至\\d{8}期"));
        // A distinct count of 1 means every event of the series shows the same episode line, the
        // newest, not each its own.
        assertEquals(1, shown.stream().distinct().count());
    }

    @Test
    public void voiceInputSearchesWhatWasSaidAndAsksAgainAfterSilence() {
        SearchActivity_2 search = open();
        // An empty phrase is heard first, so the tap must open alertDialog to ask again;
        // dismissing it clears the way for the second attempt.
        SpeechRecognizer.hear("");
        search.voiceButton.performClick();
        AppStartTest.run(500);
        assertTrue(search.alertDialog.isAdded());
        search.alertDialog.dismiss();
        // With a phrase heard, the same button must put it in the input, run the search and show
        // result rows.
        SpeechRecognizer.hear("流浪地球");
        search.voiceButton.performClick();
        AppStartTest.run(2000);
        assertEquals("流浪地球", search.searchInput.getText().toString());
        assertEquals(View.VISIBLE, search.resultHolder.getVisibility());
        assertTrue(((ListView) search.resultHolder.findViewById(R.id.listView)).getChildCount() > 1);
    }

    @Test
    public void voicePanelShowsItsVolumeBarsWhileListening() {
        SearchActivity_2 search = open();
        SpeechRecognizer.hear("流浪地球");
        search.voiceButton.performClick();
        // Checked straight after the click, before any run, while the panel is still listening;
        // the run afterwards lets recognition finish within this test.
        assertTrue(search.voiceInterface.voiceDynamicLayout.isShown());
        AppStartTest.run(2000);
    }

    @Test
    public void aMusicResultPlaysWithinTheMusicResults() {
        // Clears the player's shared instance so that a player from an earlier test cannot carry
        // its queue into this one; getInstance is then expected to build a new one.
        MusicPlayerManager.instance = null;
        SearchActivity_2 search = open();
        ListView list = results(search, "周杰伦");
        int row = 0;
        // Looks for the row whose poster tag reads "5000000002 5"; if no laid-out row has it,
        // getChildAt returns null and the loop fails with a NullPointerException rather than an
        // assertion.
        while (!"5000000002 5".equals(list.getChildAt(row).findViewById(R.id.poster).getTag())) {
            row++;
        }
        list.getChildAt(row).findViewById(R.id.poster).performClick();
        // peekNextStartedActivity leaves the intent queued, so follow can still take the same
        // start below.
        Intent player = shadowOf(search).peekNextStartedActivity();
        assertEquals("5000000002", player.getStringExtra("musicid"));
        AppStartTest.follow(search, MusicPlayerActivity.class);
        AppStartTest.run(1000);
        // playNext from 5000000002 must reach 5000000001, the other music result of the same
        // search, so the play queue is built from the music results.
        MusicPlayerManager.getInstance().playNext();
        AppStartTest.run(1000);
        assertEquals("5000000001", MusicPlayerManager.getInstance().musicId);
    }

    @Test
    public void downloadButtonsOpenTheEpisodePopupThatQueuesDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        // the setting that allows downloads without Wi-Fi, and the service the Application started
        app.getSharedPreferences(MobileConfig.SP_KEY_SET, 0).edit().putBoolean("nonwifidown", true).commit();
        // Robolectric records started services without running them, so the service the
        // Application started is built and its intent handled here by hand before any download is
        // tried.
        Robolectric.buildIntentService(InitializeService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        SearchActivity_2 search = open();
        ListView list = results(search, "琅琊榜");
        View row = list.getAdapter().getView(0, null, list);
        // Waits for the bound row's own loads before its download button is tapped; the popup it
        // opens is then taken as the latest PopupWindow.
        AppStartTest.run(1000);
        row.findViewById(R.id.download_layout).performClick();
        AppStartTest.run(1500);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView episodes = (ListView) popup.getContentView().findViewById(R.id.listview);
        // one row of episode cells; the first tapped again is not queued twice
        for (int i : new int[]{0, 1, 0}) {
            // A fresh row view is bound for each tap, so the third tap reaches cell 0 through a
            // new view; the queue must still hold 1000000031 and 1000000032 once each.
            ViewGroup cells = (ViewGroup) episodes.getAdapter().getView(0, null, episodes);
            ((ViewGroup) cells.getChildAt(i)).getChildAt(0).performClick();
        }
        AppStartTest.run(1500);
        List<Long> queued = new ArrayList<>();
        for (DownloadTask task : VideoDownloadManager.getInstance().getAllTasks()) {
            queued.add(task.contentId);
        }
        // sort(null) uses the Longs' natural order, so the manager's task order is not part of the
        // comparison.
        queued.sort(null);
        assertEquals(List.of(1000000031L, 1000000032L), queued);
    }

    /** The first result row of 向往的生活, a series with dated episodes. */
    private static View datedSeries(SearchActivity_2 search) {
        ListView list = results(search, "向往的生活");
        View row = list.getAdapter().getView(0, null, list);
        // Waits after binding so the row's episode data has loaded before its texts are read or 更多
        // is tapped.
        AppStartTest.run(1000);
        return row;
    }

    /** The popup that the row's 更多 opens. */
    private static View more(View row) {
        row.findViewById(R.id.series_more).performClick();
        AppStartTest.run(1500);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void datedSeriesShowsAllItsEpisodesAndPlaysTheOneTapped() {
        SearchActivity_2 search = open();
        View row = datedSeries(search);
        // The row's second series line shows the newest dated episode on both sides of the title,
        // in the exact form asserted.
        assertEquals("20261212 向往的生活 20261212", ((TextView) row.findViewById(R.id.series_2)).getText().toString());
        View popup = more(row);
        assertEquals("全部选集", ((TextView) popup.findViewById(R.id.pop_title)).getText().toString());
        ListView episodes = (ListView) popup.findViewById(R.id.listview);
        // Three episodes are listed; tapping index 2 must start the player on that episode's own
        // name, not the newest one shown on the row.
        assertEquals(3, episodes.getAdapter().getCount());
        episodes.getAdapter().getView(2, null, episodes).performClick();
        VideoView_Movie player = AppStartTest.follow(search, VideoView_Movie.class);
        AppStartTest.run(3000);
        assertEquals("向往的生活 20261219", ((TextView) player.findViewById(R.id.video_name)).getText().toString());
    }

    @Test
    public void anEpisodeOfAllEpisodesPlaysAsASearchResult() {
        SearchActivity_2 search = open();
        ListView episodes = (ListView) more(datedSeries(search)).findViewById(R.id.listview);
        // Tapping index 0 starts the player with the search's action parameter, as a tap on a
        // result's own episode rows gives it.
        episodes.getAdapter().getView(0, null, episodes).performClick();
        // the search's action parameter, as the result's own episode rows give it
        assertEquals(14L, shadowOf(search).getNextStartedActivity().getLongExtra("action_param", -1L));
    }
}

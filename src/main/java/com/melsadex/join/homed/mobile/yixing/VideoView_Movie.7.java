package com.melsadex.join.homed.mobile.yixing;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.BlockListAdapter;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.ActionParams;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.mobile.yixing.DownloadTask;
import com.melsadex.join.homed.download.VideoDownloadManager;
import com.melsadex.join.homed.download.DownloadTaskHelper;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.yixing.widget.ThumbnailPreview;
import com.melsadex.join.homed.mobile.yixing.widget.VideoControllerView;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.mediaplayer.VideoSurface;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@TargetApi(16)
public class VideoView_Movie extends BasePageIndicatorActivity{
    public static String TAG = VideoView_Movie.class.getSimpleName();

    /** 3 plays an event (EventDetail), the other modes play a video (VideoDetail) */
    int playMode = 2;
    private int fullScreenState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    int playState2 = 0;
    public String videoId = null;

    EventDetail eventDetail = null;
    static VideoDetail videoDetail = null;
    boolean isFavorite = false;
    STATE playState = STATE.movie;
    int adIndex = 0;

    public interface IndexListener {
        void onIndexSelected(int index);
    }

    enum STATE {
        movie,
        ad_before,
        ad_middle,
        ad_after;
    }

    private View controlsView;
    View downloadLayout;
    int currentPage;
    UnderLinePageIndicator pageIndicator;
    TextView titleView,
            directorText, actorText, durationView, addFavoriteButton, areaText,qualityText, episodeView;
    TextView favoriteView;
    VideoDownloadManager downloadManager;


    long actionParam = -1L;
    boolean adEnabled = true;
    /** 专辑ID */
    String seriesId;
    boolean isRecommendLoaded = false;
    int retryCount = 0;
    private ImageView coverImage;
    VideoControllerView controller;
    VideoSurface videoSurface;
    VideoView_Movie.SeriesListAdapter relatedAdapter;
    VideoView_Movie.ProgramAdapter recommendAdapter;
    String  lastPlayedId = "";
    TextView castView, fullView;
    SharedPreferences preferences;
    SeriesInfoListObject seriesInfo = null;
    List<SeriesInfoListItem> seriesItems;

    boolean hasAdPlayed;

    private TextView screenShotView;



    HFreeListView listView;
    BlockListAdapter blockAdapter;
    ThumbnailPreview actionPanel;

    private String lastPlayUrl;
    private MarkInfo markInfo;
    View rootView;
    View episodeLayout;
    VideoView_Movie.SeriesPagerAdapter pagerAdapter;
    ViewPager contentPager;

    VideoView_Movie.SeriesAdapter episodeAdapter;

    List<DownloadTask> adItems, afterAds;
    TextView adBackView, adFullScreenView;
    ImageView adCloseImage;
    ImageView angleImage;
    AdImageSwitcher adSwitcher;
    boolean episodesExpanded = false;
    boolean errorShown = false;




    private void hideLoadingFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        if (fragment != null && fragment instanceof PlayLoadingFragment) {
            if(controlsView.getVisibility() == View.VISIBLE){
                // The transaction is never committed, so the fragment stays attached. The only
                // effect is that controlsView and the controller are hidden.
                getSupportFragmentManager().beginTransaction().remove(fragment);
                controlsView.setVisibility(View.INVISIBLE);
                controller.hide();
            }
        }

    }


    private void buildEpisodeList() {
        // The episode block is built only when the series has more than one video. A single video
        // adds nothing here.
        if (seriesInfo != null&&seriesInfo.getVideo_list()!= null && seriesInfo.getVideo_list().size() > 1) {
            seriesItems = seriesInfo.getVideo_list();

            if (seriesInfo.content_type == 1103) {
                if (seriesInfo.getVideo_list().size() > 1) {
                    buildItemView("曲目列表", 1103, true);
                    View itemList = LayoutInflater.from(this).inflate(
                            R.layout.home_listview_variety, listView, false);
                    itemList.findViewById(R.id.more).setVisibility(View.GONE);
                    RecyclerView recyclerView = (RecyclerView) itemList
                            .findViewById(R.id.listview);
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL));
                    recyclerView.setAdapter(episodeAdapter = new SeriesAdapter());
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setPadding((int) AppConfig.dpToPx(10.0F), 0,
                            (int) AppConfig.dpToPx(10.0F), (int) AppConfig.dpToPx(10.0F));
                    // every item but the first gets a left gap
                    recyclerView.a(new RecyclerView.g() {
                        @Override
                        public void a(Rect rect, View view) {
                            RecyclerView.t tvc = RecyclerView.c(view);
                            // The position is -1 when the view has no holder, so it still gets the
                            // left gap. Position 0 gets no gap.
                            int i = tvc != null ? tvc.d() : -1;
                            if (i != 0) {
                                rect.left = (int) AppConfig.dpToPx(5.0F);
                            }
                        }
                    });

                    episodeAdapter.listener = new IndexListener() {
                        @Override
                        public void onIndexSelected(int index) {
                            episodesExpanded = false;
                            playEpisodeAt(VideoView_Movie.this, index);
                        }
                    };

                    // retryCount ends up holding the position of the last item whose video_id
                    // equals videoId, and it stays unchanged when no item matches. The list then
                    // scrolls to adIndex, not to that position.
                    for (int i = 0; i < seriesItems.size(); i++) {
                        if (seriesItems.get(i).getVideo_id().equals(videoId)) {
                            retryCount = i;
                        }
                    }
                    recyclerView.b(adIndex);
                    blockAdapter.addView(itemList);
                }

            } else if (seriesItems.get(0).getSeries_idx().length() >= 8||seriesItems.get(seriesItems.size() - 1).getSeries_idx().length() >= 8) {
                if (!episodesExpanded) {
                    buildItemView("剧集", 101, false);
                } else {

                    buildItemView("选集", 106, true);
                }
                View itemList = LayoutInflater.from(this).inflate(
                        R.layout.home_listview_variety, listView, false);
                RecyclerView recyclerView = (RecyclerView) itemList.findViewById(R.id.listview);
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
                VideoView_Movie.EpisodeAdapter adapter = new VideoView_Movie.EpisodeAdapter();


                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                adapter.listener = new IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        episodesExpanded = false;
                        playEpisodeAt(VideoView_Movie.this, index);
                    }
                };

                for (int i = 0; i < seriesItems.size(); i++) {
                    if (seriesItems.get(i).getVideo_id().equals(videoId)) {
                        retryCount = i;
                    }
                }
                recyclerView.b(adIndex);
                itemList.findViewById(R.id.more).setVisibility(View.GONE);
                blockAdapter.addView(itemList);
            } else {
                buildItemView("剧集", 104, false);
                // Series of up to 15 episodes are shown as a single list. Larger series go into
                // the pager with 15 per page.
                if (seriesInfo.getSeries_num() <= 15) {
                    relatedAdapter = new SeriesListAdapter(this, seriesItems);
                    blockAdapter.addAdapter(relatedAdapter);
                } else {

                    // The pager is rebuilt only when there is no layout yet, or when its tag
                    // differs from the current seriesId. Otherwise the existing pager and its
                    // selected page are reused as they are.
                    if (episodeLayout == null || TextUtils.isEmpty((CharSequence) episodeLayout.getTag()) || !episodeLayout.getTag().equals(seriesId)) {
                        episodeLayout = LayoutInflater.from(this).inflate(R.layout.home_viewpager_with_tab_indicator, listView, false);
                        contentPager = (ViewPager) episodeLayout.findViewById(R.id.viewpager);
                        pageIndicator = (UnderLinePageIndicator) episodeLayout.findViewById(R.id.indicator);
                        // The page count for the pager is taken from the series_idx of the last
                        // item, so that field must parse as an integer or parseInt throws here.
                        currentPage = Integer.parseInt(seriesItems.get(seriesItems.size() - 1).getSeries_idx());
                        pagerAdapter = new VideoView_Movie.SeriesPagerAdapter(seriesItems, currentPage);
                        contentPager.setAdapter(pagerAdapter);
                        pageIndicator.setViewPager(contentPager);
                        // 15 episodes per page
                        int defaultPage = 0;
                        if (playMode == 3) {
                            // Pages hold 15 episodes each, so the index is made 0-based before
                            // dividing: event_idx 16 gives (16-1)/15 = page 1, and 15 gives page
                            // 0. An index of 0 is left as is so it also lands on page 0.
                            defaultPage = (int) ((Integer.parseInt(eventDetail.getEvent_idx()) == 0 ? Integer.parseInt(eventDetail.getEvent_idx()) : Integer.parseInt(eventDetail.getEvent_idx()) - 1) / 15);

                        } else {
                            // The same paging rule is applied to the video index: video_idx 31
                            // gives (31-1)/15 = page 2.
                            defaultPage = (int) ((Integer.parseInt(videoDetail.getVideo_idx()) == 0 ? Integer.parseInt(videoDetail.getVideo_idx()) : Integer.parseInt(videoDetail.getVideo_idx()) - 1) / 15);

                        }
                        contentPager.setCurrentItem(defaultPage);
                    }
                    // The tag is set after the check above, so the next call for the same series
                    // skips the rebuild.
                    episodeLayout.setTag(seriesId);
                    blockAdapter.addView(episodeLayout);
                }

            }
        }
    }



    private void reportExit() {
        Logger.i("~~~~~setExit~~~~~");
        // The exit report is sent only after a program has been played. lastPlayedId is cleared
        // only when the response arrives, so a repeated call before then reports the same id
        // again.
        if(!TextUtils.isEmpty(lastPlayedId)){
            ApiManager.getInstance().exitProgram(lastPlayedId, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String response) {
                    Logger.d(TAG, "setExit:" + response);
                    lastPlayedId = "";
                }
            });
        }

    }



    /**
     * Passes both task lists to the download manager, then hands every task
     * in state -1 to the task helper.
     */
    private void cleanupTasks() {

        if (adItems != null && adItems.size() > 0)
            for (DownloadTask videoItem : adItems) {
                downloadManager.resumeTask(videoItem);
            }

        if (afterAds != null && afterAds.size() > 0)
            for (DownloadTask videoItem : afterAds) {
                downloadManager.resumeTask(videoItem);
            }


        // This null check comes after the two loops above, so those loops still call
        // downloadManager when it is null.
        if (downloadManager == null) {
            return;
        }
        if (downloadManager.getAllTasks() != null && downloadManager.getAllTasks().size() > 0) {
            // getAllTasks() is called up to three times here. The loop walks the list returned by
            // the last call.
            for (DownloadTask task : downloadManager.getAllTasks()) {
                if (task.state == -1) {
                    DownloadTaskHelper.handle(task);
                }
            }
        }
    }

    private void stopPlaybackAndReset() {
        videoSurface.stopPlayback();
        controller.needReset = true;

        // Tab 3 is selected only when the player is not in portrait orientation.
        if(fullScreenState != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            selectTab(3);
        }
    }

    private void playNextEpisode() {
        reportExit();
        postUserAction(19, null, 7);
        List<SeriesInfoListItem> items = seriesInfo.getVideo_list();

        int index = 0;
        // This is a linear search for the current video. index stays at items.size() when there is
        // no match.
        while (index < items.size()) {
            if (items.get(index).getVideo_id().equals(videoId)) {
                break;
            }
            index++;
        }
        // This throws if videoId is not in the list or is its last item. The only caller checks
        // first that the last item is not the current video.
        videoId = items.get(index + 1).getVideo_id();
        lastPlayUrl = null;
        // Only modes 3 and 98 reload after the id changes. In any other mode the new videoId is
        // set but nothing is reloaded here.
        if(playMode == 3){
            applyFlags(true, false);
        }
        else if(playMode == 98){
            loadPlayInfo(true, false);
        }
        postUserAction(1, "27", 0);
    }

    // Sends the favorite request for the series of the event or video, or for the video itself
    static void toggleFavorite(final VideoView_Movie movie) {
        if (!isNetworkAvailable(movie)) {
            movie.showToast("网络未连接，收藏失败");
        } else {
            // Both buttons stay disabled until the response arrives, so a second request can't be
            // sent while the first is pending.
            movie.favoriteView.setEnabled(false);
            movie.addFavoriteButton.setEnabled(false);
            // The series id is preferred over the video id, so a favorite applies to the whole
            // series whenever one is known. In mode 3 the event's series wins, and otherwise the
            // video's series wins.
            String id = movie.playMode == 3 && movie.eventDetail != null && !TextUtils.isEmpty(movie.eventDetail.getSeries_id())
                    ? movie.eventDetail.getSeries_id()
                    : videoDetail != null && !TextUtils.isEmpty(videoDetail.getSeries_id()) ? videoDetail.getSeries_id() : movie.videoId;
            ApiManager.getInstance().changeFavorite(movie.isFavorite, id, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String response) {
                    movie.favoriteView.setEnabled(true);
                    movie.addFavoriteButton.setEnabled(true);
                }
            });
        }
    }

    /**
     *
     * @param context
     * @return 没有网络返回-1，wifi返回1，如果是移动网络，cmwap返回2,cmnet返回3
     */
    public final int getTabCount(Context context) {
        String operators[]={"cmnet","cmwap"};
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNInfo = connManager.getActiveNetworkInfo();
        // With no active network, the error state is shown before returning -1.
        if (activeNInfo == null) {
            showErrorState(-1);
            return -1;
        }
        int type =activeNInfo.getType();
        if(type == ConnectivityManager.TYPE_MOBILE){
            String netMode = activeNInfo.getExtraInfo();
            // A mobile network whose extra info equals "cmnet", ignoring case, returns 3. Any
            // other value, or none, returns 2.
            if(netMode != null && netMode.toLowerCase().equals(operators[0])){
                //cmnet
                return 3;
            }else{
                //cmwap
                return 2;
            }
        }else if(type == ConnectivityManager.TYPE_WIFI){
            return 1;
        }else{
            return -1;
        }
    }
    final void showFullscreenPlayer(int orientation) {
        Logger.d(TAG, "++++++showFullscreenPlayer");
        // Full screen is refused while an error is shown or while the user is seeking.
        if (errorShown || controller.mSeeking) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(orientation);
        fullScreenState = orientation;

        adFullScreenView.setText(getResources().getString(R.string.icon_videoview_to_portalscreen));
        listView.setVisibility(View.GONE);

        View view = findViewById(R.id.video_wrap);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
        controller.setMode(VideoControllerView.MODE_LANDSCAPE);
        if (playState == STATE.movie) {
            controller.hide();
            controller.showWithTimeout();
            if (controlsView.getVisibility() == View.VISIBLE) {
                // 60*60*10 = 36000 is passed as the show timeout while controlsView is visible.
                controller.show(60 * 60 * 10);
            }
        } else {
            controller.hide();
            adBackView.setVisibility(View.VISIBLE);
        }

        castView.setVisibility(View.GONE);
        fullView.setVisibility(View.VISIBLE);
        actorText.setVisibility(View.VISIBLE);
        qualityText.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        // episodeView's tag must be set before this point, otherwise toString() throws. A tag of
        // "1" shows the episode button.
        if (episodeView.getTag().toString().equals("1")) {
            episodeView.setVisibility(View.VISIBLE);
        } else {
            episodeView.setVisibility(View.GONE);
        }
        // The preference defaults to true. When it is true, message 2 is posted after 1.5 s and
        // then cancelled in hideControls.
        hasAdPlayed = preferences.getBoolean("show_full_screen", true);
        if (hasAdPlayed) {
            uiHandler.sendEmptyMessageDelayed(2, 1500L);
        }
    }

    public final void playUrl(String url) {
        Logger.i(TAG, "playUrl:" + url);
        if (playMode == 3) {
            coverImage.setVisibility(View.VISIBLE);
        } else {
            if (videoDetail != null && (videoDetail.getVideo_source() == 1 || videoDetail.getVideo_source() == 2)) {

                coverImage.setVisibility(View.VISIBLE);
            } else {
                coverImage.setVisibility(View.GONE);
            }
        }
        if (videoSurface != null)
            videoSurface.reset();
        // videoSurface is used here without the null check used above, so it must be non-null at
        // this point.
        if (videoSurface.getVisibility() != View.VISIBLE)
            videoSurface.setVisibility(View.VISIBLE);
        videoSurface.setOnPreparedListener(onPreparedListener);
        videoSurface.setOnErrorListener(onErrorListener);
        videoSurface.setOnCompletionListener(onCompletionListener);
        hideLoadingFragment();
        // The second argument is 3 while playState2 is 0, and 4 for any other value.
        if (playState2 == 0)
            videoSurface.setVideoURI(Uri.parse(url), 3);
        else
            videoSurface.setVideoURI(Uri.parse(url), 4);

        if (playMode == 3) {
            // markInfo must be non-null here. Marks are applied only when the list is non-empty,
            // with the event start time as the time base.
            if (markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
                controller.setMarkInfo(markInfo, eventDetail.getEnd_time() - eventDetail.getStart_time(), eventDetail.getStart_time());
                controller.mBaseTime = eventDetail.getStart_time();
                actionPanel.markInfo = markInfo;
            }
            actionPanel.setEvent(eventDetail);

            ActionParams.mode = 3;
            ActionParams.secondaryId = videoId;
            if (eventDetail != null) {
                ActionParams.primaryId = eventDetail.chnl_id;
                ActionParams.tertiaryId = eventDetail.getStart_time() + "";
            }
        } else {
            // A video has no absolute start time, so its marks are placed relative to 0 across the
            // video's duration.
            if (markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
                controller.setMarkInfo(markInfo, videoDetail.getDuration(), 0L);
                actionPanel.markInfo = markInfo;
            }
            actionPanel.iframeUrl = videoDetail.getIframe_url();
            ActionParams.mode = 4;
            ActionParams.primaryId = videoId;
        }
    }

    final List<String> getNames(int count) {
        List<String> imageUrl = null;
        // When the needed detail is missing, an empty list is returned, never null.
        if ((playMode == 3 && eventDetail == null)
                || (playMode != 3 && videoDetail == null)) {
            imageUrl = new ArrayList<String>();
        } else {
            imageUrl = new ArrayList<String>();
            if (playMode == 3) {
                // One step is 1/100 of the duration. Thumbnail i is taken at step i+5: for a 1000
                // s event, step 10 s, so i=0 is at start+50 s.
                double normalStep = (double) 1.0 * (eventDetail.getEnd_time() - eventDetail.getStart_time()) / 100;
                String iframe = eventDetail.getIframe_url();
                for (int i = 0; i < count; i++) {
                    // Event thumbnails use absolute seconds, converted to milliseconds for the
                    // date folder in the URL path.
                    long time = (long) (eventDetail.getStart_time() + (i + 5) * normalStep);
                    imageUrl.add(iframe
                            + ThumbnailPreview.DATE_FORMAT.format(new Date(
                            1000L * time)) + "/" + time + ".jpg");
                }
            } else {
                double normalStep = (double) 1.0 * videoDetail.getDuration() / 100;
                String iframe = videoDetail.getIframe_url();
                for (int i = 0; i < count; i++) {
                    long time = (long) ((i + 5) * normalStep);
                    imageUrl.add(iframe + time + ".jpg");
                }
            }

            if (imageUrl.size() <= 0) {
                imageUrl = new ArrayList<String>();
            }
        }
        return imageUrl;
    }
    final void hideControls() {
        // The first call after isRecommendLoaded is set only clears the flag and returns, leaving
        // the full-screen state as it is.
        if(isRecommendLoaded){
            isRecommendLoaded = false;
            return;
        }
        if (hasAdPlayed) {

            uiHandler.removeMessages(2);
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Fragment prompt = getSupportFragmentManager().findFragmentByTag("9");
        if (prompt != null) {
            DialogFragment dialog = (DialogFragment) prompt;
            dialog.dismiss();
            hasAdPlayed = false;
        }
        // Portrait is restored only when the user is neither seeking nor locked. The window's
        // full-screen flag and the prompt dialog are cleared above regardless.
        if (!controller.mSeeking && !controller.mLocking) {


            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fullScreenState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            controller.setMode(VideoControllerView.MODE_PORTAL);
            listView.setVisibility(View.VISIBLE);
            View view = findViewById(R.id.video_wrap);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.frag_sub_program_list_video_height);
            view.setLayoutParams(params);
            adFullScreenView.setText(getResources().getString(R.string.icon_videoview_to_fullscreen));
            if (playState == VideoView_Movie.STATE.movie) {
                controller.hide();
                controller.showWithTimeout();
            } else {
                controller.hide();
                adBackView.setVisibility(View.GONE);
            }
            if (getSupportFragmentManager().getFragments() != null) {
                // The size is read once and the list is indexed by position. This relies on
                // dismiss() not shrinking the list during the loop.
                int size = getSupportFragmentManager().getFragments().size();

                Logger.i("DialogFragmentsize:" + size);
                // 关闭所有FullScreen dialog
                for (int i = 0; i < size; i++) {
                    Fragment dialog = getSupportFragmentManager().getFragments().get(i);
                    if (dialog != null && dialog instanceof DialogFragment) {
                        DialogFragment fragment = (DialogFragment) dialog;
                        if (fragment != null && fragment.isVisible()) {
                            fragment.dismiss();
                            Logger.i("count:" + i + "   tag:" + fragment.getTag());
                        }

                    }

                }
            }

            castView.setVisibility(View.VISIBLE);
            actorText.setVisibility(View.GONE);
            fullView.setVisibility(View.GONE);
            qualityText.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            screenShotView.setVisibility(View.GONE);

            if (adSwitcher.getVisibility() == View.VISIBLE) {
                adSwitcher.setVisibility(View.GONE);
                adCloseImage.setVisibility(View.GONE);
                angleImage.setVisibility(View.GONE);
            }
        }
    }

    public final void showControls() {
        boolean autoPlayRecommend = preferences.getBoolean("auto_play_recommend", true);
        Logger.i(TAG, "VideoView_Movie,currentPlayOrder=" + autoPlayRecommend);
        if (seriesInfo != null && seriesInfo.getVideo_list() != null&&seriesInfo.getVideo_list().size() > 1) {
            SeriesInfoListItem temp = seriesInfo.getVideo_list().get(seriesInfo.getVideo_list().size() - 1);

            // The next episode is auto-played only when the current video is not the last one in
            // the series and the auto-play preference is on. Otherwise playback falls through and
            // stops.
            if(!temp.getVideo_id().equals(videoId)&&autoPlayRecommend){
                adEnabled = true;
                playNextEpisode();
                return;
            }
        } else if (autoPlayRecommend) {
            reportExit();
            postUserAction(19, null, 7);
            if(recommendAdapter == null||recommendAdapter.getCount() == 0){
                Toast.makeText(this,"暂无推荐影片",Toast.LENGTH_SHORT).show();
            }
            else{
                RecommendData.RecommendInfo recommendInfo = recommendAdapter. getItem(0);
                // When the recommended id equals its series id, the entry is a whole series, so
                // videoId is cleared and the series load picks the video.
                if(!recommendInfo.getId().equals(recommendInfo.getSeries_id())){
                    videoId = recommendInfo.getId();
                }
                else
                    videoId = null;
                seriesId = recommendInfo.getSeries_id();
                lastPlayUrl = null;
                actionParam = 9L;
                if(playMode == 3)
                    loadSeriesInfo();
                else
                    loadSeriesInfo2();
                if (!TextUtils.isEmpty(videoId)) {
                    postUserAction(1, "9", 0);
                }

            }
            // This return skips stopPlaybackAndReset even when there is no recommendation to play.
            return;
        }
        stopPlaybackAndReset();
    }


}

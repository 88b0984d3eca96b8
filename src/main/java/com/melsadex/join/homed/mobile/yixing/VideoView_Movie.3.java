package com.melsadex.join.homed.mobile.yixing;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.HeaderListAdapter;
import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.media.ProgramActivity;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.PlayerCallback;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.RecomendFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.VideoListPopupWindow;
import com.melsadex.join.homed.mobile.yixing.widget.VideoControllerView;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoView_Movie  extends BasePageIndicatorActivity {

    public static String TAG = VideoView_Movie.class.getSimpleName();

    TextView desc;

    static VideoDetail videoDetail = null;

    TextView castView;

    HFreeListView listView;

    SharedPreferences preferences;

    PopupWindow moreMenuPopup;

    VideoControllerView controller;

    AdListResp adList;

    View contentView;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    PlayerCallback playerListener = new PlayerCallback() {

        @Override
        public void onSelectThirdTab() {
            controller.hide();
            selectTab(3);
        }

        @Override
        public void onPositionChanged(long position) {

        }


        @Override
        public void onPlayAd(String adId) {
            // Captures the break point in whole seconds before anything else runs, so both
            // branches work from where the main video actually stopped.
            offTime = videoSurface.getCurrentPosition() / 1000;
            // Only reached on the second call for the same ad, when inMainVideo is already false:
            // the main video is paused and the ad detail is fetched.
            if (!inMainVideo) {
                VideoView_Movie.this.adId = adId;
                Logger.print("00000000000000000onPlayAd,offtime:  " + offTime);
                controller.togglePlayback();
                clearAdState();
                // Finds the list position of this ad so loadAdDetail can total the durations of
                // later ads sharing its insert time; if the id is absent, adIndex keeps its
                // previous value.
                for (int i = 0; i < adList.list.size(); i++) {
                    if (adList.list.get(i).adid.equals(adId)) {
                        adIndex = i;
                        break;
                    }
                }
                loadAdDetail(STATE.ad_middle, adId);

            } else {
                // Rewinds ten seconds so the viewer sees a little context again when the main
                // video resumes after the mid-roll; an offset under ten seconds goes negative
                // here.
                offTime = offTime - 10;
                if (playMode == 3)
                    reloadPlayInfo(true);
                else
                    reloadPlayInfo2(true);
                // Clearing this flag makes the delayed message re-enter onPlayAd through the other
                // branch, which then loads the mid-roll itself.
                inMainVideo = false;

                // handled by adHandler after 12 seconds
                Message msg = new Message();
                // Message code 6 must match the case adHandler uses to start the mid-roll;
                // changing one without the other loses the ad.
                msg.what = 6;
                msg.obj = adId;
                adHandler.sendMessageDelayed(msg, 12000);
            }
        }

        @Override
        public void onPlayVideo(String name, String videoId, String seriesId) {
            // Choosing a new video re-enables ads and resets the player before any new info is
            // loaded, so state from the old video cannot leak into it.
            adEnabled = true;
            resetPlayer();
            postUserAction(19, null, 7);
            if (seriesId != null)
            {
                VideoView_Movie.this.videoId = videoId;
                VideoView_Movie.this.seriesId = seriesId;
                // Dropping the last URL makes the next load treat the stream as new even when the
                // address is unchanged.
                lastPlayUrl = null;
                actionParam = 9;
                if (playMode == 3)
                    loadSeriesInfo();
                else
                    loadSeriesInfo2();
                // The series action is reported only once a video id is known.
                if (!TextUtils.isEmpty(VideoView_Movie.this.videoId))
                    postUserAction(1, "9", 0);
            } else {
                VideoView_Movie.this.videoId = videoId;
                lastPlayUrl = null;
                if (playMode == 3)
                    loadPlayInfo(true, false);
                else
                    loadPlayInfo2(true, false);
                postUserAction(1, "19", 0);
            }
            // Picking from the recommendations closes that panel and marks it loaded so it is not
            // offered again for this video.
            if (recommendFragment != null) {
                isRecommendLoaded = true;
                recommendFragment.dismiss();
                controller.mNeedReset = false;
            }
        }

        @Override
        public void onHideControls() {
            hideControls();
        }

        @Override
        public void onSelectFifthTab() {
            controller.hide();
            selectTab(5);
        }

        @Override
        public void onBack() {
            handleBack();
        }

        @Override
        public void onSwitchScreen() {
            switchScreen();
        }

        @Override
        public void onPlayError() {
            // Network type 0 means no connection; other play errors show no tip here.
            if (NetworkUtils.getNetworkType(VideoView_Movie.this) == 0) {
                showTip(4);
            }
        }

        @Override
        public void onTryWatchEnd() {
            Logger.i(TAG, "onTryWatchEnd");
            tryWatchView.setVisibility(View.GONE);
            if (videoSurface != null)
                videoSurface.stopPlayback();
            showTip(3);
            // Sets the resume point to the end of the free trial, so playback continues from there
            // once access is granted.
            offTime = videoDetail.getFree_trial_time();
        }

        @Override
        public void onTogglePlay() {
            controller.togglePlayback();
        }

        @Override
        public void onExit() {
            postUserAction(18, null, 6);
        }

        @Override
        public void onHidePlayer() {
            postUserAction(28, null, 0);
        }

        @Override
        public void onAdEnd(boolean skipAD) {
            // After any ad ends, skipping is allowed; skipped and watched ads report different
            // actions and hand-down codes.
            isAdSkippable = true;
            postUserAction(skipAD ? 15 : 16, null, skipAD ? 3 : 4);
        }

        @Override
        public void onPlayComplete(boolean finish) {
            String nextAdId = "";
            // Only a finished main video looks for a post-roll; an unfinished completion always
            // ends playback.
            if (finish) {

                if (adList != null && adList.list != null && adList.list.size() > 0) {
                    for (int i = 0; i < adList.list.size(); i++) {
                        // An insert time of "-1" marks a post-roll, and the first such entry is
                        // the one played.
                        if (adList.list.get(i).insert_time.equals("-1")) {
                            nextAdId = adList.list.get(i).adid;
                            // Increments the index instead of assigning i, so adIndex only points
                            // at the post-roll if it follows the previous ad directly in the list.
                            adIndex++;
                            break;
                        }
                    }
                }
            }
            if(finish && !TextUtils.isEmpty(nextAdId)){
                clearAdState();
                loadAdDetail(STATE.ad_after, nextAdId);
            }else{
                finishPlayback();
            }
        }
    };

    static enum STATE {
        movie,
        ad_before,
        ad_middle,
        ad_after
    }

    int playMode = 2;

    public String videoId = null;
    EventDetail eventDetail = null;    //直播界面有
    VideoSurface videoSurface;    //播放器
    private int fullScreenState = 1;
    long offTime = 0; // playback offset, in seconds

    String currentQuality = "normal";
    ArrayList<String> rateList = null;                         //清晰度列表
    HeaderListAdapter blockAdapter;

    RecomendFragment recommendFragment;
    boolean isSeekable = true;
    int adIndex = 0;
    private int[] adDurations = {0, 0, 0}; //0:前贴, 1:中插， 2:后贴广告时长
    long actionParam = -1;

    boolean adEnabled = true;
    private TextView tryWatchView;
    private CommentAdapter commentAdapter;
    List<SeriesInfoListObject.SeriesInfoListItem> seriesItems;
    TextView areaText;

    private String lastPlayUrl;
    String seriesId;

    boolean isRecommendLoaded = false;
    String contentType = "";
    String adId = "";

    boolean inMainVideo = true;
    boolean isAdSkippable = false;
    boolean episodesExpanded = false;


    TextView adDetailView;

    int urlIndex = 0;

    Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                commentAdapter.notifyDataSetChanged();
                blockAdapter.notifyDataSetChanged();

            } else if (msg.what == 2) {
                // Runs only in full screen; the preference records that the full screen hint has
                // been shown so it is not shown again.
                if (fullScreenState == 0) {
                    controller.hide();
                    selectTab(9);
                    // commit writes synchronously on the UI thread.
                    preferences.edit().putBoolean("show_full_screen", false).commit();
                    // Removes pending duplicates so the hint tab is selected once.
                    removeMessages(2);
                }
            }
        }

        ;
    };

    boolean errorShown = false;
    boolean dataErrorToasted = false;
    boolean hasRecommendBlock = false;
    boolean hasHotBlock = false;
    boolean hasRelatedBlock = false;

    private void setEnter() {
        Logger.print("~~~~~setEnter~~~~~");
        ApiManager.getInstance().postEnter(videoId, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String response) {
            }
        });
    }

    private void doPause() {
        isSeekable = false;
        // Converts the position from milliseconds to seconds so offTime keeps one unit.
        long breakPoint = videoSurface.getCurrentPosition() / 1000L;
        Logger.print("doPause,breakPoint:" + breakPoint);
        offTime = breakPoint;
        // Detaching the completion listener stops a pause near the end from being handled as a
        // finished video.
        videoSurface.setOnCompletionListener(null);
    }

    private void postUserAction(int action, String param, int handPutDown) {
        Logger.d(TAG, "postUserAction:" + action + "    video_id: " + videoId);
        // An empty or "0" content type falls back to the id of the current label; if there is no
        // label it stays as it is.
        if (TextUtils.isEmpty(contentType) || contentType.equals("0"))
        {
            if (MobileApplication.app.currentLabel != null)
                contentType = MobileApplication.app.currentLabel.getId() + "";
        }
        // Lookback reports carry the event window and channel, empty when no event is set; other
        // modes send the shorter demand report.
        if (playMode == 3)
            UserActionPoster.getInstance(this).reportLookback(videoId, currentQuality, contentType,
                    String.valueOf(action), eventDetail == null ? "" : eventDetail.getStart_time() + "",
                    eventDetail == null ? "" : eventDetail.getEnd_time() + "",
                    param, String.valueOf(handPutDown), eventDetail == null ? "" : eventDetail.chnl_id);
        else
            UserActionPoster.getInstance(this).reportDemand(videoId, currentQuality, contentType,
                    String.valueOf(action), param, String.valueOf(handPutDown));

        return;
    }

    private void loadAdDetail(final STATE ad, final String id) {
        showLoadingFragment();
        ApiManager.getInstance().getVideoInfo(id, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Gson gson = new Gson();
                    VideoDetail detail = gson.fromJson(response, VideoDetail.class);
                    if (detail != null && detail.getRet() == 0) {
                        if (ad == STATE.ad_before) {
                            adDurations[0] = (int) detail.getDuration();
                            // The countdown shown for a pre-roll covers the whole block: this ad
                            // plus every later ad with insert time "0". With ads of 15 and 30
                            // seconds after a 10 second one, the total is 55.
                            for (int i = adIndex + 1; i < adList.list.size(); i++) {
                                AdListResp.AdItem item = adList.list.get(i);
                                if (item.insert_time.equals("0")) {
                                    // Long.parseLong throws on a non-numeric duration, which would
                                    // end this callback before startAd runs.
                                    adDurations[0] += (int) Long.parseLong(item.duration);
                                }
                            }
                        } else if (ad == STATE.ad_middle) {
                            adDurations[1] = (int) detail.getDuration();
                            for (int i = adIndex + 1; i < adList.list.size(); i++) {
                                AdListResp.AdItem item = adList.list.get(i);
                                // Mid-roll ads group by sharing the insert time of the current ad,
                                // so only later ads at that same point add to the total.
                                if (item.insert_time.equals("" + adList.list.get(adIndex).insert_time)) {
                                    adDurations[1] += (int) Long.parseLong(item.duration);
                                }
                            }
                        } else if (ad == STATE.ad_after) {
                            adDurations[2] = (int) detail.getDuration();
                            for (int i = adIndex + 1; i < adList.list.size(); i++) {
                                AdListResp.AdItem item = adList.list.get(i);
                                // Post-roll ads are grouped the same way, by the "-1" insert time.
                                if (item.insert_time.equals("-1")) {
                                    adDurations[2] += (int) Long.parseLong(item.duration);
                                }
                            }
                        }
                        // Shows the ad detail link only when the current ad has a non-empty URL at
                        // urlIndex; every bound is checked so an empty or short list hides it
                        // instead of throwing.
                        if(adList!=null&&adList.list!=null&&adIndex<adList.list.size()&&
                                adList.list.get(adIndex).urls!=null&&
                                urlIndex< adList.list.get(adIndex).urls.length
                                &&!TextUtils.isEmpty(adList.list.get(adIndex).urls[urlIndex])){
                            adDetailView.setVisibility(View.VISIBLE);
                        }else{
                            adDetailView.setVisibility(View.GONE);
                        }
                        startAd(detail, id, ad);
                    } else {
                        Toast.makeText(VideoView_Movie.this, "获取广告详情失败", Toast.LENGTH_LONG).show();
                        onAdLoadFailed();
                    }
                } else
                    showTip(4);
            }
        });
    }



    private View buildItemView(final String name, int position, boolean noMoreButton) {
        View v = LayoutInflater.from(this).inflate(R.layout.video_view_header_view, listView, false);
        ((TextView) v.findViewById(R.id.name)).setText(name);
        // Positions 0, 103 and 104 have no more control; 102 shows a down arrow, 106 is the
        // episode block's collapse header, 1103 is a list with a more link, and any other position
        // gets the default more text.
        if (position == 0 ||
                position == 104 ||
                position == 103) {
            ((TextView) v.findViewById(R.id.more)).setVisibility(View.GONE);
        } else if (position == 102) {

            TextView more = (TextView) v.findViewById(R.id.more);
            more.setText(R.string.icon_down);
            IconFont.applyToView(more);
        } else if (position == 106) {
            v.findViewById(R.id.line).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.top_space).setVisibility(View.GONE);
            TextView more = (TextView) v.findViewById(R.id.more);
            more.setText(R.string.icon_cancel);
            IconFont.applyToView(more);
            more.setVisibility(View.VISIBLE);
            more.setPadding(8, 5, 5, 5);
            more.setOnClickListener(new View.OnClickListener() {//收起按钮

                @Override
                public void onClick(View v) {
                    episodesExpanded = false;
                    updateEpisodeView();
                }
            });
        } else if (position == 1103) {
            View.OnClickListener moreListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The track list header has no destination, so its click does nothing.
                    if(!name.equals("曲目列表")){
                        Intent intent = new Intent(VideoView_Movie.this, ProgramActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("label", MobileApplication.getLabelInfo(AppConfig.typeSeven).getId());
                        startActivity(intent);
                    }
                }
            };
            TextView more = (TextView) v.findViewById(R.id.more);
            // Applied again after the text is set below, since the icon text changes per branch.
            IconFont.applyToView(more);

            if(name.equals("曲目列表")){
                more.setText(getResources().getString(R.string.icon_down));
            }else {
                TextView morebutton = (TextView) v.findViewById(R.id.text_more);

                morebutton.setText("更多");
                morebutton.setVisibility(View.VISIBLE);
                morebutton.setOnClickListener(moreListener);

                // Weight 0 and wrap content let the icon sit beside the text link instead of
                // filling the row.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) more.getLayoutParams();
                param.weight = 0;
                param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                more.setLayoutParams(param);
                more.setText(getResources().getString(R.string.icon_more));
                more.setVisibility(View.VISIBLE);
            }
            IconFont.applyToView(more);
            more.setOnClickListener(moreListener);
        } else
            ((TextView) v.findViewById(R.id.more)).setText(R.string.more_1);
        // Passing noMoreButton true leaves the position 101 header without the all-episodes entry.
        if (!noMoreButton) {
            if (position == 101) {
                TextView more = (TextView) v.findViewById(R.id.more);
                TextView textMore = (TextView) v.findViewById(R.id.text_more);
                textMore.setText("全部剧集");
                textMore.setVisibility(View.VISIBLE);
                more.setText(getResources().getString(R.string.icon_more));
                IconFont.applyToView(more);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) more.getLayoutParams();
                param.weight = 0;
                param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                more.setLayoutParams(param);
                View.OnClickListener episodesListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The popup gets the current video id and series items so it can mark the
                        // playing episode; a selection plays that index.
                        new VideoListPopupWindow(VideoView_Movie.this, seriesItems, videoId, new VideoListPopupWindow.OnEpisodeSelectListener() {
                            @Override
                            public void onIndexSelected(int selectIndex) {
                                playNextEpisode(selectIndex);
                            }
                        }).showAsDropDown(findViewById(R.id.control_bottom), Gravity.BOTTOM, 0, 0);
                    }
                };
                textMore.setOnClickListener(episodesListener);
                more.setOnClickListener(episodesListener);
            }
        }
        // Headers appear in the order this method is called, since each one is appended to the
        // adapter.
        blockAdapter.addHeaderView(v);
        return v;
    }





}

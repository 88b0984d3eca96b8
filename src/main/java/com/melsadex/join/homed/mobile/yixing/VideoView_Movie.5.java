package com.melsadex.join.homed.mobile.yixing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.HttpUtils;
import cn.melsadex.android.net.cache.JSONApiHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.VideoControllerView;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoView_Movie extends BasePageIndicatorActivity {

    static VideoDetail videoDetail = null;
    View placeholderView;

    TextView episodeView;

    TextView titleView;
    TextView areaText;
    TextView actorText;
    TextView descText;
    TextView rateView;
    HFreeListView listView;
    VideoControllerView controller;

    View bottomView;
    AdListResp adList;

    TextView adClickView;
    AdImageSwitcher adSwitcher;

    private TextView tryWatchView;

    SeriesInfoListObject seriesInfo;
    List<SeriesInfoListObject.SeriesInfoListItem> seriesItems;
    PageStateLayout pageStateLayout;
    SharedPreferences preferences;
    RelativeLayout errorLayout;
    private View controlsView;
    private MarkInfo markInfo;
    String seriesId;// 电影的系列ID

    private int fullScreenState = 1;

    public static String TAG = VideoView_Movie.class.getSimpleName();

    public interface OnPositionSelectedListener {
        void onPositionSelected(int position);
    }

    enum STATE {
        movie,
        ad_before,
        ad_middle,
        ad_after
    }

    int playMode = 2;
    long offTime = 0;
    public String videoId = null;
    String currentQuality = "normal";
    ArrayList<String> rateList = null;

    boolean adPlayed = false;
    STATE playState = STATE.movie;
    int adIndex = 0;// 播放的广告的索引
    int adPlayCount = 0;
    boolean adPending = false;
    public static boolean adsFinished = false;
    boolean adAfterShown = false;
    boolean adBeforeDone = false;// 片头广告是否播放结束
    String pendingRate;
    long lastPosition;

    boolean isPraised = false;
    String adId = "";

    boolean errorShown = false;
    boolean dataErrorToasted = false;
    boolean hasRecommendBlock = false;
    boolean hasHotBlock = false;
    boolean contentReady = false;
    private String lastPlayUrl;
    /**
     * 加载视频基本信息
     */
    final void loadPlayInfo(final boolean isFirst, final boolean jumpAd) {
        if (TextUtils.isEmpty(videoId)) {
            showErrorState(0);
            return;
        }
        // Any ad state is reset before a new info load so a late ad callback does not play over
        // the movie.
        if (playState != STATE.movie) {
            resetPlayer();
        }
        showLoadingFragment();
        ApiManager.getInstance().getVideoInfo(videoId,
                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String content) {
                        if (content != null) {

                            Logger.info("----------content:" + content);
                            // The response is parsed before the ret check, so a body with a
                            // non-zero ret still replaces the shared static videoDetail that other
                            // code reads.
                            videoDetail = new Gson().fromJson(content, VideoDetail.class);
                            // Only an unset resume point is taken from off_time; a value already
                            // set by a rate switch or earlier load is kept. This line runs before
                            // the null check below, so a body that parses to null throws here
                            // instead of reaching showErrorState(1).
                            if (offTime == 0) {
                                offTime = videoDetail.getOff_time();
                            }
                            if (videoDetail == null || videoDetail.getRet() != 0) {
                                Logger.info("----getMovieSeriesPlayInfo,,,null");
                                showErrorState(1);
                                return;
                            }
                            showContent();
                            rateList = videoDetail.getRate_list();
                            if (isFirst) {
                                // A first load picks the first entry of rate_list as the quality
                                // and falls back to "normal" when the list is null or empty.
                                currentQuality = "normal";
                                if (rateList != null && rateList.size() > 0) {
                                    currentQuality = rateList.get(0);
                                }
                            } else if (!TextUtils.isEmpty(pendingRate) && !currentQuality.equals(pendingRate)){ // 非第一次播放时，切换码流需重置播放点
                                offTime = lastPosition;
                                pendingRate = "";
                            }

                            applyRateList();
                            if (videoDetail.getMark_info() != null) {
                                // 将 mark_info 拼成 JSON 对象后解析
                                String mesg = "\"mark_list\""
                                        + videoDetail.getMark_info().substring(9);
                                String s = "{" + mesg + "}";
                                Gson gson = new Gson();
                                markInfo = gson.fromJson(s, MarkInfo.class);
                            }
                            applyMarkInfo();
                            // The trial limit is cleared before every branch, so a purchased video
                            // never keeps a limit left over from an earlier unpurchased one.
                            controller.setTryWatch(false, 0);
                            // A negative loginState means no user is logged in. The remind
                            // fragment replaces playback, and nothing starts here.
                            if (AppConfig.loginState < 0) {
                                showRemindFragment(1);
                            } else {
                                controlsView.setVisibility(View.GONE);
                                if (videoDetail.getIs_purchased() == 0) {// 未购买
                                    if (preferences.getInt("try_watch", 1) == 1) {
                                        // 试看状态
                                        offTime = 0;
                                        tryWatchView.setVisibility(View.VISIBLE);
                                        // The trial time is in seconds and shown in whole minutes,
                                        // rounded down: 150 seconds shows as 2.
                                        int minutes = videoDetail.getFree_trial_time() / 60;
                                        tryWatchView
                                                .setText(String
                                                        .format(getResources().getString(R.string.trywatch_time_notice),
                                                                minutes));
                                        controller.setTryWatch(true, videoDetail.getFree_trial_time());
                                        startPlay(videoDetail.getDemandUrlByPosition(0),
                                                videoDetail.getPlay_token());
                                    } else {
                                        showRemindFragment(3);
                                        return;
                                    }
                                } else {// 已购买
                                    Logger.info(TAG, "jump ad:" + jumpAd + "-ad_need:"
                                            + videoDetail.getAd_needed() + "is_open:"
                                            + preferences.getInt("video_ad", 1));
                                    // Ads are fetched only when the local "video_ad" switch is 1,
                                    // the caller did not ask to skip ads, and the server's
                                    // ad_needed is 1. Otherwise play starts at once.
                                    if (preferences.getInt("video_ad", 1) != 1 || jumpAd
                                            || videoDetail.getAd_needed() != 1) {
                                        // 本地开关关闭或跳过广告
                                        startPlay(videoDetail.getDemandUrlByPosition(0),
                                                videoDetail.getPlay_token());
                                        return;
                                    }
                                    Logger.info(TAG, "start to getAdList");
                                    loadAdList(false);
                                }
                            }
                        } else {
                            showErrorState(-1);
                        }

                    }
                });
    }

    private void applyFlagsSkipAd(boolean first) {
        applyFlags(first, true);
    }

    private void playWithNetworkCheck(final String url) {

        switch (NetworkUtils.getNetworkType(this)) {
            // 0 means no network. 1 to 3 are mobile data and need confirmation. 4 plays directly.
            // Any other value does nothing.
            case 0:// 无网络
                Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
                showRemindFragment(4);
                break;
            case 1:
            case 2:
            case 3:// 移动数据网络
                final SharedPreferences.Editor editor = preferences.edit();
                final int remind = preferences.getInt("nonwifiremind", 1);
                final Boolean isRemind = preferences.getBoolean("isRemind", false);
                // With "nonwifiremind" at 1 the data-network dialog is shown every time. At 0 it
                // is shown once, and "isRemind" records that it has been shown. Any other value
                // skips the dialog.
                if (remind == 1 || (remind == 0 && !isRemind)) {
                    if (remind == 0) {
                        editor.putBoolean("isRemind", true).commit();
                    }
                    final Dialog dialog = new Dialog(this);
                    View mainView = LayoutInflater.from(MobileApplication.appContext).inflate(R.layout.dialog_network,
                            null);
                    dialog.setContentView(mainView);
                    dialog.getWindow().setBackgroundDrawableResource(
                            android.R.color.transparent);
                    TextView textView = (TextView) mainView.findViewById(R.id.msg);
                    textView.setText(Html.fromHtml("当前正使用数据流量网络，<br>是否继续观看"));
                    mainView.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Declining mobile data closes the whole activity, not just the
                            // dialog.
                            finish();
                        }
                    });
                    mainView.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            playUrl(url);
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    playUrl(url);
                }
                break;
            case 4:
                playUrl(url);
                break;
            default:
                break;
        }
    }

    private void playNextStep() {
        // A tab count of -1 aborts the step before any network work is done.
        if (getTabCount(this) == -1) {
            return;
        }
        try {
            // The slave host must resolve within 1000 ms before playback goes on. A malformed
            // slaveUrl is only logged, and the flow carries on.
            if (!HttpUtils.isHostResolvable(new URL(AppConfig.slaveUrl).getHost(), 1000)) {
                showErrorState(1);
                return;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "片头广告是否播放完成:" + adBeforeDone);
        // Once the pre-roll is done or all ads are finished, ad handling is skipped entirely.
        // playMode 3 loads the series, 2 plays directly, and any other mode uses loadSeriesInfo2.
        if (adBeforeDone || adsFinished) {
            if (playMode == 3) {
                loadSeriesInfo();
            } else if (playMode == 2) {
                startPlayback();
            } else {
                loadSeriesInfo2();
            }
            controller.hideAd();
            return;
        }
        if (adPending) {
            adClickView.setVisibility(View.VISIBLE);
            // A pending mid-roll with a known adId returns here. Without an id, control falls
            // through to the normal start logic below.
            if (!TextUtils.isEmpty(adId)) {
                loadAdDetail(STATE.ad_middle, adId);
                return;
            }
        } else {
            // This branch is reached only with adBeforeDone false. It reloads with ads skipped so
            // the same ads are not requested again.
            if (adsFinished) {
                onAdCompletion();
                if (playMode == 3) {
                    applyFlags(true, true);
                } else {
                    loadPlayInfo(true, true);
                }
                return;
            }
            if (adList != null) {
                // adIndex is not bounds-checked against the list size here.
                if (adList.list.size() > 0) {
                    String adid = adList.list.get(adIndex).adid;
                    adPending = false;
                    loadAdDetail(STATE.ad_before, adid);
                }
            }
        }
        if (!adAfterShown) {
            // A skipped switcher ad forces a reload with ads skipped. The flag is then cleared so
            // the next step takes the normal path.
            if (adSwitcher.skipped) {
                if (playMode == 3) {
                    applyFlags(true, true);
                } else {
                    loadPlayInfo(true, true);
                }
                adSwitcher.skipped = false;// 恢复状态标志
            } else {
                if (playMode == 3) {
                    loadSeriesInfo();
                } else if (playMode == 2) {
                    startPlayback();
                } else {
                    loadSeriesInfo2();
                }
            }
        }
        controller.hideAd();
    }

    private void showRemindFragment(int type) {
        // The purchase prompt (type 3) needs a logged-in user; with loginState at zero or below it
        // becomes the login prompt (type 1).
        if (type == 3 && AppConfig.loginState <= 0) {
            type = 1;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        controlsView.setVisibility(View.VISIBLE);
        RemindFragment remindFragment;
        // An existing RemindFragment is reused and only retyped, which avoids stacking fragments.
        if (!(fragment instanceof RemindFragment)) {
            remindFragment = RemindFragment.newInstance(type);
        } else {
            remindFragment = (RemindFragment) fragment;
            remindFragment.setType(type);
        }
        remindFragment.listener = remindListener;
        // While isPraised is set, the fragment is configured but never attached.
        if (!isPraised)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.remind_fragmentholder, remindFragment).commitAllowingStateLoss();
    }

    private void showContent() {
        errorShown = false;
        findViewById(R.id.video_wrap).setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        findViewById(R.id.error_layout_buttom).setVisibility(View.GONE);
        pageStateLayout.hideAll();
        findViewById(R.id.error_layout_name).setVisibility(View.GONE);
    }

    private void selectEpisode(int position) {
        SeriesInfoListObject.SeriesInfoListItem item = seriesItems.get(position);
        titleView.setText(item.getVideo_name());
        // Picking the current episode only updates the title. A different one stops playback,
        // posts the event, and clears lastPlayUrl so the new video's URL is not compared against
        // the old one.
        if (!item.getVideo_id().equals(videoId)) {
            stopPlayback();
            postPlayEvent(19, null, 7);
            videoId = item.getVideo_id();
            lastPlayUrl = null;
            findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
            pageStateLayout.showLoading();
            if (playMode == 3) {
                applyFlags(true, false);
            } else {
                loadPlayInfo(true, false);
            }
            controller.setLoading(true);
        }
    }

    private void loadPlayInfoSkipAd(boolean isFirst) {
        loadPlayInfo(isFirst, true);
    }

    @SuppressLint("NewApi")
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 加载系列片
     */
    private void loadSeriesInfo() {
        showLoadingFragment();
        // An empty seriesId shows the error but does not return, so the request is still sent with
        // it.
        if (TextUtils.isEmpty(seriesId)) {
            showErrorState(1);
        }
        ApiManager.getInstance().getSeriesInfo(seriesId, 1000, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
                Logger.info(TAG, "series content:" + content);
                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    seriesInfo = gson.fromJson(content, SeriesInfoListObject.class);
                    // seriesInfo is not null-checked here, although the check further down
                    // suggests it could be null.
                    if (seriesInfo.getRet() != 0) {
                        showErrorState(1);
                    } else {
                        showContent();
                        adPlayed = seriesInfo.getIs_favourite() == 0 ? false : true;
                        if (adPlayed) {
                            descText.setText(getResources().getString(
                                    R.string.icon_detail_favorite_selected));
                            descText.setTextColor(getResources().getColor(
                                    AppConfig.themeColorRes));
                        } else {
                            descText.setText(getResources().getString(
                                    R.string.icon_detail_favorite_unselected));
                            descText.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                        List<SeriesInfoListObject.SeriesInfoListItem> items = seriesInfo.getVideo_list();
                        // When the first idx has at least 8 digits and the list is in ascending
                        // order, it is reversed so the largest idx comes first. With fewer than 8
                        // digits the order is left unchanged.
                        if (items != null && items.size() > 0 && items.get(0).getSeries_idx().length() >= 8) {
                            if (items.size() > 1 && Long.parseLong(items.get(0).getSeries_idx()) < Long.parseLong(items.get(1).getSeries_idx())) {
                                Collections.reverse(items);
                            }
                        }
                        if (items != null && items.size() >= 2) {
                            // 去掉相邻的重复节目
                            for (int i = 1; i < items.size(); i++) {
                                if (items.get(i).getPlayShowEvent_idx().equals(items.get(i - 1).getPlayShowEvent_idx())) {
                                    items.remove(i);
                                    i--;
                                }
                            }
                            // adPlayCount ends as the index of the last item whose idx matches
                            // last_viewed_idx. It keeps its old value when nothing matches.
                            for (SeriesInfoListObject.SeriesInfoListItem item : items) {
                                if (item.getSeries_idx().equals(seriesInfo.getLast_viewed_idx())) {
                                    adPlayCount = items.indexOf(item);
                                }
                            }
                        }
                        // The tag "1" marks multi-episode content and "0" marks a single movie.
                        // Other views read these tags.
                        if (seriesInfo != null && seriesInfo.getSeries_num() > 1) {
                            areaText.setTag("1");
                            episodeView.setTag("1");
                        } else {
                            areaText.setTag("0");
                            episodeView.setTag("0");
                        }
                        showSeriesList();
                    }
                } else {
                    Toast.makeText(VideoView_Movie.this, "获取电影剧集失败", Toast.LENGTH_SHORT).show();
                    showErrorState(-1);
                }
            }
        });
    }

    private void showErrorState(int type) {
        if (fullScreenState != 1) {
            hideControls();
        }
        errorShown = true;
        errorLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.video_wrap).setVisibility(View.GONE);
        // The episode list is hidden only when no content has been shown yet, so a later error
        // keeps the list usable.
        if (!contentReady) {
            findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        bottomView.setVisibility(View.GONE);
        View error_layout_name = findViewById(R.id.error_layout_name);
        error_layout_name.setVisibility(View.VISIBLE);
        IconFont.applyToView((TextView) error_layout_name.findViewById(R.id.add_favorite));
        IconFont.applyToView((TextView) error_layout_name.findViewById(R.id.add_share));
        IconFont.applyToView((TextView) error_layout_name.findViewById(R.id.add_download));
        IconFont.applyToView((TextView) error_layout_name.findViewById(R.id.icon_message));
        IconFont.applyToView((TextView) error_layout_name.findViewById(R.id.icon_favorite));
        IconFont.applyToView((TextView) error_layout_name.findViewById(R.id.icon_broadcast));
        pageStateLayout.hideAll();
        TextView msgView = (TextView) findViewById(R.id.error_msg);
        if (type == 1) {
            msgView.setText("数据异常，请稍后重试");
            pageStateLayout.setIconAndMessage(R.drawable.image_service_exception, "数据异常", true)
                    .showError();
            // Each error kind toasts at most once per activity; each has its own flag, reused
            // here.
            if (!dataErrorToasted) {
                showToast("数据访问异常");
                dataErrorToasted = true;
            }
        } else if (type == -1) {
            msgView.setText("网络未连接，请稍后重试");
            pageStateLayout
                    .setIconAndMessage(R.drawable.image_network_not_connection, "网络未连接", true)
                    .showError();
            if (!hasRecommendBlock) {
                showToast("网络未连接，检查网络设置");
                hasRecommendBlock = true;
            }
        } else {
            msgView.setText("后台返回错误，请稍后重试");
            pageStateLayout.setIconAndMessage(R.drawable.image_server_return_false, "后台返回错误", true)
                    .showError();
            if (!hasHotBlock) {
                hasHotBlock = true;
                showToast("页面后台返回错误");
            }
        }

        pageStateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageStateLayout.showLoading();
                // Retry reruns onResume to reload the whole page rather than repeating a single
                // request.
                onResume();
            }
        });
    }

    private void postUserAction(int value) {
        if (playMode == 3) {
            // playMode 3 posts action "0103" and other modes post "0104", both with the video id
            // and the given value.
            UserActionPoster.getInstance(this).post("0103", videoId, String.valueOf(value), "http");
        } else {
            UserActionPoster.getInstance(this).post("0104", videoId, String.valueOf(value), "http");
        }
    }

    private void setRateClickable(boolean enabled) {
        rateView.setClickable(enabled);
        rateView.setTextColor(Color.parseColor(enabled ? "#FFFFFF" : "#666666"));
    }

}

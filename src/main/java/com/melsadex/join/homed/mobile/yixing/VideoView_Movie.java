package com.melsadex.join.homed.mobile.yixing;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.LoadingDialog;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.AppUtils;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.download.PlayUrlLoader;
import com.melsadex.join.homed.download.VideoDownloadManager;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.RecomendFragment;
import com.melsadex.join.homed.mobile.yixing.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.yixing.widget.ExpandGridView;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.ThumbnailPreview;
import com.melsadex.join.homed.mobile.yixing.widget.VideoControllerView;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.TipView;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.homed.widget.orientation.OrientationListener;
import com.melsadex.join.mediaplayer.VideoSurface;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoView_Movie extends BasePageIndicatorActivity {

    int adImageIndex = 0;
    /**
     * After a comment is sent, the comment list is reloaded for the video that is current at that
     * moment, not the one open when the listener was made.
     */
    CommentPopupWindow.OnCommentSentListener commentRefreshListener = new CommentPopupWindow.OnCommentSentListener() {
        @Override
        public final void onCommentSent() {
            loadComments(videoId);
        }
    };

    public interface IndexListener {
        void onIndexSelected(int index);
    }

    enum STATE {
        movie, ad_before, ad_middle, ad_after
    }

    public static String TAG = VideoView_Movie.class.getSimpleName();
    /**
     * Static, so the detail outlives this activity instance and is shared by every instance. The
     * praise callbacks write into it after the network reply comes back.
     */
    static VideoDetail videoDetail = null;
    public static boolean adsFinished = false;
    TipView tipView;
    TextView abstractText;
    TextView directorText;
    TextView actorText;
    VideoSurface videoSurface;
    VideoSurface adVideoSurface;
    VideoControllerView controller;
    ThumbnailPreview actionPanel;
    SharedPreferences preferences;
    HFreeListView listView;
    LoadingDialog loadingDialog;
    SeriesListAdapter relatedAdapter;
    View bottomView;
    AdListResp adList;
    View adOverlay;
    TextView adSkipView;
    TextView adVoiceView;
    TextView adDetailView;
    TextView adFullScreenView;
    TextView adBackView;
    ImageView adCloseIcon;
    AdImageSwitcher adSwitcher;
    ImageView adCloseImage;
    HotAdapter hotAdapter;
    ProgramAdapter recommendAdapter;
    ExpandGridView episodeGrid;
    View episodeLayout;
    SeriesPagerAdapter pagerAdapter;
    ViewPager contentPager;
    UnderLinePageIndicator pageIndicator;
    int currentPage;
    List<SeriesInfoListObject.SeriesInfoListItem> seriesItems;
    EpisodeAdapter episodeAdapter;
    VideoDownloadManager downloadManager;
    List<ProgramItem> programItems;
    List<ProgramItem> extraProgramItems;
    PortalShareDialog eventShareDialog;
    PortalShareDialog videoShareDialog;
    ImageView angleImage;
    TextView favoriteIcon;
    TextView favoriteCount;
    TextView commentCountView;
    TextView commentCountText;
    TextView broadcastIcon;
    TextView broadcastCount;
    TextView commentCount;
    boolean hasAdPlayed;
    String pendingRate;
    long lastPosition;
    RelativeLayout playerLayout;
    MovieDownloadPopup downloadPopup;
    private MarkInfo markInfo;
    private View controlsView;
    private CommentAdapter commentAdapter;
    private AudioManager audioManager;
    PageStateLayout pageStateLayout;
    private ImageView coverImage;
    private TextView tryWatchView;
    RecomendFragment recommendFragment;
    private TextView titleView;
    private float touchStartX;
    private float touchStartY;
    private int touchSlop;
    private String lastPlayUrl;
    private OrientationListener orientationListener;
    private SensorManager sensorManager;
    private Sensor sensor;
    String seriesId;
    SeriesInfoListObject seriesInfo;
    TextView qualityText;
    TextView durationView;
    TextView descText;
    TextView fullView;
    TextView episodeView;
    TextView countLabel;
    TextView areaText;
    TextView castView;
    TextView yearText;
    TextView typeText;
    TextView scoreText;
    View favoriteLayout;
    View shareLayout;
    View downloadLayout;
    PopupWindow moreMenuPopup;
    int playMode = 2;
    private int fullScreenState = 1;
    long offTime = 0L;
    int playIndex = 0;
    public String videoId = null;
    EventDetail eventDetail = null;
    String currentQuality = "normal";
    ArrayList<String> rateList = null;
    boolean adPlayed = false;
    boolean isSeekable = true;
    private CommentListObject commentData = null;
    STATE playState = STATE.movie;
    int adIndex = 0;
    /**
     * Slot lengths in seconds for the before, middle and after ads, in that order. The countdown
     * handler reads them by playState.
     */
    private int[] adDurations = {0, 0, 0};
    long adOffTime = 0L;
    private int lastBrightness = -1;
    private boolean isSensorOn = false;
    boolean adShown = false;
    String lastPlayedId = "";
    int adPlayCount = 0;
    long actionParam = -1L;
    boolean adEnabled = true;
    boolean isRecommendLoaded = false;
    String contentType = "";
    private int shareVisibility = View.GONE;
    boolean adPending = false;
    boolean adAfterShown = false;
    boolean adBeforeDone = false;
    boolean adMiddleDone = false;
    String middleAdId = "";
    Handler adHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // 广告倒计时
                case 0:
                case 1:
                case 3:
                case 4:
                    // Ticks stop once the ad surface is gone or the controls are visible. Nothing
                    // re-posts them from here, so whatever shows the controls must restart the
                    // countdown.
                    if (adVideoSurface != null && controlsView.getVisibility() != View.VISIBLE) {
                        int adDuration = 0;
                        // The slot length is chosen by the ad phase: index 0 before the movie, 1
                        // in the middle, 2 after. If playState is movie, the length stays 0 and
                        // the label goes negative.
                        if (playState == STATE.ad_before) {
                            adDuration = adDurations[0];
                        } else if (playState == STATE.ad_middle) {
                            adDuration = adDurations[1];
                        } else if (playState == STATE.ad_after) {
                            adDuration = adDurations[2];
                        }
                        // Seconds the skip label shows: the configured length of the current ad
                        // slot minus whole seconds already played, not the media's real length.
                        // Example: slot of 15 with 4.6 s played gives 15 - 4 = 11.
                        long secondsLeft = adDuration - adVideoSurface.getCurrentPosition() / 1000L;
                        // Whole seconds left in the ad file itself, floored at zero. This value,
                        // not secondsLeft, decides when the countdown switches to its final steps.
                        long remaining = Math.max(0L,
                                adVideoSurface.getDuration() / 1000L - adVideoSurface.getCurrentPosition() / 1000L);
                        // Message 1 is the end of the countdown. It shows one less than
                        // secondsLeft and then hands control to onAdCountdownFinished.
                        if (message.what == 1) {
                            adSkipView.setText(secondsLeft - 1L + " 跳过广告>>");
                            onAdCountdownFinished();
                        } else if (message.what == 3) {
                            Logger.log("lastSecond: " + secondsLeft);
                            adSkipView.setText("0 跳过广告>>");
                            adHandler.sendEmptyMessageDelayed(1, 1000L);
                        } else if (message.what == 4) {
                            adSkipView.setText("1 跳过广告>>");
                            adHandler.sendEmptyMessageDelayed(3, 1000L);
                        } else if (message.what == 0) {
                            // With two or more real seconds left the tick re-posts itself every
                            // second. When exactly one second remains, the next message depends on
                            // the label value, so the text ends on 0 even if the slot length and
                            // the file length disagree.
                            if (remaining >= 2L) {
                                adSkipView.setText(secondsLeft + " 跳过广告>>");
                                adHandler.sendEmptyMessageDelayed(0, 1000L);
                            } else if (remaining == 1L) {
                                adSkipView.setText(secondsLeft + " 跳过广告>>");
                                Logger.log("0lastSecond: " + secondsLeft);
                                // A label of 1 goes to message 3 (show 0, then finish). A label of
                                // 2 goes to message 4 (show 1, then 3, then finish). Any other
                                // value finishes after one second, so a long label can jump
                                // straight to the end.
                                if (secondsLeft == 1L) {
                                    adHandler.sendEmptyMessageDelayed(3, 1000L);
                                } else if (secondsLeft == 2L) {
                                    adHandler.sendEmptyMessageDelayed(4, 1000L);
                                } else {
                                    adHandler.sendEmptyMessageDelayed(1, 1000L);
                                }
                            }
                        }
                    }
                    break;
                // 图片广告轮播
                case 2:
                    // The index is moved forward before the bounds check. After the last image the
                    // index equals urls.length and no further switch is posted, which ends the
                    // carousel.
                    adImageIndex++;
                    if (adImageIndex < adList.list.get(adIndex).urls.length) {
                        // The delay for each image comes from url_times at the same index as urls,
                        // so both arrays must be at least as long as each other for the images
                        // shown.
                        adHandler.sendEmptyMessageDelayed(2, adList.list.get(adIndex).url_times[adImageIndex]);
                    }
                    break;
                // 插播中插广告
                case 6:
                    // Cleared before the pause check, so a mid-roll request is used up even when
                    // it is dropped because the activity is paused or obj is null.
                    middleAdAllowed = false;
                    if (message.obj != null && !isActivityPaused) {
                        // The position is cut to whole seconds and the player seeks back to that
                        // point. offTime therefore holds the exact spot where the movie resumes
                        // after the ad.
                        offTime = videoSurface.getCurrentPosition() / 1000L;
                        videoSurface.seekTo(offTime * 1000L);
                        videoSurface.pause();
                        prepareAdPlayback();
                        middleAdId = (String) message.obj;
                        // Finds the list position of the requested ad id. If no entry matches,
                        // adIndex keeps its old value, and the image carousel above reads that
                        // entry.
                        for (int i = 0; i < adList.list.size(); i++) {
                            if (adList.list.get(i).adid.equals(middleAdId)) {
                                adIndex = i;
                                break;
                            }
                        }
                        playAd(STATE.ad_middle, middleAdId);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    boolean middleAdAllowed = true;
    boolean isActivityPaused = false;
    int selectedEpisode = 0;
    boolean isEpisodeExpanded = false;
    View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // A loginState of zero or less counts as logged out, and nothing else happens in that
            // case.
            if (AppConfig.loginState <= 0) {
                promptLogin();
                return;
            } else if ((view.getId() == R.id.icon_message || view.getId() == R.id.count_msg) && listView.getCount() > commentAdapter.getCount()) {
                // 滚动到评论处
                listView.setSelection(listView.getCount() - commentAdapter.getCount() - 1);
            }

            // The message icon and count only scroll. Any other view bound to this listener opens
            // the comment composer.
            if (view.getId() != R.id.icon_message && view.getId() != R.id.count_msg) {
                new CommentPopupWindow(VideoView_Movie.this, videoId, null, null, commentRefreshListener).showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    };
    private int gestureMode = 0;
    View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                moreMenuPopup.dismiss();
            }

            // Nothing happens when the same quality is picked again. Otherwise the current second
            // is saved so playback restarts from there in the new quality.
            if (!currentQuality.equals(view.getTag().toString())) {
                lastPosition = videoSurface.getCurrentPosition() / 1000;
                offTime = lastPosition;
                // The quality in use before the switch is kept in pendingRate before
                // currentQuality is overwritten.
                pendingRate = currentQuality;
                currentQuality = view.getTag().toString();
                applyQuality();

                // playMode 3 plays an event through the portal path. Every other mode restarts
                // normal video playback.
                if (playMode == 3) {
                    restartPortalPlayback(false);
                } else {
                    restartPlayback(false);
                }

                // The user action is reported only when the new quality is not "normal".
                if (!currentQuality.equals("normal"))
                    postUserAction(12, currentQuality, 0);
            }
        }
    };
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.icon_favorite:
                case R.id.count_favorite:
                    if (AppConfig.loginState <= 0) {
                        promptLogin();
                        return;

                    }
                    // If a praise is already recorded (value 1), the tap cancels it. Any other
                    // value, or missing detail, sends a new praise. A cancelled praise is stored
                    // as -1.
                    if (videoDetail != null && videoDetail.getMy_praise_record() != 1) {
                        ApiManager.getInstance().setPraise(videoId, 1, 0, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String arg0) {
                                Logger.log("----------arg0:" + arg0);
                                JSONObject obj;
                                try {
                                    obj = new JSONObject(arg0);
                                    // The count and colours change only when the server returns
                                    // ret "0". A reply that cannot be parsed is just logged, and
                                    // the user sees nothing.
                                    if (obj.getString("ret").equals("0")) {
                                        int praiseNum = obj.getInt("praise_num");
                                        favoriteCount.setText(AppUtils.formatCount(praiseNum) + "赞");
                                        favoriteCount.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                                        favoriteIcon.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                                        videoDetail.setMy_praise_record(1);
                                    } else {
                                        ToastUtil.showCenterToast(VideoView_Movie.this, "点赞失败");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        ApiManager.getInstance().cancelPraise(videoId, null, 0, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String arg0) {
                                Logger.log("----------arg0:" + arg0);
                                JSONObject obj;
                                try {
                                    obj = new JSONObject(arg0);
                                    if (obj.getString("ret").equals("0")) {
                                        int praiseNum = obj.getInt("praise_num");
                                        favoriteCount.setText(AppUtils.formatCount(praiseNum) + "赞");
                                        favoriteIcon.setTextColor(Color.parseColor("#323232"));
                                        favoriteCount.setTextColor(Color.parseColor("#323232"));
                                        videoDetail.setMy_praise_record(-1);
                                    } else {
                                        ToastUtil.showCenterToast(VideoView_Movie.this, "取消点赞失败");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }

                    break;
                case R.id.add_download: {
                    int networkType = getNetworkType((Context) VideoView_Movie.this);
                    // A series with more than one episode opens the episode download popup. The
                    // task type comes from the length of the first episode's series_idx: shorter
                    // than 8 gives 3, otherwise 2.
                    if (seriesInfo != null && seriesInfo.getVideo_list() != null && seriesInfo.getSeries_num() > 1) {
                        int taskType;
                        if (seriesInfo.getVideo_list().get(0).getSeries_idx().length() < 8) {
                            taskType = 3;
                        } else {
                            taskType = 2;
                        }
                        downloadPopup = new MovieDownloadPopup(VideoView_Movie.this, rateList, currentQuality, taskType, playMode, seriesInfo);
                        downloadPopup.showAsDropDown(videoSurface);
                    } else if (rateList != null && rateList.size() > 1) {
                        List<String> rateNames = new ArrayList<String>();
                        for (String rateId : rateList) {
                            // Each quality id is mapped to its label by its position in
                            // QUALITY_KEYS. An id that is not in that list gives index -1.
                            String rateName = MovieDownloadPopup.QUALITY_LABELS.get(MovieDownloadPopup.QUALITY_KEYS.indexOf(rateId));
                            rateNames.add(rateName);
                        }
                        downloadPopup = new MovieDownloadPopup(VideoView_Movie.this, rateNames, currentQuality, 1, playMode, seriesInfo);
                        View target = findViewById(R.id.video_wrap);
                        downloadPopup.showAsDropDown(target);
                    } else {
                        // With a single quality and no series, a task is added directly. 1 leads
                        // to a network warning, 2 means the task already exists, and 100 means it
                        // was added.
                        int res = PlayUrlLoader.DownloadTaskHelper.addVideoTask(videoId, currentQuality);
                        switch (res) {
                            case 1: {
                                // A networkType of -1 means no connection, and 2 or 3 mean mobile
                                // data. Any other value, such as wifi, shows no message here.
                                if (networkType == -1) {
                                    Toast toast = Toast.makeText(VideoView_Movie.this,
                                            Html.fromHtml("当前网络未连接,<Br>等待连接WiFi网络再下载"), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } else if (networkType == 2 || networkType == 3) {
                                    Toast toast = Toast.makeText(VideoView_Movie.this,
                                            Html.fromHtml("当前正使用数据流量,<Br>请连接WiFi网络再下载"), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                            break;
                            case 2:
                                Toast.makeText(VideoView_Movie.this, "请不要重复下载", Toast.LENGTH_SHORT).show();
                                break;
                            case 100:

                                Toast.makeText(VideoView_Movie.this, "成功添加至下载列表", Toast.LENGTH_SHORT).show();


                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
                case R.id.video_download:
                    controller.hide();
                    selectTab(6);
                    break;
                case R.id.add_favorite:
                case R.id.video_favorite:
                    if (AppConfig.loginState <= 0) {
                        promptLogin();
                        return;
                    }
                    toggleFavorite();
                    break;
                case R.id.video_rate:
                    showRateMenu(view);

                    break;
                case R.id.add_share:
                    // Shares use eventDetail in portal mode and videoDetail otherwise. Whichever
                    // one is used must already be loaded, or this throws.
                    if (playMode == 3) {

                        eventShareDialog = PortalShareDialog.newInstance(eventDetail.getDesc(), eventDetail.getPoster_list().getPostUrl(), videoId,
                                eventDetail.getEvent_name(), eventDetail.getPoster_list().getPostUrlBySize("640x338"), 4);
                        eventShareDialog.show(getSupportFragmentManager(), "PortalShareDialog");
                        isShareShown = true;
                    } else {
                        videoShareDialog = PortalShareDialog.newInstance(videoDetail.getDesc(), videoDetail.getPoster_list().getPostUrl(), videoId,
                                videoDetail.getVideo_name(), videoDetail.getPoster_list().getPostUrlBySize("640x338"), 2);
                        videoShareDialog.show(getSupportFragmentManager(), "PortalShareDialog");
                        isShareShown = true;

                    }
                    break;
                case R.id.video_share:
                    selectTab(4);
                    break;
                default:
                    break;
            }

        }
    };

    public boolean isShareShown = false;
}

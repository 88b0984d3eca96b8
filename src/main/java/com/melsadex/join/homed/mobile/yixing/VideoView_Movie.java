package com.melsadex.join.homed.mobile.yixing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.HttpUtils;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.ImageLoader2;
import cn.melsadex.android.widget.BaseGridAdapter;
import cn.melsadex.android.widget.BaseListAdapter;
import cn.melsadex.android.widget.LoadingDialog;
import cn.melsadex.android.widget.MergeAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.OnlineDeviceHelper;
import com.melsadex.join.homed.action.ActionParams;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.AppUtils;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.download.PlayUrlLoader;
import com.melsadex.join.homed.download.VideoDownloadManager;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.LabelListItem;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.helper.ProgramLauncher;
import com.melsadex.join.homed.mobile.yixing.media.ProgramActivity;
import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.yixing.pay.FeeListActivity;
import com.melsadex.join.homed.mobile.yixing.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.yixing.push.ScreenCastController;
import com.melsadex.join.homed.mobile.yixing.shareapi.QQShareListener;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.DownloadFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.MoreFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.OnChannelSelectedListener;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.PortalShareFullScreenDialog;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.PushHelpFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.RecomendFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.SeekHelpFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.TVShowFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.VideoListPopupWindow;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.VideoSetFragment;
import com.melsadex.join.homed.mobile.yixing.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.yixing.widget.ExpandGridView;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;
import com.melsadex.join.homed.mobile.yixing.widget.RoundImageView;
import com.melsadex.join.homed.mobile.yixing.widget.ThumbnailPreview;
import com.melsadex.join.homed.mobile.yixing.widget.VideoControllerView;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.PageTitleProvider;
import com.melsadex.join.homed.widget.TipView;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.homed.widget.orientation.GestureCallback;
import com.melsadex.join.homed.widget.orientation.OrientationListener;
import com.melsadex.join.mediaplayer.MediaPlayerEvents;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.mobile.service.MusicService;
import com.tencent.tauth.Tencent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the VideoDetail in a static field, so the static helpers below, and any later instance of
 * this page, read the detail that was parsed last.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoView_Movie extends BasePageIndicatorActivity {

    /**
     * Index into the current ad's picture list. adHandler message 2 increments it, and while it
     * stays below that ad's urls length it queues the next step, using the url_times entry at the
     * new index as the delay.
     */
    int adImageIndex = 0;
    /**
     * Handed to each CommentPopupWindow opened from this page, so a sent comment runs loadComments
     * again for whatever videoId holds at that moment and rebuilds the comment tree.
     */
    CommentPopupWindow.OnCommentSentListener commentRefreshListener = new CommentPopupWindow.OnCommentSentListener() {
        @Override
        public final void onCommentSent() {
            loadComments(videoId);
        }
    };

    /**
     * Reports a tapped episode by its position in seriesItems; the episode strip adapters call it
     * and the page answers with selectEpisode.
     */
    public interface IndexListener {
        void onIndexSelected(int index);
    }

    /**
     * playState takes one of these values. The three ad values also choose the adDurations slot (0
     * before, 1 middle, 2 after) that the countdown and loadAdDetail use.
     */
    enum STATE {
        movie, ad_before, ad_middle, ad_after
    }

    public static String TAG = VideoView_Movie.class.getSimpleName();
    /**
     * Static, so toggleFavorite, submitPraise and the other static helpers can read it without an
     * instance. loadPlayInfo and onActivityResult overwrite it with every parsed reply.
     */
    static VideoDetail videoDetail = null;
    /**
     * Checked at the start of playNextStep: when true, the ad branch is bypassed and the loader
     * chosen by playMode runs at once.
     */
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
    List<RecommendData.RecommendInfo> programItems;
    List<RecommendData.RecommendInfo> extraProgramItems;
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
    /**
     * Holds the show_full_screen preference as read in showFullscreenPlayer. When true a delayed
     * uiHandler message 2 is queued to open the seek hint, and hideControls removes that message
     * if full screen is left before it fires.
     */
    boolean hasAdPlayed;
    /**
     * Rate that was active before the last quality switch. On a reload that is not a first load,
     * loadPlayInfo and applyFlags compare it with currentQuality to decide whether to restore
     * lastPosition, then clear it.
     */
    String pendingRate;
    /**
     * Playback position in whole seconds, taken by rateClickListener just before a quality switch
     * reloads the stream.
     */
    long lastPosition;
    RelativeLayout playerLayout;
    DownloadPopWindow downloadPopup;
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
    /**
     * Program kind from the intent extra type, default 2. Branches compare it with 3, 2 and 98: 3
     * goes through the event loaders (applyFlags, playLookback), while 2 and 98 go through the
     * video loaders (loadPlayInfo, playDemand).
     */
    int playMode = 2;
    /**
     * Last requested orientation, stored as the ActivityInfo constant: 1 portrait, 0 landscape, 8
     * reverse landscape. The sensor callbacks compare against it so a repeated reading does not
     * enter the same mode twice.
     */
    private int fullScreenState = 1;
    /**
     * Resume point in seconds. The prepared listener seeks to it and then sets it to 0, so a
     * stored value is used by the next prepare only; loaders take the server's off_time only while
     * it is still 0.
     */
    long offTime = 0L;
    /**
     * Index into the series list of the episode to start when no videoId is known. The series
     * loaders set it from last_viewed_idx.
     */
    int playIndex = 0;
    public String videoId = null;
    EventDetail eventDetail = null;
    /**
     * Active rate id, normal or one of the ids in rateList such as shd, hd, sd or ld. A value
     * other than normal is appended as the rate query parameter of the play URL.
     */
    String currentQuality = "normal";
    /**
     * Rate ids the server offers for the current program; null until a detail arrives. Its size
     * decides whether the quality button is clickable and which download popup opens.
     */
    ArrayList<String> rateList = null;
    /**
     * Favourite state of the current series, taken from is_favourite by the series loaders.
     * toggleFavorite sends it to setFavorite, and buildDetailList and selectTab(1) read it.
     */
    boolean adPlayed = false;
    /**
     * Cleared by doPause when the active network is lost and set again in onResume.
     */
    boolean isSeekable = true;
    private CommentListObject commentData = null;
    /**
     * Which player is active: movie for the main surface, or an ad slot while the ad surface
     * plays. Touch gestures, the countdown, onPause and the full-screen layout branch on it.
     */
    STATE playState = STATE.movie;
    /**
     * Position in adList.list of the ad being loaded or played. loadAdList resets it to 0 and
     * onAdCompletion advances it when the next entry belongs to the same slot.
     */
    int adIndex = 0;
    /**
     * Total seconds shown for each ad slot: index 0 before, 1 middle, 2 after. loadAdDetail writes
     * the current ad's duration plus the durations of later entries of the same slot, and the
     * countdown subtracts the elapsed seconds from it.
     */
    private int[] adDurations = {0, 0, 0};
    /**
     * Seconds into the ad at the moment the page paused; onPause fills it while it is 0, and
     * onSecondButtonClick uses it to show the remaining countdown when the ad is resumed.
     */
    long adOffTime = 0L;
    /**
     * Holds the music stream volume read in onCreate; volumeClickListener restores this value when
     * the ad sound is switched back on.
     */
    private int lastBrightness = -1;
    private boolean isSensorOn = false;
    /**
     * Combined with an AppConfig.adCloseLevel above 0, makes prepareAdPlayer show the VIP icon
     * over the ad.
     */
    boolean adShown = false;
    /**
     * Program id sent to exitProgram by reportExit. An empty value skips that request, and the
     * reply empties it again.
     */
    String lastPlayedId = "";
    int adPlayCount = 0;
    /**
     * Source code sent as the param of user action 1; -1 means none. It starts from the intent
     * extra action_param and becomes 9 when a recommendation or channel is picked.
     */
    long actionParam = -1L;
    boolean adEnabled = true;
    /**
     * One-shot flag: onChannelSelected sets it when it dismisses the recommend dialog, and the
     * next call to hideControls only clears it and returns.
     */
    boolean isRecommendLoaded = false;
    /**
     * Label id sent with user actions and with ad list requests. postUserAction fills it from the
     * application's current label when it is empty or "0".
     */
    String contentType = "";
    /**
     * Visibility applied to both share buttons; GONE keeps sharing out of the details block and
     * the player bar.
     */
    private int shareVisibility = View.GONE;
    /**
     * Set by onAdCompletion when the pre-roll slot is over. While set, playNextStep shows the skip
     * view and reloads the mid-roll named by middleAdId, and onActivityResult replays that
     * mid-roll for a guest.
     */
    boolean adPending = false;
    /**
     * Set when another activity returns result code 1; while set, playNextStep does not start the
     * main loaders through its final block.
     */
    boolean adAfterShown = false;
    /**
     * Read by playNextStep to skip the ad branch. Picking a recommendation resets it to false, so
     * the new program starts with its pre-roll again.
     */
    boolean adBeforeDone = false;
    boolean adMiddleDone = false;
    /**
     * Ad id of the mid-roll being inserted, kept so a resume after pause or login can load the
     * same ad again.
     */
    String middleAdId = "";
    /**
     * Runs the ad timers on the main thread. Messages 0, 4, 3 and 1 form the skip countdown, 2
     * steps through an ad's pictures, and 6 inserts a mid-roll whose ad id travels in obj.
     */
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
                    // The countdown only advances while the remind holder is hidden; when a remind
                    // or loading fragment is up, no further message is queued and the chain stops
                    // there.
                    if (adVideoSurface != null && controlsView.getVisibility() != View.VISIBLE) {
                        int adDuration = 0;
                        // Takes the slot total for the current state; a movie state leaves
                        // adDuration at 0.
                        if (playState == STATE.ad_before) {
                            adDuration = adDurations[0];
                        } else if (playState == STATE.ad_middle) {
                            adDuration = adDurations[1];
                        } else if (playState == STATE.ad_after) {
                            adDuration = adDurations[2];
                        }
                        // secondsLeft counts down the whole slot, which can cover several chained
                        // ads, while remaining is for the clip on screen and is clamped at 0.
                        // Example: two 15 s pre-rolls give adDurations[0] = 30; 14 s into the
                        // first clip secondsLeft is 16 and remaining is 1.
                        long secondsLeft = adDuration - adVideoSurface.getCurrentPosition() / 1000L;
                        long remaining = Math.max(0L,
                                adVideoSurface.getDuration() / 1000L - adVideoSurface.getCurrentPosition() / 1000L);
                        // Message 1 ends the clip: the label shows one second less and
                        // onAdCompletion loads the next ad of the slot or returns to the movie.
                        if (message.what == 1) {
                            adSkipView.setText(secondsLeft - 1L + " 跳过广告>>");
                            onAdCompletion();
                        } else if (message.what == 3) {
                            Logger.log("lastSecond: " + secondsLeft);
                            adSkipView.setText("0 跳过广告>>");
                            adHandler.sendEmptyMessageDelayed(1, 1000L);
                        } else if (message.what == 4) {
                            adSkipView.setText("1 跳过广告>>");
                            adHandler.sendEmptyMessageDelayed(3, 1000L);
                        } else if (message.what == 0) {
                            if (remaining >= 2L) {
                                adSkipView.setText(secondsLeft + " 跳过广告>>");
                                adHandler.sendEmptyMessageDelayed(0, 1000L);
                            } else if (remaining == 1L) {
                                adSkipView.setText(secondsLeft + " 跳过广告>>");
                                Logger.log("0lastSecond: " + secondsLeft);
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
                    // Steps to the next picture and, if one exists, waits that picture's url_times
                    // entry. Example, starting from 0 with three urls and url_times {5000, 4000,
                    // 3000}: playAdVideo waits 5000 ms, the index goes to 1 and waits 4000, then 2
                    // waits 3000, and 3 stops.
                    adImageIndex++;
                    if (adImageIndex < adList.list.get(adIndex).urls.length) {
                        adHandler.sendEmptyMessageDelayed(2, adList.list.get(adIndex).url_times[adImageIndex]);
                    }
                    break;
                // 插播中插广告
                case 6:
                    // Cleared first, even without an ad id, so the empty message 6 that
                    // onAdCompletion queues after the pre-roll only clears this flag.
                    middleAdAllowed = false;
                    // A paused page ignores the insertion, so the ad does not start behind another
                    // activity.
                    if (message.obj != null && !isActivityPaused) {
                        // The position is cut to whole seconds and the player seeks to that cut
                        // point before pausing, so the paused frame and offTime agree. Example:
                        // 125900 ms gives offTime 125 and a seek to 125000.
                        offTime = videoSurface.getCurrentPosition() / 1000L;
                        videoSurface.seekTo(offTime * 1000L);
                        videoSurface.pause();
                        prepareAdPlayer();
                        middleAdId = (String) message.obj;
                        // Finds the stored ad id in the list; when no entry matches, adIndex keeps
                        // its previous value.
                        for (int i = 0; i < adList.list.size(); i++) {
                            if (adList.list.get(i).adid.equals(middleAdId)) {
                                adIndex = i;
                                break;
                            }
                        }
                        loadAdDetail(STATE.ad_middle, middleAdId);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    boolean middleAdAllowed = true;
    /**
     * Set in onSaveInstanceState and onStop and cleared in onResume. While set, the remind and
     * loading fragments are not committed and message 6 does not insert a mid-roll.
     */
    boolean isActivityPaused = false;
    /**
     * Position in seriesItems that an episode strip scrolls to when it is built.
     */
    int selectedEpisode = 0;
    /**
     * Chooses the episode header: false gives header 101 with the all-episodes entry, true gives
     * header 106 with a collapse button that resets this flag and rebuilds the list.
     */
    boolean isEpisodeExpanded = false;
    /**
     * A guest only gets the login hint. The comment icon and count scroll the list to the
     * comments; other views bound here open the comment editor at the bottom. Example: 20 rows of
     * which 5 are comments gives setSelection(14), the comment header that buildDetailList puts
     * just above the comment adapter.
     */
    View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (AppConfig.loginState <= 0) {
                promptLogin();
                return;
            } else if ((view.getId() == R.id.icon_message || view.getId() == R.id.count_msg) && listView.getCount() > commentAdapter.getCount()) {
                // 滚动到评论处
                listView.setSelection(listView.getCount() - commentAdapter.getCount() - 1);
            }

            // The icon and count never open the editor; the bottom input bar and any other bound
            // view do.
            if (view.getId() != R.id.icon_message && view.getId() != R.id.count_msg) {
                new CommentPopupWindow(VideoView_Movie.this, videoId, null, null, commentRefreshListener).showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    };
    private int gestureMode = 0;
    /**
     * Bound to the four options of showRatePopup, whose tags hold the rate id. Choosing the active
     * rate only closes the popup.
     */
    View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                moreMenuPopup.dismiss();
            }

            // A new rate saves the position as lastPosition and offTime, keeps the old rate in
            // pendingRate and reloads the detail without ads, so the next prepare seeks back to
            // the saved second.
            if (!currentQuality.equals(view.getTag().toString())) {
                lastPosition = videoSurface.getCurrentPosition() / 1000;
                offTime = lastPosition;
                pendingRate = currentQuality;
                currentQuality = view.getTag().toString();
                updateQualityText();

                if (playMode == 3) {
                    applyFlagsSkipAd(false);
                } else {
                    loadPlayInfoSkipAd(false);
                }

                // A switch to normal is not reported; any other rate posts action 12 with the rate
                // id.
                if (!currentQuality.equals("normal"))
                    postUserAction(12, currentQuality, 0);
            }
        }
    };
    /**
     * Handles the buttons of the details block and the icons of the player bar; the cases that
     * need a login return before sending any request.
     */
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
                    // A video whose record is not 1 gets setPraise, otherwise cancelPraise. On ret
                    // "0" the count is taken from praise_num in the reply, the colours follow the
                    // new state and the stored record becomes 1 or -1; a reply that fails to parse
                    // is only logged.
                    if (videoDetail != null && videoDetail.getMy_praise_record() != 1) {
                        ApiManager.getInstance().setPraise(videoId, 1, 0, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String arg0) {
                                Logger.log("----------arg0:" + arg0);
                                JSONObject obj;
                                try {
                                    obj = new JSONObject(arg0);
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
                    // getTabCount gives -1 with no network (and then shows the error view), 1 on
                    // WiFi, 2 or 3 on mobile data; here it only chooses the toast for a refused
                    // download.
                    int networkType = getTabCount((Context) VideoView_Movie.this);
                    // A series with more than one episode opens the episode download popup. The
                    // task type follows the length of the first series_idx: under 8 characters
                    // gives 3, 8 or more gives 2.
                    if (seriesInfo != null && seriesInfo.getVideo_list() != null && seriesInfo.getSeries_num() > 1) {
                        int taskType;
                        if (seriesInfo.getVideo_list().get(0).getSeries_idx().length() < 8) {
                            taskType = 3;
                        } else {
                            taskType = 2;
                        }
                        downloadPopup = new DownloadPopWindow(VideoView_Movie.this, rateList, currentQuality, taskType, playMode, seriesInfo);
                        downloadPopup.showAsDropDown(videoSurface);
                    } else if (rateList != null && rateList.size() > 1) {
                        List<String> rateNames = new ArrayList<String>();
                        for (String rateId : rateList) {
                            // Each quality id is mapped to its label by its position in
                            // RATE_STRING. An id that is not in that list gives index -1.
                            String rateName = DownloadPopWindow.RATE_STRING_SHOW.get(DownloadPopWindow.RATE_STRING.indexOf(rateId));
                            rateNames.add(rateName);
                        }
                        downloadPopup = new DownloadPopWindow(VideoView_Movie.this, rateNames, currentQuality, 1, playMode, seriesInfo);
                        View target = findViewById(R.id.video_wrap);
                        downloadPopup.showAsDropDown(target);
                    } else {
                        // Otherwise the video is queued at once in the current rate. Result 1
                        // shows a toast chosen by networkType (nothing on WiFi), 2 warns about a
                        // repeated download and 100 confirms.
                        int res = PlayUrlLoader.instance.startVideoDownload(videoId, currentQuality);
                        switch (res) {
                            case 1: {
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
                // Player bar download opens the download dialog as tab 6 after hiding the
                // controller.
                case R.id.video_download:
                    controller.hide();
                    selectTab(6);
                    break;
                // Favourite from the details block or the player bar. Guests get the login hint;
                // others go to toggleFavorite, which disables both favourite buttons while an
                // online request runs.
                case R.id.add_favorite:
                case R.id.video_favorite:
                    if (AppConfig.loginState <= 0) {
                        promptLogin();
                        return;
                    }
                    toggleFavorite(VideoView_Movie.this);
                    break;
                case R.id.video_rate:
                    showRatePopup(VideoView_Movie.this, view);

                    break;
                // Builds the share dialog from the event detail in mode 3 (share type 4) or from
                // the video detail otherwise (type 2), with the 640x338 poster, and raises
                // isShareShown.
                case R.id.add_share:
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
                // Player bar share opens the full-screen share dialog as tab 4.
                case R.id.video_share:
                    selectTab(4);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Public flag, set to true each time a share dialog opens from this page.
     */
    public boolean isShareShown = false;

	ArrayList<String> playUrls = null;

	/**
	 * Index of the link in the current ad's urls used by the detail button; playAdVideo resets it
	 * to 0 for each new ad.
	 */
	int urlIndex = 0;

	/**
	 * Opens the ad's target when the current ad has a non-empty url at urlIndex, passing the whole
	 * link type and url arrays to ProgramLauncher; otherwise a long toast says no detail exists.
	 */
	View.OnClickListener adDetailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (adList != null && adList.list != null
					&& adIndex < adList.list.size()
					&& adList.list.get(adIndex).urls != null
					&& urlIndex < adList.list.get(adIndex).urls.length
					&& !TextUtils.isEmpty(adList.list.get(adIndex).urls[urlIndex])) {
				int linkType[] = adList.list.get(adIndex).link_types;
				String urls[] = adList.list.get(adIndex).urls;
				ProgramLauncher.launch(VideoView_Movie.this, linkType, urls);
			} else {
				Toast.makeText(VideoView_Movie.this, "暂无广告详情", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Mutes or restores the music stream during an ad. Tag "0" means sound on: a tap sets volume
	 * 0, swaps the icon and stores "1"; the next tap restores the volume taken in onCreate and
	 * stores "0".
	 */
	View.OnClickListener volumeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (adVoiceView.getTag().toString().equals("0")){
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  0,0);
				adVoiceView.setText(getResources().getString(R.string.icon_videoview_novoice));
				adVoiceView.setTag("1");
			}else {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastBrightness,0);
				adVoiceView.setText(getResources().getString(R.string.icon_videoview_voice));
				adVoiceView.setTag("0");
			}
		}
	};

	/**
	 * Answers the buttons of the remind fragment. Each tap first hides the remind holder and the
	 * controller, then acts by code: 1 login, 2 replay lastPlayUrl, 3 fetch prices and open the
	 * fee list, 4 reload by playMode, 6 open VIP ordering.
	 */
	RemindFragment.RemindListener remindListener = new RemindFragment.RemindListener() {

		@Override
		public void onButtonClick(int positon) {
			controlsView.setVisibility(View.INVISIBLE);
			controller.hide();
			switch (positon) {
				case 1:
					// 去登录界面
					Intent intent = new Intent(VideoView_Movie.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				case 2:
					// 重新播放上次的地址
					playWithNetworkCheck(lastPlayUrl);
					break;

				case 3:
					// 套餐列表
					int seektaype = (playMode != 3) ? 2 : 3;
					String url = AppConfig.slaveUrl + "feemanager/ordermanager/get_price_info?accesstoken=" + AppConfig.accessToken + "&programid="
							+ videoId + "&programtype=" + seektaype;
					JSONApiHelper.callJSONAPI(VideoView_Movie.this, JSONApiHelper.CallbackType.NoCache, url, null,
							new JSONApiHelper.StringResponseListener() {

								@Override
								public void onResponse(String response) {
									// A null response means the request failed. A reply that Gson
									// maps to null shows the no-package toast instead of opening
									// the list.
									if (response != null) {
										Logger.log("get_price_info:" + response);
										Gson gson = new Gson();
										PriceInfoObject payResp = gson.fromJson(response, PriceInfoObject.class);
										if (payResp == null) {
											Toast.makeText(VideoView_Movie.this, "未获取到套餐信息", Toast.LENGTH_SHORT).show();
										} else {
											Intent intent = new Intent(VideoView_Movie.this, FeeListActivity.class);
											intent.putExtra("pay_response", payResp);
											intent.putExtra("vodid", videoId);
											intent.putExtra("series_id", seriesId);
											// The fee list gets the name from the event in mode 3
											// and from the video otherwise.
											intent.putExtra("type", playMode);
											if (playMode == 3) {
												intent.putExtra("name", eventDetail.getEvent_name());
											} else {
												intent.putExtra("name", videoDetail.getVideo_name());
											}
											startActivity(intent);
										}
									} else {
										Toast.makeText(VideoView_Movie.this, "获取套餐信息失败", Toast.LENGTH_SHORT).show();
									}
								}

							});

					break;

				// Retry runs the loader for the current mode, the same choice playNextStep makes
				// once ads are done.
				case 4:
					if (playMode == 3) {
						loadSeriesInfo();
					} else if (playMode == 2) {
						startPlayback();
					} else {
						loadSeriesInfo2();
					}
					break;
				case 6:
					// VIP ordering gets the same program extras as the fee list.
					Intent vipIntent = new Intent(VideoView_Movie.this, OrderVipActivity.class);
					vipIntent.putExtra("vodid", videoId);
					vipIntent.putExtra("series_id", seriesId);
					vipIntent.putExtra("type", playMode);
					if (playMode == 3) {
						vipIntent.putExtra("name", eventDetail.getEvent_name());
					} else {
						vipIntent.putExtra("name", videoDetail.getVideo_name());
					}
					startActivity(vipIntent);
					break;
				default:
					break;
			}
		}

		@Override
		public void onSecondButtonClick(int positon) {
			controlsView.setVisibility(View.INVISIBLE);
			if (positon == 6) {
				if (adOffTime != 0) {
					int duration = 0;
					if (playState == STATE.ad_before) {
						duration = adDurations[0];
					} else if (playState == STATE.ad_middle) {
						duration = adDurations[1];
					}else if (playState == STATE.ad_after) {
						duration = adDurations[2];
					}
					long s = duration - adOffTime;
					adSkipView.setText(s + " 跳过广告>>");
				}
				// Reloads the current ad for the current playState; the reply runs through
				// loadAdDetail, which sets the totals again and restarts the clip.
				String adId = adList.list.get(adIndex).adid;
				loadAdDetail(playState, adId);
			}
		}
	};

	/**
	 * Sends the current program to a second screen. Guests get a hint; otherwise the online device
	 * list decides between the push help dialog and a cast.
	 */
	View.OnClickListener castClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (AppConfig.loginState <= 0) {
				tipView.showToast("登录才能使用此功能，请先登录！");
				return;
			}
			if (!TextUtils.isEmpty(videoId)) {
				OnlineDeviceHelper.loadOnlineDevices(new OnlineDeviceHelper.DeviceListCallback() {

					@Override
					public void onDevicesLoaded(List<RespDevList.Device> devices) {
						// Fewer than two devices, or none of type 1 or 2, opens the push help
						// dialog as tab 8.
						if (devices == null || devices.size() < 2) {
							controller.hide();
							selectTab(8);
						} else {
							List<RespDevList.Device> deviceType = new ArrayList<RespDevList.Device>();
							for (RespDevList.Device d : devices) {
								if (d.device_type.equals("1")||d.device_type.equals("2")) {
									deviceType.add(d);
								}
							}
							if (deviceType.size() == 0) {
								controller.hide();
								selectTab(8);
							} else {
								// The cast button ignores taps for 3000 ms, then becomes clickable
								// again.
								controller.showWithTimeout();
								try {
									actorText.setClickable(false);
									actorText.postDelayed(new Runnable() {
										@Override
										public void run() {
											actorText.setClickable(true);
										}
									}, 3000);
									// The play status carries the program id and the offset in
									// seconds: videoid with status 2, or eventid with status 4 in
									// mode 3. While the player is still in its first second, the
									// stored offTime is sent instead.
									if (playMode != 3) {
										JSONObject data = new JSONObject();
										data.put("videoid", Long.parseLong(videoId));
										if (videoSurface.getCurrentPosition()/1000 == 0) {
											data.put("offtime", offTime);
										} else {
											data.put("offtime", videoSurface.getCurrentPosition()/1000);
										}

										JSONArray array = new JSONArray();
										array.put(data);
										ScreenCastController.getInstance(VideoView_Movie.this).sendPlayStatus(2, array);
									} else {
										JSONObject data = new JSONObject();
										data.put("eventid", Long.parseLong(videoId));
										if (videoSurface.getCurrentPosition()/1000 == 0) {
											data.put("offtime", offTime);
										} else {
											data.put("offtime", videoSurface.getCurrentPosition()/1000);
										}
										JSONArray array = new JSONArray();
										array.put(data);
										ScreenCastController.getInstance(VideoView_Movie.this).sendPlayStatus(4, array);
									}
									// Action 11 records the cast.
									postUserAction(11, null, 0);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			}
		}
	};

	/**
	 * Runs when the main stream is ready: starts it, reports the entry with setEnter, then applies
	 * the start position.
	 */
	MediaPlayerEvents.OnPreparedListener preparedListener = new MediaPlayerEvents.OnPreparedListener() {

		@SuppressLint("ShowToast")
		@Override
		public void onPrepared(MediaPlayerEvents arg0) {
			playState = STATE.movie;
			videoSurface.start();
			setEnter();
			// The jumpstart setting only matters when no resume point is pending; a stored offTime
			// wins.
			boolean passStart = preferences.getBoolean("jumpstart", false);
			Logger.log("passStart=" + passStart);
			if (offTime > 0) {
				videoSurface.seekTo(offTime * 1000);
			} else if (passStart) {
				// In video modes the first mark's start_time is already relative to the video, so
				// it is used as the seek target directly.
				if (playMode == 2 || playMode == 98) {
					if (markInfo.getMark_list() != null) {
						if (markInfo.getMark_list().size() > 0) {
							long markInTime = Long.parseLong(((MarkInfo.MarkItem) markInfo.getMark_list().get(0)).getStart_time());
							videoSurface.seekTo(markInTime * 1000);
							Toast.makeText(VideoView_Movie.this, "已经跳过片头", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if (markInfo.getMark_list() != null) {
						if (markInfo.getMark_list().size() > 0) {
							// 节目的打点时间是绝对时间，需减去节目开始时间
							long markInTime = Long.parseLong(((MarkInfo.MarkItem) markInfo.getMark_list().get(0)).getStart_time()) - eventDetail.getStart_time();
							// Example: a mark at 1000120 in an event starting at 1000000 seeks to
							// 120 s, that is 120000.
							videoSurface.seekTo(markInTime * 1000);
							Toast.makeText(VideoView_Movie.this, "已经跳过片头", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			// Cleared so the following prepare starts from the beginning unless another offset is
			// stored first.
			offTime = 0;
			if (controller.mFullscreen) {
				controller.pauseForAd(true);
			}
			// Playstate 0 is reported after each successful prepare.
			postUserAction(0);
		}
	};

	/**
	 * Returns true so the player treats the error as handled. Every error first closes the program
	 * on the server and reports playstate 9, then the extra code picks the reaction.
	 */
	MediaPlayerEvents.ErrorListener errorListener = new MediaPlayerEvents.ErrorListener() {

		@Override
		public boolean onError(int what, int extra) {
			Logger.log(TAG, "onError:what=" + what + "   extra=" + extra);
			reportExit();
			postUserAction(9);
			if (extra == 404) {
				Toast.makeText(VideoView_Movie.this, "资源已被删除", Toast.LENGTH_SHORT).show();
			}
			else if (extra == 401) {
				Logger.log(TAG, "鉴权失败++++++++++++");
				// 未购买的点播记下试看时长
				if ((playMode != 3) && (videoDetail.getIs_purchased() == 0)) {
					if(videoSurface != null)videoSurface.stop();
					// Both branches stop the player and show the package remind; a guest sees the
					// login remind instead, because showRemindFragment turns type 3 into 1.
					showRemindFragment(3);
					offTime = videoDetail.getFree_trial_time();
				} else {
					if(videoSurface != null)videoSurface.stop();
					showRemindFragment(3);
				}
			}
			else if (extra == 0) {
				// Extra 0 is treated as a network loss only when NetworkUtils reports no network;
				// otherwise nothing is shown.
				if (NetworkUtils.getNetworkType(VideoView_Movie.this) == 0) {
					showRemindFragment(4);
				}
			}
			else {
				ToastUtil.showToast(VideoView_Movie.this, "播放异常");
			}
			return true;
		}
	};

	/**
	 * Main stream finished: reports the exit, then plays the first post-roll (insert_time "-1") or
	 * calls showControls, which moves on to the next episode or a recommendation.
	 */
	MediaPlayerEvents.CompletionListener completionListener = new MediaPlayerEvents.CompletionListener() {

		@Override
		public void onCompletion() {
			Logger.log(TAG, "onCompletion");
			reportExit();
			String adId = "";
			// 寻找片尾广告
			if (adList != null && adList.list != null && adList.list.size() > 0) {
				// The first matching entry wins and becomes adIndex, so the countdown and the
				// detail button read that entry.
				for (int i=0; i<adList.list.size(); i++) {
					if (adList.list.get(i).insert_time.equals("-1")) {
						adId = adList.list.get(i).adid;
						adIndex = i;
						break;
					}
				}
			}
			if (TextUtils.isEmpty(adId)) {
				showControls();
			} else {
				prepareAdPlayer();
				loadAdDetail(STATE.ad_after, adId);
			}
		}
	};

	/**
	 * Orientation changes from OrientationListener; each callback acts only when the layout is not
	 * already in that orientation.
	 */
	GestureCallback gestureCallback = new GestureCallback() {

		@Override
		public void onPortrait() {
			if (fullScreenState != 1) {
				hideControls();
			}
		}

		@Override
		public void onReverseLandscape() {
			if (fullScreenState != 8) {
				showFullscreenPlayer(8);
			}
		}

		@Override
		public void onLandscape() {
			if (fullScreenState != 0) {
				showFullscreenPlayer(0);
			}
		}
	};

	/**
	 * Connectivity broadcasts arrive while the page is resumed; losing the active network saves
	 * the position through doPause.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager conn = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = conn
						.getActiveNetworkInfo();
				// The active network is inspected, so only losing every network triggers the
				// disconnect handling.
				if (network == null || !network.isConnected()) {
					doPause();
				} else if (network.isConnected()) {
					boolean seekable = isSeekable;
				}
			}
		}
	};

    TextView desc;

    View contentView;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Listener given to the controller and to the full-screen dialogs; it routes their requests
     * back into this activity.
     */
    OnChannelSelectedListener playerListener = new OnChannelSelectedListener() {

        @Override
        public void onPanelOpened() {
            controller.hide();
            selectTab(3);
        }

        @Override
        public void onTimeshiftRequested(long position) {

        }


        @Override
        public void onPlayAd(String adId) {
            // The current second is saved first; both branches resume the main program from
            // offTime.
            offTime = videoSurface.getCurrentPosition() / 1000;
            // inMainVideo starts true, so the first mid-roll request reloads the stream: offTime
            // goes back 10 s, the detail reloads without ads, and message 6 inserts the ad 12 s
            // later. Example: a request at 300 s stores 290. Later requests play the ad at once.
            if (!inMainVideo) {
                middleAdId = adId;
                Logger.print("00000000000000000onPlayAd,offtime:  " + offTime);
                controller.togglePlayback();
                prepareAdPlayer();
                for (int i = 0; i < adList.list.size(); i++) {
                    if (adList.list.get(i).adid.equals(adId)) {
                        adIndex = i;
                        break;
                    }
                }
                loadAdDetail(STATE.ad_middle, adId);

            } else {
                offTime = offTime - 10;
                if (playMode == 3)
                    applyFlagsSkipAd(true);
                else
                    loadPlayInfoSkipAd(true);
                inMainVideo = false;

                // handled by adHandler after 12 seconds
                Message msg = new Message();
                msg.what = 6;
                msg.obj = adId;
                adHandler.sendMessageDelayed(msg, 12000);
            }
        }

        @Override
        public void onChannelSelected(String name, String videoId, String seriesId) {
            adEnabled = true;
            resetPlayer();
            postUserAction(19, null, 7);
            if (seriesId != null)
            {
                VideoView_Movie.this.videoId = videoId;
                VideoView_Movie.this.seriesId = seriesId;
                lastPlayUrl = null;
                actionParam = 9;
                if (playMode == 3)
                    loadSeriesInfo();
                else
                    loadSeriesInfo2();
                if (!TextUtils.isEmpty(VideoView_Movie.this.videoId))
                    postUserAction(1, "9", 0);
            } else {
                VideoView_Movie.this.videoId = videoId;
                lastPlayUrl = null;
                if (playMode == 3)
                    applyFlags(true, false);
                else
                    loadPlayInfo(true, false);
                postUserAction(1, "19", 0);
            }
            // Dismissing the recommend dialog sets isRecommendLoaded, so the following
            // hideControls returns early, and clears the controller's reset flag.
            if (recommendFragment != null) {
                isRecommendLoaded = true;
                recommendFragment.dismiss();
                controller.mNeedReset = false;
            }
        }

        @Override
        public void onExitFullScreen() {
            // Leaving full screen from the controller goes through hideControls.
            hideControls();
        }

        @Override
        public void onShareRequested() {
            controller.hide();
            selectTab(5);
        }

        @Override
        public void onFavoriteToggled() {
            toggleFavorite(VideoView_Movie.this);
        }

        @Override
        public void onTap() {
        }

        @Override
        public void onProgressDragged() {
        }

        @Override
        public void onPlaybackStalled() {
            // A stall is shown as the network remind only when NetworkUtils reports no network.
            if (NetworkUtils.getNetworkType(VideoView_Movie.this) == 0) {
                showRemindFragment(4);
            }
        }

        @Override
        public void onTryWatchEnd() {
            // Trial time ran out: the trial notice hides, playback stops, the package remind
            // opens, and offTime keeps the trial length so a purchase resumes at that point.
            Logger.i(TAG, "onTryWatchEnd");
            tryWatchView.setVisibility(View.GONE);
            if (videoSurface != null)
                videoSurface.stopPlayback();
            showRemindFragment(3);
            offTime = videoDetail.getFree_trial_time();
        }

        @Override
        public void onSeekFinished() {
            // Action 18 with 6 reports a finished seek; action 28 below reports a tapped mark.
            postUserAction(18, null, 6);
        }

        @Override
        public void onMarkClicked() {
            postUserAction(28, null, 0);
        }

        @Override
        public void onPlayPauseChanged(boolean skipAD) {
            // Marks the ad as skippable and reports action 15 with 3 when skipAD is true,
            // otherwise 16 with 4.
            isAdSkippable = true;
            postUserAction(skipAD ? 15 : 16, null, skipAD ? 3 : 4);
        }

        @Override
        public void onCatchUpLive(boolean finish) {
            // Live catch-up ended: with finish true the first post-roll plays; without a
            // post-roll, or with finish false, the page goes to showControls.
            String nextAdId = "";
            if (finish) {

                if (adList != null && adList.list != null && adList.list.size() > 0) {
                    for (int i = 0; i < adList.list.size(); i++) {
                        if (adList.list.get(i).insert_time.equals("-1")) {
                            nextAdId = adList.list.get(i).adid;
                            // The index of the post-roll itself is kept, as in the completion
                            // listener, so detail clicks and the ad countdown read this entry.
                            adIndex = i;
                            break;
                        }
                    }
                }
            }
            if(finish && !TextUtils.isEmpty(nextAdId)){
                prepareAdPlayer();
                loadAdDetail(STATE.ad_after, nextAdId);
            }else{
                showControls();
            }
        }
    };

    /**
     * True until the first mid-roll request from the controller; onPlayAd reads it to choose
     * between reloading the stream and playing the ad at once.
     */
    boolean inMainVideo = true;

    boolean isAdSkippable = false;

    /**
     * Main-thread UI handler. Message 1 redraws the comment and content adapters after reply data
     * changed; message 2 opens the seek hint, tab 9.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                commentAdapter.notifyDataSetChanged();
                contentAdapter.notifyDataSetChanged();

            } else if (msg.what == 2) {
                // Only in landscape (0). The preference is set to false so showFullscreenPlayer
                // stops queuing the hint, and any duplicate message 2 is removed.
                if (fullScreenState == 0) {
                    controller.hide();
                    selectTab(9);
                    preferences.edit().putBoolean("show_full_screen", false).commit();
                    removeMessages(2);
                }
            }
        }

        ;
    };

    /**
     * True while the error view is up; showFullscreenPlayer refuses to enter full screen then.
     */
    boolean errorShown = false;

    /**
     * Lets the data error toast appear once per activity.
     */
    boolean dataErrorToasted = false;

    /**
     * Used by showErrorState as the once-only flag for the no-network toast.
     */
    boolean hasRecommendBlock = false;

    /**
     * Used by showErrorState as the once-only flag for the server error toast.
     */
    boolean hasHotBlock = false;

    boolean hasRelatedBlock = false;

    private void setEnter() {
        // Tells the server the program was entered; the reply goes to MovieEnterResponseListener.
        // Each prepare of the main stream calls this.
        Logger.print("~~~~~setEnter~~~~~");
        ApiManager.getInstance().enterProgram(videoId, new MovieEnterResponseListener(this));
    }

    private void doPause() {
        // Stores the current second in offTime and detaches the completion listener, so losing the
        // network does not run the completion path and its post-roll.
        isSeekable = false;
        long breakPoint = videoSurface.getCurrentPosition() / 1000L;
        Logger.print("doPause,breakPoint:" + breakPoint);
        offTime = breakPoint;
        videoSurface.setOnCompletionListener(null);
    }

    void postUserAction(int action, String param, int handPutDown) {
        // Reports a user action for the current program: events through reportLookback with
        // channel and time range (empty strings while eventDetail is null), videos through
        // reportDemand. handPutDown is sent as a string.
        Logger.d(TAG, "postUserAction:" + action + "    video_id: " + videoId);
        // An empty or "0" label is replaced by the application's current label id, when one is
        // set, before any report.
        if (TextUtils.isEmpty(contentType) || contentType.equals("0"))
        {
            if (MobileApplication.app.currentLabel != null)
                contentType = MobileApplication.app.currentLabel.getId() + "";
        }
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

    void loadAdDetail(final STATE ad, final String id) {
        // Resolves one ad's stream by its id. The loading fragment shows first; a good reply sets
        // the slot total, toggles the detail button and starts the clip through playAdVideo.
        showLoadingFragment();
        ApiManager.getInstance().getVideoInfo(id, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Gson gson = new Gson();
                    VideoDetail detail = gson.fromJson(response, VideoDetail.class);
                    if (detail != null && detail.getRet() == 0) {
                        // Pre-roll total: this ad plus each later entry with insert_time "0".
                        // Example: entries A (0, 15 s), B (0, 10 s), C (600, 20 s) at adIndex 0
                        // give 15 + 10 = 25.
                        if (ad == STATE.ad_before) {
                            adDurations[0] = (int) detail.getDuration();
                            for (int i = adIndex + 1; i < adList.list.size(); i++) {
                                AdListResp.AdItem item = adList.list.get(i);
                                if (item.insert_time.equals("0")) {
                                    // Long.parseLong throws on a non-numeric duration, which would
                                    // end this callback before playAdVideo runs.
                                    adDurations[0] += (int) Long.parseLong(item.duration);
                                }
                            }
                        } else if (ad == STATE.ad_middle) {
                            // The mid-roll total uses the insert_time of the entry at adIndex as
                            // the slot key, so only ads for the same insertion point are added.
                            adDurations[1] = (int) detail.getDuration();
                            for (int i = adIndex + 1; i < adList.list.size(); i++) {
                                AdListResp.AdItem item = adList.list.get(i);
                                if (item.insert_time.equals("" + adList.list.get(adIndex).insert_time)) {
                                    adDurations[1] += (int) Long.parseLong(item.duration);
                                }
                            }
                        } else if (ad == STATE.ad_after) {
                            // Post-roll total adds later entries marked "-1".
                            adDurations[2] = (int) detail.getDuration();
                            for (int i = adIndex + 1; i < adList.list.size(); i++) {
                                AdListResp.AdItem item = adList.list.get(i);
                                if (item.insert_time.equals("-1")) {
                                    adDurations[2] += (int) Long.parseLong(item.duration);
                                }
                            }
                        }
                        // The detail button shows only when the ad at adIndex has a non-empty link
                        // at urlIndex; urlIndex still holds its earlier value here, as playAdVideo
                        // resets it afterwards.
                        if(adList!=null&&adList.list!=null&&adIndex<adList.list.size()&&
                                adList.list.get(adIndex).urls!=null&&
                                urlIndex< adList.list.get(adIndex).urls.length
                                &&!TextUtils.isEmpty(adList.list.get(adIndex).urls[urlIndex])){
                            adDetailView.setVisibility(View.VISIBLE);
                        }else{
                            adDetailView.setVisibility(View.GONE);
                        }
                        playAdVideo(VideoView_Movie.this, detail, id, ad);
                    } else {
                        // A failed ad lookup is skipped: playState takes the requested slot and
                        // onAdCompletion moves to the next ad or back to the movie.
                        Toast.makeText(VideoView_Movie.this, "获取广告详情失败", Toast.LENGTH_LONG).show();
                        playState = ad;
                        onAdCompletion();
                    }
                } else
                    showRemindFragment(4);
            }
        });
    }

    private View buildItemView(final String name, int position, boolean noMoreButton) {
        // Builds a section header and appends it to contentAdapter, so buildDetailList must have
        // created that adapter first. The position code picks the trailing control: 0, 103 and 104
        // hide it, 102 shows a down arrow, 106 a collapse button, 1103 a more entry, any other
        // code the default more text.
        View v = LayoutInflater.from(this).inflate(R.layout.video_view_header_view, listView, false);
        ((TextView) v.findViewById(R.id.name)).setText(name);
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
                    // Collapsing clears the expanded flag and rebuilds the whole list, which
                    // brings back header 101.
                    isEpisodeExpanded = false;
                    buildDetailList();
                }
            });
        } else if (position == 1103) {
            // Outside the track list header, more opens ProgramActivity on the label of
            // AppConfig.typeSeven; on the track list header the listener does nothing and only a
            // down arrow is shown.
            View.OnClickListener moreListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!name.equals("曲目列表")){
                        Intent intent = new Intent(VideoView_Movie.this, ProgramActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("label", MobileApplication.getLabelInfo(AppConfig.typeSeven).getId());
                        startActivity(intent);
                    }
                }
            };
            TextView more = (TextView) v.findViewById(R.id.more);
            IconFont.applyToView(more);

            if(name.equals("曲目列表")){
                more.setText(getResources().getString(R.string.icon_down));
            }else {
                TextView morebutton = (TextView) v.findViewById(R.id.text_more);

                morebutton.setText("更多");
                morebutton.setVisibility(View.VISIBLE);
                morebutton.setOnClickListener(moreListener);

                // Weight 0 with wrap_content lets the icon sit next to the text label instead of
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
        if (!noMoreButton) {
            // Header 101 gets an all-episodes entry; its text and icon open VideoListPopupWindow
            // under the controller bar, and a pick plays through selectEpisode.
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
                        new VideoListPopupWindow(VideoView_Movie.this, seriesItems, videoId, new VideoListPopupWindow.OnEpisodeSelectListener() {
                            @Override
                            public void onIndexSelected(int selectIndex) {
                                selectEpisode(selectIndex);
                            }
                        }).showAsDropDown(findViewById(R.id.control_bottom), Gravity.BOTTOM, 0, 0);
                    }
                };
                textMore.setOnClickListener(episodesListener);
                more.setOnClickListener(episodesListener);
            }
        }
        // The header is added to the list before it is returned, so callers only look up child
        // views.
        contentAdapter.addView(v);
        return v;
    }

	/**
	 * Stream protocol preference playstyles, read in onResume: 0 builds http URLs opened with
	 * player type 3, any other value builds hls URLs opened with type 4.
	 */
	int playState2 = 0;

	// Shows the popup with the available quality options next to the given view
	static void showRatePopup(VideoView_Movie movie, View anchor) {
		// A 450 px wide popup at the right edge. Each option is shown only when rateList contains
		// its id, and the active rate is marked selected; the background drawable lets the
		// focusable popup close on outside touches.
		movie.controller.hide();
		View popupView = LayoutInflater.from(movie).inflate(R.layout.pop_window, null, false);
		movie.moreMenuPopup = new PopupWindow(popupView, 450, ViewGroup.LayoutParams.MATCH_PARENT);
		movie.moreMenuPopup.setFocusable(true);
		movie.moreMenuPopup.setOutsideTouchable(true);
		movie.moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
		TextView shdView = (TextView) popupView.findViewById(R.id.shd);
		shdView.setOnClickListener(movie.rateClickListener);
		TextView hdView = (TextView) popupView.findViewById(R.id.hd);
		hdView.setOnClickListener(movie.rateClickListener);
		TextView sdView = (TextView) popupView.findViewById(R.id.sd);
		sdView.setOnClickListener(movie.rateClickListener);
		TextView ldView = (TextView) popupView.findViewById(R.id.ld);
		ldView.setOnClickListener(movie.rateClickListener);
		if (movie.rateList != null) {
			if (movie.rateList.contains("shd")) {
				shdView.setVisibility(View.VISIBLE);
			}
			if (movie.rateList.contains("hd")) {
				hdView.setVisibility(View.VISIBLE);
			}
			if (movie.rateList.contains("sd")) {
				sdView.setVisibility(View.VISIBLE);
			}
			if (movie.rateList.contains("ld")) {
				ldView.setVisibility(View.VISIBLE);
			}
		}
		if (movie.currentQuality.equals("shd")) {
			shdView.setSelected(true);
		} else if (movie.currentQuality.equals("hd")) {
			hdView.setSelected(true);
		} else if (movie.currentQuality.equals("sd")) {
			sdView.setSelected(true);
		} else if (movie.currentQuality.equals("ld")) {
			ldView.setSelected(true);
		}
		anchor.getLocationOnScreen(new int[2]);
		movie.moreMenuPopup.showAtLocation(anchor, Gravity.RIGHT, 0, 0);
	}

	static void playAdVideo(VideoView_Movie movie, VideoDetail detail, String programId, STATE state) {
		// Builds the ad's play URL and starts it on the ad surface. Without a demand URL the ad is
		// skipped through onAdCompletion.
		if (detail.getDemand_url() == null || TextUtils.isEmpty(detail.getDemandUrlByPosition(0))) {
			Toast.makeText(movie, "广告播放地址不存在", Toast.LENGTH_LONG).show();
			movie.onAdCompletion();
			return;
		}
		String rate = "normal";
		// The first listed rate is used; normal adds no rate parameter.
		if (detail.getRate_list() != null && detail.getRate_list().size() > 0) {
			rate = (String) detail.getRate_list().get(0);
		}
		// Query parameters follow playDemand: playtype demand, protocol http, the access token,
		// the ad id as programid, the ad's own play token and the verify code.
		Uri.Builder builder = Uri.parse(detail.getDemandUrlByPosition(0)).buildUpon();
		builder.appendQueryParameter("playtype", "demand");
		builder.appendQueryParameter("protocol", "http");
		builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
		builder.appendQueryParameter("programid", programId);
		builder.appendQueryParameter("playtoken", detail.getPlay_token());
		builder.appendQueryParameter("verifycode", "" + AppConfig.verifyCode);
		if (!rate.equals("normal")) {
			builder.appendQueryParameter("rate", rate);
		}
		String adPlayUrl = builder.build().toString();
		Logger.log("adPlayUrl:  " + adPlayUrl);
		// prepareAdPlayer resets the surface and installs the ad listeners before the URI is set,
		// so the prepared callback starts this clip.
		movie.prepareAdPlayer();
		movie.urlIndex = 0;
		// The skip view gets a new click handler for each ad.
		movie.adSkipView.setOnClickListener(new VideoView_Movie$5(movie));
		// Picture stepping starts only for ads with more than one url, after the first url_times
		// entry.
		if (movie.adList.list.get(movie.adIndex).urls != null && movie.adList.list.get(movie.adIndex).urls.length > 1) {
			movie.adHandler.sendEmptyMessageDelayed(2, movie.adList.list.get(movie.adIndex).url_times[0]);
		}
		if (movie.adVideoSurface.getVisibility() != View.VISIBLE) {
			movie.adVideoSurface.setVisibility(View.VISIBLE);
		}
		movie.hideLoadingFragment();
		// Ads open with player type 3 whatever playState2 holds.
		movie.adVideoSurface.setVideoURI(Uri.parse(adPlayUrl), 3);
		// playState changes after the URI is set; from here the countdown and the full-screen
		// layout treat the page as showing an ad.
		if (movie.playState != state) {
			movie.playState = state;
		}
		// ActionParams gets the program context for action reports: mode 3 with channel and start
		// time for events, mode 4 with the video id otherwise.
		if (movie.playMode == 3) {
			ActionParams.mode = 3;
			ActionParams.secondaryId = movie.videoId;
			if (movie.eventDetail != null) {
				ActionParams.primaryId = movie.eventDetail.chnl_id;
				ActionParams.tertiaryId = "" + movie.eventDetail.getStart_time();
			}
		} else {
			ActionParams.mode = 4;
			ActionParams.primaryId = movie.videoId;
		}
	}

	static void startAdRequest(VideoView_Movie movie, STATE state, String id) {
		// Static entry so helper listeners can start an ad lookup.
		movie.loadAdDetail(state, id);
	}

	// praiseType: 1 = praise, 0 = tread; praiseRecord -1 adds a new record, -2 changes the existing one
	static void submitPraise(VideoView_Movie movie, String id, int praiseType, int praiseRecord, TextView praiseView,
			TextView praiseCountView, TextView treadView, TextView treadCountView) {
		// For the current program the stored record replaces the caller's value. Example: a
		// praised video (1) tapped for praise becomes -2 and is cancelled, tapped for tread only
		// toasts; a treaded one (0) works the other way round. For a comment the caller's -1 or -2
		// is used as given.
		if (id.equals(movie.videoId)) {
			if (movie.playMode == 3) {
				praiseRecord = movie.eventDetail.getMy_praise_record();
			} else {
				praiseRecord = videoDetail.getMy_praise_record();
			}
			if (praiseRecord == 1) {
				if (praiseType != 1) {
					Toast.makeText(movie, "已点赞", Toast.LENGTH_SHORT).show();
					return;
				}
				praiseRecord = -2;
			}
			if (praiseRecord == 0) {
				if (praiseType != 0) {
					Toast.makeText(movie, "已点踩", Toast.LENGTH_SHORT).show();
					return;
				}
				praiseRecord = -2;
			}
		}
		// Offline taps only toast. Online, -1 adds a record with setPraise and -2 removes it with
		// cancelPraise, and the listeners update the four views; other values send nothing.
		if (!isNetworkConnected(movie)) {
			if (praiseType == 1) {
				movie.showToast("网络未连接，点赞失败");
			} else {
				movie.showToast("网络未连接，点踩失败");
			}
		} else if (praiseRecord == -1) {
			ApiManager.getInstance().setPraise(id, praiseType, 1,
					new MoviePraiseResponseListener(movie, praiseType, praiseView, praiseCountView, treadView, treadCountView, id));
		} else if (praiseRecord == -2) {
			ApiManager.getInstance().cancelPraise(id, movie.videoId, 1,
					new MovieCancelPraiseResponseListener(movie, praiseType, praiseView, praiseCountView, treadView, treadCountView, id));
		}
	}

	static void playLookback(VideoView_Movie movie, String url, String playToken) {
		// Builds the lookback URL for the event's time span and starts it. Guests (loginState
		// below 0) get the login remind instead of playback.
		movie.lastPlayUrl = url;
		long startTime = movie.eventDetail.getStart_time();
		long endTime = movie.eventDetail.getEnd_time();
		Uri.Builder builder = Uri.parse(movie.lastPlayUrl).buildUpon();
		builder.appendQueryParameter("playtype", "lookback");
		if (movie.playState2 == 0) {
			builder.appendQueryParameter("protocol", "http");
		} else {
			builder.appendQueryParameter("protocol", "hls");
		}
		// Start and end are formatted with TimeUtil.formatPlayTime before being added.
		builder.appendQueryParameter("starttime", TimeUtil.formatPlayTime(startTime));
		builder.appendQueryParameter("endtime", TimeUtil.formatPlayTime(endTime));
		builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
		builder.appendQueryParameter("programid", movie.videoId);
		builder.appendQueryParameter("playtoken", playToken);
		builder.appendQueryParameter("verifycode", "" + AppConfig.verifyCode);
		if (!movie.currentQuality.equals("normal")) {
			builder.appendQueryParameter("rate", movie.currentQuality);
		}
		movie.lastPlayUrl = builder.build().toString();
		Logger.log("BACKTV,playurl: " + movie.lastPlayUrl);
		if (AppConfig.loginState < 0) {
			movie.showRemindFragment(1);
		} else {
			movie.playWithNetworkCheck(movie.lastPlayUrl);
		}
	}

	static void loadAdList(VideoView_Movie movie, boolean flag) {
		// Fetches the ad list for the program and label, starting again from the first entry; the
		// reply and the flag go to VideoView_Movie$3.
		movie.adIndex = 0;
		ApiManager.getInstance().getAdListByProgram(movie.videoId, movie.contentType, AdListResp.class,
				new VideoView_Movie$3(movie, flag));
	}

	private void loadRecommend(String id, final BaseListAdapter adapter, final boolean isHot){
		// Fills the given adapter from the first recommendation list: type 6 for the hot grid, 3
		// for the recommend list, then reports action 29 with that type.
		ApiManager.getInstance().getRecommendById(id, isHot ? 6 : 3, "1",
		    		new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String response) {
							if (response != null) {
								Gson gson = new GsonBuilder().create();
								RecommendData data = gson.fromJson(response, RecommendData.class);
								if (null != data.getRecommendList()){
									Logger.log("---call addAll");
									adapter.addAll(data.getListByIndex(0));
									postUserAction(29, isHot ? "6" : "3", 0);
								}
							}
						}
		    		});
	}

    private void applyFlags(final boolean forceLog, final boolean mustProgram) {
    	// Event counterpart of loadPlayInfo. Any ad on screen is torn down first; the reply
    	// rebuilds the list, picks a rate, parses marks, then shows a remind, loads ads or starts
    	// lookback. forceLog marks a first load that resets the rate; mustProgram skips ads.
    	if (playState != STATE.movie){
    		resetPlayer();
    	}
    	showLoadingFragment();
    	ApiManager.getInstance().getEventInfo(videoId, 0, true,
    			new JSONApiHelper.StringResponseListener() {
    				
    				public void onResponse(String response) {
    					if (response != null) {
    						Gson gson = new Gson();
    						eventDetail = gson.fromJson(response,
    								EventDetail.class);
    						if (eventDetail != null && eventDetail.getRet()==0) {
    						    buildDetailList();
    						    rateList = eventDetail.getRate_list();
						    	// The server's offset is used only when no local offset is
						    	// pending.
						    	if (offTime == 0)
						    		offTime = eventDetail.getOff_time();
    						    if (forceLog) {
    								currentQuality = "normal";
    								if (rateList != null && rateList.size() > 0) {
    									currentQuality = rateList.get(0);
									}
								} else if (!TextUtils.isEmpty(pendingRate)) {
									// On a reload after a rate switch the saved second is restored
									// and pendingRate cleared.
									if(!currentQuality.equals(pendingRate)) {
										offTime = lastPosition;
										pendingRate = "";
									}
								}
    						    updateQualityText();
    						    
								if (eventDetail.getMark_info() != null) {
									// The first nine characters of mark_info are replaced by the
									// quoted key mark_list and the result is wrapped in braces, so
									// the rest of the string must be a colon and a JSON value to
									// parse as MarkInfo.
									String json = "\"mark_list\"" + eventDetail.getMark_info().substring(9);
									String json2 = "{" + json + "}";
									Gson gson2 = new Gson();
									try {
										markInfo = gson2.fromJson(json2, MarkInfo.class);
									} catch (JsonSyntaxException e) {
										markInfo = null;
										Logger.logWithTag(TAG, e.toString());
									}
								}
    						    applyMarkInfo();
    						    
								// No play token, or not purchased: guests see the login remind and
								// others the package remind; nothing plays.
								if (TextUtils.isEmpty(eventDetail
										.getPlay_token())
										|| eventDetail.getIs_purchased()==0) {
									if (AppConfig.loginState<0) {
										showRemindFragment(1);
									}else{
										showRemindFragment(3);
									}
								} else {
									// 广告处理
									if (preferences.getInt("video_ad", 1) == 1
											&& !mustProgram && eventDetail.getAd_needed()==1) {
										// Ads run when the video_ad preference is 1, the caller
										// did not skip ads and the event needs ads; the ad list
										// reply then decides how playback starts.
										loadAdList(VideoView_Movie.this, false);
									} else {
									    playLookback(VideoView_Movie.this,
									    		eventDetail.getDemandUrlByPosition(0),
									    		eventDetail.getPlay_token());
									}
								}
							} else {
								Toast.makeText(VideoView_Movie.this,
										"没有发现该节目", Toast.LENGTH_SHORT).show();
							}
						} else {
							// A null reply shows the no-network error view.
							showErrorState(-1);
						}
					}
				});
    }

    private boolean isAdStateAvailable(STATE s){
    	// Checks only the entry right after adIndex, so ads of one slot chain only while they sit
    	// next to each other. Example: [A 0, B 0, C -1]: at adIndex 0 the pre-roll continues to B,
    	// at 1 it stops because C is a post-roll.
    	if (s==STATE.ad_before) {
    		return adIndex<adList.list.size()-1 && adList.list.get(adIndex+1).insert_time.equals("0");
    	} else if (s == STATE.ad_after) {
    		return adIndex<adList.list.size()-1 && adList.list.get(adIndex+1).insert_time.equals("-1");
    	} else if (s == STATE.ad_middle) {
    		// A mid-roll slot is keyed by the insert_time of the entry at adIndex.
    		String time = adList.list.get(adIndex).insert_time;
    		return adIndex<adList.list.size()-1 && adList.list.get(adIndex+1).insert_time.equals(time);
    	} else {
    		return false;
    	}
    }

	static boolean hasNextAd(VideoView_Movie movie, STATE state) {
		// Static entry used by the ad listeners to ask whether the slot continues.
		return movie.isAdStateAvailable(state);
	}

	static void openRemindFragment(VideoView_Movie movie, int type) {
		movie.showRemindFragment(type);
	}

	static void playDemand(VideoView_Movie movie, String url, String playToken) {
		// Builds the demand URL with the protocol and rate in force and plays it through the
		// network check; an empty url does nothing.
		if (!TextUtils.isEmpty(url)) {
			Uri.Builder builder = Uri.parse(url).buildUpon();
			builder.appendQueryParameter("playtype", "demand");
			if (movie.playState2 == 0) {
				builder.appendQueryParameter("protocol", "http");
			} else {
				builder.appendQueryParameter("protocol", "hls");
			}
			builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
			builder.appendQueryParameter("programid", movie.videoId);
			builder.appendQueryParameter("playtoken", playToken);
			builder.appendQueryParameter("verifycode", "" + AppConfig.verifyCode);
			if (!movie.currentQuality.equals("normal")) {
				builder.appendQueryParameter("rate", movie.currentQuality);
			}
			movie.lastPlayUrl = builder.build().toString();
			Logger.log("playurl:  " + movie.lastPlayUrl);
			movie.playWithNetworkCheck(movie.lastPlayUrl);
		}
	}

	TextView summaryText;

	private void loadComments(final String id) {
		// Loads up to 500 comments in one page and turns them into a tree at most three levels
		// deep; the count label and the input hint are updated from the total.
		JSONApiHelper.StringResponseListener listener = new JSONApiHelper.StringResponseListener() {
			public void onResponse(String response) {
				if (response != null) {
					GsonBuilder builder = new GsonBuilder();
					Gson gson = builder.create();
					final List<CommentChild> layer1 = new ArrayList<CommentChild>();
					final List<CommentChild> layer2 = new ArrayList<CommentChild>();
					final List<CommentChild> layer3 = new ArrayList<CommentChild>();
					commentData = gson.fromJson(response,
							CommentListObject.class);
					if (commentData.getComment_list() != null) {
						// Totals above 999 are shown as 999+.
						if (commentData.getTotal() >999) {
							commentCountView.setText("999+评论");
						} else {
							commentCountView.setText(commentData.getTotal() + "评论");
						}
						for (CommentListObject.CommentListItem item : commentData
								.getComment_list()) {
							CommentChild child = new CommentChild();
							child.setCommentInfo(item);
							// The quote field is split on | to find the level: no quote is a top
							// comment, one part a reply, two parts a reply to a reply. Comments
							// with more parts do not appear.
							if (TextUtils.isEmpty(item.getQuote_comment())) {
								layer1.add(child);
								child.setParent(null);
							} else if(item.getQuote_comment().split("\\|").length == 1){
								layer2.add(child);
							} else if (item.getQuote_comment().split("\\|").length == 2){
								layer3.add(child);
							}
						}
						// Third-level comments are attached first, to the first second-level
						// comment whose id is a prefix of their quote; then second-level comments
						// are attached the same way to top comments. Example: quote "57|12" goes
						// under a second-level comment with id 57. Unmatched comments do not
						// appear.
						for (CommentChild c3 : layer3) {
							for (CommentChild c2 : layer2) {
								if (c3.getCommentInfo().getQuote_comment().startsWith(c2.getCommentInfo().getComment_id()+"")){
									if (c2.getChildren()== null)
										c2.setChildren(new ArrayList<CommentChild>());
									c2.getChildren().add(c3);
									c3.setParent(c2);
									break;
								}
							}
						}
						for (CommentChild c2 : layer2) {
							for (CommentChild c1 : layer1) {
								if (c2.getCommentInfo().getQuote_comment().startsWith(c1.getCommentInfo().getComment_id()+"")){
									if (c1.getChildren()== null)
										c1.setChildren(new ArrayList<CommentChild>());
									c1.getChildren().add(c2);
									c2.setParent(c1);
									break;
								}
							}
						}
						// Only the top level goes to the adapter; replies are reached through
						// getChildren.
						commentAdapter.clear();
						commentAdapter.setItems(layer1);
						commentAdapter.notifyDataSetChanged();
						((TextView)findViewById(R.id.input_comment)).setText("发表第" + (commentData.getTotal()+1) + "条评论");
						layer1.size();
					}
				}
			}

		};
		// Sent with CallbackType.ForceUpdate on the application context.
		String url = AppConfig.messageUrl + "score/get_history_comment";
		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);
		params.put("id", id);
		params.put("pageidx", "1");
		params.put("pagenum", "500");
		JSONApiHelper.callJSONAPI(BaseApplication.instance,
				JSONApiHelper.CallbackType.ForceUpdate, url, params, listener);
	}

	/**
	 * True as soon as any network reports CONNECTED; false when the manager or the list is missing
	 * or none is connected. The state and type of each network are logged on the way.
	 */
	@SuppressLint("NewApi")
	public static boolean isNetworkConnected(Activity activity) {
		boolean isConnected = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) activity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			NetworkInfo[] mNetworkInfo = mConnectivityManager
					.getAllNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.length > 0) {
				for (int index = 0; index < mNetworkInfo.length; index++) {
					Logger.log(
							index + "===状态===" + mNetworkInfo[index].getState());
					Logger.log(
							index + "===类型===" + mNetworkInfo[index].getTypeName());
					// 判断当前网络状态是否为连接状态
					if (mNetworkInfo[index].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
				return isConnected;
			}
		}
		return isConnected;
	}

    View placeholderView;

    RelativeLayout errorLayout;

    public interface OnPositionSelectedListener {
        void onPositionSelected(int position);
    }

    /**
     * Set once buildDetailList has installed the list adapter; afterwards showErrorState keeps the
     * list visible.
     */
    boolean contentReady = false;

    /**
     * 加载视频基本信息
     */
    final void loadPlayInfo(final boolean isFirst, final boolean jumpAd) {
        // Without an id the error view shows with type 0, the server error message.
        if (TextUtils.isEmpty(videoId)) {
            showErrorState(0);
            return;
        }
        // An ad on screen is torn down before the reload.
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
                            videoDetail = new Gson().fromJson(content, VideoDetail.class);
                            // A missing detail or a non-zero ret shows the data error view and
                            // stops.
                            if (videoDetail == null || videoDetail.getRet() != 0) {
                                Logger.info("----getMovieSeriesPlayInfo,,,null");
                                showErrorState(1);
                                return;
                            }
                            // Only an unset resume point is taken from off_time; a value already
                            // set by a rate switch or earlier load is kept.
                            if (offTime == 0) {
                                offTime = videoDetail.getOff_time();
                            }
                            // Content is shown and the list rebuilt from the new detail before the
                            // rate is chosen.
                            showContent();
                            buildDetailList();
                            rateList = videoDetail.getRate_list();
                            // A first load takes the first offered rate, or normal when the list
                            // is empty.
                            if (isFirst) {
                                currentQuality = "normal";
                                if (rateList != null && rateList.size() > 0) {
                                    currentQuality = rateList.get(0);
                                }
                            } else if (!TextUtils.isEmpty(pendingRate) && !currentQuality.equals(pendingRate)){ // 非第一次播放时，切换码流需重置播放点
                                offTime = lastPosition;
                                pendingRate = "";
                            }

                            updateQualityText();
                            // Same mark_info rewrite as in applyFlags; applyMarkInfo then gives
                            // markInfo a value when there was none.
                            if (videoDetail.getMark_info() != null) {
                                // 将 mark_info 拼成 JSON 对象后解析
                                String mesg = "\"mark_list\""
                                        + videoDetail.getMark_info().substring(9);
                                String s = "{" + mesg + "}";
                                Gson gson = new Gson();
                                markInfo = gson.fromJson(s, MarkInfo.class);
                            }
                            applyMarkInfo();
                            // Trial mode is cleared before the purchase check may set it again.
                            controller.setTryWatch(false, 0);
                            // Guests stop at the login remind.
                            if (AppConfig.loginState < 0) {
                                showRemindFragment(1);
                            } else {
                                // Hides the remind holder before playback starts.
                                controlsView.setVisibility(View.GONE);
                                if (videoDetail.getIs_purchased() == 0) {// 未购买
                                    if (preferences.getInt("try_watch", 1) == 1) {
                                        // 试看状态
                                        offTime = 0;
                                        tryWatchView.setVisibility(View.VISIBLE);
                                        // Trial minutes use integer division: 359 s shows 5. The
                                        // controller gets the trial length in seconds.
                                        int minutes = videoDetail.getFree_trial_time() / 60;
                                        tryWatchView
                                                .setText(String
                                                        .format(getResources().getString(R.string.trywatch_time_notice),
                                                                minutes));
                                        controller.setTryWatch(true, videoDetail.getFree_trial_time());
                                        playDemand(VideoView_Movie.this, videoDetail.getDemandUrlByPosition(0),
                                                videoDetail.getPlay_token());
                                    } else {
                                        // With trial disabled by the try_watch preference the
                                        // package remind shows and nothing plays.
                                        showRemindFragment(3);
                                        return;
                                    }
                                } else {// 已购买
                                    Logger.info(TAG, "jump ad:" + jumpAd + "-ad_need:"
                                            + videoDetail.getAd_needed() + "is_open:"
                                            + preferences.getInt("video_ad", 1));
                                    // Purchased content plays directly when ads are off locally,
                                    // skipped by the caller or not needed; otherwise the ad list
                                    // is fetched and its reply starts playback.
                                    if (preferences.getInt("video_ad", 1) != 1 || jumpAd
                                            || videoDetail.getAd_needed() != 1) {
                                        // 本地开关关闭或跳过广告
                                        playDemand(VideoView_Movie.this, videoDetail.getDemandUrlByPosition(0),
                                                videoDetail.getPlay_token());
                                        return;
                                    }
                                    Logger.info(TAG, "start to getAdList");
                                    loadAdList(VideoView_Movie.this, false);
                                }
                            }
                        } else {
                            // A null reply shows the no-network error view.
                            showErrorState(-1);
                        }

                    }
                });
    }

    void applyFlagsSkipAd(boolean first) {
        // Event reload with ads skipped; the caller only chooses whether the rate resets.
        applyFlags(first, true);
    }

    private void playWithNetworkCheck(final String url) {

        // Checks before playUrl: NetworkUtils type 0 shows the network remind, 1 to 3 may ask
        // before using mobile data, 4 plays at once, other values do nothing.
        switch (NetworkUtils.getNetworkType(this)) {
            case 0:// 无网络
                Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
                showRemindFragment(4);
                break;
            case 1:
            case 2:
            case 3:// 移动数据网络
                final SharedPreferences.Editor editor = preferences.edit();
                // nonwifiremind 1 asks every time; 0 asks once and then records isRemind; any
                // other value plays without asking.
                final int remind = preferences.getInt("nonwifiremind", 1);
                final Boolean isRemind = preferences.getBoolean("isRemind", false);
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
                    // Declining closes the page; accepting plays and closes the dialog.
                    mainView.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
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
                    // Touching outside does not close the dialog, so one of the two buttons
                    // decides.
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

    void playNextStep() {
        // Entry of the playback flow, run from onResumeFragments and after a recommendation is
        // picked. No active network stops here; getTabCount has already shown the error view.
        if (getTabCount(this) == -1) {
            return;
        }
        try {
            // The host of the slave URL must resolve within 1000 ms, else the data error view
            // shows; a malformed URL is only logged and the flow goes on.
            if (!HttpUtils.isHostResolvable(new URL(AppConfig.slaveUrl).getHost(), 1000)) {
                showErrorState(1);
                return;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "片头广告是否播放完成:" + adBeforeDone);
        // Ads done: the loader for the mode starts and the controller's ad state is hidden.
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
            adSkipView.setVisibility(View.VISIBLE);
            // A pending mid-roll with a known middleAdId returns here. Without an id, control falls
            // through to the normal start logic below.
            if (!TextUtils.isEmpty(middleAdId)) {
                loadAdDetail(STATE.ad_middle, middleAdId);
                return;
            }
        } else {
            if (adsFinished) {
                onAdCompletion();
                if (playMode == 3) {
                    applyFlags(true, true);
                } else {
                    loadPlayInfo(true, true);
                }
                return;
            }
            // With an ad list loaded, the entry at adIndex starts as a pre-roll and adPending is
            // cleared; execution then continues into the block below.
            if (adList != null) {
                if (adList.list.size() > 0) {
                    String adid = adList.list.get(adIndex).adid;
                    adPending = false;
                    loadAdDetail(STATE.ad_before, adid);
                }
            }
        }
        // Unless a result-1 return set adAfterShown, the main loader starts: a clicked pause ad
        // reloads the detail without ads and resets its flag, otherwise the mode loader runs.
        if (!adAfterShown) {
            if (adSwitcher.clicked) {
                if (playMode == 3) {
                    applyFlags(true, true);
                } else {
                    loadPlayInfo(true, true);
                }
                adSwitcher.clicked = false;// 恢复状态标志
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

    void showRemindFragment(int type) {
        // Shows a remind of the given type in the holder, reusing a RemindFragment already there.
        // Guests asking for type 3 get type 1, the login prompt.
        if (type == 3 && AppConfig.loginState <= 0) {
            type = 1;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        controlsView.setVisibility(View.VISIBLE);
        RemindFragment remindFragment;
        if (!(fragment instanceof RemindFragment)) {
            remindFragment = RemindFragment.newInstance(type);
        } else {
            remindFragment = (RemindFragment) fragment;
            remindFragment.setType(type);
        }
        // The listener is set on each call, so a reused fragment also reports to this page.
        remindFragment.listener = remindListener;
        // While isActivityPaused is set, the fragment is configured but never attached.
        if (!isActivityPaused)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.remind_fragmentholder, remindFragment).commitAllowingStateLoss();
    }

    private void showContent() {
        // Reverses showErrorState: video area, list and bottom bar visible, error layouts and page
        // state hidden.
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
        // Switches to the episode at position in seriesItems. The title updates even for the
        // playing episode; a different one closes the old program, posts exit action 19, shows
        // loading and reloads by mode.
        SeriesInfoListObject.SeriesInfoListItem item = seriesItems.get(position);
        titleView.setText(item.getVideo_name());
        if (!item.getVideo_id().equals(videoId)) {
            reportExit();
            postUserAction(19, null, 7);
            videoId = item.getVideo_id();
            lastPlayUrl = null;
            findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
            pageStateLayout.showLoading();
            if (playMode == 3) {
                applyFlags(true, false);
            } else {
                loadPlayInfo(true, false);
            }
            controller.pauseForAd(true);
        }
    }

    void loadPlayInfoSkipAd(boolean isFirst) {
        // Video reload with ads skipped; isFirst decides whether the rate resets.
        loadPlayInfo(isFirst, true);
    }

    /**
     * Short toast centred on the screen.
     */
    @SuppressLint("NewApi")
    void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 加载系列片
     */
    private void loadSeriesInfo() {
        // Series loader for mode 3: asks for up to 1000 entries, tidies the list, then starts
        // through startPlaybackWithFlags.
        showLoadingFragment();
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
                    // A non-zero ret shows the data error view and nothing plays.
                    if (seriesInfo.getRet() != 0) {
                        showErrorState(1);
                    } else {
                        showContent();
                        // An is_favourite other than 0 counts as favourited, and the player bar
                        // icon follows it.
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
                        // Lists with indexes of 8 or more characters are put in descending order:
                        // if the first is smaller than the second, the list is reversed. Example:
                        // 10000001, 10000002 becomes 10000002, 10000001.
                        if (items != null && items.size() > 0 && items.get(0).getSeries_idx().length() >= 8) {
                            if (items.size() > 1 && Long.parseLong(items.get(0).getSeries_idx()) < Long.parseLong(items.get(1).getSeries_idx())) {
                                Collections.reverse(items);
                            }
                        }
                        if (items != null && items.size() >= 2) {
                            // 去掉相邻的重复节目
                            for (int i = 1; i < items.size(); i++) {
                                // After a removal i steps back so the new neighbour is compared.
                                // Example: A, A, A, B keeps A, B.
                                if (items.get(i).getPlayShowEvent_idx().equals(items.get(i - 1).getPlayShowEvent_idx())) {
                                    items.remove(i);
                                    i--;
                                }
                            }
                            // playIndex takes the last entry whose series_idx equals
                            // last_viewed_idx; with no match it keeps its earlier value.
                            for (SeriesInfoListObject.SeriesInfoListItem item : items) {
                                if (item.getSeries_idx().equals(seriesInfo.getLast_viewed_idx())) {
                                    playIndex = items.indexOf(item);
                                }
                            }
                        }
                        // Tag "1" on the next and episode buttons marks a multi-episode series;
                        // showFullscreenPlayer shows the episode button only then.
                        if (seriesInfo != null && seriesInfo.getSeries_num() > 1) {
                            areaText.setTag("1");
                            episodeView.setTag("1");
                        } else {
                            areaText.setTag("0");
                            episodeView.setTag("0");
                        }
                        startPlaybackWithFlags();
                    }
                } else {
                    // A null reply toasts and shows the no-network error view.
                    Toast.makeText(VideoView_Movie.this, "获取电影剧集失败", Toast.LENGTH_SHORT).show();
                    showErrorState(-1);
                }
            }
        });
    }

    private void showErrorState(int type) {
        // Hides the player and shows the error layout with a message by type: 1 data error, -1 no
        // network, anything else a server error. Each type's toast appears once per activity. In
        // full screen the layout first returns to portrait.
        if (fullScreenState != 1) {
            hideControls();
        }
        errorShown = true;
        errorLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.video_wrap).setVisibility(View.GONE);
        // Before the first list build the bottom error area replaces the list; afterwards the list
        // stays.
        if (!contentReady) {
            findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        bottomView.setVisibility(View.GONE);
        View error_layout_name = findViewById(R.id.error_layout_name);
        error_layout_name.setVisibility(View.VISIBLE);
        // The error header's action icons get the icon font.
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

        // Refresh shows loading and calls onResume directly.
        pageStateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageStateLayout.showLoading();
                onResume();
            }
        });
    }

    private void postUserAction(int value) {
        // Play-state report: code 0103 in mode 3, 0104 otherwise, with the value as a string and
        // protocol http.
        if (playMode == 3) {
            UserActionPoster.getInstance(this).reportPlaystate("0103", videoId, String.valueOf(value), "http");
        } else {
            UserActionPoster.getInstance(this).reportPlaystate("0104", videoId, String.valueOf(value), "http");
        }
    }

    private void setRateClickable(boolean enabled) {
        // Enables or disables the quality button and greys it when disabled.
        qualityText.setClickable(enabled);
        qualityText.setTextColor(Color.parseColor(enabled ? "#FFFFFF" : "#666666"));
    }

    TextView addFavoriteButton;

    TextView addShareButton;

    TextView addDownloadButton;

    /**
     * Merged adapter behind the details list; buildDetailList replaces it on each rebuild and
     * buildItemView appends headers to it.
     */
    MergeAdapter contentAdapter;

    TextView messageIcon;

    TextView subtitleView;

    /**
     * When true, buildDetailList keeps only the episode section and hides the bottom bar.
     */
    boolean detailHidden = false;

    boolean recommendLoaded = false;

    boolean hotLoaded = false;

    boolean commentsLoaded = false;

    final void resetPlayer() {
        // Returns from ad mode to the main surface: clears the skip text, hides the overlay,
        // resets and hides the ad surface, and removes tick 0 and picture step 2. Messages 1, 3, 4
        // and 6 stay queued.
        adSkipView.setText("");
        if (adOverlay.getVisibility() == View.VISIBLE) {
            adOverlay.setVisibility(View.GONE);
        }
        if (videoSurface.getVisibility() != View.VISIBLE) {
            videoSurface.setVisibility(View.VISIBLE);
        }
        adVideoSurface.reset();
        if (adVideoSurface.getVisibility() != View.GONE) {
            adVideoSurface.setVisibility(View.GONE);
        }
        adHandler.removeMessages(0);
        adHandler.removeMessages(2);
    }

    private void startPlaybackWithFlags() {
        // Mode 3 start: without a videoId the episode at playIndex is taken from the series; then
        // the event detail is loaded with ads allowed.
        if (TextUtils.isEmpty(videoId)) {
            List<SeriesInfoListObject.SeriesInfoListItem> dataList = seriesInfo.getVideo_list();
            if (dataList == null || dataList.size() <= 0) {
                Toast.makeText(this, "电影剧集未发现该电影", Toast.LENGTH_SHORT).show();
                return;
            }
            // playIndex must be below the list size; it is only set from this list in
            // loadSeriesInfo2, starting at 0.
            videoId = dataList.get(playIndex).getVideo_id();
            if (actionParam != -1L) {
                postUserAction(1, "" + actionParam, 0);
            }
        }
        applyFlags(true, false);
    }

    final void onAdCompletion() {
        // Called when an ad ends or fails. The next adjacent ad of the same slot is loaded; when
        // the slot is over the page leaves ad mode and acts by slot.
        Logger.log("adplayer,onCompletion:" + playState);
        if (isAdStateAvailable(playState)) {
            String adId = adList.list.get(adIndex + 1).adid;
            adIndex++;
            loadAdDetail(playState, adId);
        } else {
            resetPlayer();
            // After the pre-roll, adPending is set, a message 6 without an ad id is queued for 5
            // s, and the detail reloads with ads skipped so the movie starts.
            if (playState == STATE.ad_before) {
                adHandler.sendEmptyMessageDelayed(6, 5000L);
                adPending = true;
                if (playMode == 3)
                    applyFlags(true, true);
                else {
                    loadPlayInfo(true, true);
                }
            }
            // After the post-roll the page moves on through showControls.
            if (playState == STATE.ad_after) {
                showControls();
            }
            // After a mid-roll, playback is toggled back, the first ad mark is dropped from the
            // controller and the detail reloads without ads; the offTime stored before the ad
            // makes the prepare seek back.
            if (playState == STATE.ad_middle) {
                controller.togglePlayback();
                if (controller.mAdList.size() > 0)
                    controller.mAdList.remove(0);
                if (playMode == 3)
                    applyFlags(true, true);
                else {
                    loadPlayInfo(true, true);
                }
            }
        }
    }

    private void updateQualityText() {
        // Labels the quality button from currentQuality; ids outside the four known ones,
        // including normal, show the original-quality label.
        if (currentQuality.equals("shd")) {
            qualityText.setText("超清");
        } else if (currentQuality.equals("hd")) {
            qualityText.setText("高清");
        } else if (currentQuality.equals("sd")) {
            qualityText.setText("标清");
        } else if (currentQuality.equals("ld")) {
            qualityText.setText("流畅");
        } else {
            qualityText.setText("原画");
        }
        // Only offer switching when more than one rate is available
        if (rateList != null && rateList.size() != 0 && rateList.size() != 1) {
            qualityText.setClickable(true);
        } else {
            qualityText.setClickable(false);
            qualityText.setTextColor(getResources().getColor(R.color.gray_textcolor));
        }
    }

    private void loadSeriesInfo2() {
        // Series loader for modes other than 3: asks for up to 300 entries, tidies the list, then
        // starts through startPlayback.
        showLoadingFragment();

        // An empty series id only toasts; the request is still sent.
        if (TextUtils.isEmpty(seriesId)) {
            Toast.makeText(this, "获取电影剧集失败", Toast.LENGTH_SHORT).show();
        }
        ApiManager.getInstance().getSeriesInfo(seriesId,
                300, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public final void onResponse(String json) {
                        Logger.log("-----------content series:" + json);
                        if (json != null) {
                            Gson gson = new GsonBuilder().create();
                            seriesInfo = gson.fromJson(json,
                                    SeriesInfoListObject.class);
                            List<SeriesInfoListObject.SeriesInfoListItem> dataList = seriesInfo.getVideo_list();
                            if (dataList != null && dataList.size() > 0) {
                                if (dataList.get(0).getSeries_idx().length() >= 8 && dataList.size() > 1) {
                                    if (Long.parseLong(dataList.get(0).getSeries_idx()) < Long.parseLong(dataList.get(1).getSeries_idx())) {
                                        Collections.reverse(dataList);
                                    }
                                }
                            }
                            adPlayed = seriesInfo.getIs_favourite() != 0;//是否已收藏
                            if (adPlayed) {
                                descText.setText(getResources().getString(R.string.icon_detail_favorite_selected));
                                descText.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                            } else {
                                descText.setText(getResources().getString(R.string.icon_detail_favorite_unselected));
                                descText.setTextColor(Color.parseColor("#FFFFFF"));
                            }

                            //去掉相邻重复的 PlayShowEvent_idx
                            if (dataList != null && dataList.size() >= 2) {
                                for (int i = 1; i < dataList.size(); i++) {

                                    if (dataList.get(i).getPlayShowEvent_idx().equals(dataList.get(i - 1).getPlayShowEvent_idx())) {

                                        // Removing shrinks dataList, so the loop bound is re-read
                                        // each pass; the list is the one held by seriesInfo, so
                                        // later lookups by playIndex see the reduced list.
                                        dataList.remove(i);
                                        i--;
                                    }
                                }

                                // playIndex ends at the last item whose series_idx matches the
                                // last viewed index; with no match it keeps its previous value.
                                // This runs after deduplication and reversal, so the index refers
                                // to the final order.
                                for (SeriesInfoListObject.SeriesInfoListItem item : dataList) {
                                    if (item.getSeries_idx().equals(seriesInfo.getLast_viewed_idx())) {

                                        playIndex = dataList.indexOf(item);

                                    }
                                }
                            }
                            // Same multi-episode tags as in loadSeriesInfo.
                            if (seriesInfo != null && seriesInfo.getSeries_num() > 1) {
                                areaText.setTag("1");
                                episodeView.setTag("1");
                            } else {
                                areaText.setTag("0");
                                episodeView.setTag("0");
                            }
                            startPlayback();
                        } else {
                            showErrorState(-1);
                        }
                    }
                });
    }

    private void buildDetailList() {
        // Rebuilds the whole details list into a new MergeAdapter in this order: action block,
        // episodes, description, hot or recommend, comment header and comments. Recommendations
        // and comments are fetched again on every rebuild.
        recommendLoaded = false;
        hotLoaded = false;
        commentsLoaded = false;
        pageStateLayout.hideAll();
        contentAdapter = new MergeAdapter();
        if (!detailHidden) {
            View view = LayoutInflater.from(this).inflate(R.layout.block_details_buttons, listView, false);
            addFavoriteButton = (TextView) view.findViewById(R.id.add_favorite);
            IconFont.applyToView(addFavoriteButton);
            addFavoriteButton.setOnClickListener(actionClickListener);
            addShareButton = (TextView) view.findViewById(R.id.add_share);
            IconFont.applyToView(addShareButton);
            addShareButton.setOnClickListener(actionClickListener);
            // Share stays hidden through shareVisibility.
            addShareButton.setVisibility(shareVisibility);
            addDownloadButton = (TextView) view.findViewById(R.id.add_download);
            IconFont.applyToView(addDownloadButton);
            addDownloadButton.setOnClickListener(actionClickListener);
            favoriteIcon = (TextView) view.findViewById(R.id.icon_favorite);
            favoriteCount = (TextView) view.findViewById(R.id.count_favorite);
            messageIcon = (TextView) view.findViewById(R.id.icon_message);
            commentCountView = (TextView) view.findViewById(R.id.count_msg);
            broadcastIcon = (TextView) view.findViewById(R.id.icon_broadcast);
            broadcastCount = (TextView) view.findViewById(R.id.count_broadcst);
            abstractText = (TextView) view.findViewById(R.id.tv_abstract);
            IconFont.applyToView(favoriteIcon);
            IconFont.applyToView(messageIcon);
            IconFont.applyToView(broadcastIcon);
            commentCountView.setText("0评论");
            favoriteCount.setText("0赞");
            // Play count, abstract and praise count come from videoDetail; without one the counts
            // stay at 0.
            if (videoDetail != null) {
                broadcastCount.setText(AppUtils.formatCount(videoDetail.getTimes()));
                if (TextUtils.isEmpty(videoDetail.getAbstract_Introduction())) {
                    abstractText.setText("摘要：暂无");
                } else {
                    abstractText.setText(videoDetail.getAbstract_Introduction());
                }
                favoriteCount.setText(videoDetail.getPraise_num() + "赞");
                // The praise colour needs both a record of 1 and a count above 0.
                if (videoDetail.getMy_praise_record() == 1 && videoDetail.getPraise_num() > 0L) {
                    favoriteIcon.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                    favoriteCount.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                }
            }
            messageIcon.setOnClickListener(commentClickListener);
            commentCountView.setOnClickListener(commentClickListener);
            favoriteIcon.setOnClickListener(actionClickListener);
            favoriteCount.setOnClickListener(actionClickListener);
            // The favourite button follows adPlayed, the series favourite state.
            if (adPlayed) {
                addFavoriteButton.setText(getResources().getString(R.string.icon_detail_favorite_selected));
                addFavoriteButton.setTextColor(getResources().getColor(AppConfig.themeColorRes));
            } else {
                addFavoriteButton.setText(getResources().getString(R.string.icon_detail_favorite_unselected));
                addFavoriteButton.setTextColor(getResources().getColor(R.color.gray_textcolor));
            }
            if (playMode == 3) {
                // Event indexes of 8 or more characters add the show index after the name.
                if (eventDetail.getEvent_idx().length() >= 8) {
                    titleView.setText(eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx());
                    ((TextView) view.findViewById(R.id.add_name))
                            .setText(eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx());
                } else {
                    titleView.setText(eventDetail.getEvent_name());
                    ((TextView) view.findViewById(R.id.add_name)).setText(eventDetail.getEvent_name());
                }
            } else if (videoDetail != null) {
                titleView.setText(videoDetail.getVideo_name());
                ((TextView) view.findViewById(R.id.add_name)).setText(videoDetail.getVideo_name());
            }
            contentAdapter.addView(view);
        }
        buildEpisodeList();
        if (!detailHidden) {
            if (playMode == 3) {
                String currentVideoId = videoId;
                View header = buildItemView("剧情和剧照", 102, true);
                TextView moreView = (TextView) header.findViewById(R.id.more);
                if (!TextUtils.isEmpty(currentVideoId) && eventDetail != null) {
                    View infoView = LayoutInflater.from(this).inflate(R.layout.block_details_info, listView, false);
                    TextView contentView = (TextView) infoView.findViewById(R.id.video_content);
                    TextView dropIcon = (TextView) infoView.findViewById(R.id.drop_icon);
                    IconFont.applyToView(dropIcon);
                    dropIcon.setVisibility(View.GONE);
                    contentView.setTag("1");
                    // The description is trimmed and double ideographic spaces are removed; an
                    // empty one shows a placeholder.
                    String desc = eventDetail.getDesc().trim().replace("\u3000\u3000", "");
                    if (TextUtils.isEmpty(desc)) {
                        contentView.setText("剧情： 暂无");
                    } else {
                        contentView.setText("剧情： " + desc);
                    }
                    // The text starts at zero lines; header clicks go to
                    // EventDescriptionToggleListener with the text and the arrow.
                    contentView.setMaxLines(0);
                    ((ViewPager) infoView.findViewById(R.id.pager))
                            .setAdapter(new DescPagerAdapter(getNames(8)));
                    contentAdapter.addView(infoView);
                    header.setOnClickListener(new EventDescriptionToggleListener(this, contentView, moreView));
                }
            } else if (seriesInfo == null || seriesInfo.content_type != 1103) {
                // Video description block, skipped for a series with content_type 1103.
                String currentVideoId = videoId;
                View header = buildItemView("剧情和剧照", 102, true);
                TextView moreView = (TextView) header.findViewById(R.id.more);
                if (!TextUtils.isEmpty(currentVideoId) && videoDetail != null) {
                    View infoView = LayoutInflater.from(this).inflate(R.layout.block_details_info, listView, false);
                    TextView contentView = (TextView) infoView.findViewById(R.id.video_content);
                    TextView dropIcon = (TextView) infoView.findViewById(R.id.drop_icon);
                    IconFont.applyToView(dropIcon);
                    dropIcon.setVisibility(View.GONE);
                    String desc = videoDetail.getDesc().trim().replace("\u3000\u3000", "");
                    contentView.setTag("1");
                    if (TextUtils.isEmpty(desc)) {
                        contentView.setText("剧情： 暂无");
                    } else {
                        contentView.setText("剧情： " + desc);
                    }
                    contentView.setMaxLines(0);
                    header.setOnClickListener(new VideoDescriptionToggleListener(this, contentView, moreView));
                    ((ViewPager) infoView.findViewById(R.id.pager))
                            .setAdapter(new DescPagerAdapter(getNames(8)));
                    contentAdapter.addView(infoView);
                }
            }
            if (seriesInfo != null && seriesInfo.content_type == 1103) {
                // content_type 1103 gets a two-column hot grid filled with recommendation type 6;
                // others get a recommend list of type 3.
                buildItemView("热推", 1103, false);
                hotAdapter = new HotAdapter(this, 1);
                episodeGrid = new ExpandGridView(this);
                episodeGrid.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                episodeGrid.setHorizontalSpacing((int) AppConfig.dpToPx(10.0F));
                episodeGrid.setVerticalSpacing((int) AppConfig.dpToPx(5.0F));
                episodeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                episodeGrid.setAdapter(hotAdapter);
                episodeGrid.setNumColumns(2);
                episodeGrid.setPadding((int) AppConfig.dpToPx(10.0F), 0,
                        (int) AppConfig.dpToPx(10.0F), (int) AppConfig.dpToPx(5.0F));
                contentAdapter.addView(episodeGrid);
                loadRecommend(videoId, hotAdapter, true);
            } else {
                buildItemView("推荐", 103, false);
                contentAdapter.addAdapter(recommendAdapter = new ProgramAdapter(this, new ArrayList<>()));
                loadRecommend(videoId, recommendAdapter, false);
            }
            // The comment header sits right above the comment adapter; commentClickListener
            // scrolls to it by that position.
            buildItemView("评论", 0, false);
            String currentVideoId = videoId;
            contentAdapter.addAdapter(commentAdapter = new CommentAdapter(this, new ArrayList<>()));
            loadComments(currentVideoId);
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
        // The list shows the new adapter and contentReady marks the first build done.
        listView.setAdapter(contentAdapter);
        contentReady = true;
    }

    /**
     * A known videoId is played directly; otherwise the episode at playIndex is picked from the
     * loaded series.
     */
    private void startPlayback() {
        // A known videoId loads directly; otherwise the episode at playIndex is taken from the
        // series and reported with actionParam when set.
        showLoadingFragment();
        if (!TextUtils.isEmpty(videoId)) {
            loadPlayInfo(true, false);
        } else {
            List<SeriesInfoListObject.SeriesInfoListItem> dataList = seriesInfo.getVideo_list();
            if (dataList == null || dataList.size() <= 0) {
                Toast.makeText(this, "电影剧集未发现该电影", Toast.LENGTH_SHORT).show();
                return;
            }
            videoId = dataList.get(playIndex).getVideo_id();
            if (actionParam != -1L) {
                postUserAction(1, "" + actionParam, 0);
            }
            loadPlayInfo(true, false);
        }
    }

    final void showLoadingFragment() {
        // Shows the loading fragment in the remind holder and hides the controller. A loading
        // fragment already there is reused; while paused the holder is shown but no transaction
        // runs.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        controlsView.setVisibility(View.VISIBLE);
        controller.hide();
        PlayLoadingFragment frag = fragment != null && fragment instanceof PlayLoadingFragment ? (PlayLoadingFragment) fragment : new PlayLoadingFragment();
        if (!isActivityPaused)
            getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, frag).commitAllowingStateLoss();
    }

    /** Ad player listeners: resume and countdown start, error toast, finished-slot bookkeeping. */
    MediaPlayerEvents.OnPreparedListener adPreparedListener = new MovieAdPreparedListener(this);
    MediaPlayerEvents.ErrorListener adErrorListener = new MovieAdErrorListener(this);
    MediaPlayerEvents.CompletionListener adCompletionListener = new MovieAdCompletionListener(this);

    final void prepareAdPlayer() {
        // Switches the screen to ad mode: resets the ad surface, installs the ad listeners, writes
        // the program name on the overlay, hides the main surface and shows the overlay and the
        // loading fragment.
        if (adVideoSurface != null) {
            adVideoSurface.reset();
        }
        adVideoSurface.setOnPreparedListener(new MediaPlayerEvents.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayerEvents mp) {
                // Ads start as soon as they are prepared, with no user action; adPreparedListener
                // then resumes a saved ad position and starts the countdown.
                adVideoSurface.start();
                adPreparedListener.onPrepared(mp);
            }
        });
        adVideoSurface.setOnErrorListener(new MediaPlayerEvents.ErrorListener() {
            @Override
            public boolean onError(int what, int extra) {
                // An ad error is reported and then handled as completion, so the slot goes on.
                adErrorListener.onError(what, extra);
                onAdCompletion();
                return true;
            }
        });
        // Completion only records which ad slot finished; the countdown in adHandler moves on.
        adVideoSurface.setOnCompletionListener(adCompletionListener);
        if (playMode == 3) {
            if (eventDetail.getEvent_idx().length() >= 8) {
                ((TextView) findViewById(R.id.ad_name))
                        .setText(eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx());
            } else {
                ((TextView) findViewById(R.id.ad_name)).setText(eventDetail.getEvent_name());
            }
        } else {
            ((TextView) findViewById(R.id.ad_name)).setText(videoDetail.getVideo_name());
        }
        if (videoSurface.getVisibility() == View.VISIBLE) {
            videoSurface.setVisibility(View.INVISIBLE);
        }
        if (adOverlay.getVisibility() != View.VISIBLE) {
            adOverlay.setVisibility(View.VISIBLE);
        }
        // The VIP icon over the ad appears only with adShown set and a positive adCloseLevel.
        if (adShown && AppConfig.adCloseLevel > 0) {
            adCloseIcon.setVisibility(View.VISIBLE);
        } else {
            adCloseIcon.setVisibility(View.GONE);
        }
        if (adVideoSurface.getVisibility() != View.VISIBLE) {
            adVideoSurface.setVisibility(View.VISIBLE);
        }
        showLoadingFragment();
    }

    private TextView screenShotView;

    View rootView;

    List<DownloadTask> adItems, afterAds;

    private void hideLoadingFragment() {
        // Acts only when the holder shows the loading fragment and is visible; the holder and the
        // controller are hidden then.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        if (fragment != null && fragment instanceof PlayLoadingFragment) {
            if(controlsView.getVisibility() == View.VISIBLE){
                getSupportFragmentManager().beginTransaction().remove(fragment);
                controlsView.setVisibility(View.INVISIBLE);
                controller.hide();
            }
        }

    }

    private void buildEpisodeList() {
        // Adds the episode section for a series with more than one entry: content_type 1103 gets a
        // poster strip, indexes of 8 or more characters a horizontal strip, and the rest a plain
        // list up to 15 episodes or a pager of 15 per page.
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
                    final SeriesAdapter seriesAdapter = new SeriesAdapter();
                    recyclerView.setAdapter(seriesAdapter);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setPadding((int) AppConfig.dpToPx(10.0F), 0,
                            (int) AppConfig.dpToPx(10.0F), (int) AppConfig.dpToPx(10.0F));
                    // every item but the first gets a left gap
                    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                            // A view without a holder gets position -1 and therefore the gap too.
                            RecyclerView.ViewHolder tvc = parent.getChildViewHolder(view);
                            int i = tvc != null ? tvc.getLayoutPosition() : -1;
                            if (i != 0) {
                                rect.left = (int) AppConfig.dpToPx(5.0F);
                            }
                        }
                    });

                    seriesAdapter.listener = new IndexListener() {
                        @Override
                        public void onIndexSelected(int index) {
                            isEpisodeExpanded = false;
                            selectEpisode(index);
                        }
                    };

                    // selectedEpisode ends up holding the position of the last item whose video_id
                    // equals videoId, and it stays unchanged when no item matches. The list then
                    // scrolls to that position.
                    for (int i = 0; i < seriesItems.size(); i++) {
                        if (seriesItems.get(i).getVideo_id().equals(videoId)) {
                            selectedEpisode = i;
                        }
                    }
                    // The strip opens at the playing episode, or at the earlier selectedEpisode
                    // when none matches.
                    recyclerView.scrollToPosition(selectedEpisode);
                    contentAdapter.addView(itemList);
                }

            } else if (seriesItems.get(0).getSeries_idx().length() >= 8||seriesItems.get(seriesItems.size() - 1).getSeries_idx().length() >= 8) {
                if (!isEpisodeExpanded) {
                    buildItemView("剧集", 101, false);
                } else {

                    buildItemView("选集", 106, true);
                }
                View itemList = LayoutInflater.from(this).inflate(
                        R.layout.home_listview_variety, listView, false);
                RecyclerView recyclerView = (RecyclerView) itemList.findViewById(R.id.listview);
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
                episodeAdapter = new VideoView_Movie.EpisodeAdapter();


                recyclerView.setAdapter(episodeAdapter);
                recyclerView.setHasFixedSize(true);
                episodeAdapter.listener = new IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        isEpisodeExpanded = false;
                        selectEpisode(index);
                    }
                };

                // Same search as in the poster strip: the last entry with the playing id wins.
                for (int i = 0; i < seriesItems.size(); i++) {
                    if (seriesItems.get(i).getVideo_id().equals(videoId)) {
                        selectedEpisode = i;
                    }
                }
                recyclerView.scrollToPosition(selectedEpisode);
                itemList.findViewById(R.id.more).setVisibility(View.GONE);
                contentAdapter.addView(itemList);
            } else {
                buildItemView("剧集", 104, false);
                // Up to 15 episodes show as plain rows in the list itself.
                if (seriesInfo.getSeries_num() <= 15) {
                    relatedAdapter = new SeriesListAdapter(this, seriesItems);
                    contentAdapter.addAdapter(relatedAdapter);
                } else {

                    // The pager layout is reused while its tag equals seriesId, so its page stays
                    // the same across a rebuild for the same series.
                    if (episodeLayout == null || TextUtils.isEmpty((CharSequence) episodeLayout.getTag()) || !episodeLayout.getTag().equals(seriesId)) {
                        episodeLayout = LayoutInflater.from(this).inflate(R.layout.home_viewpager_with_tab_indicator, listView, false);
                        contentPager = (ViewPager) episodeLayout.findViewById(R.id.viewpager);
                        pageIndicator = (UnderLinePageIndicator) episodeLayout.findViewById(R.id.indicator);
                        // The last series_idx is taken as the episode total. Example: 47 gives
                        // four pages, titled 1-15, 16-30, 31-45 and 46-60.
                        currentPage = Integer.parseInt(seriesItems.get(seriesItems.size() - 1).getSeries_idx());
                        pagerAdapter = new VideoView_Movie.SeriesPagerAdapter(seriesItems, currentPage);
                        contentPager.setAdapter(pagerAdapter);
                        pageIndicator.setViewPager(contentPager);
                        // 15 episodes per page
                        int defaultPage = 0;
                        if (playMode == 3) {
                            // The start page is (index - 1) / 15, with 0 kept at 0. Example: index
                            // 16 opens page 1 (16-30), index 15 page 0.
                            defaultPage = (int) ((Integer.parseInt(eventDetail.getEvent_idx()) == 0 ? Integer.parseInt(eventDetail.getEvent_idx()) : Integer.parseInt(eventDetail.getEvent_idx()) - 1) / 15);

                        } else {
                            defaultPage = (int) ((Integer.parseInt(videoDetail.getVideo_idx()) == 0 ? Integer.parseInt(videoDetail.getVideo_idx()) : Integer.parseInt(videoDetail.getVideo_idx()) - 1) / 15);

                        }
                        contentPager.setCurrentItem(defaultPage);
                    }
                    episodeLayout.setTag(seriesId);
                    contentAdapter.addView(episodeLayout);
                }

            }
        }
    }

    private void reportExit() {
        // Closes the last entered program on the server; nothing is sent while lastPlayedId is
        // empty.
        Logger.i("~~~~~setExit~~~~~");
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

        // Resumes the downloads that onResume paused, from both lists, when the page pauses.
        if (adItems != null && adItems.size() > 0)
            for (DownloadTask videoItem : adItems) {
                downloadManager.resumeTask(videoItem);
            }

        if (afterAds != null && afterAds.size() > 0)
            for (DownloadTask videoItem : afterAds) {
                downloadManager.resumeTask(videoItem);
            }


        if (downloadManager == null) {
            return;
        }
        // Tasks in status -1 are given to PlayUrlLoader to fetch a play URL.
        if (downloadManager.getAllTasks() != null && downloadManager.getAllTasks().size() > 0) {
            for (DownloadTask task : downloadManager.getAllTasks()) {
                if (task.status == -1) {
                    PlayUrlLoader.instance.fetchPlayUrl(task);
                }
            }
        }
    }

    private void stopPlaybackAndReset() {
        // Stops the main stream and flags the controller for reset; outside portrait the recommend
        // dialog opens as tab 3.
        videoSurface.stopPlayback();
        controller.mNeedReset = true;

        if(fullScreenState != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            selectTab(3);
        }
    }

    private void playNextEpisode() {
        // videoId must be in the list and must not be its last entry; showControls checks the
        // latter before calling.
        reportExit();
        postUserAction(19, null, 7);
        List<SeriesInfoListObject.SeriesInfoListItem> items = seriesInfo.getVideo_list();

        int index = 0;
        while (index < items.size()) {
            if (items.get(index).getVideo_id().equals(videoId)) {
                break;
            }
            index++;
        }
        videoId = items.get(index + 1).getVideo_id();
        lastPlayUrl = null;
        // Mode 3 reloads through applyFlags; every other mode reloads the play info.
        if(playMode == 3){
            applyFlags(true, false);
        }
        else {
            loadPlayInfo(true, false);
        }
        // Action 1 with source 27 reports the automatic next episode.
        postUserAction(1, "27", 0);
    }

    // Sends the favorite request for the series of the event or video, or for the video itself
    static void toggleFavorite(final VideoView_Movie movie) {
        // Offline only toasts and the buttons stay enabled.
        if (!isNetworkConnected(movie)) {
            movie.showToast("网络未连接，收藏失败");
        } else {
            movie.descText.setEnabled(false);
            movie.addFavoriteButton.setEnabled(false);
            // The id is the event's series id in mode 3, else the video's series id, else the
            // video id. Example: a video with an empty series_id favourites its own id.
            String id = movie.playMode == 3 && movie.eventDetail != null && !TextUtils.isEmpty(movie.eventDetail.getSeries_id())
                    ? movie.eventDetail.getSeries_id()
                    : videoDetail != null && !TextUtils.isEmpty(videoDetail.getSeries_id()) ? videoDetail.getSeries_id() : movie.videoId;
            // A set favorite is cancelled, otherwise it is set; the reply is handled by
            // MovieFavoriteResponseListener, which flips adPlayed and enables both buttons again.
            ApiManager.getInstance().setFavorite(movie.adPlayed, id, new MovieFavoriteResponseListener(movie));
        }
    }

    /**
     *
     * @param context
     * @return 没有网络返回-1，wifi返回1，如果是移动网络，cmwap返回2,cmnet返回3
     */
    public final int getTabCount(Context context) {
        // Shows the network error view as a side effect when there is no active network.
        String operators[]={"cmnet","cmwap"};
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNInfo = connManager.getActiveNetworkInfo();
        if (activeNInfo == null) {
            showErrorState(-1);
            return -1;
        }
        int type =activeNInfo.getType();
        // On mobile data, extra info cmnet gives 3 and anything else, null included, gives 2.
        // Types other than mobile and WiFi give -1 without the error view.
        if(type == ConnectivityManager.TYPE_MOBILE){
            String netMode = activeNInfo.getExtraInfo();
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
        // Enters full screen in the given orientation: window flag, orientation, full-height video
        // area, landscape controller and landscape buttons. Refused while the error view shows or
        // the controller is seeking.
        Logger.d(TAG, "++++++showFullscreenPlayer");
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
        // For the movie the controller shows with its timeout, or with 36000 while a remind is up;
        // during an ad the ad back button shows instead.
        if (playState == STATE.movie) {
            controller.hide();
            controller.showWithTimeout();
            if (controlsView.getVisibility() == View.VISIBLE) {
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
        // The episode button shows only for a multi-episode series, from the tag set by the series
        // loaders.
        if (episodeView.getTag().toString().equals("1")) {
            episodeView.setVisibility(View.VISIBLE);
        } else {
            episodeView.setVisibility(View.GONE);
        }
        // The seek hint is queued 1500 ms later until uiHandler turns the preference off.
        hasAdPlayed = preferences.getBoolean("show_full_screen", true);
        if (hasAdPlayed) {
            uiHandler.sendEmptyMessageDelayed(2, 1500L);
        }
    }

    public final void playUrl(String url) {
        // Starts the main stream on videoSurface with the page's listeners and gives marks and
        // thumbnail data to the controller and the preview. markInfo must not be null, which
        // applyMarkInfo ensures after each detail load.
        Logger.i(TAG, "playUrl:" + url);
        // Event playback shows the corner badge; videos show it for source 1 or 2.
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
        if (videoSurface.getVisibility() != View.VISIBLE)
            videoSurface.setVisibility(View.VISIBLE);
        videoSurface.setOnPreparedListener(preparedListener);
        videoSurface.setOnErrorListener(errorListener);
        videoSurface.setOnCompletionListener(completionListener);
        hideLoadingFragment();
        // playState2 0 opens the URL with player type 3, otherwise with type 4.
        if (playState2 == 0)
            videoSurface.setVideoURI(Uri.parse(url), 3);
        else
            videoSurface.setVideoURI(Uri.parse(url), 4);

        if (playMode == 3) {
            if (markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
                // Event marks are absolute times, so the controller gets the event length and its
                // start time as the base.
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
            if (markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
                // Video marks run from 0 over the video duration.
                controller.setMarkInfo(markInfo, videoDetail.getDuration(), 0L);
                actionPanel.markInfo = markInfo;
            }
            actionPanel.iframeUrl = videoDetail.getIframe_url();
            ActionParams.mode = 4;
            ActionParams.primaryId = videoId;
        }
    }

    final List<String> getNames(int count) {
        // Builds count frame-thumbnail URLs starting at 5% of the program, one percent apart; the
        // list is empty while the needed detail is missing.
        List<String> imageUrl = null;
        if ((playMode == 3 && eventDetail == null)
                || (playMode != 3 && videoDetail == null)) {
            imageUrl = new ArrayList<String>();
        } else {
            imageUrl = new ArrayList<String>();
            if (playMode == 3) {
                // Event times are the start plus (i + 5) percent of the span, and the URL adds a
                // DATE_FORMAT folder and the time. Example: start 1000 and span 10000 give step
                // 100 and times 1500, 1600 and so on.
                double normalStep = (double) 1.0 * (eventDetail.getEnd_time() - eventDetail.getStart_time()) / 100;
                String iframe = eventDetail.getIframe_url();
                for (int i = 0; i < count; i++) {
                    long time = (long) (eventDetail.getStart_time() + (i + 5) * normalStep);
                    imageUrl.add(iframe
                            + ThumbnailPreview.DATE_FORMAT.format(new Date(
                            1000L * time)) + "/" + time + ".jpg");
                }
            } else {
                // Video times are seconds into the video. Example: duration 6000 gives step 60 and
                // times 300, 360, ..., 720 for count 8; count 60 ends at 64%, 3840.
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
        // Leaves full screen for portrait: clears the fullscreen flag and closes the seek hint,
        // and unless the controller is seeking or locked, restores the portrait layout and closes
        // visible dialog fragments.
        if(isRecommendLoaded){
            isRecommendLoaded = false;
            return;
        }
        if (hasAdPlayed) {

            uiHandler.removeMessages(2);
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A shown seek hint, tag "9", is dismissed and the hint flag cleared.
        Fragment prompt = getSupportFragmentManager().findFragmentByTag("9");
        if (prompt != null) {
            DialogFragment dialog = (DialogFragment) prompt;
            dialog.dismiss();
            hasAdPlayed = false;
        }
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

            // Pause-ad pictures are hidden in portrait.
            if (adSwitcher.getVisibility() == View.VISIBLE) {
                adSwitcher.setVisibility(View.GONE);
                adCloseImage.setVisibility(View.GONE);
                angleImage.setVisibility(View.GONE);
            }
        }
    }

    public final void showControls() {
        // Decides what follows the end of playback. In a series with more than one entry and
        // autoplay on, the next episode plays unless the current one is last; without a series,
        // autoplay plays the first recommendation; otherwise playback stops.
        boolean autoPlayRecommend = preferences.getBoolean("auto_play_recommend", true);
        Logger.i(TAG, "VideoView_Movie,currentPlayOrder=" + autoPlayRecommend);
        if (seriesInfo != null && seriesInfo.getVideo_list() != null&&seriesInfo.getVideo_list().size() > 1) {
            SeriesInfoListObject.SeriesInfoListItem temp = seriesInfo.getVideo_list().get(seriesInfo.getVideo_list().size() - 1);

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
                // The first recommended item plays; when its id equals its series id, videoId is
                // cleared so the series loader picks the episode.
                RecommendData.RecommendInfo recommendInfo = (RecommendData.RecommendInfo) recommendAdapter.getItem(0);
                if(!recommendInfo.getId().equals(recommendInfo.getSeries_id())){
                    videoId = recommendInfo.getId();
                }
                else
                    videoId = null;
                seriesId = recommendInfo.getSeries_id();
                lastPlayUrl = null;
                actionParam = 9L;
                // The series loader follows the current playMode.
                if(playMode == 3)
                    loadSeriesInfo();
                else
                    loadSeriesInfo2();
                if (!TextUtils.isEmpty(videoId)) {
                    postUserAction(1, "9", 0);
                }

            }
            return;
        }
        stopPlaybackAndReset();
    }

    /**
     * Switches between portrait and landscape full screen.
     */
    View.OnClickListener fullScreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (fullScreenState != 1) {
                hideControls();
            } else {
                showFullscreenPlayer(0);
            }
        }
    };

    /**
     * Opens the player settings dialog as tab 7.
     */
    View.OnClickListener setClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            controller.hide();
            selectTab(7);
        }
    };

    View.OnClickListener screenShotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Opens the episode dialog as tab 2.
     */
    View.OnClickListener episodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            controller.hide();
            selectTab(2);
        }
    };

    View videoContentView;

    public final void selectTab(int tab) {
        // Opens the dialog for a tab number, using the number as fragment tag. popBackStack with
        // flag 1 (POP_BACK_STACK_INCLUSIVE) clears the back stack first, and a dialog already
        // found under the same tag is kept instead of opened twice.
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        getSupportFragmentManager().popBackStack(null, 1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (tab) {
            case 1:
                {
                    if (fragment instanceof MoreFragment && fragment != null) {
                        break;
                    }
                    MoreFragment.newInstance(adPlayed, playMode, playerListener).show(transaction, String.valueOf(tab));
                    break;
                }
            case 2:
                {
                    if (fragment instanceof TVShowFragment && fragment != null) {
                        break;
                    }
                    // The episode, recommend and seek-help dialogs get playerListener, so their
                    // picks come back to this page.
                    new TVShowFragment(videoId, seriesInfo, playerListener).show(transaction, String.valueOf(tab));
                    break;
                }
            case 3:
                {
                    if (fragment instanceof RecomendFragment && fragment != null) {
                        break;
                    }
                    recommendFragment = new RecomendFragment(videoId, seriesInfo, playerListener);
                    recommendFragment.show(transaction, String.valueOf(tab));
                    break;
                }
            case 4:
                if (fragment instanceof PortalShareFullScreenDialog && fragment != null) {
                    break;
                }
                if (playMode == 3) {
                    PortalShareFullScreenDialog.newInstance(eventDetail.getDesc(), eventDetail.getPoster_list().getPostUrl(), videoId,
                            eventDetail.getEvent_name(), eventDetail.getPoster_list().getPostUrlBySize("640x338"), 4)
                            .show(getSupportFragmentManager(), "PortalShareFragment");
                    isShareShown = true;
                    break;
                }
                PortalShareFullScreenDialog.newInstance(videoDetail.getDesc(), videoDetail.getPoster_list().getPostUrl(), videoId,
                        videoDetail.getVideo_name(), videoDetail.getPoster_list().getPostUrlBySize("640x338"), 2)
                        .show(getSupportFragmentManager(), "PortalShareFragment");
                isShareShown = true;
                break;
            case 6:
                {
                    if (fragment instanceof DownloadFragment && fragment != null) {
                        break;
                    }
                    // Without a multi-episode series the video is queued directly; results 1, 2
                    // and 100 each show a fixed toast and no dialog opens.
                    if (seriesInfo == null || seriesInfo.getVideo_list().size() <= 1) {
                        // a single video is queued directly instead of opening the episode picker
                        switch (PlayUrlLoader.instance.startVideoDownload(videoId, currentQuality)) {
                            case 1:
                                Toast.makeText(this,
                                        "\u5f53\u524d\u4e3a\u975eWIFI\u7f51\u7edc\uff0c\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00\u975eWIFI\u7f51\u7edc\u4e0b\u8f7d\u6743\u9650",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            case 2:
                                Toast.makeText(this, "\u8bf7\u4e0d\u8981\u91cd\u590d\u4e0b\u8f7d", Toast.LENGTH_SHORT).show();
                                return;
                            case 100:
                                Toast.makeText(this, "\u6210\u529f\u6dfb\u52a0\u81f3\u4e0b\u8f7d\u5217\u8868", Toast.LENGTH_SHORT).show();
                                return;
                            default:
                                return;
                        }
                    }
                    // Otherwise the download dialog gets the series and the rate list.
                    DownloadFragment.newInstance(playMode, seriesInfo, rateList).show(transaction, String.valueOf(tab));
                    break;
                }
            case 7:
                {
                    if (fragment instanceof VideoSetFragment && fragment != null) {
                        break;
                    }
                    new VideoSetFragment().show(transaction, String.valueOf(tab));
                    break;
                }
            case 8:
                {
                    if (fragment instanceof PushHelpFragment && fragment != null) {
                        break;
                    }
                    new PushHelpFragment().show(transaction, String.valueOf(tab));
                    break;
                }
            case 9:
                {
                    if (fragment instanceof SeekHelpFragment && fragment != null) {
                        break;
                    }
                    new SeekHelpFragment(playerListener).show(transaction, String.valueOf(tab));
                    break;
                }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ share results, requests 10103 and 10104, go to Tencent with a QQShareListener. Result
        // code 1 from any activity reloads the ad state.
        if (requestCode == 10103 || requestCode == 10104)
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
        if (resultCode == 1) {
            adAfterShown = true;
            // A logged-in user gets a fresh detail: ads are loaded with the flag true when wanted,
            // else the controller's ad marks are cleared.
            if (AppConfig.loginState > 0) {
                ApiManager.getInstance().getVideoInfo(videoId, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            videoDetail = new Gson().fromJson(response, VideoDetail.class);
                            if (preferences.getInt("video_ad", 1) == 1 && videoDetail.getAd_needed() == 1) {
                                Logger.d(TAG, "start to getAdList");
                                loadAdList(VideoView_Movie.this, true);
                            } else {
                                controller.mAdList.clear();
                            }
                        }
                    }
                });
            } else {
                // A guest with a pending mid-roll replays it and returns before the superclass
                // call.
                if (adPending) {
                    loadAdDetail(STATE.ad_middle, middleAdId);
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Logger.d(" onbackpressed --");
        // In landscape (0) back leaves full screen unless the controller is locked. Otherwise the
        // page finishes; when opened with the extra home set to false it first starts MainActivity
        // in a new, cleared task.
        if (fullScreenState == 0) {
            if (!controller.mLocking) {
                hideControls();
            }
        } else {
            if (!getIntent().getBooleanExtra("home", true)) {
                Intent newIntent = new Intent(VideoView_Movie.this, MainActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(newIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            showLoadingFragment();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the program from the intent, binds the views and listeners and builds the
        // controller; playback starts later, in onResumeFragments.
        super.onCreate(savedInstanceState);

        ActivityStack.addActivity(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The music volume is kept for restoring after an ad is muted.
        lastBrightness = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Background music stops before video playback.
        MusicService.stop(this);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        playMode = getIntent().getIntExtra("type", 2);
        videoId = getIntent().getStringExtra("vodid");
        seriesId = getIntent().getStringExtra("series_id");
        // offtime is read as an int extra into the long offTime.
        offTime = getIntent().getIntExtra("offtime", 0);

        actionParam = getIntent().getLongExtra("action_param", -1L);
        contentType = getIntent().getStringExtra("label");

        // Minimum finger travel before onTouchEvent treats a move as a gesture.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        setContentView(R.layout.activity_video_view__movie);

        preferences = getSharedPreferences(AppConfig.setKeyword, Context.MODE_PRIVATE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The orientation listener is registered in onResume and removed in onPause.
        orientationListener = new OrientationListener(gestureCallback);

        downloadManager = VideoDownloadManager.getInstance();

        videoContentView = findViewById(R.id.video_content);

        titleView = (TextView) findViewById(R.id.video_name);

        controlsView = findViewById(R.id.remind_fragmentholder);
        // The remind holder starts hidden; gestures and the ad countdown run only while it is
        // hidden.
        controlsView.setVisibility(View.INVISIBLE);

        tipView = new TipView(this);
        pageStateLayout = (PageStateLayout) findViewById(R.id.page_state);
        pageStateLayout.showLoading();

        actorText = (TextView) findViewById(R.id.video_push);
        IconFont.applyToView(actorText);
        actorText.setOnClickListener(castClickListener);

        episodeView = (TextView) findViewById(R.id.video_epizode);
        episodeView.setOnClickListener(episodeClickListener);

        areaText = (TextView) findViewById(R.id.video_next);

        qualityText = (TextView) findViewById(R.id.video_rate);
        // The quality label shows the original-quality text until a detail arrives.
        qualityText.setText("原画");
        qualityText.setOnClickListener(actionClickListener);

        fullView = (TextView) findViewById(R.id.video_full);
        IconFont.applyToView(fullView);
        fullView.setOnClickListener(fullScreenClickListener);

        countLabel = (TextView) findViewById(R.id.video_set);
        IconFont.applyToView(countLabel);
        countLabel.setOnClickListener(setClickListener);

        screenShotView = (TextView) findViewById(R.id.video_screen_shot);
        IconFont.applyToView(screenShotView);
        screenShotView.setOnClickListener(screenShotClickListener);

        downloadLayout = findViewById(R.id.controller_top_fullscreen);

        descText = (TextView) findViewById(R.id.video_favorite);
        descText.setOnClickListener(actionClickListener);
        IconFont.applyToView(descText);

        durationView = (TextView) findViewById(R.id.video_share);
        IconFont.applyToView(durationView);
        durationView.setOnClickListener(actionClickListener);
        durationView.setVisibility(shareVisibility);

        directorText = (TextView) findViewById(R.id.video_download);
        directorText.setOnClickListener(actionClickListener);
        IconFont.applyToView(directorText);

        castView = (TextView) findViewById(R.id.video_full_portalscreen);
        IconFont.applyToView(castView);
        castView.setOnClickListener(fullScreenClickListener);

        listView = (HFreeListView) findViewById(R.id.listView);

        shareLayout = findViewById(R.id.float_to_top);
        TextView stt = (TextView) findViewById(R.id.to_top);
        IconFont.applyToView(stt);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Near the top the list jumps straight to row 0; further down it jumps to row 3
                // and scrolls smoothly the rest of the way.
                final int currentPos = listView.getFirstVisiblePosition();
                if (currentPos < 3) {
                    listView.setSelection(0);
                } else {
                    listView.setSelection(3);
                    listView.smoothScrollToPosition(0);
                }
            }
        });
        // The back-to-top button starts hidden.
        shareLayout.setVisibility(View.INVISIBLE);

        // the back-to-top button only shows once the list has scrolled past its first rows
        listView.setOnScrollListener(new MovieBackToTopScrollListener(this));

        bottomView = findViewById(R.id.popview_comment);
        TextView icon = (TextView) findViewById(R.id.input_icon);
        IconFont.applyToView(icon);
        bottomView.setOnClickListener(commentClickListener);

        videoSurface = (VideoSurface) findViewById(R.id.videoview_video);

        adVideoSurface = (VideoSurface) findViewById(R.id.ad_videoview_video);
        adVideoSurface.setDrawingCacheEnabled(false);

        adSwitcher = (AdImageSwitcher) findViewById(R.id.ad_pause_switcher);
        adCloseIcon = (ImageView) findViewById(R.id.vip_image);
        adCloseImage = (ImageView) findViewById(R.id.ad_close);
        angleImage = (ImageView) findViewById(R.id.angle);

        // Pause-ad request. A failed or empty reply leaves the switcher as laid out; otherwise the
        // images go to the switcher and the controller shows them while playback is paused.
        ApiManager.getInstance().getAdList("3022", contentType, AdListResp.class, new MoviePauseAdListCallback(this));

        adOverlay = findViewById(R.id.ad_view);
        adSkipView = (TextView) findViewById(R.id.ad_time);
        adFullScreenView = (TextView) findViewById(R.id.ad_full_screen);
        IconFont.applyToView(adFullScreenView);
        adDetailView = (TextView) findViewById(R.id.ad_detail);
        adDetailView.setOnClickListener(adDetailClickListener);
        adVoiceView = (TextView) findViewById(R.id.ad_voice);
        IconFont.applyToView(adVoiceView);
        adVoiceView.setOnClickListener(volumeClickListener);
        // The tag stores the ad sound state as a string, starting at "0". volumeClickListener
        // reads it.
        adVoiceView.setTag("0");

        adBackView = (TextView) findViewById(R.id.ad_back);
        IconFont.applyToView(adBackView);
        adBackView.setOnClickListener(new MovieAdBackClickListener(this));
        // The VIP icon on the ad lets a logged-in user leave the ad through the VIP route.
        adCloseIcon.setOnClickListener(new VideoView_Movie$32(this));

        adFullScreenView.setOnClickListener(fullScreenClickListener);
        // The countdown text also opens the ad detail.
        adSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adDetailClickListener.onClick(view);
            }
        });

        // Controller mode 3 for events, 2 otherwise.
        controller = new VideoControllerView(this, findViewById(R.id.video_controller), playMode == 3 ? 3 : 2);
        videoSurface.setMediaController(controller);
        controller.setLockButton((Button) findViewById(R.id.videoview_movie_lock));
        controller.setLoadingView(findViewById(R.id.videoview_movie_buffering));
        controller.setOsdViews((TextView) findViewById(R.id.videoview_movie_message_img), (TextView) findViewById(R.id.videoview_movie_message_text));

        controller.mListener = playerListener;

        // Frame preview with mark text; the last argument is "1" for events and "0" otherwise.
        actionPanel = new ThumbnailPreview(
                (ImageView) findViewById(R.id.videoview_movie_iframe),
                (TextView) findViewById(R.id.videoview_movie_markinfo),
                playMode == 3 ? "1" : "0");
        controller.mPreviewCallback = actionPanel;

        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        // The error retry button replays the main surface with playVideo(false).
        findViewById(R.id.error_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoSurface.setVisibility(View.VISIBLE);
                videoSurface.playVideo(false);
            }
        });

        TextView backView = (TextView) findViewById(R.id.back);
        IconFont.applyToView(backView);
        // The back icon on the player leaves full screen.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideControls();
            }
        });

        TextView msView = (TextView) findViewById(R.id.icon_message);
        IconFont.applyToView(msView);

        TextView forView = (TextView) findViewById(R.id.icon_favorite);
        IconFont.applyToView(forView);

        TextView favView = (TextView) findViewById(R.id.add_favorite);
        IconFont.applyToView(favView);

        TextView shaView = (TextView) findViewById(R.id.add_share);
        IconFont.applyToView(shaView);

        TextView dowView = (TextView) findViewById(R.id.add_download);
        IconFont.applyToView(dowView);

        TextView broView = (TextView) findViewById(R.id.icon_broadcast);
        IconFont.applyToView(broView);

        coverImage = (ImageView) findViewById(R.id.playback_corner);

        tryWatchView = (TextView) findViewById(R.id.notice_try_watch_view);
    }

    @Override
    protected void onDestroy() {
        // Takes the page off ActivityStack, which onCreate added it to.
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Saves and reports the playback position, closes the program, resumes paused downloads
        // and resets ActionParams.
        Logger.debug(TAG, "onPause");
        sensorManager.unregisterListener(orientationListener);
        unregisterReceiver(networkReceiver);

        long breakPoint;
        // During an ad the break point is the ad's insert_time, not a position: 0 for a pre-roll,
        // -1 for a post-roll, the entry's insert_time for a mid-roll. The ad position goes to
        // adOffTime.
        if (playState != STATE.movie && adList != null && adList.list != null && adList.list.size() > adIndex) {
            // 广告播放状态处理
            breakPoint = Integer.parseInt(adList.list.get(adIndex).insert_time);

            if (adVideoSurface != null && adOffTime == 0) {
                adOffTime = adVideoSurface.getCurrentPosition() / 1000;
            }
        } else {
            // 电影播放状态处理
            breakPoint = videoSurface.getCurrentPosition() / 1000;
        }

        Logger.info("onPause,breakPoint:" + breakPoint);
        Logger.info("onPause,adOfftime:" + adOffTime);
        // A break point at 90% of the duration or later reports the program as finished. Example:
        // duration 100 s and break point 95 post action 19 with "1"; 80 posts "0".
        if (breakPoint >= videoSurface.getDuration() / 1000 * 0.9) {
            postUserAction(19, "" + 1, 7);
        } else {
            postUserAction(19, "" + 0, 7);
        }

        String url;
        // Modes 2 and 98 store the offset on the video, others on the event.
        if (playMode == 2 || playMode == 98) {
            url = AppConfig.slaveUrl + "media/video/set_offtime?" + "accesstoken=" + AppConfig.accessToken + "&videoid=" +videoId + "&offtime=" + breakPoint;
        } else {
            url = AppConfig.slaveUrl + "media/event/set_offtime?" + "accesstoken=" + AppConfig.accessToken + "&eventid=" +videoId + "&offtime=" + breakPoint;
        }

        // The offset is synced only when loginState is 1. In both branches reportExit() runs,
        // but when logged in it waits for the network response, so it runs after the rest of
        // onPause has finished.
        if (AppConfig.loginState == 1) {
            JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String s) {
                    if (s != null) {
                        Logger.debug(TAG, "set offtime: " + s);
                        try {
                            JSONObject jsobj = new JSONObject(s);
                            if (jsobj.getInt("ret") == 0) {
                                Logger.info("播放记录同步成功");
                            } else {// 同步播放记录失败
                                Toast.makeText(VideoView_Movie.this, "播放记录同步失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException ignored) {
                            // 同步播放记录失败
                            Toast.makeText(VideoView_Movie.this, "播放记录同步失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Logger.info("播放记录同步失败");
                    }
                    reportExit();
                }
            });
        } else {
            reportExit();
        }
        // A pending offset is kept; otherwise the break point becomes the resume point.
        if (offTime == 0) {
            offTime = breakPoint;
        }
        videoSurface.pause();
        // Downloads paused in onResume are resumed here.
        cleanupTasks();
        ActionParams.reset();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume");
        // The page is in the foreground again, so remind fragments and mid-roll ads may run.
        isActivityPaused = false;
        ActionParams.active = true;
        adItems = new ArrayList<>();
        afterAds = new ArrayList<>();
        // With more than two tasks, those in status 1 and 0 are paused and remembered so onPause
        // can resume them. Example: three tasks in status 1, 0 and -1 pause two; with two tasks
        // none are paused.
        if (downloadManager != null && downloadManager.getAllTasks() != null && downloadManager.getAllTasks().size() > 2) {
            for (DownloadTask task : downloadManager.getAllTasks()) {
                if (task.status == 1) {
                    adItems.add(task);
                    downloadManager.pauseTask(task);
                } else if (task.status == 0) {
                    afterAds.add(task);
                    downloadManager.pauseTask(task);
                }
            }
        }
        Logger.info("VideoView_Movie,onResume,offtime-type:" + offTime + "-" + playMode);
        // The protocol preference is read on each resume, so a change takes effect with the next
        // URL.
        playState2 = preferences.getInt("playstyles", 0);
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
        // The network receiver is registered here and removed in onPause.
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        isSeekable = true;
        // The cast button stays unclickable for guests.
        if (AppConfig.loginState < 0) {
            actorText.setClickable(false);
        }else actorText.setClickable(true);
        super.onResume();
        // Entry action 1 is reported with the source param when both the source and the program id
        // are known.
        if (actionParam != -1 && !TextUtils.isEmpty(videoId)) {
            postUserAction(1, "" + actionParam, 0);
        }
    }

    long startTime;

    String videoName;

    TextView nameText;

    @Override
    protected void onResumeFragments() {
        Logger.debug(TAG, "onResumeFragments");
        // Runs playNextStep on each resume of the fragments, so returning to the page starts the
        // flow again.
        super.onResumeFragments();

        playNextStep();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // isActivityPaused is set both here and in onStop to mark the page as paused, because
        // onSaveInstanceState can come before or after onStop.
        isActivityPaused = true; // 页面暂停
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        isActivityPaused = true; // 页面暂停
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // 当播放的是广告的时候触摸屏幕无效
        if (controlsView.getVisibility() != View.VISIBLE && videoSurface != null && playState == STATE.movie) {
            int screenWidth = AppConfig.pendingCountA;
            int screenHeight = AppConfig.pendingCountB;
            // Outside portrait the stored width and height are swapped.
            if (fullScreenState != 1) {
                screenWidth = AppConfig.pendingCountB;
                screenHeight = AppConfig.pendingCountA;
            }

            final float deltaX, deltaY;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    gestureMode = 0;
                    touchStartX = e.getX();
                    touchStartY = e.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    deltaX = e.getX() - touchStartX;
                    deltaY = e.getY() - touchStartY;

                    // The first move past touch slop fixes the mode for the rest of the gesture.
                    if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                        if (gestureMode == 0) {
                            if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                                gestureMode = 1;
                            } else {
                                if (touchStartX < screenWidth / 2) {
                                    gestureMode = 2;
                                } else {
                                    gestureMode = 3;
                                }
                            }
                            controller.showKeyHint(gestureMode);
                        } else if (gestureMode == 1) {
                            // The seek amount is deltaX / 10, measured from the touch start.
                            controller.seekByPercent(deltaX / 10f);
                        } else if (gestureMode == 2) {
                            // Example: screen height 1000 and a 200 px upward drag give +0.2
                            // brightness, or +0.3 volume with the 1.5 factor.
                            controller.adjustBrightness(-deltaY / screenHeight);
                        } else {
                            controller.adjustVolume((float) (deltaY * -1.5 / screenHeight));
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A touch that never passed the slop ends without endGesture.
                    if (gestureMode != 0) {
                        controller.endGesture(gestureMode);
                    }
                    gestureMode = 0;
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Horizontal strip of episode posters; the playing entry shows its cover and play count.
     */
    final class SeriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        /**
         * Receives the tapped position; buildEpisodeList sets it.
         */
        IndexListener listener;
        /** The activity, so poster loads follow its lifecycle. */
        final VideoView_Movie videoView = VideoView_Movie.this;

        private SeriesAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(VideoView_Movie.this);

            return new TvHolder(inflater.inflate(R.layout.list_item_muvic_tv, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
            final TvHolder holder = (TvHolder) vh;

            // Posters are loaded at the 246x138 size.
            final SeriesInfoListObject.SeriesInfoListItem item = seriesItems.get(i);
            if (item.getVideo_poster_list() != null) {
                String poster = item.getVideo_poster_list().getFitPostUrl("246x138");
                Glide.with(holder.poster.getContext()).load(poster).into(holder.poster);
            }
            // The playing episode shows the cover and the play-count layout.
            if (item.getVideo_id().equals(videoId)) {
                holder.cover.setVisibility(View.VISIBLE);
                holder.broadcastLayout.setVisibility(View.VISIBLE);
            } else  {
                holder.cover.setVisibility(View.GONE);
                holder.broadcastLayout.setVisibility(View.GONE);
            }

            // The position tag is read back in onClick.
            holder.itemView.setTag(i);
            holder.itemView.setOnClickListener(this);

            // A request goes out on every bind, and the answer writes into whatever holder the
            // view is using when it returns. If the view has been recycled by then, it can show
            // another entry's poster.
            ApiManager.getInstance().getVideoInfo(item.getVideo_id(), new SeriesPosterListener(this, holder));
        }

        @Override
        public int getItemCount() {
            return seriesItems.size();
        }

        @Override
        public void onClick(View v) {
            // Taps on the playing episode are ignored.
            if (v != null && v.getTag() != null) {
                Integer index= (Integer) v.getTag();
                if (!seriesItems.get(index).getVideo_id().equals(videoId)) {
                    listener.onIndexSelected(index);
                }
            }
        }

        public final class TvHolder extends RecyclerView.ViewHolder {
            public ImageView poster;
            public View broadcastLayout;
            public View cover;
            public View itemView;

            public TvHolder(View itemView) {
                super(itemView);

                poster = (ImageView) itemView.findViewById(R.id.img);
                broadcastLayout = itemView.findViewById(R.id.layout_broadcast);
                cover = itemView.findViewById(R.id.cover);
                TextView broadcastIcon = (TextView) broadcastLayout.findViewById(R.id.icon_broadcast);

                IconFont.applyToView(broadcastIcon);
                this.itemView = itemView;
            }
        }
    }

    /**
     * Horizontal strip of episode cards for series whose indexes have 8 or more characters.
     */
    final class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        IndexListener listener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

            return new VarietyHolder(inflater.inflate(R.layout.list_item_variety, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
            final VarietyHolder holder = (VarietyHolder) vh;

            final SeriesInfoListObject.SeriesInfoListItem item = seriesItems.get(i);
            // Long indexes are put in front of the name.
            if (item.getShowEvent_idx().length() >= 8) {
                holder.itemName.setText(item.getShowEvent_idx() + item.getVideo_name());
            }
            // 如果集数是当前播放的id集数，集数名称和icon和表示广播量的数字的颜色 应显示  title_color
            if (item.getVideo_id().equals(videoId)) {
                holder.itemName.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                holder.broadcastIcon.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                holder.countBroadcast.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                holder.itemView.findViewById(R.id.item_layout).setBackgroundColor(Color.parseColor("#F8F8F8"));
            } else {
                holder.itemName.setTextColor(getResources().getColor(R.color.black_textcolor));
                holder.broadcastIcon.setTextColor(getResources().getColor(R.color.bg_search));
                holder.countBroadcast.setTextColor(getResources().getColor(R.color.bg_search));
                holder.itemView.findViewById(R.id.item_layout).setBackgroundColor(0xFFFFFFFF);
            }

            IconFont.applyToView(holder.broadcastIcon);
            // The series-wide count is set first; outside mode 3 the per-episode reply may replace
            // it.
            holder.countBroadcast.setText(AppUtils.formatCount(seriesInfo.getTimes()));

            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Each card is sized to 150 x 75 dp.
            lp.width = (int) AppConfig.dpToPx(150);
            lp.height = (int) AppConfig.dpToPx(75);
            holder.itemView.setLayoutParams(lp);

            holder.itemView.setTag(i);
            holder.itemView.setOnClickListener(this);

            // In play mode 3 every episode shows the series-wide count. Other modes fetch a
            // per-episode count from the video detail.
            if (playMode == 3) {
                if (seriesInfo != null) {
                    holder.countBroadcast.setText(AppUtils.formatCount(seriesInfo.getTimes()));
                }
            } else {
                ApiManager.getInstance().getVideoInfo(item.getVideo_id(), new EpisodePlayCountListener(this, holder));
            }
        }

        @Override
        public int getItemCount() {
            return seriesItems.size();
        }

        @Override
        public void onClick(View v) {
            Integer index= (Integer) v.getTag();
            if (!seriesItems.get(index).getVideo_id().equals(videoId)) {
                listener.onIndexSelected(index);
            }
        }

        public final class VarietyHolder extends RecyclerView.ViewHolder {

            TextView itemName;
            TextView broadcastIcon;
            TextView countBroadcast;
            View itemView;

            public VarietyHolder(View view) {
                super(view);

                itemName = (TextView) view.findViewById(R.id.item_name);
                broadcastIcon = (TextView) view.findViewById(R.id.icon_broadcast);
                countBroadcast = (TextView) view.findViewById(R.id.count_broadcast);

                itemView = view;
            }
        }
    }

    /**
     * Pages of 15 episodes; total is the highest series_idx, not the list size.
     */
    final class SeriesPagerAdapter extends PagerAdapter implements PageTitleProvider {
        List<SeriesInfoListObject.SeriesInfoListItem> items;
        int total;
        public SeriesPagerAdapter(List<SeriesInfoListObject.SeriesInfoListItem> items, int total) {
            super();
            this.items = items;
            this.total = total;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Ceiling of total / 15. Example: 30 gives 2 pages, 31 gives 3.
            if (total % 15 == 0) {
                return total / 15 ;
            } else {
                return (total / 15 ) + 1;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Example: page 2 is titled 31-45 whatever the last episode number is.
            String a = ""+(position*15+1);
            String b = ""+((position+1)*15);
            return a+"-"+b;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            ListView listView = (ListView) inflater.inflate(R.layout.homed_listview, container, false);
            listView.setDividerHeight(0);

            List<SeriesInfoListObject.SeriesInfoListItem> series = new ArrayList<>();
            // Items whose numeric series_idx falls in the page's range go to that page's list.
            int start = position*15+1;
            int end = (position+1)*15;

            for (SeriesInfoListObject.SeriesInfoListItem item : items) {
                if ((Integer.parseInt(item.getSeries_idx()) >= start) && (Integer.parseInt(item.getSeries_idx())) <= end) {
                    series.add(item);
                }
            }

            final SeriesListAdapter adapter = new SeriesListAdapter(VideoView_Movie.this, series);
            listView.setAdapter(adapter);
            container.addView(listView);

            return listView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    TextView introText;

    /**
     * Top-level comments with their reply previews. getView inflates a new row on each call
     * instead of reusing convertView.
     */
    final class CommentAdapter extends BaseListAdapter<CommentChild> {
        /** The activity that shows the list; reply popups open on it. */
        final VideoView_Movie movie = VideoView_Movie.this;

        public CommentAdapter(Context context, List<CommentChild> data) {
            super(context, data);
        }

        /**
         * Row holder; tapping the comment body opens a reply editor quoting this comment.
         */
        final class CommentViewHolder implements View.OnClickListener {
            LinearLayout container;
            RoundImageView avatar;
            TextView contentView;
            TextView labelView;
            TextView dateView;
            TextView replyIcon;
            LinearLayout replyContainer;
            LinearLayout contentLayout;
            TextView sourceView;

            CommentChild comment;
            TextView upIcon, upText, downIcon, downText;
            TextView showMoreButton;
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.linear:
                        CommentPopupWindow rp = new CommentPopupWindow(VideoView_Movie.this, videoId, comment.getCommentInfo().getComment_id() + "", comment.getCommentInfo().getNick_name(), commentRefreshListener);
                        rp.showAtLocation(videoSurface, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View comment = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment,
                    parent, false);
        	final CommentViewHolder holder = new CommentViewHolder();
		    holder.container = (LinearLayout) comment.findViewById(R.id.linear);
		    holder.avatar = (RoundImageView) comment.findViewById(R.id.comment_read_img);
		    holder.contentView = (TextView) comment.findViewById(R.id.comment_read_content);
		    holder.labelView = (TextView) comment.findViewById(R.id.comment_read_label);
		    holder.dateView = (TextView) comment.findViewById(R.id.comment_date);
            holder.replyIcon = (TextView) comment.findViewById(R.id.reply_icon);
            IconFont.applyToView(holder.replyIcon);
		    holder.replyContainer = (LinearLayout) comment.findViewById(R.id.commentView);
		    holder.contentLayout = (LinearLayout) comment.findViewById(R.id.linear_content);
		    holder.showMoreButton = (TextView) comment.findViewById(R.id.btn_show);

            holder.upIcon = (TextView) comment.findViewById(R.id.up_icon);
            holder.upText = (TextView) comment.findViewById(R.id.up_text);
            holder.downIcon = (TextView) comment.findViewById(R.id.down_icon);
            holder.downText = (TextView) comment.findViewById(R.id.down_text);
		    holder.sourceView = (TextView) comment.findViewById(R.id.source);

		    comment.setTag(holder);

            final CommentChild item = (CommentChild) getItem(position);
            holder.comment = item;
			holder.contentView.setText(item.getCommentInfo().getComment());
            // Nicknames starting with guest show a visitor label; an empty nickname leaves the
            // label as inflated.
            if (!TextUtils.isEmpty(item.getCommentInfo().getNick_name())) {
                if (!item.getCommentInfo().getNick_name().startsWith("guest")) {
                    holder.labelView.setText(item.getCommentInfo().getNick_name());
                } else {
                    holder.labelView.setText("游客");
                }
            }

            // Comment times are shown relative to now.
            holder.dateView.setText(TimeUtil.formatRelativeTime(item.getCommentInfo().getTime()));

            if (!TextUtils.isEmpty(item.getCommentInfo().geticon())) {
                ImageLoader2.getInstance(holder.avatar.getContext()).displayImage(item.getCommentInfo().geticon(), holder.avatar);
            }

            if (item.getChildren() != null) {
                for (CommentChild c : item.getChildren()) {
                    if (c.getChildren() != null) {
                        int SIZE = c.getChildren().size();
                    }
                }
            }

            int comment_source = item.getCommentInfo().getComment_source();
            if (comment_source == 1) {
                holder.sourceView.setText("来自：机顶盒");
            } else if (comment_source == 2) {
                holder.sourceView.setText("来自：PC 网站");
            } else if (comment_source == 3) {
                holder.sourceView.setText("来自：安卓客户端");
            } else if (comment_source == 3) {
                holder.sourceView.setText("来自：iPhone客户端");
            }

            // Rows with replies show either all fetched replies or only the first one, and the
            // toggle text follows.
            if (item.getChildren() != null && item.getChildren().size() > 0) {
                holder.showMoreButton.setVisibility(View.VISIBLE);
                holder.replyContainer.setVisibility(View.VISIBLE);
                if (item.isAnnualLoadingFinished) { // 加载完成
                    bindReplies(holder, item, true);
                    holder.showMoreButton.setText("点击收起");
                } else { // 还没有加载
                    bindReplies(holder, item, false);
                    holder.showMoreButton.setText("查看全部回复");
                }
			} else {
                holder.replyContainer.setVisibility(View.GONE);
				holder.showMoreButton.setVisibility(View.GONE);
			}

            holder.showMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanded rows collapse through the flag and a uiHandler redraw.
                    if (item.isAnnualLoadingFinished) {
                        item.isAnnualLoadingFinished = false;
                        uiHandler.sendEmptyMessage(1);
                    } else {
                        // Collapsed rows fetch the replies; the toggle hides until the reply
                        // arrives and the list is redrawn.
                        ApiManager.getInstance().getChildrenComment(VideoView_Movie.this, videoId, item.getCommentInfo().getComment_id(), new HttpCallback() {
                            @Override
                            public void onSuccess(int status, String text) {
                                Logger.log("-----------content:"+text);
                                if (text != null) {
                                    Gson gson = new GsonBuilder().create();
                                    CommentListObject c = gson.fromJson(text, CommentListObject.class);
                                    ArrayList<CommentListObject.CommentListItem> comments = (ArrayList<CommentListObject.CommentListItem>) c.getComment_list();
                                    if (comments != null && comments.size() > 0) {
                                        item.isAnnualLoadingFinished = true;
                                        Collections.reverse(comments); // 反序
                                        item.childComments = comments;
                                        // The redraw comes 200 ms later through uiHandler.
                                        uiHandler.sendEmptyMessageDelayed(1, 200);
                                    } else {
                                        // An empty reply marks the row finished when online;
                                        // offline it only toasts.
                                        if (isNetworkConnected(VideoView_Movie.this))
                                        {
                                            ToastUtil.showCenterToast(VideoView_Movie.this, "没有更多了!");
                                            item.isAnnualLoadingFinished = true;
                                        }
                                        else
                                            ToastUtil.showCenterToast(VideoView_Movie.this, getResources().getString(R.string.network_disconnection));
                                    }
                                }
                                super.onSuccess(status, text);
                            }

                            @Override
                            public void onFailure(Throwable t, String strMsg) {
                                if (isNetworkConnected(VideoView_Movie.this))
                                    ToastUtil.showCenterToast(VideoView_Movie.this, getResources().getString(R.string.service_exception));
                                else
                                    ToastUtil.showCenterToast(VideoView_Movie.this, getResources().getString(R.string.network_disconnection));
                                super.onFailure(t, strMsg);
                            }
                        });
                        holder.showMoreButton.setVisibility(View.GONE);
                    }
                }
            });

		    new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
                    CommentPopupWindow rp = new CommentPopupWindow(VideoView_Movie.this, videoId, item.getCommentInfo().getComment_id() + "", item.getCommentInfo().getNick_name(), commentRefreshListener);
                    rp.showAtLocation(videoSurface, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            };

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment's record is 1 for praised and 0 for treaded. Up on a treaded
                    // comment only toasts; otherwise it sends -2 (cancel) when praised or -1
                    // (add), and the counts change locally before the reply.
                    int User_Record = item.getCommentInfo().getMy_praise_record();
                    switch (v.getId()) {
                        case R.id.up_icon:
                            if (User_Record == 0) Toast.makeText(VideoView_Movie.this, "已点踩", Toast.LENGTH_SHORT).show();
                            else {
                                int type = User_Record == 1 ? -2 : -1; // 如果已经点过 需要取消
                                submitPraise(VideoView_Movie.this, item.getCommentInfo().getComment_id() + "", 1, type, holder.upIcon, holder.upText, holder.downIcon, holder.downText);
                                if (type == -1) {
                                    item.getCommentInfo().setMy_praise_record(1);
                                    // Example: 4 praises, not yet praised: record 1 and 5 show at
                                    // once.
                                    item.getCommentInfo().setPraise_num(item.getCommentInfo().getPraise_num() + 1);
                                } else {
                                    item.getCommentInfo().setMy_praise_record(-1);
                                    item.getCommentInfo().setPraise_num(item.getCommentInfo().getPraise_num() - 1);
                                }
                                notifyDataSetChanged();
                            }
                            break;
                        case R.id.up_text:
                            if (User_Record == 0) Toast.makeText(VideoView_Movie.this, "已点踩", Toast.LENGTH_SHORT).show();
                            else {
                                int type = User_Record == 1 ? -2 : -1;
                                submitPraise(VideoView_Movie.this, item.getCommentInfo().getComment_id() + "", 1, type, holder.upIcon, holder.upText, holder.downIcon, holder.downText);
                                if (type == -1) {
                                    item.getCommentInfo().setMy_praise_record(1);
                                    item.getCommentInfo().setPraise_num(item.getCommentInfo().getPraise_num() + 1);
                                } else {
                                    item.getCommentInfo().setMy_praise_record(-1);
                                    item.getCommentInfo().setPraise_num(item.getCommentInfo().getPraise_num() - 1);
                                }
                                notifyDataSetChanged();
                            }
                            break;
                        case R.id.down_icon:
                            if (User_Record == 1) Toast.makeText(VideoView_Movie.this, "已点赞", Toast.LENGTH_SHORT).show();
                            else {
                                // Tread mirrors praise: a praised comment only toasts, a treaded
                                // one is cancelled, others get a new tread.
                                int type = User_Record == 0 ? -2 : -1;
                                submitPraise(VideoView_Movie.this, item.getCommentInfo().getComment_id() + "", 0, type, holder.upIcon, holder.upText, holder.downIcon, holder.downText);
                                if (type == -1) {
                                    item.getCommentInfo().setMy_praise_record(0);
                                    item.getCommentInfo().setDegrade_num(item.getCommentInfo().getDegrade_num() + 1);
                                } else {
                                    item.getCommentInfo().setMy_praise_record(-1);
                                    item.getCommentInfo().setDegrade_num(item.getCommentInfo().getDegrade_num() - 1);
                                }
                                notifyDataSetChanged();
                            }
                            break;
                        case R.id.down_text:
                            if (User_Record == 1) Toast.makeText(VideoView_Movie.this, "已点赞", Toast.LENGTH_SHORT).show();
                            else {
                                int type = User_Record == 0 ? -2 : -1;
                                submitPraise(VideoView_Movie.this, item.getCommentInfo().getComment_id() + "", 0, type, holder.upIcon, holder.upText, holder.downIcon, holder.downText);
                                if (type == -1) {
                                    item.getCommentInfo().setMy_praise_record(0);
                                    item.getCommentInfo().setDegrade_num(item.getCommentInfo().getDegrade_num() + 1);
                                } else {
                                    item.getCommentInfo().setMy_praise_record(-1);
                                    item.getCommentInfo().setDegrade_num(item.getCommentInfo().getDegrade_num() - 1);
                                }
                                notifyDataSetChanged();
                            }
                            break;
                    }
                }
            };

            IconFont.applyToView(holder.downIcon);
            IconFont.applyToView(holder.upIcon);

            holder.upText.setText(item.getCommentInfo().getPraise_num() + "");
            holder.downText.setText(item.getCommentInfo().getDegrade_num() + "");

            // Record 1 highlights the up icon, 0 the down icon.
            int record = item.getCommentInfo().getMy_praise_record();
            if (record == 1) {
                holder.upIcon.setText(getResources().getString(R.string.icon_detail_up_selected));
                holder.upIcon.setTextColor(getResources().getColor(AppConfig.themeColorRes));
            } else if (record == 0) {
                holder.downIcon.setText(getResources().getString(R.string.icon_detail_down_selected));
                holder.downIcon.setTextColor(getResources().getColor(AppConfig.themeColorRes));
            }

            holder.upText.setOnClickListener(listener);
            holder.upIcon.setOnClickListener(listener);
            holder.downIcon.setOnClickListener(listener);
            holder.downText.setOnClickListener(listener);
            holder.container.setOnClickListener(holder);
		    return comment;
        }

        private void bindReplies(CommentViewHolder holder, CommentChild c, boolean isAnnualLoadingFinished) {
                // Fills the reply area: every fetched child comment when expanded, else the first
                // child from the tree. Rows with replies get 10 dp of bottom padding.
                if (!(c.getChildren() != null && c.getChildren().size() > 0)) {
				holder.replyContainer.setVisibility(View.GONE);
				holder.container.setPadding(0, 0, 0, 0);
				return;
			}
                else
                holder.container.setPadding(0, 0, 0, (int) AppConfig.dpToPx(10.0F));
            holder.replyContainer.removeAllViews();
            holder.replyContainer.setVisibility(View.VISIBLE);
			if (isAnnualLoadingFinished) {
				for (CommentListObject.CommentListItem comment : c.childComments) {
				    bindReply(holder.replyContainer, comment, !isAnnualLoadingFinished, c);
				}
			} else {
			    if (c.getChildren() != null && c.getChildren().size() > 0)
				    bindReply(holder.replyContainer, c.getChildren().get(0).getCommentInfo(), !isAnnualLoadingFinished, c);
			}
        }

        private void bindReply(LinearLayout container, final CommentListObject.CommentListItem comment, boolean isHasMoreComment, final CommentChild c) {
            // Adds one reply row. When expanded, the name becomes name, reply and quoted name when
            // the quoted reply is among the fetched child comments.
            if (comment == null) return;

            View replyItem = LayoutInflater.from(VideoView_Movie.this).inflate(R.layout.replycommentview, container, false);

            TextView replyIcon = (TextView) replyItem.findViewById(R.id.reply_icon);
            IconFont.applyToView(replyIcon);

            TextView tvName = (TextView) replyItem.findViewById(R.id.reply_text1);
            TextView tvTime = (TextView) replyItem.findViewById(R.id.reply_text4);

            if (!TextUtils.isEmpty(comment.getNick_name())) {
                tvName.setText(comment.getNick_name().startsWith("guest_") ? "游客" : comment.getNick_name());
                if (!isHasMoreComment) {
                    CharSequence name = tvName.getText();
                    String quoteId = comment.getQuote_comment();
                    // name of the quoted reply, if it is among the loaded replies
                    String nickName = null;
                    if (!TextUtils.isEmpty(quoteId)) {
                        for (CommentListObject.CommentListItem ci : c.childComments) {
                            if (ci.getComment_id().equals(quoteId)) {
                                nickName = ci.getNick_name().startsWith("guest_") ? "游客" : ci.getNick_name();
                                break;
                            }
                        }
                    }
                    if (nickName != null) {
                        tvName.setText(Html.fromHtml("<font color='" + getResources().getColor(AppConfig.themeColorRes) + "'>" + name + "</font><font color='#000000'>回复</font><font color='" + getResources().getColor(AppConfig.themeColorRes) + "'>" + nickName + "</font>"));
                    } else
                        tvName.setText(Html.fromHtml("<font color='" + getResources().getColor(AppConfig.themeColorRes) + "'>" + name + "</font>"));
                }
            }
            tvTime.setText(TimeUtil.formatRelativeTime(comment.getTime()));

            TextView tvContent = (TextView) replyItem.findViewById(R.id.reply_content);
            tvContent.setText(comment.getComment());
            View.OnClickListener listener = new CommentReplyClickListener(this, comment);

            // Under Java precedence the test reads: collapsed with a single-part quote, or
            // expanded with a null quote, or an empty quote; matching rows get the reply click and
            // the icon.
            if ((isHasMoreComment && comment.getQuote_comment().split("\\|").length == 1) || (!isHasMoreComment && comment.getQuote_comment() == null || comment.getQuote_comment().equals(""))) {
                replyItem.findViewById(R.id.linear_content).setOnClickListener(listener);
                replyIcon.setVisibility(View.VISIBLE);
            } else {
                replyIcon.setVisibility(View.GONE);
            }

            container.addView(replyItem);
        }
    }

    /**
     * Thumbnail pager; each page takes 40% of the width, so about two and a half pages show at
     * once.
     */
    final class DescPagerAdapter extends PagerAdapter {

        List<String> urls;

        public DescPagerAdapter(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            View root = LayoutInflater.from(context).inflate(R.layout.grid_item_poster, container, false);
            RatioImageView imageView = (RatioImageView) root.findViewById(R.id.img);
            // An empty URL leaves the image blank.
            if(!TextUtils.isEmpty(urls.get(position))){
                Glide.with(imageView.getContext()).load(urls.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
            }
            if (position == 0) {
                root.setPadding((int) AppConfig.dpToPx(0.0F), (int) AppConfig.dpToPx(0.0F), (int) AppConfig.dpToPx(0.0F),
                        (int) AppConfig.dpToPx(0.0F));
            }
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens MyHomeActivity as type 107 with 60 thumbnails.
                    Intent intent = new Intent(VideoView_Movie.this, MyHomeActivity.class);
                    intent.putExtra("type", 107);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("urls", (ArrayList<String>) getNames(60));
                    intent.putExtra("datas", bundle);
                    startActivity(intent);
                }
            });
            container.addView(root);
            return root;
        }

        @Override
        public float getPageWidth(int position) {
            return 0.4f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

    }

    /**
     * Grid of episode numbers, five per row. Each cell's TextView carries its SeriesInfoListObject.SeriesInfoListItem
     * as a tag, and that tag is read back in onClick.
     */
    final class SeriesNumberAdapter extends BaseGridAdapter implements View.OnClickListener {

        public SeriesNumberAdapter(Activity context, List<SeriesInfoListObject.SeriesInfoListItem> list) {
            // Five columns per row.
            super(context, 5);
            setData(list);
        }

        @Override
        protected View getItemView(View convertView, int position, Object item, ViewGroup parent) {
            SeriesInfoListObject.SeriesInfoListItem info = (SeriesInfoListObject.SeriesInfoListItem) item;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_number, parent,
                        false);
            }

            // Each cell is a fifth of the display width.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            TextView indexView = (TextView) convertView.findViewById(R.id.series_idx);
            indexView.setWidth(width / 5);
            FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.layout);
            TextView newIcon = (TextView) convertView.findViewById(R.id.new_icon);
            IconFont.applyToView(newIcon);
            convertView.findViewById(R.id.newview);
            indexView.setText(info.getPlayShowEvent_idx());
            indexView.setTag(info);
            indexView.setOnClickListener(this);
            indexView.setSelected(info.getVideo_id().equals(videoId));
            long playostion = info.getLast_viewed_time();
            Logger.log("lastlast: " + playostion);
            if (null != info.getVideo_poster_list() && !TextUtils.isEmpty(info.getVideo_poster_list().getPostUrl())) {
                Logger.log(TAG,"post 35" + info.getVideo_poster_list().getPostUrl());

            } else if (!TextUtils.isEmpty(seriesInfo.getPostUrl(info.getVideo_id()))) {
                Logger.log(TAG,"post 36" + seriesInfo.getPostUrl(info.getVideo_id()));
            }
            // The playing episode is marked as viewed (last_viewed_time 1), so after a switch it
            // is drawn in the viewed colour.
            if (info.getVideo_id().equals(videoId)) {
                info.setLast_viewed_time(1L);
                indexView.setTextColor(getResources().getColor(AppConfig.themeColor));
                layout.setSelected(true);
            } else {
                layout.setSelected(false);
                // Episodes with last_viewed_time 0 use color_3, viewed ones color_9.
                if (playostion == 0) {
                    indexView.setTextColor(getResources().getColor(R.color.color_3));
                } else {
                    indexView.setTextColor(getResources().getColor(R.color.color_9));
                }
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            final SeriesInfoListObject.SeriesInfoListItem info = (SeriesInfoListObject.SeriesInfoListItem) v.getTag();
            if (!info.getVideo_id().equals(videoId)) {
                titleView.setText(info.getVideo_name());
                reportExit();
                postUserAction(19, null, 7);
                videoId = info.getVideo_id();
                lastPlayUrl = null;
                // The pager is rebuilt at the same page so the new selection is drawn.
                if (contentPager != null) {
                    int pos = contentPager.getCurrentItem();
                    pagerAdapter = new SeriesPagerAdapter(seriesItems, currentPage);
                    contentPager.setAdapter(pagerAdapter);
                    contentPager.setCurrentItem(pos);
                }
                findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
                pageStateLayout.showLoading();
                if (playMode == 3) {
                    applyFlags(true, false);
                } else {
                    loadPlayInfo(true, false);
                }

                controller.pauseForAd(true);
                postUserAction(1, "19", 0);
            }
        }

    }

    /**
     * Recommendation rows; a tap switches the page to that program.
     */
    final class ProgramAdapter extends BaseListAdapter<RecommendData.RecommendInfo> {

        public ProgramAdapter(Context context, List<RecommendData.RecommendInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProgramHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program, parent,
                        false);
                holder = new ProgramHolder();
                holder.poster = (ImageView) convertView.findViewById(R.id.poster);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.score = (TextView) convertView.findViewById(R.id.score);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                holder.programSource = (TextView) convertView.findViewById(R.id.program_source);
                holder.playTimes = (TextView) convertView.findViewById(R.id.play_times);
                holder.playIcon = (TextView) convertView.findViewById(R.id.play_icon);
                holder.subjectFlag =(ImageView) convertView.findViewById(R.id.subject_flag);
                holder.playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);
                holder.vipText = convertView.findViewById(R.id.vip_text);
                IconFont.applyToView(holder.playIcon);
                convertView.setTag(holder);

            } else {
                holder = (ProgramHolder) convertView.getTag();
            }
            final RecommendData.RecommendInfo info = (RecommendData.RecommendInfo) getItem(position);
            holder.name.setText(info.getName());
            holder.score.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(info.getDesc())) {
                holder.desc.setText(info.getDesc());

            } else {
                holder.desc.setText("");
            }
            holder.playTimes.setText(info.getShowTimes()+"次");
            if (info.getPoster_list() != null && !TextUtils.isEmpty(info.getPoster_list().getPostUrl())) {
                Glide.with(VideoView_Movie.this).load(info.getPoster_list().getPostUrl()).into(holder.poster);
            }
            // Type 21 shows the subject flag.
            if(info.getType()==21){
                holder.subjectFlag.setVisibility(View.VISIBLE);
            }else{
                holder.subjectFlag.setVisibility(View.GONE);
            }

            // Unpurchased items show the VIP corner; purchased ones show the lookback corner for
            // type 4 or when the item asks for it.
            if(info.getIs_purchased() == 0 ){
                holder.vipText.setVisibility(View.VISIBLE);
                holder.playbackCorner.setVisibility(View.GONE);
            }else{
                holder.vipText.setVisibility(View.GONE);
                if(info.getType() == 4 || info.isAddLookbackCorner()){
                    holder.playbackCorner.setVisibility(View.VISIBLE);
                }else{
                    holder.playbackCorner.setVisibility(View.GONE);
                }
            }
            holder.programSource.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adEnabled = true;
                    reportExit();
                    postUserAction(19, null, 7);
                    // Type 21 opens SubjectInfoActivity and closes this page.
                    if(info.getType() == 21){
                        Intent intent = new Intent(VideoView_Movie.this, SubjectInfoActivity.class);
                        intent.putExtra("id",info.getId());
                        startActivity(intent);
                        finish();
                    }else {
                        // Cleared so the new program starts with its pre-roll.
                        adBeforeDone = false;
                        // The first label's top label becomes contentType for reports and ad
                        // lists.
                        if(info.getLabel_list() != null && info.getLabel_list().size() > 0 && ((LabelListItem) info.getLabel_list().get(0)).getToplabel() != null){
                            contentType = ((LabelListItem) info.getLabel_list().get(0)).getToplabel().getId() + "";

                        }else {
                            contentType = "";
                        }

                        if(info.getType() == 4 || info.getType() == 99){//剧集
                            // Types 4 and 99 switch to mode 3 with no video id, so the series
                            // loader picks the episode.
                            playMode = 3;

                            seriesId = info.getSeries_id();
                            videoId = null;
                        }

                        if(info.getType() == 2 || info.getType() == 98){//单片
                            // Types 2 and 98 switch to mode 98; the id is kept only when it
                            // differs from the series id.
                            playMode = 98;

                            seriesId = info.getSeries_id();
                            if(!info.getId().equals(info.getSeries_id())) {
                                videoId = info.getId();
                            }else{
                                videoId = null;
                            }
                        }
                        actionParam = 9L;
                        lastPlayUrl = null;
                        findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
                        pageStateLayout.showLoading();
                        controller.pauseForAd(true);
                        // The main surface hides and playNextStep runs the flow for the new ids.
                        videoSurface.setVisibility(View.GONE);
                        if(!TextUtils.isEmpty(videoId)){
                            postUserAction(1, "9", 0);
                        }
                        playNextStep();

                    }

                }
            });
            return convertView;
        }

        final class ProgramHolder {
            ImageView poster;
            TextView name;
            TextView score;
            TextView desc;
            TextView programSource;
            TextView playIcon;
            TextView playTimes;
            ImageView subjectFlag; // 专题
            ImageView playbackCorner; //回看角标
            View vipText; //VIP抹角
        }
    }

    /**
     * Two-column hot grid; each row's holder is its click listener and carries the item.
     */
    private final class HotAdapter extends BaseListAdapter<RecommendData.RecommendInfo> {

        public HotAdapter(Context context, int count) {
            super(context, count);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MusicProgramHolder holder = null;
            if (convertView == null) {
                holder = new MusicProgramHolder();
                convertView = LayoutInflater.from(VideoView_Movie.this)
                        .inflate(R.layout.list_item_music_program, parent, false);
                holder.poster = (RatioImageView) convertView.findViewById(R.id.poster);
                holder.vipText = convertView.findViewById(R.id.vip_text);
                holder.subjectFlag = (ImageView) convertView.findViewById(R.id.subject_flag);
                holder.playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);
                holder.musicIcon = (TextView) convertView.findViewById(R.id.icon_music);
                holder.playTimes = (TextView) convertView.findViewById(R.id.play_times);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.player = (TextView) convertView.findViewById(R.id.player);
                IconFont.applyToView(holder.musicIcon);
                convertView.setTag(holder);
            }
            holder = (MusicProgramHolder) convertView.getTag();
            Logger.log("-------call line 5230");
            final RecommendData.RecommendInfo info = (RecommendData.RecommendInfo) getItem(position);
            holder.info = info;

            holder.name.setText(info.getName());

            holder.playTimes.setText(info.getShowTimes()+"");
            // An empty singer name shows a placeholder.
            if(TextUtils.isEmpty(info.singer_name)) {
                holder.player.setText("歌手:"+"无");
            }else {
                holder.player.setText(info.singer_name);
            }
            if (info.getPoster_list() != null && !TextUtils.isEmpty(info.getPoster_list().getPostUrl())) {
                Glide.with(VideoView_Movie.this).load(info.getPoster_list().getPostUrl()).into(holder.poster);
            }
            if(info.getType() == 21){
                holder.subjectFlag.setVisibility(View.VISIBLE);
            }else{
                holder.subjectFlag.setVisibility(View.GONE);
            }

            if(info.getIs_purchased() == 0 ){
                holder.vipText.setVisibility(View.VISIBLE);
                holder.playbackCorner.setVisibility(View.GONE);
            }else{
                holder.vipText.setVisibility(View.GONE);
                if(info.getType() == 4  || info.isAddLookbackCorner()){
                    holder.playbackCorner.setVisibility(View.VISIBLE);
                }else{
                    holder.playbackCorner.setVisibility(View.GONE);
                }
            }
            holder.poster.setOnClickListener(holder);
            holder.name.setOnClickListener(holder);
            holder.player.setOnClickListener(holder);
            return convertView;
        }

        private final class MusicProgramHolder implements View.OnClickListener {

            RatioImageView poster;
            View vipText;
            ImageView subjectFlag;
            ImageView playbackCorner;
            TextView musicIcon;
            TextView playTimes;
            TextView name;
            TextView player;
            RecommendData.RecommendInfo info;

            @Override
            public void onClick(View v) {
                // Taps on the playing program are ignored; otherwise the switch works as in
                // ProgramAdapter.
                if (!info.getId().equals(videoId)) {
                    adEnabled = true;
                    reportExit();
                    postUserAction(19, null, 7);
                    if(info.getType() == 21){
                        Intent intent = new Intent(VideoView_Movie.this, SubjectInfoActivity.class);
                        intent.putExtra("id",info.getId());
                        startActivity(intent);
                        finish();
                    }else {
                        adBeforeDone = false;
                        if(info.getLabel_list() != null && info.getLabel_list().size() > 0 && ((LabelListItem) info.getLabel_list().get(0)).getToplabel() != null){
                            contentType = ((LabelListItem) info.getLabel_list().get(0)).getToplabel().getId() + "";
                        }else {
                            contentType = "";
                        }
                        if(info.getType() == 4 || info.getType() == 99){//剧集
                            playMode = 3;
                            seriesId = info.getSeries_id();
                            videoId = null;
                        }
                        if(info.getType() == 2 || info.getType() == 98){//单片
                            playMode = 98;
                            seriesId = info.getSeries_id();
                            if(!info.getId().equals(info.getSeries_id())) {
                                videoId = info.getId();
                            }else{
                                videoId = null;
                            }
                        }
                        actionParam = 9L;
                        lastPlayUrl = null;
                        findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
                        pageStateLayout.showLoading();
                        controller.pauseForAd(true);
                        videoSurface.setVisibility(View.GONE);
                        if(!TextUtils.isEmpty(videoId)){
                            postUserAction(1, "9", 0);
                        }
                        playNextStep();

                    }
                }
            }

        }

    }

    /**
     * Comments, praise and favourites need a logged-in user; a guest only gets this hint.
     */
    private void promptLogin() {
        tipView.showToast("登录才能使用此功能，请先登录！");
    }

    /**
     * playUrl and the prepared listener read markInfo's list without a null check, so a detail
     * without mark info, or one whose mark info failed to parse, leaves an empty MarkInfo.
     */
    private void applyMarkInfo() {
        if (markInfo == null) {
            markInfo = new MarkInfo();
        }
    }

    /**
     * Episode rows of a series (one pager page, or the whole series when it is short). The row of
     * the playing episode is drawn in the theme colour; tapping another row plays that episode.
     */
    final class SeriesListAdapter extends BaseListAdapter<SeriesInfoListObject.SeriesInfoListItem> {

        public SeriesListAdapter(Context context, List<SeriesInfoListObject.SeriesInfoListItem> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused when given.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_serieslist, parent, false);
            }
            final SeriesInfoListObject.SeriesInfoListItem item = (SeriesInfoListObject.SeriesInfoListItem) getItem(position);
            ImageView poster = (ImageView) view.findViewById(R.id.poster);
            TextView epizode = (TextView) view.findViewById(R.id.epizode);
            TextView des = (TextView) view.findViewById(R.id.des);
            TextView playIcon = (TextView) view.findViewById(R.id.play_icon);
            IconFont.applyToView(playIcon);
            // An empty description shows the video name instead.
            if (!TextUtils.isEmpty(item.getVideo_desc())) {
                des.setText(item.getVideo_desc());
            } else {
                des.setText(item.getVideo_name());
            }
            // Episode label built from the show index.
            epizode.setText("第" + item.getShowEvent_idx() + "集");
            boolean playing = item.getVideo_id().equals(videoId);
            des.setSelected(playing);
            epizode.setSelected(playing);
            int color = playing ? getResources().getColor(AppConfig.themeColorRes)
                    : getResources().getColor(R.color.black_textcolor);
            des.setTextColor(color);
            epizode.setTextColor(color);
            // Without a poster of its own the row uses the series poster for this video, if any.
            String url = null;
            if (item.getVideo_poster_list() != null && !TextUtils.isEmpty(item.getVideo_poster_list().getPostUrl())) {
                url = item.getVideo_poster_list().getPostUrl();
            } else if (seriesInfo != null) {
                url = seriesInfo.getPostUrl(item.getVideo_id());
            }
            if (!TextUtils.isEmpty(url)) {
                // Posters load through Glide tied to this activity.
                Glide.with(VideoView_Movie.this).load(url).into(poster);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The playing episode is ignored; the index is the row's place in the whole
                    // series, which selectEpisode reads.
                    if (!item.getVideo_id().equals(videoId)) {
                        selectEpisode(seriesItems.indexOf(item));
                    }
                }
            });
            return view;
        }
    }
}

package com.melsadex.join.homed.mobile.yixing;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.download.VideoDownloadManager;
import com.melsadex.join.homed.download.DownloadTaskHelper;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.shareapi.QQShareListener;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.DownloadFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.MoreFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.PortalShareFullScreenDialog;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.PushHelpFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.RecomendFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.SeekHelpFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.TVShowFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.VideoSetFragment;
import com.melsadex.join.homed.mobile.yixing.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.ThumbnailPreview;
import com.melsadex.join.homed.mobile.yixing.widget.VideoControllerView;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.TipView;
import com.melsadex.join.homed.widget.gesture.OrientationListener;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.service.MusicService;
import com.tencent.tauth.Tencent;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoView_Movie extends BasePageIndicatorActivity {

    public static String TAG = VideoView_Movie.class.getSimpleName();

    public interface IndexListener {
        void onIndexSelected(int position);
    }

    /**
     * Which video is playing: the movie itself or an ad before, during or after it. Passed to
     * loadAdDetail so the right ad slot is loaded.
     */
    enum STATE {
        movie,
        ad_before,
        ad_middle,
        ad_after
    }

    private AudioManager audioManager;
    RelativeLayout errorLayout;
    /**
     * Only 1 and 0 are tested here. 1 means the normal layout, so a full-screen click enters full
     * screen. 0 is full screen, where back and full-screen clicks call hideControls instead.
     */
    private int fullScreenState = 1;
    VideoSurface videoSurface;
    VideoSurface adVideoSurface;
    VideoControllerView controller;
    ThumbnailPreview actionPanel;
    TipView progressDialog;
    HFreeListView listView;
    PageStateLayout pageStateLayout;
    private View controlsView;
    View shareLayout;

    View bottomView;
    TextView descText;
    TextView durationView;
    TextView directorText;
    TextView castView;
    TextView actorText;

    private ImageView coverImage;
    private TextView tryWatchView;

    RecomendFragment recommendFragment;
    private TextView screenShotView;

    private OrientationListener brightnessController;
    TextView episodeView;
    TextView areaText;

    TextView titleView;
    TextView fullView;
    TextView qualityText;

    View adView;
    TextView adClickView;
    TextView adVoiceView;
    TextView adDetailView;
    TextView adBackView;
    TextView adFullScreenView;
    AdImageSwitcher adSwitcher;
    ImageView adCloseIcon;
    ImageView adCloseImage;
    ImageView angleImage;

    private int lastBrightness = -1;
    private int touchSlop;
    /**
     * 8 is the value of View.GONE, so the share button starts out hidden and takes no layout
     * space.
     */
    private int shareVisibility = 8;

    VideoDownloadManager downloadManager;
    SharedPreferences preferences;

    View.OnClickListener fullScreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any state other than 1 counts as full screen, so the click leaves it rather than
            // entering it again.
            if (fullScreenState != 1) {
                hideControls();
            } else {
                enterFullScreen(0);
            }
        }
    };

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

    View.OnClickListener episodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            controller.hide();
            selectTab(2);
        }
    };

    String seriesId;
    private Sensor sensor;
    long offTime = 0L;
    private SensorManager sensorManager;
    public String videoId = null;
    static VideoDetail videoDetail = null;
    String adId = "";
    SeriesInfoListObject seriesInfo;
    EventDetail eventDetail = null;
    int playMode = 2;
    long lastPosition;
    String currentQuality = "normal";
    ArrayList<String> rateList = null;
    View videoContentView;
    TextView countLabel;
    View downloadLayout;
    boolean adPlayed = false;
    boolean adPending = false;
    boolean adAfterShown = false;
    public boolean isShareShown = false;

    /**
     * Shows the dialog for a tab number. The same number, as a string, is the fragment tag, which
     * lets an already shown dialog be found again and not stacked twice.
     */
    public final void selectTab(int tab) {
        // The lookup runs before the back stack is popped, so it still sees the dialog currently
        // on screen.
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        // Flag 1 is POP_BACK_STACK_INCLUSIVE, and with a null name it clears every back stack
        // entry. This leaves at most one tab dialog open at a time.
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
                // Mode 3 items are events, so the share data comes from eventDetail and the share
                // type is 4. Every other mode shares from videoDetail with type 2. The matching
                // detail object must already be loaded, or these calls dereference null.
                if (playMode == 3) {
                    // This dialog is shown on the fragment manager under the fixed tag
                    // "PortalShareFragment", not the tab-number tag used by the others.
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
                    // A series with zero or one video skips the dialog. The result code of addTask
                    // picks the toast, and every branch returns without showing a fragment.
                    if (seriesInfo.getVideo_list().size() <= 1) {
                        // a single video is queued directly instead of opening the episode picker
                        switch (DownloadTaskHelper.addTask(videoId, currentQuality)) {
                            // Code 1 is the network-permission refusal, 2 is a duplicate task and
                            // 100 is success. Any other code returns silently.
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
                    // With several episodes, the picker gets the play mode, the series and the
                    // available rates so the user can choose what to download.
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
                    // Seek gestures stay off on the controller while the seek help is open.
                    // Turning them back on is left to whatever handles playerListener.
                    new SeekHelpFragment(playerListener).show(transaction, String.valueOf(tab));
                    controller.setGestureEnabled(false);
                    break;
                }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from these two request codes go to the Tencent SDK so the QQ share listener gets
        // its callback.
        if (requestCode == 10103 || requestCode == 10104)
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
        // Result code 1 marks a return from a screen that can change ad rules. A logged-in user
        // gets fresh video details and a fresh ad decision. A guest only resumes a pending
        // mid-roll ad.
        if (resultCode == 1) {
            adAfterShown = true;
            if (AppConfig.loginState > 0) {
                ApiManager.getInstance().getVideoInfo(videoId, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            videoDetail = new Gson().fromJson(response, VideoDetail.class);
                            // Ads load only when the "video_ad" setting (default 1 when unset) and
                            // the server flag are both 1. Otherwise the controller's ad list is
                            // emptied so no queued ad plays.
                            if (preferences.getInt("video_ad", 1) == 1 && videoDetail.getAd_needed() == 1) {
                                Logger.d(TAG, "start to getAdList");
                                loadAdList(true);
                            } else {
                                controller.mAdList.clear();
                            }
                        }
                    }
                });
            } else {
                // This branch returns before super.onActivityResult, so fragments do not see this
                // result while a mid-roll ad is pending.
                if (adPending) {
                    loadAdDetail(STATE.ad_middle, adId);
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Logger.d(" onbackpressed --");
        // In full screen, back only leaves full screen, and does nothing while the controller is
        // locked. The activity finishes only from the normal layout.
        if (fullScreenState == 0) {
            if (!controller.mLocking) {
                hideControls();
            }
        } else {
            // "home" defaults to true. When a caller passes false, this screen was opened without
            // the main screen below it, so MainActivity is started in a cleared task before
            // finishing. Back then lands on the app's home rather than leaving the app.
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

    long actionParam = -1L;

    String contentType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStack.getInstance().add(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The current music-stream volume is stored here, in a field named for brightness.
        lastBrightness = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Background music is stopped so it does not play over the video.
        MusicService.stop(this);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Intent extras, with their defaults: type 2, a null id when "vodid" is absent, and
        // offtime read as an int and widened to long (0 when absent).
        playMode = getIntent().getIntExtra("type", 2);
        videoId = getIntent().getStringExtra("vodid");
        seriesId = getIntent().getStringExtra("series_id");
        offTime = getIntent().getIntExtra("offtime", 0);

        // -1 means no action parameter was passed.
        actionParam = getIntent().getLongExtra("action_param", -1L);
        contentType = getIntent().getStringExtra("label");

        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        // The layout must be set before any findViewById below. Calling it earlier returns null
        // views.
        setContentView(R.layout.activity_video_view__movie);

        // The same preferences file holds the "video_ad" switch read in onActivityResult.
        preferences = getSharedPreferences(AppConfig.setKeyword, Context.MODE_PRIVATE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        brightnessController = new OrientationListener(gestureCallback);

        downloadManager = VideoDownloadManager.getInstance();

        videoContentView = findViewById(R.id.video_content);

        titleView = (TextView) findViewById(R.id.video_name);

        controlsView = findViewById(R.id.remind_fragmentholder);
        // INVISIBLE keeps the holder's layout space while hiding it, unlike GONE.
        controlsView.setVisibility(View.INVISIBLE);

        progressDialog = new TipView(this);
        pageStateLayout = (PageStateLayout) findViewById(R.id.page_state);
        // The page shows a loading state until content arrives.
        pageStateLayout.showLoading();

        actorText = (TextView) findViewById(R.id.video_push);
        IconFont.applyToView(actorText);
        actorText.setOnClickListener(pushClickListener);

        episodeView = (TextView) findViewById(R.id.video_epizode);
        episodeView.setOnClickListener(episodeClickListener);

        areaText = (TextView) findViewById(R.id.video_next);

        qualityText = (TextView) findViewById(R.id.video_rate);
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
        // The share button follows shareVisibility, which starts out as GONE.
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
                final int currentPos = listView.getFirstVisiblePosition();
                // Near the top the list jumps straight to row 0. From further down it first jumps
                // to row 3 and then smooth-scrolls, so the animation covers at most three rows
                // however deep the list was.
                if (currentPos < 3) {
                    listView.setSelection(0);
                } else {
                    listView.setSelection(3);
                    listView.smoothScrollToPosition(0);
                }
            }
        });
        // The back-to-top button starts hidden. The scroll listener below shows it once row 3 or
        // later is the first visible row.
        shareLayout.setVisibility(View.INVISIBLE);

        listView.setOnScrollListener(new HFreeListView.OnFreeScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // the back-to-top button only shows once the list has scrolled past its first rows
                if (firstVisibleItem < 3) {
                    shareLayout.setVisibility(View.INVISIBLE);
                } else {
                    shareLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        bottomView = findViewById(R.id.popview_comment);
        TextView icon = (TextView) findViewById(R.id.input_icon);
        IconFont.applyToView(icon);
        bottomView.setOnClickListener(playerClickListener);

        videoSurface = (VideoSurface) findViewById(R.id.videoview_video);

        adVideoSurface = (VideoSurface) findViewById(R.id.ad_videoview_video);
        // The ad surface keeps no drawing cache.
        adVideoSurface.setDrawingCacheEnabled(false);

        adSwitcher = (AdImageSwitcher) findViewById(R.id.ad_pause_switcher);
        adCloseIcon = (ImageView) findViewById(R.id.vip_image);
        adCloseImage = (ImageView) findViewById(R.id.ad_close);
        angleImage = (ImageView) findViewById(R.id.angle);

        // Pause-ad request. A null response or an empty list leaves the switcher as laid out. Only
        // picture-type links are collected, and the switcher is made visible only when at least
        // one picture is found.
        ApiManager.getInstance().getAdList("3022", contentType, AdListResp.class, new ApiManager.Listener() {
            @Override
            public void onResponse(Object object) {
                if (object == null)
                    return;
                AdListResp adListResp = (AdListResp) object;
                if (adListResp.getList() != null && adListResp.getList().size() > 0) {
                    ArrayList<String> picList = new ArrayList<>();
                    for (int i = 0; i < adListResp.getList().size(); i++) {
                        AdListResp.Ad ad = adListResp.getList().get(i);
                        if (ad.getLinktype() == AdListResp.LINK_TYPE_PIC) {
                            picList.add(ad.getLink());
                        }
                    }
                    if (picList.size() > 0) {
                        adSwitcher.setImages(picList);
                        adSwitcher.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        adView = findViewById(R.id.ad_view);
        adClickView = (TextView) findViewById(R.id.ad_time);
        adFullScreenView = (TextView) findViewById(R.id.ad_full_screen);
        IconFont.applyToView(adFullScreenView);
        adDetailView = (TextView) findViewById(R.id.ad_detail);
        adDetailView.setOnClickListener(adDetailClickListener);
        adVoiceView = (TextView) findViewById(R.id.ad_voice);
        IconFont.applyToView(adVoiceView);
        adVoiceView.setOnClickListener(adVoiceClickListener);
        // The tag stores the ad sound state as a string, starting at "0". adVoiceClickListener
        // reads it.
        adVoiceView.setTag("0");

        adBackView = (TextView) findViewById(R.id.ad_back);
        IconFont.applyToView(adBackView);
        adBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adFullScreenView.setOnClickListener(fullScreenClickListener);
        // Tapping the ad countdown does the same as the ad detail button.
        adClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adDetailClickListener.onClick(view);
            }
        });

        // Mode 3 gets controller mode 3. Every other play mode is treated as mode 2.
        controller = new VideoControllerView(this, findViewById(R.id.video_controller), playMode == 3 ? 3 : 2);
        videoSurface.setMediaController(controller);
        controller.setLockButton((Button) findViewById(R.id.videoview_movie_lock));
        controller.setLoadingView(findViewById(R.id.videoview_movie_buffering));
        controller.setOsdViews((TextView) findViewById(R.id.videoview_movie_message_img), (TextView) findViewById(R.id.videoview_movie_message_text));

        controller.mOnChannelSelectedListener = playerListener;

        // The preview takes "1" for mode 3 and "0" otherwise, matching the controller mode above.
        actionPanel = new ThumbnailPreview(
                (ImageView) findViewById(R.id.videoview_movie_iframe),
                (TextView) findViewById(R.id.videoview_movie_markinfo),
                playMode == 3 ? "1" : "0");
        controller.mPositionPreview = actionPanel;

        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        findViewById(R.id.error_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry makes the surface visible again before replaying, in case an error hid it.
                videoSurface.setVisibility(View.VISIBLE);
                videoSurface.playVideo(false);
            }
        });

        TextView backView = (TextView) findViewById(R.id.back);
        IconFont.applyToView(backView);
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
        // Matches the ActivityStack.add in onCreate, so the stack does not keep a destroyed
        // activity.
        ActivityStack.remove(this);
        super.onDestroy();
    }

}

package com.melsadex.join.homed.mobile.yixing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.LoadingDialog;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.OnlineDeviceHelper;
import com.melsadex.join.homed.action.ActionParams;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.LimitInfo;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.helper.ProgramLauncher;
import com.melsadex.join.homed.mobile.yixing.media.EpgActivity;
import com.melsadex.join.homed.mobile.yixing.pay.FeeListActivity;
import com.melsadex.join.homed.mobile.yixing.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.yixing.push.ScreenCastController;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.ChannelSwitchFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.OnChannelSelectedListener;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.PushHelpFragment;
import com.melsadex.join.homed.mobile.yixing.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.ThumbnailPreview;
import com.melsadex.join.homed.mobile.yixing.widget.VideoControllerView;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.widget.DialogCallback;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.TipView;
import com.melsadex.join.homed.widget.orientation.GestureCallback;
import com.melsadex.join.homed.widget.orientation.OrientationListener;
import com.melsadex.join.mediaplayer.MediaPlayerEvents;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.mobile.service.MusicService;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class VideoView_TV_temp extends BaseActivity {
    public static String TAG = VideoView_TV_temp.class.getSimpleName();
    public static boolean activeFlag = false;
    /**
     * Twenty colour strings; RecommendListAdapter moves its colorIndex through this array three
     * places per updateItems call and resets it to 0 once the index passes the array length.
     */
    public static String[] colorPalette = new String[] {"#e886fa", "#dd67bf", "#b69ce7", "#bf8cf5", "#82bbfe", "#609de8", "#43bac8", "#2ab0c9",
            "#9492ff", "#7673fd", "#9bd05a", "#74b51d", "#d7c842", "#c3b005", "#f1a357", "#d67e28", "#fd8254",
            "#e65e2c", "#e78383", "#ca5858"};
    TextView videoNameView;
    TextView channelNameView;
    TextView channelFavoriteIconView;
    TextView channelFavoriteTextView;
    View channelFavoriteLayout;
    HFreeListView channelDescList;
    SharedPreferences prefs;
    /**
     * The two surfaces share one screen area: prepareAdView makes this one INVISIBLE and the ad
     * surface VISIBLE, and hideAdView swaps them back.
     */
    VideoSurface videoSurface;       // 播放器
    VideoSurface adVideoSurface;     // 广告播放器
    /**
     * Created in initViews as an anonymous subclass whose updateProgress override drops timeshift
     * back to live near the live edge; its events come back through channelSelectListener.
     */
    VideoControllerView mediaController;
    /**
     * Shows frame previews and mark text while seeking; playLookback gives it the event and
     * markInfo, while playLive and playTimeshift give it the channel.
     */
    ThumbnailPreview thumbnailPreview;
    TipView tipView;
    View fullscreenControlBar;
    AdListResp adList;
    AudioManager audioManager;
    View adLayout;
    TextView adTimeView;
    TextView adVoiceView;
    TextView adDetailView;
    TextView adFullScreenView;
    TextView adBackView;
    ImageView vipImageView;
    AdImageSwitcher adPauseSwitcher;
    ImageView adCloseView;
    ImageView angleView;
    RelativeLayout errorLayout;
    /**
     * When non-null, playTimeshift reads its end_time before choosing the window sent as starttime
     * and endtime.
     */
    LimitInfo.Limit_list limitItem;
    /**
     * Parsed in loadEventDetail from the event's mark_info string; playLookback passes it to the
     * controller and thumbnail preview only when its mark list has entries.
     */
    private MarkInfo markInfo;
    private TextView screenShotView;
    /**
     * Holds either a RemindFragment or the PlayLoadingFragment. Its visibility doubles as a flag:
     * the ad countdown in messageHandler stops ticking while it is VISIBLE, hideRemindLoading acts
     * only when it is, and applyOrientation keeps the controller up longer when it is.
     */
    private View remindContainer;            // 提示框容器
    private View channelInfoView;
    private EventListAdapter eventAdapter;
    private RecommendListAdapter recommendAdapter;
    /**
     * Coordinates of the last ACTION_DOWN; onTouchEvent measures every move delta from here, so
     * the deltas of one drag all share the same origin.
     */
    private float touchDownX;
    private float touchDownY;
    private OrientationListener orientationListener;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * System scaled touch slop; moves under this distance on both axes are ignored, so a tap never
     * starts a seek, brightness or volume gesture.
     */
    private int touchSlop;
    PageStateLayout pageStateLayout;
    private ImageView playbackCornerView;
    String channelId; // 当前使用的频道ID
    String userLabel;
    /**
     * Rebuilt with query parameters by playLive, playTimeshift and playLookback; remindListener
     * case 2 replays whatever is stored here after the mobile-data prompt.
     */
    String playUrl; // 当前播放地址
    String livetvUrl;// 直播
    /**
     * Set in loadChannelDetail only when the channel supports timeshift, otherwise null;
     * playTimeshift shows a tip and plays nothing when it is empty.
     */
    String tstvUrl;// 时移
    String eventId; // 当前使用的事件ID
    /**
     * Intent 'starttime' in seconds. loadEpgList starts the program list from it when it is all
     * digits, playTimeshift uses it with endTimeParam as the window, and finishAdAndResume moves
     * it to the finished event's end time so the next list starts there.
     */
    String startTimeParam; // 开始时间字符串
    String endTimeParam; // 结束时间字符串
    String playToken;// 鉴权码
    TextView pushView;
    TextView shareView;
    TextView favoriteView;
    TextView channelListView;
    TextView fullView;
    TextView portalScreenView;
    TextView rateView;
    ImageView posterView;
    PopupWindow ratePopup;
    /**
     * Read by the play, report, gesture and ad methods to pick their branch; callers set it before
     * calling the matching play method, as onBackToLive sets 1 before playLive.
     */
    int playType = 1; // 播放类型 1 直播,4 时移,5 回看
    /**
     * Loaded from the 'playstyles' preference in each onResume; 0 makes setVideoURI use mode 3 and
     * URLs carry protocol=http, any other value uses mode 4 and protocol=hls.
     */
    int protocolType = 0; // 0 http,1 hls
    /**
     * Cursor into recommendList used by pickRecommendSlice; loadRecommend resets it to 0 when a
     * new list arrives.
     */
    int recommendIndex = 0; // 当前处于推荐列表的位置
    /**
     * Lookback resume point in seconds. A rate change, a mid-roll ad (onPlayAd) or onPause sets
     * it; preparedListener seeks to it once and then zeroes it, so only the next prepare resumes
     * there.
     */
    private long resumeOffset = 0L; // 用于播放广告后的恢复偏移
    /**
     * Local copy of the channel's favorite flag; it flips only after the server answers ret_msg
     * 'success'.
     */
    private Boolean favoriteState = false; // 频道收藏状态
    /**
     * Set when a channel is picked from the switcher; restorePortrait reloads the program list
     * once and clears it, because the list below the video shows only in portrait.
     */
    private Boolean needRefreshFlag = false;
    /**
     * Mirror of the orientation last requested; gestureCallback compares against it so the same
     * layout is not re-applied on every sensor reading.
     */
    private int orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * True once the user enters timeshift from the controller; playTimeshift then ignores the
     * intent's start and end times, and the push code sends the real window.
     */
    private Boolean timeshiftFlag = false;
    /**
     * Guards the 404 fallback in errorListener: when timeshift drops to live this is set false, so
     * the next 404 is absorbed and only re-arms the flag instead of switching or toasting again.
     */
    private Boolean retryFlag = true;
    List<EventListObject.EventListItem> eventList = new ArrayList<EventListObject.EventListItem>();
    /**
     * Program currently playing. loadEpgList picks it by status '0' for live and timeshift or by
     * eventId for lookback, and a cold timeshift start builds a synthetic one in initViews.
     * Reports, push and playTimeshift read its times.
     */
    private EventListObject.EventListItem currentEvent = null; // 当前节目
    ChannelDetail channelDetail = null;
    private EventDetail eventDetail = null;
    List<RecommendData.RecommendInfo> recommendList = new ArrayList<RecommendData.RecommendInfo>();
    /**
     * preparedListener reads this as seconds after the timeshift window start and seeks there; for
     * lookback the push code sends it as the offset while the player still reports position 0.
     */
    String seekTime = "0"; // 时移、回看播放的起始秒
    /**
     * Intent 'shifttype' (default 0 in onCreate); the push code sends the full window only when it
     * is 1 or timeshiftFlag is set.
     */
    int shiftType = 1;
    /**
     * Local clock minus server clock in seconds, from getCurrentUtc in initViews. Example: local
     * 1000 s and server 995000 ms give 5, so server time is local time minus 5.
     */
    long timeOffsetSeconds = 0L; // 当前时间与服务器时间的差
    /**
     * 'normal' means the default stream; playLive and playLookback add a rate parameter for any
     * other value except 'org', and playTimeshift for any value but 'normal'.
     */
    String currentRate = "normal";
    /**
     * Rates offered by the channel or event detail; the first entry becomes currentRate, the popup
     * shows only listed rows, and fewer than two entries make rateView unclickable.
     */
    List<String> rateList = null;
    int screenWidth = -1;
    int screenHeight = -1;
    Boolean pendingFlag = false;
    /**
     * Cleared by onNetworkLost and set again in each onResume.
     */
    boolean connectedFlag = true;
    /**
     * Counts onTap calls; every second tap hides the loading overlay and restarts the count.
     */
    public int tapCount = 0;
    int stateCode = 0;
    /**
     * Which ad group is on screen, or movie for content. It picks the adDurations slot for the
     * countdown, hasNextAdOfType's grouping rule and what playNextAd does when a group ends.
     */
    STATE playState = STATE.movie;// 播放状态 movie 正片播放,其余为广告播放
    /**
     * Index into the sorted adList.list of the ad now playing. playNextAd and remindListener case
     * 6 advance it, onPlayAd and completionListener jump it to a matching ad, and the end of the
     * post-roll resets it to 0.
     */
    int adIndex = 0;// 当前广告index
    /**
     * Seconds into the ad when the user tapped skip or the screen paused; remindListener's second
     * button shows the countdown from it, and onPause saves it only while it is still 0.
     */
    long adOffTime = 0L;// 广告偏移时间
    /**
     * Music-stream volume saved at mute time and written back on unmute; stays -1 until the first
     * mute.
     */
    int savedVolume = -1;
    /**
     * From the ad list's is_vip flag; decides whether tapping the countdown skips to the next ad
     * or opens OrderVipActivity.
     */
    boolean isVip = false;
    /**
     * Total seconds of each ad group: index 0 pre-roll, 1 mid-roll, 2 post-roll. loadAdDetail
     * fills a slot with the current ad plus every later ad of the same group, and the countdown
     * subtracts the playback position from it.
     */
    int[] adDurations = new int[] {0, 0, 0};
    ArrayList<String> adUrlList = new ArrayList<String>();
    int[] insertTimeCodes = new int[] {2, 1, 0, -1, -2, -3, -4, -5, -6, -7};
    /**
     * Intent 'action_param', with -1 meaning none; a channel switch sets 5 and a recommend click
     * sets 9. It goes out as the extra of the code-1 action report.
     */
    long actionParam = -1L; // 用于收集播放动作参数
    String channelName = "";
    int defaultWidth = 2;
    boolean firstResume = true;
    /**
     * True once the pre-roll group has finished; onResumeFragments replays the pre-roll only while
     * it is false, and onActivityResult uses it to choose the mid-roll replay.
     */
    boolean adBeforeShown = false;// 前贴广告播放标志
    /**
     * Set in initViews' lookback ad check: true for a non-empty list, and false again when every
     * ad fails the insert_time and custom_type test.
     */
    boolean adFlag = false;
    /**
     * Id of the mid-roll ad started by onPlayAd; onResumeFragments replays it, and so does
     * onActivityResult after a login that did not succeed.
     */
    String adId = "";
    /**
     * Makes the code-1 start action with actionParam go out once per channel load; it stays false
     * while a non-live mode has no currentEvent, so loadEpgList can report later.
     */
    boolean actionCollected = false;
    boolean adStopped = false;
    /**
     * Drives the ad countdown label and the ad URL rotation. Message 0 ticks once a second, and
     * near the end it routes through 4, 3 and 1 so the label reaches 0 before playNextAd runs.
     * Message 2 steps adUrlIndex on the url_times schedule.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                case 1:
                case 3:
                case 4:
                    // The chain only continues from inside this block, so while a remind overlay
                    // is VISIBLE the tick is dropped and the countdown stops until something sends
                    // message 0 again.
                    if (adVideoSurface != null && remindContainer.getVisibility() != View.VISIBLE) {
                        int duration = 0;
                        if (playState == STATE.ad_before) {
                            duration = adDurations[0];
                        } else if (playState == STATE.ad_middle) {
                            duration = adDurations[1];
                        } else if (playState == STATE.ad_after) {
                            duration = adDurations[2];
                        }

                        // lastSecond is the label value (group seconds minus ad seconds played);
                        // remaining is the real media time left. Example: group 15 s, position
                        // 12500 ms and ad length 14000 ms give lastSecond 3 and remaining 2.
                        long lastSecond = duration - adVideoSurface.getCurrentPosition() / 1000L;
                        long remaining = Math.max(0L, adVideoSurface.getDuration() / 1000L - adVideoSurface.getCurrentPosition() / 1000L);

                        // Final step: shows one less than lastSecond, then playNextAd moves to the
                        // next ad or back to content.
                        if (msg.what == 1) {
                            adTimeView.setText(lastSecond - 1L + " 跳过广告>>");
                            playNextAd();
                        } else if (msg.what == 3) {
                            // Label forced to 0, then the final step one second later.
                            System.out.println("lastSecond: " + lastSecond);
                            adTimeView.setText("0 跳过广告>>");
                            messageHandler.sendEmptyMessageDelayed(1, 1000L);
                        } else if (msg.what == 4) {
                            // Label forced to 1, then the 0 step one second later.
                            adTimeView.setText("1 跳过广告>>");
                            messageHandler.sendEmptyMessageDelayed(3, 1000L);
                        } else if (msg.what == 0) {
                            // While at least two media seconds remain, show lastSecond and tick
                            // again in one second; if remaining is 0, neither branch posts and the
                            // countdown ends.
                            if (remaining >= 2L) {// 兼容广告视频时长与定义时长不一致
                                adTimeView.setText(lastSecond + " 跳过广告>>");
                                messageHandler.sendEmptyMessageDelayed(0, 1000L);
                            } else if (remaining == 1L) {
                                // With one media second left the label may still read more, so the
                                // route chosen shows each remaining number. lastSecond 2 goes via
                                // 4 (shows 1), 3 (shows 0) and then 1; lastSecond 1 goes via 3 and
                                // then 1; any other value ends after one second.
                                adTimeView.setText(lastSecond + " 跳过广告>>");
                                System.out.println("0lastSecond: " + lastSecond);
                                if (lastSecond == 1L) {
                                    messageHandler.sendEmptyMessageDelayed(3, 1000L);
                                } else if (lastSecond == 2L) {
                                    messageHandler.sendEmptyMessageDelayed(4, 1000L);
                                } else {
                                    messageHandler.sendEmptyMessageDelayed(1, 1000L);
                                }
                            }
                        }
                    }
                    break;
                case 2:// 加载当前广告下一个URL
                    // Advances to the ad's next detail URL. Each url_times entry is the delay in
                    // ms before moving on, and rotation stops at the last URL. playAdDemand resets
                    // the index and posts the first step.
                    adUrlIndex++;
                    if (adUrlIndex < adList.list.get(adIndex).urls.length) {
                        messageHandler.sendEmptyMessageDelayed(2, adList.list.get(adIndex).url_times[adUrlIndex]);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    // 触屏操作模式 0 无操作，1 左右滑动时移/回看，2 左面上下滑动亮度调节，3 右面上下滑动音量调节，4 直播左滑
    private int gestureMode = 0;

    /**
     * Handles button presses from RemindFragment by id: 1 opens login, 2 replays playUrl, 3
     * fetches price info and opens FeeListActivity, 4 reloads the channel, and 6 skips the rest of
     * the ad group.
     */
    RemindFragment.RemindListener remindListener = new RemindFragment.RemindListener() {

        @Override
        public void onButtonClick(int id) {
            // The overlay and controller are hidden before dispatch, so every case starts from an
            // uncovered player.
            remindContainer.setVisibility(View.INVISIBLE);
            mediaController.hide();
            switch (id) {
                case 1: {
                    Intent intent = new Intent(VideoView_TV_temp.this, LoginActivity.class);// 用户未登录,跳转登录页面
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                }
                // Replays the stored playUrl after the user accepts the mobile-data prompt from
                // playWithNetworkCheck; baseTime becomes the server-corrected current time.
                case 2:
                    if (videoSurface != null) {
                        videoSurface.release();
                    }
                    if (protocolType == 0) {
                        videoSurface.setVideoURI(Uri.parse(playUrl), 3);
                    } else {
                        videoSurface.setVideoURI(Uri.parse(playUrl), 4);
                    }
                    updateActionState();
                    // Local seconds minus timeOffsetSeconds is the server clock estimate; for
                    // example, local 1000 and offset 5 give 995.
                    mediaController.baseTime = TimeUtil.nowSeconds() - timeOffsetSeconds;
                    break;
                case 3: {// 获取套餐信息并跳转订购
                    // Live prices the channel (programtype 1); the other modes price the event
                    // (programtype 3).
                    String url = AppConfig.slaveUrl + "feemanager/ordermanager/get_price_info?"
                            + "accesstoken=" + AppConfig.accessToken + "&programid=" + (playType == 1 ? channelId : eventId) + "&programtype=" + (playType == 1 ? "1" : "3");
                    JSONApiHelper.callJSONAPI(VideoView_TV_temp.this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String txt) {
                            if (txt != null) {
                                System.out.println("get_price_info:" + txt);
                                PriceInfoObject object = new Gson().fromJson(txt, PriceInfoObject.class);
                                // Gson returns null for empty input, which gets a toast; otherwise
                                // the price object goes to FeeListActivity with the event id and
                                // channel name.
                                if (object == null) {
                                    Toast.makeText(VideoView_TV_temp.this, "未获取到套餐信息", 0).show();
                                } else {
                                    Intent intent = new Intent(VideoView_TV_temp.this, FeeListActivity.class);
                                    intent.putExtra("pay_response", object);
                                    intent.putExtra("vodid", eventId);
                                    intent.putExtra("type", 0);
                                    intent.putExtra("name", channelDetail.getChnl_name());
                                    startActivity(intent);
                                }
                            } else {
                                Toast.makeText(VideoView_TV_temp.this, "获取套餐信息失败", 0).show();
                            }
                        }
                    });
                    break;
                }
                case 4:
                    // Retry after a network or data failure: loadChannelDetail restarts the whole
                    // purchase check and playback chain.
                    loadChannelDetail(channelId);
                    break;
                case 6:
                    // Moves adIndex to the last ad of the current group, so playNextAd finds no
                    // further ad and returns to content. Example: insert times ['0','0','0','300']
                    // with adIndex 0 stop at 2, and playNextAd ends the pre-roll.
                    while (hasNextAdOfType(playState)) {
                        adIndex++;
                    } // 跳过当前类型的剩余广告
                    playNextAd();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSecondButtonClick(int id) {
            // For id 6, shows the countdown as group duration minus adOffTime (15 and 6 give 9)
            // and reloads the current ad from its start through loadAdDetail.
            int dur = 0;
            remindContainer.setVisibility(View.INVISIBLE);
            if (id == 6) {
                if (adOffTime != 0L) {
                    if (playState == STATE.ad_before) {
                        dur = adDurations[0];
                    } else if (playState == STATE.ad_middle) {
                        dur = adDurations[1];
                    } else if (playState == STATE.ad_after) {
                        dur = adDurations[2];
                    }
                    long lastSecond = dur - adOffTime;
                    adTimeView.setText(lastSecond + " 跳过广告>>");
                }
                String id1 = adList.list.get(adIndex).adid;
                loadAdDetail(playState, id1);
            }
        }
    };
    /**
     * Screen-cast push. It needs login, then at least two online devices with at least one of type
     * '1' or '2'; otherwise the help fragment appears. The status code sent is 1 for live, 3 for
     * timeshift and 4 for lookback.
     */
    View.OnClickListener pushClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppConfig.loginState <= 0) {
                tipView.showMessage("登录才能使用此功能，请先登录！");
            } else {
                OnlineDeviceHelper.loadOnlineDevices(new OnlineDeviceHelper.DeviceListCallback() {
                    @Override
                    public void onDevicesLoaded(List<RespDevList.Device> devices) {
                        if (devices != null && devices.size() >= 2) {
                            List<RespDevList.Device> mydevices = new ArrayList<RespDevList.Device>();
                            for (RespDevList.Device device : devices) {
                                // Only devices of type '1' or '2' count as cast targets.
                                if (device.device_type.equals("1") || device.device_type.equals("2")) {
                                    mydevices.add(device);
                                }
                            }
                            // Help is shown under tag '3' after the back stack is cleared, unless
                            // a PushHelpFragment already sits under that tag, so repeated taps
                            // don't stack copies.
                            if (mydevices.size() == 0) {
                                mediaController.hide();
                                DialogFragment df = (DialogFragment) getSupportFragmentManager().findFragmentByTag("3");
                                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                if (!(df instanceof PushHelpFragment) || df == null) {
                                    new PushHelpFragment().show(ft, "3");
                                }
                            } else {
                                // The button is greyed and unclickable for 3 s after each send, so
                                // rapid taps don't send repeated play statuses.
                                mediaController.showFor(3000);
                                try {
                                    setPushClickable(false);
                                    pushView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setPushClickable(true);
                                        }
                                    }, 3000L);

                                    // Live sends just the channel id.
                                    if (playType == 1) {
                                        JSONObject obj = new JSONObject();
                                        obj.put("channelid", Long.parseLong(channelId));
                                        JSONArray channelArray = new JSONArray();
                                        channelArray.put(obj);
                                        ScreenCastController.getInstance(VideoView_TV_temp.this).sendPlayStatus(1, channelArray);
                                    } else if (playType == 4) {
                                        // Timeshift sends the channel id, event id, offset and
                                        // window, all in seconds.
                                        JSONObject obj = new JSONObject();
                                        obj.put("channelid", Long.parseLong(channelId));
                                        System.out.println("pushListener,eventid=" + currentEvent.getEvent_id());
                                        // 判断eventid是否为数字类型
                                        if (TextUtils.isEmpty(currentEvent.getEvent_id()) || !TextUtils.isDigitsOnly(currentEvent.getEvent_id())) {
                                            // Long.parseLong would throw NumberFormatException,
                                            // which the JSONException catch below does not handle,
                                            // so a non-numeric event id ends the push here without
                                            // sending.
                                            return;
                                        }
                                        obj.put("eventid", Long.parseLong(currentEvent.getEvent_id()));

                                        // Offset is present time minus window start; for example,
                                        // 1,000,060,000 ms and 1,000,000,000 ms give 60. With
                                        // shiftType 1 or a user-started timeshift the real window
                                        // goes too; otherwise start and end are sent as 0.
                                        if (shiftType == 1 || timeshiftFlag) {
                                            obj.put("offtime", (videoSurface.getPresentTime() - videoSurface.getStartTime()) / 1000L);
                                            obj.put("starttime", videoSurface.getStartTime() / 1000L);
                                            obj.put("endtime", videoSurface.getEndTime() / 1000L);
                                        } else {
                                            Log.i(TAG, "getPresentTime :" + videoSurface.getPresentTime() + "  getStartTime" + videoSurface.getStartTime());
                                            obj.put("offtime", (videoSurface.getPresentTime() - videoSurface.getStartTime()) / 1000L);
                                            obj.put("starttime", 0);
                                            obj.put("endtime", 0);
                                        }
                                        JSONArray urlArray = new JSONArray();
                                        // Sends the first three timeshift URLs of the channel, so
                                        // the detail must carry at least three.
                                        urlArray.put(channelDetail.getTstv_url().get(0));// http
                                        urlArray.put(channelDetail.getTstv_url().get(1));// hls
                                        urlArray.put(channelDetail.getTstv_url().get(2));
                                        obj.put("url", urlArray);
                                        JSONArray array = new JSONArray();
                                        array.put(obj);
                                        ScreenCastController.getInstance(VideoView_TV_temp.this).sendPlayStatus(3, array);
                                    } else if (playType == 5) {
                                        // Lookback needs currentEvent for its id; without one a
                                        // toast appears and nothing is sent.
                                        if (currentEvent == null) {
                                            Toast.makeText(VideoView_TV_temp.this, "获取播放节目失败", 0).show();
                                            return;
                                        }
                                        JSONObject obj = new JSONObject();
                                        obj.put("eventid", Long.parseLong(currentEvent.getEvent_id()));
                                        if (TextUtils.isEmpty(seekTime)) {
                                            seekTime = "0";
                                        }
                                        // A position of 0 means playback has not advanced yet, so
                                        // seekTime stands in as the offset.
                                        if (videoSurface.getCurrentPosition() / 1000L == 0L) {
                                            obj.put("offtime", Long.parseLong(seekTime));
                                        } else {
                                            obj.put("offtime", videoSurface.getCurrentPosition() / 1000L);
                                        }
                                        JSONArray array = new JSONArray();
                                        array.put(obj);
                                        ScreenCastController.getInstance(VideoView_TV_temp.this).sendPlayStatus(4, array);
                                    }
                                    // Action 11 is reported after any of the three sends; the
                                    // early returns above skip it.
                                    postUserAction(11, null, 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            mediaController.hide();
                            DialogFragment df = (DialogFragment) getSupportFragmentManager().findFragmentByTag("3");
                            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            if (!(df instanceof PushHelpFragment) || df == null) {
                                new PushHelpFragment().show(ft, "3");
                            }
                        }
                    }
                });
            }
        }
    };
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Applies a rate picked in the popup, where each row's tag holds its rate key. Picking the
     * current rate only closes the popup. Otherwise the position is saved (seekTime for timeshift,
     * resumeOffset for lookback) and the current mode restarts with the new rate. Lookback reloads
     * the event with initRate false so the choice is kept, and with ads skipped.
     */
    View.OnClickListener rateSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ratePopup != null && ratePopup.isShowing()) {
                ratePopup.dismiss();
            }
            if (!currentRate.equals(v.getTag().toString())) {// 判断码率是否相同
                if (playType == 4) {
                    seekTime = "" + videoSurface.getPresentTime() / 1000L;
                }
                if (playType == 5) {
                    long offtime = videoSurface.getCurrentPosition() / 1000L;
                    resumeOffset = offtime;
                }
                currentRate = v.getTag().toString();
                updateRateText();
                if (playType == 1) {
                    playLive();
                } else if (playType == 4) {
                    playTimeshift();
                } else if (playType == 5) {
                    loadEventDetail(false, true);
                }
            }
        }
    };
    View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showRatePopup(v);
        }
    };
    /**
     * Opens the channel switcher under tag '2' unless one is already there; picks arrive in
     * channelSelectListener.onChannelSelected.
     */
    View.OnClickListener channelListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mediaController.hide();
            DialogFragment df = (DialogFragment) getSupportFragmentManager().findFragmentByTag("2");
            if (!(df instanceof ChannelSwitchFragment) || df == null) {
                ChannelSwitchFragment.newInstance(channelId, channelSelectListener)
                        .show(getSupportFragmentManager().beginTransaction(), "2");
            }
        }
    };
    View.OnClickListener screenShotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Any landscape mode, normal or reverse, goes back to portrait; portrait goes to landscape.
     */
    View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                restorePortrait();
            } else {
                applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    };
    /**
     * Index into the current ad's urls array; message 2 advances it and playAdDemand resets it to
     * 0.
     */
    int adUrlIndex = 0;
    /**
     * Opens the ad's target only when the list, the current ad, its urls and the URL at adUrlIndex
     * all exist and that URL is non-empty; the launcher receives the whole link_types and urls
     * arrays.
     */
    View.OnClickListener adDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adList != null && adList.list != null && adIndex < adList.list.size()
                    && adList.list.get(adIndex).urls != null && adUrlIndex < adList.list.get(adIndex).urls.length
                    && !TextUtils.isEmpty(adList.list.get(adIndex).urls[adUrlIndex])) {
                int[] linkTypes = adList.list.get(adIndex).link_types;
                String[] urls = adList.list.get(adIndex).urls;
                ProgramLauncher.launch(VideoView_TV_temp.this, linkTypes, urls);
            } else {
                Toast.makeText(VideoView_TV_temp.this, "暂无广告详情", Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Tag '0' means sound on and '1' muted. Muting stores the music-stream volume and sets it to
     * 0; unmuting writes the stored value back and swaps the icon.
     */
    View.OnClickListener adVoiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adVoiceView.getTag().toString().equals("0")) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                adVoiceView.setText(getResources().getString(R.string.icon_videoview_novoice));
                adVoiceView.setTag("1");
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                adVoiceView.setText(getResources().getString(R.string.icon_videoview_voice));
                adVoiceView.setTag("0");
            }
        }
    };
    /**
     * Toggles the channel favorite from either favorite control. It requires login and a connected
     * network, and sends the current state. Only a 'success' reply flips it, reports action 2 (now
     * favorite) or 3, and repaints.
     */
    View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (AppConfig.loginState <= 0) {
                showLoginRequired();
            } else {
                // Shows a toast when the network is down, and the favorite request is not sent.
                if (!isNetworkConnected(VideoView_TV_temp.this)) {
                    showToast("网络不可用，操作失败");
                    return;
                }
                ApiManager.getInstance().setFavorite(favoriteState.booleanValue(), channelId, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String txt) {
                        try {
                            // A null reply is parsed as an empty string, which throws
                            // JSONException and lands in the catch.
                            JSONObject object = new JSONObject(txt == null ? "" : txt);
                            object.getInt("ret");
                            if (object.getString("ret_msg").equals("success")) {
                                favoriteState = !favoriteState;
                                postUserAction(favoriteState ? 2 : 3, null, 0);
                                // 更新页面
                                refreshFavoriteView();
                                return;
                            }
                            showToast("网络未连接，操作失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("数据异常，操作失败");
                        }
                        showToast("网络未连接，操作失败");
                    }
                });
            }
        }
    };
    /**
     * Callbacks from the video controller and the channel switcher; most of them read or change
     * the playback mode.
     */
    OnChannelSelectedListener channelSelectListener = new OnChannelSelectedListener() {
        @Override
        public void onShow() {
        }

        // Enters timeshift at an offset. is_purchased 0 or 1 pauses and offers the purchase
        // dialog; 2 switches only when the channel supports timeshift and a current event is
        // known.
        @Override
        public void onTimeShift(long time) {
            if (AppConfig.loginState <= 0) {
                showLoginRequired();
            } else if (channelDetail.getIs_purchased() == 0) {
                Log.d(TAG, "没有购买频道");
                mediaController.togglePlayback();
                showBuyTimeshiftDialog();
            } else if (channelDetail.getIs_purchased() == 1) {
                Log.d(TAG, "没有购买时移套餐");
                mediaController.togglePlayback();
                showBuyTimeshiftDialog();
            } else if (channelDetail.getIs_purchased() == 2) {
                if (channelDetail.getIs_tstv() == 1 && currentEvent != null) {
                    // Action 19 is reported while playType is still 1, which closes the live
                    // session before the switch; action 1 afterwards opens the timeshift one.
                    postUserAction(19, null, 7);
                    playType = 4;
                    playToken = channelDetail.getPlay_token();
                    timeshiftFlag = true;
                    playUrl = tstvUrl;
                    seekTime = String.valueOf(time);
                    Log.d(TAG, "timetiem00000tiem: " + time);
                    playTimeshift();
                    postUserAction(1, "", 0);
                    showAutoTipDialog("正在切换到时移，请稍后...");
                } else {
                    showTipDialog("本频道不支持时移播放！");
                }
            }
        }

        // Starts a mid-roll ad from a controller marker. It saves the content position in seconds,
        // pauses, moves adIndex to the ad with that id (unchanged if none matches) and loads it as
        // ad_middle.
        @Override
        public void onPlayAd(String id) {
            resumeOffset = videoSurface.getCurrentPosition() / 1000L;
            System.out.println("00000000000000000onPlayAd,offtime:  " + resumeOffset);
            mediaController.togglePlayback();
            prepareAdView();
            for (int i = 0; i < adList.list.size(); i++) {
                if (adList.list.get(i).adid.equals(id)) {
                    adIndex = i;
                    break;
                }
            }
            adId = id;
            loadAdDetail(STATE.ad_middle, id);
        }

        @Override
        public void onChannelSelected(String name, String id, String extra) {
            // Closes the old session's report before the channel changes; needRefreshFlag makes
            // restorePortrait refresh the program list for the new channel.
            postUserAction(19, null, 7);
            needRefreshFlag = true;
            // Any mode switches to live on the new channel; actionParam 5 marks the start cause
            // for the report sent once the detail loads.
            if (playType == 1 || playType == 4 || playType == 5) {
                playType = 1;
                channelId = id;
                if (videoSurface != null) {
                    videoSurface.stopPlayback();
                }
                actionCollected = false;
                actionParam = 5L;
                loadChannelDetail(channelId);
                channelName = name;
            }
        }

        // From timeshift, disarms retryFlag and jumps to live; when already live, reloads the
        // program list and restarts the live stream.
        @Override
        public void onBackToLive(boolean fromUser) {
            if (playType == 4) {
                retryFlag = false;
                playType = 1;
                showAutoTipDialog("追上直播");
                playLive();
            } else if (playType == 1) {
                loadEpgList();
                playLive();
            }
        }

        // Same toggle as favoriteClickListener but without the login check, action report or
        // repaint; a failure shows a toast.
        @Override
        public void onFavorite() {
            ApiManager.getInstance().setFavorite(favoriteState.booleanValue(), channelId, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String txt) {
                    try {
                        if (new JSONObject(txt == null ? "" : txt).getString("ret_msg").equals("success")) {
                            favoriteState = !favoriteState;
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(VideoView_TV_temp.this, "操作失败", 0).show();
                }
            });
        }

        // Play and pause reports: action 15 with param 3 when playing, 16 with param 4 when
        // paused.
        @Override
        public void onPlayStateChanged(boolean playing) {
            postUserAction(playing ? 15 : 16, null, playing ? 3 : 4);
        }

        @Override
        public void onShare() {
        }

        @Override
        public void onExitFullscreen() {
            restorePortrait();
        }

        // Every second tap hides the loading overlay.
        @Override
        public void onTap() {
            tapCount = tapCount + 1;
            if (tapCount == 2) {
                hideRemindLoading();
                tapCount = 0;
            }
        }

        // During timeshift, a network type of 0 shows the network remind (type 4).
        @Override
        public void onNetworkCheck() {
            if (NetworkUtils.getNetworkType(VideoView_TV_temp.this) == 0 && playType == 4) {
                showRemindFragment(4);
            }
        }

        // Trial viewing ended: pause and show remind type 3, which showRemindFragment turns into
        // the login prompt when the user is logged out.
        @Override
        public void onTryWatchEnd() {
            Log.i(TAG, "onTryWatchEnd");
            if (videoSurface != null) {
                videoSurface.pause();
            }
            showRemindFragment(3);
            mediaController.hide();
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onSeekAction() {
            postUserAction(18, null, 6);
        }

        @Override
        public void onPushAction() {
            postUserAction(28, null, 0);
        }
    };
    /**
     * Starts the main player and applies any pending seek, then shows the controller and reports
     * player action 0.
     */
    MediaPlayerEvents.OnPreparedListener preparedListener = new MediaPlayerEvents.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayerEvents mp) {
            videoSurface.start();
            // The timeshift seek target is seekTime seconds after the window start, in ms.
            // Example: seekTime '300' and start T give T+300000; if that is not before the window
            // end, no seek happens.
            if (playType == 4 && !TextUtils.isEmpty(seekTime)) {
                // 时移的定位以窗口开始时间为基准
                long seekDuration = Long.parseLong(seekTime) * 1000L + videoSurface.getStartTime();
                System.out.println("seekto---" + TimeUtil.formatDateTime(seekDuration / 1000L));
                if (seekDuration < videoSurface.getEndTime()) {
                    videoSurface.seekTo(Long.parseLong(seekTime) * 1000L + videoSurface.getStartTime());
                }
            }
            // Lookback resumes at resumeOffset seconds once, then clears it so a later prepare
            // starts from the beginning.
            if (playType == 5) {
                if (resumeOffset > 0L) {
                    videoSurface.seekTo(resumeOffset * 1000L);
                }
                resumeOffset = 0L;
            }
            mediaController.showWithTimeout();
            postPlayerAction(0);
        }
    };
    /**
     * Reports action 9 on every error and returns true so the error counts as handled. There are
     * three branches by code pair: a live-only reopen, a 404 fallback and a generic toast.
     */
    MediaPlayerEvents.ErrorListener errorListener = new MediaPlayerEvents.ErrorListener() {
        @Override
        public boolean onError(int extra, int arg2) {
            Log.i(TAG, "OnErrorListener,out:  " + String.valueOf(retryFlag));
            postPlayerAction(9);
            // For this pair during live, the surface is released, both listeners are set again and
            // the channel detail is reloaded, which restarts live through checkChannelPurchase and
            // startPlayback.
            if (extra == 5225 && arg2 == 2222 && playType == 1) {
                System.out.println("解码器已崩溃,播放器将重新打开，请稍后。。。");
                videoSurface.release();
                videoSurface.setOnPreparedListener(preparedListener);
                videoSurface.setOnErrorListener(errorListener);
                loadChannelDetail(channelId);
            } else if (extra == 5225 && arg2 == 404) {
                // The first 404 in timeshift switches to live once and disarms retryFlag; in other
                // modes it toasts unless adStopped is set. A 404 while disarmed only re-arms the
                // flag.
                if (retryFlag) {
                    if (playType == 4) {// 时移，尝试转播直播
                        retryFlag = false;
                        playType = 1;
                        Log.i(TAG, "追上直播");
                        playLive();
                    } else if (!adStopped) {
                        Toast.makeText(VideoView_TV_temp.this, "资源已被删除", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    retryFlag = true;
                }
            } else {
                Toast.makeText(VideoView_TV_temp.this, "播放异常【" + extra + ":" + arg2 + "】", Toast.LENGTH_SHORT)
                        .show();
            }
            return true;
        }
    };
    /**
     * Content ended: stop the player and look for a post-roll ad (insert_time '-1'), where the
     * first match sets adIndex. Without one, finishAdAndResume moves on; otherwise the ad view is
     * prepared and the post-roll group starts.
     */
    MediaPlayerEvents.CompletionListener completionListener = new MediaPlayerEvents.CompletionListener() {
        @Override
        public void onCompletion() {
            Log.i(TAG, "onCompletion");
            videoSurface.stopPlayback();
            String id = "";
            if (adList != null && adList.list != null && adList.list.size() > 0) {
                for (int i = 0; i < adList.list.size(); i++) {
                    if (adList.list.get(i).insert_time.equals("-1")) {// "-1"为片尾广告
                        id = adList.list.get(i).adid;
                        adIndex = i;
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(id)) {
                finishAdAndResume();
            } else {
                prepareAdView();
                loadAdDetail(STATE.ad_after, id);
            }
        }
    };
    /**
     * Connectivity broadcasts while resumed (registered in onResume, unregistered in onPause);
     * losing the active network calls onNetworkLost.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // The active network is checked, so mobile data counts as connected.
            if (netInfo == null || !netInfo.isConnected()) {
                onNetworkLost();
            } else if (netInfo.isConnected()) {
                boolean wasConnected = connectedFlag;
            }
        }
    };
    /**
     * Accelerometer orientation callbacks from OrientationListener; each applies a layout only
     * when the mode differs from orientationMode.
     */
    GestureCallback gestureCallback = new GestureCallback() {
        @Override
        public void onLandscape() {
            if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onReverseLandscape() {
            if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                applyOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }

        @Override
        public void onPortrait() {
            if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                restorePortrait();
            }
        }
    };
    /**
     * Set while the error layout is shown; applyOrientation does nothing while it is true.
     */
    private boolean errorShown = false;
    // 是否已显示过对应的错误提示
    boolean dataErrorToastShown = false;
    /**
     * Each error kind toasts once; loadChannelDetail clears all three flags after a successful
     * load.
     */
    boolean networkErrorToastShown = false;
    boolean serverErrorToastShown = false;

    /**
     * On losing the network, timeshift keeps its place as seekTime (seconds after window start)
     * and detaches completionListener, so an ending stream does not run post-roll or resume logic.
     * Other modes release the player, and live also shows the network remind.
     */
    private void onNetworkLost() {
        connectedFlag = false;
        if (playType == 4) {// 进行时移播放
            seekTime = "" + (videoSurface.getPresentTime() - videoSurface.getStartTime()) / 1000L;
            videoSurface.setOnCompletionListener(null);
        } else {
            videoSurface.release();
            if (playType == 1) {
                showRemindFragment(4);
            }
        }
    }

    /**
     * Fetches the next order. If it starts more than remindtime minutes away, its details are
     * stored in the 'order_info' prefs and the app's reminder timer is rescheduled. Example:
     * remindtime '2' and a start 600 s away give a delay of 600-120 = 480 s, scheduled as 480000
     * ms.
     */
    private void refreshOrderList() {
        // 更新预约列表
        ApiManager.getInstance().getOrderList(1, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String txt) {
                if (txt != null) {
                    OrderListObject object = new GsonBuilder().create().fromJson(txt, OrderListObject.class);
                    if (object != null && object.getRet() == 0 && object.getOrderInfoList() != null && object.getOrderInfoList().size() != 0) {
                        OrderListObject.OrderInfo order = (OrderListObject.OrderInfo) object.getOrderInfoList().get(0);

                        int remindTime = Integer.parseInt(prefs.getString("remindtime", "2"));
                        if (order.getStart_time() - TimeUtil.nowSeconds() > 60 * remindTime) {
                            // Cancels the previous reminder, so only one timer is pending.
                            if (AppConfig.orderNextTimerId != null) {
                                MobileApplication.mTimer.cancel(AppConfig.orderNextTimerId);
                            }

                            long startTime = order.getStart_time();
                            long currentTime = TimeUtil.nowSeconds();

                            long remindDelay = (startTime - currentTime - (60 * remindTime)) > 0 ? (startTime - currentTime - (60 * remindTime)) : 0;

                            SharedPreferences.Editor editor = getSharedPreferences("order_info", 0).edit();
                            editor.putString("order_event_name", order.getEvent_name());
                            editor.putString("order_event_id", order.getEvent_id());
                            editor.putString("order_task_id", order.getTaskId());
                            editor.putString("order_channelid", order.getChnl_id());
                            editor.putString("order_start_time", order.getStart_time() + "");
                            editor.putString("order_user_id", AppConfig.userId);
                            editor.commit();

                            AppConfig.orderNextTimerId = MobileApplication.mTimer.scheduleWithDelay(remindDelay * 1000, AppConfig.userOrderAlarm);
                        }
                    }
                }
            }
        });
    }

    /**
     * Inflates a section header and adds it to the list adapter. Type 0 opens EpgActivity once
     * channelDetail is loaded; any other type shows the next recommended slice when there are more
     * than five recommendations.
     */
    private View createHeader(String labelTxt, String moreTxt, LoadingDialog adapter, final int type) {
        View ret = LayoutInflater.from(this).inflate(R.layout.home_header_new, channelDescList, false);
        ((TextView) ret.findViewById(R.id.name)).setText(labelTxt);
        ((TextView) ret.findViewById(R.id.more)).setText(moreTxt);
        TextView tv = (TextView) ret.findViewById(R.id.icon_more);
        tv.setText(getString(R.string.icon_enter));
        IconFont.applyToView(tv);
        ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {// 更多节目单
                    if (channelDetail != null) {
                        Intent intent = new Intent(VideoView_TV_temp.this, EpgActivity.class);
                        intent.putExtra("channel_id", channelId);
                        intent.putExtra("channel_name", channelDetail.getChnl_name());
                        startActivity(intent);
                    }
                } else if (recommendList != null && recommendList.size() > 5) {
                    recommendAdapter.updateItems(pickRecommendSlice());
                }
            }
        });
        adapter.addView(ret);
        return ret;
    }

    // 上报用户行为事件
    private void postUserAction(int code, String extra, int param) {
        // Reports a user action for the current mode. Nothing is sent before channelDetail is
        // loaded, and an empty or '0' label falls back to the app's default label. Timeshift and
        // lookback also need currentEvent for their start and end times.
        Log.i(TAG, "postUserAction : " + code);

        if (channelDetail != null) {
            if ((TextUtils.isEmpty(userLabel) || userLabel.equals("0")) && MobileApplication.instance.defaultLabel != null) {
                userLabel = "" + MobileApplication.instance.defaultLabel.getId();
            }

            if (playType == 1) {
                UserActionPoster.getInstance(this)
                        .reportLive(protocolType == 0 ? "http" : "hls", channelId, userLabel,
                                channelDetail.getChnl_name(), "" + channelDetail.getChnl_num(),
                                String.valueOf(code), extra, String.valueOf(param));
            } else if (playType == 4) {
                if (currentEvent != null) {
                    UserActionPoster.getInstance(this)
                            .reportTimeShift(protocolType == 0 ? "http" : "hls", channelId,
                                    "" + currentEvent.getStart_time(), "" + currentEvent.getEnd_time(), userLabel,
                                    channelDetail.getChnl_name() == null ? "" : channelDetail.getChnl_name(),
                                    "" + channelDetail.getChnl_num(),
                                    String.valueOf(code), extra, String.valueOf(param));
                }
            } else if (currentEvent != null) {
                UserActionPoster.getInstance(this)
                        .reportLookback(currentEvent.getEvent_id(), currentRate, userLabel, String.valueOf(code),
                                "" + currentEvent.getStart_time(), "" + currentEvent.getEnd_time(),
                                extra, String.valueOf(param), channelId);
            }
        }
    }

    /**
     * Loads one ad's video detail and plays it for the given group. The group's adDurations slot
     * becomes this ad's duration plus the duration of every later ad with the same insert_time;
     * for example, this ad at 15 s and later pre-rolls '10' and '5' give 30. A null reply shows
     * the network remind, and a bad one toasts and skips ahead.
     */
    private void loadAdDetail(final STATE state, final String id) {
        ApiManager.getInstance().getVideoInfo(id, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    VideoDetail detail = new Gson().fromJson(content, VideoDetail.class);
                    if (detail != null && detail.getRet() == 0) {
                        // 根据状态设定不同时长
                        if (state == STATE.ad_before) {
                            adDurations[0] = detail.getDuration();
                            for (int i = adIndex + 1; i < adList.list.size(); i++) {
                                AdListResp.AdItem item = adList.list.get(i);
                                if (item.insert_time.equals("0")) {
                                    adDurations[0] = (int) (adDurations[0] + Long.parseLong(item.duration));
                                }
                            }
                        } else if (state == STATE.ad_middle) {
                            adDurations[1] = detail.getDuration();
                            for (int i = adIndex + 1; i < adList.list.size(); i++) {
                                AdListResp.AdItem item = adList.list.get(i);
                                if (item.insert_time.equals("" + adList.list.get(adIndex).insert_time)) {
                                    adDurations[1] = (int) (adDurations[1] + Long.parseLong(item.duration));
                                }
                            }
                        } else if (state == STATE.ad_after) {
                            adDurations[2] = detail.getDuration();
                            for (int i = adIndex + 1; i < adList.list.size(); i++) {
                                AdListResp.AdItem item = adList.list.get(i);
                                if (item.insert_time.equals("-1")) {
                                    adDurations[2] = (int) (adDurations[2] + Long.parseLong(item.duration));
                                }
                            }
                        }
                        // The detail button shows only when the current ad has a non-empty URL at
                        // adUrlIndex, which is the same test the click handler uses.
                        if (adList != null && adList.list != null && adIndex < adList.list.size()
                                && adList.list.get(adIndex).urls != null && adUrlIndex < adList.list.get(adIndex).urls.length
                                && !TextUtils.isEmpty(adList.list.get(adIndex).urls[adUrlIndex])) {
                            adDetailView.setVisibility(View.VISIBLE);
                        } else {
                            adDetailView.setVisibility(View.GONE);
                        }
                        playAdDemand(detail, id, state);
                    } else {
                        // 无结果,播放下一个
                        Toast.makeText(VideoView_TV_temp.this, "获取广告详情失败", 1).show();
                        playNextAd();
                    }
                } else {
                    showRemindFragment(4);
                }
            }
        });
    }

    /**
     * Builds a new rate popup on every call. The rows named in rateList are made visible and the
     * current rate is selected. It opens 450 px wide at the right edge, and only when rateList has
     * entries.
     */
    private void showRatePopup(View anchor) {
        mediaController.hide();
        View view = LayoutInflater.from(this).inflate(R.layout.pop_window, null, false);
        ratePopup = new PopupWindow(view, 450, ViewGroup.LayoutParams.MATCH_PARENT);
        ratePopup.setFocusable(true);
        ratePopup.setOutsideTouchable(true);
        // PopupWindow handles outside touches only with a background drawable set, so an empty
        // BitmapDrawable lets taps outside dismiss it.
        ratePopup.setBackgroundDrawable(new BitmapDrawable());
        TextView shdView = (TextView) view.findViewById(R.id.shd);
        shdView.setSelected(false);
        shdView.setOnClickListener(rateSelectListener);
        TextView hdView = (TextView) view.findViewById(R.id.hd);
        hdView.setSelected(false);
        hdView.setOnClickListener(rateSelectListener);
        TextView sdView = (TextView) view.findViewById(R.id.sd);
        sdView.setSelected(false);
        sdView.setOnClickListener(rateSelectListener);
        TextView ldView = (TextView) view.findViewById(R.id.ld);
        ldView.setSelected(false);
        ldView.setOnClickListener(rateSelectListener);
        if (rateList != null) {
            if (rateList.contains("shd")) {
                shdView.setVisibility(View.VISIBLE);
            }
            if (rateList.contains("hd")) {
                hdView.setVisibility(View.VISIBLE);
            }
            if (rateList.contains("sd")) {
                sdView.setVisibility(View.VISIBLE);
            }
            if (rateList.contains("ld")) {
                ldView.setVisibility(View.VISIBLE);
            }
        }
        if (currentRate.equals("shd")) {
            shdView.setSelected(true);
        } else if (currentRate.equals("hd")) {
            hdView.setSelected(true);
        } else if (currentRate.equals("sd")) {
            sdView.setSelected(true);
        } else if (currentRate.equals("ld")) {
            ldView.setSelected(true);
        } else {
            currentRate.equals("org");
        }
        anchor.getLocationOnScreen(new int[2]);
        // The popup shows only when rateList has entries. updateRateText leaves the button
        // unclickable when rateList is null or holds one entry.
        if (rateList != null && rateList.size() > 0) {
            ratePopup.showAtLocation(anchor, Gravity.RIGHT, 0, 0);
        }
    }

    /**
     * Plays one ad on the ad surface. It needs a first demand URL and skips ahead without one. The
     * URL gets demand playtype, http, tokens, program id and device code, plus the ad's first rate
     * when one is listed. playState changes to the group only here, after the surface has been
     * started.
     */
    private void playAdDemand(VideoDetail detail, String programId, STATE state) {
        if (detail.getDemand_url() == null || TextUtils.isEmpty((String) detail.getDemand_url().get(0))) {
            Toast.makeText(this, "广告播放地址不存在", 1).show();
            playNextAd();
            return;
        }
        String rate;
        if (detail.getRate_list() != null && detail.getRate_list().size() > 0) {
            rate = (String) detail.getRate_list().get(0);
        } else {
            rate = "normal";
        }
        Uri.Builder uriBuilder = Uri.parse((String) detail.getDemand_url().get(0)).buildUpon();
        uriBuilder.appendQueryParameter("playtype", "demand");
        uriBuilder.appendQueryParameter("protocol", "http");
        uriBuilder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        uriBuilder.appendQueryParameter("programid", programId);
        uriBuilder.appendQueryParameter("playtoken", detail.getPlay_token());
        uriBuilder.appendQueryParameter("verifycode", "" + AppConfig.deviceId);
        if (!rate.equals("normal")) {
            uriBuilder.appendQueryParameter("rate", rate);
        }
        String adPlayUrl = uriBuilder.build().toString();
        System.out.println("adPlayUrl:  " + adPlayUrl);
        hideRemindLoading();
        // Rotation restarts at the first URL for each ad; with more than one URL, message 2 is
        // posted after url_times[0] ms.
        adUrlIndex = 0;
        // Replaces the skip handler set in initViews for the duration of each ad.
        adTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳过广告：未登录先登录，非会员跳转开通会员
                if (AppConfig.loginState <= 0) {
                    Intent intent = new Intent(VideoView_TV_temp.this, LoginActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    adOffTime = adVideoSurface.getCurrentPosition() / 1000L;
                    adVideoSurface.stopPlayback();
                    if (!isVip) {
                        Intent intent = new Intent(VideoView_TV_temp.this, OrderVipActivity.class);
                        intent.putExtra("vodid", channelId);
                        intent.putExtra("name", "");
                        startActivity(intent);
                    } else {
                        playNextAd();
                    }
                }
            }
        });
        if (adList.list.get(adIndex).urls != null && adList.list.get(adIndex).urls.length > 1) {
            messageHandler.sendEmptyMessageDelayed(2, adList.list.get(adIndex).url_times[0]);
        }
        if (adVideoSurface.getVisibility() != View.VISIBLE) {
            adVideoSurface.setVisibility(View.VISIBLE);
        }
        // Mode 3 is the one used elsewhere for protocolType 0; ads always use it.
        adVideoSurface.setVideoURI(Uri.parse(adPlayUrl), 3);
        if (playState != state) {
            playState = state;
        }
        updateActionState();
    }

    /**
     * Clears the trial limit when the channel is purchased in any form, then asks for limit info.
     * A null reply shows the network remind; any other reply starts playback without its content
     * being read.
     */
    private void checkChannelPurchase(String id) {
        if (channelDetail.getIs_purchased() != 0) {
            System.out.println("已购买此频道，" + channelDetail.getIs_purchased());
            mediaController.setTrialLimit(false, 60);
        } else {
            System.out.println("未购买此频道， " + channelDetail.getIs_purchased());
        }
        ApiManager.getInstance().getChannelLimitInfo(id, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String txt) {
                if (txt == null) {
                    showRemindFragment(4);
                } else {
                    startPlayback();
                }
            }
        });
    }

    /**
     * One-button dialog with a title and text; its window background is made transparent so only
     * the inflated layout shows.
     */
    private void showLimitDialog(String title, String content) {
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(MobileApplication.instance).inflate(R.layout.dialog_limit_time, null);
        ((TextView) view.findViewById(R.id.dialog_content)).setText(content);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        view.findViewById(R.id.dialog_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Greys the push button out when unclickable and makes it white again when clickable.
     */
    private void setPushClickable(boolean clickable) {
        pushView.setClickable(clickable);
        pushView.setTextColor(Color.parseColor(clickable ? "#FFFFFF" : "#666666"));
    }

    /**
     * Loads the lookback event and starts it. initRate resets the rate from the event (true on
     * first play); skipAd bypasses ads when restarting after a rate change or a mid-roll.
     */
    private void loadEventDetail(final Boolean initRate, final boolean skipAd) {
        if (TextUtils.isEmpty(eventId)) {
            Toast.makeText(this, "eventid为空，请检查网络", 0).show();
            showErrorState(0);
        } else {
            ApiManager.getInstance().getEventInfo(eventId, 0, true, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String txt) {
                    if (txt != null) {
                        Gson gson = new Gson();
                        eventDetail = gson.fromJson(txt, EventDetail.class);
                        // On error onBackPressed runs and the response is not used further.
                        if (eventDetail == null || eventDetail.getRet() != 0) {
                            // 出错提示,并返回
                            Toast.makeText(VideoView_TV_temp.this, "没有发现该回看节目", 0).show();
                            onBackPressed();
                            return;
                        }

                        // With initRate, the first listed rate becomes current, or 'normal' when
                        // none are listed.
                        if (initRate) {
                            rateList = eventDetail.getRate_list();
                            currentRate = "normal";
                            if (rateList != null && rateList.size() > 0) {
                                currentRate = rateList.get(0);
                            }
                            updateRateText();
                        }

                        if (eventDetail.getMark_info() != null) {
                            // The mark_info string is turned into a JSON object by dropping its
                            // first nine characters, prefixing the quoted key mark_list and
                            // wrapping the result in braces; unparsable text leaves markInfo null.
                            String str1 = "\"mark_list\"" + eventDetail.getMark_info().substring(9);
                            String str = "{" + str1 + "}";
                            System.out.println("jsontext:" + str);
                            Gson gs = new Gson();
                            try {
                                markInfo = gs.fromJson(str, MarkInfo.class);
                            } catch (JsonSyntaxException e) {
                                markInfo = null;
                                Log.d(TAG, e.toString());
                            }
                        }

                        // No play token means no playback: a logged-out user (state below 0) gets
                        // the login prompt, anyone else the purchase remind. Ads are loaded when
                        // not skipped, when the 'video_ad' preference is 1 (the default) and when
                        // the event needs them.
                        if (TextUtils.isEmpty(eventDetail.getPlay_token())) {
                            if (AppConfig.loginState < 0) {
                                showRemindFragment(1);
                            } else {
                                showRemindFragment(3);
                            }
                        } else if (!skipAd && prefs.getInt("video_ad", 1) == 1 && eventDetail.getAd_needed() == 1) {
                            // 调用广告
                            loadAdList(false);
                        } else {
                            playLookback(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
                        }
                    } else {
                        Toast.makeText(VideoView_TV_temp.this, "没有发现该回看节目", 0).show();
                        showErrorState(1);
                    }
                }
            });
        }
    }

    /**
     * Starts the main player after a network-type check. Type 0 only toasts, type 4 plays at once,
     * and types 1 to 3 follow the 'nonwifiremind' preference. The lookback corner badge shows only
     * in mode 5.
     */
    private void playWithNetworkCheck(String url, int protocol) {
        if (playType == 5) {
            playbackCornerView.setVisibility(View.VISIBLE);
        } else {
            playbackCornerView.setVisibility(View.GONE);
        }

        int networkType = NetworkUtils.getNetworkType(this);
        Log.i(TAG, "getNetWorkType:  " + networkType);
        switch (networkType) {
            case 0:// 无网络连接
                Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
                break;
            case 1:
            case 2:
            case 3: {
                SharedPreferences prefs = getSharedPreferences(AppConfig.setKeyword, MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                int nonWifiRemind = prefs.getInt("nonwifiremind", 1);
                Boolean remind = prefs.getBoolean("isRemind", false);
                // nonwifiremind 1 always prompts, 0 prompts once and marks isRemind so the next
                // call plays, and any other value plays. Example: 0 with isRemind false prompts
                // and stores true, and the next call plays directly.
                if (nonWifiRemind != 1 && (nonWifiRemind != 0 || remind)) {
                    // 正常播放
                    if (protocol == 0) {
                        videoSurface.setVideoURI(Uri.parse(url), 3);
                    } else {
                        videoSurface.setVideoURI(Uri.parse(url), 4);
                    }
                    updateActionState();
                    break;
                }
                if (nonWifiRemind == 0) {
                    editor.putBoolean("isRemind", true).commit();
                }
                // The remind's button case 2 replays playUrl once the user accepts.
                showRemindFragment(2);
                break;
            }
            case 4:
                if (protocol == 0) {
                    videoSurface.setVideoURI(Uri.parse(url), 3);
                } else {
                    videoSurface.setVideoURI(Uri.parse(url), 4);
                }
                updateActionState();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the program's ad list. A failed call shows the network remind. A non-empty list sets
     * isVip, is sorted, marks ad positions on the controller and starts the pre-roll when the ad
     * at adIndex has insert_time '0'; without that, lookback plays directly. fromLogin is true
     * after a login started from the skip button.
     */
    private void loadAdList(final boolean fromLogin) {
        ApiManager.getInstance().getAdListByProgram(eventId, userLabel, AdListResp.class, new ServiceHelper.ResponseCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                AdListResp resp = (AdListResp) result;

                if (!success) {
                    showRemindFragment(4);
                } else if (resp != null && resp.list != null && resp.list.size() > 0) {
                    if (resp.is_vip == 1) {
                        isVip = true;
                    } else {
                        isVip = false;
                    }
                    adList = resp;
                    // 按照插入时间排序
                    adList.sortAdByInsertTime();
                    // 载入播放器广告标点
                    mediaController.setAdList(adList.list);
                    System.out.println("mVideoAdList.list.size:  " + adList.list.size());
                    System.out.println("currentAdIndex: " + adIndex);
                    System.out.println("adofftime: " + adOffTime);
                    // Only the ad at the current adIndex is checked, so a pre-roll starts only
                    // when that entry is in group '0'.
                    if (adList.list.get(adIndex).insert_time.equals("0")) {
                        String id = adList.list.get(adIndex).adid;
                        prepareAdView();
                        adBeforeShown = false;
                        loadAdDetail(STATE.ad_before, id);
                    } else if (playType == 5) {// 不具备前贴广告,直接播放回看节目
                        playLookback(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
                    }

                    // After login, a non-VIP user is sent to the VIP order screen and a VIP skips
                    // to the next ad.
                    if (fromLogin) {
                        if (!isVip) {// 重新加载广告后重新判断是否vip状态
                            Intent intent = new Intent(VideoView_TV_temp.this, OrderVipActivity.class);
                            intent.putExtra("vodid", channelId);
                            intent.putExtra("series_id", eventId);
                            intent.putExtra("type", playType);
                            intent.putExtra("name", "");
                            startActivity(intent);
                        } else {
                            playNextAd();
                        }
                    }
                } else if (!fromLogin && playType == 5) {
                    // With no ads at all, lookback plays directly unless this came from login.
                    playLookback(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
                }
            }
        });
    }

    /**
     * 判断当前是否有已连接的网络
     */
    public static boolean isNetworkConnected(Activity context) {
        // Returns true as soon as any network reports CONNECTED; every network's state and type is
        // printed while scanning.
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] nets = cm.getAllNetworkInfo();
            if (nets != null && nets.length > 0) {
                for (int i = 0; i < nets.length; i++) {
                    System.out.println(i + "===状态===" + nets[i].getState());
                    System.out.println(i + "===类型===" + nets[i].getTypeName());
                    if (nets[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
                return result;
            }
        }
        return result;
    }

    /**
     * True when the ad after adIndex exists and belongs to the same group: insert_time '0' for
     * pre-roll, '-1' for post-roll, and the current ad's own insert_time for mid-roll. Example:
     * pre-roll with insert times ['0','0','300'] gives true at index 0 and false at index 1.
     */
    private boolean hasNextAdOfType(STATE state) {
        boolean res;
        if (state == STATE.ad_before) {
            res = adIndex < adList.list.size() - 1 && adList.list.get(adIndex + 1).insert_time.equals("0");
        } else if (state == STATE.ad_after) {
            res = adIndex < adList.list.size() - 1 && adList.list.get(adIndex + 1).insert_time.equals("-1");
        } else if (state == STATE.ad_middle) {
            String insertTime = adList.list.get(adIndex).insert_time;
            res = adIndex < adList.list.size() - 1 && adList.list.get(adIndex + 1).insert_time.equals(insertTime);
        } else {
            res = false;
        }
        return res;
    }

    /**
     * 提示信息框
     */
    private void showRemindFragment(int type) {
        // Shows a remind overlay of the given type, reusing an existing RemindFragment through
        // setType. The controller is kept visible for 3600000 ms (one hour) while it is up.
        // commitAllowingStateLoss lets async callbacks call this after state is saved, and any
        // exception is only logged.
        if (type == 3 && AppConfig.loginState <= 0) {// 试看提示需要登录状态,未登录时改为登录提示
            type = 1;
        }

        try {
            if (!isFinishing()) {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
                remindContainer.setVisibility(View.VISIBLE);
                mediaController.showFor(3600000);
                RemindFragment fragment;
                if (!(f instanceof RemindFragment)) {
                    fragment = RemindFragment.newInstance(type);
                } else {
                    fragment = (RemindFragment) f;
                    fragment.setType(type);
                }
                fragment.listener = remindListener;
                getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, fragment).commitAllowingStateLoss();
            } else {
                Log.i(TAG, "VideoView_TV is finishing");
            }
        } catch (Exception e) {
            Log.i(TAG, "error massage:" + e.getMessage());
        }
    }

    /**
     * Replaces the video and list with the error layout. -1 means network, 1 data, and anything
     * else a server error; each kind toasts only once until loadChannelDetail clears the flags.
     */
    private void showErrorState(int dataErrType) {
        errorShown = true;
        errorLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
        findViewById(R.id.video_wrap).setVisibility(View.GONE);
        channelDescList.setVisibility(View.GONE);

        TextView errorTextView = (TextView) findViewById(R.id.error_msg);

        if (dataErrType == 1) {
            errorTextView.setText("数据异常，请稍后重试");
            pageStateLayout.setState(R.drawable.image_service_exception, "数据异常", true).show();
            if (!dataErrorToastShown) {
                showToast("数据访问异常");
                dataErrorToastShown = true;
            }
        } else if (dataErrType == -1) {
            errorTextView.setText("网络未连接，请稍后重试");
            pageStateLayout.setState(R.drawable.image_network_not_connection, "网络未连接", true).show();
            if (!networkErrorToastShown) {
                showToast("网络未连接，检查网络设置");
                networkErrorToastShown = true;
            }
        } else {
            errorTextView.setText("后台返回错误，请稍后重试");
            pageStateLayout.setState(R.drawable.image_server_return_false, "后台返回错误", true).show();
            if (!serverErrorToastShown) {
                serverErrorToastShown = true;
                showToast("页面后台返回错误");
            }
        }
    }

    /**
     * Restores the video and list and hides both error views; the refresh callers then re-run
     * initViews and onResume.
     */
    private void hideErrorState() {
        errorShown = false;
        findViewById(R.id.video_wrap).setVisibility(View.VISIBLE);
        channelDescList.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        findViewById(R.id.error_layout_buttom).setVisibility(View.GONE);
    }

    private void postPlayerAction(int actionCode) {
        if (playType == 1) {
            UserActionPoster.getInstance(this).reportPlaystate("0101", channelId, String.valueOf(actionCode),
                    protocolType == 0 ? "http" : "hls");
        } else if (playType == 4) {
            UserActionPoster.getInstance(this).reportPlaystate("0102", channelId, String.valueOf(actionCode),
                    protocolType == 0 ? "http" : "hls");
        } else {
            // Lookback reports '0103' with the event id and always http, so currentEvent must be
            // set; live uses '0101' and timeshift '0102' with the channel.
            UserActionPoster.getInstance(this).reportPlaystate("0103", currentEvent.getEvent_id(),
                    String.valueOf(actionCode), "http");
        }
    }

    /**
     * Central channel loader behind every channel change and retry. On ret 0 it reports the
     * pending start action and resets error toasts, rates, tokens and URLs. It then runs the
     * purchase check that leads to playback, loads the program list and shows name and poster. A
     * hidden channel only gets a tip, and failures still report the start action with blank names
     * before showing an error.
     */
    private void loadChannelDetail(final String id) {
        firstResume = true;
        firstResume = false;
        ApiManager.getInstance().getChannelInfo(id, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String txt) {
                if (txt != null) {
                    Gson gson = new Gson();
                    channelDetail = gson.fromJson(txt, ChannelDetail.class);
                    if (channelDetail.getRet() == 0) {
                        Log.i(TAG, "bb actioncollect: " + actionCollected + "  action_param: " + actionParam);
                        if (!actionCollected && actionParam != -1L) {
                            postUserAction(1, "" + actionParam, 0);// 收集信息
                            // Non-live modes without a current event leave the flag false, so
                            // loadEpgList reports once an event is known.
                            if (playType != 1 && currentEvent == null) {
                                actionCollected = false;
                            } else {
                                actionCollected = true;
                            }
                        }

                        dataErrorToastShown = false;
                        networkErrorToastShown = false;
                        serverErrorToastShown = false;
                        channelName = channelDetail.getChnl_name();
                        playToken = channelDetail.getPlay_token();

                        if (channelDetail.getIs_hide() == 0) {// 不处于隐藏状态
                            currentRate = "normal";
                            rateList = channelDetail.getRate_list();
                            if (rateList != null && rateList.size() > 0) {// 默认激活第一项
                                currentRate = rateList.get(0);
                            }
                            updateRateText();

                            if (!TextUtils.isEmpty(playToken)) {
                                // A missing or non-http first live URL only warns; loading
                                // continues.
                                if (channelDetail.getLivetv_url() == null
                                        || channelDetail.getLivetv_url().size() == 0
                                        || !((String) channelDetail.getLivetv_url().get(0)).startsWith("http")) {
                                    Toast.makeText(VideoView_TV_temp.this, "播放地址有误", 0).show();
                                }
                                // 缓存播放地址
                                livetvUrl = channelDetail.getLivetvUrlByPosition(1);
                                if (channelDetail.getIs_tstv() == 1) {
                                    tstvUrl = channelDetail.getTstvUrlByPosition(0);
                                } else {
                                    tstvUrl = null;
                                }
                            }

                            favoriteState = channelDetail.getIs_favorite() != 0;
                            refreshFavoriteView();
                            // checkChannelPurchase leads on to startPlayback, so playback begins
                            // from here on each successful load.
                            checkChannelPurchase(id);
                            loadEpgList();
                            channelNameView.setText(channelDetail.getChnl_name());
                            if (channelDetail.getPoster_list().getPostUrl() != null) {
                                Glide.with(posterView.getContext())
                                        .load(channelDetail.getPoster_list().getPostUrl())
                                        .into(posterView);
                            }
                        } else {
                            showTipDialog("频道已被隐藏，暂时无法播放！");
                        }
                    } else {
                        if (!actionCollected && actionParam != -1L) {
                            UserActionPoster.getInstance(VideoView_TV_temp.this).reportLive("http", "" + channelId,
                                    userLabel, "", "", "1", "" + actionParam, "0");
                            if (playType != 1 && currentEvent == null) {
                                actionCollected = false;
                            } else {
                                actionCollected = true;
                            }
                        }
                        showErrorState(0);
                        Log.i(TAG, txt);
                    }
                } else {
                    if (!actionCollected && actionParam != -1L) {
                        UserActionPoster.getInstance(VideoView_TV_temp.this).reportLive("http", "" + channelId,
                                userLabel, "", "", "1", "" + actionParam, "0");
                        if (playType != 1 && currentEvent == null) {
                            actionCollected = false;
                        } else {
                            actionCollected = true;
                        }
                    }
                    showRemindFragment(4);
                }
            }
        });
    }

    /**
     * Loads up to 20 channels recommended for this one, keeps the first list and shows its first
     * slice of three; action 29 carries the count '20'.
     */
    private void loadRecommend(String id) {
        ApiManager.getInstance().getRecommendById(id, 20, "1", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String txt) {
                if (txt != null) {
                    RecommendData list = new GsonBuilder().create().fromJson(txt, RecommendData.class);
                    if (list.getRecommendList() != null) {
                        recommendList = list.getListByIndex(0);
                        if (recommendAdapter != null) {
                            recommendIndex = 0;
                            recommendAdapter.updateItems(pickRecommendSlice());
                            postUserAction(29, "20", 0);
                        }
                    }
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, 2000);
        // Centered toast used for error and order messages.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Binds every view and listener, builds the controller and list, and fires three requests: the
     * lookback ad check, recommendations and server time. It runs from onCreate and again from
     * both error-refresh buttons, which then call onResume.
     */
    private void initViews() {
        System.out.println("VideoView_TV,initUI");

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        videoNameView = (TextView) findViewById(R.id.video_name);

        remindContainer = findViewById(R.id.remind_fragmentholder);
        remindContainer.setVisibility(View.INVISIBLE);

        channelInfoView = findViewById(R.id.channel_info);

        tipView = new TipView(this);

        // 底部控制条控件
        pushView = (TextView) findViewById(R.id.video_push);
        IconFont.applyToView(pushView);
        pushView.setOnClickListener(pushClickListener);

        shareView = (TextView) findViewById(R.id.video_share);
        IconFont.applyToView(shareView);
        shareView.setOnClickListener(shareClickListener);
        shareView.setVisibility(View.INVISIBLE);
        favoriteView = (TextView) findViewById(R.id.video_favorite);
        IconFont.applyToView(favoriteView);
        favoriteView.setOnClickListener(favoriteClickListener);

        rateView = (TextView) findViewById(R.id.video_rate);
        // Default label until updateRateText runs after a channel or event loads.
        rateView.setText("原画");
        rateView.setOnClickListener(rateClickListener);

        channelListView = (TextView) findViewById(R.id.video_channel_list);
        channelListView.setOnClickListener(channelListClickListener);

        screenShotView = (TextView) findViewById(R.id.video_screen_shot);
        IconFont.applyToView(screenShotView);
        screenShotView.setOnClickListener(screenShotClickListener);

        fullView = (TextView) findViewById(R.id.video_full);
        IconFont.applyToView(fullView);
        fullView.setOnClickListener(fullscreenClickListener);

        channelNameView = (TextView) findViewById(R.id.channel_name);
        channelFavoriteIconView = (TextView) findViewById(R.id.channel_favoriteicon);
        channelFavoriteTextView = (TextView) findViewById(R.id.channel_favoritetext);
        channelFavoriteLayout = findViewById(R.id.channel_favorite);
        channelFavoriteLayout.setOnClickListener(favoriteClickListener);
        channelDescList = (HFreeListView) findViewById(R.id.channel_desc);
        IconFont.applyToView(channelFavoriteIconView);
        fullscreenControlBar = findViewById(R.id.controller_top_fullscreen);
        portalScreenView = (TextView) findViewById(R.id.video_full_portalscreen);
        IconFont.applyToView(portalScreenView);
        portalScreenView.setOnClickListener(fullscreenClickListener);
        posterView = (ImageView) findViewById(R.id.channel_poster);
        videoSurface = (VideoSurface) findViewById(R.id.videoview_video);

        // 广告播放
        adVideoSurface = (VideoSurface) findViewById(R.id.ad_videoview_video);
        adVideoSurface.setDrawingCacheEnabled(false);
        adPauseSwitcher = (AdImageSwitcher) findViewById(R.id.ad_pause_switcher);
        vipImageView = (ImageView) findViewById(R.id.vip_image);
        adCloseView = (ImageView) findViewById(R.id.ad_close);
        angleView = (ImageView) findViewById(R.id.angle);
        // Lookback only: checks the position ad list. adFlag ends false only if every ad has an
        // insert_time other than 2, 1 or 0 and custom_type 1; the first ad failing that test
        // resets hint and stops the scan. Example: insert times '-1' and '300', both with
        // custom_type 1, give false.
        if (playType == 5) {
            // 回看节目启动时获取广告菜单
            ApiManager.getInstance().getAdList("3022", userLabel, AdListResp.class, new ServiceHelper.ResponseCallback() {
                @Override
                public void onResult(boolean success, Object result) {
                    AdListResp list1 = (AdListResp) result;
                    if (!success) {
                        Log.i(TAG, "check ad 404");
                    } else {
                        int hint = 0;
                        if (list1 != null && list1.list != null && list1.list.size() > 0) {
                            adFlag = true;
                            for (int i = 0; i < list1.list.size(); i++) {
                                if (!Arrays.asList(2, 1, 0).contains(Integer.parseInt(list1.list.get(i).insert_time))
                                        && list1.list.get(i).custom_type == 1) {
                                    hint = 1;
                                } else {
                                    hint = 0;
                                    break;
                                }
                            }
                            if (hint == 1) {
                                adFlag = false;// insert_time不在可选项之内，认定为验证未通过
                                Log.i(TAG, "adjudge tip");
                            }
                        }
                    }
                }
            });
        }

        adLayout = findViewById(R.id.ad_view);
        adTimeView = (TextView) findViewById(R.id.ad_time);
        adFullScreenView = (TextView) findViewById(R.id.ad_full_screen);
        IconFont.applyToView(adFullScreenView);
        adDetailView = (TextView) findViewById(R.id.ad_detail);
        adDetailView.setOnClickListener(adDetailClickListener);
        adVoiceView = (TextView) findViewById(R.id.ad_voice);
        IconFont.applyToView(adVoiceView);
        adVoiceView.setOnClickListener(adVoiceClickListener);
        adVoiceView.setTag("0");// 默认有声音
        adBackView = (TextView) findViewById(R.id.ad_back);
        IconFont.applyToView(adBackView); // 广告返回键
        adBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adFullScreenView.setOnClickListener(fullscreenClickListener);

        // Default skip handler, replaced by playAdDemand for each ad. Logged-out users go to login
        // with request code 1, which onActivityResult answers by reloading ads. Logged-in users
        // stop the ad; non-VIPs then open the order screen and VIPs move on.
        adTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adList != null && adList.list.size() != 0) {
                    if (AppConfig.loginState <= 0) {// 跳转登录界面
                        Intent intent = new Intent(VideoView_TV_temp.this, LoginActivity.class);
                        startActivityForResult(intent, 1);
                    } else {
                        adOffTime = adVideoSurface.getCurrentPosition() / 1000L;// 广告偏移时间
                        Log.i(TAG, "adOfftime:  " + adOffTime);
                        System.out.println("adSecond ,adOfftime:" + adOffTime);
                        adVideoSurface.stopPlayback();
                        if (!isVip) {
                            Intent intent = new Intent(VideoView_TV_temp.this, OrderVipActivity.class);
                            intent.putExtra("vodid", channelId);
                            intent.putExtra("name", "");
                            startActivity(intent);
                        } else {
                            playNextAd();
                        }
                    }
                }
            }
        });

        // Controller subclass: in timeshift with a known window end, once present time is within
        // 120000 ms (2 minutes) of server now (local ms minus the offset), it switches to live
        // instead of updating progress. Example: offset 5 s and local time L ms give a threshold
        // of L-125000.
        videoSurface.setMediaController(mediaController = new VideoControllerView(this,
                findViewById(R.id.video_controller), playType) {
            @Override
            protected int updateProgress() {
                int result = 0;
                if (playType == 4 && videoSurface.getEndTime() != 0L
                        && videoSurface.getPresentTime() >= System.currentTimeMillis() - timeOffsetSeconds * 1000L - 120000L) {
                    // 距离时移结束不足2分钟,追上直播
                    retryFlag = false;
                    playType = 1;
                    showAutoTipDialog("追上直播");
                    Log.i(playUrl, "追上直播");
                    playLive();
                } else {
                    result = super.updateProgress();
                }
                return result;
            }
        });

        mediaController.setLockButton((Button) findViewById(R.id.videoview_movie_lock));
        mediaController.setLoadingView(findViewById(R.id.videoview_movie_buffering));
        mediaController.setOsdViews((TextView) findViewById(R.id.videoview_movie_message_img), (TextView) findViewById(R.id.videoview_movie_message_text));
        // The controller reports seek, play, tap, trial end and other events to
        // channelSelectListener.
        mediaController.mListener = channelSelectListener;
        mediaController.setMode(VideoControllerView.MODE_LANDSCAPE);
        // Preview mode '1' is used for lookback and '2' otherwise.
        mediaController.mPreviewCallback = thumbnailPreview = new ThumbnailPreview((ImageView) findViewById(R.id.videoview_movie_iframe),
                (TextView) findViewById(R.id.videoview_movie_markinfo), playType == 5 ? "1" : "2");

        // 列表区域
        channelDescList.setVisibility(View.VISIBLE);
        // The list stacks a program header, program rows (at most five), a change-channel header
        // and the recommended channels.
        LoadingDialog adapter = new LoadingDialog();
        createHeader("节目单", "更多  ", adapter, 0);
        adapter.addAdapter(eventAdapter = new EventListAdapter(new ArrayList<EventListObject.EventListItem>()));
        recommendAdapter = new RecommendListAdapter(new ArrayList<RecommendData.RecommendInfo>());
        createHeader("换台", "换一批  ", adapter, 1);
        adapter.addAdapter(recommendAdapter);
        channelDescList.setAdapter(adapter);
        loadRecommend(channelId);

        // Server time arrives in milliseconds. Live and lookback then load the program list;
        // timeshift builds a synthetic current event and loads the channel.
        ApiManager.getInstance().getCurrentUtc(new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String t) {
                if (t != null) {
                    // 服务器返回毫秒,换算成秒
                    long value = Long.parseLong(t);
                    timeOffsetSeconds = TimeUtil.nowSeconds() - value / 1000;

                    Log.i(TAG, "websever : " + value + " local : " + System.currentTimeMillis() / 1000 + " ;"
                            + TimeUtil.nowSeconds());

                    if (playType == 1 || playType == 5) {
                        loadEpgList();// 获取当天的节目列表
                    } else if (playType == 4) {
                        // 判断时移时间范围
                        currentEvent = new EventListObject.EventListItem();

                        if (seekTime == null || seekTime.isEmpty()) {
                            seekTime = "0";
                        } else {
                            currentEvent.setStart_time(Long.parseLong(seekTime));
                            currentEvent.setEnd_time(Long.parseLong(seekTime) + 60 * 60);
                        }
                        // Without intent start and end times, the window is the last 55 minutes
                        // plus 5 minutes ahead; for example, now 10000 gives 6700 to 10300.
                        if (TextUtils.isEmpty(startTimeParam) || TextUtils.isEmpty(endTimeParam)) {
                            long stime = TimeUtil.nowSeconds() - 55 * 60;
                            currentEvent.setStart_time(stime);
                            currentEvent.setEnd_time(stime + 60 * 60);
                        } else {
                            currentEvent.setStart_time(Long.parseLong(startTimeParam));
                            currentEvent.setEnd_time(Long.parseLong(endTimeParam));
                        }
                        loadChannelDetail(channelId);
                    }
                }
            }
        });

        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        // Both refresh paths clear the error, rebuild the views and call onResume directly.
        findViewById(R.id.error_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorState();
                initViews();
                onResume();
            }
        });

        pageStateLayout = (PageStateLayout) findViewById(R.id.page_state);
        pageStateLayout.hide();
        pageStateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hideErrorState();
                initViews();
                onResume();
            }
        });

        IconFont.applyToView((TextView) findViewById(R.id.back));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        playbackCornerView = (ImageView) findViewById(R.id.playback_corner);
    }

    /**
     * Loads the channel's program list from startTimeParam (when all digits) or today's start, up
     * to tomorrow's start. It then picks currentEvent and reports any pending start action.
     */
    private void loadEpgList() {
        if (channelId != null) {
            long dayStart = TimeUtil.getDayStartSeconds(0);
            long startSeconds = !TextUtils.isEmpty(startTimeParam) && TextUtils.isDigitsOnly(startTimeParam) ? Long.parseLong(startTimeParam) : dayStart;
            final long endSeconds = TimeUtil.getDayStartSeconds(1);

            ApiManager.getInstance().getEventList(channelId, String.valueOf(startSeconds), String.valueOf(endSeconds), "",
                    new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String txt) {
                            if (txt != null) {
                                EventListObject object = new GsonBuilder().create().fromJson(txt, EventListObject.class);
                                List<EventListObject.EventListItem> eventItems = object.getEvent_list();
                                List<EventListObject.EventListItem> removeData = new ArrayList<EventListObject.EventListItem>();

                                // Live and timeshift keep only items not yet ended (status other
                                // than '-1') that start before the window end. eventItems is the
                                // response list itself, so the loop below sees the filtered items.
                                if ((playType == 1 || playType == 4) && eventItems != null) {// 直播移除已播节目及范围外节目
                                    for (EventListObject.EventListItem item : eventItems) {
                                        if (!item.getStatus().equals("-1") && item.getStart_time() <= endSeconds) {
                                            continue;
                                        }
                                        removeData.add(item);
                                    }
                                    eventItems.removeAll(removeData);
                                }

                                if (eventItems != null && eventItems.size() > 0) {
                                    // The adapter takes this list by reference and shows at most
                                    // five rows.
                                    eventAdapter.items = eventItems;
                                    eventAdapter.notifyDataSetChanged();
                                    Boolean checkPurchaseFlag = false;

                                    // 事件ID为空时，取第一个
                                    if (TextUtils.isEmpty(eventId) && playType == 5) {
                                        // Lookback opened without an event starts the first listed
                                        // program; if that program is on air (status '0') the mode
                                        // becomes live, and the purchase check then starts
                                        // playback.
                                        eventId = eventItems.get(0).getEvent_id();
                                        if (eventItems.get(0).getStatus().equals("0")) {
                                            playType = 1;
                                        }
                                        checkPurchaseFlag = true;
                                    }

                                    for (EventListObject.EventListItem item : object.getEvent_list()) {
                                        if (playType == 1 || playType == 4) {
                                            // Live and timeshift follow the on-air program and
                                            // copy its id to eventId and ActionParams; lookback
                                            // matches the stored eventId.
                                            if (item.getStatus().equals("0")) {
                                                currentEvent = item;
                                                eventId = currentEvent.getEvent_id();
                                                mediaController.mEventItem = currentEvent;
                                                ActionParams.secondaryId = eventId;
                                                break;
                                            }
                                        } else if (playType == 5) {
                                            if (item.getEvent_id().equals(eventId)) {
                                                currentEvent = item;
                                                mediaController.mEventItem = currentEvent;
                                                break;
                                            }
                                        }
                                    }
                                    if (checkPurchaseFlag) {
                                        checkChannelPurchase(channelId);
                                    }
                                } else if (playType == 5) {
                                    Toast.makeText(VideoView_TV_temp.this, "获取频道节目信息失败", Toast.LENGTH_SHORT).show();
                                } else if (playType == 4) {
                                    Log.d(TAG, "get pf info failed");
                                }
                            }

                            // The start action waits for a current event in non-live modes; it is
                            // sent here once and marked collected.
                            if (!actionCollected && currentEvent != null && actionParam != -1L) {
                                postUserAction(1, "" + actionParam, 0);
                                actionCollected = true;
                            }
                            // Runs on every reply, even a null one, so ActionParams follow the
                            // latest mode.
                            updateActionState();
                        }
                    });
        }
    }

    /**
     * Moves to the next ad of the same group, or ends the group. Pre-roll end marks adBeforeShown
     * and starts lookback. Post-roll end calls finishAdAndResume and resets adIndex. Mid-roll end
     * resumes the paused content and, in lookback, reloads the event without ads so it resumes at
     * resumeOffset.
     */
    final void playNextAd() {
        System.out.println("adplayer,onCompletion:" + playState);
        if (hasNextAdOfType(playState)) {
            String id = adList.list.get(adIndex + 1).adid;
            adIndex++;
            loadAdDetail(playState, id);
        } else {
            hideAdView();
            if (playState == STATE.ad_before) {
                adBeforeShown = true;
                if (playType == 5) {
                    playLookback(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
                }
            }
            if (playState == STATE.ad_after) {
                finishAdAndResume();
                adIndex = 0;
            }
            if (playState == STATE.ad_middle) {
                mediaController.togglePlayback();
                if (playType == 5) {
                    loadEventDetail(false, true);
                }
            }
        }
    }

    /**
     * Maps the rate key to its label; unknown keys keep the old text. With fewer than two rates
     * the button is unclickable and grey.
     */
    private void updateRateText() {
        // 根据码率更新显示文本
        if (currentRate.equals("shd")) {
            rateView.setText("超清");
        }
        if (currentRate.equals("hd")) {
            rateView.setText("高清");
        }
        if (currentRate.equals("sd")) {
            rateView.setText("标清");
        }
        if (currentRate.equals("ld")) {
            rateView.setText("流畅");
        }
        if (currentRate.equals("normal")) {
            rateView.setText("原画");
        }

        if (rateList == null || rateList.size() == 0 || rateList.size() == 1) {
            rateView.setClickable(false);
            rateView.setTextColor(getResources().getColor(R.color.gray_textcolor));
        } else {
            rateView.setClickable(true);
        }
    }

    /**
     * Returns to the content surface: clears the label, stops and hides the ad surface, and
     * removes pending countdown (0) and URL rotation (2) messages.
     */
    final void hideAdView() {
        adTimeView.setText("");
        if (adLayout.getVisibility() == View.VISIBLE) {
            adLayout.setVisibility(View.GONE);
        }
        // 隐藏广告播放器,显示正常播放界面
        if (videoSurface.getVisibility() != View.VISIBLE) {
            videoSurface.setVisibility(View.VISIBLE);
        }
        adVideoSurface.stopPlayback();
        if (adVideoSurface.getVisibility() != View.GONE) {
            adVideoSurface.setVisibility(View.GONE);
        }
        // 移除广告定时任务
        messageHandler.removeMessages(0);
        messageHandler.removeMessages(2);
    }

    /**
     * Offers the timeshift package. executePendingTransactions commits the dialog's show at once,
     * before the static setters fill its texts. Result 102 resumes the paused player; 104 fetches
     * price info for eventId and opens FeeListActivity.
     */
    final void showBuyTimeshiftDialog() {
        MessageDialog.create(100).show(getSupportFragmentManager(), "buy ts");
        getSupportFragmentManager().executePendingTransactions();
        MessageDialog.setButtonTexts("本频道暂未购买时移套餐，是否立即购买？", "暂不处理", "", "立即购买");
        MessageDialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
        MessageDialog.setResultListener(new DialogCallback() {
            @Override
            public void onDialogResult(int result) {
                if (result == 102) {
                    if (videoSurface != null && mediaController != null) {
                        mediaController.togglePlayback();
                    }
                } else if (result == 104) {// 立即订购
                    String url = AppConfig.slaveUrl + "feemanager/ordermanager/get_price_info?"
                            + "accesstoken=" + AppConfig.accessToken + "&programid=" + eventId + "&programtype=3";
                    JSONApiHelper.callJSONAPI(VideoView_TV_temp.this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String txt) {
                            if (txt != null) {
                                System.out.println("get_price_info:" + txt);
                                PriceInfoObject object = new Gson().fromJson(txt, PriceInfoObject.class);
                                if (object == null) {
                                    Toast.makeText(VideoView_TV_temp.this, "未获取到套餐信息", 0).show();
                                } else {
                                    Intent intent = new Intent(VideoView_TV_temp.this, FeeListActivity.class);
                                    intent.putExtra("pay_response", object);
                                    intent.putExtra("vodid", eventId);
                                    intent.putExtra("type", 0);
                                    intent.putExtra("name", channelDetail.getChnl_name());
                                    startActivity(intent);
                                }
                            } else {
                                Toast.makeText(VideoView_TV_temp.this, "获取套餐信息失败", 0).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies the mode into the static ActionParams: 1 live, 2 timeshift, 3 lookback. Lookback also
     * stores the event start as the third id when an event is known.
     */
    private void updateActionState() {
        if (playType == 1) {
            ActionParams.mode = 1;
            ActionParams.primaryId = channelId;
            ActionParams.secondaryId = eventId;
        } else if (playType == 4) {
            ActionParams.mode = 2;
            ActionParams.primaryId = channelId;
            ActionParams.secondaryId = eventId;
        } else {
            ActionParams.mode = 3;
            ActionParams.primaryId = channelId;
            if (currentEvent != null) {
                ActionParams.secondaryId = eventId;
                ActionParams.tertiaryId = "" + currentEvent.getStart_time();
            }
        }
    }

    // 根据播放类型开始播放
    private void startPlayback() {
        if (playType == 1) {
            playLive();
        } else if (playType == 4) {
            // Timeshift needs is_purchased 2; lower values get the purchase dialog instead.
            if (channelDetail.getIs_purchased() == 2) {
                playTimeshift();
            } else {
                showBuyTimeshiftDialog();
            }
        } else if (playType == 5) {
            loadEventDetail(true, false);
        }
    }

    /**
     * 片尾广告播放结束后的跳转逻辑
     */
    private void finishAdAndResume() {
        // Runs after content or the post-roll. Timeshift reloads the channel as live. Lookback
        // moves startTimeParam to the event's end and clears eventId, so loadEpgList picks the
        // first program from there and plays it, or goes live if it is on air. Live does nothing.
        if (playType != 1) {
            if (playType == 4) {
                playType = 1;
                loadChannelDetail(channelId);
            } else if (playType == 5) {
                startTimeParam = "" + eventDetail.getEnd_time();
                eventId = "";
                loadEpgList();
            }
        }
    }

    /**
     * Removes the loading overlay only when it is the PlayLoadingFragment and is shown, then hides
     * the controller.
     */
    private void hideRemindLoading() {// 隐藏加载提示框
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        if (f instanceof PlayLoadingFragment && remindContainer.getVisibility() == View.VISIBLE) {
            getSupportFragmentManager().beginTransaction().remove(f);
            remindContainer.setVisibility(View.INVISIBLE);
            mediaController.hide();
        }
    }

    /**
     * Readies the ad surface. It stops any ad and sets a prepared listener that starts the ad and
     * sends message 0 to begin the countdown, plus a toast-only error listener. Lookback shows the
     * event name, with its episode index when event_idx has at least eight characters. The content
     * surface becomes INVISIBLE, and the VIP badge shows for a logged-in VIP.
     */
    private void prepareAdView() {
        // 在播放前停止原先播放实例
        if (adVideoSurface != null) {
            adVideoSurface.stopPlayback();
        }

        adVideoSurface.setOnPreparedListener(new MediaPlayerEvents.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayerEvents adplayer) {
                // 开始播放广告并启动倒计时
                adVideoSurface.start();
                messageHandler.sendEmptyMessage(0);
            }
        });
        adVideoSurface.setOnErrorListener(new MediaPlayerEvents.ErrorListener() {
            @Override
            public boolean onError(int what, int extra) {
                Toast.makeText(VideoView_TV_temp.this, "广告播放错误", Toast.LENGTH_LONG).show();
                return false;
            }
        });

        if (playType == 5) {
            if (eventDetail.getEvent_idx().length() >= 8) {
                ((TextView) findViewById(R.id.ad_name)).setText(eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx());
            } else {
                ((TextView) findViewById(R.id.ad_name)).setText(eventDetail.getEvent_name());
            }
        }

        if (videoSurface.getVisibility() == View.VISIBLE) {
            videoSurface.setVisibility(View.INVISIBLE);
        }
        if (adLayout.getVisibility() != View.VISIBLE) {
            adLayout.setVisibility(View.VISIBLE);
        }
        if (isVip && AppConfig.loginState > 0) {
            vipImageView.setVisibility(View.VISIBLE);
        } else {
            vipImageView.setVisibility(View.GONE);
        }
        if (adVideoSurface.getVisibility() != View.VISIBLE) {
            adVideoSurface.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void showLoginRequired() {
        MessageDialog.create(104).show(getSupportFragmentManager(), "videoview");
    }

    /**
     * 切换到横屏
     */
    final void applyOrientation(int lockMode) {
        // Switches to the given landscape mode unless the error page is up: fullscreen flag,
        // orientation, landscape controller, and the video container and surface stretched to
        // match the parent.
        if (!errorShown) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(lockMode);
            orientationMode = lockMode;
            mediaController.setMode(VideoControllerView.MODE_LANDSCAPE);
            channelInfoView.setVisibility(View.GONE);

            View v = findViewById(R.id.video_wrap);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            v.setLayoutParams(params);

            ViewGroup.LayoutParams surfaceParams = videoSurface.getLayoutParams();
            surfaceParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoSurface.setLayoutParams(surfaceParams);
            adFullScreenView.setText(getResources().getString(R.string.icon_videoview_to_portalscreen));

            // For content, the controller's timeout restarts, and is held for 36000 ms if a remind
            // is showing; during ads the controller stays hidden and the ad back button appears.
            if (playState == STATE.movie) {
                mediaController.hide();
                mediaController.showWithTimeout();
                if (remindContainer.getVisibility() == View.VISIBLE) {
                    mediaController.showFor(36000);
                }
            } else {
                mediaController.hide();
                adBackView.setVisibility(View.VISIBLE);
            }

            // Landscape-only controls (top bar, rate, push) appear and the portrait fullscreen
            // button hides.
            portalScreenView.setVisibility(View.GONE);
            fullView.setVisibility(View.VISIBLE);
            fullscreenControlBar.setVisibility(View.VISIBLE);
            rateView.setVisibility(View.VISIBLE);
            pushView.setVisibility(View.VISIBLE);
        }
    }

    public final void showTipDialog(String msg) {
        MessageDialog.createWithMessage(105, msg).show(getSupportFragmentManager(), "tipDialog");
    }

    /**
     * Builds the lookback URL with the event's start and end in compact form, tokens and rate,
     * then plays it or asks for login. Marks go to the controller only when markInfo has entries,
     * with duration end minus start and the event start as base time.
     */
    final void playLookback(String url, String ptoken) {
        playUrl = url;
        long startTime = eventDetail.getStart_time();
        long endTime = eventDetail.getEnd_time();
        Uri.Builder uriBuilder = Uri.parse(playUrl).buildUpon();
        uriBuilder.appendQueryParameter("playtype", "lookback");
        if (protocolType == 0) {
            uriBuilder.appendQueryParameter("protocol", "http");
        } else {
            uriBuilder.appendQueryParameter("protocol", "hls");
        }
        uriBuilder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(startTime));
        uriBuilder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(endTime));
        uriBuilder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        uriBuilder.appendQueryParameter("programid", eventId);
        uriBuilder.appendQueryParameter("playtoken", ptoken);
        if (!currentRate.equals("normal") && !currentRate.equals("org")) {// 当码率不为默认时，添加参数
            uriBuilder.appendQueryParameter("rate", currentRate);
        }
        uriBuilder.appendQueryParameter("verifycode", "" + AppConfig.deviceId);
        playUrl = uriBuilder.build().toString();
        System.out.println("BACKTV,playurl: " + playUrl);

        if (AppConfig.loginState < 0) {
            showRemindFragment(1);
        } else {
            playWithNetworkCheck(playUrl, protocolType);
        }

        if (markInfo != null && markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
            mediaController.setMarkInfo(markInfo, eventDetail.getEnd_time() - eventDetail.getStart_time(), eventDetail.getStart_time());
            mediaController.baseTime = eventDetail.getStart_time();
            thumbnailPreview.markInfo = markInfo;
        }
        thumbnailPreview.setEvent(eventDetail);
        videoNameView.setText(eventDetail.getEvent_name());
    }

    // 从推荐列表中循环取出下一批(3个)
    final List<RecommendData.RecommendInfo> pickRecommendSlice() {
        // Returns the next three recommendations from recommendIndex, wrapping around; with three
        // or fewer entries it returns an empty list. Example: five entries and index 4 give items
        // 4, 0 and 1 and leave the index at 2.
        List<RecommendData.RecommendInfo> res;
        if (recommendList != null && recommendList.size() > 3) {
            res = new ArrayList<RecommendData.RecommendInfo>();
            while (true) {
                if (recommendIndex >= recommendList.size() && recommendList.size() > 3) {
                    recommendIndex = 0;
                }
                if (res.size() == 3 || res.size() == recommendList.size()) {
                    return res;
                }
                res.add(recommendList.get(recommendIndex));
                recommendIndex++;
            }
        }
        res = new ArrayList<RecommendData.RecommendInfo>();
        return res;
    }

    public final void showAutoTipDialog(String msg) {
        MessageDialog.createWithMessage(106, msg).show(getSupportFragmentManager(), "autotipDialog");
    }

    /**
     * Filled heart in the theme colour for a favorite; otherwise an outline heart in grey or
     * white. Both the info bar and the controller are updated.
     */
    final void refreshFavoriteView() {
        if (favoriteState) {
            channelFavoriteIconView.setText(R.string.icon_love);
            channelFavoriteIconView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
            channelFavoriteTextView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
            favoriteView.setText(R.string.icon_love);
            favoriteView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
        } else {
            channelFavoriteIconView.setText(R.string.icon_love2);
            channelFavoriteIconView.setTextColor(getResources().getColor(R.color.color_6));
            channelFavoriteTextView.setTextColor(getResources().getColor(R.color.gray_textcolor));
            favoriteView.setText(R.string.icon_love2);
            favoriteView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Back to portrait unless the controller is locked or dragging. It restores the fixed video
     * height, dismisses every visible dialog fragment and hides landscape-only controls. It also
     * refreshes the program list after a landscape channel change and hides the pause ad.
     */
    final void restorePortrait() {
        if (mediaController.locked || mediaController.dragging) {
            return;
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        mediaController.setMode(VideoControllerView.MODE_PORTAL);
        channelInfoView.setVisibility(View.VISIBLE);

        View v = findViewById(R.id.video_wrap);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.frag_sub_program_list_video_height);
        v.setLayoutParams(params);
        adFullScreenView.setText(getResources().getString(R.string.icon_videoview_to_fullscreen));

        if (playState == STATE.movie) {
            mediaController.hide();
            mediaController.showWithTimeout();
        } else {
            mediaController.hide();
            adBackView.setVisibility(View.GONE);
        }
        if (getSupportFragmentManager().getFragments() != null) {
            int size = getSupportFragmentManager().getFragments().size();
            System.out.println("DialogFragmentsize:" + size);
            for (int i = 0; i < size; i++) {
                Fragment f = (Fragment) getSupportFragmentManager().getFragments().get(i);
                if (f != null && f instanceof DialogFragment) {
                    DialogFragment df = (DialogFragment) f;
                    if (df != null && df.isVisible()) {
                        df.dismiss();
                        System.out.println("count:" + i + "   tag:" + df.getTag());
                    }
                }
            }
        }

        portalScreenView.setVisibility(View.VISIBLE);
        fullView.setVisibility(View.GONE);
        fullscreenControlBar.setVisibility(View.GONE);
        rateView.setVisibility(View.GONE);
        pushView.setVisibility(View.GONE);

        if (eventAdapter != null && needRefreshFlag) {// 横屏切换频道后刷新节目单
            loadEpgList();
        }
        needRefreshFlag = false;

        if (adPauseSwitcher.getVisibility() == View.VISIBLE) {
            adPauseSwitcher.setVisibility(View.GONE);
            adCloseView.setVisibility(View.GONE);
            angleView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the live URL from the channel's first live address and plays it; an empty address
     * plays nothing. The surface is released first, and logged-out users (state below 0) get the
     * login prompt instead.
     */
    final void playLive() {
        playUrl = channelDetail.getLivetvUrlByPosition(0);
        if (!TextUtils.isEmpty(playUrl)) {
            Uri.Builder uriBuilder = Uri.parse(playUrl).buildUpon();
            uriBuilder.appendQueryParameter("playtype", "live");
            if (protocolType == 0) {
                uriBuilder.appendQueryParameter("protocol", "http");
            } else {
                uriBuilder.appendQueryParameter("protocol", "hls");
            }
            uriBuilder.appendQueryParameter("accesstoken", AppConfig.accessToken);
            uriBuilder.appendQueryParameter("programid", channelId);
            // In the controller's try-watch state, a fixed token literal goes in place of
            // playToken.
            uriBuilder.appendQueryParameter("playtoken", mediaController.tryWatch ? "ABCDEFGH" : playToken);
            if (!currentRate.equals("normal") && !currentRate.equals("org")) {// 当码率不为默认时，添加参数
                uriBuilder.appendQueryParameter("rate", currentRate);
            }
            uriBuilder.appendQueryParameter("verifycode", "" + AppConfig.deviceId);
            playUrl = uriBuilder.build().toString();

            mediaController.setVideoType(1);
            thumbnailPreview.setChannel(channelDetail);
            Log.i(TAG, "playUrl:" + playUrl);
            if (videoSurface != null) {
                videoSurface.release();
            }

            videoNameView.setText(channelDetail.getChnl_name());
            if (AppConfig.loginState < 0) {// 用户未登录，则显示登录
                showRemindFragment(1);
            } else {
                playWithNetworkCheck(playUrl, protocolType);
            }
        }
    }

    /**
     * Builds the timeshift URL and plays it. The window comes from the intent times when
     * timeshiftFlag is false and both are set; otherwise it comes from currentEvent.
     */
    final void playTimeshift() {
        playUrl = tstvUrl;
        if (TextUtils.isEmpty(playUrl)) {
            showTipDialog("频道暂不支持时移播放！");
        } else {
            Uri.Builder uriBuilder = Uri.parse(playUrl).buildUpon();
            if (!timeshiftFlag && !TextUtils.isEmpty(startTimeParam) && !TextUtils.isEmpty(endTimeParam)) {
                // A '0' start time is passed raw along with the raw end time; other values are
                // epoch seconds formatted compactly.
                if (startTimeParam.equals("0")) {
                    uriBuilder.appendQueryParameter("starttime", startTimeParam);
                    uriBuilder.appendQueryParameter("endtime", endTimeParam);
                } else {
                    uriBuilder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(Long.parseLong(startTimeParam)));
                    uriBuilder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(Long.parseLong(endTimeParam)));
                }
            } else if (limitItem == null) {// 没有限制的话就是用户的时移
                uriBuilder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(currentEvent.getStart_time()));
                uriBuilder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(currentEvent.getEnd_time()));
            } else { // 判断当前节目时间是否小于限制时间
                // The prepared listener seeks by seekTime, so the start is not moved by it here.
                long limitTime = Long.valueOf(limitItem.getEnd_time());
                if (currentEvent.getStart_time() >= limitTime) {
                    uriBuilder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(currentEvent.getStart_time()));
                    uriBuilder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(currentEvent.getEnd_time()));
                } else {
                    Long.valueOf(limitItem.getEnd_time()).longValue();
                    uriBuilder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(currentEvent.getStart_time()));
                    uriBuilder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(currentEvent.getEnd_time()));
                }
            }
            uriBuilder.appendQueryParameter("playtype", "timeshift");
            uriBuilder.appendQueryParameter("accesstoken", AppConfig.accessToken);
            uriBuilder.appendQueryParameter("playtoken", playToken);
            if (protocolType == 0) {
                uriBuilder.appendQueryParameter("protocol", "http");
            } else {
                uriBuilder.appendQueryParameter("protocol", "hls");
            }
            uriBuilder.appendQueryParameter("programid", channelId);
            if (!currentRate.equals("normal")) {// 当码率不为默认时，添加参数
                uriBuilder.appendQueryParameter("rate", currentRate);
            }
            uriBuilder.appendQueryParameter("verifycode", "" + AppConfig.deviceId);
            playUrl = uriBuilder.build().toString();
            Log.i(TAG, "TSTV,playurl: " + playUrl);

            mediaController.setVideoType(4);
            thumbnailPreview.setChannel(channelDetail);
            if (videoSurface != null) {
                videoSurface.release();
            }
            videoNameView.setText(channelDetail.getChnl_name());
            if (AppConfig.loginState < 0) {// 用户未登录,显示登录提示
                showRemindFragment(1);
            } else {
                playWithNetworkCheck(playUrl, protocolType);
            }
        }
    }

    /**
     * On result code 1, a logged-in user reloads ads with fromLogin. Otherwise, with the pre-roll
     * done, the mid-roll adId is replayed and the super call is skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            if (AppConfig.loginState > 0) {
                loadAdList(true);// 登录成功，重新加载广告
            } else if (adBeforeShown) {
                loadAdDetail(STATE.ad_middle, adId);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait, but not while dragging. In portrait, when the
        // intent's 'home' extra is false, the main screen is launched on a cleared task before
        // finishing.
        if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (!mediaController.dragging) {
                restorePortrait();
            }
        } else {
            if (!getIntent().getBooleanExtra("home", true)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            super.onBackPressed();
        }
    }

    /**
     * Reads mode, ids, times, seek offset, shift type, action parameter and label from the intent
     * before any view is built. 'finish' (default true) makes this the only entry in
     * ActivityStack. Background music stops.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra("finish", true)) {
            ActivityStack.clear();
            ActivityStack.push(this);
        }

        MusicService.stop(this);

        playType = getIntent().getIntExtra("type", 1);
        channelId = getIntent().getStringExtra("channelid");
        eventId = getIntent().getStringExtra("eventid");
        startTimeParam = getIntent().getStringExtra("starttime");
        endTimeParam = getIntent().getStringExtra("endtime");
        seekTime = getIntent().getStringExtra("seektime");
        shiftType = getIntent().getIntExtra("shifttype", 0);
        actionParam = getIntent().getLongExtra("action_param", -1L);
        userLabel = getIntent().getStringExtra("label");
        // The layout must be set before initViews looks up views.
        setContentView(R.layout.activity_video_view_tv);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new OrientationListener(gestureCallback);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // prefs must exist before loadEventDetail and refreshOrderList read it.
        prefs = getSharedPreferences(AppConfig.setKeyword, MODE_PRIVATE);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.pop(this);
    }

    /**
     * Saves positions and stops playback. Ads keep adOffTime if it is not already set, and
     * timeshift stores seconds since the window start as seekTime. Lookback keeps an existing
     * resumeOffset (e.g. from a mid-roll) and otherwise records the position. Then ActionParams is
     * reset and action 19 ends the session.
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        // Receiver and sensor are registered in onResume, so they pair with these calls.
        unregisterReceiver(networkReceiver);
        sensorManager.unregisterListener(orientationListener);

        if (playState != STATE.movie && adList != null && adList.list != null && adList.list.size() > adIndex) {
            Integer.parseInt(adList.list.get(adIndex).insert_time);
            if (adVideoSurface != null && adOffTime == 0L) {
                adOffTime = adVideoSurface.getCurrentPosition() / 1000L;
            }
        } else {
            videoSurface.getCurrentPosition();
        }

        if (playType == 4) {
            seekTime = "" + (videoSurface.getPresentTime() - videoSurface.getStartTime()) / 1000L;
        }
        if (playType == 5) {
            long offset = videoSurface.getCurrentPosition() / 1000L;
            if (resumeOffset == 0L) {
                resumeOffset = offset;
            }
        }

        // Stopping here means onResume and onResumeFragments must start playback again from the
        // saved positions.
        videoSurface.stopPlayback();
        ActionParams.reset();
        super.onPause();
        postUserAction(19, null, 7);
    }

    /**
     * Re-attaches player listeners, reads the protocol preference, registers the sensor and
     * network receiver, re-applies the current orientation's layout and shows the loading overlay.
     * Playback itself starts from onResumeFragments.
     */
    @Override
    protected void onResume() {
        NetworkInfo activeNetInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network shows the network error page.
        if (activeNetInfo == null) {
            showErrorState(-1);
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            "cmnet".equalsIgnoreCase(activeNetInfo.getExtraInfo());
        }
        firstResume = true;
        Log.i(TAG, "onResume ,, action_param: " + actionParam);
        videoSurface.setOnPreparedListener(preparedListener);
        videoSurface.setOnErrorListener(errorListener);
        videoSurface.setOnCompletionListener(completionListener);
        protocolType = prefs.getInt("playstyles", 0);
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            restorePortrait();
        } else {
            applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // 显示播放加载框
        getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        // The loading overlay stays until hideRemindLoading removes it, for example when an ad
        // starts or after two taps.
        remindContainer.setVisibility(View.VISIBLE);
        mediaController.hide();
        PlayLoadingFragment f = new PlayLoadingFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, f).commitAllowingStateLoss();
        connectedFlag = true;

        ActionParams.active = true;
        // A start report is sent on each resume when an action parameter exists.
        if (actionParam != -1L) {
            postUserAction(1, "" + actionParam, 0);
        }

        // With no channel loaded yet, or no event in a non-live mode, the start action is kept
        // pending.
        if (channelDetail == null) {
            actionCollected = false;
        }

        if (playType != 1 && currentEvent == null) {
            actionCollected = false;
        }
        super.onResume();
    }

    /**
     * Resumes any ad in progress by the group of the ad at adIndex, then reloads the channel in
     * either case. Pre-roll replays only if not yet shown and post-roll always replays; mid-roll
     * shows the countdown label and replays adId when set.
     */
    @Override
    protected void onResumeFragments() {// 进行广告的内容确认加载
        Log.i(TAG, "onResumeFragments");
        super.onResumeFragments();

        if (playbackCornerView != null) {
            playbackCornerView.setVisibility(View.GONE);
        }
        if (adList != null && adList.list.size() > 0) {
            AdListResp.AdItem adItem = adList.list.get(adIndex);
            if (adItem.insert_time.equals("0")) {// 前贴广告
                if (!adBeforeShown) {
                    String id = adList.list.get(adIndex).adid;
                    adBeforeShown = false;
                    loadAdDetail(STATE.ad_before, id);
                }
            } else if (adItem.insert_time.equals("-1")) {// 后贴广告
                String id = adList.list.get(adIndex).adid;
                loadAdDetail(STATE.ad_after, id);
            } else {// 中间广告
                adTimeView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(adId)) {
                    loadAdDetail(STATE.ad_middle, adId);
                }
            }
            loadChannelDetail(channelId);
        } else {
            loadChannelDetail(channelId);
        }
    }

    /**
     * Touch gestures on the player. The first move past touchSlop fixes the mode: horizontal drags
     * seek (live: mode 4, leftward only; timeshift and lookback: mode 1), and vertical ones adjust
     * brightness left of half the threshold width and volume right of it. Later moves apply
     * deltas, lifting ends the gesture, and the event is always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Width used for the left/right split: pendingCountA in portrait, pendingCountB otherwise.
        int threshold = AppConfig.pendingCountA;
        if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            threshold = AppConfig.pendingCountB;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (gestureMode != 0) {
                    mediaController.endGesture(gestureMode);
                }
                gestureMode = 0;
                break;
            case MotionEvent.ACTION_MOVE: {
                float touchDeltaX = event.getX() - touchDownX;
                float touchDeltaY = event.getY() - touchDownY;
                if (!(Math.abs(touchDeltaX) > touchSlop) && !(Math.abs(touchDeltaY) > touchSlop)) {
                    break;
                }
                if (gestureMode == 0) {// 进入手势识别
                    if (Math.abs(touchDeltaX) >= Math.abs(touchDeltaY)) {
                        if (playType == 1) {
                            gestureMode = 4;
                        }
                        if (playType == 4 || playType == 5) {
                            gestureMode = 1;
                        }
                    } else if (touchDownX < threshold / 2) {// 左面
                        gestureMode = 2;
                    } else {// 右面
                        gestureMode = 3;
                    }
                    // The key hint shows for leftward moves in live and for any move in timeshift
                    // and lookback.
                    if ((playType == 1 && touchDeltaX < 0.0F) || playType == 4 || playType == 5) {
                        mediaController.showKeyHint(gestureMode);
                    }
                    break;// 第一次只负责进行模式的定位
                }
                // Seeks by the horizontal delta divided by 5; for example, 100 px gives 20.
                if (gestureMode == 1) {
                    mediaController.seekByPercent(touchDeltaX / 5.0F);
                    break;
                }
                if (gestureMode == 2) {
                    // Upward drags give positive changes: 200 px up with pendingCountA 1000 gives
                    // brightness +0.2 and volume +0.3.
                    float delta = -touchDeltaY / AppConfig.pendingCountA;
                    mediaController.adjustBrightness(delta);
                    break;
                }
                if (gestureMode == 3) {
                    float delta = (float) (-1.5 * touchDeltaY / AppConfig.pendingCountA);
                    mediaController.adjustVolume(delta);
                    break;
                }
                // Live seeks only on leftward deltas.
                if (gestureMode == 4 && touchDeltaX < 0.0F) {
                    mediaController.seekByPercent(touchDeltaX / 5.0F);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Program rows below the video: at most five, each inflated fresh. Status '0' is on air, '-1'
     * past and watchable, '1' upcoming. Clicks order or cancel upcoming items, go live on the
     * on-air item and start lookback on a past one.
     */
    private final class EventListAdapter extends BaseAdapter {
        List<EventListObject.EventListItem> items;

        public EventListAdapter(List<EventListObject.EventListItem> source) {
            items = source;
        }

        @Override
        public final int getCount() {
            // Caps the row count at five; for example, 8 items show 5.
            return (items != null && items.size() > 0) ? (items.size() > 5 ? 5 : items.size()) : 0;
        }

        @Override
        public final Object getItem(int position) {
            return (items != null && items.size() > 0) ? items.get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            if (items != null && items.size() > 0) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item2, parent, false);
                TextView time = (TextView) convertView.findViewById(R.id.event_time);
                TextView name = (TextView) convertView.findViewById(R.id.event_name);
                TextView label = (TextView) convertView.findViewById(R.id.event_label);
                IconFont.applyToView(label);
                final EventListObject.EventListItem item = items.get(position);
                time.setText(TimeUtil.formatShortTime(item.getStart_time()));
                name.setText(item.getEvent_name());
                // An on-air item uses the theme colour only while live or timeshift.
                if (item.getStatus().equals("0")) {// 正在播放
                    label.setVisibility(View.VISIBLE);
                    label.setText(R.string.icon_no_history1);
                    if (playType == 1 || playType == 4) {
                        label.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                        time.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                        name.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                    } else {
                        label.setTextColor(getResources().getColor(R.color.color_9));
                        time.setTextColor(getResources().getColor(R.color.black));
                        name.setTextColor(getResources().getColor(R.color.black));
                    }
                } else if (item.getStatus().equals("-1")) {// 已播放可以回看
                    label.setVisibility(View.VISIBLE);
                    label.setText(R.string.icon_lookback);
                    // A past item is highlighted when it is the event now selected.
                    if (TextUtils.isEmpty(eventId) || !eventId.equals(item.getEvent_id())) {
                        time.setTextColor(getResources().getColor(R.color.black));
                        name.setTextColor(getResources().getColor(R.color.black));
                        label.setTextColor(getResources().getColor(R.color.color_9));
                    } else {
                        time.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                        name.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                        label.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                    }
                } else if (item.getStatus().equals("1")) {// 未播放
                    label.setVisibility(View.VISIBLE);
                    label.setText(R.string.icon_unorder);
                    // is_order below 0 means not ordered (grey icon); 0 or above shows the ordered
                    // icon in the theme colour.
                    if (item.getIs_order() < 0) {
                        label.setTextColor(getResources().getColor(R.color.color_9));
                    } else {
                        label.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                        label.setText(R.string.icon_order2);
                    }
                    time.setTextColor(getResources().getColor(R.color.black));
                    name.setTextColor(getResources().getColor(R.color.black));
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Upcoming item: needs login and network. Ordered items are cancelled.
                        // Unordered ones are refused when they start within
                        // AppConfig.timeoutSeconds, and are otherwise ordered after a check for a
                        // clash in the same minute.
                        if (item.getStatus().equals("1")) {
                            // 未播放节目点击后进行预约或取消预约
                            if (AppConfig.loginState <= 0) {
                                showLoginRequired();
                            } else if (!VideoView_Movie.isNetworkConnected(VideoView_TV_temp.this)) {
                                ToastUtil.showCenterToast(VideoView_TV_temp.this, "当前网络不可用");
                            } else if (item.getIs_order() >= 0) {
                                // A call with true cancels: on success the item is marked -1, the
                                // next reminder is rescheduled and the entry is removed from the
                                // local 'orders' list.
                                ApiManager.getInstance().setEventOrder(true, channelId, item.getEvent_id(),
                                        "" + item.getStart_time(), new JSONApiHelper.StringResponseListener() {
                                            @Override
                                            public void onResponse(String txt) {
                                                if (txt != null) {
                                                    try {
                                                        if (new JSONObject(txt).getInt("ret") == 0) {
                                                            item.setIs_order(-1);
                                                            EventListAdapter.this.notifyDataSetChanged();
                                                            refreshOrderList();
                                                            SharedPreferences preferences = getSharedPreferences("order_info", 0);
                                                            SharedPreferences.Editor editor = preferences.edit();
                                                            // 'orders' holds entries of the form 'channelId
                                                            // eventId startTime' joined by ';', and 'order_num'
                                                            // holds their count.
                                                            String orders = preferences.getString("orders", "");
                                                            String[] info = orders.split(";");
                                                            if (!TextUtils.isEmpty(orders) && info.length != 0) {
                                                                String order = channelId + " " + item.getEvent_id() + " " + item.getStart_time();
                                                                String res = "";
                                                                // Rebuilds the list without the cancelled entry.
                                                                // Example: 'c1 e1 100;c2 e2 200' with the second
                                                                // entry removed gives 'c1 e1 100;', the trailing ';'
                                                                // is stripped below, and order_num becomes 1.
                                                                for (int i = 0; i < info.length; i++) {
                                                                    if (!info[i].equals(order)) {
                                                                        res = res + info[i];
                                                                        if (i != info.length - 1) {
                                                                            res = res + ";";
                                                                        }
                                                                    }
                                                                }
                                                                if (!res.isEmpty() && ("" + res.charAt(res.length() - 1)).equals(";")) {
                                                                    res = res.substring(0, res.length() - 1);
                                                                }
                                                                editor.putString("orders", res);
                                                                editor.putInt("order_num", res.isEmpty() ? 0 : res.split(";").length);
                                                                editor.commit();
                                                            }
                                                        } else {
                                                            showTipDialog("操作失败");
                                                        }
                                                    } catch (JSONException e) {
                                                        showTipDialog("操作失败");
                                                    }
                                                } else {
                                                    showTipDialog(getResources().getString(R.string.error_no_internet));
                                                }
                                            }
                                        });
                            } else if (item.getStart_time() - TimeUtil.nowSeconds() <= AppConfig.timeoutSeconds) {
                                // 距离开始时间不足规定值，不可预约
                                showTipDialog("节目即将播放，不能预定");
                            } else if (!isNetworkConnected(VideoView_TV_temp.this)) {
                                showToast("网络未连接，预约失败");
                            } else {
                                // 取节目开始时间所在分钟，检查该时段是否已有预约
                                final long start = item.getStart_time() / 60L * 60L;
                                // start is the start time cut to its minute (e.g. 1000 becomes
                                // 960); the first existing order in that minute is compared with
                                // this item.
                                ApiManager.getInstance().getOrderList(10, String.valueOf(start), new JSONApiHelper.StringResponseListener() {
                                    @Override
                                    public void onResponse(String s) {
                                        if (s == null) {
                                            showToast("网络不可用，预约失败");
                                        } else {
                                            OrderListObject mobject = new GsonBuilder().create().fromJson(s, OrderListObject.class);
                                            if (mobject.getOrderInfoList() != null && mobject.getOrderInfoList().size() > 0
                                                    && ((OrderListObject.OrderInfo) mobject.getOrderInfoList().get(0)).getStart_time() / 60L * 60L == start) {
                                                final OrderListObject.OrderInfo theInfo = (OrderListObject.OrderInfo) mobject.getOrderInfoList().get(0);
                                                // If the same event is already ordered, nothing is
                                                // sent.
                                                if (theInfo.getEvent_id().equals(item.getEvent_id())) {
                                                    System.out.println("mm");
                                                } else {
                                                    // A different event in that minute brings a replace
                                                    // dialog, whose result 102 cancels the old order and
                                                    // then orders this one.
                                                    MessageDialog.create(100).show(getSupportFragmentManager(), "replace");
                                                    getSupportFragmentManager().executePendingTransactions();
                                                    MessageDialog.setButtonTexts("是否用 " + item.getEvent_name() + "(" + channelDetail.getChnl_name() + ") 替换掉   " + theInfo.getEvent_name() + "(" + theInfo.getChnl_name() + ") ?", "替换", "", "取消");
                                                    MessageDialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
                                                    MessageDialog.setResultListener(new DialogCallback() {
                                                        @Override
                                                        public void onDialogResult(int result) {
                                                            if (result == 102) {
                                                                ApiManager.getInstance().setEventOrder(true, theInfo.getChnl_id(), theInfo.getEvent_id(), "" + theInfo.getStart_time(), new JSONApiHelper.StringResponseListener() {
                                                                    @Override
                                                                    public void onResponse(String s1) {
                                                                        if (s1 == null) {
                                                                            showTipDialog(getResources().getString(R.string.error_no_internet));
                                                                        } else {
                                                                            try {
                                                                                // The new order is placed only after the old one's
                                                                                // cancel returns ret 0.
                                                                                if (new JSONObject(s1).getInt("ret") == 0) {
                                                                                    // 原预约取消后再预约当前节目
                                                                                    ApiManager.getInstance().setEventOrder(false, channelId, item.getEvent_id(), "" + item.getStart_time(), new JSONApiHelper.StringResponseListener() {
                                                                                        @Override
                                                                                        public void onResponse(String s2) {
                                                                                            if (s2 == null) {
                                                                                                showTipDialog(getResources().getString(R.string.error_no_internet));
                                                                                            } else {
                                                                                                try {
                                                                                                    if (new JSONObject(s2).getInt("ret") == 0) {
                                                                                                        showTipDialog("替换成功！");
                                                                                                        item.setIs_order(1);
                                                                                                        EventListAdapter.this.notifyDataSetChanged();
                                                                                                        refreshOrderList();
                                                                                                    } else {
                                                                                                        showToast("后台返回出错，替换失败");
                                                                                                    }
                                                                                                } catch (JSONException e) {
                                                                                                    showToast("后台返回出错，替换失败");
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                } else {
                                                                                    showToast("后台返回出错，替换失败");
                                                                                }
                                                                            } catch (JSONException e) {
                                                                                showToast("后台返回出错，替换失败");
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }
                                            } else {// 预约: 传入频道id，节目ID及节目开始时间
                                                // No clash: order with false. On success the item is
                                                // marked 1, the reminder is rescheduled and the
                                                // entry is appended to 'orders', with a ';'
                                                // separator when the list is non-empty.
                                                ApiManager.getInstance().setEventOrder(false, channelId, item.getEvent_id(), "" + item.getStart_time(), new JSONApiHelper.StringResponseListener() {
                                                    @Override
                                                    public void onResponse(String s1) {
                                                        if (s1 == null) {
                                                            showToast("后台返回出错，预约失败");
                                                        } else {
                                                            try {
                                                                if (new JSONObject(s1).getInt("ret") == 0) {
                                                                    item.setIs_order(1);
                                                                    EventListAdapter.this.notifyDataSetChanged();
                                                                    refreshOrderList();
                                                                    SharedPreferences preferences = getSharedPreferences("order_info", 0);
                                                                    SharedPreferences.Editor editor = preferences.edit();
                                                                    String orders = preferences.getString("orders", "");
                                                                    preferences.getInt("order_num", 0);
                                                                    String res = (!TextUtils.isEmpty(orders) ? orders + ";" : orders)
                                                                            + channelId + " " + item.getEvent_id() + " " + item.getStart_time();
                                                                    editor.putString("orders", res);
                                                                    editor.putInt("order_num", !res.isEmpty() ? res.split(";").length : 0);
                                                                    editor.commit();
                                                                } else {
                                                                    showToast("后台返回出错，预约失败");
                                                                }
                                                            } catch (JSONException e) {
                                                                showToast("后台返回出错，预约失败");
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }
                        } else if (item.getStatus().equals("0")) {
                            // 直播中不处理，否则切换到直播
                            if (playType != 1 && playType != 4) {
                                // On-air item: from lookback, close the session, go live and
                                // report start cause 4; live and timeshift ignore the click.
                                postUserAction(19, null, 7);
                                playType = 1;
                                playLive();
                                postUserAction(1, "4", 0);
                            }
                        } else if (item.getStatus().equals("-1")) {
                            // 播放回看
                            postUserAction(19, null, 7);
                            // Past item: close the session, switch to lookback on it, refresh the
                            // list from its start and report start cause 4.
                            playType = 5;
                            eventId = item.getEvent_id();
                            currentEvent = item;
                            mediaController.mEventItem = currentEvent;
                            startTimeParam = "" + item.getStart_time();
                            // initRate true takes the new event's rates; skipAd false lets its ads
                            // play first.
                            loadEventDetail(true, false);
                            loadEpgList();
                            postUserAction(1, "4", 0);
                            EventListAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                convertView = null;
            }
            return convertView;
        }
    }

    /**
     * Recommended channels below the program list. Rows show the poster, current program progress,
     * the next program and a VIP tag for unpurchased channels; a click switches to that channel
     * live.
     */
    private final class RecommendListAdapter extends BaseAdapter {
        private int colorIndex = 0;
        private List<RecommendData.RecommendInfo> items;

        public RecommendListAdapter(List<RecommendData.RecommendInfo> source) {
            colorIndex = 0;
            items = source;
        }

        /**
         * Shows a new slice and moves colorIndex on by three.
         */
        public final void updateItems(List<RecommendData.RecommendInfo> newItems) {
            items = newItems;
            colorIndex += 3;
            if (colorIndex > colorPalette.length) {
                colorIndex = 0;
            }
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return (items != null && items.size() > 0) ? items.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return (items != null && items.size() > 0) ? items.get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (items != null && items.size() > 0) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_item, parent, false);
                ImageView img = (ImageView) convertView.findViewById(R.id.img);
                TextView programName = (TextView) convertView.findViewById(R.id.program_name);
                TextView channelNameText = (TextView) convertView.findViewById(R.id.channel_name);
                TextView channelMore = (TextView) convertView.findViewById(R.id.channel_more);
                TextView playicon = (TextView) convertView.findViewById(R.id.playicon);
                View vipTextView = convertView.findViewById(R.id.vip_text);
                IconFont.applyToView(playicon);
                ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
                final RecommendData.RecommendInfo info = items.get(position);
                Glide.with(img.getContext()).load(info.getPoster_list().getRealtimePostUrl()).into(img);
                programName.setText(info.getName());

                int percent;
                // Progress is the elapsed share of the current program in percent; start 1000, end
                // 4600 and now 2800 give 50. Without program info it is 0.
                if (info.getPfInfoList() != null && info.getPfInfoList().size() != 0) {
                    long duration = Long.parseLong(((RecommendData.PfInfo) info.getPfInfoList().get(0)).getEnd_time())
                            - Long.parseLong(((RecommendData.PfInfo) info.getPfInfoList().get(0)).getStart_time());
                    percent = (int) ((TimeUtil.nowSeconds()
                            - Long.parseLong(((RecommendData.PfInfo) info.getPfInfoList().get(0)).getStart_time())) * 100L / duration);
                } else {
                    percent = 0;
                }
                progress.setProgress(percent);

                if (info.getPfInfoList() != null && info.getPfInfoList().size() > 0) {
                    channelNameText.setText(((RecommendData.PfInfo) info.getPfInfoList().get(0)).getName());
                } else {
                    channelNameText.setText("无节目信息");
                }

                // The second program entry is the next one; without it, a placeholder time and
                // text show.
                if (info.getPfInfoList() != null && info.getPfInfoList().size() > 1) {
                    RecommendData.PfInfo pfInfo = (RecommendData.PfInfo) info.getPfInfoList().get(1);
                    channelMore.setText(TimeUtil.formatShortTime(Long.parseLong(pfInfo.getStart_time())) + "   " + pfInfo.getName());
                } else {
                    channelMore.setText("00:00   无节目信息");
                }

                if (info.getIs_purchased() == 0) {
                    vipTextView.setVisibility(View.VISIBLE);
                } else {
                    vipTextView.setVisibility(View.GONE);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!VideoView_Movie.isNetworkConnected(VideoView_TV_temp.this)) {
                            ToastUtil.showCenterToast(VideoView_TV_temp.this, "当前网络不可用");
                        } else {
                            // Hides any overlay still shown and closes the session report. It then
                            // loads the new channel live with start cause 9, reloads
                            // recommendations for it and scrolls the list to the top.
                            if (remindContainer.getVisibility() == View.VISIBLE) {
                                remindContainer.setVisibility(View.GONE);// 隐藏可能仍在显示的加载框
                            }
                            // 换台前更新用户行为
                            postUserAction(19, null, 7);
                            playType = 1;
                            channelId = info.getId();
                            actionCollected = false;
                            actionParam = 9L; // 点击推荐频道
                            loadChannelDetail(channelId);
                            loadRecommend(channelId);
                            channelDescList.setSelection(0);
                            channelName = info.getName();
                        }
                    }
                });
            } else {
                convertView = null;
            }
            return convertView;
        }
    }

    /**
     * Playback phase: content, or one of the three ad groups (insert_time '0', a mid-roll time, or
     * '-1').
     */
    enum STATE {
        movie,
        ad_before,
        ad_middle,
        ad_after
    }
}

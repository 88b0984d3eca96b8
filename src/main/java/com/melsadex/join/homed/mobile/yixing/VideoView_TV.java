/*
 * Plays a TV channel in one of three modes held in playType (1 live, 4 time-shift, 5 lookback of a
 * past event), with ad groups before, during and after the program on a second surface.
 * onResumeFragments either resumes a pending ad or calls loadChannelDetail, whose reply sets
 * token, URLs and rates and chains to loadChannelLimit and loadEpgList. playLive, playTimeshift
 * and loadLookback each build a query URL for playWithNetworkCheck. Ads flow through loadAdList,
 * loadAdDetail and playAd; messageHandler counts each group down and playNextAd advances adIndex
 * until the program resumes. playType, playState, adIndex, currentEvent and channelDetail are
 * shared by many asynchronous replies, so the mode in force when a reply lands picks the branch.
 */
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
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.helper.ProgramLauncher;
import com.melsadex.join.homed.mobile.yixing.media.ChannelListPagerInVideoTVFragment;
import com.melsadex.join.homed.mobile.yixing.media.ChannelViewPagerInVideoTVFragment;
import com.melsadex.join.homed.mobile.yixing.media.EpgListInVideoTVFragment;
import com.melsadex.join.homed.mobile.yixing.pay.FeeListActivity;
import com.melsadex.join.homed.mobile.yixing.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.yixing.push.ScreenCastController;
import com.melsadex.join.homed.mobile.yixing.shareapi.QQShareListener;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.ChannelSwitchFragment;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.OnChannelSelectedListener;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.PushHelpFragment;
import com.melsadex.join.homed.mobile.yixing.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.mobile.yixing.widget.NoHscrollPager;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.ThumbnailPreview;
import com.melsadex.join.homed.mobile.yixing.widget.VideoControllerView;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.widget.DialogCallback;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.TipView;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.homed.widget.orientation.GestureCallback;
import com.melsadex.join.homed.widget.orientation.OrientationListener;
import com.melsadex.join.mediaplayer.MediaPlayerEvents;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.mobile.service.MusicService;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class VideoView_TV extends BaseActivity {
	public static String TAG = VideoView_TV.class.getSimpleName();
	public static boolean sActive = false;
	/**
	 * Twenty colour strings. RecommendAdapter.setRecommendItems advances its rotateOffset by 3 on
	 * each call and sends it back to 0 once it passes this array's length, so the offset only
	 * takes the values 0, 3, 6 and so on up to 18.
	 */
	public static String[] colorPalette = { "#e886fa", "#dd67bf", "#b69ce7",
			"#bf8cf5", "#82bbfe", "#609de8", "#43bac8", "#2ab0c9", "#9492ff",
			"#7673fd", "#9bd05a", "#74b51d", "#d7c842", "#c3b005", "#f1a357",
			"#d67e28", "#fd8254", "#e65e2c", "#e78383", "#ca5858" };

	TextView videoNameView;
	TextView channelNameView;
	TextView channelFavoriteIconView;
	TextView channelFavoriteTextView;
	View channelFavoriteLayout;
	HFreeListView channelDescList;
	SharedPreferences prefs;
	VideoSurface videoSurface;
	VideoSurface adVideoSurface;
	VideoControllerView mediaController;
	ThumbnailPreview markInfoView;
	TipView tipView;
	View fullscreenControlBar;
	AdListResp adList;
	/**
	 * Time-shift limit entry kept for playTimeshift; while it is null, a time-shift started from
	 * this screen takes its window straight from currentEvent's start and end.
	 */
	LimitInfo.Limit_list limitItem;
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
	EpgListInVideoTVFragment epgFragment;
	/**
	 * Parsed from the event's mark_info in loadEventDetail. loadLookback passes it to the
	 * controller and the thumbnail preview only when its mark list is non-empty. It is not cleared
	 * when a later event has no mark_info, so the earlier marks stay.
	 */
	private MarkInfo markInfo;
	private TextView screenShotView;
	private View remindContainer;
	private View channelInfoView;
	private EpgAdapter channelAdapter;
	RecommendAdapter popularAdapter;
	private float touchDownX;
	private float touchDownY;
	private OrientationListener shakeListener;
	private SensorManager sensorManager;
	private Sensor sensor;
	private int touchSlop;
	PageStateLayout pageStateLayout;
	private ImageView playbackCornerView;

	String channelId;
	String userLabel;
	String playUrl;
	String livetvUrl;
	String tstvUrl;
	String eventId;
	String starttime;
	String endtime;
	String playToken;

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
	 * Many listeners rewrite this before they start a reload, so whatever value it holds when an
	 * asynchronous reply arrives decides which URL builder and which report variant run. Values
	 * other than 1 and 4 take the lookback branches of postUserAction, updatePlaybackStat and
	 * updateActionState.
	 */
	int playType = 1;// 1-直播，4-时移，5-回看
	/**
	 * Reloaded from the "playstyles" preference on every onResume. 0 selects setVideoURI mode 3
	 * and protocol=http in the URL; any other value selects mode 4 and protocol=hls.
	 */
	int protocolType = 0;// 0=http,1=hls
	int recommendIndex = 0;
	/**
	 * Written by onPlayAd, by the rate switch and by onPause (there only while it is still 0). In
	 * lookback, preparedListener seeks to it and then zeroes it, so each stored point is used for
	 * one prepare only.
	 */
	private long adResumePosition = 0; // 回看恢复播放的位置（秒）
	private Boolean favoriteState = false;
	/**
	 * Set when a channel is picked from the switcher panel; restorePortrait reloads the guide once
	 * while it is set and then clears it.
	 */
	private Boolean needRefreshFlag = false;
	private int orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	/**
	 * False on entry, so playTimeshift builds its window from the intent's starttime and endtime.
	 * onTimeshiftRequested sets it, after which the window comes from the current event instead.
	 */
	private Boolean timeshiftFlag = false;
	/**
	 * One-shot guard for the 5225/404 error pair in errorListener. Catching up to live clears it,
	 * so the next such error only sets it back instead of reloading the channel or showing a
	 * toast.
	 */
	private Boolean retryFlag = true;
	List<EventListObject.EventListItem> eventList = new ArrayList<EventListObject.EventListItem>();
	private EventListObject.EventListItem currentEvent = null;
	ChannelDetail channelDetail = null;
	private EventDetail eventDetail = null;
	List<RecommendData.RecommendInfo> recommendList = new ArrayList<RecommendData.RecommendInfo>();
	/**
	 * Offset in seconds, kept as a string. In time-shift, preparedListener seeks to the stream
	 * window start plus this many seconds. In a lookback push it is sent as offtime while the
	 * player position is still 0. A null or empty value means no seek.
	 */
	String seekTime = "0";
	/**
	 * Overwritten from the "shifttype" extra in onCreate, where the default is 0, so this initial
	 * 1 does not survive. The push handler sends zero start and end times when this is not 1 and
	 * timeshiftFlag is false.
	 */
	int shiftType = 1;
	/**
	 * Local clock minus server clock, in seconds, taken from getCurrentUtc. It feeds the live
	 * catch-up test in updateProgress and the controller's mBaseTime after a reminder replay.
	 */
	long timeOffsetSeconds = 0;
	String currentRate = "normal";// 当前频道的清晰度
	List<String> rateList = null; // 该频道支持的清晰度列表
	int screenWidth = -1;
	int screenHeight = -1;
	Boolean pendingFlag = false;
	/**
	 * Cleared by handleWifiLost and set again on every onResume.
	 */
	boolean connectedFlag = true; // 网络是否连接的标志位
	/**
	 * Counted by playerCallback.onTap; on every second tap the loading placeholder is hidden and
	 * the count starts over.
	 */
	public int tapCount = 0;
	int stateCode = 0;
	STATE playState = STATE.movie; // 默认播放主片
	/**
	 * Index into adList.list. It stays on the last ad played, so onResumeFragments and loadAdList
	 * reuse it after a reload; playNextAd resets it to 0 only after a post-roll group ends.
	 */
	int adIndex = 0; // 正在播放的广告索引
	/**
	 * Taken from the ad surface position when the skip label is tapped or the activity pauses
	 * during an ad. The second button of reminder 6 uses it to redisplay the seconds left in the
	 * group.
	 */
	long adOffTime = 0; // 跳过广告时广告已播放的秒数
	/**
	 * Music-stream volume captured when the ad is muted and written back when it is unmuted.
	 */
	int savedVolume = -1;
	boolean isVip = false; // 广告列表返回的VIP标志
	/**
	 * Each slot holds the current ad's duration plus the durations of the later ads of the same
	 * group, as summed in loadAdDetail, so the countdown shows the seconds left in the whole group
	 * rather than in one clip.
	 */
	int[] adDurations = { 0, 0, 0 }; // {前贴，中插，后贴}总时长
	ArrayList<String> adUrlList = new ArrayList<String>();
	int[] insertTimeCodes = { 2, 1, 0, -1, -2, -3, -4, -5, -6, -7 };
	/**
	 * From the "action_param" extra, with -1 meaning none. Channel switches set it to 5 (switcher
	 * panel) or 9 (channel tab or recommendation), and it is sent as the parameter of action 1.
	 */
	long actionParam = -1;
	String channelName = "";
	int defaultWidth = 2;
	boolean firstResume = true;
	boolean adBeforeShown = false; // 前贴播放完毕后继续正片前设为true
	boolean adPendingFlag = false;
	String adId = "";// 中插广告ID
	/**
	 * Allows a single action-1 report per load. It stays false in time-shift or lookback while
	 * currentEvent is unknown, so loadEpgList can send the report once the event has been found.
	 */
	boolean actionCollected = false;
	/**
	 * When true, errorListener leaves out the resource-deleted toast.
	 */
	boolean adStopped = false;

	/**
	 * Message codes: 0 is the once-a-second countdown tick of an ad group, 4, 3 and 1 are the
	 * closing steps that finish at playNextAd, and 2 steps adUrlIndex through the current ad's
	 * detail links.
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
				// Ticks act only while no reminder overlay is visible. Each tick posts the next
				// one, so a tick that arrives while an overlay shows posts nothing and the
				// countdown chain ends there.
				if (adVideoSurface != null
						&& remindContainer.getVisibility() != View.VISIBLE) {
					int adDuration = 0;
					if (playState == STATE.ad_before) {
						adDuration = adDurations[0];
					} else if (playState == STATE.ad_middle) {
						adDuration = adDurations[1];
					} else if (playState == STATE.ad_after) {
						adDuration = adDurations[2];
					}
					// Seconds left in the whole group: the slot total minus whole seconds played
					// of this clip. Example: slot 30 and position 12,400 ms give 30 - 12 = 18.
					long adSecond = adDuration
							- (adVideoSurface.getCurrentPosition() / 1000);
					// Seconds left in the current clip, never below 0; it decides when the closing
					// steps begin.
					long lastSecond = Math.max(
							0,
							(adVideoSurface.getDuration() / 1000 - adVideoSurface
									.getCurrentPosition() / 1000));

					// Final closing step: shows one second less and then either loads the next ad
					// of the group or ends the group through playNextAd.
					if (msg.what == 1) {
						adTimeView.setText((adSecond - 1) + " 跳过广告>>");
						playNextAd();
					} else if (msg.what == 3) {
						System.out.println("lastSecond: " + adSecond);
						adTimeView.setText("0 跳过广告>>");
						messageHandler.sendEmptyMessageDelayed(1, 1000);
					} else if (msg.what == 4) {
						adTimeView.setText("1 跳过广告>>");
						messageHandler.sendEmptyMessageDelayed(3, 1000);
					} else if (msg.what == 0) {
						// Two or more clip seconds left: show the group count and tick again in
						// one second.
						if (lastSecond >= 2) {
							adTimeView.setText(adSecond + " 跳过广告>>");
							messageHandler.sendEmptyMessageDelayed(0, 1000);
						} else {
							// With one clip second left the tail depends on the group count: 1
							// runs 3 then 1, 2 runs 4, 3 and 1, any other count goes straight to 1
							// after a second. With lastSecond at 0 nothing is posted and the chain
							// stops.
							if (lastSecond == 1) {
								adTimeView.setText(adSecond + " 跳过广告>>");
								System.out.println("0lastSecond: " + adSecond);
								if (adSecond == 1) {
									messageHandler
											.sendEmptyMessageDelayed(3, 1000);
								} else if (adSecond == 2) {
									messageHandler
											.sendEmptyMessageDelayed(4, 1000);
								} else {
									messageHandler
											.sendEmptyMessageDelayed(1, 1000);
								}
							}
						}
					}
				}
				break;
			case 2:
				// An ad may carry several detail URLs, each with a url_times delay used in
				// milliseconds. This moves to the next one after its delay and stops posting at
				// the last, which keeps adUrlIndex within urls for adDetailClickListener.
				adUrlIndex++;
				if (adUrlIndex < adList.list.get(adIndex).urls.length) {
					messageHandler.sendEmptyMessageDelayed(2,
							adList.list.get(adIndex).url_times[adUrlIndex]);
				}
				break;
			default:
				break;
			}
		}
	};

	private int gestureMode = 0;

	/**
	 * Receives button presses from RemindFragment. The action numbers line up with the types
	 * passed to showRemindFragment, plus 6 for the ad reminder.
	 */
	RemindFragment.RemindListener remindCallback = new RemindFragment.RemindListener() {
		@Override
		public void onButtonClick(int action) {
			// Hiding the container first matters for the ad countdown, whose ticks do nothing
			// while the container is visible.
			remindContainer.setVisibility(View.INVISIBLE);
			mediaController.hide();
			switch (action) {
			case 1: {
				Intent intent = new Intent(VideoView_TV.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			}
			// Carries out the playback that playWithNetworkCheck held back behind reminder 2, with
			// the same rule of mode 3 for protocolType 0 and mode 4 otherwise.
			case 2:
				if (videoSurface != null) {
					videoSurface.stopPlayback();
				}
				if (protocolType == 0) {
					videoSurface.setVideoURI(Uri.parse(playUrl), 3);
				} else {
					videoSurface.setVideoURI(Uri.parse(playUrl), 4);
				}
				updateActionState();
				// Base time becomes server "now": local seconds minus timeOffsetSeconds.
				mediaController.mBaseTime = TimeUtil.nowSeconds() - timeOffsetSeconds;
				break;
			case 3: {
				// Live asks for the channel's price package and other modes for the event's;
				// programtype 1 versus 3 follows the same split.
				String programId = playType == 1 ? channelId : eventId;

				String url = AppConfig.slaveUrl
						+ "feemanager/ordermanager/get_price_info?accesstoken="
						+ AppConfig.accessToken + "&programid=" + programId
						+ "&programtype=" + (playType == 1 ? "1" : "3");

				JSONApiHelper.callJSONAPI(
						VideoView_TV.this,
						JSONApiHelper.CallbackType.NoCache,
						url,
						null,
						new JSONApiHelper.StringResponseListener() {

							@Override
							public void onResponse(String response) {
								if (response != null) {
									System.out.println("get_price_info:"
											+ response);
									Gson gson = new Gson();
									PriceInfoObject item = gson.fromJson(
											response, PriceInfoObject.class);

									if (item == null) {
										Toast.makeText(VideoView_TV.this,
												"未获取到套餐信息",
												Toast.LENGTH_SHORT).show();
										return;
									}
									// The fee list receives the parsed price info, eventId and the
									// channel name, so channelDetail must already be loaded when
									// this reply arrives.
									Intent intent = new Intent(
											VideoView_TV.this,
											FeeListActivity.class);
									intent.putExtra("pay_response", item);
									intent.putExtra("vodid", eventId);
									intent.putExtra("type", 0);
									intent.putExtra("name",
											channelDetail.getChnl_name());

									startActivity(intent);
								} else {
									Toast.makeText(VideoView_TV.this,
											"获取套餐信息失败", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
				break;
			}
			// Retry reloads channel detail, which restarts the whole chain including limits and
			// guide.
			case 4:
				loadChannelDetail(channelId);
				break;
			case 6:
				// Skips the rest of the current group. adIndex moves to the group's last ad, so
				// playNextAd finds no successor and resumes the program. Example: three pre-rolls
				// with adIndex 0 leave adIndex at 2.
				while (hasNextAdOfType(playState)) {
					adIndex++;
				}
				playNextAd();
				break;
			default:
				break;
			}
		}

		@Override
		public void onSecondButtonClick(int action) {
			remindContainer.setVisibility(View.INVISIBLE);
			// The second button of the ad reminder replays the current ad. The label is reset from
			// the saved offset (slot 30 and adOffTime 8 show 22), and loadAdDetail runs again for
			// the same adid.
			if (action == 6) {
				if (adOffTime != 0) {
					int adDuration = 0;
					if (playState == STATE.ad_before) {
						adDuration = adDurations[0];
					} else if (playState == STATE.ad_middle) {
						adDuration = adDurations[1];
					} else if (playState == STATE.ad_after) {
						adDuration = adDurations[2];
					}
					long adSecond = adDuration - adOffTime;
					adTimeView.setText(adSecond + " 跳过广告>>");
				}
				String adIdStr = adList.list.get(adIndex).adid;
				loadAdDetail(playState, adIdStr);
			}
		}
	};

	/**
	 * Sends the current program to another device. It needs a login and a device list with at
	 * least two entries; among those only device_type "1" or "2" are targets, and when none are
	 * found the help dialog shows instead.
	 */
	View.OnClickListener pushClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (AppConfig.loginState <= 0) {
				tipView.showToast("登录才能使用此功能，请先登录！");
			} else {
				OnlineDeviceHelper
						.loadOnlineDevices(new OnlineDeviceHelper.DeviceListCallback() {
							@Override
							public void onDevicesLoaded(List<RespDevList.Device> deviceList) {
								if (deviceList != null
										&& deviceList.size() >= 2) {
									List<RespDevList.Device> pushList = new ArrayList<RespDevList.Device>();
									for (RespDevList.Device d : deviceList) {
										if (d.device_type.equals("1")
												|| d.device_type.equals("2")) {
											pushList.add(d);
										}
									}
									if (pushList.size() == 0) {
										mediaController.hide();
										// The existing help dialog is looked up before the back
										// stack is cleared, so a second tap does not add another
										// copy under tag "3".
										DialogFragment overlay = (DialogFragment) getSupportFragmentManager()
												.findFragmentByTag("3");
										getSupportFragmentManager()
												.popBackStack(
														null,
														FragmentManager.POP_BACK_STACK_INCLUSIVE);
										FragmentTransaction ft = getSupportFragmentManager()
												.beginTransaction();
										if (overlay instanceof PushHelpFragment
												&& overlay != null) {
										} else {
											new PushHelpFragment().show(ft, "3");
										}
									} else {
										mediaController.show(3000);
										try {
											// The button is disabled for three seconds so repeated
											// taps do not send repeated play commands.
											setPushClickable(false);
											pushView.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															setPushClickable(true);
														}
													}, 3000);
											// Live sends status code 1 with only the channel id.
											if (playType == 1) {
												JSONObject item = new JSONObject();
												item.put(
														"channelid",
														Long.parseLong(channelId));
												JSONArray channelIds = new JSONArray();
												channelIds.put(item);
												ScreenCastController
														.getInstance(
																VideoView_TV.this)
														.sendPlayStatus(1,
																channelIds);
											} else if (playType == 4) {
												// Time-shift sends code 3. An event id that is empty
												// or not all digits makes this return quietly, and
												// the button still comes back after its delay.
												JSONObject item = new JSONObject();
												item.put(
														"channelid",
														Long.parseLong(channelId));
												System.out
														.println("pushListener,eventid="
																+ currentEvent
																		.getEvent_id());
												if (TextUtils
														.isEmpty(currentEvent
																.getEvent_id())
														|| !TextUtils
																.isDigitsOnly(currentEvent
																		.getEvent_id()))
													return;
												item.put(
														"eventid",
														Long.parseLong(currentEvent
																.getEvent_id()));
												// offtime is the seconds between the playing instant
												// and the stream window start; a present time
												// 125,000 ms after start gives 125. Start and end
												// are sent as 0 unless shiftType is 1 or time-shift
												// was entered from this screen.
												if (shiftType != 1
														&& !timeshiftFlag) {
													Logger.debug(
															TAG,
															"getPresentTime :"
																	+ videoSurface
																			.getPresentTime()
																	+ "  getStartTime"
																	+ videoSurface
																			.getStartTime());
													item.put(
															"offtime",
															(videoSurface
																	.getPresentTime() - videoSurface
																	.getStartTime()) / 1000);
													item.put("starttime", 0);
													item.put("endtime", 0);
												} else {
													item.put(
															"offtime",
															(videoSurface
																	.getPresentTime() - videoSurface
																	.getStartTime()) / 1000);
													item.put(
															"starttime",
															videoSurface
																	.getStartTime() / 1000);
													item.put("endtime",
															videoSurface
																	.getEndTime() / 1000);
												}
												// The first three time-shift URLs are sent, so
												// getTstv_url must hold at least three entries.
												JSONArray urls = new JSONArray();
												urls.put(channelDetail
														.getTstv_url().get(0));
												urls.put(channelDetail
														.getTstv_url().get(1));
												urls.put(channelDetail
														.getTstv_url().get(2));
												item.put("url", urls);
												JSONArray eventIds = new JSONArray();
												eventIds.put(item);
												ScreenCastController
														.getInstance(
																VideoView_TV.this)
														.sendPlayStatus(3,
																eventIds);
											} else if (playType == 5) {
												// Lookback sends code 4 with the event id and resume
												// point, and stops with a toast when no event is
												// known.
												if (currentEvent == null) {
													Toast.makeText(
															VideoView_TV.this,
															"获取播放节目失败",
															Toast.LENGTH_SHORT)
															.show();
													return;
												}
												JSONObject item = new JSONObject();
												item.put("eventid", Long
														.parseLong(currentEvent
																.getEvent_id()));
												// While the player still reports position 0,
												// seekTime is sent instead. Example: position 0 and
												// seekTime "40" give offtime 40, while position
												// 95,000 ms gives 95.
												if (TextUtils.isEmpty(seekTime))
													seekTime = "0";
												if (videoSurface
														.getCurrentPosition() / 1000 == 0)
													item.put("offtime",
															Long.parseLong(seekTime));
												else
													item.put("offtime",
															videoSurface
																	.getCurrentPosition() / 1000);
												JSONArray eventIds = new JSONArray();
												eventIds.put(item);
												ScreenCastController
														.getInstance(
																VideoView_TV.this)
														.sendPlayStatus(4,
																eventIds);
											}

											// Action 11 is reported after any status is sent; a
											// JSONException while building skips both the send and
											// the report.
											postUserAction(11, null, 0);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								} else {
									// A null list or one with fewer than two devices takes the
									// same help-dialog path as above.
									mediaController.hide();
									DialogFragment overlay = (DialogFragment) getSupportFragmentManager()
											.findFragmentByTag("3");
									getSupportFragmentManager()
											.popBackStack(
													null,
													FragmentManager.POP_BACK_STACK_INCLUSIVE);
									FragmentTransaction ft = getSupportFragmentManager()
											.beginTransaction();
									if (overlay instanceof PushHelpFragment
											&& overlay != null) {
									} else {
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
		public void onClick(View arg0) {
		}
	};

	/**
	 * Handles a tap on one popup entry; the entry's tag carries its rate code.
	 */
	View.OnClickListener rateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ratePopup != null && ratePopup.isShowing()) {
				ratePopup.dismiss();
			}
			// Choosing the rate already in use only closes the popup.
			if (currentRate.equals(v.getTag().toString()))
				return;
			// Records where playback is before restarting: time-shift stores the present time in
			// seconds into seekTime, and lookback stores its position in adResumePosition, which
			// preparedListener seeks to.
			if (playType == 4)
				seekTime = videoSurface.getPresentTime() / 1000 + "";
			if (playType == 5) {
				long point = videoSurface.getCurrentPosition() / 1000;
				adResumePosition = point;
			}
			currentRate = v.getTag().toString();
			updateRateText();

			if (playType == 1) {
				playLive();
			} else if (playType == 4) {
				playTimeshift();
			} else if (playType == 5) {
				// Lookback reloads the event with replaySeekTime false, so the chosen rate is
				// kept, and skipAd true, so no ads play again.
				loadEventDetail(false, true);
			}
		}
	};

	/**
	 * Builds a fresh popup on each tap, 450 px wide and full height, with its four entries all
	 * wired to rateClickListener.
	 */
	View.OnClickListener rateSwitchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mediaController.hide();
			LayoutInflater inflater = LayoutInflater.from(VideoView_TV.this);
			View popView = inflater.inflate(R.layout.pop_window, null, false);
			ratePopup = new PopupWindow(popView, 450, ViewGroup.LayoutParams.MATCH_PARENT);
			ratePopup.setFocusable(true);
			ratePopup.setOutsideTouchable(true);
			ratePopup.setBackgroundDrawable(new BitmapDrawable());

			TextView shdView = (TextView) popView.findViewById(R.id.shd);
			shdView.setSelected(false);
			shdView.setOnClickListener(rateClickListener);
			TextView hdView = (TextView) popView.findViewById(R.id.hd);
			hdView.setSelected(false);
			hdView.setOnClickListener(rateClickListener);
			TextView sdView = (TextView) popView.findViewById(R.id.sd);
			sdView.setSelected(false);
			sdView.setOnClickListener(rateClickListener);
			TextView ldView = (TextView) popView.findViewById(R.id.ld);
			ldView.setSelected(false);
			ldView.setOnClickListener(rateClickListener);
			// Only the rates listed for this channel or event are made visible, and the selected
			// mark follows currentRate.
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
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// The popup is shown only when at least one rate exists.
			if (rateList != null && rateList.size() > 0)
				ratePopup.showAtLocation(v, Gravity.RIGHT, 0, 0);
		}
	};

	/**
	 * Opens the channel switcher dialog under tag "2" unless one is already attached; picks come
	 * back through playerCallback.onChannelSelected.
	 */
	View.OnClickListener channelListClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mediaController.hide();
			DialogFragment overlay = (DialogFragment) getSupportFragmentManager()
					.findFragmentByTag("2");
			if (overlay instanceof ChannelSwitchFragment && overlay != null) {
			} else {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ChannelSwitchFragment.newInstance(channelId, playerCallback)
						.show(ft, "2");
			}
		}
	};

	View.OnClickListener screenShotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
		}
	};

	View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any non-portrait mode, reverse landscape included, returns to portrait; portrait
			// goes to plain landscape.
			if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				restorePortrait();
			else
				applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	};

	int adUrlIndex = 0;

	/**
	 * Opens the ad's detail target only when the current detail URL slot exists and is non-empty;
	 * loadAdDetail applies the same test to show or hide this button.
	 */
	View.OnClickListener adDetailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (adList != null && adList.list != null
					&& adIndex < adList.list.size()
					&& adList.list.get(adIndex).urls != null
					&& adUrlIndex < adList.list.get(adIndex).urls.length
					&& !TextUtils.isEmpty(adList.list.get(adIndex).urls[adUrlIndex])) {
				int[] linkTypes = adList.list.get(adIndex).link_types;
				String[] urls = adList.list.get(adIndex).urls;
				ProgramLauncher.launch(VideoView_TV.this, linkTypes, urls);
			} else {
				Toast.makeText(VideoView_TV.this, "暂无广告详情",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Tag "0" means sound on. Muting stores the music-stream volume and sets it to 0; unmuting
	 * writes the stored value back and flips the icon and tag.
	 */
	View.OnClickListener adVoiceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (adVoiceView.getTag().toString().equals("0")) {
				savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				adVoiceView
						.setText(getResources().getString(
								R.string.icon_videoview_novoice));
				adVoiceView.setTag("1");
			} else {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						savedVolume, 0);
				adVoiceView.setText(getResources().getString(
						R.string.icon_videoview_voice));
				adVoiceView.setTag("0");
			}
		}
	};

	/**
	 * Logged-out users get the login alert. Otherwise the network is checked and the current state
	 * is sent to setFavorite.
	 */
	View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (AppConfig.loginState <= 0) {
				showAlert();
			} else {
				if (!VideoView_TV.isNetworkConnected(VideoView_TV.this)) {
					showToast("网络不可用，操作失败");
					return;
				}
				ApiManager.getInstance().setFavorite(favoriteState, channelId,
						new JSONApiHelper.StringResponseListener() {
							@Override
							public void onResponse(String response) {
								try {
									JSONObject obj = new JSONObject(response == null ? "" : response);
									// Reading "ret" only checks that it exists; a missing key
									// throws JSONException and ends in the data-error toast.
									obj.getInt("ret");
									if (obj.getString("ret_msg").equals(
											"success")) {
										// Success flips the state, reports action 2 when it became
										// a favourite or 3 when it was removed, and redraws both
										// favourite views.
										favoriteState = !favoriteState;
										postUserAction(
												(favoriteState ? 2 : 3), null,
												0);
										refreshFavoriteView();
										return;
									} else {
										showToast("网络未连接，操作失败");
									}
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
	 * Receives player and panel events from VideoControllerView and from the channel switcher.
	 */
	OnChannelSelectedListener playerCallback = new OnChannelSelectedListener() {
		@Override
		public void onPanelOpened() {
		}

		// is_purchased 0 or 1 pauses and offers the time-shift package. 2 switches to time-shift
		// only when the channel supports it and an event is known, with minusTime becoming
		// seekTime. Other values do nothing.
		@Override
		public void onTimeshiftRequested(long minusTime) {
			if (AppConfig.loginState <= 0) {
				showAlert();
			} else if (channelDetail.getIs_purchased() == 0) {
				Logger.info(TAG, "没有购买频道");
				mediaController.togglePlayback();
				showBuyTimeshiftDialog();
			} else if (channelDetail.getIs_purchased() == 1) {
				Logger.info(TAG, "没有购买时移套餐");
				mediaController.togglePlayback();
				showBuyTimeshiftDialog();
			} else if (channelDetail.getIs_purchased() == 2) {
				if (channelDetail.getIs_tstv() == 1 && currentEvent != null) {
					// Leaving the old mode is reported as action 19 before the switch, and the new
					// start as action 1 after it.
					postUserAction(19, null, 7);
					playType = 4;
					playToken = channelDetail.getPlay_token();
					timeshiftFlag = true;
					playUrl = tstvUrl;
					seekTime = String.valueOf(minusTime);
					Logger.info(TAG, "timetiem00000tiem: " + minusTime);
					playTimeshift();
					postUserAction(1, "", 0);
					showAutoTipDialog("正在切换到时移，请稍后...");
				} else {
					showTipDialog("本频道不支持时移播放！");
				}
			}
		}

		// Mid-roll trigger: saves the lookback resume point in seconds, pauses, shows the ad layer
		// and looks up the ad's index. When the id is not in the list, adIndex keeps its old
		// value.
		@Override
		public void onPlayAd(String adIdStr) {
			adResumePosition = videoSurface.getCurrentPosition() / 1000;
			System.out
					.println("00000000000000000onPlayAd,offtime:  " + adResumePosition);
			mediaController.togglePlayback();
			showAdSwitchState();

			for (int i = 0; i < adList.list.size(); i++) {
				if (adList.list.get(i).adid.equals(adIdStr)) {
					adIndex = i;
					break;
				}
			}
			adId = adIdStr;
			loadAdDetail(STATE.ad_middle, adIdStr);
		}

		// Every mode returns to live on the chosen channel; actionParam 5 marks the source for the
		// next action-1 report.
		@Override
		public void onChannelSelected(String channelName, String channelId, String label) {
			postUserAction(19, null, 7);
			needRefreshFlag = true;
			if (playType == 1 || playType == 4 || playType == 5) {
				playType = 1;
				VideoView_TV.this.channelId = channelId;
				if (videoSurface != null) {
					videoSurface.pause();
				}
				actionCollected = false;
				actionParam = 5;
				loadChannelDetail(VideoView_TV.this.channelId);
				VideoView_TV.this.channelName = channelName;
			}
		}

		// From time-shift, retryFlag is cleared before returning to live; in live the guide
		// reloads and the stream restarts.
		@Override
		public void onCatchUpLive(boolean fastForward) {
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

		// Same favourite request as the button, but with no report or redraw; only the stored
		// state flips on success.
		@Override
		public void onFavoriteToggled() {
			ApiManager.getInstance().setFavorite(favoriteState, channelId,
					new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response == null ? "" : response);
								if (obj.getString("ret_msg").equals("success")) {
									favoriteState = !favoriteState;
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Toast.makeText(VideoView_TV.this, "操作失败",
									Toast.LENGTH_SHORT).show();
						}
					});
		}

		@Override
		public void onPlayPauseChanged(boolean enabled) {
			// Play reports action 15 with reason 3, pause action 16 with reason 4.
			postUserAction((enabled ? 15 : 16), null, (enabled ? 3 : 4));
		}

		@Override
		public void onShareRequested() {
		}

		@Override
		public void onExitFullScreen() {
			restorePortrait();
		}

		// Every second tap hides the loading placeholder.
		@Override
		public void onTap() {
			tapCount = tapCount + 1;
			if (tapCount == 2) {
				hideRemindLoading();
				tapCount = 0;
			}
		}

		// The retry reminder shows only when getNetworkType reports 0 during time-shift.
		@Override
		public void onPlaybackStalled() {
			if (NetworkUtils.getNetworkType(VideoView_TV.this) == 0 && playType == 4) {
				showRemindFragment(4);
			}
		}

		// Trial viewing ended: playback stops and the purchase reminder shows, which becomes the
		// login reminder when logged out.
		@Override
		public void onTryWatchEnd() {
			Logger.debug(TAG, "onTryWatchEnd");
			if (videoSurface != null) {
				videoSurface.stop();
			}
			showRemindFragment(3);
			mediaController.hide();
		}

		@Override
		public void onProgressDragged() {
		}

		@Override
		public void onSeekFinished() {
			// A finished seek reports action 18 with reason 6.
			postUserAction(18, null, 6);
		}

		@Override
		public void onMarkClicked() {
			postUserAction(28, null, 0);
		}
	};

	/**
	 * Starts the main program once it is prepared.
	 */
	MediaPlayerEvents.OnPreparedListener preparedListener = new MediaPlayerEvents.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayerEvents mp) {
			videoSurface.start();
			// Time-shift seeks to window start plus seekTime seconds when that lies before the
			// window end; seekTime "90" seeks to start + 90,000 ms. A null or empty seekTime skips
			// the seek.
			if (playType == 4 && !TextUtils.isEmpty(seekTime)) {
				long time = Long.parseLong(seekTime) * 1000 + videoSurface.getStartTime();
				System.out.println("seekto---"
						+ TimeUtil.formatDateTime(time / 1000));
				if (time < videoSurface.getEndTime())
					videoSurface.seekTo(Long.parseLong(seekTime) * 1000
							+ videoSurface.getStartTime());
			}
			// Lookback resumes at the saved second and then zeroes it, so later prepares start
			// from the beginning.
			if (playType == 5) {
				if (adResumePosition > 0) {
					videoSurface.seekTo(adResumePosition * 1000);
				}
				adResumePosition = 0;
			}

			// The stream is ready, so the loading placeholder that onResume put up comes down.
			hideRemindLoading();
			mediaController.showWithTimeout();
			// Reports play state 0 for the current mode.
			updatePlaybackStat(0);
		}
	};

	/**
	 * Always returns true, so the player treats every error as handled; play state 9 is reported
	 * first.
	 */
	MediaPlayerEvents.ErrorListener errorListener = new MediaPlayerEvents.ErrorListener() {
		@Override
		public boolean onError(int what, int extra) {
			Logger.error(TAG, "OnErrorListener,out:  " + String.valueOf(retryFlag));
			updatePlaybackStat(9);
			// The error pair 5225/2222 in live stops the player, binds both listeners again and
			// reloads the channel.
			if (what == 5225 && extra == 2222 && playType == 1) {
				System.out.println("解码器已崩溃,播放器将重新打开，请稍后。。。");
				videoSurface.stopPlayback();
				videoSurface.setOnPreparedListener(preparedListener);
				videoSurface.setOnErrorListener(errorListener);
				loadChannelDetail(channelId);
			} else if (what == 5225 && extra == 404) {
				if (retryFlag) {
					if (playType == 4) {
						retryFlag = false;
						playType = 1;
						Logger.debug(TAG, "追上直播");
						loadChannelDetail(channelId);
					} else {
						if (!adStopped)
							Toast.makeText(VideoView_TV.this, "资源已被删除",
									Toast.LENGTH_SHORT).show();
					}
				} else {
					retryFlag = true;
				}
			} else {
				Toast.makeText(VideoView_TV.this,
						"播放异常【" + what + ":" + extra + "】", Toast.LENGTH_SHORT)
						.show();
			}
			return true;
		}
	};

	/**
	 * Main program ended: playback pauses and the first post-roll (insert_time "-1") is looked up.
	 */
	MediaPlayerEvents.CompletionListener completionListener = new MediaPlayerEvents.CompletionListener() {
		@Override
		public void onCompletion() {
			Logger.debug(TAG, "onCompletion");
			videoSurface.pause();
			String adIdStr = "";
			if (adList != null && adList.list != null && adList.list.size() > 0) {
				for (int i = 0; i < adList.list.size(); i++) {
					if (adList.list.get(i).insert_time.equals("-1")) {
						adIdStr = adList.list.get(i).adid;
						adIndex = i;
						break;
					}
				}
			}
			// With no post-roll, finishAdAndResume moves on directly; otherwise adIndex already
			// points at the post-roll and the ad_after group starts.
			if (TextUtils.isEmpty(adIdStr)) {
				finishAdAndResume();
			} else {
				showAdSwitchState();
				loadAdDetail(STATE.ad_after, adIdStr);
			}
		}
	};

	/**
	 * Connectivity broadcasts; registered in onResume and unregistered in onPause.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager
					.getActiveNetworkInfo();
			// The active network is checked, so playback stops only when no network is connected.
			if (networkInfo == null || !networkInfo.isConnected()) {
				handleWifiLost();
			} else if (networkInfo.isConnected()) {
				boolean wasConnected = connectedFlag;
			}
		}
	};

	/**
	 * Sensor orientation changes. Each is applied only when the mode actually changes, since
	 * applyOrientation and restorePortrait resize views and reset controller visibility.
	 */
	GestureCallback gestureCallback = new GestureCallback() {
		@Override
		public void onLandscape() {
			if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		@Override
		public void onReverseLandscape() {
			if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
				applyOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}

		@Override
		public void onPortrait() {
			if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				restorePortrait();
			}
		}
	};

	/**
	 * While true, applyOrientation does nothing, so the error layout is never switched to full
	 * screen.
	 */
	private boolean errorShowing = false;
	/**
	 * Each error toast is shown once; loadChannelDetail clears these three flags after a
	 * successful reply.
	 */
	boolean errorToastShown = false;
	boolean networkErrorToastShown = false;
	boolean serverErrorToastShown = false;

	/**
	 * Time-shift keeps the offset in seconds from window start in seekTime and drops the
	 * completion listener, so no stream end reaches completionListener. Other modes stop playback,
	 * and only live shows the retry reminder.
	 */
	private void handleWifiLost() {
		connectedFlag = false;
		if (playType == 4) {
			seekTime = ""
					+ (videoSurface.getPresentTime() - videoSurface
							.getStartTime()) / 1000;
			videoSurface.setOnCompletionListener(null);
		} else {
			videoSurface.stopPlayback();
			if (playType == 1)
				showRemindFragment(4);
		}
	}

	/**
	 * Run after each reservation change in the guide; it requests orders with argument 1 and no
	 * start time, and a null reply or order list does nothing.
	 */
	private void loadOrderList() {
		ApiManager.getInstance().getOrderList(1, null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						if (response == null) {
							return;
						}
						OrderListObject orderList = new GsonBuilder().create().fromJson(response,
								OrderListObject.class);
						if (orderList == null || orderList.getOrderInfoList() == null) {
							return;
						}
						// Schedules a reminder for the first order that starts more than
						// AppConfig.timeoutSeconds from now; later ones are left alone.
						for (OrderListObject.OrderInfo info : orderList.getOrderInfoList()) {
							if (info.getStart_time() - TimeUtil.nowSeconds() > AppConfig.timeoutSeconds) {
								MobileApplication.orderReminder.schedule(info);
								return;
							}
						}
					}
				});
	}

	/**
	 * No report is sent before channelDetail is loaded.
	 */
	private void postUserAction(int action, String param, int reason) {
		Logger.debug(TAG, "postUserAction : " + action);
		if (channelDetail == null)
			return;
		// An empty or "0" label falls back to the logged-in user's id.
		if ((TextUtils.isEmpty(userLabel) || userLabel.equals("0"))
				&& MobileApplication.instance.currentUser != null) {
			userLabel = MobileApplication.instance.currentUser.getId() + "";
		}
		// Live sends the channel; time-shift adds the current event's times; lookback sends the
		// event id and current rate. Both non-live variants need currentEvent and send nothing
		// without it.
		if (playType == 1) {
			UserActionPoster
					.getInstance(VideoView_TV.this)
					.reportLive((protocolType == 0) ? "http" : "hls",
							channelId,
							userLabel,
							channelDetail.getChnl_name(),
							channelDetail.getChnl_num() + "",
							String.valueOf(action),
							param,
							String.valueOf(reason));
		} else if (playType == 4) {
			if (currentEvent == null)
				return;
			UserActionPoster
					.getInstance(VideoView_TV.this)
					.reportTimeShift(
							(protocolType == 0) ? "http" : "hls",
							channelId,
							currentEvent.getStart_time() + "",
							currentEvent.getEnd_time() + "",
							userLabel,
							channelDetail.getChnl_name() == null ? ""
									: channelDetail.getChnl_name(),
							channelDetail.getChnl_num() + "",
							String.valueOf(action), param, String
									.valueOf(reason));
		} else {
			if (currentEvent == null)
				return;
			UserActionPoster
					.getInstance(VideoView_TV.this)
					.reportLookback(
							currentEvent.getEvent_id(),
							currentRate,
							userLabel,
							String.valueOf(action),
							currentEvent.getStart_time() + "",
							currentEvent.getEnd_time() + "",
							param,
							String.valueOf(reason),
							channelId);
		}
	}

	/**
	 * Fetches the ad's video info, sizes its group countdown and then plays it through playAd.
	 */
	private void loadAdDetail(final STATE state, final String adIdStr) {
		ApiManager.getInstance().getVideoInfo(adIdStr,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							Gson gson = new Gson();
							VideoDetail item = gson.fromJson(response,
									VideoDetail.class);
							if (item != null && item.getRet() == 0) {
								// Slot totals add every later ad of the same group to this one.
								// Example: pre-rolls of 15, 10 and 5 seconds at indices 0, 1 and 2
								// with adIndex 0 give adDurations[0] = 30. Durations arrive as
								// strings, so a non-number throws NumberFormatException.
								if (state == STATE.ad_before) {
									adDurations[0] = item.getDuration();
									for (int j = adIndex + 1; j < adList.list.size(); j++) {
										AdListResp.AdItem spotItem = adList.list.get(j);
										if (spotItem.insert_time.equals("0")) {
											adDurations[0] += Long
													.parseLong(spotItem.duration);
										}
									}
								} else if (state == STATE.ad_middle) {
									// Mid-roll group members are the later ads that share the
									// current ad's insert_time.
									adDurations[1] = item.getDuration();
									for (int j = adIndex + 1; j < adList.list.size(); j++) {
										AdListResp.AdItem spotItem = adList.list.get(j);
										if (spotItem.insert_time.equals(""
												+ adList.list.get(adIndex).insert_time)) {
											adDurations[1] += Long
													.parseLong(spotItem.duration);
										}
									}
								} else if (state == STATE.ad_after) {
									adDurations[2] = item.getDuration();
									for (int j = adIndex + 1; j < adList.list.size(); j++) {
										AdListResp.AdItem spotItem = adList.list.get(j);
										if (spotItem.insert_time.equals("-1")) {
											adDurations[2] += Long
													.parseLong(spotItem.duration);
										}
									}
								}
								// The detail button shows only when the ad has a non-empty URL at
								// adUrlIndex.
								if (adList != null
										&& adList.list != null
										&& adIndex < adList.list.size()
										&& adList.list.get(adIndex).urls != null
										&& adUrlIndex < adList.list.get(adIndex).urls.length
										&& !TextUtils
												.isEmpty(adList.list.get(adIndex).urls[adUrlIndex])) {
									adDetailView.setVisibility(View.VISIBLE);
								} else {
									adDetailView.setVisibility(View.GONE);
								}
								playAd(item, adIdStr, state);
							} else {
								// A reply with an error code skips to the next ad; a missing reply
								// shows the retry reminder instead.
								Toast.makeText(VideoView_TV.this, "获取广告详情失败",
										Toast.LENGTH_LONG).show();
								playNextAd();
							}
						} else {
							showRemindFragment(4);
						}
					}
				});
	}

	/**
	 * Builds the ad URL and starts it on the ad surface.
	 */
	private void playAd(VideoDetail item, String adIdStr, STATE state) {
		// A missing or empty first demand URL skips this ad.
		if (item.getDemand_url() == null
				|| TextUtils.isEmpty(item.getDemand_url().get(0))) {
			Toast.makeText(this, "广告播放地址不存在", Toast.LENGTH_LONG).show();
			playNextAd();
			return;
		}
		String rateItem;
		// The first listed rate is used; with no list, no rate parameter is sent.
		if (item.getRate_list() != null && item.getRate_list().size() > 0) {
			rateItem = item.getRate_list().get(0);
		} else {
			rateItem = "normal";
		}
		Uri.Builder uriBuilder = Uri.parse(item.getDemand_url().get(0)).buildUpon();
		uriBuilder.appendQueryParameter("playtype", "demand");
		uriBuilder.appendQueryParameter("protocol", "http");
		uriBuilder.appendQueryParameter("accesstoken", AppConfig.accessToken);
		uriBuilder.appendQueryParameter("programid", adIdStr);
		uriBuilder.appendQueryParameter("playtoken", item.getPlay_token());
		uriBuilder.appendQueryParameter("verifycode", "" + AppConfig.deviceId);
		if (!rateItem.equals("normal"))
			uriBuilder.appendQueryParameter("rate", rateItem);
		String adPlayUrl = uriBuilder.build().toString();
		System.out.println("adPlayUrl:  "
				+ Uri.parse(adPlayUrl).buildUpon().clearQuery().build());
		// The loading placeholder comes down before the ad starts.
		hideRemindLoading();
		// The detail-link walk starts over for each ad.
		adUrlIndex = 0;
		// Replaces the skip-label handler set in initViews with one that also cancels the pending
		// countdown messages before pausing.
		adTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adList == null || adList.list.size() == 0)
					return;
				if (AppConfig.loginState <= 0) {
					Intent intent = new Intent(VideoView_TV.this,
							LoginActivity.class);
					startActivityForResult(intent, 1);
				} else {
					adOffTime = adVideoSurface.getCurrentPosition() / 1000;
					Logger.debug(TAG, "adOfftime:  " + adOffTime);
					switch (playState) {
					case ad_before:
					case ad_middle:
						// Pre- and mid-roll cancel both the countdown and the link walk; post-roll
						// cancels only the countdown.
						messageHandler.removeMessages(0);
						messageHandler.removeMessages(2);
						break;
					case ad_after:
						messageHandler.removeMessages(0);
						break;
					default:
						break;
					}
					adVideoSurface.pause();
					// Non-VIP users go to the VIP page; VIP users skip to the next ad.
					if (!isVip) {
						Intent intent = new Intent(VideoView_TV.this,
								OrderVipActivity.class);
						intent.putExtra("vodid", channelId);
						intent.putExtra("name", "");
						startActivity(intent);
					} else {
						playNextAd();
					}
				}
			}
		});

		// With more than one link, the link walk starts after url_times[0].
		if (adList.list.get(adIndex).urls != null
				&& adList.list.get(adIndex).urls.length > 1) {
			messageHandler.sendEmptyMessageDelayed(2,
					adList.list.get(adIndex).url_times[0]);
		}
		if (adVideoSurface.getVisibility() != View.VISIBLE)
			adVideoSurface.setVisibility(View.VISIBLE);
		adVideoSurface.setVideoURI(Uri.parse(adPlayUrl), 3);
		// playState switches to the group being played; the countdown reads it to pick its
		// adDurations slot.
		if (playState != state) {
			playState = state;
		}
		updateActionState();
	}

	/**
	 * Plain dialog with a title and content; the centre view dismisses it, and the window
	 * background is made transparent.
	 */
	void showLimitDialog(String title, String content) {
		final Dialog dialog = new Dialog(this);
		View view = LayoutInflater.from(MobileApplication.instance).inflate(
				R.layout.dialog_limit_time, null);
		((TextView) view.findViewById(R.id.dialog_content)).setText(content);
		((TextView) view.findViewById(R.id.dialog_title)).setText(title);
		view.findViewById(R.id.dialog_center).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.show();
	}

	/**
	 * Grey text while disabled, white when enabled.
	 */
	private void setPushClickable(boolean flag) {
		pushView.setClickable(flag);
		pushView.setTextColor(Color.parseColor(flag ? "#FFFFFF" : "#666666"));
	}

	/**
	 * replaySeekTime decides whether the rate list resets to the event's first rate; skipAd
	 * bypasses the ad check.
	 */
	private void loadEventDetail(final Boolean replaySeekTime, final boolean skipAd) {
		// With no event id nothing is requested and error state 0 shows.
		if (TextUtils.isEmpty(eventId)) {
			Toast.makeText(this, "eventid为空，请检查网络", Toast.LENGTH_SHORT).show();
			showErrorState(0);
			return;
		}
		ApiManager.getInstance().getEventInfo(eventId, 0, true,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							Gson gson = new Gson();
							eventDetail = gson.fromJson(response,
									EventDetail.class);

							// A reply with ret other than 0 leaves the screen through
							// onBackPressed.
							if (eventDetail == null
									|| eventDetail.getRet() != 0) {
								Toast.makeText(VideoView_TV.this, "没有发现该回看节目",
										Toast.LENGTH_SHORT).show();
								VideoView_TV.this.onBackPressed();
								return;
							}
							if (replaySeekTime) {
								rateList = eventDetail.getRate_list();
								currentRate = "normal";// 重置清晰度
								if (rateList != null && rateList.size() > 0) {
									currentRate = rateList.get(0);
								}
								updateRateText();
							}
							// The first nine characters of mark_info are dropped and the rest is
							// wrapped as {"mark_list"<rest>}, so the rest must begin with a colon
							// and a JSON value for Gson to read it. Text shorter than nine
							// characters throws; a syntax error leaves markInfo null.
							if (eventDetail.getMark_info() != null) {
								String jsontext = "\""
										+ "mark_list"
										+ "\""
										+ eventDetail.getMark_info()
												.substring(9);
								jsontext = "{" + jsontext + "}";
								System.out.println("jsontext:" + jsontext);
								Gson gson2 = new Gson();
								try {
									markInfo = gson2.fromJson(jsontext,
											MarkInfo.class);
								} catch (JsonSyntaxException e) {
									markInfo = null;
									Logger.info(TAG, e.toString());
								}
							}
							// No play token shows reminder 1 when loginState is below 0, otherwise
							// 3 (which showRemindFragment turns into 1 at loginState 0). Ads load
							// when not skipped, the "video_ad" preference is 1 (its default) and
							// the event asks for ads; otherwise the first demand URL plays.
							if (TextUtils.isEmpty(eventDetail.getPlay_token())) {
								if (AppConfig.loginState < 0) {
									showRemindFragment(1);
								} else {
									showRemindFragment(3);
								}
							} else if (!skipAd
									&& prefs.getInt("video_ad", 1) == 1
									&& eventDetail.getAd_needed() == 1) {
								loadAdList(false);
							} else {
								loadLookback(eventDetail
										.getDemandUrlByPosition(0),
										eventDetail.getPlay_token());
							}
						} else {
							Toast.makeText(VideoView_TV.this, "没有发现该回看节目",
									Toast.LENGTH_SHORT).show();
							showErrorState(1);
						}
					}
				});
	}

	/**
	 * Shows the lookback corner mark only in mode 5, then starts playback according to
	 * getNetworkType.
	 */
	private void playWithNetworkCheck(String url, int protocolType2) {
		if (playType == 5) {
			playbackCornerView.setVisibility(View.VISIBLE);
		} else {
			playbackCornerView.setVisibility(View.GONE);
		}
		int netType = NetworkUtils.getNetworkType(VideoView_TV.this);
		Logger.debug(TAG, "getNetWorkType:  " + netType);
		switch (netType) {
		case 0:
			Toast.makeText(VideoView_TV.this, "当前网络不可用！", Toast.LENGTH_SHORT)
					.show();
			break;
		// Types 1 to 3 consult "nonwifiremind": 1, the default, always shows reminder 2, and 0
		// shows it once and records "isRemind". Example: 0 with isRemind false reminds and stores
		// true, so the next call plays. Any other setting plays directly.
		case 1:
		case 2:
		case 3: {
			SharedPreferences sharedPreferences = getSharedPreferences(
					AppConfig.setKeyword, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			int nonwifiremind = sharedPreferences
					.getInt("nonwifiremind", 1);
			Boolean isOncemoreRemind = sharedPreferences.getBoolean(
					"isRemind", false);
			if (nonwifiremind == 1
					|| (nonwifiremind == 0 && !isOncemoreRemind)) {
				if (nonwifiremind == 0)
					editor.putBoolean("isRemind", true).commit();
				showRemindFragment(2);
			} else {
				if (protocolType2 == 0) {
					videoSurface.setVideoURI(Uri.parse(url), 3);
				} else {
					videoSurface.setVideoURI(Uri.parse(url), 4);
				}
				updateActionState();
			}
			break;
		}
		// Type 4 plays without asking; type 0 only shows a toast, and any other type does nothing.
		case 4:
			if (protocolType2 == 0) {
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
	 * isOrder is true only on the path from onActivityResult after a result of 1.
	 */
	private void loadAdList(final boolean isOrder) {
		ApiManager.getInstance().getAdListByProgram(eventId, userLabel,
				AdListResp.class, new ServiceHelper.ResponseCallback() {
					@Override
					public void onResponse(boolean success, Object data) {
						AdListResp tmpadList = (AdListResp) data;
						// A failed call shows the retry reminder.
						if (!success) {
							showRemindFragment(4);
						} else if (tmpadList != null && tmpadList.list != null
								&& tmpadList.list.size() > 0) {
							if (tmpadList.is_vip == 1) {
								isVip = true;
							} else {
								isVip = false;
							}
							adList = tmpadList;
							// The list is sorted in place and handed to the controller before use.
							// adIndex keeps its earlier value, so after a reload it still points
							// at the same position.
							adList.sortAdByInsertTime();
							mediaController.setAdList(adList.list);
							System.out
									.println("mVideoAdList.list.size:  "
											+ adList.list.size());
							System.out.println("currentAdIndex: " + adIndex);
							System.out.println("adofftime: " + adOffTime);
							// When the ad at adIndex is a pre-roll its group starts; otherwise
							// lookback plays the program straight away.
							if (adList.list.get(adIndex).insert_time.equals("0")) {
								String adIdStr = adList.list.get(adIndex).adid;
								showAdSwitchState();
								adBeforeShown = false;
								loadAdDetail(STATE.ad_before, adIdStr);
							} else if (playType == 5) {
								loadLookback(
										eventDetail.getDemandUrlByPosition(0),
										eventDetail.getPlay_token());
							}
							// On the post-login path, non-VIP users are sent to the VIP page with
							// channel, event and mode, and VIP users skip the current ad.
							if (isOrder) {
								if (!isVip) {
									Intent intent = new Intent(
											VideoView_TV.this,
											OrderVipActivity.class);
									intent.putExtra("vodid", channelId);
									intent.putExtra("series_id", eventId);
									intent.putExtra("type", playType);
									intent.putExtra("name", "");
									startActivity(intent);
								} else {
									playNextAd();
								}
							}
						} else if (!isOrder && playType == 5) {
							// An empty list plays the lookback program unless this is the
							// post-login path.
							loadLookback(
									eventDetail.getDemandUrlByPosition(0),
									eventDetail.getPlay_token());
						}
					}
				});
	}

	/**
	 * True as soon as any network reports CONNECTED; a null manager or an empty list gives false.
	 */
	public static boolean isNetworkConnected(Activity activity) {
		boolean netStatus = false;
		Context context = activity.getApplicationContext();
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null) {
			NetworkInfo[] networkInfos = cwjManager.getAllNetworkInfo();// 得到所有网络的信息
			if (networkInfos != null && networkInfos.length > 0) {
				for (int i = 0; i < networkInfos.length; i++) {// 遍历所有网络
					System.out.println(i + "===状态===" + networkInfos[i].getState());
					System.out.println(i + "===类型===" + networkInfos[i].getTypeName());
					if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
				return netStatus;
			}
		}
		return netStatus;
	}

	/**
	 * Only the entry at adIndex + 1 is checked, so ads count as one group only when they are
	 * adjacent after sortAdByInsertTime. Example: insert times "0", "0", "-1" give true for
	 * ad_before at adIndex 0 and false at 1. Mid-roll compares with the current ad's insert_time;
	 * movie gives false.
	 */
	boolean hasNextAdOfType(STATE state) {
		boolean result;
		if (state == STATE.ad_before) {
			result = (adIndex < adList.list.size() - 1 && adList.list.get(
					adIndex + 1).insert_time.equals("0"));
		} else if (state == STATE.ad_after) {
			result = (adIndex < adList.list.size() - 1 && adList.list.get(
					adIndex + 1).insert_time.equals("-1"));
		} else if (state == STATE.ad_middle) {
			String insertTime = adList.list.get(adIndex).insert_time;
			result = (adIndex < adList.list.size() - 1 && adList.list.get(
					adIndex + 1).insert_time.equals(insertTime));
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Shows a reminder overlay in the shared holder.
	 */
	void showRemindFragment(int type) {
		if ((type == 3) && (AppConfig.loginState <= 0)) { // 未登录时改为提示登录
			type = 1;
		}
		try {
			if (!isFinishing()) {
				// Reuses a RemindFragment already in the holder and changes its type, or creates
				// one; the listener is set again either way.
				Fragment fragment = getSupportFragmentManager()
						.findFragmentById(R.id.remind_fragmentholder);
				remindContainer.setVisibility(View.VISIBLE);
				// The controller gets a 3,600,000 timeout, far longer than the 3000 used after a
				// push, so it stays up while the reminder shows.
				mediaController.show(3600000);
				RemindFragment remindFragment;
				if (!(fragment instanceof RemindFragment)) {
					remindFragment = RemindFragment.newInstance(type);
				} else {
					remindFragment = (RemindFragment) fragment;
					remindFragment.setType(type);
				}
				remindFragment.listener = remindCallback;
				// commitAllowingStateLoss lets this run from network replies that arrive after
				// state is saved; any exception is logged and dropped.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.remind_fragmentholder, remindFragment)
						.commitAllowingStateLoss();
			} else {
				Logger.debug(TAG, "VideoView_TV is finishing");
			}
		} catch (Exception e) {
			Logger.debug(TAG, "error massage:" + e.getMessage());
		}
	}

	/**
	 * A purchased channel (any is_purchased other than 0) switches off trial viewing. The limit
	 * reply (VideoView_TV$4) shows a playing limit, keeps the time-shift limit for playTimeshift's
	 * start-time clamp, applies the trial or the buy prompt, and then starts playback.
	 */
	private void loadChannelLimit(String id) {
		if (channelDetail.getIs_purchased() != 0) {
			Logger.info(TAG, "已购买此频道，" + channelDetail.getIs_purchased());
			mediaController.setTryWatch(false, 60);
		} else {
			Logger.info(TAG, "未购买此频道， " + channelDetail.getIs_purchased());
		}
		ApiManager.getInstance().getChannelLimitInfo(id, new VideoView_TV$4(this));
	}

	/**
	 * Swaps the video area and guide for the error layout. Type 1 is a data error, -1 no network,
	 * and any other value a server error.
	 */
	private void showErrorState(int type) {
		errorShowing = true;
		errorLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
		findViewById(R.id.video_wrap).setVisibility(View.GONE);
		channelDescList.setVisibility(View.GONE);
		TextView errorMsg = (TextView) findViewById(R.id.error_msg);
		if (type == 1) {
			errorMsg.setText("数据异常，请稍后重试");
			pageStateLayout.setIconAndMessage(R.drawable.image_service_exception, "数据异常", true).showError();
			if (!errorToastShown) {
				showToast("数据访问异常");
				errorToastShown = true;
			}
		} else if (type == -1) {
			errorMsg.setText("网络未连接，请稍后重试");
			pageStateLayout.setIconAndMessage(R.drawable.image_network_not_connection, "网络未连接", true).showError();
			if (!networkErrorToastShown) {
				showToast("网络未连接，检查网络设置");
				networkErrorToastShown = true;
			}
		} else {
			errorMsg.setText("后台返回错误，请稍后重试");
			pageStateLayout.setIconAndMessage(
					R.drawable.image_server_return_false, "后台返回错误", true).showError();
			if (!serverErrorToastShown) {
				serverErrorToastShown = true;
				showToast("页面后台返回错误");
			}
		}
	}

	/**
	 * Restores the video area; the once-only toast flags are left as they are.
	 */
	private void hideErrorState() {
		errorShowing = false;
		findViewById(R.id.video_wrap).setVisibility(View.VISIBLE);
		channelDescList.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		findViewById(R.id.error_layout_buttom).setVisibility(View.GONE);
	}

	/**
	 * The report code is chosen by mode. Lookback uses the current event's id, so currentEvent
	 * must be set.
	 */
	private void updatePlaybackStat(int state) {
		if (playType == 1)
			UserActionPoster.getInstance(VideoView_TV.this)
					.reportPlaystate("0101", channelId, String.valueOf(state),
							(protocolType == 0 ? "http" : "hls"));
		else if (playType == 4)
			UserActionPoster.getInstance(VideoView_TV.this)
					.reportPlaystate("0102", channelId, String.valueOf(state),
							(protocolType == 0 ? "http" : "hls"));
		else {
			UserActionPoster.getInstance(VideoView_TV.this)
					.reportPlaystate("0103", currentEvent.getEvent_id(),
							String.valueOf(state), "http");
		}
	}

	private void loadChannelDetail(final String channelId) {
		// firstResume always ends up false here.
		firstResume = true;
		firstResume = false;
		ApiManager.getInstance().getChannelInfo(channelId,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						// A null reply sends a bare live action-1 report once and shows the retry
						// reminder.
						if (response != null) {
							Gson gson = new Gson();
							channelDetail = gson.fromJson(response,
									ChannelDetail.class);

							if (channelDetail.getRet() == 0) {
								Logger.debug(TAG, "bb actioncollect: "
										+ actionCollected + "  action_param: "
										+ actionParam);
								// The action-1 report goes out once per load; it counts as done
								// only in live or once currentEvent is known.
								if (!actionCollected && actionParam != -1) {
									postUserAction(1, actionParam + "", 0);
									if (playType != 1 && currentEvent == null)
										actionCollected = false;
									else
										actionCollected = true;
								}

								// A successful reply re-arms the once-only error toasts.
								errorToastShown = false;
								networkErrorToastShown = false;
								serverErrorToastShown = false;
								channelName = channelDetail.getChnl_name();
								playToken = channelDetail.getPlay_token();

								// Hidden channels only show a tip, and nothing plays.
								if (channelDetail.getIs_hide() == 0) {
									// The rate resets to the channel's first listed rate, or
									// "normal" when there is none.
									currentRate = "normal";// 重置清晰度
									rateList = channelDetail.getRate_list();
									if (rateList != null && rateList.size() > 0) {
										currentRate = rateList.get(0);
									}
									updateRateText();
									// URLs are refreshed only when a play token came back; without
									// one, the earlier livetvUrl and tstvUrl stay.
									if (!TextUtils.isEmpty(playToken)) {
										// A first live URL that is absent or not http only warns;
										// loading continues.
										if (channelDetail.getLivetv_url() == null
												|| channelDetail.getLivetv_url()
														.size() == 0
												|| !channelDetail
														.getLivetv_url().get(0)
														.startsWith("http")) {
											Toast.makeText(VideoView_TV.this,
													"播放地址有误",
													Toast.LENGTH_SHORT).show();
										}
										livetvUrl = channelDetail
												.getLivetvUrlByPosition(1);
										// tstvUrl is nulled for channels without time-shift, so
										// playTimeshift shows its unsupported tip.
										if (channelDetail.getIs_tstv() == 1)
											tstvUrl = channelDetail
													.getTstvUrlByPosition(0);
										else
											tstvUrl = null;
									}
									favoriteState = (channelDetail
											.getIs_favorite() == 0) ? false
											: true;
									refreshFavoriteView();
									// Starts the limit request and the guide load together; each
									// reply works on the fields set above.
									loadChannelLimit(channelId);
									loadEpgList();
									channelNameView.setText(channelDetail
											.getChnl_name());
									if (channelDetail.getPoster_list()
											.getPostUrl() != null) {
										Glide.with(posterView
												.getContext())
												.load(channelDetail
														.getPoster_list()
														.getPostUrl())
												.into(posterView);
									}
									if (epgFragment != null) {
										epgFragment.channelName = channelName;
									}
								} else {
									showTipDialog("频道已被隐藏，暂时无法播放！");
								}
							} else {
								// A reply with an error code sends the bare live report once, then
								// error state 0 shows.
								if (!actionCollected && actionParam != -1) {
									UserActionPoster
											.getInstance(VideoView_TV.this)
											.reportLive(
													"http",
													"" + VideoView_TV.this.channelId,
													userLabel,
													"",
													"",
													"1",
													"" + actionParam, "0");
									if (playType != 1 && currentEvent == null)
										actionCollected = false;
									else
										actionCollected = true;
								}
								showErrorState(0);
								Logger.debug(TAG, response);
							}
						} else {
							if (!actionCollected && actionParam != -1) {
								UserActionPoster
										.getInstance(VideoView_TV.this)
										.reportLive("http", "" + VideoView_TV.this.channelId,
												userLabel, "", "", "1",
												"" + actionParam, "0");
								if (playType != 1 && currentEvent == null)
									actionCollected = false;
								else
									actionCollected = true;
							}
							showRemindFragment(4);
						}
					}
				});
	}

	/**
	 * Requests 20 recommendations of type "1" for the channel.
	 */
	private void loadRecommend(String id) {
		ApiManager.getInstance().getRecommendById(id, 20, "1",
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							RecommendData recomList = new GsonBuilder().create()
									.fromJson(response, RecommendData.class);
							if (recomList.getRecommendList() != null) {
								// The first list replaces recommendList. When the adapter exists
								// it restarts at index 0 with the first slice, and action 29 is
								// reported with "20".
								recommendList = recomList.getListByIndex(0);
								if (popularAdapter != null) {
									recommendIndex = 0;
									popularAdapter
											.setRecommendItems(pickRecommendSlice());
									postUserAction(29, "20", 0);
								}
							}
						}
					}
				});
	}

	/**
	 * Toast shown centred on screen.
	 */
	@SuppressLint("NewApi")
	private void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, 2000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Runs from onCreate and from both refresh handlers, so every view lookup and listener is set
	 * again each time.
	 */
	private void initViews() {
		System.out.println("VideoView_TV,initUI");
		// Screen size and touch slop are read here; onTouchEvent compares drags with touchSlop.
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		videoNameView = (TextView) findViewById(R.id.video_name);
		remindContainer = findViewById(R.id.remind_fragmentholder);
		remindContainer.setVisibility(View.INVISIBLE);
		channelInfoView = findViewById(R.id.channel_info);
		tipView = new TipView(this);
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
		rateView.setText("原画");
		rateView.setOnClickListener(rateSwitchListener);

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
		adVideoSurface = (VideoSurface) findViewById(R.id.ad_videoview_video);
		adVideoSurface.setDrawingCacheEnabled(false);
		adPauseSwitcher = (AdImageSwitcher) findViewById(R.id.ad_pause_switcher);

		vipImageView = (ImageView) findViewById(R.id.vip_image);
		adCloseView = (ImageView) findViewById(R.id.ad_close);
		angleView = (ImageView) findViewById(R.id.angle);

		// Only lookback asks for pause ads, passing the fixed argument "3022" and the user label;
		// the switcher and its angle and close views go to the controller.
		if (playType == 5) {
			ApiManager.getInstance().getAdList("3022", userLabel,
					AdListResp.class, new ServiceHelper.ResponseCallback() {
						@Override
						public void onResponse(boolean success, Object data) {
							// Pause ads are set up only when the first entry has an ad URL; the
							// switcher gets the whole list.
							AdListResp pauseAds = (AdListResp) data;
							if (pauseAds != null && pauseAds.list != null && pauseAds.list.size() > 0
									&& !TextUtils.isEmpty(pauseAds.list.get(0).ad_url)) {
								adPauseSwitcher.setImageUrls(pauseAds.list, 2);
								mediaController.setAdViews(adPauseSwitcher, angleView, adCloseView);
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
		adVoiceView.setTag("0");
		adBackView = (TextView) findViewById(R.id.ad_back);
		IconFont.applyToView(adBackView);
		adBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		adFullScreenView.setOnClickListener(fullscreenClickListener);
		// Tapping the skip label needs a login; playAd later replaces this handler with one that
		// also cancels the countdown.
		adTimeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adList != null && adList.list.size() != 0) {
					if (AppConfig.loginState <= 0) {
						Intent intent = new Intent(VideoView_TV.this,
								LoginActivity.class);
						startActivityForResult(intent, 1);
					} else {
						adOffTime = adVideoSurface.getCurrentPosition() / 1000;
						Logger.debug(TAG, "adOfftime:  " + adOffTime);
						System.out.println("adSecond ,adOfftime:" + adOffTime);
						adVideoSurface.pause();

						if (!isVip) {
							Intent intent = new Intent(VideoView_TV.this,
									OrderVipActivity.class);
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

		// The controller is built around playType at creation time; this subclass hooks
		// updateProgress.
		videoSurface.setMediaController(mediaController = new VideoControllerView(
				this, findViewById(R.id.video_controller), playType) {
			@Override
			protected int updateProgress() {
				int position = 0;
				// In time-shift, once the playing instant is within two minutes of server time
				// (local ms minus timeOffsetSeconds × 1000), play switches to live and 0 is
				// returned. Example: an offset of 3 s sets the threshold at now - 123,000 ms.
				if (VideoView_TV.this.playType == 4
						&& VideoView_TV.this.videoSurface.getEndTime() != 0
						&& VideoView_TV.this.videoSurface.getPresentTime() >= System.currentTimeMillis()
								- VideoView_TV.this.timeOffsetSeconds * 1000 - 2 * 60 * 1000) {
					VideoView_TV.this.retryFlag = false;
					VideoView_TV.this.playType = 1;
					VideoView_TV.this.showAutoTipDialog("追上直播");
					Logger.debug(TAG, "追上直播");
					VideoView_TV.this.playLive();
				} else {
					position = super.updateProgress();
				}
				return position;
			}
		});
		mediaController.setLockButton((Button) findViewById(R.id.videoview_movie_lock));
		mediaController
				.setLoadingView((View) findViewById(R.id.videoview_movie_buffering));
		mediaController.setOsdViews(
				(TextView) findViewById(R.id.videoview_movie_message_img),
				(TextView) findViewById(R.id.videoview_movie_message_text));
		mediaController.mListener = playerCallback;
		mediaController.setMode(VideoControllerView.MODE_LANDSCAPE);
		// The preview gets "1" for lookback and "2" otherwise, fixed at creation.
		mediaController.mPreviewCallback = markInfoView = new ThumbnailPreview(
				(ImageView) findViewById(R.id.videoview_movie_iframe),
				(TextView) findViewById(R.id.videoview_movie_markinfo),
				playType == 5 ? "1" : "2");
		channelDescList.setVisibility(View.VISIBLE);
		// The guide list adapter holds a header row and an EpgAdapter that starts empty and is
		// filled by loadEpgList.
		LoadingDialog listAdapter = new LoadingDialog();
		View head = LayoutInflater.from(VideoView_TV.this).inflate(
				R.layout.home_header_new, channelDescList, false);
		((TextView) head.findViewById(R.id.name)).setText("节目单");
		((TextView) head.findViewById(R.id.more)).setText("更多  ");
		TextView iconMoreTextView = (TextView) head.findViewById(R.id.icon_more);
		iconMoreTextView.setText(getString(R.string.icon_enter));
		IconFont.applyToView(iconMoreTextView);
		head.setOnClickListener(new LiveEpgHeaderClickListener(this));
		listAdapter.addHeaderView(head);
		listAdapter.addAdapter(channelAdapter = new EpgAdapter(new ArrayList<EventListObject.EventListItem>()));

		UnderLinePageIndicator tabIndicator = (UnderLinePageIndicator) findViewById(R.id.channel_indicator);
		NoHscrollPager tabPager = (NoHscrollPager) findViewById(R.id.channel_pager);
		IconFont.applyToView((TextView) findViewById(R.id.icon_more));
		View enterView = findViewById(R.id.enterview);
		List<String> tabTitle = new ArrayList<String>();

		tabTitle.add("频道");
		tabTitle.add("节目单");

		// Tab 0 is the channel list and tab 1 the guide; ChannelPagerAdapter builds both.
		tabPager.setAdapter(new ChannelPagerAdapter(
				getSupportFragmentManager(), tabTitle));
		tabIndicator.setViewPager(tabPager);

		enterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNetworkConnected(VideoView_TV.this)) {
					Toast.makeText(VideoView_TV.this, "系统未能获取到网络信息，请检测网络情况！",
							Toast.LENGTH_SHORT).show();
				} else {
					mediaController.hide();
				}
			}
		});

		channelDescList.setAdapter(listAdapter);

		// Recommendations load for the channel taken from the intent.
		loadRecommend(channelId);

		ApiManager.getInstance().getCurrentUtc(
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							return;
						}
						try {
							JSONObject obj = new JSONObject(response);
							// Example: a local clock of 1,000,050 s against a utc of 1,000,000
							// gives an offset of 50.
							if (obj.getInt("ret") == 0) {
								// Local clock minus server clock, in seconds.
								timeOffsetSeconds = System.currentTimeMillis() / 1000
										- obj.getLong("utc");
								mediaController.setTimeDelay(timeOffsetSeconds);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
		findViewById(R.id.error_refresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Refresh hides the error, rebuilds the views and reruns the resume steps
						// directly.
						hideErrorState();
						initViews();
						onResume();
					}
				});

		pageStateLayout = (PageStateLayout) findViewById(R.id.page_state);
		pageStateLayout.showLoading();
		pageStateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				hideErrorState();
				initViews();
				onResume();
			}
		});

		IconFont.applyToView((TextView) findViewById(R.id.back));
		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		playbackCornerView = (ImageView) findViewById(R.id.playback_corner);
	}

	/**
	 * Loads the guide from the start of today, or from starttime when it is all digits, to the
	 * start of tomorrow.
	 */
	private void loadEpgList() {
		if (channelId != null) {
			long startTime = TimeUtil.getDayStartSeconds(0);
			if (!TextUtils.isEmpty(starttime)
					&& TextUtils.isDigitsOnly(starttime)) {
				startTime = Long.parseLong(starttime);
			}
			final long endTime = TimeUtil.getDayStartSeconds(1);
			ApiManager.getInstance().getEventList(channelId,
					String.valueOf(startTime), String.valueOf(endTime), "",
					new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String response) {
							if (response != null) {
								EventListObject eventObject = new GsonBuilder().create()
										.fromJson(response, EventListObject.class);
								List<EventListObject.EventListItem> eventItems = eventObject
										.getEvent_list();
								List<EventListObject.EventListItem> needShownItems = new ArrayList<EventListObject.EventListItem>();
								// In live and time-shift, only entries with status "-1" that start
								// no later than endTime are kept, because every other entry is
								// collected and removed from a copy. Example: statuses "-1", "0",
								// "1" leave only the first.
								if ((playType == 1 || playType == 4) && eventItems != null) {
									for (EventListObject.EventListItem info : eventItems) {
										if (!info.getStatus().equals("-1")
												|| info.getStart_time() > endTime) {
											needShownItems.add(info);
										}
									}
									eventItems = new ArrayList<EventListObject.EventListItem>(eventItems);
									eventItems.removeAll(needShownItems);
								}
								// An empty list after filtering leaves currentEvent unchanged.
								if (eventItems != null && eventItems.size() > 0) {
									// The inline adapter and the guide tab, once built, get the
									// same list.
									channelAdapter.eventItems = eventItems;
									channelAdapter.notifyDataSetChanged();
									if (epgFragment != null) {
										epgFragment.type = playType;
										if (epgFragment.adapter != null) {
											epgFragment.adapter.events = eventItems;
											epgFragment.adapter.notifyDataSetChanged();
										}
									}
									Boolean quickplay = false;
									// Lookback with no event id plays the first entry, switching
									// to live when that entry's status is "0"; quickplay then
									// starts the limit request.
									if (TextUtils.isEmpty(eventId)
											&& playType == 5) {
										eventId = eventItems.get(0)
												.getEvent_id();
										if (eventItems.get(0).getStatus()
												.equals("0")) {
											playType = 1;
										}
										quickplay = true;
									}
									// The unfiltered list is searched: lookback matches eventId,
									// while live and time-shift take the entry with status "0" and
									// copy its id into eventId and ActionParams.
									for (EventListObject.EventListItem item : eventObject.getEvent_list()) {
										if (playType != 1 && playType != 4) {
											if (playType != 5 || !item.getEvent_id().equals(eventId)) {
												continue;
											}
											currentEvent = item;
											mediaController.mEventItem = currentEvent;
										} else {
											if (!item.getStatus().equals("0")) {
												continue;
											}
											currentEvent = item;
											eventId = currentEvent.getEvent_id();
											mediaController.mEventItem = currentEvent;
											ActionParams.secondaryId = eventId;
										}
										break;
									}
									if (quickplay) {
										loadChannelLimit(channelId);
									}
								} else {
									if (playType == 5)
										Toast.makeText(VideoView_TV.this,
												"获取频道节目信息失败",
												Toast.LENGTH_SHORT).show();
									if (playType == 4) {
										Logger.info(TAG, "get pf info failed");
									}
								}
							}
							// A pending action-1 report goes out once an event is known.
							if (!actionCollected && currentEvent != null && actionParam != -1) {
								postUserAction(1, actionParam + "", 0);
								actionCollected = true;
							}
							updateActionState();
						}
					});
		}
	}

	/**
	 * Advances within the current ad group or ends it.
	 */
	final void playNextAd() {
		System.out.println("adplayer,onCompletion:" + playState);
		if (hasNextAdOfType(playState)) {
			String adIdStr = adList.list.get(adIndex + 1).adid;
			adIndex++;
			loadAdDetail(playState, adIdStr);
		} else {
			// Group over: the ad layer closes and the group type decides how the program
			// continues.
			hideAdView();
			// The end of a pre-roll group sets adBeforeShown and, in lookback, starts the program.
			if (playState == STATE.ad_before) {
				adBeforeShown = true;
				if (playType == 5)
					loadLookback(eventDetail.getDemandUrlByPosition(0),
							eventDetail.getPlay_token());
			}
			// The end of a post-roll group moves on through finishAdAndResume and resets adIndex
			// to 0.
			if (playState == STATE.ad_after) {
				finishAdAndResume();
				adIndex = 0;
			}
			// The end of a mid-roll group toggles playback back on; lookback reloads the event
			// without ads so it resumes at adResumePosition.
			if (playState == STATE.ad_middle) {
				mediaController.togglePlayback();
				if (playType == 5) {
					loadEventDetail(false, true);
				}
			}
		}
	}

	/**
	 * Closes the ad layer, shows the main surface and cancels messages 0 and 2, so no countdown
	 * tick or link step fires afterwards.
	 */
	final void hideAdView() {
		adTimeView.setText("");
		if (adLayout.getVisibility() == View.VISIBLE)
			adLayout.setVisibility(View.GONE);
		if (videoSurface.getVisibility() != View.VISIBLE)
			videoSurface.setVisibility(View.VISIBLE);
		adVideoSurface.pause();
		if (adVideoSurface.getVisibility() != View.GONE)
			adVideoSurface.setVisibility(View.GONE);
		messageHandler.removeMessages(0);
		messageHandler.removeMessages(2);
	}

	/**
	 * Offers the time-shift package.
	 */
	final void showBuyTimeshiftDialog() {
		MessageDialog.create(100).show(getSupportFragmentManager(), "buy ts");
		// The show transaction runs at once, before MessageDialog's static setters are called.
		getSupportFragmentManager().executePendingTransactions();
		MessageDialog
				.setButtonTexts("本频道暂未购买时移套餐，是否立即购买？", "暂不处理", "", "立即购买");
		MessageDialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
		MessageDialog
				.setResultListener(new DialogCallback() {
					@Override
					public void onButtonClick(int resultId) {
						// Result 102 resumes playback; 104 asks for price info for eventId with
						// programtype 3 and opens the fee list.
						if (resultId == 102) {
							if (videoSurface != null && mediaController != null)
								mediaController.togglePlayback();
						} else if (resultId == 104) {
							String url = AppConfig.slaveUrl
									+ "feemanager/ordermanager/get_price_info?accesstoken="
									+ AppConfig.accessToken + "&programid="
									+ eventId + "&programtype=3";

							JSONApiHelper
									.callJSONAPI(
											VideoView_TV.this,
											JSONApiHelper.CallbackType.NoCache,
											url,
											null,
											new JSONApiHelper.StringResponseListener() {
												@Override
												public void onResponse(
														String response) {
													if (response != null) {
														System.out
																.println("get_price_info:"
																		+ response);
														Gson gson = new Gson();
														PriceInfoObject item = gson
																.fromJson(
																		response,
																		PriceInfoObject.class);

														if (item == null) {
															Toast.makeText(
																	VideoView_TV.this,
																	"未获取到套餐信息",
																	Toast.LENGTH_SHORT)
																	.show();
															return;
														}
														Intent intent = new Intent(
																VideoView_TV.this,
																FeeListActivity.class);
														intent.putExtra(
																"pay_response",
																item);
														intent.putExtra(
																"vodid", eventId);
														intent.putExtra("type",
																0);
														intent.putExtra(
																"name",
																channelDetail
																		.getChnl_name());

														startActivity(intent);
													} else {
														Toast.makeText(
																VideoView_TV.this,
																"获取套餐信息失败",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											});
						}
					}
				});
	}

	/**
	 * Labels the current rate; "org" and unknown codes leave the text as it was.
	 */
	private void updateRateText() {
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
		// The rate button is clickable only with two or more rates; otherwise it is greyed and not
		// clickable.
		if (rateList != null && rateList.size() != 0 && rateList.size() != 1) {
			rateView.setClickable(true);
		} else {
			rateView.setClickable(false);
			rateView.setTextColor(getResources().getColor(
					R.color.gray_textcolor));
		}
	}

	/**
	 * Publishes the playing item into static ActionParams: mode 1 for live, 2 for time-shift and 3
	 * for any other mode, with channel and event ids.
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
			// Lookback sets the event id and start time only when currentEvent is known.
			if (currentEvent != null) {
				ActionParams.secondaryId = eventId;
				ActionParams.tertiaryId = "" + currentEvent.getStart_time();
			}
		}
	}

	/**
	 * Runs when the program ends with no post-roll and after a post-roll group.
	 */
	private void finishAdAndResume() {
		if (playType != 1) {
			if (playType == 4) {
				// Time-shift returns to live.
				playType = 1;
				loadChannelDetail(channelId);
			} else if (playType == 5) {
				// Lookback moves on to the next event: starttime becomes this event's end, eventId
				// is cleared, and loadEpgList plays the first entry from that time. Example: an
				// event ending at 7,200 starts the guide at 7,200.
				starttime = "" + eventDetail.getEnd_time();
				eventId = "";
				loadEpgList();
			}
		}
	}

	/**
	 * Restarts the current mode; time-shift needs is_purchased 2, otherwise the package dialog
	 * shows.
	 */
	void replay() {
		if (playType == 1) {
			playLive();
		} else if (playType == 4) {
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
	 * Acts only when the holder has the loading placeholder and is visible; the container is
	 * hidden along with the controller.
	 */
	private void hideRemindLoading() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.remind_fragmentholder);
		if (fragment instanceof PlayLoadingFragment
				&& remindContainer.getVisibility() == View.VISIBLE) {
			getSupportFragmentManager().beginTransaction().remove(fragment);
			remindContainer.setVisibility(View.INVISIBLE);
			mediaController.hide();
		}
	}

	/**
	 * Prepares the ad layer before loadAdDetail sets an ad URL.
	 */
	private void showAdSwitchState() {
		if (adVideoSurface != null) {
			adVideoSurface.pause();
		}
		// Each prepared ad starts, shows the seconds left in its group and begins the countdown
		// ticks.
		adVideoSurface.setOnPreparedListener(new MediaPlayerEvents.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayerEvents player) {
				adVideoSurface.start();
				int adDuration = 0;
				if (playState == STATE.ad_before) {
					adDuration = adDurations[0];
				} else if (playState == STATE.ad_middle) {
					adDuration = adDurations[1];
				} else if (playState == STATE.ad_after) {
					adDuration = adDurations[2];
				}
				long adSecond = adDuration
						- adVideoSurface.getCurrentPosition() / 1000;
				adTimeView.setText(adSecond + " 跳过广告>>");
				messageHandler.sendEmptyMessageDelayed(0, 1000);
			}
		});
		// An ad error shows its codes and moves on to the next ad.
		adVideoSurface.setOnErrorListener(new MediaPlayerEvents.ErrorListener() {
			@Override
			public boolean onError(int what, int extra) {
				Logger.error(TAG, "OnErrorListener,广告播放错误");
				Toast.makeText(VideoView_TV.this,
						"广告播放错误 【" + what + ":" + extra + "】", Toast.LENGTH_SHORT)
						.show();
				playNextAd();
				return true;
			}
		});
		if (playType == 5) {
			// Lookback names the event, adding its display index when event_idx has at least eight
			// characters.
			if (eventDetail.getEvent_idx().length() >= 8) {
				((TextView) findViewById(R.id.ad_name)).setText(eventDetail
						.getEvent_name()
						+ "  " + eventDetail.getPlayShowEvent_idx());
			} else {
				((TextView) findViewById(R.id.ad_name))
						.setText(eventDetail.getEvent_name());
			}
		}
		// The main surface becomes invisible but keeps its layout while the ad surface shows.
		if (videoSurface.getVisibility() == View.VISIBLE) {
			videoSurface.setVisibility(View.INVISIBLE);
		}
		if (adLayout.getVisibility() != View.VISIBLE)
			adLayout.setVisibility(View.VISIBLE);
		// The VIP badge shows only for a VIP list and a logged-in user.
		if (isVip && AppConfig.loginState > 0) {
			vipImageView.setVisibility(View.VISIBLE);
		} else {
			vipImageView.setVisibility(View.GONE);
		}
		if (adVideoSurface.getVisibility() != View.VISIBLE) {
			adVideoSurface.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Alert 104, used when an action needs a login.
	 */
	public final void showAlert() {
		MessageDialog.create(104).show(getSupportFragmentManager(), "videoview");
	}

	/**
	 * Ignored while the error layout shows.
	 */
	final void applyOrientation(int orientation) {
		if (!errorShowing) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(orientation);
			// The wrap and the surface fill the screen, and the channel info below is hidden.
			orientationMode = orientation;
			mediaController.setMode(VideoControllerView.MODE_LANDSCAPE);
			channelInfoView.setVisibility(View.GONE);
			View v = findViewById(R.id.video_wrap);
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			v.setLayoutParams(params);
			ViewGroup.LayoutParams surfaceParams = videoSurface.getLayoutParams();
			surfaceParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			videoSurface.setLayoutParams(surfaceParams);
			adFullScreenView.setText(getResources().getString(
					R.string.icon_videoview_to_portalscreen));
			// For the program, the controller is shown again with its timeout, or held with 36000
			// while a reminder shows. During an ad, the back button shows instead.
			if (playState == STATE.movie) {
				mediaController.hide();
				mediaController.showWithTimeout();
				if (remindContainer.getVisibility() == View.VISIBLE) {
					mediaController.show(36000);
				}
			} else {
				mediaController.hide();
				adBackView.setVisibility(View.VISIBLE);
			}
			portalScreenView.setVisibility(View.GONE);
			fullView.setVisibility(View.VISIBLE);
			fullscreenControlBar.setVisibility(View.VISIBLE);
			rateView.setVisibility(View.VISIBLE);
			pushView.setVisibility(View.VISIBLE);
		}
	}

	public final void showTipDialog(String tip) {
		MessageDialog.createWithMessage(105, tip).show(getSupportFragmentManager(), "tipDialog");
	}

	/**
	 * Builds the lookback URL from the event's start and end and plays it.
	 */
	final void loadLookback(String url, String playToken) {
		this.playUrl = url;
		long startTime = eventDetail.getStart_time();
		long endTime = eventDetail.getEnd_time();
		Uri.Builder uriBuilder = Uri.parse(this.playUrl).buildUpon();
		uriBuilder.appendQueryParameter("playtype", "lookback");
		if (protocolType == 0)
			uriBuilder.appendQueryParameter("protocol", "http");
		else
			uriBuilder.appendQueryParameter("protocol", "hls");
		uriBuilder.appendQueryParameter("starttime",
				TimeUtil.formatCompactDateTime(startTime));
		uriBuilder.appendQueryParameter("endtime",
				TimeUtil.formatCompactDateTime(endTime));
		uriBuilder.appendQueryParameter("accesstoken", AppConfig.accessToken);
		uriBuilder.appendQueryParameter("programid", eventId);
		uriBuilder.appendQueryParameter("playtoken", playToken);
		// "normal" and "org" send no rate parameter.
		if (!currentRate.equals("normal") && !currentRate.equals("org")) {
			uriBuilder.appendQueryParameter("rate", currentRate);
		}
		uriBuilder
				.appendQueryParameter("verifycode", "" + AppConfig.deviceId);
		this.playUrl = uriBuilder.build().toString();
		System.out.println("BACKTV,playurl: "
				+ Uri.parse(this.playUrl).buildUpon().clearQuery().build());
		// Logged-out users (loginState below 0) get reminder 1, but the mark and preview setup
		// below still runs.
		if (AppConfig.loginState < 0) {
			showRemindFragment(1);
		} else {
			playWithNetworkCheck(this.playUrl, protocolType);
		}
		if (markInfo != null
				&& markInfo.getMark_list() != null
				&& markInfo.getMark_list().size() > 0) {
			// Marks use the event's length and its start as base time.
			mediaController.setMarkInfo(markInfo, eventDetail.getEnd_time()
					- eventDetail.getStart_time(), eventDetail.getStart_time());
			mediaController.mBaseTime = eventDetail.getStart_time();
			markInfoView.markInfo = markInfo;
		}
		markInfoView.setEvent(eventDetail);
		videoNameView.setText(eventDetail.getEvent_name());
	}

	/**
	 * Returns the next three recommendations from recommendIndex, wrapping round; lists of three
	 * or fewer give an empty slice. Example: five items with index 4 give items 4, 0 and 1 and
	 * leave the index at 2.
	 */
	final List<RecommendData.RecommendInfo> pickRecommendSlice() {
		List<RecommendData.RecommendInfo> subList;
		if (recommendList != null && recommendList.size() > 3) {
			subList = new ArrayList<RecommendData.RecommendInfo>();
			while (true) {
				if (recommendIndex >= recommendList.size() && recommendList.size() > 3)
					recommendIndex = 0;
				if (subList.size() == 3 || subList.size() == recommendList.size()) {
					return subList;
				}
				subList.add(recommendList.get(recommendIndex));
				recommendIndex++;
			}
		}
		subList = new ArrayList<RecommendData.RecommendInfo>();
		return subList;
	}

	public final void showAutoTipDialog(String tip) {
		MessageDialog.createWithMessage(106, tip).show(getSupportFragmentManager(), "autotipDialog");
	}

	/**
	 * Favourites get the filled icon in theme colour; otherwise the outline icon with grey or
	 * white text.
	 */
	final void refreshFavoriteView() {
		if (favoriteState) {
			channelFavoriteIconView.setText(R.string.icon_love);
			channelFavoriteIconView.setTextColor(getResources().getColor(
					AppConfig.themeColorRes));
			channelFavoriteTextView.setTextColor(getResources().getColor(
					AppConfig.themeColorRes));
			favoriteView.setText(R.string.icon_love);
			favoriteView.setTextColor(getResources().getColor(
					AppConfig.themeColorRes));
		} else {
			channelFavoriteIconView.setText(R.string.icon_love2);
			channelFavoriteIconView.setTextColor(getResources().getColor(
					R.color.color_6));
			channelFavoriteTextView.setTextColor(getResources().getColor(
					R.color.gray_textcolor));
			favoriteView.setText(R.string.icon_love2);
			favoriteView
					.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Returns to portrait only while the controller is hidden and unlocked; otherwise nothing
	 * changes.
	 */
	final void restorePortrait() {
		if (!mediaController.isShowing() && !mediaController.mLocking) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			mediaController.setMode(VideoControllerView.MODE_PORTAL);
			channelInfoView.setVisibility(View.VISIBLE);
			View v = findViewById(R.id.video_wrap);
			ViewGroup.LayoutParams params = v.getLayoutParams();
			// The video area goes back to the fixed height from
			// frag_sub_program_list_video_height.
			params.height = getResources().getDimensionPixelSize(
					R.dimen.frag_sub_program_list_video_height);
			v.setLayoutParams(params);
			adFullScreenView
					.setText(getResources().getString(
							R.string.icon_videoview_to_fullscreen));

			if (playState == STATE.movie) {
				mediaController.hide();
				mediaController.showWithTimeout();
			} else {
				mediaController.hide();
				adBackView.setVisibility(View.GONE);
			}

			// Every visible DialogFragment is dismissed.
			if (getSupportFragmentManager().getFragments() != null) {
				int count = getSupportFragmentManager().getFragments().size();
				System.out.println("DialogFragmentsize:" + count);
				for (int i = 0; i < count; i++) {
					Fragment fragment = getSupportFragmentManager()
							.getFragments().get(i);
					if (fragment != null && fragment instanceof DialogFragment) {
						DialogFragment dialog = (DialogFragment) fragment;
						if (dialog != null && dialog.isVisible()) {
							dialog.dismiss();
							System.out.println("count:" + i + "   tag:"
									+ dialog.getTag());
						}
					}
				}
			}
			portalScreenView.setVisibility(View.VISIBLE);
			fullView.setVisibility(View.GONE);
			fullscreenControlBar.setVisibility(View.GONE);
			rateView.setVisibility(View.GONE);
			pushView.setVisibility(View.GONE);

			// A channel picked in full screen refreshes the guide once here.
			if (channelAdapter != null && needRefreshFlag) {
				loadEpgList();
			}
			needRefreshFlag = false;

			// The pause-ad views are hidden.
			if (adPauseSwitcher.getVisibility() == View.VISIBLE) {
				adPauseSwitcher.setVisibility(View.GONE);
				adCloseView.setVisibility(View.GONE);
				angleView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the live URL from the channel's first live URL; an empty one does nothing.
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
			uriBuilder.appendQueryParameter("accesstoken",
					AppConfig.accessToken);
			uriBuilder.appendQueryParameter("programid", channelId);
			// In trial viewing a fixed literal token is sent instead of playToken.
			uriBuilder.appendQueryParameter("playtoken",
					mediaController.mTryWatch ? "ABCDEFGH" : playToken);
			if (!currentRate.equals("normal") && !currentRate.equals("org")) {
				uriBuilder.appendQueryParameter("rate", currentRate);
			}
			uriBuilder
					.appendQueryParameter("verifycode", "" + AppConfig.deviceId);
			playUrl = uriBuilder.build().toString();
			mediaController.setVideoType(1);
			markInfoView.setChannel(channelDetail);

			Logger.debug(TAG, "playUrl:"
					+ Uri.parse(playUrl).buildUpon().clearQuery().build());

			// The old stream stops before the new one is requested.
			if (videoSurface != null) {
				videoSurface.stopPlayback();
			}
			videoNameView.setText(channelDetail.getChnl_name());

			// Logged-out users get reminder 1 instead of playback.
			if (AppConfig.loginState < 0) {
				showRemindFragment(1);
			} else {
				playWithNetworkCheck(playUrl, protocolType);
			}
		}
	}

	/**
	 * Builds the time-shift URL. A first entry without timeshiftFlag uses the intent times.
	 * Otherwise the event times are used.
	 */
	final void playTimeshift() {
		playUrl = tstvUrl;
		if (TextUtils.isEmpty(playUrl)) {
			showTipDialog("频道暂不支持时移播放！");
			return;
		}
		Uri.Builder uriBuilder = Uri.parse(playUrl).buildUpon();
		if (!timeshiftFlag) {
			// A starttime of "0" is passed as given along with endtime; any other value is parsed
			// as seconds and formatted, so both intent extras must then be digits.
			if (starttime.equals("0")) {
				uriBuilder.appendQueryParameter("starttime", starttime);
				uriBuilder.appendQueryParameter("endtime", endtime);
			} else {
				uriBuilder.appendQueryParameter("starttime",
						TimeUtil.formatCompactDateTime(Long
								.parseLong(starttime)));
				uriBuilder.appendQueryParameter("endtime", TimeUtil
						.formatCompactDateTime(Long.parseLong(endtime)));
			}
		} else if (limitItem == null) {
			// After a switch from this screen, the window comes from currentEvent, which must be
			// set.
			uriBuilder.appendQueryParameter("starttime",
					TimeUtil.formatCompactDateTime(currentEvent
							.getStart_time()));
			uriBuilder.appendQueryParameter("endtime",
					TimeUtil.formatCompactDateTime(currentEvent
							.getEnd_time()));
		} else {
			long nowtime = Long.valueOf(limitItem.getEnd_time());
			if (currentEvent.getStart_time() >= nowtime) {
				uriBuilder.appendQueryParameter("starttime",
						TimeUtil.formatCompactDateTime(currentEvent
								.getStart_time()));
				uriBuilder.appendQueryParameter("endtime",
						TimeUtil.formatCompactDateTime(currentEvent
								.getEnd_time()));
			} else {
				Long.valueOf(limitItem.getEnd_time()).longValue();
				uriBuilder.appendQueryParameter(
						"starttime",
						TimeUtil.formatCompactDateTime(currentEvent
								.getStart_time()));
				uriBuilder.appendQueryParameter("endtime",
						TimeUtil.formatCompactDateTime(currentEvent
								.getEnd_time()));
			}
		}
		uriBuilder.appendQueryParameter("playtype", "timeshift");
		uriBuilder.appendQueryParameter("accesstoken", AppConfig.accessToken);
		uriBuilder.appendQueryParameter("playtoken", playToken);
		if (protocolType == 0)
			uriBuilder.appendQueryParameter("protocol", "http");
		else
			uriBuilder.appendQueryParameter("protocol", "hls");
		uriBuilder.appendQueryParameter("programid", channelId);
		// Unlike live and lookback, "org" is sent as a rate here; only "normal" is left out.
		if (!currentRate.equals("normal")) {
			uriBuilder.appendQueryParameter("rate", currentRate);
		}
		uriBuilder
				.appendQueryParameter("verifycode", "" + AppConfig.deviceId);
		playUrl = uriBuilder.build().toString();
		Logger.debug(TAG, "TSTV,playurl: "
				+ Uri.parse(playUrl).buildUpon().clearQuery().build());
		mediaController.setVideoType(4);
		markInfoView.setChannel(channelDetail);
		if (videoSurface != null) {
			videoSurface.stopPlayback();
		}
		videoNameView.setText(channelDetail.getChnl_name());

		if (AppConfig.loginState < 0) {
			showRemindFragment(1);
		} else {
			playWithNetworkCheck(playUrl, protocolType);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These two request codes are handed to Tencent.onActivityResultData with a share
		// listener.
		if (requestCode == 10103 || requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
		}
		// Result 1 when logged in reloads the ads on the order path. Otherwise, after a pre-roll,
		// the mid-roll adId is loaded again and super is skipped.
		if (resultCode == 1) {
			if (AppConfig.loginState > 0) {
				loadAdList(true);
			} else if (adBeforeShown) {
				loadAdDetail(STATE.ad_middle, adId);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Landscape returns to portrait unless the controller is locked; the activity is left only
	 * from portrait.
	 */
	@Override
	public void onBackPressed() {
		if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if (!mediaController.mLocking) {
				restorePortrait();
			}
		} else {
			// With "home" false, the main activity starts in a cleared task before this one
			// finishes.
			if (!getIntent().getBooleanExtra("home", true)) {
				Intent intent = new Intent(VideoView_TV.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "finish", default true, closes every activity in ActivityStack and then adds this one.
		if (getIntent().getBooleanExtra("finish", true)) {
			ActivityStack.finishAll();
			ActivityStack.addActivity(this);
		}
		// Music playback stops before video starts.
		MusicService.stop(this);
		playType = getIntent().getIntExtra("type", 1);
		channelId = getIntent().getStringExtra("channelid");
		eventId = getIntent().getStringExtra("eventid");
		starttime = getIntent().getStringExtra("starttime");
		endtime = getIntent().getStringExtra("endtime");
		seekTime = getIntent().getStringExtra("seektime");
		// shifttype defaults to 0 here.
		shiftType = getIntent().getIntExtra("shifttype", 0);
		actionParam = getIntent().getLongExtra("action_param", -1);
		userLabel = getIntent().getStringExtra("label");
		setContentView(R.layout.activity_video_view_tv_20170808);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shakeListener = new OrientationListener(gestureCallback);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		prefs = getSharedPreferences(AppConfig.setKeyword,
				Context.MODE_PRIVATE);
		// initViews comes last because it reads playType, channelId and userLabel from the extras
		// above.
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

	@Override
	protected void onPause() {
		Logger.debug(TAG, "onPause");
		// Pairs with onResume: the receiver and the sensor listener are removed.
		unregisterReceiver(networkReceiver);
		sensorManager.unregisterListener(shakeListener);
		// During an ad, the ad offset is stored unless one is already saved.
		if (playState != STATE.movie && adList != null
				&& adList.list != null && adList.list.size() > adIndex) {
			Integer.parseInt(adList.list.get(adIndex).insert_time);
			if (adVideoSurface != null && adOffTime == 0) {
				adOffTime = adVideoSurface.getCurrentPosition() / 1000;
			}
		} else {
			videoSurface.getCurrentPosition();
		}

		// Time-shift stores the seconds from window start; lookback stores its position only if
		// none is pending.
		if (playType == 4)
			seekTime = "" + (videoSurface.getPresentTime() - videoSurface
					.getStartTime()) / 1000;
		if (playType == 5) {
			long point = videoSurface.getCurrentPosition() / 1000;
			if (adResumePosition == 0)
				adResumePosition = point;
		}
		videoSurface.pause();
		// ActionParams is cleared, and action 19 with reason 7 is reported after super.
		ActionParams.reset();
		super.onPause();
		postUserAction(19, null, 7);
	}

	@Override
	protected void onResume() {
		// No active network shows error state -1, but the rest of the resume still runs.
		NetworkInfo info = ((ConnectivityManager) (getSystemService(Context.CONNECTIVITY_SERVICE))).getActiveNetworkInfo();
		if (info == null) {
			showErrorState(-1);
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			"cmnet".equalsIgnoreCase(info.getExtraInfo());
		}
		firstResume = true;
		Logger.debug(TAG, "onResume ,, action_param: " + actionParam);
		// The listeners are bound again on each resume; errorListener also rebinds them after its
		// live error pair.
		videoSurface.setOnPreparedListener(preparedListener);
		videoSurface.setOnErrorListener(errorListener);
		videoSurface.setOnCompletionListener(completionListener);
		// The protocol is read again from preferences.
		protocolType = prefs.getInt("playstyles", 0);
		sensorManager.registerListener(shakeListener, sensor,
				SensorManager.SENSOR_DELAY_UI);
		registerReceiver(networkReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
		// The stored orientation is applied again.
		if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			restorePortrait();
		else {
			applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
		// The container is shown for the loading placeholder added below.
		remindContainer.setVisibility(View.VISIBLE);
		mediaController.hide();
		// The loading placeholder covers the player until the stream is prepared, the first tap pair or the ad start.
		PlayLoadingFragment fragment = new PlayLoadingFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.remind_fragmentholder, fragment)
				.commitAllowingStateLoss();

		connectedFlag = true;
		ActionParams.active = true;
		// Action 1 is reported on every resume when actionParam is set.
		if (actionParam != -1) {
			postUserAction(1, actionParam + "", 0);
		}
		// actionCollected is reset so that loadChannelDetail or loadEpgList can report again.
		if (channelDetail == null)
			actionCollected = false;
		if (playType != 1 && currentEvent == null)
			actionCollected = false;
		super.onResume();
	}

	@Override
	protected void onResumeFragments() {
		Logger.debug(TAG, "onResumeFragments");
		super.onResumeFragments();
		if (playbackCornerView != null)
			playbackCornerView.setVisibility(View.GONE);
		// With ads loaded, the ad at adIndex resumes: an unfinished pre-roll reloads, a post-roll
		// reloads, and a mid-roll shows the label and reloads adId when known. Channel detail
		// reloads in every case.
		if (adList != null && adList.list.size() > 0) {
			AdListResp.AdItem adItem = adList.list.get(adIndex);
			if (adItem.insert_time.equals("0")) {
				if (!adBeforeShown) {
					String adIdStr = adList.list.get(adIndex).adid;
					adBeforeShown = false;
					loadAdDetail(STATE.ad_before, adIdStr);
				}
			} else if (adItem.insert_time.equals("-1")) {
				String adIdStr = adList.list.get(adIndex).adid;
				loadAdDetail(STATE.ad_after, adIdStr);
			} else {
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

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Landscape uses pendingCountB as the width for the left and right split.
		int pendingCountA = AppConfig.pendingCountA;
		if (orientationMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			pendingCountA = AppConfig.pendingCountB;
		}
		// Every touch is consumed, since the method always returns true.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = ev.getX();
			touchDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (gestureMode != 0) {
				mediaController.endGesture(gestureMode);
			}
			gestureMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaX = ev.getX() - touchDownX;
			float deltaY = ev.getY() - touchDownY;
			if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
				// The first move past touchSlop picks the gesture: horizontal seeks (4 in live, 1
				// in time-shift and lookback), vertical on the left half sets brightness and on
				// the right half volume.
				if (gestureMode == 0) {
					if (Math.abs(deltaX) >= Math.abs(deltaY)) {
						if (playType == 1) {
							gestureMode = 4;
						}
						if (playType == 4 || playType == 5) {
							gestureMode = 1;
						}
					} else {
						if (touchDownX < (pendingCountA / 2)) {// 左侧
							gestureMode = 2;// brightness
						} else {
							gestureMode = 3;// Volume
						}
					}
					// Live shows the hint only for leftward drags.
					if ((playType == 1 && deltaX < 0)
							|| playType == 4 || playType == 5) {
						mediaController.showKeyHint(gestureMode);
					}
				} else if (gestureMode == 1) {
					// Later moves use the total delta from the down point: seek by deltaX / 5,
					// brightness by -deltaY / pendingCountA, volume by 1.5 times that. Example:
					// deltaY -200 and pendingCountA 1000 give 0.2 and 0.3.
					mediaController.seekByPercent(deltaX / 5.0F);
				} else if (gestureMode == 2) {
					float percent = (-deltaY / AppConfig.pendingCountA);
					mediaController.adjustBrightness(percent);
				} else if (gestureMode == 3) {
					float percent = (float) (-1.5 * deltaY / AppConfig.pendingCountA);
					mediaController.adjustVolume(percent);
				} else if (gestureMode == 4) {
					// Live seeks only backwards.
					if (deltaX < 0) {
						mediaController.seekByPercent(deltaX / 5.0F);
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Guide rows for the inline list, capped at five.
	 */
	private final class EpgAdapter extends BaseAdapter {
		List<EventListObject.EventListItem> eventItems;

		public EpgAdapter(List<EventListObject.EventListItem> eventItems) {
			this.eventItems = eventItems;
		}

		@Override
		public int getCount() {
			return (eventItems != null && eventItems.size() > 0) ? ((eventItems
					.size() > 5 ? 5 : eventItems.size())) : 0;
		}

		@Override
		public Object getItem(int position) {
			return (eventItems != null && eventItems.size() > 0) ? eventItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (eventItems != null && eventItems.size() > 0) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item2, parent, false);
				TextView timeView = (TextView) view.findViewById(R.id.event_time);
				TextView nameView = (TextView) view.findViewById(R.id.event_name);
				TextView statusView = (TextView) view.findViewById(R.id.event_label);
				IconFont.applyToView(statusView);
				final EventListObject.EventListItem item = eventItems.get(position);
				timeView.setText(TimeUtil.formatShortTime(item.getStart_time()));
				nameView.setText(item.getEvent_name());
				// Status "0" rows take the theme colour in live and time-shift and black
				// otherwise. "1" rows show a grey outline icon when is_order is below 0 and the
				// reserved icon in theme colour otherwise. "-1" rows highlight the event whose id
				// is eventId.
				if (item.getStatus().equals("0")) {
					statusView.setVisibility(View.VISIBLE);
					statusView.setText(R.string.icon_no_history1);
					if (playType != 1 && playType != 4) {
						statusView.setTextColor(getResources().getColor(R.color.color_9));
						timeView.setTextColor(getResources().getColor(R.color.black));
						nameView.setTextColor(getResources().getColor(R.color.black));
					} else {
						statusView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
						timeView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
						nameView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
					}
				} else if (item.getStatus().equals("1")) {
					statusView.setVisibility(View.VISIBLE);
					statusView.setText(R.string.icon_unorder);
					if (item.getIs_order() < 0) {
						statusView.setTextColor(getResources().getColor(R.color.color_9));
					} else {
						statusView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
						statusView.setText(R.string.icon_order2);
					}
					timeView.setTextColor(getResources().getColor(R.color.black));
					nameView.setTextColor(getResources().getColor(R.color.black));
				} else if (item.getStatus().equals("-1")) {
					statusView.setVisibility(View.VISIBLE);
					statusView.setText(R.string.icon_lookback);
					if (!TextUtils.isEmpty(eventId)
							&& eventId.equals(item.getEvent_id())) {
						timeView.setTextColor(getResources().getColor(
								AppConfig.themeColorRes));
						nameView.setTextColor(getResources().getColor(
								AppConfig.themeColorRes));
						statusView.setTextColor(getResources().getColor(
								AppConfig.themeColorRes));
					} else {
						timeView.setTextColor(getResources().getColor(
								R.color.black));
						nameView.setTextColor(getResources().getColor(
								R.color.black));
						statusView.setTextColor(getResources().getColor(
								R.color.color_9));
					}
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Status "1" changes a reservation after the login and network checks.
						if (item.getStatus().equals("1")) {
							if (AppConfig.loginState <= 0) {
								showAlert();
							} else if (!VideoView_Movie.isNetworkConnected(VideoView_TV.this)) {
								ToastUtil.showCenterToast(VideoView_TV.this, "当前网络不可用");
							} else if (item.getIs_order() >= 0) {
								ApiManager.getInstance().setEventOrder(true, channelId, item.getEvent_id(),
										"" + item.getStart_time(), new JSONApiHelper.StringResponseListener() {
											@Override
											public void onResponse(String response) {
												if (response != null) {
													try {
														if (new JSONObject(response).getInt("ret") == 0) {
															item.setIs_order(-1);
															EpgAdapter.this.notifyDataSetChanged();
															loadOrderList();
															SharedPreferences sp = getSharedPreferences("order_info", Context.MODE_PRIVATE);
															SharedPreferences.Editor editor = sp.edit();
															String orders = sp.getString("orders", "");
															String[] orderList = orders.split(";");
															if (!TextUtils.isEmpty(orders) && orderList.length != 0) {
																String needDeleteOrder = channelId + " " + item.getEvent_id() + " " + item.getStart_time();
																String result = "";
																for (int i = 0; i < orderList.length; i++) {
																	if (!orderList[i].equals(needDeleteOrder)) {
																		result = result + orderList[i];
																		if (i != orderList.length - 1) {
																			result = result + ";";
																		}
																	}
																}
																if (!result.isEmpty() && ("" + result.charAt(result.length() - 1)).equals(";")) {
																	result = result.substring(0, result.length() - 1);
																}
																editor.putString("orders", result);
																editor.putInt("order_num", result.isEmpty() ? 0 : result.split(";").length);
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
								// Events starting within timeoutSeconds cannot be reserved.
								showTipDialog("节目即将播放，不能预定");
							} else if (!isNetworkConnected(VideoView_TV.this)) {
								showToast("网络未连接，预约失败");
							} else {
								// The start is rounded down to the minute (3,725 becomes 3,720),
								// and orders at that minute are fetched to find a clash.
								final long roundedStart = item.getStart_time() / 60 * 60;
								ApiManager.getInstance().getOrderList(10,
										String.valueOf(roundedStart), new JSONApiHelper.StringResponseListener() {
											@Override
											public void onResponse(String response) {
												if (response == null) {
													showToast("网络不可用，预约失败");
												} else {
													OrderListObject orderObject = new GsonBuilder().create()
															.fromJson(response, OrderListObject.class);
													// An order at the same minute for another event
													// offers a swap; choosing 102 calls
													// setEventOrder(true) for the old event, then
													// setEventOrder(false) for this one. The same event
													// does nothing.
													if (orderObject.getOrderInfoList() != null
															&& orderObject.getOrderInfoList().size() > 0
															&& orderObject.getOrderInfoList().get(0).getStart_time() / 60 * 60 == roundedStart) {
														final OrderListObject.OrderInfo info = orderObject.getOrderInfoList().get(0);
														if (info.getEvent_id().equals(item.getEvent_id())) {
															System.out.println("mm");
														} else {
															MessageDialog.create(100).show(getSupportFragmentManager(), "replace");
															getSupportFragmentManager().executePendingTransactions();
															MessageDialog.setButtonTexts("是否用 " + item.getEvent_name() + "("
																	+ channelDetail.getChnl_name()
																	+ ") 替换掉   " + info.getEvent_name() + "("
																	+ info.getChnl_name() + ") ?", "替换", "", "取消");
															MessageDialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
															MessageDialog.setResultListener(new DialogCallback() {
																@Override
																public void onButtonClick(int resultId) {
																	if (resultId == 102) {
																		ApiManager.getInstance().setEventOrder(true, info.getChnl_id(), info.getEvent_id(),
																				"" + info.getStart_time(), new JSONApiHelper.StringResponseListener() {
																					@Override
																					public void onResponse(String response) {
																						if (response == null) {
																							showTipDialog(getResources().getString(R.string.error_no_internet));
																						} else {
																							try {
																								if (new JSONObject(response).getInt("ret") == 0) {
																									ApiManager.getInstance().setEventOrder(false, channelId, item.getEvent_id(),
																											"" + item.getStart_time(), new JSONApiHelper.StringResponseListener() {
																												@Override
																												public void onResponse(String response) {
																													if (response == null) {
																														showTipDialog(getResources().getString(R.string.error_no_internet));
																													} else {
																														try {
																															if (new JSONObject(response).getInt("ret") == 0) {
																																showTipDialog("替换成功！");
																																item.setIs_order(1);
																																EpgAdapter.this.notifyDataSetChanged();
																																loadOrderList();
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
													} else {
														// With no clash, setEventOrder(false) runs; on ret 0
														// the row is marked 1, appended to "orders", and
														// order_num is recounted.
														ApiManager.getInstance().setEventOrder(false, channelId, item.getEvent_id(),
																"" + item.getStart_time(), new JSONApiHelper.StringResponseListener() {
																	@Override
																	public void onResponse(String response) {
																		if (response == null) {
																			showToast("后台返回出错，预约失败");
																		} else {
																			try {
																				if (new JSONObject(response).getInt("ret") == 0) {
																					item.setIs_order(1);
																					EpgAdapter.this.notifyDataSetChanged();
																					loadOrderList();
																					SharedPreferences sp = getSharedPreferences("order_info", Context.MODE_PRIVATE);
																					SharedPreferences.Editor editor = sp.edit();
																					String orders = sp.getString("orders", "");
																					sp.getInt("order_num", 0);
																					String result = (!TextUtils.isEmpty(orders) ? orders + ";" : orders)
																							+ channelId + " " + item.getEvent_id() + " " + item.getStart_time();
																					editor.putString("orders", result);
																					editor.putInt("order_num", !result.isEmpty() ? result.split(";").length : 0);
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
							// Status "0" switches lookback back to live, reporting 19 before and
							// action 1 with "4" after.
							if (playType != 1 && playType != 4) {
								postUserAction(19, null, 7);
								playType = 1;
								playLive();
								postUserAction(1, "4", 0);
							}
						} else if (item.getStatus().equals("-1")) {
							// Status "-1" starts lookback of that event: detail reloads with the
							// rate reset and ads allowed, then the guide reloads.
							postUserAction(19, null, 7);
							playType = 5;
							eventId = item.getEvent_id();
							currentEvent = item;
							mediaController.mEventItem = currentEvent;
							starttime = "" + item.getStart_time();
							loadEventDetail(true, false);
							loadEpgList();
							postUserAction(1, "4", 0);
							EpgAdapter.this.notifyDataSetChanged();
						}
					}
				});
			} else {
				view = null;
			}
			return view;
		}
	}

	final class RecommendAdapter extends BaseAdapter {
		VideoView_TV host;
		private List<RecommendData.RecommendInfo> recommendItems;
		private int rotateOffset;

		public final void setRecommendItems(List<RecommendData.RecommendInfo> recommendItems) {
			this.recommendItems = recommendItems;
			// rotateOffset runs 0, 3, … 18 and then goes back to 0.
			rotateOffset += 3;
			if (rotateOffset > VideoView_TV.colorPalette.length)
				rotateOffset = 0;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (recommendItems != null && recommendItems.size() > 0) ? recommendItems
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (recommendItems != null && recommendItems.size() > 0) ? recommendItems
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (recommendItems != null && recommendItems.size() > 0) {
				View view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.popular_item, parent, false);

				ImageView poster = (ImageView) view.findViewById(R.id.img);
				TextView programNameView = (TextView) view
						.findViewById(R.id.program_name);
				TextView channelNameView = (TextView) view
						.findViewById(R.id.channel_name);
				TextView channelMoreView = (TextView) view
						.findViewById(R.id.channel_more);
				TextView playIconView = (TextView) view
						.findViewById(R.id.playicon);
				View vipTextView = view.findViewById(R.id.vip_text);
				IconFont.applyToView(playIconView);
				ProgressBar progressBar = (ProgressBar) view
						.findViewById(R.id.progress);

				final RecommendData.RecommendInfo item = recommendItems.get(position);
				Glide.with(poster.getContext()).load(item.getPoster_list().getRealtimePostUrl()).into(poster);
				programNameView.setText(item.getName());

				int progress;
				// Progress of the current program is (now - start) × 100 / (end - start). Example:
				// start 1,000, end 4,600 and now 2,800 give 50. Equal start and end divide by
				// zero.
				if (item.getPfInfoList() != null
						&& item.getPfInfoList().size() != 0) {
					long total = Long.parseLong(item.getPfInfoList().get(0)
							.getEnd_time())
							- Long.parseLong(item.getPfInfoList().get(0)
									.getStart_time());

					progress = (int) ((TimeUtil.nowSeconds() - Long
							.parseLong(item.getPfInfoList().get(0)
									.getStart_time())) * 100 / total);
				} else {
					progress = 0;
				}
				progressBar.setProgress(progress);

				if (item.getPfInfoList() != null
						&& item.getPfInfoList().size() > 0) {
					channelNameView
							.setText(item.getPfInfoList().get(0).getName());
				} else {
					channelNameView.setText("无节目信息");
				}

				if (item.getPfInfoList() != null
						&& item.getPfInfoList().size() > 1) {
					RecommendData.PfInfo next = item.getPfInfoList().get(1);
					channelMoreView.setText(TimeUtil.formatShortTime(Long
							.parseLong(next.getStart_time())) + "   "
							+ next.getName());
				} else {
					channelMoreView.setText("00:00   无节目信息");
				}

				// Unpurchased channels show the VIP text.
				if (item.getIs_purchased() == 0) {
					vipTextView.setVisibility(View.VISIBLE);
				} else {
					vipTextView.setVisibility(View.GONE);
				}

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap switches the host to live on this channel with actionParam 9,
						// reloads recommendations and scrolls the list to the top.
						if (!VideoView_Movie.isNetworkConnected(host)) {
							ToastUtil.showCenterToast(host, "当前网络不可用");
						} else {
							if (host.remindContainer.getVisibility() == View.VISIBLE) {
								host.remindContainer.setVisibility(View.GONE);
							}
							host.postUserAction(19, null, 7);
							host.playType = 1;
							host.channelId = item.getId();
							host.actionCollected = false;
							host.actionParam = 9;
							host.loadChannelDetail(host.channelId);
							host.loadRecommend(host.channelId);
							host.channelDescList.setSelection(0);
							host.channelName = item.getName();
						}
					}
				});
				return view;
			} else {
				return null;
			}
		}
	}

	final class ChannelPagerAdapter extends FragmentStatePagerAdapter {
		List<String> title = new ArrayList<String>();

		public ChannelPagerAdapter(FragmentManager fm, List<String> title2) {
			super(fm);
			title = title2;
		}

		@Override
		public int getCount() {
			return title.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Tab 1 builds the guide fragment and keeps it in epgFragment so loadEpgList and
			// loadChannelDetail can update it; a later getItem replaces the reference.
			if (position == 1) {
				String name = channelDetail != null ? channelDetail
						.getChnl_name() : "";
				epgFragment = EpgListInVideoTVFragment.newInstance(playType,
						channelId, name, eventId);
				epgFragment.listener = new EpgListInVideoTVFragment.EventSelectListener() {
					@Override
					public void onLiveRequested() {
						// A live request from the guide acts only outside live and time-shift.
						if (playType != 1 && playType != 4) {
							postUserAction(19, null, 7);
							playType = 1;
							playLive();
							postUserAction(1, "4", 0);
						}
					}

					@Override
					public void onLookbackRequested(EventListObject.EventListItem item) {
						// Same lookback switch as a "-1" row in EpgAdapter.
						postUserAction(19, null, 7);
						playType = 5;
						eventId = item.getEvent_id();
						currentEvent = item;
						mediaController.mEventItem = currentEvent;
						starttime = "" + item.getStart_time();
						loadEventDetail(true, false);
						loadEpgList();
						postUserAction(1, "4", 0);
					}
				};
				return epgFragment;
			}
			ChannelViewPagerInVideoTVFragment fragment = new ChannelViewPagerInVideoTVFragment();
			fragment.pageListener = new ChannelListPagerInVideoTVFragment.ChannelItemListener() {
				@Override
				public void onItemSelected(String selectedChannelId, String selectedChannelName) {
					// Picking the channel already playing is refused except in lookback, where it
					// returns to live.
					if (TextUtils.isEmpty(selectedChannelId)) {
						ToastUtil.showCenterToast(VideoView_TV.this, "参数错误");
					} else if (playType != 5
							&& !TextUtils.isEmpty(channelId)
							&& selectedChannelId.equals(channelId)) {
						ToastUtil.showCenterToast(VideoView_TV.this,
								"正在播放该频道，请选择其他频道");
					} else if (!VideoView_Movie.isNetworkConnected(VideoView_TV.this)) {
						ToastUtil.showCenterToast(VideoView_TV.this, "当前网络不可用");
					} else {
						if (remindContainer.getVisibility() == View.VISIBLE) {
							remindContainer.setVisibility(View.GONE);
						}
						postUserAction(19, null, 7);
						playType = 1;
						channelId = selectedChannelId;
						actionCollected = false;
						actionParam = 9;
						loadChannelDetail(channelId);
						channelName = selectedChannelName;
					}
				}
			};
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}
	}

	/**
	 * Which stream is on screen: the main program or one of three ad groups, which map to
	 * adDurations slots 0, 1 and 2.
	 */
	enum STATE {
		movie,
		ad_before,
		ad_middle,
		ad_after
	}
}

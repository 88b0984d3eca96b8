package com.melsadex.join.homed.mobile.yixing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.LoadingDialog;
import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.OnlineDeviceHelper;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.helper.ProgramLauncher;
import com.melsadex.join.homed.mobile.yixing.pay.FeeListActivity;
import com.melsadex.join.homed.mobile.yixing.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.yixing.push.ScreenCastController;
import com.melsadex.join.homed.mobile.yixing.widget.VideoControllerView;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.widget.TipView;
import com.melsadex.join.homed.widget.gesture.GestureCallback;
import com.melsadex.join.mediaplayer.MediaPlayerEvents;
import com.melsadex.join.mediaplayer.VideoSurface;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoView_Movie extends BasePageIndicatorActivity {

	public static String TAG = VideoView_Movie.class.getSimpleName();

	View adView;
	TextView adClickView;
	TextView adVoiceView;
	int playMode = 2;

	public String videoId = null;
	String seriesId;

	EventDetail eventDetail = null;
	static VideoDetail videoDetail = null;

	STATE playState = STATE.movie;

	int adIndex = 0;
	/**
	 * Indexed by ad slot: 0 pre-roll, 1 mid-roll, 2 post-roll, matching the ad_before, ad_middle
	 * and ad_after states.
	 */
	private int[] adDurations = {0,0,0};//片头、片中、片尾广告时长
	long adOffTime = 0;
	private AudioManager audioManager;
	private int lastBrightness = -1;

	private String lastPlayUrl;

	long offTime = 0;

	VideoSurface videoSurface;

	TextView castView;
	VideoControllerView controller;
	private View controlsView;
	LoadingDialog blockAdapter;
	TipView progressDialog;
	SharedPreferences preferences;
	AdListResp adList;

	TextView actorText;
	TextView directorText;
	TextView addFavoriteButton;

	private MarkInfo markInfo;

	private int fullScreenState = 1;

	ArrayList<String> playUrls = null;
	boolean isSeekable = true;

	public interface IndexListener {
		public void onIndexSelected(int idx);
	}



	enum STATE {
		movie,
		ad_before,
		ad_middle,
		ad_after;
	}

	View.OnClickListener fullScreenClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			// State 1 is the non-full-screen state; from any other state a click leaves full
			// screen, from 1 it enters orientation 0.
			if(fullScreenState != 1) {
				hideControls();
			} else {
				setFullScreen(0);
			}
		}
	};

	CommentPopupWindow.OnCommentSentListener commentRefreshListener = new CommentPopupWindow.OnCommentSentListener() {
		@Override
		public void onCommentSent() {
			loadComments(videoId);

		}
	};

	int urlIndex = 0;

	View.OnClickListener adDetailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Every level of the ad list is checked before indexing so a short or empty list falls
			// through to the "no details" toast instead of throwing.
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

	View.OnClickListener volumeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The tag records the mute state as text: "0" means sound is on, so a click mutes and
			// flips it to "1".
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

	long lastPosition;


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
					play(lastPlayUrl);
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
											intent.putExtra("type", playMode);
											if (playMode == 3) {
												// The display name comes from the event detail in
												// event mode and from the video detail otherwise, so
												// the matching detail must already be loaded.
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

				case 4:
					// Reload picks the loader by mode: 3 event, 2 video, any other value a
					// program.
					if (playMode == 3) {
						reloadEvent();
					} else if (playMode == 2) {
						reloadVideo();
					} else {
						reloadProgram();
					}
					break;
				case 6:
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
					// Remaining ad seconds are the ad's total duration minus the offset already
					// watched, e.g. 30 - 12 shows "18 跳过广告>>"; playState decides whether the
					// pre-roll, mid-roll or post-roll duration applies.
					long s = duration - adOffTime;
					adClickView.setText(s + " 跳过广告>>");
				}
				String adId = adList.list.get(adIndex).adid;
				playAd(playState, adId);
			}
		}
	};

	View.OnClickListener selectSevenListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			controller.hide();
			selectTab(7);
		}
	};

	View.OnClickListener noopClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// do nothing
		}
	};

	View.OnClickListener castClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (AppConfig.loginState <= 0) {
				progressDialog.show("登录才能使用此功能，请先登录！");
				return;
			}
			if (!TextUtils.isEmpty(videoId)) {
				OnlineDeviceHelper.loadOnlineDevices(new OnlineDeviceHelper.DeviceListCallback() {

					@Override
					public void onDevicesLoaded(List<RespDevList.Device> devices) {
						// Casting needs at least two online devices, and at least one of type "1"
						// or "2"; otherwise the device tab (8) is opened instead.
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
								controller.showWithTimeout();
								try {
									setActoredText(false);
									// The actor text is switched off and restored after 3 seconds
									// while the cast status is sent.
									actorText.postDelayed(new Runnable() {
										@Override
										public void run() {
											setActoredText(true);
										}
									}, 3000);
									if (playMode != 3) {
										JSONObject data = new JSONObject();
										data.put("videoid", Long.parseLong(videoId));
										// Position is taken in whole seconds; before playback has
										// advanced past the first second the saved offset is sent
										// instead so a resume point is not lost.
										if (videoSurface.getCurrentPosition()/1000 == 0) {
											data.put("offtime", offTime);
										} else {
											data.put("offtime", videoSurface.getCurrentPosition()/1000);
										}

										JSONArray array = new JSONArray();
										array.put(data);
										// Status type 2 carries a videoid for VOD and type 4 an
										// eventid for events; videoId must parse as a long or a
										// NumberFormatException escapes.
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
									sendPlayerMessage(11, null, 0);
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

	View.OnClickListener selectTwoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			controller.hide();
			selectTab(2);
		}
	};

	MediaPlayerEvents.OnPreparedListener preparedListener = new MediaPlayerEvents.OnPreparedListener() {

		@SuppressLint("ShowToast")
		@Override
		public void onPrepared(MediaPlayerEvents arg0) {
			// Preparing a stream always returns the state to the main movie.
			playState = STATE.movie;
			videoSurface.start();
			onVideoPrepared();
			boolean passStart = preferences.getBoolean("jumpstart", false);
			Logger.log("passStart=" + passStart);
			// A saved resume offset takes priority over skipping the intro; both are in seconds
			// and the player seeks in milliseconds.
			if (offTime > 0) {
				videoSurface.seekTo(offTime * 1000);
			} else if (passStart) {
				if (playMode == 2 || playMode == 98) {
					if (markInfo.getMark_list() != null) {
						if (markInfo.getMark_list().size() > 0) {
							// With jump-start enabled and no resume offset, the first mark's start
							// time (seconds) is used as the intro end; for VOD marks are relative,
							// so a mark of 95 seeks to 95000 ms.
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
							videoSurface.seekTo(markInTime * 1000);
							Toast.makeText(VideoView_Movie.this, "已经跳过片头", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			// The offset is consumed once here so a later prepare of the same or another URL
			// starts from the beginning unless offTime is set again.
			offTime = 0;
			// In full screen the controller's ad pause mode is set once the movie is prepared.
			if (controller.mFullscreen) {
				controller.pauseForAd(true);
			}
			setPlayStatus(0);
		}
	};

	MediaPlayerEvents.ErrorListener errorListener = new MediaPlayerEvents.ErrorListener() {

		@Override
		public boolean onError(int what, int extra) {
			Logger.log(TAG, "onError:what=" + what + "   extra=" + extra);
			onPlayStopped();
			setPlayStatus(9);
			// The error's extra code picks the reaction: 404 removed resource, 401 authorization
			// failure, 0 with no network shows the reconnect prompt; anything else gets a generic
			// toast.
			if (extra == 404) {
				Toast.makeText(VideoView_Movie.this, "资源已被删除", Toast.LENGTH_SHORT).show();
			}
			else if (extra == 401) {
				Logger.log(TAG, "鉴权失败++++++++++++");
				// 未购买的点播记下试看时长
				if ((playMode != 3) && (videoDetail.getIs_purchased() == 0)) {
					if(videoSurface != null)videoSurface.stop();
					showRemind(3);
					// For unpurchased VOD a 401 stores the free-trial length as the offset, so a
					// replay after purchase resumes where the trial stopped.
					offTime = videoDetail.getFree_trial_time();
				} else {
					if(videoSurface != null)videoSurface.stop();
					showRemind(3);
				}
			}
			else if (extra == 0) {
				if (NetworkUtils.getNetworkType(VideoView_Movie.this) == 0) {
					showRemind(4);
				}
			}
			else {
				ToastUtil.showToast(VideoView_Movie.this, "播放异常");
			}
			// Returning true marks the error as handled by this listener.
			return true;
		}
	};

	MediaPlayerEvents.CompletionListener completionListener = new MediaPlayerEvents.CompletionListener() {

		@Override
		public void onCompletion() {
			Logger.log(TAG, "onCompletion");
			onPlayStopped();
			String adId = "";
			// 寻找片尾广告
			if (adList != null && adList.list != null && adList.list.size() > 0) {
				// The first ad whose insert_time is "-1" is the post-roll; its index is kept in
				// adIndex so detail clicks and resume use the same entry.
				for (int i=0; i<adList.list.size(); i++) {
					if (adList.list.get(i).insert_time.equals("-1")) {
						adId = adList.list.get(i).adid;
						adIndex = i;
						break;
					}
				}
			}
			// Without a post-roll ad the controls are shown at once instead of playing an ad.
			if (TextUtils.isEmpty(adId)) {
				showControls();
			} else {
				prepareAdAfter();
				playAd(STATE.ad_after, adId);
			}
		}
	};

	GestureCallback gestureCallback = new GestureCallback() {

		@Override
		public void onExitFullScreen() {
			if (fullScreenState != 1) {
				hideControls();
			}
		}

		@Override
		public void onReverseFullScreen() {
			// Orientation 8 is reverse landscape and 0 is normal landscape; each gesture applies
			// only when not already in that state.
			if (fullScreenState != 8) {
				setFullScreen(8);
			}
		}

		@Override
		public void onFullScreen() {
			if (fullScreenState != 0) {
				setFullScreen(0);
			}
		}
	};

	BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager conn = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = conn
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Only the Wi-Fi network is inspected; losing Wi-Fi triggers the disconnect
				// handling even if mobile data remains.
				if (!network.isConnected()) {
					onWifiDisconnected();
				} else if (network.isConnected()) {
					boolean seekable = isSeekable;
				}
			}
		}
	};

}

package com.melsadex.join.homed.mobile.yixing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.BaseListAdapter;
import cn.melsadex.android.widget.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.PlayAction;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.widget.VideoControllerView;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.mediaplayer.VideoSurface;
import java.util.ArrayList;
import java.util.List;

@TargetApi(16)
public class VideoView_Movie extends BasePageIndicatorActivity {
	LoadingDialog blockAdapter;
	private CommentAdapter commentAdapter;
	private MarkInfo markInfo;
	
    public static String TAG = VideoView_Movie.class.getSimpleName();
    
    VideoSurface adVideoSurface;
	View adContainer;
	AdListResp adList;
	SharedPreferences preferences;
	
	
	TextView adClickView;
	TextView adVoiceView;
	TextView adBackView;
	TextView commentCountView;
	
	int playMode = 2;
	long offTime = 0L;
	long lastPosition = 0;
	int playState2 = 0;
	public String videoId = null;
	EventDetail eventDetail = null;
	String currentQuality = "normal";
	ArrayList<String> rateList = null;
	
	
	private String lastPlayUrl;
	private CommentListObject commentData = null;
	static VideoDetail videoDetail = null;
	
	STATE playState = STATE.movie; 
	
	enum STATE {
		movie, ad_before, ad_middle, ad_after
	}

	int adIndex = 0;
	String contentType = "";
	int urlIndex = 0;
	VideoControllerView controller;
	String pendingRate;

	// Shows the popup with the available quality options next to the given view
	static void showRatePopup(VideoView_Movie movie, View anchor) {
		movie.controller.hide();
		View popupView = LayoutInflater.from(movie).inflate(R.layout.pop_window, null, false);
		// The popup is 450 pixels wide and spans the full height at the right edge.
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
		// Quality entries stay hidden unless the rate list offers them; a null list shows none.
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
		// Only the current quality is marked selected; "normal" selects none.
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
		// A missing ad URL counts as a finished ad so the sequence moves on instead of stalling.
		if (detail.getDemand_url() == null || TextUtils.isEmpty(detail.getDemandUrlByPosition(0))) {
			Toast.makeText(movie, "广告播放地址不存在", Toast.LENGTH_LONG).show();
			movie.onAdFinished();
			return;
		}
		String rate = "normal";
		// The ad plays at the first listed rate; "normal" adds no rate parameter.
		if (detail.getRate_list() != null && detail.getRate_list().size() > 0) {
			rate = (String) detail.getRate_list().get(0);
		}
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
		movie.prepareAdPlayback();
		movie.urlIndex = 0;
		movie.adClickView.setOnClickListener(new AdClickListener(movie));
		// An ad with more than one URL schedules message 2 after the first url_times entry;
		// urlIndex restarts at 0 for each ad.
		if (movie.adList.list.get(movie.adIndex).urls != null && movie.adList.list.get(movie.adIndex).urls.length > 1) {
			movie.playerHandler.sendEmptyMessageDelayed(2, movie.adList.list.get(movie.adIndex).url_times[0]);
		}
		if (movie.adVideoSurface.getVisibility() != View.VISIBLE) {
			movie.adVideoSurface.setVisibility(View.VISIBLE);
		}
		movie.adVideoSurface.setVideoURI(Uri.parse(adPlayUrl), 3);
		if (movie.playState != state) {
			movie.playState = state;
		}
		// Play mode 3 reports the ad as event playback with channel and start time; other modes
		// report demand playback keyed by videoId.
		if (movie.playMode == 3) {
			PlayAction.playType = 3;
			PlayAction.eventId = movie.videoId;
			if (movie.eventDetail != null) {
				PlayAction.contentId = movie.eventDetail.chnl_id;
				PlayAction.startTime = "" + movie.eventDetail.getStart_time();
			}
		} else {
			PlayAction.playType = 4;
			PlayAction.contentId = movie.videoId;
		}
	}

	static void startAdRequest(VideoView_Movie movie, STATE state, String id) {
		movie.requestAdDetail(state, id);
	}

	// praiseType: 1 = praise, 0 = tread; praiseRecord -1 adds a new record, -2 changes the existing one
	static void submitPraise(VideoView_Movie movie, String id, int praiseType, int praiseRecord, TextView praiseView,
			TextView praiseCountView, TextView treadView, TextView treadCountView) {
		// For the current program the stored praise record overrides the caller's: an existing
		// record of the same type is switched to a cancel (-2), and a record of the opposite type
		// blocks the action with a toast.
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
		// Without a connection nothing is sent and only a toast names the failed action.
		if (!isNetworkConnected(movie)) {
			if (praiseType == 1) {
				movie.showToastMessage("网络未连接，点赞失败");
			} else {
				movie.showToastMessage("网络未连接，点踩失败");
			}
		} else if (praiseRecord == -1) {
			ApiManager.getInstance().addPraise(id, praiseType, 1,
					new PraiseResponseListener(movie, praiseType, praiseView, praiseCountView, treadView, treadCountView, id));
		} else if (praiseRecord == -2) {
			ApiManager.getInstance().cancelPraise(id, movie.videoId, 1,
					new PraiseCancelResponseListener(movie, praiseType, praiseView, praiseCountView, treadView, treadCountView, id));
		}
	}

	static void playLookback(VideoView_Movie movie, String url, String playToken) {
		movie.lastPlayUrl = url;
		long startTime = movie.eventDetail.getStart_time();
		long endTime = movie.eventDetail.getEnd_time();
		Uri.Builder builder = Uri.parse(movie.lastPlayUrl).buildUpon();
		builder.appendQueryParameter("playtype", "lookback");
		// playState2 of 0 requests plain HTTP; any other value requests HLS.
		if (movie.playState2 == 0) {
			builder.appendQueryParameter("protocol", "http");
		} else {
			builder.appendQueryParameter("protocol", "hls");
		}
		// The lookback window is the event's start and end times, formatted for the URL.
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
		// A logged-out user is shown the remind screen instead of the stream, though the URL is
		// still built and kept.
		if (AppConfig.loginState < 0) {
			movie.showRemindFragment(1);
		} else {
			movie.playWithNetworkCheck(movie.lastPlayUrl);
		}
	}

	/**
	 * The ad sequence restarts at the first ad each time the list is loaded.
	 */
	static void loadAdList(VideoView_Movie movie, boolean flag) {
		movie.adIndex = 0;
		ApiManager.getInstance().getAdListByProgram(movie.videoId, movie.contentType, AdListResp.class,
				new AdListResponseListener(movie, flag));
	}

	private void loadRecommend(String id, final BaseListAdapter adapter, final boolean isHot){
		// Hot recommendations ask for 6 items, others for 3; the same number is sent in the server
		// report.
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
									sendServerReport(VideoView_Movie.this, 29, isHot ? "6" : "3", 0);
								}
							}
						}
		    		});
	}
	String seriesId;
    private void applyFlags(final boolean forceLog, final boolean mustProgram) {
    	// Any ad state is torn down first so the event request starts from movie playback.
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
    						    rateList = eventDetail.getRate_list();
						    	// offTime from the server is used only when no resume offset is
						    	// already set, so a nonzero offset carried in from elsewhere wins.
						    	if (offTime == 0)
						    		offTime = eventDetail.getOff_time();
    						    // forceLog resets quality to the first entry of the rate list, or
    						    // to "normal" when the list is empty or null.
    						    if (forceLog) {
    								currentQuality = "normal";
    								if (rateList != null && rateList.size() > 0) {
    									currentQuality = rateList.get(0);
									}
								} else if (!TextUtils.isEmpty(pendingRate)) {
									// A pending quality switch resumes from lastPosition only when
									// the requested rate differs from the current one; pendingRate
									// is cleared only in that case.
									if(!currentQuality.equals(pendingRate)) {
										offTime = lastPosition;
										pendingRate = "";
									}
								}
    						    refreshRateInfo(VideoView_Movie.this);
    						    
								if (eventDetail.getMark_info() != null) {
									// Rebuilds the mark info as a JSON object: the first 9
									// characters of the server string are dropped and replaced by
									// a quoted "mark_list" key, then the result is wrapped in
									// braces before parsing. A parse failure leaves markInfo null
									// rather than aborting playback setup.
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
    						    refreshMarkInfo(VideoView_Movie.this);
    						    
								// Playback needs both a play token and a purchase; otherwise the
								// remind fragment is shown, type 1 when not logged in (loginState
								// < 0) and type 3 otherwise.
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
							showErrorState(-1);
						}
					}
				});
    }
    /**
     * Tells whether the ad after adIndex belongs to the same slot: pre-roll ads have insert_time
     * "0", post-roll ads "-1", and mid-roll ads share the current ad's insert_time. Returns false
     * on the last ad or for the movie state.
     */
    private boolean isAdStateAvailable(STATE s){
    	if (s==STATE.ad_before) {
    		return adIndex<adList.list.size()-1 && adList.list.get(adIndex+1).insert_time.equals("0");
    	} else if (s == STATE.ad_after) {
    		return adIndex<adList.list.size()-1 && adList.list.get(adIndex+1).insert_time.equals("-1");
    	} else if (s == STATE.ad_middle) {
    		String time = adList.list.get(adIndex).insert_time;
    		return adIndex<adList.list.size()-1 && adList.list.get(adIndex+1).insert_time.equals(time);
    	} else {
    		return false;
    	}
    }

	static boolean hasNextAd(VideoView_Movie movie, STATE state) {
		return movie.isAdStateAvailable(state);
	}

	static void openRemindFragment(VideoView_Movie movie, int type) {
		movie.showRemindFragment(type);
	}

	static void playDemand(VideoView_Movie movie, String url, String playToken) {
		// An empty URL leaves lastPlayUrl unchanged and starts nothing.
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

	public interface IndexListener {
		public void onIndexSelected(int index);
	}
	TextView directorText;
	TextView castView;
	TextView summaryText;
	private void loadComments(final String id) {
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
						// Counts above 999 are capped in the label as "999+".
						if (commentData.getTotal() >999) {
							commentCountView.setText("999+评论");
						} else {
							commentCountView.setText(commentData.getTotal() + "评论");
						}
						for (CommentListObject.CommentListItem item : commentData
								.getComment_list()) {
							CommentChild child = new CommentChild();
							child.setCommentInfo(item);
							if (TextUtils.isEmpty(item.getQuote_comment())) {
								layer1.add(child);
								child.setParent(null);
							} else if(item.getQuote_comment().split("\\|").length == 1){
								layer2.add(child);
							} else if (item.getQuote_comment().split("\\|").length == 2){
								layer3.add(child);
							}
						}
						// Replies to replies are attached before replies are attached to top-level
						// comments; each child is linked to the first candidate whose comment id
						// prefixes its quote string. A prefix match can pick the wrong parent when
						// one id is a prefix of another, for example 12 and 123.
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
						commentAdapter.clear();
						commentAdapter.setItems(layer1);
						commentAdapter.notifyDataSetChanged();
						((TextView)findViewById(R.id.input_comment)).setText("发表第" + (commentData.getTotal()+1) + "条评论");
						layer1.size();
					}
				}
			}

		};
		String url = AppConfig.messageUrl + "score/get_history_comment";
		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);
		params.put("id", id);
		params.put("pageidx", "1");
		// A single page of up to 500 comments is fetched, so the tree holds at most that many
		// entries.
		params.put("pagenum", "500");
		// ForceUpdate bypasses any cached response so new comments show immediately.
		JSONApiHelper.callJSONAPI(BaseApplication.instance,
				JSONApiHelper.CallbackType.ForceUpdate, url, params, listener);
	}
	PopupWindow moreMenuPopup;
	@SuppressLint("NewApi")
	public static boolean isNetworkConnected(Activity activity) {
		boolean isConnected = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) activity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			NetworkInfo[] mNetworkInfo = mConnectivityManager
					.getAllNetworkInfo();
			// Returns true on the first network in the CONNECTED state; an empty or missing list
			// counts as offline.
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
	
	
}

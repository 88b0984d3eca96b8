/*
 * Plays a live monitor channel full screen. onCreate reads the channel id from the intent and
 * calls getMonitorInfo, which shows a loading fragment, reports entry through APIManager and
 * fetches the channel info. From that info it builds a play URL and hands it to the VideoSurface.
 * Listeners installed in onResume start playback once it is prepared, show buffering progress and
 * schedule removal of the loading fragment through the handler. On errors they either finish the
 * activity or fetch the channel info again, and onPause reports exit on every pause.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.MonitorInfo;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.utils.APIManager;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;
import com.melsadex.join.mediaplayer.MediaControllerCallback;
import com.melsadex.join.mediaplayer.MediaPlayerEvents;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.util.List;

public class MonitorPlayActivity extends BaseActivity {
	public static final String PARAM_ID = "channelid";
	public static final String TAG = "MonitorPlayActivity";
	String channel_id;
	String name;

	private TextView progressText;
	VideoSurface mVideoSurface;
	TextView back;

	View remindView;
	private View mLoadingView;
	/**
	 * Counts buffering-end events from onInfo; it is reset to 0 each time it reaches 2.
	 */
	public int count_loading = 0;

	/**
	 * Message 0 is posted with a 3000 ms delay from onInfo and runs stopLoading on the thread that
	 * created this handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				stopLoading();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_monitor_play);

		// The same channel id goes into the info request URL, the play URL and the enter and exit
		// reports.
		channel_id = getIntent().getStringExtra(PARAM_ID);

		mVideoSurface = (VideoSurface)findViewById(R.id.videoview_video);

		back = (TextView)findViewById(R.id.videoview_video_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mLoadingView = findViewById(R.id.videoview_movie_buffering);
		progressText = (TextView)findViewById(R.id.progress_text);

		remindView = findViewById(R.id.remind_fragmentholder);

		getMonitorInfo();
	}

	private void startLoading() {
		Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
		// Clears the entire fragment back stack before the loading fragment is shown in the
		// holder.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		remindView.setVisibility(View.VISIBLE);

		PlayLoadingFragment fragment = null;
		if (!(oldFragment instanceof PlayLoadingFragment) || fragment == null) {
			fragment = new PlayLoadingFragment();
		}
		// Puts a new PlayLoadingFragment in the holder, replacing whatever fragment was there.
		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, fragment).commit();
	}

	private void stopLoading() {
		Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
		// Acts only when the holder shows a PlayLoadingFragment and is visible; the holder is then
		// set INVISIBLE, which keeps its space in the layout.
		if (oldFragment instanceof PlayLoadingFragment) {
			if (remindView.getVisibility() == View.VISIBLE) {
				getSupportFragmentManager().beginTransaction().remove(oldFragment);
				remindView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setEnter() {
		System.out.println("~~~~~setEnter~~~~~");
		APIManager.getInstance().setProgramEnter(channel_id, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				Log.i(TAG, "setEnter:" + content);
			}
		});
	}

	private void setExit() {
		System.out.println("~~~~~setExit~~~~~");
		APIManager.getInstance().setProgramExit(channel_id, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				Log.i(TAG, "setExit:" + content);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A login state of 0 or -1 sends the user back out of the player.
		if (MobileConfig.islogin <= 0) {
			onBackPressed();
		}

		// The player listeners and the controller callback are installed again on every resume.
		mVideoSurface.setOnPreparedListener(prepareListener);
		mVideoSurface.setOnErrorListener(errorListener);
		mVideoSurface.setOnCompletionListener(completeListener);
		mVideoSurface.setMediaController(new MediaControllerCallback() {
			@Override
			public void show(int timeout) {
			}

			@Override
			public void show() {
			}

			@Override
			public void setMediaPlayer(MediaController.MediaPlayerControl player) {
			}

			@Override
			public void setLoadingView(View view) {
			}

			@Override
			public void setEnabled(boolean enabled) {
			}

			@Override
			public void onInfo(int what, int extra) {
				Log.d(TAG, "onInfo what=" + what + ", extra=" + extra);
				switch (what) {
				// 701 shows the buffering view and writes extra as the loaded percentage, so an
				// extra of 35 displays 35%.
				case 701:
					if (mLoadingView != null) {
						if (mLoadingView.getVisibility() != View.VISIBLE)
							mLoadingView.setVisibility(View.VISIBLE);

						if (progressText != null) {
							progressText.setText("已加载" + extra + "%");
						}
					}

					break;
				// 702 hides the buffering view.
				case 702:
					if (mLoadingView != null)
						mLoadingView.setVisibility(View.GONE);
					// Hide the loading fragment after the second finished load
					count_loading++;
					// The first 702 sets the count to 1 and the second to 2, which posts message 0
					// for 3000 ms later and resets the count; the fourth 702 triggers it again.
					if (count_loading == 2) {
						handler.sendEmptyMessageDelayed(0, 3000);
						count_loading = 0;
					}
					break;
				}
			}

			@Override
			public void onBuffering(int percent) {
			}

			@Override
			public boolean isShowing() {
				return false;
			}

			@Override
			public void hide() {
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Exit is reported on every pause, while entry is reported only from getMonitorInfo, on
		// create or on a retry.
		setExit();
	}

	private void getMonitorInfo() {
		startLoading();
		setEnter();

		// Uri.encode escapes the token and the channel id because both are concatenated straight
		// into the query string.
		String requestUrl = MobileConfig.SERVER_SLAVE + "monitor/channel/get_info?accesstoken=" + Uri.encode(MobileConfig.access_token) + "&chnlid=" + Uri.encode(channel_id);
		// No parameter object is passed because every parameter is already in the URL.
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, requestUrl, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content != null) {
					MonitorInfo monitorInfo = new Gson().fromJson(content, MonitorInfo.class);
					// Only ret 0 is acted on; any other value leaves the loading fragment showing
					// and starts no playback.
					if (monitorInfo.ret == 0) {
						name = monitorInfo.chnl_name;
						// Only the first demand URL is used, and the query parameters below are
						// appended to any query it already has.
						String demandUrl = monitorInfo.demand_url.get(0);

						String playtoken = monitorInfo.play_token;
						List<String> rate_list = monitorInfo.rate_list;

						Log.i(TAG, "demandUrl:" + demandUrl);

						Uri.Builder builder = Uri.parse(demandUrl).buildUpon();
						builder.appendQueryParameter("playtype", "live");
						builder.appendQueryParameter("protocol", "http");
						builder.appendQueryParameter("accesstoken", MobileConfig.access_token);
						builder.appendQueryParameter("programid", channel_id);
						builder.appendQueryParameter("playtoken", playtoken);

						String playUrl = builder.build().toString();
						playUrl = Utils.replaceDomain(playUrl);

						// Stopping first means a retry after a decoder failure replaces the
						// current stream instead of running alongside it.
						if (mVideoSurface != null)
							mVideoSurface.stopPlayback();

						mVideoSurface.setVideoURI(Uri.parse(playUrl));
					}
				}
			}
		});
	}

	MediaPlayerEvents.OnPreparedListener prepareListener = new MediaPlayerEvents.OnPreparedListener() {
		@SuppressLint("ShowToast")
		@Override
		public void onPrepared(MediaPlayerEvents player) {
			// Playback starts only once the surface reports it is prepared, which follows the
			// setVideoURI call in getMonitorInfo.
			mVideoSurface.start();
			System.err.println("----------onPrepared");
		}
	};

	MediaPlayerEvents.ErrorListener errorListener = new MediaPlayerEvents.ErrorListener() {
		@Override
		public boolean onError(int what, int extra) {
			System.err.println("-----------errorListener:" + what + "  " + extra);
			if (extra == 404) {// 资源丢失
				Log.i(TAG, "资源已被删除++++++++");
				Toast.makeText(com.melsadex.join.homed.mobile.yixing.MonitorPlayActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
				mVideoSurface.stopPlayback();
				finish();
			} else if (extra == 401) {// 鉴权失败
				Log.i(TAG, "鉴权失败++++++++");
				Toast.makeText(com.melsadex.join.homed.mobile.yixing.MonitorPlayActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
				mVideoSurface.stopPlayback();
				finish();
			} else if (extra == 2222) {// 解码器崩溃
				Log.i(TAG, "解码器崩溃++++++++");
				// A retry calls getMonitorInfo again, which shows the loading fragment, reports
				// entry again and fetches a fresh play token before restarting playback.
				getMonitorInfo();
			} else {
				Toast.makeText(com.melsadex.join.homed.mobile.yixing.MonitorPlayActivity.this, "播放异常：" + extra, Toast.LENGTH_SHORT).show();
				mVideoSurface.stopPlayback();
				finish();
			}
			return true;
		}
	};

	MediaPlayerEvents.CompletionListener completeListener = new MediaPlayerEvents.CompletionListener() {
		@Override
		public void onCompletion() {
			// When the stream completes, the user is told playback has finished and the activity
			// closes.
			Toast.makeText(com.melsadex.join.homed.mobile.yixing.MonitorPlayActivity.this, "播放完成", Toast.LENGTH_SHORT).show();
			finish();
		}
	};
}

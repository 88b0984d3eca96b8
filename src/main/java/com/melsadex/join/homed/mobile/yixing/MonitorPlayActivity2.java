/*
 * Plays a live channel full screen. onCreate reads the channel id from the launching intent.
 * getMonitorInfo then shows a loading fragment, reports entry, fetches the channel details and
 * hands a tokenised stream URL to the VideoSurface. onResume attaches the prepared, error and
 * completion listeners, plus a controller whose only working callback, onInfo, shows or hides the
 * buffering overlay. Player errors either close the screen or, for code 2222, refetch and restart.
 * A delayed Handler message after buffering hides the loading fragment, and onPause reports
 * leaving the channel.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.utils.APIManager;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;
import com.melsadex.join.mediaplayer.MediaControllerCallback;
import com.melsadex.join.mediaplayer.MediaPlayerEvents;
import com.melsadex.join.mediaplayer.MediaPlayerEvents.CompletionListener;
import com.melsadex.join.mediaplayer.MediaPlayerEvents.ErrorListener;
import com.melsadex.join.mediaplayer.MediaPlayerEvents.OnPreparedListener;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.util.List;

public class MonitorPlayActivity2 extends BaseActivity {

	public static final String TAG = "MonitorPlayActivity";
	TextView back;
	public static final String PARAM_ID = "channelid";
	VideoSurface mVideoSurface;
	String channel_id;
	String name;
	private View mLoadingView;// 加载动画
	private TextView progressText;// 加载动画进度
	View remindView;
	/**
	 * Counts buffering-end events from onInfo; every second one schedules the loading fragment's
	 * removal and resets the count to zero.
	 */
	public int count_loading = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		setContentView(R.layout.activity_monitor_play);
		// The id read under PARAM_ID feeds the info request, the play URL's programid and the
		// enter/exit reports; it is null if the extra is absent.
		channel_id = this.getIntent().getStringExtra(PARAM_ID);
		mVideoSurface = (VideoSurface) findViewById(R.id.videoview_video);
		back = (TextView) findViewById(R.id.videoview_video_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mLoadingView = findViewById(R.id.videoview_movie_buffering);
		progressText = (TextView) findViewById(R.id.progress_text);
		remindView = findViewById(R.id.remind_fragmentholder);
		// Only starts the request; the response arrives later through the listener.
		getMonitorInfo();
	}

	protected void onPause() {
		super.onPause();
		// Reports leaving the channel each time the screen pauses, paired with the setEnter call
		// made in getMonitorInfo.
		setExit();
	};

	protected void onResume() {
		super.onResume();
		// Leaves the screen when islogin is zero or negative; setListener still runs afterwards in
		// the same call.
		if (MobileConfig.islogin <= 0) {
			onBackPressed();
		}
		// Listeners are set again on every resume, replacing those from the previous one.
		setListener();
	};

	private void setListener() {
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
			public void setLoadingView(View v) {

			}

			@Override
			public void setEnabled(boolean value) {

			}

			@Override
			public void onInfo(int what, int extra) {
				Log.d(TAG, "onInfo what=" + what + ", extra=" + extra);

				switch (what) {
				// Buffering start shows the overlay and shows extra as a percentage, e.g. extra 40
				// gives 已加载40%.
				case 701:// 开始缓冲
					if (mLoadingView != null) {
						if (mLoadingView.getVisibility() != View.VISIBLE)
							mLoadingView.setVisibility(View.VISIBLE);
						if (progressText != null) {
							progressText.setText("已加载" + extra + "%");
						}
					}
					break;
				case 702:// 缓冲结束
					if (mLoadingView != null)
						mLoadingView.setVisibility(View.GONE);
					Log.d("yixing", "MEDIA_INFO_BUFFERING_END");
					// Example: the first 702 makes the count 1 and does nothing more; the second
					// makes it 2, posts message 0 for eight seconds later and resets it to 0.
					count_loading++;
					if (count_loading == 2) {
						handler.sendEmptyMessageDelayed(0, 8 * 1000);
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

	OnPreparedListener prepareListener = new OnPreparedListener() {
		@SuppressLint("ShowToast")
		@Override
		public void onPrepared(MediaPlayerEvents mp) {
			System.err.println("----------onPrepared");
			Log.d("yixing", "----------onPrepared");
		}
	};

	ErrorListener errorListener = new ErrorListener() {

		@Override
		public boolean onError(int what, int extra) {
			System.err.println("-----------errorListener:" + what + "  " + extra);
			// Codes 404 and 401 each show their own message, stop playback and close the screen.
			if (extra == 404) {
				Toast.makeText(MonitorPlayActivity2.this, "资源已被删除", Toast.LENGTH_SHORT).show();
				mVideoSurface.stopPlayback();
				finish();
			} else if (extra == 401) {
				Toast.makeText(MonitorPlayActivity2.this, "鉴权失败", Toast.LENGTH_SHORT).show();
				mVideoSurface.stopPlayback();
				finish();
			} else if (extra == 2222) {
				// 自定义错误码：重新获取频道信息并播放
				getMonitorInfo();
			} else {
				// Any other code is shown in the toast and also ends playback and the screen.
				Toast.makeText(MonitorPlayActivity2.this, "播放异常：" + extra, Toast.LENGTH_SHORT).show();
				mVideoSurface.stopPlayback();
				finish();
			}

			// Returning true marks the error as handled in every branch.
			return true;
		}
	};

	CompletionListener completeListener = new CompletionListener() {
		@Override
		public void onCompletion() {
			Toast.makeText(MonitorPlayActivity2.this, "播放完成", Toast.LENGTH_SHORT).show();
			// Reaching the end of the stream closes the screen.
			finish();
		}
	};

	private void startLoading() {
		Fragment f = (Fragment) getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
		// With a null name and POP_BACK_STACK_INCLUSIVE, every back stack entry is popped before
		// the holder is shown.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		remindView.setVisibility(View.VISIBLE);
		PlayLoadingFragment fragment = null;
		if (null == fragment)
			fragment = new PlayLoadingFragment();
		// A new PlayLoadingFragment replaces whatever the holder currently contains.
		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, fragment).commit();
	}

	private void stopLoading() {
		Fragment f = (Fragment) getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
		// Acts only when the holder shows a PlayLoadingFragment and is visible, so a later call
		// after hiding does nothing; INVISIBLE keeps the holder's layout space.
		if (f instanceof PlayLoadingFragment && remindView.getVisibility() == View.VISIBLE) {
			getSupportFragmentManager().beginTransaction().remove(f);
			remindView.setVisibility(View.INVISIBLE);
		}
	}

	// 加载动画
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 comes from the eight-second delayed post in onInfo; other codes are
			// ignored.
			switch (msg.what) {
			case 0:
				stopLoading();
				break;

			default:
				break;
			}
		}
	};

	private void getMonitorInfo() {
		// Every call, including the retry for error 2222, shows the loading fragment and reports
		// entry again before the request.
		startLoading();
		setEnter();
		// Access token, channel id and device id (as verifycode) are inserted into the query as
		// they are.
		String url = MobileConfig.SERVER_SLAVE + "media/channel/get_info?accesstoken=" + MobileConfig.access_token + "&chnlid=" + channel_id + "&verifycode=" + MobileConfig.deviceid;
		JSONApiHelper.callJSONAPI(MonitorPlayActivity2.this, CallbackType.NoCache, url, null, new StringResponseListener() {

			@Override
			public void onResponse(String content) {
				// A null response or a ret other than 0 starts no playback.
				if (content != null) {
					Gson gson = new Gson();
					ChannelDetail mChannelDetail = gson.fromJson(content, ChannelDetail.class);

					if (mChannelDetail.getRet() == 0) {
						name = mChannelDetail.getChnl_name();
						List<?> liveUrlList = mChannelDetail.getLivetv_url();
						// Only the first live URL is used, so the list must hold at least one
						// entry.
						String livetv_url = (String) liveUrlList.get(0);

						String playtoken = mChannelDetail.getPlay_token();
						List<String> ratelist = mChannelDetail.getRate_list();

						Log.i(TAG, "demandUrl:" + livetv_url);
						// Example: the base URL gets playtype=live, protocol=http, accesstoken,
						// programid set to the channel id and playtoken appended, each value
						// encoded by Uri.Builder.
						livetv_url = Uri.parse(livetv_url).buildUpon().appendQueryParameter("playtype", "live").appendQueryParameter("protocol", "http").appendQueryParameter("accesstoken", MobileConfig.access_token).appendQueryParameter("programid", channel_id).appendQueryParameter("playtoken", playtoken).toString();
						if (ratelist != null && ratelist.size() > 0) {
							// Only the first rate is appended; a null or empty rate list adds no
							// rate parameter.
							livetv_url = Uri.parse(livetv_url).buildUpon().appendQueryParameter("rate", ratelist.get(0)).toString();
						}
						// 日志中不输出带令牌的查询参数
						Log.d("yixing", "playUrl:" + Uri.parse(livetv_url).buildUpon().clearQuery().build());
						// Both log lines clear the query, so the tokens in it are not written to
						// the log.
						livetv_url = Utils.replaceDomain(livetv_url);
						Log.d("yixing", "playUrl:" + Uri.parse(livetv_url).buildUpon().clearQuery().build());

						// Stops current playback before the new URI is set, which matters when a
						// 2222 retry replaces a running stream.
						if (mVideoSurface != null)
							mVideoSurface.stopPlayback();
						mVideoSurface.setVideoURI(Uri.parse(livetv_url));

					}

				}
			}

		});
	};

	private void setEnter() {
		System.out.println("~~~~~setEnter~~~~~");
		// Tells the server the channel was entered; the reply is only logged.
		APIManager.getInstance().setProgramEnter(channel_id, new StringResponseListener() {

			@Override
			public void onResponse(String content) {
				Log.i(TAG, "setEnter:" + content);
			}
		});
	}

	private void setExit() {
		System.out.println("~~~~~setExit~~~~~");
		APIManager.getInstance().setProgramExit(channel_id, new StringResponseListener() {

			@Override
			public void onResponse(String content) {
				Log.i(TAG, "setExit:" + content);
			}
		});
	}
}

/*
 * Plays one live channel full screen, with no channel switch list. startPlayback shows a loading
 * fragment, reports entry and fetches the channel detail, adding verifycode to the request. From
 * the detail it builds a play URL out of the first live URL, token parameters and the first listed
 * rate, then gives it to videoSurface. The player listeners and the buffering controller are
 * attached in onResume, which runs after onCreate's startPlayback, and they are attached again on
 * every resume. Every second buffer end posts message 0 to handler, which hides the loading page
 * eight seconds later, and exit and entry are reported around each pause and resume through
 * exitReported.
 */
package com.melsadex.join.homed.mobile.yixing.carema;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.PlayLoadingFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.mediaplayer.MediaInfo;
import com.melsadex.join.mediaplayer.MediaPlayerEvents;
import com.melsadex.join.mediaplayer.PlayerEventListener;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.util.List;

public class MonitorPlayActivity2 extends BaseActivity
{

	VideoSurface videoSurface;
	TextView backButton;
	View bufferingView;
	TextView progressText;
	View fragmentHolder;
	String channelId;
	String channelName;
	/**
	 * Counts buffer-end events and returns to 0 each time it reaches 2.
	 */
	public int bufferingCount = 0;
	/**
	 * True between a pause and the next resume, so that entry is reported again only after an
	 * exit.
	 */
	private boolean exitReported = false;

	/**
	 * Bound to the looper of the thread that constructs the activity; only what == 0 is handled.
	 */
	Handler handler = new Handler()
	{
		@Override
		public final void handleMessage(android.os.Message msg)
		{

			switch (msg.what)
			{
				case 0:
				{
					// 隐藏加载页
					Fragment fragment = MonitorPlayActivity2.this.getSupportFragmentManager().findFragmentById(
							R.id.remind_fragmentholder);
					// Acts only while a PlayLoadingFragment occupies the holder and the holder is
					// visible; otherwise the message is ignored.
					if (fragment instanceof PlayLoadingFragment)
					{

						if (fragmentHolder.getVisibility() == View.VISIBLE)
						{
							getSupportFragmentManager().beginTransaction().remove(fragment);
							fragmentHolder.setVisibility(View.INVISIBLE);
						}
					}

				}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_monitor_play);

		// The channelid extra fixes the channel for the activity's whole life, because this screen
		// has no switch list.
		channelId = getIntent().getStringExtra("channelid");

		videoSurface = (VideoSurface) findViewById(R.id.videoview_video);

		backButton = (TextView) findViewById(R.id.videoview_video_back);
		com.melsadex.join.homed.font.IconFont.applyToView(backButton);
		backButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public final void onClick(View v)
			{
				onBackPressed();
			}
		});

		bufferingView = findViewById(R.id.videoview_movie_buffering);
		progressText = (TextView) findViewById(R.id.progress_text);
		fragmentHolder = findViewById(R.id.remind_fragmentholder);

		// The info request starts here, while the player listeners are attached later in onResume.
		startPlayback();
	}

	private void startPlayback()
	{
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
		// The whole back stack is popped before the loading fragment replaces the holder's
		// content.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentHolder.setVisibility(View.VISIBLE);
		fragment = new PlayLoadingFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, fragment).commit();
		// 设置进入
		System.out.println("~~~~~setEnter~~~~~");
		ApiManager.getInstance();
		ApiManager.enterProgram(channelId, new StringResponseListener()
		{
			@Override
			public void onResponse(String rawString)
			{
				Log.i("MonitorPlayActivity", "setEnter:" + rawString);
			}
		});
		// Besides accesstoken and chnlid, this query carries verifycode taken from
		// AppConfig.deviceId, all concatenated without encoding.
		String url = AppConfig.slaveUrl + "media/channel/get_info?accesstoken=" + AppConfig.accessToken + "&chnlid="
				+ channelId + "&verifycode=" + AppConfig.deviceId;
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, new StringResponseListener()
		{
			@Override
			public void onResponse(String rawString)
			{
				if (rawString == null)
				{
					return;
				}
				Gson gson = new Gson();
				ChannelDetail channelDetail = gson.fromJson(rawString, ChannelDetail.class);
				// A body that Gson parses to null is skipped, like a null raw string above.
				if (channelDetail != null && channelDetail.getRet() == 0)
				{
					channelName = channelDetail.getChnl_name();
					// Only the live URL at position 0 is used.
					String demandUrl = channelDetail.getLivetvUrlByPosition(0);
					String playtoken = channelDetail.getPlay_token();
					List<String> rateList = channelDetail.getRate_list();

					Log.i("MonitorPlayActivity", "demandUrl:" + demandUrl);
					Uri.Builder builder = Uri.parse(demandUrl).buildUpon();
					builder.appendQueryParameter("playtype", "live");
					builder.appendQueryParameter("protocol", "http");
					builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
					builder.appendQueryParameter("programid", channelId);
					builder.appendQueryParameter("playtoken", playtoken);
					// rate is added only when the list has at least one entry, and only the first
					// entry is sent.
					if (rateList != null && rateList.size() > 0)
					{
						builder.appendQueryParameter("rate", rateList.get(0));
					}

					String playUrl = builder.build().toString();
					// 重新设置播放地址，开始播放
					if (videoSurface != null)
					{
						videoSurface.stopPlayback();
					}

					videoSurface.setVideoURI(Uri.parse(playUrl));
				}
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		System.out.println("~~~~~setExit~~~~~");
		ApiManager.getInstance();
		// Exit is reported on every pause. Entry is reported from startPlayback, which runs
		// in onCreate and on error 2222, and again on the resume that follows a pause.
		ApiManager.exitProgram(channelId, new StringResponseListener()
		{
			@Override
			public void onResponse(String rawString)
			{
				Log.i("MonitorPlayActivity", "setExit:" + rawString);
			}
		});
		// Lets onResume report entry only after this exit, never on the first resume after
		// onCreate.
		exitReported = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (exitReported)
		{
			exitReported = false;
			ApiManager.enterProgram(channelId, new StringResponseListener()
			{
				@Override
				public void onResponse(String rawString)
				{
					Log.i("MonitorPlayActivity", "setEnter:" + rawString);
				}
			});
		}
		// A loginState of 0 or below leaves the screen on resume.
		if (AppConfig.loginState <= 0)
		{
			onBackPressed();
		}
		// This registration runs on every resume, with the same three listener fields and a new
		// controller object each time.
		videoSurface.setOnPreparedListener(onPreparedListener);
		videoSurface.setOnErrorListener(onErrorListener);
		videoSurface.setOnCompletionListener(onCompletionListener);
		videoSurface.setMediaController(new PlayerEventListener()
		{

			@Override
			public void showWithTimeout()
			{
			}

			@Override
			public void hide()
			{
			}

			@Override
			public boolean isShowing()
			{
				return false;
			}

			@Override
			public void onComplete()
			{
			}

			@Override
			public void setMediaPlayer(MediaInfo paramMediaInfo)
			{
			}

			@Override
			public void show(int timeout)
			{
			}

			/**
			 * 缓冲开始时显示缓冲进度，缓冲结束时隐藏缓冲提示，每第二次缓冲结束后延时隐藏加载页
			 * 
			 * @param what
			 *            701 缓冲开始　　702 缓冲结束
			 * @param extra
			 *            缓冲进度（缓冲开始时使用）
			 */
			@Override
			public void onInfo(int what, int extra)
			{
				Log.d("MonitorPlayActivity", "onInfo what=" + what + ", extra=" + extra);
				switch (what)
				{
					// Example: what 701 with extra 60 makes the buffering view visible and sets
					// the text to 已加载60%.
					case 701:
						if (bufferingView != null)
						{
							if (bufferingView.getVisibility() != View.VISIBLE)
							{
								bufferingView.setVisibility(View.VISIBLE);
							}
							if (progressText != null)
							{
								progressText.setText("已加载" + extra + "%");
							}
						}
						break;
					case 702:
						if (bufferingView != null)
						{
							bufferingView.setVisibility(View.GONE);
						}
						Log.d("yixing", "MEDIA_INFO_BUFFERING_END");
						// Example: the first 702 sets the count to 1; the second sets it to 2,
						// posts message 0 with an 8000 ms delay and resets to 0.
						bufferingCount = bufferingCount + 1;
						if (bufferingCount == 2)
						{
							handler.sendEmptyMessageDelayed(0, 8000);
							bufferingCount = 0;
						}
						break;
				}
			}

			@Override
			public void onSeekComplete()
			{
			}
		});
	}

	/**
	 * Prepared监听
	 */
	MediaPlayerEvents.OnPreparedListener onPreparedListener = new MediaPlayerEvents.OnPreparedListener()
	{
		@Override
		@SuppressLint("ShowToast")
		public final void onPrepared(MediaPlayerEvents mp)
		{
			System.err.println("----------onPrepared");
			Log.d("yixing", "----------onPrepared");
		}
	};

	/**
	 * Error监听
	 */
	MediaPlayerEvents.ErrorListener onErrorListener = new MediaPlayerEvents.ErrorListener()
	{
		@Override
		public final boolean onError(int what, int extra)
		{
			System.err.println("-----------errorListener:" + what + "  " + extra);
			// extra alone decides the outcome; what is only printed.
			if (extra == 404)
			{
				Toast.makeText(MonitorPlayActivity2.this, "资源已被删除", Toast.LENGTH_SHORT).show();
				videoSurface.stopPlayback();
				finish();
			}
			else if (extra == 401)
			{
				Toast.makeText(MonitorPlayActivity2.this, "鉴权失败", Toast.LENGTH_SHORT).show();
				videoSurface.stopPlayback();
				finish();
			}
			else if (extra == 2222)
			{
				// Only this branch keeps the activity open; startPlayback reports entry again and
				// fetches a fresh play URL.
				startPlayback();
			}
			else
			{
				Toast.makeText(MonitorPlayActivity2.this, "播放异常：" + extra, Toast.LENGTH_SHORT).show();
				videoSurface.stopPlayback();
				finish();

			}
			return true;
		}
	};

	/**
	 * 播放完成监听
	 */
	MediaPlayerEvents.CompletionListener onCompletionListener = new MediaPlayerEvents.CompletionListener()
	{
		@Override
		public final void onCompletion()
		{
			// Completion shows a toast and closes the screen, as a fatal error does.
			Toast.makeText(MonitorPlayActivity2.this, "播放完成", Toast.LENGTH_SHORT).show();
			finish();
		}
	};

}

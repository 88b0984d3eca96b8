/*
 * Plays a live monitor channel full screen and lets the user switch to another monitor channel
 * from a dialog. startPlayback shows a loading fragment, reports entry to the channel and fetches
 * the channel's info. From that info it builds a play URL out of the first demand URL plus token
 * parameters and hands it to videoSurface. Buffering callbacks count buffer ends, and every second
 * one posts a message to handler, which hides the loading page three seconds later. Exit and entry
 * are reported around each pause and resume and around a channel switch, while errors and
 * completion finish the activity, except error extra 2222, which restarts playback.
 */
package com.melsadex.join.homed.mobile.yixing.carema;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.entity.MonitorInfo;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.PlayLoadingFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.mediaplayer.MediaInfo;
import com.melsadex.join.mediaplayer.MediaPlayerEvents;
import com.melsadex.join.mediaplayer.PlayerEventListener;
import com.melsadex.join.mediaplayer.VideoSurface;

public class MonitorPlayActivity extends BaseActivity
{

	private VideoSurface videoSurface;
	private TextView backButton;
	private TextView showListButton;
	View bufferingView;
	TextView progressText;
	private View fragmentHolder;
	private String channelId;
	private String channelName;
	/**
	 * Counts buffer-end events and returns to 0 when it reaches 2 or when another channel is
	 * chosen.
	 */
	public int bufferingCount = 0;
	/**
	 * Set in onPause once exit has been reported, so that onResume reports entry again; it stays
	 * false until the first pause, because onCreate already reports entry through startPlayback.
	 */
	private boolean exitReported = false;

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper; only what
	 * == 0, posted from onInfo, is handled.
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
					Fragment fragment = MonitorPlayActivity.this.getSupportFragmentManager()
							.findFragmentById(R.id.remind_fragmentholder);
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

		// The channelid extra picks the first channel; channelId changes later only when a
		// different channel is selected in the switch dialog.
		channelId = getIntent().getStringExtra("channelid");

		videoSurface = (VideoSurface) findViewById(R.id.videoview_video);

		backButton = (TextView) findViewById(R.id.videoview_video_back);
		showListButton = (TextView) findViewById(R.id.videoview_video_show_list);
		IconFont.applyToView(backButton);
		IconFont.applyToView(showListButton);

		backButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public final void onClick(View v)
			{
				onBackPressed();
			}
		});

		showListButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The list button stays hidden while the dialog is up and is shown again from
				// onDismiss.
				showListButton.setVisibility(View.GONE);
				DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("MonitorSwitchFragment");
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// A new dialog is built only when no MonitorSwitchFragment is found under this
				// tag, so a tap while one is already showing adds nothing.
				if (!(fragment instanceof MonitorSwitchFragment) || fragment == null)
				{
					MonitorSwitchFragment monitorSwitchFragment = MonitorSwitchFragment.newInstance(channelId);
					monitorSwitchFragment.switchListener = new MonitorSwitchFragment.SwitchListener()
					{

						@Override
						public void onDismiss()
						{
							if (showListButton != null)
							{
								showListButton.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onChannelSelected(String id)
						{
							// Choosing the channel already playing only shows a toast; an empty id
							// is not caught here and goes on to replace channelId.
							if (!TextUtils.isEmpty(id) && id.equals(channelId))
							{
								ToastUtil.showToast(MonitorPlayActivity.this, "正在播放该监控频道，请选择其他监控频道");
								return;
							}

							// Exit is reported with the old channelId before it is overwritten;
							// startPlayback then reports entry for the new id.
							ApiManager.exitProgram(channelId, new StringResponseListener()
							{
								@Override
								public void onResponse(String rawString)
								{
									Log.i("MonitorPlayActivity", "setExit:" + rawString);
								}
							});
							channelId = id;
							// Resetting the count makes the new stream need two buffer ends of its
							// own before the loading page is hidden.
							bufferingCount = 0;

							videoSurface.stopPlayback();

							startPlayback();
						}
					};
					monitorSwitchFragment.show(ft, "MonitorSwitchFragment");
				}
			}
		});

		bufferingView = findViewById(R.id.videoview_movie_buffering);
		progressText = (TextView) findViewById(R.id.progress_text);
		fragmentHolder = findViewById(R.id.remind_fragmentholder);

		// Listeners are attached before the first startPlayback, so events from the first stream
		// reach them.
		videoSurface.setOnPreparedListener(onPreparedListener);
		videoSurface.setOnErrorListener(onErrorListener);
		videoSurface.setOnCompletionListener(onCompletionListener);
		// Only onInfo does work in this controller; every other callback is empty or returns
		// false.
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
					// Example: what 701 with extra 35 makes the buffering view visible and sets
					// the text to 已加载35%.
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
						// Example: the first 702 raises the count to 1 and nothing else happens;
						// the second raises it to 2, posts message 0 with a 3000 ms delay and
						// resets to 0, so the fourth 702 posts again.
						bufferingCount = bufferingCount + 1;
						if (bufferingCount == 2)
						{
							handler.sendEmptyMessageDelayed(0, 3000);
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

		startPlayback();

	}

	/**
	 * Called from onCreate, from a channel switch and on error 2222; each call puts a fresh
	 * loading fragment in the holder and requests the channel info again.
	 */
	private void startPlayback()
	{
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// The holder is made visible again because handler may have hidden it for an earlier
		// stream.
		fragmentHolder.setVisibility(View.VISIBLE);
		fragment = new PlayLoadingFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, fragment).commit();
		// 设置进入
		Log.i("MonitorPlayActivity", "~~~~~setEnter~~~~~");
		ApiManager.getInstance();
		ApiManager.enterProgram(channelId, new StringResponseListener()
		{
			@Override
			public void onResponse(String rawString)
			{
				Log.i("MonitorPlayActivity", "setEnter:" + rawString);
			}
		});
		// accesstoken and chnlid are concatenated into the query without encoding.
		String url = AppConfig.slaveUrl + "monitor/channel/get_info?accesstoken=" + AppConfig.accessToken
				+ "&chnlid=" + channelId;
		// The NoCache request answers in onResponse below, which returns early on a null body.
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, new StringResponseListener()
		{
			@Override
			public void onResponse(String rawString)
			{
				if (rawString == null)
				{
					return;
				}
				Log.i("MonitorPlayActivity", "--->getMonitorInfo:" + rawString);
				Gson gson = new Gson();
				// A body that Gson parses to null is skipped, like a null raw string above.
				MonitorInfo monitorInfo = gson.fromJson(rawString, MonitorInfo.class);
				// Only ret 0 starts a stream; any other ret leaves the loading page showing and
				// the current player state unchanged.
				if (monitorInfo != null && monitorInfo.ret == 0)
				{
					channelName = monitorInfo.chnl_name;
					// Only the demand URL at position 0 is used.
					String demandUrl = monitorInfo.getDemandUrlByPosition(0);
					String playtoken = monitorInfo.play_token;
					Log.d("MonitorPlayActivity", "demandUrl:" + demandUrl);
					// The five parameters are appended after any query the demand URL already
					// carries, and Uri.Builder encodes each value.
					Uri.Builder builder = Uri.parse(demandUrl).buildUpon();
					builder.appendQueryParameter("playtype", "live");
					builder.appendQueryParameter("protocol", "http");
					builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
					builder.appendQueryParameter("programid", channelId);
					builder.appendQueryParameter("playtoken", playtoken);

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
		Log.i("MonitorPlayActivity", "~~~~~setExit~~~~~");
		ApiManager.getInstance();
		// This pairs with enterProgram in startPlayback. Exit is reported on every pause, and
		// entry again on the resume that follows it.
		ApiManager.exitProgram(channelId, new StringResponseListener()
		{
			@Override
			public void onResponse(String rawString)
			{
				Log.i("MonitorPlayActivity", "setExit:" + rawString);
			}
		});
		// Lets onResume tell a resume after a pause apart from the first resume after onCreate.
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
		// A loginState of 0 or below leaves the screen on resume, after entry may already have
		// been reported above.
		if (AppConfig.loginState <= 0)
		{
			onBackPressed();
		}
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
			Log.i("MonitorPlayActivity", "----------onPrepared");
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
			Log.i("MonitorPlayActivity", "-----------errorListener:" + what + "  " + extra);
			// extra alone picks the branch; what is only logged.
			if (extra == 404)
			{
				Log.e("MonitorPlayActivity", "资源已被删除++++++++");
				Toast.makeText(MonitorPlayActivity.this, "资源已被删除", Toast.LENGTH_SHORT).show();
				videoSurface.stopPlayback();

				finish();
			}
			else if (extra == 401)
			{
				Log.w("MonitorPlayActivity", "鉴权失败++++++++");
				Toast.makeText(MonitorPlayActivity.this, "鉴权失败", Toast.LENGTH_SHORT).show();
				videoSurface.stopPlayback();
				finish();
			}
			else if (extra == 2222)
			{
				Log.e("MonitorPlayActivity", "解码器崩溃++++++++");
				// Restarting reports entry again through startPlayback and keeps the activity
				// open, unlike the other branches.
				startPlayback();
			}
			else
			{
				Toast.makeText(MonitorPlayActivity.this, "播放异常：" + extra, Toast.LENGTH_SHORT).show();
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
			Log.i("MonitorPlayActivity", "onCompletion");
			Toast.makeText(MonitorPlayActivity.this, "播放完成", Toast.LENGTH_SHORT).show();
			// Completion ends the screen the same way as a fatal error, with a toast and then
			// finish.
			finish();
		}
	};

}

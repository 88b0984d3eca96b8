/*
 * Drives the on-screen controls for a video player across five playback types (live, half-screen
 * live, catch-up, event and record) and two layouts (portal and landscape). The controls cover
 * play/pause, the seek bar, time labels, lock, ad panel and a gesture overlay for seek, volume and
 * brightness. Each type converts the player's or the wall clock's time into a millisecond position
 * and duration on one shared scale, and the bar, labels and seeks all read that scale. A
 * main-thread Handler runs three jobs: auto-hide (message 1), a once-a-second progress refresh,
 * and a once-a-second end check that handles skipping the ending, the trial-viewing limit, ad
 * insertion points and moving to the next program. Call the constructor first, then setLockButton
 * and setOsdViews, before show, hide, setMode or any gesture, because those dereference the lock
 * and overlay views unconditionally. A gesture runs showKeyHint, then seekByPercent, adjustVolume
 * or adjustBrightness, then endGesture.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.OnChannelSelectedListener;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.mediaplayer.MediaInfo;
import com.melsadex.join.mediaplayer.PlayerEventListener;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Receives player callbacks through PlayerEventListener; show, hide, setMediaPlayer and onInfo are
 * its entry points.
 */
public class VideoControllerView implements PlayerEventListener {
	/**
	 * Scale of the seek bar: progress = 10000 * position / duration, so position 30 000 ms of 120
	 * 000 ms gives 2500.
	 */
	private static int MAX_PROGRESS= 10000;
	/**
	 * Type codes compared against mVideoType; each code picks a different source for position and
	 * duration in getDuration and getCurrentPosition.
	 */
	public static int TYPE_LIVE = 2;
	public static int TYPE_RECORD= 1;
	public static int TYPE_LIVE_PORTRAIT = 3;
	public static int TYPE_CATCHUP = 4;
	public static int TYPE_EVENT = 5;

	/**
	 * Layout codes held in mMode; landscape shows the lock button and drag preview, while portal
	 * keeps a slim top bar after hide.
	 */
	public static int MODE_LANDSCAPE = 1;
	public static int MODE_PORTAL = 2;

	public static final String TAG = VideoControllerView.class.getSimpleName();

	//事件回调
	public OnChannelSelectedListener mListener;
	//预览回调
	public ItemActionListener mPreviewCallback;
	
	private Context mContext;
	
	/**
	 * Seconds subtracted from the wall clock to find how far a record stream actually is; also
	 * shifts the pause time in togglePlayback.
	 */
	private long mTimeDelay = 0;
	/**
	 * Wall-clock seconds, minus the delay, at which a record stream was paused; 0 means no pending
	 * pause.
	 */
	private long mPauseTime = 0;
	//根布局
	private View mRootView;
	// 播放 暂停按钮
	private TextView mPauseButton;
	//播放 暂停按钮 只用于半屏OSD
	private TextView mPortalPauseButton;
	//播放下一频道按钮
	private TextView mNextButton;
	//锁按钮
	private Button mLockButton;
	//片头按钮
	private TextView mMarkInfoView;
	private TextView mOsdIcon;
	private TextView mOsdText;
	// 返回按钮
	private TextView mBackButton;
	/**
	 * Shows both play progress and a secondary mark (buffer level or live edge), plus mark dots
	 * set by setMarkInfo.
	 */
	private HProgressBar mSeekBar;
    TextView mTimeView;
    /**
     * Writes into mFormatBuilder; formatTime clears the builder before each call so results do not
     * pile up.
     */
    Formatter mFormatter;
    StringBuilder mFormatBuilder;

    TextView mStartTimeView;
    TextView mEndTimeView;

    private View mLoadingView;
    private TextView mLoadingText;
    
    /**
     * Highest music-stream volume, the upper clamp for adjustVolume.
     */
    private int mMaxVolume;

	/**
	 * True from the first show until hide; in landscape it keeps the progress loop alive.
	 */
	private boolean mShowing = false;
	/**
	 * True while the bar is dragged; updateProgress then returns early and both polling loops stop
	 * rescheduling.
	 */
	public boolean mSeeking = false;
	/**
	 * While locked, gestures return early and show only re-arms the hide timer without revealing
	 * controls.
	 */
	public boolean mLocking = false;
	
	/**
	 * Trial viewing: mTryWatchTime is in seconds and is compared against positions in milliseconds
	 * after multiplying by 1000.
	 */
	public boolean mTryWatch = false;
	private int mTryWatchTime = 60;
	
    /**
     * Set through setMediaPlayer; most methods return or skip their work while it is null.
     */
    MediaInfo mPlayer;
    
    //视频类型：直播/直播半屏/回看/事件/录播
    int mVideoType = TYPE_LIVE;
    
    /**
     * Starts as portal; setMode switches visibility, backgrounds and overlay margin.
     */
    private int mMode = MODE_PORTAL;
    
    /**
     * Formats absolute millisecond times as wall-clock time in the default time zone for catch-up
     * and event labels.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
    
    private AudioManager mAudioManager = null;
    /**
     * Gesture baselines: each slide is measured from these values, which endGesture refreshes when
     * a gesture ends, so percents are cumulative within one gesture.
     */
    private int mStartVolume = -1;
    private float mStartBrightness = -1;
    
    /**
     * Program window; its start and end times are seconds and are multiplied by 1000 before use as
     * dates or durations.
     */
    public EventListObject.EventListItem mEventItem = null;

    //片头数据
    private MarkInfo mMarkInfo = null;
    //是否应用设置里面的跳过片头功能
    private boolean mJumpStart = false;
    /**
     * Seconds added to the playback position when checking the end mark, and used as the
     * wall-clock start of a record trial without an event item.
     */
    public long mBaseTime = 0;
    
    private long mSeekLimit = 900 * 1000 * 1000;     //拖动时间限制

    //拖动越过广告点或试看限制时置位
    boolean mAdSkipped = false;
    /**
     * When true, the next togglePlayback restarts playback from 0 and clears the flag.
     */
    public boolean mNeedReset = false;

    /**
     * Pending ad points in firing order; only the head is checked, and each entry's insert_time is
     * a numeric string in seconds.
     */
    public List<AdListResp.AdItem> mAdList = null;    // 广告列表
	
    /**
     * Pause-time ad panel; it is shown on pause in landscape and hidden on resume.
     */
    private AdImageSwitcher mAdSwitcher;
    private ImageView mAdImageView;
    private ImageView mAdCloseView;

    /**
     * Flipped on every click of either pause button.
     */
    public boolean mFullscreen = false;

	/**
	 * Reads the skip-intro setting from private preferences, binds views, and keeps the root
	 * hidden until show.
	 */
	public VideoControllerView(Context context, View inflater, int videoType) {
		mContext = context;
		mRootView = inflater;
		mVideoType = videoType;
		mLocking = false;
		mJumpStart = inflater.getContext().getSharedPreferences(AppConfig.setKeyword, Activity.MODE_PRIVATE).getBoolean("jumpstart", false);
		initViews(inflater);
		mRootView.setVisibility(View.GONE);
	}
	/**
	 * Binds child views and listeners; setVideoType runs it again, which rebinds listeners and
	 * re-reads the volume and brightness baselines.
	 */
	private void initViews(View root) {
		mAudioManager = (AudioManager) root.getContext().getSystemService(Context.AUDIO_SERVICE);  
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
        mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
        // Casts the root's context to Activity; the controller must sit in an Activity window. A
        // negative value means the window follows the system brightness.
        mStartBrightness = ((Activity)mRootView.getContext()).getWindow().getAttributes().screenBrightness;
        mPauseButton = (TextView) root.findViewById(R.id.video_pause);
		IconFont.applyToView(mPauseButton);
        mPauseButton.setOnClickListener(mPauseListener);
        
        // Only live types bind the half-screen pause button; for other types it stays null unless
        // bound earlier, and every use checks for null.
        if (mVideoType == TYPE_LIVE_PORTRAIT || mVideoType == TYPE_LIVE) {
            mPortalPauseButton = (TextView)root.findViewById(R.id.video_pause_portalscreen);
    		IconFont.applyToView(mPortalPauseButton);
    		mPortalPauseButton.setOnClickListener(mPauseListener);
        }

        mNextButton = (TextView) root.findViewById(R.id.video_next);
        IconFont.applyToView(mNextButton);
        mNextButton.setOnClickListener(mNextListener);
        

        mBackButton = (TextView) root.findViewById(R.id.video_back);
        // The back button is optional in the layout.
        if (mBackButton != null) {
            IconFont.applyToView(mBackButton);
            mBackButton.setOnClickListener(mBackListener);
		}
        

        mMarkInfoView = (TextView) root.findViewById(R.id.videoview_movie_markinfo);

		mSeekBar = (HProgressBar) root.findViewById(R.id.video_seek);
		if (mSeekBar != null) {
			// Only a SeekBar subclass reports drags; any other HProgressBar only displays
			// progress.
			if (mSeekBar instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mSeekBar;
				seeker.setEnabled(false);
				seeker.setEnabled(true);
				seeker.setOnSeekBarChangeListener(mSeekBarListener);
			}
			mSeekBar.setMax(MAX_PROGRESS);
		}

		mTimeView = (TextView) root.findViewById(R.id.video_time);
		
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		
		mStartTimeView = (TextView) root.findViewById(R.id.start_time);
		mEndTimeView = (TextView) root.findViewById(R.id.end_time);

	}

	/**
	 * 按滑动比例调节音量
	 * @param percent 相对于最大音量的变化比例
	 */
	public final void adjustVolume(float percent) {
		// New volume = baseline clamped to [0, max] plus max * percent, truncated, then clamped
		// again. With max 15 and baseline 6, percent 0.3 gives 10, and percent -0.5 gives -1,
		// which becomes 0.
		System.out.println("11111,onVolumeSlide,percent=" + percent);
		//check lock status
		if(mLocking) {
			return;
		}
		
		int start_vol = mStartVolume < 0 ? 0 : mStartVolume;
		final int current_vol = start_vol > mMaxVolume ? mMaxVolume : start_vol;
		// The int cast truncates toward zero, so tiny slides change nothing.
		int new_vol = current_vol + ((int)(mMaxVolume * percent));
		if (new_vol > mMaxVolume) {  
			new_vol = mMaxVolume;  
	    } else if (new_vol < 0) {  
	    	new_vol = 0;  
	    }
	
		// Flag 0 changes the volume without the system volume UI; the overlay shows the number
		// instead.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new_vol, 0);
		mOsdText.setText(String.valueOf(new_vol));
		mOsdText.setVisibility(View.VISIBLE);
		mOsdIcon.setText(mContext.getResources().getString(R.string.icon_videoview_voice));
		mOsdIcon.setVisibility(View.VISIBLE);
	}
	/**
	 * Picks the play or pause glyph from the player's current state; the half-screen button uses
	 * its own glyph set.
	 */
	private void updatePlayState() {
		if (mRootView == null || mPauseButton == null) {
			return;
		}
		if (mPlayer != null && mPlayer.isPlaying() == true) {
			mPauseButton.setText(mContext.getResources().getString(R.string.icon_videoview_pause));
			if (mPortalPauseButton != null) {
				mPortalPauseButton.setText("仪");
			}
		} else {
			mPauseButton.setText(mContext.getResources().getString(R.string.icon_videoview_play));
			if (mPortalPauseButton != null) {
				mPortalPauseButton.setText(mContext.getResources().getString(R.string.icon_video_paly_start));
			}
		}
	}
    

    /**
     * Redraws the bar and time labels for the current type and returns the position in ms as an
     * int, or 0 with no player or during a drag. In catch-up it can return early with the
     * live-edge offset in seconds.
     */
    protected int updateProgress() {
		if (mPlayer == null || mSeeking) {
			return 0;
		}
		long position = 0;
		long duration = 0;
		
		position = (long) getCurrentPosition();
		duration = (long) getDuration();
		
		Log.d(TAG, "---------------zz  setProgress mVideoType:" + mVideoType);

		if (mSeekBar != null) {
			if (duration > 0 && mVideoType != TYPE_RECORD) {
				// The duration > 0 check avoids division by zero; 45 000 ms of 90 000 ms gives
				// 5000.
				long pos = (long) (MAX_PROGRESS * position / duration);	
				mSeekBar.setProgress((int)pos);
			} else if (mVideoType == TYPE_RECORD && mEventItem != null) {
        		long total = mEventItem.getEnd_time() -  mEventItem.getStart_time();      //录像文件全长
        		long current = TimeHelper.currentTimeSeconds() - mTimeDelay - mEventItem.getStart_time();          //录像文件指针当前位置
        		mSeekBar.setProgress((int)(current * MAX_PROGRESS / total)); // 进度百分比
        	} 
			// True only for live and half-screen live: the buffer percent 0-100 is scaled to
			// 10000, so 40% becomes 4000.
			if (!((mVideoType != TYPE_LIVE) && (mVideoType != TYPE_LIVE_PORTRAIT))) {
				int percent = mPlayer.getBufferPercentage();
				System.out.println("mProgress-" + percent);
				mSeekBar.setSecondaryProgress(percent * MAX_PROGRESS/100);
			} else if ((mPlayer instanceof VideoSurface) && mVideoType == TYPE_CATCHUP && duration > 0) {
				long begin = (long) ((VideoSurface) mPlayer).getStartTime() / 1000;
        		long total = (long) getDuration() / 1000;   // 录像文件全长
        		long current = TimeHelper.currentTimeSeconds() - mTimeDelay - begin; // 录像文件指针当前位置
        		// If playback is already past the live edge, the method returns before the
        		// secondary mark and labels are drawn.
        		if (position/1000 > current) {
        			//当前播放位置超过服务器返回直播位置值,
        			return (int) current;
        		}
        		mSeekBar.setSecondaryProgress((int) (current * MAX_PROGRESS / total)); // 进度百分比
			}  
		}
 
		// Live label reads elapsed/total as HH:MM:SS, with the elapsed part in white and the total
		// in grey, both parsed from HTML font tags.
		if (mVideoType == TYPE_LIVE || mVideoType == TYPE_LIVE_PORTRAIT) {
			if(mTimeView != null){
				String startTimeStr = formatTime( position);
				String endTimeStr = formatTime( duration);
				String html = "<font color='#FFFFFF'>" +
						startTimeStr + "/</font>";
				String html2 = "<font  color='#929292'>" +
						endTimeStr + "</font>";
				String text = html + html2;
				mTimeView.setText(Html.fromHtml(text));
				mStartTimeView.setText(startTimeStr);
				mEndTimeView.setText(endTimeStr);
				mTimeView.setGravity(Gravity.TOP | Gravity.LEFT);
			}
		}
		// Event label: program start (seconds * 1000) plus the millisecond position gives the
		// wall-clock time now playing.
		if (mVideoType == TYPE_EVENT && mTimeView != null && mEventItem != null) {
			mTimeView.setText(simpleDateFormat.format(new Date(mEventItem.getStart_time() * 1000 + position)) + "/" + simpleDateFormat.format(new Date(mEventItem.getEnd_time() * 1000 )));
			mStartTimeView.setText(simpleDateFormat.format(new Date(mEventItem.getStart_time() * 1000 + position)));
			mEndTimeView.setText(simpleDateFormat.format(new Date(mEventItem.getEnd_time() * 1000 )));
		}
		
		//pvr
		if ((mPlayer instanceof VideoSurface) && mVideoType == TYPE_CATCHUP) {
			VideoSurface mp = (VideoSurface) mPlayer;
	        if (mTimeView != null && mEventItem != null) {
	        	String html = "<font  color='#CCCCCC'>" +
	        			simpleDateFormat.format(new Date(mp.getPresentTime() )) + "/";
	        	String html2 = simpleDateFormat.format(new Date(mp.getEndTime())) + "</font>";
	        	String text = html + html2;
				mTimeView.setText(Html.fromHtml(text));
				mTimeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				mStartTimeView.setText(simpleDateFormat.format(new Date(mp.getPresentTime())));
				mEndTimeView.setText(simpleDateFormat.format(new Date(mp.getEndTime())));
	        }
		}
		
		//录播
		if ((mPlayer instanceof VideoSurface) && mVideoType == TYPE_RECORD && mEventItem != null) {
        	String html = "<font  color='#CCCCCC'>" +
        			TimeHelper.formatClock(mEventItem.getStart_time())  + "/";
        	String html2 = TimeHelper.formatClock(mEventItem.getEnd_time()) + "</font>";
        	String text = html + html2;
			mTimeView.setText(Html.fromHtml(text));
			mTimeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			mStartTimeView.setText(TimeHelper.formatClock(mEventItem.getStart_time()));
			mEndTimeView.setText(TimeHelper.formatClock(mEventItem.getEnd_time()));
		}
		
		return (int)position;
	}
    
    @Override
	public final void show(final int timeout) {
        System.out.println("show()");
        if (mMode == MODE_LANDSCAPE) {
            mLockButton.setVisibility(View.VISIBLE);
        }
        
		if (mLocking) {
			System.out.println("show(),mLocking==true");
			// The message is obtained before the old ones are removed, so removeMessages clears
			// only the earlier queued hide, not this one.
			Message msg = mHandler.obtainMessage(1);
			mHandler.removeMessages(1);
			mHandler.sendMessageDelayed(msg, timeout);
		} else {
			if (!mShowing) {
				System.out.println("show(),mLocking==false");

				mRootView.setVisibility(View.VISIBLE);
				if (mMode == MODE_PORTAL) {
					mRootView.findViewById(R.id.control_top).setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundtop));
					mRootView.findViewById(R.id.control_bottom).setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundbottom));
				} else {
					mRootView.findViewById(R.id.control_top).setBackgroundColor(Color.parseColor("#80000000"));
					mRootView.findViewById(R.id.control_bottom).setBackgroundColor(Color.parseColor("#80000000"));
				}
				mRootView.findViewById(R.id.control_center).setVisibility(View.VISIBLE);
				mRootView.findViewById(R.id.control_bottom).setVisibility(View.VISIBLE);
				mRootView.findViewById(R.id.video_name).setVisibility(View.VISIBLE);
				mShowing = true;
				updateProgress();
			}
			updatePlayState();
			// Each loop reschedules itself every second while playing, so one send restarts a
			// stopped loop.
			mHandler.sendEmptyMessage(MSG_PROGRESS);
			mHandler.sendEmptyMessage(MSG_IF_END);
			Message msg = mHandler.obtainMessage(1);
			// With timeout 0, an earlier queued hide is left in place and still fires.
			if (timeout != 0) {
				mHandler.removeMessages(1);
				mHandler.sendMessageDelayed(msg, timeout);
			}
		}
		
	}
    
    @Override
    public final boolean isShowing() {
		return mShowing;
	}
    
    @Override
    public final void showWithTimeout() {
    	// Shows the controls for 3000 ms.
    	show(3000);
    }
    
    @Override
    public final void hide() {
		// Requires setLockButton to have been called first; the lock button is dereferenced
		// unconditionally here and in show for landscape.
		mLockButton.setVisibility(View.GONE);

		// Portal keeps the root visible with a transparent top bar and the back button, so the
		// user can still leave; landscape removes the whole root.
		if (mMode == MODE_PORTAL) {
			mRootView.setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.control_top).setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.control_top).setBackgroundColor(Color.TRANSPARENT);
			mRootView.findViewById(R.id.control_center).setVisibility(View.INVISIBLE);
			mRootView.findViewById(R.id.control_bottom).setVisibility(View.INVISIBLE);
			mRootView.findViewById(R.id.video_back).setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.video_name).setVisibility(View.INVISIBLE);
		} else {
			mRootView.setVisibility(View.GONE);
		}
		if (mShowing) {
            try {
                // Stops only the progress loop; the end-check loop keeps running so ad, trial and
                // end checks continue while hidden.
                mHandler.removeMessages(MSG_PROGRESS);
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            mShowing = false;
        }
		
		// The ad panel closes with the controls only when the switcher's hideWithController flag
		// is set.
		if (mAdSwitcher != null && mAdSwitcher.hideWithController) {
			if (mAdSwitcher != null && mAdSwitcher.getVisibility() == View.VISIBLE) {
				mAdSwitcher.setVisibility(View.GONE);
				mAdImageView.setVisibility(View.GONE);
				mAdCloseView.setVisibility(View.GONE);
				mAdSwitcher.stop();
			}
		}
	}
    
    /**
     * The overlay must contain a progress_text view; it stays hidden until a 701 info event.
     */
    public final void setLoadingView(final View mLoadingView) {
   		this.mLoadingView = mLoadingView;
   		this.mLoadingText = (TextView) mLoadingView.findViewById(R.id.progress_text);
   		mLoadingView.setVisibility(View.GONE);
    }
    
    /**
     * Applies the icon font to the button's paint; must be called before show, hide or setMode.
     */
    public final void setLockButton(final Button lockButton) {
    	IconFont.applyToPaint(lockButton.getContext(), lockButton.getPaint());

    	this.mLockButton = lockButton;
    	mLockButton.setOnClickListener(mLockListener);
    }
    
    /**
     * The icon's parent must be a LinearLayout with margin params, because setMode casts it and
     * changes its top margin.
     */
    public final void setOsdViews(TextView osdIcon, TextView osdText) {
		IconFont.applyToView(osdIcon);
		mOsdIcon = osdIcon;
		mOsdText = osdText;
		
		mOsdIcon.setVisibility(View.GONE);
		mOsdText.setVisibility(View.GONE);
	}
    
    /**
     * Each dot sits at (mark start - latency) / duration, so with start 300, latency 0 and
     * duration 3000 the dot is at 0.1. With duration 0 every dot stays at 0. Start times must
     * parse as long or parseLong throws.
     */
    public final void setMarkInfo(MarkInfo markInfo, long duration, long latency) {
		this.mMarkInfo = markInfo;
		List<MarkInfo.MarkItem> markList = markInfo.getMark_list();
		
		float[] posList = new float[markList.size()];
		if (duration != 0) {   //分母不能为零
			for (int i = 0; i < markList.size(); i++) {
				long mark = Long.parseLong(markList.get(i).getStart_time());
				posList[i] = (float) (1D * (mark - latency) / duration);
			}
		}
		
		if (mSeekBar != null) {
			mSeekBar.setDots(posList);
			mSeekBar.invalidate();
		}
	}
    
    /**
     * Tapping the ad image closes the whole panel and stops the switcher.
     */
    public final void setAdViews(AdImageSwitcher adSwitcher, ImageView adImageView, ImageView adCloseView) {
    	mAdSwitcher = adSwitcher;
    	mAdImageView = adImageView;
    	mAdCloseView = adCloseView;
    	
    	mAdImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdSwitcher != null && mAdSwitcher.getVisibility() == View.VISIBLE) {
					mAdSwitcher.setVisibility(View.GONE);
					mAdImageView.setVisibility(View.GONE);
					mAdCloseView.setVisibility(View.GONE);
					mAdSwitcher.stop();
				}
			}
		});
    }
    
    /**
     * Logs the old delay, then stores the new one in seconds.
     */
    public final void setTimeDelay(long timeDelay) {
    	Log.i(TAG, "TIME_DELAY: " + mTimeDelay);
    	mTimeDelay = timeDelay;
    }
    
    /**
     * Time is in seconds; it is checked by the end-check loop and clamped in drags.
     */
    public final void setTryWatch(boolean tryWatch, int time) {
    	Log.d(TAG,  "try_watch:"+tryWatch+" time:"+time);
    	mTryWatch = tryWatch;
    	mTryWatchTime = time;
    }
    
    /**
     * Re-runs initViews so type-dependent bindings, such as the half-screen pause button, match
     * the new type.
     */
    public final void setVideoType(int videoType) {
    	mVideoType = videoType;
    	initViews(mRootView);
	}
    
    /**
     * Milliseconds to HH:MM:SS with hours unbounded: 3 725 000 ms gives total 3725, which prints
     * as 01:02:05. It shares one Formatter, so it must stay on one thread.
     */
    String formatTime(long time) {
    	long total = 0;
    	long sec = 0;
    	long min = 0;
    	long hour = 0;
    	total = time / 1000;
    	sec = total % 60;
    	min = total / 60 % 60;
    	hour = total / 3600;
    	
    	mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d",
         		hour, min, sec).toString();
    }
    

	/**
	 * Message codes; code 1 is hide.
	 */
	private static final int MSG_PROGRESS = 2;
    private static final int MSG_IF_END =3;
    
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the controller, so
	 * construction must happen on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hide();
				break;
			case MSG_PROGRESS:
				updateProgress();
				// Portal mode keeps refreshing even while hidden; the loop ends on pause or drag
				// and restarts on the next show.
				if (!mSeeking && (mShowing || mMode == MODE_PORTAL) && mPlayer != null && mPlayer.isPlaying()) {
					msg = obtainMessage(MSG_PROGRESS);
					sendMessageDelayed(msg, 1000);
				}
				break;
				
			case MSG_IF_END:
				// Without a player the end-check loop ends here without rescheduling.
				if(mPlayer == null){
					return;
				}

				// 移除已经播放过的广告点
				if(mAdList != null && mAdList.size() >= 0){
					for (int i = 0; i< mAdList.size(); i++) {
						if(i + 1 < mAdList.size() && Integer.parseInt(mAdList.get(i + 1).insert_time) * 1000  <  getCurrentPosition() 
							&& !mAdSkipped){
							mAdList.remove(i);
							i--;
						}
					}						
				}

				
				// For live and event types, polling stops completely when there is no end mark to
				// skip, no trial and no pending ad.
				if( (mVideoType == TYPE_LIVE) || (mVideoType == TYPE_LIVE_PORTRAIT) || mVideoType == TYPE_EVENT){
					if(!(mJumpStart && mMarkInfo != null && mMarkInfo.getMark_list().size() > 0) && !mTryWatch 
							&& !(mAdList != null && mAdList.size() > 0)){
						return;
					}
					
					// Rescheduled before the checks, so only the explicit removals below end the
					// loop.
					if (!mSeeking && mPlayer.isPlaying()) {
						msg = obtainMessage(MSG_IF_END);
						sendMessageDelayed(msg, 1000);
					}

					// Skip-ending check: base seconds plus position seconds are compared with the
					// first mark's end time, and "-1" means no end point. When reached it shows a
					// toast, stops polling and calls onCatchUpLive(true).
					if(mJumpStart && (mMarkInfo != null) && mMarkInfo.getMark_list().size() > 0) {
						//片尾时间判断,与片头片尾点结束时间对比
						long current_position = getCurrentPosition() / 1000;
						long current_time = mBaseTime + current_position;
						if(mJumpStart && !mMarkInfo.getMark_list().get(0).getEnd_time().equals("-1") 
								&& current_time >= Long.parseLong(mMarkInfo.getMark_list().get(0).getEnd_time())) {
							Toast.makeText(mSeekBar.getContext(), "正在为您跳过片尾...", 400).show();
							mHandler.removeMessages(MSG_IF_END);
							mListener.onCatchUpLive(true);
							
						} 
					}
					
					//判断是否到达试看的时间
					if (mTryWatch && getCurrentPosition() >= mTryWatchTime * 1000) {
						Logger.log(TAG, "onTryWatchEnd");
						mListener.onTryWatchEnd();
					}
					
					// When the head's insert time (seconds * 1000) is reached, playback pauses
					// without forcing the ad panel, the listener gets the ad id, and the head is
					// removed so the point fires once.
					if (mVideoType == TYPE_EVENT) {
						// The ad point is removed once shown, so it fires only once.
						if(null != mAdList && mAdList.size() > 0 && (Integer.parseInt(mAdList.get(0).insert_time) * 1000  <=   getCurrentPosition())){
							Log.i(TAG, "currentTime:" + getCurrentPosition() + "   mVideoAdList.inserttime:" + mAdList.get(0).insert_time);
							pauseForAd(false);
							mListener.onPlayAd(mAdList.get(0).adid);
							mAdList.remove(0);
						}
					} else if(null != mAdList && mAdList.size() > 0 && (Integer.parseInt(mAdList.get(0).insert_time) * 1000  <=   getCurrentPosition())){
						Log.i(TAG, "currentTime:" + getCurrentPosition() + "   mVideoAdList.inserttime:" + mAdList.get(0).insert_time);
						pauseForAd(false);
						mListener.onPlayAd(mAdList.get(0).adid);
						mAdList.remove(0);
					}
					
				}else if(mVideoType == TYPE_CATCHUP && mPlayer != null) {

					if (!mSeeking && mPlayer != null && mPlayer.isPlaying()) {
						msg = obtainMessage(MSG_IF_END);
						sendMessageDelayed(msg, 1000);
					}
					
					VideoSurface mp = (VideoSurface) mPlayer;
					long present =  mp.getPresentTime();
					if(present < mp.getEndTime() && present >= mp.getStartTime() ||  mp.getEndTime() == 0|| present == 0){
						// 仍在回看区间内，继续轮询
					}else{
						if(present >= mp.getEndTime()){
							mListener.onCatchUpLive(false);
						}
						mHandler.removeMessages(MSG_IF_END);
					}
				}else if(mVideoType == TYPE_RECORD){

					Logger.log(TAG, "eventItem is null:" + (mEventItem == null));
					// With an event item the limit is (base + trial - delay - start) * 1000 ms:
					// base 1000, trial 60, delay 10 and start 900 give 150 000 ms. Without one it
					// compares wall-clock seconds since the base. Clearing all messages also
					// cancels hide and progress, but the reschedule below still runs if playing.
					if((mTryWatch && mEventItem != null && getCurrentPosition() >= (mBaseTime+mTryWatchTime-mTimeDelay-mEventItem.getStart_time()) *1000)
							|| (mTryWatch && mEventItem == null && TimeHelper.currentTimeSeconds() - mBaseTime >= mTryWatchTime)) {
						Logger.log(TAG, "onTryWatchEnd");
						mListener.onTryWatchEnd();
						if(null!=mHandler){
							mHandler.removeCallbacksAndMessages(null);
						}
					}
					if (!mSeeking && mPlayer != null && mPlayer.isPlaying()) {
						msg = obtainMessage(MSG_IF_END);
						sendMessageDelayed(msg, 1000);
					}
					//节目到时间后自动播放到下一个
					if (mEventItem !=null) {
						if((TimeHelper.currentTimeSeconds() - mTimeDelay) >= mEventItem.getEnd_time()){
							Log.i("4yyyy", "播放下一集了-------");
							if(null != mListener){
								mListener.onCatchUpLive(false);
							}
							mHandler.removeMessages(MSG_IF_END);
						}
					}
				}
				break;
				
			default:
				break;
			}
		}
	};
	
    /**
     * Gesture codes: 1 and 4 seek, 2 brightness, 3 volume. A seek gesture starts a drag exactly as
     * touching the bar would.
     */
    public final void showKeyHint(int gesture) {
    	//check lock status
		if (mLocking) {
			return;
		}

		if (mPlayer == null) {
			return;
		}
		if (gesture == 1 || gesture == 4) {  // slide or seek
			mOsdIcon.setText(mContext.getResources().getString(R.string.icon_rcontrol_back));
			mOsdText.setText("0%");
				
            mSeekBarListener.onStartTrackingTouch(mSeekBar);
            
		} else if (gesture == 2) {   // slide light
			mOsdIcon.setText(mContext.getResources().getString(R.string.icon_videoview_light));
			mOsdText.setText("");
		} else if (gesture == 3) {  // slide volume
			mOsdIcon.setText(mContext.getResources().getString(R.string.icon_videoview_voice));
			mOsdText.setText("");
		}
		mOsdIcon.setVisibility(View.VISIBLE);
		mOsdText.setVisibility(View.VISIBLE);
	}
    
    /**
     * Drag handling shared by touch on the bar and by seek gestures, which call these methods
     * directly.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public final void onStartTrackingTouch(SeekBar bar) {
            // One-hour timeout keeps the controls up during the drag; mSeeking then freezes
            // updateProgress, and the portal progress loop stops itself on its next tick.
            show(3600 * 1000);
            mSeeking = true;
            if (mMode == MODE_LANDSCAPE) {
				mHandler.removeMessages(MSG_PROGRESS);
			}
            mHandler.removeMessages(MSG_IF_END);
            if (mPreviewCallback != null && mMode == MODE_LANDSCAPE) {
                mPreviewCallback.onStart();
            }
        }

		@Override
		public final void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser) {
				return;
			}
			int pos = 0;
			long current = getDuration() * progress/ MAX_PROGRESS ;
			if (mPlayer != null && mTimeView != null) {
				System.err.println("--------------zz: updateCurrentTime mVideoType:" + mVideoType);
				if ((mVideoType == TYPE_LIVE) || (mVideoType == TYPE_LIVE_PORTRAIT)) {
					String startTime = formatTime((int) current);
					String endTime = formatTime((int) getDuration());
					
					String html = "<font color='#FFFFFF'>" +
							startTime + "/</font>";
					String html2 = "<font  color='#929292'>" +
							endTime + "</font>";
					String text = html + html2;
					mTimeView.setText(Html.fromHtml(text));
					mStartTimeView.setText(startTime);
					mEndTimeView.setText(endTime);
					System.out.println("--------------------zz: drag");
				}
				if(mVideoType == TYPE_EVENT && mEventItem != null){
					// Event label shows the wall-clock time at the dragged point: program start in
					// ms plus the offset.
					String startTime = simpleDateFormat.format(new Date((mEventItem.getStart_time() * 1000 + (long)current)));
					String endTime = simpleDateFormat.format(new Date(mEventItem.getEnd_time() * 1000));
					mTimeView.setText(startTime + "/" + endTime);
				}
				if ((mPlayer instanceof VideoSurface) && mVideoType == TYPE_CATCHUP && mEventItem != null) {
					VideoSurface mp = (VideoSurface) mPlayer;
					String html = "<font  color='#CCCCCC'>" +
							simpleDateFormat.format(new Date(mp.getStartTime() + (long)current)) + "/";
					String html2 = simpleDateFormat.format(new Date(mp.getEndTime())) + "</font>";
					String text = html + html2;
					mTimeView.setText(Html.fromHtml(text));
					mTimeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		        }
				//录播
				if ((mPlayer instanceof VideoSurface) && mVideoType == TYPE_RECORD && mEventItem != null) {
					String html = "<font  color='#CCCCCC'>" +
							TimeHelper.formatClock(mEventItem.getStart_time()) + "/";
					String html2 = TimeHelper.formatClock(mEventItem.getEnd_time()) + "</font>";
					String text = html + html2;
					mTimeView.setText(Html.fromHtml(text));
					mTimeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					mStartTimeView.setText(TimeHelper.formatClock(mEventItem.getStart_time()));
					mEndTimeView.setText(TimeHelper.formatClock(mEventItem.getEnd_time()));
				}
			}
			
			// In landscape the preview gets the thumb's window x: the bar's window x plus left
			// padding plus the inner width * progress / max. With padding 20 and an inner width of
			// 1000 at 2500, that is 270 past the bar's left edge.
			if (mMode != MODE_PORTAL) {
				int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
				pos = bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax();
				int[] location = new int[2];
				bar.getLocationInWindow(location);
				if (mPreviewCallback != null) {
					mPreviewCallback.onItemChanged(location[0] + pos, current);
				}
			}
		}
		
		@Override
		public final void onStopTrackingTouch(SeekBar bar) {
			mSeeking = false;
			if (mPlayer == null) {
				return;
			}
			// Uses getDuration, the same scale the bar progress is computed from.
			long next = getDuration() * bar.getProgress() /  MAX_PROGRESS;
			
			// 不能拖过下一个广告点
			if (mAdList  != null && mAdList.size() > 0) {
				// A drag cannot cross the next ad: with the ad at 120 s, a target of 150 000 ms
				// becomes 119 000 ms.
				if (next >= Long.parseLong(mAdList.get(0).insert_time) * 1000) {
					next = (Long.parseLong(mAdList.get(0).insert_time) -1) * 1000;
					mAdSkipped = true;
				}
			}
			// 试看时不能拖过试看时长
			if (mTryWatch) {
				// The trial clamp runs after the ad clamp, so the smaller limit wins.
				if (next >= mTryWatchTime * 1000) {
					next = mTryWatchTime * 1000;
					mAdSkipped = true;
				}
			}

			if (mVideoType == TYPE_RECORD && mEventItem != null) {
				long total = mEventItem.getEnd_time() -  mEventItem.getStart_time();      //录像文件全长
				long current = TimeHelper.currentTimeSeconds() - mTimeDelay - mEventItem.getStart_time();          //录像文件指针当前位置
				System.out.println("currenttime:  "+current);
				System.out.println("TIME_DELAY: "+mTimeDelay);
				System.out.println("seektime:  "+(bar.getProgress() * total / MAX_PROGRESS));
				System.out.println("total: "+total);

				// Record seeks only to points at least 120 s behind now. With total 3600 and
				// current 2000, progress below 5222 requests a timeshift (4000 maps to 1440 s);
				// above 5555 a toast refuses; in between nothing is requested. The bar then snaps
				// back to the live position.
				if (bar.getProgress() < MAX_PROGRESS * (current - 120) / total) {
					long seekTime = bar.getProgress() * total / MAX_PROGRESS;
					mListener.onTimeshiftRequested(seekTime);
				} else if (bar.getProgress() > MAX_PROGRESS * current / total) {
					Toast.makeText(mContext, "直播频道不能快进", Toast.LENGTH_SHORT).show();
				}
				mSeekBar.setProgress((int)(current * MAX_PROGRESS / total));
			}
			// With mSeeking now false, this also restarts both polling loops.
			show(3000);
			
			// seek
			if (mPlayer != null) {
				if ((mVideoType == TYPE_LIVE) || (mVideoType == TYPE_LIVE_PORTRAIT) || mVideoType == TYPE_EVENT) {
					// Live and event seek to a relative ms position; the listener flag is true
					// when the target lies after the position the player reports right after the
					// call.
					mPlayer.seekTo((int)next);
					if (mListener != null) {
						mListener.onPlayPauseChanged(next > mPlayer.getCurrentPosition());
					}
					
				}
				if ((mPlayer instanceof VideoSurface) && (mVideoType == TYPE_CATCHUP)) {
					VideoSurface mp = (VideoSurface) mPlayer;
					// Catch-up seeks to the window start plus the offset, in absolute time.
					mp.seekTo(next + mp.getStartTime());
				}
			}
			
			updateProgress();
			if (mPreviewCallback != null && mMode == MODE_LANDSCAPE) {
				mPreviewCallback.onDone();
			}
		}
	};
    
    private final View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
        	System.out.println("Ori: "+mMode);
            // In landscape the back button leaves full screen through the listener; in portal it
            // acts as the Activity's back.
            if (mMode == MODE_LANDSCAPE) {
            	mListener.onExitFullScreen();
            } else {
				((Activity) mRootView.getContext()).onBackPressed();
            }

        }
    };
    
    private final View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
        	// Next asks the listener to move on without the skip-ending flag.
        	mListener.onCatchUpLive(false);
        }
    };

    private final View.OnClickListener mPauseListener = new View.OnClickListener() {
		@Override
		public final void onClick(final View v) {
            // Toggles playback, then keeps the controls up for 3 seconds.
            mFullscreen = !mFullscreen;
			togglePlayback();
			
			show(3 * 1000);
			
		}
	};

    private final View.OnClickListener mLockListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
			// Unlocking shows the controls for 3 s; locking hides them, and a later show in
			// landscape brings back only the lock button.
			if (mLocking) {
				System.out.println("mLockListener,locking==true");
				mLocking = false;
				mLockButton.setText(mContext.getResources().getString(R.string.icon_videoview_unlock));
				showWithTimeout();
			} else {
				System.out.println("mLockListener,locking==false");
				mLocking = true;
				mLockButton.setText(mContext.getResources().getString(R.string.icon_videoview_lock));
				hide();
			}
        }
    };

	/**
	 * Duration in ms by type: live types use the player; catch-up uses the VideoSurface window end
	 * minus start; record and event use (end - start) * 1000, so 1000 to 4600 gives 3 600 000. A
	 * missing event item or a non-positive length gives 0.
	 */
	public final long getDuration() {
		if (mPlayer == null) {
			return 0;
		}
		if ((mVideoType != TYPE_LIVE) && (mVideoType != TYPE_LIVE_PORTRAIT)) {
			if ((mPlayer instanceof VideoSurface) && (mVideoType == TYPE_CATCHUP)) {
				VideoSurface mp = (VideoSurface) mPlayer;
				System.out.println("getDuration, mp.getEndTime(): "+mp.getEndTime()+"...   mp.getStartTime():  "+mp.getStartTime());
				
				return mp.getEndTime() - mp.getStartTime();
			} else if (((mVideoType == TYPE_RECORD) ||
            		(mVideoType == TYPE_EVENT))
            		&& mEventItem != null) {
            	long dur = mEventItem.getEnd_time() * 1000 - mEventItem.getStart_time() * 1000;
            	if(dur > 0){
            		return dur;
            	}
            }
			return 0;
		}
		return mPlayer.getDuration();
	}
	/**
	 * Position in ms on the same scale as getDuration. For record it is (now - delay - start) *
	 * 1000, so now 2000, delay 100 and start 1000 give 900 000. Types without their data return 0.
	 */
	public final long getCurrentPosition() {
		if (mPlayer == null) {
			return 0;
		}
		if ((mVideoType != TYPE_LIVE)  && (mVideoType != TYPE_LIVE_PORTRAIT)) {
			
			if ((mPlayer instanceof VideoSurface) && (mVideoType == TYPE_CATCHUP)) {
				VideoSurface mp = (VideoSurface) mPlayer;
				return mp.getPresentTime() - mp.getStartTime();
			} else if (mVideoType == TYPE_EVENT && mEventItem != null) {
				return mPlayer.getCurrentPosition();
			} else if (((mVideoType == TYPE_RECORD))
            		&& mEventItem != null) {
            	
            	return (TimeHelper.currentTimeSeconds() - mTimeDelay - mEventItem.getStart_time()) * 1000;
            }
			return 0;
		}
		return mPlayer.getCurrentPosition();
	}
	@Override
	public final void setMediaPlayer(MediaInfo mp) {
		this.mPlayer = mp;
		updatePlayState();
	}
	@Override
	public final void onInfo(int what, int extra) {
		Log.d(TAG, "onInfo what=" + what + ", extra=" + extra);
		switch (what) {
		case 701:
            if (mLoadingView != null) {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                if (mLoadingText != null) {
                    mLoadingText.setText("已加载" + extra + "%");
                }
            }
			if(null != mListener){
				mListener.onPlaybackStalled();
			}
			break;
		case 702:
			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.GONE);
			}
			if(null != mListener){
				mListener.onProgressDragged();
			}
            break;
		default:
			break;
		}
	}
	@Override
	public final void onComplete() {
	}
	@Override
	public final void onSeekComplete() {
	}
	/**
	 * The argument is added as seconds: with position 60 000 ms and seek_range 12.5, the target is
	 * 72 500 ms. It is clamped to [0, duration - 1000] and only moves the bar and labels; the real
	 * seek happens in endGesture through onStopTrackingTouch.
	 */
	public final void seekByPercent(float seek_range) {
		Log.i(TAG,"percent:"+seek_range);
		if (!mLocking && getDuration() != 0) {
			if (mMode == MODE_LANDSCAPE) {
				mHandler.removeMessages(MSG_PROGRESS);
			}

			long current = (long) (1000 * seek_range)  + getCurrentPosition();
			Log.i(TAG,"currentPosition:"+current);
			// A target past the end lands 1 s before the end, so the seek never reaches the end
			// exactly.
			if (current > getDuration()) {
				current = getDuration() - 1000;
			}
			if (current < 0) {
				current = 0;
			}
			long pos = (long) (MAX_PROGRESS * current / getDuration());
			mSeekBar.setProgress((int) pos);
			// Calls the drag handler as if the user had moved the bar, so labels and preview
			// update the same way.
			mSeekBarListener.onProgressChanged(mSeekBar, (int) pos, true);
			Log.i(TAG,"currentPercent:"+pos);
			if(seek_range >= 0) mOsdIcon.setText(mContext.getResources().getString(R.string.icon_rcontrol_seek));
			else mOsdIcon.setText(mContext.getResources().getString(R.string.icon_rcontrol_back));
			// Catch-up overlay shows absolute times (window start plus offset) and needs a
			// VideoSurface player.
			if (mVideoType == TYPE_CATCHUP) {
				VideoSurface mp = (VideoSurface) mPlayer;
				mOsdText.setText(simpleDateFormat.format(new Date(mp.getStartTime() + getDuration() * pos / MAX_PROGRESS)) + "/"
						+ simpleDateFormat.format(new Date(mp.getStartTime() + getDuration())));
			} else if(mVideoType == TYPE_RECORD || mVideoType == TYPE_EVENT) {
				// Without an event item, record and event show relative HH:MM:SS.
				if(mEventItem == null){
					mOsdText.setText(formatTime(getDuration() * pos / MAX_PROGRESS) + "/"
							+ formatTime(getDuration()));
				}else{
					mOsdText.setText(simpleDateFormat.format(new Date(mEventItem.getStart_time() * 1000 + getDuration() * pos / MAX_PROGRESS)) + "/"
							+ simpleDateFormat.format(new Date(mEventItem.getStart_time() * 1000 + getDuration())));
				}
			}else {
				mOsdText.setText(formatTime(getDuration() * pos / MAX_PROGRESS) + "/"
						+ formatTime(getDuration()));
			}
		}
	}
	
	/**
	 * New brightness is the baseline plus percent, clamped to [0.01, 1]. The system setting 128
	 * gives a baseline of 0.502; plus 0.2 that is 0.702, shown as 70.
	 */
	public final void adjustBrightness(float percent) {
		System.out.println("11111,onBrightnessSlide,percent=" + percent);
		if(mLocking) {
			return;
		}
		float start_brightness = mStartBrightness;
		// A baseline below 0.01, including the negative follow-system value, is replaced by the
		// system setting scaled from 0-255 to 0-1, or by 0 if the setting is missing.
		if (start_brightness < 0.01f) {
            ContentResolver resolver = mRootView.getContext().getContentResolver();
            try {
				int brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
				start_brightness = brightness / 255.0f;
			} catch (Settings.SettingNotFoundException e) {
				start_brightness = 0;
			}
		}
		
		Window window = ((Activity)mRootView.getContext()).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = start_brightness + percent;     //增加屏幕亮度的宽度百分比
        if (lp.screenBrightness > 1) {
        	lp.screenBrightness = 1;
        } else if (lp.screenBrightness < 0.01f) {
        	lp.screenBrightness = 0.01f;
        }
        ((Activity)mRootView.getContext()).getWindow().setAttributes(lp);
        mOsdIcon.setText(mContext.getResources().getString(R.string.icon_videoview_light));
        mOsdIcon.setVisibility(View.VISIBLE);
        mOsdText.setVisibility(View.VISIBLE);
        mOsdText.setText("" + ((int) (lp.screenBrightness * 100)));
	}
	
	/**
	 * Must follow setLockButton and setOsdViews. Portal shows one combined time label and the
	 * half-screen pause button; landscape shows the separate labels, the lock and the main pause
	 * button.
	 */
	public final void setMode(int mode){
		mMode = mode;
		if(mMode == MODE_PORTAL){
			if ((mVideoType == TYPE_LIVE_PORTRAIT) || (mVideoType == TYPE_LIVE)) {
				mPauseButton.setVisibility(View.GONE);
				mNextButton.setVisibility(View.GONE);
			} 
			mLockButton.setVisibility(View.GONE);
			mTimeView.setVisibility(View.VISIBLE);
			mStartTimeView.setVisibility(View.GONE);
			mEndTimeView.setVisibility(View.GONE);
			if (mPortalPauseButton != null) { 
				mPortalPauseButton.setVisibility(View.VISIBLE);
			}
			LinearLayout osdView = (LinearLayout) mOsdIcon.getParent();
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) osdView.getLayoutParams();
			marginLayoutParams.topMargin = (int) AppConfig.dpToPx(50);
			osdView.setLayoutParams(marginLayoutParams);
			mRootView.findViewById(R.id.control_top).setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundtop));
			mRootView.findViewById(R.id.control_bottom).setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundbottom));
		} else {
			mPauseButton.setVisibility(View.VISIBLE);
			mTimeView.setVisibility(View.GONE);
			mStartTimeView.setVisibility(View.VISIBLE);
			mEndTimeView.setVisibility(View.VISIBLE);
			if ((mVideoType == TYPE_LIVE_PORTRAIT) || (mVideoType == TYPE_LIVE)) {
				// 根据tag值显示切换频道按钮（1：可点击切台）
				if (mNextButton.getTag().toString().equals("1")) {
					mNextButton.setVisibility(View.VISIBLE);
				} else {
					mNextButton.setVisibility(View.GONE);
				} 
			}
			mLockButton.setVisibility(View.VISIBLE);
			if (mPortalPauseButton != null) { 
				mPortalPauseButton.setVisibility(View.GONE);
			}
			LinearLayout osdView = (LinearLayout) mOsdIcon.getParent();
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) osdView.getLayoutParams();
			marginLayoutParams.topMargin = (int) AppConfig.dpToPx(90);
			osdView.setLayoutParams(marginLayoutParams);
			mRootView.findViewById(R.id.control_top).setBackgroundColor(Color.parseColor("#80000000"));
			mRootView.findViewById(R.id.control_bottom).setBackgroundColor(Color.parseColor("#80000000"));
		}
	}
	
	/**
	 * 切换播放
	 * locking只影响屏幕上其他手势，播放/暂停按钮为单独按钮，不受影响
	 */
	public final void togglePlayback() {
		if (mPlayer == null) {
			return;
		}

		// Pausing notifies onSeekFinished, records the pause time for record streams, and shows
		// the ad panel in landscape.
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			if (mListener != null) {
				mListener.onSeekFinished();
			}

			if (mVideoType == TYPE_RECORD) {
				mPauseTime = System.currentTimeMillis() / 1000 - mTimeDelay;
			}
			System.out.println("------pausetime:　" + TimeHelper.formatDate(mPauseTime));

			if (mAdSwitcher != null && mAdSwitcher.getVisibility() == View.GONE && mMode == MODE_LANDSCAPE) {
				mAdSwitcher.setVisibility(View.VISIBLE);
				mAdImageView.setVisibility(View.VISIBLE);
				mAdCloseView.setVisibility(View.VISIBLE);
			}
		} else {
			if (mAdSwitcher != null && mAdSwitcher.getVisibility() == View.VISIBLE) {
				mAdSwitcher.setVisibility(View.GONE);
				mAdImageView.setVisibility(View.GONE);
				mAdCloseView.setVisibility(View.GONE);
				mAdSwitcher.stop();
			}

			if (mVideoType == TYPE_RECORD) {
				// A record stream paused over 120 s restarts by timeshift from the pause point
				// instead of resuming: paused at 5000 and resumed at 5200 means 200 > 120, so it
				// seeks to 5000 minus the program start.
				if (mListener != null && mEventItem != null && mPauseTime != 0 && (System.currentTimeMillis() / 1000 - mTimeDelay - mPauseTime > 120)) {   // 暂停超过120秒则从暂停点重新请求播放，否则接着播放
					mListener.onTimeshiftRequested(mPauseTime - mEventItem.getStart_time());
				} else {
					mPlayer.start();
					if (mListener != null) {
						mListener.onMarkClicked();
					}
				}
				// The pause time is cleared on every resume, so a pause counts only once.
				mPauseTime = 0;
			} else {
				mPlayer.start();
				if (mListener != null) {
					mListener.onMarkClicked();
				}
			}
	
		}
		// Applies after either branch, so a reset also restarts a stream that was just paused.
		if (mNeedReset) {
			mPlayer.seekTo(0L);
			mPlayer.start();
			mNeedReset = false;
		}
		updatePlayState();
	}

	/**
	 * While locked the overlay is left as is. Seek gestures commit through onStopTrackingTouch,
	 * and brightness and volume gestures store their final values as the next baselines.
	 */
	public final void endGesture(int gesture) {
		if (mLocking) {
			return;
		}
		mOsdIcon.setVisibility(View.GONE);
		mOsdText.setVisibility(View.GONE);
		if (gesture == 1 || gesture == 4) {
			this.mSeekBarListener.onStopTrackingTouch(mSeekBar);
			
		}
		if (gesture == 2) {
			mStartBrightness = ((Activity)mRootView.getContext()).getWindow().getAttributes().screenBrightness;
		}
		if (gesture == 3) {
			mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}
	
    /**
     * Pauses for an ad. The force flag also shows the ad panel in landscape; the end-check loop
     * passes false, so it only pauses and refreshes the icon.
     */
    public final void pauseForAd(boolean force) {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				if (mListener != null) {
					mListener.onSeekFinished();
				}
				if (force && mAdSwitcher != null && mAdSwitcher.getVisibility() == View.GONE && mMode == MODE_LANDSCAPE) {
					mAdSwitcher.setVisibility(View.VISIBLE);
					mAdImageView.setVisibility(View.VISIBLE);
					mAdCloseView.setVisibility(View.VISIBLE);
				}
			}
			updatePlayState();
		} 
		
	}
    
    /**
     * Closes the ad panel and stops the switcher if it is visible.
     */
    public final void hideAd() {
    	if (mAdSwitcher != null && mAdSwitcher.getVisibility() == View.VISIBLE) {
			mAdSwitcher.setVisibility(View.GONE);
			mAdImageView.setVisibility(View.GONE);
			mAdCloseView.setVisibility(View.GONE);
			mAdSwitcher.stop();
		}
	}
	
	/**
	 * 设置广告列表
	 * @param list
	 */
	public final void setAdList(List<AdListResp.AdItem> list) {
		// A new list is taken only while no points are pending; otherwise the call is ignored.
		// Empty, "0" and "-1" times and repeats of the previous kept time are dropped, so 30, 30,
		// 0, 60, 30 becomes 30, 60, 30, kept in the given order.
		if (mAdList == null || mAdList.size() == 0) {
			mAdList = new ArrayList<>();
			//过滤无效插入时间，相邻相同插入时间只取第一个
			if(list != null && list.size() > 0) {
				String insertTime = "-1";
				for (AdListResp.AdItem mItem : list) {
					if(!TextUtils.isEmpty(mItem.insert_time) && !mItem.insert_time.equals("0") && !mItem.insert_time.equals("-1")
					   && !mItem.insert_time.equals(insertTime)) {
						insertTime = mItem.insert_time;
						mAdList.add(mItem);
					}
				}
			}
		}
		System.out.println("mVideoAdList.size:"+mAdList.size());
	}
}

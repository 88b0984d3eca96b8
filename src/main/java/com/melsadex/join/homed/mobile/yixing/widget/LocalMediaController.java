/*
 * Drives an on-screen video control overlay for a player supplied through setMediaPlayer: a
 * play/pause button, a back button, a seek bar scaled to 0..PROGRESS_MAX and a current/total time
 * label. A Handler runs two messages: a fade-out that hides the overlay after a timeout, and a
 * progress refresh that repeats every second while the overlay is shown, not being dragged, and
 * has a player. Gestures call ShowMessage, then showProgress, onVolumeSlide or onBrightnessSlide,
 * then DismissMessage, all with the same code (1 seek, 2 brightness, 3 volume). setLockButton and
 * setMessageView must be called before show, hide or any gesture call, since those use the views
 * without null checks.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.mediaplayer.MediaControllerCallback;

public class LocalMediaController implements MediaControllerCallback {

	private Context mContext;
	private android.widget.MediaController.MediaPlayerControl mPlayer;
	private View mControlView; // control view, progress bar, timer, etc.
	private HProgressBar mProgress; //seek bar
	private TextView mTimeTextView;
	private TextView mPauseButton;
	private boolean mLocking = false;
	private boolean mDragging  = false;
	private boolean mShowing = false;
	private static final int sDefaultTimeout = 3000;
	/**
	 * Seek bar positions run from 0 to this value and map linearly onto 0..duration ms: a 60000 ms
	 * video at progress 2500 is position 15000 ms.
	 */
	private static final int PROGRESS_MAX = 10000;


	private static final int MESSAGE_FADE_OUT = 1;
	private static final int MESSAGE_SHOW_PROGRESS = 2;
	private AudioManager mAudioManager = null;
	private int mMaxVolume;
	/**
	 * Baseline for volume slides, read at init and again by DismissMessage(3), so each gesture's
	 * percent is applied to the volume at its start.
	 */
	private int originalVolume = -1;//原始声音
	/**
	 * Baseline for brightness slides, taken from the window's screenBrightness; a negative value
	 * (no override) is raised to 0.01 in onBrightnessSlide.
	 */
	private float originaBrightness = -1;//原始亮度
	private TextView messageImg;//全局信息图标
	private TextView messageText;//全局信息文字
	private TextView backButton;
	private Button mLockButton;

	/**
	 * The view's context must be an Activity, because init casts it to read the window brightness.
	 * The overlay starts GONE with mShowing false.
	 */
	public LocalMediaController(View controlView) {
		mControlView = controlView;
		mLocking = false;
		mContext = controlView.getContext();
		initControllerView(controlView);
		mControlView.setVisibility(View.GONE);
	}
	
	private void initControllerView(View v) {
		
		mAudioManager = (AudioManager)v.getContext().getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		originaBrightness = ((Activity)mControlView.getContext()).getWindow().getAttributes().screenBrightness;

		mPauseButton = (TextView) v.findViewById(R.id.video_pause);
		if (mPauseButton != null) {
			Icon.applyTypeface(mPauseButton);
			mPauseButton.setOnClickListener(mPauseListener);
		}
		
		backButton = (TextView) v.findViewById(R.id.video_back);
		if (backButton != null) {
			Icon.applyTypeface(backButton);
			backButton.setOnClickListener(backListener);
		}
		
		mProgress = (HProgressBar) v.findViewById(R.id.video_seek);
		// The seek listener is attached only when the found view is a SeekBar.
		if (mProgress instanceof SeekBar) {
			mProgress.setEnabled(true);
			SeekBar seeker = (SeekBar) mProgress;
			seeker.setOnSeekBarChangeListener(mSeekListener);
		}
		
		mTimeTextView = (TextView) v.findViewById(R.id.video_time);
	}

	/**
	 * 设置信息展示view
	 * @param messageImg 信息图标
	 * @param messageText 信息文字
	 */
	public void setMessageView(TextView messageImg, TextView messageText) {
		Icon.applyTypeface(messageImg);
		this.messageImg = messageImg;
		this.messageText = messageText;
		this.messageImg.setVisibility(View.GONE);
		this.messageText.setVisibility(View.GONE);
	}
	/**
	 * 设置lock按钮
	 * @param lockButton
	 */
	public void setLockButton(Button lockButton) {
		   Icon.applyTypeface(lockButton.getContext(), lockButton.getPaint());
		   mLockButton = lockButton;
		   mLockButton.setOnClickListener(mLockListener);
	}

	/**
	 * 时长 毫秒
	 * @return Long
	 */
	public long getDuration(){
		return mPlayer.getDuration();
	}

	/**
	 * 跳转到对应时间 毫秒
	 * @param newposition
	 */
	protected void seekTo(long newposition){
		mPlayer.seekTo((int)newposition);
	}

	/**
	 * 当前播放位置 毫秒
	 * @return
	 */
	public long getCurrentPosition(){
		return mPlayer.getCurrentPosition();
	}

	/**
	 * Formats milliseconds as whole seconds and shows "current/" in white followed by the total in
	 * gray.
	 */
	protected void updateTime(long position){
		
		String current = TimeHelper.getHourFromSecond(position/1000);
		String duration = TimeHelper.getHourFromSecond(getDuration()/1000);
		
		String textStr1 = "<font color='#FFFFFF'>"+ current+"/" +"</font>" ;  
        String textStr2 = "<font  color='#929292'>"+duration+"</font>" ;  
        mTimeTextView.setText(Html.fromHtml(textStr1+textStr2));  
	}

	protected void showCurrentTime(){
		if(mPlayer!=null && getDuration()!=0) {
			// Multiplies before dividing so the long keeps precision: 30000 ms of 120000 gives
			// 10000*30000/120000 = 2500. The zero-duration check avoids dividing by zero.
			long pos =  PROGRESS_MAX * getCurrentPosition() / getDuration();
			mProgress.setProgress((int) pos);
			updateTime(getCurrentPosition());
		}
	}

	/**
	 * Seek (1) starts a drag through onStartTrackingTouch, which holds the overlay up for an hour
	 * and stops the periodic refresh so it cannot move the previewed thumb. Codes other than 1 to
	 * 3 only make the two message views visible.
	 */
	public void ShowMessage(int operation){
		if(!mLocking){
			messageImg.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.VISIBLE);
			if(operation==1){
				messageImg.setText(mContext.getResources().getString(R.string.icon_rcontrol_back));
				messageText.setText("0%");
				mSeekListener.onStartTrackingTouch(mProgress);
			}
			if(operation==2){
				messageImg.setText(mContext.getResources().getString(R.string.icon_videoview_light)+"\n");
				messageText.setText("");
			}

			if(operation==3){
				messageImg.setText(mContext.getResources().getString(R.string.icon_videoview_voice)+"\n");
				messageText.setText("");
			}
		}
	}

	/**
	 * Seek (1) commits the previewed position through onStopTrackingTouch. Codes 2 and 3 re-read
	 * brightness or volume as the baseline for the next slide.
	 */
	public void DismissMessage(int operation){
		if(!mLocking){
			messageImg.setVisibility(View.GONE);
			messageText.setVisibility(View.GONE);
			if(operation==1)
				mSeekListener.onStopTrackingTouch(mProgress);
			if(operation==2)
				originaBrightness = ((Activity)mControlView.getContext()).getWindow().getAttributes().screenBrightness;
			if(operation==3)
				originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}


	/**
	 * Treats percent as an offset in seconds from the actual position, which stays unchanged until
	 * the drag ends. At 10000 ms, percent 5.0 gives 15000 ms and percent -2.5 gives 7500 ms.
	 */
	public void showProgress(float percent){
		System.out.println("showProgress,percent="+percent);
		if(!mLocking){
			mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
			long currentPosition = (long)(percent * 1000) + getCurrentPosition();
			// Clamp to [0, duration-1] so the seek never passes the end; with duration 0 this
			// leaves -1 then 0, and the percent below is then taken as 0 without dividing.
			if(currentPosition>getDuration())
				currentPosition = getDuration()-1;
			if(currentPosition<0)
				currentPosition = 0;
			int currentPercent = getDuration() > 0 ? (int) (PROGRESS_MAX * currentPosition / getDuration()) : 0;
			mProgress.setProgress(currentPercent);
			// setProgress reports the change as not from the user, and the listener ignores that,
			// so the listener is called directly with true to refresh the time label.
			mSeekListener.onProgressChanged(mProgress, currentPercent, true);
			// The icon follows the sign of the offset; zero counts as forward.
			if(percent>=0)
				messageImg.setText(mContext.getResources().getString(R.string.icon_rcontrol_seek));
			else
				messageImg.setText(mContext.getResources().getString(R.string.icon_rcontrol_back));
			messageText.setText(TimeHelper.getHourFromSecond(currentPosition/1000)+"/"+TimeHelper.getHourFromSecond(getDuration()/1000));
		}
	}

	/**
	 * The delta is a fraction of the maximum, added to the baseline and clamped to 0..max. With
	 * max 15, baseline 5 and percent 0.3: delta 4, volume 9. Flag 0 shows no system volume UI.
	 */
	public void onVolumeSlide(float percent){
		System.out.println("11111,onVolumeSlide,percent="+percent);
		if(!mLocking){
			int mVolume = originalVolume;
			if (mVolume < 0) {
				mVolume=0;
			}
			if(mVolume > mMaxVolume){
				mVolume = mMaxVolume;
			}

			int delta = (int)(percent * mMaxVolume);//将滑动的距离转换成音量增量
			mVolume = mVolume + delta;
			if (mVolume > mMaxVolume) {
				mVolume = mMaxVolume;
			}else if(mVolume <0){
				mVolume = 0;
			}
			// 改变滑动后的音量
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
			messageText.setText(mVolume+"");
		}
	}

	/**
	 * Adds percent to the baseline and clamps to [0.01, 1.0]. A baseline of 0.5 with percent 0.2
	 * gives 0.7, and the label reads 70.
	 */
	public void onBrightnessSlide(float percent){
		System.out.println("11111,onBrightnessSlide,percent="+percent);
		if(!mLocking){
			float mBrightness = originaBrightness;
			if(mBrightness <0.01f ){
				mBrightness = 0.01f;
			}
			WindowManager.LayoutParams lpa = ((Activity)mControlView.getContext()).getWindow().getAttributes();
			lpa.screenBrightness = mBrightness+percent;
			if(lpa.screenBrightness >1.0f){//调节亮度不可大于100%
				lpa.screenBrightness = 1.0f;
			}else if(lpa.screenBrightness<0.01f){//调节亮度不可小于1%
				lpa.screenBrightness = 0.01f;
			}
			((Activity)mControlView.getContext()).getWindow().setAttributes(lpa);
			messageText.setText(((int)(lpa.screenBrightness*100))+"");
		}
	}

	/**
	 * The button text follows isPlaying, and it falls back to the not-playing text when no player
	 * is set.
	 */
	private void updatePausePlay() {
		if (mControlView == null || mPauseButton == null)
			return;

		if (mPlayer != null && mPlayer.isPlaying()) {
			mPauseButton.setText("z");
		} else {
			mPauseButton.setText("F");
		}
	}
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			((Activity) mControlView.getContext()).onBackPressed();
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// An hour-long fade timeout keeps the overlay visible during a drag. Removing the
			// refresh keeps the handler from overwriting the dragged thumb.
			show(3600000);

			mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
			mDragging = true;
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			
			System.out.println("lalalalallalalal:   " + progress);
			
			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			// Preview only: 120000 ms at progress 2500 labels 30000 ms. No seek happens until
			// onStopTrackingTouch.
			long newposition = (getDuration() * progress) / PROGRESS_MAX;
			updateTime(newposition); 
		}

		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;

			// Seeks to the final thumb position. show(sDefaultTimeout) then replaces the hour-long
			// fade, and the refresh loop restarts at once.
			long newposition = (getDuration() * bar.getProgress()) / PROGRESS_MAX;
			seekTo(newposition);
			
			updatePausePlay();

			show(sDefaultTimeout);

			mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
		}
	};
	
	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
		}
	};

	/**
	 * Locking hides the overlay and the lock button and blocks gesture handling. A later show()
	 * brings back only the lock button, from which unlocking shows the overlay again.
	 */
	private View.OnClickListener mLockListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(mLocking){
				System.out.println("mLockListener,locking==true");
				mLocking = false;
				mLockButton.setText("丟");
				show();
			}
			else{
				System.out.println("mLockListener,locking==false");
				mLocking = true;
				mLockButton.setText("丞");
				hide();

			}
		}
	};

	private void doPauseResume() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			} else {
				mPlayer.start();
			}
			updatePausePlay();
		}
	}
	@Override
	public void hide() {
		// Hidden on every call, even when the overlay is already hidden.
		mLockButton.setVisibility(View.GONE);
		if (mShowing) {
			mControlView.setVisibility(View.GONE);
			mShowing = false;
		}
	}
	@Override
	public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
		System.out.println("MediaControllerCallback,setMediaPlayer");
		mPlayer = player;
		updatePausePlay();
	}
	@Override
	public void setLoadingView(View loading) {
		System.out.println("MediaControllerCallback,setLoadingView");
	}
	@Override
	public void setEnabled(boolean inPlaybackState) {
		System.out.println("MediaControllerCallback,setEnabled");
	}
	@Override
	public void show() {
		show(sDefaultTimeout);
	}
	@Override
	public void show(int timeout) {
		
		mLockButton.setVisibility(View.VISIBLE);
		Message msg = mHandler.obtainMessage(MESSAGE_FADE_OUT);
		mHandler.removeMessages(MESSAGE_FADE_OUT);
		mHandler.sendMessageDelayed(msg, timeout);
		if(!mLocking){
			if (!mShowing) {
				showCurrentTime();
				mControlView.setVisibility(View.VISIBLE);
				mShowing = true;

				Message msg1 = mHandler.obtainMessage(MESSAGE_SHOW_PROGRESS);
				mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
				mHandler.sendMessage(msg1);
			}
			updatePausePlay();
		}
	}
	@Override
	public boolean isShowing() {
		return mShowing;
	}
	@Override
	public void onInfo(int what, int extra) {
		System.out.println("MediaControllerCallback,onInfo");
	}
	@Override
	public void onBuffering(int percent) {
		System.out.println("MediaControllerCallback,onBuffering");
	}
	/**
	 * Constructed with no Looper, so messages run on the thread that created this controller,
	 * which is also the thread touching the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_FADE_OUT:
				hide();
				// Drops any other queued fade-out, since the overlay is already hidden.
				removeMessages(MESSAGE_FADE_OUT);
				break;
			case MESSAGE_SHOW_PROGRESS:
				showCurrentTime();
				// The loop stops on its own once hidden, dragging or without a player, and show or
				// onStopTrackingTouch restarts it.
				if(!mDragging && mShowing && mPlayer!=null){
					msg = obtainMessage(MESSAGE_SHOW_PROGRESS); 
					sendMessageDelayed(msg,1000);
				}
				break;
			default:
				break;
			}
		}
	};
}

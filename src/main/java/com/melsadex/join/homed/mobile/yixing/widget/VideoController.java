/*
 * Drives a video control bar over a player: play/pause, back, a seek bar scaled 0 to 10000, a time
 * label and a lock button. show reveals the bar and schedules a FADE_OUT message that hides it.
 * INITIALIZE_PROGRESS messages refresh the progress once a second while the bar is shown, a player
 * is set and no drag is in progress. While locked, show brings back only the lock button so the
 * user can unlock. The root view's context must be an Activity, and the caller must assign
 * lockButton before show or hide runs.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.mediaplayer.MediaInfo;
import com.melsadex.join.mediaplayer.PlayerEventListener;

public final class VideoController implements PlayerEventListener {

	public View rootView;
	public boolean locked = false;

	MediaInfo player;
	/**
	 * True between the start and end of a seek-bar drag; it stops the once-a-second refresh from
	 * moving the thumb.
	 */
	boolean dragging = false;
	/**
	 * Tracks whether rootView is visible; show and hide keep the two in step.
	 */
	boolean controlsShown = false;
	public Context context;
	public Button lockButton;
	public TextView titleText, infoText;
	private TextView backView;
	private TextView playPauseButton;
	private TextView timeText;
	public HProgressBar seekBar;

	/**
	 * Read once at construction from the music stream; brightness comes from the activity window.
	 */
	public AudioManager audioManager = null;
    public int                   maxVolume, currentVolume = -1;
   
    public float                 brightness = -1;
    
    
	public VideoController(View v) {
		rootView = v;
		locked = false;
		context = rootView.getContext();
		audioManager = (AudioManager) rootView.getContext().getSystemService(Context.AUDIO_SERVICE);
	    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    brightness = ((Activity)this.rootView.getContext()).getWindow().getAttributes().screenBrightness;
		playPauseButton = (TextView) v.findViewById(R.id.video_pause);
		if(playPauseButton!=null){
			IconFont.applyToView(playPauseButton);
			playPauseButton.setOnClickListener(playPauseListener);
		}
		backView = (TextView) v.findViewById(R.id.video_back);
		if(backView!=null){
			IconFont.applyToView(backView);
			backView.setOnClickListener(backClickListener);;
		}
		seekBar = (HProgressBar) v.findViewById(R.id.video_seek);
		if (seekBar instanceof SeekBar) {
			seekBar.setEnabled(true);
			seekBar.setOnSeekBarChangeListener(seekListener);
		}
		timeText = (TextView) v.findViewById(R.id.video_time);
		// The bar starts hidden until show is called.
		this.rootView.setVisibility(View.GONE);
	}
  
	
	/**
	 * Toggles the lock. Locking hides everything; unlocking swaps the icon glyph back and shows
	 * the bar for 3 seconds.
	 */
	public View.OnClickListener lockListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(locked){
				System.out.println("mLockListener,locking==true");
				locked = false;
				lockButton.setText("\u4e1f");
				showWithTimeout();
			}else{
				System.out.println("mLockListener,locking==false");
				locked = true;
				lockButton.setText("\u4e1e");
				hide();
			}
		}
	};

	
	public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// 60 * 60000 ms is one hour, so the bar stays up during the drag. The queued refresh
			// is dropped so it cannot move the thumb.
			show(60 * 60000);
			handler.removeMessages(INITIALIZE_PROGRESS);
			dragging = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
			System.out.println("lalalalallalalal:   " + progress);
			// Only user drags update the time label here; setProgress calls from updateProgress
			// are ignored.
			if (!fromuser) {
				return;
			}

			// Progress is in ten-thousandths of the duration: 600000 ms at progress 2500 gives
			// 150000 ms.
			long newposition = (getDuration() * progress) / 10000L;
			updateTimeText(newposition);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			dragging = false;

			// Seeks to the released position, shows the bar for 3 seconds and restarts the refresh
			// loop.
			long newposition = (getDuration() * seekBar.getProgress()) / 10000L;
			player.seekTo((int) newposition);


			updatePlayPauseIcon();
			show(3000);

			handler.sendEmptyMessage(INITIALIZE_PROGRESS);
		}

	};

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hide();
				// Drops any further fade messages still queued.
				removeMessages(FADE_OUT);
				break;
			case INITIALIZE_PROGRESS:
				updateProgress();
				// Reschedules itself only while all three conditions hold, so the loop ends when
				// the bar hides, a drag starts or no player is set.
				if (!dragging && controlsShown && player != null) {
					Message m = obtainMessage(INITIALIZE_PROGRESS);
					sendMessageDelayed(m, 1000);
				}
				break;
			}
		}
	};

	@Override
	public void onInfo(int code, int ext) {
		System.out.println("MediaControllerCallback,onInfo");
	}

	protected void updateTimeText(long newposition) {
		// Positions are in milliseconds and are formatted as seconds; the current time renders
		// white with a slash, and the total renders grey.
		String currentTimeString = TimeUtil.formatHoursMinutesSeconds(newposition / 1000L);
		String totalTimeString = TimeUtil.formatHoursMinutesSeconds(getDuration() / 1000L);
		String currentTimeText = "<font color='#FFFFFF'>"+currentTimeString+"/</font>";
		String totalTimeText = "<font  color='#929292'>"+totalTimeString+"</font>";
		this.timeText.setText(Html.fromHtml(currentTimeText+totalTimeText));
	}
	

    
    private View.OnClickListener backClickListener =   new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 ((Activity) rootView.getContext()).onBackPressed();
		}
	};

	@Override
	public void setMediaPlayer(MediaInfo player) {
		System.out.println("MediaControllerCallback,setMediaPlayer");
		this.player = player;
		updatePlayPauseIcon();
	}

	@Override
	public void onSeekComplete() {
		System.out.println("MediaControllerCallback,setEnabled");
		
	}

	@Override
	public void onComplete() {
		System.out.println("MediaControllerCallback,onBuffering");
	}

	@Override
	public boolean isShowing() {
		return controlsShown;
	}

	@Override
	public void showWithTimeout() {
		show(3000);
	}
	
	static final int FADE_OUT = 1;
	static final int INITIALIZE_PROGRESS = 2;

	@Override
	public void show(int timeout) {
		
		// Each call replaces the pending fade, so repeated calls push the hide back by timeout ms.
		lockButton.setVisibility(View.VISIBLE);
		Message msg = handler.obtainMessage(FADE_OUT);
		handler.removeMessages(FADE_OUT);
		handler.sendMessageDelayed(msg, timeout);
		
		if(!locked){
			// Only the first show starts the refresh loop; clearing queued refresh messages first
			// keeps a single loop running.
			if (!controlsShown ) {
				updateProgress();
				rootView.setVisibility(View.VISIBLE);
				controlsShown = true;
				Message progressMessage = handler.obtainMessage(INITIALIZE_PROGRESS);
				handler.removeMessages(INITIALIZE_PROGRESS);
				handler.sendMessage(progressMessage);
			}
			updatePlayPauseIcon();
		}

	}

	@Override
	public void hide() {
	
		lockButton.setVisibility(View.GONE);
		
		if (controlsShown) {
			rootView.setVisibility(View.GONE);
			controlsShown = false;
		}
		
	}

	/**
	 * Requires a player set through setMediaPlayer.
	 */
	public long getDuration() {
		return player.getDuration();
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	protected void updateProgress() {

		// Skipping a zero duration avoids dividing by zero below.
		if (player == null || getDuration() == 0) {
			return;
		}

		long currentposition = getCurrentPosition();
		long totaltime = getDuration();

		// For example, 150000 of 600000 ms gives progress 2500.
		long newprogress = (currentposition * 10000L) / totaltime;
		seekBar.setProgress((int) newprogress);
		updateTimeText(currentposition);
	}

	void updatePlayPauseIcon() {
		if (rootView == null || playPauseButton == null) {
			return;
		}

		// Shows one icon glyph while playing and the other when paused or when no player is set.
		if (player != null && player.isPlaying()) {
			playPauseButton.setText("z");
		} else {
			playPauseButton.setText("F");
		}
	}

	/**
	 * Does nothing until a player is set; after toggling, it refreshes the icon.
	 */
	private View.OnClickListener playPauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (player != null) {
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				updatePlayPauseIcon();
			}
		}
	};
}

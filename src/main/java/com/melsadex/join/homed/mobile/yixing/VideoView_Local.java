/*
 * Full-screen player for downloaded video files with a repeat mode, a next button and touch
 * gestures for seeking, brightness and volume. The intent supplies the file path, the content
 * JSON, the content type and the video id. onResume attaches the player listeners, starts the file
 * and binds the title, while onPause stores the position in whole seconds and stops playback. On
 * completion or on next, playByRepeatMode picks between replaying, moving to the following
 * finished download, or leaving. onTouchEvent picks a gesture mode after the touch passes the slop
 * and drives the shared VideoController until the finger lifts.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.download.VideoDownloadManager;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.widget.VideoController;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.widget.TipView;
import com.melsadex.join.mediaplayer.MediaPlayerEvents;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.service.MusicService;

import java.io.File;

public class VideoView_Local extends BaseActivity  {
	VideoSurface videoView;
	VideoController controls;
	TextView repeatButton,nextButton;
    TextView nameView;
	TipView tipView;
	
	//播放内容类型
	int contentType=2;
	/**
	 * Resume point in whole seconds; 0 means nothing to restore. It is set in onPause and cleared
	 * once onPrepared has seeked to it.
	 */
	long savedPosition = 0;
	
	VideoDetail videoDetail=null;
    EventDetail eventDetail=null;
    
    
	String filePath = null;
	String content=null;
	String videoId = null;
	
	/**
	 * Scratch state for playNext, reset at the start of every call.
	 */
	private boolean found=false;
	private String nextVideoId=null;
	/**
	 * Playback starts as soon as the file is prepared, then seeks to the saved second times 1000.
	 * For example, 83456 saved as 83 resumes at 83000, losing the sub-second part.
	 */
	MediaPlayerEvents.OnPreparedListener onPreparedListener = new MediaPlayerEvents.OnPreparedListener() {
		@SuppressLint("ShowToast")
		@Override
		public void onPrepared(MediaPlayerEvents mp) {
			videoView.start();
			if (savedPosition > 0) {
				videoView.seekTo(savedPosition * 1000);
			}
			savedPosition = 0;
		}
	};

	MediaPlayerEvents.ErrorListener onErrorListener = new MediaPlayerEvents.ErrorListener() {

		@Override
		public boolean onError(int what, int extra) {
			System.out.println("11111");
			// Extra code 404 or 401 only shows a toast (resource deleted, authentication failed)
			// and keeps the screen open. Any other error closes the activity. Returning true marks
			// every error as handled.
			if (extra == 404) {
				Toast.makeText(VideoView_Local.this, "资源已被删除", Toast.LENGTH_SHORT)
						.show();
			}else if (extra == 401) {
				Toast.makeText(VideoView_Local.this, "鉴权失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				VideoView_Local.this.finish();
			}
			return true;
		}
	};
	
	
	MediaPlayerEvents.CompletionListener onCompletionListener = new MediaPlayerEvents.CompletionListener() {
		@Override
		public void onCompletion() {
			// End of a file follows the repeat mode, and with no repeat the player leaves rather
			// than advancing.
			playByRepeatMode(true);
		}
	};
	
	//按循环模式决定下一步播放；不循环时 backOnNoRepeat 为 true 则退出，否则播放下一个
	private void playByRepeatMode(boolean backOnNoRepeat) {
 	   // The repeat mode lives in the repeat button's tag: "single_repeate" replays the current
 	   // file, "no_repeate" leaves or advances depending on the flag, and any other tag plays the
 	   // next download.
 	   if(repeatButton.getTag().toString().equals("no_repeate"))
	   {
		   if(backOnNoRepeat)
			   VideoView_Local.this.onBackPressed();
		   else
		      playNext();
	  } else if(repeatButton.getTag().toString().equals("single_repeate"))
	  {
			 playLocalFile();
	  }else
	  {
		  playNext();
	  }	
	}
	
	private void bindTitle(){
		Gson gson=new Gson();
		// Content JSON is parsed only when the matching detail is still null. Type 2 gives a
		// VideoDetail and type 4 an EventDetail, and other types parse nothing.
		if (contentType == 2&&videoDetail==null) {
    		videoDetail=gson.fromJson(content, VideoDetail.class);
		}else if (contentType == 4&&eventDetail==null) {
			eventDetail=gson.fromJson(content, EventDetail.class);
    	}
		if(videoDetail!=null){
	    nameView.setText(videoDetail.getVideo_name());
		}
		// Checked after the video detail, so if both are set the event name is the one shown.
		if(eventDetail!=null){
	    nameView.setText(eventDetail.getEvent_name());
		}
	}
	
	final void playLocalFile(){
		// Without a path nothing plays. Otherwise the previous playback is stopped before the new
		// file URI is set.
		if(filePath == null)
			return;
		
		if (videoView != null)
			videoView.stopPlayback();
		Uri videoURI = Uri.fromFile(new File(filePath));
		videoView.setVideoURI(videoURI);
	}

	final void playNext()
	{
	    // Scans the download tasks in list order and takes the first task with status 2 that comes
	    // after the current video. Earlier tasks are never chosen, so the list does not wrap
	    // around.
	    found=false;
		nextVideoId=null;
		for(DownloadTask task: VideoDownloadManager.getInstance().getAllTasks()){
			if(videoId.equals(task.contentId + "")) {
				found = true;
				continue;
			}
			
			// Only tasks with status 2 qualify. The chosen task's path, JSON, type and id become
			// the current playback state.
			if(found && task.status == 2) {
				nextVideoId = task.contentId + "";
				filePath = task.filePath;
				content = task.contentJson;
				contentType = task.type;
				videoId = nextVideoId;
				break;
			}
		}
		
		// No later qualifying task was found: a tip is shown and the player goes back.
		if(TextUtils.isEmpty(nextVideoId)){
			tipView.showToast("没有找到下个视频");
			onBackPressed();
		}
	    // Clearing both details makes bindTitle parse the new task's JSON instead of keeping the
	    // previous title.
	    videoDetail=null;
        eventDetail=null;
		playLocalFile();
		bindTitle();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	ActivityStack.getInstance();
    	ActivityStack.addActivity(this);
		// Registers in ActivityStack, removed again in onDestroy, and stops MusicService before
		// any video plays.
		MusicService.stop(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		filePath = getIntent().getStringExtra("filePath");
		content = getIntent().getStringExtra("content");
		contentType = getIntent().getIntExtra("type", 2);
		videoId = getIntent().getStringExtra("video_id");
    	setContentView(R.layout.activity_video_view__local);
    	
    	tipView=new TipView(this);
    	// Twice the platform touch slop, so small finger jitter does not start a gesture.
    	touchSlop = ViewConfiguration.get(this).getScaledTouchSlop() * 2;
    	repeatButton = (TextView) findViewById(R.id.video_set);
    	nextButton = (TextView) findViewById(R.id.video_next);
		IconFont.applyToView(nextButton);
		nameView = (TextView) findViewById(R.id.video_name);
    	videoView = (VideoSurface) findViewById(R.id.videoview_video);
    	
        // The controller takes over the lock button and the two message views. Those views stay
        // hidden until a gesture shows them.
        controls = new VideoController(
            findViewById(R.id.video_controller));
        videoView.setMediaController(controls);
        Button lockButton = (Button) findViewById(R.id.videoview_movie_lock);
        IconFont.applyToPaint(lockButton.getContext(), lockButton.getPaint());
        controls.lockButton = lockButton;
        controls.lockButton.setOnClickListener(controls.lockListener);
        TextView messageIcon = (TextView) findViewById(R.id.videoview_movie_message_img);
        TextView messageText = (TextView) findViewById(R.id.videoview_movie_message_text);
        IconFont.applyToView(messageIcon);
        controls.titleText = messageIcon;
        controls.infoText = messageText;
        controls.titleText.setVisibility(View.GONE);
        controls.infoText.setVisibility(View.GONE);

		nextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					playByRepeatMode(false);
			}
		});
		
		
		repeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Each tap advances the mode in the cycle no_repeate → single_repeate →
				// list_repeate → no_repeate, and any unknown tag resets to no_repeate.
				if (repeatButton.getTag().toString().equals("no_repeate")) {
					repeatButton.setText("单曲循环");
					repeatButton.setTag("single_repeate");
				} else if (repeatButton.getTag().toString()
						.equals("single_repeate")) {
					repeatButton.setText("列表循环");
					repeatButton.setTag("list_repeate");
				} else {
					repeatButton.setText("不循环");
					repeatButton.setTag("no_repeate");
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}
	
	@Override
	protected void onPause() {
		// A position that is still pending, because onPrepared has not consumed it yet, is kept
		// rather than overwritten.
		long curPos = videoView.getCurrentPosition() / 1000;

		if (savedPosition == 0) {
			savedPosition = curPos;
		}
		videoView.stopPlayback();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Listeners are attached here, before playLocalFile, so the prepared, error and completion
		// callbacks apply to the file started next.
		videoView.setOnPreparedListener(onPreparedListener);
		videoView.setOnErrorListener(onErrorListener);
		videoView.setOnCompletionListener(onCompletionListener);
		playLocalFile();
		bindTitle();
		super.onResume();
	}
	
	//手势模式：无、进度、亮度、音量
	  private final static int  MODE_NONE = 0, MODE_POGRESS = 1, MODE_BRIGHTNESS = 2, MODE_VOLUME = 3;
	  /**
	   * Chosen once per touch on the first move past the slop, and reset on down and up.
	   */
	  private int gestureMode = MODE_NONE;
	  private float touchDownX, touchDownY;
	  private int touchSlop;
	  
	  @Override
		public boolean onTouchEvent(MotionEvent event) {
		
		 switch(event.getActionMasked())
		 {
		 case MotionEvent.ACTION_DOWN:
			 gestureMode = MODE_NONE;
             touchDownX = event.getX();
             touchDownY = event.getY();
			 break;
			 
		 case MotionEvent.ACTION_MOVE:
			 float deltaX = event.getX() - touchDownX;
			 float deltaY = event.getY() - touchDownY;
			 // Deltas are measured from the touch-down point, not from the previous move event, so
			 // each move recomputes the full change.
			 if(Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
		         if(gestureMode == MODE_NONE) {
		        	 // Horizontal-dominant drags seek (ties count as horizontal). Vertical drags
		        	 // change brightness when they start left of AppConfig.pendingCountB / 2 and
		        	 // volume otherwise.
		        	 if(Math.abs(deltaX) >= Math.abs(deltaY))
		        		 gestureMode = MODE_POGRESS;
		        	 else {
		        		 if(touchDownX < AppConfig.pendingCountB / 2)
		        			 gestureMode = MODE_BRIGHTNESS;
		        		 else
		        			 gestureMode = MODE_VOLUME;
		        	 }
		        	 
		        	 // While the controller is locked the mode is still chosen, but nothing on
		        	 // screen or in playback changes.
		        	 if (!controls.locked) {
		        		 controls.titleText.setVisibility(View.VISIBLE);
		        		 controls.infoText.setVisibility(View.VISIBLE);
		        		 if (gestureMode == MODE_POGRESS) {
		        			 controls.titleText.setText(controls.context.getResources().getString(R.string.icon_rcontrol_back));
		        			 controls.infoText.setText("0%");
		        			 controls.seekListener.onStartTrackingTouch(controls.seekBar);
		        		 }
		        		 if (gestureMode == MODE_BRIGHTNESS) {
		        			 controls.titleText.setText(controls.context.getResources().getString(R.string.icon_videoview_light) + "\n");
		        			 controls.infoText.setText("");
		        		 }
		        		 if (gestureMode == MODE_VOLUME) {
		        			 controls.titleText.setText(controls.context.getResources().getString(R.string.icon_videoview_voice) + "\n");
		        			 controls.infoText.setText("");
		        		 }
		        	 }
		         } else if(gestureMode == MODE_POGRESS) {
		        	 // Each pixel of horizontal drag moves 200 position units from the current
		        	 // position. For example, a 50 px drag gives percent 10 and adds 10000,
		        	 // clamped to between 0 and duration - 1.
		        	 float percent = deltaX / 5;
		        	 System.out.println("showProgress,percent=" + percent);
		        	 if (!controls.locked) {
		        		 controls.handler.removeMessages(2);
		        		 long position = (long) (1000 * percent) + controls.getCurrentPosition();
		        		 if (position > controls.getDuration()) {
		        			 position = controls.getDuration() - 1;
		        		 }
		        		 if (position < 0) {
		        			 position = 0;
		        		 }
		        		 // Seek bar progress is on a 0–10000 scale: position 50000 of duration
		        		 // 200000 gives 2500.
		        		 int progress = (int) (10000L * position / controls.getDuration());
		        		 controls.seekBar.setProgress(progress);
		        		 controls.seekListener.onProgressChanged(controls.seekBar, progress, true);
		        		 if (percent >= 0) {
		        			 controls.titleText.setText(controls.context.getResources().getString(R.string.icon_rcontrol_seek));
		        		 } else {
		        			 controls.titleText.setText(controls.context.getResources().getString(R.string.icon_rcontrol_back));
		        		 }
		        		 controls.infoText.setText(TimeUtil.formatTime(position / 1000) + "/" + TimeUtil.formatTime(controls.getDuration() / 1000));
		        	 }
		         } else if (gestureMode == MODE_BRIGHTNESS) {
		        	 // Dragging upward raises brightness by deltaY / AppConfig.pendingCountA from
		        	 // the brightness saved at the last gesture end. The start value is at least
		        	 // 0.01, and the result is clamped to 0.01–1.0.
		        	 float percent = -deltaY / AppConfig.pendingCountA;
		        	 System.out.println("11111,onBrightnessSlide,percent=" + percent);
		        	 if (!controls.locked) {
		        		 float brightness = controls.brightness;
		        		 float startBrightness = brightness < 0.01F ? 0.01F : brightness;
		        		 WindowManager.LayoutParams attributes = ((Activity) controls.rootView.getContext()).getWindow()
		        				 .getAttributes();
		        		 attributes.screenBrightness = percent + startBrightness;
		        		 if (attributes.screenBrightness > 1.0F) {
		        			 attributes.screenBrightness = 1.0F;
		        		 } else if (attributes.screenBrightness < 0.01F) {
		        			 attributes.screenBrightness = 0.01F;
		        		 }
		        		 ((Activity) controls.rootView.getContext()).getWindow().setAttributes(attributes);
		        		 controls.infoText.setText("" + (int) (attributes.screenBrightness * 100.0F));
		        	 }
		         } else if (gestureMode == MODE_VOLUME) {
		        	 // Volume moves 1.5 times as fast as brightness for the same drag, scaled to
		        	 // maxVolume and added to the volume saved at the last gesture end.
		        	 float percent = (float) (-1.5 * deltaY / AppConfig.pendingCountA);
		        	 System.out.println("11111,onVolumeSlide,percent=" + percent);
		        	 if (!controls.locked) {
		        		 int volume = controls.currentVolume;
		        		 if (volume < 0) {
		        			 volume = 0;
		        		 }
		        		 // For example, maxVolume 15, current 5 and percent 0.4 give 5 + (int)6.0
		        		 // = 11, clamped to 0–15.
		        		 int index = (volume > controls.maxVolume ? controls.maxVolume : volume) + (int) (percent * controls.maxVolume);
		        		 if (index > controls.maxVolume) {
		        			 index = controls.maxVolume;
		        		 } else if (index < 0) {
		        			 index = 0;
		        		 }
		        		 controls.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		        		 controls.infoText.setText(String.valueOf(index));
		        	 }
		         }
		     }
		     break;
		 case MotionEvent.ACTION_UP:
	         // Lifting the finger commits the gesture: seeking stops tracking, and the final
	         // brightness and real stream volume are stored as the starting points for the next
	         // gesture.
	         if (gestureMode != MODE_NONE) {
	        	 if (!controls.locked) {
	        		 controls.titleText.setVisibility(View.GONE);
	        		 controls.infoText.setVisibility(View.GONE);
	        		 if (gestureMode == MODE_POGRESS) {
	        			 controls.seekListener.onStopTrackingTouch(controls.seekBar);
	        		 }
	        		 if (gestureMode == MODE_BRIGHTNESS) {
	        			 controls.brightness = ((Activity) controls.rootView.getContext()).getWindow().getAttributes().screenBrightness;
	        		 }
	        		 if (gestureMode == MODE_VOLUME) {
	        			 controls.currentVolume = controls.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        		 }
	        	 }
	         }
	         gestureMode = MODE_NONE;
	         break;
		 }
		 
		 // Every touch event is consumed, including events that never left MODE_NONE.
		 return true;
	}
}

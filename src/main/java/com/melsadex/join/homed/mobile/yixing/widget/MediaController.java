/*
 * Drives an on-screen playback overlay for five kinds of video: on-demand, lookback, live TV,
 * time-shifted TV and TV playback. It binds buttons, a seek bar and a time label from a supplied
 * view. It maps positions onto a 0–10000 progress scale through getDuration and
 * getCurrentPosition, whose meaning depends on mVideoType. One Handler runs three jobs: fading the
 * overlay out, refreshing progress each second, and a per-second check that skips the ending, ends
 * a trial, starts a mid-roll ad or moves to the next programme through MoreListener. Call
 * setMediaPlayer, setLockButton and setMessageView before showing, hiding or rotating, since those
 * paths use these views and the player.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.VideoAdListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.MoreListener;
import com.melsadex.join.mediaplayer.MediaControllerCallback;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class MediaController implements MediaControllerCallback {
	private Context mContext;
	/**
	 * Player being controlled; null until setMediaPlayer, and while it is null most methods return
	 * early or report 0.
	 */
	private android.widget.MediaController.MediaPlayerControl mPlayer;
	private View mControlView;
	/**
	 * Buffering overlay, shown on MEDIA_INFO_BUFFERING_START and hidden on
	 * MEDIA_INFO_BUFFERING_END.
	 */
	private View mLoadingView;

    private HProgressBar mProgress;
    private TextView mTimeTextView;

    private TextView mPauseButton;
    /**
     * Bound only for VOD and LOOKBACK in initControllerView and null for other types, which is why
     * every use checks it.
     */
    private TextView mPauseButtonOfPortalscreen;
    private TextView mNextButton;
    private TextView backButton;
    
    private ImageView ad_angle;
    private ImageView ad_close;
    private ImageView ad_pause;
    /**
     * Pause ad; ad_close and ad_angle are shown and hidden together with it.
     */
    private AdImageSwitcher ad_pause_switcher;
    
    private TextView messageImg;
    private TextView messageText;

    private Button mLockButton;
    private TextView markinfoView;
    private TextView progressText;
    
    float mDownY;
    /**
     * Buffer behind mFormatter, cleared and reused by every stringForTime call.
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    
    /**
     * Delay in milliseconds before show() hides the overlay again.
     */
    private static final int sDefaultTimeout = 3000;
    /**
     * FADE_OUT, SHOW_PROGRESS and PRESENT_TIME are the three message kinds handled by mHandler.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int PRESENT_TIME = 3;
    
    /**
     * Seek bar scale: a position p of duration d maps to PROGRESS_MAX*p/d, so 30 s of a 120 s
     * video gives 2500.
     */
    private static int PROGRESS_MAX = 10000;
    
    /**
     * Video type codes that choose how duration, position, seeking and the time label are
     * computed.
     */
    public static int VideoType_VOD = 2;
    public static int VideoType_LOOKBACK = 3;
    public static int VideoType_TV = 1;
    public static int VideoType_TSTV = 4;
    public static int VideoType_TVBACK = 5;
    
    public static int LANDSCAPE = 1;
    public static int PORTRAIT = 2;
    
    public static final String TAG = MediaController.class.getSimpleName();
    
    /**
     * True while the full overlay is shown; in portrait hide() still leaves the top bar visible,
     * so this is not the same as view visibility.
     */
    private boolean mShowing = false;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; it stops setProgress and the
     * repeating refresh from overwriting the dragged thumb.
     */
    private boolean mDragging = false;
    /**
     * While true, show() only re-arms the fade-out and the gesture methods do nothing.
     */
    private boolean mLocking = false;
    
    private boolean is_try_watch = false;
    /**
     * Trial length in seconds; positions are compared against it times 1000.
     */
    private int try_watch_time = 1*60;
    
    private int mVideoType = VideoType_VOD;
    private int Orientation = PORTRAIT;

    /**
     * Formats wall-clock labels for TVBACK, TSTV and TV; setTimeFormatter can replace it.
     */
    private SimpleDateFormat mTimeFormatter = new SimpleDateFormat("HH:mm:ss");
    
    private AudioManager mAudioManager = null;
    private int mMaxVolume;
    /**
     * Volume baseline for onVolumeSlide, captured in initControllerView and after each volume
     * gesture; a negative value counts as 0.
     */
    private int originalVolume = -1;
    /**
     * Brightness baseline for onBrightnessSlide; a negative value (window default) counts as 0.01.
     */
    private float originaBrightness = -1;
    /**
     * Current programme; its start and end are used as seconds, multiplied by 1000 for Date and
     * compared with TimeHelper.getUTCtime().
     */
    private EventListObject.EventListItem eventItem = null;
    
    private MarkInfo markInfo = null;
    /**
     * Read from the "jumpstart" preference; together with markInfo it enables skipping to the next
     * item at the ending mark.
     */
    private boolean passStart = false;
    /**
     * Offset in seconds added to the player position in seconds before comparing with the ending
     * mark.
     */
    private long startTime = 0;
    private long endTime = 900000000L;
    
    private List<VideoAdListObject.VideoAdItem> mVideoAdList = null;
    /**
     * Queue of mid-roll ads; the head is played and removed by the PRESENT_TIME check.
     */
    private List<AdListResp.AdItem> mAdList = null;

    
    public  MediaController(Context context, View controlView,int videoType)
    {
    	mContext = context;
    	mControlView = controlView;
    	mVideoType = videoType;
    	mLocking = false;
    	// The preference is read once here, so changing it later has no effect on this instance.
    	passStart = controlView.getContext().getSharedPreferences(MobileConfig.SP_KEY_SET, Context.MODE_PRIVATE).getBoolean("jumpstart", false);
    	
        // mControlView must be assigned first because initControllerView reads the window
        // brightness through it.
        initControllerView(controlView);
    	mControlView.setVisibility(View.GONE);
    }
    
    
    public void setEventItem(EventListObject.EventListItem item)
    {
    	eventItem = item;
    }

    
    public void setEndTime(long time)
    {
    	endTime = time;
    }
    
    
    public void setStartTime(long time)
    {
    	startTime = time;
    }
    
    /**
     * time is in seconds; drag release and the PRESENT_TIME check compare it times 1000 with
     * positions in milliseconds.
     */
    public void setTryWatch(boolean try_watch, int time) {
		is_try_watch = try_watch;
		try_watch_time = time;
	}
    
    
    /**
     * Keeps items whose insert time is neither "0" nor "-1" and differs from the last kept one, so
     * only adjacent repeats collapse: "0","30","30","60" keeps 30 and 60, while "30","60","30"
     * keeps all three.
     */
    public void setAdList1(List<VideoAdListObject.VideoAdItem> videoAdList)
    {
    	mVideoAdList = new ArrayList<VideoAdListObject.VideoAdItem>();
    	
    	//将插入时间不为0和-1的都添加到列表中
    	if(videoAdList != null && videoAdList.size() > 0)
    	{
    		String preInsertTime ="-1";
    		for( VideoAdListObject.VideoAdItem item:videoAdList)
    		{
    			if(!item.getInsert_time().equals("0") && !item.getInsert_time().equals("-1") && !item.getInsert_time().equals(preInsertTime))
    			{
    				preInsertTime = item.getInsert_time();
    				mVideoAdList.add(item);
    			}
    		}
    	}
    	
    	System.out.println("mVideoAdList.size:"+mVideoAdList.size());
    	
    }
    
    /**
     * Filters like setAdList1; the result drives the ad checks, and a null or empty input leaves
     * an empty queue that turns them off.
     */
    public void setAdList(List<AdListResp.AdItem> adList)
    {
    	mAdList = new ArrayList<AdListResp.AdItem>();
    	
    	//将插入时间不为0和-1的都添加到列表中
    	if(adList != null && adList.size() > 0)
    	{
    		String preInsertTime ="-1";
    		for( AdListResp.AdItem item:adList)
    		{
    			if(!item.insert_time.equals("0") && !item.insert_time.equals("-1") && !item.insert_time.equals(preInsertTime))
    			{
    				preInsertTime = item.insert_time;
    				mAdList.add(item);
    			}
    		}
    	}
    	
    	System.out.println("mVideoAdList.size:"+mAdList.size());
    	
    }
   
    
    /**
     * Places one dot per mark at (markStart-starttime)/duration, so starttime 1000, mark 1030 and
     * duration 60 give 0.5; with duration 0 every dot stays at 0. info must be non-null, and its
     * start times and starttime must share duration's unit.
     */
    public void setMarkInfo(MarkInfo info, long duration, long starttime)
    {
    	markInfo = info ;
    	
    	List<MarkInfo.MarkItem> items = info.getMark_list();

    	
    	float[] dots = new float[items.size()];
    	if (duration != 0)
    	{
    		for (int i = 0; i < items.size(); i++)
	    	{
	    		dots[i] = (float) (1.0*(Long.parseLong(items.get(i).getStart_time())-starttime)/duration);
	    	}
    	}
    	
    	if (mProgress != null)
    	{
    		mProgress.setDots(dots);
    		mProgress.invalidate();
    	}
    }
    
    
    /**
     * Rebinds the views because the portrait pause button is bound only for some types; this also
     * re-reads the volume and brightness baselines.
     */
    public void setVideoType(int type)
    {
    	mVideoType = type;
    	initControllerView(mControlView);
    
    }
    public void setTimeFormatter(SimpleDateFormat sdf)
    {
    	mTimeFormatter = sdf;
    }
    
    
    /**
     * The loading view starts hidden; its progress_text child may be missing, and onInfo checks
     * for that.
     */
    @Override
    public void setLoadingView(View loading){
    	mLoadingView = loading; 
    	progressText = (TextView) loading.findViewById(R.id.progress_text);
    	loading.setVisibility(View.GONE);
    }
    

	
    public void setPauseAd(ImageView view)
    {
    	ad_pause = view;
    }
    
    /**
     * close and angle must be non-null, since the click listener is attached at once and hides all
     * three views together.
     */
    public void setPauseAdSwitcher(AdImageSwitcher view, ImageView close, ImageView angle)
    {
    	ad_pause_switcher = view;
    	ad_close = close;
    	ad_angle = angle;

		ad_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ad_pause_switcher!=null && ad_pause_switcher.getVisibility() == View.VISIBLE){
					ad_pause_switcher.setVisibility(View.GONE);
					ad_close.setVisibility(View.GONE);
					ad_angle.setVisibility(View.GONE);
				}
			}
		});
    }
    
    /**
     * Portrait hides pause and next for VOD and LOOKBACK, hides the lock button and uses drawable
     * backgrounds; landscape shows them and uses a translucent black fill.
     */
    public void setOrientation(int orientation)
    {
    	this.Orientation = orientation;
    	if (Orientation == PORTRAIT)
    	{
    		if (mVideoType == VideoType_LOOKBACK || mVideoType == VideoType_VOD)
	    	{
	    		mPauseButton.setVisibility(View.GONE);
	    		mNextButton.setVisibility(View.GONE);
	    	}
    		
    		mLockButton.setVisibility(View.GONE);
    		if(mPauseButtonOfPortalscreen != null)
    		{
    			mPauseButtonOfPortalscreen.setVisibility(View.VISIBLE);
    		}
    		
    		
    		// messageImg's parent must be a LinearLayout with margin layout params; the message
    		// block sits 50 dp from the top in portrait and 90 dp in landscape.
    		LinearLayout layout = (LinearLayout)messageImg.getParent();
			ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)layout.getLayoutParams();
			param.topMargin=(int)MobileConfig.dp2px(50);
			layout.setLayoutParams(param);
    		
			mControlView.findViewById(R.id.control_top).setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundtop));
			mControlView.findViewById(R.id.control_bottom).setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundbottom));

    	}
    	else
    	{
        	// 控制前进按钮是否显示
    		mPauseButton.setVisibility(View.VISIBLE);
        	if (mVideoType == VideoType_LOOKBACK || mVideoType == VideoType_VOD)
        	{
        		// The next button's tag decides whether it appears in landscape; it must hold a
        		// tag for VOD and LOOKBACK, and only "1" shows it.
        		if(mNextButton.getTag().toString().equals("1"))
        			mNextButton.setVisibility(View.VISIBLE);
        		else
        			mNextButton.setVisibility(View.GONE);
        	}
    		
    		mLockButton.setVisibility(View.VISIBLE);
    		if(mPauseButtonOfPortalscreen != null)
    		{
    			mPauseButtonOfPortalscreen.setVisibility(View.GONE);
    		}
    		
    		
    		LinearLayout layout = (LinearLayout)messageImg.getParent();
			ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)layout.getLayoutParams();
			param.topMargin=(int)MobileConfig.dp2px(90);
			layout.setLayoutParams(param);
			
			mControlView.findViewById(R.id.control_top).setBackgroundColor(Color.parseColor("#80000000"));
			mControlView.findViewById(R.id.control_bottom).setBackgroundColor(Color.parseColor("#80000000"));
			
    		
    	}
    	
    }
    
    public void setMessageView(TextView messageImg, TextView messageText)
    {
    	Icon.applyTypeface(messageImg);
    	this.messageImg = messageImg;
    	this.messageText = messageText;
    	
    	this.messageImg.setVisibility(View.GONE);
    	this.messageText.setVisibility(View.GONE);
    }

    public void setLockButton(Button lockButton){
    	Icon.applyTypeface(lockButton.getContext(), lockButton.getPaint());
    	this.mLockButton = lockButton;
    	this.mLockButton.setOnClickListener(mLockListener);
    }
    
	private MoreListener moreListener;
    
    /**
     * Several handlers call this listener without a null check (drag release on live TV, the
     * ending skip, the back button in landscape), so set it before playback starts.
     */
    public void setMoreListenner(MoreListener l)
    {
    	moreListener = l;
    }
    
    private ISeekControlListener mSeekControlListener;
    /**
     * Only called in landscape: drag begin and end, plus the thumb's window x and target position
     * while dragging.
     */
    public void setSeekControlListener(ISeekControlListener l){
    	this.mSeekControlListener = l;
    }
    private StateListener mMediaControllerListener;
    public void setMediaControllerListener(StateListener l)
    {
    	this.mMediaControllerListener = l;
    }
    
    /**
     * Shared by the seek bar and by the gesture methods ShowMessage, showProgress and
     * DismissMessage, which call it directly.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // An hour-long timeout keeps the overlay up for the whole drag; the release calls
            // show(3000) to restore the normal delay.
            show(3600000);
            mDragging = true;
            
            if(Orientation == LANDSCAPE)
            	mHandler.removeMessages(SHOW_PROGRESS);
            
            // Stops the per-second checks so no ad, skip or trial end fires mid-drag; show() in
            // the release starts them again.
            mHandler.removeMessages(PRESENT_TIME);
            
            if(mSeekControlListener!=null && Orientation == LANDSCAPE){
            	mSeekControlListener.onSeekBegin();
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            
            long duration = getDuration();
            // Duration 7,200,000 ms at progress 2500 gives 1,800,000 ms.
            long newposition = (duration * progress) / PROGRESS_MAX;

            // Display the seek time.
            updateCurrentTime(newposition);
            if(Orientation != PORTRAIT){

            	int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
            	// Thumb x inside the bar is left padding plus usable width times progress/max:
            	// width 1000 with 20 px padding each side at 5000 of 10000 gives 20+480=500.
            	int thumbPos = bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax();
            	
            	// 获取滚动条在窗口中的坐标。
            	int[] xy = new int[2];
            	bar.getLocationInWindow(xy);
            	
            	if(mSeekControlListener!=null)
            	{
        			mSeekControlListener.onProgressUpdate(xy[0] + thumbPos, newposition);
            	}
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            
            if (mPlayer != null)
            {
            	long duration = mPlayer.getDuration();
                // Uses the player's own duration, not getDuration(), so it holds for VOD and
                // LOOKBACK but not for types whose duration comes from programme times.
                long newposition = (bar.getProgress() * duration) / PROGRESS_MAX;
                
                // A seek cannot pass the next ad: with insert time "300", a target of 320,000 ms
                // becomes 299,000 ms, one second before it.
                if(mAdList != null && mAdList.size() > 0 && newposition >= Long.parseLong(mAdList.get(0).insert_time)*1000)
                	newposition = (Long.parseLong(mAdList.get(0).insert_time)-1)*1000;
                
                //试看时不能跳过试看时长
    			if (is_try_watch && newposition >= try_watch_time * 1000) {
    				// For example, a 60 s trial clamps any target past 60,000 ms to exactly
    				// 60,000.
    				newposition = try_watch_time * 1000;
    				
    			}
                
                //直播拖回到已播放部分时转为时移
                if(mVideoType == VideoType_TV && eventItem != null)
                {
                	// Live TV: if the release is more than 10 units behind the live point,
                	// playback switches to time-shift at that offset in seconds. A 3600 s
                	// programme 1800 s in has its live point at 5000; releasing at 2000 seeks 720
                	// s in.
                	long starttime = eventItem.getStart_time();
            		long total = eventItem.getEnd_time()-starttime;
            		long now = TimeHelper.getUTCtime() - starttime;
            		
            		if(bar.getProgress() < PROGRESS_MAX  * now /total - 10)
            		{
            			long seektime = bar.getProgress()*total/PROGRESS_MAX;
            			moreListener.goTSPlay(seektime);
            		}
            		
            		// The bar is then set back to the live point, because seekTo has no effect for
            		// live TV.
            		mProgress.setProgress((int) (PROGRESS_MAX  * now /total));
                }
                
                show(3000);
                seekTo(newposition);
                setProgress();

            	if(mSeekControlListener!=null && Orientation == LANDSCAPE)
				{
        			mSeekControlListener.onSeekEnd();
				}
            }
            
        }
    };
    

    /**
     * Landscape asks the listener to leave full screen; portrait forwards a back press to the
     * hosting Activity, so the view's context must be an Activity.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(Orientation == LANDSCAPE){
				
				moreListener.onScreenChanged();
			}else{
				((Activity) mControlView.getContext()).onBackPressed();
			}

		}
	};
  //下一集的按钮事件
    private View.OnClickListener mNextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
				moreListener.onNextClick(false);
		}
	};
    
	/**
	 * Toggles playback and re-arms a 3 s fade-out.
	 */
	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		
        public void onClick(View v) {
            doPauseResume();
            show(3000);
        }
    };

    /**
     * Locking hides the overlay and unlocking shows it; the button text swaps between the lock and
     * unlock icons.
     */
    private View.OnClickListener mLockListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if(mLocking)
        	{
        		System.out.println("mLockListener,locking==true");
        		mLocking = false;
        		mLockButton.setText(mContext.getResources().getString(R.string.icon_videoview_unlock));
        		show();
        	}
        	else
        	{
        		System.out.println("mLockListener,locking==false");
        		mLocking = true;
        		mLockButton.setText(mContext.getResources().getString(R.string.icon_videoview_lock));
        		hide();
        	}
        }
    };
    
    
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the controller, normally the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    setProgress();
                    // Repeats each second only while not dragging, playing, and either showing or
                    // in portrait, where the bar stays on screen.
                    if (!mDragging && (mShowing||Orientation == PORTRAIT) && mPlayer != null && mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                    }
                    break;
                case PRESENT_TIME:
                	if(mPlayer == null){
                		break;
                	}
                	if (mVideoType == VideoType_VOD || mVideoType==VideoType_LOOKBACK || mVideoType==VideoType_TVBACK)
        			{
                		// For these types polling continues only if ending skip, trial or ads are
                		// active; otherwise one pass runs and stops.
                		if((passStart && markInfo!=null && markInfo.getMark_list().size() > 0) || is_try_watch || (mAdList != null && mAdList.size() > 0))
                		{
                			if (!mDragging && mPlayer.isPlaying()) {
                				
                                msg = obtainMessage(PRESENT_TIME);
                                sendMessageDelayed(msg, 1000);
                            }
                			
                			
                			if(passStart && markInfo!=null && markInfo.getMark_list().size() > 0)
                			{
                				// Ending skip: position in seconds plus startTime against the
                				// first mark's end; "-1" means no ending mark. Polling stops
                				// before onNextClick so the skip fires once.
                				long time = (getCurrentPosition()/1000+startTime);
                				if(passStart && !markInfo.getMark_list().get(0).getEnd_time().equals("-1") && time >= Long.parseLong(markInfo.getMark_list().get(0).getEnd_time()) )
                				{
                					Toast.makeText(mProgress.getContext(), "正在为您跳过片尾...", 400).show();
                					mHandler.removeMessages(PRESENT_TIME);
                					
                        			moreListener.onNextClick(true);
                				}
                			}
                			
                			//试看处理
                			if (is_try_watch && getCurrentPosition() >= try_watch_time * 1000) {
                				moreListener.onTryWatchEnd();
                			}
                			
                			// Fires once the position reaches the head's insert time: "300"
                			// triggers at 300,000 ms. pause(false) leaves the pause ad hidden, and
                			// removing the head means each ad plays only once.
                			if(mAdList != null && mAdList.size() > 0 && Integer.parseInt(mAdList.get(0).insert_time)*1000 <= getCurrentPosition())
                			{
                				Log.i(TAG,"currentTime:"+getCurrentPosition()+ "   mVideoAdList.inserttime:"+mAdList.get(0).insert_time);
                				pause(false);
				
                				moreListener.onPlayAd(mAdList.get(0).adid);
                				mAdList.remove(0);
                			}
                		}
        			}
                	else if (mVideoType==VideoType_TSTV)
        			{
        			
                		// Time-shift: polling continues while playing, and stops once the present
                		// time leaves [start, end), provided end and present time are non-zero.
                		if (!mDragging && mPlayer != null && mPlayer.isPlaying()) {
                            msg = obtainMessage(PRESENT_TIME);
                            sendMessageDelayed(msg, 1000);
                        }
                		VideoSurface mp = (VideoSurface) mPlayer;
                		long presenttime = mp.getPresentTime();
                		
                		//当前位置超出节目起止范围时停止轮询，已到结尾则切到下一个
                		if (!(presenttime < mp.getEndTime() && presenttime >= mp.getStartTime()) && mp.getEndTime() != 0 && presenttime != 0)
                		{
                			// Only passing the end moves to the next item; being before the start
                			// just stops polling.
                			if (presenttime >= mp.getEndTime())
                			{
                				moreListener.onNextClick(false);
                			}
                			
                			mHandler.removeMessages(PRESENT_TIME);
                		}
        			}
                	else if (mVideoType == VideoType_TV)
                	{
                		// Live TV: when the wall clock reaches the programme's end, move to the
                		// next item and stop polling.
                		if (!mDragging && mPlayer != null && mPlayer.isPlaying()) {
                            msg = obtainMessage(PRESENT_TIME);
                            sendMessageDelayed(msg, 1000);
                            
                        }
                		if (eventItem != null)
                		{
                			if (TimeHelper.getUTCtime() >= eventItem.getEnd_time())
                			{
                				if (moreListener != null)
                					moreListener.onNextClick(false);
                				
                				
                				mHandler.removeMessages(PRESENT_TIME);
                			}
                		}
                	}
                	break;
            }
        }
    };
    
	/**
	 * Seconds at which live TV was paused; 0 means not paused. doPauseResume uses it to choose
	 * between resuming and time-shift.
	 */
	private long pausetime = 0;

    
    /**
     * Returns milliseconds. VOD and LOOKBACK ask the player, TSTV uses the surface's end minus
     * start, TV and TVBACK use programme length (3600 s gives 3,600,000). Any other case returns
     * 0, which turns off showProgress and bar updates.
     */
    public long getDuration()
    {
    	if (mPlayer == null)
    		return 0;
    	else if (mVideoType == VideoType_VOD || mVideoType == VideoType_LOOKBACK)
    		return mPlayer.getDuration();
    	else if (mPlayer instanceof VideoSurface && mVideoType==VideoType_TSTV)
    	{
    		VideoSurface mp = (VideoSurface) mPlayer;
    		System.out.println("getDuration, mp.getEndTime(): "+mp.getEndTime()+"...   mp.getStartTime():  "+mp.getStartTime());
    		return mp.getEndTime() - mp.getStartTime();
    	}
    	else if ((mVideoType==VideoType_TV || mVideoType==VideoType_TVBACK) && eventItem != null)
    	{
    		long duration = eventItem.getEnd_time() * 1000L - eventItem.getStart_time()*1000L;
    		if (duration > 0)
    			return duration;
    	}
    	return 0;
    }
    
    protected void seekTo(long newposition)
    {
    	 if (mPlayer != null)
    	 {
    		 // Direction is reported by comparing the target with the position the player returns
    		 // right after the seek call.
    		 if (mVideoType == VideoType_VOD || mVideoType == VideoType_LOOKBACK || mVideoType==VideoType_TVBACK)
    		 {
        		 mPlayer.seekTo((int) newposition);
        		 
        		 if (moreListener != null)
        			 moreListener.onSeek(newposition > mPlayer.getCurrentPosition());
    		 }
    		 
    		 // Time-shift seeks to an absolute time: the surface start plus the offset. Live TV
    		 // matches neither branch, so the call does nothing.
    		 if (mPlayer instanceof VideoSurface && mVideoType==VideoType_TSTV)
             {
             	VideoSurface mp = (VideoSurface) mPlayer;
        		mp.seekTo(mp.getStartTime()+newposition);
             }
    	 }	
    }
    
    /**
     * Updates the label from a drag position rather than the player, so it follows the thumb
     * before any seek happens.
     */
    protected void updateCurrentTime(long newposition)
    {
    	if(mPlayer==null ||mTimeTextView == null)
    		return;
        String currentString;
        
        String durationString;
        // VOD and LOOKBACK show elapsed over total, e.g. 00:30:00/02:00:00, in white and grey.
        if (mVideoType==VideoType_VOD || mVideoType==VideoType_LOOKBACK){
            long currentTime = newposition;
            currentString = stringForTime((int)currentTime);
            long duration = (int)getDuration();
            durationString = stringForTime((int)duration);
            
          //视频的时间颜色变化.
            String textStr1 = "<font color='#FFFFFF'>"+ currentString +"/"+"</font>";
            String textStr2 = "<font  color='#929292'>"+ durationString +"</font>";
            mTimeTextView.setText(Html.fromHtml(textStr1+textStr2));
            mTimeTextView.setGravity(Gravity.CENTER);
        }
        // TVBACK shows wall-clock times: programme start plus offset, over programme end.
        if ((mVideoType==VideoType_TVBACK) && eventItem != null)
        {
        	currentString = mTimeFormatter.format(new Date(eventItem.getStart_time()*1000L + newposition)); 
        	durationString = mTimeFormatter.format(new Date(eventItem.getEnd_time()*1000L));
        	
        	mTimeTextView.setText(currentString+"/"+durationString);
        }
      //视频的时间颜色变化2.
        if (mPlayer instanceof VideoSurface && mVideoType==VideoType_TSTV && eventItem != null)
        {
			VideoSurface mp = (VideoSurface) mPlayer;
        	currentString = mTimeFormatter.format(new Date(mp.getStartTime()+ newposition)); 
        	durationString = mTimeFormatter.format(new Date(mp.getEndTime()));
            String textStr2 = "<font  color='#CCCCCC'>"+ currentString +"/" +durationString +"</font>";

            mTimeTextView.setText(Html.fromHtml(textStr2));
            mTimeTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
      //视频的时间颜色变化3.
        if (mPlayer instanceof VideoSurface && mVideoType==VideoType_TV && eventItem != null)
        {
        	// Live TV shows the programme's start and end, so dragging does not change this label.
        	currentString = TimeHelper.getTimeString_b(eventItem.getStart_time()); 
        	durationString = TimeHelper.getTimeString_b(eventItem.getEnd_time());
            String textStr2 = "<font  color='#CCCCCC'>"+ currentString +"/" +durationString +"</font>";
            
            mTimeTextView.setText(Html.fromHtml(textStr2));
            mTimeTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }
    /**
     * Returns milliseconds since the programme or video start; a type without the data it needs,
     * such as TVBACK with no eventItem, gives 0.
     */
    public long getCurrentPosition()
    {
    	long position = 0;
    	if (mPlayer != null)
    	{
    		if (mVideoType == VideoType_VOD || mVideoType==VideoType_LOOKBACK) {
            	position = mPlayer.getCurrentPosition();
            }
            if (mPlayer instanceof VideoSurface && mVideoType==VideoType_TSTV)
            {
            	VideoSurface mp = (VideoSurface) mPlayer;
            	position = mp.getPresentTime() - mp.getStartTime();
            }
            else if (mVideoType == VideoType_TVBACK && eventItem != null)
            {
            	position = mPlayer.getCurrentPosition();
            }
            
            else if (mVideoType == VideoType_TV && eventItem != null)
            {
            	// Live TV: wall-clock seconds since programme start, times 1000.
            	position = (TimeHelper.getUTCtime()-eventItem.getStart_time())*1000;
            }
    	}
    	
    	return position;
    	
    }
    public boolean isLocking()
    {
    	return mLocking;
    }
    public boolean isDraging()
    {
    	return mDragging;
    }

    public void onVolumeSlide(float percent)
    {
    	System.out.println("11111,onVolumeSlide,percent="+percent);
    	if (!mLocking)
    	{
    		// Adds percent of the maximum to the gesture's baseline: max 15, baseline 6 and
    		// percent 0.4 give 12. The result is clamped to 0..max, and messageText must already
    		// be set.
    		int mVolume = originalVolume<0?0:originalVolume;
    		if (mVolume > mMaxVolume)
            	mVolume = mMaxVolume;
    		int delta = (int) (mMaxVolume * percent);
    		mVolume += delta;
    		
    		if (mVolume > mMaxVolume)
    			mVolume = mMaxVolume;
    		else if (mVolume < 0)
    			mVolume = 0;
    		
    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
    		
    		messageText.setText("" + mVolume);
    	}
    }
    public void onBrightnessSlide(float percent)
    {
    	System.out.println("11111,onBrightnessSlide,percent="+percent);
    	if (!mLocking)
    	{
    		// Brightness is baseline plus percent, clamped to 0.01..1: baseline 0.5 with percent
    		// 0.7 gives 1.
    		float mBrightness = originaBrightness<0.01f?0.01f:originaBrightness;
    		WindowManager.LayoutParams lpa = ((Activity) mControlView.getContext()).getWindow().getAttributes();
    		lpa.screenBrightness = mBrightness+percent;
    		if (lpa.screenBrightness > 1)
    			lpa.screenBrightness = 1;
    		else if (lpa.screenBrightness < 0.01f)
    			lpa.screenBrightness = 0.01f;
    		((Activity) mControlView.getContext()).getWindow().setAttributes(lpa);
    		
    		messageText.setText("" + (int)(100*lpa.screenBrightness) );
    	}
    }
    
	public void doPauseResume() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				
				if (mVideoType == VideoType_TV)
				{
					// Live TV records when it was paused, in seconds, for the resume decision
					// below.
					pausetime = System.currentTimeMillis()/1000;
				}
				System.out.println("------pausetime:\u3000"+TimeHelper.getDateTimeString_c(pausetime));
				
				// The pause ad appears only in landscape and only if it is not already visible.
				if(ad_pause_switcher!=null && ad_pause_switcher.getVisibility() == View.GONE && this.Orientation == MediaController.LANDSCAPE)
				{
					ad_pause_switcher.setVisibility(View.VISIBLE);
					ad_close.setVisibility(View.VISIBLE);
					ad_angle.setVisibility(View.VISIBLE);
				}

			} else {

				if(ad_pause_switcher!=null && ad_pause_switcher.getVisibility() == View.VISIBLE)
				{
					ad_pause_switcher.setVisibility(View.GONE);
					ad_close.setVisibility(View.GONE);
					ad_angle.setVisibility(View.GONE);
				}
				

				if (mVideoType == VideoType_TV) {
					// Resuming live TV after more than 10 s switches to time-shift at the pause
					// point's offset: start 1000 and pause 1600 give 600 seconds. pausetime is
					// then cleared in either case.
					if (moreListener != null && eventItem != null
							&& pausetime != 0
							&& System.currentTimeMillis() / 1000 - pausetime > 10) {
						moreListener
								.goTSPlay((pausetime - eventItem.getStart_time()) );
					} else {
						mPlayer.start();
					}

					pausetime = 0;
				} else {
					mPlayer.start();
				}

			}

			updatePausePlay();
		}
    }
    public void pause()
    {
    	pause(true);
    }
    
    /**
     * Pauses only if playing and tells the listener; hideAdPause false keeps the pause ad hidden,
     * as when an ad is about to play.
     */
    public void pause(boolean hideAdPause)
    {
    	if (mPlayer != null)
        {
            if (mPlayer.isPlaying())
            {
                mPlayer.pause();
                if (moreListener != null)
					moreListener.onPause();
                
                
				if(hideAdPause && ad_pause_switcher!=null && ad_pause_switcher.getVisibility() == View.GONE && this.Orientation == MediaController.LANDSCAPE)
				{
					ad_pause_switcher.setVisibility(View.VISIBLE);
					ad_close.setVisibility(View.VISIBLE);
					ad_angle.setVisibility(View.VISIBLE);
				}
            }
            
            updatePausePlay();
        }
    }

    /**
     * Binds the playback control widgets inside the given view and reads
     * the current volume and brightness.
     */
    private void initControllerView(View v)
    {
    	// Volume and brightness baselines are captured here, so each rebind resets them.
    	mAudioManager = (AudioManager) v.getContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Reads through mControlView, not v, so mControlView must already be set.
        originaBrightness = ((Activity) mControlView.getContext()).getWindow().getAttributes().screenBrightness;

        
        mPauseButton = (TextView) v.findViewById(R.id.video_pause);
        Icon.applyTypeface(mPauseButton);
        mPauseButton.setOnClickListener(mPauseListener);
        
        
        // The portrait pause button exists only in layouts for these types.
        if(mVideoType == VideoType_LOOKBACK || mVideoType == VideoType_VOD)
        {
        	mPauseButtonOfPortalscreen = (TextView) v.findViewById(R.id.video_pause_portalscreen);
        	Icon.applyTypeface(mPauseButtonOfPortalscreen);
        	mPauseButtonOfPortalscreen.setOnClickListener(mPauseListener);
        }
        
        
        mNextButton = (TextView) v.findViewById(R.id.video_next);
        Icon.applyTypeface(mNextButton);
        mNextButton.setOnClickListener(mNextListener);
        backButton = (TextView) v.findViewById(R.id.video_back);
        
        
        if(backButton != null)
        {
        	Icon.applyTypeface(backButton);

        	backButton.setOnClickListener(backListener);

        }
     
        markinfoView = (TextView) v.findViewById(R.id.videoview_movie_markinfo);


        // The bar's drag listener is attached only if it is a SeekBar; its maximum is always
        // PROGRESS_MAX.
        mProgress = (HProgressBar) v.findViewById(R.id.video_seek);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                mProgress.setEnabled(false);
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setEnabled(true);
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            mProgress.setMax(PROGRESS_MAX);
        }

       //设置时间的占位符形式的显示.
        mTimeTextView = (TextView) v.findViewById(R.id.video_time);
        mFormatBuilder = new StringBuilder();
        // Backs stringForTime; the builder is cleared before each format so results don't pile up.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }
    
    

   @Override
   public void hide() {
	    mLockButton.setVisibility(View.GONE);
	    // Portrait keeps the top bar and back button visible on a transparent background and hides
	    // the rest; landscape hides the whole overlay.
	    if(Orientation == PORTRAIT){
	    	mControlView.setVisibility(View.VISIBLE);
		    mControlView.findViewById(R.id.control_top).setVisibility(View.VISIBLE);
		    mControlView.findViewById(R.id.control_top).setBackgroundColor(0x00000000);
		    mControlView.findViewById(R.id.control_center).setVisibility(View.INVISIBLE);
		    mControlView.findViewById(R.id.control_bottom).setVisibility(View.INVISIBLE);
		    mControlView.findViewById(R.id.video_back).setVisibility(View.VISIBLE);
		    mControlView.findViewById(R.id.video_name).setVisibility(View.INVISIBLE);
    	}else{
    		mControlView.setVisibility(View.GONE);
    	}
	    
        // The refresh is cancelled and the listener told only on a real transition, so repeated
        // hide calls notify once.
        if (mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            mShowing = false;
            if(mMediaControllerListener!=null)
            {
            	mMediaControllerListener.onVisibilityChange(mShowing);
            }
        }
    }

    	@Override
    	public void show() {
        show(sDefaultTimeout);
    	}
        /**
         * Show the controller on screen. It will go away
         * automatically after 'timeout' milliseconds of inactivity.
         * @param timeout The timeout in milliseconds. Use 0 to show
         * the controller until hide() is called.
         */
    	@Override
    	public void show(int timeout) {
        System.out.println("show()");
	   
	    if (Orientation == LANDSCAPE)
	    	mLockButton.setVisibility(View.VISIBLE);
        // While locked the overlay stays hidden; only the lock button (landscape) appears, and the
        // fade-out is re-armed to hide it again.
        if (mLocking)
        {
        	System.out.println("show(),mLocking==true");
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
        else
        {
        	// Backgrounds are restored on each first show because portrait hide() cleared the top
        	// one.
        	if (!mShowing)
        	{
            	System.out.println("show(),mLocking==false");
            	mControlView.setVisibility(View.VISIBLE);
        		if(Orientation == PORTRAIT)
        		{
                    mControlView.findViewById(R.id.control_top).setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundtop));
                    mControlView.findViewById(R.id.control_bottom).setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundbottom));
        			
        		}
        		else
        		{
        			mControlView.findViewById(R.id.control_top).setBackgroundColor(Color.parseColor("#80000000"));
        			mControlView.findViewById(R.id.control_bottom).setBackgroundColor(Color.parseColor("#80000000"));
        		}
        		mControlView.findViewById(R.id.control_center).setVisibility(View.VISIBLE);
        		mControlView.findViewById(R.id.control_bottom).setVisibility(View.VISIBLE);

        		mControlView.findViewById(R.id.video_name).setVisibility(View.VISIBLE);
            	mShowing = true;
            	//开始更新进度.
            	setProgress();
            	if(mMediaControllerListener!=null)
            	{
                	mMediaControllerListener.onVisibilityChange(mShowing);
            	}
        	}
        	//更新暂停和播放按钮的显示.
			updatePausePlay();
	
			// cause the progress bar to be updated even if mShowing
			// was already true. This happens, for example, if we're
			// paused with the progress bar showing the user hits play.
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			
			// Also restarts the per-second checks that a drag start or a skip stopped.
			mHandler.sendEmptyMessage(PRESENT_TIME);
	
			Message msg = mHandler.obtainMessage(FADE_OUT);

			// With timeout 0 no new fade-out is queued, and one already queued is left in place.
			if (timeout != 0) {

					mHandler.removeMessages(FADE_OUT);

					mHandler.sendMessageDelayed(msg, timeout);
				
			}
        	
        }
   }

    	@Override
    	public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    	}

    	private void updatePausePlay() {
        if (mControlView == null || mPauseButton == null)
            return;
        
        // Chooses the pause icon while playing and the play icon otherwise, for both the main and
        // portrait buttons.
        if (mPlayer!=null && mPlayer.isPlaying())
        {
        	mPauseButton.setText(mContext.getResources().getString(R.string.icon_videoview_pause));
        	if(mPauseButtonOfPortalscreen != null)
            {
        		mPauseButtonOfPortalscreen.setText("\u4eaa");
            }
        }
        else
        {
        	mPauseButton.setText(mContext.getResources().getString(R.string.icon_videoview_play));
        	if(mPauseButtonOfPortalscreen != null)
            {
        		mPauseButtonOfPortalscreen.setText("F");
            }
        }
    	}

    	@Override
    	public void setEnabled(boolean inPlaybackState) {
    	}

    	public void GoTSplay()
    	{
    	if (mLocking)
    		return;

    	}
    	@Override
    	public boolean isShowing()
    	{
    		return mShowing;
    	}
    	
    	
    	public void ShowMessage(int operation)
    	{
    		if (!mLocking && mPlayer!=null)
    		{
    			// Operation codes: 1 or 4 start a seek gesture, treated like a drag start; 2 is
    			// brightness; 3 is volume. Any other code shows the views with their old text.
    			if (operation == 1 || operation == 4){
    				messageImg.setText(mContext.getResources().getString(R.string.icon_rcontrol_back));
    				messageText.setText("0%");
    				mSeekListener.onStartTrackingTouch(mProgress);
    			}
    			else if (operation == 2){
    					messageImg.setText(mContext.getResources().getString(R.string.icon_videoview_light));
    					messageText.setText("");
    			}
    			else if (operation == 3){
    				messageImg.setText(mContext.getResources().getString(R.string.icon_videoview_voice));
    					messageText.setText("");

    			}
    			
    			
    			messageImg.setVisibility(View.VISIBLE);
    			messageText.setVisibility(View.VISIBLE);
    		}
    	}
    	public void DismissMessage(int operation)
    	{
    		if (!mLocking)
    		{
    		messageImg.setVisibility(View.GONE);
    			messageText.setVisibility(View.GONE);
    				
    			// Ending a seek gesture runs the same release logic as a drag: clamps, seek,
    			// live-TV time-shift.
    			if (operation == 1 || operation == 4)
    			{
    				mSeekListener.onStopTrackingTouch(mProgress);
    			}
    			// After a brightness or volume gesture the new level becomes the baseline for the
    			// next one, since slides are relative to it.
    			if (operation == 2){
    				originaBrightness = ((Activity) mControlView.getContext()).getWindow().getAttributes().screenBrightness;
    			}
    			if (operation == 3)
    				originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    		}
    	}
    	
    	public void showProgress(float delta)
    	{
    		Log.i(TAG,"percent:"+delta);
    		
    		if (!mLocking && getDuration() != 0)
    		{
    			if (Orientation == LANDSCAPE)
    				mHandler.removeMessages(SHOW_PROGRESS);

    	        // delta is seconds relative to the current position, not added up over calls:
    	        // position 60,000 ms with delta 15 gives 75,000 ms. Past the end clamps to one
    	        // second before the end; below zero clamps to 0.
    	        long currentPosition = (long)(delta*1000) + getCurrentPosition(); 
    	        Log.i(TAG,"currentPosition:"+currentPosition);
    	        if (currentPosition > getDuration())
    	        	currentPosition = getDuration()-1000;
    	        if (currentPosition < 0)
    	        	currentPosition = 0;
    	        
    	        // 75,000 ms of 120,000 ms gives 6250; passing it as a user change updates the
    	        // label and the popup position.
    	        int currentPercent = (int) (PROGRESS_MAX*currentPosition / getDuration());
    	        mProgress.setProgress(currentPercent);
    	        mSeekListener.onProgressChanged(mProgress, currentPercent, true);
    	        Log.i(TAG,"currentPercent:"+currentPercent);
    	        if(delta >= 0){
    	            messageImg.setText(mContext.getResources().getString(R.string.icon_rcontrol_seek));

    	        }else{
    	            messageImg.setText(mContext.getResources().getString(R.string.icon_rcontrol_back));

    	        }
    	        
    	        if (mVideoType == VideoType_TSTV)
    	        {
    	        	VideoSurface mp = (VideoSurface) mPlayer;
        	        // Time-shift shows absolute wall-clock target and end times.
        	        messageText.setText( mTimeFormatter.format(new Date(mp.getStartTime()+(getDuration()*currentPercent / PROGRESS_MAX)))+"/"+mTimeFormatter.format(new Date(mp.getStartTime()+getDuration())));

    	        }
    	        else if ((mVideoType == VideoType_TV || mVideoType == VideoType_TVBACK) && eventItem != null)
    	        {
        	        messageText.setText( mTimeFormatter.format(new Date(eventItem.getStart_time()*1000L+(getDuration()*currentPercent / PROGRESS_MAX)))+"/"+mTimeFormatter.format(new Date(eventItem.getStart_time()*1000L+getDuration())));

    	        }
    	        else
    	        {
    	        	// Other types show elapsed over total, e.g. 00:01:15/00:02:00.
    	        	messageText.setText(stringForTime(getDuration()*currentPercent / PROGRESS_MAX) + "/" +stringForTime(getDuration()));
    	        }
    		}
    	}
    	
    	
    	/**
    	 * Returns the position in milliseconds, or 0 while dragging or without a player.
    	 */
    	protected int setProgress() {
    		if (mPlayer == null || mDragging) {
    			return 0;
    		}
    		long position = getCurrentPosition();
            long duration = getDuration();
    		if (mProgress != null) {
                
                // Live TV instead places the thumb at the live point: start 1000, end 4600, now
                // 2800 gives 5000.
                if (duration > 0 && mVideoType != VideoType_TV) {
                    long pos = PROGRESS_MAX * position / duration;
                    mProgress.setProgress( (int) pos);
                }
                else if (mVideoType == VideoType_TV && eventItem != null)
                {
                	long starttime = eventItem.getStart_time();
                	long total = eventItem.getEnd_time()-starttime;

                	System.out.println("set progress,starttime: "+starttime);
                	System.out.println("set Progress,eventItem.getEnd_time(): "+eventItem.getEnd_time());
				
                	long now = TimeHelper.getUTCtime() - starttime;
                	mProgress.setProgress((int) (PROGRESS_MAX  * now /total));
                }
                if (mVideoType == VideoType_VOD || mVideoType == VideoType_LOOKBACK)
                {
                    // Buffer percent 0..100 is scaled to the bar, so 40 becomes 4000.
                    int percent = mPlayer.getBufferPercentage();
                    mProgress.setSecondaryProgress(PROGRESS_MAX * percent / 100);
                }
                //扩展时移的缓冲.
                else if (mPlayer instanceof VideoSurface && mVideoType==VideoType_TSTV && duration>0)
                {
                	// Time-shift's secondary bar marks how far live time has reached, in seconds
                	// from the surface start.
                	VideoSurface mp = (VideoSurface) mPlayer;
                	long starttime = mp.getStartTime()/1000;
                	long total = (getDuration())/1000;
                	long now = TimeHelper.getUTCtime() - starttime;
                	// If the position is ahead of live time, this returns the live offset in
                	// seconds and skips the label update.
                	if (position/1000 > now)
                	{
                		return (int) now;
                	}
                	mProgress.setSecondaryProgress((int) (PROGRESS_MAX  * now /total));
                }
            }
    		String currentString;
            String durationString;
            // Label formats match those in updateCurrentTime but use the player position.
            if ((mVideoType == VideoType_VOD || mVideoType == VideoType_LOOKBACK) && mTimeTextView!=null) {
                currentString = stringForTime(position);
                durationString = stringForTime(duration);

                String textStr1 = "<font color='#FFFFFF'>"+ currentString +"/"+"</font>";
                String textStr2 = "<font  color='#929292'>"+ durationString +"</font>";
                mTimeTextView.setText(Html.fromHtml(textStr1+textStr2));
                mTimeTextView.setGravity(Gravity.CENTER);
            }
            if ((mVideoType==VideoType_TVBACK)
            		&& mTimeTextView!=null && eventItem != null) {
            	currentString = mTimeFormatter.format(new Date(eventItem.getStart_time()*1000L + position)); 
            	durationString = mTimeFormatter.format(new Date(eventItem.getEnd_time()*1000L));
            	
            	mTimeTextView.setText(currentString+"/"+durationString);
            }
            if (mPlayer instanceof VideoSurface && mVideoType==VideoType_TSTV)
            {
            	VideoSurface mp = (VideoSurface) mPlayer;
	            if (mTimeTextView!=null && eventItem != null)
	        	{
		        	currentString = mTimeFormatter.format(new Date(mp.getPresentTime())); 
		        	durationString = mTimeFormatter.format(new Date(mp.getEndTime()));
		            String textStr2 = "<font  color='#CCCCCC'>"+ currentString +"/" +durationString +"</font>";
		            
		            mTimeTextView.setText(Html.fromHtml(textStr2));
		            mTimeTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        	}
            }
          //直播节目的起止时间.
            if ((mPlayer instanceof VideoSurface && mVideoType==VideoType_TV) && eventItem != null)
            {
            	// As in updateCurrentTime, live TV shows the programme's start and end rather than
            	// the current position.
            	currentString = TimeHelper.getTimeString_b(eventItem.getStart_time()); 
            	durationString = TimeHelper.getTimeString_b(eventItem.getEnd_time());
                String textStr2 = "<font  color='#CCCCCC'>"+ currentString +"/" +durationString +"</font>";
                
                mTimeTextView.setText(Html.fromHtml(textStr2));
                mTimeTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            
            return (int) position;
        }
    	 
    	private String stringForTime(long timeMs) {
             // 3,725,000 ms gives 01:02:05; hours are not wrapped, so 100 hours prints as 100.
             long totalSeconds = timeMs / 1000;

            long seconds = totalSeconds % 60;
            long minutes = (totalSeconds / 60) % 60;
            long hours = totalSeconds / 3600;

            mFormatBuilder.setLength(0);
            return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    	}

        @Override
        public void onInfo(int what, int extra) {
        	Log.d(TAG, "onInfo what="+what+", extra="+extra);
        	
        	switch(what){
        	// extra is shown as a loaded percentage while buffering starts; the listener is told
        	// loading began.
        	case MediaPlayer.MEDIA_INFO_BUFFERING_START:{
        		if( mLoadingView!=null ){
            		if (mLoadingView.getVisibility() != View.VISIBLE) {
            			mLoadingView.setVisibility(View.VISIBLE);
            		}
            		if (progressText != null) {
            			progressText.setText("已加载" + extra + "%");
            		}
            	}
        		
        		if(moreListener != null){
        			moreListener.onStartLoading();
        		}
        		
        	}break;
        	// Hides the loading view and tells the listener loading stopped.
        	case MediaPlayer.MEDIA_INFO_BUFFERING_END:{
        		if( mLoadingView!=null ){
        			mLoadingView.setVisibility(View.GONE);
        		}
        		
        		if(moreListener != null){
        			moreListener.onStopLoading();
        		}
        	}break;
        	}
    	}



		@Override
		public void onBuffering(int percent) {
		}
    	
		
    	 /**
    	  * Told whenever mShowing flips, with its new value.
    	  */
    	 public interface StateListener
    	 {
    		 void onVisibilityChange(boolean isVisible);
    	 }
}

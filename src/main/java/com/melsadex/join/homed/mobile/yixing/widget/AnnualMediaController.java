/*
 * Drives the control overlay for playback of a scheduled event. The top, center and bottom bars
 * auto-hide through a Handler, and a lock toggle suppresses them. Volume and brightness gestures
 * move relative to a saved baseline and show their value on screen. onInfo shows or hides a
 * loading view while buffering. A once-a-second tick calls onNextClick(false) after the event's
 * end time has passed. Position and duration come from the event's start and end times, not from
 * the player. setLockButton and setMessageView must be called before setOrientation, show or hide,
 * because those methods dereference mLockButton and messageImg.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.MoreListener;
import com.melsadex.join.mediaplayer.MediaControllerCallback;

public class AnnualMediaController implements MediaControllerCallback{
	public final String TAG = MediaController.class.getSimpleName();
	/**
	 * Values compared against Orientation; these fields are static but not final.
	 */
	public static int LANDSCAPE = 1;
	public static int PORTRAIT = 2;
	/**
	 * Handler message codes: FADE_OUT hides the overlay, and PRESENT_TIME runs the per-second
	 * tick.
	 */
	private static final int FADE_OUT = 1;
	private static final int PRESENT_TIME = 3;
	/**
	 * Auto-hide delay in milliseconds used by show() with no argument.
	 */
	private static final int sDefaultTimeout = 3000;
	private Context mContext;
	private MoreListener moreListener;
	private TextView progressText;
	private TextView backButton;
	private TextView changeOrientation;
	private Button mLockButton;
	private android.widget.MediaController.MediaPlayerControl mPlayer;
	private View mControlView;
	private View mLoadingView;
	private boolean mShowing = false;
	private boolean mDragging = false;
	private boolean mLocking = false;
	private int Orientation = PORTRAIT;
	private AudioManager mAudioManager = null;
	private int mMaxVolume;
	/**
	 * Gesture baselines: each slide is an offset from these values, not from the current level.
	 * They are read in initUI and refreshed by DismissMessage when a gesture ends.
	 */
	private int originalVolume = -1;
	private float originaBrightness = -1f;
	private TextView messageImg;
	private TextView messageText;
	/**
	 * Start and end times are treated as seconds, the same unit as TimeHelper.getUTCtime(); they
	 * are multiplied by 1000 for millisecond positions.
	 */
	private EventListObject.EventListItem eventItem = null;
	/**
	 * In landscape, the back button asks the host to leave full screen, so moreListener must be
	 * set by then. In portrait, it calls onBackPressed on the Activity that owns the control view.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Orientation == LANDSCAPE) {
				moreListener.onScreenChanged();
			} else {
				((Activity) mControlView.getContext()).onBackPressed();
			}
		}
	};

	/**
	 * Unlocking restores the controls with the default timeout, and locking hides them. While
	 * locked, show() only reschedules the fade-out, and ShowMessage, DismissMessage and both
	 * slides do nothing.
	 */
	private View.OnClickListener mLockListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mLocking == true) {
				System.out.println("mLockListener,locking==true");
				mLocking = false;
				mLockButton.setText(mContext.getResources().getString(R.string.icon_videoview_unlock));
				show();
			} else {
				System.out.println("mLockListener,locking==false");
				mLocking = true;
				mLockButton.setText(mContext.getResources().getString(R.string.icon_videoview_lock));
				hide();
			}
		}
	};
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this controller, so
	 * construction must happen on a thread with a Looper, such as the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			case PRESENT_TIME:
				// The tick reschedules itself every 1000 ms only while the player is playing and
				// not dragging. Once it stops, the next show() starts it again.
				if (!mDragging && mPlayer != null && mPlayer.isPlaying()) {
					msg = obtainMessage(PRESENT_TIME);
					sendMessageDelayed(msg, 1000);
				}
				// Move on once the current event has ended
				if (eventItem != null) {
					// When the event has ended, queued ticks are removed so the loop stops. A
					// later show() sends a new tick, which repeats this check.
					if (TimeHelper.getUTCtime() >= eventItem.getEnd_time()) {
						if (moreListener != null)
							moreListener.onNextClick(false);
						mHandler.removeMessages(PRESENT_TIME);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Notified only when mShowing actually changes in show() or hide().
	 */
	private StateListener mMediaControllerListener;

	public AnnualMediaController(Context context, View controlView) {
		mContext = context;
		mControlView = controlView;
		mLocking = false;
		// initUI and the later casts require the control view's context to be an Activity.
		initUI(controlView);
	}

	private void initUI(View v) {
		mAudioManager = (AudioManager) v.getContext().getSystemService(Context.AUDIO_SERVICE);
		// setStreamVolume values are clamped to this maximum in onVolumeSlide.
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The window's screenBrightness is negative when it follows the system setting;
		// onBrightnessSlide raises such a baseline to 0.01.
		originaBrightness = ((Activity) mControlView.getContext()).getWindow().getAttributes().screenBrightness;
		backButton = (TextView) v.findViewById(R.id.video_back);
		// The back button is optional in the layout; without it, no back listener is attached.
		if (backButton != null) {
			Icon.applyTypeface(backButton);
			backButton.setOnClickListener(backListener);
		}
		changeOrientation = (TextView) v.findViewById(R.id.video_full_portalscreen);
	}

	@Override
	public void setLoadingView(View loadingView) {
		mLoadingView = loadingView;
		progressText = (TextView) loadingView.findViewById(R.id.progress_text);
		// Stays hidden until onInfo reports that buffering has started.
		loadingView.setVisibility(View.GONE);
	}

	public void setEventItem(EventListObject.EventListItem item) {
		eventItem = item;
	}

	public void setMessageView(TextView img, TextView text) {
		Icon.applyTypeface(img);
		messageImg = img;
		messageText = text;
		messageImg.setVisibility(View.GONE);
		messageText.setVisibility(View.GONE);
	}

	public void setLockButton(Button button) {
		Icon.applyTypeface(button.getContext(), button.getPaint());
		mLockButton = button;
		mLockButton.setOnClickListener(mLockListener);
	}

	public void setMediaControllerListener(StateListener l) {
		mMediaControllerListener = l;
	}

	/**
	 * messageImg's parent must be a LinearLayout with margin layout params. The message block sits
	 * 50 dp from the top in portrait and 90 dp in landscape, and the bar backgrounds match the
	 * ones show() applies.
	 */
	public void setOrientation(int Orientation) {
		this.Orientation = Orientation;
		if (this.Orientation == PORTRAIT) {
			mLockButton.setVisibility(View.GONE);
			LinearLayout parent = (LinearLayout) messageImg.getParent();
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
			lp.topMargin = (int) MobileConfig.dp2px(50f);
			parent.setLayoutParams(lp);
			mControlView.findViewById(R.id.control_top)
					.setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundtop));
			mControlView.findViewById(R.id.control_bottom)
					.setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundbottom));
		} else {
			mLockButton.setVisibility(View.VISIBLE);
			LinearLayout parent = (LinearLayout) messageImg.getParent();
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
			lp.topMargin = (int) MobileConfig.dp2px(90f);
			parent.setLayoutParams(lp);
			mControlView.findViewById(R.id.control_top)
					.setBackground(mContext.getResources().getDrawable(R.drawable.annual_landscapeplayer_top));
			mControlView.findViewById(R.id.control_bottom).setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void setMoreListenner(MoreListener listener) {
		moreListener = listener;
	}

	/**
	 * The event length is in milliseconds; for example, start 1000 and end 4600 give 3,600,000. A
	 * missing event or a non-positive length returns 0.
	 */
	public long getDuration() {
		if (eventItem != null) {
			long len = (eventItem.getEnd_time() * 1000l - (eventItem.getStart_time() * 1000l));
			if (len > 0)
				return len;
		}

		return 0l;
	}

	/**
	 * Elapsed wall-clock time since the event start, in milliseconds. It is not clamped, so it is
	 * negative before the start and can exceed getDuration() after the end.
	 */
	public long getCurrentPosition() {
		if (eventItem != null)
			return (TimeHelper.getUTCtime() - eventItem.getStart_time()) * 1000l;
		else
			return 0l;
	}

	@Override
	public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
		mPlayer = player;
	}

	@Override
	public void setEnabled(boolean enabled) {
	}

	/**
	 * Type 2 shows the brightness glyph and type 3 the volume glyph, each with empty text that the
	 * slide methods then fill. Any other type makes both views visible with whatever text they
	 * already hold.
	 */
	public void ShowMessage(int type) {
		if (mLocking == false && mPlayer != null) {
			if (type == 2) {
				messageImg.setText(mContext.getResources().getString(R.string.icon_videoview_light));
				messageText.setText("");
			}
			if (type == 3) {
				messageImg.setText(mContext.getResources().getString(R.string.icon_videoview_voice));
				messageText.setText("");
			}
			messageImg.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ending a gesture saves the current level as the new baseline, so the next slide continues
	 * from where this one stopped.
	 */
	public void DismissMessage(int type) {
		if (mLocking == false) {
			messageImg.setVisibility(View.GONE);
			messageText.setVisibility(View.GONE);
			if (type == 2)
				originaBrightness = ((Activity) mControlView.getContext()).getWindow().getAttributes().screenBrightness;
			if (type == 3)
				originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * percent is a signed fraction of the maximum volume added to the baseline. With a maximum of
	 * 15 and a baseline of 5, 0.4 adds 6 to give 11; -0.5 casts -7.5 to -7, giving -2, which is
	 * clamped to 0. Flag 0 shows no system volume UI.
	 */
	public void onVolumeSlide(float percent) {
		System.out.println("11111,onVolumeSlide,percent=" + percent);
		if (mLocking == false) {
			int mVolume = originalVolume;
			if (mVolume < 0)
				mVolume = 0;
			if (mVolume > mMaxVolume)
				mVolume = mMaxVolume;
			int index = (int) (percent * mMaxVolume);
			mVolume += index;
			if (mVolume > mMaxVolume) {
				mVolume = mMaxVolume;
			} else if (mVolume < 0) {
				mVolume = 0;
			}
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
			messageText.setText("" + mVolume);
		}
	}

	/**
	 * The new brightness is the baseline (at least 0.01) plus percent, clamped to [0.01, 1.0]. For
	 * example, a system-following baseline of -1 becomes 0.01, and percent 0.3 sets 0.31,
	 * displayed as 31.
	 */
	public void onBrightnessSlide(float percent) {
		System.out.println("11111,onBrightnessSlide,percent=" + percent);
		if (mLocking == false) {
			float mBrightness = originaBrightness;
			if (mBrightness < 0.01f)
				mBrightness = 0.01f;
			WindowManager.LayoutParams lpa = ((Activity) mControlView.getContext()).getWindow().getAttributes();
			lpa.screenBrightness = mBrightness + percent;
			if (lpa.screenBrightness > 1.0f) {
				lpa.screenBrightness = 1.0f;
			} else if (lpa.screenBrightness < 0.01f) {
				lpa.screenBrightness = 0.01f;
			}
			((Activity) mControlView.getContext()).getWindow().setAttributes(lpa);
			messageText.setText("" + (int) (lpa.screenBrightness * 100));
		}
	}

	@Override
	public void hide() {
		System.out.println("hide~~~~");
		// The lock button is hidden in both orientations.
		mLockButton.setVisibility(View.GONE);

		// Portrait keeps a transparent top bar with only the back button usable. Landscape hides
		// the whole control view.
		if (Orientation == PORTRAIT) {
			mControlView.setVisibility(View.VISIBLE);
			mControlView.findViewById(R.id.control_top).setVisibility(View.VISIBLE);
			mControlView.findViewById(R.id.control_top).setBackgroundColor(Color.TRANSPARENT);
			mControlView.findViewById(R.id.control_center).setVisibility(View.INVISIBLE);
			mControlView.findViewById(R.id.control_bottom).setVisibility(View.INVISIBLE);
			mControlView.findViewById(R.id.video_back).setVisibility(View.VISIBLE);
			mControlView.findViewById(R.id.video_name).setVisibility(View.INVISIBLE);
		} else {
			mControlView.setVisibility(View.GONE);
		}
		// The listener fires only on a shown-to-hidden transition, not on repeated hide() calls.
		if (mShowing) {
			mShowing = false;
			if (mMediaControllerListener != null)
				mMediaControllerListener.onVisibilityChange(mShowing);
		}

	}

	@Override
	public void show() {
		System.out.println("show~~~~~");
		show(sDefaultTimeout);
	}

	/**
	 * Locked: only the lock button (in landscape) is revealed, and a fade-out is rescheduled; a
	 * timeout of 0 hides it at once. Unlocked: the bars are revealed if hidden, the tick is
	 * started, and a fade-out is scheduled unless the timeout is 0, in which case the overlay
	 * stays until hide().
	 */
	@Override
	public void show(int timeout) {
		if (Orientation == LANDSCAPE)
			mLockButton.setVisibility(View.VISIBLE);
		if (mLocking == true) {
			System.out.println("show(),mLocking==true");
			Message msg = mHandler.obtainMessage(FADE_OUT);
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		} else {
			if (!mShowing) {
				mControlView.setVisibility(View.VISIBLE);
				if (Orientation == PORTRAIT) {
					mControlView.findViewById(R.id.control_top)
							.setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundtop));
					mControlView.findViewById(R.id.control_bottom).setBackground(
							mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundbottom));
				} else {
					mControlView.findViewById(R.id.control_top).setBackground(
							mContext.getResources().getDrawable(R.drawable.annual_landscapeplayer_top));
					mControlView.findViewById(R.id.control_bottom).setBackgroundColor(Color.TRANSPARENT);
				}
				mControlView.findViewById(R.id.control_center).setVisibility(View.VISIBLE);
				mControlView.findViewById(R.id.control_bottom).setVisibility(View.VISIBLE);
				mControlView.findViewById(R.id.video_name).setVisibility(View.VISIBLE);
				mShowing = true;
				if (mMediaControllerListener != null)
					mMediaControllerListener.onVisibilityChange(mShowing);
			}
			mHandler.sendEmptyMessage(PRESENT_TIME);
			Message msg = mHandler.obtainMessage(FADE_OUT);
			if (timeout != 0) {
				mHandler.removeMessages(FADE_OUT);
				mHandler.sendMessageDelayed(msg, timeout);
			}
		}
	}

	@Override
	public boolean isShowing() {
		return mShowing;
	}

	@Override
	public void onInfo(int what, int extra) {
		Log.d(TAG, "onInfo what=" + what + ", extra=" + extra);
		switch (what) {
		// Shows the loading view if needed and writes extra as the loaded percentage, then tells
		// the host that loading started.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mLoadingView != null) {
				if (mLoadingView.getVisibility() != View.VISIBLE) {
					mLoadingView.setVisibility(View.VISIBLE);
				}

				if (progressText != null) {
					progressText.setText("已加载" + extra + "%");
				}
			}
			// open loadingdilog
			if (moreListener != null)
				moreListener.onStartLoading();
			break;
		// Hides the loading view and tells the host that loading stopped.
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// close loadingdilog
			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.GONE);
			}
			if (moreListener != null)
				moreListener.onStopLoading();
			break;
		}
	}

	// 缓冲的百分比
	@Override
	public void onBuffering(int percent) {

	}

	/**
	 * Reports overlay visibility changes from show() and hide().
	 */
	public interface StateListener {
		void onVisibilityChange(boolean visible);
	}
}

/*
 * Two fields drive playback: mCurrentState holds what the player has reached, and mTargetState
 * holds what callers asked for. Because of this, start, pause and seekTo calls made before
 * preparation are recorded and applied in onPrepared. openVideo needs both a URI and a surface, so
 * it is run by setVideoURI, playVideo and surfaceCreated, and whichever of them completes the pair
 * opens the player; surfaceDestroyed releases it. Player callbacks are relayed to two kinds of
 * controller, a PlayerEventListener given this view and a MediaControllerCallback given the
 * PlayerControl adapter, and then to the three MediaPlayerEvents listeners.
 */
package com.melsadex.join.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController.MediaPlayerControl;

/**
 * 播放视图：在自身的 Surface 上用 MediaPlayerFactory 创建的播放器播放一个地址。
 * setVideoURI 之后，Surface 就绪时打开地址，准备完成后自动开始播放（之前调用过 pause 则不开始）并显示控制条；
 * 按下视频时显示或隐藏控制条。
 * 时间单位为毫秒。
 */
public class VideoSurface extends SurfaceView implements MediaInfo, MediaPlayerEvents {

	private static final String TAG = VideoSurface.class.getSimpleName();

	/**
	 * isInPlaybackState treats ERROR, IDLE and PREPARING as not playable. PREPARED, PLAYING,
	 * PAUSED and PLAYBACK_COMPLETED all allow start, seeking and position queries.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private Uri mUri;
	/** 播放模式，3 为 http，4 为 hls；0 表示用播放器默认的模式 */
	private int mPlayMode;

	private int mCurrentState = STATE_IDLE;
	/**
	 * onPrepared starts playback only when this is STATE_PLAYING. release(true) clears it, so a
	 * player reopened after the surface returns is prepared but not started.
	 */
	private int mTargetState = STATE_IDLE;

	/**
	 * This is non-null only between surfaceCreated and surfaceDestroyed, and openVideo returns
	 * early while it is null.
	 */
	private SurfaceHolder mSurfaceHolder;
	private IMediaPlayer mMediaPlayer;
	/**
	 * Holds the last value from the buffering callback and is reset to 0 for each newly opened
	 * player.
	 */
	private int mCurrentBufferPercentage;
	/** 准备完成后要定位到的位置，0 表示不定位 */
	private long mSeekWhenPrepared;

	private PlayerEventListener mEventListener;
	private MediaControllerCallback mMediaController;
	/**
	 * A single adapter exists for the view's lifetime, and every MediaControllerCallback receives
	 * this same instance.
	 */
	private final MediaPlayerControl mPlayerControl = new PlayerControl();

	private MediaPlayerEvents.OnPreparedListener mOnPreparedListener;
	private MediaPlayerEvents.ErrorListener mOnErrorListener;
	private MediaPlayerEvents.CompletionListener mOnCompletionListener;

	public VideoSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(mSHCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setVideoURI(Uri uri) {
		setVideoURI(uri, 0);
	}

	/**
	 * 播放 uri。mode 为播放器的播放模式：3 为 http，4 为 hls。
	 */
	public void setVideoURI(Uri uri, int mode) {
		mUri = uri;
		mPlayMode = mode;
		// Any pending seek from the previous address is cleared, so the new one starts from the
		// beginning.
		mSeekWhenPrepared = 0;
		// The target is set before openVideo, so playback still starts on preparation when the
		// surface appears only later.
		mTargetState = STATE_PLAYING;
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * 重新打开当前地址。keepPosition 为 true 时，准备完成后回到重新打开前的播放位置。
	 */
	public void playVideo(boolean keepPosition) {
		if (mUri == null) {
			return;
		}
		// The position is read before openVideo releases the current player; after that,
		// getCurrentPosition would return 0.
		long position = keepPosition ? getCurrentPosition() : 0;
		mTargetState = STATE_PLAYING;
		openVideo();
		// onPrepared seeks to this position; with keepPosition false it is 0, so no seek happens.
		// It also applies when openVideo waits for a surface.
		mSeekWhenPrepared = position;
	}

	/**
	 * 停止播放并释放播放器。
	 */
	public void stopPlayback() {
		if (mMediaPlayer != null) {
			// stop is sent only to a player that has been prepared; release follows in every case.
			if (isInPlaybackState()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			mTargetState = STATE_IDLE;
		}
		// The MediaControllerCallback is disabled even when no player existed.
		notifyStop();
	}

	/**
	 * 停止当前的流，播放器保留；要再播放须重新设置地址。
	 */
	public void stop() {
		if (mMediaPlayer != null) {
			if (isInPlaybackState()) {
				mMediaPlayer.stop();
			} else if (mCurrentState == STATE_PREPARING) {
				// 还在准备中，取消准备，之后不会再回调准备完成
				mMediaPlayer.reset();
			}
		}
		// Both states go to IDLE, so isInPlaybackState becomes false and later start, seekTo and
		// position calls only record intent or return 0.
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
		notifyStop();
	}

	/**
	 * 回到未设置地址的状态。
	 */
	public void reset() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		}
		// With mUri null, openVideo and playVideo do nothing until a new address is set.
		mUri = null;
		mSeekWhenPrepared = 0;
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
		notifyStop();
	}

	private void notifyStop() {
		if (mMediaController != null) {
			mMediaController.setEnabled(false);
		}
	}

	private void openVideo() {
		if (mUri == null || mSurfaceHolder == null) {
			// 等 Surface 创建后再打开
			return;
		}
		// This releases any previous player but keeps mTargetState, so a start requested earlier
		// survives the reopen.
		release(false);
		try {
			mMediaPlayer = MediaPlayerFactory.createPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
			mCurrentBufferPercentage = 0;
			// With mode 0, setPlayMode is not called and the player's own mode is left in place.
			if (mPlayMode != 0) {
				mMediaPlayer.setPlayMode(mPlayMode);
			}
			mMediaPlayer.setDataSource(getContext(), mUri);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			// This is set only after prepareAsync returns; if any call above throws, the catch
			// block sets ERROR instead.
			mCurrentState = STATE_PREPARING;
			// Both controllers get the player when it is opened, and the MediaControllerCallback
			// stays disabled until onPrepared enables it.
			if (mEventListener != null) {
				mEventListener.setMediaPlayer(this);
			}
			if (mMediaController != null) {
				mMediaController.setMediaPlayer(mPlayerControl);
				mMediaController.setEnabled(false);
			}
		} catch (Exception ex) {
			Log.w(TAG, "Unable to open content: " + mUri, ex);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			// The failure is reported through the same path as a player error, so controllers and
			// the outer listener react the same way. That listener never reads its player
			// argument, so a null player from a failed creation is passed through.
			mErrorListener.onError(mMediaPlayer, 1, 0);
		}
	}

	/**
	 * 释放播放器。clearTargetState 为 true 时也清掉目标状态，Surface 重建后不会自动播放。
	 */
	private void release(boolean clearTargetState) {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			if (clearTargetState) {
				mTargetState = STATE_IDLE;
			}
		}
	}

	public void setMediaController(PlayerEventListener controller) {
		// The previous controller is hidden before it is replaced.
		if (mEventListener != null) {
			mEventListener.hide();
		}
		mEventListener = controller;
		// 控制条在播放器打开后才拿到它（见 openVideo），之前它的检查不会运行
		if (mEventListener != null && mMediaPlayer != null) {
			mEventListener.setMediaPlayer(this);
		}
	}

	public void setMediaController(MediaControllerCallback controller) {
		if (mMediaController != null) {
			mMediaController.hide();
		}
		mMediaController = controller;
		if (mMediaController != null) {
			mMediaController.setMediaPlayer(mPlayerControl);
			// The controller is enabled only if a player is already prepared; otherwise onPrepared
			// enables it later.
			mMediaController.setEnabled(isInPlaybackState());
		}
	}

	@Override
	public void setOnPreparedListener(MediaPlayerEvents.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnErrorListener(MediaPlayerEvents.ErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnCompletionListener(MediaPlayerEvents.CompletionListener listener) {
		mOnCompletionListener = listener;
	}

	IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			// The state must be PREPARED before the listeners run, so that seekTo or start calls
			// they make act on the player at once.
			mCurrentState = STATE_PREPARED;
			if (mMediaController != null) {
				mMediaController.setEnabled(true);
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(VideoSurface.this);
			}
			// 监听里可能已经停止或换了地址
			if (mMediaPlayer != mp || !isInPlaybackState()) {
				return;
			}
			// A pending seek, from seekTo during preparation or from playVideo, is applied now.
			// Because the view is now in a playback state, seekTo also clears the pending value.
			long seekToPosition = mSeekWhenPrepared;
			if (seekToPosition != 0) {
				seekTo(seekToPosition);
			}
			// Playback starts only if the caller still wants it; a pause made during preparation
			// leaves the player prepared and stopped.
			if (mTargetState == STATE_PLAYING && mCurrentState != STATE_PLAYING) {
				start();
			}
			// 开始播放时显示控制条，控制条的检查（如试看时长）从此开始
			if (mTargetState == STATE_PLAYING) {
				if (mEventListener != null) {
					mEventListener.showWithTimeout();
				}
				if (mMediaController != null) {
					mMediaController.show();
				}
			}
		}
	};

	IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
			if (width != 0 && height != 0) {
				// The surface buffer is fixed to the video's size; a zero width or height is
				// ignored.
				getHolder().setFixedSize(width, height);
			}
		}
	};

	IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			// PLAYBACK_COMPLETED still passes isInPlaybackState, so start or seekTo can replay
			// without reopening.
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mEventListener != null) {
				mEventListener.onComplete();
			}
			if (mMediaController != null) {
				mMediaController.hide();
			}
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion();
			}
		}
	};

	IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			Log.d(TAG, "Error: " + what + "," + extra);
			// ERROR in both states blocks playback calls until openVideo creates a new player.
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mEventListener != null) {
				mEventListener.hide();
			}
			if (mMediaController != null) {
				mMediaController.hide();
			}
			if (mOnErrorListener != null) {
				// The outer listener decides whether the error counts as handled; without one,
				// false goes back to the player.
				return mOnErrorListener.onError(what, extra);
			}
			return false;
		}
	};

	IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			if (mEventListener != null) {
				mEventListener.onInfo(what, extra);
			}
			if (mMediaController != null) {
				mMediaController.onInfo(what, extra);
			}
			// Info events are always reported as handled, whatever the controllers do with them.
			return true;
		}
	};

	IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
			if (mMediaController != null) {
				mMediaController.onBuffering(percent);
			}
		}
	};

	IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(IMediaPlayer mp) {
			if (mEventListener != null) {
				mEventListener.onSeekComplete();
			}
		}
	};

	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Opening here covers an address that was set before the surface existed.
			mSurfaceHolder = holder;
			openVideo();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Surface 没了播放器也无法继续，释放掉
			mSurfaceHolder = null;
			if (mMediaController != null) {
				mMediaController.hide();
			}
			// release(true) also clears the target state, so when the surface returns, openVideo
			// prepares the same address without starting it.
			release(true);
		}
	};

	/**
	 * 按下视频时切换控制条的显示；不消费事件，拖动仍交给所在的 Activity。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The controllers toggle only once the player is prepared; touches during preparation or
		// after an error just pass to the superclass.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState()) {
			if (mEventListener != null) {
				if (mEventListener.isShowing()) {
					mEventListener.hide();
				} else {
					mEventListener.showWithTimeout();
				}
			}
			if (mMediaController != null) {
				if (mMediaController.isShowing()) {
					mMediaController.hide();
				} else {
					mMediaController.show();
				}
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean isInPlaybackState() {
		// Playable means a non-null player in PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED.
		return (mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING);
	}

	@Override
	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		// The target is recorded even before preparation, so onPrepared will start playback.
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		if (isInPlaybackState()) {
			// If the player is not actually playing, mCurrentState stays as it is, but the target
			// still becomes PAUSED so that onPrepared will not start it.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mCurrentState = STATE_PAUSED;
			}
		}
		mTargetState = STATE_PAUSED;
	}

	@Override
	public void seekTo(long msec) {
		// A direct seek clears any pending one; otherwise the position waits for onPrepared. A
		// request of 0 counts as no seek there.
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	/**
	 * 未准备好时为 0。
	 */
	@Override
	public long getDuration() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getDuration();
		}
		return 0;
	}

	@Override
	public long getCurrentPosition() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// Unlike the other getters, this returns the last buffered value as soon as a player
		// exists, even while it is preparing.
		if (mMediaPlayer != null) {
			return mCurrentBufferPercentage;
		}
		return 0;
	}

	/**
	 * 时移/回看节目窗口的开始时间，未准备好时为 0。
	 */
	public long getStartTime() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getStartTime();
		}
		return 0;
	}

	/**
	 * 当前播放到的时间点，与 getStartTime、getEndTime 同一基准。
	 */
	public long getPresentTime() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getPresentTime();
		}
		return 0;
	}

	public long getEndTime() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getEndTime();
		}
		return 0;
	}

	/**
	 * 交给 MediaControllerCallback 的播放控制，时间截成 int。
	 */
	private final class PlayerControl implements MediaPlayerControl {
		@Override
		public void start() {
			VideoSurface.this.start();
		}

		@Override
		public void pause() {
			VideoSurface.this.pause();
		}

		@Override
		public int getDuration() {
			return (int) VideoSurface.this.getDuration();
		}

		@Override
		public int getCurrentPosition() {
			return (int) VideoSurface.this.getCurrentPosition();
		}

		@Override
		public void seekTo(int pos) {
			VideoSurface.this.seekTo(pos);
		}

		@Override
		public boolean isPlaying() {
			return VideoSurface.this.isPlaying();
		}

		@Override
		public int getBufferPercentage() {
			return VideoSurface.this.getBufferPercentage();
		}

		@Override
		public boolean canPause() {
			// Pausing and seeking both ways are always offered to the controller; VideoSurface
			// defers or records these requests until the player is prepared.
			return true;
		}

		@Override
		public boolean canSeekBackward() {
			return true;
		}

		@Override
		public boolean canSeekForward() {
			return true;
		}

		/**
		 * IMediaPlayer 不提供音频会话，返回 0。
		 */
		@Override
		public int getAudioSessionId() {
			return 0;
		}
	}
}

/*
 * Adapts the native player behind PlayerController to the AbstractMediaPlayer interface.
 * setDataSource stores the url, setDisplay or setSurface stores the output, and prepare opens the
 * two together; start, pause, seek and stop then forward to the controller. Native events come
 * back as main-looper messages and are turned into the base class's prepared, completion, error
 * and info callbacks. The playing flag and the SurfaceHolder's keep-screen-on flag follow the
 * calls made here, and video size, volume, looping and track calls are ignored or return fixed
 * values.
 */
package com.melsadex.join.homed.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomedMediaPlayer extends com.melsadex.join.mediaplayer.AbstractMediaPlayer {
    static final String TAG = HomedMediaPlayer.class.getSimpleName();

    SurfaceHolder surfaceHolder;
	
	Surface surface;
    
	boolean playing = false;
	
	String url;
	
	/**
	 * This value is passed as the third argument of PlayerController.open, so a change made with
	 * setScaleMode only applies at the next prepare.
	 */
	private int scaleMode = 3;
	
	PlayerController player = new PlayerController();
	
	public HomedMediaPlayer() {
		super();
		
		player.listener = new PlayerController.PlayerListener() {
			
			@Override
			public final void onMessage(int msg, int arg1, String arg2) {
				// This runs on the main thread. msg is the native opt code (or 5225 itself) and
				// arg1 is the native opt2.
				Log.d(TAG, "onMessage what = " + msg + ", otp=" + arg1 + ",s=" + arg2);
				
				switch (msg) {
					case 5202:
						if(mOnPreparedListener != null) {
							mOnPreparedListener.onPrepared(HomedMediaPlayer.this);
						}
						break;
						
					case 5210:
						if(mOnCompletionListener != null) {
							mOnCompletionListener.onCompletion(HomedMediaPlayer.this);
						}
						break;
						
					case 5255:
						// 打开结果：IMediaPlayer 没有对应的回调，不做处理
						break;
						
					case 5203:
					case 5225:
						// 5203/5225 are player failures; what is the message and extra its option.
						if(mOnErrorListener != null) {
							mOnErrorListener.onError(HomedMediaPlayer.this, msg, arg1);
						}
						break;
						
					case 5222:
						if(mOnInfoListener != null) {
							int w;
							// onInfo gets 702 when arg1 is 100 and 701 otherwise. These are the
							// values of Android MediaPlayer's MEDIA_INFO_BUFFERING_END and
							// MEDIA_INFO_BUFFERING_START, and arg1 is passed through as extra.
							if (arg1 == 100) {
								w = 702;
							} else {
								w = 701;
							}
							mOnInfoListener.onInfo(HomedMediaPlayer.this, w, arg1);
						}
						break;
				}
			}
		};
	}
	
	@Override
	public final void setVolume(float leftVolume, float rightVolume) {
	}

	@Override
	public final boolean isPlaying() {
		// Set by start and seekTo, and cleared by pause, stop, stopPlayback, release and close;
		// native events never change it.
		return playing;
	}

	public final void setTimeout(int timeoutUs) {
		// nothing
	}

	@Override
	public final void seekTo(int time) {
		// PlayerController divides this value by 1000 with truncation before the native seek, so
		// 90500 becomes 90. A seek also marks the player as playing.
		player.seekTo(time);
		playing = true;
	}

	@Override
	public final int getVideoHeight() {
		return 0;
	}

	@Override
	public final int getVideoWidth() {
		return 0;
	}

	public final void setScaleMode(int b) {
		scaleMode = b;
	}

	public final void suspend() {
		// nothing
	}

	@Override
	public final void reset() {
		// nothing
	}

	public final List<Integer> getTrackList() {
		return null;
	}

	@Override
	public final void seekTo(long timeUs) {
		player.seekTo(timeUs);
		playing = true;
	}

	@Override
	public final void setDataSource(Context context, Uri uri, Map<String, String> headers) {
		url = uri.toString();
	}

	@Override
	public final void setDataSource(Context context, Uri uri) {
		url = uri.toString();
	}
	

	@Override
	public final void pause() {
		player.pausePlayer();;
		playing = false;
	}

	@Override
	public final void start() {
		player.play();
		playing = true;
		if (surfaceHolder != null) {
			surfaceHolder.setKeepScreenOn(true);
		}
	}

	@Override
	public final void stop() {
		// This path sends 0 to the native stop through stopSession, while stopPlayback goes
		// through stopPlayer. Both clear playing and keep-screen-on.
		player.stopSession();
		playing = false;
		if (surfaceHolder != null) {
			surfaceHolder.setKeepScreenOn(false);
		}
	}

	public final void stopPlayback() {
		player.stopPlayer();
		playing = false;
		if (surfaceHolder != null) {
			surfaceHolder.setKeepScreenOn(false);
		}
	}

	@Override
	public final void release() {
		player.releasePlayer();
		playing = false;
		if (surfaceHolder != null) {
			surfaceHolder.setKeepScreenOn(false);
		}
	}

	public final void close() {
		// Unlike stop and release, close leaves the SurfaceHolder's keep-screen-on flag unchanged.
		player.closePlayer();
		playing = false;
	}

	public final void selectBitrate(int bit) {
		player.selectBitrate(bit);
	}

	@Override
	public final void setDisplay(SurfaceHolder sh) {
		surfaceHolder = sh;
	}

	@Override
	public final void setSurface(Surface surface) {
		this.surface = surface;
	}

	public final void prepare() {
		// Without a url and at least one output, prepare does nothing and no 5202 will arrive. A
		// Surface from setSurface takes precedence over the holder's surface.
		if (url != null && (surface != null || surfaceHolder != null)) {
			if (surface == null) {
				player.open(url, surfaceHolder.getSurface(), scaleMode);
			} else {
				player.open(url, surface, scaleMode);
			}
			if (surfaceHolder != null) {
				surfaceHolder.setKeepScreenOn(true);
			}
		}
	}
	
	public final void setAutoBitrate(boolean b) {
		player.setAutoBitrate(b);
	}

	@Override
	public final int getCurrentPosition() {
		// This getter and the time getters below multiply the native value by 1000. A failed read
		// gives 0.
		return player.getCurrentPosition();
	}

	public final String getBitrateList() {
		return player.getBitrateList();
	}

	public final long getSelectedBitrate() {
		return player.getSelectedBitrate();
	}

	@Override
	public final long getStartTime() {
		return player.getStartTime();
	}

	@Override
	public final long getEndTime() {
		return player.getEndTime();
	}

	@Override
	public final long getPresentTime() {
		return player.getPresentTime();
	}

	@Override
	public final int getDuration() {
		return player.getDuration();
	}

	public final long getBufferTime() {
		return player.getBufferTime();
	}
	

	@Override
	public final void setDataSource(String path) {
		url = path;
	}

	/**
	 * The native player opens the stream asynchronously and reports 5202 when it is ready.
	 */
	@Override
	public final void prepareAsync() {
		prepare();
	}

	@Override
	public final void stop(int feedback) {
		// The native session takes no feedback code; this is the same as stop().
		stop();
	}

	@Override
	public final void setScreenOnWhilePlaying(boolean screenOn) {
		if (surfaceHolder != null) {
			surfaceHolder.setKeepScreenOn(screenOn);
		}
	}

	/**
	 * The native player routes audio itself, plays each stream once and exposes no audio or
	 * subtitle tracks, so the calls below change nothing and the track lists are empty.
	 */
	@Override
	public final void setAudioStreamType(int streamtype) {
	}

	@Override
	public final void setLooping(boolean looping) {
	}

	@Override
	public final boolean isLooping() {
		return false;
	}

	@Override
	public final void setAudioTrack(int stream) {
	}

	@Override
	public final void setPlayType(int playType) {
	}

	@Override
	public final boolean setPlayMode(int mode) {
		return false;
	}

	@Override
	public final int getPlayMode() {
		return 0;
	}

	@Override
	public final List<Integer> getAudioTracks() {
		return new ArrayList<Integer>();
	}

	@Override
	public final List<Integer> getSubtitleTracks() {
		return new ArrayList<Integer>();
	}

	@Override
	public final void selectSubtitleTrack(int stream) {
	}

	@Override
	public final void deselectSubtitleTrack(int stream) {
	}
}

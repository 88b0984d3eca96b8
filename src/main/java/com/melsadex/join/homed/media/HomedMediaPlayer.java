package com.melsadex.join.homed.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.Map;

public class HomedMediaPlayer extends com.melsadex.join.mediaplayer.AbstractMediaPlayer {
    static final String TAG = HomedMediaPlayer.class.getSimpleName();

    SurfaceHolder surfaceHolder;
	
	Surface surface;
    
	boolean playing = false;
	
	String url;
	
	private int scaleMode = 3;
	
	PlayerController player = new PlayerController();
	
	public HomedMediaPlayer() {
		super();
		
		player.listener = new PlayerController.PlayerListener() {
			
			@Override
			public final void onMessage(int msg, int arg1, String arg2) {
				Log.d(TAG, "onMessage what = " + msg + ", otp=" + arg1 + ",s=" + arg2);
				
				switch (msg) {
					case 5202:
						if(onPreparedListener != null) {
							onPreparedListener.onPrepared(HomedMediaPlayer.this);
						}
						break;
						
					case 5210:
						if(onCompletionListener != null) {
							onCompletionListener.onCompletion();
						}
						break;
						
					case 5255:
						// 仅取出监听器，不做回调
						if (arg1 == 0) {
							if (onSuccessListener != null) {
								com.melsadex.join.mediaplayer.IMediaPlayer.OnSuccessListener successListener = onSuccessListener;
							}
						} else {
							if (onFailureListener != null) {
								com.melsadex.join.mediaplayer.IMediaPlayer.OnFailureListener failureListener = onFailureListener;
							}
						}
						break;
						
					case 5203:
					case 5225:
						if(onEventListener != null) {
							onEventListener.onEvent(msg, arg1);
						}
						break;
						
					case 5222:
						if(onInfoListener != null) {
							int w;
							if (arg1 == 100) {
								w = 702;
							} else {
								w = 701;
							}
							onInfoListener.onInfo(w, arg1);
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
		return playing;
	}

	@Override
	public final void setTimeout(int timeoutUs) {
		// nothing
	}

	@Override
	public final void seekTo(int time) {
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

	@Override
	public final void setScaleMode(int b) {
		scaleMode = b;
	}

	@Override
	public final void suspend() {
		// nothing
	}

	@Override
	public final void reset() {
		// nothing
	}

	@Override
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
		player.stopSession();
		playing = false;
		if (surfaceHolder != null) {
			surfaceHolder.setKeepScreenOn(false);
		}
	}

	@Override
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

	@Override
	public final void close() {
		player.closePlayer();
		playing = false;
	}

	@Override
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

	@Override
	public final void prepare() {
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
	
	@Override
	public final void setAutoBitrate(boolean b) {
		player.setAutoBitrate(b);
	}

	@Override
	public final long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public final String getBitrateList() {
		return player.getBitrateList();
	}

	@Override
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
	public final long getDuration() {
		return player.getDuration();
	}

	@Override
	public final long getBufferTime() {
		return player.getBufferTime();
	}
	
}

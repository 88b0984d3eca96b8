/*
 * Sits between HomedMediaPlayer and one MProtocol. Commands pass straight through, and time values
 * are multiplied by 1000 on the way out and divided by 1000 for seeks. Native events are re-posted
 * as Messages to a main-looper Handler, which calls listener. HomedMediaPlayer sets listener
 * directly, and events that arrive while it is null are dropped.
 */
package com.melsadex.join.homed.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

public final class PlayerController {

	MProtocol protocol;
	
	PlayerListener listener;
	
	public PlayerController() {
		super();
		// Field initializers run before this body, so nativeListener and handler already exist
		// when MProtocol is created.
		protocol = new MProtocol(nativeListener);
	}

	public final void play() {
		protocol.play();
	}
	
	public final void stopSession() {
		protocol.stop(0);
	}
	
	public final void stopPlayer() {
		protocol.stop();
	}
	
	public final void pausePlayer() {
		protocol.pause();
	}
	
	public final void closePlayer() {
		protocol.close();
	}
	
	public final void releasePlayer() {
		protocol.release();
	}
	
	public final void seekTo(long time) {
		protocol.seek(time / 1000);
	}

	public final void open(String url, Surface sur, int scaleMode) {
		protocol.open(url, sur, scaleMode);
	}
	
	public final void setAutoBitrate(boolean b) {
		if (b) {
			protocol.setProperty(MProtocol.MPLAYER_PROP_HLS_AUTO_BITRATE, 1);
		} else {
			protocol.setProperty(MProtocol.MPLAYER_PROP_HLS_AUTO_BITRATE, 0);
		}
	}
	
	public final void selectBitrate(int bit) {
		protocol.setProperty(MProtocol.MPLAYER_PROP_HLS_BITRATE_SEL, bit);
	}
	
	public final int getDuration() {
		// The cast applies before the multiplication, so the product is an int; a native 90
		// becomes 90000.
		return (int) protocol.getProperties(MProtocol.MPLAYER_PROP_DURATION) * 1000;
	}
	
    public final long getStartTime() {
    	return (protocol.getProperties(MProtocol.MPLAYER_PROP_TSTV_STARTTIME) * 1000); 
    }
    
    public final long getEndTime() {
    	return (protocol.getProperties(MProtocol.MPLAYER_PROP_TSTV_ENDTIME) * 1000); 
    }
    
    public final long getPresentTime() {
    	return (protocol.getProperties(MProtocol.MPLAYER_PROP_TSTV_PRESENTTIME) * 1000); 
    }
    
    public final long getBufferTime() {
    	return (protocol.getProperties(MProtocol.MPLAYER_PROP_BUFFER_TIME) * 1000); 
    }
    
    public final int getCurrentPosition() {
    	 return (int) protocol.getProperties(MProtocol.MPLAYER_PROP_ELAPSED) * 1000;
    }
    
    public final String getBitrateList() {
    	return protocol.getPropertiesStr(MProtocol.MPLAYER_PROP_HLS_BITRATE_LIST);
    }

    public final long getSelectedBitrate() {
    	return protocol.getProperties(MProtocol.MPLAYER_PROP_HLS_BITRATE_SEL);
    }
    
	Handler handler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public final void handleMessage(Message msg) {
			if (listener != null) {
				listener.onMessage(msg.what, msg.arg1, (String) msg.obj);
			}
		}
	};
	
	MProtocol.MProtocolCallback nativeListener = new MProtocol.MProtocolCallback() {
		@Override
		public final void onNativeEvent(int ev, int opt, int opt2, String data) {
			Log.d("HomedMediaPlayer", "msg =" + ev + ",opt=" + opt + ",opt2=" + opt2 + ",s=" + data);
			Message msg;
			int w;
			// For event 5225 the message code is the event itself; for every other event it is
			// opt. So any event whose opt is 5202 reaches the listener as 5202, with arg1 holding
			// opt2 and arg2 the original event.
			if (ev == 5225) {
				w = ev;
			} else {
				w = opt;
			}

			msg = handler.obtainMessage(w);
			msg.arg1 = opt2;
			msg.arg2 = ev;
			msg.obj = data;
			msg.sendToTarget();
		}
	};
	
	public interface PlayerListener {
		
		public abstract void onMessage(int what, int opt, String s);
		
	}
}

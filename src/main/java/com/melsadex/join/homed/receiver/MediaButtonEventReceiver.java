/*
 * Turns media button broadcasts into music player commands. onReceive keeps only key releases,
 * measures how long each key was held and posts the key code and duration to a Handler, whose
 * handleMessage decides between a short and a long press. Short presses of play/pause or the
 * headset hook toggle playback, and short presses of previous and next skip tracks through
 * MusicPlayerManager; long presses and the stop, rewind and fast-forward keys are only logged.
 */
package com.melsadex.join.homed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.melsadex.join.homed.mobile.music.MusicPlayerManager;

public class MediaButtonEventReceiver extends BroadcastReceiver {

	private static final String TAG = MediaButtonEventReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
		{
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only ACTION_UP is handled, because the press length is known only once the key is
			// released; an intent without a key event is ignored.
			if(event!= null && event.getAction() == KeyEvent.ACTION_UP)
			{
				Log.i(TAG, "onEvent:"+event.getKeyCode());
				int keycode = event.getKeyCode();
				// Milliseconds between press and release; for example, down at 5000 and up at 6200
				// gives 1200.
				long logtime = event.getEventTime() - event.getDownTime();
				Message msg = Message.obtain();
				msg.what = 100;
				Bundle b =  new Bundle();
				b.putInt("key_code", keycode);
				b.putLong("event_time", logtime);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Created when the receiver is constructed, so it runs on that thread's looper; what = 100 is
	 * the only message it acts on.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				int keyCode = msg.getData().getInt("key_code");
				long logTime  = msg.getData().getLong("event_time");
				boolean longPress = false;
				// Strictly over one second: the 1200 ms example is a long press and is only
				// logged, while exactly 1000 counts as short and triggers the command.
				if(logTime > 1000)
					longPress = true;
				switch (keyCode) {
				case KeyEvent.KEYCODE_MEDIA_STOP:
					//按停止键
					Log.i(TAG, "KEYCODE_MEDIA_STOP");
					break;
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					//按放音
					if(longPress)
					{
						Log.i(TAG, "KEYCODE_MEDIA_PLAY_PAUSE,LONG");
					}else
					{
						Log.i(TAG, "KEYCODE_MEDIA_PLAY_PAUSE,TEMP");
						MusicPlayerManager.getInstance().pauseOrPlay();
					}
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					//上一首 
					if(longPress)
					{
						Log.i(TAG, "KEYCODE_MEDIA_PREVIOUS,LONG");
					}else
					{
						Log.i(TAG, "KEYCODE_MEDIA_PREVIOUS,TEMP");
						MusicPlayerManager.getInstance().playPre();
					}
					break;
				case KeyEvent.KEYCODE_MEDIA_REWIND:
					Log.i(TAG, "KEYCODE_MEDIA_REWIND");
					//快退
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					//下一首 
					if(longPress)
					{
						Log.i(TAG, "KEYCODE_MEDIA_NEXT,LONG");
					}
					else
					{
						Log.i(TAG, "KEYCODE_MEDIA_NEXT,TEMP");
						MusicPlayerManager.getInstance().playNext();
					}
					break;
				case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
					//快进
					Log.i(TAG, "KEYCODE_MEDIA_FAST_FORWARD");
					break;
					default:
						break;
						}
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		};
	};
}

/*
 * Turns media-button broadcasts into music player commands. onReceive keeps only key-up events,
 * measures how long the key was held as event time minus down time, and posts the key code and
 * that duration in a Bundle to a Handler as message 100. The handler treats a hold over 1000 ms as
 * long and, for short presses only, toggles play/pause, skips back or skips forward through the
 * MusicPlayerManager singleton. Long presses, and the stop, rewind and fast-forward keys, are only
 * logged.
 */
package com.melsadex.join.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerManager;

public class MediaButtonEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
         if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
             if (event != null) {
                 // Acting only on key-up means the full hold time is known, and each press is
                 // handled once rather than once for down and once for up.
                 if(event.getAction()==KeyEvent.ACTION_UP) {
                     Log.i("MediaButtonEventReceiver","onEvent:"+event.getKeyCode());
                     int code = event.getKeyCode();
                     // Both times are in milliseconds; for example, down at 5000 and up at 6200
                     // gives 1200, which the handler treats as a long press.
                     long time = event.getEventTime() - event.getDownTime();
                     Message msg= Message.obtain();
                     msg.what=100;
                     Bundle b=new Bundle();
                     b.putInt("key_code",code);
                     b.putLong("event_time",time);
                     msg.setData(b);
                     // The work is handed to the handler, so it runs on the looper of the thread
                     // that created this receiver rather than directly inside onReceive.
                     handler.sendMessage(msg);

                 }

            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs this
     * receiver instance.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100:
                    int code=msg.getData().getInt("key_code");
                    boolean isLong=false;
                    // The test is strictly greater, so a hold of exactly 1000 ms still counts as a
                    // short press.
                    if(msg.getData().getLong("event_time") > 1000){
                        isLong=true;
                    }
                    switch (code) {
                        // The headset hook falls through to play/pause, so a single-button headset
                        // toggles playback with a short press.
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            if(!isLong) {
                                Log.i("MediaButtonEventReceiver","KEYCODE_MEDIA_PLAY_PAUSE,TEMP");
                                MusicPlayerManager.getInstance().togglePlayPause();
                            }else {
                                Log.i("MediaButtonEventReceiver","KEYCODE_MEDIA_PLAY_PAUSE,LONG");

                            }
                            break;
                        // Previous and next follow the same short-press-only rule as play/pause.
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            if(!isLong) {
                                Log.i("MediaButtonEventReceiver","KEYCODE_MEDIA_PREVIOUS,TEMP");
                                MusicPlayerManager.getInstance().playPrevious();
                            }else {
                                Log.i("MediaButtonEventReceiver","KEYCODE_MEDIA_PREVIOUS,LONG");

                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            if(!isLong) {
                                Log.i("MediaButtonEventReceiver","KEYCODE_MEDIA_NEXT,TEMP");
                                MusicPlayerManager.getInstance().playNext();
                            }else {
                                Log.i("MediaButtonEventReceiver","KEYCODE_MEDIA_NEXT,LONG");

                            }
                            break;
                        // Stop, rewind and fast-forward are logged whatever the hold time and send
                        // nothing to the player.
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            Log.i("MediaButtonEventReceiver","KEYCODE_MEDIA_STOP");

                            break;
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            Log.i("MediaButtonEventReceiver","KEYCODE_MEDIA_REWIND");

                            break;
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            Log.i("MediaButtonEventReceiver","KEYCODE_MEDIA_FAST_FORWARD");

                            break;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}

/*
 * Plays music in a background service that follows MusicPlayerManager's state: it observes
 * EventNotifier, and update() reacts to the manager's state code by resetting the player, starting
 * or pausing it, seeking, showing the play bar or opening a new track. System events such as audio
 * focus changes, headphones unplugging, incoming calls and notification buttons are turned into
 * calls on the manager (togglePlayPause, playNext, playPrevious). The prepared flag is shared by
 * update(), the position getters and onDestroy. onCreate registers receivers, a phone listener,
 * audio focus and a media button receiver; onDestroy reports the last position to the server and
 * unregisters the receivers, media button receiver and audio focus.
 */
package com.melsadex.join.mobile.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.mobile.yixing.MusicLockActivity;
import com.melsadex.join.homed.mobile.yixing.event.EventNotifier;
import com.melsadex.join.homed.mobile.yixing.music.MusicNotificationManager;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerManager;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.mobile.receiver.MediaButtonEventReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class MusicService extends Service implements Observer {

    /**
     * Created once in initPlayer and reused through reset(); released and set to null in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Set true only after a track is prepared and started in the 1005 case, and cleared by
     * initPlayer and onDestroy.
     */
    private boolean prepared = false;
    public static boolean isRunning = false;
    /**
     * Created in onCreate and used by resumePlayback, update and onDestroy.
     */
    private MusicNotificationManager musicNotifier;
    private AudioManager audioManager;
    private ComponentName mediaButtonReceiver;

    /**
     * The intent is implicit, and setPackage limits it to this app so only this service can match
     * the action.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.melsadex.join.mobile.service.MusicService");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * Builds the same intent as start() so stopService matches the running service.
     */
    public static void stop(Context context) {
        Log.i("MusicService", "service stop");
        Intent intent = new Intent();
        intent.setAction("com.melsadex.join.mobile.service.MusicService");
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
    }

    /**
     * Clearing prepared first keeps the getters at 0 until the next track is ready. reset()
     * returns an existing player to its idle state so a new data source can be set; the listeners
     * are attached only when the player is first created.
     */
    private void initPlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.i("MusicService", "onCompletion");
                    // A finished track moves the queue on through the manager.
                    MusicPlayerManager.getInstance().playNext();

                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {

                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.i("MusicService", "onError,what:" + what + "   extra:" + extra);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and playNext is not triggered.
                    return true;
                }
            });
        }

    }

    // 按播放状态 (1 播放, 2 暂停) 开始或暂停播放
    private void resumePlayback() {
        // Any playStatus other than 1 or 2 leaves the player as it is, but the play bar is still
        // refreshed.
        if (mediaPlayer != null) {
            if (MusicPlayerManager.getInstance().playStatus == 1)
                mediaPlayer.start();
            else if (MusicPlayerManager.getInstance().playStatus == 2)
                mediaPlayer.pause();

            musicNotifier.showPlayBar(false);
        }
    }

    /**
     * Returns 0 until a track is prepared; any exception from the player is logged and also yields
     * 0.
     */
    public final long getDuration() {
        long duration = 0;
        if (prepared) {
            try {
                duration = mediaPlayer.getDuration();
            } catch (Exception e) {
                Log.i("MusicService", "getDuration," + e.toString());
            }

        }
        return duration;
    }

    // 当所播放的歌曲当前可得到的位置
    public final long getCurrentPosition() {
        long position = 0;
        if (prepared) {
            try {
                position = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                Log.i("MusicService", "getCurrentPosition," + e.toString());
            }
        }
        return position;
    }

    /**
     * Binding hands back the service object itself, so a client in the same process calls
     * getDuration and getCurrentPosition directly.
     */
    public final class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public IBinder onBind(Intent intent) {
        Log.i("MusicService", "onBind");
        return new LocalBinder();
    }

    public void onCreate() {
        super.onCreate();
        Log.i("MusicService", "onCreate");
        isRunning = true;

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        iFilter.addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        iFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(screenReceiver, iFilter);

        IntentFilter iFilter2 = new IntentFilter();
        iFilter2.addAction("com.notification.app.pausemusic");
        iFilter2.addAction("com.notification.app.nextmusic");
        iFilter2.addAction("com.notification.app.premusic");
        registerReceiver(notifyReceiver, iFilter2);

        // "phone" is the telephony service name. The listener is registered once and pauses
        // playback when a call rings.
        TelephonyManager tm = (TelephonyManager)getSystemService("phone");
        tm.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);

        //audio focus
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // The field audioFocusListener is initialized when the object is built, so it exists
        // before onCreate runs. The same object must be passed to abandonAudioFocus in onDestroy.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);

        //init media button receiver
        mediaButtonReceiver = new ComponentName(this.getPackageName(),
                MediaButtonEventReceiver.class.getName());
        // Kept in a field so that onDestroy unregisters the same component.
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        // From here update() receives manager events; onDestroy removes the observer before it
        // tears anything else down.
        EventNotifier.getInstance().addObserver(this);

        if (musicNotifier == null)
            musicNotifier = new MusicNotificationManager(this);
    }

    /**
     * A lasting or brief focus loss pauses only while playing (status 1), a duckable loss lowers
     * the music volume one step, and regaining focus resumes only when paused (status 2).
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.i("MusicService", "onAudioFocusChange:" + focusChange);
            // Pause playback
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (MusicPlayerManager.getInstance().playStatus == 1) {
                    MusicPlayerManager.getInstance().togglePlayPause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // Lower the volume
                if (MusicPlayerManager.getInstance().playStatus == 1) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_ALLOW_RINGER_MODES);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // Resume playback
                if (MusicPlayerManager.getInstance().playStatus == 2) {
                    MusicPlayerManager.getInstance().togglePlayPause();
                }
            }
        }
    };

    public void onDestroy() {
        Log.i("MusicService", "onDestroy");
        EventNotifier.getInstance().deleteObserver(this);
        if (mediaPlayer != null) {
            // Milliseconds to whole seconds, e.g. 83500 ms becomes 83.
            int current = (int) (getCurrentPosition() / 1000);
            // The position is reported only when a music id is set; the reply is only logged, with
            // ret 0 counted as success.
            if (!TextUtils.isEmpty(MusicPlayerManager.getInstance().musicId)) {
                String offtimeUrl = AppConfig.slaveUrl + "media/music/set_offtime?accesstoken=" +
                        AppConfig.accessToken + "&musicid=" + MusicPlayerManager.getInstance().musicId + "&offtime=" +
                        current;
                JSONApiHelper.callJSONAPI(MobileApplication.instance,
                        JSONApiHelper.CallbackType.NoCache, offtimeUrl, null, new JSONApiHelper
                                .StringResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                if (response != null) {
                                    Log.i("MusicService", "set offtime: " + response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        int ret = jsonObject.getInt("ret");
                                        if (ret == 0) {
                                            Log.i("MusicService", "播放记录同步成功");
                                        } else {
                                            Log.i("MusicService", "播放记录同步失败");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.i("MusicService", "播放记录同步失败");
                                    }
                                } else {
                                    Log.i("MusicService", "播放记录同步失败");
                                }
                            }
                        });
            }
        }

        if (mediaPlayer != null) {
            // stop() is called only on a prepared player, because MediaPlayer throws on stop in
            // some states; release() runs either way.
            if (prepared)
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

        }
        prepared = false;

        // Cancels the notification with this id through the notifier's manager.
        musicNotifier.notificationManager.cancel(19900420);

        if (notifyReceiver != null)
            unregisterReceiver(notifyReceiver);
        if (screenReceiver != null)
            unregisterReceiver(screenReceiver);

        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        audioManager.abandonAudioFocus(audioFocusListener);

        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MusicService", "onStartCommand");
        // With START_STICKY the system may recreate a killed service and deliver a null intent, so
        // a restarted service stops itself.
        if (intent == null) {
            stopSelf();
        }
        return START_STICKY;
    }

    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Turning the screen on opens MusicLockActivity; FLAG_ACTIVITY_NEW_TASK is needed to
            // start an activity from a service context.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                MusicPlayerManager.getInstance().preparing = false;
                Intent intent2 = new Intent(MusicService.this, MusicLockActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MusicService.this.startActivity(intent2);
            }
            else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                MusicPlayerManager.getInstance().preparing = true;
            }
            else if (action.equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Log.i("MusicService", android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                if (MusicPlayerManager.getInstance().playStatus == 1) {
                    MusicPlayerManager.getInstance().togglePlayPause();
                }
            }
            else if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
            }
        }
    };

    /**
     * Maps the three notification button actions onto pause/play toggle, next and previous in the
     * manager.
     */
    private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MusicService", "onClickNotifiReceiver:" + intent.getAction());
            if (intent.getAction().equals("com.notification.app.pausemusic")) {
                MusicPlayerManager.getInstance().togglePlayPause();
            }
            else if (intent.getAction().equals("com.notification.app.nextmusic")) {
                MusicPlayerManager.getInstance().playNext();
            }
            else if (intent.getAction().equals("com.notification.app.premusic")) {
                MusicPlayerManager.getInstance().playPrevious();
            }
        }
    };

    /**
     * Only the ringing state is handled; it pauses playback if it is playing.
     */
    private final class CallStateListener extends PhoneStateListener {
        private CallStateListener() {
        }

        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (MusicPlayerManager.getInstance().playStatus == 1) {
                        MusicPlayerManager.getInstance().togglePlayPause();
                    }
                    break;
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MusicPlayerManager) {
            MusicPlayerManager status = (MusicPlayerManager)data;
            Log.i("MusicService", "type:" + status.state + ",status:" + status.playStatus);
            switch (status.state) { // type

                case 1000:
                    // Status 0 resets the player, while 1 and 2 start or pause it through
                    // resumePlayback.
                    if (status.playStatus == 0) {
                        initPlayer();
                    } else if (status.playStatus == 2) {
                        resumePlayback();
                    } else if (status.playStatus == 1) {
                        resumePlayback();
                    } else if (status.playStatus == 3) {
                    }

                    break;

                case 1001:

                    // The seek position comes from the manager and is in milliseconds.
                    int seekPosition = ((MusicPlayerManager)status).seekPosition;
                    mediaPlayer.seekTo(seekPosition);

                    break;

                case 1002:
                    musicNotifier.showPlayBar(true);
                    break;
                // Opens the first attribute_info URL. prepare() is synchronous and blocks this
                // thread until the source is ready.
                case 1005:
                    MusicDetail md = ((MusicPlayerManager)status).musicDetail;
                    prepared = false;
                    try {
                        Log.i("MusicService", "openMediaPlayer:" + md.getAttribute_info().get(0).getUrl());
                        initPlayer();
                        mediaPlayer.setDataSource(md.getAttribute_info().get(0).getUrl());
                        mediaPlayer.prepare();
                        // queueIndex is read as seconds to resume from, e.g. 30 seeks to 30000 ms;
                        // 0 starts from the beginning.
                        if (MusicPlayerManager.getInstance().queueIndex != 0) {
                            mediaPlayer.seekTo(MusicPlayerManager.getInstance().queueIndex * 1000);
                        }
                        mediaPlayer.start();
                        musicNotifier.showPlayBar(false);

                        MusicPlayerManager.getInstance().playStatus = 1;
                        // The manager is marked playing with state 1004, which has no case in this
                        // switch, so it is ignored if it reaches this observer again.
                        MusicPlayerManager.getInstance().state = 1004;
                        EventNotifier.getInstance();
                        EventNotifier.notifyMusicChanged(MusicPlayerManager
                                .getInstance());

                        // Set last, so a failure at any step leaves prepared false and the getters
                        // returning 0; the exception is only logged and the manager's status is
                        // left unchanged.
                        prepared = true;
                    } catch (IOException e) {
                        Log.i("MusicService", "IOException:" + e.toString());
                    } catch (Exception e) {
                        Log.i("MusicService", "Exception:" + e.toString());
                    }
                    break;

            }

        }
    }
}

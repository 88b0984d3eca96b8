package com.melsadex.join.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 播放器接口类
 */
public interface IMediaPlayer {

    /**
     * Callback invoked when the media source is ready for playback.
     */
    public interface OnPreparedListener
    {
        void onPrepared(IMediaPlayer mp);
    }

    /**
     * Sets the callback to be invoked when the media source is ready for playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnPreparedListener(OnPreparedListener listener);


    /**
     * Callback invoked when the end of a media source has been reached
     * during playback.
     */
    public interface OnCompletionListener
    {
        /**
	 * @param mp the MediaPlayer that reached the end of the file
	 */
        void onCompletion(IMediaPlayer mp);
    }

    /**
     * Sets the callback to be invoked when the end of a media source has been
     * reached during playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnCompletionListener(OnCompletionListener listener);

    /**
     * Callback invoked when the status of a network stream's buffer has changed.
     */
    public interface OnBufferingUpdateListener
    {
        /**
	 * @param mp      the MediaPlayer the update pertains to
	 * @param percent the percentage (0-100) of the buffer
	 * that has been filled thus far
	 */
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    /**
     * Sets the callback to be invoked when the status of a network stream's
     * buffer has changed.
     *
     * @param listener the callback that will be run.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    /**
     * Text arrives through OnSubtitleUpdateListener, declared at the end of this interface.
     */
    void setOnSubtitleUpdateListener(OnSubtitleUpdateListener listener);

    /**
     * Callback invoked when the media source's video size changes.
     */
    public interface OnVideoSizeChangedListener
    {
        /**
         * Called to indicate the video size
         *
         * The video size (width and height) could be 0 if there was no video,
         * no display surface was set, or the value was not determined yet.
         *
         * @param mp        the MediaPlayer associated with this callback
         * @param width     the width of the video
         * @param height    the height of the video
         */
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    /**
     * Sets the callback to be invoked when the media source's video size changes.
     *
     * @param listener the callback that will be run
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);


    /**
     * Callback invoked when an error has happened during an asynchronous operation.
     */
    public interface OnErrorListener
    {
        /**
         * Called to indicate an error.
         *
         * @param mp      the MediaPlayer the error pertains to
         * @param what    the type of error that has occurred
         * @param extra an extra code, specific to the error. Typically
         * implementation dependant.
         * @return True if the method handled the error, false if it didn't.
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    /**
     * Sets the callback to be invoked when an error has happened during an
     * asynchronous operation.
     *
     * @param listener the callback that will be run
     */
    public void setOnErrorListener(OnErrorListener listener);


    /**
     * Callback invoked when a seek operation has been completed.
     */
    public interface OnSeekCompleteListener
    {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp      the MediaPlayer that issued the seek operation
         */
        public void onSeekComplete(IMediaPlayer mp);
    }

    /**
     * Sets the callback to be invoked when a seek operation has been
     * completed.
     *
     * @param listener the callback that will be run
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    /**
     * Callback invoked when an info/warning is available.
     */
    public interface OnInfoListener
    {
        /**
         * Callback to indicate an info/warning.
         *
         * @param mp      the MediaPlayer the info pertains to.
         * @param what    the type of info or warning.
         * @param extra an extra code, specific to the info. Typically
         * implementation dependant.
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    /**
     * Sets the callback to be invoked when an info/warning is available.
     *
     * @param listener the callback that will be run
     */
    public void setOnInfoListener(OnInfoListener listener);

    /**
     * Must be called before prepareAsync.
     */
    public void setDataSource(Context context, Uri path) throws IOException;

    public void setDataSource(Context context, Uri path, Map<String, String> headers) throws IOException;

    public void setDataSource(String path) throws IOException;

    /**
     * Completion is reported through OnPreparedListener, not by the return of this call.
     */
    public void prepareAsync() throws IllegalStateException, IOException;

    public int getVideoWidth();

    public int getVideoHeight();

    public boolean isPlaying();
    
    /**
     * The position is in milliseconds.
     */
    public void seekTo(int mesc);
    
    /**
     * Implementations may narrow the long to an int.
     */
    public void seekTo(long mesc);

    public void start();

    public void stop();
    
    /**
     * The meaning of feedback is left to the implementation.
     */
    public void stop(int feedback);

    public void pause();
    
    public void setDisplay(SurfaceHolder sh);
    
    public void setSurface(Surface surface);
    
    public void release();
    
    public void reset();
    
    public void setAudioStreamType(int streamtype);
    
    public void setLooping(boolean looping);

    public boolean isLooping();

    public void setScreenOnWhilePlaying(boolean screenOn);

    public void setVolume(float leftVolume, float rightVolume);

    /**
     * The duration is in milliseconds.
     */
    public int getDuration();
    
    /**
     * The position is in milliseconds.
     */
    public int getCurrentPosition();
    
    /**
     * Takes a track index as returned by getAudioTracks.
     */
    public void setAudioTrack(int stream);
    
    public void setPlayType(int playType);
    
    public boolean setPlayMode(int mode);
    
    public int getPlayMode();
    
    /**
     * Entries follow track order and may differ in count from getAudioTracks when the lookup
     * fails.
     */
    public List<String> getAudioTrackDescList();
    void setDisplayRange(int direction, int highPos, int lowPos, int percent);
    void setFreezeMode(int type);
    /**
     * Returns indices into the full track list, not positions among audio tracks only.
     */
    public List<Integer> getAudioTracks();

    public String getAudioTrackDesc();

    public List<String> getSubtitleTrackDescList();

    /**
     * Returns indices into the full track list of timed-text tracks.
     */
    public List<Integer> getSubtitleTracks();

    public String getSubtitleTrackDesc();

    /**
     * Takes an index as returned by getSubtitleTracks.
     */
    public void selectSubtitleTrack(int stream);

    public void deselectSubtitleTrack(int stream);

    /**
     * The start, present and end times together describe the playable range in milliseconds.
     */
    public long getStartTime();

    public long getPresentTime();

    public long getEndTime();
    public interface OnSubtitleUpdateListener {
        void onSubtitleUpdate(IMediaPlayer mp, String text);
    }

}

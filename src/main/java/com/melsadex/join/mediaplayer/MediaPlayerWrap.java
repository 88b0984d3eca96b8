/*
 * Adapts android.media.MediaPlayer to IMediaPlayer. The constructor creates one MediaPlayer and
 * registers forwarders for prepared, completion, error, buffering, video-size and info events, so
 * listeners set on the base class receive this wrapper instead of the raw player. When preparation
 * finishes, initPlay rebuilds the language strings and track lists before the client's prepared
 * listener runs. Most other methods delegate directly. Track selection takes indexes into
 * getTrackInfo() and acts only on API 16 (Jelly Bean) or later.
 */
package com.melsadex.join.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaPlayerWrap extends AbstractMediaPlayer {

    /**
     * The one underlying player, created in the constructor and never replaced, so calls made
     * after release() reach a released MediaPlayer.
     */
    MediaPlayer mMediaPlayer;

    public MediaPlayerWrap() {
        mMediaPlayer = new MediaPlayer();
        // Each forwarder reads the listener field when the event fires, not when it is registered,
        // so listeners set after construction still receive events.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Track info is only available once the player is prepared, so the lists are
                // rebuilt here before the client's callback can read them.
                initPlay();
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(MediaPlayerWrap.this);
                }
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(MediaPlayerWrap.this);
                }
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // With no listener, false reports the error as unhandled, and MediaPlayer then
                // goes on to call its completion callback.
                return mOnErrorListener != null
                        ? mOnErrorListener.onError(MediaPlayerWrap.this, what, extra) : false;
            }
        });

        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(MediaPlayerWrap.this, percent);
                }
            }
        });

        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(MediaPlayerWrap.this, width, height);
                }
            }
        });

        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Returns false, meaning not handled, when no info listener is set.
                return mOnInfoListener != null
                        ? mOnInfoListener.onInfo(MediaPlayerWrap.this, what, extra) : false;
            }
        });
    }

    @SuppressLint("NewApi")
    protected void initPlay() {
        // Resetting first means a new source never shows the previous source's languages, even
        // below API 16, where nothing is refilled.
        mAudioInfo = "";
        mSubtitleInfo = "";
        mAudioInfoList.clear();
        mSubtitleInfoList.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // mAudioInfo takes the language of the first audio track: for tracks [video, audio,
            // audio], the indexes are [1, 2] and track 1's language is used.
            List<Integer> audioTrack = getAudioTracks();
            if (audioTrack.size() > 0) {
                mAudioInfo = mMediaPlayer.getTrackInfo()[audioTrack.get(0)].getLanguage();
            }

            try {
                MediaPlayer.TrackInfo[] trackInfo = mMediaPlayer.getTrackInfo();
                for (int i = 0; i < trackInfo.length; ++i) {
                    if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        // Each language gets a trailing space. List position differs from track
                        // index: for [video, audio], the entry at position 0 is track index 1,
                        // which is the index setAudioTrack expects.
                        mAudioInfoList.add(trackInfo[i].getLanguage() + " ");
                    } else if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                        mSubtitleInfoList.add(trackInfo[i].getLanguage() + " ");
                    }
                }
            } catch (Throwable t) {
                // Catching Throwable keeps a track-info failure from breaking preparation, though
                // the lists may be left partly filled.
                t.printStackTrace();
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public void seekTo(int mesc) {
        mMediaPlayer.seekTo(mesc);
    }

    @Override
    public void prepareAsync() throws IllegalStateException, IOException {
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mMediaPlayer.setDataSource(path);
    }

    @Override
    public void setDataSource(Context context, Uri path) throws IOException {
        mMediaPlayer.setDataSource(context, path);
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void stop() {
        mMediaPlayer.stop();
    }

    @Override
    public void stop(int feedback) {
        // The feedback argument is ignored, so this stops exactly like stop().
        mMediaPlayer.stop();
    }

    @Override
    public void release() {
        mMediaPlayer.release();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mMediaPlayer.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mMediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
    }

    @Override
    public boolean isLooping() {
        return mMediaPlayer.isLooping();
    }

    @Override
    public int getPlayMode() {
        // getPlayMode is fixed at 0 and setPlayMode always returns false here.
        return 0;
    }

    @Override
    public boolean setPlayMode(int flag) {
        return false;
    }

    @Override
    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    @SuppressLint("NewApi")
    @Override
    public void setAudioTrack(int stream) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // stream is an index into getTrackInfo(), as returned by getAudioTracks(). Below API
            // 16, the whole method does nothing.
            mMediaPlayer.selectTrack(stream);
            // Caches the selected language, so getAudioTrackDesc reflects the choice without
            // querying the player again.
            mAudioInfo = mMediaPlayer.getTrackInfo()[stream].getLanguage();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public List<Integer> getAudioTracks() {
        // Returns indexes into getTrackInfo(), not positions in the description list. The result
        // is empty below API 16 or if reading track info fails.
        List<Integer> result = new ArrayList<Integer>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                MediaPlayer.TrackInfo[] trackInfo = mMediaPlayer.getTrackInfo();
                for (int i = 0; i < trackInfo.length; ++i) {
                    if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        result.add(i);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void setDataSource(Context context, Uri path, Map<String, String> headers)
            throws IOException {
        // The headers overload needs API 14. Below that, the headers are dropped and the URI is
        // opened without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mMediaPlayer.setDataSource(context, path, headers);
        } else {
            mMediaPlayer.setDataSource(context, path);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    @Override
    @SuppressLint("NewApi")
    public List<Integer> getSubtitleTracks() {
        // Same scan as getAudioTracks but for timed-text tracks: [video, audio, timedtext] yields
        // [2].
        List<Integer> result = new ArrayList<Integer>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                MediaPlayer.TrackInfo[] trackInfo = mMediaPlayer.getTrackInfo();
                for (int i = 0; i < trackInfo.length; ++i) {
                    if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                        result.add(i);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @SuppressLint("NewApi")
    public void selectSubtitleTrack(int stream) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mMediaPlayer.selectTrack(stream);
            // stream is a getTrackInfo() index such as those from getSubtitleTracks(), and its
            // language becomes the subtitle description.
            mSubtitleInfo = mMediaPlayer.getTrackInfo()[stream].getLanguage();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void deselectSubtitleTrack(int stream) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mMediaPlayer.deselectTrack(stream);
            // Clears the description no matter which subtitle track was deselected.
            mSubtitleInfo = "";
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * The play type has no effect on this wrapper.
     */
    @Override
    public void setPlayType(int playType) {
    }
}

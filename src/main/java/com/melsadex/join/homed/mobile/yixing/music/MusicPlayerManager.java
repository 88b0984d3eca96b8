/*
 * Holds the shared playback state for the music screens and drives song changes through a lazily
 * created singleton. play() marks a request, fetches the song's info from the server, rewrites its
 * media and lyric URLs, stores the detail and queue index, and then starts BitmapLoader for the
 * cover. The list set by setMusicList lets playNext and playPrevious find the current musicId and
 * wrap around it, and each of them ends in play(). Every state change is followed by
 * EventNotifier.notifyChanged so that listeners can re-read the public fields.
 */
package com.melsadex.join.homed.mobile.yixing.music;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.UrlRewriter;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.mobile.yixing.event.EventNotifier;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MusicPlayerManager {

    /**
     * A cached pool runs BitmapLoader off the caller's thread, creating threads as needed and
     * reusing idle ones.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static MusicPlayerManager instance;

    public int playStatus;

    public boolean preparing = false;

    public int state;

    public MusicDetail musicDetail;

    private String statusMessage;

    public int seekPosition;

    String pendingUrl;

    List<MusicPlayObject.MusicPlayItem> playlist;

    public String musicId;

    public int queueIndex;

    /**
     * Written by BitmapLoader on a pool thread and read by the notification bar; it stays null
     * until the first cover has loaded.
     */
    Bitmap coverBitmap;

    public MusicPlayerManager() {
        playStatus = 3;
        preparing = false;
        musicDetail = null;
        state = 1003;

        statusMessage = "播放歌曲已关闭";
        seekPosition = 0;
        pendingUrl = null;
        playlist = new ArrayList<MusicPlayObject.MusicPlayItem>();
        musicId = null;
        queueIndex = 0;
        coverBitmap = null;
    }

    /**
     * Creates the instance on first use; the same static field is what every notification passes
     * to listeners.
     */
    public static MusicPlayerManager getInstance() {
        if (instance == null) {
            instance = new MusicPlayerManager();
        }
        return instance;
    }

    /**
     * Notifies with playStatus 0 before the request is sent; the other fields, including musicId,
     * keep describing the old song until the response succeeds.
     */
    public final void play(final String musicId, final int index) {
        state = 1000;
        playStatus = 0;
        EventNotifier.getInstance();
        EventNotifier.notifyChanged(instance);

        // The query string is built by concatenation, so musicId and the token are sent exactly as
        // given, without encoding.
        String url = AppConfig.slaveUrl + "media/music/get_info?" + "accesstoken=" +
                AppConfig.accessToken
                + "&postersize=1280x720|138x138&musicid=" + musicId;
        JSONApiHelper.callJSONAPI(MobileApplication.appContext,
                JSONApiHelper.CallbackType.NoCache,
                url,
                null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public final void onResponse(String content) {
                        Log.i("MusicPlayerManager", "content:" + content);
                        Gson gson = new Gson();
                        MusicDetail mDetail = gson.fromJson(content, MusicDetail.class);
                        // Only the first attribute entry's URL is checked; a missing or empty
                        // attribute list takes the failure branch.
                        if ((mDetail == null)
                                || (mDetail.getAttribute_info() == null)
                                || mDetail.getAttribute_info().isEmpty()
                                || TextUtils.isEmpty(mDetail.getAttribute_info().get(0).getUrl())) {
                            // On failure only playStatus and the message change; musicDetail,
                            // musicId and queueIndex still describe the previous song.
                            playStatus = 3;
                            statusMessage = "获取播放歌曲信息失败";
                            EventNotifier.getInstance();
                            EventNotifier.notifyChanged(instance);
                            return;
                        }
                        // Only the first attribute's URL is rewritten, and the list is written
                        // back through the setter after the edit.
                        String newUrl = UrlRewriter.rewrite(mDetail.getAttribute_info().get(0)
                                .getUrl());
                        List<MusicDetail.attributeinfo> oldAttrs = mDetail.getAttribute_info();
                        oldAttrs.get(0).setUrl(newUrl);
                        mDetail.setAttribute_info(oldAttrs);
                        String newLyricUrl = UrlRewriter.rewrite(mDetail.getLyric_url());
                        mDetail.setLyric_url(newLyricUrl);

                        // All fields are set before the single notification, so listeners see a
                        // consistent new song with the seek position reset to the start.
                        state = 1005;
                        playStatus = 1;
                        preparing = false;
                        musicDetail = mDetail;
                        statusMessage = "播放歌曲已关闭";
                        seekPosition = 0;
                        pendingUrl = null;
                        // Qualified because the parameter musicId shadows the field.
                        MusicPlayerManager.this.musicId = musicId;
                        queueIndex = index;

                        EventNotifier.getInstance();
                        EventNotifier.notifyChanged(instance);

                        // The cover is fetched only when the detail names a singer icon; otherwise
                        // coverBitmap keeps its previous value.
                        if ((musicDetail != null)
                                && !(TextUtils.isEmpty(musicDetail.getPoster_list()
                                        .getSingerIcon()))) {
                            executor.submit(new BitmapLoader(MusicPlayerManager.this));
                        }
                    }
                });
    }

    /**
     * Replaces the playlist that playNext and playPrevious step through.
     */
    public final void setMusicList(List<MusicPlayObject.MusicPlayItem> list) {
        playlist = list;
    }

    /**
     * Swaps only between 1 and 2; any other playStatus is left alone, but listeners are still
     * notified.
     */
    public final void togglePlayPause() {
        state = 1000;
        if (playStatus == 1) {
            playStatus = 2;
        } else if (playStatus == 2) {
            playStatus = 1;
        }

        EventNotifier.getInstance();
        EventNotifier.notifyChanged(instance);
    }

    /**
     * Progress is compared with the duration times 1000: with a duration of 200, only values from
     * 1 to 199999 are stored and notified, while 0, negatives and larger values change only state.
     */
    public final void seekTo(int progress) {
        state = 1001;
        if (progress > 0 && progress < musicDetail.getDuration() * 1000) {
            seekPosition = progress;
            EventNotifier.getInstance();
            EventNotifier.notifyChanged(instance);
        }
    }

    public final void playNext() {
        state = 1000;

        // Does nothing when there is no playlist or no current song.
        if ((playlist != null) && (playlist.size() > 0) && (musicId != null)) {
            int idx = -1;
            // Stops at the first match; if nothing matches, the loop leaves idx equal to size, and
            // the check below resets it to 0.
            for (idx = 0; idx < playlist.size(); idx++) {
                if (playlist.get(idx).music_id.equals(musicId)) {
                    break;
                }
            }
            if (idx < 0 || idx >= playlist.size()) {
                idx = 0;
            }

            queueIndex = 0;

            // Wraps to the start: with 3 items and the current song at index 2, (2 + 1) % 3 gives
            // 0; a song that is not in the list moves on to index 1.
            int nextIdx = (idx + 1) % playlist.size();
            String nextUri = playlist.get(nextIdx).music_id;
            play(nextUri, 0);
            Log.i("MusicPlayerManager", "next play id:" + musicId);
        } else {
            return;
        }

    }

    public final void playPrevious() {
        state = 1000;
        if ((playlist != null) && (playlist.size() > 0) && (musicId != null)) {
            int idx = -1;
            for (idx = 0; idx < playlist.size(); idx++) {
                if (playlist.get(idx).music_id.equals(musicId)) {
                    break;
                }
            }
            if (idx < 0 || idx >= playlist.size()) {
                idx = 0;
            }

            queueIndex = 0;
            // Adding the size before the modulo keeps the index non-negative: at index 0 of 3, (0
            // - 1 + 3) % 3 gives 2, the last song.
            int prevIdx = (idx - 1 + playlist.size()) % playlist.size();
            String nextUri = playlist.get(prevIdx).music_id;
            play(nextUri, 0);
            Log.i("MusicPlayerManager", "pre play id:" + musicId);
        } else {
            return;
        }
    }
}

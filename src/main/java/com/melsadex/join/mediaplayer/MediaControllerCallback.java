/*
 * Declares what a media controller must support: show and hide with optional timeout, enable,
 * attach a MediaPlayerControl, and receive buffering, info and loading-view updates.
 */
package com.melsadex.join.mediaplayer;

import android.view.View;
import android.widget.MediaController;

public interface MediaControllerCallback {
    public void hide();
    public boolean isShowing();
    public void setEnabled(boolean enabled);
    public void show(int timeout);
    public void show();
    public void setMediaPlayer(MediaController.MediaPlayerControl player);
    public void onBuffering(int percent);
    public void onInfo(int event, int extra);
    public void setLoadingView(View view);
}

/*
 * Shows a long toast saying the ad failed to play whenever the player reports an error, and
 * returns true.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.widget.Toast;

import com.melsadex.join.mediaplayer.MediaPlayerEvents;

final class VideoView_TV_temp$10 implements MediaPlayerEvents.ErrorListener {
   final VideoView_TV_temp activity;

   VideoView_TV_temp$10(VideoView_TV_temp activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onError(int what, int extra) {
      Toast.makeText(this.activity, "广告播放出错", 1).show();
      return true;
   }
}

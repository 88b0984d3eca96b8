/*
 * Shows a long toast with a fixed message on the TV screen whenever the ad player reports an
 * error, ignores both error codes, and returns true.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.widget.Toast;

import com.melsadex.join.mediaplayer.MediaPlayerEvents;

final class LiveAdErrorListener implements MediaPlayerEvents.ErrorListener {
    final VideoView_TV tv;

   LiveAdErrorListener(VideoView_TV videoView_TV) {
      this.tv = videoView_TV;
   }

   @Override
   public final boolean onError(int what, int extra) {
      Toast.makeText(this.tv, "广告播放出错", Toast.LENGTH_LONG).show();
      return true;
   }
}

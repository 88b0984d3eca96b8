/*
 * Handles ad playback errors by showing a long toast with both error codes, except when extra is
 * 401, which stays silent.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.widget.Toast;

import com.melsadex.join.mediaplayer.MediaPlayerEvents;

final class MovieAdErrorListener implements MediaPlayerEvents.ErrorListener {
   final VideoView_Movie movie;

   MovieAdErrorListener(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final boolean onError(int what, int extra) {
      if(extra != 401) {
         Toast.makeText(this.movie, "广告播放出错" + what + "   " + extra, Toast.LENGTH_LONG).show();
      }

      // Returning true reports the error as handled in every case.
      return true;
   }
}

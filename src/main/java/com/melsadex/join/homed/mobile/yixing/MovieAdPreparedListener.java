/*
 * Resumes a prepared ad at its saved offset, then schedules the ad handler.
 */
package com.melsadex.join.homed.mobile.yixing;

import com.melsadex.join.mediaplayer.MediaPlayerEvents;

final class MovieAdPreparedListener implements MediaPlayerEvents.OnPreparedListener {
   final VideoView_Movie movie;

   MovieAdPreparedListener(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final void onPrepared(MediaPlayerEvents player) {
      // resume the ad from where it was left off
      if(this.movie.adOffTime != 0L) {
         // adOffTime is a position divided by 1000, so 12345 is saved as 12 and resumes at 12000.
         this.movie.adVideoSurface.seekTo(this.movie.adOffTime * 1000L);
      }

      // Cleared so later preparations start at zero.
      this.movie.adOffTime = 0L;
      this.movie.adHandler.sendEmptyMessageDelayed(0, 1000L);
   }
}

/*
 * Reacts to an ad finishing on the player by updating the movie screen's ad bookkeeping, according
 * to which ad slot the screen's play state says was playing.
 */
package com.melsadex.join.homed.mobile.yixing;

import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.mediaplayer.MediaPlayerEvents;

final class MovieAdCompletionListener implements MediaPlayerEvents.CompletionListener {
   final VideoView_Movie movie;

   MovieAdCompletionListener(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final void onCompletion() {
      if(this.movie.playState == VideoView_Movie.STATE.ad_before) {
         Logger.info(VideoView_Movie.TAG, "片头广告播放完成");
         // Marks the pre-roll as done; nothing else changes here.
         this.movie.adBeforeDone = true;
      }

      if(this.movie.playState == VideoView_Movie.STATE.ad_middle) {
         Logger.info(VideoView_Movie.TAG, "片中广告播放完成");
         // A finished mid-roll is dropped from the head of the controller's ad list, so the next
         // mid-roll becomes first; with an empty or absent list nothing is removed and inMainVideo
         // is left as it was.
         if(this.movie.controller.mAdList != null && this.movie.controller.mAdList.size() > 0) {
            this.movie.inMainVideo = true;
            this.movie.controller.mAdList.remove(0);
         }
      }

   }
}

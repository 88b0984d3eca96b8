/*
 * Runs when the ad player is prepared: it resumes the ad from a saved offset, clears that offset
 * and posts a delayed message to the screen's handler.
 */
package com.melsadex.join.homed.mobile.yixing;

import com.melsadex.join.mediaplayer.MediaPlayerEvents;

final class LiveAdPreparedListener implements MediaPlayerEvents.OnPreparedListener {
    final VideoView_TV tv;

   LiveAdPreparedListener(VideoView_TV videoView_TV) {
      this.tv = videoView_TV;
   }

   @Override
   public final void onPrepared(MediaPlayerEvents mp) {
      // resume the ad where it was left off
      if(this.tv.adOffTime != 0L) {
         // adOffTime holds whole seconds, so it is scaled to milliseconds here; for example, 12
         // seeks to 12000.
         this.tv.adVideoSurface.seekTo(this.tv.adOffTime * 1000L);
      }

      // The offset is cleared so that a later prepare starts from the beginning unless a new
      // offset is saved first.
      this.tv.adOffTime = 0L;
      this.tv.messageHandler.sendEmptyMessageDelayed(0, 1000L);
   }
}

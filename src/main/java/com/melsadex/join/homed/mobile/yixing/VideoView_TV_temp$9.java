/*
 * Runs when the player is prepared: it seeks past any pending ad offset, then posts message 0 to
 * the activity handler one second later.
 */
package com.melsadex.join.homed.mobile.yixing;

import com.melsadex.join.mediaplayer.MediaPlayerEvents;

final class VideoView_TV_temp$9 implements MediaPlayerEvents.OnPreparedListener {
   final VideoView_TV_temp activity;

   VideoView_TV_temp$9(VideoView_TV_temp activity) {
      this.activity = activity;
   }

   @Override
   public final void onPrepared(MediaPlayerEvents player) {
      if(this.activity.adOffTime != 0L) {
         // adOffTime holds seconds, so it is scaled to milliseconds: 30 becomes 30000.
         this.activity.player.seekTo(this.activity.adOffTime * 1000L);
      }

      // The offset is reset so that a later prepare starts from the beginning.
      this.activity.adOffTime = 0L;
      this.activity.handler.sendEmptyMessageDelayed(0, 1000L);
   }
}

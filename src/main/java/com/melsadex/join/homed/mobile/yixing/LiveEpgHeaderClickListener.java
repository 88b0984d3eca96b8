/*
 * Opens the EPG screen for the current channel when the header is clicked, passing the channel id
 * and name as extras. Nothing happens until channelDetail has been loaded, because the name is
 * read from it.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;
import android.view.View;

import com.melsadex.join.homed.mobile.yixing.media.EpgActivity;

final class LiveEpgHeaderClickListener implements View.OnClickListener {
    final VideoView_TV tv;

   LiveEpgHeaderClickListener(VideoView_TV videoView_TV) {
      this.tv = videoView_TV;
   }

   @Override
   public final void onClick(View v) {
      if(this.tv.channelDetail != null) {
         Intent i = new Intent(this.tv, EpgActivity.class);
         i.putExtra("channel_id", this.tv.channelId);
         i.putExtra("channel_name", this.tv.channelDetail.getChnl_name());
         this.tv.startActivity(i);
         return;
      }
   }
}

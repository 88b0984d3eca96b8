/*
 * Handles a click by opening the EPG screen for the current channel or by showing a new slice of
 * recommendations, depending on the mode field.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;
import android.view.View;

import com.melsadex.join.homed.mobile.yixing.media.EpgActivity;

final class LiveEpgOrRecommendClickListener implements View.OnClickListener {
    final VideoView_TV tv;
   final int val$mode;

   LiveEpgOrRecommendClickListener(VideoView_TV videoView_TV) {
      this.tv = videoView_TV;
      // The constructor fixes the mode at 0, so clicks take the EPG branch.
      val$mode = 0;
   }

   @Override
   public final void onClick(View v) {
      if(this.val$mode == 0) {
         if(this.tv.channelDetail != null) {
            Intent in = new Intent(this.tv,  EpgActivity.class);
            in.putExtra("channel_id", this.tv.channelId);
            in.putExtra("channel_name", this.tv.channelDetail.getChnl_name());
            this.tv.startActivity(in);
         }
      } else {
         // A missing list, or one of five or fewer items, is left as it is; otherwise
         // pickRecommendSlice supplies the items shown by popularAdapter.
         if(this.tv.recommendList == null || this.tv.recommendList.size() <= 5) {
            return;
         }

         this.tv.popularAdapter.setRecommendItems(this.tv.pickRecommendSlice());
      }

   }
}

/*
 * Click handler for an ad's skip control. A VIP ad ends ad playback at once; otherwise the user
 * must be logged in, the ad is paused with its position saved, and a user whose adShown flag is
 * false is sent to the order page with the video's details.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;
import android.view.View;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.pay.OrderVipActivity;

final class VideoView_Movie$5 implements View.OnClickListener {
   final VideoView_Movie movie;

   VideoView_Movie$5(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final void onClick(View view) {
      // Expects adList loaded and adIndex in range, since both are read without checks.
      if(this.movie.adList.list.get(this.movie.adIndex).is_vip == 1) {
         this.movie.resetPlayer();
         this.movie.adOffTime = 0L;
         // Jumps adIndex to the last ad, index 2 of three, before completing.
         this.movie.adIndex = this.movie.adList.list.size() - 1;
      } else {
         if(AppConfig.loginState <= 0) {
            Intent loginIntent = new Intent(this.movie, LoginActivity.class);
            this.movie.startActivityForResult(loginIntent, 1);
            return;
         }

         this.movie.adOffTime = this.movie.adVideoSurface.getCurrentPosition() / 1000L;
         this.movie.adVideoSurface.pause();
         Logger.info(VideoView_Movie.TAG, "adOfftime:  " + this.movie.adOffTime);
         Logger.print("adSecond ,adOfftime:" + this.movie.adOffTime);

         if(!this.movie.adShown) {
            Intent orderIntent = new Intent(this.movie, OrderVipActivity.class);
            orderIntent.putExtra("vodid", this.movie.videoId);
            orderIntent.putExtra("series_id", this.movie.seriesId);
            orderIntent.putExtra("type", this.movie.playMode);
            // The order page title comes from the event detail in play mode 3 and from the shared
            // video detail otherwise.
            if(this.movie.playMode == 3) {
               orderIntent.putExtra("name", this.movie.eventDetail.getEvent_name());
            } else {
               orderIntent.putExtra("name", VideoView_Movie.videoDetail.getVideo_name());
            }

            this.movie.startActivity(orderIntent);
            // Ad completion is not run on this path; the ad stays paused at the saved offset.
            return;
         }

         // A VIP user skips past every following ad of the current play state's slot.
         while(VideoView_Movie.hasNextAd(this.movie, this.movie.playState)) {
            ++this.movie.adIndex;
         }
      }

      this.movie.onAdCompletion();
   }
}

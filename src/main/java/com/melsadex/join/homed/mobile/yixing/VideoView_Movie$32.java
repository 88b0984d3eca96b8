/*
 * Click handler on the ad screen that requires a login, then pauses the ad, saving its position,
 * and either opens the VIP order page or finishes ad playback depending on adShown.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;
import android.view.View;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.pay.OrderVipActivity;

final class VideoView_Movie$32 implements View.OnClickListener {
   final VideoView_Movie movie;

   VideoView_Movie$32(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final void onClick(View view) {
      // Does nothing while no ad list has been loaded.
      if(this.movie.adList == null || this.movie.adList.list.size() == 0) {
         return;
      }

      if(AppConfig.loginState <= 0) {
         Intent loginIntent = new Intent(this.movie, LoginActivity.class);
         this.movie.startActivityForResult(loginIntent, 1);
      } else {
         // Saved as position divided by 1000 so the prepared listener can resume near it; 8500
         // becomes 8.
         this.movie.adOffTime = this.movie.adVideoSurface.getCurrentPosition() / 1000L;
         Logger.info(VideoView_Movie.TAG, "adOfftime:  " + this.movie.adOffTime);
         this.movie.adVideoSurface.pause();
         if(!this.movie.adShown) {
            Intent orderIntent = new Intent(this.movie, OrderVipActivity.class);
            orderIntent.putExtra("vodid", this.movie.videoId);
            this.movie.startActivity(orderIntent);
         } else {
            this.movie.onAdCompletion();
         }
      }

   }
}

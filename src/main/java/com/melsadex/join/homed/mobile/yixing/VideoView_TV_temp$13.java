package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.pay.OrderVipActivity;

final class VideoView_TV_temp$13 implements View.OnClickListener {
   final VideoView_TV_temp activity;

   VideoView_TV_temp$13(VideoView_TV_temp activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // Only a non-VIP item takes the skip path; a VIP item releases the player and jumps straight
      // to the last playlist entry with no resume offset.
      if(this.activity.playlist.list.get(this.activity.currentIndex).is_vip != 1) {
         // A login state of zero or below counts as logged out, and the flow stops after the login
         // screen is started.
         if(AppConfig.loginState <= 0) {
            Intent loginIntent = new Intent(this.activity, LoginActivity.class);
            this.activity.startActivityForResult(loginIntent, 1);
            return;
         }

         // The player position is in milliseconds and is stored in seconds, so 93500 ms becomes
         // 93.
         this.activity.adOffTime = this.activity.player.getCurrentPosition() / 1000L;
         this.activity.player.pause();
         Log.i(VideoView_TV_temp.TAG, "adOfftime:  " + this.activity.adOffTime);
         if(!this.activity.orderEnabled) {
            Intent orderIntent = new Intent(this.activity, OrderVipActivity.class);
            orderIntent.putExtra("vodid", this.activity.vodId);
            this.activity.startActivity(orderIntent);
            return;
         }

         // The loop condition reads startIndex while the body changes only currentIndex, so it
         // either never runs or never ends.
         while(this.activity.isItemBlocked(this.activity.startIndex)) {
            this.activity.currentIndex = 1 + this.activity.currentIndex;
         }
      } else {
         this.activity.releasePlayer();
         this.activity.adOffTime = 0L;
         this.activity.currentIndex = -1 + this.activity.playlist.list.size();
      }

      this.activity.playCurrentItem();
   }
}

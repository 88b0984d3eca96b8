/*
 * Handles clicks on the TV screen's ad skip control. If the current ad has is_vip 1, the ad view
 * is hidden and the index jumps to the last ad. Otherwise a logged-out user goes to login, a
 * non-VIP user has the ad paused at a saved offset and goes to the VIP order screen, and a VIP
 * user steps past matching ads. Both paths that fall through end in playNextAd.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;
import android.view.View;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.pay.OrderVipActivity;

final class VideoView_TV$14 implements View.OnClickListener {
    final VideoView_TV tv;

   VideoView_TV$14(VideoView_TV videoView_TV) {
      this.tv = videoView_TV;
   }

   @Override
   public final void onClick(View v) {
      if(this.tv.adList.list.get(this.tv.adIndex).is_vip == 1) {
         this.tv.hideAdView();
         this.tv.adOffTime = 0L;
         this.tv.adIndex = this.tv.adList.list.size() - 1;
      } else {
         if(AppConfig.loginState <= 0) {
            Intent in = new Intent(this.tv,  LoginActivity.class);
            this.tv.startActivityForResult(in, 1);
            return;
         }

         // The position is saved in whole seconds for the prepared listener to seek back to; for
         // example, 12500 ms becomes 12.
         this.tv.adOffTime = this.tv.adVideoSurface.getCurrentPosition() / 1000L;
         this.tv.adVideoSurface.pause();
         Logger.debug(VideoView_TV.TAG, "adOfftime:  " + this.tv.adOffTime);
         if(!this.tv.isVip) {
            Intent in = new Intent(this.tv,  OrderVipActivity.class);
            in.putExtra("vodid", this.tv.channelId);
            this.tv.startActivity(in);
            return;
         }

         // Steps past every ad that hasNextAdOfType reports for the current play state.
         while(this.tv.hasNextAdOfType(this.tv.playState)) {
            ++this.tv.adIndex;
         }
      }

      this.tv.playNextAd();
   }
}

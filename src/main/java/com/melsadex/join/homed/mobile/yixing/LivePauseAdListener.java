/*
 * Installs pause ads on the TV screen when the ad request answers, by giving the ad images to
 * adPauseSwitcher and handing the switcher, angle view and close view to the media controller.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.text.TextUtils;

import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.protocol.a7.ServiceHelper;

final class LivePauseAdListener implements ServiceHelper.ResponseCallback {
    final VideoView_TV tv;

   LivePauseAdListener(VideoView_TV videoView_TV) {
      this.tv = videoView_TV;
   }

   @Override
   public final void onResponse(boolean success, Object object) {
      AdListResp amListBean = (AdListResp)object;
      // The success flag is not consulted; the list must be non-empty and its first ad_url
      // non-empty before anything is installed.
      if(amListBean != null && amListBean.list != null && amListBean.list.size() > 0 && !TextUtils.isEmpty(amListBean.list.get(0).ad_url)) {
         this.tv.adPauseSwitcher.setImageUrls(amListBean.list, 2);
         this.tv.mediaController.setAdViews(this.tv.adPauseSwitcher, this.tv.angleView, this.tv.adCloseView);
      }

   }
}

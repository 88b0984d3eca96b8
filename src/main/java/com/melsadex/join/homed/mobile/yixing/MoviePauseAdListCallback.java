/*
 * Loads pause ads into the screen's image switcher when the ad list reply is usable, and hands the
 * switcher with its close and corner images to the player controller.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.text.TextUtils;

import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.protocol.a7.ServiceHelper;

final class MoviePauseAdListCallback implements ServiceHelper.ResponseCallback {
   final VideoView_Movie movie;

   MoviePauseAdListCallback(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final void onResponse(boolean success, Object result) {
      AdListResp resp = (AdListResp)result;
      // The success flag is not consulted; a null reply, an empty list or a blank first URL leaves
      // the views untouched.
      if(resp != null && resp.list != null && resp.list.size() > 0 && !TextUtils.isEmpty(resp.list.get(0).ad_url)) {
         this.movie.adSwitcher.setImageUrls(resp.list, 2);
         this.movie.controller.setAdViews(this.movie.adSwitcher, this.movie.adCloseImage, this.movie.angleImage);
      }

   }
}

/*
 * Handles the ad-list result by loading its items into the activity's ad banner and showing the
 * banner through the controls.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.text.TextUtils;

import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.protocol.a7.ServiceHelper;

final class VideoView_TV_temp$39 implements ServiceHelper.ResponseCallback {
   final VideoView_TV_temp activity;

   VideoView_TV_temp$39(VideoView_TV_temp activity) {
      this.activity = activity;
   }

   @Override
   public final void onResult(boolean success, Object result) {
      AdListResp resp = (AdListResp)result;
      // The first item must have a non-empty ad_url; the success flag itself is never checked.
      if(resp != null && resp.list != null && resp.list.size() > 0 && !TextUtils.isEmpty(resp.list.get(0).ad_url)) {
         this.activity.adBanner.setImageUrls(resp.list, 2);
         this.activity.controls.showAd(this.activity.adBanner, this.activity.adWidth, this.activity.adHeight);
      }
   }
}

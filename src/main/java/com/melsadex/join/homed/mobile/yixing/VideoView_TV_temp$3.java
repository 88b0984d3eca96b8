/*
 * Handles the playback-restriction response for a program. It scans the limit list; if a
 * restriction applies it shows a dialog and stops. Otherwise it dismisses the loading dialog and,
 * for an unpurchased program, either starts a trial or asks for payment before playback starts.
 * Restriction windows are tested against a check time two minutes past the server time when that
 * is known, else the local clock. It reads and writes several activity fields, including limitHit
 * and limitItem.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.text.TextUtils;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.entity.LimitInfo;

import java.util.List;

final class VideoView_TV_temp$3 implements JSONApiHelper.StringResponseListener {
   final VideoView_TV_temp activity;

   VideoView_TV_temp$3(VideoView_TV_temp activity) {
      this.activity = activity;
   }

   @Override
   public final void onResponse(String response) {
      // A null response does nothing at all, so the loading dialog stays up.
      if(response != null) {
         LimitInfo info = new Gson().fromJson(response, LimitInfo.class);
         // A non-zero ret skips the restriction scan but still goes on to the purchase and
         // playback steps.
         if(info.getRet() == 0) {
            long localNow = System.currentTimeMillis() / 1000L;
            long now = TimeUtil.nowSeconds();
            long baseTime = localNow;
            // serverTimeText is used only when it is non-empty and all digits; otherwise baseTime
            // stays on the local clock.
            if(!TextUtils.isEmpty(this.activity.serverTimeText) && TextUtils.isDigitsOnly(this.activity.serverTimeText)) {
               baseTime = Long.parseLong(this.activity.serverTimeText);
            }

            // checked time is two minutes ahead of the base time
            long checkTime = 120L + baseTime;

            // Only the first forbit_info entry of each limit item is read, and only device types 3
            // or 0 are acted on.
            for(int index = 0; index < info.getLimit_list().size(); ++index) {
               List<LimitInfo.Forbit_info> forbitInfo = ((LimitInfo.Limit_list)info.getLimit_list().get(index)).getForbit_info();
               String service = forbitInfo.get(0).getService();
               if(service.equals("0")) {
                  String deviceType = forbitInfo.get(0).getDevice_type();
                  if(deviceType.equals("3") || deviceType.equals("0")) {
                     String startTime = ((LimitInfo.Limit_list)info.getLimit_list().get(index)).getStart_time();
                     String endTime = ((LimitInfo.Limit_list)info.getLimit_list().get(index)).getEnd_time();
                     // Both bounds are strict and an empty start time skips the entry. Example:
                     // start 1000, end 2000, base 1000 gives a check of 1120, which is inside, so
                     // the live-restriction dialog shows.
                     if(!TextUtils.isEmpty(startTime) && checkTime > Long.valueOf(startTime) && checkTime < Long.valueOf(endTime)) {
                        String message = "限播时间：" + TimeUtil.formatDateMinute(Long.parseLong(startTime)) + "-"
                              + TimeUtil.formatDateMinute(Long.parseLong(endTime));
                        this.activity.showLimitDialog("此直播节目暂时限播", message);
                        return;
                     }
                  }
               } else if(service.equals("2")) {
                  String deviceType = forbitInfo.get(0).getDevice_type();
                  if(deviceType.equals("3") || deviceType.equals("0")) {
                     String startTime = ((LimitInfo.Limit_list)info.getLimit_list().get(index)).getStart_time();
                     String endTime = ((LimitInfo.Limit_list)info.getLimit_list().get(index)).getEnd_time();
                     // Example: end 2000 and playback_delay 3600 give an expiry of 5600. The
                     // restriction holds while now is below 5600 and the check lies in start
                     // inclusive to end exclusive.
                     long expireTime = Long.valueOf(endTime) + Long.valueOf(forbitInfo.get(0).getPlayback_delay());
                     if(now < expireTime && checkTime >= Long.valueOf(startTime) && checkTime < Long.valueOf(endTime)) {
                        String message = "限播时间：" + TimeUtil.formatDateMinute(Long.parseLong(startTime)) + "-"
                              + TimeUtil.formatDateMinute(Long.parseLong(endTime)) + ",限制失效时间:"
                              + TimeUtil.formatDateMinute(expireTime);
                        this.activity.showLimitDialog("此回看节目暂时限播", message);
                        this.activity.limitHit = true;
                        // Returning here skips dismissing the loading dialog and starting
                        // playback.
                        return;
                     }
                  }
               } else if(service.equals("1")) {
                  String deviceType = forbitInfo.get(0).getDevice_type();
                  if(deviceType.equals("3") || deviceType.equals("0")) {
                     // This branch only records the entry and keeps scanning, so a later match
                     // overwrites it.
                     this.activity.limitItem = (LimitInfo.Limit_list)info.getLimit_list().get(index);
                  }
               }
            }
         }

         this.activity.loadingDialog.dismiss();
         // 8 is View.GONE, which hides the bottom error layout.
         this.activity.findViewById(R.id.error_layout_buttom).setVisibility(8);

         // With trial_short non-zero, an unpurchased program gets a trial: controls are reset, the
         // start is stamped and a toast shows, then playback starts below.
         if(this.activity.vodInfo.getIs_purchased() == 0 && this.activity.vodInfo.trial_short != 0) {
            this.activity.controls.trialActive = false;
            this.activity.controls.setTrial(true, this.activity.vodInfo.trial_short);
            this.activity.controls.trialStartTime = TimeUtil.nowSeconds();
            String trialText = String.format(this.activity.getResources().getString(R.string.trywatch_time),
                  Integer.valueOf(this.activity.vodInfo.trial_short));
            Toast.makeText(this.activity, trialText, 1).show();
         } else if(this.activity.vodInfo.getIs_purchased() == 0) {
            // With no trial, the pay dialog is shown, controls are told a purchase is needed, and
            // playback is not started.
            this.activity.showPayDialog(3);
            if(this.activity.purchaseDialog != null) {
               this.activity.purchaseDialog.show();
            }

            this.activity.controls.onPurchaseRequired();
            return;
         }

         this.activity.startPlayback();
      }
   }
}

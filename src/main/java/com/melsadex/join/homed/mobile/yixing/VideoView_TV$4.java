/*
 * Checks play limits for the channel before playback. The reply is parsed into a LimitInfo, and
 * each limit entry is tested against a point about two minutes ahead; a match shows a limit dialog
 * and stops. If nothing stops it, the error views are hidden and the purchase state picks trial
 * play, a purchase prompt with no play, or a plain replay.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.text.TextUtils;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.entity.LimitInfo;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;

import java.util.List;

final class VideoView_TV$4 implements JSONApiHelper.StringResponseListener {
    final VideoView_TV tv;

   VideoView_TV$4(VideoView_TV videoView_TV) {
      this.tv = videoView_TV;
   }

   @Override
   public final void onResponse(String result) {
      if(result != null) {
         LimitInfo limitInfo = (LimitInfo)(new Gson()).fromJson(result, LimitInfo.class);
         // A non-zero ret skips every limit check and goes straight to the purchase checks.
         if(limitInfo.getRet() == 0) {
            long nowSecond = System.currentTimeMillis() / 1000L;
            // The test point is 120 seconds past the local clock, or 120 seconds past starttime
            // when that string holds only digits; for example, a starttime of 1000 gives 1120.
            long nextSecond = nowSecond + 120L;
            long nowServerSeconds = TimeUtil.nowSeconds();
            if(!TextUtils.isEmpty(this.tv.starttime) && TextUtils.isDigitsOnly(this.tv.starttime)) {
               nextSecond = 120L + Long.parseLong(this.tv.starttime);
            }

            String service;
            for(int i = 0; i < limitInfo.getLimit_list().size(); ++i) {
               List forbitInfoList = ((LimitInfo.Limit_list)limitInfo.getLimit_list().get(i)).getForbit_info();
               // Only the first forbit entry of each limit supplies the service, device type and
               // playback delay; later entries are never read.
               service = ((LimitInfo.Forbit_info)forbitInfoList.get(0)).getService();
               String start_time;
               String endTime;
               String timeDesc;
               if(service.equals("0")) {
                  String deviceType = ((LimitInfo.Forbit_info)forbitInfoList.get(0)).getDevice_type();
                  // Only device types "3" and "0" are acted on; any other type moves on to the
                  // next limit.
                  if(deviceType.equals("3") || deviceType.equals("0")) {
                     start_time = ((LimitInfo.Limit_list)limitInfo.getLimit_list().get(i)).getStart_time();
                     endTime = ((LimitInfo.Limit_list)limitInfo.getLimit_list().get(i)).getEnd_time();
                     // This window is open at both ends and is skipped when start_time is empty;
                     // for example, a start of 1000 and an end of 2000 match test points 1001 to
                     // 1999.
                     if(!TextUtils.isEmpty(start_time) && nextSecond > Long.valueOf(start_time).longValue() && nextSecond < Long.valueOf(endTime).longValue()) {
                        timeDesc = "限播时间：" + TimeUtil.formatDateMinute(Long.parseLong(start_time)) + "-" + TimeUtil.formatDateMinute(Long.parseLong(endTime));
                        this.tv.showLimitDialog("此直播节目暂时限播", timeDesc);
                        return;
                     }
                  }
               } else if(service.equals("2")) {
                  String deviceType2 = ((LimitInfo.Forbit_info)forbitInfoList.get(0)).getDevice_type();
                  if(deviceType2.equals("3") || deviceType2.equals("0")) {
                     start_time = ((LimitInfo.Limit_list)limitInfo.getLimit_list().get(i)).getStart_time();
                     endTime = ((LimitInfo.Limit_list)limitInfo.getLimit_list().get(i)).getEnd_time();
                     // The limit lasts until the end plus the playback delay; for example, an end
                     // of 2000 and a delay of 600 keep it active while server time is below 2600.
                     long mTime = Long.valueOf(endTime).longValue() + Long.valueOf(((LimitInfo.Forbit_info)forbitInfoList.get(0)).getPlayback_delay()).longValue();
                     // Unlike service "0", the start bound is inclusive, and the server time from
                     // TimeUtil, not the local clock, must also be before mTime.
                     if(nowServerSeconds < mTime && nextSecond >= Long.valueOf(start_time).longValue() && nextSecond < Long.valueOf(endTime).longValue()) {
                        timeDesc = "限播时间：" + TimeUtil.formatDateMinute(Long.parseLong(start_time)) + "-" + TimeUtil.formatDateMinute(Long.parseLong(endTime)) + ",限制失效时间:" + TimeUtil.formatDateMinute(mTime);
                        this.tv.showLimitDialog("此回看节目暂时限播", timeDesc);
                        // Of the branches that stop early, only this one also sets adStopped.
                        this.tv.adStopped = true;
                        return;
                     }
                  }
               } else if(service.equals("1")) {
                  String deviceType3 = ((LimitInfo.Forbit_info)forbitInfoList.get(0)).getDevice_type();
                  if(deviceType3.equals("3") || deviceType3.equals("0")) {
                     // Service "1" shows nothing: the last matching limit is kept in limitItem and
                     // the loop goes on, so a later "0" or "2" match can still stop playback.
                     this.tv.limitItem = (LimitInfo.Limit_list)limitInfo.getLimit_list().get(i);
                  }
               }
            }
         }

         this.tv.pageStateLayout.hideAll();
         // Visibility 8 is View.GONE, so the bottom error layout is removed from the screen.
         this.tv.findViewById(R.id.error_layout_buttom).setVisibility(8);
         // Content that is not purchased but has a non-zero trial_short gets trial viewing of that
         // length and a long toast naming it, and then reaches replay.
         if(this.tv.channelDetail.getIs_purchased() == 0 && this.tv.channelDetail.trial_short != 0) {
            Logger.info(VideoView_TV.TAG, "未购买试看时间不为0的可以试看，直播开启试看，试看时长：" + this.tv.channelDetail.trial_short);
            this.tv.mediaController.setTryWatch(true, this.tv.channelDetail.trial_short);
            Toast.makeText(this.tv, String.format(this.tv.getResources().getString(R.string.trywatch_time), new Object[]{Integer.valueOf(this.tv.channelDetail.trial_short)}), 1).show();
         } else if(this.tv.channelDetail.getIs_purchased() == 0) {
            Logger.info(VideoView_TV.TAG, "未购买试看时间为0的直接提示购买");
            this.tv.showRemindFragment(3);
            if(this.tv.videoSurface != null) {
               this.tv.videoSurface.stopPlayback();
            }

            this.tv.mediaController.hide();
            return;
         }

         // Replay is reached only when no limit dialog was shown and the content is either
         // purchased or in trial mode.
         this.tv.replay();
      }

   }
}

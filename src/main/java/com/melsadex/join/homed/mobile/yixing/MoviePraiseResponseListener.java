/*
 * Handles the server's reply to liking or disliking a video or event. A successful reply shows the
 * chosen icon in the theme color with the new count from the reply, reports the action, and
 * records the choice when the target is the open video; failures show a toast. The cancel listener
 * undoes these same views.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class MoviePraiseResponseListener implements JSONApiHelper.StringResponseListener {
   final VideoView_Movie movie;
   /**
    * 1 means like and 0 dislike; other values change no view and post no action, but are still
    * stored as the praise record below.
    */
   final int praiseType;
   final TextView upText;
   final TextView upCount;
   final TextView downText;
   final TextView downCount;
   final String targetId;

   MoviePraiseResponseListener(VideoView_Movie movie, int praiseType, TextView upText, TextView upCount, TextView downText, TextView downCount, String targetId) {
      this.movie = movie;
      this.praiseType = praiseType;
      this.upText = upText;
      this.upCount = upCount;
      this.downText = downText;
      this.downCount = downCount;
      this.targetId = targetId;
   }

   @Override
   public final void onResponse(String response) {
      if(response != null) {
         Logger.debug(VideoView_Movie.TAG + "content", response);

         try {
            JSONObject json = new JSONObject(response);
            // A missing or non-integer ret, or a missing praise_num or degrade_num, throws
            // JSONException and lands in the catch.
            int ret = json.getInt("ret");
            // 9021 and 9022 mean the user has been logged out
            if(ret != 9021 && ret != 9022) {
               if(ret == 0) {
                  if(this.praiseType == 1) {
                     this.upText.setText(this.movie.getResources().getString(R.string.icon_detail_up_selected));
                     this.upText.setTextColor(this.movie.getResources().getColor(AppConfig.themeColorRes));
                     this.upCount.setText("" + json.getInt("praise_num"));
                     // Like is reported as user action 4 and dislike as 5, next to favorite's 2
                     // and 3.
                     this.movie.postUserAction(4, (String)null, 0);
                  } else if(this.praiseType == 0) {
                     this.downText.setText(this.movie.getResources().getString(R.string.icon_detail_down_selected));
                     this.downText.setTextColor(this.movie.getResources().getColor(AppConfig.themeColorRes));
                     this.downCount.setText("" + json.getInt("degrade_num"));
                     this.movie.postUserAction(5, (String)null, 0);
                  }

                  // Only a reply for the video still open updates its record; play mode 3 stores
                  // it on the event detail, other modes on the shared static video detail, and the
                  // cancel listener later writes -1 there.
                  if(this.targetId.equals(this.movie.videoId)) {
                     if(this.movie.playMode == 3) {
                        this.movie.eventDetail.setMy_praise_record(this.praiseType);
                     } else {
                        VideoView_Movie.videoDetail.setMy_praise_record(this.praiseType);
                     }
                  }
               } else {
                  // Any other non-zero ret gets a generic message without the like or dislike
                  // wording.
                  this.movie.showToast("后台返回出错");
               }
            } else {
               Logger.print("退出登录：    setPraise");
            }
         } catch (JSONException e) {
            if(this.praiseType == 1) {
               this.movie.showToast("后台返回出错，点赞失败");
            } else {
               this.movie.showToast("后台返回出错，点踩失败");
            }

            e.printStackTrace();
         }
      } else if(this.praiseType == 1) {
         this.movie.showToast("后台返回出错，点赞失败");
      } else {
         this.movie.showToast("后台返回出错，点踩失败");
      }

   }
}

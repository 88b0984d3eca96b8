/*
 * Handles the server's reply to withdrawing a like or dislike on a video or event. A successful
 * reply turns the matching icon back to its unselected look, shows the new count from the reply
 * and, if the target is the video now open, clears the stored praise record; errors end in toasts.
 * It mirrors the praise listener, which sets these same views to their selected state.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.mobile.yixing.helper.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class MovieCancelPraiseResponseListener implements JSONApiHelper.StringResponseListener {
   final VideoView_Movie movie;
   /**
    * 1 selects the like views and 0 the dislike views; any other value leaves every view alone.
    */
   final int praiseType;
   final TextView upText;
   final TextView upCount;
   final TextView downText;
   final TextView downCount;
   /**
    * Id the request was made for, compared on response with the screen's current video id.
    */
   final String targetId;

   MovieCancelPraiseResponseListener(VideoView_Movie movie, int praiseType, TextView upText, TextView upCount, TextView downText, TextView downCount, String targetId) {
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
            // A missing or non-integer ret throws and ends in the catch below, like malformed
            // JSON.
            int ret = json.getInt("ret");
            // 9021 and 9022 mean the user has been logged out
            if(ret != 9021 && ret != 9022) {
               if(ret == 0) {
                  if(this.praiseType == 1) {
                     this.upText.setText(this.movie.getResources().getString(R.string.icon_detail_up_unselected));
                     this.upText.setTextColor(this.movie.getResources().getColor(R.color.pad_comment_text));
                     this.upCount.setText("" + json.getInt("praise_num"));
                  } else if(this.praiseType == 0) {
                     this.downText.setText(this.movie.getResources().getString(R.string.icon_detail_down_unselected));
                     this.downText.setTextColor(this.movie.getResources().getColor(R.color.pad_comment_text));
                     this.downCount.setText("" + json.getInt("degrade_num"));
                  }

                  // The record is only cleared when the reply matches the open video; -1 is the
                  // value written on withdrawal, while the praise listener writes 1 or 0, and play
                  // mode 3 keeps it on the event detail instead of the shared video detail.
                  if(this.targetId.equals(this.movie.videoId)) {
                     if(this.movie.playMode == 3) {
                        this.movie.eventDetail.setMy_praise_record(-1);
                     } else {
                        VideoView_Movie.videoDetail.setMy_praise_record(-1);
                     }
                  }
               } else {
                  this.movie.showToast("后台返回出错");
               }
            } else {
               Logger.print("退出登录：    setPraise");
            }
         } catch (JSONException e) {
            // Any praise type other than 1 gets the dislike wording.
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

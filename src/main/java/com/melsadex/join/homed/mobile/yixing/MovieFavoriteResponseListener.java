/*
 * Applies the result of a favorite toggle request to the movie screen. On success the screen's
 * favorite flag, held in adPlayed, is flipped, the change is reported as a user action and both
 * favorite controls are restyled and re-enabled; any failure only shows a toast.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.graphics.Color;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

final class MovieFavoriteResponseListener implements JSONApiHelper.StringResponseListener {
   final VideoView_Movie movie;

   MovieFavoriteResponseListener(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final void onResponse(String response) {
      if(response == null) {
         this.movie.showToast("服务器访问出错，收藏失败");
      } else {
         try {
            JSONObject json = new JSONObject(response);
            if(json.getInt("ret") == 0) {
               // The new state is derived by flipping the local flag; no favorite state is read
               // from the reply.
               this.movie.adPlayed = !this.movie.adPlayed;
               int action;
               if(this.movie.adPlayed) {
                  // Reported user action 2 means added and 3 means removed.
                  action = 2;
               } else {
                  action = 3;
               }

               this.movie.postUserAction(action, (String)null, 0);
               if(this.movie.adPlayed) {
                  this.movie.addFavoriteButton.setText(this.movie.getResources().getString(R.string.icon_detail_favorite_selected));
                  this.movie.descText.setText(this.movie.getResources().getString(R.string.icon_detail_favorite_selected));
                  this.movie.addFavoriteButton.setTextColor(this.movie.getResources().getColor(AppConfig.themeColorRes));
                  this.movie.descText.setTextColor(this.movie.getResources().getColor(AppConfig.themeColorRes));
               } else {
                  this.movie.addFavoriteButton.setText(this.movie.getResources().getString(R.string.icon_detail_favorite_unselected));
                  this.movie.addFavoriteButton.setTextColor(Color.parseColor("#323232"));
                  this.movie.descText.setText(this.movie.getResources().getString(R.string.icon_detail_favorite_unselected));
                  this.movie.descText.setTextColor(Color.parseColor("#FFFFFF"));
               }

               // Both controls are re-enabled only on this success path; on any failure their
               // enabled state is left as it was.
               this.movie.addFavoriteButton.setEnabled(true);
               this.movie.descText.setEnabled(true);
            } else {
               // A non-zero ret and unparsable JSON below share this message; only a null reply
               // gets the server-access wording at the top.
               this.movie.showToast("后台返回出错，收藏失败");
            }
         } catch (JSONException e) {
            this.movie.showToast("后台返回出错，收藏失败");
         }
      }

   }
}

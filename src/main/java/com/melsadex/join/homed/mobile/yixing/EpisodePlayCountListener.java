/*
 * Fills an episode row's play-count label once a detail request answers. The listener keeps the
 * adapter and that row's holder, parses the JSON reply into a VideoDetail with Gson, and writes
 * the formatted play count into the holder's countBroadcast view.
 */
package com.melsadex.join.homed.mobile.yixing;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.api.AppUtils;
import com.melsadex.join.homed.entity.VideoDetail;

final class EpisodePlayCountListener implements JSONApiHelper.StringResponseListener {
    final VideoView_Movie.EpisodeAdapter adapter;
    final VideoView_Movie.EpisodeAdapter.VarietyHolder val$holder;

   EpisodePlayCountListener(VideoView_Movie.EpisodeAdapter episodeAdapter, VideoView_Movie.EpisodeAdapter.VarietyHolder varietyHolder) {
      this.adapter = episodeAdapter;
      this.val$holder = varietyHolder;
   }

   @Override
   public final void onResponse(String result) {
      // A null reply leaves the label as it was.
      if(result!= null) {
         VideoDetail detail = (new Gson()).fromJson(result, VideoDetail.class);
         this.val$holder.countBroadcast.setText(AppUtils.formatCount(detail.getTimes()));
      }

   }
}

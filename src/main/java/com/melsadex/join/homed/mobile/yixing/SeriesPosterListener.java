/*
 * Loads a series row's poster once a detail request answers. The reply is parsed into a
 * VideoDetail, the URL is read from its poster list, and Glide loads that URL into the holder's
 * poster view, with the adapter's videoView as context.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.text.TextUtils;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.melsadex.join.homed.entity.VideoDetail;

final class SeriesPosterListener implements JSONApiHelper.StringResponseListener {
    final VideoView_Movie.SeriesAdapter adapter;
    final VideoView_Movie.SeriesAdapter.TvHolder val$holder;

   SeriesPosterListener(VideoView_Movie.SeriesAdapter seriesAdapter, VideoView_Movie.SeriesAdapter.TvHolder holder) {
      this.adapter = seriesAdapter;
      this.val$holder = holder;
   }

   @Override
   public final void onResponse(String result) {
      if(result!= null) {
         VideoDetail detail = (new Gson()).fromJson(result, VideoDetail.class);
         // A missing detail or poster list yields null, which the emptiness check treats like an
         // empty URL, so the poster is left as it was.
         String postUrl = (detail == null || detail.getPoster_list() == null) ? null : detail.getPoster_list().getPostUrl();
         if(!TextUtils.isEmpty(postUrl)) {
            Glide.with(this.adapter.videoView).load(postUrl).into(this.val$holder.poster);
         }
      }

   }
}

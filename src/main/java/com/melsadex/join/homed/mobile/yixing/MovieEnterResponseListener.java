/*
 * Logs the reply to the enter-video report and records the current video as the last one played.
 */
package com.melsadex.join.homed.mobile.yixing;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.mobile.yixing.helper.Logger;

final class MovieEnterResponseListener implements JSONApiHelper.StringResponseListener {
   final VideoView_Movie movie;

   MovieEnterResponseListener(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final void onResponse(String response) {
      Logger.info(VideoView_Movie.TAG, "setEnter:" + response);
      // Set regardless of the reply's content, even when it is null.
      this.movie.lastPlayedId = this.movie.videoId;
   }
}

/*
 * Retries playback from the error page: advances the play step, shows the loading state, then
 * reruns the screen's resume logic.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.view.View;

final class MovieRetryClickListener implements View.OnClickListener {
   final VideoView_Movie movie;

   MovieRetryClickListener(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final void onClick(View view) {
      this.movie.playNextStep();
      this.movie.pageStateLayout.showLoading();
      this.movie.onResume();
   }
}

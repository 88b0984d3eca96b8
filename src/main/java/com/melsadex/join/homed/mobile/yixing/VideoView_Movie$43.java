package com.melsadex.join.homed.mobile.yixing;

import android.view.View;

/**
 * Retry handler that reloads data, clears the page state and runs the resume logic again.
 */
final class VideoView_Movie$43 implements View.OnClickListener {
   final VideoView_Movie movie;

   VideoView_Movie$43(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final void onClick(View view) {
      this.movie.playNextStep();
      this.movie.pageStateLayout.showLoading();
      this.movie.onResume();
   }
}

package com.melsadex.join.homed.mobile.yixing;

import android.view.View;

/**
 * Back arrow handler that acts the same as the system back key.
 */
final class VideoView_Movie$23 implements View.OnClickListener {
   final VideoView_Movie movie;

   VideoView_Movie$23(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final void onClick(View view) {
      this.movie.onBackPressed();
   }
}

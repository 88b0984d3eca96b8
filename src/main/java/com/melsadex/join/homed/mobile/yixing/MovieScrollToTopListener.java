/*
 * Smoothly scrolls the movie screen's list back to its first row when the attached control is
 * clicked.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.view.View;

final class MovieScrollToTopListener implements View.OnClickListener {
   final VideoView_Movie movie;

   MovieScrollToTopListener(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final void onClick(View view) {
      this.movie.listView.smoothScrollToPosition(0);
   }
}

/*
 * Forwards a click on the screen's back control to the movie screen's own back handling, the same
 * path the ad back control uses.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.view.View;

final class MovieBackClickListener implements View.OnClickListener {
   final VideoView_Movie movie;

   MovieBackClickListener(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final void onClick(View view) {
      this.movie.onBackPressed();
   }
}

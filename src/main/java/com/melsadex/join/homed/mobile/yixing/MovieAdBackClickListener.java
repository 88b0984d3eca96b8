/*
 * Routes a click on the back control shown over an ad to the movie screen's own back handling.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.view.View;

final class MovieAdBackClickListener implements View.OnClickListener {
   final VideoView_Movie movie;

   MovieAdBackClickListener(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final void onClick(View view) {
      this.movie.onBackPressed();
   }
}

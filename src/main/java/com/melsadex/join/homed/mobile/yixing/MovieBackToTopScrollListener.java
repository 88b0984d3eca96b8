/*
 * Shows the share layout only after the list has scrolled past its first four rows, and hides it
 * again near the top.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.view.View;
import android.widget.AbsListView;

final class MovieBackToTopScrollListener implements AbsListView.OnScrollListener {
   final VideoView_Movie movie;

   MovieBackToTopScrollListener(VideoView_Movie movie) {
      this.movie = movie;
   }

   @Override
   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Index 4 or more shows it; INVISIBLE keeps its space so the layout does not shift.
      if(firstVisibleItem > 3) {
         this.movie.shareLayout.setVisibility(View.VISIBLE);
      } else {
         this.movie.shareLayout.setVisibility(View.INVISIBLE);
      }
   }

   @Override
   public final void onScrollStateChanged(AbsListView view, int scrollState) {
   }
}

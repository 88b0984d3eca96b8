/*
 * Expands or collapses an event description text on click, keeping the state in the text view's
 * tag and switching the arrow icon on the paired toggle view.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.view.View;
import android.widget.TextView;

final class EventDescriptionToggleListener implements View.OnClickListener {
   final VideoView_Movie movie;
   final TextView contentView;
   final TextView toggleView;

   EventDescriptionToggleListener(VideoView_Movie movie, TextView contentView, TextView toggleView) {
      this.movie = movie;
      this.contentView = contentView;
      this.toggleView = toggleView;
   }

   @Override
   public final void onClick(View view) {
      // tag "1" means collapsed, "2" means expanded
      if("1".equals(this.contentView.getTag())) {
         // Raising the limit to the current line count shows the whole text; any tag other than
         // "1", null included, takes the collapse branch below.
         this.contentView.setMaxLines(this.contentView.getLineCount());
         this.toggleView.setText(R.string.icon_up);
         this.contentView.setTag("2");
      } else {
         // A limit of zero lines hides the text until the next click expands it.
         this.contentView.setMaxLines(0);
         this.toggleView.setText(R.string.icon_down);
         this.contentView.setTag("1");
      }

   }
}

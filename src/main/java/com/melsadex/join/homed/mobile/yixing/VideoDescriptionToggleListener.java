/*
 * Expands or collapses a video description text on click, keeping the state in its tag and
 * updating the arrow on the toggle view.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.view.View;
import android.widget.TextView;

final class VideoDescriptionToggleListener implements View.OnClickListener {
   final VideoView_Movie movie;
   final TextView contentView;
   final TextView toggleView;

   VideoDescriptionToggleListener(VideoView_Movie movie, TextView contentView, TextView toggleView) {
      this.movie = movie;
      this.contentView = contentView;
      this.toggleView = toggleView;
   }

   @Override
   public final void onClick(View view) {
      // tag "1" means collapsed, "2" means expanded
      if(this.contentView.getTag().equals("1")) {
         this.contentView.setMaxLines(this.contentView.getLineCount());
         this.toggleView.setText(R.string.icon_up);
         this.contentView.setTag("2");
      } else {
         // Zero max lines hides the text until the next click.
         this.contentView.setMaxLines(0);
         this.toggleView.setText(R.string.icon_down);
         this.contentView.setTag("1");
      }

   }
}

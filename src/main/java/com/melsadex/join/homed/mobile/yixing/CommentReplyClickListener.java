/*
 * Opens a reply popup for one comment when its reply control is clicked, passing the owning movie
 * screen, its current video id, the comment id as a string and the commenter's nickname.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.view.View;

import com.melsadex.join.homed.entity.CommentListObject;

final class CommentReplyClickListener implements View.OnClickListener {
   final VideoView_Movie.CommentAdapter adapter;
   final CommentListObject.CommentListItem item;

   CommentReplyClickListener(VideoView_Movie.CommentAdapter adapter, CommentListObject.CommentListItem item) {
      this.adapter = adapter;
      this.item = item;
   }

   /**
    * The popup is anchored to the player surface and also receives the screen's comment refresh
    * listener.
    */
   @Override
   public final void onClick(View view) {
      (new CommentPopupWindow(this.adapter.movie, this.adapter.movie.videoId, "" + this.item.getComment_id(), this.item.getNick_name(), this.adapter.movie.commentRefreshListener)).showAtLocation(this.adapter.movie.videoSurface, 81, 0, 0);
   }
}

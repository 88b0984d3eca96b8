/*
 * Dismisses the tips dialog handed in at construction when the attached view is clicked, leaving
 * the TV screen itself untouched.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.Dialog;
import android.view.View;

final class LiveTipsDialogCloseListener implements View.OnClickListener {
    final VideoView_TV tv;
   final Dialog val$mTipsDialog;

   LiveTipsDialogCloseListener(VideoView_TV videoView_TV, Dialog dialog) {
      this.tv = videoView_TV;
      val$mTipsDialog = dialog;
   }

   @Override
   public final void onClick(View v) {
      val$mTipsDialog.dismiss();
   }
}

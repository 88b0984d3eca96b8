/*
 * Click listener that dismisses the dialog passed to its constructor.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.Dialog;
import android.view.View;

final class VideoView_TV_temp$4 implements View.OnClickListener {
   final VideoView_TV_temp activity;
   final Dialog dialog;

   VideoView_TV_temp$4(VideoView_TV_temp activity, Dialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
   }
}

/*
 * Handles the confirm button of the storage-denied dialog: it dismisses the dialog and finishes
 * the splash activity, so declining storage access ends the launch.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.Dialog;
import android.view.View;

final class ExitClickListener implements View.OnClickListener {
    final SplashActivity activity;
    final Dialog dialog;

    ExitClickListener(SplashActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}

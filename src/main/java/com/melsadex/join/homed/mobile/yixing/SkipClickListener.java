/*
 * Click handler for the countdown text that skips the ads. It first removes pending messages 2 and
 * 1, so no later tick or delayed step can show ads or jump again. It then lets handleViewIntent
 * route an external link. Failing that, it opens MainActivity in a fresh task and finishes.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;
import android.view.View;

final class SkipClickListener implements View.OnClickListener {
    final SplashActivity activity;

    SkipClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handler.removeMessages(2);
        activity.handler.removeMessages(1);
        if (!activity.handleViewIntent(activity.getIntent())) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            activity.finish();
        }
    }
}

/*
 * Posted by checkFirstRun half a second after the guide pager is set up; it hides the normal
 * splash view and shows the welcome view.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.view.View;

final class WelcomeShowRunnable implements Runnable {
    final SplashActivity activity;

    WelcomeShowRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.normalView.setVisibility(View.GONE);
        activity.welcomeView.setVisibility(View.VISIBLE);
    }
}

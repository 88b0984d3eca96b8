/*
 * Handles the event-detail reply that handleViewIntent requests for link types 4 and 99. A ret of
 * 0 opens VideoView_Movie with the returned series id and finishes the splash. A null body or any
 * other ret falls back to jumpToNextScreen, which does nothing while the guide is showing.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.EventDetail;

final class EventDetailListener implements JSONApiHelper.StringResponseListener {
    final SplashActivity activity;

    EventDetailListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String content) {
        if (content != null) {
            Gson gson = new Gson();
            EventDetail detail = gson.fromJson(content, EventDetail.class);
            if (detail.getRet() == 0) {
                Intent intent = new Intent(activity, VideoView_Movie.class);
                intent.putExtra("series_id", detail.getSeries_id());
                intent.putExtra("type", 3);
                intent.putExtra("action_param", 13L);
                intent.putExtra("home", false);
                activity.startActivity(intent);
                // Finishing right after the start takes the splash off the back stack, so Back
                // from the player does not return to it.
                activity.finish();
            } else {
                activity.jumpToNextScreen();
            }
        } else {
            activity.jumpToNextScreen();
        }
    }
}

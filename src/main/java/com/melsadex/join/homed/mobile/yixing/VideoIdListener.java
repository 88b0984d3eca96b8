/*
 * Handles the video-info reply that handleViewIntent requests for types 2 and 98, keeping the id
 * from the link. Ret 0 opens VideoView_Movie with the link id as vodid and the returned series id.
 * Ret 7022 opens it with the link id itself as series id and no vodid. Both cases finish the
 * splash. A null body or any other ret hands over to jumpToNextScreen instead.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.VideoDetail;

final class VideoIdListener implements JSONApiHelper.StringResponseListener {
    final SplashActivity activity;
    final String videoId;

    VideoIdListener(SplashActivity activity, String videoId) {
        this.activity = activity;
        this.videoId = videoId;
    }

    @Override
    public void onResponse(String content) {
        if (content != null) {
            Gson gson = new Gson();
            VideoDetail detail = gson.fromJson(content, VideoDetail.class);
            if (detail.getRet() == 0) {
                Intent intent = new Intent(activity, VideoView_Movie.class);
                intent.putExtra("vodid", videoId);
                intent.putExtra("series_id", detail.getSeries_id());
                intent.putExtra("type", 98);
                intent.putExtra("action_param", 24);
                intent.putExtra("offtime", 1);
                intent.putExtra("home", false);
                activity.startActivity(intent);
            } else if (detail.getRet() == 7022) {
                Intent intent = new Intent(activity, VideoView_Movie.class);
                intent.putExtra("type", 98);
                intent.putExtra("series_id", videoId);
                intent.putExtra("action_param", 24);
                intent.putExtra("offtime", 1);
                intent.putExtra("home", false);
                activity.startActivity(intent);
            } else {
                activity.jumpToNextScreen();
                // Returning here skips the finish call below. jumpToNextScreen decides on
                // finishing itself, and does not finish while the guide is showing.
                return;
            }
            activity.finish();
        } else {
            activity.jumpToNextScreen();
        }
    }
}

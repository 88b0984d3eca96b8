/*
 * Receives the ad list reply for the splash screen and fills SplashActivity's ad fields. If the
 * list has items, it sets hasAd, stores the list, sizes the image and end-time arrays to the list
 * length, and calls addAdImage for each index in order. Otherwise it only clears hasAd.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.widget.ImageView;

import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.protocol.a7.ServiceHelper;

final class AdListCallback implements ServiceHelper.ResponseCallback {
    final SplashActivity activity;

    AdListCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(boolean responseError, Object content) {
        AdListResp adlistResp = (AdListResp) content;
        if (adlistResp != null && adlistResp.list != null
                && adlistResp.list.size() > 0) {
            activity.hasAd = true;
            activity.adList = adlistResp.list;

            // Both arrays must exist before the loop, because addAdImage writes slot i of each
            // one.
            activity.adImageViews = new ImageView[activity.adList.size()];
            activity.adEndTimes = new int[activity.adList.size()];
            for (int i = 0; i < activity.adList.size(); i++) {
                activity.addAdImage(i);
            }
        } else {
            activity.hasAd = false;
        }
    }
}

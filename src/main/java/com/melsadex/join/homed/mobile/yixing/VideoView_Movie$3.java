/*
 * Handles the ad list reply for a movie or event and decides whether playback starts with a
 * pre-roll or skips ads. A failed request shows a reminder page; a non-empty list is stored,
 * sorted by insert time and given to the controller, and the ad at adIndex decides the path. With
 * vipRequest set, the reply instead either opens the VIP order page or ends ad playback.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;
import android.text.TextUtils;

import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.pay.OrderVipActivity;
import com.melsadex.join.protocol.a7.ServiceHelper;

final class VideoView_Movie$3 implements ServiceHelper.ResponseCallback {
    final VideoView_Movie movie;
    /**
     * When true, a non-empty reply starts no ad and loads no play info; it only opens the order
     * page or completes the ads.
     */
    final boolean vipRequest;

    VideoView_Movie$3(VideoView_Movie movie, boolean vipRequest) {
        this.movie = movie;
        this.vipRequest = vipRequest;
    }

    @Override
    public final void onResponse(boolean success, Object result) {
        AdListResp resp = (AdListResp) result;

        if (!success) {
            this.movie.showRemindFragment(4);
        } else if (resp != null && resp.list != null && resp.list.size() > 0) {
            if (resp.is_vip == 1) {
                // adShown takes the reply's is_vip flag: 1 gives true, any other value false.
                this.movie.adShown = true;
            } else {
                this.movie.adShown = false;
            }

            this.movie.adList = resp;
            // Sorting happens before adIndex is read below, so adIndex must be valid for the
            // sorted list; an index past the end throws.
            this.movie.adList.sortAdByInsertTime();
            this.movie.controller.setAdList(this.movie.adList.list);
            Logger.print("mVideoAdList.list.size:  " + this.movie.adList.list.size());
            Logger.print("currentAdIndex: " + this.movie.adIndex);
            Logger.print("adofftime: " + this.movie.adOffTime);
            // an insert time of "0" marks an ad played before the video
            if (!TextUtils.isEmpty(this.movie.adList.list.get(this.movie.adIndex).insert_time) && !this
                    .movie.adPending && this.movie.adList.list.get(this.movie.adIndex).insert_time
                        .equals("0")) {
                // With ads at insert times 0 and 600 and adIndex 0, this branch prepares the
                // player and loads the first ad as a pre-roll; if adPending is set the skip path
                // below runs instead.
                if (!this.vipRequest) {
                    String adid = this.movie.adList.list.get(this.movie.adIndex).adid;
                    this.movie.prepareAdPlayer();
                    this.movie.loadAdDetail(VideoView_Movie.STATE.ad_before, adid);
                }
            } else if (!this.vipRequest) {
                // Without a pre-roll, play mode 3 applies its flags and other modes load play
                // info, both with the skip-ad flag.
                if (this.movie.playMode == 3) {
                    this.movie.applyFlagsSkipAd(true);
                } else {
                    this.movie.loadPlayInfoSkipAd(true);
                }
            }

            if (this.vipRequest) {
                if (!this.movie.adShown) {
                    Intent intent = new Intent(this.movie, OrderVipActivity.class);
                    intent.putExtra("vodid", this.movie.videoId);
                    this.movie.startActivity(intent);
                } else {
                    this.movie.onAdCompletion();
                }
            }
        } else {
            // An empty or missing list with vipRequest completes the ads and also loads playback,
            // unlike the non-empty case.
            if (this.vipRequest) {
                this.movie.onAdCompletion();
            }

            if (this.movie.playMode == 3) {
                this.movie.applyFlagsSkipAd(true);
            } else {
                this.movie.loadPlayInfoSkipAd(true);
            }
        }

    }
}

package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;

final class TransferActivity$1 implements JSONApiHelper.StringResponseListener {

	@Override
	public final void onResponse(String sResponse) {
		Logger.log(TransferActivity.TAG,"getVideoInfo:" + sResponse);
		if (sResponse != null) {
			VideoDetail videoDetail = new Gson().fromJson(
					sResponse, VideoDetail.class);
			// A ret of 0 plays the id as a single video within the series returned by the server.
			if (videoDetail.getRet() == 0) {
				Intent intent = new Intent(
						outer,
						VideoView_Movie.class);
				intent.putExtra("vodid", outer.id);
				intent.putExtra("series_id",
						videoDetail.getSeries_id());
				intent.putExtra("type", 98);
				intent.putExtra("action_param", 24L);
				intent.putExtra("offtime", 0);
				outer.startActivity(intent);

			} else if (videoDetail.getRet() == 7022) {
				// play the id as a series instead
				Intent intent = new Intent(
						outer,
						VideoView_Movie.class);
				intent.putExtra("type", 98);
				intent.putExtra("series_id", outer.id);
				intent.putExtra("action_param", 13L);
				outer.startActivity(intent);
				outer.finish();
				return;
			}
			// Reached after playback starts or on any other ret value. Either way the transfer
			// activity closes.
			outer.finish();
		} else {
			outer.finish();
		}

	}

	TransferActivity$1(TransferActivity transferactivity) {
		super();
		outer = transferactivity;
	}

	final TransferActivity outer;
}

/*
 * Translucent hand-off screen that looks up an id from its launching intent and opens
 * VideoView_Movie for it. The type extra picks the lookup: "2" or "98" request video info, "4" or
 * "99" request event info, and any other value finishes at once. Each listener parses the reply
 * with Gson and builds the player intent from it.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;

public class TransferActivity extends BaseActivity {
	static final String TAG = TransferActivity.class.getSimpleName();
	String id;
	private String type;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 Window window = getWindow();
		   WindowManager.LayoutParams layoutParams = window.getAttributes();
		   // Assigning flags replaces any flags already on the window with keep-screen-on alone,
		   // and alpha 0.6 makes the window partly see-through.
		   layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		   layoutParams.alpha =0.6f;
		   window.setAttributes(layoutParams);

		type = getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("id");
		Logger.log(TAG, "type:" + type +" id:" + id);
		if (type.equals("2") ||type.equals("98")) {
			ApiManager.getInstance().getVideoInfo(id, new VideoInfoListener(this));
		} else if ( type.equals("4")|| type.equals("99")) {
			ApiManager.getInstance().getEventInfo(id, 0, true, new EventInfoListener(this));

		} else
			finish();
	}

	static final class VideoInfoListener implements JSONApiHelper.StringResponseListener {

		@Override
		public final void onResponse(String sResponse) {
			Logger.log(TransferActivity.TAG,"getVideoInfo:" + sResponse);
			if (sResponse != null) {
				VideoDetail videoDetail = new Gson().fromJson(
						sResponse, VideoDetail.class);
				// On ret 0 the id is played as a single video, together with its series id,
				// action_param 24 and offtime 0.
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
					// In this branch the id itself is the series id, with action_param 13.
					intent.putExtra("action_param", 13L);
					outer.startActivity(intent);
					outer.finish();
					return;
				}
				// Reached after success and after any ret other than 0 or 7022.
				outer.finish();
			} else {
				outer.finish();
			}

		}

		VideoInfoListener(TransferActivity transferactivity) {
			super();
			outer = transferactivity;
		}

		final TransferActivity outer;
	}

	static final class EventInfoListener
	  implements JSONApiHelper.StringResponseListener
	{
	  final TransferActivity outer;

	  EventInfoListener(TransferActivity activity)
	  {
	    this.outer = activity;
	  }

	  @Override
	  public final void onResponse(String response)
	  {
	    Logger.log(TransferActivity.TAG, "getEventInfo:" + response);
	    if (response != null)
	    {
	      EventDetail eventDetail = new Gson().fromJson(response, EventDetail.class);
	      // A successful event lookup starts the player without finishing this activity; only a
	      // failed or null reply finishes it.
	      if (eventDetail.getRet() == 0)
	      {
	        Intent intent = new Intent(this.outer, VideoView_Movie.class);
	        intent.putExtra("series_id", eventDetail.getSeries_id());
	        // The event plays by series id alone, with type 3 and action_param 13.
	        intent.putExtra("type", 3);
	        intent.putExtra("action_param", 13L);
	        this.outer.startActivity(intent);
	      }
	      else
	      {
	        this.outer.finish();
	      }
	    }
	    else
	    {
	      this.outer.finish();
	    }
	  }
	}
}

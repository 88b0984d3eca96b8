package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;

final class TransferActivity$2
  implements JSONApiHelper.StringResponseListener
{
  final TransferActivity outer;

  TransferActivity$2(TransferActivity activity)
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
      // ret 0 opens the event's series with type 3.
      if (eventDetail.getRet() == 0)
      {
        Intent intent = new Intent(this.outer, VideoView_Movie.class);
        intent.putExtra("series_id", eventDetail.getSeries_id());
        intent.putExtra("type", 3);
        intent.putExtra("action_param", 13L);
        // This branch does not call finish, so the translucent activity stays on the back stack
        // under the player.
        this.outer.startActivity(intent);
      }
      else
      {
        // A failed lookup or a null response just closes the activity.
        this.outer.finish();
      }
    }
    else
    {
      this.outer.finish();
    }
  }
}

/*
 * Handles the server-time response and stores the local-minus-server clock offset, in seconds, on
 * the activity and its controls.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.text.TextUtils;

import cn.melsadex.android.net.cache.JSONApiHelper;

import org.json.JSONException;
import org.json.JSONObject;

final class VideoView_TV_temp$15 implements JSONApiHelper.StringResponseListener {
   final VideoView_TV_temp activity;

   VideoView_TV_temp$15(VideoView_TV_temp activity) {
      this.activity = activity;
   }

   @Override
   public final void onResponse(String response) {
      if(!TextUtils.isEmpty(response)) {
         try {
            JSONObject object = new JSONObject(response);
            if(object.getInt("ret") == 0) {
               // utc is read as an int and widened to long.
               long serverUtc = object.getInt("utc");
               // difference between local clock and server clock, in seconds
               this.activity.serverTimeDelta = System.currentTimeMillis() / 1000L - serverUtc;
               System.out.println("enw timeDelay: " + this.activity.serverTimeDelta);
               // The controls get the same delta, so both sides share one offset.
               this.activity.controls.setTimeDelta(this.activity.serverTimeDelta);
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }
   }
}

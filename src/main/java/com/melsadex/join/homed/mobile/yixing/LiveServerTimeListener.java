/*
 * Measures how far the device clock is from the server's. The reply's utc seconds are subtracted
 * from the local epoch seconds, and the result is stored on the screen and passed to the media
 * controller.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.text.TextUtils;

import cn.melsadex.android.net.cache.JSONApiHelper;

import org.json.JSONException;
import org.json.JSONObject;

final class LiveServerTimeListener implements JSONApiHelper.StringResponseListener {
    final VideoView_TV tv;

   LiveServerTimeListener(VideoView_TV videoView_TV) {
      this.tv = videoView_TV;
   }

   @Override
   public final void onResponse(String result) {
      if(!TextUtils.isEmpty(result)) {
         try {
            JSONObject api = new JSONObject(result);
            // A non-zero ret keeps the previous offset; malformed JSON is only printed.
            if(api.getInt("ret") == 0) {
               // For example, a local time of 1000 and a utc of 990 give an offset of 10, meaning
               // the device runs ahead.
               long e = api.getInt("utc");
               // difference between local clock and server clock, in seconds
               this.tv.timeOffsetSeconds = System.currentTimeMillis() / 1000L - e;
               System.out.println("enw timeDelay: " + this.tv.timeOffsetSeconds);
               this.tv.mediaController.setTimeDelay(this.tv.timeOffsetSeconds);
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }

      }
   }
}

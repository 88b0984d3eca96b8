/*
 * Schedules a reminder once the order list arrives. The JSON reply is parsed into an
 * OrderListObject, its entries are scanned in order, and the first one whose start lies more than
 * AppConfig.timeoutSeconds past TimeUtil's current time goes to MobileApplication.orderReminder.
 * At most one order is scheduled per response.
 */
package com.melsadex.join.homed.mobile.yixing;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.Iterator;

final class LiveOrderReminderListener implements JSONApiHelper.StringResponseListener {
    final VideoView_TV tv;

   LiveOrderReminderListener(VideoView_TV videoView_TV) {
      this.tv = videoView_TV;
   }

   @Override
   public final void onResponse(String result) {
      if(result != null) {
         Gson gson = (new GsonBuilder()).create();
         OrderListObject orderList = gson.fromJson(result, OrderListObject.class);
         if(orderList.getOrderInfoList() != null) {
            Iterator<OrderListObject.OrderInfo> iterator = orderList.getOrderInfoList().iterator();

            // find the first order that starts far enough in the future
            OrderListObject.OrderInfo info;
            do {
               if(!iterator.hasNext()) {
                  // Running out of entries ends without scheduling anything.
                  return;
               }

               info = iterator.next();
            } while(info.getStart_time() - TimeUtil.nowSeconds() <= AppConfig.timeoutSeconds);

            MobileApplication.orderReminder.schedule(info);
         }
      }

   }
}

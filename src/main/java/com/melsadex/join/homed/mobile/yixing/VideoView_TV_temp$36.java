/*
 * Handles the order-list response by handing MobileApplication.orderManager at most one order, the
 * first whose start lies more than AppConfig.timeoutSeconds ahead of now.
 */
package com.melsadex.join.homed.mobile.yixing;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.Iterator;

final class VideoView_TV_temp$36 implements JSONApiHelper.StringResponseListener {
   final VideoView_TV_temp activity;

   VideoView_TV_temp$36(VideoView_TV_temp activity) {
      this.activity = activity;
   }

   @Override
   public final void onResponse(String response) {
      if(response != null) {
         OrderListObject orderList = new GsonBuilder().create().fromJson(response, OrderListObject.class);
         if(orderList != null && orderList.getOrderInfoList() != null) {
            Iterator<OrderListObject.OrderInfo> iterator = orderList.getOrderInfoList().iterator();

            // only the first order starting later than the threshold is added
            while(iterator.hasNext()) {
               OrderListObject.OrderInfo info = iterator.next();
               // Example: start 1000, now 700 and timeoutSeconds 200 give a gap of 300, which is
               // greater than 200, so the order is added.
               if(info.getStart_time() - TimeUtil.nowSeconds() > AppConfig.timeoutSeconds) {
                  MobileApplication.orderManager.addOrder(info);
                  return;
               }
            }
         }
      }
   }
}

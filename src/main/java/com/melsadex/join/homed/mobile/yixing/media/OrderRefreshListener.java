/*
 * Handles an order-list response by parsing it with Gson and walking the orders in the order
 * returned. The first order whose start is more than AppConfig.timeoutSeconds away is passed to
 * MobileApplication.addOrderReminder, and at most one reminder is added per response. Nothing
 * happens when the response is null, has no list, or has no order far enough ahead.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.Iterator;

final class OrderRefreshListener implements JSONApiHelper.StringResponseListener {
	final EpgListInVideoTVFragment fragment;

	OrderRefreshListener(EpgListInVideoTVFragment epglistinvideotvfragment) {
		fragment = epglistinvideotvfragment;
	}

	@Override
	public final void onResponse(String response) {
		
		if (response != null) {
			Gson gson = (new GsonBuilder()).create();
			OrderListObject list = (OrderListObject) gson.fromJson(response, OrderListObject.class);
			if (list != null && list.getOrderInfoList() != null) {
				Iterator iterator = list.getOrderInfoList().iterator();
				OrderListObject.OrderInfo iinfo;
				// Pick the first order that has not started yet and is outside the lead time
				do {
					if (!iterator.hasNext())
					{
						return;
					}
					
					iinfo = (OrderListObject.OrderInfo) iterator.next();
				} while ((iinfo.getStart_time()-TimeUtil.nowSeconds()) <= AppConfig.timeoutSeconds);
				MobileApplication.instance.addOrderReminder(iinfo);
			}
		}
		
	}
}

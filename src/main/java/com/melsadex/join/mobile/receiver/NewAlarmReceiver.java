/*
 * Handles the app's custom booking-alarm broadcast. When push messages are enabled in preferences,
 * it reads the OrderInfo carried in the intent's "data" bundle and posts a notification whose tap
 * opens VideoView_TV on that channel. A missing OrderInfo shows a toast instead. In either case it
 * then requests the order list from the server, starting at the current time. It hands the first
 * order that starts more than AppConfig.timeoutSeconds ahead to MobileApplication.setOrderAlarm.
 */
package com.melsadex.join.mobile.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.mobile.yixing.VideoView_TV;
import com.melsadex.join.homed.utils.TimeUtils;
import com.melsadex.join.mobile.application.MobileApplication;
import com.qq.mid.R;

public class NewAlarmReceiver extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored entirely, including the order-list request further down.
        if ("android.newalarm.yixing.action".equals(intent.getAction())) {
            System.out.println("newalarm received");
            this.context=context;
            SharedPreferences sp=context.getSharedPreferences(AppConfig.setKeyword, Context.MODE_PRIVATE);
            // A missing preference reads as true, so notifications stay on until the user turns
            // them off; this setting gates only the notification, not the order-list request
            // below.
            boolean pushEnabled=sp.getBoolean("pushmessage",true);
            if(pushEnabled) {
                OrderListObject.OrderInfo orderInfo = null;
                Bundle bundle = intent.getBundleExtra("data");
                if (bundle != null) {
                    // A missing bundle or a missing "orderinfo" key leaves orderInfo null, which
                    // takes the toast branch.
                    orderInfo = (OrderListObject.OrderInfo) bundle.getSerializable("orderinfo");
                }
                if(orderInfo==null){
                    ToastUtil.showToast(context,"预约节目通知栏显示失败");
                    Log.i("NotificationUtils","预约节目通知栏显示失败 预约节目OrderInfo为null");
                }else{
                    NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                    Intent broadcaseIntent = new Intent(context, VideoView_TV.class);
                    broadcaseIntent.putExtra("channelid", orderInfo.getChnl_id());
                    broadcaseIntent.putExtra("type", 1);
                    broadcaseIntent.putExtra("action_param", (long) 7);
                    broadcaseIntent.putExtra("label", "");
                    // NEW_TASK is needed because the activity is started from a receiver context
                    // rather than an activity; CLEAR_TOP closes any activities above an existing
                    // VideoView_TV in its task.
                    broadcaseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Pending intents match on request code plus the intent's component, action
                    // and data, not its extras. With FLAG_UPDATE_CURRENT, a later alarm therefore
                    // overwrites the extras of an earlier VideoView_TV pending intent that used
                    // this same code.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, R.string.app_name, broadcaseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    String nm = TimeUtils.formatTime(orderInfo.getStart_time());
                    String content = "您预定的: " + orderInfo.getEvent_name() + " 即将播放，立即观看?";

                    Notification notification = new Notification.Builder(context)
                            .setContentTitle(context.getResources().getString(R.string.app_name) + "  " + nm)
                            .setContentText(content)
                            .setTicker(context.getResources().getString(R.string.app_name) + "：您预定的节目即将播放")
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(com.melsadex.join.homed.mobile.yixing.R.drawable.ic_app)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .build();

                    // Setting defaults after build adds the system sound and vibration to the
                    // built notification.
                    notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                    // The fixed id 1 makes each booking notification replace the previous one
                    // rather than stacking.
                    manager.notify(1, notification);
                }
            }

            long currentTime=TimeUtils.getCurrentTime();
            // Asks for page 1 with 2 entries from the current time, so at most the next two
            // bookings are considered for the next alarm.
            String url = AppConfig.slaveUrl + "media/event/get_order_list?"+"accesstoken="+ AppConfig.accessToken+"&pageidx=1&pagenum=" + 2+"&starttime=" + currentTime;

            JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate,
                    url,null,
                    new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String response) {

                            // A null response leaves no alarm set by this call.
                            if(response!=null) {
                                Gson gson = new GsonBuilder().create();
                                // An empty or malformed response schedules nothing.
                                OrderListObject orderListObject;
                                try {
                                    orderListObject = gson.fromJson(response, OrderListObject.class);
                                } catch (JsonParseException e) {
                                    Log.i("NewAlarmReceiver", "order list parse failed", e);
                                    return;
                                }
                                if(orderListObject!=null && orderListObject.getOrderInfoList()!=null && orderListObject.getOrderInfoList().size()>0 ) {
                                    // schedule the first order that starts later than the threshold
                                    for (OrderListObject.OrderInfo orderInfo : orderListObject.getOrderInfoList()) {
                                        // Example: with timeoutSeconds 300 and orders starting 120
                                        // and 900 units from now, the first is skipped and the
                                        // second is handed to setOrderAlarm.
                                        long seconds = orderInfo.getStart_time() - TimeUtils.getCurrentTime();
                                            if (seconds > AppConfig.timeoutSeconds) {
                                                MobileApplication.instance.setOrderAlarm(orderInfo);
                                              // The break means at most one order is passed on per
                                              // response.
                                              break;
                                            }
                                      }

                                }
                            }
                        }

                    });
        }
    }
}

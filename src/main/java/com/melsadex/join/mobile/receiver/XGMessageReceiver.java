package com.melsadex.join.mobile.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.UserPrefs;
import com.melsadex.join.homed.mobile.yixing.TransferActivity;
import com.melsadex.join.homed.mobile.yixing.VideoView_TV;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.yixing.news.ReadNewsActivity;
import com.qq.mid.R;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class XGMessageReceiver extends XGPushBaseReceiver {
    /**
     * This is the channel's display name; the channel id is the separate "app_xg_id" literal used
     * in both branches below.
     */
    private static final CharSequence channelName = "app_xg_channel";
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context != null) {
            String text = "";
            // An errorCode of 0 is success; any other value is logged alongside the tag name.
            if (errorCode == 0) {
                text = "\"" + tagName + "\"删除成功";
            } else {
                text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
            }
            Logger.log("XGMessageReceiver", text);
        }
    }       

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Any action type other than 0 or 2 leaves text empty, so an empty line is logged below.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }

        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // isNull is true both for a missing key and for a JSON null, so only a present,
                // non-null id is logged.
                if (!obj.isNull("id")) {
                    String value1 = obj.getString("id");
                    Logger.log("XGMessageReceiver", "get custom value:" + value1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.log("XGMessageReceiver", text);
        new StringBuilder("广播接收到通知被点击:")
                .append(message.toString()).toString();
    }

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        String customString = notifiShowedRlt.getCustomContent();
        Intent intent = null;
        // Non-empty custom content takes the routed path; null or empty content takes the generic
        // path in the else branch.
        if (!TextUtils.isEmpty(customString)) {
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();
                PushPayload notificationObject = gson.fromJson(customString, PushPayload.class);
                // A JSON null body parses to null, and both id and type must be non-empty, or the
                // method returns without posting anything.
                if (notificationObject == null) {
                    Logger.warn("notificationObject is null");
                    return;
                }
                if (TextUtils.isEmpty(notificationObject.pushId) || TextUtils.isEmpty(notificationObject.pushType)) {
                    Logger.warn("id:" + notificationObject.pushId + ";type:" + notificationObject.pushType);
                    return;
                }
                Logger.log("XGMessageReceiver", "isLogin:" + AppConfig.loginState);
                Logger.log("XGMessageReceiver", "UserMessage.LOGIN:" + UserPrefs.getInstance(context).getInt("login"));
                // A negative stored login value sends the tap through a custom-scheme link
                // carrying id and type, leaving routing to whatever activity handles that link;
                // zero or above routes straight to an activity.
                if (UserPrefs.getInstance(context).getInt("login") < 0) {
                    Uri content_url = Uri.parse("yixing://com.melsadex.join.homed.mobile.yixing/play?id=" + notificationObject.pushId + "&type=" + notificationObject.pushType);
                    intent = new Intent(Intent.ACTION_VIEW, content_url);
                } else {
                    Logger.log("type:" + notificationObject.pushType);
                    // Types 2, 98, 4 and 99 all go to TransferActivity with the raw id and type; 1
                    // opens a channel, 21 a subject page and 8 a news article. For example,
                    // {"pushId":"55","pushType":"8"} opens ReadNewsActivity with news_id 55.
                    if (notificationObject.pushType.equals("2") || notificationObject.pushType.equals("98") || notificationObject.pushType.equals("4") || notificationObject.pushType.equals("99")) {
                        intent = new Intent(context, TransferActivity.class);
                        intent.putExtra("id", notificationObject.pushId);
                        intent.putExtra("type", notificationObject.pushType);
                    } else if (notificationObject.pushType.equals("1")) {// if the activity is VideoView_TV
                        intent = new Intent(context, VideoView_TV.class);
                        intent.putExtra("channelid", notificationObject.pushId);
                        intent.putExtra("type", 1);
                        // action_param is passed as a long; this path uses 24, where the booking
                        // alarm receiver uses 7 for the same activity.
                        intent.putExtra("action_param", 24L);
                    } else if (notificationObject.pushType.equals("21")) {// if the activity is SubjectInfoActivity
                        intent = new Intent(context, SubjectInfoActivity.class);
                        intent.putExtra("id", notificationObject.pushId);
                    } else if (notificationObject.pushType.equals("8")) {// if the activity is ReadNewsActivity
                        intent = new Intent(context, ReadNewsActivity.class);
                        intent.putExtra("news_id", notificationObject.pushId);
                    }
                }
                // A push type that matched none of the branches leaves intent null, so nothing is
                // shown.
                if (intent == null) {
                    Logger.warn("intent is null");
                    return;
                }
                // This uses the same request code as the booking alarm, and matching ignores
                // extras. A push to VideoView_TV therefore updates the extras of any existing
                // VideoView_TV pending intent with that code, and the reverse holds too.
                PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                String channelId = "app_xg_id";
                // Notification channels exist only from API 26. Creating the channel on every push
                // is allowed, because the system keeps an existing channel's behaviour settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    channel.enableVibration(false);
                    channel.enableLights(false);
                    manager.createNotificationChannel(channel);
                }
                Notification notification = new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(notifiShowedRlt.getTitle())
                        .setContentText(notifiShowedRlt.getContent())
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(com.melsadex.join.homed.mobile.yixing.R.drawable.ic_app)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .build();
                // On API 26 and above the channel's settings govern sound and vibration in place
                // of these defaults.
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                // The fixed id 0 makes each shown push replace the previous one, while staying
                // separate from id 1 used by booking alarms.
                manager.notify(0, notification);
            } catch (Exception e) {
                Logger.error(e.getMessage());
                e.printStackTrace();
            }
        } else {
            // Without custom content, the tap target is the bare app link when login is negative,
            // or an Intent with no action or component otherwise.
            NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            if (UserPrefs.getInstance(context).getInt("login") < 0) {
                Uri content_url = Uri.parse("yixing://com.melsadex.join.homed.mobile.yixing");
                intent = new Intent(Intent.ACTION_VIEW, content_url);
            } else {
                intent = new Intent();
            }
            String channelId = "app_xg_id";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(false);
                channel.enableLights(false);
                manager.createNotificationChannel(channel);
            }
            // Same request code and update flag as the routed branch, so matching pending intents
            // share extras in the same way.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(notifiShowedRlt.getTitle())
                    .setContentText(notifiShowedRlt.getContent())
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(com.melsadex.join.homed.mobile.yixing.R.drawable.ic_app)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            manager.notify(0, notification);
        }

        new StringBuilder("您有1条新消息, 通知被展示 ， ")
                .append(notifiShowedRlt.toString()).toString();
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // errorCode 0 marks a successful registration, where the token is read from the result;
        // other codes are logged with the failure text.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Logger.log("XGMessageReceiver", text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context != null) {
            String text = "";
            if (errorCode == 0) {
                text = "\"" + tagName + "\"设置成功";
            } else {
                text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
            }
            Logger.log("XGMessageReceiver", text);
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Same custom-content handling as the click callback, but it reads the "key" field instead
        // of "id".
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Logger.log("XGMessageReceiver", "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.log("XGMessageReceiver", text);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context != null) {
            String text = "";
            // An errorCode of 0 means unregistration succeeded; any other code is appended to the
            // failure text.
            if (errorCode == 0) {
                text = "反注册成功";
            } else {
                text = "反注册失败" + errorCode;
            }
            Logger.log("XGMessageReceiver", text);
        }
    }

}

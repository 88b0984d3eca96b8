/*
 * Queues user behaviour reports and posts them to the collect endpoint from a repeating timer.
 * Each report method builds an ActionParams line and stores it in ActionStore; once the queue
 * holds 10 or more rows, flushNow runs the timer tick at once. Each tick either uploads up to ten
 * queued lines joined by newlines or, when the queue is empty, a heartbeat carrying the static
 * ActionParams state, and then schedules itself again. Queued rows are deleted only after the
 * server answers with result 0. reportLaunch or startTimer starts the loop, and release stops it
 * and drops the singleton.
 */
package com.melsadex.join.homed.action;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.AppUtils;
import com.melsadex.join.homed.api.DeviceInfo;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.util.NetworkUtil;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户行为上报服务
 */
public final class UserActionPoster {
    public static UserActionPoster instance;
    /**
     * When false, upload sends nothing, so queued rows stay stored while the timer keeps running.
     */
    public static boolean reportEnabled = true; //是否进行上报

    public Context context;
    private String collectUrl;

    /**
     * Tick period; 60 seconds becomes a 60000 ms delay.
     */
    private static int intervalSeconds = 60;
    /**
     * A no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread needs one and every tick runs on it. Message 1 is the only one handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 定时上报：有缓存记录时上传记录，否则上传心跳
                ActionStore store = ActionStore.getInstance(context);
                List<String> tempList = new ArrayList<String>();
                List<Long> tempIds = new ArrayList<Long>();
                final SQLiteDatabase database = store.database;
                // Only up to 10 cached records are read per tick, and a success response deletes
                // only the rows that were read here.
                Cursor cursor = database.rawQuery("select rowid as _rid, * from records limit 10", null);
                // The records id is an INTEGER PRIMARY KEY, so rowid is that id; these ids later
                // select exactly the rows that were sent.
                while (cursor != null && cursor.moveToNext()) {
                    tempList.add(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                    tempIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("_rid")));
                }

                if (cursor != null)
                    cursor.close();

                // A tick sends either queued records or a heartbeat, never both.
                if (tempList.size() == 0) {
                    System.out.println("tempList is null");
                    ActionParams params = new ActionParams();
                    // The heartbeat goes through startAction, so it produces nothing when
                    // loginState is below 0.
                    params.startAction("0701");
                    // State extras need active, a nonzero mode and a primaryId. Modes 1 and 2 send
                    // I=primaryId, plus I2=secondaryId if it is set. Mode 3 swaps them and adds I3
                    // from tertiaryId: for example, primary a and secondary b give S=3, I=b, I2=a.
                    // Any other nonzero mode sends only S and I.
                    if (ActionParams.active && ActionParams.mode != 0 && !TextUtils.isEmpty(ActionParams.primaryId)) {
                        params.putParam("S", ActionParams.mode + "");

                        if (ActionParams.mode != 3) {
                            params.putParam("I", ActionParams.primaryId);
                        }

                        if ((ActionParams.mode == 1 || ActionParams.mode == 2) && !TextUtils.isEmpty(ActionParams.secondaryId)) {
                            params.putParam("I2", ActionParams.secondaryId);
                        }

                        if (ActionParams.mode == 3) {
                            if (!TextUtils.isEmpty(ActionParams.secondaryId)) {
                                params.putParam("I", ActionParams.secondaryId);
                            }

                            if (!TextUtils.isEmpty(ActionParams.primaryId)) {
                                params.putParam("I2", ActionParams.primaryId);
                            }

                            if (!TextUtils.isEmpty(ActionParams.tertiaryId)) {
                                params.putParam("I3", ActionParams.tertiaryId);
                            }
                        }

                        // For this one brand name, M carries the mode value and is added only when
                        // code is nonzero.
                        if (!TextUtils.isEmpty(AppConfig.brandName) && AppConfig.brandName.equals("tiantuyun")) {
                            if (ActionParams.code != 0) {
                                params.putParam("M", ActionParams.mode + "");
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(AppConfig.brandName) && AppConfig.brandName.equals("tiantuyun")) {
                        // Network types 4, 2, 3 and 5 map to wifi, 2G, 3G and 4G; any other value
                        // adds no N extra.
                        int networkState = NetworkUtil.getNetworkType(context);
                        if (networkState == 4) {
                            params.putParam("N", "wifi");
                        } else if (networkState == 2) {
                            params.putParam("N", "2G");
                        } else if (networkState == 3) {
                            params.putParam("N", "3G");
                        } else if (networkState == 5) {
                            params.putParam("N", "4G");
                        }
                    }

                    // This may be null, in which case upload does nothing.
                    String actionString = params.build();
                    Log.d("HeartBeatAction", "actionString:" + actionString);
                    upload(actionString);
                } else {
                    System.out.println("tempList.size:" + tempList.size());
                    // Records are joined with newlines, and each record already begins with a
                    // newline from build.
                    StringBuilder builder = new StringBuilder();
                    for (String tempString : tempList) {
                        if (builder.length() == 0) {
                            builder.append(tempString);
                        } else {
                            builder.append("\n");
                            builder.append(tempString);
                        }
                    }

                    // Passing the ids lets the response callback delete exactly the rows uploaded
                    // here.
                    upload(builder.toString(), tempIds);
                }

                // Rescheduled after every tick whatever the upload outcome, because upload returns
                // before the response arrives.
                handler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
            }
            super.handleMessage(msg);
        }
    };

    private UserActionPoster(Context context) {
        this.context = context;
        collectUrl = AppConfig.slaveUrl + "collect";
    }

    /**
     * Not synchronized; the application context of the first caller is kept.
     */
    public static UserActionPoster getInstance(Context context) {
        if (instance == null)
            instance = new UserActionPoster(context.getApplicationContext());
        return instance;
    }

    /**
     * Heartbeat path: no ids are passed, so a response never deletes rows.
     */
    private void upload(String commands) {
        upload(commands, null);
    }

    /**
     * Sends only when reporting is enabled and the text is non-empty. The callback deletes the
     * given rows only when the result is non-null with result 0 and ids were passed; otherwise the
     * rows stay queued and the next tick sends them again.
     */
    private void upload(String commands, final List<Long> sentIds) {
        if (reportEnabled && !TextUtils.isEmpty(commands)) {
            ApiManager.getInstance();
            ServiceHelper.ResponseCallback callback = new ServiceHelper.ResponseCallback() {
                @Override
                public void onResponse(boolean success, Object result) {
                    CollectResult collectResult = (CollectResult) result;
                    if (collectResult != null) {
                        if (collectResult.result == 0 && sentIds != null && !sentIds.isEmpty()) { //上传成功
                            ActionStore store = ActionStore.getInstance(context);
                            for (Long id : sentIds) {
                                store.database.delete("records", "rowid = ?", new String[]{String.valueOf(id)});
                            }
                        }
                    }
                }
            };
            // The root URL, JSON serializer and text/html content type are set on the helper
            // before every asynchronous call.
            ServiceHelper helper = ServiceHelper.getHelper();
            helper.setRootUrl(AppConfig.slaveUrl + "collect");
            helper.setSerializerType(ServiceHelper.SerializerType.JSON);
            helper.setContentType("text/html");
            helper.callServiceAsync(BaseApplication.instance, commands, CollectResult.class, callback);
        }
    }

    public static boolean isCreated() {
        return instance != null;
    }

    /**
     * 立即上报
     */
    public void flushNow() {
        // Dropping the pending tick before sending one now restarts the 60 s period from this
        // moment; because each tick reschedules itself, this also starts the loop if it was not
        // running.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    /**
     * 记录搜索行为
     *
     * @param keyword  (可选)
     * @param region   (可选)
     */
    public void reportSearch(String keyword, String source, String region) {
        ActionParams params = new ActionParams();
        params.startAction("0122");
        if (!TextUtils.isEmpty(keyword)) {
            params.putParam("K", keyword);
        }
        params.putParam("A", source);
        if (!TextUtils.isEmpty(region)) {
            params.putParam("R", region);
        }

        String actionString = params.build();
        Log.d("SearchAction", "actionString:" + actionString);

        if (!TextUtils.isEmpty(actionString)) {
            ActionStore store = ActionStore.getInstance(context);
            if (store.addRecord(actionString) >= 10) {
                getInstance(context).flushNow();
            }
        }
    }

    /**
     * 记录播放状态行为
     *
     * @param type     0101直播,
     *                 0102时移，
     *                 0103回看,
     *                 0104点播
     * @param id       正在观看的直播id、时移id、回看id、点播id
     */
    public void reportPlaystate(String type, String id, String status, String protocol) {
        // T is set only for the four listed codes, so any other type gets no T. P, ID and S are
        // always added, with empty values written as 0.
        ActionParams params = new ActionParams();
        params.startAction(type);
        if ("0101".equals(type))
            params.putParam("T", "live");
        if ("0102".equals(type))
            params.putParam("T", "timeshift");
        if ("0104".equals(type))
            params.putParam("T", "demand");
        if ("0103".equals(type))
            params.putParam("T", "lookback");
        params.putParam("P", protocol);
        params.putParam("ID", id);
        params.putParam("S", status);

        String actionString = params.build();
        Log.d("PlaystateAction", "actionString:" + actionString);

        if (!TextUtils.isEmpty(actionString)) {
            ActionStore store = ActionStore.getInstance(context);
            if (store.addRecord(actionString) >= 10) {
                getInstance(context).flushNow();
            }
        }
    }

    /**
     * 记录点播行为
     *
     * @param quality 清晰度，normal 时不上报
     */
    public void reportDemand(String id, String quality, String clarity, String source, String paramA, String status) {
        // R is left out only when quality is exactly normal, so a null quality is still sent as
        // R=0. VC uses farFutureDate for a guest and deviceId otherwise, matching the fifth base
        // value. CL defaults to 0, and PA and S are added only when non-empty.
        ActionParams params = new ActionParams();
        params.startAction("0104");
        params.putParam("T", "demand");
        params.putParam("P", "http");
        params.putParam("ID", id);
        if (AppConfig.loginState == 0 && AppConfig.featureEnabled) {
            params.putParam("VC", AppConfig.farFutureDate);
        } else {
            params.putParam("VC", AppConfig.deviceId + "");
        }
        if (!"normal".equals(quality)) {
            params.putParam("R", quality);
        }
        if (!TextUtils.isEmpty(clarity)) {
            params.putParam("CL", clarity);
        } else {
            params.putParam("CL", "0");
        }
        params.putParam("A", source);
        if (!TextUtils.isEmpty(paramA)) {
            params.putParam("PA", paramA);
        }
        if (!TextUtils.isEmpty(status)) {
            params.putParam("S", status);
        }

        String actionString = params.build();
        Log.d("DemandAction", "actionString:" + actionString);

        if (!TextUtils.isEmpty(actionString)) {
            ActionStore store = ActionStore.getInstance(context);
            if (store.addRecord(actionString) >= 10) {
                getInstance(context).flushNow();
            }
        }
    }

    /**
     * 记录直播行为
     */
    public void reportLive(String protocol, String id, String line, String channelName, String channelNumber,
                           String source, String paramA, String status) {
        // L, NA, NO and A are always added; PA and S are added only when non-empty.
        ActionParams params = new ActionParams();
        params.startAction("0101");
        params.putParam("T", "live");
        params.putParam("P", protocol);
        params.putParam("ID", id);
        if (AppConfig.loginState == 0 && AppConfig.featureEnabled) {
            params.putParam("VC", AppConfig.farFutureDate);
        } else {
            params.putParam("VC", AppConfig.deviceId + "");
        }
        params.putParam("L", line);
        params.putParam("NA", channelName);
        params.putParam("NO", channelNumber);
        params.putParam("A", source);
        if (!TextUtils.isEmpty(paramA))
            params.putParam("PA", paramA);
        if (!TextUtils.isEmpty(status))
            params.putParam("S", status);

        String actionString = params.build();
        Log.d("LiveAction", "actionString:" + actionString);

        if (!TextUtils.isEmpty(actionString)) {
            ActionStore store = ActionStore.getInstance(context);
            if (store.addRecord(actionString) >= 10) {
                getInstance(context).flushNow();
            }
        }
    }

    /**
     * 记录回看行为
     *
     * @param quality           清晰度，normal 时不上报
     */
    public void reportLookback(String id, String quality, String cl, String source,
                               String startTime, String endTime, String paramA, String status, String contentId) {
        // Follows the same rules as reportDemand, plus ST and ET and a CI that defaults to 0 when
        // contentId is empty.
        ActionParams params = new ActionParams();
        params.startAction("0103");
        params.putParam("T", "lookback");
        params.putParam("P", "http");
        params.putParam("ID", id);
        params.putParam("ST", startTime);
        params.putParam("ET", endTime);
        if (AppConfig.loginState == 0 && AppConfig.featureEnabled) {
            params.putParam("VC", AppConfig.farFutureDate);
        } else {
            params.putParam("VC", AppConfig.deviceId + "");
        }

        if (!"normal".equals(quality)) {
            params.putParam("R", quality);
        }
        if (!TextUtils.isEmpty(cl)) {
            params.putParam("CL", cl);
        } else {
            params.putParam("CL", "0");
        }
        if (!TextUtils.isEmpty(contentId)) {
            params.putParam("CI", contentId);
        } else {
            params.putParam("CI", "0");
        }
        params.putParam("A", source);
        if (!TextUtils.isEmpty(paramA)) {
            params.putParam("PA", paramA);
        }
        if (!TextUtils.isEmpty(status))
            params.putParam("S", status);

        String actionString = params.build();
        Log.d("LookbackAction", "actionString:" + actionString);

        if (!TextUtils.isEmpty(actionString)) {
            ActionStore store = ActionStore.getInstance(context);
            if (store.addRecord(actionString) >= 10) {
                getInstance(context).flushNow();
            }
        }
    }

    /**
     * 记录时移行为
     */
    public void reportTimeShift(String protocol, String id, String startTime, String endTime, String line,
                                String channelName, String channelNumber, String source, String paramA, String status) {
        // Uses the same extras as reportLive, plus ST and ET.
        ActionParams params = new ActionParams();
        params.startAction("0102");
        params.putParam("T", "timeshift");
        params.putParam("P", protocol);
        params.putParam("ID", id);
        params.putParam("ST", startTime);
        params.putParam("ET", endTime);
        if (AppConfig.loginState == 0 && AppConfig.featureEnabled) {
            params.putParam("VC", AppConfig.farFutureDate);
        } else {
            params.putParam("VC", AppConfig.deviceId + "");
        }
        params.putParam("L", line);
        params.putParam("NA", channelName);
        params.putParam("NO", channelNumber);
        params.putParam("A", source);
        if (!TextUtils.isEmpty(paramA))
            params.putParam("PA", paramA);
        if (!TextUtils.isEmpty(status))
            params.putParam("S", status);

        String actionString = params.build();
        Log.d("TimeShiftAction", "actionString:" + actionString);

        if (!TextUtils.isEmpty(actionString)) {
            ActionStore store = ActionStore.getInstance(context);
            if (store.addRecord(actionString) >= 10) {
                getInstance(context).flushNow();
            }
        }
    }

    /**
     * Removing first keeps at most one pending tick, so repeated calls do not start parallel
     * loops; the first tick comes after the full interval.
     */
    public void startTimer() {
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
    }

    /**
     * Stops future ticks; a later getInstance creates a new poster whose timer must be started
     * again.
     */
    public void release() {
        handler.removeMessages(1);
        instance = null;
    }

    /**
     * Fills the base values by hand instead of through startAction, so the launch line is built
     * whatever loginState is. The time is whole seconds padded to milliseconds; for example,
     * nowSeconds 1234 gives 1234000.
     */
    public void reportLaunch() {
        ActionParams params = new ActionParams();
        params.addParam("0301");
        params.addParam(TimeUtil.nowSeconds() + "000");
        if (AppConfig.loginState == 0 && AppConfig.featureEnabled) {
            params.addParam("guest_" + DeviceInfo.getDeviceId(BaseApplication.instance));
        } else {
            params.addParam(AppConfig.userId + "");
        }

        params.addParam("");

        if (AppConfig.loginState == 0 && AppConfig.featureEnabled) {
            params.addParam(AppConfig.farFutureDate);
        } else {
            params.addParam(AppConfig.deviceId + "");
        }
        // Manufacturer and model are concatenated with no separator.
        params.putParam("M", Build.MANUFACTURER + Build.MODEL);
        params.putParam("MA", Build.MANUFACTURER);
        params.putParam("H", AppUtils.getCpuInfo());
        params.putParam("S", Build.VERSION.RELEASE);
        params.putParam("A", "V"
                + AppUtils.getVersionName());
        String actionString = params.build();
        Log.d("LaunchAction", "actionString:" + actionString);

        if (!TextUtils.isEmpty(actionString)) {
            ActionStore store = ActionStore.getInstance(context);
            if (store.addRecord(actionString) >= 10) {
                getInstance(context).flushNow();
            }
        }
        // Starts or restarts the tick loop after storing the launch line.
        startTimer();
    }

    /**
     * Read only in the upload callback, where a result of 0 lets the sent rows be deleted.
     */
    class CollectResult implements Serializable {
        /**
         * 0:表示成功
         */
        private int result;
    }

}

/*
 * Builds one report line from five ordered base values and optional key/value extras. Callers fill
 * the base values with startAction or addParam, add extras with putParam, and then call build. The
 * static fields hold process-wide playback state that the heartbeat reads, and reset clears them.
 */
package com.melsadex.join.homed.action;

import android.text.TextUtils;
import android.util.Log;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.DeviceInfo;
import com.melsadex.join.homed.application.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用户行为上报参数
 */
@SuppressWarnings("unused")
public final class ActionParams {
    public static boolean active = false;   //是否在心跳中附带状态参数
    public static int mode = 0; //状态模式，决定 I/I2/I3 的取值

    public static String primaryId = ""; //根据模式确定primaryId的类型。
    public static String secondaryId = "";
    public static String tertiaryId = "";
    /**
     * The heartbeat only checks whether this is zero; when it is nonzero under one brand, an M
     * extra is added.
     */
    public static int code = 0;

    /**
     * Only the size of this list is used: build emits the base part only when exactly five values
     * were added, and the names themselves are never written.
     */
    private static List<String> baseParamNames = Arrays.asList(new String[]{
            "Service",
            "Time",
            "user_id",
            "Region",
            "device_id",
    });

    /**
     * This is a HashMap, so extras come out in hash order, not in the order putParam was called.
     */
    private Map<String, String> extraParams;
    private List<String> baseParams;

    public ActionParams() {
        extraParams = new HashMap<String, String>();
        baseParams = new ArrayList<String>();
    }

    public static void reset() {
        active = false;
        mode = 0;
        primaryId = "";
        secondaryId = "";
        tertiaryId = "";
        code = 0;
    }

    /**
     * Example: base values 0122, 1700, 42, empty, 7 with the extra K=abc give a newline then
     * <?><[0122,1700,42,0,7]><|><(K,abc)>; a second extra would be joined with <&>.
     */
    public String build() {
        String baseStr = null;
        if (baseParams != null && baseParams.size() == baseParamNames.size()) {
            StringBuilder builder = new StringBuilder();
            builder.append("<[");
            for (int i = 0; i < baseParams.size(); i++) {
                // The first value is appended as is, even when empty; later empty or null values
                // become 0.
                if (i == 0) {
                    builder.append(baseParams.get(i));
                } else {
                    builder.append(",");
                    if (!TextUtils.isEmpty(baseParams.get(i))) {
                        builder.append(baseParams.get(i));
                    } else {
                        builder.append("0");
                    }
                }
            }
            builder.append("]>");
            baseStr = builder.toString();
        } else {
            // baseStr stays null here, so build returns null; callers check for an empty result
            // before storing it.
            Log.i("UserActionParam", "baseParaList error");
        }

        String lastString = null;
        if (!TextUtils.isEmpty(baseStr)) {
            StringBuilder builder = new StringBuilder();
            builder.append("\n");
            builder.append("<?>");
            builder.append(baseStr);
            // With no extras, the line ends right after the base block, without the <|> separator.
            if (extraParams != null && extraParams.size() > 0) {
                builder.append("<|>");

                Iterator iterator = extraParams.entrySet().iterator();
                boolean firstFlag = true;
                while (iterator.hasNext()) {
                    if (firstFlag) {
                        firstFlag = false;
                    } else {
                        builder.append("<&>");
                    }
                    Map.Entry<String, String> entry = (Map.Entry) iterator.next();
                    builder.append("<(");
                    builder.append(entry.getKey());
                    builder.append(",");
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        builder.append(entry.getValue());
                    } else {
                        builder.append("0");
                    }
                    builder.append(")>");
                }
                lastString = builder.toString();
            } else {
                lastString = builder.toString();
            }
        }

        return lastString;
    }

    /**
     * Adds all five base values only when loginState is at least 0; otherwise nothing is added and
     * build returns null. For a guest (loginState 0 with featureEnabled), the user value is guest_
     * plus the device id and the fifth value is farFutureDate instead of deviceId. The fourth
     * value is always empty, so it is written as 0.
     */
    public void startAction(String serviceCode) {
        if (AppConfig.loginState >= 0) {
            addParam(serviceCode);
            Calendar calendar = Calendar.getInstance();
            addParam(calendar.getTimeInMillis() + "");
            if (AppConfig.loginState == 0 && AppConfig.featureEnabled) {
                addParam("guest_" + DeviceInfo.getDeviceId(BaseApplication.instance));
            } else {
                addParam(AppConfig.userId + "");
            }
            addParam("");
            if (AppConfig.loginState == 0 && AppConfig.featureEnabled) {
                addParam(AppConfig.farFutureDate);
            } else {
                addParam(AppConfig.deviceId + "");
            }
        }
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    public void putParam(String key, String value) {
        extraParams.put(key, value);
    }

    /**
     * Appends in order; adding past five values, for example after startAction, makes build return
     * null.
     */
    public void addParam(String value) {
        baseParams.add(value);
    }
}

/*
 * Stand-in for com.iflytek.cloud.SpeechUtility of the iFlytek MSC speech SDK, which is not served.
 * Written from the app's callers, which create it once with their app id before recognizing.
 * There is no speech engine in this build, so there is nothing to set up.
 */
package com.iflytek.cloud;

import android.content.Context;

/** The speech SDK's set-up for one app id ("appid=..."). */
public class SpeechUtility {

    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        // Ignores params, unlike the SDK, which sets itself up with that app id.
        return new SpeechUtility();
    }
}

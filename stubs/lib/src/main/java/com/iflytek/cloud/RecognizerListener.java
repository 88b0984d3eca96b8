/*
 * Stand-in for com.iflytek.cloud.RecognizerListener of the iFlytek MSC speech SDK, which is not
 * served. Written from the app's listener.
 */
package com.iflytek.cloud;

import android.os.Bundle;

/** Hears one recognition session. */
public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    /** A piece of the result; isLast marks the final one. */
    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}

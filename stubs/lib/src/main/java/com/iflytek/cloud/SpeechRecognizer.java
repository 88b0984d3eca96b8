/*
 * Stand-in for com.iflytek.cloud.SpeechRecognizer of the iFlytek MSC speech SDK, which is not
 * served. There is no speech engine in this build: the recognizer keeps its parameters, but
 * startListening reports "speech component not installed" to the listener and returns that
 * error code.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Speech-to-text for one context. */
public class SpeechRecognizer {

    /** The speech component is not installed. */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;

    private final Map<String, String> parameters = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(ERROR_COMPONENT_NOT_INSTALLED);
        }
        return recognizer;
    }

    /** Sets one engine parameter; a null value removes it. */
    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /** Starts a session; returns 0 when it started, else an error code (then also given to the listener). */
    public int startListening(RecognizerListener listener) {
        listener.onError(new SpeechError(ERROR_COMPONENT_NOT_INSTALLED, "语音组件未安装"));
        return ERROR_COMPONENT_NOT_INSTALLED;
    }

    /** Ends the session; with no engine no session is running. */
    public void stopListening() {
    }
}

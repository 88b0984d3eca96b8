/*
 * Stand-in for com.iflytek.cloud.SpeechRecognizer of the iFlytek MSC speech SDK, which is not
 * served. There is no speech engine in this build: the recognizer keeps its parameters, but
 * startListening reports "speech component not installed" to the listener and returns that
 * error code, unless words were given to hear(): then the session hands them to the listener
 * as one dictation result and ends, as the engine does when the speaker stops.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Speech-to-text for one context. */
public class SpeechRecognizer {

    /** The speech component is not installed. */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;

    private final Map<String, String> parameters = new HashMap<String, String>();

    /** What the microphone hears in the next session; null: nothing to hear. */
    private static String heard;

    /** The words the next session hears (an empty string: speech with no words in it). */
    public static void hear(String words) {
        heard = words;
    }

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            // Always 21001 here; the SDK reports 0 once its engine has started.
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
    public int startListening(final RecognizerListener listener) {
        if (heard != null) {
            final String words = heard;
            heard = null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onBeginOfSpeech();
                    try {
                        JSONObject word = new JSONObject().put("w", words);
                        listener.onResult(new RecognizerResult(new JSONObject().put("sn", 1).put("ls", true)
                                .put("ws", new JSONArray().put(new JSONObject().put("cw",
                                        new JSONArray().put(word)))).toString()), true);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    listener.onEndOfSpeech();
                }
            });
            return 0;
        }
        listener.onError(new SpeechError(ERROR_COMPONENT_NOT_INSTALLED, "语音组件未安装"));
        return ERROR_COMPONENT_NOT_INSTALLED;
    }

    /** Ends the session; with no engine no session is running. */
    public void stopListening() {
    }
}

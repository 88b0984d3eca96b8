package com.melsadex.join.homed.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the recognized words out of a dictation result of the speech SDK. A result looks like
 * {"sn":1,"ls":false,"ws":[{"bg":0,"cw":[{"w":"今天","sc":0}]},{"cw":[{"w":"天气"}]}]}: each "ws"
 * entry is one word slot whose first candidate "cw[0].w" is the best guess.
 */
public final class SpeechResultParser {

    private SpeechResultParser() {
    }

    /**
     * The best candidates of all word slots joined in order; an empty string when the text is not
     * a result of that shape.
     */
    public static String extractText(String json) {
        StringBuilder text = new StringBuilder();
        if (json == null) {
            return "";
        }
        try {
            // A text that is not JSON throws and ends in the catch below. A missing "ws" gives
            // null.
            JSONArray words = new JSONObject(json).optJSONArray("ws");
            if (words == null) {
                return "";
            }
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).optJSONArray("cw");
                // A slot with no candidates adds nothing.
                if (candidates != null && candidates.length() > 0) {
                    // A candidate without "w" adds "". The example result in the class comment
                    // gives "今天天气".
                    text.append(candidates.getJSONObject(0).optString("w"));
                }
            }
        } catch (JSONException e) {
            // A failure partway through returns the words gathered before it, not an empty string.
            e.printStackTrace();
        }
        return text.toString();
    }
}

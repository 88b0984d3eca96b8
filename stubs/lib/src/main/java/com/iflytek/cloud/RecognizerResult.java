/*
 * Stand-in for com.iflytek.cloud.RecognizerResult of the iFlytek MSC speech SDK, which is not
 * served. Written from the app's recognizer listener, which parses its JSON text.
 */
package com.iflytek.cloud;

/** One piece of recognized speech, as the engine's JSON text. */
public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}

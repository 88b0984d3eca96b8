/*
 * Stand-in for com.iflytek.cloud.SpeechError of the iFlytek MSC speech SDK, which is not served.
 * Written from the app's recognizer listener, which reads the code and the description.
 */
package com.iflytek.cloud;

/** Why recognition failed; code 10114 is a network time-out. */
public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The description, followed by the error code when withCode is set. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + "（错误码:" + errorCode + "）" : getMessage();
    }
}

/*
 * Stand-in for com.iflytek.cloud.InitListener of the iFlytek MSC speech SDK, which is not served.
 * It is the type of createRecognizer's second argument, which the app passes as null.
 */
package com.iflytek.cloud;

/** Told when a recognizer engine has started (code 0) or failed to. */
public interface InitListener {
    void onInit(int code);
}

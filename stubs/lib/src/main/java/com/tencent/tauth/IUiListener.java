/*
 * Stand-in for com.tencent.tauth.IUiListener of the QQ Connect (Tencent Open) SDK, which is not
 * served. Written from the app's listeners.
 */
package com.tencent.tauth;

/** Hears how a QQ login, share or API request ended. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

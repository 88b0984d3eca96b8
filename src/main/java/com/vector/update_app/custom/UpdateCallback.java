/*
 * Declares two callbacks: onCancel, and onFinish, which takes a status and a result string.
 */
package com.vector.update_app.custom;

public interface UpdateCallback {

    /**
     * 取消回调
     */
    void onCancel();

    /**
     * 完成回调
     */
    void onFinish(String status, String result);
}

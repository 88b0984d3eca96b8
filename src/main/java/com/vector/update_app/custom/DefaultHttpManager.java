/*
 * Adapts HttpClient and FileDownloader to the HttpManager interface. GET and POST results are
 * passed to HttpManager.Callback, and a download reports its start, progress, finished file or
 * error to HttpManager.FileCallback. Request errors reach the caller as text built by
 * HttpClient.getErrorMessage, never as the exception object. No state is kept between calls; each
 * call makes its own callback object.
 */
package com.vector.update_app.custom;

import android.os.Handler;

import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

/*
 *
 * HttpManager 的默认实现，提供：
 * 异步get请求
 * 异步post请求
 * 异步下载文件功能
 *
 */

public class DefaultHttpManager implements HttpManager {

    /**
     * Only the GET path logs the response body before passing it on. On failure, callback.onError
     * receives the text from HttpClient.getErrorMessage, not the exception itself.
     */
    @Override
    public void asyncGet(String url, Map<String, String> params, final HttpManager.Callback callback) {
        HttpClient.httpGet(url, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                HttpClient.logMessage(result);
                //成功回调
                callback.onResponse(result);
            }

            @Override
            public void onError(Exception e) {
                //失败回调
                callback.onError(HttpClient.getErrorMessage(e));
            }
        });

    }

    /**
     * Sends params through HttpClient.httpPost and passes the result string on unchanged. A
     * failure becomes a message the same way as in asyncGet.
     */
    @Override
    public void asyncPost(String url, Map<String, String> params, final HttpManager.Callback callback) {
        HttpClient.httpPost(url, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                //成功回调
                callback.onResponse(result);
            }

            @Override
            public void onError(Exception e) {
                //失败回调
                callback.onError(HttpClient.getErrorMessage(e));
            }
        });
    }

    /**
     * Saves the download to fileName inside path. Each FileDownloader event goes to one
     * FileCallback method: onStart becomes onBefore, onSuccess becomes onResponse, and progress
     * and error pass through as they are.
     */
    @Override
    public void download(String url, String path, String fileName, final HttpManager.FileCallback callback) {
        File apkCacheDir = new File(path);
        // The target directory must exist before the File for the download is built inside it.
        // mkdirs also creates any missing parent directories.
        if (!apkCacheDir.exists()) {
            apkCacheDir.mkdirs();
        }
        final File apkFile = new File(apkCacheDir, fileName);
        // new Handler() binds to the Looper of the calling thread and throws if that thread has
        // none. So download must be called from a thread with a Looper, such as the main thread.
        FileDownloader.getInstance().download(url, apkFile, new Handler(), new FileDownloader.DownloadCallback() {
            @Override
            public void onStart() {
                //开始下载
                callback.onBefore();
            }

            @Override
            public void onProgress(float progress, long totalSize) {
                //下载中
                callback.onProgress(progress, totalSize);
            }

            @Override
            public void onSuccess(File file) {
                //下载完成
                callback.onResponse(file);
            }

            @Override
            public void onError(String error) {
                //下载失败
                callback.onError(error);
            }
        });
    }

}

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
     * Only the GET path logs the response body before passing it on. On failure, callback.b
     * receives the text from HttpClient.getErrorMessage, not the exception itself.
     */
    @Override
    public void asyncGet(String url, Map<String, String> params, final HttpManager.a callback) {
        HttpClient.httpGet(url, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                HttpClient.logMessage(result);
                //成功回调
                callback.a(result);
            }

            @Override
            public void onError(Exception e) {
                //失败回调
                callback.b(HttpClient.getErrorMessage(e));
            }
        });

    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final HttpManager.a callback) {
        HttpClient.httpPost(url, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                //成功回调
                callback.a(result);
            }

            @Override
            public void onError(Exception e) {
                //失败回调
                callback.b(HttpClient.getErrorMessage(e));
            }
        });
    }

    @Override
    public void download(String url, String path, String fileName, final HttpManager.b callback) {
        File apkCacheDir = new File(path);
        // The mkdirs result is not checked, so the download is started even if the directory could
        // not be created.
        if (!apkCacheDir.exists()) {
            apkCacheDir.mkdirs();
        }
        final File apkFile = new File(apkCacheDir, fileName);
        // new Handler() binds to the calling thread's looper, so this method must be called from a
        // thread that has one, such as the main thread.
        FileDownloader.getInstance().download(url, apkFile, new Handler(), new FileDownloader.DownloadCallback() {
            @Override
            public void onStart() {
                //开始下载
                callback.a();
            }

            @Override
            public void onProgress(float progress, long totalSize) {
                //下载中
                callback.a(progress, totalSize);
            }

            @Override
            public void onSuccess(File file) {
                //下载完成
                callback.a(file);
            }

            @Override
            public void onError(String error) {
                //下载失败
                callback.a(error);
            }
        });
    }

}

/*
 * Stand-in for com.thin.downloadmanager.DownloadStatusListener of ThinDownloadManager
 * (smanikandan14), which is not served. Written from the app's listeners (DownloadTaskManager,
 * VideoDownloadManager).
 */
package com.thin.downloadmanager;

/** Told about one download request, on the main thread. */
public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    /** errorCode is one of the ThinDownloadManager.ERROR_ codes, or an HTTP status code. */
    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}

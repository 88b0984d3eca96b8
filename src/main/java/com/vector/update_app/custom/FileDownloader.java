/*
 * Fetches a URL with HttpURLConnection on a new thread per call, writes the body straight into the
 * target file, and posts every callback through the given Handler. onStart is posted before the
 * thread starts, so it is queued ahead of any progress, success or error callback. A non-200
 * status or an IOException ends the download with one onError and no onSuccess. The connection is
 * disconnected on every path. The singleton holds no state, so parallel downloads share only the
 * instance.
 */
package com.vector.update_app.custom;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on its own thread and reports on the given handler's thread: start, the
 * progress as a fraction 0.00 - 1.00 of the total size, then the finished file or an error text.
 */
public final class FileDownloader {

    public interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long totalSize);

        void onSuccess(File file);

        void onError(String error);
    }

    private static FileDownloader instance;

    private FileDownloader() {
    }

    public static synchronized FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void download(final String url, final File file, final Handler handler, final DownloadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);//设置超时
                    conn.setReadTimeout(10000);//设置超时
                    conn.setRequestMethod("GET");
                    conn.connect();
                    // Any status other than 200 is reported as HttpClient's error text for that
                    // code; the file has not been opened yet, so it is left untouched.
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        postError(handler, callback, HttpClient.getHttpErrorMessage(code));
                        return;
                    }
                    // getContentLength gives -1 when the server sends no length, so totalSize is
                    // then not positive and only start and success are reported, with no progress.
                    final long totalSize = conn.getContentLength();
                    InputStream input = new BufferedInputStream(conn.getInputStream());
                    OutputStream output = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int count;
                        while ((count = input.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                            done += count;
                            if (totalSize > 0) {
                                // one report per whole percent, so the handler is not flooded
                                int percent = (int) (done * 100 / totalSize);
                                // If every read fills the 8192-byte buffer of a 10,000,000-byte
                                // file, read 1 reports 0.0008192 because percent 0 differs from
                                // -1. Reads 2 to 12 stay at 0% and are skipped, and read 13
                                // (106,496 bytes) reaches 1% and reports again. Each report
                                // carries the exact fraction, not the whole percent.
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    final float progress = done / (float) totalSize;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onProgress(progress, totalSize);
                                        }
                                    });
                                }
                            }
                        }
                        output.flush();
                    } finally {
                        // Both streams are closed even when a read or write throws, before the
                        // outer catch reports the error; onSuccess is posted only after both
                        // closed without an exception.
                        output.close();
                        input.close();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    // Any IOException, such as a 10-second connect or read timeout, a broken
                    // stream or a failed file write, is logged and turned into a single onError
                    // text.
                    HttpClient.logException(e);
                    postError(handler, callback, HttpClient.getErrorMessage(e));
                } finally {
                    // Also runs on the early return for a bad status.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Error texts go through the handler like every other callback, so onError also runs on the
     * handler's thread.
     */
    private static void postError(Handler handler, final DownloadCallback callback, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}

/*
 * Stand-in for com.thin.downloadmanager.ThinDownloadManager (smanikandan14), which is not
 * served. Written from the app's callers (DownloadTaskManager, VideoDownloadManager): add a
 * request and get its id, cancel by id, and hear back through the request's listener.
 */
package com.thin.downloadmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads each added request over HTTP(S) on a pool of background threads and reports
 * progress, completion and failure to the request's listener on the main thread. A destination
 * file that already holds part of the download is continued with a range request when the
 * server supports it. A cancelled request is reported as failed with
 * {@link #ERROR_DOWNLOAD_CANCELLED} and its partial file is kept.
 */
public class ThinDownloadManager {

    /** The destination could not be written. */
    public static final int ERROR_FILE_ERROR = 1001;
    /** The connection failed or broke off. */
    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    /** The request was cancelled. */
    public static final int ERROR_DOWNLOAD_CANCELLED = 1008;

    private static final int DEFAULT_THREAD_POOL_SIZE = 3;
    private static final int BUFFER_SIZE = 8192;
    private static final int TIMEOUT_MS = 20000;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<Integer, DownloadRequest>();

    public ThinDownloadManager(Context context) {
        this(context, DEFAULT_THREAD_POOL_SIZE);
    }

    public ThinDownloadManager(Context context, int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    /** Queues the request; the returned id (never 0) names it in callbacks and in cancel. */
    public int add(final DownloadRequest request) {
        final int id = nextId.getAndIncrement();
        request.downloadId = id;
        requests.put(id, request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(request);
                } finally {
                    requests.remove(id);
                }
            }
        });
        return id;
    }

    /** Stops the request with that id, whether it is still queued or running. */
    public void cancel(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            request.cancelled = true;
        }
    }

    private void download(DownloadRequest request) {
        if (request.cancelled) {
            postFailed(request, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
            return;
        }
        if (request.getDestinationURI() == null || request.getDestinationURI().getPath() == null) {
            postFailed(request, ERROR_FILE_ERROR, "No destination file");
            return;
        }
        File file = new File(request.getDestinationURI().getPath());
        long existing = file.length();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int status = connection.getResponseCode();
            boolean append;
            if (status == HttpURLConnection.HTTP_PARTIAL && existing > 0) {
                append = true;
            } else if (status == HttpURLConnection.HTTP_OK) {
                append = false;
                existing = 0;
            } else {
                postFailed(request, status, "HTTP " + status + " " + connection.getResponseMessage());
                return;
            }
            long length = connection.getContentLength();
            // 0 stands for a length the server did not give.
            long total = length < 0 ? 0 : existing + length;
            transfer(request, connection.getInputStream(), file, append, existing, total);
        } catch (IOException e) {
            if (request.cancelled) {
                postFailed(request, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
            } else {
                postFailed(request, ERROR_HTTP_DATA_ERROR, String.valueOf(e.getMessage()));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void transfer(DownloadRequest request, InputStream in, File file, boolean append,
            long downloaded, long total) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            postFailed(request, ERROR_FILE_ERROR, "Cannot create " + dir);
            return;
        }
        OutputStream out;
        try {
            out = new FileOutputStream(file, append);
        } catch (IOException e) {
            postFailed(request, ERROR_FILE_ERROR, String.valueOf(e.getMessage()));
            return;
        }
        int lastProgress = -1;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (request.cancelled) {
                    postFailed(request, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
                    return;
                }
                out.write(buffer, 0, n);
                downloaded += n;
                // Reported once for each whole percent; without a known length, on every read.
                int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
                if (progress != lastProgress || total <= 0) {
                    lastProgress = progress;
                    postProgress(request, total, downloaded, progress);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        if (request.cancelled) {
            postFailed(request, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
        } else {
            postComplete(request);
        }
    }

    private void postProgress(final DownloadRequest request, final long total, final long downloaded,
            final int progress) {
        final DownloadStatusListener listener = request.getDownloadListener();
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(request.downloadId, total, downloaded, progress);
            }
        });
    }

    private void postComplete(final DownloadRequest request) {
        final DownloadStatusListener listener = request.getDownloadListener();
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadComplete(request.downloadId);
            }
        });
    }

    private void postFailed(final DownloadRequest request, final int errorCode, final String message) {
        final DownloadStatusListener listener = request.getDownloadListener();
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed(request.downloadId, errorCode, message);
            }
        });
    }
}

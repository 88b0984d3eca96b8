/*
 * Stand-in for com.thin.downloadmanager.DownloadRequest of ThinDownloadManager (smanikandan14),
 * which is not served. Written from the app's callers: a source URI, a destination file URI and
 * a status listener, set in a chain.
 */
package com.thin.downloadmanager;

import android.net.Uri;

/** What to download, where to, and whom to tell. */
public class DownloadRequest {

    private final Uri uri;
    private Uri destinationUri;
    private DownloadStatusListener listener;
    int downloadId;
    volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("uri");
        }
        this.uri = uri;
    }

    /** A file URI; the download is written there, continuing a partial file already present. */
    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    Uri getUri() {
        return uri;
    }

    Uri getDestinationURI() {
        return destinationUri;
    }

    DownloadStatusListener getDownloadListener() {
        return listener;
    }
}

/*
 * Stand-in for com.vector.update_app.HttpManager of the update-app library (Vector), which is not
 * served. Written from the app's implementation (custom/DefaultHttpManager) and its users.
 */
package com.vector.update_app;

import java.io.File;
import java.util.Map;

/** The network access the updater needs: the update check and the APK download. */
public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callback);

    void asyncPost(String url, Map<String, String> params, Callback callback);

    /** Downloads url into the file fileName in the folder path. */
    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        void onBefore();

        void onProgress(float progress, long total);

        void onResponse(File file);

        void onError(String error);
    }
}

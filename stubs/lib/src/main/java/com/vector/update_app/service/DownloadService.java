/*
 * Stand-in for com.vector.update_app.service.DownloadService of the update-app library (Vector),
 * which is not served. Written from the app's code in com.vector.update_app.custom, which binds
 * it, starts an APK download through its binder and follows it with a DownloadCallback. The
 * manifest must declare this service.
 */
package com.vector.update_app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.vector.update_app.HttpManager;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;

/**
 * Downloads an update's APK through the bean's HttpManager, showing the progress in a
 * notification unless the bean turns that off, and reports to a DownloadCallback. When the
 * callback takes the finished file (onFinish returns true) and does not install it itself
 * (onInstallAppAndAppOnForeground returns false), the service opens the installer.
 */
public class DownloadService extends Service {

    /** Whether a download is running. */
    public static boolean isRunning = false;

    private static final int NOTIFY_ID = 0x5e1;

    private final DownloadBinder binder = new DownloadBinder();
    private boolean dismissNotificationProgress;
    private boolean stopped;

    /** Starts the service and binds conn to it. */
    public static void bindService(Context context, ServiceConnection conn) {
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        isRunning = true;
    }

    /** Told about one download. */
    public interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long totalSize);

        void setMax(long totalSize);

        /** The APK is downloaded; true takes it on to installing. */
        boolean onFinish(File file);

        void onError(String msg);

        /** Installs the finished APK while the app is in front; false leaves that to the service. */
        boolean onInstallAppAndAppOnForeground(File file);
    }

    public class DownloadBinder extends Binder {

        public void start(UpdateAppBean updateApp, DownloadCallback callback) {
            startDownload(updateApp, callback);
        }

        /** Stops reporting the running download, closes the service and reports msg as an error. */
        public void stop(String msg) {
            stopDownload(msg);
        }

        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    /** Ends the service and removes its notification. */
    public void close() {
        stopped = true;
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFY_ID);
        }
        isRunning = false;
        stopSelf();
    }

    private DownloadCallback current;

    private void startDownload(UpdateAppBean updateApp, final DownloadCallback callback) {
        stopped = false;
        current = callback;
        dismissNotificationProgress = updateApp.isDismissNotificationProgress();
        HttpManager httpManager = updateApp.getHttpManager();
        if (httpManager == null || updateApp.getApkFileUrl() == null) {
            callback.onError("no download address");
            close();
            return;
        }
        final File target = AppUpdateUtils.getAppFile(updateApp);
        httpManager.download(updateApp.getApkFileUrl(), updateApp.getTargetPath(), target.getName(), new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                if (stopped) {
                    return;
                }
                notifyProgress(0);
                callback.onStart();
            }

            @Override
            public void onProgress(float progress, long total) {
                if (stopped) {
                    return;
                }
                notifyProgress(Math.round(progress * 100));
                callback.setMax(total);
                callback.onProgress(progress, total);
            }

            @Override
            public void onResponse(File file) {
                if (stopped) {
                    return;
                }
                if (callback.onFinish(file) && !callback.onInstallAppAndAppOnForeground(file)) {
                    AppUpdateUtils.installApp(DownloadService.this, file);
                }
                close();
            }

            @Override
            public void onError(String error) {
                if (stopped) {
                    return;
                }
                callback.onError(error);
                close();
            }
        });
    }

    private void stopDownload(String msg) {
        if (current != null && !stopped) {
            current.onError(msg);
        }
        close();
    }

    private void notifyProgress(int percent) {
        if (dismissNotificationProgress) {
            return;
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(AppUpdateUtils.getAppName(this))
                .setContentText(percent + "%")
                .setProgress(100, percent, false)
                .setOngoing(true)
                .build();
        nm.notify(NOTIFY_ID, notification);
    }
}

/*
 * Checks for and downloads app updates through the update_app library. setAppInfo and
 * setThemeColor store static settings. checkUpdate and checkUpdateNoDialog read those settings,
 * build an UpdateAppManager, request the update data and turn the JSON response into an
 * UpdateAppBean. checkUpdate then hands a reported new version to the library's dialog.
 * checkUpdateNoDialog only reports the result to the caller's UpdateCallback. downloadApk starts a
 * download for a given URL with no version check, and every path shares getApkSavePath for the
 * target directory and HttpClient for logging.
 */
package com.vector.update_app.custom;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateDialogFragment;
import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.listener.ExceptionHandlerHelper;
import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;
import java.util.Locale;

public final class AppUpdater {

    /**
     * Passed unchanged as the update URL by both check methods, so it is empty until setAppInfo is
     * called.
     */
    private static String appKey = "";

    /**
     * Package-private and never null after setAppInfo; parseJson compares it with each app_store
     * entry's store_name to choose which entry describes the update.
     */
    static String storeName = "";

    /**
     * Only checkUpdate passes this to the builder; -1 is whatever the library makes of an unset
     * color.
     */
    private static int themeColor = -1;

    /**
     * 获取APK的保存路径
     */
    private static String getApkSavePath(Context context) {
        String savePath = "";
        String cachePath = "";
        // The external cache directory is preferred when external storage is mounted or built in.
        // If that lookup fails or yields an empty path, the public Download directory is used
        // instead. With no usable external storage, the internal cache directory is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable()) {
            try {
                // getExternalCacheDir may return null, in which case getAbsolutePath throws and
                // the catch leaves cachePath empty, so the Download fallback below runs.
                File externalStorage = context.getExternalCacheDir();
                cachePath = externalStorage.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(cachePath)) {
                cachePath = Environment.getExternalStoragePublicDirectory("Download").getAbsolutePath();
            }
            savePath = cachePath;
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
            savePath = cachePath;
        }
        HttpClient.logMessage("download apk save path:" + savePath);
        return savePath;
    }


    /**
     * The flag is static, so this silences logMessage and logException for every caller from now
     * on.
     */
    public static void disableLogging() {
        HttpClient.debugLogEnabled = false;
    }

    public static void setThemeColor(int color) {
        themeColor = color;
    }

    /**
     * Must run before a check, since both check methods read appKey and storeName when called
     * rather than when the response arrives.
     */
    public static void setAppInfo(String appKey, String storeName) {
        AppUpdater.appKey = appKey;
        AppUpdater.storeName = storeName;

        // A null store name becomes empty, which makes parseJson skip the name match and take the
        // last app_store entry.
        if (null == AppUpdater.storeName) {
            AppUpdater.storeName = "";
        }
    }

    public static void checkUpdate(final Activity activity, final UpdateCallback callback) {
        // With both flags false, hasNewApp goes straight to manager.showDialogFragment whenever
        // the library reports a new version.
        final boolean silent = false;
        final boolean autoDownload = false;

        final String finalAppKey = appKey;
        UpdateAppManager.Builder builder = new UpdateAppManager.Builder();
        builder.setActivity(activity);
        builder.setThemeColor(themeColor);
        builder.setUpdateUrl(finalAppKey);
        builder.setHttpManager(new DefaultHttpManager());
        builder.setIgnoreDefParams(true);
        builder.hideDialogOnDownloading();
        builder.showIgnoreVersion();

        // Re-registered on every call; library exceptions are only printed and logged here, not
        // passed to the caller's callback.
        ExceptionHandlerHelper.init(new ExceptionHandler() {
            @Override
            public void onException(Exception e) {
                HttpClient.logException(e);
                HttpClient.logMessage("handleException:" + e.getMessage());
            }
        });
        final UpdateAppManager manager = builder.build();
        com.vector.update_app.UpdateCallback adTimer = new com.vector.update_app.UpdateCallback() {
            @Override
            protected UpdateAppBean parseJson(String response) {

                // If Gson yields no object, the empty UpdateAppBean below is returned unchanged.
                HomedUpdateInfo updateInfo = new GsonBuilder().serializeNulls().create().fromJson(response, HomedUpdateInfo.class);
                UpdateAppBean updateApp = new UpdateAppBean();
                if (null != updateInfo) {

                    //本次更新APP的商店对应版本
                    HomedUpdateInfo.StoreVersion currentStorVersion = null;
                    // Picks the entry whose store_name equals storeName, falling back to the last
                    // entry when no name is set or none matches. For example, entries [A, B, C]
                    // with storeName "B" give B, while "X" gives C. An absent or empty list leaves
                    // it null, so the bean stays empty.
                    if (updateInfo.app_store != null
                            && updateInfo.app_store.size() > 0) {
                        if (!TextUtils.isEmpty(storeName)) {
                            for (HomedUpdateInfo.StoreVersion version : updateInfo.app_store) {
                                if (storeName.equals(version.store_name)) {
                                    currentStorVersion = version;
                                    break;
                                }
                            }
                        }

                        if (currentStorVersion == null) {
                            currentStorVersion = updateInfo.app_store.get(updateInfo.app_store.size() - 1);
                        }
                    }

                    if (currentStorVersion != null) {
                        PackageInfo packageInfo = AppUpdateUtils.getPackageInfo(activity);
                        // Without package info the installed code counts as 0, so any positive
                        // remote version_code is treated as newer.
                        int currentVersionCode = packageInfo != null ? packageInfo.versionCode : 0;

                        // Marks the update as forced when the installed code is below
                        // min_version.version_code. For example, installed 5 with minimum 6 gives
                        // true; with no min_version it stays false.
                        boolean constraint = false;
                        if (null != updateInfo.min_version) {
                            constraint = currentVersionCode < updateInfo.min_version.version_code;
                        }

                        // The bean takes "Yes"/"No" as text: installed 5 with store code 7 gives
                        // "Yes", while equal codes give "No".
                        String isUpdate = currentVersionCode < currentStorVersion.version_code ? "Yes" : "No";
                        HttpClient.logMessage(String.format(Locale.getDefault(),
                                "currentVersionCode:%s,update:%s,constraint:%s", currentVersionCode, isUpdate, constraint));

                        // Numbers each update_content item and puts each on its own line. For
                        // example, ["a", "b"] becomes "1、a；\n2、b；", and a null list leaves the log
                        // empty.
                        StringBuilder content = new StringBuilder();
                        if (null != updateInfo.update_content) {
                            int size = updateInfo.update_content.size();
                            for (int i = 0; i < size; i++) {
                                if (i > 0) {
                                    content.append("\n");
                                }
                                content.append(i + 1).append("、").append(updateInfo.update_content.get(i)).append("；");
                            }
                        }

                        updateApp.setNewMd5(updateInfo.new_md5);
                        updateApp.setConstraint(constraint);
                        updateApp.setUpdateLog(content.toString());
                        updateApp.setApkFileUrl(currentStorVersion.url);
                        // The displayed version is major.minor, so major 2 and minor 3 give "2.3";
                        // version_code plays no part in it.
                        updateApp.setNewVersion("" + currentStorVersion.major_version + "." + currentStorVersion.minor_version);
                        updateApp.setUpdate(isUpdate);
                        updateApp.setTargetPath(getApkSavePath(activity));
                    }
                }

                return updateApp;
            }

            @Override
            protected void hasNewApp(UpdateAppBean updateApp, final UpdateAppManager manager) {
                if (null != callback) {
                    AppUpdateUtils.isNeedIgnore(activity, updateApp.getNewVersion());
                    callback.onFinish(updateApp.getNewVersion(), updateApp.getApkFileUrl());
                }

                if (!silent) {
                    if (!autoDownload || updateApp.isConstraint()) {
                        manager.showDialogFragment();
                    } else {
                        manager.fillUpdateAppData().dismissNotificationProgress(true);

                        if (AppUpdateUtils.appIsDownloaded(updateApp)) {
                            manager.showDialogFragment();
                        } else if (updateApp.isOnlyWifi() && !AppUpdateUtils.isWifi(activity)) {
                            if (updateApp.isConstraint()) {
                                manager.showDialogFragment();
                            }
                        } else {
                            //就在这里执行下载apk逻辑
                            DownloadService.DownloadCallback silenceDownload = new DownloadService.DownloadCallback() {
                                @Override
                                public void onStart() {
                                    HttpClient.logMessage("silenceDownload->onStart");
                                }

                                @Override
                                public void setMax(long totalSize) {

                                }

                                @Override
                                public void onProgress(float progress, long totalSize) {
                                    HttpClient.logMessage("silenceDownload->onProgress:" + progress);
                                }

                                @Override
                                public void onError(String msg) {
                                    HttpClient.logMessage("silenceDownload onError:" + msg);
                                }

                                @Override
                                public boolean onFinish(File file) {
                                    HttpClient.logMessage("silenceDownload->onFinish");
                                    manager.showDialogFragment();
                                    return false;
                                }

                                @Override
                                public boolean onInstallAppAndAppOnForeground(File file) {
                                    return false;
                                }
                            };

                            //设置安装包下载路径, 在下载服务中下载
                            manager.download(silenceDownload);
                        }
                    }
                }
            }

            @Override
            protected void noNewApp(String msg) {

                if (null != callback) {
                    callback.onCancel();
                }

                HttpClient.logMessage(msg);

                super.noNewApp(msg);
            }
        };

        // A check starts only when no DownloadService run is active and neither update dialog is
        // showing. Otherwise a short toast says an update is already in progress.
        if (!DownloadService.isRunning && !HomedUpdateDialogFragment.isShowing && !UpdateDialogFragment.isShow) {
            manager.checkNewApp(adTimer);
        } else {
            Toast.makeText(activity, "app正在更新", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the same manager as checkUpdate but without the theme color. It starts the check
     * unconditionally, without the running-download and showing-dialog guard that checkUpdate
     * uses.
     */
    public static void checkUpdateNoDialog(final Activity activity, final UpdateCallback callback) {
        final String finalAppKey = appKey;
        UpdateAppManager.Builder builder = new UpdateAppManager.Builder();
        builder.setActivity(activity);
        builder.setUpdateUrl(finalAppKey);
        builder.setHttpManager(new DefaultHttpManager());
        builder.setIgnoreDefParams(true);
        builder.hideDialogOnDownloading();
        builder.showIgnoreVersion();

        ExceptionHandlerHelper.init(new ExceptionHandler() {
            @Override
            public void onException(Exception e) {
                HttpClient.logException(e);
                HttpClient.logMessage("handleException:" + e.getMessage());
            }
        });
        final UpdateAppManager manager = builder.build();
        com.vector.update_app.UpdateCallback adTimer = new com.vector.update_app.UpdateCallback() {
            @Override
            protected UpdateAppBean parseJson(String response) {

                // This parsing matches checkUpdate's parseJson step for step, so a change to the
                // response format has to be made in both places.
                HomedUpdateInfo updateInfo = new GsonBuilder().serializeNulls().create().fromJson(response, HomedUpdateInfo.class);
                UpdateAppBean updateApp = new UpdateAppBean();
                if (null != updateInfo) {

                    //本次更新APP的商店对应版本
                    HomedUpdateInfo.StoreVersion currentStorVersion = null;
                    if (updateInfo.app_store != null
                            && updateInfo.app_store.size() > 0) {
                        if (!TextUtils.isEmpty(storeName)) {
                            for (HomedUpdateInfo.StoreVersion version : updateInfo.app_store) {
                                if (storeName.equals(version.store_name)) {
                                    currentStorVersion = version;
                                    break;
                                }
                            }
                        }

                        if (currentStorVersion == null) {
                            currentStorVersion = updateInfo.app_store.get(updateInfo.app_store.size() - 1);
                        }
                    }

                    if (currentStorVersion != null) {
                        PackageInfo packageInfo = AppUpdateUtils.getPackageInfo(activity);
                        int currentVersionCode = packageInfo != null ? packageInfo.versionCode : 0;

                        boolean constraint = false;
                        if (null != updateInfo.min_version) {
                            constraint = currentVersionCode < updateInfo.min_version.version_code;
                        }

                        String isUpdate = currentVersionCode < currentStorVersion.version_code ? "Yes" : "No";
                        HttpClient.logMessage(String.format(Locale.getDefault(),
                                "currentVersionCode:%s,update:%s,constraint:%s", currentVersionCode, isUpdate, constraint));

                        StringBuilder content = new StringBuilder();
                        if (null != updateInfo.update_content) {
                            int size = updateInfo.update_content.size();
                            for (int i = 0; i < size; i++) {
                                if (i > 0) {
                                    content.append("\n");
                                }
                                content.append(i + 1).append("、").append(updateInfo.update_content.get(i)).append("；");
                            }
                        }

                        updateApp.setNewMd5(updateInfo.new_md5);
                        updateApp.setConstraint(constraint);
                        updateApp.setUpdateLog(content.toString());
                        updateApp.setApkFileUrl(currentStorVersion.url);
                        updateApp.setNewVersion("" + currentStorVersion.major_version + "." + currentStorVersion.minor_version);
                        updateApp.setUpdate(isUpdate);
                        updateApp.setTargetPath(getApkSavePath(activity));
                    }
                }

                return updateApp;
            }

            @Override
            protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager manager) {
                if (null != callback) {
                    AppUpdateUtils.isNeedIgnore(activity, updateApp.getNewVersion());
                    callback.onFinish(updateApp.getNewVersion(), updateApp.getApkFileUrl());
                }
            }

            @Override
            protected void noNewApp(String msg) {

                if (null != callback) {
                    callback.onCancel();
                }

                HttpClient.logMessage(msg);

                super.noNewApp(msg);
            }
        };

        manager.checkNewApp(adTimer);
    }

    /**
     * 手动下载安装
     */
    public static void downloadApk(final Activity activity, String apkFileUrl, DownloadListener2 listener) {
        // Only one download at a time: while DownloadService reports a run, the request is
        // answered with a toast and dropped.
        if (DownloadService.isRunning) {
            Toast.makeText(activity, "app正在更新", Toast.LENGTH_SHORT).show();
        } else {
            // The bean carries just the URL, target directory and HTTP manager, so no version, MD5
            // or forced flag is set for this download.
            final UpdateAppBean updateApp = new UpdateAppBean();
            updateApp.setApkFileUrl(apkFileUrl);
            updateApp.setTargetPath(getApkSavePath(activity));
            updateApp.setHttpManager(new DefaultHttpManager());

            // Each progress and state callback from the download service only writes a log line
            // here.
            UpdateAppManager.download(activity, updateApp, new DownloadService.DownloadCallback() {
                @Override
                public void onStart() {
                    HttpClient.logMessage("onStart() called");
                }

                @Override
                public void setMax(long totalSize) {
                    HttpClient.logMessage("setMax() called with: totalSize = [" + totalSize + "]");
                }

                @Override
                public void onProgress(float progress, long totalSize) {
                    HttpClient.logMessage("onProgress() called with: progress = [" + progress + "], totalSize = [" + totalSize + "]");
                }

                @Override
                public void onError(String msg) {
                    HttpClient.logMessage("onError() called with: msg = [" + msg + "]");
                }

                @Override
                public boolean onFinish(File file) {
                    HttpClient.logMessage("onFinish() called with: file = [" + file.getAbsolutePath() + "]");
                    return true;
                }

                @Override
                public boolean onInstallAppAndAppOnForeground(File file) {
                    HttpClient.logMessage("onInstallAppAndAppOnForeground() called with: file = [" + file + "]");
                    return false;
                }
            });
        }
    }
}

package com.vector.update_app.custom;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateDialogFragment;
import com.vector.update_app.a_2;
import com.vector.update_app.a_2$2;
import com.vector.update_app.a_2$3;
import com.vector.update_app.a_2$4;
import com.vector.update_app.a_2$5;
import com.vector.update_app.a_2$6;
import com.vector.update_app.b_2;
import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class AppUpdater {

    private static String appKey = "";

    static String storeName = "";

    private static int themeColor = -1;

    /**
     * 获取APK的保存路径
     */
    private static String getApkSavePath(Context context) {
        String savePath = "";
        String cachePath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable()) {
            try {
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


    public static void disableLogging() {
        HttpClient.debugLogEnabled = false;
    }

    public static void setThemeColor(int color) {
        themeColor = color;
    }

    public static void setAppInfo(String appKey, String storeName) {
        AppUpdater.appKey = appKey;
        AppUpdater.storeName = storeName;

        if (null == AppUpdater.storeName) {
            AppUpdater.storeName = "";
        }
    }

    public static void checkUpdate(final Activity activity, final UpdateCallback callback) {
        final boolean silent = false;
        final boolean autoDownload = false;

        final String finalAppKey = appKey;
        a_2.a builder = new a_2.a();
        builder.a_4 = activity;
        builder.d = themeColor;
        builder.c = finalAppKey;
        builder.b = new DefaultHttpManager();
        builder.j = true;
        builder.k = true;
        builder.l = true;

        com.vector.update_app.a.b.a(new com.vector.update_app.a.a() {
            @Override
            public void a(Exception e) {
                HttpClient.logException(e);
                HttpClient.logMessage("handleException:" + e.getMessage());
            }
        });
        final a_2 manager = builder.a();
        b_2 adTimer = new b_2() {
            @Override
            protected UpdateAppBean a(String response) {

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
                        PackageInfo packageInfo = com.vector.update_app.b.a.c(activity);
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

                        updateApp.new_md5 = updateInfo.new_md5;
                        updateApp.constraint = constraint;
                        updateApp.update_log = content.toString();
                        updateApp.apk_file_url = currentStorVersion.url;
                        updateApp.new_version = "" + currentStorVersion.major_version + "." + currentStorVersion.minor_version;
                        updateApp.update = isUpdate;
                        updateApp.targetPath = getApkSavePath(activity);
                    }
                }

                return updateApp;
            }

            @Override
            protected void a(UpdateAppBean updateApp, final a_2 manager) {
                if (null != callback) {
                    com.vector.update_app.b.a.c(activity, updateApp.new_version);
                    callback.onUpdateAvailable(updateApp.new_version, updateApp.apk_file_url);
                }

                if (!silent) {
                    if (!autoDownload || updateApp.constraint) {
                        manager.c();
                    } else {
                        manager.a().mDismissNotificationProgress = true;

                        if (com.vector.update_app.b.a.c(updateApp)) {
                            manager.c();
                        } else if (updateApp.mOnlyWifi && !com.vector.update_app.b.a.a(manager.c)) {
                            if (updateApp.constraint) {
                                manager.c();
                            }
                        } else {
                            //就在这里执行下载apk逻辑
                            DownloadService.b silenceDownload = new DownloadService.b() {
                                @Override
                                public void a() {
                                    HttpClient.logMessage("silenceDownload->onStart");
                                }

                                @Override
                                public void a(long totalSize) {

                                }

                                @Override
                                public void a(float progress, long totalSize) {
                                    HttpClient.logMessage("silenceDownload->onProgress:" + progress);
                                }

                                @Override
                                public void a(String msg) {
                                    HttpClient.logMessage("silenceDownload onError:" + msg);
                                }

                                @Override
                                public boolean a(File file) {
                                    HttpClient.logMessage("silenceDownload->onFinish");
                                    manager.c();
                                    return false;
                                }

                                @Override
                                public boolean b(File file) {
                                    return false;
                                }
                            };

                            if (manager.i == null) {
                                throw new NullPointerException("updateApp 不能为空");
                            }

                            //设置安装包下载路径
                            manager.i.targetPath = manager.j;
                            manager.i.httpManager = manager.d;

                            DownloadService.a(manager.c.getApplicationContext(), new a_2$6(manager, silenceDownload));
                        }
                    }
                }
            }

            @Override
            protected void b(String msg) {

                if (null != callback) {
                    callback.onFailure();
                }

                HttpClient.logMessage(msg);

                super.b(msg);
            }
        };

        if (!DownloadService.a_4 && !HomedUpdateDialogFragment.isShowing && !UpdateDialogFragment.a_4) {
            Map<String, String> params = new HashMap<>();

            if (!manager.b) {
                if (!TextUtils.isEmpty(manager.h)) {
                    params.put("appKey", manager.h);
                }

                String version = com.vector.update_app.b.a.b(manager.c);
                if (version.endsWith("-debug")) {
                    version = version.substring(0, version.lastIndexOf('-'));
                }

                if (!TextUtils.isEmpty(version)) {
                    params.put("version", version);
                }
            }

            if (!(null == manager.a_4 || manager.a_4.isEmpty())) {
                params.clear();
                params.putAll(manager.a_4);
            }

            if (manager.k) {
                manager.d.b(manager.e, params, new a_2$2(manager, adTimer));
            } else {
                manager.d.a(manager.e, params, new a_2$3(manager, adTimer));
            }
        } else {
            Toast.makeText(manager.c, "app正在更新", Toast.LENGTH_SHORT).show();
        }
    }


    public static void checkUpdateNoDialog(final Activity activity, final UpdateCallback callback) {
        final String finalAppKey = appKey;
        a_2.a builder = new a_2.a();
        builder.a_4 = activity;
        builder.c = finalAppKey;
        builder.b = new DefaultHttpManager();
        builder.j = true;
        builder.k = true;
        builder.l = true;

        com.vector.update_app.a.b.a(new com.vector.update_app.a.a() {
            @Override
            public void a(Exception e) {
                HttpClient.logException(e);
                HttpClient.logMessage("handleException:" + e.getMessage());
            }
        });
        final a_2 manager = builder.a();
        b_2 adTimer = new b_2() {
            @Override
            protected UpdateAppBean a(String response) {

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
                        PackageInfo packageInfo = com.vector.update_app.b.a.c(activity);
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

                        updateApp.new_md5 = updateInfo.new_md5;
                        updateApp.constraint = constraint;
                        updateApp.update_log = content.toString();
                        updateApp.apk_file_url = currentStorVersion.url;
                        updateApp.new_version = "" + currentStorVersion.major_version + "." + currentStorVersion.minor_version;
                        updateApp.update = isUpdate;
                        updateApp.targetPath = getApkSavePath(activity);
                    }
                }

                return updateApp;
            }

            @Override
            protected void a(UpdateAppBean updateApp, a_2 manager) {
                if (null != callback) {
                    com.vector.update_app.b.a.c(activity, updateApp.new_version);
                    callback.onUpdateAvailable(updateApp.new_version, updateApp.apk_file_url);
                }
            }

            @Override
            protected void b(String msg) {

                if (null != callback) {
                    callback.onFailure();
                }

                HttpClient.logMessage(msg);

                super.b(msg);
            }
        };

        Map<String, String> params = new HashMap<>();

        if (!manager.b) {
            if (!TextUtils.isEmpty(manager.h)) {
                params.put("appKey", manager.h);
            }

            String version = com.vector.update_app.b.a.b(manager.c);
            if (version.endsWith("-debug")) {
                version = version.substring(0, version.lastIndexOf('-'));
            }

            if (!TextUtils.isEmpty(version)) {
                params.put("version", version);
            }
        }

        if (!(null == manager.a_4 || manager.a_4.isEmpty())) {
            params.clear();
            params.putAll(manager.a_4);
        }

        if (manager.k) {
            manager.d.b(manager.e, params, new a_2$4(manager, adTimer));
        } else {
            manager.d.a(manager.e, params, new a_2$5(manager, adTimer));
        }
    }

    /**
     * 手动下载安装
     */
    public static void downloadApk(final Activity activity, String apkFileUrl, DownloadListener2 listener) {
        if (DownloadService.a_4) {
            Toast.makeText(activity, "app正在更新", Toast.LENGTH_SHORT).show();
        } else {
            final UpdateAppBean updateApp = new UpdateAppBean();
            updateApp.apk_file_url = apkFileUrl;
            updateApp.targetPath = getApkSavePath(activity);
            updateApp.httpManager = new DefaultHttpManager();

            a_2.a(activity, updateApp, new DownloadService.b() {
                @Override
                public void a() {
                    HttpClient.logMessage("onStart() called");
                }

                @Override
                public void a(long totalSize) {
                    HttpClient.logMessage("setMax() called with: totalSize = [" + totalSize + "]");
                }

                @Override
                public void a(float progress, long totalSize) {
                    HttpClient.logMessage("onProgress() called with: progress = [" + progress + "], totalSize = [" + totalSize + "]");
                }

                @Override
                public void a(String msg) {
                    HttpClient.logMessage("onError() called with: msg = [" + msg + "]");
                }

                @Override
                public boolean a(File file) {
                    HttpClient.logMessage("onFinish() called with: file = [" + file.getAbsolutePath() + "]");
                    return true;
                }

                @Override
                public boolean b(File file) {
                    HttpClient.logMessage("onInstallAppAndAppOnForeground() called with: file = [" + file + "]");
                    return false;
                }
            });
        }
    }
}

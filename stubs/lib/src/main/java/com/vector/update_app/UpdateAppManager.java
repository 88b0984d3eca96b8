/*
 * Stand-in for com.vector.update_app.UpdateAppManager of the update-app library (Vector), which is
 * not served. Written from the app's code in com.vector.update_app.custom (AppUpdater), which
 * builds a manager, runs the update check through it and shows or downloads what it finds.
 */
package com.vector.update_app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import java.util.HashMap;
import java.util.Map;

/** Settings of one update check, and showing or downloading the update it finds. */
public class UpdateAppManager {

    /**
     * The update dialog: the app's own dialog fragment, made by name so that this class does not
     * need it to compile. It reads "update_dialog_values" and "theme_color" from its arguments.
     */
    private static final String DIALOG_CLASS = "com.vector.update_app.custom.HomedUpdateDialogFragment";

    private final Activity activity;
    private final HttpManager httpManager;
    private final String updateUrl;
    private final int themeColor;
    private final boolean ignoreDefParams;
    private final String targetPath;
    private final boolean hideDialog;
    private final boolean showIgnoreVersion;
    private UpdateAppBean updateApp;

    private UpdateAppManager(Builder builder) {
        activity = builder.activity;
        httpManager = builder.httpManager;
        updateUrl = builder.updateUrl;
        themeColor = builder.themeColor;
        ignoreDefParams = builder.ignoreDefParams;
        targetPath = builder.targetPath;
        hideDialog = builder.hideDialog;
        showIgnoreVersion = builder.showIgnoreVersion;
    }

    /**
     * Asks the update URL (a GET; unless the default parameters are turned off it carries
     * "version", the app's version name without a "-debug" suffix). The callback parses the
     * answer; a newer version the user has not ignored becomes this manager's update and goes to
     * hasNewApp, anything else (no update, ignored, failed request) to noNewApp.
     */
    public void checkNewApp(final UpdateCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        if (!ignoreDefParams) {
            String version = AppUpdateUtils.getVersionName(activity);
            if (version.endsWith("-debug")) {
                version = version.substring(0, version.lastIndexOf('-'));
            }
            if (!TextUtils.isEmpty(version)) {
                params.put("version", version);
            }
        }
        httpManager.asyncGet(updateUrl, params, new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                UpdateAppBean bean;
                try {
                    bean = result == null ? null : callback.parseJson(result);
                } catch (RuntimeException e) {
                    callback.noNewApp("parse error: " + e.getMessage());
                    return;
                }
                if (bean != null && bean.isUpdate()
                        && !AppUpdateUtils.isNeedIgnore(activity, bean.getNewVersion())) {
                    updateApp = bean;
                    callback.hasNewApp(bean, UpdateAppManager.this);
                } else {
                    callback.noNewApp("没有新版本");
                }
            }

            @Override
            public void onError(String error) {
                callback.noNewApp(error);
            }
        });
    }

    /** Completes the found update with this manager's settings and returns it. */
    public UpdateAppBean fillUpdateAppData() {
        if (updateApp != null) {
            if (TextUtils.isEmpty(updateApp.getTargetPath())) {
                updateApp.setTargetPath(targetPath);
            }
            updateApp.setHttpManager(httpManager);
            updateApp.setHideDialog(hideDialog);
            updateApp.setShowIgnoreVersion(showIgnoreVersion);
        }
        return updateApp;
    }

    /** Shows the update dialog for the found update, if the activity can show one. */
    public void showDialogFragment() {
        if (updateApp == null || !(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return;
        }
        fillUpdateAppData();
        Bundle bundle = new Bundle();
        bundle.putSerializable("update_dialog_values", updateApp);
        bundle.putInt("theme_color", themeColor);
        DialogFragment dialog = (DialogFragment) Fragment.instantiate(activity, DIALOG_CLASS, bundle);
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
    }

    /** Downloads the found update in the DownloadService, reporting to callback. */
    public void download(DownloadService.DownloadCallback callback) {
        if (updateApp == null) {
            throw new NullPointerException("updateApp 不能为空");
        }
        fillUpdateAppData();
        download(activity, updateApp, callback);
    }

    /** Downloads updateApp's APK in the DownloadService, reporting to callback. */
    public static void download(Context context, final UpdateAppBean updateApp,
            final DownloadService.DownloadCallback callback) {
        DownloadService.bindService(context.getApplicationContext(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((DownloadService.DownloadBinder) service).start(updateApp, callback);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        /** -1: the dialog keeps its own colour. */
        private int themeColor = -1;
        private boolean ignoreDefParams;
        private String targetPath;
        private boolean hideDialog;
        private boolean showIgnoreVersion;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        /** Leave out the default request parameter (the app's version). */
        public Builder setIgnoreDefParams(boolean ignoreDefParams) {
            this.ignoreDefParams = ignoreDefParams;
            return this;
        }

        /** Close the update dialog while the download goes on in the service. */
        public Builder hideDialogOnDownloading() {
            this.hideDialog = true;
            return this;
        }

        /** Offer "ignore this version" in the update dialog. */
        public Builder showIgnoreVersion() {
            this.showIgnoreVersion = true;
            return this;
        }

        public UpdateAppManager build() {
            if (activity == null || httpManager == null || TextUtils.isEmpty(updateUrl)) {
                throw new NullPointerException("activity, httpManager and updateUrl must be set");
            }
            targetPath = activity.getCacheDir().getAbsolutePath();
            return new UpdateAppManager(this);
        }
    }
}

/*
 * Stand-in for com.vector.update_app.UpdateAppBean of the update-app library (Vector), which is
 * not served. Written from the app's code in com.vector.update_app.custom, which fills it from
 * the update check and hands it to the update dialog and the download service.
 */
package com.vector.update_app;

import java.io.Serializable;

/** One available update: what it is, where to get it and how the dialog should offer it. */
public class UpdateAppBean implements Serializable {

    /** "Yes" when the server offers a newer version. */
    private String update;
    private String newVersion;
    private String apkFileUrl;
    private String updateLog;
    private String updateDefDialogTitle;
    private String targetSize;
    /** A forced update: the app cannot be used without it. */
    private boolean constraint;
    private String newMd5;

    /** Folder the APK is downloaded to. */
    private String targetPath;
    /** Downloads the APK; not serialized with the bean. */
    private transient HttpManager httpManager;
    private boolean onlyWifi;
    private boolean hideDialog;
    private boolean showIgnoreVersion;
    private boolean dismissNotificationProgress;

    public boolean isUpdate() {
        return "Yes".equals(update);
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    /** A title replacing the dialog's default one; null unless set by the server side. */
    public String getUpdateDefDialogTitle() {
        return updateDefDialogTitle;
    }

    /** The APK's size as text, such as "12M"; null when unknown. */
    public String getTargetSize() {
        return targetSize;
    }

    public boolean isConstraint() {
        return constraint;
    }

    public void setConstraint(boolean constraint) {
        this.constraint = constraint;
    }

    public String getNewMd5() {
        return newMd5;
    }

    public void setNewMd5(String newMd5) {
        this.newMd5 = newMd5;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public HttpManager getHttpManager() {
        return httpManager;
    }

    public void setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
    }

    /** Download only on Wi-Fi. */
    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    /** Close the dialog once the download runs in the service. */
    public boolean isHideDialog() {
        return hideDialog;
    }

    public void setHideDialog(boolean hideDialog) {
        this.hideDialog = hideDialog;
    }

    /** Offer "ignore this version" in the dialog. */
    public boolean isShowIgnoreVersion() {
        return showIgnoreVersion;
    }

    public void setShowIgnoreVersion(boolean showIgnoreVersion) {
        this.showIgnoreVersion = showIgnoreVersion;
    }

    /** Show no progress notification while downloading. */
    public boolean isDismissNotificationProgress() {
        return dismissNotificationProgress;
    }

    public UpdateAppBean dismissNotificationProgress(boolean dismissNotificationProgress) {
        this.dismissNotificationProgress = dismissNotificationProgress;
        return this;
    }
}

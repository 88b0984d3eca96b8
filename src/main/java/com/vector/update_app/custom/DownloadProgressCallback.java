/*
 * Drives HomedUpdateDialogFragment's views from DownloadService events. It reads and changes the
 * fragment's package-private views and mUpdateBean directly, so it needs onViewCreated and
 * onActivityCreated to have run first. Most handlers return early or do nothing once the fragment
 * is being removed, so late events leave a closing dialog alone. isConstraint() decides the end
 * state: a forced update keeps the dialog open with an install or retry button, and other updates
 * close it.
 */
package com.vector.update_app.custom;

import android.view.View;

import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;

final class DownloadProgressCallback implements DownloadService.DownloadCallback {
    /**
     * The fragment whose views and bean these callbacks update; it is passed in when the service
     * connects.
     */
    final HomedUpdateDialogFragment fragment;

    DownloadProgressCallback(HomedUpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Left empty because onProgress fixes the bar's maximum at 100.
     */
    @Override
    public void setMax(long max) {

    }

    @Override
    public void onProgress(float progress, long totalSize) {
        if (fragment.isRemoving()) return;
        // progress is treated as a fraction from 0 to 1. For example, 0.374 * 100 = 37.4, which
        // rounds to 37 on the 0–100 bar.
        fragment.mProgressBar.setProgress(Math.round(progress * 100));
        fragment.mProgressBar.setMax(100);
    }

    /**
     * Always returns true. A forced update swaps the OK action for installing apkFile. Other
     * updates close with dismissAllowingStateLoss, which does not throw if the fragment's state
     * was already saved.
     */
    @Override
    public boolean onFinish(File apkFile) {
        if (!fragment.isRemoving()) {
            if (fragment.mUpdateBean.isConstraint()) {
                fragment.showInstallButton(apkFile);
            } else {
                fragment.dismissAllowingStateLoss();
            }
        }
        return true;
    }

    @Override
    public boolean onInstallAppAndAppOnForeground(File apkFile) {
        // A non-forced dialog closes first. Install runs only if onCreate captured an activity;
        // without one, the method returns false and nothing is installed.
        if (!fragment.mUpdateBean.isConstraint()) {
            fragment.dismiss();
        }
        boolean result = false;
        if (fragment.mActivity != null) {
            AppUpdateUtils.installApp(fragment.mActivity, apkFile);
            result = true;
        }
        return result;
    }

    @Override
    public void onStart() {
        // Showing the bar hides the ignore row and the whole button row, so the dialog offers no
        // buttons while a download runs.
        if (fragment.isRemoving()) return;
        fragment.mProgressBar.setVisibility(View.VISIBLE);
        if (fragment.mIgnoreLayout.getVisibility() == View.VISIBLE) {
            fragment.mIgnoreLayout.setVisibility(View.GONE);
        }
        fragment.mButtonWrap.setVisibility(View.GONE);
    }

    @Override
    public void onError(String error) {
        if (fragment.isRemoving()) return;
        // A non-forced update closes on error. A forced update hides the bar and brings the
        // buttons back. The fragment becomes the OK listener again, so the next press goes through
        // onClick's permission check and startUpdate once more.
        if (!fragment.mUpdateBean.isConstraint()) {
            fragment.dismissAllowingStateLoss();
        } else {//强制更新在此处理手动更新回调
            fragment.mProgressBar.setVisibility(View.GONE);
            if (!fragment.mUpdateBean.isConstraint() && fragment.mUpdateBean.isShowIgnoreVersion()) {
                fragment.mIgnoreLayout.setVisibility(View.VISIBLE);
            }
            fragment.mButtonWrap.setVisibility(View.VISIBLE);
            fragment.mOkButton.setOnClickListener(fragment);
        }
    }
}

/*
 * Callback for the phone-state permission request with code 200. Success and failure run the same
 * three steps, so startup goes on whether or not the permission is granted: start auto-login, run
 * checkFirstRun, and queue handler message 1 for three seconds later.
 */
package com.melsadex.join.homed.mobile.yixing;

import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

final class PhoneStatePermissionListener implements PermissionListener {
    final SplashActivity activity;

    PhoneStatePermissionListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        Logger.info("applyPhoneStatePermission onSucceed");
        // Only request code 200 is acted on; any other code is ignored.
        if (requestCode == 200) {
            activity.autoLogin();
            activity.checkFirstRun();
            activity.handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        Logger.info("applyPhoneStatePermission onFailed");
        if (requestCode == 200) {
            activity.autoLogin();
            activity.checkFirstRun();
            activity.handler.sendEmptyMessageDelayed(1, 3000);
        }
    }
}

/*
 * Holds static helpers: a password-strength rating written into a TextView, a connectivity check
 * on the application context, and an installed-package check. showPasswordStrength picks the
 * rating through a chain of whole-string regex tests, and getStrengthMessage turns it into text.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.mobile.application.MobileApplication;

import java.util.regex.Pattern;

public final class CommonUtils {
    /**
     * Maps rating 0, 1 or 2 to its message; any other value gives an empty string.
     */
    private static String getStrengthMessage(int msg) {
        String message = "";

        switch (msg) {
            case 0:
                message = "密码过于简单,只要花点时间，就能破解你的密码了";
                break;
            case 1:
                message = "密码强度良好，标准安全密码了";
                break;
            case 2:
                message = "密码强度极高,暴力破解你的密码至少要1万年以上！";
                break;

            default:
                message = "";
                break;
        }
        return message;

    }

    /**
     * A null or empty password hides the view; otherwise the rating text is set and the view is
     * shown.
     */
    public static void showPasswordStrength(String password, TextView tv_passwordstrength) {
        if (!TextUtils.isEmpty(password)) {
            // Rating 0 covers digits only, a single letter case only, a single non-alphanumeric
            // character, or a length of 5 or less. The non-alphanumeric pattern has no +, so it
            // matches exactly one character.
            if (TextUtils.isDigitsOnly(password) || Pattern.matches("[A-Z]+$", password) || Pattern.matches("[a-z]+$", password) || Pattern
                    .matches("[^a-zA-Z0-9]", password) || password.length() <= 5) { // 全为数字、大写字母、小写字母、特殊字符
                tv_passwordstrength.setText(getStrengthMessage(0));
            } else {

                // Each test means the password draws on at most two groups among lower case, upper
                // case, digits and others. For example, "abc123" matches [a-z0-9]+ and at length 6
                // gets 1, while "abc12345" at length 8 gets 2.
                if (Pattern.matches("[^a-zA-Z]+$", password) || Pattern.matches("[^a-z0-9]+$", password) || Pattern.matches("[^A-Z0-9]+$", password)
                        || Pattern.matches("[a-zA-Z]+$", password) || Pattern.matches("[a-z0-9]+$", password) || Pattern
                        .matches("[A-Z0-9]+$", password)) { // 小写字母数字组合、
                    // 大写字母数字组合、
                    // 特殊字符非字母
                    if (password.length() <= 7) {
                        tv_passwordstrength.setText(getStrengthMessage(1));
                    } else {
                        tv_passwordstrength.setText(getStrengthMessage(2));
                    }
                } else {
                    // Here the password mixes three or more groups, and the cut-off is a length
                    // under 7 rather than 7 or less. A password with all four groups, such as
                    // "aB1!xy", fails every test here and gets 2.
                    if (Pattern.matches("[^a-z]+$", password) || Pattern.matches("[^0-9]+$", password) || Pattern.matches("[^A-Z]+$", password) ||
                            Pattern.matches("[a-zA-Z0-9]+$", password)) {
                        if (password.length() < 7) {
                            tv_passwordstrength.setText(getStrengthMessage(1));
                        } else {
                            tv_passwordstrength.setText(getStrengthMessage(2));
                        }
                    } else {
                        tv_passwordstrength.setText(getStrengthMessage(2));
                    }
                }
            }
            tv_passwordstrength.setVisibility(View.VISIBLE);
        } else {
            tv_passwordstrength.setVisibility(View.GONE);
        }
    }

    /**
     * 网络检测
     */
    public static boolean isNetworkAvailable() {
        Context   context       = MobileApplication.appContext;
        ConnectivityManager connectivity    =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo         activeNetworkInfo =  connectivity.getActiveNetworkInfo();
        // Returns false when there is no active network, or when it reports not connected or not
        // available.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected() || !activeNetworkInfo.isAvailable())
            return false;
        else return true;
    }
    public static boolean isAppInstalled(Context context, String packagename) {
        ApplicationInfo applicationInfo;
        // An empty name returns false without asking PackageManager. The GET_UNINSTALLED_PACKAGES
        // flag also lets packages removed with their data kept be found.
        if("".equals(packagename)){
            return false;
        }
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return applicationInfo != null;
    }
}

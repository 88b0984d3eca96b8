/*
 * Stand-in for com.vector.update_app.utils.AppUpdateUtils of the update-app library (Vector),
 * which is not served. Written from the app's calls in com.vector.update_app.custom.
 */
package com.vector.update_app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.vector.update_app.UpdateAppBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Package, network, file and install helpers of the updater. */
public final class AppUpdateUtils {

    private static final String PREFS = "update_app_config";
    private static final String IGNORE_VERSION = "ignore_version";

    private AppUpdateUtils() {
    }

    /** This app's package info, or null when it cannot be read. */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** This app's version name, or "" when unknown. */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** This app's label. */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /** Whether the active network is Wi-Fi. */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The user chose to ignore this version. */
    public static void saveIgnoreVersion(Context context, String newVersion) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(IGNORE_VERSION, newVersion).apply();
    }

    /** Whether the user chose to ignore exactly this version. */
    public static boolean isNeedIgnore(Context context, String newVersion) {
        String ignored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(IGNORE_VERSION, "");
        return !TextUtils.isEmpty(newVersion) && newVersion.equals(ignored);
    }

    /** Where the APK of this update is (or will be) downloaded: the URL's last path segment in targetPath. */
    public static File getAppFile(UpdateAppBean updateApp) {
        return new File(updateApp.getTargetPath(), getApkName(updateApp));
    }

    /** The APK's file name, taken from its URL. */
    private static String getApkName(UpdateAppBean updateApp) {
        String url = updateApp.getApkFileUrl();
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return TextUtils.isEmpty(name) || !name.endsWith(".apk") ? "update.apk" : name;
    }

    /**
     * Whether this update's APK is already downloaded: the file exists and, when the update
     * names an MD5, its MD5 matches.
     */
    public static boolean appIsDownloaded(UpdateAppBean updateApp) {
        if (updateApp == null || TextUtils.isEmpty(updateApp.getTargetPath()) || TextUtils.isEmpty(updateApp.getApkFileUrl())) {
            return false;
        }
        File file = getAppFile(updateApp);
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        return TextUtils.isEmpty(updateApp.getNewMd5()) || updateApp.getNewMd5().equalsIgnoreCase(md5(file));
    }

    private static String md5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // the digest is already taken
                }
            }
        }
    }

    /**
     * An intent that opens the package installer on the APK. From Android 7 the file is shared
     * through the FileProvider with authority "<package>.fileProvider", which the manifest must
     * declare.
     */
    private static Intent getInstallAppIntent(Context context, File appFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", appFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(appFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    public static boolean installApp(Context context, File appFile) {
        try {
            context.startActivity(getInstallAppIntent(context, appFile));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean installApp(Activity activity, File appFile) {
        return installApp((Context) activity, appFile);
    }

    public static boolean installApp(Fragment fragment, File appFile) {
        return fragment.getActivity() != null && installApp((Context) fragment.getActivity(), appFile);
    }
}

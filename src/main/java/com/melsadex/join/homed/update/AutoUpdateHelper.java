/*
 * Fetches a remote version.properties file, reads the published version code from it and compares
 * it with the installed package's versionCode. When the published code is not higher, every .apk
 * file in the app's external files folder is deleted. A null response shows a short toast instead,
 * and any parse or lookup failure is only printed.
 */
package com.melsadex.join.homed.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Properties;

public class AutoUpdateHelper {

	/**
	 * Prepended directly to "version.properties" when each check runs, so it needs its own
	 * trailing separator.
	 */
	public static String UPDATE_HOST = "";
	/**
	 * This is built once, when the class is first loaded, so assigning UPDATE_HOST after that does
	 * not change this value; the update check builds its URL from UPDATE_HOST when it runs.
	 */
	static final String URL_META = UPDATE_HOST + "version.properties";

	static final String PROP_VER_MAJOR = "app.version.major";
	static final String PROP_VER_MINOR = "app.version.minor";
	static final String PROP_VER_CODE = "app.version.code";
	static final String PROP_DOWNLOAD_ID = "download_id";

	static SharedPreferences sp;

	public static void checkForUpdate(final Context context) {

		sp = context.getSharedPreferences("AppUpdate", Context.MODE_PRIVATE);

		JSONApiHelper.callJSONAPI(context, JSONApiHelper.CallbackType.NoCache, UPDATE_HOST + "version.properties", null,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String response) {

						if (null != response) {

							try {

								Properties prop = new Properties();
								// The text is turned into bytes with the platform default charset,
								// and Properties.load reads those bytes as ISO-8859-1.
								prop.load(new ByteArrayInputStream(response.getBytes()));

								String strNetVerCode = prop.getProperty(PROP_VER_CODE);
								PackageInfo info = context.getPackageManager().getPackageInfo(
										context.getPackageName(), 0);

								@SuppressWarnings("unused")
								String verName = prop.getProperty(PROP_VER_MAJOR) + prop.getProperty(PROP_VER_MINOR);

								int curVerCode = info.versionCode;
								// A missing or non-numeric code throws NumberFormatException,
								// which the catch below swallows. For example, server 12 and
								// installed 12 leads to the deletion branch.
								int serverVerCode = Integer.valueOf(strNetVerCode);
								// Installed version is current: remove leftover downloaded packages
								if (serverVerCode <= curVerCode) {

									deleteApks(context);

									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							Toast.makeText(context, "更新地址无法访问", Toast.LENGTH_SHORT).show();
						}


					}
				});
	}

	protected static void deleteApks(Context context) {

		File extFolder = context.getExternalFilesDir(null);

		if (extFolder.isDirectory()) {

			File[] dir = extFolder.listFiles();

			// listFiles returns null on an I/O error, so the loop is skipped.
			if (dir != null) {

				for (File f : dir) {

					try {

						// The match ignores case, so "App.APK" is deleted too, and a failed delete
						// is ignored.
						if (f.getName().toLowerCase().endsWith(".apk")) {

							f.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}

/*
 * Checks a server for a newer build of the running app, shows a forced or optional update dialog,
 * and downloads and installs the APK through the system DownloadManager. checkUpdate first asks
 * checkDownloadStatus whether a download recorded earlier has finished. If it has, the installer
 * is launched and the check stops. Otherwise it registers downloadCompleteReceiver, parses the
 * JSON reply with Gson, picks the entry for the given store and compares it with the installed
 * versionCode before calling a dialog and the listener. A dialog's OK button calls downloadApk,
 * which enqueues the download and stores its id in sp. When the download completes, the receiver
 * matches that id and hands it to checkDownloadStatus for installation. The static fields sp,
 * dialog, update_content, click, version_code and remind are shared by all calls, and sp is set
 * only by checkUpdate and checkForUpdate, so one of those must run before the download methods or
 * the receiver.
 */
package com.melsadex.join.homed.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.UpdateInfo;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.lib.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * All members are static, so every caller in the process shares one dialog, one preferences handle
 * and one set of release notes.
 */
public class UpdateHelper {

	public final static String TAG = "UpdateHelper";
	/**
	 * Base URL prefix; endpoint names are appended to it at call time, so callers must assign it
	 * before checking or downloading.
	 */
	public static String UPDATE_HOST = "";


	/**
	 * Concatenated once when the class initializes, so later assignments to UPDATE_HOST do not
	 * change this value; the methods below build their URLs from UPDATE_HOST directly instead.
	 */
	public static String URL_META = UPDATE_HOST + "version.properties";
	/**
	 * Loaded from preferences by showSelectUpdateDialog; true means the user should still be
	 * prompted for the version code stored beside it.
	 */
	static boolean remind = true;
	/**
	 * Preferences file that holds the skip-this-version state, separate from the "AppUpdate" file
	 * that holds the download id.
	 */
	private static String SP_KEY_APP_INFO = "homed_app_info";
	private static String APP_VERSION_CODE = "version_code";
	private static String APP_VERSION_REMIND = "remind";
	/**
	 * Toggled by tapping the not-remind row and copied into the checkbox; it lives for the whole
	 * process, so its value carries over from one dialog to the next.
	 */
	private static boolean click = false;
	/**
	 * onResult reports whether an update is available; showUpdate receives the chosen store entry
	 * and is called right after onResult(true).
	 */
	public interface UpdateResultListenner {
		public void onResult(boolean update);

		public void showUpdate(UpdateInfo.storeVersion store);
	}

	/**
	 * One dialog is reused while it still belongs to the caller's context (see isDialogFor).
	 */
	static AlertDialog dialog;
	/**
	 * Version code last saved by the optional dialog's cancel button, or the installed version
	 * code when nothing has been saved yet.
	 */
	static long version_code;
	/**
	 * 提取json 数据中关于版本更新的内容
	 */
	static List<String> update_content;
	/**
	 * Forced case: with installed 10, min_version 12 and store 13, the forced dialog opens and the
	 * result is true. With store 11 and min 12, the result is false. Optional case: with installed
	 * 10, min 8 and store 11, the optional dialog opens.
	 */
	public static void checkUpdate(final Context ctx, final boolean showNotify,
								   final String storeName, final UpdateResultListenner listenner) {
		// The only assignment of sp on this path; downloadApk, DownloadApk and the receiver all
		// read it.
		sp = ctx.getSharedPreferences("AppUpdate", Context.MODE_PRIVATE);
		// A finished earlier download launches the installer here, so the network check is skipped
		// and the listener gets no callback at all.
		if (checkDownloadStatus(ctx, sp.getLong(PROP_DOWNLOAD_ID, -1))) {
			return;
		}
		// Registered before the request so that a download enqueued from the dialog is picked up
		// when it completes.
		registerDownloadReceiver(ctx);
		JSONApiHelper.callJSONAPI(ctx, JSONApiHelper.CallbackType.NoCache, UPDATE_HOST+"android_version",
				null, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
                // A null reply skips parsing and falls through to onResult(false) at the end.
                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    UpdateInfo response = null;
                    try {
                        // Malformed JSON makes Gson throw a RuntimeException; it is caught, so
                        // response stays null and is reported as "no update".
                        response = gson.fromJson(content, UpdateInfo.class);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    if (response == null) {
                        if (listenner != null) listenner.onResult(false);
                        return;
                    }
                    UpdateInfo.minVersion min = response.getMin_version();
                    // Stored before the min_version check so that both dialogs can read the notes
                    // later; each successful parse replaces the previous list.
                    update_content = response.getUpdate_content();
                    if (min == null) {
                        if (listenner != null) {
                            listenner.onResult(false);
                        }
                        return;
                    }
                    List<UpdateInfo.storeVersion> stores = response.getApp_store();
                    if (stores == null || stores.size() <= 0) {
                        if (listenner != null) listenner.onResult(false);
                        return;
                    }

                    // 从列表中取出对应应用市场的需要更新信息
                    UpdateInfo.storeVersion mystore = null;
                    // There is no break, so when several entries share storeName, the last one in
                    // the list wins.
                    for (UpdateInfo.storeVersion store : stores) {
                        if (store.getStore_name().equals(storeName)) {
                            mystore = store;
                        }
                    }
                    if (mystore == null) {
                        if (listenner != null) listenner.onResult(false);
                        return;
                    }

                    int verCode = 0;
                    try {
                        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                        verCode = info.versionCode;
                        // The installed build is below the minimum, so any update must be forced.
                        // It is offered only if the store's build reaches that minimum; otherwise
                        // the store cannot lift the app to the minimum and false is reported.
                        if (min.getVersion_code() > verCode) {
                            if (mystore.getVersion_code() >= min.getVersion_code()) {
                                if (showNotify)
                                    showUpdateDialog(true, ctx, mystore);
                                if (listenner != null) {
                                    listenner.onResult(true);
                                    listenner.showUpdate(mystore);
                                }
                            } else {
                                if (listenner != null) listenner.onResult(false);
                            }
                        } else {
                            // The installed build meets the minimum, so any newer store build is
                            // offered as optional.
                            if (mystore.getVersion_code() > verCode) {
                                if (showNotify)
                                    showUpdateDialog(false, ctx, mystore);
                                if (listenner != null) {
                                    listenner.onResult(true);
                                    listenner.showUpdate(mystore);
                                }
                            } else {
                                if (listenner != null) listenner.onResult(false);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e1) {
                        if (listenner != null) listenner.onResult(false);
                        e1.printStackTrace();
                    }

					// Returning here keeps the trailing onResult(false) for a null reply from
					// firing a second time.
					return;
				}
				if (listenner != null) {
					listenner.onResult(false);
				}
			}

		});
	}

	/**
	 * 弹出版本更新的对话框
	 * @param ismust 是否是强制弹出，true为强制升级，此时取消按钮为退出应用，false为选择更新，提供给用户选择不更新的按钮
	 * @param ctx 上下文
	 * @param store 需要升级的信息
	 */
	static void showUpdateDialog(boolean ismust, Context ctx, UpdateInfo.storeVersion store) {
		Log.d(TAG, "---showUpdateDialog");
		// ismust comes from checkUpdate: true when the installed version is below min_version.
		if (ismust) {
			showMustUpdateDialog(ctx, store);
		} else {
			showSelectUpdateDialog(ctx, store);
		}

	}
	/**
	 * 给出强制用户升级的对话框
	 */
	public static void showMustUpdateDialog(final Context ctx, final UpdateInfo.storeVersion
			store) {

		// A new dialog is built on ctx whenever none exists or the existing one was built on a
		// different context.
		if (dialog == null || !isDialogFor(ctx)) {
			dialog = new AlertDialog.Builder(ctx).create();
		}

		// Not cancelable, so back and outside touches do nothing; only the two buttons close it.
		dialog.setCancelable(false);
		// show() comes first because an AlertDialog installs its own layout when first shown;
		// setting the window content afterwards replaces that layout with the custom one.
		dialog.show();
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_update_1);
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		final TextView versionView = (TextView) window.findViewById(R.id.updateversion);
		final TextView updatecontenttitle = (TextView) window.findViewById(R.id.updatecontenttitle);
		final TextView contentView = (TextView) window.findViewById(R.id.updatecontent);
		final CheckBox checkbox_not_remind = (CheckBox) window.findViewById(R.id.not_remind);
		final TextView ok = (TextView) window.findViewById(R.id.update_ok);
		final TextView cancel = (TextView) window.findViewById(R.id.update_cancel);
		LinearLayout not_remind_latout = (LinearLayout) window.findViewById(R.id.not_remind_latout);
		not_remind_latout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the checkbox to the opposite of click and then flips click. The row is
				// hidden further down in this dialog, so the toggle cannot be reached here.
				checkbox_not_remind.setChecked(click ? false : true);
				click = click ? false : true;
			}
		});
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		String versionTitle = ctx.getResources().getString(R.string.version_title);
		// The title format receives the app label and "major.minor"; for example, major 2 and
		// minor 5 give "2.5".
		String versionTitleFormat = String.format(versionTitle,getApplicationName(ctx), store.getMajor_version() + "." + store.getMinor_version());
		versionView.setText(versionTitleFormat);
		if (update_content == null) {
			update_content = new ArrayList<>();
		}
		// The notes become a numbered list; for example, ["Fix A","Add B"] becomes "1、Fix
		// A;\n2、Add B;".
		if (update_content.size() != 0) {
			String contents = "";
			for (int i = 0; i < update_content.size(); i++) {
				if (i == 0) {
					contents += ((i + 1) + "、" + update_content.get(i) + ";");
				} else {
					contents += ("\n" + (i + 1) + "、" + update_content.get(i) + ";");
				}
			}
			contentView.setText(contents);
		} else {
			// With no notes, the heading and the body are both hidden rather than left empty.
			updatecontenttitle.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
		}


		// In the forced dialog, the cancel button quits the process instead, so the user must
		// either update or leave.
		cancel.setText(R.string.exit_app);
		not_remind_latout.setVisibility(View.GONE);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Enqueues the download and closes the dialog; installation happens later, through
				// the receiver.
				downloadApk(ctx, store.getUrl());
				dialog.dismiss();

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.exit(0);
			}
		});
	}

	/**
	 * 给出由用户选择是否更新的对话框，该对话框包含是以后不再提示的选项
	 */
	public static void showSelectUpdateDialog(final Context ctx, final UpdateInfo.storeVersion store) {
		SharedPreferences preferences = ctx.getSharedPreferences(SP_KEY_APP_INFO,
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			// Falls back to the installed version code and to remind=true when nothing has been
			// saved yet; on an exception the statics keep their previous values.
			version_code = preferences.getLong(APP_VERSION_CODE,info.versionCode);
			remind = preferences.getBoolean(APP_VERSION_REMIND, true);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}

		// With a saved code of 11 and remind false, an offer of 11 is skipped silently.
		if ((version_code == store.getVersion_code() && !remind)) {
			Log.d(TAG, "该版本不需要提示更新");
		} else if (!(version_code < store.getVersion_code() || (version_code == store.getVersion_code() && remind))){
			Log.d(TAG, "版本更新其他情况");
		} else {
			if (dialog == null || !isDialogFor(ctx)) {
				dialog = new AlertDialog.Builder(ctx).create();
			}
			dialog.show();
			Window window = dialog.getWindow();

			window.setContentView(R.layout.dialog_update_1);
			window.setGravity(Gravity.CENTER);
			window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

			final TextView versionView = (TextView) window.findViewById(R.id.updateversion);
			final TextView updatecontenttitle = (TextView) window.findViewById(R.id.updatecontenttitle);
			final TextView contentView = (TextView) window.findViewById(R.id.updatecontent);
			final CheckBox checkbox_not_remind = (CheckBox) window.findViewById(R.id.not_remind);
			final TextView ok = (TextView) window.findViewById(R.id.update_ok);
			final TextView cancel = (TextView) window.findViewById(R.id.update_cancel);
			LinearLayout not_remind_latout = (LinearLayout) window.findViewById(R.id.not_remind_latout);
			not_remind_latout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkbox_not_remind.setChecked(click ? false : true);
					click = click ? false : true;
				}
			});
			contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
			String versionTitle = ctx.getResources().getString(R.string.version_title);
			String versionTitleFormat = String.format(versionTitle,getApplicationName(ctx), store.getMajor_version() + "." + store.getMinor_version());
			versionView.setText(versionTitleFormat);
			if (update_content == null) {
				update_content = new ArrayList<>();
			}
			if (update_content.size() != 0) {
				String contents = "";
				for (int i = 0; i < update_content.size(); i++) {
					if (i == 0) {
						contents = contents + (i + 1) + "、" + update_content.get(i) + ";";
					} else {
						contents = contents + "\n" + (i + 1) + "、" + update_content.get(i) + ";";
					}
				}

				contentView.setText(contents);
			} else {
				updatecontenttitle.setVisibility(View.GONE);
				contentView.setVisibility(View.GONE);
			}


			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					downloadApk(ctx, store.getUrl());
					dialog.dismiss();

				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Either branch saves the offered version code. remind is saved as the inverse
					// of the checkbox, so an unchecked cancel will prompt again for the same
					// version next time.
					if (checkbox_not_remind.isChecked()) {
						editor.putLong(APP_VERSION_CODE, store.getVersion_code());//存入数据
						editor.putBoolean(APP_VERSION_REMIND, false);
						editor.commit();//提交修改
					} else {
						editor.putLong(APP_VERSION_CODE, store.getVersion_code());//存入数据
						editor.putBoolean(APP_VERSION_REMIND, true);
						editor.commit();//提交修改
					}
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Walks the base-context chain from the dialog's context until it reaches ctx or a context
	 * that is not a ContextWrapper. This is needed because the dialog's context is usually a theme
	 * wrapper around the activity rather than the activity itself.
	 */
	private static boolean isDialogFor(Context ctx) {
		Context c = dialog.getContext();
		while (c instanceof ContextWrapper && c != ctx) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c == ctx;
	}

	/**
	 * 用来获取项目的名称
	 */
	public static String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			// Reads the label through PackageManager; an empty label is replaced with a fixed
			// fallback string.
			packageManager = context.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName =
				(String) packageManager.getApplicationLabel(applicationInfo);
		if (applicationName != null && applicationName.length() == 0) {
			applicationName = "\u5bb6\u5cea\u667a\u80fd";
		}
		return applicationName;
	}

	/**
	 * Holds the properties parsed by the last checkForUpdate reply.
	 */
	public static Properties prop;

	/**
	 * 仅用来检测更新，结果通过listenner回调
	 *
	 * @param ctx        上下文服务
	 * @param showNotify 是否提示
	 * @param listenner  检测更新调用后的事件响应
	 */
	public static void checkForUpdate(final Context ctx, final boolean showNotify,
			final UpdateResultListenner listenner) {
		// Reads a properties file rather than JSON and compares PROP_VER_CODE with the installed
		// versionCode. No dialog is shown and showUpdate is never called from here.
		sp = ctx.getSharedPreferences("AppUpdate", Context.MODE_PRIVATE);
		JSONApiHelper.callJSONAPI(ctx, JSONApiHelper.CallbackType.NoCache, UPDATE_HOST+"version.properties",
				null, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String content) {
				// Any failure reports false: a null reply, a missing PROP_VER_CODE
				// (Integer.valueOf throws on null) or a non-numeric value all land in the catch.
				try {
					prop = new Properties();
					prop.load(new ByteArrayInputStream(content.getBytes()));
					String ver = prop.getProperty(PROP_VER_CODE);
					int verCode = 0;
					PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
					verCode = info.versionCode;
					// For example, a property value of "12" against installed 10 gives
					// onResult(true).
					if (Integer.valueOf(ver) > verCode) {
						if (listenner != null) {
							listenner.onResult(true);
						}
						if (showNotify) {
							String title = prop.getProperty(PROP_VER_MAJOR)
									+ prop.getProperty(PROP_VER_MINOR);
						}

					} else if (listenner != null) {
						listenner.onResult(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listenner != null) {
						listenner.onResult(false);
					}
				}
			}

		});
	}

	/**
	 * Handle to the "AppUpdate" preferences that store PROP_DOWNLOAD_ID; it stays null until
	 * checkUpdate or checkForUpdate runs.
	 */
	public static SharedPreferences sp;

	/**
	 * 删除外部文件目录下所有的apk文件
	 */
	public static void deleteApks(Context ctx) {
		// Uses the app-specific external directory, which is null when external storage is
		// unavailable; listFiles returns null on an I/O error.
		File folder = ctx.getExternalFilesDir(null);
		System.out.println("folder:" + folder);
		if (folder != null && folder.isDirectory()) {
			File[] files = folder.listFiles();
			if (files == null) {
				return;
			}
			for (File f : files) {
				System.out.println("f.name:" + f.getName());
				try {
					// The match ignores case, so "UPDATE.APK" is deleted too. Each file's
					// exception is caught, so one failure does not stop the rest.
					if (f.getName().toLowerCase().endsWith("." + "apk")) {
						f.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static final String PROP_VER_CODE = "app.version.code";
	public static final String PROP_VER_MAJOR = "app.version.major";
	public static final String PROP_VER_MINOR = "app.version.minor";
	/**
	 * Preference key for the pending DownloadManager id; -1 is written back once the installer has
	 * been launched.
	 */
	public static final String PROP_DOWNLOAD_ID = "download_id";

	public static final String DOWNLOAD_APP_FILE = "HomedMobile.apk";

	/**
	 * 下载安装包函数
	 */
	public static void DownloadApk(Context ctx) {
		// Clears old APKs and registers the receiver first; then, if an earlier download already
		// succeeded, it installs that download and returns without starting a new one.
		deleteApks(ctx);
		registerDownloadReceiver(ctx);
		if (checkDownloadStatus(ctx, sp.getLong(PROP_DOWNLOAD_ID, -1))) {
			return;
		}
		downloadApk(ctx, UPDATE_HOST + DOWNLOAD_APP_FILE);
		// The toast appears even when downloadApk declined to enqueue a new download.
		Toast.makeText(ctx, "已经开始下载...", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Compares the broadcast's id with the stored one so that other downloads finishing on the
	 * device are ignored; a missing extra reads as 0.
	 */
	public static BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("UpdateHelper,downloadCompleteReceiver start");
			long downloadId = sp.getLong(PROP_DOWNLOAD_ID, -1);
			long extraId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
			if (downloadId == extraId) {
				checkDownloadStatus(context, sp.getLong(PROP_DOWNLOAD_ID, -1));
			}
		}
	};

	public static void unregisterDownloadReceiver(Context ctx) {
		// Android throws IllegalArgumentException if this receiver is not currently registered on
		// ctx.
		ctx.unregisterReceiver(downloadCompleteReceiver);
	}

	public static void registerDownloadReceiver(Context ctx) {
		String downloadCompleteIntentName = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
		IntentFilter downloadCompleteIntentFilter = new IntentFilter(
				downloadCompleteIntentName);
		ctx.registerReceiver(downloadCompleteReceiver,
				downloadCompleteIntentFilter);
	}

	/**
	 * Returns true only when the stored download has succeeded and the installer activity started.
	 * Pending, running, paused, failed or missing downloads all return false.
	 */
	public static boolean checkDownloadStatus(Context ctx, long downloadId) {
		System.out.println("checkDownloadStatus,start");
		DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c;
		try {
			c = downloadManager.query(query);
		} catch (Exception e) {
			Log.i(TAG, "query exception:" + e.toString());
			return false;
		}
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					int status = c.getInt(c
							.getColumnIndex(DownloadManager.COLUMN_STATUS));
					switch (status) {
						case DownloadManager.STATUS_SUCCESSFUL:
							// 下载完成安装APK
							String downloadFilePath = c.getString(c
									.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
										? downloadManager.getUriForDownloadedFile(downloadId)
										: Uri.parse(downloadFilePath);
								intent.setDataAndType(apkUri,
										"application/vnd.android.package-archive");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_GRANT_READ_URI_PERMISSION);
								ctx.startActivity(intent);

								// Resetting the id to -1 stops the same finished file from being
								// reopened on the next check.
								sp.edit().putLong(PROP_DOWNLOAD_ID, -1)
										.commit();
							} catch (Exception e) {
								e.printStackTrace();
								// When the installer cannot be launched, the receiver is
								// unregistered and false is returned.
								ctx.unregisterReceiver(downloadCompleteReceiver);
								return false;
							}
							return true;
						case DownloadManager.STATUS_FAILED:
						default:
							return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					// Closed in finally on every path; any error while closing is ignored.
					c.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	/**
	 * 在含有下载器的android设备可以直接使用该方法，其他情况可以使用其他方法，比如直接跳转到浏览器下载
	 *
	 * @param context
	 * @param file
	 */
	public static void downloadApk(Context context, String file) {

		// A null URL does nothing.
		if (file == null)
			return;
		// When the downloads provider is disabled, the user is shown a message and sent to its
		// system settings page so it can be re-enabled.
		if (!isDownloadManagerAvailable(context)) {
			Log.d(TAG, "设备不支持下载或系统的下载器被禁用");
			Toast.makeText(context, "您的设备不支持下载或系统的下载器被禁用", Toast.LENGTH_LONG).show();
			//进入设置系统应用界面，手动开启下载器
			String packageName = "com.android.providers.downloads";
			Intent intent = new Intent(
					android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + packageName));
			context.startActivity(intent);
			return;
		}
		try {
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(sp.getLong(PROP_DOWNLOAD_ID, -1));
			Cursor c = downloadManager.query(query);
			if (c != null) {
				// A new request is enqueued only when the stored id has no row or that download
				// failed; pending, running, paused or finished downloads only show the
				// duplicate-download toast.
				if (!c.moveToFirst() || c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
						== DownloadManager.STATUS_FAILED) {
					String url = file;
					DownloadManager.Request request = new DownloadManager.Request(
							Uri.parse(url));
					// Downloads only over Wi-Fi, so off Wi-Fi the request waits in the queue.
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
					request.setTitle(getApplicationName(context)+"正在更新...");
					request.setVisibleInDownloadsUi(false);

					// Saved as update.apk in the same app-specific directory that deleteApks
					// clears.
					request.setDestinationInExternalFilesDir(context, null, "update.apk");


					long i = downloadManager.enqueue(request);
					// The id is stored so that the receiver and checkDownloadStatus can find this
					// download.
					sp.edit().putLong(PROP_DOWNLOAD_ID, i).commit();
					// 4 表示当前为Wifi网络
					if (NetworkUtils.getNetworkType(context) != 4) {
						Toast.makeText(context, "安装包将在Wifi联网的情况自动下载", Toast.LENGTH_LONG).show();
					}
				} else
					Toast.makeText(context, "安装包已加入下载队列，请勿重复下载", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any exception here, including one raised while reading sp, ends in the "upgrade from
			// the store" toast.
			Log.d(TAG, "update download happen exception:"
					+ e.getMessage());
			Toast.makeText(context, "下载更新应用失败，请您去应用市场升级更新", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns true only on Gingerbread or later when the downloads provider is in none of the
	 * three disabled states; an exception, such as the package being absent, gives false.
	 */
	public static boolean isDownloadManagerAvailable(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				int state = context.getPackageManager().getApplicationEnabledSetting(
						"com.android.providers.downloads");
				if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
						&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
						&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception:" + e.getMessage());
		}
		return false;
	}

}

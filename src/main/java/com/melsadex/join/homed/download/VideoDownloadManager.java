/*
 * Keeps one process-wide table of downloads, backed by a SQLite records table, and drives a
 * ThinDownloadManager queue from it while watching connectivity. init must run before getInstance
 * returns anything but null. tasksByContentId holds every known record, while tasksByDownloadId
 * holds only tasks with a live request so the listener callbacks can find them. Status is 0
 * pending, 1 downloading, 2 complete, 3 paused or -1 failed, and changes are written to the
 * matching records row. Requests are cancelled or resumed when connectivity crosses the allowed
 * threshold, and failures go back to PlayUrlLoader for a fresh URL.
 */
package com.melsadex.join.homed.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.yixing.DownloadTask;
import com.melsadex.join.homed.mobile.yixing.VideoView_Local;
import com.melsadex.join.homed.util.TimeUtil;
import com.qq.mid.R;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements DownloadStatusListener so that every queued request reports progress, completion and
 * failure back to this single instance.
 */
public class VideoDownloadManager implements DownloadStatusListener {
    static final String TAG = VideoDownloadManager.class.getSimpleName();
    static private VideoDownloadManager instance = null;

    /**
     * Must run before getInstance is used; only the application context is kept, and calling it
     * again replaces the instance with one that reloads the records.
     */
    static public void init(Context context) {
        instance = new VideoDownloadManager(context.getApplicationContext());
    }

    static public VideoDownloadManager getInstance() {
        return instance;
    }

    /**
     * Maps the active connection to a rank that isNetworkAllowed compares: 100 for Wi-Fi or
     * Ethernet, 3 for LTE, 2 for the listed 3G types, and 1 for 2G or any other cellular value. It
     * returns 0 when there is no active network or a needed system service is unavailable.
     */
    static public int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();

            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    return 100;
                }
                TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyMgr != null) {
                    switch (telephonyMgr.getNetworkType()) {
                        //2G
                        case 4://TelephonyManager.NETWORK_TYPE_CDMA:
                        case 7://TelephonyManager.NETWORK_TYPE_1xRTT:
                            return 1;
                        //4G
                        case 13://TelephonyManager.NETWORK_TYPE_LTE:
                            return 3;
                        //3G
                        case 3://TelephonyManager.NETWORK_TYPE_UMTS
                        case 5://TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case 6://TelephonyManager.NETWORK_TYPE_EVDO_A
                        case 8://TelephonyManager.NETWORK_TYPE_HSDPA:
                        case 9://TelephonyManager.NETWORK_TYPE_HSUPA:
                        case 10://TelephonyManager.NETWORK_TYPE_HSPA:
                        case 12://TelephonyManager.NETWORK_TYPE_EVDO_B
                        case 14://TelephonyManager.NETWORK_TYPE_EHRPD:
                        case 15://TelephonyManager.NETWORK_TYPE_HSPAP:
                            return 2;
                        default:
                            return 1;
                    }
                }
            }
        }
        return 0;
    }

    Gson gson = new Gson();
    Context appContext;
    /**
     * Last rank seen; the receiver compares each new rank against it to notice a change.
     */
    int networkType = 0;
    /**
     * Lowest rank at which downloads may run, read from this class's own preferences; the default
     * 100 allows only Wi-Fi or Ethernet.
     */
    int allowedNetworkType = 100;
    public ThinDownloadManager downloadManager;
    public DownloadDbHelper dbHelper;
    File externalDir;
    SharedPreferences prefs;
    /**
     * Guards both maps, task state and the records writes inside the synchronized blocks below.
     */
    public final Object lock = new Object();
    //保存记录列表
    public Map<Long, DownloadTask> tasksByContentId = new LinkedHashMap<Long, DownloadTask>();//按Content id
    /**
     * Holds only tasks with a request in the queue; the keys are the ids returned by
     * downloadManager.add.
     */
    Map<Integer, DownloadTask> tasksByDownloadId = new LinkedHashMap<Integer, DownloadTask>();//按下载 id

    private VideoDownloadManager(Context context) {
        dbHelper = new DownloadDbHelper(context);

        prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        allowedNetworkType = prefs.getInt("allowed_network_type", 100);

	    /*获取网络，注册网络监听，如果网络不允许，则不恢复下载*/
        appContext = context.getApplicationContext();

        // This starting rank decides, in createTask during loadRecords, whether pending records
        // are queued at once.
        networkType = getNetworkType(appContext);

        downloadManager = new ThinDownloadManager(context);

        externalDir = context.getExternalFilesDir(null);

        // Records are loaded before the receiver is registered, so the first change is compared
        // against the rank read above.
        loadRecords();

        appContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public final boolean isNetworkAllowed(int type) {
        // Rank 0 means no network and is never allowed; otherwise the rank must reach the
        // threshold. For example, with threshold 2, LTE (3) passes and 2G (1) fails.
        return 0 != type && type >= allowedNetworkType;
    }

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (null == intent || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
                return;
            int type = getNetworkType(context);
            // Only a change of rank matters, and only a crossing of the threshold acts. With
            // threshold 100, Wi-Fi (100) to LTE (3) cancels all requests, LTE back to Wi-Fi
            // resumes them, and 2G to LTE only updates the stored rank.
            if (type != networkType) {
                if (isNetworkAllowed(networkType) && !isNetworkAllowed(type)) {
                    cancelAllTasks();
                } else if (!isNetworkAllowed(networkType) && isNetworkAllowed(type)) {
                    resumePendingTasks();
                }
                networkType = type;
            }
        }
    };

    /**
     * Drops every live request and zeroes each downloadId but leaves status alone, so a
     * downloading task keeps status 1 and resumePendingTasks can pick it up later.
     */
    protected void cancelAllTasks() {
        synchronized (lock) {
            for (DownloadTask task : tasksByDownloadId.values()) {
                Log.d(TAG, "cancel task contentId = " + task.contentId + ", downloadId = " + task.downloadId);
                downloadManager.cancel(task.downloadId);
                task.downloadId = 0;
            }
            tasksByDownloadId.clear();
        }
    }

    protected final void resumePendingTasks() {
        synchronized (lock) {
            // A task that already has a live request is skipped, so no second request is queued
            // for the same file. Status 1 tasks were cut off by cancelAllTasks and start again.
            for (DownloadTask task : tasksByContentId.values()) {
                if ((task.status == 0 || task.status == -1 || task.status == 1) && task.downloadId == 0) {
                    DownloadRequest request = new DownloadRequest(Uri.parse(task.url));
                    request.setDestinationURI(Uri.fromFile(new File(task.filePath)));
                    request.setDownloadListener(this);
                    task.downloadId = downloadManager.add(request);
                    tasksByDownloadId.put(task.downloadId, task);
                }
            }
        }
    }

    /**
     * Rebuilds tasksByContentId from every records row; any exception is only printed, and the
     * tasks read before it stay in the map.
     */
    private void loadRecords() {
        synchronized (lock) {
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c = db.query("records", new String[]{"content_id", "content_json", "file", "file_size", "status", "type", "url"}, null, null, null, null, null);
                if (c.moveToFirst()) {
                    do {
                        long contentId = c.getLong(0);
                        String contentJson = c.getString(1);
                        String file = c.getString(2);
                        long fileSize = c.getLong(3);
                        int status = c.getInt(4);
                        int type = c.getInt(5);
                        String url = c.getString(6);
                        // 未开始或失败的记录重新加入下载
                        if (status == 0 || status == -1) {
                            createTask(contentId, type, url, new File(file), fileSize, contentJson);
                        } else {
                            // Rows with any other status come back without a request; a row left
                            // at 1 is queued again only by resumePendingTasks.
                            DownloadTask task = new DownloadTask();
                            task.contentId = contentId;
                            task.contentJson = contentJson;
                            task.filePath = file;
                            task.totalBytes = fileSize;
                            task.status = status;
                            task.type = type;
                            task.url = url;
                            // Progress comes from the bytes already on disk, and the known size
                            // guards the division: a 50-byte file with file_size 200 gives 25.
                            if (fileSize > 0) {
                                task.downloadedBytes = new File(task.filePath).length();
                                task.progress = (int) ((task.downloadedBytes * 100) / task.totalBytes);
                            }
                            tasksByContentId.put(task.contentId, task);
                        }
                    } while (c.moveToNext());
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建下载任务
     *
     * @param type  media type
     * @param url   download url
     * @param file  local file
     * @param size  file size
     * @param json  content json
     */
    private void createTask(long contentId, int type, String url, File file, long size, String json) {
        // Both callers hold lock, which covers the map writes here.
        DownloadTask task = new DownloadTask();
        task.contentId = contentId;
        task.contentJson = json;
        task.status = 0;
        task.type = type;
        task.url = url;
        task.filePath = file.getAbsolutePath();
        // Size 0 means the length is unknown, as for new records, so progress keeps its initial
        // value instead of dividing by zero.
        if (size > 0) {
            task.totalBytes = size;
            task.downloadedBytes = file.length();
            task.progress = (int) ((task.downloadedBytes * 100) / task.totalBytes);
        }

        tasksByContentId.put(task.contentId, task);

        // Without an allowed network the task is only listed; resumePendingTasks queues it once
        // the network becomes allowed.
        if (isNetworkAllowed(networkType)) {
            DownloadRequest request = new DownloadRequest(Uri.parse(url));
            request.setDestinationURI(Uri.fromFile(file));
            request.setDownloadListener(this);
            task.downloadId = downloadManager.add(request);
            tasksByDownloadId.put(task.downloadId, task);
        }
    }

    /**
     * 增加下载记录
     *
     * @param contentId 频道、回看等等视频的数据ID，唯一
     * @param type      播放类型，2：点播，4：回看
     * @param url       URL地址
     * @return 成功返回true，否则返回false
     */
    public final boolean addRecord(long contentId, int type, String url, Object data) {
        synchronized (lock) {
            try {
                // A duplicate content id returns false before the database is touched, so each
                // content id has at most one record.
                if (tasksByContentId.containsKey(contentId)) {
                    return false;
                }
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The file name is contentId_type in the app's external files directory; for
                // example, content 123 of type 2 goes to 123_2.
                File localFile = new File(externalDir, contentId + "_" + type);
                ContentValues cv = new ContentValues();

                cv.put("content_id", String.valueOf(contentId));
                cv.put("file", localFile.getAbsolutePath());
                cv.put("type", type);
                cv.put("url", url);
                cv.put("status", 0);
                String contentJson = gson.toJson(data);
                cv.put("content_json", contentJson);

                // insertOrThrow signals failure by throwing SQLiteException, which is caught below
                // and returns false.
                if (db.insertOrThrow("records", null, cv) == -1) {
                    return false;
                }
                // Size 0 marks the length as unknown until the first onProgress report supplies
                // it.
                createTask(contentId, type, url, localFile, 0, contentJson);

                // Logs a download update stamped with the current time in seconds through the
                // app's other database helper.
                com.melsadex.join.homed.database.dbHelper.getInstance(appContext).saveUpdate(com.melsadex.join.homed.database.dbHelper.UpdateType.UpdateDownload, "null", "null", TimeUtil.nowSeconds() + "", 1);
                return true;
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Returns the map's live values view, not a copy, in insertion order; it changes as tasks are
     * added or deleted, and reading it does not take lock.
     */
    public final Collection<DownloadTask> getAllTasks() {
        return this.tasksByContentId.values();
    }

    /**
     * Returns null when no task has this content id; both start methods in PlayUrlLoader use this
     * as their duplicate check.
     */
    public final DownloadTask getTask(long contentId) {
        return this.tasksByContentId.get(contentId);
    }

    public final void pauseTask(DownloadTask task) {
        synchronized (lock) {
            // Only a task with a live request is paused; a pending task that was never queued, or
            // one cancelled by a network change, keeps its status.
            if (task.downloadId > 0) {
                downloadManager.cancel(task.downloadId);
                tasksByDownloadId.remove(task.downloadId);
                task.downloadId = 0;
                // Status 3 is stored so the task stays paused after a restart, because loadRecords
                // requeues only 0 and -1.
                task.status = 3;

                String where = "content_id=" + task.contentId;

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();

                cv.put("status", task.status);
                db.update("records", cv, where, null);
            }
        }
    }

    public final void resumeTask(DownloadTask task) {
        synchronized (lock) {
            // Tasks with status 1 or 2 are ignored, as is any task that already has a request, so
            // repeated calls queue at most one request.
            if ((task.status == 3 || task.status == 0 || task.status == -1) && task.downloadId == 0) {
                DownloadRequest request = new DownloadRequest(Uri.parse(task.url));
                request.setDestinationURI(Uri.fromFile(new File(task.filePath)));
                request.setDownloadListener(this);
                task.downloadId = downloadManager.add(request);
                // Status returns to 0 and is stored, so a restart before the first progress report
                // requeues the task from loadRecords.
                task.status = 0;
                tasksByDownloadId.put(task.downloadId, task);

                String where = "content_id=" + task.contentId;
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("status", task.status);
                db.update("records", cv, where, null);
            }
        }
    }

    /**
     * Deletes each of the given tasks the way deleteTask does, under one hold of the lock.
     */
    public final void deleteTasks(Collection<DownloadTask> tasks) {
        synchronized (lock) {
            // Iterates over a copy because deleteTask removes from tasksByContentId; passing
            // getAllTasks() directly would otherwise break the loop with a
            // ConcurrentModificationException.
            for (DownloadTask task : new ArrayList<DownloadTask>(tasks)) {
                deleteTask(task);
            }
        }
    }

    /**
     * Returns the number of records rows deleted, or 0 if none matched or the database threw. The
     * task leaves the map, any live request is cancelled and the local file is removed before the
     * row is deleted.
     */
    public final int deleteTask(DownloadTask task) {
        synchronized (lock) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String where = "content_id=" + task.contentId;
                tasksByContentId.remove(task.contentId);
                if (task.downloadId > 0) {
                    downloadManager.cancel(task.downloadId);
                }
                // File.delete returns false rather than throwing when the file does not exist, so
                // a task that never started is still deleted.
                new File(task.filePath).delete();
                return db.delete("records", where, null);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    @Override
    public final void onProgress(int downloadId, long totalBytes, long downloadedBytes, int progress) {
        // Fields are set directly, and lock is taken only for the file_size write.
        DownloadTask task = tasksByDownloadId.get(downloadId);
        if (task != null) {
            // This is true only on the first report that carries a size, so file_size is written
            // once per task; status 1 is never stored here.
            boolean shouldUpdate = (task.totalBytes == 0 && totalBytes != 0);
            task.status = 1;
            task.totalBytes = totalBytes;
            task.progress = progress;
            task.downloadedBytes = downloadedBytes;
            if (shouldUpdate) {
                Log.d(TAG, "start downloading download id = " + downloadId + ", totalBytes=" + totalBytes + ", url=" + task.url);
                synchronized (lock) {
                    String where = "content_id=" + task.contentId;
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("file_size", task.totalBytes);

                    db.update("records", cv, where, null);
                }
            }
        }
    }

    @Override
    public final void onDownloadComplete(int downloadId) {
        Log.d(TAG, "onDownloadComplete id = " + downloadId);
        DownloadTask task = tasksByDownloadId.get(downloadId);
        // An id that is not in tasksByDownloadId is ignored.
        if (task != null) {
            synchronized (lock) {
                // The complete status is stored, so loadRecords never requeues the task.
                task.status = 2;
                task.downloadId = 0;

                String where = "content_id=" + task.contentId;
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("status", task.status);

                db.update("records", cv, where, null);
                tasksByDownloadId.remove(downloadId);
            }
            // The notification is posted after lock is released.
            notifyDownloadCompleted(appContext, task);
        }
    }

    private void notifyDownloadCompleted(Context context, DownloadTask task) {
        // Looks the task up again by content id, so a task deleted in the meantime gets no
        // notification.
        task = instance.getTask(task.contentId);
        if (null == task) return;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, VideoView_Local.class);
        intent.putExtra("filePath", task.filePath);
        intent.putExtra("content", task.contentJson);
        intent.putExtra("type", task.type);
        intent.putExtra("video_id", task.contentId + "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is always the app-name resource id and FLAG_UPDATE_CURRENT replaces the
        // extras, so the pending intent opens the most recently completed file.
        PendingIntent pIntent = PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String content = instance_content(task);
        Notification notify = new Notification.Builder(context).setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentInfo(content).setWhen(System.currentTimeMillis()).setSmallIcon(com.melsadex.join.homed.mobile.yixing.R.drawable.ic_app).setAutoCancel(true).setContentIntent(pIntent).build();
        notify.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        // The fixed id 2 makes each completion notice replace the previous one.
        nm.notify(2, notify);
    }

    private String instance_content(DownloadTask task){
        // Reads the name from the stored content JSON through VideoDetail, wraps it in 《》 and
        // appends the fixed completion message.
        return "《" + new Gson().fromJson(task.contentJson, VideoDetail.class).getVideo_name() + "》" + "已下载完毕，点击观看";
    }

    @Override
    public final void onDownloadFailed(int downloadId, int errorCode, String errorMessage) {
        Log.d(TAG, "onDownloadFailed downloadid = " + downloadId + ", errorCode = " + errorCode + ", errorMessage = " + errorMessage);
        DownloadTask task = tasksByDownloadId.get(downloadId);
        if (task != null) {
            synchronized (lock) {
                // For error code 1008 only the live mapping is dropped; status, downloadId and the
                // stored row are left as they are.
                if (errorCode == 1008) {
                    tasksByDownloadId.remove(downloadId);
                } else {
                    // Any other error stores status -1 and clears downloadId, which are exactly
                    // the conditions resumeTask needs to queue the task again.
                    task.status = -1;
                    task.downloadId = 0;

                    String where = "content_id=" + task.contentId;
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("status", task.status);

                    db.update("records", cv, where, null);
                    tasksByDownloadId.remove(downloadId);

                    // Fetches a fresh play URL; its callback calls resumeTask, so the failed task
                    // restarts once a non-null response arrives.
                    PlayUrlLoader.instance.fetchPlayUrl(task);
                }
            }
        }
    }

}

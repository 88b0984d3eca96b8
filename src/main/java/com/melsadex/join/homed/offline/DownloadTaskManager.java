/*
 * Tracks offline downloads in three places kept in step: memory, a SQLite table and a
 * ThinDownloadManager queue. download stores a row and calls startDownload, which queues a request
 * only when the current network meets the allowed type; otherwise the task waits with download id
 * 0. Downloader callbacks find tasks through runningMap, update their fields and persist status or
 * size. A connectivity receiver cancels running work when the network falls below the allowed type
 * and requeues pending or failed tasks when it rises back. init must run before getInstance, and
 * dbMutex guards both maps and the database writes.
 */
package com.melsadex.join.homed.offline;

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
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.helper.TimeHelper;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadTaskManager implements DownloadStatusListener {

    static final String TAG = DownloadTaskManager.class.getSimpleName();

    DownloadDB mDb;
    SharedPreferences mSp;
    Context appCtx;

    ThinDownloadManager downloader;

    Gson gson = new Gson();

    /**
     * Kept in the status column; the shown code persists pending, finished, paused and error,
     * while downloading is set only in memory by onProgress.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_ERROR = -1;
    
    public static final int MediaType_Movie = 2;
    public static final int MediaType_Back  = 4;

    /**
     * Ordered so a larger value means a better link, since isNetworkOkToDownload compares with >=;
     * wifi sits at 100, well above the mobile tiers.
     */
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_2G = 1;
    public static final int NETWORK_TYPE_3G = 2;
    public static final int NETWORK_TYPE_4G = 3;

    public static final int NETWORK_TYPE_WIFI = 100;

    /**
     * SharedPreferences key for the lowest network type that may download; when absent it defaults
     * to wifi, so only wifi or ethernet allow downloads.
     */
    static final String ALLOWED_NETWORK_TYPE = "allowed_network_type";
    /**
     * Last type seen by getNetworkType or the receiver, compared with each new type to spot
     * crossings of the allowed threshold.
     */
    int currentNetworkType = 0;
    int allowedNetworkType = NETWORK_TYPE_WIFI;

    File saveFolder;

    /**
     * Lock for taskMap, runningMap and the database work in this class; downloader callbacks and
     * the receiver's actions take it too.
     */
    final Object dbMutex = new Object();

    /**
     * Passed to ThinDownloadManager as its count of parallel download threads.
     */
    static final int MAX_RUNNING_TASK = 3;

    private static DownloadTaskManager sManager;

    /**
     * Every known task keyed by content id; LinkedHashMap keeps insertion order, so getAllTasks
     * yields loaded tasks first, then added ones.
     */
    private Map<Long, DownloadTask> taskMap = new LinkedHashMap<>();

    /**
     * Only tasks handed to the downloader, keyed by the id it returned; callbacks look tasks up
     * here, so an id missing from this map has its callbacks ignored.
     */
    private Map<Integer, DownloadTask> runningMap = new LinkedHashMap<Integer, DownloadTask>();

    /**
     * Must run before getInstance, which otherwise returns null; each call builds a fresh manager
     * from the application context.
     */
    public static void init (Context ctx) {
        sManager = new DownloadTaskManager(ctx.getApplicationContext());
    }

    public static DownloadTaskManager getInstance () {
        return sManager;
    }

    /**
     * Order matters: the network type, downloader and save folder must be set before
     * loadSavedTasks, because it calls startDownload, which uses all three.
     */
    private DownloadTaskManager (Context ctx) {
        mDb = new DownloadDB(ctx);
        mSp = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        allowedNetworkType = mSp.getInt(ALLOWED_NETWORK_TYPE, NETWORK_TYPE_WIFI);

        appCtx = ctx.getApplicationContext();
        currentNetworkType = getNetworkType(appCtx);
        downloader = new ThinDownloadManager(ctx, MAX_RUNNING_TASK);
        saveFolder = ctx.getExternalFilesDir(null);

        loadSavedTasks();

        // Registered on the application context, so the receiver is tied to the app rather than to
        // any single screen.
        appCtx.registerReceiver(netStateReciever,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    BroadcastReceiver netStateReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null &&
                    ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                int newType = getNetworkType(context);
                // Only a crossing of the allowed threshold acts: with wifi allowed, moving from
                // wifi to 4G cancels all running tasks, while 3G to 4G with 3G allowed just
                // records the new type.
                if (newType != currentNetworkType) {
                    if (isNetworkOkToDownload(currentNetworkType) &&
                            !isNetworkOkToDownload(newType)) { //  ok->bad, cancel downloads
                        cancelAllRunningTasks();
                    } else if (!isNetworkOkToDownload(currentNetworkType) &&
                            isNetworkOkToDownload(newType)) {  // bad->ok, resume downloads
                        resumeDownloadTasks();
                    }

                    // Updated after the comparison, because both branches test the old value.
                    currentNetworkType = newType;
                }
            }
        }
    };

    /**
     * Requeues tasks that wait with no download id; paused tasks are skipped, so a user pause
     * survives a network recovery. Status is not changed here; onProgress later marks the task
     * downloading.
     */
    protected void resumeDownloadTasks()
    {
        synchronized(dbMutex)
        {
            for (DownloadTask u : taskMap.values()) {
                if ((u.status == STATUS_PENDING || u.status == STATUS_ERROR) && u.downloadId == 0) { //exceptional case
                    DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(u.url))
                            .setDestinationURI(Uri.fromFile(new File(u.file)))
                            .setDownloadListener(this);

                    u.downloadId = downloader.add(downloadRequest);
                    runningMap.put(u.downloadId, u);

                }
            }
        }
    }


    /**
     * Cancelled tasks go back to pending and lose their download id, so a later resume can requeue
     * them.
     */
    protected void cancelAllRunningTasks()
    {
        // runningMap is cleared after the loop rather than inside it, because removing from a
        // LinkedHashMap while iterating its values throws ConcurrentModificationException. The
        // pending status is set in memory only.
        synchronized(dbMutex)
        {
            for (DownloadTask u : runningMap.values()) {
                Log.d(TAG, "cancel task contentId = " + u.contentId
                        + ", downloadId = " + u.downloadId);

                downloader.cancel(u.downloadId);
                u.downloadId = 0;
                u.status = STATUS_PENDING;
            }
            runningMap.clear();
        }
    }

    public int getAllowedNetworkType() {
        return allowedNetworkType;
    }

    /**
     * commit writes the preference synchronously. Running tasks are not rechecked; the new rule
     * applies at the next startDownload or connectivity change.
     */
    public void setAllowedNetworkType(int type) {
        allowedNetworkType = type;
        mSp.edit().putInt(ALLOWED_NETWORK_TYPE, type).commit();
    }

    /**
     * Example: with 3G allowed (2), 4G (3) and wifi (100) pass while 2G (1) fails; NONE fails even
     * if the allowed type were 0.
     */
    public boolean isNetworkOkToDownload(int networkType) {
        return networkType != NETWORK_TYPE_NONE && networkType >= allowedNetworkType;
    }

    /**
     * Maps the active connection to one tier: wifi and ethernet both count as wifi, mobile links
     * are graded by TelephonyManager type, and a missing connectivity service or no active network
     * gives NONE.
     */
    public static int getNetworkType(Context appCtx) {
        int result = NETWORK_TYPE_NONE;
        ConnectivityManager conManager = (ConnectivityManager)
                appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            NetworkInfo info = conManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI ||
                        info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    result = NETWORK_TYPE_WIFI;
                } else {
                    TelephonyManager tm = (TelephonyManager) appCtx.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        switch (tm.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            result =  NETWORK_TYPE_4G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            result = NETWORK_TYPE_3G;
                            break;
                        default:
                            // any other mobile type counts as 2G
                            result = NETWORK_TYPE_2G;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Rebuilds taskMap from every stored row. Pending and failed rows go through startDownload, so
     * they are requeued if the network allows; other rows, such as finished or paused, are only
     * restored. Any exception is printed and keeps the rows read so far.
     */
    private void loadSavedTasks() {
        synchronized (dbMutex) {
            try {
                SQLiteDatabase db = mDb.getReadableDatabase();

                String[] projection = {
                    DownloadDB.CONTENT_ID,
                    DownloadDB.CONTENT_JSON,
                    DownloadDB.FILE,
                    DownloadDB.FILE_SIZE,
                    DownloadDB.STATUS,
                    DownloadDB.TYPE,
                    DownloadDB.URL
                };

                Cursor c = db.query(DownloadDB.TABLE_NAME, projection, null, null, null, null, null);
                if (c.moveToFirst()) {
                    do {
                        // Indexes follow the projection order above; content_id is stored as text
                        // and read back as a long.
                        long contentId = c.getLong(0);
                        String json = c.getString(1);
                        String file = c.getString(2);
                        long fileSize = c.getLong(3);
                        int stat = c.getInt(4);
                        int type = c.getInt(5);
                        String url = c.getString(6);

                        if (stat == STATUS_PENDING || stat == STATUS_ERROR) {
                            startDownload(contentId, type, url, new File(file), fileSize, json);
                        } else {
                            DownloadTask task = new DownloadTask();
                            task.contentId = contentId;
                            task.contentJson = json;
                            task.file = file;
                            task.fileSize = fileSize;
                            task.status = stat;
                            task.type = type;
                            task.url = url;
                            // Progress comes from the partial file on disk, e.g. 250 bytes of a
                            // 1000-byte file gives 25; the size check avoids dividing by zero
                            // before any size is known.
                            if (fileSize > 0) {
                                task.downloadedSize = new File(file).length();
                                task.progress = (int) (task.downloadedSize * 100 / task.fileSize);
                            }

                            taskMap.put(task.contentId, task);
                        }
                    } while (c.moveToNext());
                }
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    public DownloadTask getTaskBy (long contentId) {
        return taskMap.get(contentId);
    }

    /**
     * Returns the live values view of taskMap, not a copy.
     */
    public Collection<DownloadTask> getAllTasks() {
        return taskMap.values();
    }

    /**
     * All row deletes share one transaction, which commits only if setTransactionSuccessful is
     * reached; map removal, cancelling and file deletion are not part of that transaction.
     */
    public void deleteTasks(Collection<DownloadTask> tasks) {
        synchronized (dbMutex) {
            try {
                SQLiteDatabase db = mDb.getWritableDatabase();
                db.beginTransaction();
                try {
                    for (DownloadTask u : tasks) {
                        String where = DownloadDB.CONTENT_ID + "=" + u.contentId;
                        taskMap.remove(u.contentId);

                        // A download id above zero means the task is queued with the downloader.
                        if (u.downloadId > 0) {
                            downloader.cancel(u.downloadId);
                        }

                        new File(u.file).delete();
                        db.delete(DownloadDB.TABLE_NAME, where, null);
                    }

                    db.setTransactionSuccessful();
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } catch (SQLiteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the number of rows deleted: 1 for a stored task, 0 when none matched or a
     * SQLiteException was caught.
     */
    public int deleteTask(DownloadTask u) {
        synchronized (dbMutex) {
            int effectRow = 0;
            try {
                SQLiteDatabase db = mDb.getWritableDatabase();
                String where = DownloadDB.CONTENT_ID + "=" + u.contentId;
                taskMap.remove(u.contentId);

                if (u.downloadId > 0) {
                    downloader.cancel(u.downloadId);
                }

                new File(u.file).delete();
                effectRow = db.delete(DownloadDB.TABLE_NAME, where, null);
            } catch (SQLiteException ex) {
                ex.printStackTrace();
            }

            return effectRow;
        }
    }

    /**
     * Only queued tasks (download id above zero) are paused; a pending task still waiting for the
     * network is left as is. The paused status is stored so loadSavedTasks will not requeue it
     * after a restart.
     */
    public void pauseTask (DownloadTask u) {
        synchronized (dbMutex) {
            if (u.downloadId > 0) {
                downloader.cancel(u.downloadId);
                runningMap.remove(u.downloadId);
                u.downloadId = 0;
                u.status = STATUS_PAUSED;

                String where = DownloadDB.CONTENT_ID + "=" + u.contentId;
                SQLiteDatabase db = mDb.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(DownloadDB.STATUS, u.status);
                db.update(DownloadDB.TABLE_NAME, values, where, null);
            }
        }
    }

    /**
     * Accepts paused, pending or failed tasks not already queued and queues them without the
     * network check. Storing pending means a restart requeues the task through loadSavedTasks.
     */
    public void resumeTask (DownloadTask u) {
        synchronized (dbMutex) {
            if ((u.status == STATUS_PAUSED || u.status==STATUS_PENDING|| u.status==STATUS_ERROR) && u.downloadId == 0) {
                DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(u.url))
                        .setDestinationURI(Uri.fromFile(new File(u.file)))
                        .setDownloadListener(this);
                u.downloadId = downloader.add(downloadRequest);
                u.status = STATUS_PENDING;
                runningMap.put(u.downloadId, u);

                String where = DownloadDB.CONTENT_ID + "=" + u.contentId;
                SQLiteDatabase db = mDb.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(DownloadDB.STATUS, u.status);
                db.update(DownloadDB.TABLE_NAME, values, where, null);
            }
        }
    }

    // returns false if the task already exists or could not be stored
    public boolean download (long contentId, int type, String url, Object content) {
        synchronized (dbMutex) {
            try {
                if (taskMap.containsKey(contentId)) {
                    // 忽略，任务已存在
                    return false;
                }

                SQLiteDatabase db = mDb.getWritableDatabase();
                
                // Files live in the app's external files folder, named from content id and type,
                // e.g. content 42 of type 2 becomes 42_2.
                File output = new File(saveFolder, contentId + "_" + type);

                ContentValues values = new ContentValues();
                // content_id is a TEXT column, so the id is written as its decimal string.
                values.put(DownloadDB.CONTENT_ID, contentId + "");
                values.put(DownloadDB.FILE, output.getAbsolutePath());
                values.put(DownloadDB.TYPE, type);
                values.put(DownloadDB.URL, url);
                values.put(DownloadDB.STATUS, STATUS_PENDING);

                // The content object is serialized with Gson and stored, so the caller's details
                // travel with the task and come back on reload.
                String json = gson.toJson(content);
                values.put(DownloadDB.CONTENT_JSON, json);

                // A duplicate content_id breaks the unique constraint, and insertOrThrow raises
                // SQLiteConstraintException, a SQLiteException caught below, so the method returns
                // false.
                long rowId = db.insertOrThrow(DownloadDB.TABLE_NAME, null, values);
                if (rowId == -1) {
                    return false;
                }

                // Size 0 tells startDownload that no progress can be computed yet.
                startDownload(contentId, type, url, output, 0, json);

                dbHelper.getInstance(appCtx).saveUpdate(dbHelper.UpdateType.UpdateDownload, "null", "null", "" + TimeHelper.getUTCtime(), 1);

                return true;
            } catch (SQLiteException ex) {
                ex.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Adds the task to taskMap in every case but queues it only when the current network passes
     * isNetworkOkToDownload; otherwise the download id stays 0 and resumeDownloadTasks picks it up
     * when the network improves. Both callers already hold dbMutex.
     */
    private void startDownload (long contentId, int type, String url, File file, long fileSize, String json) {
        DownloadTask task = new DownloadTask();
        task.contentId = contentId;
        task.contentJson = json;
        task.status = STATUS_PENDING;
        task.type = type;
        task.url = url;
        task.file = file.getAbsolutePath();
        if (fileSize > 0) {
            task.fileSize = fileSize;
            task.downloadedSize = file.length();
            task.progress = (int) (task.downloadedSize * 100 / task.fileSize);
        }

        taskMap.put(task.contentId, task);

        if (isNetworkOkToDownload(currentNetworkType)) {
            DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(url))
                    .setDestinationURI(Uri.fromFile(file))
                    .setDownloadListener(this);
            task.downloadId = downloader.add(downloadRequest);

            runningMap.put(task.downloadId, task);
        }
    }

    @Override
    public void onDownloadComplete(int id) {
        Log.d(TAG,  "onDownloadComplete id = " + id);

        // Ids not in runningMap, such as downloads removed by cancelAllRunningTasks, are ignored.
        DownloadTask task = runningMap.get(id);
        if (task != null) {
            synchronized (dbMutex) {
                // Finished is persisted and the download id cleared, so neither resume path will
                // queue the task again.
                task.status = STATUS_FINISHED;
                task.downloadId = 0;

                String where = DownloadDB.CONTENT_ID + "=" + task.contentId;
                SQLiteDatabase db = mDb.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(DownloadDB.STATUS, task.status);
                db.update(DownloadDB.TABLE_NAME, values, where, null);

                runningMap.remove(id);
            }
        }
    }

    @Override
    public void onDownloadFailed(int downloadId, int errorCode, String errorMessage) {
        Log.d(TAG, "onDownloadFailed downloadid = " + downloadId + ", errorCode = " + errorCode + ", errorMessage = " + errorMessage);

        DownloadTask task = runningMap.get(downloadId);
        if (task != null) {
            synchronized (dbMutex) {
                // For this error code the task keeps its status and download id and is only
                // dropped from runningMap, so later callbacks for that id are ignored.
                if(errorCode == 1008){// only drop the running entry, keep the task status
                    runningMap.remove(downloadId);
                }else{

                // Any other error is persisted as failed and the id cleared, which makes the task
                // eligible for resumeDownloadTasks, resumeTask and a requeue at the next start;
                // the task is then passed to LocalDownloadManager.
                task.status = STATUS_ERROR;
                task.downloadId = 0;

                String where = DownloadDB.CONTENT_ID + "=" + task.contentId;
                SQLiteDatabase db = mDb.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(DownloadDB.STATUS, task.status);
                db.update(DownloadDB.TABLE_NAME, values, where, null);

                runningMap.remove(downloadId);

                    LocalDownloadManager.getInstance().resumeDownload(task);
               }
            }
        }
    }

    @Override
    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
        // Runs on every progress report but writes to the database only once per task, when the
        // first non-zero total replaces a size of 0; e.g. a fresh task reporting 1000 total bytes
        // stores file_size 1000, and later reports only update memory.
        DownloadTask task = runningMap.get(id);
        boolean updated = false;
        if (task != null) {
            if (task.fileSize == 0 && totalBytes != 0) {
                updated = true;
            }

            // Downloading is set only in memory; the stored status stays as last written.
            task.status = STATUS_DOWNLOADING;
            task.fileSize = totalBytes;
            task.progress = progress;
            task.downloadedSize = downloadedBytes;

            if (updated) {
                Log.d(TAG, "start downloading download id = " + id +", totalBytes=" + totalBytes + ", url=" + task.url);
                synchronized (dbMutex) {
                    String where = DownloadDB.CONTENT_ID + "=" + task.contentId;
                    SQLiteDatabase db = mDb.getWritableDatabase();

                    ContentValues values = new ContentValues();
                    values.put(DownloadDB.FILE_SIZE, task.fileSize);
                    db.update(DownloadDB.TABLE_NAME, values, where, null);
                }
            }
        }
    }

    /**
     * Mutable record shared by both maps and the callbacks; download id 0 means the task is not
     * queued with the downloader, and progress is a percentage from downloaded and total bytes.
     */
    public static class DownloadTask {
        public long contentId;          //节目id
        public int type;                //节目类型
        public String url;              //节目url
        public String file;             //存储文件
        public String contentJson;      //节目详细信息
        public long fileSize;           //文件大小
        public int status;              //任务状态
        public long downloadedSize;     //已经下载大小
        public int progress;            //进度(0~100)

        public int downloadId;          //下载id (downloadmanager库使用)
    }
}

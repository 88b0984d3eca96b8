/*
 * Builds play URLs for video-on-demand and event-lookback content and passes them to
 * VideoDownloadManager. startVideoDownload and startEventDownload first check for an existing task
 * and whether the current network may be used. They then request the content's info from the
 * server without cache. The asynchronous response is parsed with Gson, and the first demand URL
 * gets playback, token and device query parameters plus an optional rate; the result becomes a new
 * download record of type 2 or 4. fetchPlayUrl rebuilds the URL for an existing task the same way
 * and restarts it through resumeTask. VideoDownloadManager.init must have run first, since every
 * path goes through getInstance.
 */
package com.melsadex.join.homed.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.yixing.DownloadTask;
import com.melsadex.join.mobile.application.MobileApplication;

public final class PlayUrlLoader {
    private SharedPreferences prefs;
    private Context context;
    /**
     * Shared handle that VideoDownloadManager.onDownloadFailed uses to fetch a fresh play URL
     * after a failed download.
     */
    public static PlayUrlLoader instance = null;

    public PlayUrlLoader(Context context) {
        // Holds the preference file that stores the nonwifidown switch read by both start methods.
        this.prefs = context.getSharedPreferences(AppConfig.setKeyword, Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * Returns a code at once: 0 for an empty id, 2 if a task for this id already exists, 1 if the
     * network may not be used, and 100 once the info request is sent. A return of 100 does not
     * mean the record exists yet, since it is added later in the callback. videoId must parse as a
     * long, or Long.parseLong throws before any check. imageUrl is the rate value, and it must not
     * be null because the callback calls equals on it.
     */
    public final int startVideoDownload(final String videoId, final String imageUrl) {
        if (!TextUtils.isEmpty(videoId)) {
            //第一步，判断之前是否已经存在下载记录
            DownloadTask task = VideoDownloadManager.getInstance().getTask(Long.parseLong(videoId));
            if (task != null) {
                return 2;
            }
            //第二步，判断网络是否允许自由下载
            boolean flag = prefs.getBoolean("nonwifidown", false);
            int networkType = VideoDownloadManager.getNetworkType(context.getApplicationContext());
            // Downloading goes ahead if the user allowed non-Wi-Fi downloads (the preference
            // defaults to false) or if getNetworkType reports 100, which it returns only for Wi-Fi
            // or Ethernet. For example, on LTE (3) with the switch off, the method returns 1.
            if (flag || networkType == 100) {
                String urlTmp = AppConfig.slaveUrl + "media/video/get_info?accesstoken=" + AppConfig.accessToken + "&videoid=" + videoId + "&deviceid=" + AppConfig.deviceId;
                // NoCache makes the helper fetch fresh info, so the play token in the response is
                // current; the listener runs later, after this method has returned.
                JSONApiHelper.callJSONAPI(MobileApplication.app, JSONApiHelper.CallbackType.NoCache, urlTmp, null,
                        new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String s) {
                            // A null response adds no record and nothing is reported, so the
                            // caller can only tell by getTask still returning null.
                            if (s != null) {
                                Gson gson = new Gson();
                                VideoDetail detail = gson.fromJson(s, VideoDetail.class);
                                // Only the first demand URL is used as the base;
                                // appendQueryParameter adds each value URL-encoded after any query
                                // the base already carries.
                                String url = detail.getDemandUrlByPosition(0);
                                Uri.Builder builder = Uri.parse(url).buildUpon();
                                builder.appendQueryParameter("playtype", "demand");
                                builder.appendQueryParameter("protocol", "http");
                                builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
                                builder.appendQueryParameter("programid", videoId);
                                builder.appendQueryParameter("playtoken", detail.getPlay_token());
                                builder.appendQueryParameter("verifycode", AppConfig.deviceId + "");
                                builder.appendQueryParameter("auth", "no");
                                //检查画质
                                if (!imageUrl.equals("normal")) {
                                    builder.appendQueryParameter("rate", imageUrl);
                                }
                                url = builder.build().toString();
                                // Type 2 marks video on demand. If a task for this id appeared
                                // while the request was in flight, for example from a second tap,
                                // addRecord returns false and adds nothing.
                                VideoDownloadManager.getInstance().addRecord(Long.parseLong(videoId), 2, url, detail);
                            }
                        }
                    });
                    return 100;
                } else {
                    return 1;
                }
            } else {
                return 0;
            }
    }

    /**
     * Same checks and return codes as startVideoDownload, but it asks the event info endpoint and
     * builds a lookback URL stored with type 4.
     */
    public final int startEventDownload(final String eventId, final String imageUrl) {
        if (!TextUtils.isEmpty(eventId)) {
            //第一步，判断之前是否已经存在下载记录
            DownloadTask task = VideoDownloadManager.getInstance().getTask(Long.parseLong(eventId));
            if (task != null) {
                return 2;
            }
            //第二步，判断网络是否允许自由下载
            boolean flag = prefs.getBoolean("nonwifidown", false);
            int networkType = VideoDownloadManager.getNetworkType(context.getApplicationContext());
            if (flag || networkType == 100) {
                String urlTmp = AppConfig.slaveUrl + "media/event/get_info?accesstoken=" + AppConfig.accessToken + "&eventid=" + eventId + "&deviceid=" + AppConfig.deviceId;
                JSONApiHelper.callJSONAPI(MobileApplication.app, JSONApiHelper.CallbackType.NoCache, urlTmp, null,
                        new JSONApiHelper.StringResponseListener() {
                            public void onResponse(String s) {
                                if (s != null) {
                                    Gson gson = new Gson();
                                    EventDetail detail = gson.fromJson(s, EventDetail.class);
                                    String base = detail.getDemandUrlByPosition(0);
                                    long startSeconds = detail.getStart_time();
                                    long endSeconds = detail.getEnd_time();
                                    Uri.Builder builder = Uri.parse(base).buildUpon();
                                    builder.appendQueryParameter("playtype", "lookback");
                                    builder.appendQueryParameter("protocol", "http");
                                    // The lookback window comes from the event's start and end
                                    // seconds, formatted by TimeUtil.formatCompactDateTime into
                                    // starttime and endtime.
                                    builder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(startSeconds));
                                    builder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(endSeconds));
                                    builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
                                    builder.appendQueryParameter("programid", eventId);
                                    builder.appendQueryParameter("playtoken", detail.getPlay_token());
                                    builder.appendQueryParameter("verifycode", AppConfig.deviceId + "");
                                    builder.appendQueryParameter("auth", "no");
                                    //检查画质
                                    if (!imageUrl.equals("normal")) {
                                        builder.appendQueryParameter("rate", imageUrl);
                                    }
                                    base = builder.build().toString();

                                    // Type 4 marks lookback, so addRecord names the local file
                                    // eventId_4.
                                    VideoDownloadManager.getInstance().addRecord(Long.parseLong(eventId), 4, base, detail);
                                }
                            }
                        });
                return 100;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Rebuilds a fresh play URL for a task that already has a record and restarts it. task.type 2
     * goes to the video endpoint and every other type goes to the event endpoint; the preference
     * and network checks of the start methods are not made here.
     */
    public final void fetchPlayUrl(final DownloadTask task) {
        // Concatenation turns the long contentId into the decimal text used in the request URL and
        // as programid.
        final String id = task.contentId + "";

        if (task.type == 2) {//视频点播
            String url = AppConfig.slaveUrl + "media/video/get_info?accesstoken=" + AppConfig.accessToken + "&videoid=" + id + "&deviceid=" + AppConfig.deviceId;
            JSONApiHelper.callJSONAPI(MobileApplication.app, JSONApiHelper.CallbackType.NoCache, url, null,
                    new JSONApiHelper.StringResponseListener() {
                        public void onResponse(String s) {
                        if (s != null) {
                            Gson gson = new Gson();
                            VideoDetail detail = gson.fromJson(s, VideoDetail.class);
                            String base = detail.getDemandUrlByPosition(0);
                            Uri.Builder builder = Uri.parse(base).buildUpon();
                            builder.appendQueryParameter("playtype", "demand");
                            builder.appendQueryParameter("protocol", "http");
                            builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
                            builder.appendQueryParameter("programid", id);
                            builder.appendQueryParameter("playtoken", detail.getPlay_token());
                            builder.appendQueryParameter("verifycode", AppConfig.deviceId + "");
                            // The new URL is kept only on the task object. resumeTask restarts the
                            // task only if its status is 3, 0 or -1 and it has no live request,
                            // and it writes back just the status.
                            task.url = builder.build().toString();
                            VideoDownloadManager.getInstance().resumeTask(task);

                        }
                    }
                });
        } else {//事件回看
            String url = AppConfig.slaveUrl + "media/event/get_info?accesstoken=" + AppConfig.accessToken + "&eventid=" + id + "&deviceid=" + AppConfig.deviceId;
            JSONApiHelper.callJSONAPI(MobileApplication.app, JSONApiHelper.CallbackType.NoCache, url, null,
                    new JSONApiHelper.StringResponseListener() {
                        public void onResponse(String s) {
                            if (s != null) {
                            Gson gson = new Gson();
                            EventDetail detail = gson.fromJson(s, EventDetail.class);
                            String base = detail.getDemandUrlByPosition(0);
                            long startSeconds = detail.getStart_time();
                            long endSeconds = detail.getEnd_time();
                            Uri.Builder builder = Uri.parse(base).buildUpon();
                            builder.appendQueryParameter("playtype", "lookback");
                            builder.appendQueryParameter("protocol", "http");
                            builder.appendQueryParameter("starttime", TimeUtil.formatCompactDateTime(startSeconds));
                            builder.appendQueryParameter("endtime", TimeUtil.formatCompactDateTime(endSeconds));
                            builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
                            builder.appendQueryParameter("programid", id);
                            builder.appendQueryParameter("playtoken", detail.getPlay_token());
                            builder.appendQueryParameter("verifycode", AppConfig.deviceId + "");
                            // Same hand-off as the video branch: the lookback URL replaces
                            // task.url in memory, and resumeTask decides whether to queue it.
                            task.url = builder.build().toString();
                            VideoDownloadManager.getInstance().resumeTask(task);
                        }
                    }
                });
        }
    }
}

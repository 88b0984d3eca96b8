package com.melsadex.join.homed.mobile.yixing;

/**
 * One offline download of a video (type 2) or a lookback event (type 4), as kept by
 * VideoDownloadManager in memory and in its database.
 */
public class DownloadTask {
    /** 节目id: the video or event id, also the key of the task */
    public long contentId;
    /** 节目类型: 2 video, 4 event */
    public int type;
    /** 下载地址 */
    public String url;
    /** 本地文件路径 */
    public String filePath;
    /** 节目详细信息 (VideoDetail or EventDetail as JSON) */
    public String contentJson;
    /** 文件总大小, 0 until the downloader reports it */
    public long totalBytes;
    /** 已下载大小 */
    public long downloadedBytes;
    /** 任务状态: 0 waiting, 1 downloading, 2 finished, 3 paused, -1 failed */
    public int status;
    /** 进度 (0~100) */
    public int progress;
    /** 下载id of the downloader, 0 when the task is not queued */
    public int downloadId;
}

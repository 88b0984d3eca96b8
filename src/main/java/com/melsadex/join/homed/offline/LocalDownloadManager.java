/*
 * Starts and resumes offline downloads of videos and lookback events. Each public method fetches
 * the item's details from the server's get_info endpoint, builds a play URL from the first demand
 * URL plus access and device parameters, and hands it to DownloadTaskManager. init must run once
 * before getInstance returns anything but null. The single instance keeps the application context
 * and the MobileConfig.SP_KEY_SET preferences, whose nonwifidown flag gates new downloads.
 * Requests complete asynchronously, so the codes returned by downloadMovie and downloadSeries
 * reflect only the checks made before the request is sent, not whether the download itself starts.
 */
package com.melsadex.join.homed.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;
import com.melsadex.join.mobile.application.MobileApplication;

public class LocalDownloadManager {
	
	/**
	 * Set only by init; each call to init replaces it with a new instance.
	 */
	private static LocalDownloadManager mManager = null;
	private SharedPreferences preferences;
	private Context context;
	
	public static LocalDownloadManager getInstance(){
		return mManager;
	}
	
	public static void init(Context ctx){
		// The application-wide context is kept rather than whichever component called init.
		mManager=new LocalDownloadManager(ctx.getApplicationContext());
	}
	
	private LocalDownloadManager(Context ctx){
		preferences = ctx.getSharedPreferences(MobileConfig.SP_KEY_SET,
				Context.MODE_PRIVATE);
		context = ctx;
	}

	/**
	 * 
	 * @param rate 下载比特率
	 * @return 1表示需要用户同意，0 失败 100 成功加入下载 2 本地已经下载过该影片
	 */
	public int downloadMovie(final String movieId,final String rate) {
		// Stays 0 only when movieId is null or empty; any non-empty numeric id ends at 2, 1 or
		// 100.
		int reason = 0;
		if (!TextUtils.isEmpty(movieId)) {
			// The id must be numeric, because Long.parseLong throws NumberFormatException
			// otherwise; an existing task under the same id blocks a second download.
			DownloadTaskManager.DownloadTask task =DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(movieId));
			if(task!=null){
				//已经下载过
				return 2;
			}
			boolean isCanDownLoadWithNonWifi = preferences.getBoolean("nonwifidown", false);
			int netWorkType = DownloadTaskManager.getNetworkType(context.getApplicationContext());
			// The download proceeds when the user allowed nonwifidown or getNetworkType reports
			// 100; otherwise 1 is returned so the caller can ask the user first.
			if (!(isCanDownLoadWithNonWifi || netWorkType == 100)) {
				return 1;
			}
			String url = MobileConfig.SERVER_SLAVE
					+ "media/video/get_info?" + "accesstoken="
					+ MobileConfig.access_token + "&videoid=" + movieId
					+ "&deviceid=" + MobileConfig.deviceid;
			// The listener runs after this method has returned; a null content simply drops the
			// download with no signal to the caller.
			JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache,
					url, null, new JSONApiHelper.StringResponseListener() {
						@Override
		                public void onResponse(String content) {
							if (content != null) {
								Gson gson = new Gson();
								VideoDetail mVideo = gson.fromJson(content,
										VideoDetail.class);
								// Only the first demand URL is used; buildUpon keeps whatever
								// query it already has, and the parameters below are appended
								// after it.
								String url = (String) mVideo.getDemand_url()
										.get(0);
								Uri.Builder builder = Uri.parse(url)
										.buildUpon();
								builder.appendQueryParameter("playtype",
										"demand");
								builder.appendQueryParameter("protocol",
										"http");
								builder.appendQueryParameter("accesstoken",
										MobileConfig.access_token);
								builder.appendQueryParameter("programid",
										movieId);
								builder.appendQueryParameter("playtoken",
										mVideo.getPlay_token());
								builder.appendQueryParameter("verifycode",
										MobileConfig.deviceid + "");
								builder.appendQueryParameter("auth", "no");
								// A rate of "normal" adds no rate parameter; rate must be non-null
								// because equals is called on it.
								if (!rate.equals("normal")) {
									builder.appendQueryParameter("rate",
											rate);
								}
								String playUrl = builder.build().toString();
								// The whole URL, query included, passes through
								// Utils.replaceDomain before it is stored with the task.
								playUrl = Utils
										.replaceDomain(playUrl);
								// Type 2 marks a video task; resumeDownload uses this value to
								// pick the video detail endpoint again.
								DownloadTaskManager.getInstance().download(
										Long.parseLong(movieId),
										2,
										playUrl,
										mVideo);
							}
						}
					});
			// Set as soon as the request is queued, before any response arrives.
			reason = 100;
		}
		return reason;

	}

	/**
	 * 下载回看节目
	 * 
	 * @param eventId 节目 id
	 * @param rate      比特率 
	 */
	public int downloadSeries(final String eventId, final String rate) {
		// Same codes as downloadMovie: 0 for an empty id, 2 for an existing task, 1 when the
		// network check fails, 100 once the request is sent.
		int reason = 0;
		if (!TextUtils.isEmpty(eventId)) {
			DownloadTaskManager.DownloadTask task =DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(eventId));
			if(task!=null){
				//已经下载过
				return 2;
			}
			boolean isCanDownLoadWithNonWifi = preferences.getBoolean("nonwifidown", false);
			int netWorkType = DownloadTaskManager.getNetworkType(context.getApplicationContext());
			if (!(isCanDownLoadWithNonWifi || netWorkType == 100)) {
				return 1;
			}
			String url = MobileConfig.SERVER_SLAVE
					+ "media/event/get_info?" + "accesstoken="
					+ MobileConfig.access_token + "&eventid=" + eventId
					+ "&deviceid=" + MobileConfig.deviceid;
			JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache,
					url, null, new JSONApiHelper.StringResponseListener() {
						@Override
		                public void onResponse(String content) {
							if (content != null) {
								Gson gson = new Gson();
								EventDetail mEvent = gson.fromJson(content,EventDetail.class);
								String url = (String) mEvent
										.getDemand_url().get(0);
								long startTime = mEvent.getStart_time();
								long endTime = mEvent.getEnd_time();
								Uri.Builder builder = Uri.parse(url).buildUpon();
								builder.appendQueryParameter("playtype", "lookback");
								builder.appendQueryParameter("protocol","http");
								// The event's start and end times are formatted by
								// TimeHelper.getDateTime_d so the URL carries the event's time
								// window.
								builder.appendQueryParameter("starttime",TimeHelper.getDateTime_d(startTime));
								builder.appendQueryParameter("endtime",TimeHelper.getDateTime_d(endTime));
								builder.appendQueryParameter("accesstoken",MobileConfig.access_token);
								builder.appendQueryParameter("programid",eventId);
								builder.appendQueryParameter("playtoken",mEvent.getPlay_token());
								builder.appendQueryParameter("verifycode",MobileConfig.deviceid + "");
								builder.appendQueryParameter("auth","no");
								if (!rate.equals("normal")) {
									builder.appendQueryParameter("rate",rate);
								}
								String playUrl = builder.build().toString();
								playUrl = Utils.replaceDomain(playUrl);
								// Type 4 is stored for events; resumeDownload sends any type other
								// than 2 down its event branch.
								DownloadTaskManager.getInstance().download(Long.parseLong(eventId),
										4,playUrl,mEvent);
							}
						}
					});
			reason = 100;
		}
		return reason;
	}


	/**
	 * 恢复下载
	 * 
	 * @param task
	 */
	public void resumeDownload(final DownloadTaskManager.DownloadTask task) {
		// The task keeps only its numeric id, type and old URL, so the details are fetched again
		// to get a fresh play token before the URL is rebuilt.
		final String contentId = task.contentId + "";
		// Tasks of type 2, as created by downloadMovie, rebuild a video URL; every other type is
		// treated as an event.
		if (task.type == 2) {
			String url = MobileConfig.SERVER_SLAVE
					+ "media/video/get_info?" + "accesstoken="
					+ MobileConfig.access_token + "&videoid="
					+ contentId + "&deviceid="
					+ MobileConfig.deviceid;
			JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache,url, null,new JSONApiHelper.StringResponseListener() {

				@Override
                public void onResponse(String content) {
					if (content != null) {
						Gson gson = new Gson();
						VideoDetail mVideo = gson.fromJson(content,
								VideoDetail.class);
						String url = (String) mVideo
								.getDemand_url().get(0);
						// Unlike downloadMovie, the domain is replaced before parameters are
						// added; the rate is carried over from the task's stored URL.
						Uri.Builder builder = Uri.parse(Utils
								.replaceDomain(url)).buildUpon();
						builder.appendQueryParameter("playtype",
								"demand");
						builder.appendQueryParameter("protocol",
								"http");
						builder.appendQueryParameter(
								"accesstoken",
								MobileConfig.access_token);
						builder.appendQueryParameter("programid",
								contentId);
						builder.appendQueryParameter("playtoken",
								mVideo.getPlay_token());
						builder.appendQueryParameter("verifycode",
								MobileConfig.deviceid + "");
						builder.appendQueryParameter("auth", "no");
						// The rate is read back from the previous URL: if the stored URL has
						// rate=r1, r1 is appended again, while a task started with "normal" or one
						// with a null url gets none.
						String oldRate = task.url == null ? null
								: Uri.parse(task.url).getQueryParameter("rate");
						if (oldRate != null) {
							builder.appendQueryParameter("rate", oldRate);
						}
						String playUrl = builder
								.build().toString();
						// task.url is overwritten before resumeTask, so the task resumes with the
						// rebuilt URL and a later resume reads its rate from it.
						task.url = playUrl;
						DownloadTaskManager.getInstance().resumeTask(task);
					}
				}
			});
		} else {
			String url = MobileConfig.SERVER_SLAVE
					+ "media/event/get_info?" + "accesstoken="
					+ MobileConfig.access_token + "&eventid="
					+ contentId + "&deviceid="
					+ MobileConfig.deviceid;
			JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache,
					url, null, new JSONApiHelper.StringResponseListener() {

						@Override
		                public void onResponse(String content) {
							if (content != null) {
								Gson gson = new Gson();
								EventDetail mEvent = gson.fromJson(
										content, EventDetail.class);
								String url = (String) mEvent
										.getDemand_url().get(0);
								long startTime = mEvent
										.getStart_time();
								long endTime = mEvent.getEnd_time();
								Uri.Builder builder = Uri.parse(
										Utils.replaceDomain(url))
										.buildUpon();
								builder.appendQueryParameter(
										"playtype", "lookback");
								builder.appendQueryParameter(
										"protocol", "http");
								// Same time window as in downloadSeries, taken from the freshly
								// fetched event rather than from the task.
								builder.appendQueryParameter(
										"starttime", TimeHelper
												.getDateTime_d(startTime));
								builder.appendQueryParameter(
										"endtime",
										TimeHelper
												.getDateTime_d(endTime));
								builder.appendQueryParameter(
										"accesstoken",
										MobileConfig.access_token);
								builder.appendQueryParameter(
										"programid", contentId);
								builder.appendQueryParameter(
										"playtoken",
										mEvent.getPlay_token());
								builder.appendQueryParameter(
										"verifycode",
										MobileConfig.deviceid
												+ "");
								
								preferences.getInt("download_rate", 0);
								
								builder.appendQueryParameter("auth", "no");
								// Same rate carry-over as in the video branch.
								String oldRate = task.url == null ? null
										: Uri.parse(task.url).getQueryParameter("rate");
								if (oldRate != null) {
									builder.appendQueryParameter("rate", oldRate);
								}
								task.url = builder.build().toString();
								DownloadTaskManager.getInstance().resumeTask(task);
							}
						}
					});
		}
	}
}

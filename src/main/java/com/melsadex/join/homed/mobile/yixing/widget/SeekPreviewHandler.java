/*
 * Drives a seek-preview thumbnail and an optional mark label while a seek bar is dragged. Seek
 * callbacks show or hide the views. updatePosition rounds the media position to a 10-second step,
 * centres the views under the touch position and builds an image URL from iFrameUrl. Type "0"
 * appends the step seconds; other types append a yyyyMMdd folder and an absolute second based on
 * startTime. Image loads are debounced through a 30 ms post on the main looper. iFrameUrl and
 * startTime come from the detail setters or from the asynchronous getPreviewData request, and no
 * image is shown until iFrameUrl is set.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.BaseImageFetchTask;
import cn.melsadex.android.net.imgcache.ImageFetchTask;
import cn.melsadex.android.net.imgcache.ImageFetcher;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.utils.SeekImageWorker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SeekPreviewHandler implements ISeekControlListener {
	static final String TAG = SeekPreviewHandler.class.getSimpleName();

	/**
	 * One static formatter shared by every instance; each constructor call sets its time zone to
	 * GMT+0800, so folder dates use that zone.
	 */
	@SuppressLint("SimpleDateFormat")
	public final static SimpleDateFormat FMT_FOLDER = new SimpleDateFormat("yyyyMMdd");
	private MarkInfo markInfo = null;
	SeekImageWorker mImageWorker;

	View mImgView;
	String iFrameUrl; // 数据用
	String type;
	/**
	 * Start in seconds: it is added to the step seconds and multiplied by 1000 for Date; type "0"
	 * URLs do not use it.
	 */
	long startTime;
	TextView mtextView;

	public SeekPreviewHandler(ImageView imgView, TextView textView, String id, String type) {
		this.mImgView = imgView;
		this.type = type; // 点播-》0 /回看-》1
		this.mtextView = textView;
		mImageWorker = new SeekImageWorker(imgView);

		FMT_FOLDER.setTimeZone(TimeZone.getTimeZone("GMT+0800"));
	}

	@Override
	public void onProgressUpdate(int screenPosition, long mediaPosition) {
		updatePosition(screenPosition, mediaPosition);
	}


	@Override
	public void onSeekBegin() {
		show();
	}


	@Override
	public void onSeekEnd() {
		hide();
	}

	public void show() {
		mImgView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mImgView.setVisibility(View.INVISIBLE);
		// The label is hidden only when mark info is present.
		if (markInfo != null) {
			mtextView.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("ResourceAsColor")
	public void updatePosition(int screenPosition, long mediaPosition) {
		// Seconds rounded to a 10-second step; the long position is cast to int before the
		// division.
		int time = getPosterTime((int) mediaPosition);
		if (markInfo != null) {
			long tt;
			List<MarkInfo.MarkItem> llist = markInfo.getMark_list();
			for (int i = 0; i < llist.size(); i++) {
				// For type "1", marks are compared with absolute seconds startTime + time; other
				// types compare with the relative step.
				if ("1".equals(type)) {
					tt =  startTime + time;
				} else {
					tt = time;
				}
				// Each mark start_time string must parse as a long.
				long starttime = Long.parseLong((llist.get(i).getStart_time()));
				// Matches within ±10 s, exclusive; for example, tt = 100 matches 105 but not 110.
				// The first match wins, and each non-match before it hides the label, so the label
				// ends hidden when nothing matches.
				if (starttime < tt + 10 && starttime > tt - 10) {
					mtextView.setVisibility(View.VISIBLE);
					mtextView.setText(llist.get(i).getName());
					mtextView.setTextColor(Color.parseColor("#FFFFFF"));
					break;
				} else {
					mtextView.setVisibility(View.INVISIBLE);
				}
			}
			ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) mtextView.getLayoutParams();  
			// Centres the view on screenPosition, clamped at both edges. With a width of 200 on a
			// 1080 px screen, position 1050 gives min(1050, 980) - 100 = 880, and position 50
			// gives -50, which is clamped to 0.
			lp2.leftMargin = Math.max(0, Math.min(screenPosition, 
					mtextView.getResources().getDisplayMetrics().widthPixels - mtextView.getWidth()/2) - mtextView.getWidth()/2);
		}

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mImgView.getLayoutParams();  
		lp.leftMargin = Math.max(0, Math.min(screenPosition, 
				mImgView.getResources().getDisplayMetrics().widthPixels - mImgView.getWidth()/2) - mImgView.getWidth()/2);
		// Without an iframe URL, the thumbnail stays hidden even during a seek.
		if (TextUtils.isEmpty(iFrameUrl)) {
			mImgView.setVisibility(View.INVISIBLE);
		} else {
			String imgUrl = null;
			if ("0".equals(type)) {
				// Appends the step seconds directly; for example, time 130 gives iFrameUrl +
				// "130.jpg".
				imgUrl = new StringBuilder(iFrameUrl).append(time).append(".jpg").toString();
			} else if ("1".equals(type)) {
				long tt = startTime + time;
				// tt is in seconds; × 1000 gives milliseconds for Date, giving iFrameUrl +
				// yyyyMMdd + "/" + tt + ".jpg".
				imgUrl = new StringBuilder(iFrameUrl).append(FMT_FOLDER.format(new Date(tt * 1000))).append("/").append(tt)
						.append(".jpg").toString();
			} else {
				long tt = startTime + time;
				imgUrl = new StringBuilder(iFrameUrl).append(FMT_FOLDER.format(new Date(tt * 1000))).append("/").append(tt)
						.append(".jpg").toString();
			}
			Log.d(TAG, "iframe img:" + imgUrl);
			mImgView.setVisibility(View.VISIBLE);
			// One shared task: removing the pending post and reposting after 30 ms means rapid
			// updates load only the last URL.
			handler.removeCallbacks(updateTask);
			updateTask.imgUrl = imgUrl;
			handler.postDelayed(updateTask, 30);
			mImgView.setLayoutParams(lp);
		}
	}
	
	Handler handler = new Handler(Looper.getMainLooper()) {
	};
	UpdateTask updateTask = new UpdateTask();
	class UpdateTask implements Runnable {
		String imgUrl;
		@Override
		public void run() {
			showImage(imgUrl);
		}
	}

	public void showImage(String imgUrl) {
		// The URL is loaded through SeekImageWorker and also through the shared fetcher with a
		// memory-only cache policy.
		mImageWorker.load(imgUrl);
		ImageFetcher loader = SharedImageFetcher.getSharedFetcher(mImgView.getContext());
		BaseImageFetchTask task = loader.getBaseTask(imgUrl);
		task.setTaskCachePolicy(ImageFetchTask.CachePolicy.MEM_ONLY);
		// The bitmap on screen becomes the task's loading bitmap.
		if (mImgView instanceof ImageView && ((ImageView) mImgView).getDrawable() instanceof BitmapDrawable) {
			task.setLoadingBitmap(((BitmapDrawable) ((ImageView) mImgView).getDrawable()).getBitmap());
		}
		loader.loadImage(task, mImgView);
	}

	public void setVideoDetail(VideoDetail detail) {
		iFrameUrl = detail.getIframe_url();
	}

	public void setEventDetail(EventDetail detail) {
		iFrameUrl = detail.getIframe_url();
		startTime = detail.getStart_time();
	}

	public void setChannelDetail(ChannelDetail detail) {
		iFrameUrl = detail.getIframe_url();
		List<PFinfo> pList = detail.getPf_info();
		if (pList != null && pList.size() > 0) {
			// Only the first entry's start time is used; a null or empty list leaves startTime
			// unchanged.
			startTime = pList.get(0).getStart_time();
		}
	}

	public void setMarkInfo(MarkInfo info) {
		markInfo = info;
	}

	public void getPreviewData(String id, String type) {
		if (!TextUtils.isEmpty(id)) {
			String url = null;
			// Type "0" requests video info; any other type requests event info, and the response
			// is parsed to match.
			if ("0".equals(type)) {
				url = new StringBuilder(String.valueOf(MobileConfig.SERVER_SLAVE)).append("media/video/get_info?").append("accesstoken=")
						.append(MobileConfig.access_token).append("&videoid=").append(id).append("&verifycode=")
						.append(MobileConfig.deviceid).toString();
			} else {
				url = new StringBuilder(String.valueOf(MobileConfig.SERVER_SLAVE)).append("media/event/get_info?").append("accesstoken=")
						.append(MobileConfig.access_token).append("&eventid=").append(id).append("&verifycode=")
						.append(MobileConfig.deviceid).toString();
			}
			Log.d(TAG, "getData: " + url);

			// Fields are updated only when the callback runs; a preview requested before then uses
			// whatever iFrameUrl was set earlier.
			JSONApiHelper.callJSONAPI(mImgView.getContext(), JSONApiHelper.CallbackType.CacheFirst, url, null,
					new JSONApiHelper.StringResponseListener() {
				@Override
				public void onResponse(String string) {
					if (string != null) {
						Log.d(TAG, "get_info result:\n" + string);
						Gson gson = new Gson();
						if ("0".equals(type)) {
							VideoDetail detail = gson.fromJson(string, VideoDetail.class);
							// Ret codes 9021 or 9022 return without changing iFrameUrl or
							// startTime.
							if (detail.getRet() == 9021 || detail.getRet() == 9022) {
								System.out.println("退出登录：   " + TAG + "   getPreviewData");
								return;
							}
							iFrameUrl = detail.getIframe_dir();
						} else {
							EventDetail detail = gson.fromJson(string, EventDetail.class);
							if (detail.getRet() == 9021 || detail.getRet() == 9022) {
								return;
							}
							iFrameUrl = detail.getIframe_dir();
							startTime = detail.getStart_time();
						}
						Log.d(TAG, "iframeUrl = " + iFrameUrl);
					}
				}
			});
		}
	}

	/**
	 * 将毫秒位置换算为缩略图所用的秒数（按10秒取整）
	 * @param position 毫秒
	 * @return
	 */
	public static int getPosterTime(int position) {
		int ss = position / 1000;
		int divisor = ss / 10;
		int sy = ss % 10;
		// A remainder above 5 rounds up and 5 or less rounds down: 126000 ms gives ss = 126, so
		// 130, while 125400 ms gives 125, so 120.
		int posterTime = sy > 5 ? (ss + 10) / 10 * 10 : divisor * 10;
		return posterTime;
	}


}

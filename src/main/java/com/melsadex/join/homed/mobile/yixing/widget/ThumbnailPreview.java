/*
 * Moves a thumbnail along a seek track and loads the frame image for the time under the touch; it
 * can also show a mark label near matching times. The caller first supplies iframeUrl and a start
 * time through setChannel or setEvent, and sets markInfo if marks are wanted. onItemChanged then
 * rounds the offset to 10 seconds, positions the views and posts a short-delayed image load on the
 * main thread. onStart shows the thumbnail, and onDone hides it and the label.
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

import cn.melsadex.android.net.imgcache.ImageDisplayTask;
import cn.melsadex.android.net.imgcache.ImageFetchTask;
import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.melsadex.join.homed.api.AsyncImageLoader;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.PFinfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ThumbnailPreview implements ItemActionListener {

	final static String TAG = ThumbnailPreview.class.getSimpleName();
	/**
	 * Static and shared by all instances; each constructor sets its time zone to GMT+0800, so
	 * folder dates follow that zone.
	 */
	@SuppressLint("SimpleDateFormat")
	public final static SimpleDateFormat DATE_FORMAT= new SimpleDateFormat("yyyyMMdd");
	
	View view;
	AsyncImageLoader fetcher;
	public String iframeUrl;
	/**
	 * A main-looper handler used to debounce thumbnail loads.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
	};

	/**
	 * One reusable task whose url each change overwrites.
	 */
	ThumbnailTask task = new ThumbnailTask();
	
	public MarkInfo markInfo = null;
	TextView markText;
	String type;
	/**
	 * In seconds, since it is multiplied by 1000 to build a Date.
	 */
	long startTime;

	public ThumbnailPreview(ImageView imageView, TextView textview,String type) {
		this.view = imageView;
		this.type = type;
		this.markText = textview;
		fetcher = new AsyncImageLoader(imageView);
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+0800"));
	}
	
	@Override
	public void onStart() {
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemChanged(int position, long timeOffset) {
		// Rounds to the nearest 10 seconds, with a remainder of exactly 5 rounding down: 27 s
		// gives 30, and 25 s gives 20.
		int seconds = (int) timeOffset / 1000;

		//因为是十秒钟view 所以提供的iframe时间参考间隔为十秒
		int time;
		if (seconds % 10 > 5) {
			time = seconds + 10;
			time = time / 10;
		} else {
			time = seconds / 10;
		}
		time = time * 10;
		if(markInfo !=null){
			List<MarkInfo.MarkItem> list = markInfo.getMark_list();
			for (int i = 0; i < list.size(); i++) {
				// The reference time is absolute (startTime plus the offset) when type is "1", and
				// the offset alone otherwise.
				long items = 0;
				if("1".equals(type)){
					items = (long) (startTime+time);
				}else{
					items =  (long) time;
				}
				long item_time = Long.parseLong(list.get(i).getStart_time());
				// A mark matches when its start time is strictly within 10 seconds of the
				// reference: with reference 30, a mark at 35 matches but one at 40 does not. The
				// first match shows the label and ends the loop; each miss before it hides the
				// label.
				if(item_time < items+ 10 && item_time > (items - 10)){
					markText.setVisibility(View.VISIBLE);
					markText.setText(list.get(i).getName());
					markText.setTextColor(Color.parseColor("#FFFFFF"));
					break;
				}else{
					markText.setVisibility(View.INVISIBLE);
				}
			}
			ViewGroup.MarginLayoutParams txt_lp = (ViewGroup.MarginLayoutParams) markText.getLayoutParams();
			txt_lp.leftMargin = Math.max(0, Math.min(position, markText.getResources().getDisplayMetrics().widthPixels - markText.getWidth() / 2) - markText.getWidth() / 2);
		}
		
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// Centres the view on position, clamped to the screen: a 200 px view on a 1080 px screen
		// gets margin 0 at position 50 and margin 880 at position 1050.
		lp.leftMargin = Math.max(0,
				Math.min(position, view.getResources().getDisplayMetrics().widthPixels - view.getWidth() / 2)
						- view.getWidth() / 2);
		
		String thumbnailUrl = null;
		// Without an iframe URL, the thumbnail is hidden and nothing is loaded.
		if (TextUtils.isEmpty(iframeUrl)) {
			view.setVisibility(View.INVISIBLE);
		} else {
			// Type "0" names frames by relative second. Every other type uses the absolute second
			// inside a folder named by its yyyyMMdd date.
			if("0".equals(type)){
				thumbnailUrl = iframeUrl+time+".jpg";
			}else if("1".equals(type)){
				long itemStartTime = startTime + time;
				String durt_str = DATE_FORMAT.format(new Date(itemStartTime*1000));
				thumbnailUrl = iframeUrl+durt_str+"/"+itemStartTime+".jpg";
			}else{
				long itemStartTime = startTime + time;
				String durt_str = DATE_FORMAT.format(new Date(itemStartTime*1000));
				thumbnailUrl = iframeUrl+durt_str+"/"+itemStartTime+".jpg";
			}
			
			Log.d(TAG, "iframe img:"+thumbnailUrl);
			view.setVisibility(View.VISIBLE);
			
			// Removing and then re-posting the task means a burst of changes within 30 ms loads
			// only the last URL.
			handler.removeCallbacks(task);
			task.url = thumbnailUrl;
			handler.postDelayed(task, 30);
			view.setLayoutParams(lp);
		}
	}

	
	/**
	 * Runs on the main looper. It loads through AsyncImageLoader and also through the shared
	 * ImageLoader with a memory-only cache policy, passing along the bitmap currently shown.
	 */
	class ThumbnailTask implements Runnable {

		String url;
		
		@Override
		public void run() {
			fetcher.loadImage(url);
			ImageLoader loader = ImageLoader2.getImageLoader(view.getContext());
			ImageDisplayTask task = loader.createTask(url);
			task.cachePolicy = ImageFetchTask.CachePolicy.MEM_ONLY;
			if (view instanceof ImageView) {
				if (((ImageView)view).getDrawable() instanceof BitmapDrawable) {
					task.bitmap = ((BitmapDrawable) ((ImageView)view).getDrawable()).getBitmap();
				}
			}
			loader.display(task, view);
		}
		
	}

	/**
	 * 从频道信息中取iframe地址和当前节目的开始时间
	 */
	public void setChannel(ChannelDetail detail){
		iframeUrl = detail.getIframe_url();
		List<PFinfo> pfItem = detail.getPf_info();
		// A null or empty programme list leaves startTime unchanged.
		if(pfItem != null && pfItem.size() > 0){
			startTime = pfItem.get(0).getStart_time();
		}
	}
	public void setEvent(EventDetail detail){
		iframeUrl = detail.getIframe_url();
		startTime = detail.getStart_time();
	}
	@Override
	public void onDone() {
		view.setVisibility(View.INVISIBLE);
		if(markInfo !=null){
			markText.setVisibility(View.INVISIBLE);
		}
	}

}

/*
 * Loads images into views asynchronously on a fixed pool of three threads shared by every loader.
 * A memory hit on the main thread is shown at once. Otherwise a PlaceholderDrawable that remembers
 * its LoadJob goes onto the view, and the job checks the disk cache and then calls the subclass's
 * processBitmap. The job stores the bitmap according to the task's CachePolicy and posts it back
 * to the main thread. A new request for the same view slot cancels the job attached to the
 * placeholder. A posted result is dropped unless that placeholder still points to the same job.
 */
package cn.melsadex.android.net.imgcache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步把图片加载到视图上: 内存缓存命中时立即显示; 否则先放占位图, 在后台线程查磁盘缓存或由子类
 * 获取图片, 按任务的缓存策略存入缓存后回到主线程显示。
 * 同一视图上开始新任务会取消旧任务, 因此列表中复用的视图不会显示错位的图片。
 */
public abstract class ImageWorker {
	private static final String TAG = "ImageWorker";

	/** 所有加载器共用的后台线程 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	protected final Resources resources;
	protected final ImageCache imageCache;

	protected ImageWorker(Context context) {
		this.resources = context.getResources();
		// Every worker shares the singleton cache, built from the application context.
		this.imageCache = ImageCache.getInstance(context);
	}

	/**
	 * 按任务把图片加载到视图上; 在主线程调用。地址为空时取消视图上的旧任务并只放占位图。
	 */
	public void loadImage(ImageFetchTask task, View view) {
		if (task == null || view == null)
			return;
		if (TextUtils.isEmpty(task.getUrl())) {
			cancelLoadJob(task, view);
			// The placeholder has no job, so a later request finds nothing to cancel on this view.
			task.applyDrawable(view, new PlaceholderDrawable(resources, getLoadingBitmap(task), null));
			return;
		}
		// Memory lookups run on the main thread; disk and network lookups are left to LoadJob.
		Drawable cached = task.loadMemoryDrawable(imageCache, resources);
		if (cached != null) {
			// Cancelling stops an older job still running for this view from overwriting the
			// cached image later.
			cancelLoadJob(task, view);
			task.applyDrawable(view, cached);
			return;
		}
		LoadJob running = getLoadJob(task, view);
		if (running != null) {
			// 同一张图正在加载, 不必重来
			if (running.task.equals(task))
				return;
			// A different image replaces the running one, whose result is then dropped in both the
			// worker and the main-thread check.
			running.cancel();
		}
		LoadJob job = new LoadJob(task, view);
		// The placeholder goes on before the job is queued, so the job is attached to the view
		// before it can finish.
		task.applyDrawable(view, new PlaceholderDrawable(resources, getLoadingBitmap(task), job));
		EXECUTOR.execute(job);
	}

	/**
	 * 在后台线程从图片来源获取并解码图片, 失败返回 null。
	 */
	protected abstract Bitmap processBitmap(ImageFetchTask task);

	/** 加载期间显示的图片: 任务给出的图片, 其次是缩略图 */
	private static Bitmap getLoadingBitmap(ImageFetchTask task) {
		Bitmap bitmap = task.getBitmap2();
		return bitmap != null ? bitmap : task.getThumbnail();
	}

	/** 视图上(任务所在位置)正在进行的加载, 没有返回 null */
	private static LoadJob getLoadJob(ImageFetchTask task, View view) {
		// Only a PlaceholderDrawable carries a job; a finished image or any other drawable means
		// nothing is loading.
		Drawable drawable = task.getViewDrawable(view);
		if (drawable instanceof PlaceholderDrawable)
			return ((PlaceholderDrawable) drawable).getLoadJob();
		return null;
	}

	private static void cancelLoadJob(ImageFetchTask task, View view) {
		LoadJob job = getLoadJob(task, view);
		if (job != null)
			job.cancel();
	}

	private static boolean isOwnerDestroyed(ImageFetchTask task) {
		ImageTaskOwner owner = task.getOwner();
		return owner != null && owner.isTaskOwnerDestroyed();
	}

	/**
	 * 加载期间放在视图上的图片。它记住对应的加载, 加载完成时据此确认视图仍在等这张图。
	 */
	public static class PlaceholderDrawable extends BitmapDrawable {
		/**
		 * Weak, so the drawable does not keep a job alive once the executor is done with it.
		 */
		private final WeakReference<LoadJob> jobReference;

		PlaceholderDrawable(Resources res, Bitmap bitmap, LoadJob job) {
			super(res, bitmap);
			jobReference = new WeakReference<LoadJob>(job);
		}

		LoadJob getLoadJob() {
			return jobReference.get();
		}
	}

	/** 一次后台加载 */
	private final class LoadJob implements Runnable {
		final ImageFetchTask task;
		/**
		 * Weak, so a queued or running job does not keep a detached view alive.
		 */
		private final WeakReference<View> viewReference;
		/**
		 * Volatile because cancel is called on the main thread while run reads the flag on a
		 * worker thread.
		 */
		private volatile boolean cancelled;

		LoadJob(ImageFetchTask task, View view) {
			this.task = task;
			this.viewReference = new WeakReference<View>(view);
		}

		void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			// Checked first, so a job cancelled while still queued does no disk or network work.
			if (cancelled || isOwnerDestroyed(task))
				return;
			ImageFetchTask.CachePolicy policy = task.getCachePolicy();
			Drawable drawable = null;
			// Only MEM_AND_DISK reads disk; MEM_ONLY and NO_CACHE always go to processBitmap after
			// a memory miss.
			if (policy == ImageFetchTask.CachePolicy.MEM_AND_DISK)
				drawable = task.loadDiskDrawable(imageCache, resources);
			if (drawable == null) {
				// Checked again because the disk lookup may take long enough for the view to move
				// on to another job.
				if (cancelled)
					return;
				if (DebugConfig.enabled)
					Log.d(TAG, "Fetching " + task.getUrl());
				Bitmap bitmap = processBitmap(task);
				if (bitmap == null)
					return; // 保留占位图
				// The bitmap is cached before it is posted, so it is cached even when the view no
				// longer wants it.
				if (policy != ImageFetchTask.CachePolicy.NO_CACHE)
					imageCache.addBitmapToCache(task.getCacheKey(), bitmap);
				if (policy == ImageFetchTask.CachePolicy.MEM_AND_DISK)
					imageCache.addBitmapToDiskCache(task.getCacheKey(), bitmap);
				drawable = new BitmapDrawable(resources, bitmap);
			}
			final Drawable result = drawable;
			// Views may only be touched on the main thread, and the checks there repeat because
			// cancel or view reuse can happen while the result waits in the queue.
			MAIN_HANDLER.post(new Runnable() {
				@Override
				public void run() {
					View view = viewReference.get();
					// 视图已被回收或换了任务时不再显示
					if (cancelled || view == null || getLoadJob(task, view) != LoadJob.this
							|| isOwnerDestroyed(task))
						return;
					task.applyDrawable(view, result);
				}
			});
		}
	}
}

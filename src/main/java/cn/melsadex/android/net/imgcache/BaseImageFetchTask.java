/*
 * Serves as a plain ImageFetchTask keyed by its URL, with no target size, owner or thumbnail. The
 * ImageWorker calls it to place drawables and to look the URL up in the shared ImageCache, memory
 * first and then disk.
 */
package cn.melsadex.android.net.imgcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * 基本的图片任务: 按原图尺寸取一个地址的图片, 放到 ImageView 的图片上(其他视图放到背景上),
 * 以地址作缓存键。
 */
public class BaseImageFetchTask implements ImageFetchTask {
	private final String url;
	private CachePolicy cachePolicy = CachePolicy.MEM_AND_DISK;
	/**
	 * Returned by getBitmap2, which ImageWorker uses as the placeholder image before it falls back
	 * to the thumbnail.
	 */
	private Bitmap loadingBitmap;

	public BaseImageFetchTask(String url) {
		this.url = url;
	}

	/** 设置缓存策略, 默认 MEM_AND_DISK */
	public void setTaskCachePolicy(CachePolicy cachePolicy) {
		this.cachePolicy = cachePolicy;
	}

	/** 设置加载期间显示的图片 */
	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	@Override
	public void applyDrawable(View view, Drawable drawable) {
		// Non-ImageView views receive the image as their background, through the older
		// setBackgroundDrawable call.
		if (view instanceof ImageView)
			((ImageView) view).setImageDrawable(drawable);
		else
			view.setBackgroundDrawable(drawable);
	}

	@Override
	public Drawable getViewDrawable(View view) {
		if (view instanceof ImageView)
			return ((ImageView) view).getDrawable();
		// Mirrors applyDrawable, so ImageWorker finds its placeholder in the same slot it set it.
		return view.getBackground();
	}

	@Override
	public Drawable loadMemoryDrawable(ImageCache cache, Resources res) {
		if (cache == null)
			return null;
		Bitmap bitmap = cache.memoryCache.get(getCacheKey());
		if (bitmap == null)
			return null;
		// 不缓存的任务命中后即移出, 下次重新获取
		if (cachePolicy == CachePolicy.NO_CACHE)
			cache.memoryCache.remove(getCacheKey());
		return new BitmapDrawable(res, bitmap);
	}

	@Override
	public Drawable loadDiskDrawable(ImageCache cache, Resources res) {
		if (cache == null)
			return null;
		// A size of 0,0 makes ImageCache decode at full size, matching getWidth and getHeight of
		// 0.
		Bitmap bitmap = cache.getBitmapFromDiskCache(getCacheKey(), 0, 0);
		if (bitmap == null)
			return null;
		// A disk hit is promoted to the memory cache, so the next load of this key is served on
		// the main thread.
		cache.addBitmapToCache(getCacheKey(), bitmap);
		return new BitmapDrawable(res, bitmap);
	}

	@Override
	public String getCacheKey() {
		return url;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public Bitmap getBitmap2() {
		return loadingBitmap;
	}

	/** 基本任务没有缩略图 */
	@Override
	public Bitmap getThumbnail() {
		return null;
	}

	/** 基本任务不属于任何所属者 */
	@Override
	public ImageTaskOwner getOwner() {
		return null;
	}

	@Override
	public int getWidth() {
		// Zero here makes ImageFetcher.processBitmap skip downsampling.
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public CachePolicy getCachePolicy() {
		return cachePolicy;
	}

	/** 缓存键相同即同一张图 */
	@Override
	public boolean equals(Object o) {
		// ImageWorker uses this to leave an in-flight load alone when the same key is requested
		// again for the same view.
		if (o instanceof BaseImageFetchTask) {
			String key = ((BaseImageFetchTask) o).getCacheKey();
			return key == null ? getCacheKey() == null : key.equals(getCacheKey());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Consistent with equals because getCacheKey returns url.
		return url == null ? 0 : url.hashCode();
	}
}

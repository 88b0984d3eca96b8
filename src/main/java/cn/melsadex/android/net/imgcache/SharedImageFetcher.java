/*
 * Lazily creates one ImageFetcher, bound to the application context rather than the caller's, and
 * returns that same instance to every later caller; creation is synchronized on the class.
 */
package cn.melsadex.android.net.imgcache;

import android.content.Context;

/**
 * 全应用共用的 ImageFetcher。
 */
public final class SharedImageFetcher {
	private static ImageFetcher sharedFetcher;

	private SharedImageFetcher() {
	}

	public static synchronized ImageFetcher getSharedFetcher(Context context) {
		if (sharedFetcher == null)
			sharedFetcher = new ImageFetcher(context.getApplicationContext());
		return sharedFetcher;
	}

	/** 删除图片的磁盘缓存 */
	public static void clearDiskCache(Context context) {
		ImageCache.getInstance(context).clearDiskCache();
	}
}

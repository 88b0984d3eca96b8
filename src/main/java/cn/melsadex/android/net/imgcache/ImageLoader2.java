/*
 * Hands out one lazily built app-wide ImageLoader, or new loaders with their own size and fade
 * settings. Most methods are other names for getInstance or create. Every loader reaches the same
 * ImageCache through ImageCache.getInstance.
 */
package cn.melsadex.android.net.imgcache;

import android.content.Context;

/**
 * ImageLoader 的入口: 取得全应用共用的加载器, 或新建一个有自己尺寸与淡入设置的加载器。
 * 所有加载器共用同一个 ImageCache。
 */
public final class ImageLoader2 {
	private static ImageLoader sharedLoader;

	private ImageLoader2() {
	}

	/** 共用的加载器 */
	public static synchronized ImageLoader getInstance(Context context) {
		// Synchronized lazy creation makes every caller get the same loader, built with the
		// application context.
		if (sharedLoader == null)
			sharedLoader = new ImageLoader(context.getApplicationContext());
		return sharedLoader;
	}

	/** 同 getInstance */
	public static ImageLoader getShared(Context context) {
		return getInstance(context);
	}

	/** 同 getInstance */
	public static ImageLoader get(Context context) {
		return getInstance(context);
	}

	/** 同 getInstance */
	public static ImageLoader getImageLoader(Context context) {
		return getInstance(context);
	}

	/** 新建一个加载器, 对它的设置不影响共用的加载器 */
	public static ImageLoader create(Context context) {
		// Each call makes a new loader; its bitmaps still go into the shared ImageCache, keyed by
		// URL.
		return new ImageLoader(context.getApplicationContext());
	}

	/** 同 create */
	public static ImageLoader createLoader(Context context) {
		return create(context);
	}

	/** 清空图片的内存和磁盘缓存 */
	public static void clearCache(Context context) {
		// This also drops images loaded by every other loader, because they share the cache.
		ImageCache.getInstance(context).clearCache();
	}
}

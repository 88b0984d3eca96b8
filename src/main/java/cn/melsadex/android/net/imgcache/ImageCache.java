/*
 * Provides the one app-wide bitmap cache. An in-memory LruCache is sized in bytes, and a disk
 * directory holds compressed files named by the MD5 of each key. Disk writes and trimming share
 * one lock and use a temp file plus rename. Reads update each file's modification time, which
 * trimming treats as the last use to delete the oldest files first. ImageWorker fills the memory
 * cache directly and calls addBitmapToDiskCache after each fetch.
 */
package cn.melsadex.android.net.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片缓存: 内存中是按字节数计量的 LruCache, 磁盘上是应用缓存目录下的 images 目录。
 * 两者都以任务的缓存键为键; 磁盘上存的是解码并缩放后的图片, 超过容量时删去最久未用的文件。
 * 整个应用共用一个实例。
 */
public final class ImageCache {
	private static final String TAG = "ImageCache";
	private static final String DISK_CACHE_DIR = "images";
	/** 磁盘缓存容量 20MB */
	private static final long DISK_CACHE_SIZE = 20 * 1024 * 1024;

	private static ImageCache instance;

	/** 内存缓存, 占最大堆的 1/8 */
	public final LruCache<String, Bitmap> memoryCache;
	private final File diskCacheDir;
	/**
	 * Serializes addBitmapToDiskCache, trimDiskCache and clearDiskCache; disk reads take no lock
	 * and rely on the rename.
	 */
	private final Object diskLock = new Object();

	/**
	 * Keeps the application context, so the singleton never holds on to an Activity.
	 */
	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null)
			instance = new ImageCache(context.getApplicationContext());
		return instance;
	}

	private ImageCache(Context context) {
		// For example, a 64 MB heap limit gives an 8 MB memory cache.
		int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts bytes so the LRU limit matches memoryCache's byte budget; a 100x100
				// ARGB_8888 bitmap has 400 row bytes, so it counts as 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		// Under getCacheDir, so the system may also delete these files when storage runs low.
		diskCacheDir = new File(context.getCacheDir(), DISK_CACHE_DIR);
	}

	/** 放入内存缓存 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null)
			return;
		// Putting an existing key replaces the old bitmap, and the LRU evicts least-recently-used
		// entries once the byte total passes the limit.
		memoryCache.put(key, bitmap);
	}

	/** 编码后写入磁盘缓存; 带透明通道的存为 PNG, 其余存为 JPEG */
	public void addBitmapToDiskCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null)
			return;
		synchronized (diskLock) {
			if (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs()) {
				Log.w(TAG, "Unable to create disk cache dir " + diskCacheDir);
				return;
			}
			File file = getDiskFile(key);
			// 先写临时文件再改名, 读取方不会读到写了一半的文件
			File temp = new File(file.getPath() + ".tmp");
			OutputStream out = null;
			try {
				out = new BufferedOutputStream(new FileOutputStream(temp));
				// PNG keeps transparency; for PNG the quality value 90 is ignored because PNG is
				// lossless.
				Bitmap.CompressFormat format = bitmap.hasAlpha()
						? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
				bitmap.compress(format, 90, out);
				out.close();
				out = null;
				// If the rename fails, the temp file is removed and the previous cached file, if
				// any, is kept.
				if (!temp.renameTo(file))
					temp.delete();
			} catch (IOException e) {
				Log.w(TAG, "Disk cache write failed: " + key, e);
				temp.delete();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						// 已在写入失败时处理
					}
				}
			}
			// Trimming runs after every write while the lock is still held.
			trimDiskCache();
		}
	}

	/**
	 * 从磁盘缓存读图, 未命中返回 null。reqWidth、reqHeight 大于 0 时按该尺寸缩小解码。
	 */
	public Bitmap getBitmapFromDiskCache(String key, int reqWidth, int reqHeight) {
		if (key == null)
			return null;
		File file = getDiskFile(key);
		if (!file.isFile())
			return null;
		String path = file.getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Downsampling applies only when both sizes are positive; otherwise the file decodes at
		// full size.
		if (reqWidth > 0 && reqHeight > 0) {
			options.inJustDecodeBounds = true;
			// This pass reads only the dimensions into options, with no pixels allocated.
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
		}
		// A corrupt or partly written file decodes to null, which counts as a miss.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			// 修改时间记作最近使用时间, 清理时据此淘汰
			file.setLastModified(System.currentTimeMillis());
			if (DebugConfig.enabled)
				Log.d(TAG, "Disk cache hit: " + key);
		}
		return bitmap;
	}

	/** 清空内存和磁盘缓存 */
	public void clearCache() {
		// Clears memory and disk, so views that already show bitmaps keep them while new loads go
		// to the network.
		memoryCache.evictAll();
		clearDiskCache();
	}

	/** 删除磁盘缓存中的全部文件 */
	public void clearDiskCache() {
		synchronized (diskLock) {
			// listFiles returns null when the directory does not exist yet, and then there is
			// nothing to delete.
			File[] files = diskCacheDir.listFiles();
			if (files == null)
				return;
			for (File file : files)
				file.delete();
		}
	}

	/**
	 * 计算解码的缩小倍数: 取 2 的幂, 使缩小后的宽高仍都不小于所需宽高。
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Example: a 1000x800 image for 200x200 has halves 500x400; size 1 passes, 2 passes as 250
		// and 200 are still at least 200, and 4 fails at 125, so 4 is returned and it decodes to
		// 250x200.
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0)
			return inSampleSize;
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight)
			inSampleSize *= 2;
		return inSampleSize;
	}

	/** 超出容量时按修改时间从旧到新删除文件; 调用方持有 diskLock */
	private void trimDiskCache() {
		File[] files = diskCacheDir.listFiles();
		if (files == null)
			return;
		long total = 0;
		for (File file : files)
			total += file.length();
		// Example: files totalling 22 MB are deleted oldest first until the total is at most 20
		// MB.
		if (total <= DISK_CACHE_SIZE)
			return;
		// Sorted by ascending lastModified, which getBitmapFromDiskCache refreshes on every
		// successful read.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long ta = a.lastModified(), tb = b.lastModified();
				return ta < tb ? -1 : (ta == tb ? 0 : 1);
			}
		});
		for (File file : files) {
			if (total <= DISK_CACHE_SIZE)
				break;
			long length = file.length();
			// The total drops only when a delete succeeds; a file that cannot be deleted is passed
			// over and the next one is tried.
			if (file.delete())
				total -= length;
		}
	}

	/** 缓存键含网址字符, 文件名取其 MD5 */
	private File getDiskFile(String key) {
		return new File(diskCacheDir, md5(key));
	}

	private static String md5(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// The high nibble comes before the low one, giving 32 lowercase hex characters
				// from the 16 bytes.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

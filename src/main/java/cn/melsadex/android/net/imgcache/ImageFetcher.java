/*
 * Provides the network source for ImageWorker. processBitmap downloads the task's URL into memory
 * and decodes it, downsampling when the task gives both a width and a height. ImageWorker then
 * handles caching and display. The loadImage and getBaseTask helpers wrap a plain URL in a
 * BaseImageFetchTask.
 */
package cn.melsadex.android.net.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.melsadex.android.net.HttpUtils;
import cn.melsadex.android.net.IoUtils;

/**
 * 从网络获取图片的加载器: 用 HTTP 下载图片数据, 按任务的宽高缩小解码。
 * 连接和读取超时取 HttpUtils.state 的设置。
 */
public class ImageFetcher extends ImageWorker {
	private static final String TAG = "ImageFetcher";

	public ImageFetcher(Context context) {
		super(context);
	}

	/** 按原图尺寸把地址的图片加载到视图上 */
	public void loadImage(String url, View view) {
		loadImage(getBaseTask(url), view);
	}

	/** 为地址建一个基本任务, 可先调整其缓存策略与加载图再交给 loadImage */
	public BaseImageFetchTask getBaseTask(String url) {
		// Returns a new task on each call, so changes to one task's policy or loading bitmap
		// affect only that load.
		return new BaseImageFetchTask(url);
	}

	@Override
	protected Bitmap processBitmap(ImageFetchTask task) {
		// The whole response is buffered in memory, because decoding may need two passes over the
		// same bytes: bounds, then pixels.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!download(task.getUrl(), out))
			return null;
		byte[] data = out.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Both must be positive, the same rule ImageCache.getBitmapFromDiskCache applies.
		if (task.getWidth() > 0 && task.getHeight() > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = ImageCache.calculateInSampleSize(options, task.getWidth(), task.getHeight());
			options.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Null leaves ImageWorker's placeholder on the view and caches nothing.
		if (bitmap == null)
			Log.w(TAG, "Unable to decode image: " + task.getUrl());
		return bitmap;
	}

	/**
	 * 把地址的内容下载写入输出流; 在后台线程调用。输出流在完成或失败后都会关闭。
	 * 
	 * @return 是否下载成功
	 */
	public boolean download(String url, OutputStream out) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			// A bad URL, timeout or non-2xx response that makes getInputStream throw all end in
			// the catch and return false.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(HttpUtils.state.connectTimeout);
			conn.setReadTimeout(HttpUtils.state.readTimeout);
			in = conn.getInputStream();
			// copyStream 完成后关闭两个流
			IoUtils.copyStream(in, out);
			return true;
		} catch (IOException e) {
			Log.w(TAG, "Download failed: " + url, e);
			// On failure both streams are closed here, so callers never need to close out
			// themselves.
			closeQuietly(in);
			closeQuietly(out);
			return false;
		} finally {
			// The connection is released on success and on failure alike.
			if (conn != null)
				conn.disconnect();
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			// 已经失败, 关闭出错不再处理
		}
	}
}

/*
 * Downloads one image URL on its own thread, decodes it into a Bitmap and reports through an
 * ImageLoader callback: onLoaded with the bitmap, or onEmpty when nothing usable came back. A
 * decoded result is posted to the loader's activity's UI thread. The early failure paths call
 * onEmpty directly on this background thread, so callbacks must handle either thread.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BitmapDownloadThread extends Thread {

	final ImageLoader imageLoader;
	final String url;
	final ImageLoader.ImageCallback callback;

	public BitmapDownloadThread(ImageLoader loader, String url, ImageLoader.ImageCallback cb) {
		this.imageLoader = loader;
		this.url = url;
		this.callback = cb;
	}

	@Override
	public final void run() {
		try {
			URL newurl;
			HttpURLConnection conn;
			InputStream inputStream;
			
			newurl = new URL(url);// 根据服务器地址新建一个URL实例

			conn = (HttpURLConnection) newurl.openConnection();// 打开网络连接
			
			// Any status other than 200, such as a 404 or a redirect, counts as empty and the body
			// is not read.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 连接正常，才用 InputStream 接口读取一个网络资源

				inputStream = conn.getInputStream();// 获得输入流
				final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);// 将输入流转换成Bitmap

				// Without an activity there is no UI thread to post to, so even a decoded bitmap
				// is dropped and onEmpty is reported.
				if (imageLoader.activity != null) {
					imageLoader.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null) {
								callback.onLoaded(bitmap);
							} else {
								callback.onEmpty();
							}
						}
					});
				} else {
					callback.onEmpty();
				}
			} else {
				callback.onEmpty();
			}

		} catch (IOException e) {
			// Also covers a malformed URL, since MalformedURLException is an IOException.
			e.printStackTrace();
			callback.onEmpty();
		}
	}
}

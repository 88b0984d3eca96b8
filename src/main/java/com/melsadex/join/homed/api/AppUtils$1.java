package com.melsadex.join.homed.api;

import android.os.Handler;
import android.widget.Toast;

import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.melsadex.join.homed.application.BaseApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 保存图片线程
 */
public final class AppUtils$1 implements Runnable {

	final String url;
	
	final File file;
	
	final Handler handler;

	public AppUtils$1(String url, File file, Handler handler) {
		this.url = url;
		this.file = file;
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		try {
			ImageLoader2.getInstance(BaseApplication.instance).download(url, new FileOutputStream(file));
			handler.post(new Runnable() {
				@Override
				public final void run() {
					Toast.makeText(BaseApplication.instance, "保存至目录:" + file.getAbsolutePath(), 
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.post(new Runnable() {
				@Override
				public final void run() {
					Toast.makeText(BaseApplication.instance, "下载失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
};

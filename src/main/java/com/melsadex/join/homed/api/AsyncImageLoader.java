package com.melsadex.join.homed.api;

import android.widget.ImageView;

import cn.melsadex.android.net.imgcache.ImageLoader2;

/**
 * Fetches pictures for one ImageView in the background: the picture is read from the caches or
 * downloaded, kept in the memory cache and shown in the view when it arrives.
 */
public class AsyncImageLoader {

	/**
	 * Set once at construction. Every loadImage targets this view, so one loader serves one view.
	 */
	private final ImageView imageView;

	public AsyncImageLoader(ImageView imageView) {
		this.imageView = imageView;
	}

	public void loadImage(String url) {
		ImageLoader2.getImageLoader(imageView.getContext()).loadImage(url, imageView);
	}
}

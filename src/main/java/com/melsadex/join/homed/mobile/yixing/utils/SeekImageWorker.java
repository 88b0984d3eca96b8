package com.melsadex.join.homed.mobile.yixing.utils;

import android.widget.ImageView;

import cn.melsadex.android.net.imgcache.SharedImageFetcher;

/**
 * Loads seek preview frames into one ImageView through the shared image fetcher, so a frame that
 * was fetched once can be shown again from its memory cache.
 */
public class SeekImageWorker {

	private final ImageView imageView;

	public SeekImageWorker(ImageView imageView) {
		this.imageView = imageView;
	}

	public void load(String url) {
		// The fetcher is taken from the view's context on each call; the worker keeps no fetcher
		// of its own.
		SharedImageFetcher.getSharedFetcher(imageView.getContext()).loadImage(url, imageView);
	}
}

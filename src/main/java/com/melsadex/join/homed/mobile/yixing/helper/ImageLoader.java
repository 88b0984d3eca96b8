/*
 * Holds the Activity whose UI thread BitmapDownloadThread posts results to, and defines the
 * callback it reports through.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import android.app.Activity;

/**
 * 网络图片加载类
 */
public final class ImageLoader {

    public interface ImageCallback<T> {

        void onLoaded(T t);

        void onEmpty();
    }

    Activity activity;

    public ImageLoader(Activity activity) {
        this.activity = activity;
    }
}

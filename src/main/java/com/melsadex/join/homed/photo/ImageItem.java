package com.melsadex.join.homed.photo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * 一张照片：图库中的编号、原图与缩略图路径
 */
public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public String date_modified;

	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * The picture for the selection grid, decoded once and kept: the thumbnail when the gallery
	 * has one, else the picture itself, scaled down to at most 1000 pixels a side; null when
	 * neither file can be read.
	 */
	public Bitmap getBitmap() {
		// Only the first successful call decodes. A failure leaves null, so the next call tries
		// again.
		if (bitmap == null) {
			// A thumbnail path that is set but whose file is gone falls back to the picture
			// itself.
			String path = !TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).exists() ? thumbnailPath : imagePath;
			try {
				bitmap = BitmapDecoder.decodeSampled(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}

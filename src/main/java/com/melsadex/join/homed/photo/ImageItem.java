package com.melsadex.join.homed.photo;

/**
 * 一张照片：图库中的编号、原图与缩略图路径
 */
public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public String date_modified;

	public String getImagePath() {
		return imagePath;
	}
}

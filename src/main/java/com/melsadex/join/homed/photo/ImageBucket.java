/*
 * Groups the photos of one folder: its name, photo list and a count.
 */
package com.melsadex.join.homed.photo;

import java.util.List;

/**
 * 一个文件夹里的照片
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}

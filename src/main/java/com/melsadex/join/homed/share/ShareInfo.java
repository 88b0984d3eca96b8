package com.melsadex.join.homed.share;

import android.graphics.Bitmap;

/**
 * What is shared to QQ, WeChat or Weibo: the text and the video it points to. type 0 shares the
 * app download page, any other type the video page of videoId. The poster bitmap (WeChat and
 * Weibo thumbnails) and the poster URL (QQ) are set after construction, as each target needs.
 */
public class ShareInfo {
	public String description;
	public String videoId;
	public String videoName;
	public String posterDir;
	public int type;
	/**
	 * Both are null after construction; each share target sets the one it uses.
	 */
	public Bitmap image;
	public String imageUrl;

	public ShareInfo(String description, String videoId, String videoName, String posterDir, int type) {
		this.description = description;
		this.videoId = videoId;
		this.videoName = videoName;
		this.posterDir = posterDir;
		this.type = type;
	}

	public void setBitmap(Bitmap image) {
		this.image = image;
	}

	public void setUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}

/*
 * Gson-mapped list of ad photos; each item carries an image link, a target link, a type code and
 * an optional video id and name.
 */
package com.melsadex.join.homed.mobile.yixing.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * JSON结构
 * { "photoList" : [ { "photoLink" : "http://....", "link" : "http://....",
 * "type" : 0, "videoId": longint, "videoName" : "xxxx" }, ... ] }
 */
public class PhotoListResponse implements Serializable {
	@SerializedName("photoList")
	public List<PhotoItem> photoList;

	
	public final class PhotoItem implements Serializable {
		@SerializedName("photoLink")
		public String photoLink;
		@SerializedName("link")
		public String link;
		/**
		 * A primitive int, so a missing type reads as 0.
		 */
		@SerializedName("type")
		public int type;
		/**
		 * A boxed Long, so it stays null when the JSON omits videoId.
		 */
		@SerializedName("videoId")
		public Long videoId;
		@SerializedName("videoName")
		public String videoName;
	}

}

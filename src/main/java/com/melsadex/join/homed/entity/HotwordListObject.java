/*
 * Carries the hot search words response: the inherited ret plus a list of entries, each holding
 * one keyword string.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Hot search words from search/get_hot_keyword, read from the JSON key "list".
 */
public class HotwordListObject extends BaseResponse {
	/**
	 * Null when the response has no "list" key, so callers check it before iterating.
	 */
	@Expose
	@SerializedName(value = "list")
	private List<HotwordInfo> hotwordlist;

	public List<HotwordInfo> getHotwordlist() {
		return hotwordlist;
	}

	public static class HotwordInfo implements Serializable {
		@Expose
		private String keyword;

		public String getKeyword() {
			return keyword;
		}
	}
}

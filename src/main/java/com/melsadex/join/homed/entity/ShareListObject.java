package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Programs shared with the user (share/get_list), read from the JSON key "list".
 */
public class ShareListObject extends BaseResponse {
	@Expose
	@SerializedName(value = "list")
	private List<ShareListItem> list;

	/**
	 * Null when the response has no "list" key.
	 */
	public List<ShareListItem> getList() {
		return list;
	}

	/**
	 * One share: who shared it, when (time stamp in seconds) and why, and the shared program.
	 */
	public static class ShareListItem implements Serializable {
		@Expose
		private String sharer_name;
		@Expose
		private long share_time;
		@Expose
		private String reason;
		@Expose
		private String name;
		@Expose
		private String desc;
		/**
		 * Gson reads the key "provider_id" here, not "providerid" as in ProgramListItem.
		 */
		@Expose
		private String provider_id;
		@Expose
		private long times;
		@Expose
		private PosterList poster_list;
		@Expose
		private String id;
		@Expose
		private String shareid;

		public String getId() {
			return id;
		}

		public String getShareid() {
			return shareid;
		}

		public String getDesc() {
			return desc;
		}

		public String getName() {
			return name;
		}

		public PosterList getPoster_list() {
			return poster_list;
		}

		public String getProvider_id() {
			return provider_id;
		}

		public String getReason() {
			return reason;
		}

		public long getShare_time() {
			return share_time;
		}

		public String getSharer_name() {
			return sharer_name;
		}

		/**
		 * Play counts above 10000 are shown in units of 万 with two decimals, e.g. 123456 gives
		 * "12.35万"; smaller counts are shown as they are.
		 */
		public String getShowTimes() {
			String num = times + "";
			if (times > 10000) {
				// Same threshold as elsewhere: 10000 stays plain, and 123456 gives "12.35万" in a
				// locale using '.'.
				num = String.format("%.2f", (double) times / 10000) + "万";
			}
			return num;
		}
	}
}

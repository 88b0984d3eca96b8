package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Marks on the time line of a video or event (opening, highlights, ending), parsed from the
 * mark_info JSON the detail responses carry.
 */
public class MarkInfo implements Serializable {
	@Expose
	@SerializedName(value = "mark_list")
	private List<MarkItem> mark_list;

	public List<MarkItem> getMark_list() {
		return mark_list;
	}

	/**
	 * One mark. Start and end are kept as the strings sent, time stamps in seconds; an end of "-1"
	 * means the mark has no end.
	 */
	public static class MarkItem implements Serializable {
		@Expose
		private String name;
		/**
		 * Kept as strings, so parse them before comparing. As text, "100" sorts before "99", and
		 * "-1" is only a sentinel once parsed.
		 */
		@Expose
		private String start_time;
		@Expose
		private String end_time;

		public String getEnd_time() {
			return end_time;
		}

		public String getName() {
			return name;
		}

		public String getStart_time() {
			return start_time;
		}
	}
}

/*
 * Search reply for one channel: a total, the channel id and name, and the matching events under
 * event_list. Each SearchSeriestItem holds an event's text, start and end times, demand URLs and
 * posters, and turns its raw event_idx into display text in two slightly different ways.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.helper.TimeHelper;

import java.io.Serializable;
import java.util.List;

public class SearchSeriesData extends BaseResponse {

	@Expose
	private int total;
	@Expose
	private String chnl_id;
	@Expose
	private String chnl_name;
	@SerializedName("event_list")
	@Expose
	private List<SearchSeriestItem> event_list;

	public List<SearchSeriestItem> getEvent_list() {
		return event_list;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getChnl_id() {
		return chnl_id;
	}

	public void setChnl_id(String chnl_id) {
		this.chnl_id = chnl_id;
	}

	public String getChnl_name() {
		return chnl_name;
	}

	public void setChnl_name(String chnl_name) {
		this.chnl_name = chnl_name;
	}

	/**
	 * Returns the same list as getEvent_list, so the two getters are interchangeable.
	 */
	public List<SearchSeriestItem> SearchSeriestItem() {
		return event_list;
	}

	public void setEvent_list(List<SearchSeriestItem> event_list) {
		this.event_list = event_list;
	}

	public static class SearchSeriestItem implements Serializable {
		/**
		 * abstract is a Java keyword, so the JSON key is mapped onto a differently named field.
		 */
		@Expose
		@SerializedName("abstract")
		private String abstract_Introduction;
		@Expose
		private String event_id;
		/**
		 * Start and end times are longs copied from the JSON without conversion.
		 */
		@Expose
		private long end_time;
		@Expose
		@SerializedName("demand_url")
		private List<String> demand_url;
		@Expose
		private String event_idx;
		@Expose
		private String event_name;
		@Expose
		private String label;
		@Expose
		private PosterList poster_list;
		@Expose
		private long start_time;

		public String getAbstract_Introduction() {
			return abstract_Introduction;
		}

		public void setAbstract_Introduction(String abstract_Introduction) {
			this.abstract_Introduction = abstract_Introduction;
		}

		public List<String> getDemand_url() {
			return demand_url;
		}

		public void setDemand_url(List<String> demand_url) {
			this.demand_url = demand_url;
		}

		public long getEnd_time() {
			return end_time;
		}

		public void setEnd_time(long end_time) {
			this.end_time = end_time;
		}

		public String getEvent_id() {
			return event_id;
		}

		public void setEvent_id(String event_id) {
			this.event_id = event_id;
		}

		// Shorter than 8 digits: shown as is; 8 digits: shown as "xx-xx" from the last 4; longer: treated as a time value
		public String getPlayShowEvent_idx() {
			// Worked case: "12345678" has exactly 8 digits, so substring(4, 6) gives "56" and
			// substring(6) gives "78", returning "56-78"; an empty event_idx counts as digits only
			// and comes back unchanged.
			if (TextUtils.isDigitsOnly(event_idx)) {
				if (getEvent_idx().length() < 8) {
					return event_idx;
				} else if (getEvent_idx().length() == 8) {
					return event_idx.substring(4, 6) + "-"
							+ event_idx.substring(6);
				} else {
					// Nine or more digits are read as a long and passed to TimeHelper.getDate_f; a
					// digit string above Long.MAX_VALUE makes parseLong throw
					// NumberFormatException.
					long t = Long.parseLong(event_idx);
					return TimeHelper.getDate_f(t);
				}
			} else {
				return event_idx;
			}

		}

		/**
		 * Same rules as getPlayShowEvent_idx except that exactly 8 digits are not split, so
		 * "12345678" is returned as is; any value with a non-digit character is also returned
		 * untouched.
		 */
		public String getShowEvent_idx() {
			if (TextUtils.isDigitsOnly(event_idx)) {
				if (getEvent_idx().length() <= 8) {
					return event_idx;
				} else {
					long t = Long.parseLong(event_idx);
					return TimeHelper.getDate_f(t);
				}
			} else {
				return event_idx;
			}
		}

		public String getEvent_idx() {
			return event_idx;
		}

		public void setEvent_idx(String event_idx) {
			this.event_idx = event_idx;
		}

		public String getEvent_name() {
			return event_name;
		}

		public void setEvent_name(String event_name) {
			this.event_name = event_name;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public PosterList getPoster_list() {
			return poster_list;
		}

		public void setPoster_list(PosterList poster_list) {
			this.poster_list = poster_list;
		}

		public long getStart_time() {
			return start_time;
		}

		public void setStart_time(long start_time) {
			this.start_time = start_time;
		}
	}
}

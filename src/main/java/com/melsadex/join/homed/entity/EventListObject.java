/*
 * Models an event list response: a total and a list of EventListItem entries, each holding an
 * event's id, index, name, status, labels, start and end times, series id, poster, text and order
 * flag. ChannelListObject reuses EventListItem for a channel's own events.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EventListObject extends BaseResponse {
	@Expose
	private int total;
	/**
	 * Null when the response has no "event_list" key.
	 */
	@Expose
	@SerializedName(value = "event_list")
	private List<EventListItem> event_list;

	public List<EventListItem> getEvent_list() {
		return event_list;
	}

	/**
	 * Static nested, so other responses can reference it as EventListObject.EventListItem without
	 * an enclosing instance.
	 */
	public static class EventListItem implements Serializable {
		@Expose
		private String event_id;
		@Expose
		private String event_idx;
		@Expose
		private String event_name;
		@Expose
		private String status;
		@Expose
		private String labels;
		@Expose
		private String labels_name;
		@Expose
		private long start_time;
		@Expose
		private long end_time;
		@Expose
		private String series_id;
		@Expose
		private PosterList poster_list;
		@Expose
		private String desc;
		@Expose
        @SerializedName(value = "abstract")
		private String abstract_Introduction;
		@Expose
		private int is_order;
		@Expose
		private int times;
        
		public long getEnd_time() {
			return end_time;
		}

		public String getEvent_id() {
			return event_id;
		}

		public String getEvent_name() {
			return event_name;
		}

		public int getIs_order() {
			return is_order;
		}

		public String getLabels_name() {
			return labels_name;
		}

		public PosterList getPoster_list() {
			return poster_list;
		}

		public String getSeries_id() {
			return series_id;
		}

		public long getStart_time() {
			return start_time;
		}

		public String getStatus() {
			return status;
		}

		/**
		 * The order flag, status and both times can be changed after parsing; the other fields
		 * have only getters or none.
		 */
		public void setIs_order(int is_order) {
			this.is_order = is_order;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setStart_time(long start_time) {
			this.start_time = start_time;
		}

		public void setEnd_time(long end_time) {
			this.end_time = end_time;
		}
	}
}

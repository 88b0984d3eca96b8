package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The user's booked (ordered) events, from media/event/get_order_list, read from "event_list".
 */
public class OrderListObject extends BaseResponse {
	@Expose
	@SerializedName(value = "event_list")
	private List<OrderInfo> orderInfoList;

	public List<OrderInfo> getOrderInfoList() {
		return orderInfoList;
	}

	/**
	 * One booking: the event, its channel and its start time stamp in seconds. Static and
	 * Serializable so that a booking can travel in an Intent to the reminder; the list screens also
	 * build bare instances as group headers through the setters.
	 */
	public static class OrderInfo implements Serializable {
		@Expose
		private String event_id;
		@Expose
		private String event_name;
		@Expose
		private String chnl_id;
		@Expose
		private String chnl_name;
		/**
		 * In seconds; multiply by 1000 for millisecond APIs, e.g. 1700000000 becomes
		 * 1700000000000.
		 */
		@Expose
		private long start_time;
		@Expose
		@SerializedName(value = "task_id")
		private String taskId;

		public String getChnl_id() {
			return chnl_id;
		}

		public String getChnl_name() {
			return chnl_name;
		}

		public String getEvent_id() {
			return event_id;
		}

		public String getEvent_name() {
			return event_name;
		}

		public long getStart_time() {
			return start_time;
		}

		public String getTaskId() {
			return taskId;
		}

		/**
		 * Only id and name have setters, so a header built this way keeps null channel fields and
		 * a start_time of 0.
		 */
		public void setEvent_id(String event_id) {
			this.event_id = event_id;
		}

		public void setEvent_name(String event_name) {
			this.event_name = event_name;
		}
	}
}

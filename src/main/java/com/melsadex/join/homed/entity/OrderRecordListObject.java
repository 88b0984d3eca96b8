package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Purchase records from feemanager/ordermanager/get_order_list, read from the JSON key "list".
 */
public class OrderRecordListObject extends BaseResponse {
	@Expose
	@SerializedName(value = "list")
	private List<OrderRecordInfo> orderInfoList;

	public List<OrderRecordInfo> getOrderInfoList() {
		return orderInfoList;
	}

	/**
	 * One purchase. sum is in cents; order_time and expired_time are time stamps in seconds;
	 * order_status 1 means paid; payment_mode indexes the payment mode names.
	 */
	public static class OrderRecordInfo implements Serializable {
		@Expose
		private long order_id;
		@Expose
		private String product_name;
		/**
		 * In cents, e.g. 1990 is 19.90.
		 */
		@Expose
		private int sum;
		@Expose
		private int order_status;
		/**
		 * Used as an index into the payment mode names, so check it is in range before indexing.
		 */
		@Expose
		private int payment_mode;
		@Expose
		private long order_time;
		/**
		 * In seconds, like order_time.
		 */
		@Expose
		private long expired_time;

		public long getExpired_time() {
			return expired_time;
		}

		public long getOrder_id() {
			return order_id;
		}

		public int getOrder_status() {
			return order_status;
		}

		public long getOrder_time() {
			return order_time;
		}

		public int getPayment_mode() {
			return payment_mode;
		}

		public String getProduct_name() {
			return product_name;
		}

		public int getSum() {
			return sum;
		}
	}
}

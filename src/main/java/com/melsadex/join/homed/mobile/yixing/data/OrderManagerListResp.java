/*
 * A serializable holder for an order list reply: a return code, a total and a message, plus order
 * entries whose only public field is the package id.
 */
package com.melsadex.join.homed.mobile.yixing.data;

import java.io.Serializable;
import java.util.List;

public class OrderManagerListResp implements Serializable{
	
	public int ret;
	
	private long total;
	private String ret_msg;
	public List<OrderInfo> list;
	
	public static class OrderInfo implements Serializable{
		
		public String package_id;
		private int is_expired;
		private int is_reorder;
		private String order_time;
		private int type;
		private String expired_time;
		private String program_id;
		
	}
	
}

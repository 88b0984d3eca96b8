/*
 * Models a comment list response: a total and a list of CommentListItem entries, each with author,
 * text, quote, time, counts and flag ints.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommentListObject extends BaseResponse {
	/**
	 * Mapped from the JSON key "list"; null when the key is absent.
	 */
	@Expose
	@SerializedName(value = "list")
	private List<CommentListItem> comment_list;
	@Expose
	private int total;
	
	public List<CommentListItem> getComment_list() {
		return comment_list;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * Static nested, so items need no enclosing CommentListObject and can be serialized or built
	 * on their own.
	 */
	public static class CommentListItem implements Serializable {
		@Expose
		private String comment_id;
		@Expose
		private String nick_name;
		@Expose
		private String user_id;
		@Expose
		private String user_name;
		@Expose
		private IconUrl icon_url;
		@Expose
		private String comment;
		@Expose
		private String quote_comment;
		@Expose
		private int comment_source;
		@Expose
		private long time;
		@Expose
		private int praise_num;
		@Expose
		private int degrade_num;
		@Expose
		private int my_praise_record;
		@Expose
		private int delete_flag;
		@Expose
		private int is_my_comment;

		public String getComment() {
			return comment;
		}
		
		public String getComment_id() {
			return comment_id;
		}
		
		public int getComment_source() {
			return comment_source;
		}

		public int getDegrade_num() {
			return degrade_num;
		}
		
		public int getMy_praise_record() {
			return my_praise_record;
		}
		
		public String getNick_name() {
			return nick_name;
		}
		
		public int getPraise_num() {
			return praise_num;
		}
		
		public String getQuote_comment() {
			return quote_comment;
		}
		public long getTime() {
			return time;
		}
		/**
		 * Reads through the icon_url object, so it throws NullPointerException when the response
		 * gave no icon_url.
		 */
		public String geticon() {
			return icon_url.getIcon_140();
		}
		
		/**
		 * Only the degrade count, praise count and my_praise_record have setters, so these three
		 * are the values callers can change on a parsed item.
		 */
		public void setDegrade_num(int degrade_num) {
			this.degrade_num = degrade_num;
		}
		
		public void setMy_praise_record(int my_praise_record) {
			this.my_praise_record = my_praise_record;
		}
		
		public void setPraise_num(int praise_num) {
			this.praise_num = praise_num;
		}
		
	}
}

package com.melsadex.join.homed.message;

/**
 * A web socket message handed on over the Otto bus: the server's message_type, the user it is
 * meant for and the message's JSON text.
 */
public class MessageEvent {

	/**
	 * Filled only through the setters. Until then the type is 0 and the strings are null.
	 */
	private int message_type;
	private String userid;
	private String content;

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMessage_type() {
		return message_type;
	}

	public String getUserid() {
		return userid;
	}

	public String getContent() {
		return content;
	}
}

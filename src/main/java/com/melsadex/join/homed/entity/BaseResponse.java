package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Common envelope of the server responses: ret is 0 on success, any other value is an error code
 * described by ret_msg. Subclasses add the payload fields of each interface.
 */
public class BaseResponse implements Serializable {
	@Expose
	public int ret;
	@Expose
	public String ret_msg;

	public int getRet() {
		return ret;
	}
}

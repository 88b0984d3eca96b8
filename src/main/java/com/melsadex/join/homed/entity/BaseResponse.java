package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Common envelope of the server responses: ret is 0 on success, any other value is an error
 * code. Subclasses add the payload fields of each interface. Serializable, so that responses and
 * their items can travel in Intents and Bundles.
 */
public class BaseResponse implements Serializable {
	@Expose
	public int ret;

	public int getRet() {
		return ret;
	}
}

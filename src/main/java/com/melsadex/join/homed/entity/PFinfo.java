package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One entry of a channel's pf_info: the program now playing (first entry) or the one that
 * follows (second entry). Start and end are time stamps in seconds.
 */
public class PFinfo implements Serializable {
	@Expose
	private String name;
	/**
	 * In seconds; end minus start is the length, e.g. 1800 is 30 minutes.
	 */
	@Expose
	private long start_time;
	@Expose
	private long end_time;

	public long getEnd_time() {
		return end_time;
	}

	public String getName() {
		return name;
	}

	public long getStart_time() {
		return start_time;
	}
}

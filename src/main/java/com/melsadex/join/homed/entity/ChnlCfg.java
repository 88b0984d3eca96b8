/*
 * Carries a channel's configuration block as four strings, and is Serializable so it can travel
 * inside a ChannelListItem.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ChnlCfg implements Serializable {
	@Expose
	private String channelPoint;
	@Expose
	private String isHigh;
	@Expose
	private String serviceID;
	@Expose
	private String videoFormat;

}

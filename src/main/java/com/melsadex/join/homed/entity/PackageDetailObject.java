package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One package from feemanager/ordermanager/get_package_info: its name, order type, prices (the
 * first is the monthly price in cents) and how long it can be bought and used.
 */
public class PackageDetailObject extends BaseResponse {
	@Expose
	private String name;
	@Expose
	private int type;
	@Expose
	@SerializedName(value = "price")
	private List<Price> price;
	/**
	 * Null when the response leaves it out.
	 */
	@Expose
	private AvailableDuration available_duration;
	@Expose
	private UsableDuration usable_duration;

	public AvailableDuration getAvailable_duration() {
		return available_duration;
	}

	public String getName() {
		return name;
	}

	public List<Price> getPrice() {
		return price;
	}

	public int getType() {
		return type;
	}

	public UsableDuration getUsable_duration() {
		return usable_duration;
	}
}

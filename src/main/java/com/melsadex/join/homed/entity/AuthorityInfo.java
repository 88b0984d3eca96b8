/*
 * Reply model that adds a play token, a free trial time and an auth random serial, all kept as
 * strings, to the fields of BaseResponse; @Expose lets a Gson built to map only exposed fields
 * still fill each one.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

public class AuthorityInfo extends BaseResponse {

	@Expose
	private String play_token;
	@Expose
	private String free_trial_time;
	@Expose
	private String auth_random_sn;

	public String getPlay_token() {
		return play_token;
	}

	public void setPlay_token(String play_token) {
		this.play_token = play_token;
	}

	public String getFree_trial_time() {
		return free_trial_time;
	}

	public void setFree_trial_time(String free_trial_time) {
		this.free_trial_time = free_trial_time;
	}

	public String getAuth_random_sn() {
		return auth_random_sn;
	}

	public void setAuth_random_sn(String auth_random_sn) {
		this.auth_random_sn = auth_random_sn;
	}

}

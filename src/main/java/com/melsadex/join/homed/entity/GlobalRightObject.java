package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Login rights of an account: the times of the week at which it may log in. An empty or missing
 * worktime list means no limit.
 */
public class GlobalRightObject extends BaseResponse {
	@Expose
	@SerializedName(value = "worktime_list")
	private List<WorktimeItem> worktimeList;

	public List<WorktimeItem> getWorktimeList() {
		return worktimeList;
	}

	/**
	 * The periods allowed on one day: day 1 to 6 is Monday to Saturday, 0 means every day.
	 */
	public static class WorktimeItem implements Serializable {
		@Expose
		private int day;
		@Expose
		@SerializedName(value = "workperiod_list")
		private List<WorkperiodItem> workperiodList;

		public int getDay() {
			return day;
		}

		public List<WorkperiodItem> getWorkperiodList() {
			return workperiodList;
		}
	}

	/**
	 * A period in minutes since midnight, both ends included; 0 to 1440 is the whole day.
	 */
	public static class WorkperiodItem implements Serializable {
		@Expose
		private int start_time;
		@Expose
		private int end_time;

		public int getEnd_time() {
			return end_time;
		}

		public int getStart_time() {
			return start_time;
		}
	}
}

package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The app's version file (android_version): the newest version in each app store, the oldest
 * version still supported, and the lines describing what the update brings.
 */
public class UpdateInfo implements Serializable {
	/**
	 * One entry per app store. Callers pick theirs by store_name.
	 */
	@Expose
	private List<storeVersion> app_store;
	/**
	 * Gson maps by field name, so the lower-case class names play no part in the JSON.
	 */
	@Expose
	private minVersion min_version;
	@Expose
	private List<String> update_content;

	public List<storeVersion> getApp_store() {
		return app_store;
	}

	public minVersion getMin_version() {
		return min_version;
	}

	public List<String> getUpdate_content() {
		return update_content;
	}

	/**
	 * The version offered by one app store, named by store_name, and where to download it.
	 */
	public static class storeVersion implements Serializable {
		@Expose
		private String store_name;
		@Expose
		private String major_version;
		@Expose
		private String minor_version;
		/**
		 * The only numeric version. major_version and minor_version are kept as the strings sent.
		 */
		@Expose
		private int version_code;
		@Expose
		private String url;

		public String getMajor_version() {
			return major_version;
		}

		public String getMinor_version() {
			return minor_version;
		}

		public String getStore_name() {
			return store_name;
		}

		public String getUrl() {
			return url;
		}

		public int getVersion_code() {
			return version_code;
		}
	}

	/**
	 * The oldest version code that may still run; older installs must update.
	 */
	public static class minVersion implements Serializable {
		/**
		 * An install whose version code is below this one has to update.
		 */
		@Expose
		private int version_code;

		public int getVersion_code() {
			return version_code;
		}
	}
}

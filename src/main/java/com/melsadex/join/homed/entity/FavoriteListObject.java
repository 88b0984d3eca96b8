/*
 * Holds the favourites response as plain data: the inherited ret plus a list of items, each read
 * through getters and carrying one derived check that marks look-back entries.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The user's favourites, read from the JSON key "list".
 */
public class FavoriteListObject extends BaseResponse {
	/**
	 * Gson leaves this null when the response has no "list" key, so callers need a null check
	 * before iterating.
	 */
	@Expose
	@SerializedName(value = "list")
	private List<FavoriteListItem> favoriteList;

	public List<FavoriteListItem> getFavoriteList() {
		return favoriteList;
	}

	/**
	 * One favourite; type tells what it is (1 channel, 2 film or series, 4 look-back event, 5
	 * song, ...). series_id has no getter and is read directly.
	 */
	public static class FavoriteListItem implements Serializable {
		@Expose
		private String id;
		@Expose
		private String name;
		/**
		 * Primitive fields such as type, score, times and is_purchased stay 0 when the JSON leaves
		 * them out, so a 0 cannot be told apart from a missing value.
		 */
		@Expose
		private int type;
		@Expose
		private String desc;
		@Expose
		private String source;
		@Expose
		private String providerid;
		@Expose
		private int score;
		@Expose
		private long times;
		@Expose
		private long duration;
		@Expose
		private int is_purchased;
		@Expose
		private String album_name;
		@Expose
		private String singer_name;
		@Expose
		public String series_id;
		@Expose
		@SerializedName(value = "poster_list")
		private PosterList posterList;
		@Expose
		@SerializedName(value = "pf_info")
		private List<PFinfo> pf_info;
		@Expose
		@SerializedName(value = "label_list")
		private List<LabelListItem> label_list;
		@Expose
		private List<String> url;

		public String getAlbum_name() {
			return album_name;
		}

		public String getDesc() {
			return desc;
		}

		public long getDuration() {
			return duration;
		}

		public String getId() {
			return id;
		}

		public int getIs_purchased() {
			return is_purchased;
		}

		public List<LabelListItem> getLabel_list() {
			return label_list;
		}

		public String getName() {
			return name;
		}

		public List<PFinfo> getPf_info() {
			return pf_info;
		}

		public PosterList getPosterList() {
			return posterList;
		}

		public int getScore() {
			return score;
		}

		public String getSinger_name() {
			return singer_name;
		}

		public String getSource() {
			return source;
		}

		public long getTimes() {
			return times;
		}

		public int getType() {
			return type;
		}

		public List<String> getUrl() {
			return url;
		}

		/**
		 * True only for a providerid of exactly "playback"; null or empty gives false because
		 * isEmpty is checked first, and "Playback" gives false because equals is case-sensitive.
		 */
		public boolean isAddLookbackCorner() {
			return !TextUtils.isEmpty(providerid) && providerid.equals("playback");
		}
	}
}

/*
 * Models a viewing-history response: a total count and a list of HistoryListItem entries that Gson
 * fills, taking keys from @SerializedName where given. Each item carries program details, an
 * episode index and a provider id. Two item methods turn those raw values into display forms: an
 * episode label and a playback-corner flag.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.util.TimeUtil;

import java.io.Serializable;
import java.util.List;

public class HistoryListObject extends BaseResponse {

	@SerializedName("total") @Expose private int Total;
	@SerializedName("list") @Expose private List<HistoryListItem> HistoryList;

	public List<HistoryListItem> getHistoryList() {
		return HistoryList;
	}

	public int getTotal() {
		return Total;
	}


	public static class HistoryListItem implements Serializable {

		@Expose private String album_name;
		@SerializedName("name") @Expose private String name;
		@Expose private String singer_name;
		@SerializedName("type") @Expose private int type;
        @SerializedName("offtime") @Expose private int offtime;
        public String getAlbum_name() {
			return album_name;
		}

		public String getName() {
			return name;
		}

		public String getSinger_name() {
			return singer_name;
		}

		public int getType() {
			return type;
		}

        @SerializedName("poster_list")
		@Expose
		private PosterList posterList;
        @SerializedName("abstract")
		@Expose
		private String abstract_Introduction;
        @SerializedName("duration")
		@Expose
		private int duration;
        @SerializedName("url")
		@Expose
		private List<String> url;
        @SerializedName("id") @Expose private String id;
        @SerializedName("series_idx") @Expose private String idx;//集序号
		public String series_id;
        @SerializedName("last_used_time") @Expose private long last_used_time;
        @Expose private int is_purchased;
		@Expose private String providerid;
		public int is_effective;

		public int getOfftime() {
			return offtime;
		}

		public int getDuration() {
			return duration;
		}

		public PosterList getPosterList() {
			return posterList;
		}

		public String getId() {
			return id;
		}

		public String getIdx() {
			return idx;
		}

		/**
		 * Null or empty idx gives "". An all-digit idx longer than 8 characters is read as a long
		 * time stamp and shown through TimeUtil.formatMonthDay. Anything else is returned
		 * unchanged, including an 8-digit value such as "20190301". A digit string beyond long
		 * range makes Long.parseLong throw NumberFormatException.
		 */
		public String getShowEvent_idx() {
			if (TextUtils.isEmpty(idx)) {
				return "";
			}
			if (TextUtils.isDigitsOnly(idx) && getIdx().length()>8) {
				return TimeUtil.formatMonthDay(Long.parseLong(idx));
			}

			return idx;
		}

		public int getIs_purchased() {
			return is_purchased;
		}
		/**
		 * True only when providerid equals "playback"; the isEmpty check keeps a null providerid
		 * from reaching equals.
		 */
		public boolean isAddLookbackCorner(){
			return !TextUtils.isEmpty(providerid)&&providerid.equals("playback");
		}
	}

}

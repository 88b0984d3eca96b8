package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.util.TimeUtil;

import java.io.Serializable;
import java.util.List;

/**
 * A page of programs (channels, films, series, songs, ...) read from the JSON key "list".
 */
public class ProgramListObject extends BaseResponse {
	@Expose
	@SerializedName(value = "list")
	private List<ProgramListItem> list;

	public List<ProgramListItem> getList() {
		return list;
	}

	/**
	 * One program. type tells what it is (1 channel, 2 film or series, 4 look-back event, ...).
	 * Static, so items can be built on their own, as the callers do for ad entries.
	 */
	public static class ProgramListItem implements Serializable {
		@Expose
		private String id;
		@Expose
		private String name;
		@Expose
		private int type;
		@Expose
		private String desc;
		@Expose
		private String source;
		@Expose
		private String tag;
		@Expose
		private String providerid;
		@Expose
		private PosterList poster_list;
		@Expose
		@SerializedName(value = "pf_info")
		private List<PFinfo> pf_info;
		@Expose
		private int channel_num;
		@Expose
		private int is_favorite;
		@Expose
		private int is_hide;
		@Expose
		private int is_purchased;
		@Expose
		private int link_type;
		@Expose
		private int score;
		@Expose
		private long times;
		@Expose
		private long comment_num;
		@Expose
		private String release_time;
		@Expose
		private long duration;
		@Expose
		private int content_type;
		@Expose
		private String series_id;
		@Expose
		private String series_idx;
		@Expose
		private String current_idx;
		@Expose
		private int series_total;
		@Expose
		private String album_name;
		@Expose
		private String singer_name;

		public String getAlbum_name() {
			return album_name;
		}

		public int getChannel_num() {
			return channel_num;
		}

		public long getComment_num() {
			return comment_num;
		}

		public int getContent_type() {
			return content_type;
		}

		public String getCurrent_idx() {
			return current_idx;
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

		public int getIs_favorite() {
			return is_favorite;
		}

		public int getIs_hide() {
			return is_hide;
		}

		public int getIs_purchased() {
			return is_purchased;
		}

		public int getLink_type() {
			return link_type;
		}

		public String getName() {
			return name;
		}

		public List<PFinfo> getPf_info() {
			return pf_info;
		}

		public PosterList getPoster_list() {
			return poster_list;
		}

		public String getRelease_time() {
			return release_time;
		}

		public int getScore() {
			return score;
		}

		public String getSeries_id() {
			return series_id;
		}

		public int getSeries_total() {
			return series_total;
		}

		/**
		 * Same rule as SearchListObject.SearchProgItem: an all-digit current_idx shorter than 8
		 * gives "12集", exactly 8 digits gives "20190301期", longer is read as a time stamp and
		 * shown as month and day; other text is returned as it is. Throws on a null current_idx.
		 */
		public String getShowCurrent_idx() {
			return TextUtils.isDigitsOnly(current_idx) ?
					(current_idx.length() < 8 ? current_idx + "集" : (current_idx.length() == 8 ?
							current_idx + "期" : TimeUtil.formatMonthDay(Long.parseLong(current_idx)))) : current_idx;
		}

		/**
		 * Same rule as RecommendData.RecommendInfo: an 8-digit series_idx such as "20240105"
		 * becomes "2024-01-05", longer digit strings are read as a time stamp and shown as a
		 * date; anything else, including null, is returned as it is.
		 */
		public String getShowEvent_idx() {
			if (series_idx != null && TextUtils.isDigitsOnly(series_idx) && series_idx.length() >= 8) {
				if (series_idx.length() == 8) {
					return series_idx.substring(0, 4) + "-" + series_idx.substring(4, 6) + "-" + series_idx.substring(6);
				} else {
					return TimeUtil.formatDateOnly(Long.parseLong(series_idx));
				}
			} else {
				return series_idx;
			}
		}

		/**
		 * Play counts above 10000 are shown in units of 万 with two decimals, e.g. 123456 gives
		 * "12.35万"; smaller counts are shown as they are.
		 */
		public String getShowTimes() {
			String num = times + "";
			if (times > 10000) {
				num = String.format("%.2f", (double) times / 10000) + "万";
			}
			return num;
		}

		public String getSinger_name() {
			return singer_name;
		}

		public String getSource() {
			return source;
		}

		public String getTag() {
			return tag;
		}

		public int getType() {
			return type;
		}

		/**
		 * True only when providerid is exactly "playback", i.e. the program is a look-back
		 * recording and gets the look-back corner mark.
		 */
		public boolean isAddLookbackCorner() {
			return !TextUtils.isEmpty(providerid) && providerid.equals("playback");
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setIs_hide(int is_hide) {
			this.is_hide = is_hide;
		}

		public void setLink_type(int link_type) {
			this.link_type = link_type;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}
	}
}

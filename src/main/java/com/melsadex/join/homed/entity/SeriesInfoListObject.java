package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.util.TimeUtil;

import java.io.Serializable;
import java.util.List;

/**
 * A series (TV series, variety show, ...) with its episodes in video_list. video_poster_list is
 * keyed by video id, so getVideo_poster_list().getPostUrl(videoId) gives an episode's poster.
 */
public class SeriesInfoListObject extends BaseResponse {
	@Expose
	private String series_name;
	@Expose
	private int series_num;
	@Expose
	private String providerid;
	/**
	 * Public and without a getter, so callers read the field directly.
	 */
	@Expose
	public int content_type;
	@Expose
	private long times;
	/**
	 * Gson maps by field name, so this reads the JSON key "is_favourite", spelled differently from
	 * ProgramListItem's "is_favorite".
	 */
	@Expose
	private int is_favourite;
	@Expose
	private String last_viewed_idx;
	@Expose
	private PosterList video_poster_list;
	@Expose
	@SerializedName(value = "video_list")
	private List<SeriesInfoListItem> video_list;

	public int getIs_favourite() {
		return is_favourite;
	}

	/**
	 * series_idx of the episode the user watched last.
	 */
	public String getLast_viewed_idx() {
		return last_viewed_idx;
	}

	/**
	 * Poster URL of the episode with this video id, from video_poster_list; null when the series
	 * has no video poster list or no poster for that episode.
	 */
	public String getPostUrl(String videoId) {
		// The episode's video id is the key into the poster map, and only the first "|"-joined
		// file is used.
		return video_poster_list != null ? video_poster_list.getPostUrl(videoId) : null;
	}

	public String getProviderid() {
		return providerid;
	}

	public String getSeries_name() {
		return series_name;
	}

	public int getSeries_num() {
		return series_num;
	}

	/**
	 * Play counts above 10000 are shown in units of 万 with two decimals, e.g. 123456 gives
	 * "12.35万"; smaller counts are shown as they are.
	 */
	public String getShowTimes() {
		String num = times + "";
		if (times > 10000) {
			// Exactly 10000 stays "10000", and 10001 gives "1.00万". The decimal separator follows
			// the default locale.
			num = String.format("%.2f", (double) times / 10000) + "万";
		}
		return num;
	}

	public long getTimes() {
		return times;
	}

	public List<SeriesInfoListItem> getVideo_list() {
		return video_list;
	}

	public PosterList getVideo_poster_list() {
		return video_poster_list;
	}

	/**
	 * One episode. series_idx is its number in the series: an episode number such as "12", or,
	 * for shows numbered by date, an 8-digit date "20240315" or a longer time stamp.
	 */
	public static class SeriesInfoListItem implements Serializable {
		@Expose
		private String video_id;
		@Expose
		private String video_name;
		@Expose
		private String video_desc;
		@Expose
		private String series_idx;
		@Expose
		private long duration;
		@Expose
		private long last_viewed_time;
		/**
		 * Separate from the series-level video_poster_list, and may be null when the episode
		 * carries none.
		 */
		@Expose
		private PosterList video_poster_list;

		public long getDuration() {
			return duration;
		}

		public long getLast_viewed_time() {
			return last_viewed_time;
		}

		/**
		 * Like EventDetail: an 8-digit series_idx is shown as "MM-dd" (e.g. "20240315" gives
		 * "03-15"), a longer digit string is read as a time stamp and shown as month and day, and
		 * anything else is returned as it is. Throws on a null series_idx.
		 */
		public String getPlayShowEvent_idx() {
			// There is no null check here, unlike ProgramListItem.getShowEvent_idx.
			if (TextUtils.isDigitsOnly(series_idx) && series_idx.length() >= 8) {
				if (series_idx.length() == 8) {
					// "20240315" gives substring(4, 6) "03" and substring(6) "15".
					return series_idx.substring(4, 6) + "-" + series_idx.substring(6);
				}
				return TimeUtil.formatMonthDay(Long.parseLong(series_idx));
			} else {
				return series_idx;
			}
		}

		public String getSeries_idx() {
			return series_idx;
		}

		/**
		 * Like EventDetail: a digit-only series_idx longer than 8 characters is read as a time
		 * stamp and shown as a compact date; episode numbers and 8-digit dates are returned as they
		 * are. Throws on a null series_idx.
		 */
		public String getShowEvent_idx() {
			// Strictly longer than 8, so an 8-digit date passes through unchanged, unlike in
			// getPlayShowEvent_idx.
			if (TextUtils.isDigitsOnly(series_idx) && series_idx.length() > 8) {
				return TimeUtil.formatCompactDate(Long.parseLong(series_idx));
			}
			return series_idx;
		}

		public String getVideo_desc() {
			return video_desc;
		}

		public String getVideo_id() {
			return video_id;
		}

		public String getVideo_name() {
			return video_name;
		}

		public PosterList getVideo_poster_list() {
			return video_poster_list;
		}

		/**
		 * The only value of an episode that can change after parsing.
		 */
		public void setLast_viewed_time(long last_viewed_time) {
			this.last_viewed_time = last_viewed_time;
		}
	}
}

/*
 * Holds the detail of one event as parsed from a response: name, index, cast, times, poster,
 * stream URLs, rate list, scores, purchase and order values, and a play token. Beyond plain
 * getters, it formats event_idx for display in two ways through TimeUtil. It also picks one demand
 * URL by position, with an optional UrlRewriter rewrite, and swaps the iframe host using
 * AppConfig.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.UrlRewriter;
import com.melsadex.join.homed.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class EventDetail extends BaseResponse {
	@Expose
	private String event_name;
	@Expose
	private String event_idx;
	@Expose
	private String desc;
	@Expose
	private String actors;
	@Expose
	private String director;
	public String country;
	@Expose
	private String score;
	@Expose
	private long start_time;
	@Expose
	private long end_time;
	@Expose
	private String status;
	@Expose
	private int times;
	@Expose
	private String series_id;
	@Expose
	private PosterList poster_list;
	/**
	 * Mapped from the reserved JSON key "abstract".
	 */
	@Expose
    @SerializedName(value = "abstract")
    private String abstract_Introduction;
	@Expose
	private String iframe_url;
	@Expose
	private String iframe_dir;
	@Expose
	private String last_id;
	@Expose
	private String next_id;
	@Expose
	private int ad_needed;
	@Expose
	private List<String> demand_url;
	@Expose
	private int definition;
	@Expose
	@SerializedName(value = "rate_list")
	private ArrayList<String> rate_list;
	@Expose
	private int my_score;
	@Expose
	private long praise_num;
	@Expose
	private long degrade_num;
	@Expose
	private int my_praise_record;
	@Expose
	private String is_order;
	@Expose
	private List<String> ad_list;
	@Expose
	private int is_purchased;// 是否购买
	@Expose
	private long off_time;
	@Expose
	private String play_token;
	@Expose
	@SerializedName(value = "mark_info")
	private String mark_info;
	@Expose
	private int is_favourite;

	@Expose
	private String label;
	@Expose
	private String label_name;
	public String chnl_id;
	@Expose
	private String original_end_time;
	@Expose
	private String original_start_time;
	
	/**
	 * Returns event_idx unchanged unless it is all digits and longer than 8 characters; then it is
	 * parsed as a long and formatted by TimeUtil.formatCompactDate. So "12345" comes back as
	 * "12345", and a digit string too long for a long makes Long.parseLong throw
	 * NumberFormatException. A null event_idx makes TextUtils.isDigitsOnly throw.
	 */
	public String getShowEvent_idx() {
		if(TextUtils.isDigitsOnly(event_idx)){
			if (getEvent_idx().length() > 8) {
				return TimeUtil.formatCompactDate(Long.parseLong(event_idx));
			}
			else 
				return event_idx;
		}
		else
			return event_idx;
	}
	
	/**
	 * For an all-digit event_idx of exactly 8 characters, joins characters 4–5 and 6–7 with a
	 * dash, so "12345678" becomes "56-78". Longer digit strings go through
	 * TimeUtil.formatMonthDay, and shorter or non-digit values are returned unchanged.
	 */
	public String getPlayShowEvent_idx() {
		if (TextUtils.isDigitsOnly(event_idx) && getEvent_idx().length() >= 8) {
			if (getEvent_idx().length() == 8) {
				return event_idx.substring(4, 6) + "-" + event_idx.substring(6);
			}
			
			return TimeUtil.formatMonthDay(Long.parseLong(event_idx));
		} else {
			return event_idx;
		}
	}

	public int getAd_needed() {
		return ad_needed;
	}

	/**
	 * Null for a missing or empty demand_url. An out-of-range position falls back to index 0, and
	 * the URL is passed through UrlRewriter.rewrite only when AppConfig.playUrlHost is non-empty.
	 */
	public String getDemandUrlByPosition(int position) {
		String rs = null;
		if (demand_url != null && demand_url.size() > 0) {
			rs = position < demand_url.size() ? demand_url.get(position) : demand_url.get(0);
			if (!TextUtils.isEmpty(AppConfig.playUrlHost)) {
				rs = UrlRewriter.rewrite(rs);
			}
		}
		return rs;
	}

	public List<String> getDemand_url() {
		return demand_url;
	}

	public String getDesc() {
		return desc;
	}

	public long getEnd_time() {
		return end_time;
	}

	public String getEvent_idx() {
		return event_idx;
	}

	public String getEvent_name() {
		return event_name;
	}

	public String getIframe_dir() {
		return iframe_dir;
	}

	/**
	 * Same host priority as ChannelDetail: primaryHost, else secondaryHost, else iframe_url
	 * untouched.
	 */
	public String getIframe_url() {
		return !TextUtils.isEmpty(AppConfig.primaryHost) ? UrlRewriter.replaceHost(AppConfig.primaryHost, iframe_url)
			: (!TextUtils.isEmpty(AppConfig.secondaryHost) ? UrlRewriter.replaceHost(AppConfig.secondaryHost, iframe_url) : iframe_url);
	}

	public int getIs_purchased() {
		return is_purchased;
	}

	public String getMark_info() {
		return mark_info;
	}

	public int getMy_praise_record() {
		return my_praise_record;
	}

	public long getOff_time() {
		return off_time;
	}

	public String getPlay_token() {
		return play_token;
	}

	public PosterList getPoster_list() {
		return poster_list;
	}

	public ArrayList<String> getRate_list() {
		return rate_list;
	}

	public String getSeries_id() {
		return series_id;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setMy_praise_record(int my_praise_record) {
		this.my_praise_record = my_praise_record;
	}

}

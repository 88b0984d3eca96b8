package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.UrlRewriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of one on-demand video (a film, an episode of a series, an ad spot, ...), with its play
 * addresses in demand_url, one per rate in rate_list.
 */
public class VideoDetail extends BaseResponse {
	@Expose
	private String video_name;
	@Expose
	private String video_idx;
	@Expose
	private int video_source;
	@Expose
	private String series_id;
	@Expose
	private String desc;
	/**
	 * "abstract" is a Java keyword and cannot be a field name, so SerializedName maps it.
	 */
	@Expose
	@SerializedName(value = "abstract")
	private String abstract_Introduction;
	/**
	 * An int here, while the other entities keep duration as a long.
	 */
	@Expose
	private int duration;
	@Expose
	private long times;
	@Expose
	private String play_token;
	@Expose
	private PosterList poster_list;
	/**
	 * Index i of demand_url goes with rate_list index i, and that index is the position passed to
	 * getDemandUrlByPosition.
	 */
	@Expose
	private List<String> demand_url;
	@Expose
	@SerializedName(value = "rate_list")
	private ArrayList<String> rate_list;
	@Expose
	private String iframe_url;
	@Expose
	private String iframe_dir;
	@Expose
	@SerializedName(value = "mark_info")
	private String mark_info;
	@Expose
	private long praise_num;
	@Expose
	private int my_praise_record;
	@Expose
	private int is_purchased;// 是否购买
	@Expose
	private int free_trial_time;
	@Expose
	private long off_time;
	@Expose
	private int ad_needed;

	public String getAbstract_Introduction() {
		return abstract_Introduction;
	}

	public int getAd_needed() {
		return ad_needed;
	}

	/**
	 * Out-of-range positions fall back to the first URL; null when there are no URLs. Rewriting
	 * only applies when playUrlHost is set, as in EventDetail.
	 */
	public String getDemandUrlByPosition(int position) {
		String rs = null;
		if (demand_url != null && demand_url.size() > 0) {
			// Only the upper bound is checked. With 3 URLs, position 5 gives the first URL. A
			// negative position is not covered.
			rs = position < demand_url.size() ? demand_url.get(position) : demand_url.get(0);
			// The rewrite applies to the returned copy on each call. demand_url and getDemand_url
			// stay as delivered.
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

	/**
	 * Length of the video in seconds.
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * Seconds the user may watch without buying the video.
	 */
	public int getFree_trial_time() {
		return free_trial_time;
	}

	public String getIframe_dir() {
		return iframe_dir;
	}

	/**
	 * Host preference matches ChannelDetail and EventDetail: primaryHost, then secondaryHost, else
	 * the URL as delivered.
	 */
	public String getIframe_url() {
		// primaryHost wins whenever it is set, even if secondaryHost is set too.
		return !TextUtils.isEmpty(AppConfig.primaryHost) ? UrlRewriter.replaceHost(AppConfig.primaryHost, iframe_url)
			: (!TextUtils.isEmpty(AppConfig.secondaryHost) ? UrlRewriter.replaceHost(AppConfig.secondaryHost, iframe_url) : iframe_url);
	}

	public int getIs_purchased() {
		return is_purchased;
	}

	/**
	 * The time line marks as the server sends them, a JSON fragment that MarkInfo parses.
	 */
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

	public long getPraise_num() {
		return praise_num;
	}

	public ArrayList<String> getRate_list() {
		return rate_list;
	}

	public String getSeries_id() {
		return series_id;
	}

	public long getTimes() {
		return times;
	}

	public String getVideo_idx() {
		return video_idx;
	}

	public String getVideo_name() {
		return video_name;
	}

	public int getVideo_source() {
		return video_source;
	}

	/**
	 * The only field that can change after parsing.
	 */
	public void setMy_praise_record(int my_praise_record) {
		this.my_praise_record = my_praise_record;
	}
}

/*
 * Holds the detail of one channel as parsed from a response: identity, labels, pricing, rating,
 * poster, flag ints, live and time-shift stream URL lists, and trial values. Three getters derive
 * values instead of returning fields. The iframe URL has its host swapped using AppConfig. The two
 * ByPosition methods pick one stream URL and may rewrite it through UrlRewriter.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.UrlRewriter;

import java.util.List;

public class ChannelDetail extends BaseResponse {
	@Expose
	private String play_token;
	@Expose
	private String chnl_name;
	@Expose
	private int chnl_num;
	@Expose
	private String label_name;
	@Expose
	private String label;
	@Expose
	private String definition;
	@Expose
	private long times;
	@Expose
	private String desc;
	/**
	 * The JSON key is "abstract", a reserved word in Java, so the field takes another name and
	 * SerializedName maps it.
	 */
	@Expose
	@SerializedName(value = "abstract")
	private String abstract_Introduction;
	@Expose
	private float price;
	@Expose
	private int score;
	@Expose
	private PosterList poster_list;

	@Expose
	private int chnl_type;
	@Expose
	private int logic_num;
	@Expose
	private int score_num;
	@Expose
	private List<String> livetv_url;
	@Expose
	@SerializedName(value = "tstv_url")
	private List<String> tstv_url;
	@Expose
	@SerializedName(value = "rate_list")
	private List<String> rate_list;
	@Expose
	private String iframe_url;
	@Expose
	private long comment_num;
	@Expose
	private int is_public;
	@Expose
	private int is_favorite;
	@Expose
	private int is_free;
	@Expose
	private int is_lock;
	@Expose
	private int is_purchased;
	@Expose
	private int is_tstv;
	@Expose
	private int support_playback;
	@Expose
	private String providerid;
	@Expose
	private String ts_id;
	@Expose
	private String second_lang_name;
	@Expose
	private long praise_num;
	@Expose
	private long degrade_num;
	@Expose
	private int my_praise_record;
	@Expose
	private int my_score;
	@Expose
	private int my_score_record;
	@Expose
	private List<PFinfo> pf_info;
	@Expose
	private String provider_icon_font;
	@Expose
	private int is_hide;
	
	@Expose
	public int trial_times; //试播次数
	@Expose
	public int trial_short;
	@Expose
	public int trial_longest;

	public String getChnl_name() {
		return chnl_name;
	}

	public int getChnl_num() {
		return chnl_num;
	}

	/**
	 * Chooses the host by priority: AppConfig.primaryHost when non-empty, else
	 * AppConfig.secondaryHost when non-empty, else the stored iframe_url is returned as is. With
	 * primaryHost empty and secondaryHost set, UrlRewriter.replaceHost is called with
	 * secondaryHost.
	 */
	public String getIframe_url() {
		return !TextUtils.isEmpty(AppConfig.primaryHost) ? UrlRewriter.replaceHost(AppConfig.primaryHost, iframe_url)
			: (!TextUtils.isEmpty(AppConfig.secondaryHost) ? UrlRewriter.replaceHost(AppConfig.secondaryHost, iframe_url) : iframe_url);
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

	public int getIs_tstv() {
		return is_tstv;
	}

	/**
	 * Returns null when livetv_url is null or empty. A position past the end falls back to index
	 * 0, so with two URLs, position 5 yields the first. The chosen URL goes through
	 * UrlRewriter.rewrite only when AppConfig.playUrlHost is non-empty.
	 */
	public String getLivetvUrlByPosition(int position) {
		String rs = null;
		if (livetv_url != null && livetv_url.size() > 0) {
			rs = position < livetv_url.size() ? livetv_url.get(position) : livetv_url.get(0);
			if (!TextUtils.isEmpty(AppConfig.playUrlHost)) {
				rs = UrlRewriter.rewrite(rs);
			}
		}
		return rs;
	}

	public List<String> getLivetv_url() {
		return livetv_url;
	}

	public List<PFinfo> getPf_info() {
		return pf_info;
	}

	public String getPlay_token() {
		return play_token;
	}

	public PosterList getPoster_list() {
		return poster_list;
	}

	public List<String> getRate_list() {
		return rate_list;
	}

	/**
	 * Same selection as getLivetvUrlByPosition but over tstv_url: null for a missing or empty
	 * list, index 0 for an out-of-range position, and a rewrite only when playUrlHost is set.
	 */
	public String getTstvUrlByPosition(int position) {
		String rs = null;
		if (tstv_url != null && tstv_url.size() > 0) {
			rs = position < tstv_url.size() ? tstv_url.get(position) : tstv_url.get(0);
			if (!TextUtils.isEmpty(AppConfig.playUrlHost)) {
				rs = UrlRewriter.rewrite(rs);
			}
		}
		return rs;
	}

	public List<String> getTstv_url() {
		return tstv_url;
	}

}

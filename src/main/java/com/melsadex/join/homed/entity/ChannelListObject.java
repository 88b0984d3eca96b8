/*
 * Models a channel list response: a total and a list of ChannelListItem entries read from
 * "chnl_list". Each item carries the channel's identity, labels, poster, flag ints, a ChnlCfg
 * block, a PFinfo list, rate_list strings, live and time-shift URL lists, its event list and
 * PopularProgram entries. The event list reuses EventListObject.EventListItem. Items and programs
 * are Serializable and have setters, so callers can change them after parsing and pass them on.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ChannelListObject extends BaseResponse {
	@Expose
	private int total;
	/**
	 * Stays null when the response has no "chnl_list" key, since Gson leaves absent fields at
	 * their default.
	 */
	@Expose
	@SerializedName(value = "chnl_list")
	private List<ChannelListItem> chnl_list;

	public List<ChannelListItem> getChnl_list() {
		return chnl_list;
	}

	/**
	 * A non-static inner class, so each instance holds a hidden reference to an enclosing
	 * ChannelListObject. Its fields are plain values or other entity types, and it adds no logic
	 * beyond getters and setters.
	 */
	public class ChannelListItem implements Serializable {
		@Expose
		private String chnl_id;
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
		/**
		 * Mapped from the JSON key "abstract", which cannot be a Java field name.
		 */
		@Expose
		@SerializedName(value = "abstract")
		private String abstract_Introduction;
		@Expose
		private PosterList poster_list;
		/**
		 * Holds the channel's events as EventListObject.EventListItem, the same type the event
		 * list response uses, so one item type serves both responses.
		 */
		@Expose
		@SerializedName(value = "event_list")
		private List<EventListObject.EventListItem> event_list;
		@Expose
		private int is_hide;
		@Expose
		private int is_lock;
		@Expose
		private int is_tstv;
		@Expose
		private int is_free;
		@Expose
		private int is_purchased;
		@Expose
		private int is_favorite;
		/**
		 * Stays null when the item has no chnl_cfg object in the JSON.
		 */
		@Expose
		private ChnlCfg chnl_cfg;
		
		@Expose
		@SerializedName(value = "pf_info")
		private List<PFinfo> pf_info;
		@Expose
		@SerializedName(value = "rate_list")
		private List<String> rate_list;
		/**
		 * Raw live stream URLs. Unlike ChannelDetail, this class picks no position and rewrites no
		 * host.
		 */
		@Expose
		@SerializedName(value = "livetv_url")
		private List<String> livetv_url;
		@Expose
		@SerializedName(value = "tstv_url")
		private List<String> tstv_url;
		/**
		 * Entries are PopularProgram objects, another inner class of ChannelListObject.
		 */
		@Expose
		@SerializedName(value = "popular_program")
		private List<PopularProgram> popular_program;
		
		public String getAbstract_Introduction() {
			return abstract_Introduction;
		}

		public ChnlCfg getChnl_cfg() {
			return chnl_cfg;
		}

		public String getChnl_id() {
			return chnl_id;
		}

		public String getChnl_name() {
			return chnl_name;
		}

		public int getChnl_num() {
			return chnl_num;
		}

		public String getDefinition() {
			return definition;
		}

		public List<EventListObject.EventListItem> getEvent_list() {
			return event_list;
		}

		public int getIs_favorite() {
			return is_favorite;
		}

		public int getIs_free() {
			return is_free;
		}

		public int getIs_hide() {
			return is_hide;
		}

		public int getIs_lock() {
			return is_lock;
		}

		public int getIs_purchased() {
			return is_purchased;
		}

		public int getIs_tstv() {
			return is_tstv;
		}

		public String getLabel() {
			return label;
		}

		public String getLabel_name() {
			return label_name;
		}

		public List<String> getLivetv_url() {
			return livetv_url;
		}

		public List<PFinfo> getPf_info() {
			return pf_info;
		}

		public List<PopularProgram> getPopular_program() {
			return popular_program;
		}

		public PosterList getPoster_list() {
			return poster_list;
		}

		public List<String> getRate_list() {
			return rate_list;
		}

		public List<String> getTstv_url() {
			return tstv_url;
		}

		/**
		 * Every mapped field has a setter, letting callers edit an item in place after it is
		 * parsed.
		 */
		public void setAbstract_Introduction(String abstract_Introduction) {
			this.abstract_Introduction = abstract_Introduction;
		}

		public void setChnl_cfg(ChnlCfg chnl_cfg) {
			this.chnl_cfg = chnl_cfg;
		}

		public void setChnl_id(String chnl_id) {
			this.chnl_id = chnl_id;
		}

		public void setChnl_name(String chnl_name) {
			this.chnl_name = chnl_name;
		}

		public void setChnl_num(int chnl_num) {
			this.chnl_num = chnl_num;
		}

		public void setDefinition(String definition) {
			this.definition = definition;
		}

		public void setEvent_list(List<EventListObject.EventListItem> event_list) {
			this.event_list = event_list;
		}

		public void setIs_favorite(int is_favorite) {
			this.is_favorite = is_favorite;
		}

		public void setIs_free(int is_free) {
			this.is_free = is_free;
		}

		public void setIs_hide(int is_hide) {
			this.is_hide = is_hide;
		}

		public void setIs_lock(int is_lock) {
			this.is_lock = is_lock;
		}

		public void setIs_purchased(int is_purchased) {
			this.is_purchased = is_purchased;
		}

		public void setIs_tstv(int is_tstv) {
			this.is_tstv = is_tstv;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setLabel_name(String label_name) {
			this.label_name = label_name;
		}

		public void setLivetv_url(List<String> livetv_url) {
			this.livetv_url = livetv_url;
		}

		public void setPf_info(List<PFinfo> pf_info) {
			this.pf_info = pf_info;
		}

		public void setPopular_program(List<PopularProgram> popular_program) {
			this.popular_program = popular_program;
		}

		public void setPoster_list(PosterList poster_list) {
			this.poster_list = poster_list;
		}

		public void setRate_list(List<String> rate_list) {
			this.rate_list = rate_list;
		}

		public void setTstv_url(List<String> tstv_url) {
			this.tstv_url = tstv_url;
		}

	}
	
	/**
	 * Three string fields mapped by name from each popular_program entry. As an inner class, it
	 * too keeps a reference to an enclosing ChannelListObject.
	 */
	public class PopularProgram implements Serializable {

		@Expose
        private String id;
		@Expose
        private String series_idx;
		@Expose
        private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getSeries_idx() {
			return series_idx;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setSeries_idx(String series_idx) {
			this.series_idx = series_idx;
		}

	}

}

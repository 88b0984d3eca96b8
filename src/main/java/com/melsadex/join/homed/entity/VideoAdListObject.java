/*
 * Ad schedule reply for one program: the program id plus the ads, taken from the JSON key ad_list,
 * each with a duration, insert time, ad id, trickmode_disable value and two URLs.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VideoAdListObject extends BaseResponse {  
	  
	@Expose
	private String programid ; 
	@Expose
	@SerializedName("ad_list")
	private List<VideoAdItem> adList ; 

	
	public String getProgramid() {
		return programid;
	}

	public void setProgramid(String programid) {
		this.programid = programid;
	}

	public List<VideoAdItem> getAdList() {
		return adList;
	}

	public void setAdList(List<VideoAdItem> adList) {
		this.adList = adList;
	}



	/**
	 * Static, so Gson and callers can build items without an outer VideoAdListObject.
	 */
	public static class VideoAdItem implements Serializable{ 
		/**
		 * Only duration is numeric; insert_time, trickmode_disable and the rest stay raw strings,
		 * so callers parse them themselves, and a missing duration reads as 0.
		 */
		@Expose
		private int duration  ;
		@Expose
		private String insert_time  ;
		@Expose
		private String adid  ;
		@Expose
		private String trickmode_disable ; 
		@Expose
		private String imp_url ; 
		@Expose
		private String clk_url ; 
		
		public String getInsert_time() {
			return insert_time;
		}
		public void setInsert_time(String insert_time) {
			this.insert_time = insert_time;
		}
		public String getAdid() {
			return adid;
		}
		public void setAdid(String adid) {
			this.adid = adid;
		}
		public int getDuration() {
			return duration;
		}
		public void setDuration(int duration) {
			this.duration = duration;
		}
		public String getTrickmode_disable() {
			return trickmode_disable;
		}
		public void setTrickmode_disable(String trickmode_disable) {
			this.trickmode_disable = trickmode_disable;
		}
		public String getImp_url() {
			return imp_url;
		}
		public void setImp_url(String imp_url) {
			this.imp_url = imp_url;
		}
		public String getClk_url() {
			return clk_url;
		}
		public void setClk_url(String clk_url) {
			this.clk_url = clk_url;
		}
		
	}
	

}

package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * One ad slot as the ad server (multiAd.action) returns it, one element of its JSON array. The
 * server uses short keys: c is the creative, img its pictures, u a picture's URL and d.du the
 * address the ad leads to.
 */
public class AdListObject implements Serializable {
	@Expose
	private Creative c;

	public Creative getC() {
		return c;
	}

	public static class Creative implements Serializable {
		@Expose
		private List<Picture> img;

		public List<Picture> getImg() {
			return img;
		}
	}

	public static class Picture implements Serializable {
		@Expose
		private String u;
		@Expose
		private Link d;

		public Link getD() {
			return d;
		}

		public String getU() {
			return u;
		}
	}

	public static class Link implements Serializable {
		@Expose
		private String du;

		public String getDu() {
			return du;
		}
	}
}

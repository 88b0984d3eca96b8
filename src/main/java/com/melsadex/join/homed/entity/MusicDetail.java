package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of one song. The stream addresses are in attribute_info (the player uses the first
 * entry), the lyric file is at lyric_url and the singer's picture comes from poster_list. The
 * player rewrites the stream and lyric addresses through the setters and records the id it asked
 * for with setProgramid.
 */
public class MusicDetail extends BaseResponse {
	/**
	 * Written only through setProgramid; this class has no getter for it.
	 */
	@Expose
	private String programid;
	@Expose
	private String music_name;
	@Expose
	private String singer_name;
	@Expose
	private String album_name;
	/**
	 * In seconds, e.g. 245 is 4:05.
	 */
	@Expose
	private long duration;
	/**
	 * Reads as 0 when the key is missing.
	 */
	@Expose
	private int is_favorite;
	@Expose
	private String lyric_url;
	@Expose
	private PosterList poster_list;
	/**
	 * Can be null or empty, so check it before the player takes the first entry.
	 */
	@Expose
	private List<attributeinfo> attribute_info;

	public String getAlbum_name() {
		return album_name;
	}

	public List<attributeinfo> getAttribute_info() {
		return attribute_info;
	}

	/**
	 * Length of the song in seconds.
	 */
	public long getDuration() {
		return duration;
	}

	public int getIs_favorite() {
		return is_favorite;
	}

	public String getLyric_url() {
		return lyric_url;
	}

	public String getMusic_name() {
		return music_name;
	}

	public PosterList getPoster_list() {
		return poster_list;
	}

	public String getSinger_name() {
		return singer_name;
	}

	public void setAttribute_info(List<attributeinfo> attribute_info) {
		this.attribute_info = attribute_info;
	}

	public void setLyric_url(String lyric_url) {
		this.lyric_url = lyric_url;
	}

	public void setProgramid(String programid) {
		this.programid = programid;
	}

	/**
	 * One playable version of the song; url is its stream address.
	 */
	public static class attributeinfo implements Serializable {
		@Expose
		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}

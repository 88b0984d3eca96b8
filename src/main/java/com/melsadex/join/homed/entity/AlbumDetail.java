package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * An album with its songs, read straight from the public field music_list.
 */
public class AlbumDetail extends BaseResponse {
	@Expose
	public List<MusicInfo_Album> music_list;

	/**
	 * One song of the album. duration arrives as text (seconds) and is kept that way.
	 */
	public static class MusicInfo_Album implements Serializable {
		@Expose
		private String music_id;
		@Expose
		private String music_name;
		@Expose
		private String singer_name;
		@Expose
		private String album_name;
		/**
		 * Kept as a string, so a caller that needs a number has to parse it.
		 */
		@Expose
		private String duration;

		public String getAlbum_name() {
			return album_name;
		}

		public String getDuration() {
			return duration;
		}

		public String getMusic_id() {
			return music_id;
		}

		public String getMusic_name() {
			return music_name;
		}

		public String getSinger_name() {
			return singer_name;
		}
	}
}

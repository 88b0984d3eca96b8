/*
 * Converts several catalogue entities (album tracks, music details, program list items,
 * recommendations and search results) into one uniform track record, and wraps a list of these
 * records in a serializable container. Each MusicPlayItem constructor copies the same five fields
 * from its source, so code that builds a play list can mix items that came from different screens.
 */
package com.melsadex.join.homed.mobile.widget.MP3player;

import com.google.gson.annotations.Expose;
import com.melsadex.join.homed.entity.AlbumDetail;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SearchListObject;

import java.io.Serializable;
import java.util.List;

public class MusicPlayObject implements Serializable {
	@Expose
	private List<MusicPlayObject.MusicPlayItem> list;

	public static class MusicPlayItem implements Serializable {
		@Expose
		private String album_name;
		@Expose
		private long duration;
		@Expose
		private String music_id;
		@Expose
		private String music_name;
		@Expose
		private String singer_name;

		public MusicPlayItem(AlbumDetail.MusicInfo_Album object) {
			this.music_id = object.getMusic_id();
			this.music_name = object.getMusic_name();
			this.singer_name = object.getSinger_name();
			this.album_name = object.getAlbum_name();
			// The album entity holds duration as text, so it is parsed here; for example "215"
			// becomes 215, while a null or non-numeric value makes Long.parseLong throw
			// NumberFormatException.
			this.duration = Long.parseLong(object.getDuration());
		}

		/**
		 * music_id comes from the id argument rather than from musicDetail.
		 */
		public MusicPlayItem(MusicDetail musicDetail, String id) {
			this.music_id = id;
			this.music_name = musicDetail.getMusic_name();
			this.singer_name = musicDetail.getSinger_name();
			this.album_name = musicDetail.getAlbum_name();
			this.duration = musicDetail.getDuration();
		}

		public MusicPlayItem(ProgramListObject.ProgramListItem paramProgramListItem) {
			this.music_id = paramProgramListItem.getId();
			this.music_name = paramProgramListItem.getName();
			this.singer_name = paramProgramListItem.getSinger_name();
			this.album_name = paramProgramListItem.getAlbum_name();
			this.duration = paramProgramListItem.getDuration();
		}

		public MusicPlayItem(RecommendData.RecommendInfo catalogInfo) {
			this.music_id = catalogInfo.getId();
			this.music_name = catalogInfo.getName();

			// A recommendation supplies only an id and a name, so singer and album get a fixed
			// placeholder text and duration is 0.
			this.singer_name = "\u03b4\u05aa";
			this.album_name = "\u03b4\u05aa";

			this.duration = 0;
		}

		public MusicPlayItem(SearchListObject.SearchProgItem paramProgramListItem) {
			this.music_id = paramProgramListItem.getId();
			this.music_name = paramProgramListItem.getName();
			this.singer_name = paramProgramListItem.getSinger_name();
			this.album_name = paramProgramListItem.getAlbum_name();
			this.duration = paramProgramListItem.getDuration();
		}

		public String getMusic_id() {
			return music_id;
		}
	}
}

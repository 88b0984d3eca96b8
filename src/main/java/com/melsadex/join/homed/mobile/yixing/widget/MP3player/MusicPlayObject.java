/*
 * Defines a serializable playlist in which each MusicPlayItem flattens one of several entity types
 * (favorites, history, top list, search results, music detail, recommendations) into a common
 * shape of id, name, singer, album and duration. The Expose annotations mark fields for Gson
 * configurations that skip unannotated fields. Serializable lets instances be written with Java
 * serialization.
 */
package com.melsadex.join.homed.mobile.yixing.widget.MP3player;

import com.google.gson.annotations.Expose;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.TopListObject;

import java.io.Serializable;
import java.util.List;

public class MusicPlayObject implements Serializable {

	@Expose
	public List<MusicPlayItem> list;

	public void setList(List<MusicPlayItem> list) {
		this.list = list;
	}

	public static class MusicPlayItem  implements Serializable {

		@Expose
		public String music_id;
		/**
		 * These fields are package-private so the popup's adapter in this package can read name,
		 * album and duration directly.
		 */
		@Expose
		String music_name;
		@Expose
		private String singer_name;
		@Expose
		String album_name;
		@Expose
		long duration;

		public MusicPlayItem(FavoriteListObject.FavoriteListItem item) {
			music_id = item.getId();
			music_name = item.getName();
			singer_name = item.getSinger_name();
			album_name = item.getAlbum_name();
			duration = item.getDuration();
		}

		public MusicPlayItem(HistoryListObject.HistoryListItem item) {
			music_id = item.getId();
			music_name = item.getName();
			singer_name = item.getSinger_name();
			album_name = item.getAlbum_name();
			duration = item.getDuration();
		}

		/**
		 * Top-list entries supply only an id and a name, so singer and album get fixed text and
		 * duration is 0. The playlist popup treats a duration of 0 as nothing to show.
		 */
		public MusicPlayItem(TopListObject.TopListItem item) {
			music_id = item.getId();
			music_name = item.getName();
			singer_name = "\u03b4\u05aa";
			album_name = "\u03b4\u05aa";
			duration = 0;
		}

		public MusicPlayItem(SearchListObject.SearchProgItem item) {
			music_id = item.getId();
			music_name = item.getName();
			singer_name = item.getSinger_name();
			album_name = item.getAlbum_name();
			duration = item.getDuration();
		}

		/**
		 * The detail entity carries no id of its own here, so the caller supplies the id to play.
		 */
		public MusicPlayItem(MusicDetail detail, String id) {
			music_id = id;
			music_name = detail.getMusic_name();
			singer_name = detail.getSinger_name();
			album_name = detail.getAlbum_name();
			duration = detail.getDuration();
		}

		/**
		 * Recommendation entries carry only an id and a name, so singer and album get the same
		 * fixed text as top-list entries and duration stays 0.
		 */
		public MusicPlayItem(RecommendData.RecommendInfo info) {
			music_id = info.getId();
			music_name = info.getName();
			singer_name = "\u03b4\u05aa";
			album_name = "\u03b4\u05aa";
			duration = 0;
		}

		public String getMusic_id() {
			return music_id;
		}

		public String getMusic_name() {
			return music_name;
		}

		public String getAlbum_name() {
			return album_name;
		}

		public long getDuration() {
			return duration;
		}
	}
}

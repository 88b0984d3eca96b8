/*
 * Declares a lyric view that takes parsed lyric rows, scrolls to a playback time, and reports the
 * user's lyric drags to a listener.
 */
package com.melsadex.join.homed.mobile.widget.MP3player;

import com.melsadex.join.homed.mobile.yixing.widget.MP3player.LrcRow;

import java.util.List;

/**
 * 歌词界面
 * 
 */
public interface ILrcView {
	/**
	 * 设置歌词
	 */
	void setLrc(List<LrcRow> lrcRowList);

	/**
	 * 滚动歌词到指定位置
	 */
	void seekLrcToTime(long time);

	/**
	 * 拖动歌词监听器
	 */
	public interface LrcViewListener {
		void onLrcSeeked(int newPosition, LrcRow row);
	}

	/**
	 * Set your listener
	 */
	void setListener(LrcViewListener l);

}

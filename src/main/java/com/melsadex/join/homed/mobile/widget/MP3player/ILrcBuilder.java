package com.melsadex.join.homed.mobile.widget.MP3player;

import com.melsadex.join.homed.mobile.yixing.widget.MP3player.LrcRow;

import java.util.List;

/**
 * 歌词解析器
 * 
 */
public interface ILrcBuilder {
	/**
	 * 解析歌词
	 */
	List<LrcRow> getLrcRows(String rawLrc);
}

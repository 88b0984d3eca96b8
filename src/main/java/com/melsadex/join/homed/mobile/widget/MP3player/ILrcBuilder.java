package com.melsadex.join.homed.mobile.widget.MP3player;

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

package com.melsadex.join.homed.mobile.yixing.widget.MP3player;

import java.util.List;

/**
 * <p>
 * 歌词搜索模块
 * </p>
 */
public interface MusicQuery {

    /**
     * 根据关键字搜索歌词
     * 
     * @param param
     *            关键字
     * @return 歌词列表
     */
    List<LrcLine> search(String param);
}

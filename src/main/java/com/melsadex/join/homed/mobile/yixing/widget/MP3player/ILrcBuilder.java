package com.melsadex.join.homed.mobile.yixing.widget.MP3player;

import java.util.List;

/**
 * Builds the list of LrcRow from raw lyric text.
 *
 */
public interface ILrcBuilder {

	/**
	 * Turns raw lyric text into rows; what comes back for null or unparsable input is up to the
	 * implementation.
	 */
	List<LrcRow> getLrcRows(String rawLrc);

}

package com.melsadex.join.homed.mobile.yixing.widget.MP3player;

/**
 * One timed line of lyrics.
 */
public class LrcLine {

	/** Start of the line in milliseconds from the beginning of the song. */
	public long time;

	/** Text of the line; empty for a time stamp without words. */
	public String content;

	/**
	 * time is in milliseconds; the parser only produces values of zero or more.
	 */
	public LrcLine(long time, String content) {
		this.time = time;
		this.content = content;
	}
}

/*
 * Contract for a lyrics view: it takes parsed rows, jumps to a playback time, and reports seeks to
 * a listener.
 */
package com.melsadex.join.homed.mobile.yixing.widget.MP3player;

import java.util.List;

public interface ILrcView {

	void setLrc(final List<LrcRow> lrcRows);
	
	void seekLrcToTime(long time);
	
	interface LrcViewListener {

		public void onLrcSeeked(int newPosition, LrcRow row);

	}

	void setListener(LrcViewListener l);

}

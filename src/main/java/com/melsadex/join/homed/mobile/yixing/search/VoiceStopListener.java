/*
 * Callback that openProgram gives ProgramOpener. When run, it has the activity stop any voice
 * session still showing.
 */
package com.melsadex.join.homed.mobile.yixing.search;

import com.melsadex.join.homed.mobile.yixing.helper.ProgramOpener;

final class VoiceStopListener implements ProgramOpener.Callback {
	final SearchActivity_2 activity;  
	VoiceStopListener(SearchActivity_2 activity){
		this.activity = activity;
	}
    @Override
    public final void run() {
        activity.onProgramOpened();
    }
}

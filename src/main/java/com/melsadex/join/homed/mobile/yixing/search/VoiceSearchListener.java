/*
 * Receives recognised speech from the voice view. Non-empty text is searched the same way a tapped
 * history tag is. Null or empty text opens the retry alert whose buttons dialogListener handles.
 */
package com.melsadex.join.homed.mobile.yixing.search;

import android.view.View;

import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.AlertDialog;
import com.melsadex.join.homed.mobile.yixing.widget.GraphicVoiceInterface;

final class VoiceSearchListener implements GraphicVoiceInterface.VoiceResultListener {
	final SearchActivity_2 activity;  
    VoiceSearchListener(SearchActivity_2 activity){
		this.activity = activity;
	}
    @Override
    public final void onVoiceResult(String result) {
    	
        if(result != null && result.length() != 0) {
        	// With the watcher suppressed, setText sends no suggestion request. The panel changes
        	// below then undo what its suppressed branch set.
        	activity.suppressWatcher = true;
        	activity.searchInput.setText(result);
        	activity.searchInput.setSelection(result.length());
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.my_frame_holder, SearchResultFragment_2.newInstance(result)).commitAllowingStateLoss();
            activity.resultHolder.setVisibility(View.VISIBLE);
            activity.suggestListView.setVisibility(View.GONE);
            activity.freeListView.setVisibility(View.GONE);
            activity.noDataView.setVisibility(View.GONE);
            activity.suppressWatcher = false;
        } else {
        	// The alert is stored on the activity so that dialogListener can dismiss it.
        	activity.alertDialog = AlertDialog.newInstance(activity.dialogInfo, activity.dialogListener);
        	activity.alertDialog.show(activity.getSupportFragmentManager(), "alert");
        }

    }
}

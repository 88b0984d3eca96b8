/*
 * Runs a search for a history tag tapped in the AutoTagView. The keyword is put in the box with
 * the cursor at its end, and the result fragment replaces the frame holder's content. Unlike Enter
 * or a suggestion tap, this path does not save the keyword to history again.
 */
package com.melsadex.join.homed.mobile.yixing.search;

import android.util.Log;
import android.view.View;

import com.melsadex.join.homed.mobile.yixing.R;

final class KeywordClickHandler implements SearchActivity_2.KeywordClickListener {
	final SearchActivity_2 activity;  
	KeywordClickHandler(SearchActivity_2 activity){
		this.activity = activity;
	}
    @Override
    public final void onKeywordClick(String keyword) {
        Log.i(activity.logTag, "点击了：" + keyword);
        // suppressWatcher stops setText from sending a suggestion request. The visibility calls
        // must follow setText, because the watcher's suppressed branch hides resultHolder and
        // shows freeListView.
        activity.suppressWatcher = true;
        activity.searchInput.setText(keyword);
        activity.searchInput.setSelection(keyword.length());
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.my_frame_holder, SearchResultFragment_2.newInstance(keyword)).commitAllowingStateLoss();
        activity.resultHolder.setVisibility(View.VISIBLE);
        activity.suggestListView.setVisibility(View.GONE);
        activity.freeListView.setVisibility(View.GONE);
        activity.noDataView.setVisibility(View.GONE);
        activity.suppressWatcher = false;
    }
}

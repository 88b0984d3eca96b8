/*
 * Runs a search when Enter is released in the search box. The keyboard is hidden, the result
 * fragment goes into the frame holder, the result panel replaces the others, and the keyword is
 * saved to history when it holds more than spaces. Enter is consumed whether or not a search ran.
 */
package com.melsadex.join.homed.mobile.yixing.search;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melsadex.join.homed.database.SearchItem;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.mobile.application.MobileApplication;

final class SearchKeyListener implements View.OnKeyListener {
	final SearchActivity_2 activity;  
	SearchKeyListener(SearchActivity_2 activity){
		this.activity = activity;
	}
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean handled = false;
        // 66 is KeyEvent.KEYCODE_ENTER. Down and up events both reach this code; only the up
        // event runs the search.
        if(keyCode == KeyEvent.KEYCODE_ENTER) { //回车键搜索
            // Text made only of spaces, such as "  ", still opens results but is not saved,
            // because the save check strips spaces first. The box's text is not changed here, so
            // textWatcher does not run.
            if(event.getAction() == KeyEvent.ACTION_UP && !TextUtils.isEmpty(activity.searchInput.getText())) {
                ((InputMethodManager)activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.my_frame_holder, SearchResultFragment_2.newInstance(activity.searchInput.getText().toString())).commitAllowingStateLoss();
                activity.resultHolder.setVisibility(View.VISIBLE);
                activity.suggestListView.setVisibility(View.GONE);
                if(activity.freeListView != null) {
                	activity.freeListView.setVisibility(View.GONE);
                }

                activity.noDataView.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(activity.searchInput.getText().toString().replaceAll(" ", ""))) {
                	dbHelper.getInstance(MobileApplication.instance).saveSearch(new SearchItem(activity.searchInput.getText().toString()));
                }
            }

            handled = true; //回车事件处理完毕后，为true的话会终止事件，不再继续传递
        }
        return handled;
	}

}

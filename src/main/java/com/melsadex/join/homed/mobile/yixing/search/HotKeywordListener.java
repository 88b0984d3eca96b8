/*
 * Handles the reply to the hot-keyword request that the activity's text watcher sends for each
 * non-empty edit typed by the user. Each parsed keyword item becomes a SuggestItem, shown in
 * suggestListView through a SuggestAdapter that highlights the typed keyword. If the box was
 * emptied before the reply arrived, the history and hot-search list is shown instead of the
 * suggestions. A non-null reply is reported as a search, except on that emptied-box path.
 */
package com.melsadex.join.homed.mobile.yixing.search;

import android.text.TextUtils;
import android.view.View;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.HotKeywordResponse;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class HotKeywordListener implements JSONApiHelper.StringResponseListener {  
	final String keyword;
	final SearchActivity_2 activity;  
	/**
	 * keyword is the text that triggered this request, not the box's current text. Highlighting
	 * and reporting therefore use what was typed when the request went out, even if more edits
	 * followed.
	 */
	HotKeywordListener(SearchActivity_2 activity, String keyword){
		this.activity = activity;
		this.keyword = keyword;
	}
	@Override
    public final void onResponse(String response) {
        if(response != null) {
            Gson gson = (new GsonBuilder()).create();
            HotKeywordResponse hotKeywordResponse = null;

            // A parse failure is printed and leaves the result null. That skips the suggestion
            // list, but the search report below still runs.
            try {
            	hotKeywordResponse = gson.fromJson(response, HotKeywordResponse.class);
            } catch (Exception e) {
            	e.printStackTrace();
            }

            if(hotKeywordResponse != null && hotKeywordResponse.list != null && hotKeywordResponse.list.size() > 0) {
                List<SearchActivity_2.SuggestItem> suggestItems = new ArrayList<SearchActivity_2.SuggestItem>();
                Iterator<HotKeywordResponse.HotKeywordItem> iterator = hotKeywordResponse.list.iterator();

                while(iterator.hasNext()) {
                    HotKeywordResponse.HotKeywordItem item = (HotKeywordResponse.HotKeywordItem)iterator.next();
                    suggestItems.add(new SearchActivity_2.SuggestItem(item.hot_keyword));
                }
                // The box may have been cleared while the request was in flight. This check keeps
                // stale suggestions from covering the history list. The return also skips the
                // search report, and the loading dialog is not touched on this path.
                if(TextUtils.isEmpty(activity.searchInput.getText().toString())) {
                	activity.suggestListView.setVisibility(View.GONE);
                	activity.noDataView.setVisibility(View.GONE);
                	activity.resultHolder.setVisibility(View.GONE);
                    if(activity.freeListView != null) {
                    	activity.freeListView.setVisibility(View.VISIBLE);
                    }
                    return;

                } else {
                	activity.suggestListView.setVisibility(View.VISIBLE);
                    if(activity.freeListView != null) {
                    	activity.freeListView.setVisibility(View.GONE);
                    }

                    activity.resultHolder.setVisibility(View.GONE);
                    if(activity.loadingDialog != null) {
                    	activity.loadingDialog.dismiss();
                    }

                    activity.noDataView.setVisibility(View.GONE);
                    System.err.println("------------line 466");
                    // The adapter is built with this listener's keyword, so the orange highlight
                    // matches the request text rather than later input.
                    activity.suggestListView.setAdapter(activity.new SuggestAdapter(activity, suggestItems, this.keyword));
                }
            }
            UserActionPoster.getInstance(activity).reportSearch(this.keyword, "" + MobileApplication.instance.typeRoot.getId(), "");

        }
    }
	 
	    	
}

/*
 * Handles the keyword search that onResume re-runs for pendingKeyword. An empty result shows the
 * no-data image. Otherwise each program name becomes a SuggestItem in a SuggestAdapter that
 * highlights the keyword, unless the box has been emptied, in which case the history list is
 * shown. Non-null replies are reported as searches except on that emptied-box path, and a null
 * reply only dismisses the loading dialog.
 */
package com.melsadex.join.homed.mobile.yixing.search;

import android.text.TextUtils;
import android.view.View;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SearchResponseListener implements JSONApiHelper.StringResponseListener {  
	final SearchActivity_2 activity;
	final String keyword;
	SearchResponseListener(SearchActivity_2 activity, String keyword){
		this.activity = activity;
		this.keyword = keyword;
	}
	@Override
    public final void onResponse(String response) {
        if(response != null) {
            Gson gson = (new GsonBuilder()).create();
            SearchListObject searchList = (SearchListObject)gson.fromJson(response, SearchListObject.class);
            // With no items, the no-data image replaces every other panel, and the search is still
            // reported below.
            if(searchList == null || searchList.getList().size() <= 0) {
            	activity.noDataView.setVisibility(View.VISIBLE);
                if(activity.freeListView != null) {
                	activity.freeListView.setVisibility(View.GONE);
                }

                if(activity.loadingDialog != null) {
                	activity.loadingDialog.dismiss();
                }

                activity.resultHolder.setVisibility(View.GONE);
                activity.suggestListView.setVisibility(View.GONE);
            } else {
                List<SearchActivity_2.SuggestItem> list = new ArrayList<SearchActivity_2.SuggestItem>();
                Iterator<SearchListObject.SearchProgItem> iterator = searchList.getList().iterator();

                while(iterator.hasNext()) {
                    SearchListObject.SearchProgItem progItem = (SearchListObject.SearchProgItem)iterator.next();
                    list.add(new SearchActivity_2.SuggestItem(progItem.getName()));
                }

                // If the box was emptied before the reply arrived, the history list is shown
                // instead. The return skips the report, and the loading dialog is not dismissed on
                // this path.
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
                    // The adapter highlights the keyword that was searched, not the box's current
                    // text.
                    activity.suggestListView.setAdapter(activity.new SuggestAdapter(activity, list, keyword));
                }
            }

            UserActionPoster.getInstance(activity).reportSearch(keyword, "" + MobileApplication.instance.typeRoot.getId(), "");
        } else if(activity.loadingDialog != null) {
        	activity.loadingDialog.dismiss();
        }

    }
}

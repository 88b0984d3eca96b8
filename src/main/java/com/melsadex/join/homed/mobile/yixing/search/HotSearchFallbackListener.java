/*
 * Fills the hot-search section of the history list from a content-recommend reply.
 * loadSearchHistory uses this listener when the chosen type has a non-zero content type. It adds a
 * header, a three-column poster grid and a ranked list to the activity's mergeAdapter, attaches
 * that adapter to freeListView, and then splits the first recommendation group between the grid
 * and the list. A null reply only dismisses the loading dialog and shows no toast.
 */
package com.melsadex.join.homed.mobile.yixing.search;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.entity.RecommendData;

import java.util.ArrayList;
import java.util.List;

final class HotSearchFallbackListener implements JSONApiHelper.StringResponseListener { 
	final SearchActivity_2 activity;
	HotSearchFallbackListener(SearchActivity_2 activity){
		this.activity = activity;
	}
	@Override
    public final void onResponse(String response) {
        if(response != null) {
            Gson recommendDataObject = (new GsonBuilder()).create();
            RecommendData recommendData = null;
            try {
                recommendData = recommendDataObject.fromJson(response, RecommendData.class);
            } catch (JsonParseException e) {
                recommendData = null;
            }
            // An empty list dismisses the loading dialog and shows a message.
            if(recommendData != null && recommendData.getRecommendList() != null && recommendData.getRecommendList().size() > 0) {
            	// These pieces go into mergeAdapter after the history header and tag view that
            	// loadSearchHistory may already have added. The header has no delete button,
            	// because that button belongs only to the history header.
            	activity.addHistoryHeader("热门搜索", false, activity.mergeAdapter);
                GridView view = new GridView(activity);
                view.setNumColumns(3);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                // Both adapters are created empty and wired into the views first. replaceItems
                // fills them afterwards and notifies their views.
                activity.recommendAdapter = activity.new RecommendAdapter( activity, new ArrayList<RecommendData.RecommendInfo>());
                view.setAdapter(activity.recommendAdapter);
                activity.mergeAdapter.addView(view);
                activity.mergeAdapter.addAdapter(activity.rankAdapter = activity.new RankAdapter(activity, new ArrayList<RecommendData.RecommendInfo>()));
                activity.rankAdapter.setHighlighted(Boolean.valueOf(true));
                activity.freeListView.setAdapter(activity.mergeAdapter);
                activity.mergeAdapter.notifyDataSetChanged();
                // Only the first recommendation group is used. With ten items, items 0 to 2 go to
                // the poster grid and items 3 to 9 go to the rank list, where RankAdapter numbers
                // them 4 to 10. With three or fewer items, all of them go to the grid and the rank
                // list stays empty.
                List<RecommendData.RecommendInfo> recommendInfos = ((RecommendData.RecommendInfoParrent)recommendData.getRecommendList().get(0)).getRecommendInfoList();
                int size = recommendInfos.size();
                if(size > 3) {
                	activity.recommendAdapter.replaceItems(recommendInfos.subList(0, 3));
                	activity.rankAdapter.replaceItems(recommendInfos.subList(3, size));
                } else {
                	activity.recommendAdapter.replaceItems(recommendInfos.subList(0, size));
                }

                if(activity.loadingDialog != null) {
                	activity.loadingDialog.dismiss();
                }

                activity.suggestListView.setVisibility(View.GONE);
                // Once the section is filled, the suggestions are hidden, the list is shown and
                // the keyboard is closed. "input_method" is Context.INPUT_METHOD_SERVICE.
                activity.freeListView.setVisibility(View.VISIBLE);
                ((InputMethodManager)activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0); 
            } else {
                if(activity.loadingDialog != null) {
                	activity.loadingDialog.dismiss();
                }
            	Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            if(activity.loadingDialog != null) {
            	activity.loadingDialog.dismiss();
            }

        }

    }
}

/*
 * Swaps the search box hint as focus changes. Gaining focus clears the hint. Losing focus restores
 * hintText, or the default prompt when it is empty, wrapped in the same font-size markup that
 * onCreate uses.
 */
package com.melsadex.join.homed.mobile.yixing.search;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

final class HintFocusListener implements View.OnFocusChangeListener {
	final SearchActivity_2 activity;  
	HintFocusListener(SearchActivity_2 activity){
		this.activity = activity;
	}
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
        	activity.searchInput.setHint("");
        } else if(!TextUtils.isEmpty(activity.hintText)) {
        	activity.searchInput.setHint(Html.fromHtml("<font size=\"14\">" + activity.hintText + "</font>"));
        } else {
        	activity.searchInput.setHint(Html.fromHtml("<font size=\"14\">请输入</font>"));
        }

    }
}

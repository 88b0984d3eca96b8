/*
 * Shows the search screen by placing a SearchInputFragment2 into fragment_holder, built from the
 * "label" and "name" intent extras. The static selectedID is cleared when the user backs out.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.os.Bundle;
import android.text.TextUtils;

public class SearchActivity extends BasePageIndicatorActivity{
	public final static int Type_Keyword = 201;
	public final static int Type_Label = 202;
	
	public static String selectedID="";
	private int label = 0;
	private String name = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		label = getIntent().getIntExtra("label", 0);
		name = getIntent().getStringExtra("name");
		
		// Both extras must be present; a missing name or a label of 0 falls back to
		// createFragment(0, "").
		if(TextUtils.isEmpty(name) || label==0){
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, SearchInputFragment2.createFragment(0, "")
					).commit();
		}else{
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, SearchInputFragment2.createFragment(label,name)
					).commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleared after the superclass handles back, so any later read starts from "".
		selectedID = "";
	}
	
}

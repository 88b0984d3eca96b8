package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.melsadex.join.homed.database.SearchData;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.mobile.application.MobileApplication;

/**
 * Search input that can be limited to one category: label is the category id sent with the search
 * (0 searches everything) and name its title. Hot words, history and suggestions work as in
 * SearchInputFragment; a search opens SearchResultFragment2 with the same label and name.
 */
public class SearchInputFragment2 extends SearchInputFragment {

	private int label = 0;
	private String name = "";

	/**
	 * Label and name travel in the arguments, so they come back when the fragment is recreated.
	 */
	public static SearchInputFragment2 createFragment(int label, String name) {
		SearchInputFragment2 fragment = new SearchInputFragment2();
		Bundle b = new Bundle();
		b.putInt("label", label);
		b.putString("name", name);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created with the plain constructor (back from a result list) it searches everything.
		if (getArguments() != null) {
			label = getArguments().getInt("label", 0);
			name = getArguments().getString("name", "");
		}
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// The hint is set after super.onCreateView, which creates mInput.
		if (!TextUtils.isEmpty(name)) {
			mInput.setHint(name);
		}
		return root;
	}

	@Override
	protected void showSearchResult(String key) {
		SearchData data = new SearchData();
		data.setName(key);
		// Every search key is saved to the history table before the result page opens.
		dbHelper.getInstance(MobileApplication.sApp).insertSerachData(data);

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// This is not added to the back stack, so the input page is replaced rather than kept
		// underneath the results.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_holder, SearchResultFragment2.createFragment(key, label, name)).commit();
	}
}

package com.melsadex.join.homed.mobile.yixing;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base of the pages shown on the home screen (the recommend page and the programme pages).
 * The page view is built once by createView and reused when the pager creates the view again.
 * The content is loaded by loadData when the page is resumed and has not been loaded yet; a page
 * that clears loaded (e.g. after showing an error) is loaded again the next time it resumes.
 */
public abstract class BaseHomePageFragment extends BaseFragment {

	/** The activity the page is attached to; the sections of the page are built with it. */
	protected Activity hostActivity;

	/**
	 * True once loadData has been started for this page; a subclass sets it back to false to have
	 * the page loaded again on its next resume.
	 */
	protected boolean loaded = false;

	private View pageView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and kept across onCreateView calls. A kept view still attached to
		// its old parent is detached first, because a view can have only one parent.
		if (pageView == null) {
			pageView = createView(inflater);
		} else if (pageView.getParent() instanceof ViewGroup) {
			((ViewGroup) pageView.getParent()).removeView(pageView);
		}
		return pageView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!loaded && pageView != null) {
			// This is set before loadData, so a loadData that clears the flag on failure is not
			// overwritten afterwards.
			loaded = true;
			loadData();
		}
	}

	protected abstract View createView(LayoutInflater inflater);

	/** Loads the page's content into the views made by createView. */
	public abstract void loadData();

	public void showToast(String message) {
		if (hostActivity != null) {
			Toast.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Base for one channel page inside a ViewPager. The subclass supplies the content view and
 * reload(), and this class starts loading once the page is both resumed and visible to the user,
 * whichever of setUserVisibleHint and onResume comes last. dataLoaded makes a normal page load
 * only once, and onProgramOpened clears it so the page reloads on its next visit.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.widget.HFreeListView;

/**
 * 频道分页（ViewPager 里的一页）的基类：子类给出页面内容和加载方法，基类在页面对用户可见时加载数据。
 * 普通页只加载一次，加载失败（子类把 dataLoaded 置回 false）后下次可见时再加载；收藏页每次可见都重新加载。
 */
public abstract class BaseChannelFragment extends Fragment {

	/** 数据已加载（或正在加载）；为 false 时页面下次可见会重新加载 */
	protected boolean dataLoaded = false;

	/**
	 * When true, loadIfNeeded reloads on every visit whatever dataLoaded says; onActivityCreated
	 * resets it to false.
	 */
	private boolean favoriteTab = false;

	/**
	 * 页面内容，onCreateView 时调用。
	 */
	protected abstract View createContentView();

	/**
	 * 从第一页起重新加载数据。
	 */
	public abstract void reload();

	/**
	 * 是否为收藏页。收藏可能在别处改动，所以收藏页每次可见都重新加载。视图建好后调用，子类按自己的标签决定。
	 */
	protected void setFavoriteTab(boolean favoriteTab) {
		this.favoriteTab = favoriteTab;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createContentView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFavoriteTab(false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isResumed()) {
			loadIfNeeded();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			loadIfNeeded();
		}
	}

	private void loadIfNeeded() {
		// dataLoaded is set before reload(), so another visibility event during the load does not
		// start a second load.
		if (!dataLoaded || favoriteTab) {
			dataLoaded = true;
			reload();
		}
	}

	/**
	 * 从列表打开了一个节目。回到本页时节目信息可能已过时，下次可见时重新加载。
	 */
	protected void onProgramOpened() {
		dataLoaded = false;
	}

	/**
	 * 列表底部的“加载更多”，含 R.id.text 文字和 R.id.loading_progress 转圈。
	 */
	protected View createFooterView(HFreeListView listView) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer_layout, listView, false);
	}
}

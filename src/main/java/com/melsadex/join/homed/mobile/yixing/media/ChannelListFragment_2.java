/*
 * A tabbed pager of channel categories built from the application's typeOne type tree. When the
 * tree is missing, loadChannels hides the tabs and pager and shows one of three error states; the
 * refresh action reloads the tree and tries again. Otherwise a fixed first tab with id 0 comes
 * before one tab per child type, and every page is a ChannelViewPagerFragment sharing
 * switchListener. A Handler reposts a message every 120000 ms; onPause cancels it and onResume
 * posts it again.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.tablayout.SlidingTabLayout;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment_2 extends BaseFragment {
	public static String TAG = ChannelListFragment_2.class.getSimpleName();
	private SlidingTabLayout tabLayout;
	private ViewPager channelPager;
	private PageStateLayout pageState;
	private ChannelPagerAdapter pagerAdapter = null;
	private TypeChildren typeChildren = null;

	private List<String> titles = null;
	private List<Integer> typeIds = null;
	private View indicatorLine;

	/**
	 * One-shot flags: switchListener clears each one the first time its callback runs.
	 */
	private boolean autoRefresh = true;
	private boolean reloadEnabled = true;

	private Handler refreshHandler;

	public static String[] tabColors = new String[] { "#e886fa", "#dd67bf",
		"#b69ce7", "#bf8cf5", "#82bbfe", "#609de8", "#43bac8", "#2ab0c9",
		"#9492ff", "#7673fd", "#9bd05a", "#74b51d", "#d7c842", "#c3b005",
		"#f1a357", "#d67e28", "#fd8254", "#e65e2c", "#e78383", "#ca5858" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_channellist_2, container, false);
		tabLayout = (SlidingTabLayout) view.findViewById(R.id.tab_layout);
		channelPager = (ViewPager) view.findViewById(R.id.channel_pager);
		typeChildren = MobileApplication.getTypeChildren(AppConfig.typeOne);
		pageState = (PageStateLayout) view.findViewById(R.id.page_state);
		pageState.setRefreshListener(new PageStateLayout.OnRefreshListener() {
			public void onRefresh() {
				typeChildren = MobileApplication.getTypeChildren(AppConfig.typeOne);
				tabLayout.setVisibility(View.VISIBLE);
				channelPager.setVisibility(View.VISIBLE);
				pageState.setVisibility(View.GONE);
				loadChannels();
			}
		});
		indicatorLine = view.findViewById(R.id.channel_indicator_line);
		indicatorLine.setBackgroundColor(getActivity().getResources()
				.getColor(AppConfig.themeColorRes));
		loadChannels();
		return view;
	}

	public final void loadChannels() {
		if (typeChildren == null) {
			tabLayout.setVisibility(View.GONE);
			channelPager.setVisibility(View.GONE);
			// Three error states: getNetworkType returning 0 shows the disconnection image, an
			// available network blames the service, and anything else shows network disabled.
			if (NetworkUtils.getNetworkType(getActivity()) == 0) {
				pageState
						.setIconAndMessage(
								R.drawable.image_network_not_connection,
								getResources().getString(
										R.string.network_disconnection), true)
						.showError();
			} else if (CommonUtils.isNetworkAvailable()) {
				pageState
						.setIconAndMessage(
								R.drawable.image_service_exception,
								getResources().getString(
										R.string.service_exception), true)
						.showError();
			} else {
				pageState.setIconAndMessage(R.drawable.image_network_disable,
						getResources().getString(R.string.network_disable),
						true).showError();
			}
		} else {
			titles = new ArrayList<String>();
			typeIds = new ArrayList<Integer>();
			// The fixed first tab uses type id 0. A tree with three children gives four tabs with
			// ids [0, c1, c2, c3].
			titles.add("喜爱");
			typeIds.add(0);
			if (typeChildren != null && typeChildren.getChildren().size() > 0) {
				for (TypeChildren channel : typeChildren.getChildren()) {
					titles.add(channel.getName());
					typeIds.add(channel.getId());
				}
			}

			/**
			 * 将tabLayout宽度设置为合适的宽度
			 */
			if (typeIds.size() <= 2) {
				android.widget.LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
				tabParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				tabLayout.setLayoutParams(tabParams);
			}

			if (typeIds.size() > 0) {
				pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(),
						titles, typeIds);
				channelPager.setAdapter(pagerAdapter);
				pagerAdapter.notifyDataSetChanged();
				tabLayout.setViewPager(channelPager);
				// When there is at least one child type, the pager opens on the first child rather
				// than on the fixed tab.
				if (typeIds.size() >= 2) {
					channelPager.setCurrentItem(1);
				}
			}

			// On message 0 the handler clears any pending 0 messages and schedules the next one
			// 120000 ms later, which makes a repeating two-minute tick. Each loadChannels call
			// builds a new handler.
			refreshHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						channelPager.getCurrentItem();
						refreshHandler.removeMessages(0);
						refreshHandler.sendEmptyMessageDelayed(0, 120000l);
					}
					super.handleMessage(msg);
				}
			};
			if (refreshHandler != null) {
				refreshHandler.sendEmptyMessageDelayed(0, 120000l);
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Builds a ChannelViewPagerFragment for each type id and gives every page the same
	 * switchListener as its callback. Tab titles and page count come from the same lists.
	 */
	final class ChannelPagerAdapter extends FragmentStatePagerAdapter {

		List<String> titles = new ArrayList<String>();
		List<Integer> typeIds = new ArrayList<Integer>();

		public ChannelPagerAdapter(FragmentManager fm, List<String> t,
				List<Integer> ids) {
			super(fm);
			this.titles = t;
			this.typeIds = ids;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Fragment getItem(int pos) {
			ChannelViewPagerFragment fragment = ChannelViewPagerFragment
					.newInstance(typeIds.get(pos));
			fragment.callback = switchListener;
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

	}

	interface ChannelActionListener {

		public void onRefresh();

		public void onChannelSelected(String info);

	}

	/**
	 * onRefresh only clears autoRefresh. onChannelSelected shows info as a long toast the first
	 * time only; after that reloadEnabled stays false and later calls do nothing.
	 */
	ChannelActionListener switchListener = new ChannelActionListener() {

		@Override
		public void onRefresh() {
			if (autoRefresh) {
				autoRefresh = false;
			}
		}

		@Override
		public void onChannelSelected(String info) {
			if (reloadEnabled) {
				ToastUtil.showLayoutToastWithDuration(getActivity(),info,Toast.LENGTH_LONG);
				reloadEnabled = false;
			}

		}

	};

	@Override
	public void onPause() {
		super.onPause();
		// Removing pending 0 messages stops the tick while the fragment is paused. onResume starts
		// it again.
		if (refreshHandler != null) {
			refreshHandler.removeMessages(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (refreshHandler != null) {
			refreshHandler.sendEmptyMessageDelayed(0, 120000l);
		}
	}
}

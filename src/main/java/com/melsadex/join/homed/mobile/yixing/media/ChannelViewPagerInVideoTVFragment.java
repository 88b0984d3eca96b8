/*
 * Builds a two-pane channel browser: a vertical list of category tabs beside a vertical pager with
 * one channel-list page per category. Categories come from
 * MobileApplication.getTypeChildren(AppConfig.typeOne), and their names and ids fill two parallel
 * lists that both adapters share. Because of this, tab i and page i always refer to the same
 * category. Tapping a tab records its index, redraws the list to move the highlight, then jumps
 * the pager to that page. pageListener should be set before pages are created, since each new page
 * copies it.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.NoScrollVerticalViewPager;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class ChannelViewPagerInVideoTVFragment extends BaseFragment {
	NoScrollVerticalViewPager viewPager;
	ListView listView;
	ChannelTabAdapter tabAdapter;
	TypeListObject.TypeChildren channelGroup = null;
	List<String> channelNames = null;
	List<Integer> channelIds = null;
	/**
	 * Copied into each page fragment when the pager creates it, so a later reassignment does not
	 * reach pages that already exist.
	 */
	public ChannelListPagerInVideoTVFragment.ChannelItemListener pageListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_channel_with_verticaltablayout, container, false);
		viewPager = (NoScrollVerticalViewPager) rootView.findViewById(R.id.vertical_viewpager);
		listView = (ListView) rootView.findViewById(R.id.listview);

		channelGroup = MobileApplication.getTypeChildren(AppConfig.typeOne);
		channelNames = new ArrayList<String>();
		channelIds = new ArrayList<Integer>();
		// A null group or one with no children leaves both lists empty.
		if (channelGroup != null && channelGroup.getChildren().size() > 0) {
			for (TypeListObject.TypeChildren child : channelGroup.getChildren()) {
				channelNames.add(child.getName());
				channelIds.add(child.getId());
			}
		}

		// With no categories neither adapter is attached, so both panes stay blank and tabAdapter
		// stays null.
		if (channelIds.size() > 0) {
			viewPager.setAdapter(new ChannelPagerAdapter(getChildFragmentManager(), channelNames, channelIds));
			tabAdapter = new ChannelTabAdapter(channelNames, channelIds);
			listView.setAdapter(tabAdapter);
		}
		return rootView;
	}

	/**
	 * FragmentStatePagerAdapter may destroy off-screen pages and later rebuild them through
	 * getItem. Each rebuilt page gets the current pageListener.
	 */
	final class ChannelPagerAdapter extends FragmentStatePagerAdapter {
		List<String> titles = new ArrayList<String>();
		List<Integer> channelIds = new ArrayList<Integer>();

		public ChannelPagerAdapter(FragmentManager fm, List<String> titles, List<Integer> channelIds) {
			super(fm);
			this.titles = titles;
			this.channelIds = channelIds;
		}

		@Override
		public final int getCount() {
			return titles.size();
		}

		@Override
		public final Fragment getItem(int position) {
			// Position maps to a category by index: position 2 loads the page for the third
			// category's id.
			ChannelListPagerInVideoTVFragment listFragment = ChannelListPagerInVideoTVFragment.newInstance(channelIds.get(position));
			listFragment.itemListener = pageListener;
			return listFragment;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	final class ChannelTabAdapter extends BaseAdapter {

		List<String> names = new ArrayList<String>();
		List<Integer> channelIds = new ArrayList<Integer>();
		/**
		 * Starts at 0, so the first tab is highlighted to match the pager's initial page.
		 */
		int selectedIndex = 0;

		public ChannelTabAdapter(List<String> names, List<Integer> channelIds) {
			this.names = names;
			this.channelIds = channelIds;
		}

		private String getNameAt(int position) {
			// With a null list this returns null instead of throwing.
			return names == null ? null : names.get(position);
		}

		@Override
		public final int getCount() {
			return names == null ? 0 : names.size();
		}

		@Override
		public final Object getItem(int position) {
			return getNameAt(position);
		}

		@Override
		public final long getItemId(int position) {
			// Every row reports id 0, so row ids cannot tell tabs apart.
			return 0;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used, so highlight state
			// comes only from selectedIndex.
			View root = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_channel_type, parent, false);
			TextView nameTv = (TextView) root.findViewById(R.id.name);
			View vertiacalLine = root.findViewById(R.id.vertical_line);
			nameTv.setText(getNameAt(position));
			// The selected row gets the theme colour and a visible bar. Other rows use INVISIBLE
			// rather than GONE, which keeps the bar's space so text does not shift between states.
			if (selectedIndex == position) {
				nameTv.setTextColor(getResources().getColor(AppConfig.themeColorRes));
				vertiacalLine.setVisibility(View.VISIBLE);
			} else {
				nameTv.setTextColor(getResources().getColor(R.color.black));
				vertiacalLine.setVisibility(View.INVISIBLE);
			}
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is stored before notifyDataSetChanged so the redraw highlights the
					// new tab. The captured final position then drives the pager.
					selectedIndex = position;
					notifyDataSetChanged();
					viewPager.setCurrentItem(position);
				}
			});
			return root;
		}
	}
}

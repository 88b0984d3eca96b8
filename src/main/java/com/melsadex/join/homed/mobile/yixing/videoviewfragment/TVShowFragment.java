/*
 * Shows a full-screen translucent dialog that lists the parts of one series and reports which part
 * the user taps. The caller passes the playing video's id, the series list and a listener.
 * onCreateView picks a layout from the length of the first item's series index: under 8 characters
 * gives a four-column grid of episode numbers, and anything longer gives a list of named entries.
 * Both adapters highlight the item whose video id equals currentVideoId. A tap on any other item
 * calls onChannelSelected with that video id, an empty first argument and null, then dismisses the
 * dialog.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.widget.SimpleGridAdapter;
import cn.melsadex.android.widget.SimpleListAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.List;

public class TVShowFragment extends DialogFragment {
	private SeriesInfoListObject seriesInfo;
	/**
	 * Id of the video now playing; the grid adapter overwrites it on a tap before it notifies the
	 * listener.
	 */
	private String currentVideoId;
	private TextView nameView;
	private TextView episodeView;
	private ListView listView;
	private View spaceView;
	/**
	 * Null when the framework recreated the fragment through the no-argument constructor.
	 */
	private OnChannelSelectedListener listener;

	/**
	 * Used only by the framework to recreate the fragment; such a copy dismisses itself in onCreate.
	 */
	public TVShowFragment() {
	}

	/**
	 * Arguments go to fields, not a Bundle, so they are not restored if the system recreates the
	 * fragment; that copy is dismissed in onCreate.
	 */
	public TVShowFragment(String videoId,SeriesInfoListObject info,OnChannelSelectedListener listener) {
		currentVideoId = videoId;
		seriesInfo = info;
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		// A recreated copy has no state or listener, so it leaves before its dialog is shown.
		if (listener == null)
			dismissAllowingStateLoss();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_tvshow, container, false);
		spaceView = v.findViewById(R.id.tvshow_space);
		spaceView.setOnClickListener(dismissListener);
		nameView = (TextView) v.findViewById(R.id.tvshow_name);
		episodeView = (TextView) v.findViewById(R.id.tvshow_epizode);
		listView = (ListView) v.findViewById(R.id.tvshow_list);

		// With no series data the bare layout is returned, with no title, no update text and no
		// adapter.
		if (seriesInfo == null || seriesInfo.getVideo_list().size() == 0)
			return v;
		
		List<SeriesInfoListItem> list = seriesInfo.getVideo_list();

		// Example: a first series index of "12" (2 characters) takes the grid branch, and one of 8
		// or more characters takes the list branch.
		if (list.get(0).getSeries_idx().length() < 8) {
			nameView.setText("剧集");
			// The grid header uses the last item's index, so 30 items ending in "30" give "更新至 30
			// 集".
			episodeView.setText("更新至 "+ list.get(list.size()-1).getShowEvent_idx() + " 集");
			listView.setAdapter(new EpisodeGridAdapter(getActivity(), list));
		} else {
			nameView.setText("选期");
			// The list header uses the first item's index instead of the last.
			episodeView.setText("更新至 "+ list.get(0).getShowEvent_idx() + "期");
			listView.setAdapter(new SeasonListAdapter(getActivity(), list));
			// 设置当前选项
			int i = 0;
			// Finds the first item whose series index equals currentVideoId; if none matches, i
			// ends at list.size() and the list stays at its top.
			for (; i < list.size(); i++) {
				if (list.get(i).getSeries_idx().equals(currentVideoId))
					break;
			}
			if (i < 0 || i >= list.size())
				return v;
			
			listView.setSelection(i);
		}

		return v;
	}

	/**
	 * Grid cells are TextViews that carry their item as a tag, so one shared onClick serves every
	 * cell.
	 */
	final class EpisodeGridAdapter extends SimpleGridAdapter implements View.OnClickListener {

		public EpisodeGridAdapter(Activity activity, List<SeriesInfoListItem> data) {
			super(activity);
			setColumnCount(4);
			setData(data);
		}

		@Override
		protected View getItemView(View view, final int pos, Object t, ViewGroup parent) {
			final SeriesInfoListItem item = (SeriesInfoListItem) t;
			if (view == null)
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_number1, parent, false);

			TextView tv = (TextView) view;
			tv.setText(item.getShowEvent_idx());
			// Selected state is set in both branches because a recycled cell may still be marked
			// from an earlier item.
			if (currentVideoId.equals(item.getVideo_id()))
				tv.setSelected(true);
			else
				tv.setSelected(false);
			
			tv.setTag(item);
			tv.setOnClickListener(this);
			
			return view;
		}

		@Override
		public void onClick(View v) {
			SeriesInfoListItem item = (SeriesInfoListItem) v.getTag();
			// Tapping the episode already playing does nothing and leaves the dialog open.
			if (!item.getVideo_id().equals(currentVideoId)) {
				currentVideoId = item.getVideo_id();
				listener.onChannelSelected("",currentVideoId , null);
				dismiss();
			}
		}
	}

	final class SeasonListAdapter extends SimpleListAdapter<SeriesInfoListItem> {

		public SeasonListAdapter(Context context, List<SeriesInfoListItem> objects) {
			super(context, objects);
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_movieshow1, parent, false);

			final SeriesInfoListItem item = (SeriesInfoListItem) getItem(pos);

			TextView nameView = (TextView) convertView.findViewById(R.id.name);
			TextView iconView = (TextView) convertView.findViewById(R.id.icon);
			IconFont.applyToView(iconView);
			TextView durationView = (TextView) convertView.findViewById(R.id.duration);

			// Colours are reset to white on every bind so a recycled row that was highlighted
			// before does not stay highlighted.
			int color = getResources().getColor(R.color.white);
			nameView.setTextColor(color);
			durationView.setTextColor(color);

			nameView.setText(item.getVideo_name());
			durationView.setText(item.getPlayShowEvent_idx());

			if (item.getVideo_id().equals(currentVideoId)) {
				color = getResources().getColor(AppConfig.themeColorRes);
				nameView.setTextColor(color);
				durationView.setTextColor(color);
			}

			// A new listener per bind captures this row's item; unlike the grid, it does not
			// update currentVideoId before dismissing.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.getVideo_id().equals(currentVideoId))
						return;

					listener.onChannelSelected("", item.getVideo_id(), null);
					dismiss();
				}
			});

			return convertView;
		}

	}
	
	/**
	 * Created with the fragment, so it already exists when onCreateView attaches it to the space
	 * view.
	 */
	View.OnClickListener dismissListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}

	};
}

/*
 * Shows a full-screen translucent dialog for choosing episodes of a series to download and the
 * quality to download them in. onCreateView reads the type, series info and available rate keys
 * from the arguments, starts with the first rate key, counts unfinished download tasks into a
 * badge, builds the quality popup and finally fills the episode list through populateEpisodes.
 * Both episode adapters share the downloadedStates map and the current rate. Tapping an episode
 * that had no download task starts one through PlayUrlLoader, marks it in the map, adds one to the
 * badge and redraws the list. A separate area opens MyHomeActivity.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.widget.MultiColumnListAdapter;
import cn.melsadex.android.widget.SimpleListAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.download.PlayUrlLoader;
import com.melsadex.join.homed.download.VideoDownloadManager;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.DownloadTask;
import com.melsadex.join.homed.mobile.yixing.MyHomeActivity;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadFragment extends DialogFragment{
	
	View rateLayout;
	private TextView titleView;	
	TextView rateView;
	TextView rateIconView;
	PopupWindow ratePopup;
	TextView moreCountView;
	List<String> rateList;
	List<SeriesInfoListItem> seriesList;
	SeriesInfoListObject seriesInfo;
	/**
	 * Quality key passed to each new download. "normal" stays only when rateList is null or empty,
	 * and updateRateLabel then shows the fallback label.
	 */
	String rate = "normal";
	/**
	 * Read from the "type" argument with a default of 2; a value of 3 makes taps call
	 * startEventDownload instead of startVideoDownload.
	 */
	int type;
	private ListView episodeListView;
	/**
	 * Maps a video id to whether the episode was tapped for download in this dialog.
	 * populateEpisodes puts false for every episode before any adapter exists, so the unboxing
	 * reads in both adapters find an entry for each shown item.
	 */
	Map<String, Boolean> downloadedStates = new HashMap<String, Boolean>();
	int selectedCount = 0;
	
	OnClickListener dismissListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	/**
	 * The rate list may be null or empty; the quality row is then made unclickable and its arrow
	 * hidden.
	 */
	public static DownloadFragment newInstance(int type, SeriesInfoListObject infoObject, ArrayList<String> rateList) {
		DownloadFragment f = new DownloadFragment();
		Bundle args = new Bundle();

		args.putInt("type", type);
		args.putSerializable("info", infoObject);
		args.putStringArrayList("rate_list", rateList);
		f.setArguments(args);
		return f;
	}
		
	/**
	 * Returns before creating any adapter when the series has no episodes, leaving the list empty.
	 * Otherwise it resets the marks and counter, then picks the adapter from the first episode's
	 * series_idx length alone. For example, a 3-character label gives the four-column
	 * EpisodeListAdapter, and an 8-character one gives one row per episode.
	 */
	private void populateEpisodes(){
		if(seriesList == null || seriesList.size() == 0)
			return;
		selectedCount = 0;
		for(SeriesInfoListItem s : seriesList){
			downloadedStates.put(s.getVideo_id(), false);
		}
		
		// short episode labels go into the multi-column list, longer ones into one row per episode
		if (seriesList.get(0).getSeries_idx().length() < 8) {
			episodeListAdapter = new EpisodeListAdapter(getActivity(), seriesList);
			episodeListView.setAdapter(episodeListAdapter);
		}else{
			episodeGridAdapter = new EpisodeGridAdapter(getActivity(), seriesList);
			episodeListView.setAdapter(episodeGridAdapter);
		}
	}
	
	EpisodeListAdapter episodeListAdapter = null;
	EpisodeGridAdapter episodeGridAdapter = null;
	
	/**
	 * Maps the rate key to its display text, and any key other than shd, hd, sd or ld gets the
	 * last label. It also disables the quality row and hides its arrow when there is no rate to
	 * choose, so it must run after rateList is read.
	 */
	private void updateRateLabel(){
		if(rate.equals("shd")){
			this.rateView.setText("超清");
		}
		else if(rate.equals("hd")){
			this.rateView.setText("高清");
		}
		else if(rate.equals("sd")){
			this.rateView.setText("标清");
		}
		else if(rate.equals("ld")){
			this.rateView.setText("流畅");
		}else{
			this.rateView.setText("原画");
		}
		if (rateList == null || rateList.size() == 0) {
			rateLayout.setClickable(false);
			rateIconView.setVisibility(View.GONE);
		}else {
			rateLayout.setClickable(true);
			rateIconView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shared by the four quality options in the popup. Each option's tag must hold its rate key as
	 * a String, because the tag is cast into rate.
	 */
	OnClickListener rateClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v){
			rate = (String)v.getTag();
			updateRateLabel();
			
			if(ratePopup.isShowing()){
				ratePopup.dismiss();
				rateIconView.setText(getResources().getString(R.string.icon_download_down));
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Relies on the arguments from newInstance; seriesInfo must be non-null because its video
		// list is read at once.
		this.type = bundle.getInt("type", 2);
		this.seriesInfo = (SeriesInfoListObject) bundle.getSerializable("info");
		this.rateList = bundle.getStringArrayList("rate_list");
		this.seriesList = this.seriesInfo.getVideo_list();
		// Defaults to the first key the server offered.
		if(rateList != null && rateList.size() > 0)
			rate = rateList.get(0);
		
		View rootView = inflater.inflate(R.layout.frag_download_fullscreen, container, false);
		View v;
		v = rootView.findViewById(R.id.space);
		v.setOnClickListener(dismissListener);
		rateLayout = rootView.findViewById(R.id.linear_rate);
		titleView = (TextView) rootView.findViewById(R.id.title);
		rateView = (TextView) rootView.findViewById(R.id.rate);
		rateIconView = (TextView) rootView.findViewById(R.id.rate_icon);
		IconFont.applyToView(rateIconView);
		updateRateLabel();
		
		moreCountView = (TextView) rootView.findViewById(R.id.more_count);
		int count = 0;
		// The badge counts non-null tasks whose status is not 2. Episode taps later add one to it
		// by parsing its current text.
		Collection<DownloadTask> downloadList = VideoDownloadManager.getInstance().getAllTasks();
		for(DownloadTask t : downloadList) {
			if (t != null && t.status != 2) {
				count++;
			}
		}
		moreCountView.setText(String.valueOf(count));
		
		IconFont.applyToView((TextView) rootView.findViewById(R.id.more));
		
		IconFont.applyToView((TextView) rootView.findViewById(R.id.back));
		v = rootView.findViewById(R.id.back);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		rateLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(rateList == null || rateList.size() == 0)
					return;
				
				// Toggles the popup under the rate label. ratePopup is built later in this method,
				// before a tap can reach this listener.
				if(ratePopup != null && ratePopup.isShowing()){
					rateIconView.setText(getResources().getString(R.string.icon_download_down));
					ratePopup.dismiss();
				}
				else{
					ratePopup.showAsDropDown(rateView);
					
					rateIconView.setText(getResources().getString(R.string.icon_download_down));
				}
			}
		});
		
		episodeListView = (ListView)rootView.findViewById(R.id.listview);
		// Tapping this area opens MyHomeActivity with type 103.
		v = rootView.findViewById(R.id.layout);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyHomeActivity.class);
				intent.putExtra("type", 103);
				getActivity().startActivity(intent);
			}
		});
		// The popup is focusable and touchable outside and has a background drawable set, so a tap
		// outside closes it.
		View popupLayout = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_download_rate,null, false);
		ratePopup = new PopupWindow(popupLayout,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ratePopup.setFocusable(true);
		ratePopup.setOutsideTouchable(true);
		ratePopup.setBackgroundDrawable(new BitmapDrawable());
		TextView shd = (TextView) popupLayout.findViewById(R.id.shd);
		shd.setOnClickListener(rateClickListener);
		TextView hd = (TextView) popupLayout.findViewById(R.id.hd);
		hd.setOnClickListener(rateClickListener);
		TextView sd = (TextView) popupLayout.findViewById(R.id.sd);
		sd.setOnClickListener(rateClickListener);
		TextView ld = (TextView) popupLayout.findViewById(R.id.ld);
		ld.setOnClickListener(rateClickListener);
		shd.setSelected(false);
		hd.setSelected(false);
		sd.setSelected(false);
		ld.setSelected(false);
		// Each option is made visible when its key is in rateList. Nothing is hidden here, so
		// unlisted options keep the visibility the layout gives them.
		if(rateList != null && rateList.size() > 0){
			if(rateList.contains("shd"))
				shd.setVisibility(View.VISIBLE);
			if(rateList.contains("hd"))
				hd.setVisibility(View.VISIBLE);		
			if(rateList.contains("sd"))
				sd.setVisibility(View.VISIBLE);
			if(rateList.contains("ld"))
				ld.setVisibility(View.VISIBLE);
		}
		// Runs last, after episodeListView is found, because populateEpisodes sets the adapter on
		// it.
		populateEpisodes();
		return rootView;
	}
	
	/**
	 * One row per episode, used for long series labels. It shows the video name and the show-event
	 * index, plus a download icon when a task exists or the episode was tapped here.
	 */
	final class EpisodeGridAdapter extends SimpleListAdapter<SeriesInfoListItem> {
		public EpisodeGridAdapter(Context context, List<SeriesInfoListItem> data) {
			super(context, data);
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_number3, parent,
					false);
		}

		final SeriesInfoListItem item = (SeriesInfoListItem) getItem(position);
		
		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		TextView epizodeView = (TextView)convertView.findViewById(R.id.epizode);
		final TextView iconView = (TextView) convertView.findViewById(R.id.icon);
		IconFont.applyToView(iconView);
		nameView.setTextColor(getResources().getColor(R.color.white));
		nameView.setText(item.getVideo_name());
		
		// The video id must parse as a long, or Long.parseLong throws NumberFormatException while
		// the row binds.
		final DownloadTask task = VideoDownloadManager.getInstance().getTask(Long.parseLong(item.getVideo_id()));
		if(task == null) {
			convertView.setClickable(true);
			iconView.setVisibility(View.INVISIBLE);
		}
		else {
			iconView.setVisibility(View.VISIBLE);
			iconView.setText(getResources().getString(R.string.icon_download));
			iconView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
		}
		
		// A mark from this dialog also colours the name, on top of any icon shown for an existing
		// task.
		boolean marked = downloadedStates.get(item.getVideo_id());
		if(marked) {
			iconView.setVisibility(View.VISIBLE);
			iconView.setText(getResources().getString(R.string.icon_download));
			iconView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
			nameView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
		}
		
		epizodeView.setText(item.getShowEvent_idx());
		
		// Snapshot of the mark at bind time. The click handler stores its negation, and
		// notifyDataSetChanged rebinds the row with the new value.
		final boolean downloaded = marked;
		
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an episode that had no task when its row was bound starts a download. The
				// badge text must hold a plain integer for the parse below.
				if(task == null) {
					if(downloaded)
						selectedCount--;
					else
						selectedCount++;
					if(type == 3)
						PlayUrlLoader.instance.startEventDownload(item.getVideo_id(), rate);
					else
						PlayUrlLoader.instance.startVideoDownload(item.getVideo_id(), rate);
					
					Toast.makeText(getActivity(), "成功添加至下载列表", Toast.LENGTH_SHORT).show();
					
					downloadedStates.put(item.getVideo_id(), !downloaded);
					int count = Integer.parseInt(moreCountView.getText().toString());
					moreCountView.setText(String.valueOf(count + 1));
					
					notifyDataSetChanged();
				}
			}
		});
		
		return convertView;
	}
	
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
	
	/**
	 * Four-column grid of series-index labels, used for short labels. Unlike the other adapter, it
	 * greys the icon for tasks with status 2 and hides the icon with GONE when there is no task.
	 */
	final class EpisodeListAdapter extends MultiColumnListAdapter {

		public EpisodeListAdapter(Activity activity, List<SeriesInfoListItem> data) {
			super(activity);
			setColumnCount(4);
			setData(data);
			
		}

		@Override
		protected View getItemView(View convertView, int position, Object object, ViewGroup parent) {
			final SeriesInfoListItem item = (SeriesInfoListItem) object;
			
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_number2, parent,
						false);
			}
			TextView epizodeView = (TextView) convertView.findViewById(R.id.epizode);
			epizodeView.setTextColor(getResources().getColor(R.color.white));
			final TextView iconView = (TextView) convertView.findViewById(R.id.icon);
			IconFont.applyToView(iconView);

			epizodeView.setText(item.getSeries_idx());
			
			// A new square background with a dark translucent fill and a 1-pixel grey stroke is
			// built each time a cell is bound.
			GradientDrawable rect = new GradientDrawable();
			rect.setCornerRadius(0);
			rect.setColor(getResources().getColor(R.color.black_half_transparent));
			rect.setStroke(1, Color.parseColor("#555555"));
			
			FrameLayout fl = (FrameLayout) convertView.findViewById(R.id.parent);
			fl.setBackground(rect);

			final DownloadTask task = VideoDownloadManager.getInstance().getTask(Long.parseLong(item.getVideo_id()));
			if(task == null){
				convertView.setClickable(true);
				iconView.setVisibility(View.GONE);
			}
			else{
				if(task.status == 2){
					iconView.setVisibility(View.VISIBLE);
					iconView.setText(getResources().getString(R.string.icon_download));
					iconView.setTextColor(getResources().getColor(R.color.gray));
				}
				else{
					iconView.setVisibility(View.VISIBLE);
					iconView.setText(getResources().getString(R.string.icon_download));
					iconView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
				}
			}
			
			// Comes from the map filled by populateEpisodes; true forces the theme-coloured icon
			// even when no task exists.
			final boolean booleanValue = downloadedStates.get(item.getVideo_id());
			if(booleanValue) {
				iconView.setVisibility(View.VISIBLE);
				iconView.setText(getResources().getString(R.string.icon_download));
				iconView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(task == null) {
						if(booleanValue)
							selectedCount--;
						else
							selectedCount++;
						if(type == 3)
							PlayUrlLoader.instance.startEventDownload(item.getVideo_id(), rate);
						else
							PlayUrlLoader.instance.startVideoDownload(item.getVideo_id(), rate);
						
						Toast.makeText(getActivity(), "成功添加至下载列表", Toast.LENGTH_SHORT).show();
						
						// Flips the mark and refreshes the grid before raising the badge; both
						// adapters end in the same state.
						downloadedStates.put(item.getVideo_id(), !booleanValue);
						
						notifyDataSetChanged();
						
						int count = Integer.parseInt(moreCountView.getText().toString());
						moreCountView.setText(String.valueOf(count + 1));
					}
				}
			});
			
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
}

/*
 * Lists the videos of one series for download and marks each as downloading, downloaded or not
 * downloaded. On every resume it requests the series from the server and stores the video list.
 * updateList then sorts the video ids into three lists by looking each one up in
 * DownloadTaskManager. The active adapter draws each row by asking getDownloadStatus which list
 * holds that id. Teleplays use a bucketed adapter that shows episode numbers, and other types use
 * a plain row adapter that shows duration or event index. A confirm panel checks the non-WIFI
 * setting before emptying the not-downloaded list and refreshing the count.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import android.widget.ArrayAdapter;
import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.widget.autoscale.AutofitTextView;
import com.melsadex.join.homed.offline.DownloadTaskManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadMovieFragment extends BaseFragment {

	/**
	 * Stores the type and series id as arguments, so they survive recreation of the fragment and
	 * are read back in onCreateView and onResume.
	 */
	public static DownloadMovieFragment createFragment(int download_type, String series_id) {

		DownloadMovieFragment f = new DownloadMovieFragment();
		Bundle b = new Bundle();
		b.putInt(DownloadActivity.DOWNLOAD_TYPE, download_type);
		b.putString("series_id", series_id);
		f.setArguments(b);

		return f;
	}

	private int downloadType = DownloadActivity.DOWNLOAD_MOVIE;
	
	private ListView mListView;
	private View TextView_allDownoad;
	private View popView;
	private TextView TextView_Count;
	private TextView TextView_Message;
	/**
	 * Only one of movieAdapter and tvAdapter is created, depending on downloadType; the other
	 * stays null, so every use must branch on the same DOWNLOAD_TELEPLAY check.
	 */
	MovieShowAdapter movieAdapter;
	TVShowAdapter tvAdapter;
	private List<SeriesInfoListObject.SeriesInfoListItem> mList;
	/**
	 * These three id lists are rebuilt by updateList and read by getDownloadStatus, and the count
	 * label shows the downloading and downloaded sizes added together.
	 */
	private List<String> downloadingList = new ArrayList<String>();
	private List<String> downloadedList = new ArrayList<String>();
	private List<String> undownloadList = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Arguments must have been set through createFragment; otherwise getArguments() returns
		// null here.
		downloadType = getArguments().getInt(DownloadActivity.DOWNLOAD_TYPE,
				DownloadActivity.DOWNLOAD_MOVIE);

		View root = inflater.inflate(R.layout.fragment_download_movie,
				container, false);

		initUI(root);
		return root;
	}

	private void initUI(View root) {

		TextView enter = (TextView) root.findViewById(R.id.enter);
		Icon.applyTypeface(enter);
		root.findViewById(R.id.enterview).setOnClickListener(mListener);
		mListView = (ListView) root.findViewById(R.id.listview);
		TextView_allDownoad = (TextView) root.findViewById(R.id.all_download);
		TextView_allDownoad.setOnClickListener(mListener);
		
		TextView cancel = ((TextView) root.findViewById(R.id.cancel));
		cancel.setOnClickListener(mListener);
		
		TextView sure = ((TextView) root.findViewById(R.id.sure));
		sure.setOnClickListener(mListener);
		
        TextView_Count = ((TextView) root.findViewById(R.id.count));
        popView = root.findViewById(R.id.popView);
        TextView_Message = ((TextView) root.findViewById(R.id.message));
        
		MergeAdapter mergeAdapter = new MergeAdapter();

		if (downloadType == DownloadActivity.DOWNLOAD_TELEPLAY) {
			tvAdapter = new TVShowAdapter(getActivity(),
					new ArrayList<SeriesInfoListObject.SeriesInfoListItem>());
			mergeAdapter.addAdapter(tvAdapter);
		} else {
			movieAdapter = new MovieShowAdapter(getActivity(),
					new ArrayList<SeriesInfoListObject.SeriesInfoListItem>());
			mergeAdapter.addAdapter(movieAdapter);
		}

		mListView.setAdapter(mergeAdapter);
	}

	OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.enterview:
				Intent intent = new Intent(getActivity(), MyHomeActivity.class);
				intent.putExtra("type", 103);
				startActivity(intent);
				break;
			case R.id.all_download:
				// Swaps the all-download button for the confirm panel. For example, 3 ids in
				// undownloadList produce a message with the number 3.
				TextView_allDownoad.setVisibility(View.GONE);
				popView.setVisibility(View.VISIBLE); 				
				TextView_Message.setText("缓存全部" + undownloadList.size() + "个视频");	
				break;
			case R.id.cancel:				
				TextView_allDownoad.setVisibility(View.VISIBLE);
				popView.setVisibility(View.GONE); 				
				break;
			case R.id.sure:			
				popView.setVisibility(View.GONE); 	
				
				SharedPreferences preferences_set = getActivity()
						.getSharedPreferences(MobileConfig.SP_KEY_SET,
								Context.MODE_PRIVATE);
				// Off WIFI, downloading stops here unless the "nonwifidown" setting is true. It
				// defaults to false.
				boolean nonwifidown = preferences_set.getBoolean("nonwifidown",
						false);
				// On this early return the confirm panel has just been hidden and the all-download
				// button is still gone, so neither shows; undownloadList is left as it was.
				if (!nonwifidown && DownloadTaskManager.getNetworkType(getActivity()) != DownloadTaskManager.NETWORK_TYPE_WIFI) {
					showAlertMessage("已设置为非WIFI网络禁止下载");
					return;
				}
				
				// After clearing, those ids sit in neither the downloaded nor the not-downloaded
				// list, so getDownloadStatus returns 0 for them and their rows redraw with the
				// downloading icon.
				undownloadList.clear();
				
				TextView_Count.setText("" + (downloadingList.size()+ downloadedList.size()));
						
				if (downloadType == DownloadActivity.DOWNLOAD_TELEPLAY){
					tvAdapter.notifyDataSetChanged();
				}else{					
		            movieAdapter.notifyDataSetChanged();
				}
				TextView_allDownoad.setVisibility(View.VISIBLE);
				
				break;
			}
		}

	};

	class MovieShowAdapter extends
			ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem> {

		public MovieShowAdapter(
				Context context,
				List<SeriesInfoListObject.SeriesInfoListItem> objects) {
			super(context, 0, objects);
		}

		/**
		 * Replaces the adapter's items with the given list and redraws.
		 */
		public void setList(
				List<SeriesInfoListObject.SeriesInfoListItem> objects) {
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Rows are recycled: a view is inflated only when convertView is null, and the text,
			// icon, clickability and listener are set again below so a reused row shows the
			// current item.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_movie_download, parent, false);
			}

			final SeriesInfoListObject.SeriesInfoListItem currentElement = getItem(position);

			AutofitTextView name = (AutofitTextView) convertView
					.findViewById(R.id.name);
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			Icon.applyTypeface(icon);

			TextView duration = (TextView) convertView
					.findViewById(R.id.duration);

			name.setText(currentElement.getVideo_name());
			
			// 0 means downloading, 1 downloaded and 2 not downloaded; getDownloadStatus returns no
			// other value.
			final int type = getDownloadStatus(currentElement);

			if (type == 0) // downloading
			{
				// Rows for items that are already downloading or downloaded are made
				// non-clickable.
				convertView.setClickable(false);

				icon.setVisibility(View.VISIBLE);
				icon.setText(getResources().getString(R.string.icon_downloading));
				icon.setTextColor(getResources().getColor(
						MobileConfig.currentThemeColorId));
			} else if (type == 1) // downloaded
			{
				convertView.setClickable(false);

				icon.setVisibility(View.VISIBLE);
				icon.setText(getResources().getString(R.string.icon_downloaded));
				icon.setTextColor(getResources().getColor(R.color.green));
			} else if (type == 2) // undownloaded
			{
				convertView.setClickable(true);
				// INVISIBLE keeps the icon's space in the row, unlike the teleplay rows, which use
				// GONE.
				icon.setVisibility(View.INVISIBLE
						);
			}

			// Movies show the duration converted by TimeHelper.getHourFromSecond, and variety
			// shows the event index; for any other type the duration view keeps whatever text it
			// had.
			if (downloadType == DownloadActivity.DOWNLOAD_MOVIE) {
				duration.setText(TimeHelper.getHourFromSecond(currentElement
						.getDuration()));
			} else if (downloadType == DownloadActivity.DOWNLOAD_VARIETY) {
				duration.setText(currentElement.getShowEvent_idx());
			}

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					if (type == 2 && downloadType != DownloadActivity.DOWNLOAD_TELEPLAY) {					

					}

				}
			});

			return convertView;
		}
	}

	class TVShowAdapter extends
			BucketListAdapter<SeriesInfoListObject.SeriesInfoListItem> {

		public TVShowAdapter(Activity ctx,
				List<SeriesInfoListObject.SeriesInfoListItem> objects) {
			super(ctx);
			setBucketSize(5);
			this.setItems(objects);
		}

		public void setList(
				List<SeriesInfoListObject.SeriesInfoListItem> objects) {
			this.setItems(objects);
			notifyDataSetChanged();
		}

		@Override
		protected View getBucketElement(View convertView, final int position,
				final SeriesInfoListObject.SeriesInfoListItem currentElement,
				ViewGroup parent) {

			// The same recycling rule as the movie rows applies: inflate only when convertView is
			// null, then reset every field.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_lookback_download, parent, false);
			}

			TextView epizode = (TextView) convertView
					.findViewById(R.id.epizode);
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			Icon.applyTypeface(icon);

			// Teleplay cells show the episode index instead of a name or duration.
			epizode.setText(currentElement.getSeries_idx());

			final int type = getDownloadStatus(currentElement);

			if (type == 0) // downloading
			{
				convertView.setClickable(false);

				icon.setVisibility(View.VISIBLE);
				icon.setText(getResources().getString(R.string.icon_downloading));
				icon.setTextColor(getResources().getColor(
						MobileConfig.currentThemeColorId));
			} else if (type == 1) // downloaded
			{
				convertView.setClickable(false);

				icon.setVisibility(View.VISIBLE);
				icon.setText(getResources().getString(R.string.icon_downloaded));
				icon.setTextColor(getResources().getColor(R.color.green));
			} else if (type == 2) // undownloaded
			{
				convertView.setClickable(true);

				// GONE removes the icon from the cell layout entirely.
				icon.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					if (type == 2 && downloadType != DownloadActivity.DOWNLOAD_TELEPLAY) {
					}

				}
			});

			return convertView;
		}
	}

	/**
	 * Each list is replaced with a fresh ArrayList and then filled from mList. A null task puts
	 * the id in undownloadList, status 2 puts it in downloadedList, and any other status, for
	 * example 1, puts it in downloadingList.
	 */
	private void updateList() {
		downloadingList = new ArrayList<String>();
		downloadedList = new ArrayList<String>();
		undownloadList = new ArrayList<String>();
		for (SeriesInfoListObject.SeriesInfoListItem item : mList) {
			// Long.parseLong throws NumberFormatException for a null or non-numeric video id, and
			// the exception propagates out of the response callback.
			DownloadTaskManager.DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(
					Long.parseLong(item.getVideo_id()));
			if (task == null) {
				undownloadList.add(item.getVideo_id());
			} else if (task.status == 2) { // finished task
				downloadedList.add(item.getVideo_id());
			} else {
				downloadingList.add(item.getVideo_id());
			}
		}
		
		// The adapter is refreshed only after all three lists are rebuilt, so the rows it draws
		// read the new statuses.
		if (downloadType == DownloadActivity.DOWNLOAD_TELEPLAY){
			tvAdapter.setList(mList);
		}else{
		   movieAdapter.setList(mList);
		}
		
		TextView_Count.setText(""+ (downloadingList.size()+ downloadedList.size()));

	}

	/**
	 * The default of 0 also covers an id found in no list, for example before the first updateList
	 * or after the confirm action has emptied undownloadList.
	 */
	private int getDownloadStatus(SeriesInfoListObject.SeriesInfoListItem item) {
		int type = 0;
		if (downloadedList.contains(item.getVideo_id())) {
			type = 1;
		} else if (undownloadList.contains(item.getVideo_id())) {
			type = 2;
		}
		return type;
	}

	private void getSeriesList(String series_id) {
		// A null or empty series id is logged and the method returns without a request, leaving
		// the list unchanged.
		if (TextUtils.isEmpty(series_id)) {
			System.out.println("getSeriesList,series_id is not exist");
			return;
		}
		String connectUrl = MobileConfig.SERVER_SLAVE + "media/series/get_info";

		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("seriesid", series_id);
		// One request asks for page 1 with pagenum 300; no further pages are requested.
		params.put("pageidx", "1");
		params.put("pagenum", "300");

		params.put("deviceid", MobileConfig.deviceid + "");

		JSONApiHelper.callJSONAPI(getActivity(),
				JSONApiHelper.CallbackType.ForceUpdate, connectUrl, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						// A null response closes the screen through the activity's back handling,
						// while malformed JSON or an empty video list shows an empty list instead.
						if (response != null) {

							Gson gson = new GsonBuilder().create();
							SeriesInfoListObject movieSeriresData = null;
							try {
								movieSeriresData = gson
										.fromJson(response,
												SeriesInfoListObject.class);
							} catch (JsonParseException e) {
								movieSeriresData = null;
							}
							if (movieSeriresData != null
									&& movieSeriresData.getVideo_list() != null
									&& movieSeriresData.getVideo_list().size() > 0) {
								mList = movieSeriresData.getVideo_list();
								updateList();
							} else {
								
								mList = new ArrayList<SeriesInfoListObject.SeriesInfoListItem>();
								updateList();
							}
						} else {
							getActivity().onBackPressed();
						}

					}
				});
	}

	@Override
	public void onResume() {
		// The series is reloaded on every resume, so statuses are recomputed from
		// DownloadTaskManager each time the screen comes back.
		getSeriesList(getArguments().getString("series_id", null));

		super.onResume();
	}
}

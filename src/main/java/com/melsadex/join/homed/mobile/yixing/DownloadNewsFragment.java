/*
 * Shows the episodes of one series, fetched from the server by series id, in a month calendar
 * grid, counts how many of them already have download tasks, and lets the user flip between months
 * and queue all episodes for download. onCreateView builds the views and starts the asynchronous
 * fetch; each response and each onResume run updateList, which rebuilds the calendar from mList
 * and recounts tasks. The month buttons swap in a fresh grid and adapter, shifting the static
 * month offset that every instance shares.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.SearchSeriesData;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.widget.calendar.CalendarAdapter;
import com.melsadex.join.homed.offline.DownloadTaskManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadNewsFragment extends BaseFragment{
	
	
	
	/**
	 * Offset of the shown month from the current month, incremented by enterNextMonth and
	 * decremented by enterPrevMonth; being static, it is shared by all instances and survives the
	 * fragment being recreated.
	 */
	private static int jumpMonth = 0;
	/**
	 * Only read in this class, so it stays 0.
	 */
	private static int jumpYear = 0;
	
	private TextView TextView_Count;
	private TextView TextView_Message;
	private View TextView_allDownoad;
	private View popView;
	
	private List<SearchSeriesData.SearchSeriestItem> mList = new ArrayList<SearchSeriesData.SearchSeriestItem>();
	
	/**
	 * Count of mList items that have a download task; recomputed by updateList and overwritten by
	 * the adapter callback and by the confirm button.
	 */
	private int totalSize = 0;
	
	/**
	 * onCreateView reads series_id from these arguments, so a fragment made with the bare
	 * constructor has null arguments and fails there.
	 */
	public static DownloadNewsFragment createFragment(String series_id){
		DownloadNewsFragment fragment = new DownloadNewsFragment();
		Bundle b = new Bundle();
		b.putString("series_id", series_id);
		fragment.setArguments(b); 
		return fragment;
	}
	
	public DownloadNewsFragment(){
		Date date = new Date();
		// Pattern yyyy-M-d has no leading zeros, so splitting on '-' yields the year, month and
		// day as plain integers for the adapter.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date);
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.fragment_download_news, container, false);
		initUI(root);
		// The fetch is asynchronous; onResume runs first and builds a calendar for the still-empty
		// list, then the response rebuilds it.
		getSeriesList(getArguments().getString("series_id"));
		return root;
		
	};

	@Override
	public void onResume(){
		super.onResume();
		// Recounts tasks each time the fragment returns, so downloads added or removed elsewhere
		// show in the count.
		updateList();
	}
	
	private void initUI(View root){
		
		Icon.applyTypeface((TextView) root.findViewById(R.id.enter));
		root.findViewById(R.id.enterview).setOnClickListener(mListener);
		
		TextView_allDownoad = (TextView) root.findViewById(R.id.all_download);
		
		TextView_allDownoad.setOnClickListener(mListener);
		((TextView) root.findViewById(R.id.cancel)).setOnClickListener(mListener);
		((TextView) root.findViewById(R.id.sure)).setOnClickListener(mListener);
		
		TextView_Count = (TextView) root.findViewById(R.id.count);
		popView = root.findViewById(R.id.popView);
		TextView_Message = (TextView) root.findViewById(R.id.message);
		currentMonth = (TextView) root.findViewById(R.id.current_month);
		((TextView) root.findViewById(R.id.pre_month)).setOnClickListener(mListener);
		((TextView) root.findViewById(R.id.next_month)).setOnClickListener(mListener);
		Icon.applyTypeface((TextView) root.findViewById(R.id.pre_month));
		Icon.applyTypeface((TextView) root.findViewById(R.id.next_month));
	
		// One detector serves every grid built later; MyGestureListener returns false from
		// onFling, so months change only through the buttons.
		gestureDetector = new GestureDetector(getActivity(), new MyGestureListener());
		
		flipper = (ViewFlipper) root.findViewById(R.id.flipper);
	}
	
	private void updateList(){
		totalSize = 0;
		for (SearchSeriesData.SearchSeriestItem item : mList) {
			// event_id must parse as a long, else NumberFormatException; e.g. 3 items of which 2
			// have tasks gives a count of 2.
			DownloadTaskManager.DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(item.getEvent_id()));
			if (task != null) {
				totalSize++;
			}
		}
		
		TextView_Count.setText(totalSize + "");

		// Clearing first keeps the flipper at one grid, added at index 0.
		flipper.removeAllViews();
		
		// The adapter needs the month offset, today's date, the episode list and the callback that
		// reports download count changes.
		calV = new CalendarAdapter(getActivity(), getFragmentManager(), jumpMonth,jumpYear, year_c, month_c, day_c, mList,newsDownloaderNotify);
		
		addGridView();
		
		gridView.setAdapter(calV);
		flipper.addView(gridView,0);
		
		addTextToTopTextView(currentMonth);
	}
	
	private void getSeriesList(String series_id) {

		// An empty id logs and sends no request, leaving mList empty.
		if (TextUtils.isEmpty(series_id)) {
			System.out.println("getSeriesList,series_id is not exist");
		} else {
			String connectUrl = MobileConfig.SERVER_SLAVE
					+ "search/search_series_list";
			RequestParams params = new RequestParams();
			params.put("accesstoken", MobileConfig.access_token);
			params.put("seriesid", series_id);
			params.put("pageidx", "1");
			// Asks for the first page with a page size of 1000 in one call; no further pages are
			// requested.
			params.put("pagenum", "1000");
			params.put("hdsize", "232x138");
			params.put("sdsize", "162x138");

			JSONApiHelper.callJSONAPI(getActivity(),
					JSONApiHelper.CallbackType.ForceUpdate, connectUrl, params,
					new JSONApiHelper.StringResponseListener() {

						@Override
						public void onResponse(String content) {
							if (content != null) {
								Gson gson = new GsonBuilder().create();

								SearchSeriesData seriesData = gson.fromJson(
										content, SearchSeriesData.class);

								// A response with no events replaces the list with an empty one,
								// so items from an earlier response do not remain.
								if (seriesData != null
										&& seriesData.getEvent_list().size() > 0) {
									mList = seriesData.getEvent_list();
								} else {
									mList = new ArrayList<SearchSeriesData.SearchSeriestItem>();
								}
								updateList();
							} else {
								// A null response backs the user out through the activity's back
								// handling.
								getActivity().onBackPressed();
							}
						}
					});
		}
	}
	
	private GestureDetector gestureDetector = null;
	private CalendarAdapter calV = null;
	private ViewFlipper flipper = null;
	private GridView gridView = null;
	
	/**
	 * Only read in this class, so new grids are always added at index 1.
	 */
	private int gvFlag = 0; 

	private TextView currentMonth; 
	
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			
			return false;
		}
		
	}
	
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	
	/**
	 * jumpMonth must change before the adapter is built, and the title update needs the new calV.
	 * The new grid goes in at index 1 after the current one, showNext animates to it, and removing
	 * index 0 leaves a single child again.
	 */
	private void enterNextMonth(int gvFlag) {

		addGridView(); 

		jumpMonth++;

		calV = new CalendarAdapter(getActivity(), getFragmentManager(), jumpMonth,jumpYear, year_c, month_c, day_c, mList,newsDownloaderNotify);
		
		gridView.setAdapter(calV);
		
		addTextToTopTextView(currentMonth);
		flipper.addView(gridView, gvFlag + 1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out));
		flipper.showNext();
		flipper.removeViewAt(0);
	}

	/**
	 * The new grid is also added at index 1; with two children, showPrevious from index 0 wraps to
	 * index 1, so the new grid is shown, then the old one at index 0 is removed.
	 */
	private void enterPrevMonth(int gvFlag) {
		addGridView();
		jumpMonth--;

		calV = new CalendarAdapter(getActivity(), getFragmentManager(), jumpMonth, jumpYear, year_c, month_c, day_c, mList,newsDownloaderNotify);
		
		gridView.setAdapter(calV);
		addTextToTopTextView(currentMonth);
		flipper.addView(gridView, gvFlag + 1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out));
		flipper.showPrevious();
		flipper.removeViewAt(0);
	}

	
	/**
	 * Reads the shown year and month from calV, so it must run only after an adapter exists; the
	 * two numbers are joined with year and month characters and a trailing tab.
	 */
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
	}

	private void addGridView() {
		 int Width = MobileConfig.screenWidth;
		 // Integer division comes first: a width of 1080 gives 154 * 6 = 924, a height of six cell
		 // widths for the seven columns.
		 int Height = Width/7*6;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Width,
				Height);
		gridView = new GridView(getActivity());
		gridView.setNumColumns(7);
		gridView.setVerticalScrollBarEnabled(false);

		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		gridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Each grid forwards its touches to the shared detector, and its result decides
				// whether the touch is consumed.
				return gestureDetector.onTouchEvent(event);
			}
		});
		gridView.setLayoutParams(params);

	}

	/**
	 * True only when an active network exists, is connected and is WIFI; a null manager or no
	 * active network gives false.
	 */
	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	CalendarAdapter.NewsDownloaderNotify newsDownloaderNotify = new CalendarAdapter.NewsDownloaderNotify() {
		
		@Override
		public void OnAddToDownload(int size, String event_id) {
			// The adapter reports the new total, which replaces the count rather than adding to
			// it.
			totalSize = size;
			TextView_Count.setText(totalSize+"");
		}
	};
	
	View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.enterview:
				Intent intent = new Intent(getActivity(), MyHomeActivity.class);
				intent.putExtra("type", 103);
				startActivity(intent);
				break;
			case R.id.all_download:
				TextView_allDownoad.setVisibility(View.GONE);
				popView.setVisibility(View.VISIBLE);
				// Offers only items without tasks, e.g. 20 episodes with 5 tasks gives 15.
				TextView_Message.setText("缓存全部"+(mList.size()-totalSize) + "个视频");
				break;
			case R.id.pre_month:
				enterPrevMonth(gvFlag);
				break;
			case R.id.next_month:
				enterNextMonth(gvFlag);
				break;
			case R.id.cancel:
				TextView_allDownoad.setVisibility(View.VISIBLE);
				popView.setVisibility(View.GONE);
				break;
			case R.id.sure:
				popView.setVisibility(View.GONE);
				// off WIFI, downloading is only started when the user allowed non-WIFI downloads in settings
				boolean isWIfiDown = getActivity().getSharedPreferences(MobileConfig.SP_KEY_SET, Context.MODE_PRIVATE).getBoolean("nonwifidown", false);
				if(!isWIfiDown && !isWifiConnected())
				{
					showAlertMessage("已设置为非WIFI网络禁止下载");
					break;
				}
				// The count is set to the full list size before the adapter queues every item.
				totalSize = mList.size();
				calV.dlownloadAll();
				TextView_Count.setText(totalSize+"");
				TextView_allDownoad.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

}

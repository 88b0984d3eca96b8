/*
 * Searches the server for a keyword and shows the hits in a list, split into tabs by content
 * category. iniTypeData builds the category table once per view. Each onResume calls getData,
 * whose callback passes the filtered hits to getType. getType groups them into mShowData, rebuilds
 * the tab strip through initUI and loads the selected tab into MyAdapter. The list rows, the
 * episode strips and the grid cells all share one row holder as their click handler; it reads the
 * "id type" strings stored in view tags to choose the activity to open, the download popup or the
 * music fetch chain.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.entity.MusicListObject;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.SearchListObject.SearchProgItem;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.action.UserActionPoster;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerActivity;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerManager;
import com.melsadex.join.homed.mobile.yixing.utils.APIManager;
import com.melsadex.join.homed.mobile.yixing.utils.IconUtils;
import com.melsadex.join.homed.mobile.yixing.utils.ToastUtils;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;
import com.melsadex.join.homed.mobile.yixing.widget.BaseLineTextView;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject.MusicPlayItem;
import com.melsadex.join.homed.mobile.yixing.widget.MyHomeExpandGridView;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment_2 extends BaseFragment {
	String TAG = getClass().getSimpleName();
	ListView mListView;
	MyAdapter mAdapter;
	LinearLayout layout;
	String keyword;
	ImageView nodata;
	GifView gifView;
	TextView icon_filter;
	LinearLayout conditionLayout;
	/**
	 * Index of the selected tab in mShowData. It is also the view id of that tab's
	 * BaseLineTextView, so the click listener can find the tab again with findViewById(TYPEID). It
	 * is kept across onResume reloads and reset to 0 only when it falls outside the new tab count.
	 */
	int TYPEID = 0;

	/**
	 * Content type of each ALL_RESULT_TYPE entry at the same index, so indexOf(contentType) gives
	 * the entry's position, or -1 when the type is not in the table.
	 */
	private ArrayList<Integer> contentTypes = new ArrayList<Integer>();
	/**
	 * Content types of tabs whose name is in filters, gathered by getType. getView uses membership
	 * here to choose the tall-poster row layout, the 160x200 poster size and the year, director
	 * and actor lines.
	 */
	private ArrayList<Integer> types1 = new ArrayList<Integer>();

	/**
	 * Content types of every other non-empty tab, gathered by getType in the same pass as types1.
	 */
	private ArrayList<Integer> types2 = new ArrayList<Integer>();
	/**
	 * Holds the OnResponseListener most recently created by getView for a series or variety row;
	 * each new row replaces it.
	 */
	private OnResponseListener responseListener;

	/**
	 * The keyword travels in the fragment arguments under "keyword", and onCreateView reads it
	 * back from there.
	 */
	public static SearchResultFragment_2 create(String keyword) {
		SearchResultFragment_2 fragemnt = new SearchResultFragment_2();
		Bundle bundle = new Bundle();
		bundle.putString("keyword", keyword);
		fragemnt.setArguments(bundle);
		return fragemnt;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.frag_search_result, container, false);
		// getString falls back to null when the argument is absent. getData then skips the
		// request, because TextUtils.isEmpty treats null as empty.
		keyword = getArguments().getString("keyword", null);
		// Builds the category table before any result can arrive, because getType indexes
		// ALL_RESULT_TYPE.get(0) unconditionally.
		iniTypeData();
		nodata = (ImageView) view.findViewById(R.id.nodata);
		nodata.setVisibility(View.GONE);
		mListView = (ListView) view.findViewById(R.id.myListView);
		layout = (LinearLayout) view.findViewById(R.id.horozontal_layout);
		mListView.setVisibility(View.GONE);
		gifView = (GifView) view.findViewById(R.id.loadingview);
		gifView.setVisibility(View.VISIBLE);
		icon_filter = (TextView) view.findViewById(R.id.icon_filter);
		Icon.applyTypeface(icon_filter);
		icon_filter.setVisibility(View.GONE);
		// The click handler reads conditionLayout only when clicked, so it can be set up before
		// that field is assigned a few lines below. The filter icon stays hidden until getType has
		// results to show.
		icon_filter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (conditionLayout.getVisibility() == View.GONE) {
					conditionLayout.setVisibility(View.VISIBLE);
				} else {
					conditionLayout.setVisibility(View.GONE);
				}
			}
		});
		conditionLayout = (LinearLayout) view
				.findViewById(R.id.conditionfilter);
		// Must run after conditionLayout is found; the method does nothing while that field is
		// null.
		iniConcitionLayout();
		return view;
	}

	/**
	 * Fills the filter panel with three horizontally scrolling rows: sort order, duration range
	 * and publish age. An 8dp grey divider goes below them. Each row's first option is created
	 * with background true and the rest with false.
	 */
	private void iniConcitionLayout() {
		if (null != conditionLayout) {
			HorizontalScrollView horizontalScrollView = (HorizontalScrollView) LayoutInflater
					.from(getActivity()).inflate(
							R.layout.layout_horizontal_view, conditionLayout,
							false);

			LinearLayout horizontal_layout = (LinearLayout) horizontalScrollView
					.findViewById(R.id.horozontal_layout);
			horizontal_layout.addView(createTextView("相关性", true));
			horizontal_layout.addView(createTextView("最新发布", false));
			horizontal_layout.addView(createTextView("最近热播", false));
			conditionLayout.addView(horizontalScrollView);

			HorizontalScrollView horizontalScrollView1 = (HorizontalScrollView) LayoutInflater
					.from(getActivity()).inflate(
							R.layout.layout_horizontal_view, conditionLayout,
							false);

			LinearLayout horizontal_layout1 = (LinearLayout) horizontalScrollView1
					.findViewById(R.id.horozontal_layout);
			horizontal_layout1.addView(createTextView("不限", true));
			horizontal_layout1.addView(createTextView("0-10分钟", false));
			horizontal_layout1.addView(createTextView("10-30分钟", false));
			horizontal_layout1.addView(createTextView("30-60分钟", false));
			horizontal_layout1.addView(createTextView("60分钟以上", false));
			conditionLayout.addView(horizontalScrollView1);

			HorizontalScrollView horizontalScrollView2 = (HorizontalScrollView) LayoutInflater
					.from(getActivity()).inflate(
							R.layout.layout_horizontal_view, conditionLayout,
							false);

			LinearLayout horizontal_layout2 = (LinearLayout) horizontalScrollView2
					.findViewById(R.id.horozontal_layout);
			horizontal_layout2.addView(createTextView("不限", true));
			horizontal_layout2.addView(createTextView("一天", false));
			horizontal_layout2.addView(createTextView("一周", false));
			horizontal_layout2.addView(createTextView("两周", false));
			horizontal_layout2.addView(createTextView("一个月", false));
			conditionLayout.addView(horizontalScrollView2);

			// The divider height comes from MobileConfig.dp2px, so it stays 8dp on any screen
			// density.
			View space_view = new View(getActivity());
			space_view.setLayoutParams(new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, (int) (MobileConfig
							.dp2px(8))));
			space_view.setBackgroundColor(Color.parseColor("#EEEEEE"));
			conditionLayout.addView(space_view);

		}
	}

	/**
	 * Tab names whose results use the poster-style row layout. getType compares each non-empty
	 * tab's name against this list.
	 */
	private ArrayList<String> filters = new ArrayList<String>() {
		{
			add("电视剧");
			add("综艺");
			add("电影");
		}
	};

	/**
	 * Content types of the channel, series, variety and movie tabs. They start at -1000 to -1003.
	 * getType replaces each one when a non-empty tab carries the matching name ("频道", "电视剧", "综艺"
	 * or "电影"), and getView compares item content types against them to choose the row behaviour.
	 */
	private int channel_content_type = -1000, series_content_type = -1001,
			entertainment_content_type = -1002, movie_content_type = -1003;

	/**
	 * Master category table built by iniTypeData. Index 0 is the "全部" entry, followed by one entry
	 * per root child. getType resets its counts and lists on every search.
	 */
	private ArrayList<SearchResult> ALL_RESULT_TYPE = null;

	/**
	 * One category tab: its display name, the server content type it matches, the number of hits
	 * counted into it and the hits themselves.
	 */
	private static class SearchResult {
		public String name;
		public int content_type;
		public int count;
		public List<SearchProgItem> lists;

		public SearchResult(String _name, int _type, int _count,
				List<SearchProgItem> _list) {
			name = _name;
			content_type = _type;
			count = _count;
			lists = _list;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getContent_type() {
			return content_type;
		}

		public void setContent_type(int content_type) {
			this.content_type = content_type;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public List<SearchProgItem> getLists() {
			return lists;
		}

		public void setLists(List<SearchProgItem> lists) {
			this.lists = lists;
		}

		/**
		 * Called once per item that getType places in this category, so count equals the number of
		 * items added to lists.
		 */
		public void countPlus() {
			count += 1;
		}
	}

	/**
	 * Tabs actually shown. Index 0 is always a fresh "全部" entry holding every hit. After it come,
	 * in ALL_RESULT_TYPE order, the categories with at least one hit. A tab's index here equals
	 * its view id and TYPEID.
	 */
	List<SearchResult> mShowData = new ArrayList<SearchResult>();// ALL_RESULT_TYPE
																	// 里面筛选出来的

	private TextView createTextView(String name, boolean background) {
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		TextView nullView = new TextView(getActivity());
		TextView textView = new TextView(getActivity());
		// Padding values are raw pixels, not dp, so the option spacing varies with screen density.
		textView.setLayoutParams(params);
		textView.setPadding(30, 5, 30, 5);
		textView.setText(name);
		textView.setTextSize(16);
		return textView;
	}

	/**
	 * Rebuilds the tab strip from scratch, one BaseLineTextView per entry in list. The tab at
	 * TYPEID gets the theme colour and the others get black on white.
	 */
	@SuppressLint("ResourceAsColor")
	public void initUI(View v, List<SearchResult> list) {
		layout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			BaseLineTextView b = new BaseLineTextView(getActivity(), list.get(i)
					.getName());
			if (i == TYPEID) {
				b.setColor(MobileConfig.currentThemeColorId,
						MobileConfig.currentThemeColorId);
			} else {
				b.setColor(R.color.black, R.color.white);
			}
			// The view id is the tab's index, which the tab click listener uses both to find the
			// previously selected tab and to index mShowData.
			b.setId(i);
			b.setOnClickListener(listener);
			layout.addView(b);
		}
	}

	/**
	 * Tab click handler. When a different tab is clicked, it recolours the old and new tabs,
	 * stores the new index in TYPEID and swaps the adapter's items for that tab's list. Clicking
	 * the selected tab changes nothing.
	 */
	OnClickListener listener = new OnClickListener() {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (TYPEID >= 0 && layout != null) {
				BaseLineTextView b = (BaseLineTextView) layout
						.findViewById(TYPEID);
				System.err.println("----------b.id, typeid, id:" + b.getId()
						+ "  " + TYPEID + "  " + id);
				if (id != TYPEID) {
					b.setColor(R.color.black, R.color.white);
					BaseLineTextView n = (BaseLineTextView) layout
							.findViewById(id);
					n.setColor(MobileConfig.currentThemeColorId,
							MobileConfig.currentThemeColorId);
					TYPEID = id;
					// The adapter may not exist yet if no search has completed, so one is created
					// with an empty list before items are set.
					if (mAdapter == null) {
						mAdapter = new MyAdapter(getActivity(),
								new ArrayList<SearchProgItem>());
					}
					mAdapter.setItems(mShowData.get(TYPEID).getLists());
					mListView.setAdapter(mAdapter);
					mListView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Runs the search on every resume, so the results and tabs are rebuilt each time the fragment
	 * comes back to the foreground.
	 */
	@Override
	public void onResume() {
		Log.i(TAG, "-------------onResume");
		super.onResume();
		getData(keyword);
	}

	/**
	 * Posts one search request for the keyword and handles the response on a callback. Nothing is
	 * requested when the keyword is null or empty, and in that case the loading animation is left
	 * showing.
	 */
	public void getData(String keyword) {
		System.err.println("----------keyword:" + keyword);
		if (!TextUtils.isEmpty(keyword)) {
			String url = MobileConfig.SERVER_SLAVE + "search/search_by_keyword";
			// The keyword is sent as typed when it is CJK text, with matchingtype "2". Otherwise
			// it is lower-cased and sent with matchingtype "1". For example, "ABC" is sent as
			// "abc" with matchingtype "1".
			boolean isCJK = Utils.isCJK(keyword);

			RequestParams params = new RequestParams();
			params.put("label", "0");
			params.put("accesstoken", MobileConfig.access_token);
			params.put("keyword", isCJK ? keyword : keyword.toLowerCase());
			// A single page of up to 200 hits is requested; no further pages are fetched.
			params.put("pageidx", "1");
			params.put("pagenum", "200");
			params.put("matchingtype", isCJK ? "2" : "1");
			params.put("sdsize", "246x138");
			params.put("hdsize", "246x138");
			params.put("vodsize", "246x138|160x200");
			params.put("appsize", "246x138");
			params.put("chnlsize", "90x90|246x138");
			params.put("musicsize", "246x138");
			params.put("livesize", "246x138");

			// ForceUpdate is passed as the cache callback mode, and the callback receives null
			// content when there is no body to parse.
			JSONApiHelper.callJSONAPI(MobileApplication.sApp,
					CallbackType.ForceUpdate, url, params,
					new StringResponseListener() {
						@Override
						public void onResponse(String content) {
							if (content != null) {
								Gson gson = new GsonBuilder().create();
								SearchListObject response = gson.fromJson(
										content, SearchListObject.class);
								List<SearchProgItem> searchList = new ArrayList<SearchProgItem>();
								if (response != null && response.getList() != null
										&& response.getList().size() > 0) {
									for (SearchProgItem item : response
											.getList()) {
										// Hits of type 3 are dropped, so they never reach the tabs
										// or the counts.
										if (item.getType() != 3) {
											searchList.add(item);
										}
									}
								}
								gifView.setHide();
								// An empty filtered list, including a response with no list at
								// all, shows the no-data image and posts a search action with "0".
								if (searchList.size() <= 0) {
									UserActionPoster.getInstance(getActivity())
											.postSearchAction(keyword, "0", "");
									nodata.setVisibility(View.VISIBLE);
								} else {
									nodata.setVisibility(View.GONE);
									getType(searchList);
								}

							} else {
								// With null content the loader is hidden but the no-data image
								// stays hidden, so the screen is left blank rather than showing
								// "no results".
								gifView.setHide();
								nodata.setVisibility(View.GONE);
							}

						}
					});

		}
	}

	/**
	 * Groups the filtered hits into tabs. First it puts a "全部" tab holding all hits at mShowData
	 * index 0. Then it resets every ALL_RESULT_TYPE entry and adds each hit to the entry whose
	 * content type matches. Finally it appends the non-empty entries as further tabs. For example,
	 * 5 hits, 3 with the "电影" content type and 2 with the "电视剧" content type, give three tabs: 全部
	 * (5), then the two categories in ALL_RESULT_TYPE order.
	 */
	public void getType(List<SearchProgItem> list) {
		mShowData.clear();
		mShowData.add(new SearchResult(ALL_RESULT_TYPE.get(0).name,
				ALL_RESULT_TYPE.get(0).content_type, list.size(), list));
		// Clears the counts and lists left over from the previous search, because ALL_RESULT_TYPE
		// is reused across onResume calls.
		for (SearchResult item : ALL_RESULT_TYPE) {
			item.count = 0;
			item.lists.clear();
		}
		ALL_RESULT_TYPE.get(0).setLists(list);

		for (int i = 0; i < list.size(); i++) {
			SearchProgItem item = list.get(i);
			// contentTypes is parallel to ALL_RESULT_TYPE, so this index selects the matching
			// entry. A hit whose content type is not in the table is counted only in the "全部" tab.
			int order = contentTypes.indexOf(item.getContent_type());
			if (-1 != order) {
				ALL_RESULT_TYPE.get(order).countPlus();
				ALL_RESULT_TYPE.get(order).lists.add(item);
			}
		}
		// Only entries with at least one hit become tabs, so the tab indices depend on which
		// categories matched this search.
		for (SearchResult data : ALL_RESULT_TYPE) {
			if (data.count > 0) {
				mShowData.add(data);
				String name = data.getName();
				System.err.println("-----------aaa name size:" + name + "  "
						+ data.getContent_type() + "  " + data.count);

				// Also records the tab's content type in types1 or types2, which getView uses
				// later to choose the row layout.
				if (filters.contains(name)) {
					types1.add(data.getContent_type());
				} else {
					types2.add(data.getContent_type());
				}

				// Matches on the tab's display name to learn the server content type used for
				// channels, movies, series and variety. The matching rows then get their special
				// handling in getView.
				if (name.equals("频道")) {
					channel_content_type = data.getContent_type();
				} else if (name.equals("电影")) {
					movie_content_type = data.getContent_type();
				} else if (name.equals("电视剧")) {
					series_content_type = data.getContent_type();
				} else if (name.equals("综艺")) {
					entertainment_content_type = data.getContent_type();
				}
			}
		}

		if (null != mShowData && mShowData.size() > 0) {
			// Keeps the previously selected tab only while it still exists. For example, TYPEID 3
			// with only 2 tabs falls back to 0.
			if (TYPEID >= mShowData.size()) {
				TYPEID = 0;
			}
			initUI(layout, mShowData);
			if (mAdapter == null) {
				mAdapter = new MyAdapter(getActivity(),
						new ArrayList<SearchProgItem>());
			}
			mAdapter.setItems(mShowData.get(TYPEID).getLists());
			mListView.setAdapter(mAdapter);
			mListView.setVisibility(View.VISIBLE);
			icon_filter.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Fetches up to 300 episodes of the series, then the details of the first episode, and opens
	 * SearchDataPopWindow below the emptyView with that video's rate list. downloadType is passed
	 * through unchanged; callers here use 4, 5 or 8.
	 */
	public void showPopWindow(final String id, final int downloadType) {

		APIManager.getInstance().getSeriesInfo(id, 1, 300,
				new StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (null != content) {
							Gson gson = new GsonBuilder().create();
							final SeriesInfoListObject obj = gson.fromJson(
									content, SeriesInfoListObject.class);

							// The second request is made only when the first episode has a video
							// id. Otherwise nothing is shown and no toast appears.
							if (null != obj
									&& null != obj.getVideo_list()
									&& obj.getVideo_list().size() > 0
									&& null != obj.getVideo_list().get(0)
											.getVideo_id()) {
								APIManager.getInstance().getVideoInfo(
										obj.getVideo_list().get(0)
												.getVideo_id(),
										new StringResponseListener() {

											@Override
											public void onResponse(
													String content) {
												System.err
														.println("------media/video/get_info:"
																+ content);
												if (null != content) {
													Gson gson = new GsonBuilder()
															.create();
													final VideoDetail videoDetail = gson
															.fromJson(
																	content,
																	VideoDetail.class);
													// The popup receives both the episode list obj and
													// the series id, along with the rates of the first
													// episode only.
													SearchDataPopWindow window = new SearchDataPopWindow(
															getActivity(),
															videoDetail
																	.getRate_list(),
															"normal",
															downloadType, obj,
															id);
													window.showAsDropDown(getActivity().findViewById(
															R.id.emptyView));
												} else {
													ToastUtils.toastShow(
															getActivity(),
															"获取下载列表失败");
												}
											}
										});
							}
						} else {
							ToastUtils.toastShow(getActivity(), "获取剧集失败");
						}
					}
				});

	}

	/**
	 * Callback used by getSeriesInfo to hand a series' episode list to the row that asked for it.
	 */
	public interface OnResponseListener {
		public void onResponse(List<SeriesInfoListObject.SeriesInfoListItem> videoList);
	}

	/**
	 * List adapter for the selected tab's hits. It inflates one of two row layouts and wires the
	 * clicks through MyViewHolder.
	 */
	private class MyAdapter extends ArrayAdapter<SearchProgItem> {
		/**
		 * Copy of the current items, kept so the type-5 click branch can build a playlist from
		 * every music hit in the tab.
		 */
		List<SearchProgItem> list = new ArrayList<SearchProgItem>();

		public MyAdapter(Context context, List<SearchProgItem> objects) {
			super(context, 0, objects);
			list.clear();

			list = objects;
		}

		/**
		 * Replaces the displayed items and refreshes the list, then copies the same items into
		 * list.
		 */
		public void setItems(List<SearchProgItem> list) {
			clear();
			addAll(list);
			notifyDataSetChanged();
			this.list.clear();
			this.list.addAll(list);
		}

		/**
		 * Holds the views of one row and handles clicks on its poster, right panel, episode
		 * entries, download button and play button. The action is chosen from the view id and from
		 * the space-separated string in the clicked view's tag.
		 */
		private class MyViewHolder implements OnClickListener {
			private String series_id;
			private TextView name;
			private LinearLayout download_layout, broadcast_layout,
					series_list;
			private ImageView poster, hot_img;

			private TextView desc, director, actor, source, source_left,
					source_right;
			private RelativeLayout image_layout, right_layout;
			private ProgressBar progressBar;
			private TextView series_info;
			private TextView icon_download, icon_broadcast;
			private MyHomeExpandGridView series_gridView;
			private TextView series_1, series_2, series_more;
			private View top_space;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.series_1:
				case R.id.series_2:
					if (null != v.getTag()) {
						// The tag is "series_id video_id", as set in setFitLayout, so split index
						// 0 is the series and index 1 is the episode to play.
						String s = (String) v.getTag();
						String series_id = s.split(" ")[0];
						String video_id = s.split(" ")[1];

						Intent i = new Intent(getActivity(),
								VideoView_Movie.class);
						i.putExtra("type", 98);
						i.putExtra("vodid", video_id);
						i.putExtra("series_id", series_id);
						i.putExtra("action_param", 14);
						startActivity(i);
					}

					break;
				case R.id.series_more:

					if (null != v.getTag()) {
						String series_id = (String) v.getTag();
						// series_more carries only the series id and opens the download popup with
						// type 5.
						showPopWindow(series_id, 5);
					}

					break;
				// The poster and right-panel tag is "id type". For types 8, 7, 9, 1 and 5 the id
				// is the item id, and for other types it is the series id (see getView). The type
				// decides which screen opens.
				case R.id.right_layout:
				case R.id.poster:
					if (null != v.getTag()) {
						String s = (String) v.getTag();
						String id = s.split(" ")[0];
						String type = s.split(" ")[1];
						Intent i;
						System.err.println("----------liangzhi:" + s);
						// Type 7 needs two more requests before anything starts: the list's first
						// track and then its details. The player opens only when both requests
						// succeed, and the branch returns early instead of reaching the shared
						// startActivity below.
						if (type.equals("7")) {
							APIManager.getInstance().getMusicList(id, 1, 100,
									new StringResponseListener() {
										@Override
										public void onResponse(String content) {
											if (content != null) {
												Gson gson = new Gson();
												MusicListObject obj = gson
														.fromJson(
																content,
																MusicListObject.class);
												// Takes the first track's id. An empty track list
												// leaves musicid null, and the following checks then
												// skip the details request.
												final String musicid = obj.musicList
														.size() > 0 ? obj.musicList
														.get(0).music_id : null;
												if (obj.musicList
																.size() > 0) {
													if (!TextUtils
															.isEmpty(musicid)) {
														APIManager
																.getInstance()
																.getMusicInfo(
																		musicid,
																		new StringResponseListener() {

																			@Override
																			public void onResponse(
																					String content) {
																				if (null != content) {
																					Gson gson = new GsonBuilder()
																							.create();
																					MusicDetail detail = gson
																							.fromJson(
																									content,
																									MusicDetail.class);
																					if (null != detail) {
																						List<MusicPlayItem> musicLists = new ArrayList<MusicPlayItem>();
																						musicLists
																								.add(new MusicPlayItem(
																										detail,
																										musicid));
																						// The player is given a one-track playlist built
																						// from the fetched details, and is then opened on
																						// that track id.
																						MusicPlayerManager
																								.getInstance()
																								.setMusicList(
																										musicLists);

																						Intent i = new Intent(
																								getActivity(),
																								MusicPlayerActivity.class);
																						i.putExtra(
																								"musicid",
																								musicid);
																						startActivity(i);
																					}
																				}
																			}
																		});
													}
												}
											}
										}
									});
							return;
						} else if (type.equals("8")) {
							i = new Intent(getActivity(), ReadNewsActivity.class);
							i.putExtra("news_id", id);
						} else if (type.equals("9")) {
							i = new Intent(getActivity(),
									MonitorPlayActivity.class);
							i.putExtra("channelid", id);
						} else if (type.equals("1")) {
							i = new Intent(getActivity(), VideoView_TV.class);
							i.putExtra("channelid", id);
							i.putExtra("type", 1);
						} else if (type.equals("4")) {
							i = new Intent(getActivity(), VideoView_Movie.class);
							i.putExtra("series_id", id);
							i.putExtra("type", 3);
						} else if (type.equals("5")) {
							// Type 5 builds a playlist from every type-5 hit in the current tab,
							// in list order, and opens the player on the clicked one. For example,
							// a tab with 3 music hits queues all 3.
							List<MusicPlayItem> musicLists = new ArrayList<MusicPlayItem>();
							ArrayList<SearchProgItem> list = (ArrayList<SearchProgItem>) mAdapter.list;
							for (int j = 0; j < list.size(); j++) {
								SearchProgItem programitem = list.get(j);
								if (programitem.getType() == 5) {
									MusicPlayItem item = new MusicPlayItem(
											programitem);
									musicLists.add(item);
								}
							}
							MusicPlayerManager.getInstance().setMusicList(
									musicLists);

							i = new Intent(getActivity(),
									MusicPlayerActivity.class);
							i.putExtra("musicid", id);
						} else {
							i = new Intent(getActivity(), VideoView_Movie.class);
							i.putExtra("type", 98);
							i.putExtra("series_id", id);
						}
						// Types 2 and 4 are also marked with action_param 14 before the activity
						// starts.
						if (type.equals("2") || type.equals("4")) {
							i.putExtra("action_param", 14);// 查看剧集时
						}
						startActivity(i);

					}
					break;
				case R.id.download_layout:
					// Downloading requires a login. When islogin is below 1 the alert is shown and
					// the tag is not read.
					if (MobileConfig.islogin < 1) {
						showAlert();
					} else if (null != v.getTag()) {
						String s = (String) v.getTag();
						String series_id = s.split(" ")[0];
						// The download tag is "series_id code". Code "2" comes from the grid
						// layout in setFitLayout (and from movie rows of type 2) and opens the
						// popup with type 4. Any other code, such as the 8 from the list layout,
						// opens it with type 8.
						if (s.split(" ")[1].equals("2")) {
							showPopWindow(series_id, 4);
						} else {
							showPopWindow(series_id, 8);
						}
					}
					break;
				// The play button's tag is just the series id, set for movie rows in getView.
				case R.id.broadcast_layout:
					if (null != v.getTag()) {
						String series_id = (String) v.getTag();
						Intent i = new Intent(getActivity(),
								VideoView_Movie.class);
						i.putExtra("type", 98);
						i.putExtra("series_id", series_id);
						i.putExtra("action_param", 14);
						startActivity(i);
					}
					break;
				default:
					break;
				}

			}
		}

		/**
		 * Fills a series or variety row with its episodes once getSeriesInfo returns. The choice
		 * of layout depends on the length of the first episode's series_idx. An index exactly 8
		 * characters long gives a list of up to two named episodes plus a "more" button. A shorter
		 * index gives a grid of episode numbers. A longer one leaves the row unchanged.
		 */
		public void setFitLayout(MyViewHolder holder,
				List<SeriesInfoListObject.SeriesInfoListItem> videoList,
				String series_id) {
			if (videoList != null && videoList.size() != 0) {
				if (videoList.get(0).getSeries_idx().length() == 8) {
					holder.series_gridView.setVisibility(View.GONE);
					holder.series_list.setVisibility(View.VISIBLE);
					holder.series_1.setText(videoList.get(0).getShowEvent_idx()
							+ " " + videoList.get(0).getVideo_name());
					holder.series_1.setVisibility(View.VISIBLE);
					holder.series_1.setTag(series_id + " "
							+ videoList.get(0).getVideo_id());
					holder.series_1.setOnClickListener(holder);

					// The second entry is shown only when a second episode exists; with one
					// episode it is hidden.
					if (videoList.size() >= 2) {
						holder.series_2.setText(videoList.get(1)
								.getShowEvent_idx()
								+ " "
								+ videoList.get(1).getVideo_name());
						holder.series_2.setVisibility(View.VISIBLE);
						holder.series_2.setTag(series_id + " "
								+ videoList.get(1).getVideo_id());
						holder.series_2.setOnClickListener(holder);
					} else {
						holder.series_2.setVisibility(View.GONE);
					}

					// "More" appears only from three episodes upward and opens the download popup
					// for the whole series.
					if (videoList.size() >= 3) {
						holder.series_more.setVisibility(View.VISIBLE);
						holder.series_more.setTag(series_id);
						holder.series_more.setOnClickListener(holder);
					} else {
						holder.series_more.setVisibility(View.GONE);
					}

					// Code 8 here makes the download click open the popup with type 8.
					holder.download_layout.setTag(series_id
							+ " "
							+ 8);
					holder.download_layout.setOnClickListener(holder);
				} else if (videoList.get(0).getSeries_idx().length() < 8) {
					holder.series_gridView.setVisibility(View.VISIBLE);
					holder.series_list.setVisibility(View.GONE);
					// Long runs are shortened to 10 grid cells: the first 4 episodes, a null cell
					// drawn as "…", then the last 5. For example, with 20 episodes the cells are
					// indices 0 to 3, null and 15 to 19. With 10 or fewer episodes every one is
					// shown.
					if (videoList.size() > 10) {
						List<SeriesInfoListObject.SeriesInfoListItem> tempList = new ArrayList<SeriesInfoListObject.SeriesInfoListItem>();
						tempList.addAll(videoList.subList(0, 4));
						tempList.add(null);
						tempList.addAll(videoList.subList(
								videoList.size() - 5, videoList.size()));

						holder.series_gridView.setAdapter(new MyGridViewAdapter(
								getActivity(), tempList, series_id));
					} else {
						holder.series_gridView.setAdapter(new MyGridViewAdapter(
								getActivity(), videoList, series_id));
					}

					// Code 2 here makes the download click open the popup with type 4.
					holder.download_layout
							.setTag(series_id
									+ " "
									+ 2);
					holder.download_layout.setOnClickListener(holder);
				}
			}
		}

		/**
		 * Inflates a fresh row for every position and ignores convertView. It binds the poster,
		 * name and description, then adds category-specific controls. For series and variety rows
		 * it starts an asynchronous episode request whose result fills the row later.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SearchProgItem item = getItem(position);
			View view;
			// A new holder is made for each row, and it serves as the click listener of that row's
			// views.
			final MyViewHolder holder = new MyViewHolder();
			System.err.println("------------aaa name isContains:"
					+ item.getName()
					+ "  "
					+ types1.contains((Integer) item.getContent_type()));
			// Content types in types1 use the poster layout and the rest use the wide layout; some
			// views may be absent from one of the two layouts.
			if (types1.contains(item.getContent_type())) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_search_result, parent, false);
			} else {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_search_result2, parent, false);
			}

			holder.series_id = item.getSeries_id();
			System.err.println("------------aaa series_id:"
					+ item.getSeries_id());

			holder.top_space = view.findViewById(R.id.top_space);
			holder.image_layout = (RelativeLayout) view
					.findViewById(R.id.image_layout);
			holder.right_layout = (RelativeLayout) view
					.findViewById(R.id.right_layout);

			holder.hot_img = (ImageView) view.findViewById(R.id.hot_img);
			holder.poster = (ImageView) view.findViewById(R.id.poster);
			holder.series_info = (TextView) view
					.findViewById(R.id.series_info);
			holder.name = (TextView) view.findViewById(R.id.name);

			holder.desc = (TextView) view.findViewById(R.id.desc);

			holder.director = (TextView) view.findViewById(R.id.director);
			holder.actor = (TextView) view.findViewById(R.id.actor);
			holder.source = (TextView) view.findViewById(R.id.source);

			holder.source_left = (TextView) view.findViewById(R.id.source_left);
			holder.source_right = (TextView) view
					.findViewById(R.id.source_right);

			holder.icon_download = (TextView) view
					.findViewById(R.id.icon_download);
			holder.icon_broadcast = (TextView) view
					.findViewById(R.id.icon_broadcast);
			holder.broadcast_layout = (LinearLayout) view
					.findViewById(R.id.broadcast_layout);
			holder.download_layout = (LinearLayout) view
					.findViewById(R.id.download_layout);

			holder.series_gridView = (MyHomeExpandGridView) view
					.findViewById(R.id.series_gridView);

			holder.series_list = (LinearLayout) view
					.findViewById(R.id.series_list);
			holder.series_1 = (TextView) view.findViewById(R.id.series_1);
			holder.series_2 = (TextView) view.findViewById(R.id.series_2);
			holder.series_more = (TextView) view.findViewById(R.id.series_more);

			holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);

			view.setTag(holder);

			// Hides the top spacer on the first row only, so the list starts flush.
			if (position == 0) {
				holder.top_space.setVisibility(View.GONE);
			} else {
				holder.top_space.setVisibility(View.VISIBLE);
			}

			if (holder.poster != null) {
				// Item types 8, 7, 9, 1 and 5 are opened by their own id and every other type by
				// its series id. The type is appended after a space so the click handler can split
				// the two parts.
				if ((item.getType() == 8 || item.getType() == 7
						|| item.getType() == 9 || item.getType() == 1 || item
						.getType() == 5)) {
					holder.right_layout.setTag(item.getId() + " "
							+ item.getType());
					holder.poster.setTag(item.getId() + " " + item.getType());
				} else {
					holder.poster.setTag(item.getSeries_id() + " "
							+ item.getType());
					holder.right_layout.setTag(item.getSeries_id() + " "
							+ item.getType());
				}
				System.err.println("-------------aaa tagsssss:"
						+ item.getName() + "  " + holder.poster.getTag());
				holder.right_layout.setOnClickListener(holder);
				holder.poster.setOnClickListener(holder);
			}
			// Channel rows use the real-time poster. Other rows request 160x200 for types1
			// categories and 246x138 otherwise, matching the sizes asked for in getData. A missing
			// URL hides the poster, except for channels, where the image is simply not loaded.
			if (item.getContent_type() == channel_content_type) {
				String url = item.getPoster_list().getRealtimePostUrl();
				if (!TextUtils.isEmpty(url))
					SharedImageFetcher.getSharedFetcher(getActivity())
							.loadImage(Utils.replaceDomain(url), holder.poster);
			} else {

				if (types1.contains(item.getContent_type())) {
					String url = item.getPoster_list().getFitPostUrl("160x200");
					if (!TextUtils.isEmpty(url))
						SharedImageFetcher.getSharedFetcher(getActivity())
								.loadImage(Utils.replaceDomain(url),
										holder.poster);
					else {
						holder.poster.setVisibility(View.GONE);
					}
				} else {
					String url = item.getPoster_list().getFitPostUrl("246x138");
					if (!TextUtils.isEmpty(url))
						SharedImageFetcher.getSharedFetcher(getActivity())
								.loadImage(Utils.replaceDomain(url),
										holder.poster);
					else {
						holder.poster.setVisibility(View.GONE);
					}
				}

			}

			holder.name.setText(getColorName(item.getName()));

			// For types1 rows the description joins year, category name, country and language with
			// "▪", skipping empty parts. For example, year "2010", category "电影", no country and
			// language "L" give "2010▪电影▪L".
			String desc = "";
			if (types1.contains(item.getContent_type())) {

				boolean empty = true;
				if (!TextUtils.isEmpty(item.getYear())) {
					desc = item.getYear();
					empty = false;
				}

				// The category name comes from the first shown tab with the item's content type;
				// the "全部" tab at index 0 never matches a real category's type.
				for (SearchResult sr : mShowData) {
					if (sr.getContent_type() == item.getContent_type()) {
						desc += (empty ? sr.getName() : "▪" + sr.getName());
						empty = false;
						break;
					}
				}

				if (!TextUtils.isEmpty(item.getCountry())) {
					desc += (empty ? item.getCountry() : "▪"
							+ item.getCountry());
					empty = false;
				}

				if (!TextUtils.isEmpty(item.getLanguage())) {
					desc += (empty ? item.getLanguage() : "▪"
							+ item.getLanguage());
				}

				holder.desc.setText(desc);

				if (!TextUtils.isEmpty(item.getDirector())) {
					holder.director.setText("导演： " + item.getDirector());
				} else {
					holder.director.setText("导演： 无");
				}

				if (!TextUtils.isEmpty(item.getActors())) {
					holder.actor.setText("主演： " + item.getActors());
				} else {
					holder.actor.setText("主演： 无");
				}

				if (!TextUtils.isEmpty(item.getSource())) {
					holder.source.setText(IconUtils.getInstance().getIcon(
							item.getSource()));
					Icon.applyTypeface(holder.source);
				} else {
					holder.source.setText("无");
				}

				Icon.applyTypeface(holder.icon_download);
				Icon.applyTypeface(holder.icon_broadcast);
			} else {
				holder.desc.setText(item.getDesc());
			}

			// Series and variety rows show the download button and load episodes asynchronously.
			// Movie rows show both buttons with no episode area. Other rows only set the source
			// icon.
			if (series_content_type == item.getContent_type()) {
				holder.download_layout.setVisibility(View.VISIBLE);
				holder.broadcast_layout.setVisibility(View.GONE);
				// The callback captures this row's holder, so the episode views are filled on that
				// row when the response arrives. getSeriesInfo calls it only with a non-empty
				// list, which means the null or empty branch does not run from there.
				getSeriesInfo(item.getSeries_id(), responseListener = new OnResponseListener() {

					@Override
					public void onResponse(
							List<SeriesInfoListItem> videoList) {
						if (videoList == null || videoList.size() == 0) {
							return;
						} else {
							setFitLayout(holder, videoList, item.getSeries_id());
						}
					}
				});
			} else if (entertainment_content_type == item.getContent_type()) {
				holder.download_layout.setVisibility(View.VISIBLE);
				holder.broadcast_layout.setVisibility(View.GONE);
				getSeriesInfo(item.getSeries_id(), responseListener = new OnResponseListener() {

					@Override
					public void onResponse(
							List<SeriesInfoListItem> videoList) {
						if (videoList == null || videoList.size() == 0) {
							holder.series_list.setVisibility(View.GONE);
						} else {
							setFitLayout(holder, videoList, item.getSeries_id());
						}
					}
				});
			} else if (movie_content_type == item.getContent_type()) {
				holder.broadcast_layout.setVisibility(View.VISIBLE);
				holder.download_layout.setVisibility(View.VISIBLE);
				holder.series_gridView.setVisibility(View.GONE);
				holder.series_list.setVisibility(View.GONE);

				// The movie download tag is "series_id type". A type of "2" opens the popup with
				// download type 4, and any other type opens it with 8.
				holder.download_layout.setTag(item.getSeries_id() + " "
						+ item.getType());
				holder.download_layout.setOnClickListener(holder);

				holder.broadcast_layout.setTag(item.getSeries_id());
				holder.broadcast_layout.setOnClickListener(holder);

			} else {
				if (!TextUtils.isEmpty(item.getSource())) {
					System.err.println("-----------aaa source:"
							+ item.getSource());
					holder.source_right.setText(IconUtils.getInstance().getIcon(
							item.getSource()));
					Icon.applyTypeface(holder.source_right);
				} else {
					holder.source_right.setText("无");
				}
			}

			// Type 1 rows show the programme progress bar instead of sources, and the name of the
			// first pf_info entry, or a fixed text when that list is empty.
			if (item.getType() == 1) {
				holder.source_left.setVisibility(View.GONE);
				holder.source_right.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(getProgress(item));
				if (item.getPf_info().size() > 0) {
					holder.desc.setText(item.getPf_info().get(0).getName());
				} else {
					holder.desc.setText("暂无节目信息");
				}
			}
			// The series info text is set for types 2 and 4, but the view is hidden in both cases.
			if (item.getType() == 2) {
				holder.series_info.setText(getShowDes(item));
				holder.series_info.setVisibility(View.GONE);
			}

			if (item.getType() == 4) {
				holder.series_info.setText(String.format(getResources()
						.getString(R.string.update_to_latest),
						item.getShowCurrent_idx()));
				holder.series_info.setVisibility(View.GONE);
			}

			if (item.getType() == 9) {
				holder.source_left.setVisibility(View.GONE);
				holder.source_right.setVisibility(View.GONE);

			}

			// All three source views are hidden at the end for every row, whatever text was set
			// above. Each is checked for null because the two row layouts may not contain all of
			// them.
			if (null != holder.source) {
				holder.source.setVisibility(View.GONE);
			}
			if (null != holder.source_left) {
				holder.source_left.setVisibility(View.GONE);
			}
			if (null != holder.source_right) {
				holder.source_right.setVisibility(View.GONE);
			}

			return view;
		}

		/**
		 * Builds HTML in which each occurrence of the keyword in name is orange and every other
		 * character is black. Example with keyword "ab" and name "xabc": at i=0 "xa" does not
		 * match, so "x" is added in black. At i=1 "ab" matches and is added in orange, and i jumps
		 * to 2. At i=2 the end check adds the rest, "c", in black and stops. A name shorter than
		 * the keyword, or an empty keyword, is shown all black.
		 */
		private CharSequence getColorName(String name) {
			String c = "";
			if (!TextUtils.isEmpty(keyword) && name.length() >= keyword.length()) {
				// The loop runs over every start position where a keyword-length window fits; the
				// last such position is name.length() - keyword.length().
				for (int i = 0; i < name.length() - keyword.length() + 1; i++) {

					String s = name.subSequence(i, keyword.length() + i)
							.toString();
					if (s.equals(keyword) || isMatch(keyword, s)) {
						c += "<font  color='" + "#F28300" + "'>" + s.toString()
								+ "</font>";
						// Skips past the matched window so its characters are not added again; the
						// loop's i++ supplies the final step.
						i += keyword.length() - 1;
					} else {
						c += "<font  color='"
								+ "#000000"
								+ "'>"
								+ name.substring(i, i + 1)
								+ "</font>";
					}
					// Once i reaches the last window start, the characters after i are added in
					// black and the loop ends. When the final window matched, the remainder is
					// empty.
					if (i >= name.length() - keyword.length()) {
						c += "<font  color='"
								+ "#000000"
								+ "'>"
								+ name.substring(i + 1, name.length())
								+ "</font>";
						break;
					}
				}
				return Html.fromHtml(c);
			} else {
				return Html.fromHtml("<font  color='" + "#000000" + "'>"
						+ name + "</font>");
			}
		}

		/**
		 * The first comparison makes the match ignore letter case: "AB" and "ab" both upper-case
		 * to "AB".
		 */
		public boolean isMatch(String k, String s) {

			return s.toUpperCase().equals(k.toUpperCase())
					|| s.toLowerCase().equals(k.toUpperCase());
		}

		public String getShowDes(SearchProgItem currentElement) {
			String showDes = "";
			return showDes;
		}

		/**
		 * Percent of the current programme already elapsed: (now - start) * 100 / (end - start),
		 * using the first pf_info entry. For example, start 1000, end 4600 and now 2800 give
		 * 1800*100/3600 = 50. With no entries the result is 0.
		 */
		public int getProgress(SearchProgItem item) {
			int result;
			if (item.getPf_info() == null || item.getPf_info().size() == 0) {
				result = 0;
			} else {
				long duration = Long.valueOf(item.getPf_info().get(0)
						.getEnd_time())
						- Long.valueOf(item.getPf_info().get(0)
								.getStart_time());
				result = (int) ((TimeHelper.getUTCtime() - Long
						.valueOf(item.getPf_info().get(0).getStart_time()))
						* 100 / duration);
			}
			return result;
		}
	}

	/**
	 * Requests up to 500 episodes of the series and passes the parsed list to listener. The
	 * listener is called only when the response is non-null and has at least one episode;
	 * otherwise nothing is called.
	 */
	public void getSeriesInfo(String series_id, final OnResponseListener listener) {
		APIManager.getInstance().getSeriesInfo(series_id, 1, 500,
				new StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (null != content) {

							System.out.println("getdata: " + content);
							Gson gson = new GsonBuilder().create();
							SeriesInfoListObject movieSeriresData = null;
							movieSeriresData = gson.fromJson(content,
									SeriesInfoListObject.class);
							List<SeriesInfoListItem> videoList = movieSeriresData
									.getVideo_list();

							if (videoList != null && videoList.size() > 0) {
								listener.onResponse(videoList);
							}
						}
					}
				});
	}

	/**
	 * Grid adapter for the shortened episode numbers. A null item is a gap marker and is drawn as
	 * "…".
	 */
	private class MyGridViewAdapter extends
			ArrayAdapter<SeriesInfoListItem> {

		private String series_id;

		public MyGridViewAdapter(Context context,
				List<SeriesInfoListItem> list, String series_id) {
			super(context, 0, list);
			this.series_id = series_id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new cell on every call instead of reusing convertView.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.search_series_item2, parent, false);
			TextView series_idx = (TextView) view
					.findViewById(R.id.series_idx);
			SeriesInfoListItem item = getItem(position);
			if (item != null) {
				series_idx.setText(item.getSeries_idx());
			} else {
				series_idx.setText("…");
			}
			// The item is stored in the tag so the click handler can read it back. A null tag
			// means the "…" cell.
			view.setTag(item);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SeriesInfoListItem item = (SeriesInfoListItem) v.getTag();
					Intent i = new Intent(getActivity(), VideoView_Movie.class);
					i.putExtra("type", 98);
					i.putExtra("series_id", series_id);
					// Clicking "…" opens the series without a vodid, while any other cell opens
					// its own episode.
					if (item != null) {
						i.putExtra("vodid", item.getVideo_id());
					}
					startActivity(i);
				}
			});
			return view;
		}
	}

	/**
	 * Builds ALL_RESULT_TYPE and contentTypes as parallel lists, so
	 * contentTypes.indexOf(content_type) gives the matching SearchResult index. Index 0 is always
	 * the "全部" entry with content type -100. When the root has no children, both hold only that
	 * entry.
	 */
	public void iniTypeData() {
		TypeChildren parent = null;
		parent = MobileApplication.sApp.root;
		ALL_RESULT_TYPE = new ArrayList<SearchResult>();
		ALL_RESULT_TYPE.add(new SearchResult("全部", -100, 0,
				new ArrayList<SearchProgItem>()));
		contentTypes.add(-100);
		if (parent != null && parent.getChildren().size() > 0) {
			for (TypeChildren item : parent.getChildren()) {
				SearchResult type = new SearchResult(item.getName(), item
						.getProgram_property().getContent_type(), 0,
						new ArrayList<SearchProgItem>());
				ALL_RESULT_TYPE.add(type);
				contentTypes.add(item.getProgram_property().getContent_type());
			}
		}
	}
}

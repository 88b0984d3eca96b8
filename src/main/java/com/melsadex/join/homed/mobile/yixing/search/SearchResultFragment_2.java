/*
 * Shows keyword search results as ViewPager pages: one leading page, then one per child of the
 * application's type root, skipping children whose label position is code1100 or code1314.
 * onCreateView builds the category list and the content-type lookups. It then attaches
 * SearchPagerAdapter, whose pages each hold a pull-to-refresh list. loadPage fetches ten results
 * at a time, keeps the next page index in the list view's my_tag, and appends rows to that page's
 * SearchResultAdapter. Sort and date rows in conditionLayout change sortType or dateFilter and
 * replace the pager adapter, so pages restart from index 1; ResultViewHolder routes row clicks to
 * players, news, camera or subject screens.
 */
package com.melsadex.join.homed.mobile.yixing.search;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;
import cn.melsadex.android.net.http.RequestParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.IconMapper;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.entity.MusicListObject;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.SearchListObject.SearchProgItem;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.entity.SubjectInfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject.MusicPlayItem;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;
import com.melsadex.join.homed.mobile.yixing.VideoView_TV;
import com.melsadex.join.homed.mobile.yixing.carema.MonitorPlayActivity;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerActivity;
import com.melsadex.join.homed.mobile.yixing.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.yixing.widget.ExpandGridWithLine;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultFragment_2 extends BaseFragment {
	/**
	 * Tag for the Log.i call in getSubjectVideoCount's response handler.
	 */
	String logTag = getClass().getSimpleName();

	/**
	 * Replaced in onCreateView by the "keyword" argument, which is null if the bundle lacks it;
	 * the name highlighting in getView checks TextUtils.isEmpty, so null is tolerated there.
	 */
	String keyword = "";

	ViewPager viewPager;

	UnderLinePageIndicator indicator;

	SearchResultAdapter resultAdapter;

	TextView filterIcon;
	LinearLayout filterLayout;
	LinearLayout conditionLayout;
	LinearLayout typeLayout;

	int pendingPage = 0;
	String defaultOrder = "0";

	ArrayList<SearchListObject.SearchProgItem> searchResults = new ArrayList<SearchListObject.SearchProgItem>();
	/**
	 * Sort value sent with every search; it starts at 0, matching the first sort option, and a
	 * click sets it to the parsed value of the chosen option, so it is 0, 4 or 1.
	 */
	Integer sortType = 0;
	
	/**
	 * Null means no limit: the first option in durationOptions and in dateOptions carries a null
	 * value, and selecting it writes null back here.
	 */
	String durationFilter = null;
	String dateFilter = null;

	/**
	 * One selectable filter chip. group names its row and becomes that row's layout id; index is
	 * its place in the row, and the chip's view id is group * 10 + index. filterType picks which
	 * field filterClickListener writes value into.
	 */
	private final class FilterOption {
		String label;
		int group;
		int index;
		String value;
		boolean selected;
		int filterType;

		public FilterOption(String _label, int _group, int _index, int _type, String _value, boolean _selected) {
			label = _label;
			group = _group;
			index = _index;
			filterType = _type;
			value = _value;
			selected = _selected;
		}
	}

	/**
	 * Sort row, group 1; the first option starts selected, which agrees with sortType starting at
	 * 0.
	 */
	ArrayList<FilterOption> sortOptions = new ArrayList<FilterOption>() {
		{
			add(new FilterOption("相关性", 1, 0, 4097, "0", true));
			add(new FilterOption("最新发布", 1, 1, 4097, "4", false));
			add(new FilterOption("最近热播", 1, 2, 4097, "1", false));
		}
	};

	/**
	 * Duration row, group 2; each value is a "from-to" range in seconds built from minutes times
	 * 60, e.g. 10-30 gives "600-1800", and the last gives "3600-" because the -1 == -1 test leaves
	 * the upper bound empty.
	 */
	ArrayList<FilterOption> durationOptions = new ArrayList<FilterOption>() {
		{
			add(new FilterOption("不限", 2, 0, 4098, null, true));
			add(new FilterOption("0-10分钟", 2, 1, 4098, (0 * 60) + "-"
					+ (10 == -1 ? "" : (10 * 60)), false));
			add(new FilterOption("10-30分钟", 2, 2, 4098, (10 * 60) + "-"
					+ (30 == -1 ? "" : (30 * 60)), false));
			add(new FilterOption("30-60分钟", 2, 3, 4098, (30 * 60) + "-"
					+ (60 == -1 ? "" : (60 * 60)), false));
			add(new FilterOption("60分钟以上", 2, 4, 4098, (60 * 60) + "-"
					+ (-1 == -1 ? "" : (-1 * 60)), false));
		}
	};

	/**
	 * Date row, group 3; each value runs from TimeUtil.getDayStartSeconds with a negative day
	 * count to TimeUtil.nowSeconds, and both ends are computed once when this field initialiser
	 * runs, so the upper bound stays fixed for the fragment's life.
	 */
	ArrayList<FilterOption> dateOptions = new ArrayList<FilterOption>() {
		{
			add(new FilterOption("不限", 3, 0, 4099, null, true));
			add(new FilterOption("一天", 3, 1, 4099, TimeUtil.getDayStartSeconds(-1) + "-"
					+ TimeUtil.nowSeconds(), false));
			add(new FilterOption("一周", 3, 2, 4099, TimeUtil.getDayStartSeconds(-7) + "-"
					+ TimeUtil.nowSeconds(), false));
			add(new FilterOption("两周", 3, 3, 4099, TimeUtil.getDayStartSeconds(-14) + "-"
					+ TimeUtil.nowSeconds(), false));
			add(new FilterOption("一个月", 3, 4, 4099, TimeUtil.getDayStartSeconds(-30) + "-"
					+ TimeUtil.nowSeconds(), false));
		}
	};

	/**
	 * Handles a click on any filter chip, reading its FilterOption from the view tag. The row is
	 * found in conditionLayout by the group id that addFilterRow gave it. Changing a choice
	 * updates the matching field, restyles the row and installs a new SearchPagerAdapter, so every
	 * page is rebuilt with an empty list and loads again from index 1.
	 */
	View.OnClickListener filterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FilterOption opt = (FilterOption) v.getTag();
			if (opt == null)
				return;
			LinearLayout layout = (LinearLayout) conditionLayout.findViewById(opt.group);
			// Tapping the chip that is already selected does nothing, which avoids a pointless
			// reload of all pages.
			if (layout != null && !opt.selected) {
				switch (opt.filterType) {
				case 4097:
					sortType = Integer.parseInt(opt.value);
					updateFilterSelection(sortOptions, layout, opt);
					// The indicator must be rebound after each new adapter, or it would keep
					// tracking the replaced one.
					viewPager.setAdapter(new SearchPagerAdapter());
					indicator.setViewPager(viewPager);
					break;
				case 4098:
					durationFilter = opt.value;
					updateFilterSelection(durationOptions, layout, opt);
					viewPager.setAdapter(new SearchPagerAdapter());
					indicator.setViewPager(viewPager);
					break;
				case 4099:
					dateFilter = opt.value;
					updateFilterSelection(dateOptions, layout, opt);
					viewPager.setAdapter(new SearchPagerAdapter());
					indicator.setViewPager(viewPager);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Kept in the same order as categories: -100 for the leading page, then each kept child's
	 * content type.
	 */
	private ArrayList<Integer> contentTypes = new ArrayList<Integer>();
	/**
	 * Content types of children whose name is in videoCategoryNames; rows of these types use the
	 * list_item_searchresult layout, a 160x200 poster and the year/category/country/language line.
	 */
	private ArrayList<Integer> seriesContentTypes = new ArrayList<Integer>();
	private ArrayList<Integer> otherContentTypes = new ArrayList<Integer>();
	/**
	 * Null until onCreateView fills it; SearchPagerAdapter.getCount reads its size, so the pager
	 * must not be attached before that.
	 */
	private ArrayList<CategoryGroup> categories = null;
	private ArrayList<String> videoCategoryNames = new ArrayList<String>() {
		{
			add("电视剧");
			add("综艺");
			add("电影");
		}
	};
	/**
	 * Negative placeholders, each different from the others, kept when onCreateView finds no child
	 * with the matching name; getView compares item content types against them to choose the row's
	 * buttons.
	 */
	private int channelContentType = -1000;
	private int tvSeriesContentType = -1001;
	private int varietyContentType = -1002;
	private int movieContentType = -1003;
	private int startIndex = 1;

	/**
	 * Builds one chip as a TextView that carries the option as its tag and group * 10 + index as
	 * its id, so updateFilterSelection can find it again. Selected chips use the theme colour.
	 * With bg set, the text is wrapped in a 75dp-wide centred LinearLayout and gets a bordered
	 * background, and the wrapper is returned instead of the text.
	 */
	private View createFilterView(FilterOption opt, boolean selected, boolean bg) {
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		new TextView(getActivity());
		TextView text = new TextView(getActivity());
		text.setLayoutParams(params);
		text.setPadding((int) AppConfig.dpToPx(10F), (int) AppConfig.dpToPx(3F), (int) AppConfig.dpToPx(10F), (int) AppConfig.dpToPx(3F));
		text.setText(opt.label);
		text.setTag(opt);
		// E.g. group 3, index 2 gives id 32; this scheme only stays unique while a row has at most
		// ten options.
		text.setId(opt.group * 10 + opt.index);
		text.setTextSize(16);
		text.setTextColor(getResources().getColor(R.color.home_typelist_icon_textcolor));
		if (selected)
			text.setTextColor(getResources().getColor(AppConfig.themeColorRes));
		text.setOnClickListener(filterClickListener);
		if (bg) {
			LinearLayout layout2 = new LinearLayout(getActivity());
			layout2.setLayoutParams(new LinearLayout.LayoutParams((int)AppConfig.dpToPx(75), LinearLayout.LayoutParams.WRAP_CONTENT));
			layout2.addView(text);
			layout2.setGravity(Gravity.CENTER);
			text.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_search_filter));
			// The cast relies on bg_search_filter inflating to a GradientDrawable; the stroke is
			// 1dp in the theme colour.
			GradientDrawable ground = (GradientDrawable) text.getBackground();
			ground.setStroke((int) AppConfig.dpToPx(1), getResources().getColor(AppConfig.themeColorRes));
			return layout2;
		} else {
			return text;
		}
	}

	/**
	 * Adds one horizontally scrolling row of chips to container; null or empty options add
	 * nothing. Only the first chip gets the bordered wrapper, whatever its selected flag.
	 */
	private void addFilterRow(LinearLayout container, ArrayList<FilterOption> options) {
		if (options == null || options.size() == 0)
			return;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		HorizontalScrollView hv = (HorizontalScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_horizontal_view, container, false);
		LinearLayout layout = (LinearLayout) hv.findViewById(R.id.horozontal_layout);
		// filterClickListener finds the row through this id, taken from the first option's group,
		// e.g. 1 for sortOptions.
		layout.setId(options.get(0).group);
		for (int i = 0; i < options.size(); i++) {
			if (i == 0)
				layout.addView(createFilterView(options.get(i), options.get(i).selected, true));
			else
				layout.addView(createFilterView(options.get(i), options.get(i).selected, false));
		}
		container.addView(hv, params);
	}

	// Marks the clicked option as selected and restyles the option texts of its row
	private void updateFilterSelection(ArrayList<FilterOption> options, LinearLayout layout, FilterOption opt) {
		int group = opt.group;
		int index = opt.index;
		for (int i = 0; i < options.size(); i++) {
			// findViewById searches the row's subtree, so the first chip is found even inside its
			// wrapper; e.g. the sort row looks up ids 10, 11 and 12. This relies on each option's
			// index matching its position in options.
			TextView text = (TextView) layout.findViewById(group * 10 + i);
			if (i == index) {
				options.get(i).selected = true;
				text.setBackground(getResources().getDrawable(R.drawable.bg_search_filter));
				text.setTextColor(getResources().getColor(AppConfig.themeColorRes));
				((GradientDrawable) text.getBackground()).setStroke((int) AppConfig.dpToPx(1),
						getResources().getColor(AppConfig.themeColorRes));
			} else {
				options.get(i).selected = false;
				text.setBackground(null);
				text.setTextColor(getResources().getColor(R.color.home_typelist_icon_textcolor));
			}
		}
	}

	/**
	 * The keyword travels in the argument bundle under "keyword" and is read back in onCreateView.
	 */
	public static SearchResultFragment_2 newInstance(String keyword) {
		SearchResultFragment_2 f = new SearchResultFragment_2();
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.frag_search_result, container, false);

		// If the type root is null or has no children, categories stays empty and the pager shows
		// no pages.
		TypeListObject.TypeChildren typeList = MobileApplication.instance.typeRoot;
		categories = new ArrayList<CategoryGroup>();

		if (typeList != null) {
			if (typeList.getChildren() != null && typeList.getChildren().size() > 0) {
				// The leading page searches with id 0 and has content type 0.
				categories.add(new CategoryGroup("全部", 0, 0, new ArrayList<SearchProgItem>()));
				contentTypes.add(-100);

				for (TypeListObject.TypeChildren c : typeList.getChildren()) {
					if (c.getLabelPosition() == AppConfig.code1100 || c.getLabelPosition() == AppConfig.code1314)
						continue;
					String v1 = c.getName();
					CategoryGroup group = new CategoryGroup(c.getName(), c.getId(), c.getContentType(), new ArrayList<SearchProgItem>());
					categories.add(group);
					contentTypes.add(c.getContentType());
					// Content types are matched by child name; if two children share a name, the
					// later one wins.
					if (v1.equals("频道")) {
						channelContentType = c.getContentType();
					}
					if (v1.equals("电影")) {
						movieContentType = c.getContentType();
					}
					if (v1.equals("电视剧")) {
						tvSeriesContentType = c.getContentType();
					}
					if (v1.equals("综艺")) {
						varietyContentType = c.getContentType();
					}
					// Every kept child lands in exactly one of the two lists, decided by
					// videoCategoryNames.
					if (videoCategoryNames.contains(v1)) {
						seriesContentTypes.add(c.getContentType());
					} else {
						otherContentTypes.add(c.getContentType());
					}
				}
			}
		}

		Bundle bundle = getArguments();
		// With a null default, a missing argument leaves keyword null rather than empty.
		keyword = bundle.getString("keyword", null);

		filterLayout = (LinearLayout) v.findViewById(R.id.layout_filter);
		// Both filterLayout and conditionLayout start hidden; the listener below toggles
		// conditionLayout each time filterLayout is clicked.
		filterLayout.setVisibility(View.GONE);
		filterIcon = (TextView) v.findViewById(R.id.icon_filter);
		conditionLayout = (LinearLayout) v.findViewById(R.id.conditionfilter);
		conditionLayout.setVisibility(View.GONE);
		typeLayout = (LinearLayout) v.findViewById(R.id.horizontal_type_layout);
		IconFont.applyToView(filterIcon);
		filterIcon.setVisibility(View.VISIBLE);

		viewPager = (ViewPager) v.findViewById(R.id.viewpager);
		indicator = (UnderLinePageIndicator) v.findViewById(R.id.indicator);
		// categories is already built at this point, so getCount returns its real size.
		viewPager.setAdapter(new SearchPagerAdapter());
		indicator.setViewPager(viewPager);

		filterLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (conditionLayout.getVisibility() == View.GONE)
					conditionLayout.setVisibility(View.VISIBLE);
				else
					conditionLayout.setVisibility(View.GONE);

			}
		});
		// Builds the panel top to bottom: the sort row, a 1dp divider, the date row and a 5dp
		// #EEEEEE spacer.
		if (conditionLayout != null) {
			conditionLayout.setOrientation(LinearLayout.VERTICAL);
			addFilterRow(conditionLayout, sortOptions);
			
			// 添加分隔线
			LinearLayout layout = conditionLayout;
			View line = new View(layout.getContext());
			line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)AppConfig.dpToPx(1F)));
			line.setBackgroundColor(getResources().getColor(R.color.bg_readnews));
			layout.addView(line);
			addFilterRow(conditionLayout, dateOptions);

			View view = new View(getActivity());
			view.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, (int) AppConfig.dpToPx(5)));
			view.setBackgroundColor(Color.parseColor("#EEEEEE"));
			conditionLayout.addView(view);
		}
		return v;
	}

	/**
	 * One page per CategoryGroup, titled by its name for the indicator. Each page view is built
	 * from scratch in instantiateItem and removed in destroyItem, so its list, adapter and page
	 * index start over whenever the page is recreated.
	 */
	private final class SearchPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		/**
		 * Loads the next batch for page pos into its view. The list's my_tag holds the page index
		 * to request. On a response, items of type 3 are dropped, and the rest are appended and
		 * the index advanced; with nothing left, the page shows either the no-data view or a
		 * no-more text. A null response shows a service or network message, chosen by
		 * connectivity.
		 */
		public final void loadPage(final int pos, final View view) {

			final TextView view2 = (TextView) view.findViewById(R.id.text);
			final View loadingProgress = view.findViewById(R.id.loading_progress);
			view2.setText(getResources().getString(R.string.loading_data));
			loadingProgress.setVisibility(View.VISIBLE);
			final PageStateLayout pageState = (PageStateLayout) view.findViewById(R.id.page_state);
			final ListView listView = (ListView) view.findViewById(R.id.listView);
			// Unboxes the page index set to 1 in instantiateItem and on refresh.
			int index = (Integer) listView.getTag(R.id.my_tag);
			// Each call fetches ten results for this page's category id, in the chosen sort order and
			// date range.
			ApiManager.getInstance().searchByKeyword(keyword, String.valueOf(categories.get(pos).id), index, 10, String.valueOf(sortType), dateFilter,
					new StringResponseListener() {

						@Override
						public void onResponse(String response) {
							if (response != null) {
								SearchListObject result = new GsonBuilder().create().fromJson(response, SearchListObject.class);
								List<SearchProgItem> items = new ArrayList<SearchProgItem>();
								if (result != null && result.getList() != null && result.getList().size() > 0) {
									for (SearchProgItem item : result.getList()) {
										// Because type 3 items are filtered after the fetch, a
										// batch made only of them counts as empty, just like an
										// empty response.
										if (item.getType() != 3) {
											items.add(item);
										}
									}
								}
								// Reports the search on every non-null response, using the type
								// root's id.
								UserActionPoster.getInstance(getActivity()).reportSearch(keyword,
										MobileApplication.instance.typeRoot.getId() + "", "");
								if (items.size() > 0) {
									view2.setText("点击加载更多");
									loadingProgress.setVisibility(View.GONE);
									view.findViewById(R.id.nodata).setVisibility(View.GONE);
									view.findViewById(R.id.loadingview).setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									// The index advances only when rows were added, e.g. after two
									// successful loads the tag is 3, so the next call asks for the
									// third batch.
									listView.setTag(R.id.my_tag, (Integer) listView.getTag(R.id.my_tag) + 1);
									((SearchResultAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).appendResults(items);
								} else {
									// getCount includes the footer, so a count of 1 or less means
									// no result rows have been shown yet.
									if (listView.getCount() <= 1) {
										view.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
										view.findViewById(R.id.loadingview).setVisibility(View.GONE);
										listView.setVisibility(View.INVISIBLE);
									} else {
										view2.setText("没有更多了");
										loadingProgress.setVisibility(View.GONE);
									}
								}
							} else {
								if (CommonUtils.isNetworkAvailable()) {
									view2.setText(getResources().getString(R.string.service_exception));
									loadingProgress.setVisibility(View.GONE);
								} else {
									view2.setText(getResources().getString(R.string.network_disconnection));
									loadingProgress.setVisibility(View.GONE);
								}
							}
							// Runs for every outcome, removing the loading state that
							// instantiateItem showed.
							pageState.hideAll();
						}
					});
		}

		@Override
		public Object instantiateItem(ViewGroup containner, final int pos) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final View view = inflater.inflate(R.layout.pager_item_searchresult_with_ptr, null, false);
			final PtrFrameLayout fresh = (PtrHTFrameLayout) view.findViewById(R.id.pull_to_fresh_view);
			final ListView listView = (ListView) view.findViewById(R.id.listView);
			// Index 1 is the first batch requested.
			listView.setTag(R.id.my_tag, 1);
			final LinearLayout footerLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer_layout, listView,
					false);
			footerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			((TextView) footerLayout.findViewById(R.id.text)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loadPage(pos, view);
				}
			});
			// resultAdapter always refers to the adapter of the most recently created page.
			listView.setAdapter(resultAdapter = new SearchResultAdapter(getActivity(), new ArrayList<SearchProgItem>()));
			// Adding a footer makes ListView wrap the adapter in a HeaderViewListAdapter, which is
			// why loadPage and the refresh handler unwrap it with getWrappedAdapter.
			listView.addFooterView(footerLayout);
			listView.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView absListView, int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// The last position is the footer, so this fires when the footer is fully
						// reached and scrolling has stopped.
						if (absListView.getLastVisiblePosition() == listView.getCount() - 1) {
							// load more.
							loadPage(pos, view);
						}
					}
				}
			});
			fresh.setPtrHandler(new PtrHandler() {

				@Override
				public void onRefreshBegin(final PtrFrameLayout frame) {
					// The reload starts 300 ms after the pull begins.
					frame.postDelayed(new Runnable() {

						@Override
						public void run() {
							((SearchResultAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).clear();
							listView.setTag(R.id.my_tag, 1);
							loadPage(pos, view);
							// refreshComplete runs right after loadPage sends its request, so the
							// header closes before the results arrive.
							fresh.refreshComplete();
						}
					}, 300);
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
					// Uses the library's default check, which allows a pull only when the content
					// cannot scroll further up.
					return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				}
			});
			containner.addView(view);
			PageStateLayout pageState = (PageStateLayout) view.findViewById(R.id.page_state);
			pageState.showLoading();
			// First load for the page; its response hides the loading state shown just above.
			loadPage(pos, view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			return categories.get(pos).name;
		}
	}

	/**
	 * One pager page: name is the title, id is sent as the search category, and contentType lets
	 * getView name a row's category.
	 */
	private static final class CategoryGroup {
		public String name;
		public int id;
		public int contentType;
		public int pageIndex;
		public List<SearchProgItem> items;

		public CategoryGroup(String _name, int _id, int _contentType, List<SearchProgItem> _items) {
			name = _name;
			id = _id;
			contentType = _contentType;
			pageIndex = 0;
			items = _items;
		}
	}

	/**
	 * Grid of episode cells for one series. A cell opens VideoView_Movie with "type" 3 when
	 * seriesType is 4 and 98 otherwise, plus the series id and the cell's video id. A null item
	 * renders as an ellipsis cell whose intent carries no vodid.
	 */
	private final class SeriesAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem> {
		private String seriesId;
		private int seriesType;

		public SeriesAdapter(Context context, List<SeriesInfoListObject.SeriesInfoListItem> items, String id, int type) {
			super(context, 0, items);
			seriesId = id;
			seriesType = type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell view is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.search_series_item2, parent, false);
			TextView txt = (TextView) convertView.findViewById(R.id.series_idx);
			SeriesInfoListObject.SeriesInfoListItem m = getItem(position);
			if (m != null) {
				txt.setText(m.getSeries_idx());
			} else {
				txt.setText("…");
			}
			convertView.setTag(m);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SeriesInfoListObject.SeriesInfoListItem m = (SeriesInfoListItem) v.getTag();
					Intent it = new Intent(getActivity(), VideoView_Movie.class);
					if (seriesType == 4) {
						it.putExtra("type", 3);
					} else {
						it.putExtra("type", 98);
					}
					it.putExtra("series_id", seriesId);
					if (m != null) {
						it.putExtra("vodid", m.getVideo_id());
					}
					startActivity(it);
					UserActionPoster.getInstance(getActivity()).reportSearch(keyword, MobileApplication.instance.typeRoot.getId()+"",m.getVideo_id()+"");
				}
			});
			return convertView;
		}
	}

	/**
	 * Built anew for each row in getView. It holds that row's views and is the click listener for
	 * all its clickable parts, choosing the action by view id and reading the string tags that
	 * getView and bindSeriesPreview set.
	 */
	private final class ResultViewHolder implements OnClickListener {
		private RelativeLayout imageLayout;
		private ImageView poster;
		private ImageView hotImg;
		private TextView nameText;
		private TextView descText;
		private TextView directorText;
		private TextView actorText;
		private ImageView subjectFlag;
		private TextView sourceLabelText;
		private TextView sourceText;
		private View sourceLayout;
		private TextView sourceRight;
		private TextView sourceLeft;
		private TextView seriesInfo;

		private TextView broadcastText;
		private LinearLayout broadcastLayout;
		private TextView broadcastIcon;

		private TextView downloadIcon;
		private LinearLayout downloadLayout;

		private ExpandGridWithLine seriesGrid;
		private LinearLayout seriesList;
		private TextView series1;
		private TextView series2;
		private TextView seriesMore;

		private RelativeLayout rightLayout;
		private String seriesId;
		

		private ProgressBar progressBar;
		
		// 回看
		private ImageView playbackCorner;
		
		private View vipText;
		/** the page's results that the row stands in; a music row's playlist */
		SearchResultAdapter adapter;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.poster:
			case R.id.right_layout:
				if (v.getTag() != null) {
					// Tags have the form "id type", e.g. "123 4" gives seriesid "123" and type
					// "4".
					String tagStr = (String) v.getTag();
					String seriesid = tagStr.split(" ")[0];
					String type = tagStr.split(" ")[1];
					System.err.println("----------tag:"+tagStr);

					Intent it = null;
					// Album rows make two requests: the album's track list, page 1 with up to 100
					// entries, then the detail of its first track. The player opens with that
					// track id only when both responses parse and the first id is non-empty.
					if (type.equals("7")) {
						// music album
						ApiManager.getInstance();
						JSONApiHelper.StringResponseListener listener = new JSONApiHelper.StringResponseListener() {

							@Override
							public void onResponse(String response) {
								if (response != null) {
									MusicListObject mconmentObject = new Gson().fromJson(response, MusicListObject.class);
									if (mconmentObject != null && mconmentObject.musicList != null && mconmentObject.musicList.size() > 0) {
										final String musicId = mconmentObject.musicList.get(0).music_id;
										if (mconmentObject.musicList.size() > 0 && !TextUtils.isEmpty(musicId)) {
											
											ApiManager.getInstance();
											JSONApiHelper.StringResponseListener detailListener = new JSONApiHelper.StringResponseListener() {

												@Override
												public void onResponse(String response) {
													if (response != null) {
														MusicDetail m = new GsonBuilder().create().fromJson(response, MusicDetail.class);
														if (m != null) {
															List<MusicPlayItem> musicList = new ArrayList<MusicPlayObject.MusicPlayItem>();
															musicList.add(new MusicPlayItem(m, musicId));

															Intent it = new Intent(getActivity(), MusicPlayerActivity.class);
															it.putExtra("musicid", musicId);
															startActivity(it);
														}
													}
												}
											};
											// Same endpoint as the album request, queried by
											// musicid instead of albumid.
											String detailUrl = AppConfig.slaveUrl + "media/music/get_list";
											RequestParams detailParams = new RequestParams();
											detailParams.put("accesstoken", AppConfig.accessToken);
											detailParams.put("musicid", musicId);
											JSONApiHelper.callJSONAPI(BaseApplication.instance, JSONApiHelper.CallbackType.ForceUpdate,
													detailUrl, detailParams, detailListener);
										}
									}
								}
							}
						};
						String url = AppConfig.slaveUrl + "media/music/get_list";
						RequestParams params = new RequestParams();
						params.put("accesstoken", AppConfig.accessToken);
						params.put("albumid", seriesid);
						params.put("pageidx", "1");
						params.put("pagenum", "100");
						JSONApiHelper.callJSONAPI(BaseApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params,
								listener);
						// Returning here skips the search report and the shared startActivity
						// below, since the player is opened from the nested callback.
						return;
					}

					if (type.equals("8")) {
						it = new Intent(getActivity(), ReadNewsActivity.class);
						it.putExtra("news_id", seriesid);
					} else if (type.equals("9")) {
						// camera. check user authentication.
						if (AppConfig.loginState != 1) {
							// Without loginState 1, the camera screen is not opened and an alert
							// is shown instead.
							showAlert();
							return;
						}
						it = new Intent(getActivity(), MonitorPlayActivity.class);
						it.putExtra("channelid", seriesid);
					} else if (type.equals("1")) {
						// channel
						it = new Intent(getActivity(), VideoView_TV.class);
						// Channel rows carry the item id rather than the series id, as set up in
						// getView.
						it.putExtra("channelid", seriesid);
						it.putExtra("type", 1);
						it.putExtra("action_param", 14L);
						it.putExtra("label", "");
					} else if (type.equals("4")) {
						// series, vod details.
						it = new Intent(getActivity(), VideoView_Movie.class);
						it.putExtra("series_id", seriesid);
						it.putExtra("type", 3);
						it.putExtra("action_param", 14L);
					} else if (type.equals("5")) {
						// music
						List<MusicPlayObject.MusicPlayItem> musicList = new ArrayList<MusicPlayObject.MusicPlayItem>();

						// Only collects the type 5 entries of the shown list, the player's playlist.
						ArrayList<SearchListObject.SearchProgItem> items = (ArrayList<SearchListObject.SearchProgItem>) ((adapter != null && adapter.items!=null)?adapter.items:new ArrayList<SearchListObject.SearchProgItem>());

						for (int i = 0; i < items.size(); i++) {
							SearchListObject.SearchProgItem m = items.get(i);
							if (m.getType() == 5) {
								musicList.add(new MusicPlayObject.MusicPlayItem(m));
							}
						}
						it = new Intent(getActivity(), MusicPlayerActivity.class);
						it.putExtra("musicid", seriesid);
						MusicPlayObject musicObject = new MusicPlayObject();
						musicObject.list = musicList;
						it.putExtra("musicobject", musicObject);
					} else if (type.equals("21")) {
						it = new Intent(getActivity(), SubjectInfoActivity.class);
						it.putExtra("id", seriesid);
					} else if (type.equals("17")) {
						// Type 17 rows only show a toast; no screen opens and no search is
						// reported.
						ToastUtil.showCenterToastWithDuration(getActivity(), "商品开发中", 1000);
						return;
					} else {
						// series or other programs, go to play screen.
						it = new Intent(getActivity(), VideoView_Movie.class);
						// Every type not matched above opens VideoView_Movie with "type" 98.
						it.putExtra("type", 98);
						it.putExtra("series_id", seriesid);
						it.putExtra("action_param", 14L);
					}
					// Reached by every branch that builds an intent, so each opened screen is
					// reported with its id.
					UserActionPoster.getInstance(getActivity()).reportSearch(keyword, MobileApplication.instance.typeRoot.getId()+"",seriesid+"");

					// Types 2 and 4 get action_param 14 here as well.
					if (type.equals("2") || type.equals("4")) {
						it.putExtra("action_param", 14L);
					}

					startActivity(it);
				}
				break;
			// The tag is either "subject" plus an id, set for type 21 rows, or a plain series id
			// set for movie rows; e.g. "subject42" opens SubjectInfoActivity with id "42".
			case R.id.broadcast_layout:
				if (v.getTag() != null) {
					String episode = (String) v.getTag();
					
					// 专题里面的节目
					if (episode.startsWith("subject")) {
						String vodid= episode.substring("subject".length());
						Intent intent = new Intent(getActivity(), SubjectInfoActivity.class);
						intent.putExtra("id", vodid);
						startActivity(intent);
						return;
					}

					Intent it = new Intent(getActivity(), VideoView_Movie.class);
					it.putExtra("type", 98);
					it.putExtra("series_id", episode);
					it.putExtra("action_param", 14L);
					startActivity(it);

				}
				break;
			// The tag is "season type". bindSeriesPreview sets " 8" or " 2", and movie rows set
			// the item's type; a second part of "2" opens the popup with type 4, anything else
			// with type 8.
			case R.id.download_layout:
				if (v.getTag() != null) {
					String tagStr = (String) v.getTag();
					String season_id = tagStr.split(" ")[0];
					String vodtype = tagStr.split(" ")[1];
					if (vodtype.equals("2")) {
						showSeriesPopup(season_id, 4);
					} else {
						showSeriesPopup(season_id, 8);
					}
				}

				break;
			// Tags are "seriesId videoId" as set by bindSeriesPreview, so the player opens at that
			// episode.
			case R.id.series_1:
			case R.id.series_2:
				if (v.getTag() != null) {
					String tagStr = (String) v.getTag();
					String series_id = tagStr.split(" ")[0];
					String vodid = tagStr.split(" ")[1];
					Intent it = new Intent(getActivity(), VideoView_Movie.class);
					it.putExtra("type", 98);
					it.putExtra("vodid", vodid);
					it.putExtra("series_id", series_id);
					it.putExtra("action_param", 14L);
					startActivity(it);
					UserActionPoster.getInstance(getActivity()).reportSearch(keyword, MobileApplication.instance.typeRoot.getId()+"",vodid+"");
				}
				break;
			case R.id.series_more:
				if (v.getTag() != null) {
					String tagStr = (String) v.getTag();
					// The more button's tag is only the series id, and opens the popup with type
					// 5.
					showSeriesPopup(tagStr, 5);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fetches the series' episode list, passing 300. When the first episode has a video id, it
	 * fetches that video's details and shows a SeriesSelectPopup anchored at the activity's
	 * emptyView, using its rate list, the episode list, type and season id. A null first response
	 * shows a toast; an empty list shows nothing.
	 */
	public final void showSeriesPopup(final String season_id, final int type) {
		ApiManager.getInstance().getSeriesInfo(season_id, 300, new StringResponseListener() {

			@Override
			public void onResponse(String response) {
				if (response != null) {
					final SeriesInfoListObject result = new GsonBuilder().create().fromJson(response, SeriesInfoListObject.class);
					if (result != null && result.getVideo_list() != null && result.getVideo_list().size() > 0
							&& result.getVideo_list().get(0).getVideo_id() != null) {
						ApiManager.getInstance().getVideoInfo(result.getVideo_list().get(0).getVideo_id(), new StringResponseListener() {

							@Override
							public void onResponse(String response) {
								// The fragment may have left its activity while the requests ran;
								// then no popup or toast is shown.
								if (getActivity() == null) {
									return;
								}
								System.err.println("------media/video/get_info:" + response);
								if (response != null) {
									VideoDetail v = new GsonBuilder().create().fromJson(response, VideoDetail.class);
									new SeriesSelectPopup(getActivity(), v.getRate_list(), null, type, result, season_id).showAsDropDown(getActivity()
											.findViewById(R.id.emptyView));
								} else {
									ToastUtil.showToast(getActivity(), "获取下载列表失败");
								}
							}
						});
					}
				} else {
					ToastUtil.showToast(getActivity(), "获取剧集失败");
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 异步数据处理
	public interface SeriesCallback {
		/**
		 * Called by loadSeriesVideos only with a non-null, non-empty list.
		 */
		void onSeriesLoaded(List<SeriesInfoListObject.SeriesInfoListItem> seriesItems);
	}

	/**
	 * Holds the callback made for the most recent series or variety row bound in getView; each
	 * such row replaces it.
	 */
	private SeriesCallback seriesCallback;

	/**
	 * Requests the series' episode list, passing 500, and calls back only when the response is
	 * non-null and the list is non-empty; otherwise nothing happens.
	 */
	public final void loadSeriesVideos(String seriesId, final SeriesCallback callback) {
		ApiManager.getInstance().getSeriesInfo(seriesId, 500, new StringResponseListener() {

			@Override
			public void onResponse(String response) {
				if (response != null) {
					SeriesInfoListObject result = new GsonBuilder().create().fromJson(response, SeriesInfoListObject.class);
					List<SeriesInfoListItem> videos = result.getVideo_list();

					if (videos != null && videos.size() > 0) {
						callback.onSeriesLoaded(videos);
					}
				}
			}
		});
	}

	/**
	 * Result rows for one pager page. Rows are built in getView from scratch, with the layout,
	 * poster and buttons chosen by the item's content type and type; tracks a reference to its
	 * backing list in items so ResultViewHolder can read all loaded rows.
	 */
	private final class SearchResultAdapter extends ArrayAdapter<SearchListObject.SearchProgItem> {

		List<SearchListObject.SearchProgItem> items = new ArrayList<SearchListObject.SearchProgItem>();

		public SearchResultAdapter(Context context, List<SearchListObject.SearchProgItem> _items) {
			// Resource 0 is passed because getView inflates its own layouts.
			super(context, 0, _items);
			if (items != null)
				items.clear();
			items = _items;
		}

		/**
		 * Prints each name to stderr, then adds the batch and refreshes the list.
		 */
		public final void appendResults(List<SearchListObject.SearchProgItem> results) {
			for(SearchListObject.SearchProgItem item : results) {
				System.err.println("----name:"+item.getName());
			}
			addAll(results);
			notifyDataSetChanged();
		}

		/**
		 * Rounded background for row buttons: theme colour when bg is true, as for the broadcast
		 * button, and bg_readnews otherwise, as for download; the radius of 6 is in pixels.
		 */
		private GradientDrawable createRoundedBackground(boolean bg) {
			GradientDrawable bar = new GradientDrawable();
			bar.setShape(GradientDrawable.RECTANGLE);
			if (bg)
				bar.setColor(getResources().getColor(AppConfig.themeColorRes));
			else
				bar.setColor(getResources().getColor(R.color.bg_readnews));
			bar.setCornerRadius(6);
			return bar;
		}

		/**
		 * Fills the episode preview of a row from the loaded episodes. If the first episode's
		 * series_idx has eight characters, it shows a text list of the first two episodes, a more
		 * button from three episodes on, and a download tag ending in " 8". Shorter values show a
		 * grid and a download tag ending in " 2"; longer values leave the row unchanged.
		 */
		public final void bindSeriesPreview(final ResultViewHolder holder, List<SeriesInfoListItem> seriesItems, SearchListObject.SearchProgItem item) {
			if (seriesItems != null || seriesItems.size() != 0) {
				if (seriesItems.get(0).getSeries_idx().length() == 8)
				{
					holder.seriesGrid.setVisibility(View.GONE);
					holder.seriesList.setVisibility(View.VISIBLE);
					holder.series1.setText(seriesItems.get(0).getShowEvent_idx() + " " + seriesItems.get(0).getVideo_name());
					holder.series1.setVisibility(View.VISIBLE);
					holder.series1.setTag(item.getSeries_id() + " " + seriesItems.get(0).getVideo_id());
					holder.series1.setOnClickListener(holder);
					if (seriesItems.size() >= 2) {
						holder.series2.setText(seriesItems.get(1).getShowEvent_idx() + " " + seriesItems.get(1).getVideo_name());
						holder.series2.setVisibility(View.VISIBLE);
						holder.series2.setTag(item.getSeries_id() + " " + seriesItems.get(1).getVideo_id());
						holder.series2.setOnClickListener(holder);
					} else
						holder.series2.setVisibility(View.GONE);

					if (seriesItems.size() >= 3) {
						holder.seriesMore.setVisibility(View.VISIBLE);
						holder.seriesMore.setTag(item.getSeries_id());
						holder.seriesMore.setOnClickListener(holder);
					} else
						holder.seriesMore.setVisibility(View.GONE);
					
					holder.downloadLayout.setTag(item.getSeries_id()+" 8");
					holder.downloadLayout.setOnClickListener(holder);

				} else if (seriesItems.get(0).getSeries_idx().length() < 8)
				{
					holder.seriesGrid.setVisibility(View.VISIBLE);
					holder.seriesList.setVisibility(View.GONE);

					// long lists show the first four, a gap and the last five episodes
					if (seriesItems.size() > 10) {
						List<SeriesInfoListItem> showItems = new ArrayList<SeriesInfoListObject.SeriesInfoListItem>();
						showItems.addAll(seriesItems.subList(0, 4));
						// The null entry becomes the ellipsis cell in SeriesAdapter.
						showItems.add(null);
						showItems.addAll(seriesItems.subList(seriesItems.size() - 5, seriesItems.size()));

						SeriesAdapter seriesAdapter = new SeriesAdapter(getActivity(), showItems, item.getSeries_id(), item.getType());
						holder.seriesGrid.setAdapter(seriesAdapter);
					} else {
						SeriesAdapter seriesAdapter = new SeriesAdapter(getActivity(), seriesItems, item.getSeries_id(), item.getType());
						holder.seriesGrid.setAdapter(seriesAdapter);
					}
					holder.downloadLayout.setTag(item.getSeries_id()+" 2");
					holder.downloadLayout.setOnClickListener(holder);
					
				}
			}
		}

		/**
		 * Inflates a fresh row and a new ResultViewHolder on every call, so asynchronous callbacks
		 * always write into the row they started from. It sets tags and listeners for clicks, the
		 * poster, the highlighted name and description, then buttons chosen by content type.
		 * Type-specific overrides follow for subjects, channels and series info.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SearchProgItem item = getItem(position);
			final ResultViewHolder holder = new ResultViewHolder();
			holder.adapter = this;
			// Series-type rows use the taller layout; some views exist only in one layout, hence
			// the null checks further down.
			if (seriesContentTypes.contains(item.getContent_type())) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_searchresult, parent, false);
			} else {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_searchresult2, parent, false);
			}
			holder.seriesId = item.getSeries_id();
			holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.image_layout);
			holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.right_layout);
			holder.hotImg = (ImageView) convertView.findViewById(R.id.hot_img);
			holder.poster = (ImageView) convertView.findViewById(R.id.poster);
			holder.seriesInfo = (TextView) convertView.findViewById(R.id.series_info);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.descText = (TextView) convertView.findViewById(R.id.desc);
			holder.directorText = (TextView) convertView.findViewById(R.id.director);
			holder.actorText = (TextView) convertView.findViewById(R.id.actor);
			holder.subjectFlag = (ImageView)convertView.findViewById(R.id.subject_flag);
			holder.sourceText = (TextView) convertView.findViewById(R.id.source);
			holder.sourceLayout = (View) convertView.findViewById(R.id.source_layout);
			holder.sourceLeft = (TextView)convertView.findViewById(R.id.source_left);
			holder.sourceRight = (TextView)convertView.findViewById(R.id.source_right);
			holder.downloadIcon = (TextView) convertView.findViewById(R.id.icon_download);
			holder.broadcastIcon = (TextView) convertView.findViewById(R.id.icon_broadcast);
			holder.broadcastText = (TextView) convertView.findViewById(R.id.text_broadcast);
			holder.broadcastLayout = (LinearLayout) convertView.findViewById(R.id.broadcast_layout);
			holder.downloadLayout = (LinearLayout) convertView.findViewById(R.id.download_layout);
			holder.seriesGrid = (ExpandGridWithLine) convertView.findViewById(R.id.series_gridView);
			holder.seriesList = (LinearLayout) convertView.findViewById(R.id.series_list);
			holder.series1 = (TextView) convertView.findViewById(R.id.series_1);
			holder.series2 = (TextView) convertView.findViewById(R.id.series_2);
			holder.seriesMore = (TextView) convertView.findViewById(R.id.series_more);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.sourceLabelText = (TextView) convertView.findViewById(R.id.text_source);
			holder.playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);
			holder.vipText = (View) convertView.findViewById(R.id.vip_text);
			convertView.setTag(holder);
			if (item.getType() == 21) {
				holder.subjectFlag.setVisibility(View.VISIBLE);
			} else {
				holder.subjectFlag.setVisibility(View.GONE);
			}
			
			// Unpurchased items show the VIP mark and never the playback corner; purchased ones
			// show the corner for type 4 or when isAddLookbackCorner is set.
			if (item.getIs_purchased() == 0) {
				holder.vipText.setVisibility(View.VISIBLE);
				holder.playbackCorner.setVisibility(View.GONE);
			}
			else {
				holder.vipText.setVisibility(View.GONE);
				
				if (item.getType() == 4 || item.isAddLookbackCorner()) {
					holder.playbackCorner.setVisibility(View.VISIBLE);
				}
				else {
					holder.playbackCorner.setVisibility(View.GONE);
				}
			}
			
			if (holder.poster != null) {
				// These types are opened by item id, the others by series id, e.g. a type 4 row
				// with series id "s1" is tagged "s1 4".
				if (item.getType() == 8 || item.getType() == 7 || item.getType() == 9 || item.getType() == 1
						|| item.getType() == 5 || item.getType() == 21) {
					holder.rightLayout.setTag(item.getId() + " " + item.getType());
					holder.poster.setTag(item.getId() + " " + item.getType());
				} else {
					holder.poster.setTag(item.getSeries_id() + " " + item.getType());
					holder.rightLayout.setTag(item.getSeries_id() + " " + item.getType());
				}
				System.err.println("-------------aaa tagsssss:"+item.getName()+"  "+holder.poster.getTag());
				holder.rightLayout.setOnClickListener(holder);
				holder.poster.setOnClickListener(holder);
			}
			// Channel rows load the realtime poster and keep the poster view when the URL is
			// empty; other rows pick a sized poster and hide the view when no URL is found.
			if (item.getContent_type() == channelContentType) {
				String postUrl = item.getPoster_list().getRealtimePostUrl();
				if (!TextUtils.isEmpty(postUrl)) {
					Glide.with(getActivity()).load(postUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.poster);
				}
			} else {
				String postUrl = null;
				if (seriesContentTypes.contains(item.getContent_type())) {
					postUrl = item.getPoster_list().getFitPostUrl("160x200");
				} else {
					postUrl = item.getPoster_list().getFitPostUrl("246x138");
				}

				if (!TextUtils.isEmpty(postUrl)) {
					Glide.with(getActivity()).load(postUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.poster);
				} else {
					holder.poster.setVisibility(View.GONE);
				}
			}
			String text = item.getName();
			String displayText = "";
			
			// highlight every case-insensitive occurrence of the keyword in the name
			if (!TextUtils.isEmpty(keyword) && text.length() >= keyword.length()) {
				// ielen is the last index at which a full keyword can start.
				int ielen = text.length() - keyword.length();

				String tmp = "";

				// E.g. keyword "ab" in "xaby": ielen is 2, "x" is added plain, "ab" matches at 1
				// and ix jumps to 2, which reaches ielen, so "y" is added plain and the loop ends.
				for (int ix = 0; ix < ielen + 1; ix++) {
					int endx = ix + keyword.length();
					tmp = text.subSequence(ix, endx).toString();

					boolean eq = tmp.equals(keyword);
					if (!eq) {
						eq = (tmp.toUpperCase().equals(keyword.toUpperCase()) || tmp.toLowerCase().equals(keyword.toUpperCase())) ? true : false;
					}
					if (eq) {
						displayText += "<font  color='#0197D2'>" + tmp.toString() + "</font>";
						// Together with the loop's ix++, this moves past the whole match so its
						// characters are not emitted again.
						ix += keyword.length() - 1;
					} else {
						displayText += "<font  color='#000000'>" + text.substring(ix, ix + 1) + "</font>";
					}

					// On reaching or passing the last start position, the characters after it are
					// appended in plain colour, since no later position can hold a full match.
					if (ix >= ielen) {
						displayText += "<font  color='#000000'>" + text.substring(ix + 1, text.length()) + "</font>";
						break;
					}
				}
			} else {
				// An empty keyword, or one longer than the name, leaves the whole name uncoloured.
				displayText = "<font  color='#000000'>" + text + "</font>";
			}
			// Html.fromHtml turns the font tags into coloured spans.
			holder.nameText.setText(Html.fromHtml(displayText));
			// 视频类型
			if (seriesContentTypes.contains(item.getContent_type())) {
				// 以点号分隔
				String typeText = "";
				CategoryGroup mcat = null;
				// True until the first part is added; every later part gets a ▪ separator, e.g. a
				// year, a category name and a country give "year▪name▪country".
				boolean green = true;

				if (!TextUtils.isEmpty(item.getYear())) {
					typeText += item.getYear();
					if (!green) {
						typeText = "\u25aa" + typeText;
					}
					green = false;
				}

				// The category name comes from the first category with the item's content type.
				for (CategoryGroup c : categories) {
					if (c.contentType == item.getContent_type()) {
						mcat = c;
						break;
					}
				}

				if (mcat != null) {
					typeText += green ? mcat.name : "\u25aa" + mcat.name;
					green = false;
				}

				if (!TextUtils.isEmpty(item.getCountry())) {
					typeText += green ? item.getCountry() : "\u25aa" + item.getCountry();
					green = false;
				}

				if (!TextUtils.isEmpty(item.getLanguage())) {
					typeText += green ? item.getLanguage() : "\u25aa" + item.getLanguage();
				}

				holder.descText.setText(typeText);
				if (!TextUtils.isEmpty(item.getDirector())) {
					holder.directorText.setText("导演： " + item.getDirector());
				} else {
					holder.directorText.setText("导演： " + "无");
				}
				if (!TextUtils.isEmpty(item.getActors())) {
					holder.actorText.setText("主演： " + item.getActors());
				} else {
					holder.actorText.setText("主演： " + "无");
				}
				
				if (!TextUtils.isEmpty(item.getSource())) {
					IconMapper.getInstance().setIcon(holder.sourceText, item.getSource());
				} else {
					holder.sourceText.setText("无");
				}
				
				IconFont.applyToView(holder.downloadIcon);
				IconFont.applyToView(holder.broadcastIcon);

			} else {
				holder.descText.setText(item.getDesc());
			}
			// TV series and variety rows show download and hide broadcast, then load their
			// episodes asynchronously for the preview; movie rows show both buttons, with tags set
			// at once.
			if (tvSeriesContentType == item.getContent_type()) {

				// 电视剧布局展示带下载
				holder.downloadLayout.setVisibility(View.VISIBLE);
				holder.broadcastLayout.setVisibility(View.GONE);
				
				loadSeriesVideos(item.getSeries_id(), seriesCallback = new SeriesCallback() {

					@Override
					public void onSeriesLoaded(List<SeriesInfoListItem> seriesItems) {
						if (seriesItems != null && seriesItems.size() != 0){
							bindSeriesPreview(holder, seriesItems, item);
						}
					}
				});
				
			}else if (varietyContentType == item.getContent_type()) {
				
				holder.downloadLayout.setVisibility(View.VISIBLE);
				holder.broadcastLayout.setVisibility(View.GONE);
				
				loadSeriesVideos(item.getSeries_id(), seriesCallback = new SeriesCallback() {

					@Override
					public void onSeriesLoaded(List<SeriesInfoListItem> seriesItems) {
						if (seriesItems != null && seriesItems.size() != 0){
							bindSeriesPreview(holder, seriesItems, item);
						}else{
							holder.seriesList.setVisibility(View.GONE);
						}
					}
				});
			}else if(movieContentType == item.getContent_type() ) {
				
				holder.broadcastLayout.setVisibility(View.VISIBLE);
				holder.downloadLayout.setVisibility(View.VISIBLE);
				
				holder.seriesGrid.setVisibility(View.GONE);
				holder.seriesList.setVisibility(View.GONE);
				
				holder.downloadLayout.setTag(item.getSeries_id()+" "+item.getType());
				holder.downloadLayout.setOnClickListener(holder);
				
				holder.broadcastLayout.setTag(item.getSeries_id());
				holder.broadcastLayout.setOnClickListener(holder);
			}
			else {
				// Rows of any other content type show their source in sourceRight.
				if (!TextUtils.isEmpty(item.getSource())) {
					System.err.println("-----------aaa source:"+item.getSource());
					IconMapper.getInstance().setIcon(holder.sourceRight, item.getSource());
				} else {
					holder.sourceRight.setText("无");
				}
			}
			// The default label is set before the subject branch, which replaces it.
			if(holder.broadcastText != null)
				holder.broadcastText.setText("播放");
			// Subject rows (type 21) turn the broadcast button into a subject link and show the
			// abstract instead of cast details. Their video count is loaded into seriesInfo
			// asynchronously.
			if(item.getType() == 21 && holder.broadcastLayout != null && holder.downloadLayout!= null){
				holder.broadcastLayout.setVisibility(View.VISIBLE);
				holder.downloadLayout.setVisibility(View.GONE);
				holder.broadcastIcon.setVisibility(View.GONE);
				holder.broadcastText.setText("打开专题");
				holder.broadcastLayout.setTag("subject"+item.getId());
				holder.broadcastLayout.setOnClickListener(holder);
				holder.descText.setText(""+item.getAbstract_Introduction());
				holder.directorText.setVisibility(View.INVISIBLE);
				holder.actorText.setVisibility(View.INVISIBLE);
				holder.sourceText.setVisibility(View.INVISIBLE);
				holder.sourceLabelText.setVisibility(View.INVISIBLE);
				getSubjectVideoCount(item.getId(), holder.seriesInfo);
			}
			
			if(item.getType()==1){
				holder.sourceLeft.setVisibility(View.GONE);
				holder.sourceRight.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				// Progress is 100 * (now - start) / (end - start) of the first pf_info entry, e.g.
				// start 1000, end 4600 and now 2800 give 50; with no entries it is 0.
				holder.progressBar.setProgress(item.getPf_info()!=null&&item.getPf_info().size()!=0?(Integer.valueOf((int)((100*(TimeUtil.nowSeconds()-Long.valueOf(((PFinfo) item.getPf_info().get(0)).getStart_time())))/(Long.valueOf(((PFinfo) item.getPf_info().get(0)).getEnd_time())-Long.valueOf(((PFinfo) item.getPf_info().get(0)).getStart_time()))))):0);
				if(item.getPf_info()!=null && item.getPf_info().size()>0){
					holder.descText.setText(((PFinfo) item.getPf_info().get(0)).getName());
				}else{
					holder.descText.setText("暂无节目信息");
				}
			}

			if (item.getType() == 2) {
				String format = "";
				if(item.getType() == 21){
					format = ""; 
				}else if (item.getSeries_total() > 1 && !TextUtils.isEmpty(item.getCurrent_idx()))
				{
					// A current index equal to the total uses the total_series text. An
					// eight-character index shows two character pairs, e.g. "12345678" gives
					// "56-78". Any other index uses update_to_latest.
					if(item.getCurrent_idx().equals(""+item.getSeries_total())){
						format = String.format(getResources().getString(R.string.total_series), item.getShowCurrent_idx());
					}else{
						if(item.getCurrent_idx()!=null && item.getCurrent_idx().length() == 8){
							
						format = item.getShowCurrent_idx().substring(4, 6)+"-"+item.getShowCurrent_idx().substring(6);
						}else{
							format = String.format(getResources().getString(R.string.update_to_latest), item.getShowCurrent_idx());
						}
						
					}
				}
				else if((MobileApplication.getChildByLabel(AppConfig.typeTwo)!=null &&item.getContent_type() != MobileApplication.getChildByLabel(AppConfig.typeTwo).getContentType())||(MobileApplication.getChildByLabel(AppConfig.typeThree)!=null&&item.getContent_type() != MobileApplication.getChildByLabel(AppConfig.typeThree).getContentType()))
				{
					// Durations under 3600 use formatTimeWithinHour; longer ones use
					// formatHoursMinutesSeconds.
					if (item.getDuration() < 60*60)
						format = TimeUtil.formatTimeWithinHour(item.getDuration());
					else
						format = TimeUtil.formatHoursMinutesSeconds(item.getDuration());
				}
				else
				{
					// The score is shown divided by ten, e.g. 85 shows as "8.5".
					format = "" + item.getScore() / 10F;
				}
				holder.seriesInfo.setText(format);
				holder.seriesInfo.setVisibility(View.VISIBLE);
			}
			if (item.getType() == 4) {
				holder.seriesInfo.setText(String.format(getResources().getString(R.string.update_to_latest), item.getShowCurrent_idx()));
				holder.seriesInfo.setVisibility(View.VISIBLE);
			}
			if(item.getType() == 9){
				holder.sourceLeft.setVisibility(View.GONE);
				holder.sourceRight.setVisibility(View.GONE);
			}
			// Backgrounds are built per row, since a GradientDrawable holds its own state.
			if (holder.broadcastLayout != null)
				holder.broadcastLayout.setBackgroundDrawable(createRoundedBackground(true));
			if (holder.downloadLayout != null)
				holder.downloadLayout.setBackgroundDrawable(createRoundedBackground(false));
			
			// The source layout is hidden on every row, after all branches above.
			if (holder.sourceLayout != null)
				holder.sourceLayout.setVisibility(View.INVISIBLE);
			
			return convertView;
		}
	}

	/**
	 * Only ids made of digits, with a non-null target view, are queried. The request posts a JSON
	 * body with the access token and subjectid to subject/get_info. When the response parses with
	 * ret 0, the view shows the subject's video count.
	 */
	private void getSubjectVideoCount(String id, final TextView subjectInfo){
		if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id) && subjectInfo != null) {
			String url = AppConfig.slaveUrl + "subject/get_info";
			JSONObject jb = new JSONObject();
			StringEntity stringBody = null;
			HttpRequest mHttpRequest = new HttpRequest();
			try {
				jb.put("accesstoken", AppConfig.accessToken);
				// subjectid is sent as a JSON number rather than a string.
				jb.put("subjectid", Long.parseLong(id));
				System.out.println("para:  " + jb.toString());
				stringBody = new StringEntity(jb.toString(), "UTF-8");
			} catch (JSONException e) {
				e.printStackTrace();
				stringBody = null;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				stringBody = null;
			}
			mHttpRequest.post(MobileApplication.instance, url, stringBody, "text/html", new HttpCallback() {

				@SuppressLint("NewApi")
				@Override
				public void onResponse(String info) {
					if (info != null) {
						Log.i(logTag, "subjectinfo:  "+info);
						SubjectInfo sub = new Gson().fromJson(info, SubjectInfo.class);
						if (sub != null && sub.getRet() == 0) {
							// Shows the count followed by the 个视频 suffix and makes the view
							// visible; other ret values leave it as it was.
							subjectInfo.setText(sub.subject_num + "个视频");
							subjectInfo.setVisibility(View.VISIBLE);
						}
					}
					// Passes the response on to HttpCallback's own handler after the view is
					// updated.
					super.onResponse(info);
				}
			});
		}
	}
}

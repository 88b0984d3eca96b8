/*
 * Shows the results of a keyword search as tabbed pages of rows. onCreateView reads the arguments
 * and builds the header, then getData posts the query. filterdata groups the response, minus type
 * 3 items, into the static ALL_RESULT_TYPE buckets indexed by item type, and TypePagerAdapter
 * shows a combined first tab plus every non-empty bucket. Each page lists its items through
 * ResultAdapter, which highlights the keyword, fills in metadata and posters, and for
 * multi-episode items calls getSeriesData to fill a nested SeriesAdapter strip. Tapping a row or
 * an episode starts an activity chosen by item type, and SearchActivity.selectedID links a click
 * to the play-count refresh done when rows are bound again.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.SearchListObject.SearchProgItem;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.mobile.yixing.action.UserActionPoster;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.media.EpgActivity;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerActivity;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;
import com.melsadex.join.homed.mobile.yixing.widget.HFreeListView;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject.MusicPlayItem;
import com.melsadex.join.homed.widget.TabPageIndicator;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class SearchResultFragment2 extends BaseFragment{
	public static String TAG = SearchResultFragment2.class.getSimpleName();
    /**
     * Bucket index equals item type, so item.getType() indexes this array directly, and
     * ResultAdapter reads the names for its type label. The array is static, so every instance of
     * this fragment shares it. filterdata resets and refills these same objects on each call, and
     * hands them to the pager as they are rather than copies.
     */
    private static SearchResult[] ALL_RESULT_TYPE = 
    { 
			new SearchResult("全部", 0, 0, new ArrayList<SearchProgItem>()),
			new SearchResult("频道", 1, 0, new ArrayList<SearchProgItem>()),
			new SearchResult("点播", 2, 0, new ArrayList<SearchProgItem>()),
			new SearchResult("应用", 3, 0, new ArrayList<SearchProgItem>()),
			new SearchResult("回看", 4, 0, new ArrayList<SearchProgItem>()),
			new SearchResult("音乐", 5, 0, new ArrayList<SearchProgItem>()),
			new SearchResult("歌手", 6, 0, new ArrayList<SearchProgItem>()),
			new SearchResult("专辑", 7, 0, new ArrayList<SearchProgItem>()),
			new SearchResult("资讯", 8, 0, new ArrayList<SearchProgItem>()),
			new SearchResult("监控频道", 9, 0, new ArrayList<SearchProgItem>())
    };
	/**
	 * Filled from the "key" argument and may be null; getData sends it as the query and
	 * ResultAdapter highlights it in row names.
	 */
	String keyword;
    /**
     * Sent as the "label" request parameter and handed back to SearchInputFragment2 when the
     * delete icon is tapped.
     */
    private int label = 0;
    private String name = "";

	/**
	 * Passes the values through the argument Bundle, which the framework keeps when it recreates
	 * the fragment, so onCreateView can read them again.
	 */
	public static SearchResultFragment2 createFragment(String key, int label, String name){
		SearchResultFragment2 f = new SearchResultFragment2();
		Bundle b= new Bundle();
		b.putString("key", key);
		b.putInt("label", label);
		b.putString("name", name);
		f.setArguments(b);
		return f;
	}
	private TextView back;
	private GifView gifView;
	private TextView keytext,icon_delete;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A missing key gives null, which getData accepts: the CJK test and lowercasing are
		// skipped.
		keyword = getArguments().getString("key", null);
		label = getArguments().getInt("label", 0);
		name = getArguments().getString("name", null);
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View v=inflater.inflate(R.layout.fragment_searchresult,container,false);
		initUI(v);
		// The query is sent each time the view is created, so recreating the view also repeats the
		// request.
		getData(keyword);
		return v;
	}

	private void initUI(View v) {
		back = (TextView)v.findViewById(R.id.back);
		Icon.applyTypeface(back);
		keytext = (TextView)v.findViewById(R.id.search_text);
		keytext.setText(keyword+"  "+name);
		icon_delete = (TextView)v.findViewById(R.id.search_delete);
		Icon.applyTypeface(icon_delete);
		icon_delete.setVisibility(View.VISIBLE);
		gifView = (GifView)v.findViewById(R.id.loadingview);
		indicator = (TabPageIndicator)v.findViewById(R.id.search_indicator);
		pager = (ViewPager)v.findViewById(R.id.search_pager);
		// The pager's window token is used only to reach the soft keyboard of this window;
		// afterwards the activity handles back as usual.
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(pager.getWindowToken(), 0);
                }
				getActivity().onBackPressed();
			}
		});
		icon_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The input fragment gets the same label and name so a new query keeps the filter.
				// No addToBackStack call is made, so back does not return to these results.
				getActivity().getSupportFragmentManager().beginTransaction().
        		 replace(R.id.fragment_holder, SearchInputFragment2.createFragment(label,name)).
        		 commit();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void getData(final String key) {
		String url = MobileConfig.SERVER_SLAVE + "search/search_by_keyword";
		
		// A null key skips Utils.isCJK. A non-CJK key such as "ABC" is sent as "abc" with
		// matchingtype "1"; a CJK key is sent unchanged with matchingtype "2".
		boolean isCJK = key != null && Utils.isCJK(key);
		RequestParams params = new RequestParams();
		params.put("label", label + "");
		params.put("accesstoken", MobileConfig.access_token);
		params.put("keyword", isCJK || key == null ? key : key.toLowerCase());
		// Only page 1 with at most 200 items is ever requested; no code asks for later pages.
		params.put("pageidx", "1"); 
		params.put("pagenum", "200");
		params.put("matchingtype", isCJK ? "2" : "1");
		params.put("sdsize", "246x138");
		params.put("hdsize", "246x138");
		params.put("vodsize", "246x138");
		params.put("appsize", "246x138");
		// Channels ask for two image sizes joined by '|'; every other kind asks for one.
		params.put("chnlsize", "90x90|246x138");
		params.put("musicsize", "246x138");
		params.put("livesize", "246x138");

		JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params, new StringResponseListener(){

			@Override
			public void onResponse(String content) {
				// Null content changes nothing, so the loading view stays visible and no tabs are
				// built.
				if (content != null) {
					Gson gson = new GsonBuilder().create();
					SearchListObject	response =gson.fromJson(content, SearchListObject.class);
					List<SearchProgItem> searchList = new ArrayList<SearchProgItem>();
					if (response != null && response.getList() != null && response.getList().size() > 0){
						for (SearchProgItem item : response.getList()) {
							// Items of type 3 are dropped here, so the bucket at index 3 never
							// gets items and its tab never shows.
							if (item.getType() != 3) {
								searchList.add(item);
							}
						}
					}
					// Hidden before both outcomes, so the loading view goes away whether or not
					// results arrived.
					gifView.setHide();
					if (searchList.size() <= 0) {
						showNodata();
						// An empty result is still reported, with an empty item id.
						UserActionPoster.getInstance(getActivity()).postSearchAction(key, "0", "");
					}else {
						filterdata(searchList);
					}
				}
			}
			
		});
		
	}
	/**
	 * Builds one tab with an empty list, so TypePagerAdapter draws the placeholder image and the
	 * title shows a count of 0.
	 */
	private void showNodata() {
		List<SearchResult> realdatas = new ArrayList<SearchResult>();
		SearchResult result = new SearchResult("全部", 0, 0, new ArrayList<SearchProgItem>());;
		realdatas.add(result);
		// The adapter is created and bound to the pager and indicator only on the first response;
		// later calls just swap its list.
		if (mAdapter == null){
			mAdapter = new TypePagerAdapter(realdatas); 
			pager.setAdapter(mAdapter);
			indicator.setViewPager(pager);
		}else {
			mAdapter.setList(realdatas);
		}
	}
	private void filterdata(List<SearchProgItem> mList) {
		List<SearchResult> mShowData = new ArrayList<SearchResult>();
		// The combined tab is a new object that holds the whole list, so the bucket reset below
		// does not empty it.
		mShowData.add(new SearchResult(ALL_RESULT_TYPE[0].name, ALL_RESULT_TYPE[0].type, mList.size(), mList));
  		// The buckets are static and still hold the previous search, so counts and lists must be
  		// cleared before counting again.
  		for(SearchResult item : ALL_RESULT_TYPE){
  			item.count = 0;
  			item.lists.clear();
  		}
  		for (int i = 0; i < mList.size(); i++) {
  			SearchProgItem item  = mList.get(i);
  			
  			// Types outside 0..9, for example 98 or 99, are only counted in the combined tab and
  			// get no tab of their own.
  			if ((item.getType() >= 0) && (item.getType() < ALL_RESULT_TYPE.length)){
  				ALL_RESULT_TYPE[item.getType()].count++;
  				ALL_RESULT_TYPE[item.getType()].lists.add(item);
  			}
  		}
      	// Tabs follow bucket index order after the combined tab; buckets with a count of 0 are
      	// left out.
      	for(SearchResult data : ALL_RESULT_TYPE){
      		if(data.count > 0){
      			mShowData.add(data);
      		}
      	}
      	if (mAdapter == null){
      		mAdapter = new TypePagerAdapter(mShowData); 
      		pager.setAdapter(mAdapter);
  			indicator.setViewPager(pager);
      	}else {
      		mAdapter.setList(mShowData);
      	}
		
	}
	/**
	 * Fetches up to 300 episodes of the item's series and decides which go into the strip and
	 * whether v, the row's "more" view, is shown. The choice depends on the length of the first
	 * episode's series_idx: 8 or more characters gives a single entry, fewer gives up to five in
	 * descending order.
	 */
	private void getSeriesData(final SearchProgItem item, final SeriesAdapter adapter, final View v) {
		// With no series id nothing is requested, so the strip keeps the empty list the caller
		// gave it.
		if (item != null && !TextUtils.isEmpty(item.getSeries_id())) {
			String url = MobileConfig.SERVER_SLAVE + "media/series/get_info";

			RequestParams params = new RequestParams();
			params.put("accesstoken", MobileConfig.access_token);
			params.put("seriesid", item.getSeries_id());
			params.put("pageidx", "1"); 
			params.put("pagenum", "300");
			params.put("deviceid", MobileConfig.deviceid + "");

			JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params, new StringResponseListener(){

				@Override
				public void onResponse(String content) {
					if (content != null) {
						System.out.println("getdata: "+content);
						Gson gson = new GsonBuilder().create();
						SeriesInfoListObject movieSeriresData = gson.fromJson(content, SeriesInfoListObject.class);
						List<SeriesInfoListItem> videoList= movieSeriresData.getVideo_list();
						if (videoList != null && videoList.size() > 0) {
							if (videoList.get(0).getSeries_idx().length() >= 8) {
								// Long indices: if the first value is larger than the second, the
								// list runs high to low and index 0 is kept; otherwise the last
								// entry is kept. For example, with values 20240101 and 20240102
								// the last entry is shown.
								if (videoList.size() == 1) {
									adapter.setData(videoList);
								}else if (Long.parseLong(videoList.get(0).getSeries_idx()) > Long.parseLong(videoList.get(1).getSeries_idx())) {
									adapter.setData(videoList.subList(0, 1));
								}else {
									adapter.setData(videoList.subList(videoList.size()-1, videoList.size()));
								}
								v.setVisibility(View.VISIBLE);
							} else if (videoList.get(0).getSeries_idx().length() < 8) {
								// Short indices, five or fewer entries: all are shown, with "more"
								// invisible, after reversing if they rise. For example,
								// "1","2","3" becomes "3","2","1". The size check guards the
								// get(1) call.
								if (videoList.size() <= 5) {
									if (videoList.size() > 1 && Long.parseLong(videoList.get(0).getSeries_idx()) < Long.parseLong(videoList.get(1).getSeries_idx())) {
										Collections.reverse(videoList);
									}
									adapter.setData(videoList);
									v.setVisibility(View.INVISIBLE);
								} else {
									if (Long.parseLong(videoList.get(0).getSeries_idx()) < Long.parseLong(videoList.get(1).getSeries_idx())) {
										Collections.reverse(videoList);
									}
									adapter.setData(videoList.subList(0, 5));
									v.setVisibility(View.VISIBLE);
								}
							}
						}else {
							System.out.println("获取剧集失败+"+item.getName());
						}
					}
				}
				
			});
		}else {
			System.out.println("获取剧集失败");
		}
	}
	/**
	 * Stays null until the first response arrives; showNodata and filterdata create it then.
	 */
	TypePagerAdapter mAdapter;
	TabPageIndicator indicator;
	ViewPager pager;
	/**
	 * One tab: name and count form the title, type is the bucket index, and lists holds the rows
	 * for its page.
	 */
	private static class SearchResult {
		public String name;
		public int type,count;
		public List<SearchProgItem> lists;
		public SearchResult(String _name, int _type, int _count, List<SearchProgItem> _list){
			name = _name;
			type = _type;
			count = _count;
			lists = _list;
		}
	}
	/**
	 * One pager page per SearchResult, with the combined tab first. Each page is a fresh list or a
	 * placeholder image.
	 */
	class TypePagerAdapter extends PagerAdapter{
		List<SearchResult> mResultList = new ArrayList<SearchResult>();
		public TypePagerAdapter(List<SearchResult> _results){
			mResultList = _results;
		}
		/**
		 * Replaces the whole tab list; notifyDataSetChanged lets the pager pick up the new page
		 * count.
		 */
		public void setList(List<SearchResult> object) {
			mResultList = object;
			notifyDataSetChanged();
		}
		@Override
	    public int getCount() {
	        return mResultList.size();
	    }
	    @Override
	    public CharSequence getPageTitle(int position) {
	         // Title is the name followed by the count in parentheses. A bucket holding 3 items
	         // shows its name followed by "(3)".
	         return mResultList.get(position).name + "(" + mResultList.get(position).count + ")";
	    }
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v;
			// A tab with rows gets a list view backed by a new ResultAdapter over that tab's list;
			// an empty or null list gets the centred no-data image instead.
			if (mResultList.get(position).lists != null && mResultList.get(position).lists.size() > 0) {
				// Inflated without attaching, then added by hand, because instantiateItem must add
				// its own view to the container.
				v = LayoutInflater.from(container.getContext()).inflate(R.layout.homed_hfreelistview, container, false);
				HFreeListView listview = (HFreeListView) v.findViewById(R.id.HFreeListView);
	            listview.setBackgroundColor(getResources().getColor(R.color.white));
	            listview.setAdapter(new ResultAdapter(getActivity(), mResultList.get(position).lists));
	            container.addView(v);
			}else {
				ImageView imageView = new ImageView(container.getContext());
		        imageView.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		        imageView.setBackgroundColor(getResources().getColor(R.color.color_e));
		        imageView.setImageResource(R.drawable.search_nodata);
		        imageView.setScaleType(ScaleType.CENTER_INSIDE);
		        container.addView(imageView);
		        v = imageView; 
			}
			// The view itself serves as the page key, which is why isViewFromObject compares by
			// identity and destroyItem can cast it back.
			return v;
		}
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {                
	        container.removeView((View) object);
	    }
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	/**
	 * Rows of one tab. Resource 0 is passed because getView inflates its own row layout.
	 */
	class ResultAdapter extends ArrayAdapter<SearchProgItem> {
		public ResultAdapter(Context context, List<SearchProgItem> objects) {
			super(context, 0, objects);
		}

		public void setItem(List<SearchProgItem> objects){
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}
	    /**
	     * Holder kept in the row's tag, so findViewById runs only when a row is first inflated,
	     * not when it is recycled.
	     */
	    class MyView {
	        ImageView poster;
	        TextView name;
	        TextView score;
	        TextView label;
	        TextView icon_times;
	        TextView times;
	        TextView region;
	        ViewPager viewPager;
	        View seriesView;
	        View more;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        MyView myView;
	        if (convertView == null) {
	            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_searchresult,
	                    parent, false);
	            myView = new MyView();
	            myView.poster = (ImageView) convertView.findViewById(R.id.poster);
	            myView.name = (TextView) convertView.findViewById(R.id.search_name);
	            myView.score = (TextView) convertView.findViewById(R.id.search_score);
	            myView.label = (TextView) convertView.findViewById(R.id.search_label);
	            myView.region = (TextView) convertView.findViewById(R.id.search_region);
	            myView.icon_times = (TextView) convertView.findViewById(R.id.icon_searchplaytimes);
	            Icon.applyTypeface(myView.icon_times);
	            myView.times  = (TextView) convertView.findViewById(R.id.search_playtimes);
	            myView.seriesView = convertView.findViewById(R.id.view_series);
	            myView.viewPager = (ViewPager) convertView.findViewById(R.id.search_series);
	            myView.more = convertView.findViewById(R.id.more);
	            convertView.setTag(myView);
	        } else {
	            myView = (MyView) convertView.getTag();
	        }

	        final SearchProgItem data = getItem(position);
	        String[] subString  = new String[0];
	        if (SearchResultFragment2.this.keyword != null) {
	        	// split() matches the keyword as literal text, and only the text before the
	        	// first match and the text after it are kept. The green keyword is always drawn
	        	// between them, even when the name does not contain it.
	        	subString = data.getName().split(Pattern.quote(SearchResultFragment2.this.keyword));
			}
			// Example: name "xabyabz" with keyword "ab" splits into "x", "y", "z" and is shown as
			// "x", a green "ab", then "y"; the "z" is never drawn.
			String text1 = "";
			if (subString.length >= 1) {
				text1 = subString[0];
			}
			String text2 = SearchResultFragment2.this.keyword;
			String text3 = "";
			if (subString.length > 1) {
				text3 = subString[1];
			}
			String textStr1 = "<font  color='#000000'>" + text1 + "</font>";
			String textStr2 = "<font  color='#08ba07'>" + text2 + "</font>";
			String textStr3 = "<font  color='#000000'>" + text3 + "</font>";
	           myView.name.setText(Html.fromHtml(textStr1 + textStr2 + textStr3));
	        // Score is stored in tenths: 85 is shown as "8.5".
	        myView.score.setText(1.0*data.getScore()/10 + "");
	        myView.label.setText("类型:无");
	        // The type label keeps the "无" fallback for types outside 0..9, such as 98.
	        if ((data.getType() >= 0) && (data.getType() < ALL_RESULT_TYPE.length)){
	        	myView.label.setText("类型:"+ALL_RESULT_TYPE[data.getType()].name);
  			}
	        myView.region.setText("地区:" + (TextUtils.isEmpty(data.getCountry()) ? "未知" : data.getCountry()));
	        // Only the row whose series was last tapped, and only for types 2, 4, 98 or 99,
	        // fetches a fresh play count with pagenum 1. That lets the count change after
	        // returning from playback, while other rows show the count from the search response.
	        if (!TextUtils.isEmpty(SearchActivity.selectedID) && SearchActivity.selectedID.equals(data.getSeries_id())) {
	        	if (data.getType() == 2 || data.getType() == 4 || data.getType() == 98 || data.getType() == 99) {
					String connectUrl = MobileConfig.SERVER_SLAVE + "media/series/get_info";

					RequestParams params = new RequestParams();
					params.put("accesstoken", MobileConfig.access_token);
					params.put("seriesid", data.getSeries_id());
					params.put("pageidx", "1"); 
					params.put("pagenum", "1");
					params.put("deviceid", MobileConfig.deviceid + "");
					// A final copy so the callback can set the text once the response arrives.
					final MyView view = myView;
					JSONApiHelper.callJSONAPI(SearchResultFragment2.this.getActivity(), CallbackType.ForceUpdate, connectUrl, params, new StringResponseListener(){

						@Override
						public void onResponse(String content) {
							if (content != null) {
								System.out.println("getdata: "+content);
								Gson gson = new GsonBuilder().create();
								SeriesInfoListObject movieSeriresData = gson.fromJson(content, SeriesInfoListObject.class);
								view.times.setText(movieSeriresData.getShowTimes() + "次");
								// Stores the fresh count on the item as well, so the model matches
								// what the row shows.
								data.setTimes(movieSeriresData.getTimes());
							}
						}
						
					});
				}
			}else {
				myView.times.setText(data.getShowTimes() + "次");
			}
	        // News items (type 8) hide both the play-count icon and the text; all other types show
	        // them.
	        if (data.getType() == 8) {
	        	myView.times.setVisibility(View.INVISIBLE);
	        	myView.icon_times.setVisibility(View.INVISIBLE);
			}else {
				myView.times.setVisibility(View.VISIBLE);
	        	myView.icon_times.setVisibility(View.VISIBLE);
			}
	        // Monitoring channels and most types use the poster URL, while channels (type 1) use
	        // the real-time poster URL. Both go through Utils.replaceDomain before loading.
	        if (data.getType() == 9) {
	        	if (data.getPoster_list() != null && !TextUtils.isEmpty(data.getPoster_list().getPostUrl())) {
					SharedImageFetcher.getSharedFetcher(myView.poster.getContext())
			        .loadImage(Utils.replaceDomain(data.getPoster_list().getPostUrl()), myView.poster);
				}
			}else if (data.getType() == 1) {
				if (data.getPoster_list() != null) {
					SharedImageFetcher.getSharedFetcher(myView.poster.getContext())
			        .loadImage(Utils.replaceDomain(data.getPoster_list().getRealtimePostUrl()), myView.poster);
				}
			}else {
		        if (data.getPoster_list() != null && !TextUtils.isEmpty(data.getPoster_list().getPostUrl())) {
					SharedImageFetcher.getSharedFetcher(myView.poster.getContext())
			        .loadImage(Utils.replaceDomain(data.getPoster_list().getPostUrl()), myView.poster);
				}
			}
	        // A new SeriesAdapter and a new series request are made each time a row with more than
	        // one episode is bound.
	        if (data.getSeries_total() > 1) {
	        	myView.seriesView.setVisibility(View.VISIBLE);
	        	SeriesAdapter adapter = new SeriesAdapter(new ArrayList<SeriesInfoListItem>(), data.getType(), data.getSeries_id());
	        	myView.viewPager.setAdapter(adapter);
	        	getSeriesData(data, adapter, myView.more);
			}else {
				myView.seriesView.setVisibility(View.GONE);
			}
	        // One listener serves both the whole row and the "more" view, so both open the same
	        // destination.
	        View.OnClickListener listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Recorded before launching so the play-count refresh applies to this row when
					// the list is bound again.
					SearchActivity.selectedID = data.getSeries_id();
					// Types 2 and 98 start the player with type 98. vodid is added only when the
					// item id differs from its series id, so a whole series opens without a
					// specific episode.
					if (data.getType() == 2 || data.getType() == 98) {
                        Intent intent = new Intent(getActivity(), VideoView_Movie.class);
                        intent.putExtra("type", 98);
                        intent.putExtra("series_id",data.getSeries_id());
                        if (!data.getSeries_id().equals( data.getId())) {
                        	intent.putExtra("vodid",data.getId());
						}
                        intent.putExtra("action_param", 14);
                        startActivity(intent);
                        UserActionPoster.getInstance(getActivity()).postSearchAction(keyword, "0", data.getId());
					}else if (4 == data.getType() || 99 == data.getType()){
						Intent intent = new Intent(getActivity(), VideoView_Movie.class);
                        intent.putExtra("series_id",data.getSeries_id());
                        intent.putExtra("type", 3);
                        if (!data.getId().equals( data.getSeries_id())) {
                        	intent.putExtra("vodid",data.getId());
						}
                        intent.putExtra("action_param", 14);
                        startActivity(intent);
                        UserActionPoster.getInstance(getActivity()).postSearchAction(keyword, "0", data.getId());
					}else if (data.getType() == 8) {
						Intent intent = new Intent(getActivity(), ReadNewsActivity.class);
                        intent.putExtra("news_id", data.getId());
                        startActivity(intent);
                        UserActionPoster.getInstance(getActivity()).postSearchAction(keyword, "0", data.getId());
					}else if (data.getType() == 1) {
						Intent intent = new Intent(getActivity(), EpgActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("channel_id", data.getId());
                        intent.putExtra("channel_name", data.getName());
                        intent.putExtra("channel_defination", data.getDefinition());
                        startActivity(intent);
                        UserActionPoster.getInstance(getActivity()).postSearchAction(keyword, "0", data.getId());
					}else if (data.getType() == 5) {
						// Music plays only when MobileConfig.islogin is 0 or more; otherwise a
						// login prompt is shown.
						if (MobileConfig.islogin >= 0) {
							 MusicPlayObject object = new MusicPlayObject();
				             List<MusicPlayItem> musicLists = new ArrayList<MusicPlayItem>();
				             // The playlist is every type 5 item in this adapter, so on the
				             // combined tab it collects all music results. musicid chooses the
				             // track to start with.
				             for (int i = 0; i < getCount(); i++) {
								SearchProgItem programitem = getItem(i);
								if (programitem.getType() == 5) {
									 MusicPlayItem item = new MusicPlayItem(programitem);
									 musicLists.add(item);
								}
							}
				             object.setList(musicLists);
				            Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
				            intent.putExtra("musicid", data.getId());
				            intent.putExtra("musicobject", object);
				            startActivity(intent);
				            UserActionPoster.getInstance(getActivity()).postSearchAction(keyword, "0", data.getId());
						}else{
							showAlertMessage("登录之后才能播放，请先登录！");
						}
					
					}else if (data.getType() == 9) {
						Intent intent = new Intent(getActivity(), MonitorPlayActivity.class);
						intent.putExtra("channelid", data.getId());
			            startActivity(intent);
			            UserActionPoster.getInstance(getActivity()).postSearchAction(keyword, "0", data.getId());
					}else if (data.getType() == 7) {
						// Album taps only show a message, yet the action is still reported. Types
						// not listed here only update selectedID.
						showAlertMessage("专辑正在开发中，请在后续版本中体验");
						UserActionPoster.getInstance(getActivity()).postSearchAction(keyword, "0", data.getId());
					}
				}
			};
			myView.more.setOnClickListener(listener);
			convertView.setOnClickListener(listener);
	        return convertView;
	    }
	}

	/**
	 * Horizontal episode strip inside one row. type and seriesid come from the row item and choose
	 * the player when an episode is tapped.
	 */
	class SeriesAdapter extends PagerAdapter{
		private List<SeriesInfoListItem> mLists = new ArrayList<SeriesInfoListItem>();
		private int type;
		private String seriesid;
		public SeriesAdapter(List<SeriesInfoListItem> _mLists, int _type, String _seriesid){
			mLists = _mLists;
			type = _type;
			seriesid = _seriesid;
		}
		public void setData(List<SeriesInfoListItem> _mLists){
			mLists = _mLists;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mLists.size();
		}
		@Override
		public float getPageWidth (int position) {
			// Short indices take a fifth of the width, so five episodes fill the strip. Long
			// indices take full width, which matches the single entry getSeriesData keeps for
			// them.
			return mLists != null && mLists.get(0).getSeries_idx().length() < 8 ? 0.2f : 1f;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {                        
	        container.removeView((View) object);
	    }
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.search_series_item, container, false);
			final SeriesInfoListItem currentItem = mLists.get(position);
			TextView id = (TextView) view.findViewById(R.id.series_idx);
			if (currentItem != null) {
				// Short indices show just the index; longer ones add the video name after two
				// spaces.
				if (currentItem.getSeries_idx().length() < 8) {
					id.setText(currentItem.getSeries_idx());
				}else {
					id.setText(currentItem.getSeries_idx()+"  "+currentItem.getVideo_name());
				}
			}
			
			currentItem.getLast_viewed_time();
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the same type-to-player mapping as the row click, but always passes
					// this episode's video id. Other types do nothing.
					if (type == 2 || type == 98) {
                        Intent intent = new Intent(getActivity(), VideoView_Movie.class);
                        intent.putExtra("type", 98);
                        intent.putExtra("series_id",seriesid);
                        intent.putExtra("vodid", currentItem.getVideo_id());
                        startActivity(intent);
					}else if (4 == type || 99 == type){
						Intent intent = new Intent(getActivity(), VideoView_Movie.class);
                        intent.putExtra("series_id",seriesid);
                        intent.putExtra("type", 3);
                        intent.putExtra("vodid", currentItem.getVideo_id());
                        startActivity(intent);
					}
				}
			});
			container.addView(view);
			return view;
		}
		
	}
}

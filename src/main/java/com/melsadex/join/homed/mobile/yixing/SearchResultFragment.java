/*
 * Shows server search results for a keyword, narrowed by a node of the app's category tree, with a
 * breadcrumb row, a grid of child-category labels and a header that slides away as the list
 * scrolls. The UI is built only when the application's root type exists. updateView measures the
 * header after layout and puts a spacer of that height at the top of the list; on the first pass
 * it calls showInitData, which installs the adapter and sends the first request. Choosing a label
 * or the last breadcrumb moves mTypeTreeItem down or up the tree, and updateData reloads results,
 * crumbs and labels.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import android.widget.ArrayAdapter;
import cn.melsadex.android.widget.HorizontalListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.media.EpgActivity;
import com.melsadex.join.homed.mobile.yixing.media.VideoFragment;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerActivity;
import com.melsadex.join.homed.mobile.yixing.widget.HFreeListView;
import com.melsadex.join.homed.mobile.yixing.widget.ListViewScrollObserver;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class SearchResultFragment extends BaseFragment{
	public static String TAG = SearchResultFragment.class.getSimpleName();
	HFreeListView mListView ;
	private View titleView;
	private FrameLayout.LayoutParams realHeaderLayoutParams;
	private GridView labelView;
	private View nodataView;
	/**
	 * Id given to the keyword breadcrumb, the one crumb that is not a real tree node.
	 */
	public static final int	ID_KeyType = -1;
	private static final long ANIMATION_DURATION = 400;
	private VideoFragment.OnSnappedChangeListener onSnappedChangeListener;
	List<String> labels;
	/**
	 * Breadcrumbs from the keyword to the current node, rebuilt by updateTitle.
	 */
	List<TypeListObject.TypeChildren> titleList = new ArrayList<TypeListObject.TypeChildren>();
	ResultAdapter resultAdapter;
	String keyword;	
	HorizontalListView titleListView;
	/**
	 * Current category node; its id is sent as the search label and its children feed the label
	 * grid.
	 */
	TypeListObject.TypeChildren mTypeTreeItem;
	/**
	 * Starts true, so the first snap(false) while scrolling is reported to the listener.
	 */
	private boolean snapped = true;
	
	
	/**
	 * The keyword is stored under "key", which onCreateView reads back only when it builds the
	 * search UI.
	 */
	public static SearchResultFragment createFragment(String keyword)
	{
		SearchResultFragment fragment = new SearchResultFragment();
		Bundle args = new   Bundle();
		args.putString("key", keyword);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Searching starts at the tree's root node.
		mTypeTreeItem = MobileApplication.sApp.root;
		View root = null;
		// Without a root type tree there is nothing to filter by, so the base fragment's view is
		// used and none of the search UI is built. onResume then skips updateView, which uses
		// titleView.
		if(mTypeTreeItem==null)
		{
			root = super.onCreateView(inflater, container, savedInstanceState);
		}else{
			keyword = getArguments().getString("key", null);
			root = inflater.inflate(R.layout.fragment_search_result, container, false);
			initUI(root);
		}
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onResume() {
		// titleView is null when onCreateView used the base view, so the search UI is updated only
		// when it exists.
		if(titleView!=null)
			updateView();
		System.out.println("SearchResultFragment:onResume");
		// Redrawing the rows lets the row whose series id matches SearchActivity.selectedID fetch
		// its latest play count after returning from a detail screen.
		if(resultAdapter!=null)
			resultAdapter.notifyDataSetChanged();
		super.onResume();
	}
	
	private void initUI(View root)
	{
		TextView back = (TextView) root.findViewById(R.id.title2_back);
		Icon.applyTypeface(back);
		
		titleListView = (HorizontalListView) root.findViewById(R.id.title2_list);
		nodataView = root.findViewById(R.id.view_nodata);
		
		filter = (TextView) root.findViewById(R.id.title2_right);
		filter.setVisibility(View.VISIBLE);
		
		titleView = root.findViewById(R.id.search_title);
		// The same LayoutParams object is changed in place by onNewScroll and animateHeader to
		// slide the header through its top margin.
		realHeaderLayoutParams = ((FrameLayout.LayoutParams) titleView.getLayoutParams());
		
		labelView = (GridView) root.findViewById(R.id.label_gridview);
		labelView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		mListView = (HFreeListView) root.findViewById(R.id.search_listView);
		
		labelView.setVisibility(View.GONE);
		
		// Posts the header measurement; the list adapter is created from that posted step, not
		// here.
		updateView();
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		filter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The grid opens only while it is hidden and no "no data" view is shown; any other
				// click hides it.
				if (labelView.getVisibility()!=View.VISIBLE && nodataView.getVisibility()!=View.VISIBLE) {
					labelView.setVisibility(View.VISIBLE);
					if (mTypeTreeItem.getChildren() != null && mTypeTreeItem.getChildren().size()>=0)
						showLabel();
				}else {
					labelView.setVisibility(View.GONE);
				}
				// The grid's visibility can change the header's measured height, so the spacer is
				// resized to match.
				updateView();
			}
		});
		// Scroll deltas shift the header, and the idle callback settles a half-shown header.
		ListViewScrollObserver observer = new ListViewScrollObserver(mListView);
		observer.setOnScrollUpAndDownListener(new ListViewScrollObserver.OnListViewScrollListener() {
			@Override
			public void onScrollUpDownChanged(int delta, int scrollPosition,
					boolean exact) {
				onNewScroll(delta);
				// The header counts as snapped while its top margin equals the list's scroll
				// position.
				snap(headerTop == scrollPosition);
			}

			@Override
			public void onScrollIdle() {
				// Runs only when the header is half shown and not snapped. It hides the header if
				// the last move was upward and shows it otherwise; headerTop of 0 still qualifies
				// and animates from 0 to 0.
				if (!snapped && headerTop <= 0 && headerTop > -headerHeight) {
					if (scrollingUp) {
						hideHeader();
					} else {
						showHeader();
					}
				}
			}
		});
		
		titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// After the reverse in updateTitle, the last crumb is the current node. Clicking
				// it moves up to its parent. The keyword crumb has no parent, so this does nothing
				// when it is the only crumb.
				if (position == titleList.size()-1) {
					if (titleList.get(position).getParrentTypeChildren() != null) {
						mTypeTreeItem = titleList.get(position).getParrentTypeChildren();
						updateData();
					}
				}
				// Index 0 is always the keyword crumb, and clicking it swaps this fragment for the
				// search input screen in R.id.fragment_holder.
				if (position == 0) {
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.fragment_holder, new SearchInputFragment2()).commit();
				}
				
			}
		});
		
	}
	
	/**
	 * The grid is shown only when initLabels produced entries, and hidden when the current node
	 * has no children.
	 */
	private void showLabel()
	{
		initLabels();
		if (labels!=null&& labels.size()>0) {
			if (labelView.getVisibility() == View.GONE) {
				labelView.setVisibility(View.VISIBLE);
			}
			// The adapter is created once. Later calls refill it, so the click listener below
			// reads the labels and mTypeTreeItem fields as they are at click time.
			if (labelAdapter==null) {
				labelAdapter = new ArrayAdapter<String>(getActivity(), R.layout.label_item_text, labels);
				labelView.setAdapter(labelAdapter);
				labelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Padding entries are empty strings and are ignored. A non-empty label at
						// position p is child p, because labels copies the children in order.
						if (!TextUtils.isEmpty(labels.get(position))) {
							TypeListObject.TypeChildren child = mTypeTreeItem.getChildren().get(position);
							// The child gets its parent link here, which is the chain updateTitle
							// later follows back up to the root.
							child.setParrentTypeChildren(mTypeTreeItem);
							mTypeTreeItem = child;
							updateData();
						}
					}
				});
			} else {
				labelAdapter.clear();
				labelAdapter.addAll(labels);
				labelAdapter.notifyDataSetChanged();
			}
		}else {
			if (labelView.getVisibility()==View.VISIBLE) {
				labelView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Takes at most the first 10 child names and pads with empty strings up to 10. For example, 3
	 * children give 3 names and 7 blanks, and 0 children leave the list empty.
	 */
	public void initLabels()
	{
		labels = new ArrayList<String>();
		labels.clear();
		List<TypeListObject.TypeChildren> childList = mTypeTreeItem.getChildren();
		if(childList!=null && childList.size() > 0 )
		{
			for(TypeListObject.TypeChildren children:childList)
			{
				labels.add(children.getName());
				if(labels.size() >= 10)
					break;
			}
			if(labels.size()<10)
			{
				for (int i=labels.size(); i<10; i++) labels.add("");
			}
		}
	}
	
	/**
	 * Adapter for the breadcrumb row; it uses the list it is given directly, so later changes to
	 * titleList show up in it.
	 */
	private class HorizontalListViewAdapter extends BaseAdapter {
		private List<TypeListObject.TypeChildren> typeList = new ArrayList<TypeListObject.TypeChildren>();
		
		public HorizontalListViewAdapter(List<TypeListObject.TypeChildren> list) {
			typeList = list;
		}

		@Override
		public int getCount() {
			return typeList.size();
		}

		@Override
		public Object getItem(int position) {
			return typeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.label_title, parent, false);
			}
			TypeListObject.TypeChildren data = typeList.get(position);
			TextView label = (TextView) convertView.findViewById(R.id.textview);
			// The trailing " x " is appended to every crumb, including the keyword crumb.
			label.setText(data.getName() + " x ");
			return convertView;
		}
		
	}
	
	/**
	 * Does nothing for an empty id. Otherwise it fetches video info without cache, takes the first
	 * on-demand URL, appends user, video, play token, device and auth=no parameters, and queues
	 * the result with DownloadTaskManager. The id must parse as a long.
	 */
	public void getMovieDetail(final String id){
		
		if (!TextUtils.isEmpty(id)) {
		    String url = MobileConfig.SERVER_SLAVE + "media/video/get_info?accesstoken="
			    		+ MobileConfig.access_token
			    		+ "&videoid="+id+"&deviceid="+MobileConfig.deviceid;
			    JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url,
			        null, new JSONApiHelper.StringResponseListener() {
	
			          @Override
			          public void onResponse(String content) {
			        	  
			            if (content != null) {
			              Gson gson = new Gson();
			              VideoDetail mVideo = gson.fromJson(content, VideoDetail.class);
			              String url = mVideo.getDemand_url().get(0);
			              Uri.Builder builder = Uri.parse(url).buildUpon();
			    		  builder.appendQueryParameter("userid", MobileConfig.user_id+"");
			    		  builder.appendQueryParameter("videoid", id);
			    		  builder.appendQueryParameter("playtoken",
			    				  mVideo.getPlay_token());
			    		  builder.appendQueryParameter("deviceid", MobileConfig.deviceid+"");
			    		  builder.appendQueryParameter("auth", "no");
			    		  String playUrl = builder.build().toString();
			              DownloadTaskManager.getInstance().download(Long.parseLong(id), 2,
			            		  playUrl, mVideo);
			            }
			          }});
				}
	}
	
	void updateView() {
		// Posted so that it runs after layout, when the header's measured height is known.
		titleView.post(new Runnable() {
			@Override
			public void run() {
				headerHeight = titleView.getMeasuredHeight();
				// The first run adds a blank header to the list with the header's height, so the
				// first row starts below the overlaid title. It then calls showInitData, which
				// sets the adapter after the spacer is added.
				if (dummyHeader == null) {
					dummyHeader = new View(getActivity());
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
					dummyHeader.setLayoutParams(params);
					mListView.addHeaderView(dummyHeader);
					showInitData();
				} else {
					// Later runs only resize the existing spacer to the new header height.
					AbsListView.LayoutParams params = (AbsListView.LayoutParams) dummyHeader
							.getLayoutParams();
					params.height = headerHeight;
					dummyHeader.setLayoutParams(params);
				}
			}
		});
	}
	
	/**
	 * The guard means the views change only when switching from list to "no data". The filter
	 * button becomes INVISIBLE, so it keeps its space in the title bar.
	 */
	private void showNodata() {
		if (mListView.getVisibility() != View.GONE) {
			nodataView.setVisibility(View.VISIBLE);
			filter.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	
	private void showListView() {
		if (mListView.getVisibility() != View.VISIBLE) {
			nodataView.setVisibility(View.GONE);
			filter.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Walks parent links from the current node up to, but not including, the root. It adds the
	 * keyword crumb and reverses the list. Example: root > A > B with B current gives [keyword, A,
	 * B].
	 */
	private void updateTitle() {
		titleList.clear();
		TypeListObject.TypeChildren temp = mTypeTreeItem;
		while (temp.getParrentTypeChildren() != null) {
			titleList.add(temp);
			temp = temp.getParrentTypeChildren();
		}
		TypeListObject.TypeChildren keyType = new TypeListObject.TypeChildren();
		keyType.setName(keyword);
		keyType.setId(ID_KeyType);
		titleList.add(keyType);
		Collections.reverse(titleList);
		titleListView.setAdapter(new HorizontalListViewAdapter(titleList));
	}
	
	/**
	 * Called after mTypeTreeItem changes, so the results, crumbs and labels all follow the new
	 * node.
	 */
	private void updateData() {
		getData(keyword);
		updateTitle();
		showLabel();
	}
	
	private void showInitData() {
		updateTitle();
		// The adapter must exist before getData, because the response callback writes into
		// resultAdapter.
		mListView.setAdapter(resultAdapter = new ResultAdapter(getActivity(), new ArrayList<SearchListObject.SearchProgItem>()));
		getData(keyword);
	}
	
	class ResultAdapter extends ArrayAdapter<SearchListObject.SearchProgItem>
	{
		public ResultAdapter(Context context, List<SearchListObject.SearchProgItem> objects) {
			super(context, 0, objects);
		}
		
		/**
		 * Replaces all rows with the given list and redraws.
		 */
		public void setItem(List<SearchListObject.SearchProgItem> objects)
		{
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// MyView caches the row's child views in the view tag, so recycled rows skip
			// findViewById.
			final MyView myView;
			if(convertView ==null)
			{
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_item_program, parent, false);
				myView = new MyView();
				myView.poster = (RatioImageView)convertView.findViewById(R.id.poster); 
				myView.name = (TextView)convertView.findViewById(R.id.name); 
				myView.score = (TextView)convertView.findViewById(R.id.score); 
				myView.desc = (TextView)convertView.findViewById(R.id.desc); 
				myView.play_times = (TextView)convertView.findViewById(R.id.play_times);
				myView.play_icon = (TextView) convertView.findViewById(R.id.play_icon);
				Icon.applyTypeface(myView.play_icon);
				convertView.setTag(myView);
			}else
			{
				myView = (MyView) convertView.getTag();
			}		
			
			final SearchListObject.SearchProgItem data = getItem(position);
                String[] subString=new String[0];
                if(keyword!=null){
                    // The name is split on the literal keyword. For "abXcdXe" with keyword "X",
                    // the parts are ["ab","cd","e"]. The row shows "ab", a red "X", then "cd"; any
                    // text after a second match is dropped.
                    subString=data.getName().split(Pattern.quote(keyword));
                }

                String text1="",
                        text2=keyword,
                        text3="";

                // When the name does not contain the keyword, the split returns the whole name.
                // The keyword is then shown in red after it. A name equal to the keyword splits to
                // an empty array and shows only the red keyword.
                if(subString.length>=1){
                    text1=subString[0];
                }

                if(subString.length>1){
                    text3=subString[1];
                }
                
                String textStr1 = "<font  color='#000000'>" + text1 + "</font>";
                String textStr2 = "<font  color='#FF0000'>" + text2 + "</font>";
                String textStr3 = "<font  color='#000000'>" + text3
                        + "</font>";

			
			myView.name.setText(Html.fromHtml(new StringBuilder().append(textStr1).append(textStr2).append(textStr3).toString()));
			myView.score.setText(data.getScore()/10+"");
			myView.desc.setText(data.getDesc());

			// Only the last clicked item gets live data here. For types 2, 4, 98 and 99, each time
			// this row is bound, the series info is fetched without cache to refresh its play
			// count. The count is also stored in the item.
			if(!TextUtils.isEmpty(SearchActivity.selectedID) && SearchActivity.selectedID.equals(data.getSeries_id()))
				{
					
				if(data.getType() == 2 || data.getType() == 4|| data.getType() == 98|| data.getType() == 99){
					String connectUrl= MobileConfig.SERVER_SLAVE+"media/series/get_info";
					RequestParams params =new RequestParams();
					params.put("accesstoken", MobileConfig.access_token);
					params.put("seriesid", data.getSeries_id());
					params.put("pageidx", "1");
					params.put("pagenum", "1");
					params.put("deviceid", MobileConfig.deviceid+"");
		        	// The holder is captured so that the async response writes into this row's
		        	// play-count view.
		        	final  MyView view = myView;	
					JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.ForceUpdate, connectUrl, params, new JSONApiHelper.StringResponseListener(){
				          @Override public void onResponse(String content){
				            if (content != null) {
  			            		System.out.println("getdata: "+content);
			            	    Gson gson = new GsonBuilder().create();
				                SeriesInfoListObject movieSeriresData = gson.fromJson(content, SeriesInfoListObject.class);
				                view.play_times.setText(movieSeriresData.getShowTimes() + "次");
				                data.setTimes(movieSeriresData.getTimes());				               
				            }}});
				}
			}
			else
			{
				myView.play_times.setText(data.getShowTimes()+"次");
			}
			
			//如果加载的是同一个图像就先清空,否则重复加载图像时会出现闪现情况
			myView.poster.setImageDrawable(null);

			ViewGroup.LayoutParams lp = myView.poster.getLayoutParams();

			//调整剧照缩略图放大
            if(data.getType()==4 || data.getType()==99)
            {
            	// The width is 90dp divided by 0.7857 for types 4 and 99, and by 1.125 otherwise.
            	// At density 2 that gives 229px and 160px, while the height comes from the layout.
            	lp.width = (int) ((90 * myView.poster.getResources().getDisplayMetrics().density)/0.7857); 
            }else{
            	lp.width = (int) ((90 * myView.poster.getResources().getDisplayMetrics().density)/1.125); 
            }
			
			myView.poster.setLayoutParams(lp);

			// Type 1 rows are shown centered inside a background colour that cycles through
			// VideoFragment.COLORS by position. Other types are cropped over the default item
			// background.
			if(data.getType() == 1)
			{
				myView.poster.setBackgroundColor(VideoFragment.COLORS[position%VideoFragment.COLORS.length]);
				myView.poster.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			else
			{
				myView.poster.setBackgroundResource(R.drawable.bg_item);
				myView.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			// An image loads only when a poster URL is present. Otherwise the poster stays cleared
			// from the step above.
			if (data.getType() == 9) {
				if(data.getPoster_list() != null && !TextUtils.isEmpty(data.getPoster_list().getPostUrl())){
					SharedImageFetcher.getSharedFetcher(myView.poster.getContext())
                    .loadImage(data.getPoster_list().getPostUrl(), myView.poster);
				}
			}else {
				if (data.getPoster_list() != null && !TextUtils.isEmpty(data.getPoster_list().getPostUrl())) {
	                SharedImageFetcher.getSharedFetcher(myView.poster.getContext())
	                        .loadImage(data.getPoster_list().getPostUrl(), myView.poster);
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the clicked series, so the row refreshes its play count when
					// onResume redraws the list.
					SearchActivity.selectedID = data.getSeries_id();
					if(data.getType() == 2||data.getType() == 98)
					{		
						Intent intent=new Intent(getActivity(),VideoView_Movie.class);
						intent.putExtra("type", 98);
						intent.putExtra("series_id",data.getSeries_id());
						// vodid is added only when the item's id differs from its series id.
						if(!data.getSeries_id().equals(data.getId()))
							intent.putExtra("vodid",data.getId());
						startActivity(intent);
					}
					else if(4== data.getType() || 99== data.getType())
                    {
						Intent intent = new Intent(getActivity(),VideoView_Movie.class);
						intent.putExtra("series_id",data.getSeries_id());
						intent.putExtra("type", 3);
						if(!data.getId().equals(data.getSeries_id()))
							intent.putExtra("vodid",data.getId());
						startActivity(intent);
                    }
                    else if(data.getType() == 8)
                    {
                        Intent intent = new Intent(getActivity(), ReadNewsActivity.class);
                        intent.putExtra("news_id", data.getId());
                        startActivity(intent);
                    }
                    else if(data.getType() == 1)
                    {
                    	Intent intent = new Intent(getActivity(), EpgActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("channel_id", data.getId());
						intent.putExtra("channel_name", data.getName());
						intent.putExtra("channel_defination", data.getDefinition());
						startActivity(intent);
                    }
                    else if(data.getType() == 5)
                    {
						// Music needs MobileConfig.islogin to be at least 0. The player gets every
						// type-5 item in list order as a playlist, plus the clicked item's id as
						// the start.
						if (MobileConfig.islogin >= 0) {
							MusicPlayObject object = new MusicPlayObject();
							List<MusicPlayObject.MusicPlayItem> musicLists = new ArrayList<>();
							for (int i = 0; i < getCount(); i++) {
								SearchListObject.SearchProgItem progitem = getItem(i);
								if (progitem.getType() == 5) {
									MusicPlayObject.MusicPlayItem item = new MusicPlayObject.MusicPlayItem(progitem);
									musicLists.add(item);
								}
							}
							object.setList(musicLists);
							Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
							intent.putExtra("musicid", data.getId());
							intent.putExtra("musicobject", object);
							startActivity(intent);
						} else {
							showAlertMessage("登录之后才能播放，请先登录！");
						}
                    }
                    else if(data.getType() == 9)
                    {
                        Intent intent = new Intent(getActivity(), MonitorPlayActivity.class);
                        intent.putExtra("channelid", data.getId());
                        startActivity(intent);
                    }
                    else if(data.getType() == 7)
                    {
                        showAlertMessage("专辑正在开发中，请在后续版本中体验");
                    }
				}
			});
			
			return convertView;
		}

		class MyView
		{
			TextView   name, score, desc, play_times;
			RatioImageView poster;
			TextView play_icon;
		}
	}
	
	/**
	 * Slides the header from its current top back to fully shown.
	 */
	private void showHeader() {
		animateHeader(headerTop, 0);
	}

	/**
	 * Slides the header up by its full height, so it is fully hidden.
	 */
	private void hideHeader() {
		animateHeader(headerTop, -headerHeight);
	}

	private Animation animation;
	private View dummyHeader;
	private TextView filter;
	ArrayAdapter<String> labelAdapter = null;
	private boolean scrollingUp;
	private int headerHeight, headerTop;

	/**
	 * Each frame writes the interpolated top into headerTop and the margin. A cancelled animation
	 * therefore leaves headerTop where the header stopped.
	 */
	private void animateHeader(final float startTop, final float endTop) {
		Log.v(TAG, "animateHeader");
		cancelAnimation();

		final float deltaTop = endTop - startTop;
		animation  = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				headerTop = (int) (startTop + deltaTop * interpolatedTime);
				realHeaderLayoutParams.topMargin = headerTop;
				titleView.setLayoutParams(realHeaderLayoutParams);
			}
		};
		// The duration scales with the share of the header height still to travel. With
		// headerHeight 120 and a move of -60 px, that is 0.5 × 400 = 200 ms.
		long duration = (long) (deltaTop/headerHeight*ANIMATION_DURATION);
		animation.setDuration(Math.abs(duration));

		titleView.startAnimation(animation);
	}

	/**
	 * Clearing the view's animation stops the frame updates; the fields keep the last applied top.
	 */
	private void cancelAnimation() {
		if (animation != null) {
			titleView.clearAnimation();
			animation  = null;
		}
	}

	/**
	 * Listeners are told only when the state actually flips, not on every scroll event.
	 */
	private void snap(boolean newValue) {
		if (snapped != newValue) {
			snapped = newValue;
			if (onSnappedChangeListener != null) {
				onSnappedChangeListener.onSnappedChange(snapped);
			}
			Log.v(TAG, "snapped=" + snapped);
		}
	}

	/**
	 * Moves the header with the scroll, keeping headerTop between -headerHeight and 0. With
	 * headerHeight 120 and headerTop -100, a delta of +150 is clamped to +100 (top 0), and -50 is
	 * clamped to -20 (top -120). A zero delta returns and leaves scrollingUp unchanged.
	 */
	private void onNewScroll(final int delta) {
		// A finger scroll takes over from any header animation that is still running.
		cancelAnimation();

		int newDelta = delta;
		if (delta > 0) {
			if (headerTop + delta > 0) {
				newDelta = -headerTop;
			}
		} else if (delta < 0) {
			if (headerTop + delta < -headerHeight) {
				newDelta = -(headerHeight + headerTop);
			}
		} else {
			return;
		}

		// Remembers the direction that onScrollIdle uses to choose between hiding and showing.
		scrollingUp = newDelta < 0;

		headerTop += newDelta;
		// The layout is requested only when the margin really changes, for example not when the
		// header is already clamped at an edge.
		if (realHeaderLayoutParams.topMargin != headerTop) {
			realHeaderLayoutParams.topMargin = headerTop;
			Log.v(TAG, "topMargin=" + headerTop);
			titleView.setLayoutParams(realHeaderLayoutParams);
		}
	}
	
	/**
	 * Requests up to 200 matches on page 1 for the keyword under the current node's id, with the
	 * cache bypassed. A null response changes nothing, so the previous rows remain.
	 */
	protected void getData(final String key) {
		String url = MobileConfig.SERVER_SLAVE+"search/search_by_keyword";
		RequestParams params = new RequestParams();
		params.put("label", mTypeTreeItem.getId()+"");
		params.put("accesstoken", MobileConfig.access_token);
		params.put("keyword", key);
		params.put("pageidx", "1");
		params.put("pagenum", "200");
		
		params.put("matchingtype", "2");
		params.put("sdsize", "246x138"); //自定义参数
		params.put("hdsize", "246x138"); //自定义参数
		params.put("vodsize", "246x138"); //自定义参数
		params.put("chnlsize", "90x90|246x138"); //自定义参数
		params.put("appsize", "246x138"); //自定义参数
		params.put("livesize", "246x138"); //自定义参数
		params.put("musicsize", "246x138"); //自定义参数

		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate,
				url, params, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
							if (content != null) {
								Gson gson = new GsonBuilder().create();
								SearchListObject response = gson.fromJson(content, SearchListObject.class);
								List<SearchListObject.SearchProgItem> searchList = new ArrayList<SearchListObject.SearchProgItem>();
								if(response != null && response.getList()!=null && response.getList().size()>0)
								{
									for(SearchListObject.SearchProgItem item:response.getList())
									{
										// Type 3 results are never shown.
										if(item.getType() == 3) //不需要解析类型3
											continue;
										searchList.add(item);
									}
								}
								// An empty result, including a missing or empty list, switches to
								// the "no data" view and also empties the adapter.
								if (searchList.size()<= 0) {//没数据
									showNodata();
									resultAdapter.setItem(new ArrayList<SearchListObject.SearchProgItem>());
								}else {//有数据
									showListView();
									resultAdapter.setItem(searchList);
								}
							}
							
					}
				});
	}
}

/*
 * Builds the recommendation home tab. The tab is a pull-to-refresh list backed by a MergeAdapter:
 * an auto-rotating banner, a continue-watching strip, a hot news section, one recommendation
 * section per child of the application's program-type root, and an ad view after each section. On
 * resume it runs a chain of asynchronous requests: the type tree if none is cached, then the
 * banner programs, then banner ads, and finally showData, which builds the list once and then
 * refreshes news and history. Two handlers keep time: one advances the banner every ten seconds
 * while the tab is visible, and the other periodically reloads the section marked as live or
 * channel content. Taps on banners, cards, headers and history items open the matching player,
 * program, news or ad screen.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.BaseImageFetchTask;
import cn.melsadex.android.net.imgcache.ImageFetchTask;
import cn.melsadex.android.net.imgcache.ImageFetcher;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import android.widget.ArrayAdapter;
import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.database.DataViewRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.AdListObject;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.entity.RespDevList.Device;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.remote.RemoteControlActivity;
import com.melsadex.join.homed.mobile.yixing.action.UserActionPoster;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.yixing.media.ProgramActivity;
import com.melsadex.join.homed.mobile.yixing.media.VideoFragment;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerActivity;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerManager;
import com.melsadex.join.homed.mobile.yixing.utils.IconUtils;
import com.melsadex.join.homed.mobile.yixing.utils.OnLineDeviceHelper;
import com.melsadex.join.homed.mobile.yixing.utils.ToastUtils;
import com.melsadex.join.homed.mobile.yixing.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.yixing.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.yixing.widget.HFreeListView;
import com.melsadex.join.homed.mobile.yixing.widget.LoopPagerAdapter;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.yixing.widget.PullToRefreshWrap;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shared state ties the async callbacks together: topList feeds the banner, mTypeList holds the
 * sections in the same order as the root's children, and mAdapter is rebuilt only when it is null
 * or when the type root changes.
 */
public class HomeRecommendFragment extends BaseFragment {
	static final private String TAG = "HomeRecommendFragment";
	/**
	 * Banner pager created in showData; mHandler reads it to advance the page, so it stays null
	 * until the first build.
	 */
	ViewPager pager;
	/**
	 * Continue-watching pager; getHistory sets its adapter and toggles its visibility, so showData
	 * must have built it before a history response arrives.
	 */
	ViewPager historyPager;
	PAdapter padapter;
	/**
	 * Concatenated list content; setting it to null makes the next showData call rebuild every
	 * section from scratch.
	 */
	MergeAdapter mAdapter;
	/**
	 * Stays null when the type tree has no news entry, and in that case getNews drops its results.
	 */
	NewsAdapter hotAdapter;
	/**
	 * One entry per child of the type root, in child order, so index i matches both
	 * REFRESH_POSITION and the section built on loop pass i of showData.
	 */
	List<TypeItem> mTypeList;
	PullToRefreshWrap mPulltoRefresh;
	EditText searchEdit;
	/**
	 * Shown when the type or banner request returns no content; tapping it retries the banner
	 * request.
	 */
	TextView reflashView;
	/**
	 * Banner auto-advance interval in milliseconds (10 s), used by mHandler and reset on every
	 * manual page change.
	 */
	private final int POSTER_UPDATE_TIME = 10 * 1000;
	/**
	 * Null until the banner request succeeds; onResume uses null to decide whether banner data
	 * must be fetched again before showData.
	 */
	List<ProgramListObject.ProgramListItem> topList = null;
	HFreeListView mListView;

	/**
	 * Cleared while the tab is paused or hidden so mHandler stops rescheduling its banner tick.
	 */
	private boolean isrunning = true;

	/**
	 * Type root that the current list was built from; ChargeChange compares its id with the
	 * application's root to detect a change.
	 */
	private TypeListObject.TypeChildren mTypeChildren;
	private static final int INIT_OK=1;
	/**
	 * Delay in milliseconds (30 s) between steps of the periodic live-section refresh.
	 */
	private static final int MESSAGE_DELAY=30000;
	/**
	 * Index in mTypeList of the last root child named as live or channel; it stays -1 when no
	 * child matches, which makes REFRESH_DATA do nothing.
	 */
	private int REFRESH_POSITION=-1;
	private static final int REFRESH_DATA=2;
	private static final int PAGER_SCROLL=3;
	/**
	 * Top-right icon; its text decides whether buttonListenner opens the remote control or the QR
	 * scanner.
	 */
	private TextView icon_code;
	/**
	 * Drives the periodic reload of the live section. Message 1 schedules REFRESH_DATA after 30 s;
	 * REFRESH_DATA reloads the section with refresh true, and a successful reload posts message 1
	 * again. For a label-based section message 1 is posted at once, so the cycle is about 30 s
	 * plus network time; for a content-type section it is posted with another 30 s delay, giving
	 * about 60 s.
	 */
	Handler refreshHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// No sections means nothing to refresh, so the loop stops here.
				if(mTypeList.size()==0)return;
				// Clears pending copies of this message so only one timer chain runs at a time.
				removeMessages(1);
				refreshHandler.sendEmptyMessageDelayed(REFRESH_DATA, MESSAGE_DELAY);//30s
				System.err.println("---------------aaa:初始化发送");
				break;
				case REFRESH_DATA:
					// Only runs when a live or channel section was found; the reload callback
					// re-arms the loop with message 1.
					if(REFRESH_POSITION>=0){
						removeMessages(2);
						TypeItem tempItem=mTypeList.get(REFRESH_POSITION);
						// Content type 0 uses the label-based top recommendation; any other
						// content type uses the content-type recommendation.
						if(tempItem.getContent_type()==0){
							getRecommendData(tempItem,true);
						}else{
							getContentRecommendData(tempItem,true);
						}
					}
			default:
				break;
			}
		}
	};
	/**
	 * The list view is inflated on its own and handed to the pull-to-refresh wrapper in initUI;
	 * views added later in showData use it as their layout parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_home_recommend,container, false);
		mListView=(HFreeListView)inflater.inflate(R.layout.homed_hfreelistview, null,false);
		mListView.setBackgroundColor(getResources().getColor(R.color.white));
		mListView.setDividerHeight(0);
		initUI(root);
		return root;
	}

	@Override
	public void onPause() {
		isrunning = false;
		if (mHandler != null)
			mHandler.removeMessages(0);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.i(TAG,"onResume");
		super.onResume();
		if (MobileApplication.sApp.root== null){
			getTypeData();
		}else if (topList==null){
			getTopData();
		}else{
			showData();
		}
		// The remote-control icon is shown only for a logged-in user whose home_id is not 4 and
		// who has at least two online devices; in every other case the QR-code icon is shown.
		if (MobileConfig.islogin > 0&&MobileConfig.home_id!=4){	
			OnLineDeviceHelper.CheckDeviceOnline(new OnLineDeviceHelper.OnLineDeviceListenner() {
				
				@Override
				public void onResult(List<Device> devices) {
					if (devices!=null&&devices.size()>=2){
						icon_code.setText(R.string.icon_remote);
					}else{
						icon_code.setText(R.string.icon_code);
					}
				}
			});
		}else{
			icon_code.setText(R.string.icon_code);
		}
		isrunning = true;
		// Removing before sending keeps at most one banner tick queued, so repeated resumes do not
		// speed up the rotation.
		if (mHandler != null) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, POSTER_UPDATE_TIME);
		}
	}

	/**
	 * Wires the static views: pull-to-refresh, the search field and icon that open SearchActivity,
	 * the retry view, and the scan or remote icon.
	 */
	private void initUI(View v) {
		mPulltoRefresh = (PullToRefreshWrap) v.findViewById(R.id.recommend_pull_to_fresh);
		mPulltoRefresh.setContent(null,mListView);
		TextView search_icon = (TextView) v.findViewById(R.id.search_icon);
		Icon.applyTypeface(search_icon);
		reflashView = (TextView) v.findViewById(R.id.reflash);
		reflashView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getTopData();
			}
		});
		searchEdit = (EditText) v.findViewById(R.id.toolbar_editText);
		// Returning true consumes every touch, so the view never handles the event itself; only
		// the finger lift opens the search screen.
		search_icon.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Intent intent = new Intent(getActivity(),SearchActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
				return true;
			}
		});

		// Same as the search icon: the text field acts as a button and is never typed into here.
		searchEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Intent intent = new Intent(getActivity(),SearchActivity.class);
					startActivity(intent);
					break;

				default:
					break;
				}
				return true;
			}
		});
		mPulltoRefresh.setOnRefreshListener(new PullToRefreshWrap.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resets news to page 1 and drops the adapter, so the response chain ending in
				// showData rebuilds every section.
				currentHotIndex = 1;
				mAdapter = null;
				getTopData();
				// Completion is signalled right away, before any of the requests started above
				// have answered.
				mPulltoRefresh.onRefreshComplete();
			}
		});
		icon_code=(TextView)v.findViewById(R.id.text_code);
		Icon.applyTypeface((TextView)v.findViewById(R.id.text_code));
		Icon.applyTypeface((TextView)v.findViewById(R.id.text_home));
		
		icon_code.setOnClickListener(buttonListenner);
	}
	

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			isrunning = false;
			if (mHandler != null)
				mHandler.removeMessages(0);
		} else {
			isrunning = true;
			if (mHandler != null) {
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, POSTER_UPDATE_TIME);
			}
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Builds the merged list when there is none yet or the type root changed. The order is: banner
	 * pager, continue-watching header and pager, news header and adapter, then for each root child
	 * a header, a recommendation adapter, and an ad view. History and news are fetched on every
	 * call, even when the list is reused.
	 */
	private void showData() {
		if (reflashView.getVisibility()==View.VISIBLE){
			reflashView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		// May start an asynchronous getTypeData when the root is missing; this call still returns
		// false, and the list below is built from the current root.
		boolean ischange = ChargeChange();
		Log.i(TAG, "ischange : " + ischange);
		if (mAdapter == null||ischange) {
			Log.i(TAG, "mAdapter == null");
			mAdapter = new MergeAdapter();

			View pView = LayoutInflater.from(MobileApplication.sApp).inflate(R.layout.home_viewpager_with_circle_indicator, mListView, false);
			pager = (ViewPager) pView.findViewById(R.id.pager);
			// The banner adapter holds topList itself, so ad items appended to topList after this
			// point also appear in the banner.
			pager.setAdapter(padapter = new PAdapter(topList));
			pager.setOnPageChangeListener(pagelistener);
			CirclePageIndicator indicator = (CirclePageIndicator) pView.findViewById(R.id.indicator);
			indicator.setViewPager(pager);
			mAdapter.addView(pView);
			mAdapter.notifyDataSetChanged();

			// 历史
			addHeader("继续观看", mAdapter, -1, -1);
			View hView = LayoutInflater.from(MobileApplication.sApp).inflate(R.layout.home_viewpager_with_circle_indicator, mListView, false);
			historyPager = ((ViewPager) hView.findViewById(R.id.pager));
			LayoutParams params = historyPager.getLayoutParams();
			// The history strip is fixed at 120 dp high; its pages come from HistoryAdapter at 0.4
			// of the width each.
			params.height = (int) MobileConfig.dp2px(120);
			historyPager.setLayoutParams(params);
			hView.findViewById(R.id.line).setVisibility(View.VISIBLE);
			((CirclePageIndicator) hView.findViewById(R.id.indicator)).setVisibility(View.GONE);
			hView.setPadding((int) MobileConfig.dp2px(5), (int) MobileConfig.dp2px(0),(int) MobileConfig.dp2px(5),(int) MobileConfig.dp2px(0));
			mAdapter.addView(hView);
			mAdapter.notifyDataSetChanged();

			// 新闻
			TypeListObject.TypeChildren newchild = MobileApplication.getTypeChildrenByLabelPosition(MobileConfig.LABEL_NEWS);
			if (newchild != null) {
				addHeader("今日热门", mAdapter, MobileConfig.LABEL_NEWS, newchild.getId());
				mAdapter.addAdapter(hotAdapter = new NewsAdapter(getActivity(), new ArrayList<ProgramListObject.ProgramListItem>()));
				mAdapter.notifyDataSetChanged();
			}
			// 添加广告
			
			int size = MobileApplication.sApp.root.getChildren().size();
			mTypeChildren = MobileApplication.sApp.root;
			mTypeList = new ArrayList<HomeRecommendFragment.TypeItem>();
			for (int i = 0; i < size; i++) {
				TypeListObject.TypeChildren temp = (TypeListObject.TypeChildren) MobileApplication.sApp.root.getChildren().get(i);
				addHeader(temp.getName(), mAdapter , temp.getLabelPosition(), temp.getId());
				// When several children match, the last one wins, because each match overwrites
				// the index.
				if(temp.getName().equals("直播")||temp.getName().equals("频道")){
					REFRESH_POSITION=i;
				}
				MyAdapter tempAdapter = new MyAdapter(getActivity(), new ArrayList<RecommendData.RecommendInfo>());
				mAdapter.addAdapter(tempAdapter);
				mAdapter.notifyDataSetChanged();
				// Each section starts at show index 0, so its first request asks for 4 items and
				// shows items 0 to 3.
				mTypeList.add(new TypeItem(temp.getId(),temp.getProgram_property().getContent_type(), tempAdapter, 0));
				if (temp.getProgram_property().getContent_type() == 0) {
					// Passing refresh true for live or channel sections makes their first
					// successful load start the refreshHandler loop.
					if(temp.getName().equals("直播")||temp.getName().equals("频道")){//直播和频道需要定时刷新
						getRecommendData(mTypeList.get(i),true);
					}else{
						getRecommendData(mTypeList.get(i),false);
					}
				} else {
					if(temp.getName().equals("直播")||temp.getName().equals("频道")){
						getContentRecommendData(mTypeList.get(i),true);
					}else{
						getContentRecommendData(mTypeList.get(i),false);
					}
				}
				// The ad view sits after each section and is hidden later by getRecommendAdByLabel
				// when no ad comes back for that section's id.
				addAdView(mAdapter, temp.getId());
			}
			mListView.setAdapter(mAdapter);
		}
		getNews();
		getHistory();
	}

	/**
	 * Fetches the program-type tree for label 0. The first entry becomes the application's root,
	 * and the chain continues to the banner or directly to showData.
	 */
	private void getTypeData() {
		String url = MobileConfig.SERVER_SLAVE + "homed/programtype/get_list";
		RequestParams params = new RequestParams();
		params.put("label", "0");
		params.put("accesstoken", MobileConfig.access_token);
		JSONApiHelper.callJSONAPI(getActivity(),JSONApiHelper.CallbackType.NoCache, url, params,new  JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content != null) {
					Gson gson = new GsonBuilder().create();
					TypeListObject typeTree;
					try {
						typeTree = gson.fromJson(content,TypeListObject.class);
					} catch (JsonParseException e) {
						typeTree = null;
					}
					// A parse failure, a missing list or an empty list leaves the screen
					// unchanged; only a null response shows the retry view.
					if (typeTree != null && typeTree.getType_list() != null&& typeTree.getType_list().size() > 0) {
						TypeListObject.TypeChildren root = (TypeListObject.TypeChildren) typeTree.getType_list().get(0);
						MobileApplication.setTypeData(root);
						// Recording the root here means ChargeChange will not treat it as a change
						// on the next showData.
						mTypeChildren=root;
						if (topList==null){
							getTopData();
						}else{
							showData();
						}
					}
				}else{
					reflashView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/*
	 * 判断分类根节点是否变化，没有分类数据时重新请求
	 */
	private boolean ChargeChange() {
		// Reports a change only when both roots exist and their ids differ. On the first build
		// mTypeChildren is null, so it returns false, but a null mAdapter triggers the build
		// anyway.
		boolean ischange = false;
		if (MobileApplication.sApp.root != null && MobileApplication.sApp.root.getChildren() != null
				&& MobileApplication.sApp.root.getChildren().size() > 0) {
			TypeListObject.TypeChildren type = MobileApplication.sApp.root;
			if (mTypeChildren != null && type.getId() != mTypeChildren.getId()) {
				ischange = true;
			}
		} else {
			// The type tree is missing or empty, so it is re-requested; the callback continues the
			// chain to getTopData or showData.
			getTypeData();
		}
		return ischange;
	}

	/**
	 * Adds one ad slot to the list and starts the ad request for the given section id. The slot is
	 * added before the answer arrives and is hidden later if no usable ad comes back.
	 */
	private View addAdView(MergeAdapter adapter, int label) {
		View adView = LayoutInflater.from(getActivity()).inflate(R.layout.ad_view_recommend, mListView, false);
		View adLinear = adView.findViewById(R.id.ad_linear);
		RatioImageView view=(RatioImageView)adView.findViewById(R.id.ad_img);
		AdImageSwitcher ad_switcher = (AdImageSwitcher)adView.findViewById(R.id.ad_switcher);
		ImageView angle = (ImageView)adView.findViewById(R.id.angle);
		getRecommendAdByLabel(adLinear,ad_switcher,label,angle);
		adapter.addView(adView);
		adapter.notifyDataSetChanged();
		return adView;
	}
	
	/**
	 * Builds a change-more row. Index -1 loads the next news page; any other index reloads the
	 * section at that position in mTypeList, and only when mTypeList has entries.
	 */
	private View addChangeMore(MergeAdapter adapter, final int index) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.homed_view_change, mListView, false);
		Icon.applyTypeface((TextView) view.findViewById(R.id.change_icon));
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index == -1) {
					getNews();
				}else{
					if(mTypeList!=null&&mTypeList.size()!=0){
						if(mTypeList.get(index).getContent_type()!=0){
							getRecommendData(mTypeList.get(index),false);
						}else{
							getContentRecommendData(mTypeList.get(index),false);
						}
					}
				}
			}
		});
		adapter.addView(view);
		adapter.notifyDataSetChanged();
		return view;
	}
    /**
     * Chooses the target screen from the icon's current text, which onResume sets from the
     * online-device check.
     */
    OnClickListener buttonListenner=new OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			if(icon_code.getText().equals(getResources().getString(R.string.icon_remote))){
				Intent contIntent=new Intent(getActivity(),RemoteControlActivity.class);
				startActivity(contIntent);
			}else{
				Intent intent = new Intent(getActivity(), QRZbarActivity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * Adds a clickable section header. Label position -1 opens the continue-watching page in
	 * MyHomeActivity with type 101. The channel label opens ChannelTypeActivity. Any other label
	 * opens ProgramActivity filtered by the type id passed as label.
	 */
	private View addHeader(String name, MergeAdapter adapter,
			final int labelposition, final int label) {
		View hView = LayoutInflater.from(getActivity()).inflate(R.layout.home_header, mListView,false);
		((TextView) hView.findViewById(R.id.name)).setText(name);
		((TextView) hView.findViewById(R.id.more)).setText(R.string.more_1);
		if (labelposition == -1)
			hView.findViewById(R.id.top_space).setVisibility(View.GONE);
		hView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (labelposition == -1) {// 继续观看，跳转到我的
					Intent intent = new Intent(getActivity(),MyHomeActivity.class);
					intent.putExtra("type", 101);
					startActivity(intent);
				} else if (labelposition == MobileConfig.LABEL_CHANNEL) {// 直播频道，跳转到频道
					Intent intent = new Intent(getActivity(),ChannelTypeActivity.class);
					intent.putExtra("type", 0);
					startActivity(intent);
				} else {// 跳转到节目
					Intent intent = new Intent(getActivity(),ProgramActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("label", label);
					startActivity(intent);
				}

			}
		});
		adapter.addView(hView);
		adapter.notifyDataSetChanged();
		return hView;
	}

	/*
	 * 获取最顶部广告——通过广告位id
	 */
	private void getTopAdByAdslotid(){
		// Requests the banner ad slot and appends one promo item per returned ad to topList, then
		// shows the list.
		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("adslotid", "3041");
		params.put("project", "2");
		ServiceHelper serviceHelper = ServiceHelper.getHelper();
		// The root URL and serializer are set on the helper right before the call, because the
		// same helper type is also used with the same settings by getRecommendAdByLabel.
		serviceHelper.setRootUrl(MobileConfig.SERVER_SLAVE +"ad/get_list?");
		serviceHelper.setSerializerType(ServiceHelper.SerializerType.JSON);
		serviceHelper.callServiceAsync(getActivity(), params, AdListResp.class,new ServiceHelper.ResponseHandlerT<AdListResp>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(boolean success, AdListResp result) {
				if(result!=null&&result.list!=null){
					if(result.list.size()>0){
						for(int i=0;i<result.list.size();i++){
							// Id "0" and the name 推广 mark a banner item as an ad; the image URL
							// goes into the tag and the click target into the source, which
							// PAdapter reads.
							ProgramListObject.ProgramListItem adItem=new ProgramListItem();
							adItem.setId("0");
							adItem.setName("推广");
							if(!TextUtils.isEmpty(result.list.get(i).ad_url)){
								adItem.setTag(result.list.get(i).ad_url);
							}
							if(!TextUtils.isEmpty(result.list.get(i).url)){
								adItem.setSource(result.list.get(i).url);
							}
							System.out.println("big imageurl:"+result.list.get(i).ad_url);
							if (topList!=null){
								topList.add(adItem);
							}
						}
					}
				}
				// showData runs whether or not ads arrived, so a failed ad request still shows the
				// banner with programs only.
				showData();
			}
		});
	}
	
	/*
	 * 获取最顶部广告
	 */
	private void getTopAd() {
		// Requests the banner ad slot from the ad server and appends a single promo item built
		// from the first image of the first array element.
		RequestParams params = new RequestParams();
		params.put("adSlotIDs", "3041");
		params.put("type", "0");
		params.put("ip", "172.30.56.77");
		params.put("sno", ""+MobileConfig.user_id);
		params.put("areaCode", "810");
		params.put("OperatorCode", "10000");
		params.put("Platform", "OTT");

		JSONApiHelper.callJSONAPI(MobileApplication.sApp,JSONApiHelper.CallbackType.NoCache, MobileConfig.SERVER_AD, params,new  JSONApiHelper.StringResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String content) {
				if (content != null) {
					try {
						// The response is a JSON array; only its first element is parsed into
						// AdListObject.
						String s = new JSONArray(content).get(0).toString();
						System.out.println("content:"+s);
						Gson gson = new GsonBuilder().create();
						AdListObject response = gson.fromJson(s,AdListObject.class);
						if(response!=null&&response.getC()!=null&&response.getC().getImg()!=null){
							ProgramListObject.ProgramListItem adItem=new ProgramListItem();
							adItem.setId("0");
							adItem.setName("推广");
							// Only the first image is used; its URL becomes the banner image and
							// its detail URL becomes the click target.
							if(!TextUtils.isEmpty(response.getC().getImg().get(0).getU())){
								adItem.setTag(response.getC().getImg().get(0).getU());
							}
							if(response.getC().getImg().get(0).getD()!=null&&!TextUtils.isEmpty(response.getC().getImg().get(0).getD().getDu())){
								adItem.setSource(response.getC().getImg().get(0).getD().getDu());
							}
							System.out.println("big imageurl:"+response.getC().getImg().get(0).getU());
							if (topList!=null){
								topList.add(adItem);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				showData();
			}
		});
	}
	/**
	 * Loads the five programs for the banner and then continues to the ad request, which finishes
	 * by calling showData.
	 */
	private void getTopData() {
		String url = MobileConfig.SERVER_SLAVE + "homed/program/get_list";
		RequestParams params = new RequestParams();
		// Falls back to label 102 when the type tree has no VOD entry.
		int label = 102;
		TypeListObject.TypeChildren temp = MobileApplication.getTypeChildrenByLabelPosition(MobileConfig.LABEL_VOD);
		if (temp != null) {
			label = temp.getId();
		}
		params.put("accesstoken", MobileConfig.access_token);
		params.put("pageidx", "1");
		params.put("pagenum", "5");
		params.put("label", "" + label);
		params.put("accesstoken", MobileConfig.access_token);
		params.put("sortby", "2");
		params.put("sdsize", "246x138");// 标清
		params.put("hdsize", "246x138");// 高清
		params.put("vodsize", "640x338");// 点播
		params.put("chnlsize", "90x90|246x138");// 频道
		params.put("appsize", "246x138");// 应用
		params.put("livesize", "246x138");// 直播
		params.put("musicsize", "246x138");// 音乐

		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							ProgramListObject response = gson.fromJson(content,
									ProgramListObject.class);
							// Replaces the banner list; ad items and the special entry below are
							// added to this same list.
							topList=response.getList();
							//添加年会入口
							String a=TimeHelper.getDateString_a(System.currentTimeMillis()/1000);
							if(!TextUtils.isEmpty(a)&&a.equals("2016-01-29")){
								ProgramListItem item=new ProgramListItem();
								item.setId("0");
								item.setName("2016 Example年会现场直播");
								item.setTag("http://203.0.113.10/android/annual%20meeting/poster_test.jpg");
								topList.add(0, item);
							}
							getTopAdByAdslotid();;
						}else{
							// With no response the list is replaced by the retry view; the reflash
							// click listener calls this method again.
							reflashView.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
				});
	}
	
	/**
	 * 获取活广告
	 * @param adLinear
	 * @param img_switcher 
	 * @param label
	 */
	private void getRecommendAdByLabel(final View adLinear,final AdImageSwitcher img_switcher , int label, final ImageView angle){
		// Loads the in-list ad for one section id and toggles the slot's container, switcher and
		// corner image together. All three are hidden on failure, on an unparsed result, on an
		// empty list, or when the first ad has no image URL.
		RequestParams params = new RequestParams();
		params.put("label", ""+label);
		params.put("accesstoken", MobileConfig.access_token);
		params.put("adslotid", "3042");
		params.put("project", "2");
		ServiceHelper serviceHelper = ServiceHelper.getHelper();
		serviceHelper.setRootUrl(MobileConfig.SERVER_SLAVE +"ad/get_list?");
		serviceHelper.setSerializerType(ServiceHelper.SerializerType.JSON);
		serviceHelper.callServiceAsync(getActivity(), params, AdListResp.class,new ServiceHelper.ResponseHandlerT<AdListResp>() {
			@Override
			public void onResponse(boolean success, AdListResp result) {
				if(!success){
					Log.i(TAG, "request failed");
					adLinear.setVisibility(View.GONE);
					img_switcher.setVisibility(View.GONE);
					angle.setVisibility(View.GONE);
				}else if(result==null){
					Log.i(TAG, "parse error");
					adLinear.setVisibility(View.GONE);
					img_switcher.setVisibility(View.GONE);
					angle.setVisibility(View.GONE);
				}else if(result!=null&&result.list!=null&&result.list.size()>0&&!TextUtils.isEmpty(result.list.get(0).ad_url)){
					adLinear.setVisibility(View.VISIBLE);
					img_switcher.setVisibility(View.VISIBLE);
					angle.setVisibility(View.VISIBLE);
					// The whole ad list goes to the switcher, so one slot can rotate through
					// several ads.
					img_switcher.setImageUrls(result.list,1);
				}else{
					adLinear.setVisibility(View.GONE);
					img_switcher.setVisibility(View.GONE);
					angle.setVisibility(View.GONE);
				}
			}
		});
		
	}
	
	/**
	 * 获取活广告
	 * @param adLinear
	 * @param img 
	 * @param label
	 */
	private void getRecommendAd(View adLinear,final RatioImageView img , int label){
		// Loads a single ad image for one section from the ad server and shows it in img, hiding
		// the slot when anything is missing.
		RequestParams params = new RequestParams();
		params.put("adSlotIDs", "3042");
		params.put("type", "0");
		params.put("ip", "172.30.56.77");
		// Four-digit labels get one fewer leading zero than others, so three- and four-digit
		// labels give catalog ids of the same length.
		if((""+label).length()==4){
			params.put("catalogId", "MANU000000000000"+label);
		}else{
			params.put("catalogId", "MANU0000000000000"+label);
		}
		params.put("sno", ""+MobileConfig.user_id);
		params.put("areaCode", "810");
		params.put("OperatorCode", "10000");
		params.put("Platform", "OTT");
		
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,JSONApiHelper.CallbackType.NoCache, MobileConfig.SERVER_AD, params,
				new JSONApiHelper.StringResponseListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String content) {
						if (content != null) {
							try {
								final String s = new JSONArray(content).get(0).toString();
								System.out.println("content:"+s);
								Gson gson = new GsonBuilder().create();
								final AdListObject response = gson.fromJson(s,AdListObject.class);
								if(response!=null&&response.getC()!=null&&response.getC().getImg()!=null){
									// The image loads with caching off; an empty image URL hides
									// the slot.
									if(!TextUtils.isEmpty(response.getC().getImg().get(0).getU())){
										adLinear.setVisibility(View.VISIBLE);
										img.setVisibility(View.VISIBLE);
										ImageFetcher fetcher = SharedImageFetcher.getSharedFetcher(getActivity());
										BaseImageFetchTask task= fetcher.getBaseTask(response.getC().getImg().get(0).getU());
										task.setTaskCachePolicy(ImageFetchTask.CachePolicy.NO_CACHE);
										fetcher.loadImage(task, img );
									}else{
										adLinear.setVisibility(View.GONE);
										img.setVisibility(View.GONE);
									}
									// A click handler is attached only when the first image has a
									// detail URL, which AdWebViewActivity then opens.
									if(response.getC().getImg().get(0).getD()!=null&&!TextUtils.isEmpty(response.getC().getImg().get(0).getD().getDu())){
										img.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent=new Intent(getActivity(),AdWebViewActivity.class);
												intent.putExtra("ad_url", response.getC().getImg().get(0).getD().getDu());
												startActivity(intent);
											}
										});
									}
								}else{
									adLinear.setVisibility(View.GONE);
									img.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								adLinear.setVisibility(View.GONE);
								img.setVisibility(View.GONE);
							}
						}else{
							adLinear.setVisibility(View.GONE);
							img.setVisibility(View.GONE);
						}
					}
				});
	}
	
	

	/**
	 * Next news page to request; it starts at 1, increases after each successful load, and is
	 * reset to 1 by pull-to-refresh.
	 */
	int currentHotIndex = 1;

	/**
	 * Loads one page of four news items, newest first, into hotAdapter. Because showData calls
	 * this on every resume, each resume moves on to the next page.
	 */
	private void getNews() {
		String url = MobileConfig.SERVER_SLAVE + "homed/program/get_list";
		RequestParams params = new RequestParams();
		// Falls back to label 108 when the type tree has no news entry.
		int label = 108;
		TypeListObject.TypeChildren temp = MobileApplication.getTypeChildrenByLabelPosition(MobileConfig.LABEL_NEWS);
		if (temp != null)
			label = temp.getId();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("pageidx", "" + currentHotIndex);
		params.put("pagenum", "4");
		params.put("label", "" + label);
		params.put("accesstoken", MobileConfig.access_token);
		params.put("sdsize", "246x138");// 标清
		params.put("hdsize", "246x138");// 高清
		params.put("vodsize", "640x338");// 点播
		params.put("chnlsize", "90x90|246x138");// 频道
		params.put("appsize", "246x138");// 应用
		params.put("livesize", "246x138");// 直播
		params.put("musicsize", "246x138");// 音乐
		params.put("sortby", "4");
		params.put("asc", "0");// 降序

		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							ProgramListObject response = gson.fromJson(content,
									ProgramListObject.class);
							// The page counter advances only when items were actually shown; for
							// example, after page 1 loads it becomes 2.
							if (response.getList() != null && hotAdapter != null) {
								hotAdapter.setItem(response.getList());
								currentHotIndex++;
							}
						}
					}
				});
	}
	/**
	 * Loads recommendations by content type for one section. It asks for enough items to cover the
	 * section's current page and shows that page's slice of up to four.
	 */
	private void getContentRecommendData(final TypeItem item,final boolean refresh) {
		StringBuilder sb_label=new StringBuilder();;
		StringBuilder sb_num=new StringBuilder();;
		sb_label.append(item.getContent_type());
		// The request size covers every page up to the current one; for example, show index 0 asks
		// for 4 items and index 2 asks for 12.
		if(refresh)sb_num.append((item.getCurrentShowIndex() + 1) * 4);
		else sb_num.append((item.getCurrentShowIndex() + 1) * 4);
		String url = MobileConfig.SERVER_SLAVE
				+ "recommend/get_content_recommend";
		RequestParams params = new RequestParams();
		params.put("contenttype", sb_label.toString());
		params.put("num", sb_num.toString());
		params.put("sdsize", "246x138");
		params.put("hdsize", "246x138");
		params.put("vodsize", "246x138");
		params.put("chnlsize", "90x90|246x138");// 频道
		params.put("appsize", "246x138");
		params.put("livesize", "246x138");
		params.put("musicsize", "246x138");
		params.put("accesstoken", MobileConfig.access_token);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							RecommendData response = gson.fromJson(content,
									RecommendData.class);
							if (response.getRecommendList() != null) {
								List<RecommendInfo> infoList = response
										.getListByIndex(0);
								// Page slice bounds. For example, show index 1 with 6 returned
								// items gives start 4 and end min(8, 6) = 6, so items 4 and 5 are
								// shown.
								int start = (item.getCurrentShowIndex()) * 4;
								int end = Math.min(start + 4, infoList.size());
								// A refresh replaces the items and re-arms refreshHandler with a
								// 30 s delay, which keeps the live-section loop going.
								if(refresh){
									item.getAdapter().setItems(
											infoList.subList(start, end));
									item.getAdapter().notifyDataSetChanged();
									refreshHandler.sendEmptyMessageDelayed(1, MESSAGE_DELAY);
								}else{
									// A negative span means the page starts past the returned
									// items; for example, start 8 with 5 items gives end 5. The
									// user is told there are no more, and the show index goes back
									// to 1.
									if (end - start < 0 ) {
										ToastUtils.toastShow(getActivity(), "没有更多推荐了");
										item.resetIndex();
									} else if (end - start >= 0
											&& end - start < 4) {
										item.getAdapter().setItems(
												response.getListByIndex(0).subList(start, end));
									} else {
										item.getAdapter().setItems(
												response.getListByIndex(0).subList(start, end));
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Same paging as getContentRecommendData, but the request is by section label. A refresh posts
	 * message 1 immediately, so the next reload comes after a single 30 s wait.
	 */
	private void getRecommendData(final TypeItem item,final boolean refresh) {
		StringBuilder sb_label = new StringBuilder();
		StringBuilder sb_num = new StringBuilder();
		sb_label.append(item.getLabel());
		if(refresh)sb_num.append((item.getCurrentShowIndex() + 1) * 4);
		else sb_num.append((item.getCurrentShowIndex() + 1) * 4);
		// The server endpoint returns a list of lists; only the first list, from
		// getListByIndex(0), is paged here.
		String url = MobileConfig.SERVER_SLAVE + "recommend/get_top_recommend";
		RequestParams params = new RequestParams();
		params.put("label", sb_label.toString());
		params.put("num", sb_num.toString());
		params.put("sdsize", "246x138");
		params.put("hdsize", "246x138");
		params.put("vodsize", "246x138");
		params.put("chnlsize", "90x90|246x138");// 频道
		params.put("appsize", "246x138");
		params.put("livesize", "246x138");
		params.put("musicsize", "246x138");
		params.put("accesstoken", MobileConfig.access_token);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							RecommendData response = gson.fromJson(content,
									RecommendData.class);
							if (response.getRecommendList() != null) {
								List<RecommendInfo> infoList = response
										.getListByIndex(0);
								int start = item.getCurrentShowIndex() * 4;
								int end = Math.min(start + 4, infoList.size());
								if(refresh){
									item.getAdapter().setItems(
											infoList.subList(start, end));
									item.getAdapter().notifyDataSetChanged();
									refreshHandler.sendEmptyMessage(1);
								}else{
									// Logs the index and slice bounds on manual loads, which shows
									// why a page came back short or empty.
									Log.i("getRecommendData", "CurrentShowIndex="+item.getCurrentShowIndex()+"     start="+start+"  end="+end);
									if (end - start < 0 ) {
										Toast.makeText(getActivity(),
												"没有更多推荐了",
												Toast.LENGTH_SHORT).show();
										item.resetIndex();
									} else if (end - start >= 0
											&& end - start < 4) {
										item.getAdapter().setItems(
												response.getListByIndex(0).subList(start, end));
									} else {
										item.getAdapter().setItems(
												response.getListByIndex(0).subList(start, end));
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Loads up to 12 history entries and shows at most the first 6 in the continue-watching pager,
	 * hiding it when there are none.
	 */
	private void getHistory() {
		String url = MobileConfig.SERVER_SLAVE + "history/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("pageidx", "1");
		params.put("pagenum", "12");
		params.put("postersize", "246x138");
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							HistoryListObject response = gson.fromJson(content,
									HistoryListObject.class);
							List<HistoryListObject.HistoryListItem> mList = response
									.getHistoryList();
							// Caps the strip at six pages, for example 12 returned entries become
							// 6.
							if (response.getHistoryList() != null
									&& mList.size() > 6) {
								mList = mList.subList(0, 6);
							}
							if (mList != null && mList.size() > 0) {
								if (historyPager.getVisibility() == View.GONE)
									historyPager.setVisibility(View.VISIBLE);
								// A new adapter is set on each load, so the strip always reflects
								// the latest response.
								historyPager.setAdapter(new HistoryAdapter(mList));
							}else{
								historyPager.setVisibility(View.GONE);
							}
						}
					}
				});
	}

	/**
	 * Pages for the continue-watching strip; each page shows a poster, a name and the resume time,
	 * and a tap resumes playback from that time.
	 */
	class HistoryAdapter extends PagerAdapter implements OnClickListener {
		private List<HistoryListObject.HistoryListItem> historyList = new ArrayList<HistoryListObject.HistoryListItem>();

		public HistoryAdapter(List<HistoryListObject.HistoryListItem> list) {
			this.historyList = list;
		}

		@Override
		public int getCount() {
			return historyList.size();
		}

		/**
		 * Each page takes 0.4 of the pager width, so about two and a half entries are visible at
		 * once.
		 */
		public float getPageWidth(int position) {
			return 0.4f;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Builds each page fresh; destroyItem removes it, so nothing is reused between
			// positions.
			View view = LayoutInflater.from(container.getContext()).inflate(
					(R.layout.grid_item_recommend), container, false);
			RatioImageView imageView = (RatioImageView) view
					.findViewById(R.id.img);
			// Sets the poster ratio for the history cards to 0.6.
			imageView.setRatio(0.6f);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView title = (TextView) view.findViewById(R.id.title);
			HistoryListObject.HistoryListItem currentElement = historyList
					.get(position);
			if (!TextUtils.isEmpty(currentElement.getPosterList().getPostUrl())) {
				SharedImageFetcher
						.getSharedFetcher(imageView.getContext())
						.loadImage(currentElement.getPosterList().getPostUrl(), imageView);
			}
			view.setPadding((int) MobileConfig.dp2px(5),
					(int) MobileConfig.dp2px(0),
					(int) MobileConfig.dp2px(5), (int) MobileConfig.dp2px(0));
			name.setText(currentElement.getName());
			// The resume point comes from the entry's offtime, formatted as a time by TimeHelper.
			title.setText("观看至 "
					+ TimeHelper.getHourFromSecond(currentElement.getOfftime()));
			view.setTag(currentElement);
			view.setOnClickListener(this);
			container.addView(view, 0);
			return view;
		}

		@Override
		public void onClick(View v) {
			final HistoryListObject.HistoryListItem item = (HistoryListObject.HistoryListItem) v
					.getTag();
			if (item.getType() == 2) {
				String url = MobileConfig.SERVER_SLAVE + "media/video/get_info?"
						+ "accesstoken=" + MobileConfig.access_token
						+ "&videoid=" + item.getId() + "&verifycode="
						+ MobileConfig.deviceid;

				// Video and event taps wait for a details request because the player also needs
				// the series id, which the history entry does not carry.
				JSONApiHelper.callJSONAPI(MobileApplication.sApp,
						JSONApiHelper.CallbackType.ForceUpdate, url, null,
						new JSONApiHelper.StringResponseListener() {
							@Override
							public void onResponse(String content) {
								if (content != null) {
									Gson gson = new Gson();
									VideoDetail detail = gson.fromJson(
											content, VideoDetail.class);
									Intent intent = new Intent(getActivity(),
											VideoView_Movie.class);
									intent.putExtra("vodid", item.getId());
									intent.putExtra("series_id",
											detail.getSeries_id());
									intent.putExtra("type", 98);
									intent.putExtra("offtime", item.getOfftime());
									intent.putExtra("action_param", 15);
									startActivity(intent);
								}
							}
						});
			}
			if (item.getType() == 4) {
				String url = MobileConfig.SERVER_SLAVE
						+ "media/event/get_info?" + "accesstoken="
						+ MobileConfig.access_token + "&eventid="
						+ item.getId() + "&deviceid=" + MobileConfig.deviceid;

				JSONApiHelper.callJSONAPI(MobileApplication.sApp,
						JSONApiHelper.CallbackType.ForceUpdate, url, null,
						new JSONApiHelper.StringResponseListener() {
							@Override
							public void onResponse(String content) {
								if (content != null) {
									Gson gson = new Gson();
									EventDetail detail = gson.fromJson(
											content, EventDetail.class);
									Intent intent = new Intent(getActivity(),
											VideoView_Movie.class);
									intent.putExtra("vodid", item.getId());
									intent.putExtra("offtime", item.getOfftime());
									intent.putExtra("series_id",
											detail.getSeries_id());
									intent.putExtra("type", 3);
									intent.putExtra("action_param", 15);

									startActivity(intent);
								}
							}
						});
			}
			// The music branch runs when islogin is 0 or more; otherwise it shows a login prompt.
			if (item.getType() == 5) {
				if (MobileConfig.islogin >= 0) {
					List<MusicPlayObject.MusicPlayItem> musicLists=new ArrayList<MusicPlayObject.MusicPlayItem>();
					// Every music entry in the strip becomes part of the playlist, and playback
					// starts at the tapped one and its offtime.
					for(int i=0;i<getCount();i++){
						HistoryListObject.HistoryListItem historyitem=historyList.get(i);
						if(historyitem.getType()==5){
							MusicPlayObject.MusicPlayItem info=new MusicPlayObject.MusicPlayItem(historyitem);
							musicLists.add(info);
						}
					}
					MusicPlayerManager.getInstance().setMusicList(musicLists);
					Intent intent = new Intent(getActivity(),MusicPlayerActivity.class);
					intent.putExtra("musicid", item.getId());
					intent.putExtra("offtime", item.getOfftime());
					startActivity(intent);
				} else {
					showAlertMessage("登录之后才能播放，请先登录！");
				}
			}
		}
	}

	/**
	 * Banner tick. While the tab is running it first queues the next tick, then moves the banner
	 * one page forward with animation.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isrunning) {
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, POSTER_UPDATE_TIME);
			}
			if (padapter != null) {
				int count = padapter.getCount();
				// PAdapter reports Integer.MAX_VALUE pages, so once the banner adapter exists this
				// check passes.
				if (count > 1 && pager != null) {
					int index = pager.getCurrentItem();
					// The next page is one step on; for example, page 5 goes to 6. The modulo
					// wraps only at the very end of the range.
					index = (index + 1) % count;
					pager.setCurrentItem(index, true);
				}
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * Any page selection, including a user swipe, restarts the 10 s wait, so the banner does not
	 * jump right after a manual swipe.
	 */
	private ViewPager.OnPageChangeListener pagelistener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {

			if (mHandler != null) {
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, POSTER_UPDATE_TIME);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			return;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			return;
		}
	};

	/**
	 * Looping banner adapter over a program list that mixes ads (id "0") with programs. Each view
	 * stores its item as a tag for onClick.
	 */
	class PAdapter extends LoopPagerAdapter implements OnClickListener {
		private List<ProgramListObject.ProgramListItem> mProgramList = new ArrayList<ProgramListObject.ProgramListItem>();

		/**
		 * Clears the current list and then adopts the given list object as the new backing list.
		 */
		public void setItem(List<ProgramListObject.ProgramListItem> list) {
			mProgramList.clear();
			mProgramList = list;
			notifyDataSetChanged();
		}

		/**
		 * The adapter keeps the passed list itself, so later additions to it, such as ad items
		 * appended to topList, show up in the banner.
		 */
		public PAdapter(List<ProgramListObject.ProgramListItem> list) {
			mProgramList.clear();
			mProgramList = list;
		}

		@Override
		public int getCount() {
			// Reports an effectively endless page count so the banner can be swiped forever in
			// both directions. Real items are mapped back with position % size in instantiateItem,
			// and getLoopCount gives the true number.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(container.getContext()).inflate(
					(R.layout.list_item_viewpager), container, false);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			TextView textView = (TextView) view.findViewById(R.id.name);
			if (this.mProgramList != null && this.mProgramList.size() > 0) {
				ProgramListObject.ProgramListItem currentElement = mProgramList.get(position%mProgramList.size());
				// Ad items load their image from the tag with caching off; other items use the
				// poster URL.
				if (currentElement.getId().equals("0")){// 广告类
					if(!TextUtils.isEmpty(currentElement.getTag().toString())){
						ImageFetcher fetcher = SharedImageFetcher.getSharedFetcher(getActivity());
						BaseImageFetchTask task= fetcher.getBaseTask(currentElement.getTag().toString());
						task.setTaskCachePolicy(ImageFetchTask.CachePolicy.NO_CACHE);
						fetcher.loadImage(task, img );
					}
				}
				else if (!TextUtils.isEmpty(currentElement.getPoster_list().getPostUrl())) {
					// Rewrites the host name in the poster URL before loading; the recommendation
					// cards apply the same rewrite.
					String url = currentElement.getPoster_list().getPostUrl().replace("slave.media.example", "203.0.113.20");
					SharedImageFetcher.getSharedFetcher(img.getContext()).loadImage(url, img);
				}
				textView.setText(currentElement.getName());
				view.setTag(currentElement);
				view.setOnClickListener(this);
				container.addView(view, 0);
			}else{
				textView.setText("正在加载");
				container.addView(view, 0);
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem) v.getTag();
			if (item.getId().equals("0")&&item.getName().equals("推广")){
				if(!TextUtils.isEmpty(item.getSource())){
					Intent intent=new Intent(getActivity(),AdWebViewActivity.class);
					intent.putExtra("ad_url", item.getSource());
					startActivity(intent);
				}
			}else if(item.getId().equals("0")&&item.getName().equals("2016 Example年会现场直播")){
				Intent i=new Intent(getActivity(),VideoView_TV.class);
				i.putExtra("channelid", "4200851451");
				i.putExtra("type",1);
				startActivity(i);
				UserActionPoster.getInstance(getActivity()).postLiveAction("http",
						"4200851451", "0", "2016 Example年会现场直播", "", "1", "9", "0");
			}else{
				Intent intent = new Intent(getActivity(),VideoView_Movie.class);
				intent.putExtra("type", 98);
				intent.putExtra("series_id", item.getSeries_id());
				// The episode id is passed only when it differs from the series id, so a plain
				// series opens at its default episode.
				if (!item.getSeries_id().equals(item.getId())) {
					intent.putExtra("vodid", item.getId());
				}
				intent.putExtra("action_param", 10);
				startActivity(intent);
			}
		}

		/**
		 * Real number of banner items; 0 when no list has been set.
		 */
		@Override
		public int getLoopCount() {
			return mProgramList == null ? 0 : mProgramList.size();
		}
	}

	/**
	 * Hot news rows; a title is coloured differently once the current user has viewed that news id
	 * locally.
	 */
	class NewsAdapter extends ArrayAdapter<ProgramListObject.ProgramListItem> {

		public NewsAdapter(Context context,
				List<ProgramListObject.ProgramListItem> objects) {
			super(context, 0, objects);
		}

		/**
		 * Replaces all rows with the given list and redraws.
		 */
		public void setItem(List<ProgramListObject.ProgramListItem> objects) {
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ProgramListObject.ProgramListItem currentElement = getItem(position);
			MyView myView;
			// Reuses row views through the MyView holder stored in the view's tag, so the lookups
			// run only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						(R.layout.list_item_news1), parent, false);
				myView = new MyView();

				myView.poster = (ImageView) convertView.findViewById(R.id.img);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.source = (TextView) convertView.findViewById(R.id.source);
				myView.comment_count = (TextView) convertView
						.findViewById(R.id.comment_count);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}

			if (currentElement.getPoster_list().getPostUrl() != null) {
				SharedImageFetcher
						.getSharedFetcher(myView.poster.getContext())
						.loadImage(
								currentElement.getPoster_list().getPostUrl(),
								myView.poster);
			}
			myView.name.setText(currentElement.getName());
			myView.source.setText(currentElement.getSource() + "    "
					+ VideoFragment.getShowTime(currentElement.getRelease_time()));
			myView.comment_count.setText(currentElement.getComment_num() + "评论");
			// A local record for this user and news id marks the item as already viewed; a missing
			// record uses the unread colour.
			DataViewRow info = dbHelper.getInstance(HomeRecommendFragment.this.getActivity()).getDataView(
					dbHelper.DataType.DataNews, ""+MobileConfig.user_id, currentElement.getId());
			if (info == null) {
				myView.name.setTextColor(getResources().getColor(R.color.color_1));
			} else {
				myView.name.setTextColor(getResources().getColor(R.color.color_8));
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 8 items are articles read in ReadNewsActivity; any other type is played
					// as a video series.
					if (currentElement.getType() == 8) {
						Intent intent = new Intent(getActivity(),ReadNewsActivity.class);
						intent.putExtra("news_id", currentElement.getId());
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),VideoView_Movie.class);
						intent.putExtra("series_id", currentElement.getSeries_id());
						intent.putExtra("type", 3);
						intent.putExtra("action_param", 10);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class MyView {
			ImageView poster;
			TextView name;
			TextView comment_count;
			TextView play_icon;
			TextView source;
		}
	}

	/**
	 * Recommendation cards for one section, two per row via BucketListAdapter. The card layout
	 * depends on the item type: live channels show the current program and a progress bar, series
	 * show the latest episode, and others show a play count.
	 */
	class MyAdapter extends BucketListAdapter<RecommendData.RecommendInfo> implements OnClickListener {

		int colorCount = 0;

		public MyAdapter(Activity ctx, ArrayList<RecommendData.RecommendInfo> objects) {
			// The 2 sets how many cards BucketListAdapter puts in each row.
			super(ctx, 2);
			setItems(objects);
		}

		/**
		 * Fills one card. The view may be recycled, so every optional field is reset to its
		 * default first and then shown only for the types that use it.
		 */
		@Override
		protected View getBucketElement(View convertView, int bucketSize,RecommendData.RecommendInfo currentElement,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater
						.from(parent.getContext())
						.inflate(
								(R.layout.grid_item_recommend),
								parent, false);
			}
			RatioImageView imageView = (RatioImageView) convertView.findViewById(R.id.img);
			TextView source = (TextView) convertView.findViewById(R.id.program_source);
			Icon.applyTypeface(source);
			// Live channels use the real-time poster, and the current UTC time is appended to the
			// URL so each load requests a distinct address instead of an earlier image.
			if(currentElement.getType()==1){
				String url = currentElement.getPoster_list().getRealtimePostUrl();
				if(url==null||TextUtils.isEmpty(url)){;}else{
					url = url.replace("slave.media.example", "203.0.113.20");
					url+="&time="+TimeHelper.getUTCtime();
					SharedImageFetcher.getSharedFetcher(imageView.getContext()).loadImage(url,imageView);
				}
			}else{
				String url = currentElement.getPoster_list().getPostUrl();
				if(url==null||TextUtils.isEmpty(url)){;}else{
					url = url.replace("slave.media.example", "203.0.113.20");
					System.err.println("-----------name url:"+currentElement.getName()+"  " +url);
					SharedImageFetcher.getSharedFetcher(imageView.getContext()).loadImage(url,imageView);
				}
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			// Hides the play icon and progress bar on every bind, so a recycled card does not keep
			// them from an earlier item.
			icon.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			Icon.applyTypeface(icon);
			icon.setTextColor(getResources().getColor(MobileConfig.currentThemeColorId));
			source.setVisibility(View.VISIBLE);
			source.setText(IconUtils.getInstance().getIcon(currentElement.getSource()));
			// An even value gets a wider left margin and an odd value a wider right margin, so the
			// two cards in a row get 10 dp at the outer edges and 5 dp between them.
			if (bucketSize%2==0) {// 偶数位
				convertView.setPadding((int) MobileConfig.dp2px(10),
						(int) MobileConfig.dp2px(4),
						(int) MobileConfig.dp2px(5), (int) MobileConfig.dp2px(4));
			}else{
				convertView.setPadding((int) MobileConfig.dp2px(5),(int) MobileConfig.dp2px(4),
						(int) MobileConfig.dp2px(10),(int) MobileConfig.dp2px(4));
			}
			name.setText(currentElement.getName());// 标题
			
			if(currentElement.getType()==4){
				title.setText("更新至第"
						+ currentElement.getShowCurrent_idx());
			}
			// A series with more than one episode and a current index shows the latest episode;
			// otherwise it shows the play count with its icon.
			if (currentElement.getType() == 2) {
				if (currentElement.getSeries_total() > 1&&!TextUtils.isEmpty(currentElement.getCurrent_idx())) {
					title.setText("更新至第"+ currentElement.getShowCurrent_idx());
				} else {
					icon.setVisibility(View.VISIBLE);
					title.setText(currentElement.getShowTimes() + "次");
				}
			}
			// Live items replace the source icon with the progress through the current program and
			// show that program's name, or a placeholder when there is none.
			if (currentElement.getType() == 1) {
				source.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(getProgress(currentElement));
				if (currentElement.getPfInfoList()!=null&&currentElement.getPfInfoList().size()>0) {
					title.setText(currentElement.getPfInfoList().get(0).getName());
				}else{
					title.setText("无节目信息");
				}
			}
			convertView.setTag(currentElement);
			convertView.setOnClickListener(this);
			return convertView;
		}
		/**
		 * Percentage of the current program already elapsed, from its start and end times and the
		 * current UTC time, and 0 when no program info exists. Multiplying by 100 before dividing
		 * keeps integer precision; for example, start 1000, end 4600 and now 2800 give
		 * 1800*100/3600 = 50.
		 */
		private int getProgress(RecommendData.RecommendInfo item){
			int result;
			if(item.getPfInfoList()==null||item.getPfInfoList().size()==0) {result=0;}
			else{
				long duration=Long.parseLong(item.getPfInfoList().get(0).getEnd_time())-Long.parseLong(item.getPfInfoList().get(0).getStart_time());
				result=(int)((TimeHelper.getUTCtime()-Long.parseLong(item.getPfInfoList().get(0).getStart_time()))*100/duration);
			}
			return result;
		}
		@Override
		public void onClick(View v) {
			RecommendData.RecommendInfo data = (RecommendData.RecommendInfo) v.getTag();
			if (data.getType() == 4) {
				Intent intent = new Intent(getActivity(),VideoView_Movie.class);
				intent.putExtra("series_id", data.getSeries_id());
				intent.putExtra("type", 3);
				intent.putExtra("action_param", 10);
				startActivity(intent);
			} else if (data.getType() == 1) {
				Intent i = new Intent(getActivity(),VideoView_TV.class);
				i.putExtra("channelid", data.getId());
				i.putExtra("type", 1);
				startActivity(i);
				UserActionPoster.getInstance(getActivity()).postLiveAction("http",
						data.getId(), data.getLabel_list().get(0).getToplabel().getId(), data.getName(), "", "1", "9", "0");
			}else if (data.getType() == 2) {
				Intent intent = new Intent(getActivity(),VideoView_Movie.class);
				intent.putExtra("type", 98);
				intent.putExtra("series_id", data.getSeries_id());
				if (!data.getSeries_id().equals(data.getId())) {
					intent.putExtra("vodid", data.getId());
				}
				intent.putExtra("action_param", 10);
				startActivity(intent);
			}else if(data.getType()==5){
				if (MobileConfig.islogin >= 0) {
					// The playlist is made from every music card in this section, and playback
					// starts at the tapped track.
					List<MusicPlayObject.MusicPlayItem> musicLists=new ArrayList<MusicPlayObject.MusicPlayItem>();
					List<RecommendData.RecommendInfo> infos=getItems();
					for(RecommendInfo info:infos){
						if(info.getType()==5){
							MusicPlayObject.MusicPlayItem item=new MusicPlayObject.MusicPlayItem(info);
							musicLists.add(item);
						}
					}
					MusicPlayerManager.getInstance().setMusicList(musicLists);
					Intent intent = new Intent(getActivity(),MusicPlayerActivity.class);
					intent.putExtra("musicid", data.getId());
					startActivity(intent);
				} else {
					showAlertMessage("登录之后才能播放，请先登录！");
				}
			}else if(data.getType()==9){
				Intent intent = new Intent(getActivity(),MonitorPlayActivity.class);
				intent.putExtra("channelid", data.getId());
				startActivity(intent);
			}
		}
	}

	/**
	 * Per-section paging state: the type id used as label, the content type that picks the
	 * request, the section's card adapter, and the page currently shown.
	 */
	private class TypeItem {
		private int label = 0;
		private int content_type=0;
		private MyAdapter adapter;
		private int currentShowIndex;

		public TypeItem(int label,int content_type, MyAdapter adapter, int index) {
			this.label = label;
			this.content_type=content_type;
			this.adapter = adapter;
			this.currentShowIndex = index;
		}

		/**
		 * Compares the label with the integer parsed from the other object's string form; for
		 * example, equals(12) is true when label is 12.
		 */
		public boolean equals(Object o) {
			return (o != null && label == Integer.parseInt(o.toString()));
		}

		public int getLabel() {
			return label;
		}

		public void setLabel(int label) {
			this.label = label;
		}

		/**
		 * Sets the page back to 1, not 0, so the next manual load after running out starts at
		 * items 4 to 7.
		 */
		public void resetIndex() {
			currentShowIndex = 1;
		}

		/**
		 * Moves to the next page of four, which makes the next request ask for four more items.
		 */
		public void changeIndex() {
			currentShowIndex++;
		}

		public int getCurrentShowIndex() {
			return currentShowIndex;
		}

		public void setCurrentShowIndex(int currentShowIndex) {
			this.currentShowIndex = currentShowIndex;
		}

		public MyAdapter getAdapter() {
			return adapter;
		}

		public void setAdapter(MyAdapter adapter) {
			this.adapter = adapter;
		}
		public int getContent_type() {
			return content_type;
		}
		public void setContent_type(int content_type) {
			this.content_type = content_type;
		}
		
	}
}

/*
 * Shows channels as tabbed, swipeable pages: page 0 lists the user's favorite channels and each
 * later page lists the programs of one channel category taken from the application's type tree.
 * Each page wraps an array adapter in an endless adapter; its background step calls the
 * synchronous fetch helpers here with a rising page index, and its append step adds the result to
 * the wrapped adapter. Type names and ids sit in two parallel lists indexed by page position. A
 * handler timer refreshes the visible page every two minutes, and tapping a row opens the live
 * player for that channel.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import android.widget.ArrayAdapter;
import cn.melsadex.android.widget.EndlessAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.ChannelListObject.ChannelListItem;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.FavoriteListObject.FavoriteListItem;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.OrderListObject.OrderInfo;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.entity.UserListObject.UserListItem;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_TV;
import com.melsadex.join.homed.mobile.yixing.action.UserActionPoster;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.mobile.yixing.widget.PullToRefreshWrap;
import com.melsadex.join.homed.widget.TabPageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelListFragment extends BaseFragment {
	
	public static String TAG = ChannelListFragment.class.getSimpleName();
	public static String[] COLORS = {"#e886fa", "#dd67bf", "#b69ce7", "#bf8cf5", "#82bbfe", "#609de8", "#43bac8",
			"#2ab0c9", "#9492ff", "#7673fd", "#9bd05a", "#74b51d", "#d7c842", "#c3b005", "#f1a357", "#d67e28",
			"#fd8254", "#e65e2c", "#e78383", "#ca5858"};

	TabPageIndicator indicator;
	ViewPager pager;

	/**
	 * Parallel lists indexed by page position: entry 0 is the favorites page with id 0, and entry
	 * i above 0 is a category name and its id.
	 */
	List<String> TYPES = null;
	List<Integer> TYPEID = null;

	/**
	 * Category-page endless adapters keyed by page position as a string, for example "3", so the
	 * refresh timer can find the visible page's adapter with adapters.get(i+"").
	 */
	HashMap<String, ChannelEndlessAdapter> adapters = new HashMap<String, ChannelEndlessAdapter>();

	List<UserListItem> mUserListItems = new ArrayList<UserListItem>();
	TypePagerAdapter pagerAdapter = null;

	/**
	 * Channel branch of the type tree; when it is null or has no children, only the favorites
	 * entry is built.
	 */
	TypeChildren mTypeTreeItem = null;
	private Handler mHandler;
	/**
	 * Message code for a row's poster reload in MyView's handler.
	 */
	private static final int SEND_MESSAGE = 1;
	/**
	 * Milliseconds between refresh-timer ticks, 120 * 1000 = two minutes.
	 */
	private static final int INTENAL = 120*1000;
	/**
	 * Milliseconds between reloads of a row's realtime poster, 30 * 1000 = thirty seconds.
	 */
	private static final int SEND_MESSGE_DELAY = 30*1000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_channellist, container, false);
		indicator = (TabPageIndicator) root.findViewById(R.id.channel__indicator);
		pager = (ViewPager) root.findViewById(R.id.channel_pager);

		// The type tree must be read before initChannelType, because that method builds the page
		// lists from it.
		mTypeTreeItem = MobileApplication.getTypeChildrenByLabelPosition(MobileConfig.LABEL_CHANNEL);
		initChannelType();
		return root;
	}

	/**
	 * Builds the page lists, attaches the pager and indicator, and starts the refresh timer.
	 * Example: two category children with ids 11 and 12 give TYPEID [0, 11, 12], three pages, and
	 * an initial selection of page 1, the first category, rather than favorites.
	 */
	public void initChannelType() {

		TYPES = new ArrayList<String>();
		TYPEID = new ArrayList<Integer>();

		TYPES.add("\u559c\u7231");
		TYPEID.add(0);

		if(mTypeTreeItem!=null && mTypeTreeItem.getChildren().size()>0){
			for(TypeChildren children : mTypeTreeItem.getChildren()){
				TYPES.add(children.getName());
				TYPEID.add(children.getId());
			}
		}

		// The favorites entry is always added first, so this test always passes.
		if (TYPEID.size() > 0) {
			pager.setAdapter(new TypePagerAdapter());
			// The page-change listener is handed to the indicator, which is then bound to the
			// pager.
			indicator.setOnPageChangeListener(pagechangeListener);

			indicator.setViewPager(pager);
			pager.setCurrentItem(1);
		}

		//每隔INTENAL刷新当前页的节目
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0){
					int i = pager.getCurrentItem();
					if (i == 0){
						if(favoriteEndlessAdapter!=null){
							favoriteEndlessAdapter.resetData();
							favoriteEndlessAdapter.restartAppending();
						}
					}else{
						ChannelEndlessAdapter currentAdapter = adapters.get(i+"");
						if(currentAdapter!=null){
							currentAdapter.update();
						}
					}
					// Dropping any pending tick before posting the next one keeps a single tick in
					// the queue.
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, INTENAL);
				}
				super.handleMessage(msg);
			}
		};
		if(mHandler!=null)
			mHandler.sendEmptyMessageDelayed(0, INTENAL);
	}

	/**
	 * Only selection matters: choosing page 0 clears and reloads favorites, so favorites changed
	 * elsewhere show up.
	 */
	OnPageChangeListener pagechangeListener = new OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == 0 && favoriteEndlessAdapter!=null) {
				favoriteEndlessAdapter.resetData();
				favoriteEndlessAdapter.restartAppending();
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	/**
	 * Overwritten each time the pager builds a page, so it holds the list of the most recently
	 * built page, not necessarily the visible one.
	 */
	ListView mListView ;
	/**
	 * Set only when page 0 is built and null before that, hence the null checks in the timer and
	 * the page listener.
	 */
	ChannelEndlessAdapter2 favoriteEndlessAdapter =null;
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Removing the pending tick stops the refresh loop once the view is gone.
		if (mHandler != null)
			mHandler.removeMessages(0);
		super.onDestroyView();
	}

	/**
	 * Shows the "no network" dialog when a page request gets no answer. The page requests run on
	 * the EndlessAdapter's background thread, so the dialog is posted to the UI thread.
	 */
	private void showNoInternetDialog() {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					MessageDialog.create(101).show(getFragmentManager(), "MessageDialog");
				}
			}
		});
	}

	/**
	 * Synchronous fetch of one page of 20 programs, called from a category endless adapter's
	 * background step. Hidden items are removed; label 0 asks for the first category's programs
	 * and keeps only favorites. Returns null when there is no answer or the list is empty, which
	 * makes the background step report no more data.
	 */
	private List<ProgramListItem> getProgramListData(int label ,int index) {
		List<ProgramListItem> mProgramList = null;
		String url = MobileConfig.SERVER_SLAVE + "homed/program/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("sdsize", "246x138");
		params.put("hdsize", "246x138");
		params.put("vodsize", "246x138");
		params.put("chnlsize", "90x90|246x138");
		params.put("appsize", "246x138");
		params.put("livesize", "246x138");
		params.put("musicsize", "246x138");
		params.put("pageidx", "" + index);
		params.put("pagenum", "20");
		params.put("label", label + "");
		// Label 0 is replaced by TYPEID.get(1), so this path needs at least one category entry.
		if(label==0){
			params.put("label", ""+String.valueOf(TYPEID.get(1)));
		}
		String content = JSONApiHelper.syncCallJSONAPI(MobileApplication.sApp, url, params);
		if (content != null) {
			Gson gson = new GsonBuilder().create();
			ProgramListObject response = gson.fromJson(content, ProgramListObject.class);
			// An empty page yields null, not an empty list.
			if(response.getList()!=null && response.getList().size()!=0){
				mProgramList = response.getList();
				// Items are gathered and removed afterwards with removeAll, since removing inside
				// the for-each loop would throw a ConcurrentModificationException.
				List<ProgramListItem> mdeleteList = new ArrayList<ProgramListObject.ProgramListItem>();
				for(ProgramListItem item : mProgramList){
					if(item.getIs_hide()!=0){
						mdeleteList.add(item);
					}
				}
				// An item that is both hidden and not a favorite is collected twice; removeAll
				// handles the duplicate.
				if(label==0){
					for(ProgramListItem item : mProgramList){
						if(item.getIs_favorite()==0){
							mdeleteList.add(item);
						}
					}
				}
				mProgramList.removeAll(mdeleteList);
				for(ProgramListItem item:mProgramList){
					System.err.println("-----------\u8282\u76ee\uff1a"+item.getName());
				}
			}
		} else {
			showNoInternetDialog();
		}

		return mProgramList;
	}

	/**
	 * Synchronous fetch of one page of 20 favorites of the given type, with isdesc set to 1.
	 * Returns null on no answer or an empty list, which ends loading in the favorites endless
	 * adapter.
	 */
	private List<FavoriteListObject.FavoriteListItem> getFavoriteListData(int type, int index) {
		List<FavoriteListItem> list = null;
		String url = MobileConfig.SERVER_SLAVE + "favorite/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("postersize", "246x138");
		params.put("pageidx", "" + index);
		params.put("pagenum", "20");
		params.put("type", type + "");
		params.put("isdesc", "1");
		String content = JSONApiHelper.syncCallJSONAPI(MobileApplication.sApp, url, params);
		if (content != null) {
			Gson gson = new GsonBuilder().create();
			FavoriteListObject response = gson.fromJson(content, FavoriteListObject.class);
			if(response.getFavoriteList()!=null && response.getFavoriteList().size()!=0){
				list = response.getFavoriteList();
			}
		} else {
			showNoInternetDialog();
		}
		return list;
	}

	/**
	 * Asynchronously fetches up to five events on one channel from now until the time from
	 * TimeHelper.getUTCMillisecond(2). It keeps only events whose status is "1", then shows the
	 * first one's start-end time and name in next, stores that event as next's tag, and sets the
	 * order button's label.
	 */
	public void getNext(final ChannelListItem item,final TextView next,final Button order) {
		Long endtime = TimeHelper.getUTCMillisecond(2);
		String url = MobileConfig.SERVER_SLAVE + "media/event/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("postersize", "246x138");
		params.put("pageidx", "1");
		params.put("pagenum", "5");
		params.put("chnlid", item.getChnl_id());
		params.put("repeat", "1");
		// Start time is sent in seconds: currentTimeMillis divided by 1000.
		params.put("starttime", System.currentTimeMillis()/1000+"");
		params.put("endtime", endtime+"");
		
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params, new StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content != null) {
					Gson gson = new GsonBuilder().create();
					EventListObject response = gson.fromJson(content, EventListObject.class);
					if (response.getEvent_list() != null) {
						List<EventListItem> mEventList = response.getEvent_list();
						// Same gather-then-removeAll pattern, avoiding changes to the list while
						// iterating it.
						List<EventListItem> DeleteList = new ArrayList<EventListObject.EventListItem>();
						for (EventListItem item : mEventList) {
							if(!(item.getStatus().equals("1"))){
								DeleteList.add(item);
							}
						}
						mEventList.removeAll(DeleteList);
						if (mEventList != null && mEventList.size() > 0) {
							next.setTag(mEventList.get(0));
							String starttime = TimeHelper.getTimeString_e(mEventList.get(0).getStart_time());
							String endttime = TimeHelper.getTimeString_e(mEventList.get(0).getEnd_time());
							next.setText(starttime+"-"+endttime+" "+mEventList.get(0).getEvent_name());
							// Any is_order value of 0 or more selects the first label; only a
							// negative value selects the second.
							if(mEventList.get(0).getIs_order()>=0){
								order.setText("\u5df2\u9884\u5b9a");
							}else{
								order.setText("\u9884\u5b9a");
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Asynchronously fetches page 1 of the order list with a page size of 1, then sets an alarm
	 * for the first order whose start is more than MobileConfig.preOrderTime ahead of now. The
	 * break means at most one alarm is set per call.
	 */
	private void getOrderList(){
		String url = MobileConfig.SERVER_SLAVE+"media/event/get_order_list?accesstoken="+MobileConfig.access_token+"&pageidx=1&pagenum=1";

		JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if(content != null){
					Gson gson = new GsonBuilder().create();
					OrderListObject response = gson.fromJson(content, OrderListObject.class);
					if (response.getOrderInfoList() != null) {
						for(OrderInfo item : response.getOrderInfoList()) {
							// Example: start 1000, now 700 and preOrderTime 120 give 300 > 120, so
							// the alarm is set; with now 950 the gap of 50 is skipped.
							if (item.getStart_time() - TimeHelper.getUTCtime() > MobileConfig.preOrderTime) {
								MobileApplication.sApp.setAlarm(item);
								break;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Row holder for category rows; url keeps the last poster URL loaded, and the handler reloads
	 * it when it receives SEND_MESSAGE.
	 */
	class MyView {
		ImageView img ;
		TextView chnl_name;
		TextView chnl_pficon;
		TextView chnl_pf;
		String  url ="";
		TextView vip_text;
		ProgressBar progressBar;

		Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_MESSAGE:
					// Dropping a pending reload before scheduling the next keeps at most one
					// queued per row.
					handler.removeMessages(SEND_MESSAGE);
					// Appending the current time gives the image fetcher a new URL on each reload,
					// so a fresh frame is requested.
					SharedImageFetcher.getSharedFetcher(img.getContext()).loadImage(url+"&time="+TimeHelper.getUTCtime(), img);
					handler.sendEmptyMessageDelayed(SEND_MESSAGE,SEND_MESSGE_DELAY);
				default:
					break;
				}
			}
		};
	}
	/**
	 * Rows for category pages; views are reused through the MyView holder stored as the row's tag.
	 */
	class ChannelAdapter extends ArrayAdapter<ProgramListItem> {
		public ChannelAdapter(Context context, List<ProgramListItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView myView;
			if (convertView == null) {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_channel, parent, false);
				myView = new MyView();
				myView.img = (ImageView) v.findViewById(R.id.img);
				myView.chnl_name = (TextView) v.findViewById(R.id.channel_name);
				myView.chnl_pficon = (TextView) v.findViewById(R.id.channel_play_icon);
				myView.chnl_pf = (TextView) v.findViewById(R.id.channel_play);
				Icon.applyTypeface(myView.chnl_pficon);
				myView.vip_text = (TextView)v.findViewById(R.id.vip_text);
				myView.progressBar = (ProgressBar)v.findViewById(R.id.progress);
				v.setTag(myView);
				convertView = v;
			} else {
				myView = (MyView) convertView.getTag();
			}

			final ProgramListItem currentElement = this.getItem(position);
			// The listener is rebuilt on every bind so a reused row opens the channel it now
			// shows.
			OnClickListener listener = new OnClickListener() {
				

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), VideoView_TV.class);
					i.putExtra("channelid", currentElement.getId());
					i.putExtra("type", 1);
					startActivity(i);
					// Reports the play with the current page's type id; the penultimate argument
					// is "6" on page 1 and "5" on any other page.
					UserActionPoster.getInstance(getActivity()).postLiveAction("http",
							currentElement.getId(), String.valueOf(TYPEID.get(pager.getCurrentItem())),
							currentElement.getName(), String.valueOf(currentElement.getChannel_num()), "1",(pager.getCurrentItem()==1)?"6":"5","0");
				}
			};

			convertView.setOnClickListener(listener);
			myView.img.setOnClickListener(listener);

			// The time parameter is appended on every bind, so each redraw, including the timer's,
			// asks for a new poster frame.
			String url = currentElement.getPoster_list().getRealtimePostUrl() + "&time=" + TimeHelper.getUTCtime();

			if(!TextUtils.isEmpty(url)){
				Log.d("channel-yixing", "url:"+url);
				// The rewritten URL is also kept in the holder, so the row's handler reloads this
				// same address.
				url = Utils.replaceDomain(url);
				Log.d("channel-yixing", "url:"+url);
				SharedImageFetcher.getSharedFetcher(myView.img.getContext()).loadImage(url, myView.img);
				myView.url = url;
			}
			myView.chnl_name.setText(currentElement.getName());
			// The fallback text is set first and replaced only when program info exists, so a
			// reused row never keeps an earlier channel's program name.
			myView.chnl_pf.setText("\u65e0\u8282\u76ee\u4fe1\u606f");
			myView.progressBar.setProgress(getProgress(currentElement));
			if(currentElement.getPf_info()!=null && currentElement.getPf_info().size()> 0){
				myView.chnl_pf.setText(currentElement.getPf_info().get(0).getName());
			}
			if(currentElement.getIs_purchased() == 0){
				myView.vip_text.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Percent of the current program that has elapsed. Example: start 1000, end 1600, now 1300
		 * gives 100 * 300 / 600 = 50. The 100L keeps the product in long; with no program info the
		 * result is 0.
		 */
		private int getProgress(ProgramListItem item) {
			int result =0;
			if (item.getPf_info() == null || item.getPf_info().size() == 0) return result;
			long duration =item.getPf_info().get(0).getEnd_time() - item.getPf_info().get(0).getStart_time();
			result = (int) (100L* (TimeHelper.getUTCtime() - item.getPf_info().get(0).getStart_time()) /duration);
			return result;
		}
	}

	/**
	 * Rows for the favorites page. Each bind fetches the channel's details with ForceUpdate to
	 * fill in the poster, progress and current program name.
	 */
	class ChannelAdapter2 extends ArrayAdapter<FavoriteListItem> {
		public ChannelAdapter2(Context context, List<FavoriteListItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView myView;
			if (convertView == null) {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_channel, parent, false);
				myView = new MyView();
				myView.vip_text = (TextView)v.findViewById(R.id.vip_text);
				myView.img = (ImageView) v.findViewById(R.id.img);
				myView.chnl_name = (TextView) v.findViewById(R.id.channel_name);
				myView.chnl_pficon = (TextView) v.findViewById(R.id.channel_play_icon);
				myView.chnl_pf = (TextView) v.findViewById(R.id.channel_play);
				Icon.applyTypeface(myView.chnl_pficon);
				myView.progressBar = (ProgressBar)v.findViewById(R.id.progress);
				v.setTag(myView);
				convertView = v;
			} else {
				myView = (MyView) convertView.getTag();
			}

			final FavoriteListItem currentElement = this.getItem(position);
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), VideoView_TV.class);
					i.putExtra("channelid", currentElement.getId());
					i.putExtra("type", 1);
					startActivity(i);
				}
			};

			convertView.setOnClickListener(listener);

			myView.img.setOnClickListener(listener);
			myView.chnl_name.setText(currentElement.getName());
			String url = MobileConfig.SERVER_SLAVE + "media/channel/get_info?accesstoken=" + MobileConfig.access_token + "&chnlid="
					+ currentElement.getId() + "&postersize=" + "246x138";
			
			// A final copy is needed because the anonymous listener cannot capture myView, which
			// is assigned in two branches.
			final MyView view = myView;
			JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, null, new StringResponseListener() {
				@Override
				public void onResponse(String content) {
					if (content != null) {
						Gson gson = new Gson();
						ChannelDetail detail = gson.fromJson(content, ChannelDetail.class);
						if (detail != null) {
							String url = detail.getPoster_list().getRealtimePostUrlBySize("246x138");
							url = Utils.replaceDomain(url);
							SharedImageFetcher.getSharedFetcher(view.img.getContext()).loadImage(url, view.img);
							view.progressBar.setProgress(getProgress(detail));
							if(detail.getPf_info()!=null && detail.getPf_info().size()> 0){
								view.chnl_pf.setText(detail.getPf_info().get(0).getName());
							}else{
								view.chnl_pf.setText("\u65e0\u8282\u76ee\u4fe1\u606f");
							}
							
						}
					}
				}
			});
			return convertView;
		}
		/**
		 * Shadows the outer MyView inside this adapter, so favorite rows use this handler-free
		 * holder.
		 */
		class MyView {
			ImageView img ;
			TextView chnl_name;
			TextView chnl_pficon;
			TextView chnl_pf;
			TextView vip_text;
			ProgressBar progressBar;
		}

		/**
		 * Same elapsed-percent formula as ChannelAdapter.getProgress, read from the channel
		 * details instead.
		 */
		private int getProgress(ChannelDetail item) {
			int result =0;
			if (item.getPf_info() == null || item.getPf_info().size() == 0) return result;
			long duration =item.getPf_info().get(0).getEnd_time() - item.getPf_info().get(0).getStart_time();
			result = (int) (100L* (TimeHelper.getUTCtime() - item.getPf_info().get(0).getStart_time()) /duration);
			return result;
		}
	}

	/**
	 * Paging state for one category page: lable is the category id sent as label and index is the
	 * next page to request. Only index starts at 1; lable stays 0 until init is called.
	 */
	class ChannelEndlessAdapter extends EndlessAdapter {

		int lable, index = 1;

		List<ProgramListItem> temp = new ArrayList<ProgramListObject.ProgramListItem>();

		public ChannelEndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
			super(context, wrapped, pendingResource);
		}

		public void init(int lable, int index) {
			this.index = index;
			this.lable = lable;
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			// 网络请求
			System.out.println("cacheInBackground():  label: "+ lable+"   index"+ index);
			// Post-increment requests the current page and then advances, so successive calls ask
			// for pages 1, 2, 3 and so on.
			temp = getProgramListData(lable, index++);
			return temp != null;
		}

		@Override
		protected void appendCachedData() {
			// 更新界面＋notifyDataSetChanged()
			System.out.println("appendCachedData:");
			if (temp != null) {
				((ChannelAdapter) getWrappedAdapter()).addAll(temp);
				((ChannelAdapter) getWrappedAdapter()).notifyDataSetChanged();
			}
		}
		
		/**
		 * Redraws the rows without fetching, which recomputes progress and poster URLs.
		 */
		public void update(){
			((ChannelAdapter)getWrappedAdapter()).notifyDataSetChanged();
		}
		
		/**
		 * Sets paging back to page 1 and empties the rows; callers follow it with restartAppending
		 * so loading starts again from the first page.
		 */
		public void resetData(){
			index = 1;
			if(temp!=null)
				temp.clear();
			((ChannelAdapter)getWrappedAdapter()).clear();
			((ChannelAdapter)getWrappedAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Favorites counterpart of ChannelEndlessAdapter; lable is the favorite type sent as type, and
	 * the pager sets it to 1.
	 */
	class ChannelEndlessAdapter2 extends EndlessAdapter {

		int index = 1, lable = 1;

		List<FavoriteListItem> temp = new ArrayList<FavoriteListItem>();

		public ChannelEndlessAdapter2(Context context, ListAdapter wrapped, int pendingResource) {
			super(context, wrapped, pendingResource);
		}

		public void init(int lable, int index) {
			this.index = index;
			this.lable = lable;
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			// 网络请求
			System.out.println("cacheInBackground():  label: "+ lable+"   index"+ index);
			// Requests the current page, then advances index for the next call.
			temp = getFavoriteListData(lable, index++);
			return temp != null;
		}

		@Override
		protected void appendCachedData() {
			// 更新界面＋notifyDataSetChanged()
			System.out.println("appendCachedData:");
			if (temp != null) {
				((ChannelAdapter2) getWrappedAdapter()).addAll(temp);
				((ChannelAdapter2) getWrappedAdapter()).notifyDataSetChanged();
			}

		}
		
		public void update(){
			((ChannelAdapter2)getWrappedAdapter()).notifyDataSetChanged();
		}
		
		/**
		 * Same reset as the category adapter: page 1 and no rows, ready for restartAppending.
		 */
		public void resetData(){
			index = 1;
			if(temp!=null)
				temp.clear();
			((ChannelAdapter2)getWrappedAdapter()).clear();
			((ChannelAdapter2)getWrappedAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * One page per TYPES entry; each page is a pull-to-refresh wrapper around a new list view, and
	 * the page object itself is the view.
	 */
	class TypePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; a category page rebuilt later replaces its map entry
			// through put.
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TYPES.get(position);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			final PullToRefreshWrap pulltofresh = (PullToRefreshWrap) LayoutInflater.from(container.getContext()).inflate(R.layout.pull_to_refresh, container, false);
			mListView = (ListView) LayoutInflater.from(container.getContext()).inflate(R.layout.homed_listview, container, false);
			pulltofresh.setContent(null, mListView);
			// Position 0 is the favorites page; every other position is a category page.
			if (position != 0) {
				ChannelAdapter cAdapter = new ChannelAdapter(getActivity(), new ArrayList<ProgramListItem>());
				final ChannelEndlessAdapter adapter = new ChannelEndlessAdapter(getActivity(), cAdapter, R.layout.push_textview);
				// The page's category id comes from TYPEID at the same position, and loading
				// starts at page 1.
				adapter.init(TYPEID.get(position), 1);
				adapters.put(position + "", adapter);
				mListView.setAdapter(adapter);
				pulltofresh.setOnRefreshListener(new PullToRefreshWrap.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh clears and restarts loading, then ends the refresh
						// gesture at once rather than after the data arrives.
						adapter.resetData();
						adapter.restartAppending();
						pulltofresh.onRefreshComplete();

					}
				});
			} else {
				ChannelAdapter2 cAdapter = new ChannelAdapter2(getActivity(), new ArrayList<FavoriteListObject.FavoriteListItem>());
				// Stored in the field so the timer and the page listener can reload favorites.
				favoriteEndlessAdapter = new ChannelEndlessAdapter2(getActivity(), cAdapter, R.layout.push_textview);
				favoriteEndlessAdapter.init(1, 1);
				mListView.setAdapter(favoriteEndlessAdapter);
				pulltofresh.setOnRefreshListener(new PullToRefreshWrap.OnRefreshListener() {
					@Override
					public void onRefresh() {
						favoriteEndlessAdapter.resetData();
						favoriteEndlessAdapter.restartAppending();
						pulltofresh.onRefreshComplete();

					}
				});
			}
			// The page must be added to the container before it is returned, because
			// isViewFromObject compares the returned object with the container's views.
			container.addView(pulltofresh);
			return pulltofresh;
		}

		@Override
		public int getCount() {
			return TYPES.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}

/*
 * Builds a scrollable page for one program category, identified by the "label" argument, and
 * routes taps on its items to the player, reader or web screens. loadData (or onResume, when the
 * root category is not yet cached) calls fetchPrograms, which fetches a short program list plus
 * banner ads and then builds a fresh SectionListAdapter. That adapter holds a looping banner
 * pager, a grid of child categories, one section per child category in a layout chosen by the
 * category's label position, and ad slots. Each section gets its own asynchronous program request,
 * so sections fill in after the list is shown. The fields label, typeInfo, adapter and bannerPager
 * are shared by these steps, and a Handler advances the banner every ten seconds between resume
 * and pause.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.ImageDisplayTask;
import cn.melsadex.android.net.imgcache.ImageFetchTask;
import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.net.imgcache.ImageLoader2;
import cn.melsadex.android.widget.ColumnListAdapter;
import cn.melsadex.android.widget.SectionListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.AlbumDetail;
import com.melsadex.join.homed.entity.AlbumDetail.MusicInfo_Album;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject.MusicPlayItem;
import com.melsadex.join.homed.mobile.yixing.ad.AdWebViewActivity;
import com.melsadex.join.homed.mobile.yixing.carema.MonitorPlayActivity;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.media.ProgramActivity;
import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerActivity;
import com.melsadex.join.homed.mobile.yixing.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.yixing.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.yixing.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.yixing.widget.LoopPagerAdapter;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.programs.BigRecommendItem;
import com.melsadex.join.homed.mobile.yixing.widget.programs.RecommendCard;
import com.melsadex.join.homed.mobile.yixing.widget.programs.RecommendHeaderSection;
import com.melsadex.join.homed.mobile.yixing.widget.programs.RecommendListSection;
import com.melsadex.join.homed.mobile.yixing.widget.programs.RecommendPagerSection;
import com.melsadex.join.homed.mobile.yixing.widget.programs.RecommendSection2;
import com.melsadex.join.homed.mobile.yixing.widget.programs.RecommendSection3;
import com.melsadex.join.homed.mobile.yixing.widget.programs.RecommendSectionBase;
import com.melsadex.join.homed.mobile.yixing.widget.programs.RecommendSideGrid;
import com.melsadex.join.homed.mobile.yixing.widget.programs.RecommendThreeSection;
import com.melsadex.join.homed.mobile.yixing.widget.programs.RecommendThreeSectionClick;
import com.melsadex.join.homed.mobile.yixing.widget.programs.SectionClickListener;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class ProgramPageFragment extends BaseHomePageFragment {
	PageStateLayout pageStateLayout;
	PtrHTFrameLayout refreshLayout;
	HFreeListView listView;
	/**
	 * Pager of the most recently built banner header; the auto-scroll handler advances whichever
	 * pager this holds, and it stays null until a program list with items arrives.
	 */
	ViewPager bannerPager;
	/**
	 * Replaced by a new instance on every successful fetchPrograms response, so sections, grids
	 * and ad views from earlier loads go away with the old adapter once the list is given the new
	 * one.
	 */
	SectionListAdapter adapter;
	/**
	 * Category id read from the fragment arguments in loadData; used as the program-list type, the
	 * key for the banner and trailing ad requests, and the label extra of banner clicks.
	 */
	private int label;
	/**
	 * Holds the track list of the album last opened from either click handler; both album
	 * callbacks write it.
	 */
	List<MusicInfo_Album> musicList;
	/**
	 * Starting offset for the banner pager, whose adapter reports a huge page count so the user
	 * can swipe both ways from the first item.
	 */
	private final int loopBase = 10000;
	/**
	 * Category whose children decide the page sections; set by loadData from the application's
	 * lookup for label, and null until then.
	 */
	TypeListObject.TypeChildren typeInfo;

	
	/**
	 * Inflates one ad slot, appends it to the section adapter at once, and asks the ad service for
	 * position "3042" with id as the second key. The view takes its list position before the
	 * response, so slots keep the order in which they were created; the response only shows or
	 * hides the slot's parts. Returns null without adding anything when the fragment has no
	 * activity.
	 */
	private View createAdView(final SectionListAdapter sectionAdapter, final HFreeListView parent, final int id) {
		if (getActivity() == null){
			return null;
		}
		
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.ad_view_recommend, (ViewGroup)parent, false);
		
		final View adLinear = view.findViewById(R.id.ad_linear);
		view.findViewById(R.id.ad_img);
		
		final AdImageSwitcher switcher = (AdImageSwitcher) view.findViewById(R.id.ad_switcher);
		final ImageView angleView = (ImageView)view.findViewById(R.id.angle);
		
		// The slot is shown only when the first ad has a non-empty image URL; later entries are
		// passed to the switcher but do not decide visibility.
		ApiManager.getInstance().getAdList("3042", String.valueOf(id), AdListResp.class, new ServiceHelper.ResponseCallback(){

			@Override
			public void onResponse(boolean suc,
					Object result) {
				AdListResp resp = (AdListResp)result;
				
				// Failure and parse-error paths only log and then fall through to the hide calls
				// below, the same as an empty list or a first ad without an image URL.
				if(!suc) {
					Log.i("ProgramPageFragment", "request failed");
				} else if(resp == null) {
					Log.i("ProgramPageFragment", "parse error");
				} else if(resp.list != null && resp.list.size() > 0
						&& !TextUtils.isEmpty(resp.list.get(0).ad_url)){
					
					adLinear.setVisibility(View.VISIBLE);
					switcher.setVisibility(View.VISIBLE);
					angleView.setVisibility(View.VISIBLE);
					switcher.setImageUrls(resp.list, 1);
					// Returning here skips the hide calls that follow, which run for every other
					// outcome.
					return;
				}
				adLinear.setVisibility(View.GONE);
				switcher.setVisibility(View.GONE);
				angleView.setVisibility(View.GONE);
			}
			
		});
		
		sectionAdapter.addView(view);
		sectionAdapter.notifyDataSetChanged();

		return view;
	}

	/**
	 * Inflates the page and wires two refresh paths: the error-page retry shows the loading state
	 * and refetches at once, and pull-to-refresh refetches after a delay.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected final View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_recommend_page, null);
		pageStateLayout = (PageStateLayout) view.findViewById(R.id.page_state);
		pageStateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageStateLayout.showLoading();
				showRefreshing();
				fetchPrograms();
			}
		});

		refreshLayout = (PtrHTFrameLayout) view.findViewById(R.id.pull_to_fresh_view);
		listView = (HFreeListView) view.findViewById(R.id.listView);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The refetch starts 1800 ms after the pull begins, and the pull indicator is
				// closed straight after the request is issued, not when its response arrives.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						fetchPrograms();
						refreshLayout.refreshComplete();
					}
				}, 1800);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View view1, View header) {
				// Whether a pull may start is left to the library's default check on the content
				// view.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, view1, header);
			}
		});

		return view;
	}
	
	/**
	 * Requests page 1 of up to pageSize programs for one child category and hands them to the
	 * section. An empty or missing list leaves the section as it was, and a null response is
	 * ignored, so a failed section stays in its empty form without any error page.
	 */
	private void loadSectionItems(final RecommendSectionBase section, int pageSize, int typeId){
		ApiManager.getInstance().getProgramList(String.valueOf(typeId), 1, pageSize, "0", null, new StringResponseListener() {
			
			@Override
			public void onResponse(String result) {
				if(result != null) {
					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.create();
					ProgramListObject programlist = gson.fromJson(result, ProgramListObject.class);
					if(programlist.getList() != null && programlist.getList().size() > 0){
						section.setPrograms(programlist.getList());
					}
				}
			}
		});
	}
	
	/**
	 * Shared click handler passed to every section built by the layout methods. Header taps open
	 * the program list for this fragment's category; item taps are dispatched on the item's type
	 * code in the order written, and a type with no branch does nothing.
	 */
	private SectionClickListener itemClickListener = new SectionClickListener(){
		
		
		@Override
		public void onHeaderClick(TypeChildren section) {
			// Headers of a category whose label position equals AppConfig.typeOne open nothing,
			// and nothing opens while typeInfo is null. The label sent is the fragment's category
			// id, not the tapped section's.
			if(section.getLabelPosition() != AppConfig.typeOne && typeInfo != null){
				Intent intent = new Intent(getActivity(),
						ProgramActivity.class);
				intent.putExtra("type", 0); 
				intent.putExtra("label", typeInfo.getId());
				startActivity(intent);
			}
		}



		@Override
		public void onItemClick(TypeChildren section, ProgramListItem item) {
			// Ad entries built by fetchPrograms carry id "0" and this fixed name, so they are
			// tested before any type branch; an ad without a click URL does nothing.
			if(item.getId().equals("0") && item.getName().equals("推广")){
				if(!TextUtils.isEmpty(item.getSource())){
					Intent intent = new Intent(getActivity(),
							AdWebViewActivity.class);
					intent.putExtra("ad_url", item.getSource());
					startActivity(intent);
				}
			}else if (item.getType() == 4 || item.getType() == 99) {
				// Types 4 and 99 open the movie player by series with type 3; section taps send
				// action_param 13 where banner taps send 10, and label carries the section id as a
				// string.
				Intent intent = new Intent(getActivity(),
						VideoView_Movie.class);
				intent.putExtra("series_id", item.getSeries_id());
				intent.putExtra("type", 3);
				intent.putExtra("action_param", 13L);
				Log.d("dev_user", "PARAM_LABEL:"+section.getId());
				intent.putExtra("label", ""
						+ section.getId());
				startActivity(intent);
			} else if (item.getType() == 2 || item.getType() == 98) {
				// Types 2 and 98 open the same player with type 98 instead.
				Intent intent = new Intent(getActivity(),
						VideoView_Movie.class);
				intent.putExtra("type", 98);
				intent.putExtra("series_id", item.getSeries_id());
				// vodid is added only when the item id differs from its series id; an item whose
				// id equals its series id sends the series alone.
				if(!item.getSeries_id().equals(item.getId())){
					intent.putExtra("vodid", item.getId());
				}
				intent.putExtra("action_param", 13L);
				Log.d("dev_user", "PARAM_LABEL:"+section.getId());
				intent.putExtra("label", ""
						+ section.getId());
				startActivity(intent);
			} else if (item.getType() == 8) {
				// These static fields of ProgramActivity are written before the reader opens, so
				// they hold this news id for whatever reads them later.
				ProgramActivity.sourceName = "";
				ProgramActivity.sourceId = item.getId();
				Intent intent = new Intent(getActivity(),
						ReadNewsActivity.class);
				intent.putExtra("news_id", item.getId());
				startActivity(intent);
			} else if (item.getType() == 5) {
				// Music needs a login state of 0 or above; below 0 an alert message shows instead
				// of the player.
				if(AppConfig.loginState < 0) {
					showAlertMessage("登录之后才能播放，请先登录！");
				} else {
					List<MusicPlayItem> list = new ArrayList<MusicPlayItem>();
					list.add(new MusicPlayItem(item));
					Intent intent = new Intent(getActivity(),
							MusicPlayerActivity.class);
					intent.putExtra("musicid", item.getId());
					startActivity(intent);
				}
			} else if (item.getType() == 1) {
				Intent intent = new Intent(getActivity(),
						VideoView_TV.class);
				intent.putExtra("channelid", item.getId());
				intent.putExtra("type", 1);
				intent.putExtra("action_param", 13L);
				intent.putExtra("label", ""
						+ section.getId());
				startActivity(intent);
				
			}else if(item.getType() == 9){					//直播
				// Type 9 opens only when loginState is exactly 1, a stricter test than the music
				// branch; any other value runs showAlert.
				if (AppConfig.loginState == 1) {
					Intent intent = new Intent(getActivity(), MonitorPlayActivity.class);
					intent.putExtra("channelid", item.getId());
					startActivity(intent);
				}else{
					showAlert();
				}
			}else if(item.getType() == 7){					//专辑
				// Album taps first fetch the album details, then open the player on the first
				// track; a null response, a null parse result or an album with no tracks opens
				// nothing.
				String mUrl=AppConfig.serverAddress + "media/album/get_info";
				RequestParams params = new RequestParams();
				params.put("accesstoken", AppConfig.accessToken);
				params.put("albumid", item.getId());
				JSONApiHelper.callJSONAPI(MobileApplication.instance,
						CallbackType.ForceUpdate, mUrl, params,
						new StringResponseListener() {
							
							@Override
							public void onResponse(String result) {
                                if (result != null) {                                	
                                	Log.i("zzzzzzzzzzz", result);
                                	GsonBuilder gsonb = new GsonBuilder();
                    				Gson gson = gsonb.create();
                    				AlbumDetail albumInfoObject = gson.fromJson(result, AlbumDetail.class);
                    				if(albumInfoObject != null) {
                    					// Stores the tracks in the fragment field, replacing those
                    					// of any album opened earlier.
                    					musicList = albumInfoObject.music_list;
                    					if(musicList != null && !musicList.isEmpty()) {
                    						List<MusicPlayItem> list = new ArrayList<MusicPlayItem>();
			                				for(MusicInfo_Album music : musicList){
			                					list.add(new MusicPlayItem(music));
			                				}
			                				Intent intent = new Intent(getActivity(),
			                						MusicPlayerActivity.class);
			                				intent.putExtra("musicid", musicList.get(0).getMusic_id());
			                				startActivity(intent);
                    					}
                    				}
								}
							}
							
						});
			}else if(item.getType() == 21){		//专题
				Intent intent = new Intent(getActivity(), SubjectInfoActivity.class);
				intent.putExtra("id", item.getId());
				startActivity(intent);
			}
			
		}
	
	};

	/**
	 * Pager adapter for the banner. It reports a practically endless page count and maps each page
	 * onto the item list by modulo, so swiping never reaches an end. Each page is tagged with its
	 * item and uses the adapter itself as click listener.
	 */
	final class BannerAdapter extends LoopPagerAdapter implements
			OnClickListener {
		private List<ProgramListObject.ProgramListItem> items = new ArrayList<ProgramListObject.ProgramListItem>();

		/**
		 * The given list is used directly, not copied, so items the caller adds to it later also
		 * show in the banner.
		 */
		public BannerAdapter(List<ProgramListObject.ProgramListItem> itemList) {
			items.clear();
			items = itemList;
		}

		@Override
		public int getLoopCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Integer.MAX_VALUE pages; the real item count is only used through getLoopCount and
			// the modulo in instantiateItem.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			@SuppressLint("InflateParams")
			View v = LayoutInflater.from(container.getContext()).inflate(
					R.layout.list_item_viewpager, container, false);
			ImageView img = (ImageView) v.findViewById(R.id.img);
			TextView name = (TextView) v.findViewById(R.id.name);
			View payTag = v.findViewById(R.id.vip_text);
			if(items != null && items.size() > 0) {
				// Position is folded onto the list: with 3 items, page 10001 shows index 10001 % 3
				// = 2.
				ProgramListObject.ProgramListItem item = items.get(position % items.size());
				// Items with id "0" are ad or injected entries whose image URL sits in the tag;
				// they load through the app's own image loader with NO_CACHE, and their pay tag
				// keeps its inflated visibility.
				if(item.getId().equals("0")){
					if(item.getTag() != null && !TextUtils.isEmpty(item.getTag().toString())){
						ImageLoader loader =  ImageLoader2.get(getActivity());
						ImageDisplayTask task = loader.createTask(item.getTag().toString());
						task.cachePolicy = ImageFetchTask.CachePolicy.NO_CACHE;
						loader.display(task, img);
					}
				}else{
					// Type 1 items use the realtime poster and skip Glide's disk cache; other
					// types use the normal poster with the SOURCE disk cache. Both try the
					// banner-size URL first and fall back to the default URL when it is empty.
					if(item.getType() == 1){
						if(item.getPoster_list() != null
								&&!TextUtils.isEmpty(item.getPoster_list().getRealtimePostUrlBySize(AppConfig.bannerSize))){
							Glide.with(ProgramPageFragment.this).load(item.getPoster_list().getRealtimePostUrlBySize(AppConfig.bannerSize)).diskCacheStrategy(DiskCacheStrategy.NONE).into(img);
						}else if(item.getPoster_list() != null){
							// This fallback runs when the poster list has no sized URL. With no
							// poster list, no image is loaded.
							Glide.with(ProgramPageFragment.this).load(item.getPoster_list().getRealtimePostUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(img);
						}
					}else if(item.getPoster_list() != null){
						if(!TextUtils.isEmpty(item.getPoster_list().getPostUrlBySize(AppConfig.bannerSize))){
							Glide.with(ProgramPageFragment.this).load(item.getPoster_list().getPostUrlBySize(AppConfig.bannerSize)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
						}else{
							Glide.with(ProgramPageFragment.this).load(item.getPoster_list().getPostUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
						}
					}
					// The pay tag shows when is_purchased is 0 and hides for any other value.
					if(item.getIs_purchased() == 0){
						payTag.setVisibility(View.VISIBLE);
					}else{
						payTag.setVisibility(View.GONE);
					}
				
				}
				name.setText(item.getName());
				v.setTag(item);
				v.setOnClickListener((OnClickListener) this);
				// Added at index 0 of the container; destroyItem removes the same view object,
				// which isViewFromObject matches by identity.
				container.addView(v, 0);
			}else {
				// With no items the page shows a loading text and gets no tag or click listener.
				name.setText("正在加载");
				container.addView(v, 0);
			}
			
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void onClick(View v) {
			// Banner taps follow the same type dispatch as the section handler, with these
			// differences: action_param is 10, label is the fragment's category id, type 1 sends
			// no label, and type 9 opens without a login check.
			ProgramListObject.ProgramListItem listItem = (ProgramListObject.ProgramListItem) v
					.getTag();
			Log.i("ProgramPageFragment","type===="+listItem.getType());
			if(listItem.getId().equals("0") && listItem.getName().equals("推广")){
				listItem.getLink_type();
				if(!TextUtils.isEmpty(listItem.getSource())){
					Intent intent = new Intent(getActivity(),
							AdWebViewActivity.class);
					intent.putExtra("ad_url", listItem.getSource());
					startActivity(intent);
				}
				
			}
			else if (listItem.getType() == 4 || listItem.getType() == 99) {
				Intent intent = new Intent(getActivity(),
						VideoView_Movie.class);
				intent.putExtra("series_id", listItem.getSeries_id());
				intent.putExtra("type", 3);
				intent.putExtra("action_param", 10L);
				intent.putExtra("label", ""
						+ label);
				startActivity(intent);
			} else if (listItem.getType() == 2 || listItem.getType() == 98) {
				Intent intent = new Intent(getActivity(),
						VideoView_Movie.class);
				intent.putExtra("type", 98);
				intent.putExtra("series_id", listItem.getSeries_id());
				if(!listItem.getSeries_id().equals(listItem.getId())){
					intent.putExtra("vodid", listItem.getId());
				}
				intent.putExtra("action_param", 10L);
				intent.putExtra("label", ""
						+ label);
				startActivity(intent);
			} else if (listItem.getType() == 8) {
				ProgramActivity.sourceName = "";
				ProgramActivity.sourceId = listItem.getId();
				Intent intent = new Intent(getActivity(),
						ReadNewsActivity.class);
				intent.putExtra("news_id", listItem.getId());
				startActivity(intent);
			} else if (listItem.getType() == 1) {
				Intent intent = new Intent(getActivity(),
						VideoView_TV.class);
				intent.putExtra("channelid", listItem.getId());
				intent.putExtra("type", 1);
				intent.putExtra("action_param", 10L);
				startActivity(intent);
			} else if (listItem.getType() == 5) {
				if(AppConfig.loginState < 0) {
					showAlertMessage("登录之后才能播放，请先登录！");
				} else {
					List<MusicPlayItem> list = new ArrayList<MusicPlayItem>();
					list.add(new MusicPlayItem(listItem));
					Intent intent = new Intent(getActivity(),
							MusicPlayerActivity.class);
					intent.putExtra("musicid", listItem.getId());
					startActivity(intent);
				}
			}else if(listItem.getType() == 9){					//直播
				Intent intent = new Intent(getActivity(), MonitorPlayActivity.class);
				intent.putExtra("channelid", listItem.getId());
				startActivity(intent);
			}else if(listItem.getType() == 7){					//专辑
				String mUrl=AppConfig.serverAddress + "media/album/get_info";
				RequestParams params = new RequestParams();
				params.put("accesstoken", AppConfig.accessToken);
				params.put("albumid", listItem.getId());
				JSONApiHelper.callJSONAPI(MobileApplication.instance,
						CallbackType.ForceUpdate, mUrl, params,
						new StringResponseListener() {
							
							@Override
							public void onResponse(String result) {
                                if (result != null) {
                                	
                                	Log.i("zzzzzzzzzzz", result);
                                	GsonBuilder gsonb = new GsonBuilder();
                    				Gson gson = gsonb.create();
                    				AlbumDetail albumInfoObject = gson.fromJson(result, AlbumDetail.class);
                    				if(albumInfoObject != null) {
                    					musicList = albumInfoObject.music_list;
                    					if(musicList != null && !musicList.isEmpty()) {
                    						List<MusicPlayItem> list = new ArrayList<MusicPlayItem>();
			                				for(MusicInfo_Album music : musicList){
			                					list.add(new MusicPlayItem(music));
			                				}
			                				Intent intent = new Intent(getActivity(),
			                						MusicPlayerActivity.class);
			                				intent.putExtra("musicid", musicList.get(0).getMusic_id());
			                				startActivity(intent);
                    					}
                    				}
								}
							}
							
						});
			}else if(listItem.getType() == 21){		//专题
				Intent intent = new Intent(getActivity(), SubjectInfoActivity.class);
				intent.putExtra("id", listItem.getId());
				
				startActivity(intent);
			}

		}

	}
	
	/**
	 * Four-column grid of child categories drawn as list rows. Each row is a horizontal
	 * LinearLayout tagged "bucket-layout" holding one FrameLayout per column, and row p shows
	 * items 4p through 4p+3.
	 */
	final class TypeGridAdapter extends ColumnListAdapter {
		
		public TypeGridAdapter(Activity activity,
				List<TypeListObject.TypeChildren> list) {
			super(activity);
			setColumn(4);
			setData(list);
		}
	
		/**
		 * Binds one category cell, inflating when no view is recycled. Every cell, including the
		 * added extra entry, opens the program list for the fragment's own category, whichever
		 * cell was tapped.
		 */
		private View bindGridItem(View convertView, final TypeListObject.TypeChildren item, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_typechild, parent, false);
			}
			convertView.setPadding(0, 0, 0, 0);
			TextView name = (TextView)convertView.findViewById(R.id.columnName);
			String orig = item.getName();
			// Names over four characters are cut to their first four, e.g. "ABCDEF" shows as
			// "ABCD"; a null name is passed to setText as is.
			if(orig != null && orig.length() > 4){
				orig = orig.substring(0, 4);
				name.setText(orig);
			}else{
				name.setText(item.getName());
			}
			
			convertView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					if(typeInfo != null){
						Intent intent = new Intent(getActivity(),
								ProgramActivity.class);
						intent.putExtra("type", 0); 
						intent.putExtra("label", typeInfo.getId());
						startActivity(intent);
					}
				}
				
			});
			return convertView;
		}

		@SuppressWarnings("InflateParams")
		@Override
		protected View getItemView(View convertView, int position, Object item, ViewGroup parent) {
			return bindGridItem(convertView, (TypeChildren)item, parent);
		}
	
		@SuppressWarnings("InflateParams")
		@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
			// A recycled row is reused only if it carries the row tag and has one child per
			// column; otherwise a new row is built and rebindRoot marks that its cells and margins
			// must be created.
			ViewGroup root = (ViewGroup) convertView;
			boolean rebindRoot;
			if (root == null || root.getChildCount() != columnCount.intValue()
					|| !"bucket-layout".equals(root.getTag())) {
				// With a single column no row container is made and the item is bound straight
				// into the returned view.
				if (columnCount.intValue() != 1) {
					root = new LinearLayout(context);
					root.setTag("bucket-layout");
				} else {
					root = null;
				}
				
				rebindRoot = true;
			} else {
				rebindRoot = false;
			}
			if (columnCount.intValue() == 1) {
				convertView = bindGridItem(root, (TypeChildren) items.get(position), root);
			} else {
				for (int i = 0; i < columnCount.intValue(); i++) {
					FrameLayout child;
					LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					if (rebindRoot) {
						child = new FrameLayout(context);
						// Every cell gets 10 dp left and top margins, and the fourth column also
						// gets 10 dp on the right; the first three branches set the same values.
						if (i%4 == 0) {
							vlp.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0, 0);
						} else if (i%4 == 1) {
							vlp.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0, 0);
						}else if (i%4 == 2){
							vlp.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0, 0);
						}else{
							vlp.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0);
						}
						// the last item also gets a bottom margin
						if (columnCount.intValue() * position + i == items.size() - 1) {
							// The cell holding the final item gets an extra 10 dp bottom margin.
							// Margins are set only when a row is built, so a reused row keeps the
							// margins it was built with.
							if (i%4 == 0) {
								vlp.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0, (int) AppConfig.dpToPx(10));
							} else if (i%4 == 1) {
								vlp.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0, (int) AppConfig.dpToPx(10));
							}else if (i%4 == 2){
								vlp.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0, (int) AppConfig.dpToPx(10));
							}else{
								vlp.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10));
							}
						}
						
						child.setLayoutParams(vlp);	
					} else {
						child = (FrameLayout) root.getChildAt(i);
					}
					
					// Item index for this cell: with 4 columns, row 1 column 2 is item 4*1+2 = 6.
					int snippetIdx = columnCount.intValue() * position + i;
					if (snippetIdx < items.size()) {
						TypeChildren item = (TypeChildren) items.get(snippetIdx);
						// The old cell view is recycled through bindGridItem, then the cell is
						// emptied and the bound view re-added so the cell holds exactly one child.
						View old = child.getChildAt(0);
						View sub = bindGridItem(old, item, child);
						if (old != null) {
							child.removeAllViews();
						}
						child.addView(sub);
					} else {
						// Cells past the end of the list are emptied, leaving blank space in the
						// last row.
						child.removeAllViews();
					}
					if (rebindRoot) {
						root.addView(child);
					}
				}
				if (rebindRoot) {
					convertView = root;
				}
			}
			return convertView;
		}

	}
	
	/**
	 * Adds the child-category grid to the adapter. More than eight children are cut to the first
	 * seven plus an extra entry named by a fixed string and carrying the parent category id, so
	 * the grid holds at most eight cells, two rows of four. For example 10 children give 7 + 1
	 * cells, while exactly 8 are shown as they are.
	 */
	final void loadChildrenGrid() {
		if(typeInfo == null || typeInfo.getChildren() == null) {
			return;
		}
		List<TypeListObject.TypeChildren> ion_list = typeInfo.getChildren();
		List<TypeListObject.TypeChildren> list = new ArrayList<TypeListObject.TypeChildren>();
		if(ion_list != null){
			if(ion_list.size() > 8){
				for (int i = 0; i < 7; i++) {
					list.add(ion_list.get(i));
				}
				TypeChildren more = new TypeChildren();
				more.setName("更多");
				more.setId(typeInfo.getId());
				list.add(more);
			}else{
				list = ion_list;
			}

			adapter.addAdapter(new TypeGridAdapter(getActivity(), list));
		}
	}
	
	/**
	 * Builds the sections for the label positions typeEight and code1001. Child 0 gets a header
	 * plus pager section asking for 6 programs, children 1 and 2 get a header, a big card and a
	 * side grid asking for 5, and every later child gets a header and a list section asking for 3.
	 * Each section's views are added before its data is requested, so list order follows the order
	 * of the children.
	 */
	final void addHeaderLayout(){
		if(typeInfo == null || typeInfo.getChildren() == null) {
			return;
		}
		int size = typeInfo.getChildren().size();
		for (int i = 0; i < size; i++) {
			TypeChildren section = typeInfo.getChildren().get(i);
			ArrayList<ProgramListItem> bannerItems = new ArrayList<ProgramListItem>();
			if(i == 0){
				RecommendHeaderSection hSection = new RecommendHeaderSection(hostActivity, listView, section, bannerItems);
				hSection.listener = itemClickListener;
				if (hSection.typeChildren != null) {
					// Header row shared by all three shapes: category name, the more_2 string, the
					// icon font, a line in the theme color, and a click listener bound to the
					// section.
					View header = LayoutInflater.from(hSection.context).inflate(R.layout.home_header_new, hSection.parent, false);
					hSection.headerLayout = (LinearLayout) header.findViewById(R.id.header_layout);
					hSection.headerLayout.setVisibility(View.VISIBLE);
					((TextView) header.findViewById(R.id.name)).setText(hSection.typeChildren.getName());
					((TextView) header.findViewById(R.id.more)).setText(R.string.more_2);
					IconFont.applyToView((TextView) header.findViewById(R.id.icon_more));
					header.findViewById(R.id.line)
							.setBackgroundColor(hSection.context.getResources().getColor(AppConfig.themeColor));
					header.setOnClickListener(new RecommendHeaderSection.HeaderClickListener(hSection));
					adapter.addView(header);
					hSection.pagerSection = new RecommendPagerSection(hSection.context, hSection.items);
					hSection.pagerSection.listener = hSection.listener;
					hSection.pagerSection.typeChildren = hSection.typeChildren;
					RecommendPagerSection pagerSection = hSection.pagerSection;
					if (pagerSection.items == null) {
						pagerSection.items = new ArrayList<ProgramListItem>();
					}
					// The pager section's header and item adapters are both built over the same
					// items list.
					pagerSection.headerAdapter = pagerSection.new HeaderAdapter((Activity) pagerSection.context, pagerSection.items);
					adapter.addAdapter(pagerSection.headerAdapter);
					pagerSection.itemAdapter = pagerSection.new ItemAdapter((Activity) pagerSection.context, pagerSection.items);
					adapter.addAdapter(pagerSection.itemAdapter);
					adapter.notifyDataSetChanged();
					// Both refresh calls run while the list is still empty; the programs arrive
					// later through loadSectionItems.
					pagerSection.refresh();
					hSection.refresh();
				}
				loadSectionItems(hSection, 6, section.getId());
			} else if(i == 1 || i == 2){
				// The programs list is created here when absent, before the side grid is built
				// over it.
				RecommendCard hSection = new RecommendCard(hostActivity, listView, section, bannerItems);
				hSection.listener = itemClickListener;
				if (hSection.typeChildren != null) {
					if (hSection.programs == null) {
						hSection.programs = new ArrayList<ProgramListItem>();
					}
					View header = LayoutInflater.from(hSection.context).inflate(R.layout.home_header_new, hSection.parent, false);
					hSection.headerLayout = (LinearLayout) header.findViewById(R.id.header_layout);
					hSection.headerLayout.setVisibility(View.VISIBLE);
					((TextView) header.findViewById(R.id.name)).setText(hSection.typeChildren.getName());
					((TextView) header.findViewById(R.id.more)).setText(R.string.more_2);
					IconFont.applyToView((TextView) header.findViewById(R.id.icon_more));
					header.findViewById(R.id.line)
							.setBackgroundColor(hSection.context.getResources().getColor(AppConfig.themeColor));
					header.setOnClickListener(new RecommendCard.HeaderClickListener(hSection));
					adapter.addView(header);
					hSection.mainCard = new BigRecommendItem(hSection.context, hSection.parent, (byte) 0);
					hSection.mainCard.listener = hSection.listener;
					hSection.mainCard.typeChildren = hSection.typeChildren;
					// The big card's view is added after the header and before the side grid, so
					// it sits between them in the list.
					adapter.addView(hSection.mainCard.createView());
					hSection.sideGrid = new RecommendSideGrid(hSection.context, hSection.programs);
					hSection.sideGrid.listener = hSection.listener;
					hSection.sideGrid.typeChildren = hSection.typeChildren;
					hSection.sideGrid.attachTo(adapter);
					hSection.refresh();
				}
				loadSectionItems(hSection, 5, section.getId());
			} else {
				RecommendThreeSection hSection = new RecommendThreeSection(hostActivity, listView, section, bannerItems);
				hSection.clickListener = itemClickListener;
				if (hSection.typeChildren != null) {
					if (hSection.programs == null) {
						hSection.programs = new ArrayList<ProgramListItem>();
					}
					View header = LayoutInflater.from(hSection.context).inflate(R.layout.home_header_new, hSection.parent, false);
					hSection.layout = (LinearLayout) header.findViewById(R.id.header_layout);
					hSection.layout.setVisibility(View.VISIBLE);
					((TextView) header.findViewById(R.id.name)).setText(hSection.typeChildren.getName());
					((TextView) header.findViewById(R.id.more)).setText(R.string.more_2);
					IconFont.applyToView((TextView) header.findViewById(R.id.icon_more));
					header.findViewById(R.id.line)
							.setBackgroundColor(hSection.context.getResources().getColor(AppConfig.themeColor));
					header.setOnClickListener(new RecommendThreeSectionClick(hSection));
					adapter.addView(header);
					hSection.listSection = new RecommendListSection(hSection.context, hSection.programs);
					hSection.listSection.clickListener = hSection.clickListener;
					hSection.listSection.typeChildren = hSection.typeChildren;
					hSection.listSection.attach(adapter);
					hSection.refresh();
				}
				loadSectionItems(hSection, 3, section.getId());
			}

		}
	}
	
	/**
	 * Layout for AppConfig.typeFive. The last two children get 4-column sections without a big
	 * item asking for 4 programs, child 1 gets a 6-column section with a big item asking for 7,
	 * and the rest get 6-column sections asking for 6. An ad slot keyed by the child's id follows
	 * every section.
	 */
	final void addLayoutOne(){
		if(typeInfo == null || typeInfo.getChildren() == null) {
			return;
		}
		int size = typeInfo.getChildren().size();
		for (int i = 0; i < size; i++) {
			TypeChildren section = typeInfo.getChildren().get(i);
			// The last-two test runs first, so with 3 children child 1 is size - 2 and takes this
			// branch; the child-1 branch below applies only with 4 or more children.
			if(i == size - 2 || i == size - 1){
				RecommendSection2 hSection = new RecommendSection2(hostActivity,listView, section);
				hSection.hasBigItem = false;
				hSection.spanCount = 4;
				hSection.listener = itemClickListener;
				hSection.attachTo(adapter);
				loadSectionItems(hSection, 4, section.getId());
			}else if(i == 1){
				RecommendSection2 hSection = new RecommendSection2(hostActivity,listView, section);
				hSection.hasBigItem = true;
				hSection.spanCount = 6;
				hSection.listener = itemClickListener;
				hSection.attachTo(adapter);
				loadSectionItems(hSection, 7, section.getId());
			}else{
				RecommendSection2 hSection = new RecommendSection2(hostActivity,listView, section);
				hSection.hasBigItem = false;
				hSection.spanCount = 6;
				hSection.listener = itemClickListener;
				hSection.attachTo(adapter);
				loadSectionItems(hSection,6, section.getId());
			}

			createAdView(adapter, listView, section.getId());
		}
	}
	
	/**
	 * Layout for AppConfig.typeFour: children 0, 3 and 4 get 6-column sections without a big item
	 * asking for 6; children 1 and 2 get 4-column sections with a big item asking for 5; children
	 * from index 5 on get that same shape asking for 4. Each section is followed by its ad slot.
	 */
	final void addLayoutTwo(){
		if(typeInfo == null || typeInfo.getChildren() == null) {
			return;
		}
		int size = typeInfo.getChildren().size();
		for (int i = 0; i < size; i++) {
			TypeChildren section = typeInfo.getChildren().get(i);
			if(i == 0 || i == 3 || i == 4){
				RecommendSection2 hSection = new RecommendSection2(hostActivity,listView, section);
				hSection.hasBigItem = false;
				hSection.spanCount = 6;
				hSection.listener = itemClickListener;
				hSection.attachTo(adapter);
				loadSectionItems(hSection, 6, section.getId());
			}else if (i == 1 || i == 2){ 
				RecommendSection2 hSection = new RecommendSection2(hostActivity,listView, section);
				hSection.hasBigItem = true;
				hSection.spanCount = 4;
				hSection.listener = itemClickListener;
				hSection.attachTo(adapter);
				loadSectionItems(hSection, 5, section.getId());
			}else{
				RecommendSection2 hSection = new RecommendSection2(hostActivity,listView, section);
				hSection.hasBigItem = true;
				hSection.spanCount = 4;
				hSection.listener = itemClickListener;
				hSection.attachTo(adapter);
				loadSectionItems(hSection, 4, section.getId());
			}
			createAdView(adapter, listView, section.getId());
		}
	}
	
	/**
	 * Layout for typeEleven and typeSeven: children 0, 3 and 4 get 6-column sections without a big
	 * item asking for 6; children 1 and 2 get 6-column sections with a big item asking for 7;
	 * children from index 5 on get 4-column sections without a big item asking for 4. Each section
	 * is followed by its ad slot.
	 */
	final void addLayoutThree(){
		if(typeInfo == null || typeInfo.getChildren() == null) {
			return;
		}
		int size = typeInfo.getChildren().size();
		for (int i = 0; i < size; i++) {
			TypeChildren section = typeInfo.getChildren().get(i);
			if(i == 0 || i == 3 || i == 4){
				RecommendSection2 hSection = new RecommendSection2(hostActivity,listView, section);
				hSection.hasBigItem = false;
				hSection.spanCount = 6;
				hSection.listener = itemClickListener;
				hSection.attachTo(adapter);
				loadSectionItems(hSection, 6, section.getId());
			}else if (i == 1 || i == 2){ 
				RecommendSection2 hSection = new RecommendSection2(hostActivity,listView, section);
				hSection.hasBigItem = true;
				hSection.spanCount = 6;
				hSection.listener = itemClickListener;
				hSection.attachTo(adapter);
				loadSectionItems(hSection, 7, section.getId());
			}else{
				RecommendSection2 hSection = new RecommendSection2(hostActivity,listView, section);
				hSection.hasBigItem = false;
				hSection.spanCount = 4;
				hSection.listener = itemClickListener;
				hSection.attachTo(adapter);
				loadSectionItems(hSection, 4, section.getId());
			}
			createAdView(adapter, listView, section.getId());
		}
	}
	
	/**
	 * Layout for typeTwo and typeThree, built from RecommendSection3: children 0, 3 and 4 use
	 * layout mode 9 without a top card and ask for 9 programs; children 1 and 2 use mode 6 with a
	 * top card and ask for 7; later children use mode 6 without a top card and ask for 6. Each
	 * section is followed by its ad slot.
	 */
	final void addLayoutFour(){
		if(typeInfo == null || typeInfo.getChildren() == null) {
			return;
		}
		int size = typeInfo.getChildren().size();
		for (int i = 0; i < size; i++) {
			TypeChildren section = typeInfo.getChildren().get(i);
			if(i == 0 || i == 3 || i == 4){
				RecommendSection3 hSection = new RecommendSection3(hostActivity,listView, section);
				hSection.hasTopCard = false;
				hSection.layoutMode = 9;
				hSection.clickListener = itemClickListener;
				hSection.addTo(adapter);
				loadSectionItems(hSection, 9, section.getId());
			}else if(i == 1 || i == 2){
				RecommendSection3 hSection = new RecommendSection3(hostActivity,listView, section);
				hSection.layoutMode = 6;
				hSection.hasTopCard = true;
				hSection.clickListener = itemClickListener;
				hSection.addTo(adapter);
				loadSectionItems(hSection, 7, section.getId());
				
			}else{
				RecommendSection3 hSection = new RecommendSection3(hostActivity,listView, section);
				hSection.hasTopCard = false;
				hSection.layoutMode = 6;
				hSection.clickListener = itemClickListener;
				hSection.addTo(adapter);
				loadSectionItems(hSection, 6, section.getId());
			}
			createAdView(adapter, listView, section.getId());
		}
	}
	
	/**
	 * Layout for every label position not matched in fetchPrograms; its settings per child index
	 * match addLayoutThree exactly.
	 */
	final void addLayoutFive(){
		if(typeInfo == null || typeInfo.getChildren() == null) {
			return;
		}
		int size = typeInfo.getChildren().size();
		for (int i = 0; i < size; i++) {
			TypeChildren section = typeInfo.getChildren().get(i);
			if(i == 0 || i == 3 || i == 4){
				RecommendSection2 hSection = new RecommendSection2(hostActivity,listView, section);
				hSection.hasBigItem = false;
				hSection.spanCount = 6;
				hSection.listener = itemClickListener;
				hSection.attachTo(adapter);
				loadSectionItems(hSection, 6, section.getId());
			}else if (i == 1 || i == 2){ 
				RecommendSection2 hSection = new RecommendSection2(hostActivity,listView, section);
				hSection.hasBigItem = true;
				hSection.spanCount = 6;
				hSection.listener = itemClickListener;
				hSection.attachTo(adapter);
				loadSectionItems(hSection, 7, section.getId());
			}else{
				RecommendSection2 hSection = new RecommendSection2(hostActivity,listView, section);
				hSection.hasBigItem = false;
				hSection.spanCount = 4;
				hSection.listener = itemClickListener;
				hSection.attachTo(adapter);
				loadSectionItems(hSection, 4, section.getId());
			}
			createAdView(adapter, listView, section.getId());
		}
	}

	/**
	 * Restarts the ten-second auto-scroll countdown whenever a banner page is selected, so a
	 * manual swipe and an automatic step both delay the next step by a full ten seconds.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if (autoScrollHandler != null) {
				autoScrollHandler.removeMessages(0);
				autoScrollHandler.sendEmptyMessageDelayed(0, 10000);
			}
		}

	};

	/**
	 * Drives the banner auto-scroll with message 0: each delivery moves the current banner one
	 * page forward with animation and queues the next message ten seconds later. It keeps
	 * rescheduling itself until onPause or hiding removes the pending message.
	 */
	private Handler autoScrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (bannerPager != null) {
					int fromItem = bannerPager.getCurrentItem();
					// Only forward steps are made; the huge page count of BannerAdapter leaves
					// room for them, e.g. starting at 9999 there are about 2.1 billion pages
					// ahead.
					int toItem = fromItem + 1;
					Log.i("ProgramPageFragment", "fromItem:" + fromItem
							+ "-toItem:" + toItem);
					bannerPager.setCurrentItem(toItem, true);
				}
				sendEmptyMessageDelayed(0, 10000);
			}
		}

	};

	/**
	 * Only makes the pull-to-refresh container visible again after an error page hid it; it starts
	 * no refresh.
	 */
	final void showRefreshing() {
		refreshLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each flag lets its network toast show once per fragment instance; the code shown only ever
	 * clears them.
	 */
	private boolean showDisconnectToast = true;
	private boolean showNetworkDisableToast = true;

	/**
	 * Shows an error state and hides the list container. Code 0, used when a response arrives but
	 * reports failure, shows the server error; code 1 leaves every state hidden; any other code
	 * checks the network and shows either no connection, a service exception, or network
	 * unavailable, each with its own icon and message.
	 */
	private void showErrorPage(int error) {
		// Resets the inherited loaded flag, so the page counts as not loaded after an error.
		loaded = false;
		pageStateLayout.hideAll();
		refreshLayout.setVisibility(View.GONE);
		if (error == 0) {
			pageStateLayout
					.setIconAndMessage(R.drawable.image_server_return_false,
							getResources().getString(R.string.server_retrun_false),
							true).showError();
		} else if (error == 1) {

		} else {
			// Network type 0 is treated as no connection here and in fetchPrograms.
			if (NetworkUtils.getNetworkType(getActivity()) == 0) {
				pageStateLayout
						.setIconAndMessage(
								R.drawable.image_network_not_connection,
								getResources().getString(
										R.string.network_disconnection), true)
						.showError();
                 if(showDisconnectToast){
                	 showToast(getResources().getString(R.string.network_disconnection));
					 showDisconnectToast = false;
                 }
			} else if(CommonUtils.isNetworkAvailable()){
				Log.d("ProgramPageFragment", "connect baidu.com success,but unable connect homed server");
				// When a network type exists and CommonUtils.isNetworkAvailable returns true, the
				// service-exception page shows, without a toast.
				pageStateLayout
				.setIconAndMessage(
						R.drawable.image_service_exception,
						getResources().getString(
								R.string.service_exception), true)
				.showError();
			}else {
				pageStateLayout
						.setIconAndMessage(R.drawable.image_network_disable,
								getResources()
										.getString(R.string.network_disable),
								true).showError();
                 if(showNetworkDisableToast){
                	 showToast(getResources().getString(R.string.network_disable));
					 showNetworkDisableToast = false;
                 }
			}
		}
	}

	/**
	 * Fetches up to 5 programs of this category for the banner, appends the category's banner ads,
	 * then rebuilds the whole page adapter inside the ad callback. A null response shows error
	 * page 2 and a non-zero ret shows error page 0. The ad callback builds the page whether or not
	 * the ad request succeeded, treating a null result as no ads.
	 */
	final void fetchPrograms() {
		int id = label;

		ApiManager.getInstance().getProgramList(String.valueOf(id), 1, 5, null, null,
				new StringResponseListener() {

					@Override
					public void onResponse(String result) {
						if (result != null) {
							// A non-null response with network type 0 still goes on to build the
							// page; only the one-time disconnect toast is added.
							if (NetworkUtils.getNetworkType(getActivity()) == 0) {
								if(showDisconnectToast){
									showToast(getResources().getString(R.string.network_disconnection));
									showDisconnectToast = false;
								}
							}
							
							GsonBuilder gsonb = new GsonBuilder();
							final Gson gson = gsonb.create();
							ProgramListObject programlist = gson.fromJson(
									result, ProgramListObject.class);
							if (programlist.getRet() == 0) {
								final List<ProgramListItem> listItems = programlist.getList();
								// A missing list becomes an empty one so ad items can be appended;
								// otherwise the parsed list itself is modified in place.
								final List<ProgramListItem> items = listItems == null ? new ArrayList<ProgramListItem>()
										: listItems;

								String mDate = TimeUtil.formatDateOnly(System.currentTimeMillis()/1000); 
								// On one fixed literal date an extra banner item with id "0" and
								// an image URL in its tag is put first; on any other day nothing
								// is added.
								if(!TextUtils.isEmpty(mDate) && mDate.equals("2016-01-29")){
									ProgramListObject.ProgramListItem tt = new ProgramListObject.ProgramListItem();
									tt.setId("0");
									tt.setName("2016 Northwind年会现场直播");
									tt.setTag("http://203.0.113.10/android/annual%20meeting/poster_test.jpg");
									items.add(0, tt);
								}
								// Banner ads are requested at position "3044" for this category;
								// every returned ad becomes an item with id "0", the fixed ad
								// name, its image URL in the tag and its click URL in source,
								// appended after the programs.
								ApiManager.getInstance().getAdList("3044", ""+label, AdListResp.class, new ServiceHelper.ResponseCallback(){

									@Override
									public void onResponse(boolean suc,
											Object result) {
										AdListResp resp = (AdListResp)result;
										
										if(resp != null && resp.list != null && resp.list.size() > 0) { 
											for(int i = 0; i < resp.list.size(); i++){
												ProgramListItem item = new ProgramListItem();
												item.setId("0");
												item.setName("推广");
												// Empty URLs are stored as empty strings, so the
												// banner loads no image for that ad and a tap on it
												// opens nothing.
												if(!TextUtils.isEmpty(resp.list.get(i).ad_url)){
													item.setTag(resp.list.get(i).ad_url);
												}else{
													item.setTag("");
												}
												if(!TextUtils.isEmpty(resp.list.get(i).url)){
													item.setSource(resp.list.get(i).url);
												}else{
													item.setSource("");
												}
												item.setLink_type(resp.list.get(i).link_type);
												
												System.out.println("big imageurl:"+resp.list.get(i).ad_url);
												if(items != null){
													items.add(item);
												}
											}
										}
											
										pageStateLayout.hideAll();
										if (typeInfo != null) {
											// A fresh adapter is built on every response, so each
											// refresh rebuilds every section and reissues every
											// section and ad request.
											adapter = new SectionListAdapter();
										
											// The banner header is added only when at least one
											// item, program or ad, exists.
											if (items != null && items.size() > 0) {
												View header = LayoutInflater
														.from(MobileApplication.instance)
														.inflate(
																R.layout.home_viewpager_with_circle_indicator,
																listView,
																false);
												ViewPager pager = (ViewPager) header
														.findViewById(R.id.pager);
												bannerPager = pager;
												List<ProgramListItem> pagerItems = items;
												List<ProgramListItem> banners = new ArrayList<ProgramListItem>();
												for (int i = 0; i < items
														.size(); i++) {
													// Items without a poster list, or whose banner-size
													// poster URL contains "album", are left out of the
													// banner. If that leaves none, the full list is used
													// instead, so the pager never gets an empty list.
													if(items.get(i).getPoster_list() == null
															|| items.get(i).getPoster_list().getPostUrlBySize(AppConfig.bannerSize).contains("album")) {
														continue;
													}
													banners.add(items.get(i));
													Log.i("ProgramPageFragment", "PostUrl==" + items.get(i).getPoster_list().getPostUrlBySize(AppConfig.bannerSize));
												}
												if (banners.size() != 0) {
													pagerItems = banners;
												}
												BannerAdapter adapter1 = new BannerAdapter(
														pagerItems);
												pager.setAdapter(adapter1);
												// Starts at the largest multiple of the item count
												// not above loopBase, so the first item shows with
												// many pages to either side; with 3 items that is
												// 10000 - 10000 % 3 = 9999, and 9999 % 3 = 0.
												pager.setCurrentItem((loopBase - (loopBase % pagerItems
														.size())));
												CirclePageIndicator indicator = (CirclePageIndicator) header
														.findViewById(R.id.indicator);
												indicator.setViewPager(pager);
												// The page change listener is set on the indicator,
												// not directly on the pager, so auto-scroll resets
												// run through the indicator.
												indicator
														.setOnPageChangeListener(pageChangeListener);
												adapter.addView(header);
												adapter.notifyDataSetChanged();
												refreshLayout.setViewPager(pager);
											}
											// The order of these calls sets list order: banner,
											// child grid, sections with their ad slots, then the
											// category's own ad slot.
											loadChildrenGrid();
											// The label position picks the section layout: typeTwo
											// or typeThree, typeEleven or typeSeven, typeFive,
											// typeFour, typeEight or code1001, and anything else
											// falls to addLayoutFive.
											if (typeInfo.getLabelPosition() == AppConfig.typeTwo
													|| typeInfo.getLabelPosition() == AppConfig.typeThree) {
												addLayoutFour();
											}else if(typeInfo.getLabelPosition() == AppConfig.typeEleven
													|| typeInfo.getLabelPosition() == AppConfig.typeSeven){
												addLayoutThree();
											}else if (typeInfo
													.getLabelPosition() == AppConfig.typeFive) {
												addLayoutOne();
											} else if (typeInfo
													.getLabelPosition() == AppConfig.typeFour) {
												addLayoutTwo();
											} else if(typeInfo.getLabelPosition() == AppConfig.typeEight
													|| typeInfo.getLabelPosition() == AppConfig.code1001){
												addHeaderLayout();
											} else {
												addLayoutFive();
											}
											
											// A trailing ad slot for the label itself.
											// createAdView adds the view to the adapter itself,
											// and adds nothing once the fragment is detached.
											createAdView(
													adapter, listView,
													label);
											
											// The list gets the adapter only after all sections
											// are added; each section's own program request fills
											// it afterwards.
											listView.setAdapter(adapter);
										}
									}
									
								});
								
								
							} else {
								showErrorPage(0);
							}

						} else {
							showErrorPage(2);
						}
					}

				});
	}

	/**
	 * Reads the category id from the arguments and looks up its type info. Without type info or
	 * children it shows error page 2 and stops; otherwise it shows loading and starts
	 * fetchPrograms.
	 */
	@Override
	public final void loadData() {
		// The argument is stored as a Serializable Integer and unboxed here, so it must be present
		// under "label".
		label = (Integer) getArguments().getSerializable("label");
		typeInfo = MobileApplication.getTypeChildren(label);
		if (typeInfo == null || typeInfo.getChildren()==null) {
			showErrorPage(2);
			return;
		}
		pageStateLayout.showLoading();
		showRefreshing();
		fetchPrograms();
	}

	/**
	 * Hiding cancels the pending banner step; showing again cancels any pending one first and
	 * queues a single new step ten seconds out.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			if (autoScrollHandler != null) {
				autoScrollHandler.removeMessages(0);
			}
		} else {
			if (autoScrollHandler != null) {
				autoScrollHandler.removeMessages(0);
				autoScrollHandler.sendEmptyMessageDelayed(0, 10000);
			}
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Stops banner auto-scroll while the fragment is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (autoScrollHandler != null) {
			autoScrollHandler.removeMessages(0);
		}
	}

	/**
	 * Queues a banner step ten seconds out on every resume, even before any banner exists; the
	 * handler skips the move while bannerPager is null but keeps rescheduling.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i("ProgramPageFragment", "onResume");
		// When the root type is not yet known, it is fetched first and loadData runs in the
		// callback. If it is known, nothing is loaded here.
		if (MobileApplication.instance.rootType == null) {
			pageStateLayout.showLoading();
			ApiManager.getInstance().getProgramType("0", new StringResponseListener() {

				@Override
				public void onResponse(String result) {
					// Responses arriving after the fragment is detached are dropped before any
					// view is touched.
					if (!isAdded())
						return;
					if (result != null) {
						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.create();
						TypeListObject typeList;
						// A malformed body is caught as a parse failure and leads to error page 0,
						// like a non-zero ret.
						try {
							typeList = gson.fromJson(result,
									TypeListObject.class);
						} catch (JsonParseException e) {
							typeList = null;
						}
						// typeList is checked for null before getRet is read.
						if (typeList != null && "0".equals(typeList.getRet())) {
							// Only the first type in the list becomes the root type. With ret "0"
							// but an empty list, no branch runs and the loading state shown above
							// stays.
							if (typeList != null
									&& typeList.getType_list() != null
									&& typeList.getType_list().size() > 0) {
								TypeChildren type = typeList.getType_list()
										.get(0);
								MobileApplication.setRootType(type);
								typeInfo = type;
								pageStateLayout.hideAll();
								// loadData replaces typeInfo with the lookup for this fragment's
								// label, so the assignment just above is overwritten before it is
								// read.
								loadData();
								showRefreshing();
							}

						} else {
							showErrorPage(0);
						}

					} else {
						showErrorPage(2);
					}
				}

			});

		}

		if (autoScrollHandler != null) {
			autoScrollHandler.sendEmptyMessageDelayed(0, 10000);
		}
	}
}

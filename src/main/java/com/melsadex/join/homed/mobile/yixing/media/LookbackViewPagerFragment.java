/*
 * Shows one tab of a paged channel list: with label 0 it fetches the user's favourites from
 * favorite/get_list, otherwise the programme list for that label from homed/program/get_list, 20
 * entries per request. Each load shows a footer spinner. Its reply either replaces the rows (page
 * 1) or appends to them, advances page, and sets noMoreData and loadState, which the scroll
 * listener reads to decide whether reaching the bottom fetches the next page. Pull-to-refresh,
 * reload() and the retry listeners of the full-page state view all rewind page to 1 and load
 * again. A Handler redraws the rows every two minutes while the fragment is resumed, and tapping a
 * row opens EpgActivity for its channel.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.BaseListAdapter;
import cn.melsadex.android.widget.LoadingDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The label passed to newInstance decides which loader, adapter and scroll listener onCreateView
 * wires up. createContentView, setFavoriteTab and reload override hooks of BaseChannelFragment.
 */
public class LookbackViewPagerFragment extends BaseChannelFragment {

	HFreeListView listView;
	PtrFrameLayout refreshLayout;
	/**
	 * onCreateView creates only one of these two adapters, chosen by label. The other stays null,
	 * which is why the redraw handler checks for null.
	 */
	ProgramListAdapter programAdapter;
	FavoriteListAdapter favoriteAdapter;
	/**
	 * Wrapping adapter that the ListView actually displays; it holds the active list adapter, and
	 * the page callbacks update that inner adapter directly.
	 */
	private LoadingDialog adapter;

	/**
	 * 0 selects the favourites feed; any other value is sent as the label parameter of the
	 * programme request.
	 */
	int label = 0;
	/**
	 * Next page to fetch, starting at 1. It is advanced only after a successful non-empty page,
	 * and each reply is dropped unless it was requested for the current value, so a reset to 1
	 * invalidates replies still in flight.
	 */
	int page = 1;
	/**
	 * Set by pull-to-refresh so that the next successful reply clears the old rows; every reply
	 * that reaches the end of its callback resets it.
	 */
	boolean refreshing = false;
	/**
	 * Becomes true once a short, empty or failed page arrives, and blocks scroll-triggered loads
	 * until a reset sets it false again.
	 */
	boolean noMoreData = false;
	int loadState = 0; // 1: loading  2: idle  3: load error  4: no more data
	/**
	 * Footer row below the list. It is visible with a spinner while loading, hidden after a full
	 * page, and left visible with the no-more or error text otherwise.
	 */
	private View footerView;
	private TextView footerText;
	private View loadingProgress;
	PageStateLayout pageState;
	/**
	 * Posts message 1 every two minutes to redraw the rows; it is created in onCreateView, stopped
	 * in onPause and restarted in onResume.
	 */
	private Handler refreshHandler;
	/**
	 * Receives network messages and page-1 disconnection notices; every call on it is guarded
	 * against null.
	 */
	private ChannelListFragment_2.ChannelActionListener actionListener;

	/**
	 * The label travels in the arguments bundle, so it survives fragment re-creation. onCreateView
	 * unboxes it without a null check, so the fragment must be created through this method.
	 */
	public static LookbackViewPagerFragment newInstance(int label) {
		LookbackViewPagerFragment fragment = new LookbackViewPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("label", label);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Adds the footer before onCreateView attaches any adapter, so it must run first there. The
	 * footer is added as selectable, but its dividers are turned off.
	 */
	private void initViews(View view) {
		listView = (HFreeListView) view.findViewById(R.id.HFreeListView);
		listView.setSelector(R.color.transparent);
		footerView = createFooterView(listView);
		footerText = (TextView) footerView.findViewById(R.id.text);
		loadingProgress = footerView.findViewById(R.id.loading_progress);
		listView.addFooterView(footerView, null, true);
		listView.setFooterDividersEnabled(false);
		refreshLayout = (PtrHTFrameLayout) view.findViewById(R.id.pull_to_fresh_view);
		pageState = (PageStateLayout) view.findViewById(R.id.page_state);
	}


	/**
	 * Requests one page of programmes for label and handles the reply in the callback. pageIndex
	 * is captured so the reply can be matched against page. Page 1 replaces the rows and later
	 * pages append. An empty page 1, a non-zero ret or a null result on page 1 swaps the list for
	 * the full-page state view with a retry; the same outcomes on a later page only change the
	 * footer.
	 */
	final void loadPrograms(final int pageIndex) {
		showFooterLoading();
		String url = AppConfig.slaveUrl + "homed/program/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);
		// The same size string is requested for every poster type.
		params.put("sdsize", "246x138");
		params.put("hdsize", "246x138");
		params.put("vodsize", "246x138");
		params.put("appsize", "246x138");
		params.put("livesize", "246x138");
		params.put("musicsize", "246x138");
		params.put("pageidx", String.valueOf(pageIndex));
		// Page size 20. The reply handler treats fewer than 20 items as the last page, so both
		// numbers must change together.
		params.put("pagenum", "20");
		params.put("label", "" + label);
		JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String result) {
				// Example: scrolling loads page 3, then a pull-to-refresh sets page to 1. The
				// page-3 reply arrives with pageIndex 3 != 1 and is dropped. isAdded() keeps
				// getResources() and the view updates from running after detachment.
				if(!isAdded() || pageIndex != page) return;
				if(result != null) {
					Gson gson = new GsonBuilder().create();
					ProgramListObject object = gson.fromJson(result, ProgramListObject.class);
					// ret 0 means success; any other code falls through to the server-error branch
					// below.
					if(object.getRet() == 0) {
						// A network type of 0 sends the disconnection message to the listener even
						// though this reply succeeded.
						if(NetworkUtils.getNetworkType(getActivity()) == 0) {
							if(actionListener != null) actionListener.onChannelSelected(getResources().getString(R.string.network_disconnection));
						}
						// Null or empty list. On page 1 there is nothing to show, so the no-data
						// state replaces the list; on a later page it only marks the end.
						if(object.getList() == null || object.getList() != null && object.getList().size() == 0) {
							if(page == 1) {
								// dataLoaded is inherited from BaseChannelFragment and is cleared
								// whenever page 1 fails to produce rows.
								dataLoaded = false;
								refreshLayout.setVisibility(View.GONE);
								pageState.setIconAndMessage(R.drawable.image_no_data, getResources().getString(R.string.channel_no_data), false)
										.showError();
								// The refresh listener and the click listener perform the same
								// reset as reload(): clear noMoreData, rewind page to 1, mark the
								// list idle, show the list again, then load by label.
								pageState.setRefreshListener(new PageStateLayout.OnRefreshListener() {
									@Override
									public void onRefresh() {
										noMoreData = false;
										page = 1;
										loadState = 2;
										refreshLayout.setVisibility(View.VISIBLE);
										pageState.setVisibility(View.GONE);
										if(label == 0) {
											loadFavorites(page);
										} else {
											loadPrograms(page);
										}
									}
								});
								pageState.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										noMoreData = false;
										page = 1;
										loadState = 2;
										refreshLayout.setVisibility(View.VISIBLE);
										pageState.setVisibility(View.GONE);
										if(label == 0) {
											loadFavorites(page);
										} else {
											loadPrograms(page);
										}
									}
								});
							} else {
								// On an empty later page, the footer stays as showFooterLoading
								// left it, but the spinner is replaced by the no-more text.
								loadState = 4;
								loadingProgress.setVisibility(View.GONE);
								if(footerText != null) {
									footerText.setText(LookbackViewPagerFragment.this.getResources().getString(R.string.load_data_nomore));
								}
							}
							noMoreData = true;
						} else {
							List<ProgramListObject.ProgramListItem> list = object.getList();
							// The end is detected on the raw count, before hidden items are
							// removed. Example: 20 items returned with 3 hidden gives 17 shown
							// rows, and paging continues.
							if(list.size() < 20) noMoreData = true;

							// Items are collected first and removed in one pass, so the list is
							// not modified while it is being iterated.
							List<ProgramListObject.ProgramListItem> tobeDeletedList = new ArrayList<ProgramListObject.ProgramListItem>();
							for(ProgramListObject.ProgramListItem vodListItem : list) {
								if(vodListItem.getIs_hide() != 0) tobeDeletedList.add(vodListItem);
							}

							// With label 0, this loader also drops items not flagged as
							// favourites. An item can land in tobeDeletedList twice, and removeAll
							// handles that.
							if(label == 0) {
								for(ProgramListObject.ProgramListItem programListItem : list) {
									if(programListItem.getIs_favorite() == 0) {
										tobeDeletedList.add(programListItem);
									}
								}
							}
							list.removeAll(tobeDeletedList);
							// After a pull-to-refresh the rows are cleared here. Refresh also
							// rewinds page to 1, so the page-1 branch clears again before setting
							// the new list.
							if(refreshing) programAdapter.clear();
							if(page == 1) {
								programAdapter.clear();
								programAdapter.setItems(list);
							} else {
								programAdapter.addAll((Collection) list);
								programAdapter.notifyDataSetChanged();
							}
							// Moves on only after a non-empty page. A reply for page n leaves page
							// at n+1, which the next scroll load requests.
							page++;
							if(noMoreData) {
								loadState = 4;
								loadingProgress.setVisibility(View.GONE);
								if(footerText != null) {
									footerText.setText(LookbackViewPagerFragment.this.getResources().getString(R.string.load_data_nomore));
								}
							} else {
								loadState = 2;
								if(footerText != null) {
									footerText.setText(LookbackViewPagerFragment.this.getResources().getString(R.string.load_data_complete));
								}
								// A full page hides the footer until the next load shows it again.
								footerView.setVisibility(View.GONE);
							}
						}
					} else {
						// Non-zero ret. Page 1 shows the server-error state; a later page shows
						// the error text, and noMoreData stops further scroll loads.
						if(page == 1){
							dataLoaded = false;
							refreshLayout.setVisibility(View.GONE);
							pageState.setIconAndMessage(R.drawable.image_server_return_false, getResources().getString(R.string.server_retrun_false), true)
									.showError();
							pageState.setRefreshListener(new PageStateLayout.OnRefreshListener() {
								@Override
								public void onRefresh() {
									noMoreData = false;
									page = 1;
									loadState = 2;
									refreshLayout.setVisibility(View.VISIBLE);
									pageState.setVisibility(View.GONE);
									if(label == 0) {
										loadFavorites(page);
									} else {
										loadPrograms(page);
									}
								}
							});
							pageState.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									noMoreData = false;
									page = 1;
									loadState = 2;
									refreshLayout.setVisibility(View.VISIBLE);
									pageState.setVisibility(View.GONE);
									if(label == 0) {
										loadFavorites(page);
									} else {
										loadPrograms(page);
									}
								}
							});
						} else {
							// loadState 3 marks the error, and the scroll listener does not load
							// again from it.
							loadState = 3;
							loadingProgress.setVisibility(View.GONE);
							if(footerText != null) {
								footerText.setText(LookbackViewPagerFragment.this.getResources().getString(R.string.load_data_error));
							}
						}
						noMoreData = true;
					}
				} else {
					// Null result on page 1. The message is chosen in this order: a network type
					// of 0 gives the disconnected message, then a network reported by CommonUtils
					// gives the service-exception message, and anything else gives network
					// disabled.
					if(page == 1){
						dataLoaded = false;
						refreshLayout.setVisibility(View.GONE);
						if(NetworkUtils.getNetworkType(getActivity()) == 0) {
							pageState.setIconAndMessage(R.drawable.image_network_not_connection, getResources().getString(R.string.network_disconnection), true)
									.showError();
							// Only the type-0 case calls onRefresh on the listener; the disabled
							// case passes a message to onChannelSelected instead.
							if(actionListener != null) actionListener.onRefresh();
						} else {
							if(CommonUtils.isNetworkAvailable()) {
								pageState.setIconAndMessage(R.drawable.image_service_exception, getResources().getString(R.string.service_exception), true)
										.showError();
							} else {
								pageState.setIconAndMessage(R.drawable.image_network_disable, getResources().getString(R.string.network_disable), true)
										.showError();
								if(actionListener != null) actionListener.onChannelSelected(getResources().getString(R.string.network_disable));
							}
						}
						pageState.setRefreshListener(new PageStateLayout.OnRefreshListener() {
							@Override
							public void onRefresh() {
								noMoreData = false;
								page = 1;
								loadState = 2;
								refreshLayout.setVisibility(View.VISIBLE);
								pageState.setVisibility(View.GONE);
								if(label == 0) {
									loadFavorites(page);
								} else {
									loadPrograms(page);
								}
							}
						});
						pageState.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								noMoreData = false;
								page = 1;
								loadState = 2;
								refreshLayout.setVisibility(View.VISIBLE);
								pageState.setVisibility(View.GONE);
								if(label == 0) {
									loadFavorites(page);
								} else {
									loadPrograms(page);
								}
							}
						});
					} else {
						loadState = 3;
						loadingProgress.setVisibility(View.GONE);
						if(footerText != null) {
							footerText.setText(LookbackViewPagerFragment.this.getResources().getString(R.string.load_data_error));
						}
					}
					noMoreData = true;
				}
				// Every reply that passes the guard at the top reaches this line, whatever its
				// outcome, so the refresh flag lasts for one reply only.
				refreshing = false;
			}
		});
	}

	/**
	 * Same page flow as loadPrograms, against the favourites endpoint and with no item filtering.
	 * The network-type notice is sent only when the reply has rows. A non-zero ret on a later page
	 * shows the no-more text with loadState 4 rather than the error text.
	 */
	final void loadFavorites(final int pageIndex) {
		showFooterLoading();
		String url = AppConfig.slaveUrl + "favorite/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);
		params.put("pageidx", String.valueOf(pageIndex));
		params.put("pagenum", "20");
		// Fixed query values for the favourites request; only pageidx changes between calls.
		params.put("type", "1");
		params.put("isdesc", "1");
		params.put("pfflag", "1");
		JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String result) {
				// Same stale-reply and detachment guard as in loadPrograms.
				if(!isAdded() || pageIndex != page) return;
				if(result != null) {
					Gson gson = new GsonBuilder().create();
					FavoriteListObject object = gson.fromJson(result, FavoriteListObject.class);
					if(object.getRet() == 0) {
						if(object.getFavoriteList() == null || object.getFavoriteList() != null && object.getFavoriteList().size() == 0) {
							if(page == 1) {
								dataLoaded = false;
								refreshLayout.setVisibility(View.GONE);
								pageState.setIconAndMessage(R.drawable.image_no_data, getResources().getString(R.string.channel_no_data), false)
										.showError();
								pageState.setRefreshListener(new PageStateLayout.OnRefreshListener() {
									@Override
									public void onRefresh() {
										noMoreData = false;
										page = 1;
										loadState = 2;
										refreshLayout.setVisibility(View.VISIBLE);
										pageState.setVisibility(View.GONE);
										if(label == 0) {
											loadFavorites(page);
										} else {
											loadPrograms(page);
										}
									}
								});
								pageState.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										noMoreData = false;
										page = 1;
										loadState = 2;
										refreshLayout.setVisibility(View.VISIBLE);
										pageState.setVisibility(View.GONE);
										if(label == 0) {
											loadFavorites(page);
										} else {
											loadPrograms(page);
										}
									}
								});
							} else {
								loadState = 4;
								loadingProgress.setVisibility(View.GONE);
								if(footerText != null) {
									footerText.setText(LookbackViewPagerFragment.this.getResources().getString(R.string.load_data_nomore));
								}
							}
							noMoreData = true;
						} else {
							if(NetworkUtils.getNetworkType(getActivity()) == 0) {
								if(actionListener != null) {
									actionListener.onChannelSelected(getResources().getString(R.string.network_disconnection));
								}
							}
							List<FavoriteListObject.FavoriteListItem> list = object.getFavoriteList();
							// Example: a reply with 20 favourites lets paging continue, while one
							// with 7 ends it and leaves the footer showing the no-more text.
							if(list.size() < 20) noMoreData = true;

							// Rows are cleared here and again in the page-1 branch, since a
							// pull-to-refresh always requests page 1.
							if(refreshing) favoriteAdapter.clear();
							if(page == 1) {
								favoriteAdapter.clear();
								favoriteAdapter.setItems(list);
							} else {
								favoriteAdapter.addAll((Collection) list);
								favoriteAdapter.notifyDataSetChanged();
							}
							page++;
							if(noMoreData) {
								loadState = 4;
								loadingProgress.setVisibility(View.GONE);
								if(footerText != null) {
									footerText.setText(LookbackViewPagerFragment.this.getResources().getString(R.string.load_data_nomore));
								}
							} else {
								loadState = 2;
								if(footerText != null) {
									footerText.setText(LookbackViewPagerFragment.this.getResources().getString(R.string.load_data_complete));
								}
								footerView.setVisibility(View.GONE);
							}
						}
					} else {
						if(page == 1){
							dataLoaded = false;
							refreshLayout.setVisibility(View.GONE);
							pageState.setIconAndMessage(R.drawable.image_server_return_false, getResources().getString(R.string.server_retrun_false), true)
									.showError();
							pageState.setRefreshListener(new PageStateLayout.OnRefreshListener() {
								@Override
								public void onRefresh() {
									noMoreData = false;
									page = 1;
									loadState = 2;
									refreshLayout.setVisibility(View.VISIBLE);
									pageState.setVisibility(View.GONE);
									if(label == 0) {
										loadFavorites(page);
									} else {
										loadPrograms(page);
									}
								}
							});
							pageState.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									noMoreData = false;
									page = 1;
									loadState = 2;
									refreshLayout.setVisibility(View.VISIBLE);
									pageState.setVisibility(View.GONE);
									if(label == 0) {
										loadFavorites(page);
									} else {
										loadPrograms(page);
									}
								}
							});
						} else {
							// This branch uses loadState 4 with the no-more text, while a null
							// result on a later page uses loadState 3 with the error text.
							loadState = 4;
							loadingProgress.setVisibility(View.GONE);
							if(footerText != null) {
								footerText.setText(LookbackViewPagerFragment.this.getResources().getString(R.string.load_data_nomore));
							}
						}
						noMoreData = true;
					}
				} else {
					if(page == 1){
						dataLoaded = false;
						refreshLayout.setVisibility(View.GONE);
						if(NetworkUtils.getNetworkType(getActivity()) == 0) {
							pageState.setIconAndMessage(R.drawable.image_network_not_connection, getResources().getString(R.string.network_disconnection), true)
									.showError();
							if(actionListener != null) actionListener.onRefresh();
						} else {
							if(CommonUtils.isNetworkAvailable()) {
								pageState.setIconAndMessage(R.drawable.image_service_exception, getResources().getString(R.string.service_exception), true)
										.showError();
							} else {
								pageState.setIconAndMessage(R.drawable.image_network_disable, getResources().getString(R.string.network_disable), true)
										.showError();
								if(actionListener != null) actionListener.onChannelSelected(getResources().getString(R.string.network_disable));
							}
						}
						pageState.setRefreshListener(new PageStateLayout.OnRefreshListener() {
							@Override
							public void onRefresh() {
								noMoreData = false;
								page = 1;
								loadState = 2;
								refreshLayout.setVisibility(View.VISIBLE);
								pageState.setVisibility(View.GONE);
								if(label == 0) {
									loadFavorites(page);
								} else {
									loadPrograms(page);
								}
							}
						});
						pageState.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								noMoreData = false;
								page = 1;
								loadState = 2;
								refreshLayout.setVisibility(View.VISIBLE);
								pageState.setVisibility(View.GONE);
								if(label == 0) {
									loadFavorites(page);
								} else {
									loadPrograms(page);
								}
							}
						});
					} else {
						loadState = 3;
						loadingProgress.setVisibility(View.GONE);
						if(footerText != null) footerText.setText(LookbackViewPagerFragment.this.getResources().getString(R.string.load_data_error));
					}
					noMoreData = true;
				}
				refreshing = false;
			}
		});
	}

	/**
	 * Sets loadState to 1 before the request is sent. The scroll listener only loads when
	 * loadState is 2, so it cannot start a second load for the same page. The text is set only
	 * while the fragment is attached, because getResources() needs an attached fragment.
	 */
	private void showFooterLoading() {
		loadState = 1;
		footerView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		if(footerText != null && isAdded()) {
			footerText.setText(LookbackViewPagerFragment.this.getResources().getString(R.string.loading_data));
		}
	}

	@Override
	protected final View createContentView() {
		// Inflated without a parent and with attachToRoot false.
		return LayoutInflater.from(getActivity()).inflate(R.layout.frag_channel_page, null, false);
	}

	@Override
	protected final void setFavoriteTab(boolean b) {
		// The argument is ignored: the favourites flag always follows label and is true only for
		// label 0.
		if(label == 0) {
			super.setFavoriteTab(true);
		} else {
			super.setFavoriteTab(false);
		}
	}

	@Override
	public final void reload() {
		// Same reset as the retry listeners. loadState 2 is replaced by 1 straight away, because
		// the loader calls showFooterLoading.
		noMoreData = false;
		page = 1;
		loadState = 2;
		if(label != 0) {
			loadPrograms(page);
		} else {
			loadFavorites(page);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Read before either branch, since all the wiring below depends on it; a missing argument
		// fails on the unboxing cast.
		label = (Integer) getArguments().getSerializable("label");
		// The two branches differ only in loader and adapter type: favourites for 0, programmes
		// for any other label.
		if(label == 0) {
			initViews(view);
			refreshLayout.setPtrHandler(new PtrHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					// The reload starts 300 ms after the pull begins. refreshComplete then
					// collapses the header as soon as the request is sent, not when the reply
					// arrives. The refreshing flag makes that reply clear the old rows.
					frame.postDelayed(new Runnable() {
						@Override
						public void run() {
							page = 1;
							refreshing = true;
							noMoreData = false;
							loadFavorites(page);
							refreshLayout.refreshComplete();
						}
					}, 300);
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				}
			});
			// The list displays the wrapping adapter, while the callbacks update favoriteAdapter,
			// which the wrapper holds.
			favoriteAdapter = new FavoriteListAdapter(getActivity());
			adapter = new LoadingDialog();
			adapter.addAdapter(favoriteAdapter);
			listView.setAdapter(adapter);
			// atBottom is recorded on every scroll frame but acted on only when scrolling stops,
			// so a load is considered once per stop rather than on every frame.
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				private boolean atBottom = false;

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// totalItemCount includes the footer, so reaching the last data row already
					// counts as the bottom. Example: first 10, 8 visible, 19 total gives 18 >= 18,
					// which is true.
					if(firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
						atBottom = true;
					} else {
						atBottom = false;
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState == SCROLL_STATE_IDLE) {
						if(atBottom) {
							// loadState 2 means idle after a full page. States 1 (loading), 3
							// (error) and 4 (end) all block the load.
							if(!noMoreData && loadState == 2) {
								loadFavorites(page);
							}
						}
					}
				}
			});
		} else {
			initViews(view);
			// Programme branch: the same pull-to-refresh, adapter wrapping and bottom-of-list
			// paging as above, using loadPrograms.
			refreshLayout.setPtrHandler(new PtrHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					frame.postDelayed(new Runnable() {
						@Override
						public void run() {
							page = 1;
							refreshing = true;
							noMoreData = false;
							loadPrograms(page);
							refreshLayout.refreshComplete();
						}
					}, 300);
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				}
			});
			programAdapter = new ProgramListAdapter(getActivity());
			adapter = new LoadingDialog();
			adapter.addAdapter(programAdapter);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				private boolean atBottom = false;

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if(firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
						atBottom = true;
					} else {
						atBottom = false;
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState == SCROLL_STATE_IDLE) {
						if(atBottom) {
							if(!noMoreData && loadState == 2) {
								loadPrograms(page);
							}
						}
					}
				}
			});
		}
		// Each message 1 notifies the active adapter, so rows re-read their pf_info, and then
		// queues the next message 120000 ms later. The loop keeps renewing itself while messages
		// are allowed to run.
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1) {
					// redraw the list so the current/next programme info stays up to date
					if(label == 0) {
						if(favoriteAdapter != null) favoriteAdapter.notifyDataSetChanged();
					} else {
						if(programAdapter != null) programAdapter.notifyDataSetChanged();
					}
					sendEmptyMessageDelayed(1, 60 * 2 * 1000);
				}
			}
		};
		// The first tick comes two minutes after the view is created.
		refreshHandler.sendEmptyMessageDelayed(1, 60 * 2 * 1000);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The handler reference is dropped here; onPause, which runs before onDestroy, has already
		// removed its pending message 1.
		if(refreshHandler != null) refreshHandler.removeCallbacks(null);
		refreshHandler = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the redraw loop while the fragment is paused.
		if(refreshHandler != null) refreshHandler.removeMessages(1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the two-minute redraw loop when the fragment resumes.
		if(refreshHandler != null) refreshHandler.sendEmptyMessageDelayed(1, 60 * 2 * 1000);
	}

	/**
	 * Binds favourite rows into list_item_channel using a view holder; tapping a row opens
	 * EpgActivity for that channel.
	 */
	final class FavoriteListAdapter extends BaseListAdapter {
		public FavoriteListAdapter(Activity activity) {
			super(activity, 1);
		}

		@Override
		protected final View getItemView(View convertView, final int position, Object data, ViewGroup parent) {
			FavoriteViewHolder favoriteViewHolder;
			// data is this row's element from the list that loadFavorites passed to setItems or
			// addAll.
			final FavoriteListObject.FavoriteListItem item = (FavoriteListObject.FavoriteListItem) data;
			// A new view gets a holder stored in its tag, and a recycled view reuses that holder,
			// so every field below must be set on each bind.
			if(convertView == null) {
				convertView = LayoutInflater.from(LookbackViewPagerFragment.this.getActivity()).inflate(R.layout.list_item_channel, parent, false);
				favoriteViewHolder = new FavoriteViewHolder();
				favoriteViewHolder.vipText = (TextView) convertView.findViewById(R.id.vip_text);
				favoriteViewHolder.poster = (ImageView) convertView.findViewById(R.id.img);
				favoriteViewHolder.name = (TextView) convertView.findViewById(R.id.channel_name);
				favoriteViewHolder.playIcon = (TextView) convertView.findViewById(R.id.channel_play_icon);
				favoriteViewHolder.playText = (TextView) convertView.findViewById(R.id.channel_play);
				IconFont.applyToView(favoriteViewHolder.playIcon);
				favoriteViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
				favoriteViewHolder.nextPlay = (TextView) convertView.findViewById(R.id.channel_next_play);
				convertView.setTag(favoriteViewHolder);
			} else {
				favoriteViewHolder = (FavoriteViewHolder) convertView.getTag();
			}
			if(item.getIs_purchased() == 0) {
				favoriteViewHolder.vipText.setVisibility(View.VISIBLE);
			} else {
				favoriteViewHolder.vipText.setVisibility(View.GONE);
			}
			// A new listener is attached on each bind, so a recycled view opens the channel it now
			// shows; type 1 is sent as a fixed extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LookbackViewPagerFragment.this.getActivity(), EpgActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("channel_id", item.getId());
					intent.putExtra("channel_name", item.getName());
					LookbackViewPagerFragment.this.startActivity(intent);
				}
			});
			favoriteViewHolder.name.setText(item.getName());
			// The poster is loaded only when the URL is non-empty. Glide shows bg_item while
			// loading and on error, and caches the source image on disk.
			String postUrl = item.getPosterList().getPostUrl();
			if(!TextUtils.isEmpty(postUrl)) {
				Glide.with(LookbackViewPagerFragment.this.getContext())
						.load(postUrl)
						.placeholder(R.drawable.bg_item)
						.error(R.drawable.bg_item)
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(favoriteViewHolder.poster);
			}
			// The first pf_info entry fills the play line. The second entry fills the next line,
			// prefixed by its start time as formatted by TimeUtil. Each line falls back to the
			// fixed placeholder text when its entry is missing.
			if(item.getPf_info() != null && item.getPf_info().size() > 0) {
				favoriteViewHolder.playText.setText(((PFinfo) item.getPf_info().get(0)).getName());
			} else {
				favoriteViewHolder.playText.setText("无节目信息");
			}
			if(item.getPf_info() != null && item.getPf_info().size() > 1) {
				String showTime = TimeUtil.formatShortTime(((PFinfo) item.getPf_info().get(1)).getStart_time());
				favoriteViewHolder.nextPlay.setText(showTime + " " + ((PFinfo) item.getPf_info().get(1)).getName());
			} else {
				favoriteViewHolder.nextPlay.setText("无节目信息");
			}
			return convertView;
		}

		/**
		 * Cached row views, kept in the row's tag.
		 */
		final class FavoriteViewHolder {
			TextView vipText;
			ImageView poster;
			TextView name;
			TextView playIcon;
			TextView nextPlay;
			TextView playText;
			ProgressBar progressBar;
		}
	}

	/**
	 * Binds programme rows into the same row layout as favourites. It differs in using a sized
	 * poster URL and in resetting the texts before filling them.
	 */
	final class ProgramListAdapter extends BaseListAdapter {
		public ProgramListAdapter(Activity activity) {
			super(activity, 1);
		}

		@Override
		protected final View getItemView(View convertView, final int position, Object data, ViewGroup parent) {
			ProgramViewHolder vodViewHolder;
			final ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem) data;
			if(convertView == null) {
				convertView = LayoutInflater.from(LookbackViewPagerFragment.this.getActivity()).inflate(R.layout.list_item_channel, parent, false);
				vodViewHolder = new ProgramViewHolder();
				vodViewHolder.vipText = (TextView) convertView.findViewById(R.id.vip_text);
				vodViewHolder.poster = (ImageView) convertView.findViewById(R.id.img);
				vodViewHolder.name = (TextView) convertView.findViewById(R.id.channel_name);
				vodViewHolder.playIcon = (TextView) convertView.findViewById(R.id.channel_play_icon);
				vodViewHolder.playText = (TextView) convertView.findViewById(R.id.channel_play);
				IconFont.applyToView(vodViewHolder.playIcon);
				vodViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
				vodViewHolder.nextPlay = (TextView) convertView.findViewById(R.id.channel_next_play);
				convertView.setTag(vodViewHolder);
			} else {
				vodViewHolder = (ProgramViewHolder) convertView.getTag();
			}
			if(item.getIs_purchased() == 0) {
				vodViewHolder.vipText.setVisibility(View.VISIBLE);
			} else {
				vodViewHolder.vipText.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LookbackViewPagerFragment.this.getActivity(), EpgActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("channel_id", item.getId());
					intent.putExtra("channel_name", item.getName());
					LookbackViewPagerFragment.this.startActivity(intent);
				}
			});
			// The poster is chosen by AppConfig.thumbSizeSmall from the item's poster list, unlike
			// the plain URL used for favourites.
			String postUrl = item.getPoster_list().getPostUrlBySize(AppConfig.thumbSizeSmall);
			if(!TextUtils.isEmpty(postUrl)) {
				Glide.with(LookbackViewPagerFragment.this.getContext())
						.load(postUrl)
						.placeholder(R.drawable.bg_item)
						.error(R.drawable.bg_item)
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(vodViewHolder.poster);
				// Holds the last URL loaded into this row; it is left unchanged when the new item
				// has no poster URL.
				vodViewHolder.posterUrl = postUrl;
			}
			vodViewHolder.name.setText(item.getName());
			// The placeholder is set first and overwritten when pf_info has an entry, so a
			// recycled row cannot keep the previous item's text.
			vodViewHolder.playText.setText("无节目信息");
			if(item.getPf_info() != null && item.getPf_info().size() > 0) {
				vodViewHolder.playText.setText(((PFinfo) item.getPf_info().get(0)).getName());
			}
			// Same reset-then-fill for the next line, which needs a second pf_info entry.
			vodViewHolder.nextPlay.setText("无节目信息");
			if(item.getPf_info() != null && item.getPf_info().size() > 1) {
				String showTime = TimeUtil.formatShortTime(((PFinfo) item.getPf_info().get(1)).getStart_time());
				vodViewHolder.nextPlay.setText(showTime + " " + ((PFinfo) item.getPf_info().get(1)).getName());
			}
			return convertView;
		}

		final class ProgramViewHolder {
			TextView vipText;
			ImageView poster;
			TextView name;
			TextView playIcon;
			TextView nextPlay;
			TextView playText;
			ProgressBar progressBar;
			/**
			 * Starts empty and is written only by getItemView.
			 */
			String posterUrl = "";
		}
	}
}

/*
 * Shows one page of a channel pager: label 0 shows the user's favorites and any other label shows
 * that label's program list. Both lists are fetched from the server 20 items per page. Page 1
 * replaces the rows and each later page is appended when the user scrolls to the bottom.
 * Pull-to-refresh, the error page's retry and reload all reset the shared paging fields to page 1
 * before loading. A footer row and a loadState value track whether a request is in flight,
 * finished, failed or at the end. A Handler re-binds the visible rows every two minutes while the
 * fragment is resumed. bindViews must run in onCreateView before any load, because every load and
 * every response touches the footer and the two layouts.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.LoadingDialog;
import cn.melsadex.android.widget.SimpleListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.helper.ProgramOpener;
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
import java.util.List;

/**
 * The paging fields below are shared by both loaders, the scroll listeners, the pull-to-refresh
 * handlers and every retry listener, and all of them run on the main thread. Each retry path sets
 * noMoreData to false and pageNo to 1 before it loads again.
 */
public class ChannelViewPagerFragment extends BaseChannelFragment {
    HFreeListView listView;
    ProgramAdapter programAdapter;
    FavoriteAdapter favoriteAdapter;
    PtrFrameLayout refreshLayout;
    PageStateLayout stateLayout;
    /**
     * Every use is null-checked, so loads still work when no listener has been set. It is only
     * told about network conditions: the refresh call or the selection call with a network
     * message.
     */
    ChannelListFragment_2.ChannelActionListener callback;
    /**
     * A value of 0 selects the favorites request and FavoriteAdapter. Any other value selects the
     * program request, where it is sent as a decimal string, and ProgramAdapter. onCreateView
     * overwrites this default with the fragment argument.
     */
    int label = 0;
    /**
     * This is the index of the next page to request, starting at 1. It is incremented only after a
     * successful page that has items. While it is 1, a response replaces the adapter contents and
     * failures show the full-page state layout instead of a footer message.
     */
    int pageNo = 1;
    /**
     * Only the pull-to-refresh runnables set this to true. The next response then clears the
     * adapter before applying its rows, and every response resets it to false at the end of the
     * callback.
     */
    boolean loadingMore = false;
    /**
     * This is set when a page has fewer than 20 items, is empty or fails. While it is true, the
     * scroll listeners never request another page. Refresh, retry and reload clear it.
     */
    boolean noMoreData = false;
    /**
     * showLoading sets 1 while a request is in flight. A finished page with more to come, a retry
     * and reload set 2. A failed program page after the first sets 3, and the end of data sets 4.
     * The scroll listeners start a load only at 2, so any other value blocks a second request.
     */
    int loadState = 0;
    private View footerView;
    private TextView footerText;
    private Handler refreshHandler;
    private View loadingView;
    /**
     * The page adapter is handed to this object through addAdapter, and this object, not the page
     * adapter, is set on the list view.
     */
    private LoadingDialog wrapperAdapter;

    /**
     * The label is stored as a boxed Integer under the key "label". onCreateView casts the same
     * key back to Integer, so the key and the boxed type must stay in step, and fragments built
     * without these arguments fail there.
     */
    public static ChannelViewPagerFragment newInstance(int label) {
        ChannelViewPagerFragment fragment = new ChannelViewPagerFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("label", label);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The footer is added once here and afterwards only shown or hidden, never removed. Because it
     * stays in the adapter count, the scroll listeners' bottom test counts it as one extra item.
     * The list's selector is set to a transparent colour.
     */
    private void bindViews(View view) {
        listView = (HFreeListView) view.findViewById(R.id.HFreeListView);
        listView.setSelector(R.color.transparent);
        footerView = createFooterView(listView);
        footerText = (TextView) footerView.findViewById(R.id.text);
        loadingView = footerView.findViewById(R.id.loading_progress);
        listView.addFooterView(footerView, null, true);
        listView.setFooterDividersEnabled(false);
        refreshLayout = (PtrHTFrameLayout) view.findViewById(R.id.pull_to_fresh_view);
        stateLayout = (PageStateLayout) view.findViewById(R.id.page_state);
    }
    /**
     * This requests one page of 20 programs for the current label and handles the reply in the
     * callback. The request sends pageIndex, but the reply logic reads the pageNo field. Every
     * caller here passes pageNo or 1 right after setting pageNo to 1, which keeps the two equal.
     */
    final void loadProgramList(final int pageIndex) {
        showLoading();
        ApiManager.getInstance().getProgramList(label+"",pageIndex, 20, null, null,

                new JSONApiHelper.StringResponseListener(){
                    @Override
                    public final void onResponse(String result) {
                        // The response is dropped once the fragment is detached, because
                        // getResources and getActivity below need an attached fragment and
                        // getResources would throw otherwise.
                        if (!isAdded())
                            return;

                        // A null result means the request failed. On page 1 the list is hidden and
                        // the state page explains the cause with a retry. On later pages only the
                        // footer text changes, so rows already loaded stay visible.
                        if (result == null) {
                            if (pageNo == 1) {
                                dataLoaded = false;
                                refreshLayout.setVisibility(View.GONE);
                                // The error picture depends on the network. NetworkUtils state 0
                                // gives the disconnection message and calls callback.onRefresh.
                                // Any other state asks CommonUtils, which chooses between the
                                // service-exception picture and the unusable-network picture, and
                                // only the latter notifies the callback.
                                int state = NetworkUtils.getNetworkState(getActivity());
                                if (state == 0) {
                                    stateLayout.setIconAndMessage(R.drawable.image_network_not_connection, getResources().getString(R.string.network_disconnection), true).showError();
                                    if (callback != null)
                                        callback.onRefresh();
                                } else {
                                    boolean isAvaiable = CommonUtils.isNetworkAvailable();
                                    if (isAvaiable) {
                                        stateLayout.setIconAndMessage(R.drawable.image_service_exception, getResources().getString(R.string.service_exception), true).showError();
                                    } else {
                                        stateLayout.setIconAndMessage(R.drawable.image_network_disable, getResources().getString(R.string.network_disable), true).showError();
                                        if (callback != null)
                                            callback.onChannelSelected(getResources().getString(R.string.network_disable));
                                    }
                                }
                                // The state page's refresh listener and a plain click on the state
                                // page do the same thing. Each resets paging to page 1, sets
                                // loadState back to 2, shows the list again, hides the state page
                                // and reloads whichever list the label selects.
                                stateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        noMoreData = false;
                                        pageNo = 1;
                                        loadState = 2;
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        stateLayout.setVisibility(View.GONE);
                                        if (label == 0)
                                            loadFavoriteList(pageNo);
                                        else
                                            loadProgramList(pageNo);

                                    }
                                });
                                stateLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        noMoreData = false;
                                        pageNo = 1;
                                        loadState = 2;
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        stateLayout.setVisibility(View.GONE);
                                        if (label == 0)
                                            loadFavoriteList(pageNo);
                                        else
                                            loadProgramList(pageNo);
                                    }
                                });

                            } else {
                                // After a failure on a later page, loadState 3 together with
                                // noMoreData stops the scroll listener from requesting again. The
                                // spinner is hidden and the footer shows the load error text.
                                loadState = 3;
                                loadingView.setVisibility(View.GONE);
                                if (footerText != null)
                                    footerText.setText(getResources().getString(R.string.load_data_error));
                            }

                            // Every failure path sets this, whatever page it happened on.
                            noMoreData = true;

                            } else {
                            // Gson maps the body onto ProgramListObject. Only a ret of 0 counts as
                            // success, and any other value goes to the server-error branch further
                            // down.
                            ProgramListObject obj = new GsonBuilder().create().fromJson(result, ProgramListObject.class);
                            if (obj.getRet() == 0) {
                                // 自动检查网络
                                int state = NetworkUtils.getNetworkState(getActivity());
                                // Even on a successful response the network state is checked.
                                // State 0 sends the disconnection text to the callback, but the
                                // rows are still shown.
                                if (state == 0) {
                                    if (callback != null)
                                        callback.onChannelSelected(getResources().getString(R.string.network_disconnection));
                                }
                                // On page 1, a missing or empty list shows the no-data picture
                                // with its retry flag set to false, and retry listeners are still
                                // attached. On later pages the footer shows the no-more text. Both
                                // cases end paging.
                                if (obj.getList() == null || (obj.getList() != null && obj.getList().size() == 0)) {
                                    if (pageNo == 1) {
                                        dataLoaded = false;
                                        refreshLayout.setVisibility(View.GONE);
                                        stateLayout.setIconAndMessage(R.drawable.image_no_data, getResources().getString(R.string.channel_no_data), false).showError();
                                        stateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                noMoreData = false;
                                                pageNo = 1;
                                                loadState = 2;
                                                refreshLayout.setVisibility(View.VISIBLE);
                                                stateLayout.setVisibility(View.GONE);
                                                if (label == 0)
                                                    loadFavoriteList(pageNo);
                                                else
                                                    loadProgramList(pageNo);

                                            }
                                        });
                                        stateLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                noMoreData = false;
                                                pageNo = 1;
                                                loadState = 2;
                                                refreshLayout.setVisibility(View.VISIBLE);
                                                stateLayout.setVisibility(View.GONE);
                                                if (label == 0)
                                                    loadFavoriteList(pageNo);
                                                else
                                                    loadProgramList(pageNo);
                                            }
                                        });

                                    } else {
                                        loadState = 4;
                                        loadingView.setVisibility(View.GONE);
                                        if (footerText != null)
                                            footerText.setText(getResources().getString(R.string.load_data_nomore));
                                    }
                                    noMoreData = true;
                                } else {
                                    List<ProgramListObject.ProgramListItem> list = obj.getList();
                                    // A short page is treated as the last one. With a page size of
                                    // 20, a page of 13 items sets noMoreData. A page of exactly 20
                                    // leaves it false, so the next scroll requests one more page,
                                    // and that page may come back empty.
                                    if (list.size() < 20) {
                                        noMoreData = true;
                                    }
                                    // Items with a non-zero is_hide value are collected and
                                    // removed before display.
                                    List<ProgramListObject.ProgramListItem> invisibles = new ArrayList<>();
                                    for (ProgramListObject.ProgramListItem item : list) {
                                        if (item.getIs_hide() != 0)
                                        invisibles.add(item);
                                    }

                                    // When label is 0, items whose favorite flag is 0 are added to
                                    // the same removal list, so only favorited items remain.
                                    if (label == 0) {
                                        for (ProgramListObject.ProgramListItem item : list) {
                                            if (item.getIs_favorite() == 0) {
                                                invisibles.add(item);
                                            }
                                        }
                                    }
                                    // removeAll edits the parsed list in place. The short-page
                                    // check above has already counted items before this filtering,
                                    // so a full page of 20 can display fewer rows and still allow
                                    // another page.
                                    list.removeAll(invisibles);

                                    // After a pull-to-refresh, loadingMore is true, so the adapter
                                    // is emptied here. The pull always restarts at page 1, and the
                                    // branch below then clears again and sets the new list.
                                    if (loadingMore) {
                                        programAdapter.clear();
                                    }

                                    // Page 1 replaces the rows through setList. Later pages append
                                    // through addAll and then call notifyDataSetChanged so the
                                    // list redraws with the new rows.
                                    if (pageNo == 1) {
                                        programAdapter.clear();
                                        programAdapter.setList(list);
                                    } else {
                                        programAdapter.addAll(list);
                                        programAdapter.notifyDataSetChanged();
                                    }

                                    // pageNo advances only on this path. Failures and empty pages
                                    // leave it unchanged, so it always points at the first page
                                    // not yet shown.
                                    pageNo++;
                                    // At the end of the data, the footer keeps the no-more text
                                    // with its spinner hidden. Otherwise loadState returns to 2
                                    // and the whole footer is hidden until showLoading makes it
                                    // visible for the next request.
                                    if (noMoreData) {
                                        loadState = 4;
                                        loadingView.setVisibility(View.GONE);
                                        if (footerText != null)
                                            footerText.setText(getResources().getString(R.string.load_data_nomore));
                                    } else {
                                        loadState = 2;
                                        if (footerText != null)
                                            footerText.setText(getResources().getString(R.string.load_data_complete));
                                        footerView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // A non-zero ret on page 1 shows the server-error page with retry
                                // enabled. On later pages it shows the load error in the footer,
                                // and it ends paging either way.
                                if (pageNo == 1) {
                                    dataLoaded = false;
                                    refreshLayout.setVisibility(View.GONE);
                                    stateLayout.setIconAndMessage(R.drawable.image_server_return_false, getResources().getString(R.string.server_retrun_false), true).showError();
                                    stateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            noMoreData = false;
                                            pageNo = 1;
                                            loadState = 2;
                                            refreshLayout.setVisibility(View.VISIBLE);
                                            stateLayout.setVisibility(View.GONE);
                                            if (label == 0)
                                                loadFavoriteList(pageNo);
                                            else
                                                loadProgramList(pageNo);

                                        }
                                    });
                                    stateLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            noMoreData = false;
                                            pageNo = 1;
                                            loadState = 2;
                                            refreshLayout.setVisibility(View.VISIBLE);
                                            stateLayout.setVisibility(View.GONE);
                                            if (label == 0)
                                                loadFavoriteList(pageNo);
                                            else
                                                loadProgramList(pageNo);
                                        }
                                    });

                                } else {
                                    loadState = 3;
                                    loadingView.setVisibility(View.GONE);
                                    if (footerText != null)
                                        footerText.setText(getResources().getString(R.string.load_data_error));
                                }
                                noMoreData = true;
                            }
                        }
                        // This runs after every branch of a response that reached this point, so
                        // only the first response after a pull-to-refresh clears the adapter.
                        loadingMore = false;              }
                });

    }
    /**
     * This follows the same flow as loadProgramList but for favorites. It builds a request to the
     * favorite/get_list path under AppConfig.slaveUrl with the access token and the page, and
     * sends it through JSONApiHelper with the ForceUpdate callback type. The response fills
     * FavoriteAdapter, and no rows are filtered out.
     */
    final void loadFavoriteList(final int pageIndex) {
        showLoading();
        String url = AppConfig.slaveUrl + "favorite/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken",
                AppConfig.accessToken);
        // All values are sent as strings. pagenum must stay "20" to match the short-page check in
        // the response handler. type, isdesc and pfflag are fixed for every request.
        params.put("pageidx", String.valueOf(pageIndex));
        params.put("pagenum", "20");
        params.put("type", "1");
        params.put("isdesc", "1");
        params.put("pfflag", "1");
        Log.d("devlog", "getFavoriteListData url:" + url);

        JSONApiHelper.callJSONAPI(MobileApplication.appContext,
                JSONApiHelper.CallbackType.ForceUpdate, url, params,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        if (!isAdded())
                            return;
                        // The handling for a null result is the same as for the program list: on
                        // page 1, a state page chosen from NetworkUtils and CommonUtils with a
                        // retry that resets paging; on later pages, the footer error with
                        // loadState 3.
                        if (result == null) {
                            if (pageNo == 1) {
                                dataLoaded = false;
                                refreshLayout.setVisibility(View.GONE);
                                int state = NetworkUtils.getNetworkState(getActivity());
                                if (state == 0) {
                                    stateLayout.setIconAndMessage(R.drawable.image_network_not_connection, getResources().getString(R.string.network_disconnection), true).showError();
                                    if (callback != null)
                                        callback.onRefresh();
                                } else {
                                    boolean isAvaiable = CommonUtils.isNetworkAvailable();
                                    if (isAvaiable) {
                                        stateLayout.setIconAndMessage(R.drawable.image_service_exception, getResources().getString(R.string.service_exception), true).showError();
                                    } else {
                                        stateLayout.setIconAndMessage(R.drawable.image_network_disable, getResources().getString(R.string.network_disable), true).showError();
                                        if (callback != null)
                                            callback.onChannelSelected(getResources().getString(R.string.network_disable));
                                    }
                                }
                                stateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        noMoreData = false;
                                        pageNo = 1;
                                        loadState = 2;
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        stateLayout.setVisibility(View.GONE);
                                        if (label == 0)
                                            loadFavoriteList(pageNo);
                                        else
                                            loadProgramList(pageNo);

                                    }
                                });
                                stateLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        noMoreData = false;
                                        pageNo = 1;
                                        loadState = 2;
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        stateLayout.setVisibility(View.GONE);
                                        if (label == 0)
                                            loadFavoriteList(pageNo);
                                        else
                                            loadProgramList(pageNo);
                                    }
                                });

                            } else {
                                loadState = 3;
                                loadingView.setVisibility(View.GONE);
                                if (footerText != null)
                                    footerText.setText(getResources().getString(R.string.load_data_error));
                            }
                            noMoreData = true;
                        } else {
                            // Gson maps the body onto FavoriteListObject, and only a ret of 0 is
                            // handled as success.
                            FavoriteListObject obj = new GsonBuilder().create()
                                    .fromJson(result, FavoriteListObject.class);
                            if (obj.getRet() == 0) {
                                // On page 1, no favorites shows the no-data page with the retry
                                // flag false. On later pages, an empty reply shows the no-more
                                // text. Both cases set noMoreData.
                                if (obj.getFavoriteList() == null || (obj.getFavoriteList() != null && obj.getFavoriteList().size() == 0)) {
                                    if (pageNo == 1) {
                                        dataLoaded = false;
                                        refreshLayout.setVisibility(View.GONE);
                                        stateLayout.setIconAndMessage(R.drawable.image_no_data, getResources().getString(R.string.channel_no_data), false).showError();
                                        stateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                noMoreData = false;
                                                pageNo = 1;
                                                loadState = 2;
                                                refreshLayout.setVisibility(View.VISIBLE);
                                                stateLayout.setVisibility(View.GONE);
                                                if (label == 0)
                                                    loadFavoriteList(pageNo);
                                                else
                                                    loadProgramList(pageNo);

                                            }
                                        });
                                        stateLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                noMoreData = false;
                                                pageNo = 1;
                                                loadState = 2;
                                                refreshLayout.setVisibility(View.VISIBLE);
                                                stateLayout.setVisibility(View.GONE);
                                                if (label == 0)
                                                    loadFavoriteList(pageNo);
                                                else
                                                    loadProgramList(pageNo);
                                            }
                                        });

                                    } else {
                                        loadState = 4;
                                        loadingView.setVisibility(View.GONE);
                                        if (footerText != null)
                                            footerText.setText(getResources().getString(R.string.load_data_nomore));
                                    }
                                    noMoreData = true;
                                } else {
                                    // 自动检查网络
                                    int state = NetworkUtils.getNetworkState(getActivity());
                                    // Here the network check runs only when the list has items, so
                                    // an empty favorites reply never notifies the callback about
                                    // disconnection.
                                    if (state == 0) {
                                        if (callback != null)
                                            callback.onChannelSelected(getResources().getString(R.string.network_disconnection));
                                    }
                                    List<FavoriteListObject.FavoriteListItem> list = obj.getFavoriteList();
                                    // Favorites are not filtered, so the item count checked here
                                    // is the same as the number of rows added. For example, 20
                                    // items leave noMoreData false, and 7 items set it.
                                    if (list.size() < 20) {
                                        noMoreData = true;
                                    }

                                    // A pending pull-to-refresh clears the rows first, and the
                                    // page-1 branch then sets the new list.
                                    if (loadingMore) {
                                        favoriteAdapter.clear();
                                    }

                                    if (pageNo == 1) {
                                        favoriteAdapter.clear();
                                        favoriteAdapter.setList(list);
                                    } else {
                                        favoriteAdapter.addAll(list);
                                        favoriteAdapter.notifyDataSetChanged();
                                    }
                                    // pageNo advances only after a non-empty successful favorites
                                    // page, as in the program list.
                                    pageNo++;
                                    if (noMoreData) {
                                        loadState = 4;
                                        loadingView.setVisibility(View.GONE);
                                        if (footerText != null)
                                            footerText.setText(getResources().getString(R.string.load_data_nomore));
                                    } else {
                                        loadState = 2;
                                        if (footerText != null)
                                            footerText.setText(getResources().getString(R.string.load_data_complete));
                                        footerView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // A non-zero ret on page 1 shows the server-error page with retry
                                // listeners attached.
                                if (pageNo == 1) {
                                    dataLoaded = false;
                                    refreshLayout.setVisibility(View.GONE);
                                    stateLayout.setIconAndMessage(R.drawable.image_server_return_false, getResources().getString(R.string.server_retrun_false), true).showError();
                                    stateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            noMoreData = false;
                                            pageNo = 1;
                                            loadState = 2;
                                            refreshLayout.setVisibility(View.VISIBLE);
                                            stateLayout.setVisibility(View.GONE);
                                            if (label == 0)
                                                loadFavoriteList(pageNo);
                                            else
                                                loadProgramList(pageNo);

                                        }
                                    });
                                    stateLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            noMoreData = false;
                                            pageNo = 1;
                                            loadState = 2;
                                            refreshLayout.setVisibility(View.VISIBLE);
                                            stateLayout.setVisibility(View.GONE);
                                            if (label == 0)
                                                loadFavoriteList(pageNo);
                                            else
                                                loadProgramList(pageNo);
                                        }
                                    });

                                } else {
                                    // On a later page, a non-zero ret sets loadState 4 and the
                                    // no-more text, not the error text. The footer then reads as
                                    // the end of the list, and together with noMoreData it stops
                                    // further scroll loads.
                                    loadState = 4;
                                    loadingView.setVisibility(View.GONE);
                                    if (footerText != null)
                                        footerText.setText(getResources().getString(R.string.load_data_nomore));
                                }
                                noMoreData = true;
                            }
                        }
                        // Cleared after every response that is handled, so the clear requested by
                        // a pull happens only once.
                        loadingMore = false;
                    }
                });
    }

    /**
     * This marks a request as in flight. loadState 1 keeps the scroll listener from starting a
     * second load, and the footer and its spinner become visible. The text is set only while the
     * fragment is attached, because getResources needs a host activity.
     */
    private void showLoading() {
        loadState = 1;
        footerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        if (footerText != null)
            if (isAdded()) {
                footerText.setText(getResources().getString(R.string.loading_data));
            }
    }
    /**
     * The visible argument is ignored. The base class receives true only for label 0, so the
     * favorites flag always follows this page's type.
     */
    @Override
    protected final void setFavoriteTab(boolean visible) {
        if (label == 0) {
            super.setFavoriteTab(true);
        } else {
            super.setFavoriteTab(false);
        }

    }

    /**
     * The layout is inflated with no parent. It must contain the list, refresh and state views
     * that bindViews looks up, or their casts and later calls fail.
     */
    @Override
    protected final View createContentView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.frag_channel_page, null, false);
    }

    /**
     * This resets paging and requests page 1 of the list the label selects. loadingMore is not set
     * here, so the old rows are replaced by the page-1 branch of the response rather than cleared
     * up front.
     */
    @Override
    public final void reload() {
        noMoreData = false;
        pageNo = 1;
        loadState = 2;
        if (label != 0) {
            loadProgramList(1);
        } else {
            loadFavoriteList(1);
        }
    }

    /**
     * This reads the label, binds the views, then wires a pull-to-refresh handler, an adapter and
     * a scroll listener for one list type. The two branches differ only in which loader and
     * adapter they use. Finally it builds the redraw Handler and posts its first message.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The argument was stored as a boxed Integer by newInstance. It is unboxed here, so a
        // missing argument fails at this point.
        label = (Integer) getArguments().getSerializable("label");
        if (label == 0) {
            bindViews(view);
            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public final void onRefreshBegin(final PtrFrameLayout layout) {
                    // The reload is posted 300 ms after the pull starts. refreshComplete runs
                    // right after the request is sent, not when the reply arrives, so the header
                    // closes while the footer still shows loading.
                    layout.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            pageNo = 1;
                            // These three assignments make the reply replace the current rows from
                            // page 1 and re-enable scroll loading.
                            loadingMore = true;
                            noMoreData = false;
                            loadFavoriteList(pageNo);
                            refreshLayout.refreshComplete();
                        }
                    }, 300L);
                }

                @Override
                public final boolean checkCanDoRefresh(PtrFrameLayout frame, View contentView, View header) {
                    // The library's default check allows a pull only when the list content is
                    // already at its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, contentView, header);
                }
            });
            // Only this branch creates favoriteAdapter, so programAdapter stays null on a
            // favorites page. The redraw handler checks for null before using either adapter.
            favoriteAdapter = new FavoriteAdapter(getActivity());
            wrapperAdapter = new LoadingDialog();
            wrapperAdapter.addAdapter(favoriteAdapter);
            listView.setAdapter(wrapperAdapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private boolean atBottom = false;

                @Override
                public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The footer is counted in totalItemCount. For example, with first 10, visible
                    // 8 and total 19, 10 + 8 = 18 is at least 19 - 1, so the view is at the
                    // bottom. The minus one also lets the last data row count when the footer
                    // itself is off screen.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                        this.atBottom = true;
                        return;
                    }
                    this.atBottom = false;
                }

                @Override
                public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // Scroll state 0 is AbsListView's idle state, so a page loads only when
                    // scrolling stops at the bottom. It also needs more data to exist and
                    // loadState to be 2, which rules out a request in flight, a failed page and
                    // the end of data.
                    if ((scrollState == 0) && (this.atBottom) && (!ChannelViewPagerFragment.this.noMoreData) && (loadState == 2)) {
                        loadFavoriteList(pageNo);
                    }
                }
            });
        } else {
            bindViews(view);
            // This branch is the program-list counterpart of the one above: the same 300 ms pull
            // delay and early refreshComplete, but loading through loadProgramList.
            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public final void onRefreshBegin(final PtrFrameLayout layout) {
                    layout.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            pageNo = 1;
                            loadingMore = true;
                            noMoreData = false;
                            loadProgramList(pageNo);
                            refreshLayout.refreshComplete();
                        }
                    }, 300L);
                }

                @Override
                public final boolean checkCanDoRefresh(PtrFrameLayout frame, View contentView, View header) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, contentView, header);
                }
            });
            // On a program page only programAdapter exists, and the response handlers in
            // loadProgramList use it without a null check.
            programAdapter = new ProgramAdapter(getActivity());
            wrapperAdapter = new LoadingDialog();
            wrapperAdapter.addAdapter(programAdapter);
            listView.setAdapter(wrapperAdapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private boolean atBottom = false;

                @Override
                public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The bottom test is the same as in the favorites listener: first plus visible
                    // must reach total minus one, with the footer counted.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                        this.atBottom = true;
                        return;
                    }
                    this.atBottom = false;
                }

                @Override
                public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // Loads the next program page under the same conditions: idle, at the bottom,
                    // more data and loadState 2.
                    if ((scrollState == 0) && (this.atBottom) && (!ChannelViewPagerFragment.this.noMoreData) && (loadState == 2)) {
                        loadProgramList(pageNo);
                    }
                }
            });

        }
        // Every 2 * 60 * 1000 = 120000 ms, message 1 makes the adapter for this label call
        // notifyDataSetChanged, which re-binds the visible rows without any request. Each handled
        // message posts the next one, so the cycle continues until messages are removed. The
        // no-argument Handler uses the looper of the thread running onCreateView.
        refreshHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (1 == msg.what) {
                    // 刷新节目单
                    if (label == 0) {
                        if (favoriteAdapter != null)
                            favoriteAdapter.notifyDataSetChanged();
                    } else {
                        if (programAdapter != null)
                            programAdapter.notifyDataSetChanged();
                    }
                    sendEmptyMessageDelayed(1, 2 * 60 * 1000);
                }
            }
        };
        // Starts the first cycle. onResume posts another message with the same delay, and onPause
        // removes every pending message with code 1.
        refreshHandler.sendEmptyMessageDelayed(1, 2 * 60 * 1000);
        return view;
    }

    @Override
    public void onDestroy() {
        // The field is set to null afterwards, so the pause and resume guards skip the handler
        // once the fragment is destroyed.
        super.onDestroy();
        if (refreshHandler != null)
            refreshHandler.removeCallbacks(null);
        refreshHandler = null;
    }

    /**
     * Drops all pending redraw messages, so no re-binding happens while the page is not in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (refreshHandler != null)
            refreshHandler.removeMessages(1);
    }

    /**
     * Starts a new cycle two minutes out. Any messages from before the pause were already removed
     * by onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (refreshHandler != null)
            refreshHandler.sendEmptyMessageDelayed(1, 2 * 60 * 1000);
    }

    /**
     * Renders favorites in the shared channel row layout. It reuses views through a
     * FavoriteViewHolder stored as the row tag, and clicking a row opens the item through
     * ProgramOpener.
     */
    final class FavoriteAdapter
            extends SimpleListAdapter {
        public FavoriteAdapter(Activity activity) {
            super(activity, Integer.valueOf(1));
        }

        @Override
        protected final View getView(View convertView, int position, Object obj, ViewGroup parent) {
            final FavoriteListObject.FavoriteListItem item = (FavoriteListObject.FavoriteListItem) obj;
            FavoriteViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ChannelViewPagerFragment.this.getActivity()).inflate(R.layout.list_item_channel, parent, false);
                holder = new FavoriteViewHolder();
                holder.vipText = (TextView) convertView.findViewById(R.id.vip_text);
                holder.posterView = (ImageView) convertView.findViewById(R.id.img);
                holder.nameText = (TextView) convertView.findViewById(R.id.channel_name);
                holder.playIcon = (TextView) convertView.findViewById(R.id.channel_play_icon);
                holder.playText = (TextView) convertView.findViewById(R.id.channel_play);
                IconFont.applyToView(holder.playIcon);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                holder.nextPlayText = (TextView) convertView.findViewById(R.id.channel_next_play);
                convertView.setTag(holder);
            } else {
                holder = (FavoriteViewHolder) convertView.getTag();
            }
            // A purchase flag of 0 shows the vip label, and any other value hides it. Both cases
            // are set so recycled rows stay correct.
            if (item.getIs_purchased() == 0) {
                holder.vipText.setVisibility(View.VISIBLE);
            } else {
                holder.vipText.setVisibility(View.GONE);
            }
            // A new listener is attached on every bind so that it captures this row's item.
            // Favorites open with action value 6 and an empty label string, and after opening the
            // opener's callback runs onProgramOpened.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    ProgramOpener.Builder builder = ProgramOpener.builder(ChannelViewPagerFragment.this.getContext(), item.getType(), item.getId());
                    builder.actionParam = 6L;
                    builder.labelParam = "";
                    builder.callback = new ProgramOpener.Callback() {
                        @Override
                        public void run() {
                            ChannelViewPagerFragment.this.onProgramOpened();

                        }
                    };
                    builder.build().open();
                }
            });
            holder.nameText.setText(item.getName());
            // obj is reused to hold the poster URL chosen for AppConfig.thumbSizeSmall, and it is
            // cast back to a CharSequence and a String below.
            obj = item.getPosterList().getPostUrlBySize(AppConfig.thumbSizeSmall);
            // Glide loads only when a URL exists, using bg_item as both the placeholder and the
            // error image. With an empty URL, the image view keeps whatever the recycled row last
            // showed.
            if (!TextUtils.isEmpty((CharSequence) obj)) {
                Glide.with(ChannelViewPagerFragment.this.getContext()).load((String) obj).placeholder(R.drawable.bg_item).error(R.drawable.bg_item).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.posterView);
            }
            // Entry 0 of pf_info fills the current-show text. Entry 1 fills the next-show text,
            // with its start time formatted by TimeUtil in front. Missing entries show a fixed
            // placeholder text.
            if (item.getPf_info() != null && item.getPf_info().size() > 0) {
                holder.playText.setText(((PFinfo) item.getPf_info().get(0)).getName());
            } else {
                holder.playText.setText("无节目信息");
            }
            if (item.getPf_info() != null && item.getPf_info().size() > 1) {
                String formatShortTime = TimeUtil.formatShortTime(((PFinfo) item.getPf_info().get(1)).getStart_time());
                holder.nextPlayText.setText(formatShortTime + " " + ((PFinfo) item.getPf_info().get(1)).getName());
            } else {
                holder.nextPlayText.setText("无节目信息");
            }
            return convertView;
        }

        /**
         * Caches the row's views so that findViewById runs only when a row is first inflated.
         */
        final class FavoriteViewHolder {
            ImageView posterView;
            TextView nameText;
            TextView playIcon;
            TextView playText;
            ProgressBar progressBar;
            TextView vipText;
            TextView nextPlayText;
        }
    }

    /**
     * Renders program list items with the same row layout and holder pattern as FavoriteAdapter.
     * Items are read through the program entity's getters, including getPoster_list.
     */
    final class ProgramAdapter
            extends SimpleListAdapter {
        public ProgramAdapter(Activity activity) {
            super(activity, Integer.valueOf(1));
        }

        @Override
        protected final View getView(View convertView, int position, Object obj, ViewGroup parent) {
            final ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem) obj;
            ProgramViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ChannelViewPagerFragment.this.getActivity()).inflate(R.layout.list_item_channel, parent, false);
                holder = new ProgramViewHolder();
                holder.vipText = (TextView) convertView.findViewById(R.id.vip_text);
                holder.posterView = (ImageView) convertView.findViewById(R.id.img);
                holder.nameText = (TextView) convertView.findViewById(R.id.channel_name);
                holder.playIcon = (TextView) convertView.findViewById(R.id.channel_play_icon);
                holder.playText = (TextView) convertView.findViewById(R.id.channel_play);
                IconFont.applyToView(holder.playIcon);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                holder.nextPlayText = (TextView) convertView.findViewById(R.id.channel_next_play);
                convertView.setTag(holder);
            } else {
                holder = (ProgramViewHolder) convertView.getTag();
            }
            if (item.getIs_purchased() == 0) {
                holder.vipText.setVisibility(View.VISIBLE);
            } else {
                holder.vipText.setVisibility(View.GONE);
            }
            String formatShortTime;
            // Program rows open with action value 5 and the page label as a decimal string.
            // onProgramOpened runs through the opener's callback, as it does for favorites.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    ProgramOpener.Builder builder = ProgramOpener.builder(ChannelViewPagerFragment.this.getContext(), item.getType(), item.getId());
                    builder.actionParam = 5L;
                    builder.labelParam = label + "";
                    builder.callback = new ProgramOpener.Callback() {
                        @Override
                        public void run() {
                            ChannelViewPagerFragment.this.onProgramOpened();

                        }
                    };
                    builder.build().open();
                }
            });
            // The poster URL for the small thumbnail size replaces obj. Glide runs only when it is
            // non-empty, with bg_item as the placeholder and the error image.
            obj = item.getPoster_list().getPostUrlBySize(AppConfig.thumbSizeSmall);
            if (!TextUtils.isEmpty((CharSequence) obj)) {
                Glide.with(ChannelViewPagerFragment.this.getContext()).load((String) obj).placeholder(R.drawable.bg_item).error(R.drawable.bg_item).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.posterView);
            }
            holder.nameText.setText(item.getName());
            // Both texts are first reset to the placeholder and then overwritten when pf_info has
            // enough entries. For example, an item with one entry shows its name as the current
            // show and the placeholder as the next show.
            holder.playText.setText("无节目信息");
            if (item.getPf_info() != null && item.getPf_info().size() > 0) {
                holder.playText.setText(((PFinfo) item.getPf_info().get(0)).getName());
            }
            holder.nextPlayText.setText("无节目信息");
            if (item.getPf_info() != null && item.getPf_info().size() > 1) {
                // Entry 1's start time is formatted by TimeUtil.formatShortTime and joined to its
                // name with a single space.
                formatShortTime = TimeUtil.formatShortTime(((PFinfo) item.getPf_info().get(1)).getStart_time());
                holder.nextPlayText.setText(formatShortTime + " " + ((PFinfo) item.getPf_info().get(1)).getName());
            }
            return convertView;
        }

        /**
         * Holds the same set of views as FavoriteViewHolder, filled when a program row is first
         * inflated.
         */
        final class ProgramViewHolder {
            ImageView posterView;
            TextView nameText;
            TextView playIcon;
            TextView playText;
            ProgressBar progressBar;
            TextView vipText;
            TextView nextPlayText;
        }
    }
}

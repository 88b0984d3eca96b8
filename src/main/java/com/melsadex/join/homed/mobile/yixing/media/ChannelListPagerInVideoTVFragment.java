/*
 * Shows one label's TV channels as a pull-to-refresh list with a loading footer, asking the
 * program get_list service for up to 200 items per page. loadPrograms posts the request, and its
 * callback parses the JSON with Gson and drops hidden rows (and, for label 0, rows not marked
 * favourite). The callback then replaces or appends the adapter's items depending on page, and
 * updates page, noMoreData, loadState and the footer. A failure on the first page hides the list
 * and shows PageStateLayout with a retry that restarts from page 1, while a failure on a later
 * page only changes the footer. A Handler re-binds the rows every two minutes while the fragment
 * is resumed, and row taps go to the optional ChannelItemListener.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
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
import java.util.List;

public class ChannelListPagerInVideoTVFragment extends BaseChannelFragment {
    PtrFrameLayout refreshLayout;
    HFreeListView listView;
    ChannelListAdapter adapter;
    private LoadingDialog wrapperAdapter;
    private Handler refreshHandler;
    /**
     * Sent as the label request parameter and read from the arguments in onCreateView; the value 0
     * also turns on the favourite-only filter in the response handling.
     */
    private int label = 0;
    /**
     * Next page index to request; reload, pull-to-refresh and every retry reset it to 1, and it is
     * incremented only after a page arrives with a non-empty list.
     */
    int page = 1;

    /**
     * Set only by pull-to-refresh so that the next response clears the adapter first; every
     * response sets it back to false, including one that arrives after the fragment is detached.
     */
    boolean refreshing = false;
    /**
     * Becomes true when a page returns fewer than 200 raw items, an empty list or any error;
     * cleared whenever loading restarts from page 1.
     */
    boolean noMoreData = false;
    /**
     * Values set in this class: 1 while a request is in flight, 2 after a page with more to come,
     * 3 after a later page fails, 4 once no more pages remain.
     */
    int loadState = 0;
    private TextView footerText;
    private View footerView, loadingView;
    /**
     * Receives row taps; while null, taps on rows do nothing.
     */
    ChannelItemListener itemListener;
    PageStateLayout pageState;

    /**
     * Stores label in the arguments; onCreateView reads it back and unboxes it as an Integer, so
     * the fragment relies on these arguments being present.
     */
    public static ChannelListPagerInVideoTVFragment newInstance(int label) {
        ChannelListPagerInVideoTVFragment fragment = new ChannelListPagerInVideoTVFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("label", label);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Binds ProgramListItem rows through a view holder: name, poster, purchase badge and the first
     * two pf_info entries.
     */
    final class ChannelListAdapter extends BaseListAdapter {
        public ChannelListAdapter(Activity activity) {
            super(activity, 1);
        }

        @Override
        protected final View getItemView(View view, int i, Object obj, ViewGroup viewGroup) {
            final ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem) obj;
            final ChannelItemHolder holder;
            // Child views are looked up and the icon font applied only for a newly inflated row; a
            // recycled row reuses the holder kept in its tag.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_channel_in_videotv, viewGroup, false);
                holder = new ChannelItemHolder();
                holder.vipText = (TextView) view.findViewById(R.id.vip_text);
                holder.poster = (ImageView) view.findViewById(R.id.img);
                holder.nameText = (TextView) view.findViewById(R.id.channel_name);
                holder.playIcon = (TextView) view.findViewById(R.id.channel_play_icon);
                holder.playText = (TextView) view.findViewById(R.id.channel_play);
                IconFont.applyToView(holder.playIcon);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                holder.nextPlayText = (TextView) view.findViewById(R.id.channel_next_play);
                view.setTag(holder);
            } else {
                holder = (ChannelItemHolder) view.getTag();
            }
            // The VIP badge shows exactly when is_purchased is 0; any other value hides it.
            if (item.getIs_purchased() == 0) {
                holder.vipText.setVisibility(View.VISIBLE);
            } else {
                holder.vipText.setVisibility(View.GONE);
            }
            // Set again on every bind because a recycled row now stands for a different item;
            // itemListener is read at tap time, not at bind time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemSelected(item.getId(), item.getName());
                    }
                }
            });

            // Takes the small thumbnail URL from the poster list; Glide shows bg_item if loading
            // fails and caches the source data on disk.
            String poster = item.getPoster_list().getPostUrlBySize(AppConfig.thumbSizeSmall);
            if (!TextUtils.isEmpty(poster)) {
                Glide.with(ChannelListPagerInVideoTVFragment.this).load(poster)
                        .error(R.drawable.bg_item)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.poster);
                holder.posterUrl = poster;
            }
            holder.nameText.setText(item.getName());
            // The placeholder is written before the check so a recycled row never keeps the
            // previous channel's programme text when pf_info is null or empty.
            holder.playText.setText("无节目信息");
            // The first pf_info entry fills playText as its formatted start time, a space, then
            // its name.
            if (item.getPf_info() != null && item.getPf_info().size() > 0) {
                String time = TimeUtil.formatShortTime(((PFinfo) item.getPf_info().get(0)).getStart_time());
                holder.playText.setText(time + " " + ((PFinfo) item.getPf_info().get(0)).getName());
            }
            holder.nextPlayText.setText("无节目信息");
            // Needs at least two entries; with exactly one, the second line keeps the placeholder.
            if (item.getPf_info() != null && item.getPf_info().size() > 1) {
                String time = TimeUtil.formatShortTime(((PFinfo) item.getPf_info().get(1)).getStart_time());
                holder.nextPlayText.setText(time + " " + ((PFinfo) item.getPf_info().get(1)).getName());
            }

            return view;
        }

        /**
         * Per-row cache of child views stored as the row tag; posterUrl records the last non-empty
         * poster URL given to Glide.
         */
        final class ChannelItemHolder {
            ImageView poster;
            TextView nameText, playText, playIcon;
            TextView vipText;
            ProgressBar progressBar;
            TextView nextPlayText;
            String posterUrl = "";
        }
    }

    /**
     * Implemented by the host to receive the id and name of a tapped channel.
     */
    public interface ChannelItemListener {
        void onItemSelected(String id, String name);
    }

    @Override
    protected final View createContentView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.frag_channel_page, null, false);
    }

    /**
     * Always passes false to the base implementation, whatever useCache the caller gives.
     */
    @Override
    protected final void setFavoriteTab(boolean useCache) {
        super.setFavoriteTab(false);
    }

    /**
     * Resets paging and fetches page 1 again; loadPrograms sets loadState to 1 as soon as it
     * starts.
     */
    @Override
    public final void reload() {
        noMoreData = false;
        page = 1;
        loadState = 2;
        loadPrograms(page);
    }

    /**
     * Shows the footer spinner and posts a request for one page of 200 items; the callback below
     * is the only place that changes the adapter or advances page.
     */
    final void loadPrograms(int pageIndex) {
        loadState = 1;
        footerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        // The text is set only while the fragment is added, because getResources needs an attached
        // fragment.
        if (footerText != null && isAdded()) {
            footerText.setText(getResources().getString(R.string.loading_data));
        }
        String method = AppConfig.slaveUrl + "homed/program/get_list";

        RequestParams requestParams = new RequestParams();
        // Every thumbnail size parameter asks for the same 246x138 size.
        requestParams.put("accesstoken", AppConfig.accessToken);
        requestParams.put("sdsize", "246x138");
        requestParams.put("hdsize", "246x138");
        requestParams.put("vodsize", "246x138");
        requestParams.put("appsize", "246x138");
        requestParams.put("livesize", "246x138");
        requestParams.put("musicsize", "246x138");
        requestParams.put("pageidx", String.valueOf(pageIndex));
        // Matches the size check in the callback: a page shorter than 200 marks the end of the
        // data.
        requestParams.put("pagenum", "200");
        requestParams.put("label", ""+ label);

        JSONApiHelper.callJSONAPI(
                MobileApplication.appContext,
                JSONApiHelper.CallbackType.ForceUpdate,
                method,
                requestParams,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String res) {
                        // A reply after detach is dropped because the handling below uses
                        // getResources and the views; only refreshing is reset.
                        if (!isAdded()) {
                            refreshing = false;
                            return;
                        }
                        if (res != null) {
                            Gson gson = new GsonBuilder().create();
                            ProgramListObject obj = null;
                            try {
                                obj = gson.fromJson(res, ProgramListObject.class);
                            } catch (JsonParseException e) {
                                obj = null;
                            }
                            // A null response string falls to the network-error branch further
                            // down. A non-null string that Gson cannot map goes to the server-error branch.
                            if (obj != null && obj.getRet() == 0) {
                                // In effect this requires a non-null, non-empty list; a missing or
                                // empty list goes to the no-data branch.
                                if (obj.getList() != null && (obj.getList() == null || obj.getList().size() != 0)) {
                                    List<ProgramListObject.ProgramListItem> list = obj.getList();
                                    // Checked on the raw server count, before filtering: 200 items
                                    // with 50 hidden still shows 150 and leaves more pages to
                                    // fetch, while 150 raw items ends paging.
                                    if (list.size() < 200) {
                                        noMoreData = true;
                                    }
                                    ProgramListObject.ProgramListItem item;
                                    // Items are collected first and removed in one step after the
                                    // loops, so the list is not changed while it is being indexed.
                                    List<ProgramListObject.ProgramListItem> toRemove = new ArrayList<>();
                                    for (int i = 0; i < list.size(); i++) {
                                        item = list.get(i);
                                        if (item.getIs_hide() != 0) {
                                            toRemove.add(item);
                                        }
                                    }

                                    // Label 0 keeps only favourites; an item that is both hidden
                                    // and not a favourite is added twice, and removeAll still
                                    // removes it.
                                    if (label == 0) {
                                        for (int i = 0; i < list.size(); i++) {
                                            item = list.get(i);
                                            if (item.getIs_favorite() == 0) {
                                                toRemove.add(item);
                                            }
                                        }
                                    }

                                    list.removeAll(toRemove);

                                    // After a pull-to-refresh the old rows are dropped before the
                                    // new page is shown.
                                    if (refreshing) {
                                        adapter.clear();
                                    }

                                    // Page 1 replaces all items; later pages are appended and the
                                    // list is redrawn.
                                    if (page == 1) {
                                        adapter.clear();
                                        adapter.setItems(list);
                                    } else {
                                        adapter.addItems(list);
                                        adapter.notifyDataSetChanged();
                                    }

                                    // Advanced only here, after a non-empty page has been shown.
                                    page++;

                                    // At the end of the data the spinner goes away and the footer
                                    // text is hidden; otherwise the whole footer is hidden until
                                    // the next load shows it again.
                                    if (noMoreData) {
                                        loadState = 4;
                                        loadingView.setVisibility(View.GONE);
                                        footerText.setVisibility(View.INVISIBLE);

                                        if (footerText != null) {
                                            footerText.setText(getResources().getString(R.string.load_data_nomore));
                                        }
                                    } else {
                                        loadState = 2;
                                        if (footerText != null) {
                                            footerText.setText(getResources().getString(R.string.load_data_complete));
                                        }
                                        footerView.setVisibility(View.GONE);
                                    }
                                } else {
                                    // An empty first page hides the list and shows the no-data
                                    // state; both the refresh listener and a tap on the state view
                                    // restart from page 1 and show the list again.
                                    if (page == 1) {
                                        dataLoaded = false;
                                        refreshLayout.setVisibility(View.GONE);

                                        pageState.setIconAndMessage(R.drawable.image_no_data,
                                                getResources().getString(R.string.channel_no_data), false).showError();
                                        pageState.setRefreshListener(new PageStateLayout.OnRefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                noMoreData = false;
                                                page = 1;
                                                loadState = 2;
                                                refreshLayout.setVisibility(View.VISIBLE);
                                                pageState.setVisibility(View.GONE);
                                                loadPrograms(page);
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
                                                loadPrograms(page);
                                            }
                                        });
                                    } else {
                                        // An empty later page only ends paging in the footer and
                                        // keeps the rows already shown.
                                        loadState = 4;
                                        loadingView.setVisibility(View.GONE);
                                        footerText.setVisibility(View.INVISIBLE);

                                        if (footerText != null) {
                                            footerText.setText(getResources().getString(R.string.load_data_nomore));
                                        }
                                    }

                                    // Any empty response ends paging, whatever page it was for.
                                    noMoreData = true;
                                }
                            } else {
                                // Reached when ret is not 0 or Gson could not map the string; a
                                // first-page failure shows the server-error state with the same
                                // restart-from-page-1 retry.
                                if (page == 1) {
                                    dataLoaded = false;
                                    refreshLayout.setVisibility(View.GONE);

                                    pageState.setIconAndMessage(R.drawable.image_server_return_false,
                                            getResources().getString(R.string.server_retrun_false), true).showError();
                                    pageState.setRefreshListener(new PageStateLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            noMoreData = false;
                                            page = 1;
                                            loadState = 2;
                                            refreshLayout.setVisibility(View.VISIBLE);
                                            pageState.setVisibility(View.GONE);
                                            loadPrograms(page);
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
                                            loadPrograms(page);
                                        }
                                    });
                                } else {
                                    // A failed later page keeps the loaded rows and only shows the
                                    // error text in the footer.
                                    loadState = 3;
                                    loadingView.setVisibility(View.GONE);
                                    if (footerText != null) {
                                        footerText.setText(getResources().getString(R.string.load_data_error));
                                    }
                                }

                                noMoreData = true;
                            }
                        } else {
                            // A null response string is handled as a network problem; on the first
                            // page the checks below choose the icon and message.
                            if (page == 1) {
                                dataLoaded = false;
                                refreshLayout.setVisibility(View.GONE);
                                int resId;
                                String errorText;
                                // Network type 0 gets the disconnection message; otherwise an
                                // available network gets the service-exception message, and
                                // anything else the network-disabled message.
                                if (NetworkUtils.getNetworkType(getActivity()) == 0) {
                                    resId = R.drawable.image_network_not_connection;
                                    errorText = getResources().getString(R.string.network_disconnection);
                                } else if (CommonUtils.isNetworkAvailable()) {
                                    resId = R.drawable.image_service_exception;
                                    errorText = getResources().getString(R.string.service_exception);
                                } else {
                                    resId = R.drawable.image_network_disable;
                                    errorText = getResources().getString(R.string.network_disable);
                                }

                                pageState.setIconAndMessage(resId, errorText, true).showError();
                                pageState.setRefreshListener(new PageStateLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        noMoreData = false;
                                        page = 1;
                                        loadState = 2;
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        pageState.setVisibility(View.GONE);
                                        loadPrograms(page);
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
                                        loadPrograms(page);
                                    }
                                });
                            } else {
                                loadState = 3;
                                loadingView.setVisibility(View.GONE);
                                if (footerText != null) {
                                    footerText.setText(getResources().getString(R.string.load_data_error));
                                }
                            }

                            noMoreData = true;
                        }
                        // Reset after every response handled while attached, whichever branch ran.
                        refreshing = false;
                    }
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        // Unboxes the label that newInstance stored.
        label = (Integer) bundle.getSerializable("label");
        listView = (HFreeListView) v.findViewById(R.id.HFreeListView);
        listView.setSelector(R.color.transparent);
        // Rows are separated by a transparent 8 dp gap instead of a drawn divider.
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        listView.setDividerHeight((int) AppConfig.dpToPx(8));

        // The footer holds the status text and progress view that loadPrograms toggles, so it has
        // to exist before any load starts.
        footerView = createFooterView(listView);
        footerText = (TextView) footerView.findViewById(R.id.text);
        loadingView = (View) footerView.findViewById(R.id.loading_progress);
        listView.addFooterView(footerView, null, true);
        listView.setFooterDividersEnabled(false);

        refreshLayout = (PtrHTFrameLayout) v.findViewById(R.id.pull_to_fresh_view);

        pageState = (PageStateLayout) v.findViewById(R.id.page_state);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public final void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // The load starts 300 ms after the pull. refreshComplete runs right after the
                // request is posted, so the header closes without waiting for the reply, and
                // refreshing makes that reply clear the old rows.
                ptrFrameLayout.postDelayed(new Runnable() {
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
            public final boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View header) {
                // Lets a pull start only when PtrDefaultHandler finds the list content can be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, view, header);
            }
        });

        adapter = new ChannelListAdapter(getActivity());
        // The list view shows the LoadingDialog, which wraps adapter; item changes are made on
        // adapter itself.
        wrapperAdapter = new LoadingDialog();
        wrapperAdapter.setAdapter(adapter);
        listView.setAdapter(wrapperAdapter);



        // Message 1 re-binds the visible rows and queues itself again after 120000 ms (2 × 60 ×
        // 1000); no data is fetched.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 1) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    sendEmptyMessageDelayed(1, 2 * 60 * 1000);
                }
            }
        };
        refreshHandler.sendEmptyMessageDelayed(1, 2 * 60 * 1000);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(null);
        }
        // With the reference cleared, onPause and onResume skip the handler.
        refreshHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshHandler != null) {
            // Stops the two-minute redraw while the fragment is not in the foreground.
            refreshHandler.removeMessages(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshHandler != null) {
            // Queues the redraw again two minutes after resuming.
            refreshHandler.sendEmptyMessageDelayed(1, 2 * 60 * 1000);
        }
    }
}

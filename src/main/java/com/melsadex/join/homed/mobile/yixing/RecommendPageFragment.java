/*
 * Builds the home recommendation page. It fetches the root category tree, then a photo-ad list,
 * and from both assembles one scrolling list: an auto-looping ad banner, a paged grid of category
 * shortcuts, up to five recommendation sections, and an ad slot after each section. loadTypeList
 * stores the first root category globally and calls loadData, which calls loadPhotoAds; that
 * method's callback rebuilds the whole list adapter, so the retry button and pull-to-refresh reuse
 * the same path. Two handlers run timed work: one advances the banner every loopDelayMs, the other
 * re-requests the typeOne section every refreshIntervalMs. Lifecycle callbacks stop and restart
 * both handlers, and failures go through showErrorState, which picks an error image and message.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageDisplayTask;
import cn.melsadex.android.net.imgcache.ImageFetchTask;
import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.net.imgcache.ImageLoader2;
import cn.melsadex.android.widget.LoadingDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.yixing.ad.AdWebViewActivity;
import com.melsadex.join.homed.mobile.yixing.ad.PhotoListResponse;
import com.melsadex.join.homed.mobile.yixing.helper.CategoryCache;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.helper.ProgramLauncher;
import com.melsadex.join.homed.mobile.yixing.helper.ProgramOpener;
import com.melsadex.join.homed.mobile.yixing.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.yixing.media.ProgramActivity;
import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.yixing.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.yixing.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.yixing.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.yixing.widget.LoopPagerAdapter;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.programs.RecommendClickListener;
import com.melsadex.join.homed.mobile.yixing.widget.programs.RecommendLargeCard;
import com.melsadex.join.homed.mobile.yixing.widget.programs.RecommendSection;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPageFragment extends BaseHomePageFragment {
    /**
     * Banner auto-advance interval in milliseconds: 10000 ms, so one page every 10 seconds. The
     * same delay restarts the timer after a manual swipe.
     */
    private final int loopDelayMs = 10000;
    /**
     * 2 * 60 * 1000 = 120000 ms, so the typeOne section's recommendations are requested again
     * every two minutes while the page is resumed.
     */
    private final int refreshIntervalMs = 2 * 60 * 1000;
    /**
     * Not a time value. loadPhotoAds stores this string in each photo ad's release_time field, and
     * the banner adapter compares against it to tell photo ads apart from program recommendations,
     * both when drawing and when handling clicks.
     */
    private final String photoAdReleaseTime = "YX_PHOTO_AD_DATA";

    MainActivity.TitleBarVisibilityListener mainCallback;
    /**
     * Despite the name, true means the disconnection toast has not been shown yet. showErrorState
     * clears it after the first toast, so that toast appears once per fragment instance while the
     * error page still shows on every failure.
     */
    private boolean networkErrorShown = true;
    /**
     * Same one-time rule as networkErrorShown, but for the toast shown when the network is
     * connected yet unusable.
     */
    private boolean serviceErrorShown = true;
    PageStateLayout pageStateLayout;
    HFreeListView listView;
    /**
     * Receives the page's rows through addItemView. loadPhotoAds replaces it with a fresh instance
     * on every rebuild, so earlier rows are dropped rather than merged.
     */
    LoadingDialog listAdapter;

    PtrHTFrameLayout refreshLayout;
    /**
     * Section that refreshHandler fills again periodically. It is set while the list is built to
     * the section whose label position is typeOne; when several match, the last one wins.
     */
    RecommendLargeCard currentRecommendAdapter;

    /**
     * Root category whose children become grid entries and sections; loadData copies it from
     * MobileApplication.
     */
    TypeListObject.TypeChildren typeChildren;

    // 滚动广告
    ViewPager adPager;
    /**
     * Drives banner auto-advance with what == 0 messages. It is created in the constructor, so it
     * already exists before any lifecycle callback checks it.
     */
    private Handler autoScrollHandler;
    private int initialPosition = 1;


    /**
     * Hiding a fragment with hide/show does not call onPause, so the banner timer is stopped and
     * restarted here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            // 停止
            if (autoScrollHandler != null) {
                autoScrollHandler.removeMessages(0);
            }
        } else {
            // 开始
            if (autoScrollHandler != null) {
                // Removing first keeps at most one pending advance, so repeated show calls don't
                // stack timers and make the banner move faster.
                autoScrollHandler.removeMessages(0);
                autoScrollHandler.sendEmptyMessageDelayed(0, loopDelayMs);
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshHandler != null) {
            // Passing null removes every pending message and callback, which ends the periodic
            // refresh loop until onResume posts a new message.
            refreshHandler.removeCallbacksAndMessages(null);
        }
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("RecommendPageFragment", "onResume");

        // The root category tree lives on the application object. It is fetched again only when no
        // earlier load has stored it; otherwise the page already built is kept.
        if (MobileApplication.instance.rootTypeChildren == null) {
            loadTypeList();
        }

        if (autoScrollHandler != null) {
            autoScrollHandler.sendEmptyMessageDelayed(0, loopDelayMs);
        }

        if (refreshHandler != null) {
            refreshHandler.sendEmptyMessageDelayed(0, refreshIntervalMs);
        }
    }

    /**
     * Requests the category tree with argument "0" and keeps only its first top-level entry as the
     * page root. Unparsable JSON or a ret other than "0" shows the server error (type 0), and a
     * null response shows the network diagnosis (type 2). On success the root is stored and
     * loadData builds the page.
     */
    private void loadTypeList() {
        pageStateLayout.showLoading();
        ApiManager.getInstance().getProgramType("0",
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        // The response can arrive after the fragment is detached. Without this
                        // check, getResources and the view calls below would run against a
                        // fragment that has no activity.
                        if (!isAdded())
                            return;
                        if (content != null) {
                            Gson gson = new GsonBuilder().create();
                            TypeListObject listObject;
                            try {
                                listObject = gson.fromJson(content, TypeListObject.class);
                            } catch (JsonParseException e) {
                                listObject = null;
                            }
                            if (listObject != null && "0".equals(listObject.getRet())) {
                                // Only the first entry is used. If ret is "0" but type_list is
                                // empty, no branch here runs and the loading view set at the start
                                // stays up.
                                if (listObject != null && listObject.getType_list() != null && listObject.getType_list().size() > 0) {
                                    TypeListObject.TypeChildren data = listObject.getType_list()
                                            .get(0);
                                    // Stored globally so that onResume, the retry button and
                                    // loadData can skip this request later.
                                    MobileApplication.setRootTypeChildren(data);
                                    typeChildren = data;
                                    pageStateLayout.hideAll();
                                    loadData();
                                    showContent();
                                }
                            } else {
                                pageStateLayout.hideAll();
                                showErrorState(0);
                            }
                        } else {
                            pageStateLayout.hideAll();
                            showErrorState(2);
                        }
                    }
                });
    }

    /**
     * Reveals the pull-to-refresh container that holds the list; showErrorState hides it again.
     */
    final void showContent() {
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Type 0 is a server-side failure, and type 1 only hides the content. Any other value (2 in
     * this file) checks connectivity to choose between three cases: disconnected, server
     * unreachable, or network unusable. Every path hides the list and resets the inherited loaded
     * flag.
     */
    private void showErrorState(int type) {
        loaded = false;

        pageStateLayout.hideAll();
        refreshLayout.setVisibility(View.GONE);

        if (type == 0) {
            pageStateLayout.setIconAndMessage(R.drawable.image_server_return_false, getResources().getString(R.string.server_retrun_false), true).showError();
        } else if (type == 1) {

        } else {
            // Network type 0 is handled as having no connection at all.
            int network = NetworkUtils.getNetworkType(getActivity());
            if (network == 0) {
                pageStateLayout.setIconAndMessage(R.drawable.image_network_not_connection, getResources().getString(R.string.network_disconnection), true).showError();
                if (networkErrorShown) {
                    showToast(getResources().getString(R.string.network_disconnection));
                    networkErrorShown = false;
                }
            } else {
                // 能连上百度不能连上智慧乡镇
                if (CommonUtils.isNetworkAvailable()) {
                    Log.d("RecommendPageFragment", "connect baidu.com success,but unable connect homed server");
                    pageStateLayout.setIconAndMessage(R.drawable.image_service_exception, getResources().getString(R.string.service_exception), true).showError();
                } else {
                    pageStateLayout.setIconAndMessage(R.drawable.image_network_disable, getResources().getString(R.string.network_disable), true).showError();
                    if (serviceErrorShown) {
                        showToast(getResources().getString(R.string.network_disable));
                        serviceErrorShown = false;
                    }
                }
            }
        }
    }

    /**
     * Fetches up to size recommendations by the category's content type and binds the first list
     * of the response into the section. When there are no lists, or the first list is empty, and
     * tryMore is true, it falls back once to loadRecommendById with tryMore false; because of that
     * flag, the two methods cannot call each other endlessly. A null body does nothing, and the
     * section keeps what it showed.
     */
    final void loadRecommendByContentType(final RecommendSection section, final TypeListObject.TypeChildren data, final int size, final boolean tryMore) {
        ApiManager.getInstance().getContentRecommend("" + data.getProgram_property().getContent_type(), String.valueOf(size), new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    RecommendData mlist = gson.fromJson(content, RecommendData.class);
                    if (mlist.getRecommendList() != null) {
                        List<RecommendData.RecommendInfo> list = mlist.getListByIndex(0);
                        if (list == null || list.size() <= 0) {
                            if (tryMore) {
                                loadRecommendById(section, data, size, false);
                            }
                        } else {
                            section.bindItems(list);
                        }

                    } else {
                        if (tryMore) {
                            loadRecommendById(section, data, size, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Counterpart of loadRecommendByContentType, keyed by category id; it also treats an empty
     * outer recommend list as missing. Example: refreshHandler calls this with tryMore true. If
     * nothing comes back, loadRecommendByContentType runs with tryMore false, and if that is empty
     * too, nothing is bound.
     */
    final void loadRecommendById(final RecommendSection section, final TypeListObject.TypeChildren data, final int size, final boolean tryMore) {
        ApiManager.getInstance().getTopRecommend("" + data.getId(), String.valueOf(size),
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Gson gson = new GsonBuilder().create();
                            RecommendData mlist = gson.fromJson(content, RecommendData.class);
                            if (mlist.getRecommendList() != null && mlist.getRecommendList().size() > 0) {
                                List<RecommendData.RecommendInfo> list = mlist.getListByIndex(0);
                                if (list == null || list.size() <= 0) {
                                    if (tryMore) {
                                        loadRecommendByContentType(section, data, size, false);
                                    }
                                } else {
                                    section.bindItems(list);
                                }
                            } else {
                                if (tryMore) {
                                    loadRecommendByContentType(section, data, size, false);
                                }
                            }
                        } else {
                            // A null body is only logged, with no fallback request.
                            Log.d("RecommendPageFragment", "content==null");
                        }
                    }
                });
    }


    /**
     * Inflates the page and wires its two refresh entry points: the error page's retry button and
     * pull-to-refresh. It only sets up views and loads no data itself.
     */
    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_recommend_page, null);
        pageStateLayout = (PageStateLayout) view.findViewById(R.id.page_state);
        pageStateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Retry resumes from whichever step is missing: the category tree first, or only
                // the page content when the tree is already stored.
                if (MobileApplication.instance.rootTypeChildren == null) {
                    loadTypeList();
                } else {
                    loadData();
                }
            }
        });

        refreshLayout = (PtrHTFrameLayout) view.findViewById(R.id.pull_to_fresh_view);

        listView = (HFreeListView) view.findViewById(R.id.listView);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The rebuild starts after 1800 ms. refreshComplete runs right after loadPhotoAds
                // sends its request, so the pull indicator closes before new data arrives; the
                // list itself is replaced later, in the ad callback.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        loadPhotoAds();

                        refreshLayout.refreshComplete();
                    }
                }, 1800);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

        });
        return view;
    }

    /**
     * Uses the root category stored on the application. Without it, or without its children, the
     * network diagnosis is shown. Otherwise the loading view appears, and the page is built in
     * loadPhotoAds's callback, which hides that view again.
     */
    @Override
    public void loadData() {

        typeChildren = MobileApplication.instance.rootTypeChildren;
        if (typeChildren != null && typeChildren.getChildren() != null) {

            pageStateLayout.showLoading();
            showContent();

            // 请求广告数据
            loadPhotoAds();


        } else {
            showErrorState(2);
        }
    }

    /**
     * Fetches the photo-ad list and then rebuilds the whole list in the callback, in this order:
     * the banner (only if ads exist), the category grid, then up to five recommendation sections,
     * each followed by its ad slot. The rebuild also runs when the ad response is null, so a
     * failed ad request does not block the rest of the page.
     */
    void loadPhotoAds() {
        // Filled inside the callback; declaring it final lets the anonymous listener capture it.
        final List<RecommendData.RecommendInfo> photoAdList = new ArrayList<RecommendData.RecommendInfo>();

        JSONApiHelper.callJSONAPI(getContext(), JSONApiHelper.CallbackType.ForceUpdate, "http://portal.example/appsyhb/photo.json", null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    PhotoListResponse response = gson.fromJson(content, PhotoListResponse.class);
                    if (response != null && response.photoList != null && response.photoList.size() > 0) {
                        RecommendData.RecommendInfo info;
                        for (int i = 0, size = response.photoList.size(); i < size; i++) {
                            // Each photo becomes a RecommendInfo so that one banner adapter can
                            // show both photos and programs. Fields are reused: tag holds the
                            // image URL, source holds the web link, id holds the video id and
                            // link_type holds the jump type.
                            info = new RecommendData.RecommendInfo();
                            info.setId("" + response.photoList.get(i).videoId);
                            if (!TextUtils.isEmpty(response.photoList.get(i).videoName)) {
                                info.setName(response.photoList.get(i).videoName);
                            } else {
                                // A fixed default name is used when the photo has none. The banner
                                // click code compares against the same literal for its
                                // promoted-item branch.
                                info.setName("推广");
                            }
                            // Marks the entry as a photo ad for RecommendPagerAdapter.
                            info.setRelease_time(photoAdReleaseTime);
                            if (!TextUtils.isEmpty(response.photoList.get(i).link)) {
                                info.setSource(response.photoList.get(i).link);
                            } else {
                                // Empty rather than null, so the TextUtils.isEmpty check in the
                                // click handler picks the in-app route. Likewise, an empty tag
                                // makes instantiateItem skip loading the image.
                                info.setSource("");
                            }
                            if (!TextUtils.isEmpty(response.photoList.get(i).photoLink)) {
                                info.setTag(response.photoList.get(i).photoLink);
                            } else {
                                info.setTag("");
                            }
                            info.setLink_type(response.photoList.get(i).type);
                            if (photoAdList != null) {
                                photoAdList.add(info);
                            }
                        }
                    }
                }

                // Clears the loading view set by loadData before either the error or the rebuilt
                // list is shown.
                pageStateLayout.hideAll();
                if (typeChildren == null) {
                    pageStateLayout.setIconAndMessage(R.drawable.image_service_exception, "数据异常", true)
                            .showError();
                } else {
                    // A new adapter for every rebuild, so repeated refreshes replace the rows
                    // instead of appending duplicates.
                    listAdapter = new LoadingDialog();
                    if (photoAdList != null && photoAdList.size() > 0) {
                        // topbar，未两套viewpage交叉滑动设置优先级
                        View photo_ad = LayoutInflater.from(MobileApplication.instance).inflate(R.layout.home_viewpager_with_circle_indicator, listView, false);
                        adPager = (ViewPager) photo_ad.findViewById(R.id.pager);
                        RecommendPagerAdapter recommendPagerAdapter = new RecommendPagerAdapter(photoAdList);
                        adPager.setAdapter(recommendPagerAdapter);
                        // The pager reports Integer.MAX_VALUE pages. Starting at a multiple of the
                        // ad count near 10000 shows the first ad and leaves room to swipe
                        // backwards. Example with 3 ads: 10000 % 3 = 1, so the start item is 9999,
                        // and 9999 % 3 = 0 selects ad 0.
                        adPager.setCurrentItem(10000 - 10000 % photoAdList.size());

                        CirclePageIndicator indicator = (CirclePageIndicator) photo_ad.findViewById(R.id.indicator);
                        indicator.setViewPager(adPager);
                        // Registered on the indicator, which was just attached to adPager, so page
                        // selections reach pageChangeListener and reset the auto-advance timer.
                        indicator.setOnPageChangeListener(pageChangeListener);
                        listAdapter.addItemView(photo_ad);
                        listAdapter.notifyDataSetChanged();

                        //刷新时使用
                        refreshLayout.setViewPager(adPager);
                    }


                    // Copied into a new list so the extra grid entry added below does not change
                    // the stored root's children, which the section loop still reads.
                    List<TypeListObject.TypeChildren> typeChildrenList = new ArrayList<TypeListObject.TypeChildren>();
                    for (TypeListObject.TypeChildren children : typeChildren.getChildren()) {
                        typeChildrenList.add(children);
                    }

                    // An extra grid entry with id -200; clicking it only shows a toast.
                    TypeListObject.TypeChildren model = new TypeListObject.TypeChildren();
                    model.setName("智慧乡镇");
                    model.setId(-200);
                    typeChildrenList.add(model);

                    View layout_grid_type = LayoutInflater.from(MobileApplication.instance).inflate(R.layout.layout_type_chlid, listView, false);
                    ViewPager typeChildPager = (ViewPager) layout_grid_type.findViewById(R.id.type_pager);
                    CirclePageIndicator typeCildIndicator = (CirclePageIndicator) layout_grid_type.findViewById(R.id.type_indicator);
                    typeChildPager.setAdapter(new TypeGridPagerAdapter(typeChildrenList));
                    typeCildIndicator.setViewPager(typeChildPager);

                    typeCildIndicator.setFillColor(getResources().getColor(AppConfig.themeColorRes));

                    // Each grid page holds eight entries, so with eight or fewer there is a single
                    // page and the dots would have nothing to switch. The count includes the extra
                    // entry: 7 children + 1 = 8 hides the dots, while 8 + 1 = 9 makes two pages
                    // and shows them.
                    if (typeChildrenList.size() <= 8) {
                        typeCildIndicator.setVisibility(View.GONE);
                    } else {
                        typeCildIndicator.setVisibility(View.VISIBLE);
                    }

                    listAdapter.addItemView(layout_grid_type);
                    refreshLayout.setViewPager(typeChildPager);
                    // Only the first five children become sections (fewer if there are fewer); the
                    // grid still shows all of them.
                    int count = typeChildren.getChildren().size() >= 5 ? 5 : typeChildren.getChildren().size();
                    for (int i = 0; i < count; i++) {
                        final TypeListObject.TypeChildren data = typeChildren.getChildren().get(i);
                        // Sections with label position typeOne request 5 items, show maxCount 4,
                        // and become the periodically refreshed section. Every other section
                        // requests 3 and gets maxCount 6. Content type 0 loads by category id and
                        // other types load by content type, both with tryMore false, so the first
                        // load makes no fallback request.
                        if (data.getLabelPosition() == AppConfig.typeOne) {
                            final RecommendLargeCard item = new RecommendLargeCard(hostActivity, listView, data);
                            item.maxCount = 4;
                            item.hasBigCard = true;
                            item.setListener(itemClickListener);
                            item.attach(listAdapter);
                            if (data.getProgram_property().getContent_type() == 0) {
                                loadRecommendById(item, data, 5, false);
                            } else {
                                loadRecommendByContentType(item, data, 5, false);
                            }
                            currentRecommendAdapter = item;
                            // Every rebuild that reaches a typeOne section posts a refresh
                            // message.
                            refreshHandler.sendEmptyMessageDelayed(0, refreshIntervalMs);
                        } else {
                            final RecommendLargeCard item = new RecommendLargeCard(hostActivity, listView, data);
                            item.maxCount = 6;
                            item.hasBigCard = true;
                            item.setListener(itemClickListener);
                            item.attach(listAdapter);
                            if (data.getProgram_property().getContent_type() == 0) {
                                loadRecommendById(item, data, 3, false);
                            } else {
                                loadRecommendByContentType(item, data, 3, false);
                            }
                        }

                        // The ad row is added to the adapter right away, so it sits directly below
                        // its section whatever order the responses arrive in.
                        loadSectionAd(listAdapter, listView, data.getId());

                    }
                    // Set only after every row has been added; sections fill in their items later,
                    // when their own requests finish.
                    listView.setAdapter(listAdapter);
                }
            }
        });
    }

    /**
     * Splits the grid entries into pages of eight, with one GridView per page.
     */
    final class TypeGridPagerAdapter extends PagerAdapter {
        private List<TypeListObject.TypeChildren> list;

        public TypeGridPagerAdapter(List<TypeListObject.TypeChildren> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            int count;
            if (list != null && list.size() > 0) {
                // Ceiling division. For example, 11 entries give 11 / 8 = 1, plus one page for the
                // remainder of 3, so 2 pages. A null or empty list gives 0.
                count = list.size() / 8;
                if (list.size() % 8 != 0) {
                    count++;
                }
            } else {
                count = 0;
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View view = inflater.inflate(R.layout.layout_type_gridview, container, false);
            GridView gridView = (GridView) view.findViewById(R.id.type_gridview);
            // Page p shows indices p*8 up to p*8+8, capped at the list size; page 1 of 11 entries
            // takes subList(8, 11). subList returns a view backed by the shared list, not a copy.
            gridView.setAdapter(new TypeGridAdapter(list.subList(position * 8, (position * 8 + 8 >= list.size()) ? list.size() : position * 8 + 8)));
            // Pages are matched back to their positions through isViewFromObject, not by their
            // order among the container's children.
            container.addView(view, 0);
            return view;
        }
    }

    /**
     * Draws one grid cell per entry, with an icon from CategoryCache and the entry name, and sends
     * each click to the screen that matches the entry.
     */
    final class TypeGridAdapter extends BaseAdapter {

        private List<TypeListObject.TypeChildren> childrenList;

        public TypeGridAdapter(List<TypeListObject.TypeChildren> childrenList) {
            this.childrenList = childrenList;
        }

        private TypeListObject.TypeChildren getChild(int position) {
            return this.childrenList.get(position);
        }

        @Override
        public int getCount() {
            return null == childrenList ? 0 : childrenList.size();
        }

        @Override
        public Object getItem(int position) {
            return getChild(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TypeListObject.TypeChildren child = getChild(position);

            // A new cell is inflated on every call; convertView is not reused.
            View child_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_type_chlid, parent, false);
            ImageView img = (ImageView) child_view.findViewById(R.id.item_icon);
            TextView txt = (TextView) child_view.findViewById(R.id.item_name);
            CategoryCache.CategoryInfo categoryInfo = null;
            // For these label positions the icon is looked up by the position number as a string.
            // Every other entry is looked up by its display name.
            if (child.getLabelPosition() == AppConfig.typeOne ||
                    child.getLabelPosition() == AppConfig.typeTen ||
                    child.getLabelPosition() == AppConfig.typeTwo ||
                    child.getLabelPosition() == AppConfig.typeNine ||
                    child.getLabelPosition() == MobileApplication.customLabelPosition ||
                    child.getLabelPosition() == 1600 ||
                    child.getLabelPosition() == 1500 ||
                    child.getLabelPosition() == 6 ||
                    child.getLabelPosition() == 13 ||
                    child.getLabelPosition() == 1755) {
                categoryInfo = CategoryCache.getInstance().getCategory("" + child.getLabelPosition());
            } else {
                categoryInfo = CategoryCache.getInstance().getCategory(child.getName());
            }


            // The style field is optional JSON. A missing key or bad JSON throws JSONException,
            // which is only logged, so the cell still shows its icon and name.
            if (!TextUtils.isEmpty(child.getStyle())) {
                try {
                    JSONObject style = new JSONObject(child.getStyle());

                    if (!TextUtils.isEmpty(style.getString("iconFont"))) {
                        String iconFont = style.getString("iconFont");
                        String iconFontColor = style.getString("iconFontColor");

                        if (!TextUtils.isEmpty(iconFontColor) && iconFontColor.contains("-") && iconFontColor.split("-").length == 2) {
                            String startColor = iconFontColor.split("-")[0];
                            String endColor = iconFontColor.split("-")[1];
                        }
                    }
                } catch (JSONException e) {
                    Log.i("RecommendPageFragment", "JSONException,e:" + e.toString());
                }
            }

            img.setImageResource(categoryInfo.iconRes);
            txt.setText(child.getName());

            child_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ids -100 and -200 are placeholder entries (-200 is the one appended in
                    // loadPhotoAds). They only show a toast with duration 0.
                    if (child.getId() == -100) {
                        ToastUtil.showToastWithDuration(getContext(), "正在建设中", 0);
                    } else if (child.getId() == -200) {
                        ToastUtil.showToastWithDuration(getContext(), "正在建设中", 0);
                    } else {
                        // Other entries are routed by label position: 13, typeOne and typeTen open
                        // their own screens, and every other value opens the program list filtered
                        // by the entry's id.
                        int typeId = child.getLabelPosition();
                        if (typeId == 13) {
                            Intent intent = new Intent(getContext(), CivilizationExposureActivity.class);
                            startActivity(intent);
                        } else if (typeId == AppConfig.typeOne) {
                            Intent intent = new Intent(getActivity(), ChannelTypeActivity.class);
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        } else if (typeId == AppConfig.typeTen) {//"精彩回看"
                            Intent intent = new Intent(getActivity(), ChannelTypeActivity.class);
                            intent.putExtra("islookback", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(),
                                    ProgramActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("label", child.getId());
                            startActivity(intent);
                        }
                    }

                }
            });

            return child_view;
        }
    }

    /**
     * Periodic refresh of the typeOne section. On each what == 0 message it requests 5 items from
     * the endpoint that matches the category's content type, with tryMore true, so an empty answer
     * falls back once to the other endpoint. It posts itself again whether or not a section
     * exists; the loop stops only when onPause removes the message.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                TypeListObject.TypeChildren firstData = MobileApplication
                        .getTypeChildById(AppConfig.typeOne);
                if (currentRecommendAdapter != null && firstData != null) {
                    if (firstData.getProgram_property().getContent_type() == 0) {
                        loadRecommendById(currentRecommendAdapter, firstData, 5, true);
                    } else {
                        loadRecommendByContentType(currentRecommendAdapter, firstData, 5, true);
                    }

                }
                refreshHandler.sendEmptyMessageDelayed(0, refreshIntervalMs);
            }
        }
    };

    // 头部广告适配器
    final class RecommendPagerAdapter extends LoopPagerAdapter implements View.OnClickListener {
        /**
         * The constructor discards this initial empty list and keeps a reference to the caller's
         * list instead of copying it.
         */
        private List<RecommendData.RecommendInfo> recommendList = new ArrayList<>();

        public RecommendPagerAdapter(List<RecommendData.RecommendInfo> recommendList1) {
            recommendList.clear();
            this.recommendList = recommendList1;
        }

        @Override
        public int getLoopCount() {
            return recommendList == null ? 0 : recommendList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View view = inflater.inflate(R.layout.list_item_viewpager, container, false);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            TextView txt = (TextView) view.findViewById(R.id.name);
            View vip_text = view.findViewById(R.id.vip_text);

            if (this.recommendList != null && this.recommendList.size() > 0) {
                // Example with 3 ads: positions 9999, 10000 and 10001 map to ads 0, 1 and 2.
                RecommendData.RecommendInfo data = recommendList.get(position % recommendList.size());

                // Photo ads load the image URL held in tag through Glide. Program recommendations
                // pick a poster in the branches below.
                if (photoAdReleaseTime.equals(data.getRelease_time())) {
                    if (!TextUtils.isEmpty(data.getTag().toString())) {
                        Glide.with(getContext()).load(data.getTag().toString()).placeholder(R.drawable.bg_item).error(R.drawable.bg_item).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
                    }

                } else {
                    // Entries with id "0" carry an image URL in tag, which is loaded through
                    // ImageLoader2 with caching turned off.
                    if (data.getId().equals("0")) {

                        if (data.getTag() != null && !TextUtils.isEmpty(data.getTag().toString())) {

                            ImageLoader imageLoader = ImageLoader2.getInstance(getActivity());
                            ImageDisplayTask task = imageLoader.createTask(data.getTag().toString());
                            task.cachePolicy = ImageFetchTask.CachePolicy.NO_CACHE;
                            imageLoader.display(task, img);
                        }

                    } else {

                        // Type 1 uses the realtime poster at banner size when one exists, and
                        // otherwise the plain realtime poster. Other types use the regular poster
                        // in the same way.
                        if (data.getType() == 1) {
                            if (data.getPoster_list() != null && !TextUtils.isEmpty(data.getPoster_list().getRealtimePostUrlBySize(AppConfig.bannerSize))) {
                                Glide.with(getActivity()).load(data.getPoster_list().getRealtimePostUrlBySize(AppConfig.bannerSize)).placeholder(R.drawable.bg_item).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
                            } else {
                                Glide.with(getActivity()).load(data.getPoster_list().getRealtimePostUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.bg_item).into(img);
                            }

                        } else {
                            if (!TextUtils.isEmpty(data.getPoster_list().getPostUrlBySize(AppConfig.bannerSize))) {
                                Glide.with(RecommendPageFragment.this).load(data.getPoster_list().getPostUrlBySize(AppConfig.bannerSize)).placeholder(R.drawable.bg_item).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
                            } else {
                                Glide.with(RecommendPageFragment.this).load(data.getPoster_list().getPostUrl()).placeholder(R.drawable.bg_item).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
                            }
                        }

                        // The VIP label is shown when is_purchased is 0 and hidden otherwise.
                        // Photo ads and id "0" entries leave it as inflated.
                        if (data.getIs_purchased() == 0) {
                            vip_text.setVisibility(View.VISIBLE);
                        } else {
                            vip_text.setVisibility(View.GONE);
                        }

                    }
                }
                txt.setText(data.getName());
                // The entry is stored on the page view so that onClick can read it back.
                view.setTag(data);
                view.setOnClickListener(this);

            } else {
                // With no entries, the page only shows placeholder text and gets no click
                // listener.
                txt.setText("正在加载");
            }
            container.addView(view, 0);
            return view;
        }

        @Override
        public void onClick(View v) {
            final RecommendData.RecommendInfo recommendInfo = (RecommendData.RecommendInfo) v.getTag();


            if (photoAdReleaseTime.equals(recommendInfo.getRelease_time())) {
                Context context = getContext();
                String linkId = recommendInfo.getId();
                int linkType = recommendInfo.getLink_type();
                String source = recommendInfo.getSource();

                if (TextUtils.isEmpty(source)) {
                    // 点击链接
                    if (!TextUtils.isEmpty(linkId) && (!"0".equals(linkId))) {
                        Intent intent = null;

                        // 直播 点播 回看 跳转到VideoView_TV页面 跳转到transferActivity加载数据跳转播放  专题 跳转到SubjectInfoActivity 文章  ReadNewsActivity
                        if (linkType == 2 || linkType == 98 || linkType == 4 || linkType == 99) {
                            intent = new Intent(context, TransferActivity.class);
                            intent.putExtra("id", linkId);
                            intent.putExtra("type", "" + linkType);
                        } else if (linkType == 1) {
                            intent = new Intent(context, VideoView_TV.class);
                            intent.putExtra("channelid", linkId);
                            intent.putExtra("type", 1);
                            intent.putExtra("action_param", 24);
                        } else if (linkType == 21) {
                            intent = new Intent(context, SubjectInfoActivity.class);
                            intent.putExtra("id", linkId);
                        } else if (linkType == 8) {
                            intent = new Intent(context, ReadNewsActivity.class);
                            intent.putExtra("news_id", linkId);
                        }

                        if (intent != null) {
                            context.startActivity(intent);
                        }
                    }
                } else {
                    // 跳转到页面URL
                    AdWebViewActivity.launch(context, source);
                }

            } else {
                // Promoted items with id "0" and the default name launch from their source;
                // nothing happens when source is empty.
                if ("0".equals(recommendInfo.getId()) && "推广".equals(recommendInfo.getName())) {
                    int type = recommendInfo.getLink_type();
                    if (!TextUtils.isEmpty(recommendInfo.getSource())) {
                        ProgramLauncher.launch(getActivity(), type, recommendInfo.getSource());
                    }
                } else {
                    // The label passed on is the id of the category found by the item's content
                    // type, or an empty string if none matches.
                    TypeListObject.TypeChildren data = MobileApplication
                            .getTypeChildById(recommendInfo.getContent_type());

                    String label = "";
                    if (data != null) {
                        label = data.getId() + "";
                    }

                    ProgramOpener.Builder builder = ProgramOpener.builder(getContext(), recommendInfo.getType(), recommendInfo.getId());
                    // Same actionParam value that itemClickListener uses for section item clicks.
                    builder.actionParam = 13L;
                    builder.labelParam = label;
                    builder.seriesId = recommendInfo.getSeries_id();
                    builder.musicPlayItem = new MusicPlayObject.MusicPlayItem(recommendInfo);
                    // ProgramOpener decides when this callback runs; the callback itself only
                    // calls showAlert.
                    builder.callback = new ProgramOpener.Callback() {
                        @Override
                        public void run() {
                            showAlert();
                        }
                    };
                    ProgramOpener opener = builder.build();
                    opener.open();
                }
            }
        }

    }


    /**
     * Adds one ad row to the adapter and fills it asynchronously from the ad list for the given
     * category id. The row is added before the response arrives, so it keeps its place in the
     * list. The callback shows the switcher only when the first ad has a URL, and hides the row's
     * parts on request failure, parse error or an empty list.
     */
    void loadSectionAd(LoadingDialog adapter, HFreeListView parent, int typeId) {
        Context context = getActivity();
        // getActivity is null when the fragment is not attached, and then no row is added at all.
        if (context == null) {
            return;
        }

        final View ad = LayoutInflater.from(context).inflate(R.layout.ad_view_recommend, parent, false);
        final View adLinear = ad.findViewById(R.id.ad_linear);
        final View adView = ad.findViewById(R.id.ad_img);
        final AdImageSwitcher adSwitcher = (AdImageSwitcher) ad.findViewById(R.id.ad_switcher);
        final ImageView angle = (ImageView) ad.findViewById(R.id.angle);

        ApiManager.getInstance().getAdList("3042", String.valueOf(typeId), AdListResp.class, new ServiceHelper.ResponseCallback() {
            @Override
            public void onResponse(boolean success, Object data) {
                AdListResp response = (AdListResp) data;

                if (!success) {
                    Log.i("RecommendPageFragment", "request failed");
                } else if (response == null) {
                    Log.i("RecommendPageFragment", "parse error");
                } else if ((response.list != null) && (response.list.size() > 0) && !TextUtils.isEmpty(response.list.get(0).ad_url)) {
                    adLinear.setVisibility(View.VISIBLE);
                    adSwitcher.setVisibility(View.VISIBLE);
                    angle.setVisibility(View.VISIBLE);

                    // Every ad in the response is passed to the switcher, not only the first one
                    // checked above.
                    adSwitcher.setImageUrls(response.list, 1);

                    // Returning skips the hiding code below, which handles the other three cases.
                    return;
                }

                // 错误情况，隐藏广告布局
                adLinear.setVisibility(View.GONE);
                adSwitcher.setVisibility(View.GONE);
                angle.setVisibility(View.GONE);
            }
        });

        adapter.addItemView(ad);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared by all sections. A header click opens the channel list for typeOne, and the program
     * list filtered by category id for any other section. An item click opens the item with the
     * section's category id as its label.
     */
    RecommendClickListener itemClickListener = new RecommendClickListener() {
        @Override
        public void onHeaderClick(TypeListObject.TypeChildren data) {
            if (data.getLabelPosition() == AppConfig.typeOne) {
                Intent intent = new Intent(getActivity(), ChannelTypeActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ProgramActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("label", data.getId());
                startActivity(intent);
            }
        }

        @Override
        public void onItemClick(TypeListObject.TypeChildren typechild, RecommendData.RecommendInfo item) {
            if (item != null) {
                ProgramOpener.Builder builder = ProgramOpener.builder(getContext(), item.getType(), item.getId());
                builder.actionParam = 13L;
                builder.labelParam = typechild.getId() + "";
                builder.seriesId = item.getSeries_id();
                builder.musicPlayItem = new MusicPlayObject.MusicPlayItem(item);
                builder.callback = new ProgramOpener.Callback() {
                    @Override
                    public void run() {
                        showAlert();
                    }
                };
                ProgramOpener opener = builder.build();
                opener.open();
            }
        }
    };

    /**
     * Every page selection, manual or automatic, restarts the full 10-second wait, so the banner
     * never advances right after a user swipe.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (autoScrollHandler != null) {
                autoScrollHandler.removeMessages(0);
                autoScrollHandler.sendEmptyMessageDelayed(0, loopDelayMs);
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    };

    /**
     * Each what == 0 message moves the banner one page forward with animation and posts the next
     * message, so a single message keeps the loop running until messages are removed. It keeps
     * posting while adPager is still null and starts moving once the banner exists.
     */
    private Handler createAutoScrollHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {

                    if (adPager != null) {
                        // No wrap-around is handled here; the pager's count is Integer.MAX_VALUE
                        // and it starts near 10000.
                        final int currentItem = adPager.getCurrentItem() + 1;
                        adPager.setCurrentItem(currentItem, true);
                    }


                    sendEmptyMessageDelayed(0, loopDelayMs);
                }
            }

        };
    }

    /**
     * The handler is created here so that onResume, onHiddenChanged and the page listener find it
     * non-null. new Handler() binds to the looper of the thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")

    public RecommendPageFragment() {
        autoScrollHandler = createAutoScrollHandler();
    }

}

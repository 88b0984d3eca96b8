/*
 * Shows one column of a program catalogue as a paged, pull-to-refresh list whose rows come from
 * ApiManager.getProgramList in pages of pageSize items. onCreateView reads the arguments, resolves
 * the column's type children, adds a header row and a footer to the list, picks one of three
 * adapters from the column's label position and requests page 1. Scroll-to-end, pull-down, retry
 * taps and filter taps all call loadPrograms. Its response callback appends to or replaces the
 * shared programs list and posts a message to uiHandler, which pushes that list into whichever
 * adapter is active. Tapping a cell calls playProgram with the item stored in the cell's holder.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader;
import cn.melsadex.android.net.imgcache.ImageLoader2;
import cn.melsadex.android.widget.MultiColumnAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.IconMapper;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.helper.ProgramOpener;
import com.melsadex.join.homed.mobile.yixing.widget.ExpandWrapListView;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;
import com.melsadex.join.homed.mobile.yixing.widget.programs.ProgramTextFormatter;
import com.melsadex.join.mobile.application.MobileApplication;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class VodProgramListFragment extends BaseFragment {

    FrameLayout frameLayout;
    ExpandWrapListView listView;
    RelativeLayout floatView;
    View footerProgress;
    TextView footerText;
    LinearLayout footerView;
    TextView floatText;

    /**
     * Stays null when MobileApplication has no entry for the column id; onCreateView then builds
     * no list and loadPrograms returns at once.
     */
    TypeListObject.TypeChildren typeChildren;
    int childTypeId;
    /**
     * Sent as the type id of every request and as the label of opened programs. It comes from the
     * arguments when listType is 2, otherwise it equals childTypeId, and a child-type filter tap
     * replaces it.
     */
    int subChildTypeId;
    /**
     * Starts at 1, matching the sort tag that is preselected in sortTags; sort tag taps replace it
     * and loadPrograms logs it.
     */
    int sortOrder;
    String logTag = "VodProgramListFragment";
    /**
     * Items from every page loaded so far, in order; uiHandler copies this list into the active
     * adapter after each successful response.
     */
    ArrayList<ProgramListItem> programs = new ArrayList<ProgramListItem>();
    /**
     * Items asked for per request; a first page that comes back shorter than this marks the list
     * as complete.
     */
    private int pageSize = 18;
    /**
     * Page that scroll paging and retryListener request next. It goes up by one after each
     * appended page and is set to 2 after a refresh. While it is still 1 (nothing shown yet),
     * failures use the full-screen no-network view instead of the footer.
     */
    int nextPage = 1;
    /**
     * Page of the request most recently started, set before the call; the callback and uiHandler
     * use it to tell first-page responses apart.
     */
    int currentPage = 1;
    /**
     * True from the start of a request until its response arrives, so that scroll paging cannot
     * start a second request meanwhile.
     */
    boolean loading = false;
    /**
     * Reset to true by every page-1 request; set false when a response shows there is nothing
     * further to fetch.
     */
    boolean hasMore = true;
    /**
     * Last error kind shown to the user; showError compares against it, and a successful page
     * resets it to NONE.
     */
    ErrorType errorState = ErrorType.NONE;
    LinearLayout headerLayout;
    GridAdapter gridAdapter;
    RecommendAdapter recommendAdapter;
    ListAdapter2 listAdapter;
    View noNetworkView;
    TextView refreshAgainButton;
    ImageLoader imageLoader;
    PtrHTFrameLayout ptrLayout;
    /**
     * Values picked in the filter rows, each written by filterClickListener from
     * FilterTag.getFilterValue; null means no filter chosen in that row.
     */
    private Integer selectedFilterExtra = null;
    private Integer selectedFilterA = null;
    private Integer selectedFilterB = null;
    private Integer selectedFilterC = null;
    private Integer selectedFilterD = null;
    private Integer selectedFilterE = null;

    /**
     * The two negative keys mark the child-type and sort rows, for which getFilterValue keeps a
     * value of 0; the positive keys select the filter row case in filterClickListener.
     */
    private final int sortKey = -100;
    private final int childTypeKey = -200;
    private final int filterKey1 = 1;
    private final int filterKey2 = 2;
    private final int filterKey3 = 3;
    private final int filterKey4 = 4;
    private final int filterKey5 = 5;
    private final int filterKey6 = 6;
    /**
     * Filled with one "all programs" tag in onCreateView when the column exists; child-type taps
     * update its selected flags.
     */
    ArrayList<FilterTag> childTypeTags = new ArrayList<FilterTag>();

    /**
     * One tappable label in a header filter row. group is both the view id of its row inside
     * headerLayout and the base of the tab ids, group * 10 + index; for the positive keys, group -
     * 1 also indexes filterGroups. The tab's view carries the tag so that filterClickListener can
     * read it back.
     */
    private final class FilterTag {
        String label;
        boolean selected = false;
        int group;
        int index;
        int value;
        int key;
        boolean enabled = true;

        /**
         * For a negative key the value passes through unchanged; for a filter key 0 becomes null.
         * Example: key 1 with value 0 gives null, key 1 with value 7 gives 7, sortKey with value 0
         * gives 0.
         */
        public final Integer getFilterValue() {
            return key < 0 ? Integer.valueOf(value) : (value == 0 ? null : Integer.valueOf(value));
        }

        /**
         * Builds a child-type tag in row 2 at index 0. enabled is false, so updateFilterText
         * leaves its label out of the summary text.
         */
        public FilterTag(String label, int value, boolean selected) {
            this.label = label;
            group = 2;
            index = 0;
            this.value = value;
            this.selected = selected;
            this.key = childTypeKey;
            enabled = false;
        }

        /**
         * Builds a sort tag in row 1 at the given index; enabled keeps its default of true.
         */
        public FilterTag(String label, int index, int value, boolean selected) {
            this.label = label;
            group = 1;
            this.index = index;
            this.value = value;
            this.selected = selected;
            this.key = sortKey;
        }
    }

    /**
     * Three sort tags at indexes 0, 1 and 2 carrying the values 1, 4 and 3; the first is
     * preselected, which agrees with sortOrder = 1 set in onCreateView.
     */
    ArrayList<FilterTag> sortTags = new ArrayList<FilterTag>() {
        {
            add(new FilterTag("最热", 0, 1, true));
            add(new FilterTag("最新", 1, 4, false));
            add(new FilterTag("好评", 2, 3, false));
        }
    };
    /**
     * Filter rows, where row n sits at index n - 1; updateFilterText walks them all and
     * filterClickListener looks a row up by tag.group - 1.
     */
    List<ArrayList<FilterTag>> filterGroups = new ArrayList<>();
    /**
     * Read from the "type" argument; 1 makes the column id itself the requested type, 2 uses the
     * separate sub-child id from the arguments.
     */
    private int listType = 1;

    /**
     * Stores type 2, so onCreateView also reads the sub-child id. The ints are boxed as
     * Serializable and unboxed by casts in onCreateView.
     */
    public static VodProgramListFragment newInstance(int childTypeId, int subChildTypeId) {
        VodProgramListFragment f = new VodProgramListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", 2);
        bundle.putSerializable("childtypeid", childTypeId);
        bundle.putSerializable("subchildtypeid", subChildTypeId);
        f.setArguments(bundle);
        return f;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_vod_pragram_list, container, false);
        // Shared by RecommendAdapter and ListAdapter2 for poster loading; GridAdapter goes through
        // ImageLoader2.getInstance instead.
        imageLoader = ImageLoader2.createLoader(getActivity());
        imageLoader.setImageSize(250);
        childTypeId = (Integer) getArguments().getSerializable("childtypeid");
        listType = (Integer) getArguments().getSerializable("type");
        // Only type 2 carries a separate sub-child id, so only then is that argument read.
        if (listType == 2) {
            subChildTypeId = (Integer) getArguments().getSerializable("subchildtypeid");
        }
        int id = childTypeId;
        typeChildren = MobileApplication.getTypeChildren(id);

        // For listType 1 the "all programs" tag starts selected and the column id itself becomes
        // the requested type; for listType 2 the tag is unselected and the argument value is kept.
        if (typeChildren != null) {
            this.childTypeTags.add(new FilterTag("全部节目", id, listType == 1));
            subChildTypeId = listType == 1 ? id : subChildTypeId;
        }

        sortOrder = 1;
        Logger.print("----------------initUI");
        ptrLayout = (PtrHTFrameLayout) root.findViewById(R.id.pull_to_fresh_view);
        noNetworkView = root.findViewById(R.id.nonetwork);
        refreshAgainButton = (TextView) noNetworkView.findViewById(R.id.refresh_again);
        refreshAgainButton.setOnClickListener(retryListener);
        // Without type children no list, footer or adapter is created, so footerText stays null;
        // loadPrograms checks typeChildren before touching it. The no-network view stays visible
        // with an explanatory message.
        if (typeChildren == null) {
            Logger.log(logTag, "typechildren == null， typeId:" + childTypeId);
            ptrLayout.setVisibility(View.GONE);
            TextView text = (TextView) noNetworkView.findViewById(R.id.netword_disable_text);
            text.setText("请检查栏目树!");
            ToastUtil.showToast(getActivity(), "请检查栏木树");
        } else {
            noNetworkView.setVisibility(View.GONE);
            frameLayout = (FrameLayout) root.findViewById(R.id.frame);
            listView = (ExpandWrapListView) root.findViewById(R.id.listview);
            floatView = (RelativeLayout) root.findViewById(R.id.floatView);
            floatText = (TextView) floatView.findViewById(R.id.floatText);
            // The floating bar scrolls the list back to its first row when tapped.
            floatView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.setSelection(0);
                }
            });
            FragmentActivity activity = getActivity();
            // Vertical container added as the list header; filterClickListener finds the filter
            // rows inside it by their group ids.
            headerLayout = new LinearLayout(activity);
            AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            headerLayout.setLayoutParams(headerParams);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            OnScrollListener scrollListener = new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Paging starts only once scrolling stops with the last row, which is the
                    // footer, in view, while no request is pending and the list has not ended.
                    if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                            && !loading && hasMore
                            && view.getLastVisiblePosition() == listView
                            .getCount() - 1) {
                        loadPrograms(nextPage, true);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // Reaching the top row hides the floating bar, as does any change of drag
                    // direction reported below.
                    if (firstVisibleItem == 0) {
                        floatView.setVisibility(View.GONE);
                    }
                }
            };
            listView.setOnScrollListener(scrollListener);
            listView.setOnMoveDirectionChangedListener(new ExpandWrapListView.MoveDirectionListener() {
                @Override
                public void onMoveDirectionChanged() {
                    floatView.setVisibility(View.GONE);
                }
            });
            // Header and footer are both added before setAdapter, which older ListView versions
            // require.
            listView.addHeaderView(headerLayout);


            // Footer row with the status text and progress spinner; loadPrograms and its callback
            // rewrite both and attach or detach retryListener on the text.
            footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer_layout, null, false);
            footerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            footerText = (TextView) footerView.findViewById(R.id.text);
            footerProgress = footerView.findViewById(R.id.loading_progress);
            listView.addFooterView(footerView);
            // A fresh view always starts from an empty list and page 1.
            programs.clear();
            nextPage = 1;
            // Label positions 2, 3, 4, 14 and 1600 get a three-column grid, 1500 a two-column grid
            // and all others a single-column list. uiHandler repeats exactly this switch, so each
            // message reaches the adapter created here.
            switch (typeChildren.getLabelPosition()) {
                case 2:
                case 3:
                case 4:
                case 14:
                case 1600:
                    if (typeChildren != null) {
                        listView.setAdapter(gridAdapter = new GridAdapter(getActivity()));
                        PtrFrameLayout.LayoutParams params = (PtrFrameLayout.LayoutParams) listView.getLayoutParams();
                        listView.setLayoutParams(params);
                        loadPrograms(1, true);
                    }
                    break;
                case 1500:
                    if (typeChildren != null) {
                        listView.setAdapter(recommendAdapter = new RecommendAdapter(getActivity(), new ArrayList<ProgramListItem>()));
                        loadPrograms(1, true);
                    }
                    break;
                default:
                    if (typeChildren != null) {
                        listView.setAdapter(listAdapter = new ListAdapter2(getActivity(), new ArrayList<ProgramListItem>()));
                        loadPrograms(1, true);
                    }
                    break;
            }
            // A pull waits 300 ms, then requests page 1 with load false so that the callback
            // replaces programs instead of appending to them. refreshComplete runs right after
            // loadPrograms returns, without waiting for the response.
            ptrLayout.setPtrHandler(new PtrHandler() {

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    frame.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadPrograms(1, false);
                            ptrLayout.refreshComplete();
                        }
                    }, 300);
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Lets a pull start only when the library's default test finds the content
                    // scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
            });
        }
        return root;
    }

    private enum ErrorType {
        SERVER_ERROR, NETWORK_ERROR, NONE
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The no-argument Handler runs messages on the looper of the thread that constructs the
     * fragment. Message 0 empties the active adapter, only when the last request was for page 1.
     * Message 1 copies programs into it. Neither message carries data; both read the fragment's
     * fields when handled.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    switch (currentPage) {
                        case 1:
                            switch (typeChildren.getLabelPosition()) {
                                case 2:
                                case 3:
                                case 4:
                                case 14:
                                case 1600:
                                    gridAdapter.clearData();
                                    gridAdapter.notifyDataSetChanged();
                                    break;
                                case 1500:
                                    recommendAdapter.clearData();
                                    recommendAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    listAdapter.clear();
                                    listAdapter.notifyDataSetChanged();
                                    break;
                            }
                            break;
                    }
                    break;
                case 1:
                    // Queued copies of message 1 are dropped, because this pass already shows the
                    // latest contents of programs.
                    removeMessages(1);
                    switch (typeChildren.getLabelPosition()) {
                        case 2:
                        case 3:
                        case 4:
                        case 14:
                        case 1600:
                            gridAdapter.setData(programs);
                            gridAdapter.notifyDataSetChanged();
                            gridAdapter.notifyDataSetChanged();
                            break;
                        case 1500:
                            Logger.print("-------------:双列" + programs.size());
                            recommendAdapter.setData(programs);
                            recommendAdapter.notifyDataSetChanged();
                            recommendAdapter.notifyDataSetChanged();
                            break;
                        default:
                            // The single-column adapter keeps its own list, so it is cleared and
                            // refilled from programs on every update; the grid adapters are handed
                            // programs through setData.
                            listAdapter.clear();
                            listAdapter.addAll(programs);
                            listAdapter.notifyDataSetChanged();
                            listAdapter.notifyDataSetChanged();
                            listAdapter.notifyDataSetChanged();
                            break;
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The no-network button, the footer and the footer text all request nextPage again with load
     * true, so the result is appended. Example: if page 1 failed, nextPage is still 1 and the
     * retry asks for page 1.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.refresh_again:
                case R.id.footer:
                case R.id.text:
                    loadPrograms(nextPage, true);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Three-column grid of posters, one cell per program, with each cell's holder kept as the view
     * tag so recycled cells skip the inflation and lookups.
     */
    public final class GridAdapter extends MultiColumnAdapter
            implements OnClickListener {

        public GridAdapter(Activity c) {
            super(c, Integer.valueOf(3));
        }

        @Override
        protected View getItemView(View arg0, int arg1, Object data,
                                   ViewGroup arg3) {
            ProgramListItem p = (ProgramListItem) data;
            GridItemHolder holder;
            if (arg0 == null) {
                holder = new GridItemHolder();
                arg0 = LayoutInflater.from(arg3.getContext()).inflate(
                        R.layout.grid_item_wraplistview, arg3, false);
                holder.posterImage = (RatioImageView) arg0
                        .findViewById(R.id.img);
                holder.sourceText = (TextView) arg0
                        .findViewById(R.id.program_source);
                holder.vipText = (TextView) arg0
                        .findViewById(R.id.vip_text);
                holder.posterText = (TextView) arg0
                        .findViewById(R.id.textview_poster);
                holder.nameText = (TextView) arg0
                        .findViewById(R.id.name);
                holder.titleText = (TextView) arg0
                        .findViewById(R.id.title);
                holder.iconText = (TextView) arg0
                        .findViewById(R.id.icon);
                holder.iconText.setVisibility(View.GONE);
                holder.iconText.setTextColor(VodProgramListFragment.this.getResources().getColor(AppConfig.themeColorRes));
                holder.sourceText.setVisibility(View.VISIBLE);
                holder.subjectFlag = (ImageView) arg0.findViewById(R.id.subject_flag);
                holder.playbackCorner = (ImageView) arg0.findViewById(R.id.playback_corner);
                arg0.setTag(holder);
            } else {

                holder = (GridItemHolder) arg0.getTag();
            }
            // The index modulo 3 picks the column; edge columns get 6 dp on their outer side and
            // the middle column 3 dp on both sides. Example: index 5 gives 2, the right column.
            switch (arg1 % 3) {
                case 0:
                    arg0.setPadding((int) AppConfig.dpToPx(6), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(0), (int) AppConfig.dpToPx(4));
                    break;
                case 1:
                    arg0.setPadding((int) AppConfig.dpToPx(3), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(3), (int) AppConfig.dpToPx(4));
                    break;
                case 2:
                    arg0.setPadding((int) AppConfig.dpToPx(0), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(6), (int) AppConfig.dpToPx(4));
                    break;
            }
            // A value of 0 shows the paid label and hides the playback corner; otherwise the
            // corner shows when the item asks for it or has type 4.
            if (p.getIs_purchased() == 0) {
                holder.vipText.setVisibility(View.VISIBLE);
                holder.playbackCorner.setVisibility(View.GONE);
            } else {
                holder.vipText.setVisibility(View.GONE);
                if (p.isAddLookbackCorner() || p.getType() == 4) {
                    holder.playbackCorner.setVisibility(View.VISIBLE);
                } else {
                    holder.playbackCorner.setVisibility(View.GONE);
                }
            }
            // The poster is loaded only when a URL exists for the configured poster size.
            if (p.getPoster_list().getPostUrlBySize(AppConfig.posterSize) != null) {
                ImageLoader2.getInstance(holder.posterImage.getContext())
                        .loadImage(p.getPoster_list().getPostUrlBySize(AppConfig.posterSize),
                                holder.posterImage);
            }
            holder.nameText.setText(p.getName());
            if (p.getType() == 4) {
                holder.posterText.setText(String.format(
                        VodProgramListFragment.this.getResources().getString(
                                R.string.update_to_latest), p.getShowCurrent_idx()));
                holder.posterText.setVisibility(View.VISIBLE);
            }
            if (p.getType() == 2) {
                holder.posterText.setText("posterText");
                holder.posterText.setVisibility(View.VISIBLE);
            }
            if (p.getType() == 21) {
                holder.posterText.setVisibility(View.GONE);
                holder.subjectFlag.setVisibility(View.VISIBLE);
            } else {
                holder.subjectFlag.setVisibility(View.GONE);
            }
            IconMapper.getInstance();
            IconMapper.setIcon(holder.sourceText, p.getSource());
            holder.posterText.setVisibility(View.GONE);
            holder.sourceText.setVisibility(View.GONE);
            holder.iconText.setVisibility(View.VISIBLE);
            IconFont.applyToView(holder.iconText);
            // Shows the play count with a counter suffix.
            holder.titleText.setText(p.getShowTimes() + "次");
            holder.titleText.setVisibility(View.VISIBLE);
            // playProgram reads the item back from this holder through the cell's tag.
            holder.item = p;
            arg0.setOnClickListener(this);
            return arg0;
        }

        @Override
        public void onClick(View v) {
            playProgram(v, false);
        }

    }

    /**
     * fromList picks the holder type: ListAdapter2 rows carry a ListItemHolder, both grids a
     * GridItemHolder, so a wrong flag fails at the cast. The opener gets the item's type, id and
     * series id, the current sub-child id as its label, and a music item built from the same
     * program.
     */
    public final void playProgram(View v, boolean fromList) {
        ProgramListItem item = fromList ? ((ListAdapter2.ListItemHolder) v.getTag()).item : ((GridItemHolder) v.getTag()).item;
        ProgramOpener.Builder builder = ProgramOpener.builder(getContext(), item.getType(), item.getId());
        builder.actionParam = 13L;

        builder.labelParam = subChildTypeId + "";
        builder.seriesId = item.getSeries_id();
        builder.musicPlayItem = new MusicPlayObject.MusicPlayItem(item);
        builder.callback = new ProgramOpener.Callback() {
            @Override
            public void run() {
                showAlert();
            }
        };
        builder.build().open();
    }

    /**
     * Toasts only when the error kind differs from the last one shown. Example: two network
     * failures in a row toast once; after a successful page resets the state, the next failure
     * toasts again.
     */
    public final void showError(ErrorType e, String msg) {
        if (errorState != e) {
            errorState = e;
            ToastUtil.showLayoutToastWithDuration(getActivity(), msg, 1000);
        }
    }

    /**
     * Requests one page for subChildTypeId. load true appends the result and advances nextPage;
     * load false replaces the list. The guard skips detached fragments and columns without type
     * children, in which case the footer views were never created.
     */
    public final void loadPrograms(int pageIndex, final boolean load) {
        if (!isAdded() || typeChildren == null) {
            return;
        }
        // Set before the request so that scroll paging cannot start another one until the callback
        // clears it.
        loading = true;
        // A page-1 request, whether first load, refresh or filter change, reopens paging.
        if (pageIndex == 1) {
            hasMore = true;
        }
        footerText.setText(getResources().getString(R.string.loading_data));
        footerProgress.setVisibility(View.VISIBLE);
        currentPage = pageIndex;
        Logger.print("---------childtypeid  sortby:" + subChildTypeId + " " + sortOrder);
        ApiManager.getInstance();
        ApiManager.getProgramList(subChildTypeId + "", pageIndex, pageSize, null, null, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
                // Cleared before the isAdded check so the flag does not stay set when the fragment
                // has been detached.
                loading = false;
                if (!isAdded()) {
                    return;
                }
                Logger.log(logTag, "content:" + content);
                if (content != null) {
                    List<ProgramListItem> list;
                    Gson gson = new GsonBuilder()
                            .create();
                    ProgramListObject res;
                    // Malformed JSON is treated like an empty reply instead of throwing out of the
                    // callback.
                    try {
                        res = gson.fromJson(content, ProgramListObject.class);
                    } catch (JsonParseException e) {
                        res = null;
                    }
                    list = res != null ? res.getList() : null;
                    if (list != null && list.size() != 0) {

                        // Items of type 3 are dropped before display. A page made only of them
                        // ends up empty and goes to the network check below, not to the outer
                        // empty branch.
                        ArrayList<ProgramListItem> toremove = new ArrayList<>();
                        for (ProgramListItem obj : list) {
                            if (obj.getType() == 3) {
                                toremove.add(obj);
                            }
                        }
                        list.removeAll(toremove);
                        if (list.size() > 0) {
                            errorState = ErrorType.NONE;
                            if (noNetworkView.getVisibility() == View.VISIBLE) {
                                noNetworkView.setVisibility(View.GONE);
                            }
                            // Appending advances nextPage by one; a replacement leaves page 1
                            // shown, so the next page to request is 2.
                            if (load) {
                                programs.addAll(list);
                                nextPage++;
                                uiHandler.sendEmptyMessage(1);

                            } else {
                                programs.clear();
                                programs.addAll(list);
                                Logger.print("------------refresh");
                                nextPage = 2;
                                uiHandler.sendEmptyMessage(1);
                            }

                            // Example: a first page of 12 items, fewer than 18, means there is
                            // nothing more, so paging stops and the footer shows the end text.
                            if (list.size() < pageSize && currentPage == 1) {
                                hasMore = false;
                                footerText.setText("没有更多了!");
                                footerProgress.setVisibility(View.GONE);
                                footerText.setOnClickListener(retryListener);
                            }
                        } else if (CommonUtils.isNetworkAvailable()) {
                            if (currentPage == 1) {
                                programs.clear();
                                nextPage = 1;
                                uiHandler.sendEmptyMessage(0);
                            }
                            footerText.setText("没有更多了!");
                            footerProgress.setVisibility(View.GONE);
                            footerText.setOnClickListener(null);
                            hasMore = false;

                        } else {
                            // No network: with nothing shown yet, the full-screen no-network view
                            // appears; otherwise the footer turns into a retry button.
                            showError(ErrorType.NETWORK_ERROR,
                                    getResources().getString(R.string.network_disconnection));
                            if (nextPage == 1) {
                                noNetworkView.setVisibility(View.VISIBLE);
                                ImageView image = (ImageView) noNetworkView.findViewById(R.id.netword_disable_image);
                                image.setBackground(getResources().getDrawable(R.drawable.image_network_not_connection));
                                TextView text = (TextView) noNetworkView.findViewById(R.id.netword_disable_text);
                                text.setText(getResources().getString(R.string.network_disconnection));
                            } else {
                                footerText.setOnClickListener(retryListener);
                                footerText.setText("点击刷新更多");
                                footerProgress.setVisibility(View.GONE);
                            }

                        }
                    } else {
                        // The server sent no items: paging stops. On page 1 the list is emptied
                        // and the footer text stays tappable for retry; on later pages taps do
                        // nothing.
                        footerText.setText("没有更多了!");
                        footerProgress.setVisibility(View.GONE);
                        hasMore = false;
                        if (currentPage == 1) {
                            programs.clear();
                            nextPage = 1;
                            uiHandler.sendEmptyMessage(0);
                            footerText.setOnClickListener(retryListener);
                        } else {
                            footerText.setOnClickListener(null);
                        }
                    }
                } else {
                    // No content at all: with a network the server is blamed, otherwise it is
                    // handled like the offline branch above.
                    if (CommonUtils.isNetworkAvailable()) {
                        showError(ErrorType.SERVER_ERROR,
                                getResources().getString(R.string.service_exception));
                        ImageView image = (ImageView) noNetworkView.findViewById(R.id.netword_disable_image);
                        image.setBackground(getResources().getDrawable(R.drawable.image_network_disable));
                    } else {
                        showError(ErrorType.NETWORK_ERROR,
                                getResources().getString(R.string.network_disconnection));
                        if (nextPage == 1) {
                            noNetworkView.setVisibility(View.VISIBLE);
                            ImageView image = (ImageView) noNetworkView.findViewById(R.id.netword_disable_image);
                            image.setBackground(getResources().getDrawable(R.drawable.image_network_not_connection));
                            TextView text = (TextView) noNetworkView.findViewById(R.id.netword_disable_text);
                            text.setText(getResources().getString(R.string.network_disconnection));
                        } else {
                            footerText.setOnClickListener(retryListener);
                            footerText.setText("点击刷新更多");
                            footerProgress.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });
    }

    // Shared by GridAdapter and RecommendAdapter; playProgram reads the item from it
    private final class GridItemHolder {
        RatioImageView posterImage;
        TextView posterText;
        TextView nameText;
        TextView titleText;
        TextView iconText;
        TextView sourceText;
        TextView vipText;
        /**
         * Only RecommendAdapter looks this view up; GridAdapter leaves it null.
         */
        ProgressBar progressBar;
        ProgramListItem item;
        ImageView subjectFlag;
        ImageView playbackCorner;
    }


    /**
     * Two-column grid of posters; it starts with an empty list, and uiHandler later hands it
     * programs through setData.
     */
    final class RecommendAdapter extends MultiColumnAdapter
            implements OnClickListener {
        public RecommendAdapter(Activity c,
                                ArrayList<ProgramListItem> programs) {
            super(c, Integer.valueOf(2));
            setData(programs);
        }

        int position = 0;

        @Override
        protected View getItemView(View v, int index, Object data, ViewGroup arg3) {
            ProgramListItem p = (ProgramListItem) data;
            GridItemHolder holder;
            if (v == null) {
                holder = new GridItemHolder();
                v = LayoutInflater.from(arg3.getContext()).inflate(
                        R.layout.grid_item_recommend, arg3, false);
                holder.posterImage = (RatioImageView) v.findViewById(R.id.img);
                holder.sourceText = (TextView) v
                        .findViewById(R.id.program_source);
                holder.vipText = (TextView) v.findViewById(R.id.vip_text);
                holder.posterText = (TextView) v.findViewById(R.id.textview_poster);
                holder.nameText = (TextView) v.findViewById(R.id.name);
                holder.titleText = (TextView) v.findViewById(R.id.title);
                holder.iconText = (TextView) v.findViewById(R.id.icon);
            holder.progressBar = (ProgressBar) v
                    .findViewById(R.id.progress);
            holder.iconText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.iconText.setTextColor(VodProgramListFragment.this.getResources().getColor(AppConfig.themeColorRes));
            holder.subjectFlag = (ImageView) v.findViewById(R.id.subject_flag);
            holder.playbackCorner = (ImageView) v.findViewById(R.id.playback_corner);
            v.setTag(holder);
        } else {
            holder = (GridItemHolder) v.getTag();
        }
        if (p.getIs_purchased() == 0) {
            holder.vipText.setVisibility(View.VISIBLE);
            holder.playbackCorner.setVisibility(View.GONE);
        } else {
            holder.vipText.setVisibility(View.GONE);
            if (p.isAddLookbackCorner() || p.getType() == 4) {
                holder.playbackCorner.setVisibility(View.VISIBLE);
            } else {
                holder.playbackCorner.setVisibility(View.GONE);
            }
        }
        // Type 1 items use the realtime poster URL, checked for a missing list or empty URL; all
        // other types use the default poster URL.
        if(p.getType() == 1) {
            if(p.getPoster_list()!=null && !TextUtils.isEmpty(p.getPoster_list().getRealtimePostUrl())) {
                imageLoader.loadImage(p.getPoster_list().getRealtimePostUrl(), holder.posterImage);
            }
        } else if (p.getPoster_list().getPostUrl() != null) {
            imageLoader.loadImage(p.getPoster_list().getPostUrl(), holder.posterImage);
        }
        holder.sourceText.setVisibility(View.VISIBLE);

        IconMapper.getInstance();
        IconMapper.setIcon(holder.sourceText, p.getSource());
        // Even indexes are the left column, with 10 dp on the outer side and 5 dp toward the
        // centre; odd indexes mirror that. Example: index 3 is odd, so it lands in the right
        // column.
        if (index % 2 == 0) {
            v.setPadding((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(5), (int) AppConfig.dpToPx(4));
        } else {
            v.setPadding((int) AppConfig.dpToPx(5), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(4));
        }
        holder.nameText.setText(p.getName());
        // The formatter supplies the poster caption, and it is shown only when the result is not
        // empty.
        holder.posterText.setText(ProgramTextFormatter.getProgramText(p));
        if (!TextUtils.isEmpty(holder.posterText.getText())) {
        holder.posterText.setVisibility(View.VISIBLE);
    } else {
        holder.posterText.setVisibility(View.GONE);
    }
        if(p.getType() == 21) {
            holder.subjectFlag.setVisibility(View.VISIBLE);
        } else {
            holder.subjectFlag.setVisibility(View.GONE);
        }
        holder.sourceText.setVisibility(View.GONE);
        holder.iconText.setVisibility(View.VISIBLE);
        IconFont.applyToView(holder.iconText);
        holder.titleText.setText(p.getShowTimes() + "次");
        holder.titleText.setVisibility(View.VISIBLE);
        holder.item = p;
        v.setOnClickListener(this);
        return v;
    }

        @Override
        public void onClick(View v) {
        playProgram(v, false);
    }
    }

    /**
     * Single-column list. The resource id 0 is never used because getView inflates its own layout;
     * uiHandler clears and refills this adapter from programs.
     */
    final class ListAdapter2 extends ArrayAdapter<ProgramListItem>
            implements OnClickListener {
        public ListAdapter2(Context context, List<ProgramListItem> objects) {
            super(context, 0, objects);
        }

        public final class ListItemHolder {
            ProgramListObject.ProgramListItem item;
            RatioImageView posterImage;
            TextView nameText;
            TextView descText;
            TextView scoreText;
            TextView posterText;
            TextView playTimesText;
            TextView playIcon;
            TextView sourceText;
            TextView commentCountText;
            ImageView subjectFlag;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program2, parent, false);
                holder = new ListItemHolder();

                holder.posterImage = (RatioImageView) convertView.findViewById(R.id.poster);
                holder.posterText = (TextView) convertView.findViewById(R.id.podter_textview);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.scoreText = (TextView) convertView.findViewById(R.id.score);
                holder.descText = (TextView) convertView.findViewById(R.id.desc);
                holder.playTimesText = (TextView) convertView.findViewById(R.id.play_times);
                holder.playIcon = (TextView) convertView.findViewById(R.id.play_icon);
                holder.sourceText = (TextView) convertView.findViewById(R.id.program_source);
                holder.commentCountText = (TextView) convertView.findViewById(R.id.comment_count);
                holder.subjectFlag = (ImageView) convertView.findViewById(R.id.subject_flag);
                convertView.setTag(holder);
            } else {
                holder = (ListItemHolder) convertView.getTag();
            }

            ProgramListItem item = getItem(position);
            // Always asks for the poster URL of the 246x138 size.
            imageLoader.loadImage(
                    item.getPoster_list().getPostUrl("246x138"),
                    holder.posterImage);
            holder.scoreText.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
            holder.playTimesText.setVisibility(View.VISIBLE);
            holder.sourceText.setVisibility(View.GONE);
            holder.playIcon.setTextColor(VodProgramListFragment.this.getResources().getColor(AppConfig.themeColorRes));
            holder.commentCountText.setVisibility(View.GONE);
            holder.item = item;

            // Type 9 rows show the name line and use the description as body text; every other
            // type hides the name line and shows the name itself as body text, with a fallback
            // text when it is empty. replaceAll removes all whitespace, line breaks included, so
            // "A B\n" becomes "AB".
            if (item.getType() == 9) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(item.getName());
                if (!TextUtils.isEmpty(item.getDesc())) {
                    holder.descText.setText(item.getDesc().replaceAll("\\s", ""));
                } else {
                    holder.descText.setText("");
                }
            } else {
                holder.nameText.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.getName())) {
                    holder.descText.setText(item.getName().replaceAll("\\s", ""));
                } else {
                    holder.descText.setText("暂无简介");
                }
            }
            holder.playTimesText.setText(item.getShowTimes() + "次");
            IconFont.applyToView(holder.playIcon);
            if (item.getType() == 21) {
                holder.subjectFlag.setVisibility(View.VISIBLE);
            } else {
                holder.subjectFlag.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            playProgram(v, true);
        }
    }

    /**
     * Joins the labels of every selected and enabled tag across filterGroups with "▪" and cuts the
     * trailing separator. Example: labels X and Y give "X▪Y▪", which becomes "X▪Y". With none
     * selected the text stays empty and the cut is skipped. floatText is null when no list was
     * built.
     */
    private void updateFilterText() {
        if (filterGroups != null) {
            String filterText = "";
            for (int i = 0; i < filterGroups.size(); i++) {
                for (int j = 0; j < filterGroups.get(i).size(); j++) {
                    if (filterGroups.get(i).get(j).selected && filterGroups.get(i).get(j).enabled) {
                        filterText += filterGroups.get(i).get(j).label + "▪";
                    }
                }
            }
            if (filterText.lastIndexOf("▪") >= 0) {
                filterText = (String) filterText.subSequence(0, filterText.lastIndexOf("▪"));
            }
            if (floatText != null) {
                floatText.setText(filterText);
            }
        }
    }

    /**
     * Acts only on tags that are not yet selected and whose row exists in the header. It marks the
     * tapped tab and clears the others in that row, updates the summary text and reloads page 1
     * with load false.
     */
    OnClickListener filterClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final FilterTag tag = (FilterTag) v.getTag();
            if (tag != null) {
                final int groupId = tag.group;
                LinearLayout layout = (LinearLayout) headerLayout.findViewById(groupId);
                if (layout != null) {
                    if (typeChildren != null) {
                        Logger.print("------------name:" + tag.label + "  " + tag.value);
                    }
                    if (!tag.selected) {
                        Logger.log(logTag, "------key:" + tag.key);
                        switch (tag.key) {
                            // Child-type and sort taps reload only when the value changes or the
                            // last request ended in an error, so a retap after a failure retries.
                            case childTypeKey:
                                if (subChildTypeId != tag.value || errorState != ErrorType.NONE) {
                                    subChildTypeId = tag.value;
                                    int groupIndex = tag.group;
                                    final ArrayList<FilterTag> filterTags = childTypeTags;
                                    final int index = tag.index;
                                    for (int i = 0; i < layout.getChildCount(); i++) {
                                        Logger.log(logTag, "id:" + layout.getId());
                                    }
                                    for (int i = 0; i < filterTags.size(); i++) {
                                        // Tab ids follow group * 10 + index. Example: the
                                        // child-type row is group 2, so its first tab has id 20;
                                        // the sort tabs are 10, 11 and 12.
                                        TextView tab = (TextView) layout.findViewById(groupIndex * 10 + i);
                                        if (tab != null) {
                                            if (i == index) {
                                                filterTags.get(i).selected = true;
                                                tab.setBackground(getResources().getDrawable(R.drawable.bg_search_filter));
                                            } else {
                                                filterTags.get(i).selected = false;
                                                tab.setBackground(null);
                                            }
                                        }
                                    }
                                    updateFilterText();
                                    loadPrograms(1, false);
                                }
                                break;

                            case sortKey:
                                if (sortOrder != tag.value || errorState != ErrorType.NONE) {
                                    sortOrder = tag.value;
                                    int groupIndex = tag.group;
                                    final ArrayList<FilterTag> filterTags = sortTags;
                                    final int index = tag.index;
                                    for (int i = 0; i < layout.getChildCount(); i++) {
                                        Logger.log(logTag, "id:" + layout.getId());
                                    }
                                    for (int i = 0; i < filterTags.size(); i++) {
                                        TextView tab = (TextView) layout.findViewById(groupIndex * 10 + i);
                                        if (tab != null) {
                                            if (i == index) {
                                                filterTags.get(i).selected = true;
                                                tab.setBackground(getResources().getDrawable(R.drawable.bg_search_filter));
                                            } else {
                                                filterTags.get(i).selected = false;
                                                tab.setBackground(null);
                                            }
                                        }
                                    }
                                    updateFilterText();
                                    loadPrograms(1, false);
                                }
                                break;

                            // Filter rows reload on every tap, since the tag was not selected, and
                            // map as key 1 to A, 2 to B, 3 to C, 5 to D and 6 to E.
                            case filterKey1:
                                selectedFilterA = tag.getFilterValue();
                                // This groupIndex stays in scope for the later cases because the
                                // whole switch body is one block; each of those cases assigns it
                                // before reading it.
                                int groupIndex = tag.group;
                                // Filter rows are kept at group - 1 in filterGroups, so row 1 is
                                // element 0.
                                final ArrayList<FilterTag> filterTags = filterGroups.get(groupIndex - 1);
                                final int index = tag.index;
                                for (int i = 0; i < layout.getChildCount(); i++) {
                                    Logger.log(logTag, "id:" + layout.getId());
                                }
                                for (int i = 0; i < filterTags.size(); i++) {
                                    TextView tab = (TextView) layout.findViewById(groupIndex * 10 + i);
                                    if (tab != null) {
                                        if (i == index) {
                                            filterTags.get(i).selected = true;
                                            tab.setBackground(getResources().getDrawable(R.drawable.bg_search_filter));
                                        } else {
                                            filterTags.get(i).selected = false;
                                            tab.setBackground(null);
                                        }
                                    }
                                }
                                updateFilterText();
                                loadPrograms(1, false);
                                break;

                            case filterKey2:
                                selectedFilterB = tag.getFilterValue();
                                groupIndex = tag.group;
                                final ArrayList<FilterTag> filterTags2 = filterGroups.get(groupIndex - 1);
                                final int index2 = tag.index;
                                for (int i = 0; i < layout.getChildCount(); i++) {
                                    Logger.log(logTag, "id:" + layout.getId());
                                }
                                for (int i = 0; i < filterTags2.size(); i++) {
                                    TextView tab = (TextView) layout.findViewById(groupIndex * 10 + i);
                                    if (tab != null) {
                                        if (i == index2) {
                                            filterTags2.get(i).selected = true;
                                            tab.setBackground(getResources().getDrawable(R.drawable.bg_search_filter));
                                        } else {
                                            filterTags2.get(i).selected = false;
                                            tab.setBackground(null);
                                        }
                                    }
                                }
                                updateFilterText();
                                loadPrograms(1, false);
                                break;

                            case filterKey3:
                                selectedFilterC = tag.getFilterValue();
                                groupIndex = tag.group;
                                final ArrayList<FilterTag> filterTags3 = filterGroups.get(groupIndex - 1);
                                final int index3 = tag.index;
                                for (int i = 0; i < layout.getChildCount(); i++) {
                                    Logger.log(logTag, "id:" + layout.getId());
                                }
                                for (int i = 0; i < filterTags3.size(); i++) {
                                    TextView tab = (TextView) layout.findViewById(groupIndex * 10 + i);
                                    if (tab != null) {
                                        if (i == index3) {
                                            filterTags3.get(i).selected = true;
                                            tab.setBackground(getResources().getDrawable(R.drawable.bg_search_filter));
                                        } else {
                                            filterTags3.get(i).selected = false;
                                            tab.setBackground(null);
                                        }
                                    }
                                }
                                updateFilterText();
                                loadPrograms(1, false);
                                break;
                            // Same steps as the filterKey1 case, writing selectedFilterD from the
                            // row at group - 1.
                            case filterKey5:
                                selectedFilterD = tag.getFilterValue();
                                groupIndex = tag.group;
                                final ArrayList<FilterTag> filterTags5 = filterGroups.get(groupIndex - 1);
                                final int index5 = tag.index;
                                for (int i = 0; i < layout.getChildCount(); i++) {
                                    Logger.log(logTag, "id:" + layout.getId());
                                }
                                for (int i = 0; i < filterTags5.size(); i++) {
                                    TextView tab = (TextView) layout.findViewById(groupIndex * 10 + i);
                                    if (tab != null) {
                                        if (i == index5) {
                                            filterTags5.get(i).selected = true;
                                            tab.setBackground(getResources().getDrawable(R.drawable.bg_search_filter));
                                        } else {
                                            filterTags5.get(i).selected = false;
                                            tab.setBackground(null);
                                        }
                                    }
                                }
                                updateFilterText();
                                loadPrograms(1, false);
                                break;
                            // Same steps again for the last key, writing selectedFilterE.
                            case filterKey6:
                                selectedFilterE = tag.getFilterValue();
                                groupIndex = tag.group;
                                final ArrayList<FilterTag> filterTags6 = filterGroups.get(groupIndex - 1);
                                final int index6 = tag.index;
                                for (int i = 0; i < layout.getChildCount(); i++) {
                                    Logger.log(logTag, "id:" + layout.getId());
                                }
                                for (int i = 0; i < filterTags6.size(); i++) {
                                    TextView tab = (TextView) layout.findViewById(groupIndex * 10 + i);
                                    if (tab != null) {
                                        if (i == index6) {
                                            filterTags6.get(i).selected = true;
                                            tab.setBackground(getResources().getDrawable(R.drawable.bg_search_filter));
                                        } else {
                                            filterTags6.get(i).selected = false;
                                            tab.setBackground(null);
                                        }
                                    }
                                }
                                updateFilterText();
                                loadPrograms(1, false);
                                break;
                            default:
                                break;
                        }

                    }
                }

            }
        }
    };
}

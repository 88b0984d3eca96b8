/*
 * Shows one category's programs as a two-column list under a header grid of its child categories,
 * loading pages from the program-list API. onCreateView reads the "typeId" argument, looks up the
 * category, selects its first child and requests page 1. Scrolling to the footer, a refresh from
 * the page-state layout or a footer tap requests nextPage and appends; picking another child
 * requests page 1 and replaces. Each request captures a sequence number so only the latest
 * response is applied. Results collect in programs and reach the adapter through handler messages
 * 0 (clear) and 1 (publish).
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.ColumnListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.IconMapper;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;
import com.melsadex.join.homed.mobile.yixing.VideoView_TV;
import com.melsadex.join.homed.mobile.yixing.carema.MonitorPlayActivity;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.yixing.widget.ExpandGridView;
import com.melsadex.join.homed.mobile.yixing.widget.ExpandWrapListView;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.mobile.application.MobileApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Must be created with an arguments Bundle holding an int "typeId", because onCreateView reads it
 * without checking for null arguments.
 */
public class DrunkenYiXingFragment extends BaseFragment {

    private static final String TAG = DrunkenYiXingFragment.class.getSimpleName();

    TextView backButton;
    ExpandWrapListView listView;
    ExpandGridView gridView;
    TextView titleText;
    TextView titleRight;

    TypeChildAdapter typeAdapter;
    ProgramGridAdapter programAdapter;

    /**
     * Parent category id from the arguments; it is used only for the lookup in onCreateView.
     */
    int typeId;

    /**
     * Category whose programs are requested. It starts as the first child's id, or the parent's
     * own id when the child list is empty. It changes only when a different child is tapped, and
     * it also decides which grid cell is highlighted and fills the "label" extra for type 2 and
     * type 4 items.
     */
    int childTypeId;

    TypeListObject.TypeChildren currentType;
    PageStateLayout pageStateLayout;

    /**
     * The footer doubles as the loading indicator and, once a click listener is set on footerText,
     * as a tap-to-retry button.
     */
    View footerView;
    TextView footerText;

    View loadingProgress;

    /**
     * A first page shorter than this is taken as the whole list, and the footer then shows the
     * end-of-list text.
     */
    private final int pageSize = 20;

    /**
     * Items from every page loaded so far for the current child category. The adapter receives
     * this same list in handler message 1.
     */
    ArrayList<ProgramListObject.ProgramListItem> programs = new ArrayList<>();

    /**
     * Page to ask for when appending. It is set to 2 after a replacing load and goes up by one
     * after each non-empty appended page, so it stays 1 until some page has loaded; the error
     * paths use that to choose a full-page error over a footer retry.
     */
    int nextPage = 1;
    /**
     * Page of the most recent request. Both the response branches and handler message 0 read it to
     * tell a first-page result from a later one.
     */
    int requestPage = 1;
    /**
     * Incremented by every request. A response is applied only if its captured value still equals
     * this one. For example, child A's request gets 1, a tap on child B issues request 2, and A's
     * late response (1 ≠ 2) is then dropped.
     */
    int requestSeq = 0;

    /**
     * Kind of the last error toasted. showError only toasts when this changes, and a non-empty
     * page resets it to NONE.
     */
    private enum ErrorType {
        SERVER_ERROR,
        NETWORK_ERROR,
        NONE
    }

    ErrorType errorType = ErrorType.NONE;

    public DrunkenYiXingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_drunken_yixing_viewpager, container, false);
        // getInt returns 0 when the key is absent, and the lookup below then decides whether
        // anything loads.
        typeId = getArguments().getInt("typeId");
        listView = (ExpandWrapListView) root.findViewById(R.id.listview);
        pageStateLayout = (PageStateLayout) root.findViewById(R.id.page_state_layout);
        backButton = (TextView) root.findViewById(R.id.title_back);
        IconFont.applyToView(backButton);
        titleText = (TextView) root.findViewById(R.id.title_text);
        titleRight = (TextView) root.findViewById(R.id.title_right);
        // The child-category grid sits in a list header, so it scrolls together with the programs.
        final View topView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_drunken_yixing_top_view, listView, false);
        gridView = (ExpandGridView) topView.findViewById(R.id.gridview);
        listView.addHeaderView(topView);

        // Header and footer are both added before setAdapter, which older ListView versions
        // require.
        footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer_layout, listView, false);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        footerText = (TextView) footerView.findViewById(R.id.text);
        loadingProgress = footerView.findViewById(R.id.loading_progress);
        listView.addFooterView(footerView);

        // ColumnListAdapter is built with 2 columns, and it starts empty until the first response
        // publishes data.
        listView.setAdapter(programAdapter = new ProgramGridAdapter(getActivity(), new ArrayList<ProgramListObject.ProgramListItem>()));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // load the next page once scrolling stops at the last row
                if (state == SCROLL_STATE_IDLE) {
                    // getCount includes the header and the footer, so this holds when the footer
                    // row is the last visible one. It fires on every idle stop there, including
                    // after the end of the list has been reached.
                    if (view.getLastVisiblePosition() == listView.getCount() - 1) {
                        loadPrograms(nextPage, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        pageStateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Retries by appending nextPage, the same request a footer tap makes.
                loadPrograms(nextPage, true);
            }
        });

        currentType = MobileApplication.getTypeById(typeId);

        // A category with a non-null but empty child list still loads, using its own id. A missing
        // category or a null child list shows the no-data page and sends no request.
        if (currentType != null && currentType.getChildren() != null) {
            childTypeId = currentType.getId();
            if (currentType.getChildren().size() > 0) {
                childTypeId = currentType.getChildren().get(0).getId();
            }

            pageStateLayout.setVisibility(View.GONE);

            titleText.setText(currentType.getName());
            typeAdapter = new TypeChildAdapter(currentType.getChildren());
            gridView.setAdapter(typeAdapter);
            // The first load replaces the list and sets nextPage to 2 when it succeeds.
            loadPrograms(1, false);
        } else {
            Log.i(TAG, "没有获取到党建栏目");
            // The list is hidden so that only the page-state layout's message is visible.
            listView.setVisibility(View.GONE);
            pageStateLayout.setIconAndMessage(R.drawable.image_no_data,"暂无数据",false).showError();
        }

        return root;
    }



    /**
     * Does nothing once the fragment is detached. Otherwise it puts the footer into its loading
     * state, records the page and a new sequence number, and requests pageSize items of
     * childTypeId with an empty sort. When append is false, a successful non-empty page replaces
     * programs; when it is true, the page is added to the end.
     */
    public void loadPrograms(int pageIndex, final boolean append) {
        if (isAdded()) {
            footerText.setText(getResources().getString(R.string.loading_data));
            loadingProgress.setVisibility(View.VISIBLE);
            // Recorded so the response knows whether it answered a first-page request. A later
            // call overwrites this, and only the latest request's response is handled.
            requestPage = pageIndex;
            // Captured by the callback. Any later call raises requestSeq, so this response is then
            // ignored.
            final int seq = ++requestSeq;
            String sort = "";
            Log.d(TAG, "---------childtypeid  sortby:" + childTypeId);
            ApiManager.getInstance().getProgramList("" + childTypeId, pageIndex, pageSize, null, sort, new JSONApiHelper.StringResponseListener() {

                @Override
                public void onResponse(String content) {
                    Log.d(TAG, "content:" + content);
                    // Drops responses that have been superseded, and responses arriving after the
                    // fragment was detached, when getResources would fail.
                    if (seq != requestSeq || !isAdded()) {
                        return;
                    }
                    ProgramListObject programList = null;
                    if (content != null) {
                        Gson gson = new GsonBuilder().create();
                        // A non-null body that is not valid JSON is logged and handled like a
                        // null body below.
                        try {
                            programList = gson.fromJson(content, ProgramListObject.class);
                        } catch (JsonParseException e) {
                            Log.e(TAG, "program list parse error", e);
                        }
                    }
                    if (programList != null) {
                        // The cast requires getList to return an ArrayList; any other List type
                        // would throw a ClassCastException here.
                        ArrayList<ProgramListObject.ProgramListItem> list = (ArrayList<ProgramListObject.ProgramListItem>) programList.getList();
                        // Empty page. On page 1 the adapter is cleared and the footer stays
                        // tappable so the user can retry. On later pages the footer is left inert.
                        if (list == null || list.size() == 0) {
                            footerText.setText("没有更多了!");
                            loadingProgress.setVisibility(View.GONE);
                            if (requestPage == 1) {
                                handler.sendEmptyMessage(0);
                                footerText.setOnClickListener(loadMoreListener);
                            } else {
                                footerText.setOnClickListener(null);
                            }
                        } else {
                            // items of type 3 are not shown in this list
                            ArrayList<ProgramListObject.ProgramListItem> adLists = new ArrayList<>();
                            for (ProgramListObject.ProgramListItem item : list) {
                                if (item.getType() == 3) {
                                    adLists.add(item);
                                }
                            }
                            list.removeAll(adLists);
                            for(int i = 0 ; i < list.size() ; i++){
                                System.err.println("------------index name :"+pageIndex +" "+ list.get(i).getName());
                            }
                            if (list.size() > 0) {
                                errorType = ErrorType.NONE;
                                pageStateLayout.setVisibility(View.GONE);
                                // Appending advances nextPage by one. For example, after a refresh
                                // nextPage is 2; an appended page 2 raises it to 3.
                                if (append) {
                                    programs.addAll(list);
                                    nextPage = nextPage + 1;
                                    handler.sendEmptyMessage(1);
                                } else {
                                    programs.clear();
                                    programs.addAll(list);
                                    System.err.println("------------refresh");
                                    // The next append after a replace asks for page 2, whichever
                                    // page this response answered.
                                    nextPage = 2;
                                    handler.sendEmptyMessage(1);
                                }


                                // For example, 12 items on page 1 (fewer than 20) means nothing
                                // follows. The footer shows the end text but stays tappable.
                                if (list.size() < pageSize && requestPage == 1) {
                                    footerText.setText("没有更多了!");
                                    loadingProgress.setVisibility(View.GONE);
                                    footerText.setOnClickListener(loadMoreListener);
                                }
                            } else {
                                // Reached when every item on the page was type 3. With a network
                                // this counts as the end of the list. Without one, it shows the
                                // same network-error handling as a missing body.
                                if (CommonUtils.isNetworkAvailable()) {
                                    if (requestPage == 1) {
                                        handler.sendEmptyMessage(0);
                                    }
                                    footerText.setText("没有更多了!");
                                    loadingProgress.setVisibility(View.GONE);
                                    footerText.setOnClickListener(null);
                                } else {
                                    showError(ErrorType.NETWORK_ERROR, getResources().getString(R.string.network_disconnection));
                                    // nextPage is still 1 only while no page has loaded yet, so
                                    // there is no list to keep visible and the full-page error is
                                    // shown. Otherwise the footer offers a retry.
                                    if (nextPage == 1) {
                                        pageStateLayout.setIconAndMessage(R.drawable.image_network_not_connection,getString(R.string.network_disconnection),true).showError();
                                    } else {
                                        footerText.setOnClickListener(loadMoreListener);
                                        footerText.setText("点击刷新更多");
                                        loadingProgress.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } else {
                        // A null or unreadable body with a network is treated as a server error. The full-page
                        // error is shown even when earlier pages are already loaded.
                        if (CommonUtils.isNetworkAvailable()) {
                            showError(ErrorType.SERVER_ERROR, getResources().getString(R.string.service_exception));
                            pageStateLayout.setIconAndMessage(R.drawable.image_network_disable,getString(R.string.service_exception), true).showError();
                        } else {
                            showError(ErrorType.NETWORK_ERROR, getResources().getString(R.string.network_disconnection));
                            if (nextPage == 1) {
                                pageStateLayout.setIconAndMessage(R.drawable.image_network_not_connection,getString(R.string.network_disconnection), true).showError();
                            } else {
                                footerText.setOnClickListener(loadMoreListener);
                                footerText.setText("点击刷新更多");
                                loadingProgress.setVisibility(View.GONE);
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Repeated failures of the same kind produce one toast, because this compares against the
     * stored type. After a non-empty page resets errorType to NONE, the next error toasts again.
     */
    public void showError(ErrorType errorType, String errorMessage) {
        if (this.errorType != errorType) {
            this.errorType = errorType;
             ToastUtil.showLayoutToastWithDuration(getActivity(), errorMessage, 1000);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * messages are handled there in the order they are sent.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // requestPage is read when the message runs, not when it was sent. If a later
                    // request for another page starts in between, the clear is skipped.
                    if (requestPage == 1) {
                        programAdapter.clearData();
                        programAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    // Drops any queued publish messages, since this one already hands over the
                    // whole current list.
                    removeMessages(1);
                    ProgramGridAdapter adapter = programAdapter;
                    System.err.println("-------------:双列" + programs.size());
                    adapter.setData(programs);
                    adapter.notifyDataSetChanged();
                    programAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Views with ids other than the three listed are ignored.
     */
    View.OnClickListener loadMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The footer text uses R.id.text, so setting this listener on footerText reloads.
                case R.id.refresh_again:
                case R.id.footer:
                case R.id.text:
                    loadPrograms(nextPage, true);
                    break;
            }

        }
    };

    /**
     * Binds each program to a grid cell in the two-column layout. A tap on a cell routes by the
     * item's type to the matching player, reader or detail screen.
     */
    final class ProgramGridAdapter extends ColumnListAdapter {

        public ProgramGridAdapter(Activity activity, ArrayList<ProgramListObject.ProgramListItem> list) {
            super(activity, 2);
            setData(list);
        }

        int position = 0;


        @Override
        protected View bindView(View convertView, int position, Object data, ViewGroup container) {
            final ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem) data;
            ProgramItemHolder holder;
            if (convertView == null) {
                holder = new ProgramItemHolder();
                convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.grid_item_recommend, container, false);
                holder.image = (RatioImageView) convertView.findViewById(R.id.img);
                holder.sourceText = (TextView) convertView.findViewById(R.id.program_source);
                holder.vipText = (TextView) convertView.findViewById(R.id.vip_text);
                holder.posterText = (TextView) convertView.findViewById(R.id.textview_poster);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.iconText = (TextView) convertView.findViewById(R.id.icon);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                holder.iconText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.iconText.setTextColor(DrunkenYiXingFragment.this.getResources().getColor(AppConfig.themeColorRes));
                holder.subjectFlag = (ImageView) convertView.findViewById(R.id.subject_flag);
                holder.playbackCorner =(ImageView)convertView.findViewById(R.id.playback_corner);
                convertView.setTag(holder);
            } else {
                holder = (ProgramItemHolder) convertView.getTag();
            }


            // An is_purchased value of 0 shows the VIP label and never the playback corner.
            // Otherwise the corner appears for items flagged for lookback and for type 4 items.
            if (item.getIs_purchased() == 0) {
                holder.vipText.setVisibility(View.VISIBLE);
                holder.playbackCorner.setVisibility(View.GONE);
            } else {
                holder.vipText.setVisibility(View.GONE);
                if(item.isAddLookbackCorner() || item.getType() == 4){
                    holder.playbackCorner.setVisibility(View.VISIBLE);
                }else {
                    holder.playbackCorner.setVisibility(View.GONE);
                }
            }

            // Type 1 items use the realtime poster URL and all others use the regular poster URL.
            // When there is no URL, no image load starts for this bind.
            if (item.getType() == 1){
                if(item.getPoster_list() != null && !TextUtils.isEmpty(item.getPoster_list().getRealtimePostUrl())) {
                    Glide.with(DrunkenYiXingFragment.this.getContext()).load(item.getPoster_list().getRealtimePostUrl())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(holder.image);

                }
            }else {
                if(item.getPoster_list() != null && item.getPoster_list().getPostUrl() != null) {
                Glide.with(DrunkenYiXingFragment.this.getContext()).load(item.getPoster_list().getPostUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.image);

                }
            }

            holder.sourceText.setVisibility(View.VISIBLE);
            IconMapper.getInstance().setIcon(holder.sourceText, item.getSource());
            // Even positions get 10dp on the left and 5dp on the right, and odd positions the
            // mirror. Two neighbouring cells therefore leave 10dp between them, matching the outer
            // margins.
            if (position % 2 == 0) {
                convertView.setPadding((int) AppConfig.dpToPx(10F), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(5), (int) AppConfig.dpToPx(4));
            } else {
                convertView.setPadding((int) AppConfig.dpToPx(5F), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(4));
            }
            holder.nameText.setText(item.getName());
            if(item.getType() == 4){
                holder.posterText.setText(String.format(DrunkenYiXingFragment.this.getResources().getString(R.string.update_to_latest), item.getShowCurrent_idx()));
                holder.posterText.setVisibility(View.VISIBLE);
            }
            if (item.getType() == 2) {
                if(!TextUtils.isEmpty(formatSubtitle(item))) {
                    holder.posterText.setText(formatSubtitle(item));
                    holder.posterText.setVisibility(View.VISIBLE);
                }else {
                    holder.posterText.setVisibility(View.GONE);
                }


                if(item.getSeries_total() > 1 && !TextUtils.isEmpty(item.getCurrent_idx())){

                }else {
                    // style the parts before and after the decimal point differently
                    final TextView textView = holder.posterText;
                    int i;
                    String s = textView.getText().toString();
                    // Example: the text "8.5" gets text_style_1 on "8" and text_style_2 on ".5".
                    // Text without a dot keeps its plain style.
                    if ((i = s.indexOf('.')) != -1) {
                        SpannableString spanString = new SpannableString(s);
                        spanString.setSpan(new TextAppearanceSpan(DrunkenYiXingFragment.this.getActivity(), R.style.text_style_1), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanString.setSpan(new TextAppearanceSpan(DrunkenYiXingFragment.this.getActivity(), R.style.text_style_2), i, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(spanString, TextView.BufferType.SPANNABLE);
                    }
                }

            }

            if(item.getType() == 21){
                holder.subjectFlag.setVisibility(View.VISIBLE);
                holder.posterText.setVisibility(View.GONE);
            }else {
                holder.subjectFlag.setVisibility(View.GONE);
            }

            // Whatever the type branches above chose, the poster and source texts end up hidden,
            // and the icon and the play count are shown.
            holder.posterText.setVisibility(View.GONE);
            holder.sourceText.setVisibility(View.GONE);
            holder.iconText.setVisibility(View.VISIBLE);
            IconFont.applyToView(holder.iconText);
            // Shows the play count followed by a suffix, so 120 becomes "120次".
            holder.titleText.setText(item.getShowTimes() + "次");
            holder.titleText.setVisibility(View.VISIBLE);

            holder.item = item;

            // Types not matched below do nothing when tapped.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getType() == 1) {
                        Intent intent = new Intent(DrunkenYiXingFragment.this.getActivity(), VideoView_TV.class);
                        intent.putExtra("channelid", item.getId());
                        intent.putExtra("type", 1);
                        intent.putExtra("action_param", 13L);
                        intent.putExtra("label", "");
                        DrunkenYiXingFragment.this.startActivity(intent);
                    } else if (item.getType() == 2) {
                        Intent intent = new Intent(DrunkenYiXingFragment.this.getActivity(), VideoView_Movie.class);
                        intent.putExtra("type", 98);
                        intent.putExtra("series_id", item.getSeries_id());
                        // Calls equals on the series id, so type 2 items need a non-null series
                        // id. The vodid extra is added only when the item is an episode distinct
                        // from its series.
                        if (!item.getSeries_id().equals(item.getId())) {
                            intent.putExtra("vodid", item.getId());
                        }
                        intent.putExtra("action_param", 13L);
                        intent.putExtra("label", childTypeId + "");
                        DrunkenYiXingFragment.this.startActivity(intent);
                    } else if (item.getType() == 4) {
                        Intent intent = new Intent(DrunkenYiXingFragment.this.getActivity(), VideoView_Movie.class);
                        intent.putExtra("series_id", item.getSeries_id());
                        intent.putExtra("type", 3);
                        intent.putExtra("label", childTypeId + "");
                        intent.putExtra("action_param", 13L);
                        DrunkenYiXingFragment.this.startActivity(intent);
                    } else if (item.getType() == 7) {
                        DrunkenYiXingFragment.this.showAlertMessage("专辑正在开发中，请在后续版本中体验");
                    }else if (item.getType() == 8) {
                        Intent intent = new Intent(DrunkenYiXingFragment.this.getActivity(), ReadNewsActivity.class);
                        intent.putExtra("news_id", item.getId());
                        DrunkenYiXingFragment.this.startActivity(intent);
                    } else if (item.getType() == 9) {
                        Intent intent = new Intent(DrunkenYiXingFragment.this.getActivity(), MonitorPlayActivity.class);
                        intent.putExtra("channelid", item.getId());
                        DrunkenYiXingFragment.this.startActivity(intent);
                    } else if (item.getType() == 21) {
                        Intent intent = new Intent(DrunkenYiXingFragment.this.getActivity(), SubjectInfoActivity.class);
                        intent.putExtra("id", item.getId());
                        DrunkenYiXingFragment.this.startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        private final class ProgramItemHolder {
            RatioImageView image;
            TextView sourceText;
            TextView posterText;
            TextView vipText;
            TextView nameText;
            TextView titleText;
            TextView iconText;
            ProgressBar progressBar;

            ProgramListObject.ProgramListItem item;
            ImageView subjectFlag;
            ImageView playbackCorner;
        }

        /**
         * Checks run in order. Type 21 gives empty text. A single-episode type 2 item whose
         * content type matches the typeTwo child gives the score divided by 10, so a score of 85
         * gives "8.5". Multi-episode items with a current index, or any case where either label
         * lookup is null, get episode or event text. Because && binds tighter than ||, the final
         * else is reached only when both lookups are non-null, which is what lets it dereference
         * them.
         */
        private String formatSubtitle(ProgramListObject.ProgramListItem programListItem){
            String subTitle ;

            if( programListItem.getType() == 21){
                subTitle = "";
            }else if(programListItem.getSeries_total() == 1 && programListItem.getType() == 2 && MobileApplication.getChildByLabel(AppConfig.typeTwo) != null && programListItem.getContent_type() == MobileApplication.getChildByLabel(AppConfig.typeTwo).getContentType() ){
                subTitle = programListItem.getScore()/10.F + "";
            }
            else  if (programListItem.getSeries_total() > 1 && ! TextUtils.isEmpty(programListItem.getCurrent_idx()) || (MobileApplication.getChildByLabel(AppConfig.typeTwo) == null || MobileApplication.getChildByLabel(AppConfig.typeThree) == null)) {
                Log.i(TAG, "currentElement.getShowEvent_idx():" + programListItem.getShowEvent_idx());
                // Compares the total as a string with the current index. For example, a total of
                // 30 and current "30" selects the total_series text, while "12" selects
                // update_to_latest. In both cases an event index of 8 or more characters is shown
                // as a date instead.
                if ((programListItem.getSeries_total() + "").equals(programListItem.getCurrent_idx())) {
                    if (programListItem.getShowEvent_idx() != null && programListItem.getShowEvent_idx().length() >= 8) {
                        subTitle =  formatEventDate(programListItem.getShowEvent_idx()) + "期";
                    } else {
                        subTitle =  String.format(DrunkenYiXingFragment.this.getResources().getString(R.string.total_series), programListItem.getShowCurrent_idx());
                    }

                } else {
                    if (programListItem.getShowEvent_idx() != null && programListItem.getShowEvent_idx().length() >= 8) {
                        subTitle =  formatEventDate(programListItem.getShowEvent_idx()) + "期";
                    } else {
                        subTitle = String.format(DrunkenYiXingFragment.this.getResources().getString(R.string.update_to_latest), programListItem.getShowCurrent_idx());
                    }
                }
            }else {
                // The score is shown only when the content type equals both children's content
                // types. Otherwise the duration is formatted, and values below 3600 use the
                // shorter within-hour format.
                if(programListItem.getContent_type() == MobileApplication.getChildByLabel(AppConfig.typeTwo).getContentType()
                        && programListItem.getContent_type() == MobileApplication.getChildByLabel(AppConfig.typeThree).getContentType() ){
                    subTitle = programListItem.getScore()/10.F + "";
                }else  if (programListItem.getDuration() < 3600) {
                    subTitle = TimeUtil.formatTimeWithinHour(programListItem.getDuration());
                } else {
                    subTitle = TimeUtil.formatHoursMinutesSeconds(programListItem.getDuration());
                }
            }
            return subTitle;
        }


        /**
         * Callers pass at least 8 characters. Longer values are parsed as yyyy-MM-dd and exactly 8
         * as yyyyMMdd. A date in the current year returns as MM-dd, a date in another year returns
         * the input unchanged, and a parse failure returns today's MM-dd.
         */
        private String formatEventDate(String event) {
            new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sf;
            if (event.length() > 8) {
                sf = new SimpleDateFormat("yyyy-MM-dd");
            } else {
                sf = new SimpleDateFormat("yyyyMMdd");
            }
            SimpleDateFormat formatterTomorrow = new SimpleDateFormat("MM-dd");
            // Computed before parsing, so the catch block has a fallback ready to return.
            String text = formatterTomorrow.format(new Date());
            try {
                Date now = new Date();

                Date date = sf.parse(event);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);

                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(date);

                boolean isSameYear = (calendar.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR));
                if (isSameYear) {
                    return formatterTomorrow.format(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "formatEvent_idx exception" + e.getMessage());
                return text;
            }
            return event;
        }


    }

    /**
     * Backs the header grid of child categories. It highlights the cell whose id equals
     * childTypeId, and tapping another cell switches the category and reloads from page 1.
     */
    final class TypeChildAdapter extends BaseAdapter {

        private List<TypeListObject.TypeChildren> children;

        public TypeChildAdapter(List<TypeListObject.TypeChildren> children) {
            this.children = children;
        }

        @Override
        public int getCount() {
            // A null child list shows an empty grid instead of failing.
            return children == null ? 0 : children.size();
        }

        @Override
        public Object getItem(int position) {
            return getChild(position);
        }

        private TypeListObject.TypeChildren getChild(int position) {
            return children == null ? null : children.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        final class TypeItemHolder {
            TextView columnName;
            View wrapLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeItemHolder holder;
            if (convertView == null) {
                holder = new TypeItemHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_drunken_yixing, parent, false);
                holder.columnName = (TextView) convertView.findViewById(R.id.column_name);
                holder.wrapLayout = convertView.findViewById(R.id.wrap_layout);
                convertView.setTag(holder);
            } else {
                holder = (TypeItemHolder) convertView.getTag();
            }
            final TypeListObject.TypeChildren child = getChild(position);
            holder.columnName.setText(child.getName());

            // Only the cell matching childTypeId gets white text on the selected background.
            // Recycled cells are re-styled on every bind, so a stale highlight cannot remain.
            if (childTypeId == child.getId()) {
                holder.columnName.setTextColor(getResources().getColor(R.color.white));
                holder.wrapLayout.setBackground(getResources().getDrawable(R.drawable.shape_drunken_yixing_selected));
            } else {
                holder.columnName.setTextColor(getResources().getColor(R.color.black));
                holder.wrapLayout.setBackground(getResources().getDrawable(R.drawable.shape_drunken_yixing_unselect));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the already selected child is ignored. Otherwise
                    // notifyDataSetChanged moves the highlight, and the replacing load raises
                    // requestSeq so any pending response for the old child is discarded.
                    if (childTypeId != child.getId()) {
                        childTypeId = child.getId();
                        notifyDataSetChanged();
                        loadPrograms(1, false);
                    }
                }
            });

            return convertView;
        }
    }
}

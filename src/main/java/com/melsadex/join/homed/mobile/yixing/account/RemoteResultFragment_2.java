/*
 * Searches the server for a keyword and shows the hits in tabs, one per content category, for a
 * remote control screen. iniTypeData must run before any search: it builds ALL_RESULT_TYPE and the
 * parallel contentTypes list from the application's category tree, and getType relies on both.
 * getData keeps hits of types 1, 2 and 4, getType groups them into mShowData and fills types1,
 * types2 and the four per-category content types, and MyAdapter reads all of these to lay out each
 * row. Clicking a row either calls sendMessage directly or first loads series info in
 * showPopWindow.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.SearchListObject.SearchProgItem;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.SearchDataPopWindow;
import com.melsadex.join.homed.mobile.yixing.action.UserActionPoster;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.message.SendMessage;
import com.melsadex.join.homed.mobile.yixing.remote.RemoteControlActivity;
import com.melsadex.join.homed.mobile.yixing.utils.APIManager;
import com.melsadex.join.homed.mobile.yixing.utils.IconUtils;
import com.melsadex.join.homed.mobile.yixing.utils.ToastUtils;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;
import com.melsadex.join.homed.mobile.yixing.widget.BaseLineTextView;
import com.melsadex.join.homed.mobile.yixing.widget.MyHomeExpandGridView;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built through create(), which stores the keyword and a mode in the arguments. The mode is only
 * handed back to RemoteControlActivity.showFragment when the user leaves this screen.
 */
public class RemoteResultFragment_2 extends BaseFragment{

    String TAG = getClass().getSimpleName();

    EditText input;

    String keyword;
    int mode;

    TextView cancel;
    TextView icon_search;
    TextView icon_voice;

    ListView mListView;
    ListView search_listview ;
    MyAdapter mAdapter;

    ImageView nodata;

    LinearLayout layout; //menu父布局
    LinearLayout conditionLayout;  //筛选条件的布局

    /**
     * Index of the selected tab in mShowData. It also serves as that tab's view id, because
     * initTypeUI gives each tab the id of its own index. It starts at 0, the all-results tab, and
     * survives later searches unless it falls out of range.
     */
    int TYPEID = 0;
    GifView gifView; //加载提示动画
    boolean isJump = false;

    /**
     * Parallel to ALL_RESULT_TYPE: position i holds the content type of entry i. indexOf therefore
     * maps an item's content type to its category index. Position 0 holds -100 for the all-results
     * entry.
     */
    private ArrayList<Integer> contentTypes = new ArrayList<Integer>();

    /**
     * Content types of non-empty categories whose name appears in filters. Their rows use
     * list_item_search_result, a 160x200 poster and the detailed year, country, director and actor
     * text. getType adds entries on each call and nothing here removes them.
     */
    private ArrayList<Integer> types1 = new ArrayList<Integer>();
    /**
     * Content types of the other non-empty categories. They are filled alongside types1, but no
     * shown code reads them.
     */
    private ArrayList<Integer> types2 = new ArrayList<Integer>();

    /**
     * One SearchResult per category, with the all-results entry at index 0. It stays null until
     * iniTypeData finds a category tree with children.
     */
    private ArrayList<SearchResult> ALL_RESULT_TYPE = null;
    /**
     * Tabs currently shown. Index 0 is the all-results entry holding every kept hit, followed by
     * each category that has at least one hit, in category order.
     */
    List<SearchResult> mShowData = new ArrayList<SearchResult>();
    
    /**
     * Category names compared in getType. A category whose name is listed here puts its content
     * type into types1 and so gets the poster-style row layout.
     */
    private ArrayList<String> filters = new ArrayList<String>() {
        {
                add("\u7535\u89c6\ufffd?");
                add("综艺");
                add("电影");
        }
    };

    /**
     * Placeholder values that stay in place until getType meets a category with the matching name.
     * getView compares each item's content type with these four fields to pick the channel,
     * series, entertainment or movie branch.
     */
    private int channel_content_type = -1000;

    private int series_content_type = -1001;

    private int entertainment_content_type = -1002;

    private int movie_content_type = -1003;


    /**
     * Keeping keyword and mode in the argument Bundle lets the framework restore them when it
     * recreates the fragment.
     */
    public static RemoteResultFragment_2 create(String keyword, int mode) {
        RemoteResultFragment_2 fragemnt = new RemoteResultFragment_2();
        Bundle bundle = new Bundle();

        bundle.putString("keyword", keyword);
        bundle.putInt("mode", mode);

        fragemnt.setArguments(bundle);

        return fragemnt;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_remote_control_result2, container,
                false);

        // Reads back the values stored by create(). The defaults are null and 0.
        keyword = getArguments().getString("keyword", null);
        mode = getArguments().getInt("mode", 0);

        // iniTypeData runs here, before onResume triggers the first search, so ALL_RESULT_TYPE and
        // contentTypes are ready when getType needs them.
        iniTypeData();
        initUI(view);
        mListView = (ListView) view.findViewById(R.id.myListView);
        search_listview = (ListView)view.findViewById(R.id.search_listview);
        layout = (LinearLayout) view.findViewById(R.id.horozontal_layout);

        // Both lists stay hidden and the loading animation stays visible until a response arrives
        // and getType or the no-data branch changes them.
        mListView.setVisibility(View.GONE);
        search_listview.setVisibility(View.GONE);

        gifView = (GifView) view.findViewById(R.id.loadingview);
        gifView.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Wires the search bar. Clearing the text, tapping the clear icon and tapping cancel all
     * return to the fragment chosen by mode. Enter starts a new search.
     */
    private void initUI(View v) {
        nodata = (ImageView) v.findViewById(R.id.nodata);
        nodata.setVisibility(View.GONE);

        icon_voice = (TextView) v.findViewById(R.id.icon_voice);
        // icon_voice shows the clear glyph. iconListener treats it the same as cancel.
        icon_voice.setText(getResources().getString(R.string.icon_clear));
        Icon.applyTypeface(icon_voice);
        icon_voice.setOnClickListener(iconListener);
        icon_search = (TextView) v.findViewById(R.id.icon_search);
        Icon.applyTypeface(icon_search);
        cancel = (TextView) v.findViewById(R.id.cancel);
        cancel.setOnClickListener(iconListener);

        input = (EditText) v.findViewById(R.id.text_input);
        input.setText(keyword);
        // Puts the caret after the prefilled keyword.
        input.setSelection(keyword.length());
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field leaves this screen instead of searching for an empty string.
                if (s.toString().length() == 0) {
                    ((RemoteControlActivity) getActivity()).showFragment(mode);
                }

            }


        });

        input.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed even when the field is empty. Only non-empty text starts a
                // search, which resets the screen to its loading state. Only the typed text is
                // sent: the keyword field keeps the argument value, which onResume and
                // getColorName go on using.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!TextUtils.isEmpty(input.getText())) {
                        getData(input.getText().toString());
                        gifView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        search_listview.setVisibility(View.GONE);
                        nodata.setVisibility(View.GONE);
                    }
                    return true;
                }

                return false;
            }
        });

    }

    OnClickListener iconListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.icon_voice:
            case R.id.cancel:
                ((RemoteControlActivity) getActivity()).showFragment(mode);
                break;
            default:
                break;
            }

        }
    };

    /**
     * Tab click handler. A tab's view id is its index in mShowData, so the id selects the list
     * directly. For example, with TYPEID 0, tapping the tab with id 2 repaints tab 0 in the plain
     * colors, paints tab 2 in the theme color and loads mShowData.get(2).getLists() into the
     * shared adapter. Tapping the already selected tab does nothing.
     */
    OnClickListener listener = new OnClickListener() { //listView的type和menu联系起来

        @Override
        @SuppressLint("ResourceAsColor")
        public void onClick(View v) {
            int id = v.getId();
            if (TYPEID >= 0 && layout != null && id != TYPEID) {
                BaseLineTextView n = (BaseLineTextView) layout.findViewById(TYPEID);
                n.setColor(R.color.black, R.color.white);
                BaseLineTextView m = (BaseLineTextView) layout.findViewById(id);
                m.setColor(MobileConfig.currentThemeColorId, MobileConfig.currentThemeColorId);
                TYPEID = id;
                if (mAdapter == null) {
                    mAdapter = new MyAdapter(getActivity(), new ArrayList<SearchListObject.SearchProgItem>());
                }
                mAdapter.setItems(mShowData.get(TYPEID).getLists());
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Rebuilds the tab strip from scratch: one BaseLineTextView per entry of list, with the
     * entry's index as its id and listener as its click handler. Only the tab at TYPEID gets the
     * theme color.
     */
    @SuppressLint("ResourceAsColor")
    public void initTypeUI(View v, List<SearchResult> list) {
        layout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            BaseLineTextView n = new BaseLineTextView(getActivity(), list.get(i).getName());
            if (i == TYPEID) {
                n.setColor(MobileConfig.currentThemeColorId, MobileConfig.currentThemeColorId);
            } else {
                n.setColor(R.color.black, R.color.white);
            }
            n.setId(i);
            n.setOnClickListener(listener);

            layout.addView(n);

        }

    }

    /**
     * Repeats the search for the argument keyword every time the fragment resumes, and each time
     * the request uses CallbackType.ForceUpdate.
     */
    @Override
    public void onResume() {
        super.onResume();
        getData(keyword);
    }

    /**
     * A null or empty keyword sends no request, so the loading animation set up earlier stays on
     * screen.
     */
    public void getData(String keyword) {
        System.err.println("----------keyword:" + keyword);
        if (!TextUtils.isEmpty(keyword)) {
            String url = MobileConfig.SERVER_SLAVE + "search/" + "search_by_keyword";
            // CJK text is sent as typed with matchingtype 2. Any other text is lowercased and sent
            // with matchingtype 1. For example, "ABC" is sent as "abc" with matchingtype 1.
            boolean isCJK = Utils.isCJK(keyword);
            RequestParams params = new RequestParams();
            params.put("label", "0");
            params.put("accesstoken", MobileConfig.access_token);
            params.put("keyword", isCJK ? keyword : keyword.toLowerCase());
            // Asks for a single page of up to 200 hits. Every kept hit comes from this one page.
            params.put("pageidx", "1");
            params.put("pagenum", "200");
            params.put("matchingtype", isCJK ? "2" : "1");
            // The poster sizes requested here include 160x200 and 246x138, the two sizes getView
            // later asks getFitPostUrl for.
            params.put("sdsize", "246x138");
            params.put("hdsize", "246x138");
            params.put("vodsize", "246x138|160x200");
            params.put("appsize", "246x138");
            params.put("chnlsize", "90x90|246x138");
            params.put("musicsize", "246x138");
            params.put("livesize", "246x138");

            JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
                    new StringResponseListener() {

                        @Override
                        public void onResponse(final String content) {

                            // A null response changes nothing, and the loading animation stays
                            // visible.
                            if (content != null) {
                                Gson gson = new GsonBuilder().create();
                                SearchListObject response = gson.fromJson(content, SearchListObject.class);

                                // 只运用直播和回看和点播的数据
                                List<SearchProgItem> searchList = new ArrayList<SearchProgItem>();
                                if (response != null && response.getList() != null && response.getList().size() > 0) {
                                    // Only types 1, 2 and 4 are kept, and these are exactly the
                                    // types MyViewHolder.onClick turns into a play message or a
                                    // series popup.
                                    for (SearchProgItem item : response.getList()) { // 目前只取Type为1，2，4的
                                        int type = item.getType();
                                        if (type == 1 || type == 2 || type == 4) {
                                            searchList.add(item);
                                        }
                                    }
                                }

                                // The loading animation is hidden before either the no-data image
                                // or the result tabs appear.
                                gifView.setHide();

                                // When no hit survives the filter, the search is reported through
                                // UserActionPoster with the keyword and "0", and the no-data image
                                // is shown. The lists stay hidden.
                                if (searchList.size() <= 0) {
                                    UserActionPoster.getInstance(getActivity()).postSearchAction(keyword, "0", "");
                                    nodata.setVisibility(View.VISIBLE);
                                } else {
                                    getType(searchList);
                                }

                            }
                        }
                    });
        }
    }

    /**
     * Groups the kept hits by category and shows the result. Entry 0 of mShowData is built fresh
     * from the whole list. The loop over ALL_RESULT_TYPE then appends only categories with hits.
     * The all-results entry of ALL_RESULT_TYPE is not appended twice, because its count stays 0
     * unless some item carries content type -100.
     */
    public void getType(List<SearchProgItem> list) {
        mShowData.clear(); //先初始化
        mShowData.add(new SearchResult(ALL_RESULT_TYPE.get(0).name, ALL_RESULT_TYPE.get(0).content_type, list.size(),
                list));

        // Counts and item lists are reset in place, so hits from the previous search do not leak
        // into this one.
        for (SearchResult item : ALL_RESULT_TYPE) {
            item.count = 0;
            item.lists.clear();
        }
        // Entry 0 gets the caller's list object itself, not a copy.
        ALL_RESULT_TYPE.get(0).setLists(list);
        for (int i = 0; i < list.size(); i++) {
            SearchProgItem item = list.get(i);
            // For example, with contentTypes [-100, 5, 7], an item of content type 7 gives order 2
            // and is added to ALL_RESULT_TYPE entry 2. An item whose content type matches no
            // category gives -1 and appears only in the all-results tab.
            int order = contentTypes.indexOf(item.getContent_type());
            if (-1 != order) { // 避免contains方法判断类型定位为-1的情况
                ALL_RESULT_TYPE.get(order).countPlus();
                ALL_RESULT_TYPE.get(order).lists.add(item);
            }
        }
        for (SearchResult data : ALL_RESULT_TYPE) {
            // Categories without hits are skipped, so a tab's index can name a different category
            // from one search to the next.
            if (data.count > 0) { //只运用现有的数据
                mShowData.add(data);
                String name = data.getName();
                System.err.println("-----------aaa name size:" + name + "  " + data.getContent_type() + "  " + data.count);
                //判断是否在列表中
                if (filters.contains(name)) { //点播根据不同数据类型显示不同的UI，不属于filter的是相同数据类型的UI
                    types1.add(data.getContent_type()); //不同数据类型的存储
                } else {
                    types2.add(data.getContent_type()); //不同数据类型的存储
                }

                // Records which content type belongs to each named category. getView relies on
                // these values to choose its branch for a row.
                if (name.equals("频道")) {
                    channel_content_type = data.getContent_type();
                } else if (name.equals("电影")) {
                    movie_content_type = data.getContent_type();
                } else if (name.equals("\u7535\u89c6\ufffd?")) {
                    series_content_type = data.getContent_type();
                } else if (name.equals("综艺")) {
                    entertainment_content_type = data.getContent_type();
                }
            }
        }

        if (mShowData != null && mShowData.size() > 0) {
            // For example, if TYPEID is 3 but only 2 tabs exist after this search, selection falls
            // back to the all-results tab 0.
            if (TYPEID >= mShowData.size()) {
                TYPEID = 0;
            }
            initTypeUI(layout, mShowData); //进行数据渲染

            System.err.println("----------aaa TYPEID list.size():" + TYPEID + "  " + mShowData.get(TYPEID).getLists().size());
            // One adapter instance is created on first use and reused, and only its items are
            // replaced.
            if (mAdapter == null) {
                mAdapter = new MyAdapter(getActivity(), new ArrayList<SearchListObject.SearchProgItem>());
            }
            mAdapter.setItems(mShowData.get(TYPEID).getLists());

            mListView.setAdapter(mAdapter);
            mListView.setVisibility(View.VISIBLE);
            search_listview.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            System.err.println("---------------aaa over");
        }
    }

    /**
     * Row adapter for the result list. getView inflates a new row on every call and ignores
     * convertView, so each row's holder, click wiring and series request are created afresh.
     */
    private class MyAdapter extends ArrayAdapter<SearchListObject.SearchProgItem> {

        public MyAdapter(Context context, List<SearchListObject.SearchProgItem> objects) {
            super(context, 0, objects);

        }

        /**
         * clear followed by addAll copies the given items into the adapter's own list, and
         * notifyDataSetChanged then redraws the list.
         */
        public void setItems(List<SearchListObject.SearchProgItem> list) {
            clear();
            addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            final SearchListObject.SearchProgItem item = getItem(position); // 得到每一条item的实体

            final MyViewHolder holder = new MyViewHolder();
            View view = null;

            System.err.println("------------aaa name isContains:"+item.getName()+"  "+types1.contains(item.getContent_type()));
            // The row layout depends on whether the item's content type is in types1.
            if (types1.contains(item.getContent_type())) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_search_result, parent, false);
            } else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_search_result2, parent, false);
            }

            holder.series_id = item.getSeries_id();
            System.err.println("------------aaa series_id:"+item.getSeries_id());

            holder.top_space = (View) view.findViewById(R.id.top_space);
            holder.image_layout = (RelativeLayout) view.findViewById(R.id.image_layout);
            holder.hot_img = (ImageView) view.findViewById(R.id.hot_img);
            holder.poster = (ImageView) view.findViewById(R.id.poster);

            holder.right_layout = (RelativeLayout) view.findViewById(R.id.right_layout);
            holder.series_info = (TextView) view.findViewById(R.id.series_info);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.desc = (TextView) view.findViewById(R.id.desc);
            holder.director = (TextView) view.findViewById(R.id.director);
            holder.actor = (TextView) view.findViewById(R.id.actor);

            holder.source = (TextView) view.findViewById(R.id.source);
            holder.source_left = (TextView) view.findViewById(R.id.source_left);
            holder.source_right = (TextView) view.findViewById(R.id.source_right);

            holder.icon_download = (TextView) view.findViewById(R.id.icon_download);
            holder.icon_broadcast = (TextView) view.findViewById(R.id.icon_broadcast);

            holder.broadcast_layout = (LinearLayout) view.findViewById(R.id.broadcast_layout);
            LinearLayout download_layout = (LinearLayout) view.findViewById(R.id.download_layout);
            // One of the two row layouts may not contain download_layout. When it is present it is
            // always hidden.
            if (download_layout != null) {
                download_layout.setVisibility(View.GONE);
            }

            holder.series_gridView = (MyHomeExpandGridView) view.findViewById(R.id.series_gridView);
            holder.series_list = (LinearLayout) view.findViewById(R.id.series_list);
            holder.series_1 = (TextView) view.findViewById(R.id.series_1);
            holder.series_2 = (TextView) view.findViewById(R.id.series_2);
            holder.series_more = (TextView) view.findViewById(R.id.series_more);

            holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);

            view.setTag(holder);

            // The first row has no top spacer. Every other row shows it.
            if (position == 0) {
                holder.top_space.setVisibility(View.GONE);
            } else {
                holder.top_space.setVisibility(View.VISIBLE);
            }

            // Click wiring is skipped for types 3, 7, 8 and 9 and when the layout has no poster.
            // Type 1 rows are tagged "id type", and types 2 and 4 are tagged "seriesId type".
            // MyViewHolder.onClick splits this tag on the space. broadcast_layout is tagged only
            // for the movie content type.
            if (holder.poster != null && (item.getType() != 8 && item.getType() != 9 && item.getType() != 7
                    && item.getType() != 3)) {

                if (item.getType() != 2 && item.getType() != 4) {
                    holder.poster.setTag(item.getId() + " " + item.getType());
                    holder.right_layout.setTag(item.getId() + " " + item.getType());

                    if (movie_content_type == item.getContent_type()) {
                        holder.broadcast_layout.setTag(item.getId() + " " + item.getType());
                    }

                } else {
                    holder.poster.setTag(item.getSeries_id() + " " + item.getType());
                    holder.right_layout.setTag(item.getSeries_id() + " " + item.getType());

                    if (movie_content_type == item.getContent_type()) {
                        holder.broadcast_layout.setTag(item.getSeries_id() + " " + item.getType());
                    }

                }

                holder.poster.setOnClickListener(holder);
                holder.right_layout.setOnClickListener(holder);
            }

            // Channel rows load the realtime poster. types1 rows use the 160x200 poster and other
            // rows the 246x138 one. An empty URL hides the poster, except in the channel branch,
            // which leaves it as it is.
            if (item.getContent_type() == channel_content_type) { // 频道
                String url = item.getPoster_list().getRealtimePostUrl();
                if (!TextUtils.isEmpty(url)) {
                    SharedImageFetcher.getSharedFetcher(getActivity()).loadImage(url, holder.poster);
                }
            } else if (types1.contains(item.getContent_type())) {
                String url = "";
                url = item.getPoster_list().getFitPostUrl("160x200");
                if (!TextUtils.isEmpty(url)) {
                    SharedImageFetcher.getSharedFetcher(getActivity()).loadImage(url, holder.poster);
                } else {
                    holder.poster.setVisibility(View.GONE);
                }
            } else {
                String url = "";
                url = item.getPoster_list().getFitPostUrl("246x138");

                if (!TextUtils.isEmpty(url)) {
                    SharedImageFetcher.getSharedFetcher(getActivity()).loadImage(url, holder.poster);
                } else {
                    holder.poster.setVisibility(View.GONE);
                }
            }
            holder.name.setText(getColorName(item.getName()));

            // The description joins year, category name, country and language, skipping empty
            // parts, with the separator literal before every part after the first. emptyFlag
            // prevents a leading separator. The category name comes from the first mShowData entry
            // with the same content type, so the all-results entry (-100) never supplies it.
            if (types1.contains(item.getContent_type())) {
                String desc = "";
                boolean emptyFlag = true;

                if (!TextUtils.isEmpty(item.getYear())) {
                    desc = item.getYear();
                    emptyFlag = false;
                }
                for (SearchResult sr : mShowData) {
                    if (sr.getContent_type() == item.getContent_type()) {
                        desc = desc + (emptyFlag ? sr.getName() : "\ufffd?" + sr.getName());
                        emptyFlag = false;
                        break;
                    }

                }
                if (!TextUtils.isEmpty(item.getCountry())) {
                    desc = desc + (emptyFlag ? item.getCountry() : "\ufffd?" + item.getCountry());
                    emptyFlag = false;
                }
                if (!TextUtils.isEmpty(item.getLanguage())) {
                    desc = desc + (emptyFlag ? item.getLanguage() : "\ufffd?" + item.getLanguage());
                }

                holder.desc.setText(desc);

                // Director and actor fall back to a fixed literal when the item has none.
                if (!TextUtils.isEmpty(item.getDirector())) {
                    holder.director.setText("\u5bfc\u6f14\ufffd? " + item.getDirector());
                } else {
                    holder.director.setText("\u5bfc\u6f14\ufffd? \ufffd?");
                }
                if (!TextUtils.isEmpty(item.getActors())) {
                    holder.actor.setText("\u4e3b\u6f14\ufffd? " + item.getActors());
                } else {
                    holder.actor.setText("\u4e3b\u6f14\ufffd? \ufffd?");
                }

                // The source name is mapped to an icon glyph through IconUtils, and the icon
                // typeface is applied so the glyph renders.
                if (!TextUtils.isEmpty(item.getSource())) {
                    holder.source.setText(IconUtils.getInstance().getIcon(item.getSource()));
                    Icon.applyTypeface(holder.source);
                } else {
                    holder.source.setText("\ufffd?");
                }

                Icon.applyTypeface(holder.icon_download);
                Icon.applyTypeface(holder.icon_broadcast);

            } else {
                holder.desc.setText(item.getDesc());
            }
            // Series rows hide the broadcast button and load the episode list asynchronously.
            // setFitLayout then fills this row's holder once the data arrives. Each assignment
            // replaces the callback kept in responseListener.
            if (series_content_type == (item.getContent_type())) {

                holder.broadcast_layout.setVisibility(View.GONE);
                getSeriesInfo(item.getSeries_id(), responseListener = new OnResponseListener() {

                    @Override
                    public void onResponse(SeriesInfoListObject obj) {
                        if (obj!= null && obj.getVideo_list() != null && obj.getVideo_list().size() > 0) {
                            List<SeriesInfoListObject.SeriesInfoListItem> videoList = obj.getVideo_list();
                            setFitLayout(holder, videoList, item.getSeries_id(), item.getType(), obj);
                            
                        }
                    }
                });

            } else if (entertainment_content_type == item.getContent_type()) {

                // Entertainment rows start with the two-row episode list shown and the grid
                // hidden. setFitLayout may swap these once the data arrives.
                holder.series_list.setVisibility(View.VISIBLE);
                holder.broadcast_layout.setVisibility(View.GONE);
                holder.series_gridView.setVisibility(View.GONE);
                getSeriesInfo(item.getSeries_id(), responseListener = new OnResponseListener() {

                    @Override
                    public void onResponse(SeriesInfoListObject obj) {
                        if (obj!= null && obj.getVideo_list() != null && obj.getVideo_list().size() > 0) {
                            List<SeriesInfoListObject.SeriesInfoListItem> videoList = obj.getVideo_list();
                            setFitLayout(holder, videoList, item.getSeries_id(), item.getType(), obj);
                        } else {
                            holder.series_list.setVisibility(View.GONE);
                        }
                    }
                });

            } else if (movie_content_type == item.getContent_type()) {
                // Movie rows show the broadcast button. Its tag, set above, holds the id and type
                // that onClick needs.
                holder.broadcast_layout.setVisibility(View.VISIBLE);
                holder.series_gridView.setVisibility(View.GONE);
                holder.series_list.setVisibility(View.GONE);

                holder.broadcast_layout.setOnClickListener(holder);

            } else {
                // Rows outside the four named categories show their source icon on the right.
                if (!TextUtils.isEmpty(item.getSource())) {
                    System.err.println("-----------aaa source:" + item.getSource());
                    holder.source_right.setText(IconUtils.getInstance().getIcon(item.getSource()));
                    Icon.applyTypeface(holder.source_right);
                } else {
                    holder.source_right.setText("\ufffd?");
                }
            }

            // Live rows (type 1) replace the source labels with a progress bar. They also override
            // the description with the first pf_info entry's name, or a fixed text when there is
            // none.
            if (item.getType() == 1) {
                holder.source_left.setVisibility(View.GONE);
                holder.source_right.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(getProgress(item));
                if (item.getPf_info() != null && item.getPf_info().size() > 0) {
                    holder.desc.setText(item.getPf_info().get(0).getName());
                } else {
                    holder.desc.setText("暂无节目信息");
                }
            }

            // Type 2 rows show getShowDes, and type 4 rows show the update_to_latest text.
            if (item.getType() == 2) {
                holder.series_info.setText(getShowDes(item));
                holder.series_info.setVisibility(View.VISIBLE);

            }
            if (item.getType() == 4) {
                holder.series_info.setText(String.format(getResources().getString(R.string.update_to_latest), item.getShowCurrent_idx()));
                holder.series_info.setVisibility(View.VISIBLE);

            }
            if (item.getType() == 9) { // 监控
                holder.source_left.setVisibility(View.GONE);
                holder.source_right.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * 处理不同的剧集数据
         */
        protected void setFitLayout(MyViewHolder holder, List<SeriesInfoListItem> videoList, String series_id, int type, SeriesInfoListObject obj) {
            // An index of eight characters is treated as the date form (see the existing comment).
            // The first two episodes appear as text rows tagged "seriesId videoId type", and
            // "more", tagged "seriesId type", appears only when there are three or more. A shorter
            // index switches to the numbered grid. A longer one changes nothing.
            if((videoList!=null) || videoList.size()!= 0){
                if (videoList.get(0).getSeries_idx().length() == 8) {
                    // 日期形式
                    holder.series_1.setText(videoList.get(0).getShowEvent_idx() + " " + videoList.get(0).getVideo_name());
                    holder.series_1.setVisibility(View.VISIBLE);
                    holder.series_1.setTag(series_id + " " + videoList.get(0).getVideo_id() + " " + type);
                    holder.series_1.setOnClickListener(holder);

                    if (videoList.size() >= 2) {
                        holder.series_2.setText(videoList.get(1).getShowEvent_idx() + " " + videoList.get(1).getVideo_name());
                        holder.series_2.setVisibility(View.VISIBLE);
                        holder.series_2.setTag(series_id + " " + videoList.get(1).getVideo_id() + " " + type);
                        holder.series_2.setOnClickListener(holder);
                    } else {
                        holder.series_2.setVisibility(View.GONE);
                    }
                    if (videoList.size() >= 3) {
                        holder.series_more.setVisibility(View.VISIBLE);
                        holder.series_more.setTag(series_id + " " + type);
                        holder.series_more.setOnClickListener(holder);
                    } else {
                        holder.series_more.setVisibility(View.GONE);
                    }

                } else if (videoList.get(0).getSeries_idx().length() < 8) {

                    holder.series_gridView.setVisibility(View.VISIBLE);
                    holder.series_list.setVisibility(View.GONE);

                    // Long lists are cut to ten cells: the first four episodes, one null
                    // placeholder and the last five. For example, 30 episodes give cells for items
                    // 0–3, a placeholder and items 25–29. Only here is obj passed on, so the
                    // placeholder can open a popup with the full list.
                    if (videoList.size() > 10) {
                        List<SeriesInfoListItem> tempList = new ArrayList<SeriesInfoListItem>();
                        tempList.addAll(videoList.subList(0, 4));
                        tempList.add(null);
                        tempList.addAll(videoList.subList(videoList.size() - 5, videoList.size()));
                        holder.series_gridView.setAdapter(new MyGridViewAdapter(getActivity(), tempList,
                                series_id, type, obj));
                    } else {
                        holder.series_gridView.setAdapter(new MyGridViewAdapter(getActivity(), videoList,
                                series_id, type, null));
                    }
                }
            }
        }

        /**
         * 关键词高亮显示
         */
        private CharSequence getColorName(String name) {
            // Builds an HTML string that paints keyword matches orange and everything else black,
            // then converts it with Html.fromHtml. The keyword field is used here, not the text
            // typed later.
            String c = "";
            if (!TextUtils.isEmpty(keyword)) {
                // The keyword is matched window by window. A hit is written in orange and skips
                // the rest of the window. A miss writes one character in black. When i reaches or
                // passes the last window start, the remaining tail is written in black and the loop
                // stops.
                // Example with keyword "ab" and name "xaby": i=0 writes "x" black. i=1 matches
                // "ab" and i becomes 2, which equals 4-2, so "y" is appended and the loop ends.
                for (int i = 0; i < name.length() - keyword.length() + 1; i++) {
                    String s = name.subSequence(i, keyword.length() + i).toString();

                    // isMatch adds a comparison that ignores case, so a name written in different
                    // case still gets highlighted.
                    if (s.equals(keyword) || isMatch(keyword, s)) {
                        c = c + ("<font  color='#F28300'>" + s.toString() + "</font>");
                        i = i + keyword.length() - 1;
                    } else {
                        c = c + ("<font  color='#000000'>" + name.substring(i, i + 1) + "</font>");
                    }

                    if (i >= name.length() - keyword.length()) {
                        c = c + ("<font  color='#000000'>" + name.substring(i + 1, name.length()) + "</font>");
                        break;
                    }
                }
                // When the name is shorter than the keyword, the loop never runs and the whole
                // name is painted black.
                if (name.length() < keyword.length()) {
                    c = "<font  color='#000000'>" + name + "</font>";
                }

                CharSequence spannedColorFinal = Html.fromHtml(c);

                return spannedColorFinal;
            } else {
                // Without a keyword, the whole name is painted black.
                return Html.fromHtml("<font  color='#000000'>" + name + "</font>");
            }

        }

        public boolean isMatch(String k, String s) {
            // The first comparison upper-cases both strings, so "Ab" and "aB" match.
            if (s.toUpperCase().equals(k.toUpperCase()) || s.toLowerCase().equals(k.toUpperCase())) {
                return true;
            } else {
                return false;
            }

        }

        /**
         * When there is more than one episode and the current index is set, the text reads as
         * complete when the current index equals the total. Otherwise an eight-character index
         * becomes characters 5–6, a dash and the rest, so "12345678" becomes "56-78", and anything
         * else uses update_to_latest. Without episodes, the text is the score divided by ten (85
         * gives "8.5") or the duration.
         */
        public String getShowDes(SearchProgItem currentElement) {
            String s = "";
            if (currentElement.getSeries_total() > 1 && !TextUtils.isEmpty(currentElement.getCurrent_idx())) {
                if (currentElement.getCurrent_idx().equals(currentElement.getSeries_total() + "")) {
                    s = String.format(getResources().getString(R.string.total_series), currentElement.getShowCurrent_idx());
                } else {
                    if (currentElement.getCurrent_idx() != null && currentElement.getCurrent_idx().length() == 8) {
                        s = currentElement.getShowCurrent_idx().substring(4, 6) + "-"
                                + currentElement.getShowCurrent_idx().substring(6);
                    } else {
                        s = String.format(getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx());
                    }
                }

            } else {
                // The score is used only when the content type equals both the VOD label's content
                // type and the series label's content type.
                if (currentElement.getContent_type() == MobileApplication.getTypeChildrenByLabelPosition(MobileConfig.LABEL_VOD)
                        .getProgram_property().getContent_type()
                        && currentElement.getContent_type() == MobileApplication
                                .getTypeChildrenByLabelPosition(MobileConfig.LABEL_SERIES).getProgram_property()
                                .getContent_type()) {
                    s = currentElement.getScore() / 10.0f + "";
                } else {
                    // Durations under 3600 seconds go through getTimeFromSecond, and longer ones
                    // through getHourFromSecond.
                    s = currentElement.getDuration() < 3600 ? TimeHelper.getTimeFromSecond(currentElement.getDuration())
                            : TimeHelper.getHourFromSecond(currentElement.getDuration());
                }
            }

            return s;
        }

        /**
         * Percentage of the first program entry already elapsed. For example, start 1000, end 4600
         * and current time 2800 give 1800 * 100 / 3600 = 50. With no program entries the result is
         * 0.
         */
        public int getProgress(SearchProgItem item) {
            int result = 0;
            if (item.getPf_info() == null || item.getPf_info().size() == 0) {
                result = 0;
            } else {
                long duration = Long.valueOf(item.getPf_info().get(0).getEnd_time())
                        - Long.valueOf(item.getPf_info().get(0).getStart_time());
                result = (int) ((TimeHelper.getUTCtime() - Long.valueOf(item.getPf_info().get(0).getStart_time()))
                        * 100 / duration);
            }

            return result;
        }

        /**
         * Holds one row's views and also handles clicks on its poster, right panel, broadcast
         * button, episode rows and "more". The meaning of each click comes from the
         * space-separated tag that getView or setFitLayout put on the clicked view.
         */
        private class MyViewHolder implements View.OnClickListener {
            private ImageView poster;
            private RelativeLayout image_layout;
            private RelativeLayout right_layout;
            private LinearLayout broadcast_layout;
            private TextView name;
            private TextView desc;
            private TextView director;
            private TextView actor;
            private TextView source;
            private TextView source_left;
            private TextView source_right;
            private TextView series_info;
            private TextView icon_download;
            private TextView icon_broadcast;
            private ImageView hot_img;
            private MyHomeExpandGridView series_gridView;
            private LinearLayout series_list;
            private TextView series_1;
            private TextView series_2;
            private TextView series_more;
            private View top_space;
            private ProgressBar progressBar;
            private String series_id;

            @Override
            public void onClick(View v) {
                // Poster, right panel and broadcast button share one tag format, "id type". Type 1
                // sends a channel message at once, and types 2 and 4 go through showPopWindow with
                // download type 6. Types 7, 8 and 9 and any other type only show a toast.
                switch (v.getId()) {
                case R.id.poster:
                case R.id.right_layout:
                case R.id.broadcast_layout:
                    if (v.getTag() != null) {
                        String s = (String) v.getTag();
                        String id = s.split(" ")[0];
                        String type = s.split(" ")[1];
                        System.err.println("----------liangzhi:" + s);
                        if(type.equals("7")){
                            ToastUtils.toastShow(getActivity(), "\u4e13\u8f91\u6b63\u5728\ufffd?\u53d1\u4e2d\uff0c\u8bf7\u5728\u540e\u7eed\u7248\u672c\u4e2d\u4f53\u9a8c");
                        }else if (type.equals("8")) {
                            ToastUtils.toastShow(getActivity(), "\u56fe\u6587\u4e0d\u652f\ufffd?");
                        } else if (type.equals("9")) {
                            ToastUtils.toastShow(getActivity(), "\u76d1\u63a7\u4e0d\u652f\ufffd?");
                        } else if(type.equals("1")){
                            sendMessage(id, 1);
                        }else if(type.equals("4") ||type.equals("2") ){
                            showPopWindow(id, 6, Integer.valueOf(type));
                        }else{
                            ToastUtils.toastShow(getActivity(), "暂不不支持，type:"+type);
                        }
                    }
                    break;
                // Episode rows carry "seriesId videoId type", and only the video id and type are
                // used to send the message.
                case R.id.series_1:
                case R.id.series_2:
                    if (v.getTag() != null) {
                        String s = (String) v.getTag();
                        String s_id = s.split(" ")[0];
                        String video_id = s.split(" ")[1];
                        String type = s.split(" ")[2];
                        sendMessage(video_id, Integer.valueOf(type));
                    }
                    break;
                // "more" carries "seriesId type" and opens the episode popup with download type 7.
                case R.id.series_more:
                    if (v.getTag() != null) {
                        String s = (String) v.getTag();
                        System.err.println("-------------tag:" + s);
                        String s_id = s.split(" ")[0];
                        int type = Integer.valueOf(s.split(" ")[1]);
                        showPopWindow(s_id, 7, type);
                    }
                    break;
                }
            }
        }

    }

    /**
     * Grid adapter for numbered episodes. A null cell is the placeholder that setFitLayout inserts
     * between the first and last episodes of a cut list.
     */
    private class MyGridViewAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem> {
        private String series_id;
        private int type;
        private SeriesInfoListObject obj;

        public MyGridViewAdapter(Context context, List<SeriesInfoListObject.SeriesInfoListItem> list,
                String series_id, int type, SeriesInfoListObject obj) {
            super(context, 0, list);

            this.series_id = series_id;
            this.type = type;
            this.obj = obj;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell is inflated fresh. The item is stored as the view's tag so the click
            // handler can read it back.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_series_item2, parent, false);

            TextView series_idx = (TextView) view.findViewById(R.id.series_idx);
            final SeriesInfoListObject.SeriesInfoListItem item = getItem(position);
            if (item != null) {
                series_idx.setText(item.getSeries_idx());
            } else {
                series_idx.setText("\ufffd?");
            }

            view.setTag(item);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    SeriesInfoListObject.SeriesInfoListItem item = (SeriesInfoListItem) v.getTag();
                    // A real episode with a video id is sent straight away. The placeholder, or an
                    // episode without an id, opens SearchDataPopWindow over the stored series
                    // data, anchored to the activity's emptyView.
                    if (item != null && !TextUtils.isEmpty(item.getVideo_id())) {
                        sendMessage(item.getVideo_id(), type);
                    } else {
                        SearchDataPopWindow popWindow = new SearchDataPopWindow(getActivity(), obj, 6,
                                new RemoteClickListener() {

                                    @Override
                                    public void onRemoteClick(String video_id) {
                                        sendMessage(video_id, type);
                                    }
                                });
                        System.err.println("---------------null:"+(getActivity().findViewById(R.id.emptyView) == null));
                        popWindow.showAsDropDown(getActivity().findViewById(R.id.emptyView));
                    }

                }
            });

            return view;
        }
    }

    /**
     * Builds a one-element JSON array and hands it to SendMessage with code 10102 and the given
     * type. Type 4 sends the id as eventid, type 1 as channelid, and anything else as videoid. For
     * example, sendMessage("123", 1) sends [{"channelid":"123","offtime":0}].
     */
    public void sendMessage(String id, Integer type) {
        JSONObject paras = new JSONObject();
        try {
            if (type == 4) {
                paras.put("eventid", id);
            } else if (type == 1) {
                paras.put("channelid", id);
            } else {
                paras.put("videoid", id);
            }

            paras.put("offtime", 0);
            JSONArray parameter = new JSONArray();
            parameter.put(paras);
            SendMessage.getInstance(getActivity()).sendPushMessage(10102, type, parameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads up to 300 episodes of a series, then acts on downloadType. Types 4 and 5 fetch the
     * first video's details and show its rate list. Type 6 sends a single episode at once, or
     * otherwise opens a popup in mode 9 for date indexes or mode 6 for shorter ones. Any other
     * type opens the popup with downloadType itself. The shown callers pass only 6 and 7.
     */
    public void showPopWindow(final String id, final int downloadType, final Integer type) {
        APIManager.getInstance().getSeriesInfo(id, 1, 300, new StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    final SeriesInfoListObject obj = gson.fromJson(content, SeriesInfoListObject.class);

                    if (downloadType == 4 || downloadType == 5) {
                    	if (obj != null || obj.getVideo_list().get(0).getVideo_id() != null) {
                            APIManager.getInstance().getVideoInfo(obj.getVideo_list().get(0).getVideo_id(),
                                    new StringResponseListener() {

                                        @Override
                                        public void onResponse(String content) {
                                            if (content != null) {
                                                Gson gson = new GsonBuilder().create();
                                                VideoDetail videoDetail = gson.fromJson(content, VideoDetail.class);
                                                SearchDataPopWindow popWindow = new SearchDataPopWindow(getActivity(),
                                                        videoDetail.getRate_list(), "normal", downloadType, obj, id);
                                                popWindow.showAsDropDown(getActivity().findViewById(R.id.emptyView));

                                            } else {
                                                ToastUtils.toastShow(getActivity(), "获取下载列表失败");
                                            }
                                        }
                                    });

                        }
                    } else if(downloadType == 6){ //精确点播和回看
                        if (type != null) {
                            // With exactly one episode no choice is needed, so it is played
                            // directly.
                            if(obj.getVideo_list().size() == 1){
                                sendMessage(obj.getVideo_list().get(0).getVideo_id(), type);
                            }else {
                                if(obj.getVideo_list().get(0).getSeries_idx().length() == 8){
                                    //日期形式
                                    SearchDataPopWindow popWindow = new SearchDataPopWindow(getActivity(), obj, 9,new RemoteClickListener() {
                                        
                                        @Override
                                        public void onRemoteClick(String video_id) {
                                            sendMessage(video_id, type);
                                        }
                                    });
                                    popWindow.showAsDropDown(getActivity().findViewById(R.id.emptyView));
                                }else if(obj.getVideo_list().get(0).getSeries_idx().length() < 8){
                                    SearchDataPopWindow popWindow = new SearchDataPopWindow(getActivity(), obj, downloadType,new RemoteClickListener() {
                                        
                                        @Override
                                        public void onRemoteClick(String video_id) {
                                            sendMessage(video_id, type);
                                        }
                                    });
                                    popWindow.showAsDropDown(getActivity().findViewById(R.id.emptyView));
                                }
                            }
                        }
                    } else {
                        if (type != null) {
                            System.err.println("--------------------obj.size:"+obj.getVideo_list().size());
                          SearchDataPopWindow popWindow = new SearchDataPopWindow(getActivity(), obj, downloadType,new RemoteClickListener() {
                              
                              @Override
                              public void onRemoteClick(String video_id) {
                                  sendMessage(video_id, type);
                              }
                          });
                          popWindow.showAsDropDown(getActivity().findViewById(R.id.emptyView));
                          System.err.println("点播去吧");
                        }
                    }

                } else {
                    // A null response only shows a failure toast.
                    ToastUtils.toastShow(getActivity(), "获取剧集失败");
                }
            }

        });
    }

    /**
     * Loads up to 500 episodes and calls listener only when the parsed list is non-empty. A null
     * response or an empty list leaves the caller's row as it was.
     */
    public void getSeriesInfo(String series_id, final OnResponseListener listener) {
        APIManager.getInstance().getSeriesInfo(series_id, 1, 500, new StringResponseListener() {

            @Override
            public void onResponse(final String data) {
                if (data != null) { System.out.println("getdata: " + data);
                    Gson gson = new GsonBuilder().create();
                    final SeriesInfoListObject movieSeriresData = gson.fromJson(data, SeriesInfoListObject.class);
                    List<SeriesInfoListObject.SeriesInfoListItem> videoList = movieSeriresData.getVideo_list();
                    if (videoList != null && videoList.size() > 0) {
                        listener.onResponse(movieSeriresData);
                    }
                }
            }

        });
    }
    
    /**
     * 获取剧集回调
     *
     */
    public static interface OnResponseListener {
        /**
         * Receives the parsed episode list, and only when that list has at least one entry.
         */
        void onResponse(SeriesInfoListObject obj);
    }
    /**
     * Holds the last callback created by getView. Each series or entertainment row replaces it.
     */
    private OnResponseListener responseListener;

    public static interface RemoteClickListener {
        /**
         * SearchDataPopWindow reports the chosen episode's video id through this, and every caller
         * here forwards it to sendMessage.
         */
        void onRemoteClick(String video_id);
    }

    /**
     * One tab: category name, content type, hit count and the hits themselves. getType resets
     * count and lists before each grouping, and countPlus is called once per added hit.
     */
    private static class SearchResult {
        public String name;
        public int content_type;
        public int count;
        public List<SearchProgItem> lists;

        public SearchResult(String _name, int _type, int _count, List<SearchProgItem> _list) {
            name = _name;
            content_type = _type;
            count = _count;
            lists = _list;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getContent_type() {
            return content_type;
        }

        public void setContent_type(int content_type) {
            this.content_type = content_type;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<SearchProgItem> getLists() {
            return lists;
        }

        public void setLists(List<SearchProgItem> lists) {
            this.lists = lists;
        }

        public void countPlus() {
            count++;
        }
    }

    /**
     * 读取初始化的分类数据
     */
    public void iniTypeData() {
        // Reads the category tree stored on the application. With no tree or no children,
        // ALL_RESULT_TYPE stays null. Otherwise it gets an all-results entry with content type
        // -100 followed by one entry per child, and contentTypes is filled at the same positions.
        TypeChildren parent = MobileApplication.sApp.root; // 大分类
        if (parent != null && parent.getChildren().size() > 0) {
            ALL_RESULT_TYPE = new ArrayList<SearchResult>();
            ALL_RESULT_TYPE.add(new SearchResult("全部", -100, 0, new ArrayList<SearchProgItem>()));
            contentTypes.add(-100);
            for (TypeListObject.TypeChildren item : parent.getChildren()) {
                SearchResult type = new SearchResult(item.getName(), item.getProgram_property().getContent_type(), 0,
                        new ArrayList<SearchProgItem>());
                ALL_RESULT_TYPE.add(type);
                contentTypes.add(item.getProgram_property().getContent_type());
            }
        }
    }

    /**
     * Holds a name, two sizes and a keyword flag, exactly as passed to the constructor.
     */
    public static class GridItemInfo {
        public String name;

        public GridItemInfo(String _name, int _x, int _y, boolean isKey) {
            name = _name;
            Xsize = _x;
            Ysize = _y;
            isKeyWord = isKey;
        }

        private int Xsize;
        private int Ysize;
        private boolean isKeyWord;
    }

}

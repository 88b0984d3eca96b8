/*
 * Runs the search screen. The screen has a text box with voice input, a list of recent searches
 * and hot recommendations, a suggestion list, a no-data image and a frame that holds the result
 * fragment. These panels are switched by toggling visibility, and that state is shared through
 * package-private fields with the listener classes in this package. Typing sends hot-keyword
 * requests through textWatcher, while Enter, a suggestion tap, a history tag or a voice result
 * puts SearchResultFragment_2 in the frame. onResume and onBackPressed decide whether to keep the
 * results or rebuild the history list through loadSearchHistory.
 */
package com.melsadex.join.homed.mobile.yixing.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.MergeAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.cloud.SpeechUtility;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.LoadingDialog;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.database.DbContract;
import com.melsadex.join.homed.database.SearchItem;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.yixing.BasePageIndicatorActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.ProgramOpener;
import com.melsadex.join.homed.mobile.yixing.widget.AlertDialog;
import com.melsadex.join.homed.mobile.yixing.widget.AutoTagView;
import com.melsadex.join.homed.mobile.yixing.widget.GraphicVoiceInterface;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.mobile.yixing.widget.autoscale.AutofitTextView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity_2 extends BasePageIndicatorActivity {
    /**
     * Image shown by SearchResponseListener when a keyword search returns no items.
     */
    ImageView noDataView;
    List<SearchItem> historyList;
    /**
     * Taken from the "hint" intent extra. onCreate and HintFocusListener use it as the box's hint,
     * and null or empty means the default prompt.
     */
    String hintText;
    String logTag;
    EditText searchInput;
    HFreeListView freeListView;
    TextView deleteButton;
    /**
     * Set to true around each programmatic setText so that textWatcher skips the hot-keyword
     * request for text the user did not type. Every path that sets it also clears it again.
     */
    boolean suppressWatcher;
    /**
     * Replaced by every loadSearchHistory call. It collects the history header, the tag view and
     * the hot-search pieces, and the hot-search listeners attach it to freeListView.
     */
    MergeAdapter mergeAdapter;
    AlertDialog alertDialog;
    TextView cancelButton;
    ListView suggestListView;
    AutoTagView autoTagView;
    GraphicVoiceInterface voiceInterface;
    /**
     * Its text doubles as state: the voice icon when the box is empty, the clear icon otherwise.
     * textWatcher keeps it in step, and clickListener reads it to choose an action.
     */
    TextView voiceButton;
    RankAdapter rankAdapter;
    /**
     * History keywords for the tag view. They are cleared and rebuilt each time history is loaded.
     */
    ArrayList<TagItem> tagItems;
    RecommendAdapter recommendAdapter;
    FrameLayout resultHolder;
    TextView searchIcon;
    GifView loadingView;
    /**
     * Shown by onCreate and onResume, and dismissed by whichever response listener answers. It may
     * be null, so every use checks it first.
     */
    Dialog loadingDialog;
    
    /**
     * onResume re-runs a keyword search for this text when the suggestions or the no-data image
     * are visible.
     */
    private String pendingKeyword;
    /**
     * Content for the alert that VoiceSearchListener shows after an empty voice result;
     * dialogListener handles its two buttons.
     */
    AlertDialog.DialogContent dialogInfo;
    AlertDialog.Callback dialogListener;
    TextWatcher textWatcher;
    private View.OnClickListener clickListener;
    
    /**
     * A history keyword with its 1-based position in the history list.
     */
    public final class TagItem {
        private int index;
        public String text;
        
        public TagItem(int index, String text) {
            this.index = index;
            this.text = text;
        }
    }

    /**
     * Adapter for suggestion rows that draws the typed keyword in orange. Tapping a row saves its
     * text to history and opens its results.
     */
    final class SuggestAdapter extends ArrayAdapter<SuggestItem> {
        String keyword;

        public SuggestAdapter(Activity activity, List<SuggestItem> items, String keyword) {
            super(activity, 0, items);
            this.keyword = keyword;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
        	// Rows are recycled. Text and the click listener are set on every call, so a reused
        	// row never keeps the previous item's action.
        	if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
                view = layoutInflater.inflate(R.layout.weighgridlayout_textview, viewGroup, false);
            }
            view.findViewById(R.id.lastdivider).setVisibility(View.GONE);
            final SuggestItem suggestitem = getItem(i);
            AutofitTextView autofittextview = (AutofitTextView)view.findViewById(R.id.textview);
            autofittextview.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            autofittextview.setBackgroundColor(SearchActivity_2.this.getResources().getColor(R.color.transparent));
            if(!TextUtils.isEmpty(keyword)) {
                Spanned spanned;
                if(TextUtils.isEmpty(keyword)) {
                	spanned = Html.fromHtml("<font  color='#000000'>" + suggestitem.text + "</font>");
                } else {
                	// temp gathers one font tag per character, or per matched run. For "abcab"
                	// with keyword "ab": index 0 matches and jumps to 1, index 2 adds "c", and
                	// index 3 matches again and reaches the last window. The result is "ab"
                	// orange, "c" black, "ab" orange.
                	String temp = "";
                    String str = suggestitem.text;

                    // highlight every occurrence of the keyword, ignoring case
                    for(int i1 = 0; i1 < str.length() - keyword.length() + 1; ++i1) {
                        String s = str.subSequence(i1, i1 + keyword.length()).toString();
                        if(!s.equals(keyword) && !s.toUpperCase().equals(keyword.toUpperCase()) && !s.toLowerCase().equals(keyword.toUpperCase())) {
                            temp = temp + "<font  color='#000000' >" + str.substring(i1, i1 + 1) + "</font>";
                        } else {
                            temp = temp + "<font  color='#F28300'>" + s.toString() + "</font>";
                            i1 += keyword.length() - 1;
                        }

                        // After the last full window has been checked, the characters beyond it
                        // are added in black and the loop ends. For "abcd" with keyword "xy",
                        // index 2 adds "c" and this step adds "d".
                        if(i1 >= str.length() - keyword.length()) {
                            temp = temp + "<font  color='#000000'>" + str.substring(i1 + 1, str.length()) + "</font>";
                            break;
                        }
                    }

                    // When the text is shorter than the keyword the loop never runs, so the whole
                    // text is drawn in black.
                    if(str.length() < keyword.length()) {
                        temp = "<font  color='#000000'>" + str + "</font>";
                    }

                    spanned = Html.fromHtml(temp);
                }

                autofittextview.setText(spanned);
            						
            } else {
                // With no keyword, the text is drawn in plain black.
                autofittextview.setText(Html.fromHtml("<font  color='#000000'>" + suggestitem.text + "</font>"));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    Log.i(logTag, "立即搜索");
                    SearchItem searchItem = new SearchItem();
                    searchItem.keyword = suggestitem.text;
                    // A keyword made only of spaces is not saved to history, but its results still
                    // open.
                    if(!TextUtils.isEmpty(searchItem.keyword.replaceAll(" ", ""))) {
                    	dbHelper.getInstance(MobileApplication.instance).saveSearch(searchItem);
                    }

                    getSupportFragmentManager().beginTransaction().replace(R.id.my_frame_holder, SearchResultFragment_2.newInstance(suggestitem.text)).commitAllowingStateLoss();
                    // As on the other programmatic setText paths, the watcher is suppressed and
                    // the panels are set after setText. clearFocus lets HintFocusListener restore
                    // the hint.
                    suppressWatcher = true;
                    searchInput.clearFocus();
                    searchInput.setText(suggestitem.text);
                    resultHolder.setVisibility(View.VISIBLE);
                    suggestListView.setVisibility(View.GONE);
                    if(freeListView != null) {
                    	freeListView.setVisibility(View.GONE);
                    }

                    noDataView.setVisibility(View.GONE);
                    suppressWatcher = false;
                }
            });
            return view;
        }
    }

    /**
     * A suggestion row. The adapters and the click handler read only text.
     */
    public static final class SuggestItem {
    	private int rank;
        private boolean enabled;
        private int page;
        public String text;

        public SuggestItem(String text) {
            this.text = text;
            this.rank = 1;
            this.page = 1;
            this.enabled = true;
        }
    }

    /**
     * Ranked rows for the recommendations that come after the first three, which sit in the poster
     * grid.
     */
    final class RankAdapter extends ArrayAdapter<RecommendData.RecommendInfo> {
        private boolean highlighted;

        public RankAdapter(Context context, List<RecommendData.RecommendInfo> list){
            super(context, 0, list);
    		highlighted = false;
    	}

        /**
         * Stores the flag and redraws the rows.
         */
        public final void setHighlighted(Boolean hightlighted) {
            this.highlighted = hightlighted.booleanValue();
            this.notifyDataSetChanged();
        }

        /**
         * Swaps in a new item list and redraws. The hot-search listeners use it to fill the
         * adapter after it is already attached.
         */
        public final void replaceItems(List<RecommendData.RecommendInfo> items) {
            this.clear();
            this.addAll(items);
            this.notifyDataSetChanged();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The usual holder pattern. Looked-up views are kept in the row's tag so recycled rows
            // skip findViewById.
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rank, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView)convertView.findViewById(R.id.program_name);
                holder.rankView = (TextView)convertView.findViewById(R.id.rank_order);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            final RecommendData.RecommendInfo info = (RecommendData.RecommendInfo)this.getItem(position);
            // The background is reset on every bind, and mutate() keeps one row's color and alpha
            // from changing the shared drawable state of other rows.
            holder.rankView.setBackgroundResource(R.drawable.bg_item_rank);
            GradientDrawable background = (GradientDrawable)holder.rankView.getBackground().mutate();
            // The first three ranks use the theme color with falling opacity (full, then alpha
            // 150, then 50 out of 255). Later ranks are grey.
            if(position == 0) {
                background.setColor(getResources().getColor(AppConfig.themeColorRes));
            } else if(position == 1) {
                background.setColor(getResources().getColor(AppConfig.themeColorRes));
                background.setAlpha(150);
            } else if(position == 2) {
                background.setColor(getResources().getColor(AppConfig.themeColorRes));
                background.setAlpha(50);
            } else {
                background.setColor(Color.parseColor("#CACACA"));
            }

            // Numbering starts at 4 because items 0 to 2 of the group are in the poster grid.
            // Position 0 shows "4" and position 6 shows "10".
            holder.rankView.setText("" + (position + 4));
            holder.nameView.setText(info.getName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Opening a program also stops any voice session still showing.
                    openProgram(SearchActivity_2.this, info);
                    if(voiceInterface.isShowing()) {
                    	voiceInterface.stopRecognition();
                    }

                }
            });
            return convertView;
        }
    }

    /**
     * Adapter for poster cells showing the first three recommendations of the hot-search group.
     */
    final class RecommendAdapter extends ArrayAdapter<RecommendData.RecommendInfo> {
        private boolean tuijian;

        public RecommendAdapter(Context context, List<RecommendData.RecommendInfo> list){
    		super(context, R.layout.grid_item_rank, list);
    		tuijian = false;
    	}

        
        public final void replaceItems(List<RecommendData.RecommendInfo> items) {
            this.clear();
            this.addAll(items);
            this.notifyDataSetChanged();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                // layoutRes is set by the instance initializer below. That initializer runs right
                // after the ArrayAdapter constructor and before this class's constructor body, so
                // it is ready here.
                convertView = LayoutInflater.from(SearchActivity_2.this).inflate(this.layoutRes, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView)convertView.findViewById(R.id.program_name);
                holder.imageView = (ImageView)convertView.findViewById(R.id.program_poster);
                holder.cornerIcon = (ImageView)convertView.findViewById(R.id.corner_icon);
                holder.cornerIcon.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            final RecommendData.RecommendInfo info = (RecommendData.RecommendInfo)this.getItem(position);
            holder.nameView.setText(info.getName());
            // The poster is loaded only when a poster URL is present. The "160x200" size variant
            // is requested, and Glide's SOURCE strategy caches the original download on disk.
            if(info.getPoster_list() != null && !TextUtils.isEmpty(info.getPoster_list().getPostUrl())) {
                Glide.with(SearchActivity_2.this).load(info.getPoster_list().getFitPostUrl("160x200")).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.imageView);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    openProgram(SearchActivity_2.this, info);
                    if(voiceInterface.isShowing()) {
                    	voiceInterface.stopRecognition();
                    }

                }
            });
            return convertView;
        }

        int layoutRes;
        {
            this.layoutRes = R.layout.grid_item_rank;
        }
    }

    /**
     * Shared by both adapters. RankAdapter fills nameView and rankView; RecommendAdapter fills
     * nameView, imageView and cornerIcon.
     */
    final class ViewHolder {
        ImageView imageView;
        TextView nameView;
        ImageView cornerIcon;
        TextView rankView;

    }

    /**
     * Implemented by KeywordClickHandler, which loadSearchHistory sets as the tag view's
     * tagListener.
     */
    public interface KeywordClickListener {
        void onKeywordClick(String keyword);
    }

    /**
     * The listeners built here reach views through fields read at call time. They can therefore
     * exist before onCreate looks the views up.
     */
    public SearchActivity_2() {
        this.tagItems = new ArrayList<SearchActivity_2.TagItem>();
        this.logTag = this.getClass().getSimpleName();
        this.dialogInfo = new AlertDialog.DialogContent("未识别到相关内容", "返回", "再试一次");
        this.historyList = new ArrayList<SearchItem>();
        this.suppressWatcher = false;
        this.dialogListener = new AlertDialog.Callback() {
            @Override
            public final void onConfirm() {
            	// Confirm retries voice input, and cancel returns to the box. Both first dismiss
            	// the alert that VoiceSearchListener stored.
            	if(alertDialog != null) {
            		alertDialog.dismiss();
            	}

            	// The voice button is disabled while a retry runs, and onCancel enables it again.
            	voiceButton.setClickable(false);
                // The watcher is removed around the clear so that the empty text does not run its
                // empty branch, which would show the history list.
                searchInput.removeTextChangedListener(textWatcher);
                searchInput.setText("");
                searchInput.addTextChangedListener(textWatcher);
                ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                startVoiceSearch(SearchActivity_2.this);
            }

            @Override
            public final void onCancel() {
            	if(alertDialog != null) {
            		alertDialog.dismiss();
            	}

                searchInput.clearFocus();
                voiceButton.setClickable(true);
            }
        };
        this.textWatcher = new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                // Each non-empty user edit sends one hot-keyword request. The keyword is stored in
                // HotKeywordListener, so a late reply still highlights and reports the text of its
                // own request.
                if(!suppressWatcher && !TextUtils.isEmpty(editable.toString())) {
                    SearchActivity_2 activity = SearchActivity_2.this;
                    String keyword = editable.toString();
                	ApiManager.getInstance();
                    HotKeywordListener listener = new HotKeywordListener(activity, keyword);
                    String url = AppConfig.serverUrl + "search/search_hot_keyword";
                    RequestParams params = new RequestParams();
                    params.put("accesstoken", AppConfig.accessToken);
                    params.put("keyword", keyword);
                    params.put("matchingtype", "2");
                    params.put("pageidx", "1");
                    params.put("pagenum", "30");
                    JSONApiHelper.callJSONAPI(BaseApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params, listener);
                } else {
                    // Empty or suppressed text hides the suggestions, no-data image and results
                    // and shows the history list. Callers that suppress the watcher set their own
                    // panels after setText.
                    if(TextUtils.isEmpty(editable.toString())) {
                    	searchIcon.setVisibility(View.VISIBLE);
                    }

                    noDataView.setVisibility(View.GONE);
                    suggestListView.setVisibility(View.GONE);
                    resultHolder.setVisibility(View.GONE);
                    if(freeListView != null) {
                    	freeListView.setVisibility(View.VISIBLE);
                    }

                }

                // Keeps the voice button icon in step with the box, which clickListener relies on.
                if(voiceButton != null) {
                    if(TextUtils.isEmpty(editable.toString())) {
                    	voiceButton.setText(getResources().getString(R.string.icon_voice));
                    } else {
                    	voiceButton.setText(getResources().getString(R.string.icon_clear));
                    }
                }

            }

            @Override
            public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        };
        this.clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Shared by the voice button, the cancel button and the history header's delete
                // button.
                switch(view.getId()) {
                    case R.id.icon_voice:{
                        // The button's current text decides the action: the voice icon starts
                        // recognition, and the clear icon empties the box.
                        if(voiceButton.getText().equals(getResources().getString(R.string.icon_voice))) {
                        	startVoiceSearch(SearchActivity_2.this);
                        	
                        } else {
                        	// Clearing runs textWatcher's empty branch, which shows the history
                        	// list. loadSearchHistory then rebuilds that list.
                        	searchInput.setText("");
                            ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                            voiceButton.setText(getResources().getString(R.string.icon_voice));
                            loadSearchHistory();
                        }
                        break;
                    }
                    case R.id.cancel:
                        onBackPressed();
                        break;
                    case R.id.delete:
                        // After the table is cleared the history count is 0, so the reload
                        // rebuilds only the hot-search section.
                        dbHelper.getInstance(MobileApplication.instance).clearSearch();
                        autoTagView.removeAllViews();
                        loadSearchHistory();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The keyboard is closed first. Recognition starts only when the voice view is laid out and
     * both of its layouts exist; otherwise nothing happens beyond the log line.
     */
    static void startVoiceSearch(SearchActivity_2 activity) {
        ((InputMethodManager)activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
        GraphicVoiceInterface voiceView = activity.voiceInterface;
        VoiceSearchListener listener = new VoiceSearchListener(activity);
        System.err.println(new StringBuilder("---------------").append(voiceView.laidOut).append("  ").append(voiceView.voiceDynamicLayout == null)
                .append("  ").append(voiceView.contentLayout == null).toString());
        if(voiceView.laidOut && voiceView.voiceDynamicLayout != null && voiceView.contentLayout != null) {
            voiceView.setVisibility(View.VISIBLE);
            voiceView.resultListener = null;
            // The result listener is set before listening starts, so a result reaches a
            // VoiceSearchListener for this activity.
            voiceView.resultListener = listener;
            voiceView.state = voiceView.recognizer.startListening(voiceView.recognizerListener);
            // A return of 0 is taken as started; any other value is printed as an error code.
            if(voiceView.state != 0) {
                System.out.println("---------- 听写失败,错误码：" + voiceView.state);
            } else {
                System.out.println("--------- 请开始说话");
            }
        }
    }

    /**
     * Opens a recommended program. Null info is ignored. The builder gets the program's ids and
     * status, plus a label built from the type that matches its content type.
     */
    static void openProgram(SearchActivity_2 activity, RecommendData.RecommendInfo info) {
        if(info != null) {
            String sId = "";
            TypeListObject.TypeChildren typeChild = null;
            // Only a positive content type is looked up. Otherwise, or when no matching child type
            // is found, the label stays an empty string.
            if(info.getContent_type() != 0 && info.getContent_type() > 0) {
                typeChild = MobileApplication.getChildByContentType((long)info.getContent_type());
            }
            if(typeChild != null) {
                sId = "" + typeChild.getId();
            }

            ProgramOpener.Builder builder = ProgramOpener.builder(activity, info.getType(), info.getId());
            builder.seriesId = info.getSeries_id();
            builder.createrId = info.creater_id;
            builder.status = info.status;
            builder.actionParam = 23L;
            builder.labelParam = sId;
            builder.musicPlayItem = new MusicPlayObject.MusicPlayItem(info);
            // Once the program opens, this callback stops any voice session still showing.
            builder.callback = new VoiceStopListener(activity);
            builder.build().open();
        }
    }

    /**
     * Adds a section header (tagged "history") to the given adapter and returns that same adapter.
     * Only when hasDeleteBtn is true is the delete button kept and routed to clickListener.
     */
    public final MergeAdapter addHistoryHeader(String title, boolean hasDeleteBtn, MergeAdapter adapter) {
        View headerView = LayoutInflater.from(this).inflate(R.layout.home_header_search, freeListView, false);
        headerView.setTag("history");
        ((TextView)headerView.findViewById(R.id.name)).setText(title);
        if(hasDeleteBtn) {
        	deleteButton = (TextView)headerView.findViewById(R.id.delete);
            deleteButton.setTextSize(20.0F);
            IconFont.applyToView(deleteButton);
            deleteButton.setOnClickListener(clickListener);
        } else {
        	((TextView)headerView.findViewById(R.id.delete)).setVisibility(View.GONE);
        }

        adapter.addView(headerView);
        return adapter;
    }

    /**
     * Rebuilds the history-and-hot list from scratch. When stored searches exist, it adds a header
     * and a tag view of the recent ones. It then requests hot recommendations, and their listener
     * attaches mergeAdapter to freeListView.
     */
    public final void loadSearchHistory() {
    	mergeAdapter = new MergeAdapter();
        dbHelper helper = dbHelper.getInstance(this);
        long historyCount = 0L;
        // Counts stored searches first. The cursor is closed before the count is used.
        Cursor sqLiteCursor = helper.database.rawQuery("select count(*) from table_search", null);
        if(sqLiteCursor != null && sqLiteCursor.moveToFirst()) {
            historyCount = sqLiteCursor.getLong(0);
        }
        
        if(sqLiteCursor != null) {
        	sqLiteCursor.close();
        }

        int historySize = (int)historyCount;
        if(historySize > 0) {
        	addHistoryHeader("历史搜索", true, mergeAdapter);
        	historyList.clear();
        	tagItems.clear();
            dbHelper historyHelper = dbHelper.getInstance(MobileApplication.instance);
            // The offset skips all but the last ten rows. With 25 stored searches the offset is
            // 15, so rows 16 to 25 are read.
            historySize -= 10;
            // the last ten entries are the most recent searches
            String query = "select * from table_search desc limit 10 offset " + historySize;
            Cursor historyCursor = historyHelper.database.rawQuery(query, null);
            List<SearchItem> list = new ArrayList<SearchItem>();
            while(historyCursor != null && historyCursor.moveToNext()) {
                SearchItem item = new SearchItem();
                item.keyword = historyCursor.getString(historyCursor.getColumnIndexOrThrow(DbContract.SearchColumns.name));
                list.add(item);
            }
            if(historyCursor != null) {
                historyCursor.close();
            }
        	historyList = list;
            // Reversing puts the last row read first among the tags.
            Collections.reverse(historyList);

            for(int i = 0; i < historyList.size(); ++i) {
            	TagItem tagItem = new TagItem(i + 1, historyList.get(i).keyword);
            	tagItems.add(tagItem);
            }

            // A fresh tag view is inflated on each load. Its tag list is cleared and refilled, and
            // taps go to KeywordClickHandler.
            autoTagView = (AutoTagView)LayoutInflater.from(this).inflate(R.layout.layout_auto_tag_view, (ViewGroup)null, false);
            autoTagView.removeAllViews();
            AutoTagView tagView = autoTagView;
            ArrayList<TagItem> items = tagItems;
            KeywordClickHandler clickHandler = new KeywordClickHandler(this);
            tagView.tags.clear();
            Log.i(tagView.TAG, "---------------clearViews");
            tagView.removeAllViews();
            tagView.tags.addAll(items);
            tagView.tagListener = clickHandler;
            autoTagView.setTag("tags");
            mergeAdapter.addView(autoTagView);
        }

        // The hot-search request is sent only when the type tree has children. The type labelled
        // AppConfig.typeTwo is tried first, then label 1600.
        if(MobileApplication.instance.typeRoot != null && MobileApplication.instance.typeRoot.getChildren() != null && MobileApplication.instance.typeRoot.getChildren().size() > 0) {
            TypeListObject.TypeChildren typeChild = BaseApplication.getChildByLabel(AppConfig.typeTwo);
            if(typeChild == null) {
                typeChild = BaseApplication.getChildByLabel(1600);
            }

            if(typeChild != null) {
                // Content type 0 asks for top recommendations, answered by HotSearchListener. Any
                // other content type asks for that type's recommendations, answered by
                // HotSearchFallbackListener.
                if(typeChild.getContentType() == 0) {
                	ApiManager.getInstance();
                    ApiManager.getTopRecommend("0", "30", new HotSearchListener(this));
                    return;
                }
                ApiManager.getInstance();
                ApiManager.getContentRecommend(typeChild.getContentType() + "", "30", new HotSearchFallbackListener(this));

            }
        }
    }

    /**
     * Run through ProgramOpener's callback for a program opened from this screen: a voice
     * session still running is stopped.
     */
    final void onProgramOpened() {
        // Checked for null, since ProgramOpener may call back at any point after opening.
        if(voiceInterface != null && voiceInterface.isShowing()) {
            voiceInterface.stopRecognition();
        }
    }

    @Override
    public void onBackPressed() {
        // While suggestions, results, the no-data image or the voice panel are showing, Back
        // returns to the history list instead of leaving the screen.
        if(this.suggestListView != null && this.suggestListView.getVisibility() == View.VISIBLE || this.resultHolder != null && this.resultHolder.getVisibility() == View.VISIBLE || this.noDataView != null && this.noDataView.getVisibility() == View.VISIBLE || this.voiceInterface.isShowing()) {
        	suggestListView.setVisibility(View.GONE);
        	resultHolder.setVisibility(View.GONE);
        	noDataView.setVisibility(View.GONE);
            if(loadingDialog != null) {
            	loadingDialog.dismiss();
            }

            // Emptying the box runs the watcher's empty branch, which shows the search icon and
            // the history list. loadSearchHistory then rebuilds that list.
            searchInput.setText("");
            loadSearchHistory();
            if(this.voiceInterface.isShowing()) {
            	voiceInterface.stopRecognition();
            }
            return;
        }

        // With nothing to close, the activity finishes.
        this.finish();
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(this.logTag, "---------------oncreate");
        super.onCreate(savedInstanceState);
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
        this.setContentView(R.layout.activity_search_2);

        // The optional "hint" extra replaces the default prompt in the search box.
        hintText = this.getIntent().getStringExtra("hint");
        loadingView = (GifView)this.findViewById(R.id.loadingview);
        loadingView.setVisibility(View.GONE);
        // The dialog stays up until a response listener dismisses it. On first start, that is the
        // hot-search request sent from onResume.
        loadingDialog = LoadingDialog.createLoadingDialog(this);
        if(loadingDialog != null) {
        	loadingDialog.show();
        }

        voiceButton = (TextView)findViewById(R.id.icon_voice);
        if(voiceButton != null) {
            IconFont.applyToView(voiceButton);
            voiceButton.setOnClickListener(clickListener);
        }

        searchIcon = (TextView)this.findViewById(R.id.icon_search);
        IconFont.applyToView(searchIcon);
        cancelButton = (TextView)this.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(clickListener);
        searchInput = (EditText)findViewById(R.id.text_input);
        if(!TextUtils.isEmpty(hintText)) {
        	searchInput.setHint(Html.fromHtml("<font size=\"14\">" + hintText + "</font>"));
        } else {
        	searchInput.setHint(Html.fromHtml("<font size=\"14\">请输入</font>"));
        }

        // The box's watcher, key listener and focus listener all act on this activity's shared
        // fields.
        searchInput.addTextChangedListener(this.textWatcher);
        searchInput.setOnKeyListener(new SearchKeyListener(this));
        searchInput.setOnFocusChangeListener(new HintFocusListener(this));
        suggestListView = (ListView)findViewById(R.id.search_listview);
        suggestListView.setDividerHeight(0);
        noDataView = (ImageView)findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);
        voiceInterface = (GraphicVoiceInterface)findViewById(R.id.voice_interface);
        if(voiceInterface != null) {
        	voiceInterface.setVisibility(View.GONE);
        }

        // All result panels start hidden, so the first onResume finds none visible and loads
        // history.
        resultHolder = (FrameLayout)findViewById(R.id.my_frame_holder);
        resultHolder.setVisibility(View.GONE);
        freeListView = (HFreeListView)this.findViewById(R.id.hFreeListView);
        if(freeListView != null) {
        	freeListView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        Log.i(this.logTag, "------------onResume");
        super.onResume();
        // 0 is View.VISIBLE. If results are showing, for example after returning from an opened
        // program, they are kept. If nothing is showing, as on first start, the loading dialog is
        // shown and history is loaded.
        if(this.suggestListView.getVisibility() != 0 && this.noDataView.getVisibility() != 0) {
            if(this.resultHolder.getVisibility() == 0) {
                if(this.suggestListView != null) {
                	suggestListView.setVisibility(View.GONE);
                }

                if(this.freeListView != null) {
                	freeListView.setVisibility(View.GONE);
                }
            } else {
                if(loadingDialog != null) {
                	loadingDialog.show();
                }

                loadSearchHistory();
            }
        } else {
            // When suggestions or the no-data image are showing, the search for pendingKeyword is
            // sent again, and SearchResponseListener redraws those panels. Nothing is sent if that
            // keyword is empty.
            String keyword = pendingKeyword;
            if(!TextUtils.isEmpty(keyword)) {
                if(loadingDialog != null) {
                	loadingDialog.show();
                }

                pendingKeyword = keyword;
                ApiManager.getInstance();
                ApiManager.searchByKeyword(keyword, "0", 1, 100, null, null, new SearchResponseListener(this, keyword));
            }
        }

    }
    
}

/*
 * Builds the search input screen. On resume it shows two grid headers: hot words fetched from the
 * server and recent searches read from the local database. While the user types, each change asks
 * the server for keyword matches and swaps the list over to a two-per-row suggestion list with the
 * keyword highlighted. Pressing Enter, tapping a word or tapping a suggestion saves the word to
 * history and replaces this fragment with the result fragment. The row-packing helper prepareLists
 * fills the shared line-count fields that set each grid's pixel height.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;
import cn.melsadex.android.widget.WeightGridLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.database.SearchData;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.HotwordListObject;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.SearchListObject.SearchProgItem;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.widget.HFreeListView;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.mobile.yixing.widget.autoscale.AutofitTextView;
import com.melsadex.join.homed.widget.DialogCallback;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 搜索输入
 *
 */

public class SearchInputFragment extends BaseFragment {

	/**
	 * Shows either the merged hot-word and history headers or the typed-keyword suggestions,
	 * depending on which adapter was set last.
	 */
	HFreeListView mListView;
	
	EditText mInput;
	
	/**
	 * Multiplies lineHeight to turn a row count into pixels. For example, at 2.0 one row is 88 px.
	 */
	float scaledDensity ;
	
	int lineHeight = 44;
	
	/**
	 * Column count of every grid row; item widths in a row are packed and padded to add up to
	 * this.
	 */
	public static final int MAXCOUNT = 4;
	
	//历史记录WeightGridLayout最大行数
	public static final int MAXLINES_HISTORY = 3;
	
	//热词WeightGridLayout最大行数
	public static final int MAXLINES_HOTWORD = 4;
	
	/**
	 * Rows the history grid used after the last packing, not counting the extra clear row.
	 */
	int lineCount_history = 0;
	
	/**
	 * These labels double as keys: addHeader builds the history header only for HISTORY, and any
	 * other string yields a hot-word header.
	 */
	public static String HOTWORD = "热门";
	public static String HISTORY = "最近";
	public static String CLEAR = "清除搜索记录";
	public static String HISTORY_NULL = "暂无搜索记录";
	
	/**
	 * Re-assigned each time addHeader runs, so they point at the grids of the most recent
	 * showHome.
	 */
	WeightGridLayoutAdapter historyAdapter;
	WeightGridLayoutAdapter hotAdapter;
	
	List<SearchData> historyList = new ArrayList<SearchData>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search_input, container, false);
		initUI(rootView);
		return rootView;
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		
		// Rebuilding here means each return to this screen rereads history from the database and
		// requests hot words again.
		showHome();
		super.onResume();
	}
	
	private void initUI(View rootView){
		
		TextView search_icon = (TextView) rootView.findViewById(R.id.search_icon);
		Icon.applyTypeface(search_icon);
		
		TextView back = (TextView) rootView.findViewById(R.id.back);
		Icon.applyTypeface(back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hides the keyboard before going back, using the list's window token.
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			    if(imm.isActive()){
				        imm.hideSoftInputFromWindow(mListView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//关闭软件盘面
				   }
				getActivity().onBackPressed();
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		scaledDensity = dm.scaledDensity;
		
		mListView = (HFreeListView) rootView.findViewById(R.id.listview);
		
		mInput = (EditText) rootView.findViewById(R.id.search_text);
		mInput.addTextChangedListener(mInpuTextWatcher);
		mInput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter counts, so one press starts one search instead
				// of two.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER ){
					    showSearchResult(mInput.getText().toString());
						// Clearing the text sends the watcher into its empty branch, which calls
						// showHome.
						mInput.setText(null);
				}
				// Returning false leaves the key event unconsumed, so other handlers still see it.
				return false;
			}
		});
		
	}
	
	/**
	 * 显示初始界面
	 */
	private void showHome(){
		
		// The old adapter is dropped first so the list never shows stale suggestions while the
		// headers are rebuilt.
		mListView.setAdapter(null);
		
		MergeAdapter mAdapter = new MergeAdapter();
		
		// The hot-word header is added before the history header, so it appears on top.
		View hotView = addHeader(HOTWORD);
		
		mAdapter.addView(hotView);
		
		View historyView = addHeader(HISTORY);
		
		mAdapter.addView(historyView);
		
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 用于输入中
	 */
	TextWatcher mInpuTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			String t = s.toString();
			// Deleting every character goes back to the home headers instead of sending a request
			// for an empty keyword.
			if (TextUtils.isEmpty(t)) {
				showHome();
				return;
			}

			showInputing(t);
		}
	};
	
	/**
	 * 显示输入关键字签的状态
	 */
	protected void showInputing(final String t) {
		
		String urlString = MobileConfig.SERVER_SLAVE + "search/search_by_keyword";
		
		RequestParams paramsNow = new RequestParams();
		paramsNow.put("label", "0");
		paramsNow.put("accesstoken", MobileConfig.access_token);
		// The request asks for the first page of 12 matches for the typed text.
		paramsNow.put("keyword", t);
		paramsNow.put("pageidx", "1");
		paramsNow.put("pagenum", "12");
		paramsNow.put("matchingtype", "2");
		
		paramsNow.put("sdsize", "246x138");
		paramsNow.put("hdsize", "246x138");
		paramsNow.put("vodsize", "246x138");
		paramsNow.put("chnlsize", "90x90|246x138");
		paramsNow.put("appsize", "246x138");
		paramsNow.put("livesize", "246x138");
		paramsNow.put("musicsize", "246x138");
		
		// Each keystroke starts its own request; an answer is used only if its keyword still
		// matches the input text.
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,JSONApiHelper.CallbackType.ForceUpdate, urlString, paramsNow, new StringResponseListener() {
			
			@Override
			public void onResponse(String response) {
				
				if(response == null){
					return;
				}
				if(!t.equals(mInput.getText().toString())){
					return;
				}
				Gson gson = new GsonBuilder().create();
				SearchListObject obj = gson.fromJson(response, SearchListObject.class);
				
				// A response without a list, or one that parses to null, leaves the current
				// suggestions as they are.
				if(obj != null && obj.getList()!=null)
					initInfos(obj.getList(),t);
				return;
			}
		});
	}
	
	/**
	 * 输入过程中显示
	 */
	private void initInfos(List<SearchProgItem> list,String keyword) {
		
		List<GridItemInfo> tempList = new ArrayList<GridItemInfo>();
		for ( SearchProgItem item: list) {
			
			// Each suggestion is built as a one-column, one-row WEB item; MyListAdapter places it
			// two per row.
			GridItemInfo info = new GridItemInfo(item.getName(),1,1,GridItemInfo.WEB);
			tempList.add(info);	
		}
		
		mListView.setAdapter(new MyListAdapter(getActivity(),tempList,keyword));
	}
	
	/**
	 * 显示搜索结果
	 * @param key
	 */
	protected void showSearchResult(String key){
		
		// The word goes into history before the screen switches, so it shows up in "recent" the
		// next time showHome runs.
		SearchData data = new SearchData();
		data.setName(key);
		dbHelper.getInstance(MobileApplication.sApp).insertSerachData(data);
		
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(imm.isActive()){
		        imm.hideSoftInputFromWindow(mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//关闭软件盘面
		}
	    
		// Replacing the holder's content removes this fragment from view; the result fragment gets
		// the key.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, SearchResultFragment.createFragment(key)).commit();
	}
	
	/**
	 * 给MergeAdapter添加一个WeightGridLayout
	 */
	private View addHeader(final String type){
		
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		// Passing the list as parent with attachToRoot false gives the header proper layout params
		// without adding it to the list.
		View view = layoutInflater.inflate(R.layout.search_header,mListView,false);
		
		WeightGridLayout mGridView = (WeightGridLayout) view.findViewById(R.id.WeightGridLayout);
		
		
		if(type.equals(HISTORY)){
			mGridView.setAdapter(historyAdapter = new WeightGridLayoutAdapter(0,new ArrayList<GridItemInfo>()));
			
			LayoutParams lp = mGridView.getLayoutParams();
	        // The grid starts at zero height; the loaders below set the real height once they know
	        // how many rows they filled.
	        lp.height = (int)(lineHeight * scaledDensity*0);
	        mGridView.setLayoutParams(lp);
			
	        initHistoryData2(mGridView);
		}
		else{
			// Only the hot-word header hides its divider line.
			view.findViewById(R.id.lineview).setVisibility(View.GONE);
			mGridView.setAdapter(hotAdapter = new WeightGridLayoutAdapter(0,new ArrayList<GridItemInfo>()));
			
			LayoutParams lp = mGridView.getLayoutParams();
	        lp.height = (int)(lineHeight * scaledDensity*0);
	        mGridView.setLayoutParams(lp);
			
			// The history grid is filled before addHeader returns, while the hot-word grid is
			// filled later when the server answers.
			showHotword(mGridView);
		}
			
		return view;
	}
	
	/**
	 * Returns whether info still fits in the row. For example, a row holding widths 1 and 2 (sum
	 * 3) can take a width-1 item, since 4 ≤ 4, but not a width-2 item, since 5 > 4.
	 */
	private boolean canAdd(List<GridItemInfo> line, GridItemInfo info) {
		int i=0;
		for (GridItemInfo each:line)
			i+=each.Xsize;
		return (i+info.Xsize<=MAXCOUNT);
	}
	
	/**
	 * Packs items into at most maxLines rows of MAXCOUNT columns, then flattens them back into one
	 * list in row order. It changes the Xsize of the items it is given.
	 */
	private List<GridItemInfo> prepareLists(List<GridItemInfo> input,int maxLines)
	{
		List<List<GridItemInfo>> result = new ArrayList<List<GridItemInfo>>();
		int count = 0;

		for (GridItemInfo each : input) {
			boolean added = false;
			// First fit: each item goes into the earliest row with enough room, so a short item
			// may land in a row before a longer item that came ahead of it.
			for (List<GridItemInfo> line : result) {
				
				boolean add = canAdd(line, each);
				if (add) {
					added = true;
					line.add(each);
					break;
				}
			}
			if (!added) {
				// Once maxLines rows exist, an item that fits none of them is dropped from the
				// result.
				if (count< maxLines) {
					List<GridItemInfo> line = new ArrayList<GridItemInfo>();
					line.add(each);
					result.add(line);
					count++;
				}
			}
		}
		
		// The last item of each row is widened to fill the row. For widths [1,1] it grows to 3,
		// giving 1+3=4.
		for (List<GridItemInfo> line : result) {
			int i = 0;
			for (GridItemInfo each : line) {
				i += each.Xsize;
			}
			int j = MAXCOUNT - i;
			if (j > 0) {
				GridItemInfo lastInfo = line.get(line.size() - 1);
				lastInfo.Xsize += j;
			}
		}
		
		// The shared counter is picked by comparing maxLines with the two constants, so these
		// constants must stay different.
		if(maxLines == MAXLINES_HISTORY)
			lineCount_history = Math.min(maxLines, result.size());
		
		if(maxLines == MAXLINES_HOTWORD){
			lineCount_hotword = Math.min(maxLines, result.size());
		}
		
		List<GridItemInfo> ret = new ArrayList<GridItemInfo>();
		for (int j = 0; j < result.size() && j<maxLines; j++) {
			List<GridItemInfo> line = result.get(j);
			for (GridItemInfo each : line) {
				ret.add(each);
			}
		}
		return ret;
	}
	
	/**
	 * 历史记录
	 */
	private void initHistoryData2(WeightGridLayout mGridView){
		
		historyList.clear();
		
		
		// Reads the newest 12 records by offset. For example, 20 stored searches give offset 8;
		// with 12 or fewer the offset is 0.
		int index = (int)dbHelper.getInstance(MobileApplication.sApp).getSearchDataCount();
		int offset = 0;
		if(index > 12){
			offset = index - 12;
		}
		
		historyList = dbHelper.getInstance(MobileApplication.sApp).getAllSearchData(12,offset);
		
		List<GridItemInfo> resultList = new ArrayList<GridItemInfo>();
		
		if(historyList.size()!=0){
			
			List<GridItemInfo> temp = new ArrayList<GridItemInfo>();
			
			// The label tile is packed as the first item, so it always starts the first row.
			temp.add(new GridItemInfo(HISTORY,1,1,GridItemInfo.HISTORY));

			// Walks the returned list from its last element to its first.
			for(int i=historyList.size()-1;i>=0;i--){
				
				SearchData data = historyList.get(i);
				
				// Width depends on text length. A 5-character word gets 2 columns, a 10-character
				// word 3, and a 15-character word the full 4.
				int columns = 1;
				if(data.getName().length() > 14){
					columns = 4 ;
				}else if(data.getName().length() > 9){
					columns = 3 ;
				}else if(data.getName().length() > 4){
					columns = 2;
				}
				
				GridItemInfo info = new GridItemInfo(data.getName(),columns,1,GridItemInfo.WEB);
				temp.add(info);
			}
			
			resultList = prepareLists(temp, MAXLINES_HISTORY);
			// Added after packing with full width, so the clear button always takes its own extra
			// row below the packed rows.
			resultList.add(new GridItemInfo(CLEAR,MAXCOUNT,1,GridItemInfo.CLEAR));
		}
		else{
			// With no history, the label (1 column) and the empty notice (3 columns) fill exactly
			// one row; the counter is set to 0 so the +1 below gives that one row.
			resultList.add(new GridItemInfo(HISTORY,1,1,GridItemInfo.HISTORY));
			resultList.add(new GridItemInfo(HISTORY_NULL,3,1,GridItemInfo.NONE));
			lineCount_history = 0;
		}
	
		if(historyAdapter != null)
			historyAdapter.setList(lineCount_history+1,resultList);
		
		LayoutParams lp = mGridView.getLayoutParams();
        // The height covers the packed rows plus the clear row. For example, 2 packed rows at
        // scaledDensity 2.0 give 3 × 44 × 2.0 = 264 px.
        lp.height = (int)(lineHeight * scaledDensity*(lineCount_history+1));
        mGridView.setLayoutParams(lp);
		
	}
	
	/**
	 * 适配WeightGridLayout的适配器
	 */
	class WeightGridLayoutAdapter extends WeightGridLayout.WeightGridAdapter{
		
		/**
		 * Flattened cells in row order, as prepareLists returns them; each cell's Xsize is its
		 * column span.
		 */
		List<GridItemInfo> infoList = new ArrayList<GridItemInfo>();
		
		private int lines;
		
		public WeightGridLayoutAdapter(int lines,List<GridItemInfo> info) {
			this.infoList = info;
			this.lines = lines;
		}
		
		/**
		 * Swaps in new cells and a new row count, then redraws the grid.
		 */
		public void setList(int line,List<GridItemInfo> info){
			lines = line;
			infoList = info;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			// Plain word cells and the empty notice use the text-only layout; label and clear
			// cells use the icon layout.
			if(infoList.get(position).type == GridItemInfo.WEB || infoList.get(position).type == GridItemInfo.NONE){
				
				if (convertView == null) {
				
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weighgridlayout_textview, parent,false);
				}
				
				AutofitTextView name = (AutofitTextView) convertView.findViewById(R.id.textview);
				name.setText(infoList.get(position).name);
			}else{
				
				if (convertView == null) {
					
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weighgridlayout_textview_icon, parent,false);
					}
				
				TextView icon = (TextView) convertView.findViewById(R.id.icon);
				Icon.applyTypeface(icon);
				TextView title = (TextView) convertView.findViewById(R.id.title);
				
				// A HOTWORD label is drawn in red, a HISTORY label in green, and any other icon
				// cell is drawn as the clear button.
				if(infoList.get(position).type == GridItemInfo.HOTWORD){
					icon.setText(R.string.icon_search_hot);
					icon.setTextSize(19);
					icon.setTextColor(Color.parseColor("#df4242"));
					title.setText(HOTWORD);
					title.setTextColor(Color.parseColor("#df4242"));
				}else if(infoList.get(position).type == GridItemInfo.HISTORY){
					icon.setText(R.string.icon_search);
					icon.setTextSize(19);
					icon.setTextColor(Color.parseColor("#45a120"));
					title.setText(HISTORY);
					title.setTextColor(Color.parseColor("#45a120"));
				}else{
					icon.setText(R.string.icon_delete);
					title.setText(CLEAR);
				}
			}
			
			
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Only WEB cells search and only CLEAR cells open the dialog; taps on labels
					// and the empty notice do nothing.
					if(infoList.get(position).type == GridItemInfo.WEB)
						showSearchResult(infoList.get(position).name);
					else if(infoList.get(position).type == GridItemInfo.CLEAR){
						
						MessageDialog mDialog = MessageDialog.create(100);
						mDialog.show(getFragmentManager(), "MessageDialog");
						// Running pending transactions right away lets the dialog exist before its
						// static listener, texts and button visibility are set.
						getFragmentManager().executePendingTransactions();
						
						MessageDialog.setResultListener(mListener);
						MessageDialog.setButtonTexts(getResources().getString(R.string.sure_delete_history_search), getResources().getString(R.string.sure), null, getResources().getString(R.string.cancle));
				        MessageDialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
					}
				}
			});
			return convertView;
		}

		@Override
		public int getChildXSize(int position) {
			return infoList.get(position).Xsize;
		}

		@Override
		public int getChildYSize(int position) {
			return infoList.get(position).Ysize;
		}

		@Override
		public int getXSize() {
			// Every grid is four columns wide; the rows come from the count given to setList.
			return MAXCOUNT;
		}

		@Override
		public int getYSize() {
			return lines;
		}

		@Override
		public int getXSpace() {
			return 1;
		}

		@Override
		public int getYSpace() {
			return 1;
		}
	}
	
	/**
	 * One grid cell: display text, column and row span, and one of the type constants that choose
	 * its look and its tap action.
	 */
	private static class GridItemInfo {
		
		private final static int HISTORY = 2;
		private final static int HOTWORD = 1;
		private final static int NONE = 5;
		private final static int CLEAR = 3;
		private final static int WEB = 4;
		private int type;
		private int Ysize;
		private int Xsize;
		private String name;

		public GridItemInfo(String name, int Xsize, int Ysize, int type) {
			this.name = name;
			this.Xsize = Xsize;
			this.Ysize = Ysize;
			this.type = type;
		}
	}
	
	/**
	 * 热词
	 */
	int lineCount_hotword = 0;
	void showHotword(WeightGridLayout mGridView){
		
		
		// Asks for the first page of up to 30 hot words; the query is part of the URL, so no
		// params object is passed.
		String urlString = MobileConfig.SERVER_SLAVE + "search/get_hot_keyword" + "?accesstoken="+MobileConfig.access_token +
				"&pageidx=1&pagenum=30";
		
		
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,JSONApiHelper.CallbackType.ForceUpdate, urlString, null, new StringResponseListener() {
			
			@Override
			public void onResponse(String response) {
				if(response == null){
					return;
				}
				Gson gson = new GsonBuilder().create();
				HotwordListObject obj = gson.fromJson(response, HotwordListObject.class);
				// The grid passed in is the one captured when the request started, even if
				// showHome has built newer headers since then.
				if(obj.getHotwordlist()!=null)
					initHotData2(obj.getHotwordlist(),mGridView);
			}
		});
	}
	
	
	private void initHotData2(List<HotwordListObject.HotwordInfo> list,WeightGridLayout mGridView){
		
		
		List<GridItemInfo> temp = new ArrayList<GridItemInfo>();
		
		// The hot-word label tile leads the list, so it sits in the first row.
		temp.add(new GridItemInfo(HOTWORD,1,1,GridItemInfo.HOTWORD));
		for (HotwordListObject.HotwordInfo data : list) {  
			
			int columns = 1;
			// Uses the same length-to-width steps as history: more than 14 characters gives 4
			// columns, more than 9 gives 3, more than 4 gives 2.
			if(data.getKeyword().length() > 14){
				columns = 4 ;
			}else if(data.getKeyword().length() > 9){
				columns = 3 ;
			}else if(data.getKeyword().length() > 4){
				columns = 2;
			}
			
			GridItemInfo info = new GridItemInfo(data.getKeyword(),columns,1,GridItemInfo.WEB);
			temp.add(info);
        }  
		
		List<GridItemInfo> resultList = prepareLists(temp, MAXLINES_HOTWORD);
		
		if(hotAdapter != null)
			hotAdapter.setList(lineCount_hotword,resultList);
		
		LayoutParams lp = mGridView.getLayoutParams();
        lp.height = (int)(lineHeight * scaledDensity*lineCount_hotword);
        mGridView.setLayoutParams(lp);
	}

	/**
	 * Receives the clear-history dialog's buttons; only the value 102 leads to clear, and any
	 * other value is ignored.
	 */
	private DialogCallback mListener = new DialogCallback() {
		@Override
		public void onButtonClick(int type) {
			switch (type) {
			case 102:
				clear();
				break;
			}
		}
	};
	
	/**
	 * Deleting the rows and then rebuilding the headers makes the history grid switch to its empty
	 * notice.
	 */
	private void clear() {
		dbHelper.getInstance(MobileApplication.sApp).clearSearch();
		showHome();
	}
	
	class MyListAdapter extends BucketListAdapter<GridItemInfo>{

		String keyword;
		
		public MyListAdapter(Activity context, List<GridItemInfo> items,String key) {
			super(context);
			// Each list row holds two suggestions.
			setBucketSize(2);// it is 2 here you can change it to 3 4 5 ...
			
			setItems(items);
			keyword = key;
		}

		@Override
		protected View getBucketElement(View convertView,final int position, final GridItemInfo currentElement,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weighgridlayout_textview, parent,false);
			}
			
			// For an odd number of suggestions, the last one sits alone at an even position, and
			// its row's layout params are reset to full width and wrap-content height.
			if(position == getRealCount()-1&& position%2==0){
				System.out.println("parent.setLayoutParams");
				parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
				

			
			
			AutofitTextView name = (AutofitTextView) convertView.findViewById(R.id.textview);
			
			// Splits the name on the literal keyword; Pattern.quote makes characters like "."
			// match themselves. For example, "abcXYZdef" with "XYZ" gives ["abc","def"], and
			// "abcXYZ" gives ["abc"] because the trailing empty piece is dropped.
			String[] subString = new String[0];
			if(keyword != null)
			     subString = currentElement.name.split(Pattern.quote(keyword));
			
			String textStr1 ;
			String textStr2 ;
			String textStr3 ;
			
			String text1 = "";
			String text2 = keyword;
			String text3 = "";
			
			// Only the first two pieces are used: the text before the keyword and the text after
			// it.
			if(subString.length >= 1){
				text1 = subString[0];
				
			}
			if(subString.length > 1){
				text3 = subString[1];
			}
			
			// The keyword is shown in orange between two black parts, built as font tags and
			// turned into styled text by Html.fromHtml.
			textStr1 = "<font  color='#000000'>"+ text1 + "</font>";
			textStr2 = "<font  color='#F28300'>"+ text2 + "</font>";
			textStr3 = "<font  color='#000000'>"+ text3 + "</font>";
			
			name.setText(Html.fromHtml(textStr1+textStr2+textStr3));
			
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tap searches the full suggestion text, not the typed keyword, and then
					// clears the input.
					showSearchResult(currentElement.name);
					mInput.setText(null);
				}
			});
			
			return convertView;
		}
	}
}

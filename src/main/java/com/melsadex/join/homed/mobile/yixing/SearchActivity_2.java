/*
 * Runs a search screen that shows one of four areas at a time: the home list (mListView) with
 * history tags and a recommendation ranking, a suggestion list (search_listview) filled as the
 * user types, a frame hosting SearchResultFragment_2, and a no-data image. Typing passes through
 * the TextWatcher into doSearch, whose response fills MyAdapter. Pressing enter, tapping a
 * suggestion, a history tag or giving a voice result replaces the fragment in the frame instead;
 * enter and suggestion taps also store the keyword in the history database. The isJump flag wraps
 * programmatic setText calls so the watcher skips its suggestion search for them. initData
 * rebuilds the MergeAdapter each time, and getRankData later fills its grid and list adapters.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.cloud.SpeechUtility;
import com.melsadex.join.homed.database.SearchData;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.mobile.yixing.action.UserActionPoster;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.utils.APIManager;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;
import com.melsadex.join.homed.mobile.yixing.widget.AlertDialog;
import com.melsadex.join.homed.mobile.yixing.widget.AutoTagView;
import com.melsadex.join.homed.mobile.yixing.widget.GraphicVoiceInterface;
import com.melsadex.join.homed.mobile.yixing.widget.HFreeListView;
import com.melsadex.join.homed.mobile.yixing.widget.autoscale.AutofitTextView;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity_2 extends BaseActivity{
	String TAG = getClass().getSimpleName();

	/**
	 * One suggestion row; doSearch always builds it with sizes 1, 1 and isKeyWord true, and in
	 * this class MyAdapter reads only name.
	 */
	public static class GridItemInfo {
		public String name;
		private int Xsize;
		private int Ysize;
		private boolean isKeyWord;

		public GridItemInfo(String name, int x, int y, boolean iskeyword) {
			this.name = name;
			this.Xsize = x;
			this.Ysize = y;
			isKeyWord = iskeyword;
		}
	}
	HFreeListView mListView;
	GifView loadingView;
	MergeAdapter mergeAdapter;
	ListView search_listview;
	PortraitProgramAdapter gAdapter;
	ProgramAdapter pAdapter;


	ImageView nodata;
	TextView icon_voice;
	TextView icon_search;
	TextView cancel;
	TextView delAll;
	EditText input;
	GraphicVoiceInterface g;
	FrameLayout resultFrame;
	AutoTagView autoTagView;
	/**
	 * Rebuilt by showHistoryKeyword from historyList, with ids numbered from 1 in list order.
	 */
	ArrayList<Tag> tags = new ArrayList<Tag>();
	AlertDialog alertDialog;
	/**
	 * Dialog texts shown when voice recognition returns an empty result; the right button starts
	 * listening again and the left one gives up.
	 */
	AlertDialog.AlertObj alertObj = new AlertDialog.AlertObj("未识别到相关内容", "返回", "再试一次");
	List<SearchData> historyList = new ArrayList<SearchData>();
	/**
	 * True only while a result is being opened and the input text is set in code, so
	 * afterTextChanged takes its else branch and does not start a suggestion request.
	 */
	boolean isJump = false;
	AlertDialog.AlertListener alertListener = new AlertDialog.AlertListener() {

		@Override
		public void onBottomRightClick() {
			if (alertDialog != null)
				alertDialog.dismiss();
			// The voice icon stays unclickable while listening again; it is re-enabled by the left
			// button or by a non-empty voice result in awakeToSpeak.
			icon_voice.setClickable(false);
			// The watcher is detached around the clear, so emptying the box does not run
			// afterTextChanged, which would switch back to the home list and reset the icon glyph.
			input.removeTextChangedListener(watcher);
			input.setText("");
			input.addTextChangedListener(watcher);
			InputMethodManager mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mInput.hideSoftInputFromWindow(input.getWindowToken(), 0);
			awakeToSpeak();
		}

		@Override
		public void onBottomLeftClick() {
			if (alertDialog != null)
				alertDialog.dismiss();
			input.clearFocus();
			icon_voice.setClickable(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "---------------oncreate");
		super.onCreate(savedInstanceState);
		// The speech SDK is set up before the layout holding the voice widget used by awakeToSpeak
		// is inflated.
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		setContentView(R.layout.activity_search_2);
		initUI();
		initData();
	}

	/**
	 * onResume also follows onCreate, so on first start initData runs twice; each run replaces the
	 * whole MergeAdapter and requests the ranking again, and the loading view is shown until that
	 * response arrives.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadingView.setVisibility(View.VISIBLE);
		Log.i(TAG, "------------onresume");
		initData();
	}

	/**
	 * listener and watcher are field initializers, so they already exist when this method
	 * registers them.
	 */
	private void initUI() {
		loadingView = (GifView) findViewById(R.id.loadingview);
		loadingView.setVisibility(View.VISIBLE);
		icon_voice = (TextView) findViewById(R.id.icon_voice);
		Icon.applyTypeface(icon_voice);
		icon_voice.setOnClickListener(listener);
		icon_search=(TextView) findViewById(R.id.icon_search);
		Icon.applyTypeface(icon_search);
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(listener);
		input = (EditText) findViewById(R.id.text_input);
		input.addTextChangedListener(watcher);
		input.setOnKeyListener(new View.OnKeyListener() {

			// 回车键监听
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Both the down and the up event of enter are consumed, but the search runs only
				// on ACTION_DOWN with non-empty text, so one key press opens one result.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (!TextUtils.isEmpty(input.getText())
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						InputMethodManager mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mInput.hideSoftInputFromWindow(input.getWindowToken(),
								0);
						// isJump is not needed here because the text is not changed; the
						// visibility changes below only need to follow the commit.
						getSupportFragmentManager()
								.beginTransaction()
								.replace(
										R.id.my_frame_holder,
										SearchResultFragment_2.create(input
												.getText().toString()))
								.commitAllowingStateLoss();
						resultFrame.setVisibility(View.VISIBLE);
						search_listview.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						nodata.setVisibility(View.GONE);
						// The keyword is stored only after the result is shown; the history tags
						// are not refreshed until initData runs again.
						dbHelper.getInstance(MobileApplication.sApp)
								.insertSerachData(
										new SearchData(input.getText()
												.toString()));
					}
					return true;
				}
				return false;
			}
		});

		search_listview = (ListView) findViewById(R.id.search_listview);
		search_listview.setDividerHeight(0);
		nodata = (ImageView) findViewById(R.id.nodata);
		nodata.setVisibility(View.GONE);
		g = (GraphicVoiceInterface) findViewById(R.id.voice_interface);
		g.setVisibility(View.GONE);
		resultFrame = (FrameLayout) findViewById(R.id.my_frame_holder);
		resultFrame.setVisibility(View.GONE);
		mListView = (HFreeListView) findViewById(R.id.hFreeListView);
		mListView.setVisibility(View.GONE);
	}

	/**
	 * Builds the home list in a fixed order: history header and tags (only if history exists), the
	 * hot-search header, a three-column grid for the top three items and a ranked list for the
	 * rest. Both adapters start empty and are filled by getRankData.
	 */
	public void initData() {
		// 初始化数据
		mergeAdapter = new MergeAdapter();
		showHistoryKeyword();
		addHeader("热门搜索", false);
		// This local GridView named g hides the voice field g for the rest of this method.
		GridView g = new GridView(this);
		// Three columns match the three top items that getRankData puts into gAdapter.
		g.setNumColumns(3);
		g.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		gAdapter = new PortraitProgramAdapter(this,R.layout.grid_item_rank,
				new ArrayList<RecommendData.RecommendInfo>());
		g.setAdapter(gAdapter);
		mergeAdapter.addView(g);

		pAdapter = new ProgramAdapter(this, new ArrayList<RecommendData.RecommendInfo>());
		pAdapter.setCornerShow(true);
		mergeAdapter.addAdapter(pAdapter);
		mListView.setAdapter(mergeAdapter);
		getRankData();
	}

	/**
	 * Inflates a section header and appends it to mergeAdapter, so headers appear in call order.
	 * Every header is tagged "history", including the hot-search one. When rightShow is true the
	 * delete icon is wired to the shared click listener and kept in delAll; otherwise it is
	 * hidden.
	 */
	public View addHeader(String title, boolean rightShow) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.home_header_search, mListView, false);
		view.setTag("history");
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(title);
		if (rightShow) {
			delAll = (TextView) view.findViewById(R.id.delete);
			delAll.setTextSize(20);
			Icon.applyTypeface(delAll);
			delAll.setOnClickListener(listener);
		} else {
			TextView temp = (TextView) view.findViewById(R.id.delete);
			temp.setVisibility(View.GONE);
		}

		mergeAdapter.addView(view);

		return view;
	}

	/**
	 * Adds the history header and a tag view only when the database holds at least one keyword, so
	 * with no history the home list starts at the hot-search header.
	 */
	public void showHistoryKeyword() {
		int count = (int) dbHelper.getInstance(this).getSearchDataCount();
		if (count > 0) {
			addHeader("历史搜索", true);
			int start = count - 3;
			if (count < 10) {
				start = 0;
			}
			historyList.clear();
			tags.clear();
			// historyList is replaced by the helper's result with arguments 10 and count - 10,
			// then reversed, and each entry becomes a Tag numbered from 1.
			historyList = dbHelper.getInstance(MobileApplication.sApp)
					.getAllSearchData(10, count - 10);
			Collections.reverse(historyList);
			Tag tag;
			for (int i = 0; i < historyList.size(); i++) {
				tag = new Tag(i + 1, historyList.get(i).getName());
				tags.add(tag);
			}
			View view;

			// The tag view is inflated with no parent and added to the merge adapter as its own
			// row after the history header.
			autoTagView = (AutoTagView) (view = LayoutInflater.from(this)
					.inflate(R.layout.layout_auto_tag_view, null, false));

			autoTagView.removeAllViews();
			autoTagView.add(tags, true, new HistoryClickListener() {

				@Override
				public void onHistoryClick(String keyword) {
					Log.i(TAG, "点击了：" + keyword);
					// isJump is set before setText and cleared after, so the watcher's else branch
					// runs during setText; the visibility changes must come after it, because that
					// branch shows the home list and hides the result frame.
					isJump = true;
					input.setText(keyword);
					input.setSelection(keyword.length());
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.my_frame_holder,
									SearchResultFragment_2.create(keyword))
							.commitAllowingStateLoss();
					resultFrame.setVisibility(View.VISIBLE);
					search_listview.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					nodata.setVisibility(View.GONE);
					isJump = false;

				}
			});
			autoTagView.setTag("tags");
			mergeAdapter.addView(view);
		}

	}

	public interface HistoryClickListener {
		void onHistoryClick(String keyword);
	}

	/**
	 * Shared by the cancel button, the voice icon and the history header's delete icon, told apart
	 * by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				onBackPressed();
				break;
			case R.id.icon_voice:
				// The same icon starts voice input or clears the box, depending on which glyph
				// afterTextChanged last set: the voice glyph for empty text, the clear glyph
				// otherwise.
				if (icon_voice.getText()
						.equals(getResources().getString(R.string.icon_voice)))
					awakeToSpeak();
				else {
					// isJump is false here, so clearing runs the watcher's else branch, which
					// returns to the home list and sets the voice glyph again.
					input.setText("");
					InputMethodManager mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mInput.hideSoftInputFromWindow(input.getWindowToken(), 0);
					icon_voice.setText(getResources().getString(R.string.icon_voice));

				}
				break;
			// After clearing the database, initData rebuilds the home list; with a count of 0,
			// showHistoryKeyword adds no history header or tags.
			case R.id.delete:
				dbHelper.getInstance(MobileApplication.sApp).clearSerachData();
				autoTagView.removeAllViews();
				initData();
				break;
			default:
				break;
			}
		}
	};
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) { // 输入框文字改变监听
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { // 输入框改变前监听
		}

		@Override
		public void afterTextChanged(Editable input) { // 输入框改变后监听
			// Each non-empty user edit starts a new suggestion request, so a search runs on every
			// keystroke.
			if (!isJump && !TextUtils.isEmpty(input.toString())) {
				doSearch(input.toString());
			} else {
				nodata.setVisibility(View.GONE);
				search_listview.setVisibility(View.GONE);
				resultFrame.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			// The icon glyph follows the text on every change, including programmatic ones made
			// while isJump is set.
			if (TextUtils.isEmpty(input.toString())) {
				icon_voice.setText(getResources().getString(R.string.icon_voice));
			} else
				icon_voice
						.setText(getResources().getString(R.string.icon_clear));
		}
	};

	/**
	 * Asks APIManager for programs matching the keyword and shows their names as suggestions.
	 * Results go to search_listview through a new MyAdapter, and a missing or empty list shows the
	 * no-data image. A null response body changes nothing and posts no user action.
	 */
	public void doSearch(final String keyword) {
		APIManager.getInstance().searchByKeyword(keyword, "0", 1, 100,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {

						if (content != null) {

							GsonBuilder builder = new GsonBuilder();
							Gson gson = builder.create();
							SearchListObject response = gson.fromJson(content,
									SearchListObject.class);
							// A failed parse that yields null and an empty list are handled the
							// same way, with only the no-data image left visible.
							if (response == null
									|| response.getList().size() <= 0) {
								nodata.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
								resultFrame.setVisibility(View.GONE);
								search_listview.setVisibility(View.GONE);
							} else {
								List<GridItemInfo> tempList = new ArrayList<SearchActivity_2.GridItemInfo>();
								for (SearchListObject.SearchProgItem item : response.getList()) {
									tempList.add(new GridItemInfo(item
											.getName(), 1, 1, true));
								}
								// The box is checked again when the response arrives: if the user
								// cleared it meanwhile, the suggestions are dropped, the home list
								// stays, and the return also skips posting the search action.
								if (TextUtils.isEmpty(input.getText()
										.toString())) {
									search_listview.setVisibility(View.GONE);
									nodata.setVisibility(View.GONE);
									resultFrame.setVisibility(View.GONE);
									mListView.setVisibility(View.VISIBLE);
									return;
								} else {
									search_listview.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
									resultFrame.setVisibility(View.GONE);
									nodata.setVisibility(View.GONE);
									search_listview.setAdapter(new MyAdapter(
											SearchActivity_2.this, tempList,
											keyword));
								}
							}
							// 搜索提交
							UserActionPoster.getInstance(SearchActivity_2.this)
									.postSearchAction(keyword, "0", "");
						}

					}
				});
	}

	/**
	 * Suggestion rows whose text highlights the keyword that produced them. Resource id 0 is
	 * passed to the super class because getView inflates its own layout.
	 */
	class MyAdapter extends ArrayAdapter<GridItemInfo> {
		String keyword;

		public MyAdapter(Activity ctx, List<GridItemInfo> list, String keyword) {
			super(ctx, 0, list);
			this.keyword = keyword;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View contentView = null;
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(parent
						.getContext());
				contentView = layoutInflater.inflate(
						R.layout.weighgridlayout_textview, parent, false);
			} else {
				contentView = convertView;
			}
			// The bottom divider is shown only on the final row and set both ways because rows are
			// recycled.
			if (position == this.getCount() - 1)
				contentView.findViewById(R.id.lastdivider).setVisibility(
						View.VISIBLE);
			else
				contentView.findViewById(R.id.lastdivider).setVisibility(
						View.GONE);
			final GridItemInfo currentElement = getItem(position);
			AutofitTextView name = (AutofitTextView) contentView
					.findViewById(R.id.textview);
			name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			if (!TextUtils.isEmpty(keyword))
				name.setText(getColorName(currentElement.name));
			else
				name.setText(Html.fromHtml("<font  color='#000000'>"
						+ currentElement.name + "</font>"));
			// Tapping a suggestion stores the name in history, opens its result fragment and
			// writes the name into the box under isJump so no new suggestion request starts.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(TAG, "立即搜索");
					SearchData data = new SearchData();
					data.setName(currentElement.name);
					dbHelper.getInstance(MobileApplication.sApp)
							.insertSerachData(data);
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.my_frame_holder,
									SearchResultFragment_2.create(currentElement.name))
							.commitAllowingStateLoss();
					isJump = true;
					input.setText(currentElement.name);
					resultFrame.setVisibility(View.VISIBLE);
					search_listview.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					nodata.setVisibility(View.GONE);
					isJump = false;

				}
			});
			return contentView;
		}

		// 把搜索结果高亮
		private CharSequence getColorName(String name) {
			CharSequence s;
			String c = "";
			if (!TextUtils.isEmpty(keyword) && name.length() >= keyword.length()) {
				// A name shorter than the keyword is rendered plain by the else branch.
				for (int i = 0; i < name.length() - keyword.length() + 1; i++) {
					s = name.subSequence(i, keyword.length() + i);
					if (s.equals(keyword) || isMatch(keyword, s.toString())) {
						c += "<font  color='#F28300'>" + s.toString()
								+ "</font>";
						// Skips past the matched characters; with the loop's own i++, the next
						// window starts right after the match, so matches never overlap.
						i += keyword.length() - 1;
					} else
						c += "<font  color='#000000'>"
								+ name.substring(i, i + 1) + "</font>";
					// This fires once i reaches or passes the last window start, so the characters
					// after a match that ends before the last character are still appended.
					if (i >= name.length() - keyword.length()) {
						c += "<font  color='#000000'>"
								+ name.substring(i + 1, name.length())
								+ "</font>";
						break;
					}

				}
				return Html.fromHtml(c);
			} else
				return Html.fromHtml("<font  color='#000000'>" + name
						+ "</font>");

		}

		/**
		 * The first clause compares both strings upper-cased, so a window "AB" matches keyword
		 * "ab" and is highlighted even when their case differs.
		 */
		public boolean isMatch(String k, String s) {
			return s.toUpperCase().equals(k.toUpperCase())
					|| s.toLowerCase().equals(k.toUpperCase());

		}
	}

	/**
	 * View holder shared by both ranking adapters; PortraitProgramAdapter fills name, poster and
	 * corner_icon, and ProgramAdapter fills name and rank_order.
	 */
	class MyView {
		TextView vip_text;
		ImageView corner_icon;
		TextView corner_digital;
		TextView name;
		TextView rank_order;
		ImageView poster;
	}
	/**
	 * Grid adapter for the top three ranked programs, showing poster and name; the holder is
	 * stored as the row tag so recycled views skip the findViewById calls.
	 */
	class PortraitProgramAdapter extends ArrayAdapter<RecommendData.RecommendInfo> {
		int resourceId;
		private boolean showCorner = false;

		public PortraitProgramAdapter(Context context, int resource, List<RecommendData.RecommendInfo> objects) {
			super(context, resource, objects);
			resourceId = resource;
		}
		
		/**
		 * Replaces all items; getRankData passes sublists of its response for the first three
		 * entries.
		 */
		public void setItem(List<RecommendData.RecommendInfo> objects) {
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}
		
		public void setCornerShow(Boolean b) {
			showCorner = b;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RecommendData.RecommendInfo data;
			MyView myView;
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchActivity_2.this).inflate(resourceId, parent, false);
				myView = new MyView();
				myView.name = (TextView) convertView.findViewById(R.id.program_name);
				myView.poster = (ImageView) convertView.findViewById(R.id.program_poster);
				myView.corner_icon = (ImageView) convertView.findViewById(R.id.corner_icon);
				myView.corner_icon.setVisibility(View.VISIBLE);

				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			data = (RecommendData.RecommendInfo) getItem(position);
			myView.name.setText(data.getName());
			
			// A poster is requested only when a post URL exists; the image is the 160x200 fit URL
			// passed through Utils.replaceDomain.
			if (data.getPoster_list() != null && !TextUtils.isEmpty(data.getPoster_list().getPostUrl()))
				SharedImageFetcher
						.getSharedFetcher(myView.poster.getContext())
						.loadImage(Utils.replaceDomain(data.getPoster_list().getFitPostUrl("160x200")), myView.poster);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view)
				{
					// Opens VideoView_Movie for the series; vodid is added only when the item's id
					// differs from its series id.
					Intent intent = new Intent(getContext(), VideoView_Movie.class);
					intent.putExtra("series_id", data.getSeries_id());
					intent.putExtra("type", 98);
					if (!data.getSeries_id().equals(data.getId())) {
						intent.putExtra("vodid", data.getId());
					}
					intent.putExtra("action_param", 23);
					getContext().startActivity(intent);
				}

			});
			return convertView;
		}
	}

	/**
	 * List adapter for ranked programs after the top three, showing a numbered badge and the name.
	 */
	class ProgramAdapter extends ArrayAdapter<RecommendData.RecommendInfo> {
		private boolean showCorner = false;
		public ProgramAdapter(Context context, List<RecommendData.RecommendInfo> objects) {
			super(context, 0, objects);
		}
		public void setItem(List<RecommendData.RecommendInfo> objects) {
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}
		
		public void setCornerShow(Boolean b) {
			showCorner = b;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RecommendData.RecommendInfo data;
			MyView myView;
			View contentView = null;
			if (convertView == null) {
				contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rank, parent, false);
				myView = new MyView();
				myView.name = (TextView) contentView.findViewById(R.id.program_name);
				myView.rank_order = (TextView) contentView.findViewById(R.id.rank_order);
				contentView.setTag(myView);
			} else {
				contentView = convertView;
				myView = (MyView) contentView.getTag();
			}
			data = (RecommendData.RecommendInfo) getItem(position);
			// The background is reset and mutated on each bind, so the colour and alpha set below
			// apply to this row's drawable only and do not carry over from a recycled row.
			myView.rank_order.setBackgroundResource(R.drawable.bg_item_rank);
			GradientDrawable dg  = (GradientDrawable) myView.rank_order.getBackground().mutate();
			// Badge colour by position: the first three list rows use the theme colour at full,
			// 150 and 50 alpha, and later rows use grey.
			if (position == 0)
			{
				dg.setColor(SearchActivity_2.this.getResources().getColor(MobileConfig.currentThemeColorId));
			} else if (position == 1)
			{
				dg.setColor(SearchActivity_2.this.getResources().getColor(MobileConfig.currentThemeColorId));
				dg.setAlpha(150);
			} else if (position == 2)
			{
				dg.setColor(SearchActivity_2.this.getResources().getColor(MobileConfig.currentThemeColorId));
				dg.setAlpha(50);
			} else
			{
				dg.setColor(Color.parseColor("#CACACA"));
			}
			// 前三名显示在上方网格中，列表序号从 4 开始
			myView.rank_order.setText("" + (position + 4));
			myView.name.setText(data.getName());
			
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(getContext(), VideoView_Movie.class);
					intent.putExtra("series_id", data.getSeries_id());
					intent.putExtra("type", 98);
					if (!data.getSeries_id().equals(data.getId())) {
						intent.putExtra("vodid", data.getId());
					}
					intent.putExtra("action_param", 23);
					getContext().startActivity(intent);
				}

			});
			return contentView;
		}
	}

	/**
	 * Hides the keyboard and starts voice input. An empty result shows the retry dialog; otherwise
	 * the text is written under isJump and the result fragment opens directly, without storing the
	 * keyword in history.
	 */
	private void awakeToSpeak() {
		InputMethodManager mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mInput.hideSoftInputFromWindow(input.getWindowToken(), 0);
		g.awakeToSpeak(new GraphicVoiceInterface.SpeakEndListener() {

			@Override
			public void onSpeakEnd(String result) {
				if (result == null || result.length() == 0) {
					alertDialog = AlertDialog.create(alertObj, alertListener);
					alertDialog.show(getSupportFragmentManager(), "alert");
				} else {
					icon_voice.setClickable(true);
					isJump = true;
					input.setText(result);
					input.setSelection(result.length());
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.my_frame_holder,
									SearchResultFragment_2.create(result))
							.commitAllowingStateLoss();
					resultFrame.setVisibility(View.VISIBLE);
					search_listview.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					nodata.setVisibility(View.GONE);
					isJump = false;
				}

			}
		});
	}
	/**
	 * Loads the ranking only when the application root exists and has children; otherwise the
	 * loader is hidden and the home list keeps its visibility from initUI. Content type 0 requests
	 * the top recommendation for the root id, while any other type requests content
	 * recommendations; both ask for "20". The first recommend list is split: its first three items
	 * go to the grid and the rest to the ranked list, so 20 items give 3 grid cells and list rows
	 * numbered 4 to 20.
	 */
	private void getRankData(){
		if (MobileApplication.sApp.root != null && MobileApplication.sApp.root.getChildren() != null && MobileApplication.sApp.root.getChildren().size() > 0) {
		if(MobileApplication.sApp.root.getProgram_property().getContent_type()==0){
			APIManager.getInstance().getTopRecommend(String.valueOf(MobileApplication.sApp.root.getId()),"20",new JSONApiHelper.StringResponseListener() {
				
				@Override
				public void onResponse(String content) {
					if(content!=null){
						GsonBuilder builder = new GsonBuilder();
						Gson gson = builder.create();
						RecommendData response = gson.fromJson(content, RecommendData.class);
						// A response with no recommend list at all falls to the toast branch,
						// which leaves the loading view visible.
						if (response.getRecommendList() != null && response.getRecommendList().size() > 0){
							List<RecommendData.RecommendInfo> infoList = response.getRecommendList().get(0).getRecommendInfoList();
							int length = infoList.size();
							if (length > 3){
								gAdapter.setItem(infoList.subList(0, 3));
								pAdapter.setItem(infoList.subList(3, length));
								}
							else
								gAdapter.setItem(infoList.subList(0,length));
							loadingView.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							InputMethodManager mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							mInput.hideSoftInputFromWindow(input.getWindowToken(), 0);
						}else if(response.getRecommendList() != null && response.getRecommendList().size() == 0){
							loadingView.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(SearchActivity_2.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}else{
						// A null body means the request failed, so the loader is hidden and a
						// toast shows.
						loadingView.setHide();
						Toast.makeText(SearchActivity_2.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			// Same parsing, splitting and error handling as the branch above; only the request
			// differs.
			APIManager.getInstance().getContentRecommend("0","20", new JSONApiHelper.StringResponseListener() {
				
				@Override
				public void onResponse(String content) {
					if(content!=null){
						GsonBuilder builder = new GsonBuilder();
						Gson gson = builder.create();
						RecommendData response = gson.fromJson(content, RecommendData.class);
						if (response.getRecommendList() != null && response.getRecommendList().size() > 0){
							List<RecommendData.RecommendInfo> infoList = response.getRecommendList().get(0).getRecommendInfoList();
							int length = infoList.size();
							if (length > 3){
								gAdapter.setItem(infoList.subList(0, 3));
								pAdapter.setItem(infoList.subList(3, length));
								}
							else
								gAdapter.setItem(infoList.subList(0,length));
							loadingView.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							InputMethodManager mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							mInput.hideSoftInputFromWindow(input.getWindowToken(), 0);
						}else if(response.getRecommendList() != null && response.getRecommendList().size() == 0){
							loadingView.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(SearchActivity_2.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}else{
						loadingView.setHide();
						Toast.makeText(SearchActivity_2.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		} else loadingView.setHide();
	}			
	/**
	 * Any of the suggestion list, result frame or no-data image being visible makes back return to
	 * the home list: clearing the text runs the watcher's else branch, and initData rebuilds the
	 * list so history added by the last search appears. Otherwise back stops an active voice
	 * session and stays, and only when neither applies does the activity finish.
	 */
	@Override
	public void onBackPressed() {
		if (search_listview != null
				&& search_listview.getVisibility() == View.VISIBLE) {
			search_listview.setVisibility(View.GONE);
			resultFrame.setVisibility(View.GONE);
			nodata.setVisibility(View.GONE);
			input.setText("");
			initData();
			mListView.setVisibility(View.VISIBLE);
		} else if (resultFrame != null
				&& resultFrame.getVisibility() == View.VISIBLE) {
			search_listview.setVisibility(View.GONE);
			resultFrame.setVisibility(View.GONE);
			nodata.setVisibility(View.GONE);
			input.setText("");
			initData();
			mListView.setVisibility(View.VISIBLE);
		} else if (nodata != null && nodata.getVisibility() == View.VISIBLE) {
			search_listview.setVisibility(View.GONE);
			resultFrame.setVisibility(View.GONE);
			nodata.setVisibility(View.GONE);
			input.setText("");
			initData();
			mListView.setVisibility(View.VISIBLE);
		} else if (g.isAlive()) {
			g.stopSpeak();
		} else {
			g.stopSpeak();
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * Id and name pair handed to AutoTagView for each history keyword.
	 */
	public class Tag {
		private int id;
		private String name;

		public Tag() {
			super();
		}

		public Tag(int id, String name) {
			super();
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}
}

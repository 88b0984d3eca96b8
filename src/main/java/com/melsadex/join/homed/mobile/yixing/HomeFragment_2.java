/*
 * Builds a personal-center screen as a fragment: a scrolling list whose rows are a profile head
 * with five shortcut tiles, a section title and a grid of setting entries, with a top bar that
 * fades in as the head scrolls away. onCreateView inflates and wires every view and must run
 * before onResume. onResume reads the login fields of AppConfig to fill the avatar and name,
 * checks the local update table and the order preferences for red dots, and fetches the history
 * list over the network. The history response is counted in the network callback and handed as
 * message 1 to messageHandler, which compares it with the count saved in SharedPreferences to
 * decide the history dot. Clicks on the head go through mainClickListener, and clicks on grid
 * entries go through menuClickListener, which maps each row's numeric view id, taken from
 * MenuItem.id, to a screen.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.ViewListAdapter;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.UserPrefs;
import com.melsadex.join.homed.database.UpdateRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.js.WebViewActivity;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.yixing.parent.MemberListActivity;
import com.melsadex.join.homed.mobile.yixing.pay.PayHistoryListActivity;
import com.melsadex.join.homed.mobile.yixing.widget.ExpandGridView;
import com.melsadex.join.homed.mobile.yixing.widget.GradientIconTextView;
import com.melsadex.join.homed.mobile.yixing.widget.RoundImageView;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.homed.widget.HFreeListView;

import java.util.ArrayList;

public class HomeFragment_2 extends BaseFragment {
	String tag = "HomeFragment_2";
	ViewListAdapter adapter;
	HFreeListView listView;
	SharedPreferences prefs;
	ArrayList<String> labels = new ArrayList<String>();
	/**
	 * Set to the hosting activity each time onCreateView runs; being static, it is shared by every
	 * instance of this fragment.
	 */
	public static Activity activity;

	ArrayList<MenuItem> itemListP = new ArrayList<>();
	/**
	 * Entries shown in the settings grid, filled in onCreateView and looked up by id in onResume
	 * to toggle their dots, so ids must stay unique because findItem returns only the first match.
	 */
	ArrayList<MenuItem> settingItems = new ArrayList<>();
    ArrayList<MenuItem> itemListR = new ArrayList<>();
    ArrayList<MenuItem> itemListS = new ArrayList<>();
	ArrayList<MenuItem> itemListT = new ArrayList<>();
	ArrayList<MenuItem> itemListU = new ArrayList<>();

	/**
	 * Child views of one settings grid row, cached as the row's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	private final class ViewHolder {
		TextView dotView;
		TextView iconView;
		ImageView developingView;
		TextView titleView;
	}

	/**
	 * Linear search returning the first item whose id equals the given id, or null when none does;
	 * id must be non-null because equals is called on it.
	 */
	private static MenuItem findItem(ArrayList<MenuItem> items, String id) {
		for (MenuItem i : items) {
			if (id.equals(i.id)) {
				return i;
			}
		}
		return null;
	}

	SharedPreferences userPrefs;
	SharedPreferences orderPrefs;
	SharedPreferences.Editor editor;
	TextView nicknameView;
	TextView rankNameView;
	TextView integralView;
	RoundImageView avatarView;
	TextView codeIconView;
	TextView messageIconView;
	/**
	 * Icon strings for the five head tiles, indexed as the setIcon calls below use them: 0
	 * favorite, 1 download, 2 share, 3 order, 4 history.
	 */
	private static int[] iconResIds = new int[] { R.string.icon_my_home_favorite,
		R.string.icon_my_home_download,
		R.string.icon_detail_share_unselected,
		R.string.icon_my_home_order, R.string.icon_my_home_history};
	GradientIconTextView favoriteView;
	GradientIconTextView downloadView;
	GradientIconTextView historyView;
	GradientIconTextView orderView;
	GradientIconTextView shareView;

	/**
	 * Background of the top bar; its alpha runs from 0 while the head is fully shown to 255 once
	 * the head has scrolled off.
	 */
	LinearLayout topShadowLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onCreateView can run again while the fragment's fields survive, which is why the lists
		// are cleared below before being refilled.
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_home_2, container, false);
		userPrefs = UserPrefs.getInstance(getActivity()).prefs;
		orderPrefs = getActivity().getSharedPreferences("order_info", Context.MODE_PRIVATE);
		prefs = getActivity().getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);
		editor = prefs.edit();

		listView = (HFreeListView)view.findViewById(R.id.myHFreeListView);

		// Clearing keeps a recreated view from doubling the grid entries. The ids 8 and 6 become
		// the grid rows' view ids and select the matching cases of menuClickListener.
		settingItems.clear();
		settingItems.add(new MenuItem("8", "系统设置", getString(R.string.icon_my_home_set), "#53a4f4"));
		settingItems.add(new MenuItem("6", "家庭成员", getString(R.string.icon_my_home_members), "#f97432"));

		adapter = new ViewListAdapter();

		topShadowLayout = (LinearLayout) view.findViewById(R.id.top_shadow_layout);
		topShadowLayout.setBackgroundColor(getResources().getColor(AppConfig.themeColorRes));
		// Start fully transparent; onScroll raises the alpha as the head view moves up.
		topShadowLayout.getBackground().setAlpha(0);

		// Profile head, added as the first list row; its measured height drives the top bar fade.
		final View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home2_top_head, null, false);

		messageIconView = (TextView) view.findViewById(R.id.icon_message);
		codeIconView = (TextView) view.findViewById(R.id.icon_code);
		IconFont.applyToView(codeIconView);
		IconFont.applyToView(messageIconView);

		avatarView = (RoundImageView) view1.findViewById(R.id.mycenter_icon);
		nicknameView = (TextView) view1.findViewById(R.id.nickname);
		rankNameView = (TextView) view1.findViewById(R.id.rank_name);
		integralView = (TextView) view1.findViewById(R.id.my_integral);
		IconFont.applyToView((TextView) view1.findViewById(R.id.more));

		// Two-color gradient shared by all five tiles.
		int[] colors = new int[]{Color.parseColor("#A7CEFF"), Color.parseColor("#503FFD")};

		favoriteView = (GradientIconTextView) view1.findViewById(R.id.view_favorite);
		favoriteView.setText("我的收藏");
		favoriteView.setIcon(getResources().getString(iconResIds[0]));
		favoriteView.setTextColor(Color.parseColor("#000000"));
		favoriteView.setColor(colors);

		downloadView = (GradientIconTextView) view1.findViewById(R.id.view_download);
		downloadView.setText("我的下载");
		downloadView.setIcon(getResources().getString(iconResIds[1]));
		downloadView.setTextColor(Color.parseColor("#000000"));
		downloadView.setColor(colors);

		historyView = (GradientIconTextView) view1.findViewById(R.id.view_history);
		historyView.setText("观看记录");
		historyView.setIcon(getResources().getString(iconResIds[4]));
		historyView.setTextColor(Color.parseColor("#000000"));
		historyView.setColor(colors);

		orderView = (GradientIconTextView) view1.findViewById(R.id.view_order);
		orderView.setText("我的预约");
		orderView.setIcon(getResources().getString(iconResIds[3]));
		orderView.setTextColor(Color.parseColor("#000000"));
		orderView.setColor(colors);

		shareView = (GradientIconTextView) view1.findViewById(R.id.view_share);
		shareView.setText("节目分享");
		shareView.setIcon(getResources().getString(iconResIds[2]));
		shareView.setTextColor(Color.parseColor("#000000"));
		shareView.setColor(colors);

		// Rows are appended in order: head first, then the section title, then the grid, so
		// position 0 is the head that onScroll measures.
		adapter.addView(view1);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// headerHeight is refreshed on every layout pass of the head; until the first pass it
		// keeps its initial -1.
		view1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				headerHeight = view1.getHeight();
			}
		});

		favoriteView.setOnClickListener(mainClickListener);
		downloadView.setOnClickListener(mainClickListener);
		orderView.setOnClickListener(mainClickListener);
		shareView.setOnClickListener(mainClickListener);
		historyView.setOnClickListener(mainClickListener);

		avatarView.setOnClickListener(mainClickListener);
		codeIconView.setOnClickListener(mainClickListener);
		messageIconView.setOnClickListener(mainClickListener);
		if (adapter != null) {

			labels.clear();
			labels.add("资费账单");
			labels.add("我家账单");
			labels.add("健康管理");
			labels.add("我的车库");
			labels.add("我的设置");
			labels.add("智能家居");

			final View header = LayoutInflater.from(getActivity()).inflate(R.layout.home_header, listView ,false);
			header.findViewById(R.id.vertical_line).setVisibility(View.GONE);
			LinearLayout labelView = (LinearLayout) header.findViewById(R.id.labelView);
			// Only the vertical padding is replaced, with 10 dp converted to pixels; the left and
			// right padding are kept.
			labelView.setPadding(labelView.getPaddingLeft(), (int) AppConfig.dpToPx(10), labelView.getPaddingRight(), (int) AppConfig.dpToPx(10));
			header.findViewById(R.id.line).setVisibility(View.GONE);
			((TextView)header.findViewById(R.id.more)).setVisibility(View.GONE);
			((TextView)header.findViewById(R.id.more)).setGravity(Gravity.RIGHT);
			((TextView)header.findViewById(R.id.name)).setText("我的设置");
			header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					headerOffset += header.getHeight();
				}
			});

			switch (labels.indexOf("我的设置")) {
				case 5:
					header.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The activity is started by implicit action with the default
							// category; any exception from startActivity, such as no matching
							// activity, is swallowed so the tap does nothing instead of crashing.
							try {
								Intent intent = new Intent();
								intent.setAction("com.melsadex.join.homed.mobile.wisdom.WisdomFamily");
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								startActivity(intent);
							} catch (Exception e) {
							}
						}
					});
					break;
				default:
					break;
			}

			adapter.addView(header);
			adapter.notifyDataSetChanged();

			// The grid is wrapped in its own layout and added as one list row. MenuAdapter is
			// given settingItems itself, so the checked flags that onResume sets on those objects
			// are read when the grid next binds its rows.
			ArrayList<MenuItem> items = settingItems;
			LinearLayout llGridViewItems = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.grid_view, null);
			ExpandGridView gridView = (ExpandGridView) llGridViewItems.findViewById(R.id.myGridView);
			MenuAdapter mAdapter = new MenuAdapter(getActivity(), items);
			gridView.setAdapter(mAdapter);
			adapter.addView(llGridViewItems);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisbleItem, int visbleItemCount, int totalItemCount) {
					// Fade in the top bar as the head view scrolls out of sight
					if (firstVisbleItem != 0) {
						// Once the head is no longer the first visible row it is fully off screen,
						// so the bar is made opaque.
						topShadowLayout.getBackground().setAlpha(255);
					} else {
						View itemView = absListView.getChildAt(0);
						if (itemView != null) {
							int top = itemView.getTop();
							// Example: with a 400 px head whose top is at -200, alpha is 200 * 255
							// / 400 = 127.5, cast to 127. While headerHeight is still -1, a top of
							// 0 still gives 0, so the bar stays transparent.
							float alpha = -top * 255f  / headerHeight;
							topShadowLayout.getBackground().setAlpha((int)(alpha));
						}
					}
				}
			});
		}

		return view;
	}

	int headerOffset = 0;
	/**
	 * -1 marks the head as not yet measured.
	 */
	int headerHeight = -1;

	@Override
	public void onResume() {
		super.onResume();

		// Here a loginState of zero or below counts as logged out; the download tile, by contrast,
		// blocks only negative values.
		if (AppConfig.loginState <= 0) {
			avatarView.setImageResource(R.drawable.user_default_img);
			nicknameView.setText("未登录");
		} else {
			// A non-empty icon URL is loaded with a fallback drawable on error. Otherwise the
			// default avatar also goes through Glide, so any earlier Glide request into the view
			// is replaced.
			if (!TextUtils.isEmpty(AppConfig.iconUrl)) {
				Glide.with(this)
						.load(AppConfig.iconUrl)
						.error(R.drawable.user0)
						.into(avatarView);
			} else {
				Glide.with(this)
						.load(R.drawable.user_default_img)
						.into(avatarView);
			}
			// showname defaults to 1, so the username is shown unless the preference holds another
			// value.
			if (userPrefs.getInt("showname", 1) == 1) {
				nicknameView.setText(userPrefs.getString("username", ""));
			} else {
				nicknameView.setText(userPrefs.getString("nickname", ""));
			}
			rankNameView.setText(AppConfig.rankName);
		}

		// Requests page 1 with up to 10000 entries so the list size can stand for the whole
		// history count; the access token goes in the query string.
		String historyUrl = AppConfig.slaveUrl + "history/get_list?accesstoken=" + AppConfig.accessToken + "&pageidx=1&pagenum=10000";
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
				historyUrl, null, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						Gson gson = new GsonBuilder().create();
						HistoryListObject obj;
						try {
							obj = gson.fromJson(response, HistoryListObject.class);
						} catch (JsonParseException e) {
							return;
						}
						if (obj == null) {
							return;
						}
						// When the list is absent, historyCount becomes 0 only if total is 0;
						// otherwise it keeps its previous value. Message 1 is sent in both cases,
						// even when the count did not change.
						if (obj.getHistoryList() != null) historyCount = obj.getHistoryList().size();
						else if (obj.getTotal() == 0) {
							historyCount = 0;
						}
						// The dot logic runs in messageHandler rather than here; a Handler built
						// with no looper argument delivers to the thread that created the
						// fragment.
						messageHandler.sendEmptyMessage(1);
					}
				});

		UpdateRow updateRow = dbHelper.getInstance(getActivity()).getUpdate(dbHelper.UpdateType.UpdateVersion, "null");
		// The system-settings dot (item 8) follows the update table: showDot 1 sets checked, while
		// any other value or a missing row clears it.
		if (updateRow != null && updateRow.showDot == 1) {
			MenuItem item = findItem(settingItems, "8");
			if (item != null) {
				item.checked = true;
			}
		} else {
			MenuItem item = findItem(settingItems, "8");
			if (item != null) {
				item.checked = false;
			}
		}
		// The favorite row is looked up per user id, whereas the version and download rows use the
		// fixed key "null".
		UpdateRow updateFavoriteRow = dbHelper.getInstance(getActivity()).getUpdate(dbHelper.UpdateType.UpdateFavorite, AppConfig.userId + "");
		if (updateFavoriteRow != null && updateFavoriteRow.showDot == 1) {
			favoriteView.setDotVisible(View.VISIBLE);
		} else {
			favoriteView.setDotVisible(View.GONE);
		}
		UpdateRow downloadRow = dbHelper.getInstance(getActivity()).getUpdate(dbHelper.UpdateType.UpdateDownload, "null");
		if (downloadRow != null && downloadRow.showDot == 1) {
			downloadView.setDotVisible(View.VISIBLE);
		} else {
			downloadView.setDotVisible(View.GONE);
		}

		String orders = orderPrefs.getString("orders", "");
		// The order dot is only switched on here; clicking the order tile switches it off and
		// empties the stored orders.
		if (!TextUtils.isEmpty(orders)) {
			orderView.setDotVisible(View.VISIBLE);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Latest history size from the network; messageHandler reads it and the history tile click
	 * saves it.
	 */
	int historyCount = 0;
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Show a dot on the history entry when the history list grew since it was last stored
					String key = null;
					// The saved count is keyed by user id when logged in and by a fixed key when
					// loginState is 0; a negative state leaves key null, and the dot is then
					// hidden.
					if (AppConfig.loginState > 0) {
						key = AppConfig.userId + "";
					} else if (AppConfig.loginState == 0) {
						key = "unlogin_history_list_size";
					}
					int size = prefs.getInt(key, 0);
					// Example: saved 3 and fetched 5 stores 5 and shows the dot. Saved 5 and
					// fetched 2 stores 2 without a dot, so later growth is measured from 2. Equal
					// counts change nothing and leave any shown dot as it is.
					if (historyCount == 0 || key == null) {
						historyView.setDotVisible(View.GONE);
					} else if (size < historyCount) {
						prefs.edit().putInt(key, historyCount).commit();
						historyView.setDotVisible(View.VISIBLE);
					} else if (size > historyCount) {
						prefs.edit().putInt(key, historyCount).commit();
					}
					break;
			}
		}
	};

	/**
	 * Handles the head tiles, the avatar and the scan icon; each tile opens MyHomeActivity with a
	 * type code: history 101, favorite 102, download 103, order 104.
	 */
	View.OnClickListener mainClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.view_favorite:
					Intent intent1 = new Intent(getActivity(), MyHomeActivity.class);
					intent1.putExtra("type", 102);
					startActivity(intent1);
					break;
				case R.id.view_history:
					// Saving the current count marks the history as seen, so a later fetch shows
					// the dot only if the list grows beyond it.
					String key = "";
					if (AppConfig.loginState > 0) {
						key = AppConfig.userId + "";
					} else if (AppConfig.loginState == 0) {
						key = "unlogin_history_list_size";
					}
					prefs.edit().putInt(key, historyCount).commit();
					Intent intent = new Intent(getActivity(), MyHomeActivity.class);
					intent.putExtra("type", 101);
					startActivity(intent);
					if (historyView.getDotVisible() == View.VISIBLE) {
						historyView.setDotVisible(View.GONE);
					}
					break;
				case R.id.view_download:
					// Only a negative loginState is blocked here, so state 0 may still open
					// downloads.
					if (AppConfig.loginState < 0) {
						showAlert();
					} else {
						Intent downloadIntent = new Intent(getActivity(), MyHomeActivity.class);
						downloadIntent.putExtra("type", 103);
						startActivity(downloadIntent);
					}
					break;

				case R.id.view_order:
					Intent myOrderIntent = new Intent(getActivity(), MyHomeActivity.class);
					myOrderIntent.putExtra("type", 104);
					startActivity(myOrderIntent);
					if (orderView.getDotVisible() == View.VISIBLE) {
						// Emptying orders keeps onResume from showing the dot again.
						orderPrefs.edit().putString("orders", "").commit();
						orderView.setDotVisible(View.GONE);
					}
					break;

				case R.id.mycenter_icon:
					// A loginState of 0 or below leads to login; higher states open the user
					// center.
					if (AppConfig.loginState <= 0) {
						Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
						startActivity(loginIntent);
					} else {
						Intent mycenterIntent = new Intent(getActivity(), MyCenterActivity.class);
						startActivity(mycenterIntent);
					}
					break;
				case R.id.icon_code:
					Intent qrIntent = new Intent(getActivity(), QRZbarActivity.class);
					startActivity(qrIntent);
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Grid rows carry view ids parsed from MenuItem.id, and this switch maps them to screens;
	 * settingItems holds ids 8 and 6. Cases 1 to 4 require a loginState above 0 and show an alert
	 * otherwise.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case 1:		// 我的订单
					if (AppConfig.loginState <= 0) {
						showAlert();
					} else {
						Intent intentHome2 = new Intent(getActivity(), WebViewActivity.class);
						intentHome2.putExtra("url", "http://apps.portal.example/bill/phone/index.html");
						intentHome2.putExtra("name", "我的订单");
						intentHome2.putExtra("show_title", false);
						startActivity(intentHome2);
					}
					break;
				case 2:		// 缴费历史
					if (AppConfig.loginState <= 0) {
						showAlert();
					} else {
						Intent intentHome2 = new Intent(getActivity(), PayHistoryListActivity.class);
						startActivity(intentHome2);
					}
					break;
				case 3:
					if (AppConfig.loginState <= 0) {
						showAlert();
					}
					break;
				case 4:
					if (AppConfig.loginState <= 0) {
						showAlert();
					}
					break;
				case 5:
					Intent intent1 = new Intent(getActivity(), MemberListActivity.class);
					startActivity(intent1);
					break;
				case 6:		// 家庭成员
					Intent intentHome1 = new Intent(getActivity(), MyHomeActivity.class);
					intentHome1.putExtra("type", 105);
					startActivity(intentHome1);
					break;
				case 8:		// 系统设置
					Intent intent8 = new Intent(getActivity(), MyHomeActivity.class);
					intent8.putExtra("type", 110);
					startActivity(intent8);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * One grid entry: id becomes the row's view id and must parse as an int, checked shows the dot
	 * and developing shows the badge, and both flags start false.
	 */
	public final class MenuItem {

		String id;
		String title;
		String icon;
		String color;
		boolean checked = false;
		boolean developing = false;

		public MenuItem(String id, String title, String icon, String color) {

			this.id = id;
			this.title = title;
			this.icon = icon;
			this.color = color;
			checked = false;
			developing = false;

		}
	}

	/**
	 * Binds the given items to the grid using ViewHolder; resource 0 is passed because getView
	 * inflates its own layout.
	 */
	private final class MenuAdapter extends ArrayAdapter<MenuItem> {

		public MenuAdapter(Context context, ArrayList<MenuItem> menuitems) {
			super(context, 0, menuitems);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			MenuItem menuitem = getItem(position);
			ViewHolder viewHolder;

			// Icon text, icon color and icon font are applied only when a row is inflated, so a
			// recycled row keeps those from the item it was created for. Id, badge, title, dot and
			// listener are rebound on every call.
			if (view == null) {

				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.my_home_textview_with_icon, parent, false);

				viewHolder.iconView = (TextView) view
						.findViewById(R.id.icon);
				viewHolder.iconView.setTextColor(Color.parseColor(menuitem.color));
				viewHolder.titleView = (TextView) view
						.findViewById(R.id.text);
				viewHolder.dotView = (TextView) view.findViewById(R.id.dot);
				viewHolder.iconView.setText(menuitem.icon);
				IconFont.applyToView(viewHolder.iconView);
				viewHolder.developingView = (ImageView) view.findViewById(R.id.developing);
				view.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) view.getTag();

			}

			// Integer.valueOf throws NumberFormatException for a non-numeric id; the parsed value
			// is what menuClickListener switches on.
			view.setId(Integer.valueOf(menuitem.id));
			if (!menuitem.developing) {

				viewHolder.developingView.setVisibility(View.GONE);

			} else {

				viewHolder.developingView.setVisibility(View.VISIBLE);

			}

			viewHolder.titleView.setText(menuitem.title);

			if (menuitem.checked)
				viewHolder.dotView.setVisibility(View.VISIBLE);
			else
				viewHolder.dotView.setVisibility(View.GONE);

			view.setOnClickListener(menuClickListener);
			return view;

		}

	}

}

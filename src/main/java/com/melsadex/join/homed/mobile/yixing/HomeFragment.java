/*
 * Builds the personal home screen: a login link or a round avatar above a grid of menu tiles,
 * where each tile opens a screen and can show a red dot. Each onResume reads the login state from
 * AppConfig, loads the avatar with Glide, and recomputes the dots from local update rows in
 * dbHelper, a pending-orders preference, and two network calls through JSONApiHelper. The
 * relevance-apply callback sets the first tile's dot directly. The history callback instead stores
 * a count in historyCount and posts to handler, which compares it with a per-user count kept in
 * SharedPreferences. Every dot change ends with notifyDataSetChanged so GridAdapter redraws the
 * tiles from menuItems.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.widget.WeightGridLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.UpdateRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.dbHelper.UpdateType;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.entity.RelevanceApplyList;
import com.melsadex.join.homed.entity.RelevanceApplyList.ApplyListItem;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.yixing.parent.MemberListActivity;
import com.melsadex.join.homed.mobile.yixing.widget.RoundImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的页面Fragment
 * 
 */
public class HomeFragment extends BaseFragment{
	public final String logTag = HomeFragment.class.getSimpleName();

	WeightGridLayout gridLayout;
	RoundImageView avatarView;
	GridAdapter adapter;
	private TextView loginView;
	public String defaultAvatarUrl = "http://apps.media.example/sys_img/role/user0.jpg";
	/**
	 * Written by the history response callback and read by handler; zero means the list was empty
	 * or no count has arrived yet.
	 */
	int historyCount = 0;
	/**
	 * Holds the last seen history size under a per-user key: the userId when logged in, or a fixed
	 * key when logged out.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * A non-empty "orders" string here raises the dot at menuItems[3], and tapping a type 4 tile
	 * clears it.
	 */
	SharedPreferences orderPrefs;
	
	@SuppressLint({ "InflateParams", "CommitPrefEdits" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// The preferences are opened here because onResume and handler read them, and the
		// lifecycle runs onCreateView before either.
		prefs = getActivity().getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		orderPrefs = getActivity().getSharedPreferences("order_info", Context.MODE_PRIVATE);
		avatarView = (RoundImageView)view.findViewById(R.id.roundImageView);
		loginView = (TextView) view.findViewById(R.id.login);
		gridLayout = (WeightGridLayout) view.findViewById(R.id.WeightGridLayout);
		adapter = new GridAdapter();
		gridLayout.setAdapter(adapter);
		loginView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			};
		});
		avatarView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyCenterActivity.class);
				startActivity(intent);
			}
		});
		return view;
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
	}



	@Override
	public void onResume() {
		Log.i(logTag, "onResume");
		// A positive loginState shows the avatar; zero or negative shows the login link instead.
		if (AppConfig.loginState > 0) {
			loginView.setVisibility(View.GONE);
			avatarView.setVisibility(View.VISIBLE);
			String url = AppConfig.iconUrl;
			System.out.println("onResume:"+url);
			// An empty icon URL loads the bundled default drawable, while a failed load of a
			// non-empty URL falls back to user0.
			if (!TextUtils.isEmpty(url)) {
				Glide.with(getActivity()).load(url).error(R.drawable.user0).into(avatarView);
			}else {
				Glide.with(getActivity()).load(R.drawable.user_default_img).into(avatarView);
			}
		}else {
			avatarView.setVisibility(View.GONE);
			loginView.setVisibility(View.VISIBLE);
		}
		// Only logged-in super users check relevance applications, and only when a local update
		// row exists for this user; row.id holds the relevance id to compare against.
		if(AppConfig.loginState == 1 && AppConfig.isSuperUser == 1) {
			final UpdateRow row = dbHelper.getInstance(getActivity()).getUpdate(UpdateType.UpdateApplyRelevance, AppConfig.userId+"");
			if (row != null) {
				// pagenum 10000 asks for the whole list in a single page.
				String requestApplyUrl = AppConfig.accessUrl + "account/home/get_relevance_apply_list?"
						+ "homeid=" + AppConfig.homeId
						+ "&pageidx=1&pagenum=10000"
						+ "&accesstoken=" + AppConfig.accessToken;
				JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, requestApplyUrl, null, 
						new StringResponseListener() {

							@Override
							public void onResponse(String response) {
								if (response != null) {
									Log.i(logTag, response);
									Gson gson = new Gson();
									RelevanceApplyList list = gson.fromJson(response, RelevanceApplyList.class);
									List<ApplyListItem> applyList = list.getApply_list();
									// Items whose status is not 1 are gathered in tmp and removed
									// after the loop, because removing inside a for-each loop
									// would throw ConcurrentModificationException.
									if (applyList != null) {
										List<ApplyListItem> tmp = new ArrayList<ApplyListItem>();
										for (ApplyListItem item : applyList) {
											if (item.getStatus() != 1) {
												tmp.add(item);
											}
										}
										applyList.removeAll(tmp);
									}
									if (applyList == null || applyList.size() <= 0) {
										menuItems[0].hasUpdate = false;
									}else {
										// After reversing, index 0 is the last item the server
										// returned. The dot shows when its relevance id differs
										// from the stored row id: stored "12" with a newest id of
										// 15 shows a dot, and a newest id of 12 shows none.
										Collections.reverse(applyList);
										if (!row.id.equals(applyList.get(0).getRelevance_id() + "")) {
											menuItems[0].hasUpdate = true;
										}else {
											menuItems[0].hasUpdate = false;
										}
									}
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
								
							}
						});
			}
		}
		// 获取浏览记录
		String url = AppConfig.slaveUrl + "history/get_list?accesstoken=" + AppConfig.accessToken + "&pageidx=1&pagenum=10000";
		// Sent on every resume with no cache, so the history dot follows the server list each time
		// the screen returns.
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, url, null, 
				new StringResponseListener() {

					@Override
					public void onResponse(String response) {
						GsonBuilder gb = new GsonBuilder();
						Gson gson = gb.create();
						// A null or unreadable response leaves the count unchanged.
						HistoryListObject obj;
						try {
							obj = gson.fromJson(response, HistoryListObject.class);
						} catch (JsonParseException e) {
							return;
						}
						if (obj == null) {
							return;
						}
						// When the list is missing, the count is reset only if total reports zero;
						// otherwise the previous count stays.
						if (obj.getHistoryList() != null) {
							historyCount = obj.getHistoryList().size();
						}else {
							if (obj.getTotal() == 0) {
								historyCount = 0;
							}
						}
						// The handler runs on the main thread and refreshes the grid's dots.
						handler.sendEmptyMessage(1);
					}
				});
		// 页面红点
		UpdateRow settingInfo = dbHelper.getInstance(getActivity()).getUpdate(UpdateType.UpdateVersion,"null");
		// Order matters here: the pending-orders check below runs after this one and can only turn
		// menuItems[3]'s dot on, never off.
		if(settingInfo != null && settingInfo.showDot == 1){
			menuItems[3].hasUpdate = true;
		}else{
			menuItems[3].hasUpdate = false;
		}
		
		UpdateRow favInfo = dbHelper.getInstance(getActivity()).getUpdate(UpdateType.UpdateFavorite,AppConfig.userId+"");
		if(favInfo != null && favInfo.showDot == 1){
			menuItems[2].hasUpdate = true;
		}else{
			menuItems[2].hasUpdate = false;
		}
		System.err.println("-------------order:"+orderPrefs.getString("orders", "无数据"));
		if(!TextUtils.isEmpty(orderPrefs.getString("orders", ""))){
			menuItems[3].hasUpdate = true;
		}
		
		UpdateRow downloadInfo = dbHelper.getInstance(getActivity()).getUpdate(UpdateType.UpdateDownload,"null");
		if(downloadInfo != null && downloadInfo.showDot == 1){
			menuItems[4].hasUpdate = true;
		}else{
			menuItems[4].hasUpdate = false;
		}
		
		// Redraws at once with the locally computed dots; the network callbacks redraw again when
		// their responses arrive.
		if (this.adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// mine stays null when loginState is negative, which sends control to the else
				// branch and clears the dot.
				String mine = null;
				if (AppConfig.loginState > 0) {
					mine = AppConfig.userId +"";
				}else if (AppConfig.loginState == 0) {
					mine = "unlogin_history_list_size";
				}

				int size = prefs.getInt(mine, 0);
				// Example: a stored 3 with a historyCount of 5 stores 5 and shows the dot, and a
				// stored 7 with a count of 5 stores 5 and leaves the dot unchanged. Equal counts
				// also leave the dot as it was. A zero count clears the dot and leaves the stored
				// value alone.
				if (historyCount != 0 && mine != null) {
					if (size < historyCount) {
						prefs.edit().putInt(mine, historyCount).commit();
						menuItems[1].hasUpdate = true;
					}else if (size > historyCount) {
						prefs.edit().putInt(mine, historyCount).commit();
					}
				}else {
					menuItems[1].hasUpdate = false;
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		};
	};
	
	/**
	 * Feeds menuItems to WeightGridLayout as a grid of three columns with cells of equal weight.
	 */
	final class GridAdapter extends WeightGridLayout.Adapter {
		
		@Override
		public int getRowCount() {
			int grid = 3;
			// The row count is the ceiling of count/3: with five items, 5/3 is 1 remainder 2,
			// which gives 2 rows.
			if (getCount() % grid == 0) {
				return getCount() / grid;
			} else {
				return getCount() / grid + 1;
			}
		}

		@Override
		public int getColumnWeight() {
			return 1;
		}

		@Override
		public int getRowWeight() {
			return 1;
		}

		@Override
		public int getCount() {
			return menuItems.length;
		}

		@Override
		public Object getItem(int position) {
			return menuItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A reused view keeps state from an earlier position, so every text and visibility
			// below is set on each call, not only after inflating.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_myhome, parent, false);
			}
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			TextView text = (TextView) convertView.findViewById(R.id.text);
			TextView dot = (TextView) convertView.findViewById(R.id.dot);
			icon.setText(menuItems[position].icon);
			// color must be a string Color.parseColor accepts, such as "#e7507d"; any other string
			// makes it throw IllegalArgumentException.
			icon.setTextColor(Color.parseColor(menuItems[position].color));
			IconFont.applyToView(icon);
			text.setText(menuItems[position].title);
			if (menuItems[position].hasUpdate) {
				dot.setVisibility(View.VISIBLE);
			}else {
				dot.setVisibility(View.GONE);
			}
			// 家长信息特殊处理
			if (menuItems[position].type == 9
					&& (AppConfig.loginState <= 0 || AppConfig.isSuperUser == 0)) {
				icon.setVisibility(View.GONE);
				text.setVisibility(View.GONE);
				dot.setVisibility(View.GONE);
			}else {
				icon.setVisibility(View.VISIBLE);
				text.setVisibility(View.VISIBLE);
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent;
					// Types map to a MyHomeActivity "type" extra: 1→105, 2→101, 3→102, 4→104,
					// 5→106, 6→110 and 8→103. Type 9 opens MemberListActivity, and any other type
					// does nothing.
					switch (menuItems[position].type) {
					case 1:
						intent = new Intent(getActivity(), MyHomeActivity.class);
						intent.putExtra("type", 105);
						startActivity(intent);
						break;
					case 2:
						intent = new Intent(getActivity(), MyHomeActivity.class);
						intent.putExtra("type", 101);
						startActivity(intent);
						break;
					case 3:
						intent = new Intent(getActivity(), MyHomeActivity.class);
						intent.putExtra("type", 102);
						startActivity(intent);
						break;
					case 4:
						intent = new Intent(getActivity(), MyHomeActivity.class);
						intent.putExtra("type", 104);
						startActivity(intent);
						// Clearing the stored orders string together with the dot keeps the next
						// onResume from raising the dot again.
						if (menuItems[3].hasUpdate) {
							orderPrefs.edit().putString("orders", "").commit();
							menuItems[3].hasUpdate = false;
						}
						break;
					case 5:
						intent = new Intent(getActivity(), MyHomeActivity.class);
						intent.putExtra("type", 106);
						startActivity(intent);
						break;
					case 6:
						intent = new Intent(getActivity(), MyHomeActivity.class);
						intent.putExtra("type", 110);
						startActivity(intent);
						break;
					case 8:
						// Only a negative login state calls showAlert; zero still opens the
						// screen.
						if (AppConfig.loginState < 0) {
							showAlert();
						}else{
							intent = new Intent(getActivity(), MyHomeActivity.class);
							intent.putExtra("type", 103);
							startActivity(intent);
						}
						break;
					case 9:
						if (AppConfig.loginState > 0 && AppConfig.isSuperUser != 0) {
							intent = new Intent(getActivity(), MemberListActivity.class);
							startActivity(intent);
						}
						break;
					default:
						break;
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * icon holds a single glyph drawn through IconFont. hasUpdate is the only mutable field:
	 * onResume and handler set it, and getView reads it.
	 */
	static final class MenuItem{
		final String icon;
		final String title;
		final int type;
		final String color;
		boolean hasUpdate = false;
		
		public MenuItem(String icon, String title, int type, String color) {
			super();
			this.icon = icon;
			this.title = title;
			this.type = type;
			this.color = color;
		}
		
	}
	
	/**
	 * Position in this array matters because onResume and handler set dots by index: 0 from
	 * relevance applications, 1 from history, 2 from favorites, 3 from version info and pending
	 * orders, and 4 from downloads.
	 */
	final MenuItem[] menuItems = new MenuItem[] { 
			new MenuItem("\u4e5b", "家庭成员", 1, "#e7507d"),
			new MenuItem("\u4e5c", "观看记录", 2, "#f26c60"), 
			new MenuItem("\u4e5d", "我的收藏", 3, "#f39700"), 
			new MenuItem("\u4e6f", "设置", 6, "#19b586"),
			new MenuItem("\u4ff3", "我的下载", 8, "#9966CC")
	};
}

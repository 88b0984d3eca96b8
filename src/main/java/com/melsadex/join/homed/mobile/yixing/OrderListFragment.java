/*
 * Shows the signed-in user's list of booked programmes and lets the user cancel bookings. onResume
 * fetches the list from the server, and getData parses it with Gson into mList. initData sorts
 * mList into three date groups and builds realList, which adds a title row before each group; the
 * adapter draws title rows and order rows from it. A handler redraws the list every second so the
 * countdowns stay current. In edit mode selectedMap tracks which event ids are ticked, and
 * deleting sends one cancel request per order, counted in pendingCancels. onPause stores the first
 * order's event id in the local database.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.dbHelper.UpdateType;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.OrderListObject.OrderInfo;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约列表fragment
 */
public class OrderListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	ListView mListView;
	/**
	 * realList is what the adapter shows: each non-empty group's title row followed by its orders.
	 * mList keeps the server's order list without title rows, so selection and deletion work on
	 * mList.
	 */
	private List<OrderListObject.OrderInfo> realList = new ArrayList<OrderInfo>(), mList = new ArrayList<OrderInfo>();
	TextView edit;
	MyAdapter mAdapter;
	/**
	 * Group titles in display order. A row counts as a title row when its event id equals one of
	 * these strings, and the adapter and onItemClick both test this.
	 */
	public static List<String> dateList;
	public static final int[] dates = { 1, 2 }; // 1表示明天，2表示后天
	public static int flashCount = -0x3E9;
	/**
	 * Keyed by event id. initData puts false for every order, and the code later reads these
	 * entries into a primitive boolean, so each order shown needs an entry here.
	 */
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	private int selectedCount = 0;// 多选时的选中数量
	/**
	 * 1 is normal browsing and 2 is edit mode with checkboxes; showEditModel and
	 * showCancleEditModel switch between them.
	 */
	private int currentModel = 1;
	private View hideView;
	GifView gifview;
	private View nodataView;
	private View popView;
	private TextView textview_delete, textview_select;
	// Cancel requests sent whose reply has not come yet; the list reloads when none is left.
	private int pendingCancels = 0;

	/**
	 * 列表每秒刷新
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_orderlist, container, false);
		initUI(v);
		mListView.setAdapter(mAdapter = new MyAdapter(getActivity(), new ArrayList<OrderListObject.OrderInfo>()));
		mListView.setOnItemClickListener(this);
		// The handler redraws the list on each message and posts another one 1000 ms later, so
		// after getData sends the first message the loop runs once a second until onDestroyView
		// clears the queue.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				sendEmptyMessageDelayed(0, 1000);
				super.handleMessage(msg);
			}
		};
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A negative islogin is the signed-out state, as onResume also treats it, so nothing is
		// recorded. Otherwise the first raw order's event id, or the string "null" for an empty
		// list, is saved with the current UTC time.
		if (MobileConfig.islogin < 0)
			return;
		if (mList == null || mList.size() == 0)
			dbHelper.getInstance(getActivity()).saveUpdate(UpdateType.UpdateOrder, MobileConfig.user_id + "", "null",
					TimeHelper.getUTCtime() + "", 0);
		else
			dbHelper.getInstance(getActivity()).saveUpdate(UpdateType.UpdateOrder, MobileConfig.user_id + "",
					mList.get(0).getEvent_id(), TimeHelper.getUTCtime() + "", 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (MobileConfig.islogin < 0) {
			hideView.setVisibility(View.VISIBLE);
			showNodata();
		} else {
			hideView.setVisibility(View.GONE);
			gifview.setShow();
			getData();
		}
	}

	@Override
	public void onDestroyView() {
		// Ends the once-a-second redraw loop so no message reaches the adapter after the views are
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	private void initUI(View v) {
		// dateList is static, so every time the view is created it is rebuilt and shared by all
		// instances.
		dateList = new ArrayList<String>();
		dateList.add("今天");
		dateList.add("明天");
		dateList.add("更多");
		mListView = (ListView) v.findViewById(R.id.listview);
		hideView = v.findViewById(R.id.tip_login);
		nodataView = v.findViewById(R.id.view_nodata);
		popView = v.findViewById(R.id.popView);
		gifview = (GifView) v.findViewById(R.id.loadingview);
		TextView tv1 = (TextView) v.findViewById(R.id.toolbar_left);
		Icon.applyTypeface(tv1);
		textview_select = (TextView) v.findViewById(R.id.allSelect);
		textview_select.setSelected(false);
		textview_delete = (TextView) v.findViewById(R.id.delete);
		TextView tv2 = (TextView) v.findViewById(R.id.toolbar_center);
		tv2.setText("我的预约");
		((TextView) v.findViewById(R.id.textview_login)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
		edit = (TextView) v.findViewById(R.id.toolbar_right);
		tv1.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// Leaves edit mode first so the fragment is in browse mode before going back.
				if (currentModel == 2) {
					showCancleEditModel();
				}
				getActivity().onBackPressed();

			}
		});
		textview_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!textview_select.isSelected()) {
					EnterAllSelected();
				} else {
					EnterNoSelected();
				}
			}
		});
		textview_delete.setOnClickListener(popListener);
		edit.setOnClickListener(editListener);
	}

	private void showNodata() {
		// The visibility guard makes repeated calls do nothing; showListView uses the same guard
		// the other way round.
		if(mListView.getVisibility()!=View.GONE){
		nodataView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		edit.setClickable(false);
		edit.setTextColor(getResources().getColor(R.color.gray_textcolor));
		}
	}

	private void showListView() {
		if(mListView.getVisibility()!=View.VISIBLE){
		hideView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		edit.setClickable(true);
		edit.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * 进入编辑模式
	 */
	private void showEditModel() {
		currentModel = 2;
		edit.setText("取消");
		// 将展开的删除项关闭
		List<Integer> openList = mAdapter.getOpenItems();
		// A swipe row left open is closed before checkboxes appear. Only the first entry of
		// getOpenItems is checked, and -1 there means no row is open.
		if (openList != null && openList.size() > 0 && openList.get(0) != -1) {
			mAdapter.closeItem(openList.get(0), true);
		}
		popView.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
		EnterNoSelected();
	}

	/**
	 * 回到正常浏览模式
	 */
	private void showCancleEditModel() {
		currentModel = 1;
		edit.setText("编辑");
		popView.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 全选
	 */
	public void EnterAllSelected() {
		textview_select.setText("取消全选");
		textview_select.setSelected(true);

		// Counts only real orders, because title rows are in realList and not in mList. For
		// example, three orders give "删除(3)".
		selectedCount = mList.size();
		for (OrderListObject.OrderInfo orderInfo : mList) {
			selectedMap.put(orderInfo.getEvent_id(), true);
		}
		textview_delete.setText("删除(" + selectedCount + ")");
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 全取消
	 */
	public void EnterNoSelected() {
		textview_select.setText("全选");
		textview_select.setSelected(false);
		selectedCount = 0;
		for (OrderListObject.OrderInfo orderInfo : mList) {
			selectedMap.put(orderInfo.getEvent_id(), false);
		}
		textview_delete.setText("删除");

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 数据处理，将相同时间的放在一组，分成“今天”，“明天”，“更多”三组
	 */
	void initData() {
		// Each order is placed by its start time t. If t is at or after the day-after-tomorrow
		// boundary it goes to the third group, if it is at or after the tomorrow boundary it goes
		// to the second, and otherwise to the first. For example, two orders today, none tomorrow
		// and one later give five rows: a title, two orders, a title and one order.
		realList.clear();
		selectedMap.clear();
		selectedCount = 0;
		long time_Tomorrow = TimeHelper.getUTCMillisecond(dates[0]);
		long time_After_Tomorrow = TimeHelper.getUTCMillisecond(dates[1]);
		List<OrderListObject.OrderInfo> list0 = new ArrayList<OrderInfo>();
		List<OrderListObject.OrderInfo> list1 = new ArrayList<OrderInfo>();
		List<OrderListObject.OrderInfo> list2 = new ArrayList<OrderInfo>();
		for (OrderListObject.OrderInfo orderInfo : mList) {
			long t = orderInfo.getStart_time();
			selectedMap.put(orderInfo.getEvent_id(), false);
			if (t >= time_After_Tomorrow)
				list2.add(orderInfo);
			else if (t >= time_Tomorrow)
				list1.add(orderInfo);
			else
				list0.add(orderInfo);
		}
		addInfo(dateList.get(0), list0);
		addInfo(dateList.get(1), list1);
		addInfo(dateList.get(2), list2);
		showListView();
		mAdapter.setItem(realList);
	}

	/**
	 * 将信息重组
	 */
	private void addInfo(String title, List<OrderInfo> list) {
		// An empty group adds nothing, not even its title row.
		if (list.size() > 0) {
			// A title row is a bare OrderInfo whose event id and name are both the title. The id
			// lets it be recognised as a title row, and getGroupView shows the name.
			OrderInfo groupInfo = new OrderInfo();
			groupInfo.setEvent_id(title);
			groupInfo.setEvent_name(title);
			realList.add(groupInfo);
			for (OrderInfo orderInfo : list) {
				realList.add(orderInfo);
			}
		}
	}

	/**
	 * 获取预约列表
	 */
	private void getData() {
		// Asks for page 1 with up to 100 orders, starting from the current UTC time. mList is
		// cleared before the reply arrives, so code that reads mList in the meantime sees no
		// orders.
		String uri = MobileConfig.SERVER_SLAVE + "media/event/get_order_list?accesstoken=" + MobileConfig.access_token
				+ "&pageidx=1&pagenum=100&starttime=" + TimeHelper.getUTCtime();
		mList.clear();
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, uri, null,
				new StringResponseListener() {
					@Override
					public void onResponse(String json) {
						if (json != null) {
							String content = json;
							// The loading animation is hidden on any non-null reply, even when it
							// holds no orders.
							if (gifview.getVisibility() != View.GONE)
								gifview.setHide();
							Gson gson = new GsonBuilder().create();
							OrderListObject c = gson.fromJson(content, OrderListObject.class);
							if (c.getOrderInfoList() != null && c.getOrderInfoList().size() > 0) {
								mList = c.getOrderInfoList();
								initData();
								// Removing the pending message before sending a new one keeps a
								// single redraw loop, however often getData runs.
								mHandler.removeMessages(0);
								mHandler.sendEmptyMessage(0);
								
								// 为第一个超出提前提醒时间的预约节目设置提醒
								for (OrderInfo orderInfo : c.getOrderInfoList()) {
									if (orderInfo.getStart_time() - TimeHelper.getUTCtime() > MobileConfig.preOrderTime) {
										MobileApplication.sApp.setAlarm(orderInfo);
										break;
									}
								}
							} else {
								showNodata();
							}
						} else {
							showNodata();
						}
					}
				});
	}

	/**
	 * 全部删除
	 */
	private void cancelAll() {
		String url = MobileConfig.SERVER_SLAVE + "media/event/cancel_order";

		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("chnlid", "0");
		params.put("eventid", "0");
		params.put("ordertime", "0");
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
				new StringResponseListener() {
					@Override
					public void onResponse(String json) {
						if (json != null) {
							try {
								int result = new JSONObject(json).getInt("ret");
								if (result == 0) {
									getData();
								} else {
									Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 删除预约
	 */
	private void cancel(String chnlid, String eventid, long orderttime) {
		String url = MobileConfig.SERVER_SLAVE + "media/event/cancel_order";

		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("chnlid", chnlid);
		params.put("eventid", eventid);
		params.put("ordertime", orderttime + "");
		// The counter goes up before the request is sent and down in every reply, including a null
		// reply, which shows no toast. A batch of three cancels therefore reloads once, after the
		// third reply.
		pendingCancels++;
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
				new StringResponseListener() {
					@Override
					public void onResponse(String json) {
						if (json != null) {
							try {
								int result = new JSONObject(json).getInt("ret");
								if (result != 0) {
									Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
							}
						}
						// The list is fetched again once every cancel sent has replied, failed ones
						// included, so it shows what the server kept.
						if (--pendingCancels == 0) {
							getData();
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes realList, which setItem copied into the adapter in the same order.
		OrderListObject.OrderInfo info = realList.get(position);
		if (!dateList.contains(info.getEvent_id())) {
			if (currentModel == 2) {
				// Title rows ignore taps. In edit mode a tap flips the order's flag and adjusts
				// the count: with two ticked, tapping a ticked row leaves one and the label reads
				// "删除(1)". In browse mode a tap only closes an open swipe row.
				boolean selected = selectedMap.get(info.getEvent_id());
				if (selected)
					selectedCount--;
				else
					selectedCount++;
				selectedMap.put(info.getEvent_id(), !selected);
				mAdapter.notifyDataSetChanged();
				textview_delete.setText("删除(" + selectedCount + ")");
			} else {
				// 取消其他打开的
				List<Integer> openList = mAdapter.getOpenItems();
				if (openList != null && openList.size() > 0 && openList.get(0) != -1) {
					mAdapter.closeItem(openList.get(0), true);
				}
			}
		}

	}

	public class MyAdapter extends ArraySwipeAdapter<OrderInfo> {
		public MyAdapter(Context context, List<OrderInfo> objects) {
			super(context, 0, objects);
		}

		/**
		 * Replaces the adapter's contents with the given list and redraws.
		 */
		public void setItem(List<OrderInfo> objects) {
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderInfo d = getItem(position);
			return dateList.contains(d.getEvent_id()) ? getGroupView(position, convertView, parent, d)
					: getChildView(position, convertView, parent, d);
		}

		@SuppressLint("InflateParams")
		public View getChildView(int position, View convertView, ViewGroup parent, OrderListObject.OrderInfo d) {
			MyChildView myView;
			boolean convertViewIsNull = false;
			// Recycled views can come from title rows, so a view is inflated again unless its tag
			// is a MyChildView holder.
			if (convertView == null || !(convertView.getTag() instanceof MyChildView)) {
				myView = new MyChildView();
				convertViewIsNull = true;
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_orderlist_child, parent,
						false);
				myView.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.startTime = (TextView) convertView.findViewById(R.id.starttime);
				myView.lastTime = (TextView) convertView.findViewById(R.id.lasttime);
				myView.checkBox = (TextView) convertView.findViewById(R.id.checkbox);
				myView.channelName = (TextView) convertView.findViewById(R.id.channelname);

				Icon.applyTypeface(myView.checkBox);
				convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(myView);
				convertView.setTag(myView);
			} else {
				myView = (MyChildView) convertView.getTag();
			}
			// The background goes back to white first, because a recycled view may keep the
			// highlight of a previously ticked row.
			convertView.setBackgroundColor(getResources().getColor(R.color.white));
			myView.d = d;
			myView.position = position;
			myView.swipeLayout.setVisibility(View.VISIBLE);
			if (currentModel == 2) {
				myView.checkBox.setVisibility(View.VISIBLE);
				// Swiping is turned off in edit mode, so a tap ticks the row instead of exposing
				// its delete button.
				myView.swipeLayout.setSwipeEnabled(false);
				boolean selected = selectedMap.get(d.getEvent_id());
				if (selected) {
					myView.checkBox.setText(getResources().getString(R.string.icon_selected));
					myView.checkBox.setTextColor(getResources().getColor(R.color.selected));
					convertView.setBackgroundColor(getResources().getColor(R.color.lightpick));
				} else {
					myView.checkBox.setText(getResources().getString(R.string.icon_unselected));
					myView.checkBox.setTextColor(getResources().getColor(R.color.unselected));
				}
			} else {
				myView.checkBox.setVisibility(View.GONE);
				myView.swipeLayout.setSwipeEnabled(true);
			}
			// The remaining time is the start time minus the current UTC time. For example, a
			// start of 10000 with now at 9820 gives 180, which is not above 300, so
			// getTimeFromSecond(180) is shown and counts down with each redraw. A value of 400
			// hides the countdown, and a negative value fetches the list again.
			long time = d.getStart_time();
			String startDate = TimeHelper.getTimeString_e(time);
			long lasttime = time - TimeHelper.getUTCtime();
			myView.name.setText(d.getEvent_name());
			myView.startTime.setText(startDate);
			if (lasttime < 0) {
				getData();
			} else if (lasttime > 5 * 60) {
				myView.lastTime.setVisibility(View.GONE);
			} else {
				myView.lastTime.setText(TimeHelper.getTimeFromSecond(lasttime));
				myView.lastTime.setVisibility(View.VISIBLE);
			}
			myView.channelName.setText(d.getChnl_name());
			// Newly inflated rows are registered with the swipe item manager, while recycled rows
			// are updated to their new position so each row's open or closed state follows its
			// position.
			if (convertViewIsNull)
				mItemManger.initialize(convertView, position);
			else
				mItemManger.updateConvertView(convertView, position);
			return convertView;
		}

		@SuppressLint("InflateParams")
		public View getGroupView(int position, View convertView, ViewGroup parent, OrderListObject.OrderInfo d) {
			MyGroupView view;
			if (convertView == null || !(convertView.getTag() instanceof MyGroupView)) {
				view = new MyGroupView();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history_group, parent,
						false);
				view.date = (TextView) convertView.findViewById(R.id.group);
				convertView.setTag(view);
			} else {
				view = (MyGroupView) convertView.getTag();
			}
			view.date.setText(d.getEvent_name());
			return convertView;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			// Every row uses the same swipe layout id.
			return R.id.swipe;
		}

		class MyGroupView {
			TextView date;
		}

		/**
		 * Holds the row's views and handles its delete button. getChildView rebinds d and position
		 * on each redraw, so a click acts on the order the row shows now.
		 */
		class MyChildView implements OnClickListener {
			TextView name, startTime, lastTime, channelName, checkBox;
			OrderInfo d;
			SwipeLayout swipeLayout;
			int position;
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.listview_sure_delete:
					final LayoutSizeAnimation anim = new LayoutSizeAnimation(swipeLayout, -1, 0);
					anim.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							swipeLayout.setVisibility(View.GONE);
							anim.resumeSize();
							// The row is removed locally when the shrink animation ends, before
							// the server confirms; the list reloads from the server once the
							// cancel has replied.
							mAdapter.remove(d);
							cancel(d.getChnl_id(), d.getEvent_id(), d.getStart_time());
						}
					});
					// The row animates for 50 ms, and the order is removed and cancelled only when
					// the animation ends.
					anim.setDuration(50);
					// The swipe item is closed without animation before the row's own animation
					// starts.
					MyAdapter.this.closeItem(position, false);
					swipeLayout.startAnimation(anim);
					break;
				}
			}
		}
	}

	OnClickListener editListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The same toolbar button enters and leaves edit mode.
			if (currentModel == 1)
				showEditModel();
			else
				showCancleEditModel();
		}
	};

	OnClickListener popListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only orders from mList are checked, so title rows never send a request. If nothing
			// is ticked, no request goes out and the list is not reloaded. Edit mode ends at once,
			// and the list refreshes after the replies arrive.
			for (OrderInfo info : mList) {
				// Each cancel is its own request; a single reload follows the batch, once the
				// last of them to answer has answered.
				if (selectedMap.get(info.getEvent_id())) {
					cancel(info.getChnl_id(), info.getEvent_id(), info.getStart_time());
				}
			}

			showCancleEditModel();
		}
	};
}

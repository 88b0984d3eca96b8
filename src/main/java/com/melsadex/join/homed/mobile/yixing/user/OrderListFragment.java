/*
 * Shows the signed-in user's booked programme orders as a list split into three day groups, with
 * swipe-to-cancel on each row and an edit mode for cancelling several orders at once. onResume
 * calls loadOrders, which fetches the orders, parses them with Gson and sorts them into groups by
 * start time. It then flattens them into orderItems with a header pseudo-item before each group
 * and refills OrderAdapter. A Handler redraws the list every second so the countdowns stay
 * current. The fragment's members share the raw list orders, the display list orderItems,
 * per-event tick flags in selectedState and the mode flag. Every cancel sends a cancel_order
 * request and reloads the list afterwards.
 */
package com.melsadex.join.homed.mobile.yixing.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemMangerImpl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.animation.ResizeAnimation;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as list item click listener as well as fragment, so row taps arrive in onItemClick with
 * adapter positions.
 */
public class OrderListFragment extends BaseFragment implements AdapterView.OnItemClickListener {


    ListView listView;
    View loginTip;
    View noDataView;
    GifView loadingView;
    TextView selectAllView;
    TextView deleteView;
    TextView editView;
    View popView;

    OrderAdapter adapter;
    /**
     * Display list in adapter order: each group's header pseudo-item followed by that group's
     * orders, so an adapter position indexes it directly.
     */
    List<OrderListObject.OrderInfo> orderItems = new ArrayList<>();
    /**
     * Orders exactly as the server returned them, without headers; select-all, batch delete,
     * clearSelection and onPause read this list.
     */
    List<OrderListObject.OrderInfo> orders = new ArrayList<>();
    /**
     * Tick flag per order, keyed by event id; every order gets false on each successful load, and
     * getView and onItemClick unbox it directly.
     */
    Map<String, Boolean> selectedState = new HashMap<String, Boolean>();
    /**
     * Set in onCreateView; a row is a header exactly when its event id is one of these titles,
     * since addGroup gives headers their title as id.
     */
    static public List<String> groupTitles;

    /**
     * Number of ticked orders, shown as the count in the delete button label.
     */
    int selectedCount = 0;
    // Cancel requests sent whose reply has not come yet; the list reloads when none is left.
    int pendingCancels = 0;
    /**
     * 1 is normal mode with swipe enabled; 2 is edit mode with checkboxes shown, swipe disabled
     * and the bottom pop view visible.
     */
    int mode = 1;
    static public int noPosition = -1001;

    /**
     * Swaps the list for the empty-state view and disables the edit button; the visibility guard
     * lets repeated calls do nothing.
     */
    private void showNoData() {
        if (listView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            editView.setClickable(false);
            editView.setTextColor(getResources().getColor(R.color.gray_textcolor));
        }
    }

    // 按自然日分组
    public static final int[] dayBoundaries = {1, 2};

    /**
     * Fetches and groups the orders, then refreshes the list; it is called on resume, after
     * cancels, and from getView when a shown order has already started.
     */
    final void loadOrders() {

        // Asks for the first page of up to 100 orders, starting from the current time in seconds.
        String url = AppConfig.slaveUrl + "media/event/get_order_list?accesstoken=" + AppConfig.accessToken + "&pageidx=1&pagenum=100&starttime=" + TimeUtil.nowSeconds();

        // Emptied before the request, so if the reply is null or holds no orders, orders stays
        // empty for select-all and onPause.
        orders.clear();

        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {

                // A response that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null)
                    return;
                if (response != null) {

                    // Hides the loading animation that onResume showed, once any reply has come.
                    if (loadingView.getVisibility() != View.GONE) {
                        loadingView.setHide();
                    }

                    Gson gson = new GsonBuilder().create();
                    OrderListObject objects = gson.fromJson(response, OrderListObject.class);

                    // A reply with a null or empty order list falls through to showNoData rather
                    // than clearing the adapter.
                    if (objects.getOrderInfoList() != null && objects.getOrderInfoList().size() > 0) {
                        orders = objects.getOrderInfoList();

                        // Tick state and count are rebuilt from scratch, so ticks made before the
                        // reload are lost.
                        orderItems.clear();
                        selectedState.clear();
                        selectedCount = 0;

                        // Boundaries come from TimeUtil.getDayStartSeconds with the values in
                        // dayBoundaries; boundary0Seconds separates the first group from the
                        // second, and boundary1Seconds separates the second from the third.
                        long boundary0Seconds = TimeUtil.getDayStartSeconds(dayBoundaries[0]);
                        long boundary1Seconds = TimeUtil.getDayStartSeconds(dayBoundaries[1]);

                        List<OrderListObject.OrderInfo> group0 = new ArrayList<>(); // 今天
                        List<OrderListObject.OrderInfo> group1 = new ArrayList<>(); // 明天
                        List<OrderListObject.OrderInfo> group2 = new ArrayList<>(); // 后天及之后

                        for (OrderListObject.OrderInfo orderInfo : orders) {
                            selectedState.put(orderInfo.getEvent_id(), false);
                            long starttime = orderInfo.getStart_time();

                            // Checks the later boundary first, so each order lands in exactly one
                            // group. For example, with boundaries 1000 and 2000, start 2500 goes
                            // to group2, 1500 to group1, and 500 to group0.
                            if (starttime >= boundary1Seconds) {
                                group2.add(orderInfo);
                            } else if (starttime >= boundary0Seconds) {
                                group1.add(orderInfo);
                            } else {
                                group0.add(orderInfo);
                            }
                        }

                        // Group order here fixes display order; addGroup skips empty groups, so
                        // their headers do not appear either.
                        addGroup(groupTitles.get(0), group0);
                        addGroup(groupTitles.get(1), group1);
                        addGroup(groupTitles.get(2), group2);

                        // Only switches views when the list was hidden, bringing it back after an
                        // empty-state or login screen.
                        if (listView.getVisibility() != View.VISIBLE) {
                            loginTip.setVisibility(View.GONE);
                            noDataView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            editView.setClickable(true);
                            editView.setTextColor(getResources().getColor(R.color.gray_textcolor));
                        }

                        // The adapter gets its own copy of orderItems' contents, so the two lists
                        // must be changed together to keep positions aligned.
                        adapter.clear();
                        adapter.addAll(orderItems);
                        adapter.notifyDataSetChanged();

                        // Removing any queued tick first keeps repeated loads from starting extra
                        // one-second loops.
                        handler.removeMessages(0);
                        handler.sendEmptyMessage(0);

                        // Passes only the first order, in server order, that starts more than
                        // AppConfig.timeoutSeconds from now to scheduleOrder; the break stops the
                        // search there.
                        for (OrderListObject.OrderInfo orderInfo : objects.getOrderInfoList()) {
                            if ((orderInfo.getStart_time() - TimeUtil.nowSeconds()) > AppConfig.timeoutSeconds) {
                                MobileApplication.instance.scheduleOrder(orderInfo);
                                break;
                            }
                        }

                    } else {
                        showNoData();
                    }

                } else {
                    showNoData();
                }
            }

        });
    }

    /**
     * Appends one group to orderItems: a header pseudo-item, then the group's orders in their
     * given order, or nothing at all when the list is empty.
     */
    final void addGroup(String title, List<OrderListObject.OrderInfo> orders) {
        if (orders.size() > 0) {
            // The header carries its title as both event id and name; that id is how getView and
            // onItemClick recognise it.
            OrderListObject.OrderInfo foo = new OrderListObject.OrderInfo();
            foo.setEvent_id(title);
            foo.setEvent_name(title);
            orderItems.add(foo);
            for (OrderListObject.OrderInfo item : orders) {
                orderItems.add(item);
            }
        }
    }

    @Override
    @SuppressLint("HandlerLeak")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_orderlist, container, false);
        // Titles are rebuilt on every view creation; their order matches groups 0, 1 and 2 in
        // loadOrders.
        groupTitles = new ArrayList<String>();
        groupTitles.add("今天");
        groupTitles.add("明天");
        groupTitles.add("更多");

        listView = (ListView) view.findViewById(R.id.listview);
        loginTip = view.findViewById(R.id.tip_login);
        noDataView = view.findViewById(R.id.view_nodata);
        popView = view.findViewById(R.id.popView);
        loadingView = (GifView) view.findViewById(R.id.loadingview);

        TextView backView = (TextView) view.findViewById(R.id.toolbar_left);
        IconFont.applyToView(backView);

        selectAllView = (TextView) view.findViewById(R.id.allSelect);
        // The selected flag on this view records whether select-all is on and decides which branch
        // its click takes.
        selectAllView.setSelected(false);

        deleteView = (TextView) view.findViewById(R.id.delete);

        ((TextView) view.findViewById(R.id.toolbar_center)).setText("我的预约");

        ((TextView) view.findViewById(R.id.textview_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });

        editView = (TextView) view.findViewById(R.id.toolbar_right);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves edit mode before going back, so the fragment is in normal mode if it is
                // shown again.
                if (mode == 2) {
                    mode = 1;
                    editView.setText("编辑");
                    popView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                getActivity().onBackPressed();
            }
        });
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: the first tap ticks every order, and a second tap clears all ticks
                // through clearSelection.
                if (!selectAllView.isSelected()) {
                    selectAllView.setText("取消全选");
                    selectAllView.setSelected(true);

                    // The count comes from orders, which holds no headers; with 4 orders the label
                    // reads 删除(4).
                    selectedCount = orders.size();

                    Iterator iter = orders.iterator();
                    while (iter.hasNext()) {
                        OrderListObject.OrderInfo order = (OrderListObject.OrderInfo) iter.next();
                        selectedState.put(order.getEvent_id(), true);
                    }
                    deleteView.setText("删除(" + selectedCount + ")");
                    adapter.notifyDataSetChanged();
                } else {
                    clearSelection();
                }
            }
        });

        deleteView.setOnClickListener(deleteClickListener);

        editView.setOnClickListener(editClickListener);

        // Starts empty; loadOrders fills it.
        adapter = new OrderAdapter(getActivity(), new ArrayList<OrderListObject.OrderInfo>());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        // Each message redraws all rows and queues the next one a second later, forming a loop.
        // The redraw updates the countdown text and lets getView notice orders that have started.
        // onDestroyView ends the loop.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                sendEmptyMessageDelayed(0, 1000);

                super.handleMessage(msg);
            }
        };

        return view;
    }

    public Handler handler;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Looks up the tapped row in orderItems, which mirrors the adapter's contents, so the
        // position maps to the same item.
        OrderListObject.OrderInfo item = orderItems.get(position);

        // Taps on header rows are ignored in both modes.
        if (!groupTitles.contains(item.getEvent_id())) {
            if (mode == 2) {
                // Flips this order's tick and moves selectedCount up or down by one to match.
                boolean tmp = selectedState.get(item.getEvent_id());
                if (tmp) {
                    selectedCount--;
                } else {
                    selectedCount++;
                }
                selectedState.put(item.getEvent_id(), !tmp);
                adapter.notifyDataSetChanged();
                deleteView.setText("删除(" + selectedCount + ")");
            } else {
                // In normal mode a tap on any row closes the first open swipe row with animation,
                // if one is open.
                List ids = adapter.getOpenItems();
                if (ids != null && ids.size() > 0 && ((Integer) ids.get(0)).intValue() != -1) {
                    adapter.closeItem(((Integer) ids.get(0)).intValue(), true);
                }
            }
        }
    }

    /**
     * Draws two kinds of rows: header rows from GroupHolder and order rows from ItemHolder. The
     * swipe library's item manager tracks which rows are open.
     */
    public final class OrderAdapter extends com.daimajia.swipe.adapters.ArraySwipeAdapter<OrderListObject.OrderInfo> {

        public OrderAdapter(Context context, List<OrderListObject.OrderInfo> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderListObject.OrderInfo orderInfo = getItem(position);

            // Header rows get their own layout; a recycled view is reused only when its tag shows
            // it was built for the same kind of row.
            if (groupTitles.contains(orderInfo.getEvent_id())) {
                GroupHolder holder;
                if (convertView == null || !(convertView.getTag() instanceof GroupHolder)) {
                    holder = new GroupHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history_group, parent, false);
                    holder.groupTitleView = (TextView) convertView.findViewById(R.id.group);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupHolder) convertView.getTag();
                }

                holder.groupTitleView.setText(orderInfo.getEvent_name());

            } else {
                boolean isNew = false;
                ItemHolder holder = null;
                if (convertView == null || !(convertView.getTag() instanceof ItemHolder)) {
                    isNew = true;
                    holder = new ItemHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_orderlist_child, parent, false);

                    holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
                    holder.nameView = (TextView) convertView.findViewById(R.id.name);
                    holder.startTimeView = (TextView) convertView.findViewById(R.id.starttime);
                    holder.lastTimeView = (TextView) convertView.findViewById(R.id.lasttime);
                    holder.checkBoxView = (TextView) convertView.findViewById(R.id.checkbox);
                    holder.channelNameView = (TextView) convertView.findViewById(R.id.channelname);
                    IconFont.applyToView(holder.checkBoxView);

                    View deleteView = convertView.findViewById(R.id.listview_sure_delete);
                    deleteView.setOnClickListener(holder);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }

                // Resets the background first, because a recycled view may still carry the ticked
                // highlight from another order.
                convertView.setBackgroundColor(getResources().getColor(R.color.white));

                // The holder is rebound on each draw, so its delete click always acts on the order
                // shown now.
                holder.orderInfo = orderInfo;
                holder.position = position;

                holder.swipeLayout.setVisibility(View.VISIBLE);
                if (mode == 2) {
                    holder.checkBoxView.setVisibility(View.VISIBLE);
                    holder.swipeLayout.setSwipeEnabled(false);
                    // A ticked order shows the selected icon in the theme colour and a highlighted
                    // row background.
                    if (selectedState.get(orderInfo.getEvent_id())) {
                        holder.checkBoxView.setText(getResources().getString(R.string.icon_selected));
                        holder.checkBoxView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                        convertView.setBackgroundColor(getResources().getColor(R.color.lightpick));
                    } else {
                        holder.checkBoxView.setText(getResources().getString(R.string.icon_unselected));
                        holder.checkBoxView.setTextColor(getResources().getColor(R.color.unselected));
                    }
                } else {
                    holder.checkBoxView.setVisibility(View.GONE);
                    holder.swipeLayout.setSwipeEnabled(true);
                }

                String startTime = TimeUtil.formatShortTime(orderInfo.getStart_time());

                // Seconds left until the order starts, from the current time.
                final long lasttime = orderInfo.getStart_time() - TimeUtil.nowSeconds();

                holder.nameView.setText(orderInfo.getEvent_name());
                holder.startTimeView.setText(startTime);

                // An order that has already started triggers a full reload to drop it. Because the
                // ticker redraws every second, this repeats until a reply no longer contains it.
                if (lasttime < 0) {
                    loadOrders();
                } else if (lasttime > 60 * 5) {
                    holder.lastTimeView.setVisibility(View.GONE);
                } else {
                    String lastTime = TimeUtil.formatTimeWithinHour(lasttime);
                    holder.lastTimeView.setText(lastTime);
                    holder.lastTimeView.setVisibility(View.VISIBLE);
                }

                holder.channelNameView.setText(orderInfo.getChnl_name());

                // 新建视图与复用视图分别交给滑动管理处理
                if (isNew) {
                    mItemManger.initialize(convertView, position);
                } else {
                    mItemManger.updateConvertView(convertView, position);
                }
            }
            return convertView;
        }

        /**
         * Per-row view cache that also handles the row's swipe-revealed delete button.
         */
        final class ItemHolder implements View.OnClickListener {
            int position;
            SwipeLayout swipeLayout;
            OrderListObject.OrderInfo orderInfo;
            TextView nameView;
            TextView startTimeView;
            TextView lastTimeView;
            TextView checkBoxView;
            TextView channelNameView;

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.listview_sure_delete:
                        // Shrinks the row for 50 ms before it is removed, and starts the cancel
                        // request only when the animation ends.
                        final ResizeAnimation resizeAnimation = new ResizeAnimation(swipeLayout);
                        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                swipeLayout.setVisibility(View.GONE);
                                // Restores the size and visibility of the recycled swipe layout
                                // after removal; without this, a row later bound to this view
                                // would stay collapsed.
                                resizeAnimation.restoreSize();
                                // The order is removed from the adapter and both lists right away,
                                // before the server answers.
                                adapter.remove(orderInfo);
                                // The lists that taps and select-all read lose the order too.
                                orderItems.remove(orderInfo);
                                orders.remove(orderInfo);

                                final boolean needReload = true;

                                String url = AppConfig.slaveUrl + "media/event/cancel_order";
                                RequestParams params = new RequestParams();
                                params.put("accesstoken", AppConfig.accessToken);
                                params.put("chnlid", orderInfo.getChnl_id());
                                params.put("eventid", orderInfo.getEvent_id());
                                // The cancel request names the order by channel id, event id and
                                // start time in seconds.
                                params.put("ordertime", String.valueOf(orderInfo.getStart_time()));
                                JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        if (response != null) {
                                            try {
                                                JSONObject jsonObj = new JSONObject(response);
                                                int ret = jsonObj.getInt("ret");
                                                // Only a ret of 0 reloads the list. A non-zero ret
                                                // or bad JSON shows a toast, and a null reply does
                                                // nothing.
                                                if (ret == 0) {
                                                    if (needReload) {
                                                        loadOrders();
                                                    }
                                                }

                                                if (ret != 0)
                                                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        resizeAnimation.setDuration(50);

                        // Closes the swipe row without animation before shrinking it.
                        adapter.closeItem(position, false);
                        swipeLayout.startAnimation(resizeAnimation);
                        break;
                }
            }
        }

        /**
         * Cache for a header row's single title view.
         */
        final class GroupHolder {
            TextView groupTitleView;
        }
    }

    /**
     * 取消全部选中
     */
    public final void clearSelection() {
        selectAllView.setText("全选");
        selectAllView.setSelected(false);
        selectedCount = 0;

        // Resets the tick of every order in orders and refreshes the rows, so no checkbox stays
        // ticked.
        for (OrderListObject.OrderInfo order : orders) {
            selectedState.put(order.getEvent_id(), false);
        }
        deleteView.setText("删除");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs while logged in; it stores, under UpdateOrder, the user id, the first order's event
        // id or the text "null" when there are none, and the current seconds.
        if (AppConfig.loginState >= 0) {
            if (orders == null || orders.size() == 0) {
                dbHelper.getInstance(getActivity()).saveUpdate(dbHelper.UpdateType.UpdateOrder, "" + AppConfig.userId, "null", "" + TimeUtil.nowSeconds(), 0);
            } else {
                dbHelper.getInstance(getActivity()).saveUpdate(dbHelper.UpdateType.UpdateOrder, "" + AppConfig.userId, orders.get(0).getEvent_id(), "" + TimeUtil.nowSeconds(), 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A negative loginState shows the login tip and the empty view instead of loading;
        // otherwise the list reloads on every resume.
        if (AppConfig.loginState < 0) {
            loginTip.setVisibility(View.VISIBLE);
            showNoData();
        } else {
            loginTip.setVisibility(View.GONE);
            loadingView.setShow();
            loadOrders();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the one-second redraw loop so it does not run against a destroyed view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Entering edit mode closes any open swipe row, shows the pop view, and clears earlier
            // ticks through clearSelection.
            if (mode == 1) {
                mode = 2;
                editView.setText("取消");

                // The first open item is taken as the only one; a value of -1 there means no row
                // is open.
                List ids = adapter.getOpenItems();

                if (ids != null && ids.size() > 0) {
                    if (((Integer) ids.get(0)).intValue() != -1) {
                        adapter.closeItem(((Integer) ids.get(0)).intValue(), true);
                    }
                }

                popView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();

                clearSelection();
            } else {
                mode = 1;
                editView.setText("编辑");
                popView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Sends one cancel request for each ticked order in orders. The list reloads once every one of
     * them has replied, whether it succeeded or not.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String url = null;
            RequestParams params = null;

            // Walks orders rather than orderItems, so header pseudo-items are never sent as
            // cancels.
            for (OrderListObject.OrderInfo orderInfo : orders) {

                boolean isSelected = selectedState.get(orderInfo.getEvent_id());

                if (isSelected) {
                    // Counted before each request is sent, so the counter covers every request
                    // from this tap before any reply can bring it to zero.
                    pendingCancels++;

                    url = AppConfig.slaveUrl + "media/event/cancel_order";
                    params = new RequestParams();
                    params.put("accesstoken", AppConfig.accessToken);
                    params.put("chnlid", orderInfo.getChnl_id());
                    params.put("eventid", orderInfo.getEvent_id());
                    params.put("ordertime", String.valueOf(orderInfo.getStart_time()));
                    JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    int ret = jsonObj.getInt("ret");

                                    if (ret != 0)
                                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Decrements on every reply, including null or failed ones. With 3
                            // ticked orders the count goes 3, 2, 1, 0, and only the third reply
                            // reloads; with none ticked nothing is sent or reloaded.
                            if (--pendingCancels == 0) {
                                loadOrders();
                            }
                        }
                    });
                }
            }

            // Leaves edit mode at once, without waiting for the replies.
            mode = 1;
            editView.setText("编辑");
            popView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();

        }
    };


}

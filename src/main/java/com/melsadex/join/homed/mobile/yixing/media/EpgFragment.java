/*
 * Shows one channel's program guide as ten day pages, from seven days back to two days ahead, and
 * opens on today. Each page requests its day's events when the ViewPager creates it and shows them
 * through an EventListAdapter. Tapping an event cancels, books or replaces an order, plays the
 * channel live, or opens lookback, depending on the event's status. Orders are copied into a
 * preferences file as semicolon-separated "channel event start" entries with a count, and every
 * order change and every resume calls loadCurrentOrder to refresh the application's next order. A
 * Handler moves the live-event marker every two seconds and moves the live status to the next
 * event once the current one ends, and onDestroy sends it a stop message.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_TV;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.mobile.yixing.widget.tablayout.SlidingTabLayout;
import com.melsadex.join.homed.widget.DialogCallback;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgFragment extends BaseFragment{
    public static String TAG = EpgFragment.class.getSimpleName();
    SlidingTabLayout tabLayout;
    ViewPager viewPager;
    ChannelPagerAdapter pagerAdapter;
    /**
     * HTML title strings, one per entry of dayOffsets, in the same order; the pager renders them
     * with Html.fromHtml.
     */
    String[] tabTitles;
    EventListAdapter eventAdapter;
    SharedPreferences orderPrefs;
    /**
     * Read from the fragment arguments in initTabs. It is used in every event and order request
     * and in the keys stored in the order preferences.
     */
    private String channelId;
    /**
     * Null until the first list row is bound; each getView call then replaces it with a new
     * Handler. Message 1 is a marker tick and message 2 drops pending ticks.
     */
    Handler handler;
    /**
     * The event with status "0" found by the most recent page load; a later page load that
     * contains a live event overwrites it. The marker tick reads it and advances it.
     */
    EventListItem currentEvent;
    /**
     * Marker view of the row most recently bound as the live event; the tick moves it by changing
     * its top margin.
     */
    private TextView currentAngleView;
    /**
     * Display density, set in onCreateView; it scales the 55-unit track that the marker moves
     * along into pixels.
     */
    private float density;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them;
     * newInstance passes data through arguments instead.
     */
    public EpgFragment(){

    }

    /**
     * channel_id is read in initTabs; channel_name appears in the replace dialog and in the
     * live-play report.
     */
    public static EpgFragment newInstance(String channelId, String channelName) {
        EpgFragment fragment = new EpgFragment();
        Bundle args = new Bundle();
        args.putString("channel_id", channelId);
        args.putString("channel_name", channelName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Density and the preferences are set before initTabs attaches the pager, so both are
        // ready before any page or row uses them.
        View rootView = inflater.inflate(R.layout.frag_channellist, container, false);
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.channel_pager);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // Private file that holds the "orders" string and the "order_num" count kept in step with
        // booked orders.
        orderPrefs = getActivity().getSharedPreferences("order_info",
                getActivity().MODE_PRIVATE);
        initTabs();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Queues message 2, which removes pending tick messages so the marker loop stops with the
        // fragment; it does nothing if no row has been bound yet.
        if(handler != null){
            handler.sendEmptyMessage(2);
        }
        super.onDestroy();
    }

    /**
     * Page i shows the day dayOffsets[i] days from today. Index 7 holds offset 0, so
     * setCurrentItem(7) and the page == 7 checks below both mean today.
     */
    int dayOffsets[] = {-7, -6, -5, -4, -3, -2, -1, 0, 1, 2};
    private void initTabs(){
        channelId = getArguments().getString("channel_id");
        tabTitles = new String[dayOffsets.length];
        for(int i = 0; i < dayOffsets.length; i++){
            // Offsets 0, 1 and -1 get a large one-character day word before the small date; for
            // example offset 0 becomes the big today word followed by
            // TimeUtil.getDayMonthAfterDays(0). Other days show only the small date.
            if(dayOffsets[i] == 0){
                tabTitles[i] = "<big><font >今</font></big><font  size='1'>"+ TimeUtil.getDayMonthAfterDays(dayOffsets[i]) +"</font>";
            }else if(dayOffsets[i] == 1){
                tabTitles[i] = "<big><font >明</font></big><font  size='1'>"+ TimeUtil.getDayMonthAfterDays(dayOffsets[i]) +"</font>";
            }else if(dayOffsets[i] == -1){
                tabTitles[i] = "<big><font >昨</font></big><font  size='1'>"+ TimeUtil.getDayMonthAfterDays(dayOffsets[i]) +"</font>";
            }else {
                tabTitles[i] ="<font  size='1'>"+ TimeUtil.getDayMonthAfterDays(dayOffsets[i]) +"</font>";
            }
        }
        // The adapter takes its page count from the title array, so titles and dayOffsets must
        // stay the same length.
        pagerAdapter = new ChannelPagerAdapter(tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Opens on today's page, index 7 of dayOffsets.
        viewPager.setCurrentItem(7);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so a booking changed elsewhere is picked up when the fragment
        // comes back.
        loadCurrentOrder();
        super.onResume();
    }
    /**
     * 加载当前预定
     */
    private void loadCurrentOrder(){
        // Requests the orders starting from now (page 1, up to 100, earliest first), so an order
        // that starts too soon does not hide a later one.
        String url = AppConfig.slaveUrl + "media/event/get_order_list?accesstoken=" + AppConfig.accessToken
                + "&pageidx=" + 1 +"&pagenum=" +100 + "&starttime=" + TimeUtil.nowSeconds();
        // A null response, or a body with no order list, leaves the application's next order
        // unchanged. A list with no qualifying entry sets it to null.
        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if(response != null){
                    final Gson gson = new GsonBuilder().create();
                    OrderListObject resp = gson.fromJson(response,OrderListObject.class);
                    if(resp.getOrderInfoList()!=null){
                        OrderListObject.OrderInfo nextOrder = null;
                        for(OrderListObject.OrderInfo orderInfo:resp.getOrderInfoList()){
                            // Only an order starting more than AppConfig.timeoutSeconds from now
                            // becomes the next order; the first such entry wins and the loop
                            // stops. With none, the next order is cleared.
                            if(orderInfo.getStart_time() - TimeUtil.nowSeconds() > AppConfig.timeoutSeconds){
                                nextOrder = orderInfo;
                                break;
                            }
                        }
                        MobileApplication.instance.setNextOrder(nextOrder);
                    }
                }
            }
        });
    }

    /**
     * One page per title. Each page view is inflated fresh and fills itself through its own
     * event-list request.
     */
    final class ChannelPagerAdapter extends PagerAdapter {
        String[] titles;

        public ChannelPagerAdapter(String[] titles) {
            this.titles = titles;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object){
            // Pairs with addView in instantiateItem; isViewFromObject matches by identity because
            // the page view itself is the key object.
            container.removeView((View)object);
        }

        @Override
        public final int getCount() {
            return titles.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Renders the big and font tags built in initTabs into styled text for the tab strip.
            return Html.fromHtml(titles[position]);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, final int page) {
            // Runs each time the pager creates this page, including when a page is re-created
            // after being destroyed, so every creation makes a new request. The view is returned
            // empty and filled when the response arrives.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.page_eventlist, container, false);
            final ListView listview = (ListView) view.findViewById(R.id.page_eventlist);
            String url = AppConfig.slaveUrl + "media/event/get_list";
            // The window is the day-start value for this offset up to the day-start value for the
            // next offset; for page 7 that is offset 0 up to offset 1.
            final Long starttime = TimeUtil.getDayStartSeconds(dayOffsets[page]);
            final Long endtime = TimeUtil.getDayStartSeconds(dayOffsets[page]+1);
            RequestParams rp = new RequestParams();
            rp.put("accesstoken", AppConfig.accessToken);
            rp.put("postersize", "162x138");
            rp.put("pageidx", "1");
            // Only the first page of at most 200 events is requested for the day.
            rp.put("pagenum", "200");
            rp.put("chnlid", channelId);
            rp.put("repeat", "1");
            rp.put("starttime", String.valueOf(starttime));
            rp.put("endtime", String.valueOf(endtime));
            JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, rp, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        final Gson gson = new GsonBuilder().create();
                        EventListObject eventList = gson.fromJson(response, EventListObject.class);
                        if(eventList.getEvent_list() != null){
                            List<EventListItem> events = eventList.getEvent_list();
                            // Events to drop are gathered first and removed afterwards, because
                            // removing from a list while a for-each loop walks it throws
                            // ConcurrentModificationException.
                            List<EventListItem> toRemove= new ArrayList<EventListObject.EventListItem>();
                            for(EventListItem e : events){
                                // Only events whose start lies inside the day window, from its
                                // start second up to but not including its end second, are kept,
                                // so an event that began before midnight of this day is dropped
                                // from this page.
                                if(!(e.getStart_time() >= starttime && e.getStart_time() < endtime)){
                                    toRemove.add(e);
                                }
                            }
                            events.removeAll(toRemove);
                            // If several events have status "0", the last one wins. Pending ticks
                            // are cleared so the old live event is no longer tracked; binding the
                            // live row in getView starts ticking again.
                            for(EventListItem e : events){
                                if(e.getStatus().equals("0")){
                                    currentEvent = e;
                                    if(handler != null){
                                        handler.removeMessages(1);
                                    }
                                }
                            }
                            // the last item is repeated to show the end time row
                            if(!events.isEmpty()){
                                // The same item object is added a second time, and getView tells
                                // the copy apart only by its position. indexOf still returns the
                                // first occurrence.
                                events.add(events.get(events.size()-1));
                            }
                            // A new adapter is built for each page load, and eventAdapter keeps
                            // whichever page loaded last.
                            eventAdapter = new EventListAdapter(events);
                            if(listview!=null)
                                listview.setAdapter(eventAdapter);

                            // On today's page the list scrolls so the live event sits about four
                            // rows below the top. For example, index 10 selects row 6, while index
                            // 2 gives -2 and is clamped to 0. If currentEvent came from another
                            // page, indexOf gives -1, which also clamps to 0.
                            if(page == 7 && currentEvent != null){
                                int i = events.indexOf(currentEvent);
                                int topEvent = i - 4;
                                if(topEvent <= 0){
                                    topEvent = 0;
                                }
                                listview.setSelection(topEvent);
                            }
                            // The logged size includes the repeated last item.
                            System.out.println("ProgramListFragment,mEventList:" + events.size());
                        }
                    }
                }
            });
            // The page is attached at once; the request callback sets its list adapter later.
            container.addView(view);
            return view;
        }
    }

    /**
     * Backs one day page. The item list is shared by reference, and the rows, the click handlers
     * and the tick all change statuses and order flags on these same items.
     */
    final class EventListAdapter extends BaseAdapter {
        List<EventListItem> events;
        EventListItem currentItem;
        public EventListAdapter(List<EventListItem> events){
            this.events = new ArrayList<EventListObject.EventListItem>();
            this.events = events;
        }

        @Override
        public final int getCount() {
            return events.size();
        }

        @Override
        public final Object getItem(int i) {
            return events.get(i);
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given, so every visibility and colour below must be set
            // on each call and not only on first inflation.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sub_program, parent, false);
            }
            final EventListItem item = events.get(position);
            TextView name = (TextView) convertView.findViewById(R.id.event_name);
            name.setText(item.getEvent_name());
            String time = TimeUtil.formatShortTime(item.getStart_time());
            TextView timeView = ((TextView)convertView.findViewById(R.id.event_starttime));
            TextView labels = (TextView)convertView.findViewById(R.id.event_label);
            IconFont.applyToView(labels);
            // Status "-1" shows the lookback icon in grey and "0" the live icon in the theme
            // colour. Any other status shows the order icon, grey when is_order is below zero and
            // themed when the event is booked.
            if(item.getStatus().equals("-1")){
                labels.setText(R.string.icon_lookback);
                labels.setTextColor(getResources().getColor(R.color.color_9));
            }else if(item.getStatus().equals("0")){
                labels.setText(R.string.icon_no_history1);
                labels.setTextColor(getResources().getColor(AppConfig.themeColorRes));
            }else{
                labels.setText(R.string.icon_unorder);
                if(item.getIs_order() < 0){
                    labels.setTextColor(getResources().getColor(R.color.color_9));
                }else{
                    labels.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                }
            }
            timeView.setText(time);

            IconFont.applyToView((TextView)convertView.findViewById(R.id.event_angle));
            // Resets the info and marker views, because a recycled row may come from the end-time
            // row or from the live row.
            convertView.findViewById(R.id.event_info).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.event_angle).setVisibility(View.INVISIBLE);
            // The repeated last item becomes an end-time row with only a time and no details. For
            // example, a last event from 23:00 to 23:59 shows as a normal 23:00 row followed by a
            // 23:59 row.
            if(position == events.size() - 1){
                ((TextView)convertView.findViewById(R.id.event_starttime)).setText(TimeUtil.formatShortTime(item.getEnd_time()));
                convertView.findViewById(R.id.event_info).setVisibility(View.GONE);
            }
            // The end-time row is excluded so a live last event is not marked twice.
            if(item.getStatus().equals("0") && position != events.size()-1){
                currentItem = item;
                name.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                currentAngleView = (TextView)convertView.findViewById(R.id.event_angle);
                currentAngleView.setVisibility(View.VISIBLE);

               // Uses the handler made by an earlier getView call, since this method assigns a new
               // one only at its end.
               if(handler != null)
                    handler.sendEmptyMessage(1); //current event view
            }else{
                name.setTextColor(getResources().getColor(R.color.black));
            }
            // Chooses an action by status: "1" books or cancels, "0" plays live and "-1" opens
            // lookback. Any other status does nothing on click.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if(item.getStatus().equals("1")){ // 查看预定或预定

                        // A non-negative is_order means the event is already booked, so the tap
                        // cancels it.
                        if(item.getIs_order() >= 0){ // 取消预定
                            String url = AppConfig.slaveUrl + "media/event/cancel_order?accesstoken=" + AppConfig.accessToken
                                    + "&chnlid=" + channelId + "&eventid=" + item.getEvent_id()+"&ordertime="+item.getStart_time();
                            JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                                @Override
                                public void onResponse(String response) {
                                    if(response != null){
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            // A ret of 0 means success; is_order -1 turns the icon
                                            // grey when the list redraws.
                                            if(json.getInt("ret") == 0){
                                                item.setIs_order(-1);
                                                notifyDataSetChanged();
                                                loadCurrentOrder();

                                                // Removes every stored entry equal to "channelId
                                                // eventId startTime". For example "a 1 100;b 2 200;c
                                                // 3 300" without "b 2 200" becomes "a 1 100;c 3 300"
                                                // with a count of 2.
                                                SharedPreferences.Editor editor = orderPrefs.edit();
                                                String orders = orderPrefs.getString("orders", "");
                                                String[] order_list = orders.split(";");
                                                // Splitting an empty string still gives one empty
                                                // element, so the isEmpty check is what skips the
                                                // rewrite when nothing is stored.
                                                if (!TextUtils.isEmpty(orders) && order_list.length != 0) {
                                                    String order = channelId + " " + item.getEvent_id() + " "+item.getStart_time();

                                                    String result = "";
                                                    for (int i = 0; i < order_list.length; i++) {
                                                        if (!order_list[i].equals(order)) {
                                                            result += order_list[i];
                                                            if (i != order_list.length - 1) {
                                                                result += ";";
                                                            }
                                                        }
                                                    }
                                                    // When the removed entry was the last one, the loop
                                                    // leaves a trailing separator. For example, "a 1
                                                    // 100;b 2 200" without "b 2 200" builds "a 1 100;",
                                                    // and this trims it to "a 1 100".
                                                    if (!result.isEmpty() && (result.charAt(result.length() - 1) + "").equals(";")) {
                                                        result = result.substring(0 ,
                                                                result.length() - 1);
                                                    }

                                                    editor.putString("orders", result);
                                                    // An empty result counts as zero, because splitting
                                                    // it would report one element.
                                                    int order_num = result.isEmpty() ? 0 : result.split(";").length;
                                                    editor.putInt("order_num", order_num);
                                                    editor.commit();
                                                }
                                            }else{
                                                showAlertMessage("操作失败");
                                            }
                                        } catch (JSONException e) {
                                            showAlertMessage("操作失败");
                                        }
                                    }else if(isAdded()){
                                        showAlertMessage(getResources().getString(R.string.error_no_internet));
                                    }
                                }
                            });
                        }else{
                            // Only events starting more than AppConfig.timeoutSeconds from now can
                            // be booked; sooner ones get a notice instead.
                            if(item.getStart_time() - TimeUtil.nowSeconds() > AppConfig.timeoutSeconds){
                                // Integer division rounds the start down to a whole minute; for
                                // example 3725 becomes 3720.
                                final long orderTime = item.getStart_time() / 60 * 60; // seconds
                                // Looks up existing orders from that minute on; only the first is
                                // checked for a clash.
                                String url = AppConfig.slaveUrl + "media/event/get_order_list?accesstoken=" + AppConfig.accessToken
                                        + "&pageidx=" + 1 +"&pagenum=" +10 + "&starttime=" + orderTime;
                                JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        if(response == null){
                                            if(isAdded())
                                                showAlertMessage(getResources().getString(R.string.error_no_internet));
                                        }else {
                                            final Gson gson = new GsonBuilder().create();
                                            OrderListObject orderListObject = gson.fromJson(response,OrderListObject.class);
                                            // A clash is a first order that starts in the same
                                            // minute. If it is a different event, the replace
                                            // dialog opens; if it is the same event, nothing
                                            // happens. With no clash, the item is booked directly.
                                            if(orderListObject.getOrderInfoList()!=null
                                                    && orderListObject.getOrderInfoList().size()>0
                                                    && orderListObject.getOrderInfoList().get(0).getStart_time()/60*60 == orderTime){
                                                    final OrderListObject.OrderInfo orderInfo = orderListObject.getOrderInfoList().get(0);
                                                    if (!orderInfo.getEvent_id().equals(item.getEvent_id())) {
                                                        MessageDialog replaceOrderDialog = new MessageDialog();
                                                        replaceOrderDialog.show(getFragmentManager(), "replace");
                                                        // Forces the show transaction to run now, before the
                                                        // static MessageDialog setters are called.
                                                        getFragmentManager().executePendingTransactions();
                                                        MessageDialog.setButtonTexts("是否用 " + item.getEvent_name() + "(" + getArguments().getString("channel_name", null) + ") 替换掉" +
                                                                "   " + orderInfo.getEvent_name() + "(" + orderInfo.getChnl_name() + ") ?", "替换", "", "取消");
                                                        // Shows the first and third buttons and hides the
                                                        // middle one, matching the empty middle label above.
                                                        MessageDialog.setButtonVisibility(View.VISIBLE,View.GONE,View.VISIBLE);
                                                        MessageDialog.setResultListener(new DialogCallback() {
                                                            @Override
                                                            public void onButtonClick(int result) {
                                                                // Only result 102 starts the replacement; any other
                                                                // button result leaves both orders as they are.
                                                                if (result == 102) {
                                                                    // The clashing order is cancelled using its own
                                                                    // channel, event and start time, and this item is
                                                                    // booked only after that cancel returns ret 0.
                                                                    String url = AppConfig.slaveUrl + "media/event/cancel_order?accesstoken=" + AppConfig.accessToken
                                                                            + "&chnlid=" + orderInfo.getChnl_id() + "&eventid=" + orderInfo.getEvent_id()+"&ordertime="+orderInfo.getStart_time();
                                                                    JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                                                                        @Override
                                                                        public void onResponse(String response) {
                                                                            if(response == null){
                                                                                if(isAdded())
                                                                                    showAlertMessage(getResources().getString(R.string.error_no_internet));
                                                                            }else{
                                                                                try {
                                                                                    JSONObject cancelOrder = new JSONObject(response);
                                                                                    if(cancelOrder.getInt("ret") == 0){
                                                                                        String url = AppConfig.slaveUrl + "media/event/set_order?accesstoken=" + AppConfig.accessToken
                                                                                                + "&chnlid=" + channelId + "&eventid=" + item.getEvent_id()+"&ordertime="+item.getStart_time();
                                                                                        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                                                                                            @Override
                                                                                            public void onResponse(String response) {
                                                                                                if(response == null){
                                                                                                    if(isAdded())
                                                                                                        showAlertMessage(getResources().getString(R.string.error_no_internet));
                                                                                                }else{
                                                                                                    try {
                                                                                                        JSONObject cancelOrder = new JSONObject(response);
                                                                                                        if(cancelOrder.getInt("ret") == 0){
                                                                                                            showAlertMessage("替换成功！");
                                                                                                            // Marks the item as booked so the icon turns to the
                                                                                                            // theme colour when the list redraws.
                                                                                                            item.setIs_order(1);
                                                                                                            notifyDataSetChanged();
                                                                                                            loadCurrentOrder();
                                                                                                        }else{
                                                                                                            showAlertMessage("替换失败！");
                                                                                                        }
                                                                                                    } catch (JSONException e) {
                                                                                                        showAlertMessage("替换失败！");
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        });

                                                                                    }else{
                                                                                        showAlertMessage("替换失败！");
                                                                                    }
                                                                                } catch (JSONException e) {
                                                                                    showAlertMessage("替换失败！");
                                                                                }
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                                    }

                                            }else{
                                                    // No clash, so the item is booked directly.
                                                    String url = AppConfig.slaveUrl + "media/event/set_order?accesstoken=" + AppConfig.accessToken
                                                            + "&chnlid=" + channelId + "&eventid=" + item.getEvent_id()+"&ordertime="+item.getStart_time();
                                                    JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            if(response == null){
                                                                if(isAdded())
                                                                    showAlertMessage(getResources().getString(R.string.error_no_internet));
                                                            }else{
                                                                try {
                                                                    JSONObject json = new JSONObject(response);
                                                                    if(json.getInt("ret") == 0){
                                                                        item.setIs_order(1);
                                                                        notifyDataSetChanged();
                                                                        loadCurrentOrder();

                                                                        // Appends this booking to the stored list. For
                                                                        // example "" becomes "c 5 7200" with a count of 1,
                                                                        // and "a 1 100" becomes "a 1 100;c 5 7200" with a
                                                                        // count of 2.
                                                                        SharedPreferences.Editor editor = orderPrefs.edit();
                                                                        String orders = orderPrefs.getString("orders", "");
                                                                        int orderNum = orderPrefs.getInt("order_num",0);
                                                                        if (!TextUtils.isEmpty(orders)) {
                                                                            orders += ";";
                                                                        }
                                                                        orders += channelId + " " + item.getEvent_id()+" "+item.getStart_time();

                                                                        editor.putString("orders", orders);
                                                                        int order_num = !orders.isEmpty() ? orders.split(";").length : 0;
                                                                        editor.putInt("order_num", order_num);
                                                                        editor.commit();

                                                                    }else{
                                                                        showAlertMessage("操作失败！");
                                                                    }
                                                                } catch (JSONException e) {
                                                                    showAlertMessage("操作失败！");
                                                                }
                                                            }
                                                        }
                                                    });
                                            }
                                        }
                                    }
                                });
                            }else {
                                showAlertMessage("节目即将播放，不能预定");
                            }

                        }
                    }else if(item.getStatus().equals("0")){   //进入播放 视图
                        // Live playback opens VideoView_TV with type 1 and only the channel, and
                        // the fragment's activity stays open.
                        Intent intent = new Intent(getActivity(), VideoView_TV.class);
                        intent.putExtra("channelid", channelId);
                        intent.putExtra("type", 1);
                        startActivity(intent);

                        UserActionPoster.getInstance(getActivity()).reportLive("http", channelId, item.getLabels_name(), getArguments().getString("channel_name", ""), "", "1", "4", "0");
                    }else if(item.getStatus().equals("-1")){   //进入回看 视图
                        // Lookback passes type 5, the event id and the start time as a string,
                        // then finishes the host activity.
                        Intent intent = new Intent(getActivity(), VideoView_TV.class);
                        intent.putExtra("channelid", channelId);
                        intent.putExtra("eventid", item.getEvent_id());
                        intent.putExtra("starttime", item.getStart_time()+"");
                        intent.putExtra("type", 5);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            });
            //for current play
            handler=new Handler(){
                @Override
                public final void handleMessage(Message msg) {
                    // Fixed at 0, so the end check fires at any point after the end second.
                    long second=0;
                    switch(msg.what){
                        case 1:
                            // Whole seconds, to match the event start and end times.
                            long currentTime=System.currentTimeMillis()/1000;
                            // Before the current event's start, past its end once it is no longer
                            // live, or with no current event, updates stop instead of rescheduling.
                            if(currentEvent == null || currentTime < currentEvent.getStart_time() || currentTime > currentEvent.getEnd_time() && !currentEvent.getStatus().equals("0")){
                                handler.removeMessages(1);
                            }else{
                                // With second at 0 this fires from the end second on, however late
                                // the check runs; the next event then becomes live and the finished
                                // one becomes lookback.
                                if(currentTime-currentEvent.getEnd_time() >= second && viewPager.getCurrentItem() == 7){
                                    System.out.println("uodate upodate update");
                                    // Moves the live status one item along, unless currentItem's
                                    // first occurrence is the last element. For example, in [A, B,
                                    // C, C] with B live, C becomes "0", B becomes "-1" and
                                    // currentEvent becomes C.
                                    if(events != null && events.size() > 0 && currentItem != null
                                            && events.size() != events.indexOf(currentItem)+1 ){
                                        events.get(events.indexOf(currentItem)+1).setStatus("0");
                                        events.get(events.indexOf(currentItem)).setStatus("-1");
                                        currentEvent = events.get(events.indexOf(currentItem)+1);
                                        notifyDataSetChanged();
                                    }
                                    // Clears queued ticks; the delayed send below still queues the
                                    // next one, so ticking carries on with the new currentEvent.
                                    handler.removeMessages(1);
                                }
                                // The elapsed fraction of the event, times 55 scaled by density,
                                // sets the marker's top margin. It is capped at the screen width
                                // less half the marker, then the half width is subtracted and the
                                // result floored at 0. For example, with density 2, a 3600 s
                                // event, 900 s elapsed and a 20 px marker, this gives 27.5 - 10,
                                // which is 17 px.
                                long totalSeconds = currentEvent.getEnd_time() - currentEvent.getStart_time();
                                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) currentAngleView.getLayoutParams();
                                lp.topMargin = (int)Math.max(0, Math.min((currentTime-currentEvent.getStart_time())*1.0 / totalSeconds * 55 * density,
                                        currentAngleView.getResources().getDisplayMetrics().widthPixels-currentAngleView.getWidth()/2) - currentAngleView.getWidth()/2);
                                currentAngleView.setLayoutParams(lp);
                                // Ticks again in two seconds; only the stop branch above or
                                // message 2 ends the loop.
                                handler.sendEmptyMessageDelayed(1, 2000);
                            }
                            break;
                        // Sent from onDestroy; it removes the queued ticks so the loop ends.
                        case 2: //remove all handles
                            handler.removeMessages(1);
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
            return convertView;
        }
    }

}

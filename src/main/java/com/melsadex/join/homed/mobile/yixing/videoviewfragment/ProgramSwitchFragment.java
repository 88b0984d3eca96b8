/*
 * Shows a full-screen translucent dialog listing one channel's programme events, and lets the user
 * start a replay, cancel a booking or make one from any row. The channel id comes from the "id"
 * argument in onCreateView. Every onResume fetches the event list between the values
 * TimeUtil.getDayStartSeconds returns for offsets 0 and 1, drops some events, and hands the rest
 * to ProgramListAdapter. Each row's click handler talks to the server through nested callbacks: a
 * booking first asks for orders at the same minute and, on a conflict, offers a dialog that
 * cancels the old order before setting the new one. After a successful booking change the event's
 * is_order flag is updated, the list redraws, and the application's order alarm is re-armed from a
 * fresh orders list.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.BaseListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramSwitchFragment extends DialogFragment {

    public static String TAG = ProgramSwitchFragment.class.getSimpleName();
    private View spaceView;
    ListView channelList;
    /**
     * Read from the arguments on every onCreateView. While it is null, onResume sends no request
     * and the list stays empty; the booking URLs also send it as chnlid.
     */
    private String channelId;
    /**
     * Holds the conflict dialog that is currently open, so a second tap while it shows does not
     * stack another dialog on top.
     */
    private Dialog orderDialog = null;

    /**
     * Attached to the space view around the list, so a tap outside the list closes the whole
     * fragment.
     */
    OnClickListener closeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style has to be set before super.onCreate, because the dialog is built later from
        // it; this gives a full-screen translucent window with no title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requires that arguments were set on the fragment; getArguments() returns null otherwise,
        // and the getString call would throw.
        channelId = getArguments().getString("id", null);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.frag_channel_switch, container,
                false);
        // This view fills the area outside the list and serves only as a tap target for closing.
        spaceView = rootView.findViewById(R.id.channelswitch_space);
        spaceView.setOnClickListener(closeListener);

        // Kept as a field because the adapter is attached later, from the network callback in
        // onResume.
        channelList = (ListView) rootView.findViewById(R.id.channelswitch_listview);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The request runs on every resume, so the list is rebuilt each time the fragment comes
        // back to the foreground.
        if(channelId != null) {
            // The two day boundaries are in seconds; endTimes is also used below to drop events
            // that start after the window.
            Long startTimes = TimeUtil.getDayStartSeconds(0);
            Long endTimes = TimeUtil.getDayStartSeconds(1);

            // The query asks for page 1 with up to 100 events of this channel; events beyond the
            // first page are never fetched.
            String url = AppConfig.slaveUrl + "media/event/get_list";

            RequestParams params = new RequestParams();
            params.put("accesstoken", AppConfig.accessToken);
            params.put("pageidx", "1");
            params.put("pagenum", "100");
            params.put("chnlid", channelId);
            params.put("repeat", "1");
            params.put("starttime", String.valueOf(startTimes));
            params.put("endtime", String.valueOf(endTimes));
            // ForceUpdate is passed to the helper here, while the booking calls below pass
            // NoCache.
            JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String response) {
                    // A null response leaves the list as it was, with no message to the user.
                    if(response != null) {
                        // Gson maps the JSON body onto EventListObject; the list is read through
                        // getEvent_list().
                        Gson gson = new GsonBuilder().create();
                        EventListObject parse = gson.fromJson(response, EventListObject.class);
                        if(parse.getEvent_list() != null && parse.getEvent_list().size() >= 0){

                            List<EventListItem> alllist = parse.getEvent_list();
                            // Items to drop are collected first and removed afterwards, because
                            // removing from alllist inside the for-each loop would throw
                            // ConcurrentModificationException.
                            List<EventListItem> deleted = new ArrayList<EventListItem>();
                            for (EventListItem eventListItem : alllist) {
                                // Drops events with status "-1" and events that start after
                                // endTimes. Each event must carry a non-null status, since equals
                                // is called on it.
                                if(eventListItem.getStatus().equals("-1") || eventListItem.getStart_time()> endTimes){
                                    deleted.add(eventListItem);
                                }
                            }

                            // removeAll changes the list returned by parse itself, and that same
                            // list becomes the adapter's data.
                            alllist.removeAll(deleted);

                            // A new adapter is built on each response, so the rows always reflect
                            // the latest fetch.
                            ProgramListAdapter channelAdapter = new ProgramListAdapter(getActivity(), alllist);
                            channelList.setAdapter(channelAdapter);
                        }
                    }
                }
            });
        }
        super.onResume();
    }


    /**
     * Binds one EventListItem per row. It colours and labels the row by status and booking flag,
     * and gives every row a click handler that plays back, books or cancels.
     */
    final class ProgramListAdapter extends BaseListAdapter<EventListItem> {

        public ProgramListAdapter(Context context, List<EventListItem> datas) {
            super(context, datas);
        }

        /**
         * Uses the view-holder pattern: a new row is inflated only when no recycled view is passed
         * in, and its two text views are cached in the tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_channel_switch, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.channelswitch_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.playicon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The item is final so the click listener below can capture it. Changes to its
            // is_order flag then show on the next redraw.
            final EventListItem event = (EventListItem) getItem(position);

            holder.nameView.setText(event.getEvent_name());

            // Start and end seconds are formatted by TimeUtil.formatShortTime and joined with a
            // dash.
            String startTime = TimeUtil.formatShortTime(event.getStart_time());
            String endTime = TimeUtil.formatShortTime(event.getEnd_time());

            holder.timeView.setText(startTime+"-"+endTime);

            // Reads back the text just set, so oldtimes always equals startTime + "-" + endTime;
            // the status branches append a label after two tabs.
            String oldtimes = holder.timeView.getText().toString();
            // Status "0" colours the row light green and labels it as now playing. A status other
            // than "0", "1" or "-1" sets no colour, so a recycled row keeps the colours of the
            // item it last showed.
            if(event.getStatus().equals("0")){
                holder.nameView.setTextColor(getResources().getColor(R.color.lightgreen));
                holder.timeView.setTextColor(getResources().getColor(R.color.lightgreen));
                holder.timeView.setText(oldtimes + "\t\t正在播放");
            }else if(event.getStatus().equals("1")){
                // For status "1", an is_order below 0 means not booked, shown in white. Any value
                // of 0 or more counts as booked and is shown in red with a booked label.
                if(event.getIs_order() < 0){
                    holder.nameView.setTextColor(getResources().getColor(R.color.white));
                    holder.timeView.setTextColor(getResources().getColor(R.color.white));
                }else{
                    holder.nameView.setTextColor(getResources().getColor(R.color.red));
                    holder.timeView.setTextColor(getResources().getColor(R.color.red));
                    holder.timeView.setText(oldtimes + "\t\t已预约");
                }
            }else if(event.getStatus().equals("-1")){
                // Status "-1" rows are grey with a played label. The fetch in onResume already
                // removes such events, so they appear only if the adapter gets data from
                // elsewhere.
                holder.nameView.setTextColor(getResources().getColor(R.color.gray));
                holder.timeView.setTextColor(getResources().getColor(R.color.gray));
                holder.timeView.setText(oldtimes + "\t\t已播放");
            }

            // A new listener is set on every bind, so a recycled row always acts on the event it
            // currently shows.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A played event opens VideoView_Movie with the event id as "vodid", its
                    // series id and type 3, and then finishes the host activity.
                    if(event.getStatus().equals("-1")){	//回放

                        Intent intent = new Intent(getActivity(), VideoView_Movie.class);
                        intent.putExtra("vodid",event.getEvent_id());
                        intent.putExtra("series_id",event.getSeries_id());
                        intent.putExtra("type", 3);
                        startActivity(intent);
                        getActivity().finish();
                    }else if(event.getStatus().equals("1")){	//预约
                        // Booked events of status "1" are cancelled. Unbooked ones go to the
                        // booking branch below; other statuses do nothing on tap.
                        if(event.getIs_order() >= 0){		//取消预约
                            // The cancel request carries this fragment's channelId, the event id
                            // and its start time as ordertime, all concatenated into the query
                            // string.
                            final String url = AppConfig.slaveUrl + "media/event/cancel_order?accesstoken=" + AppConfig.accessToken +
                                    "&chnlid="+channelId + "&eventid=" + event.getEvent_id() + "&ordertime=" + event.getStart_time();
                            JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                                @Override
                                public void onResponse(String response) {
                                    if(response != null){
                                        try {
                                            JSONObject jog = new JSONObject(response);
                                            int ret = jog.getInt("ret");
                                            // A "ret" of 0 is treated as success. Any other value,
                                            // a missing or non-numeric "ret", or a non-JSON body
                                            // reaches one of the failure toasts.
                                            if(ret == 0){
                                                // Setting -1 puts the row back in the not-booked
                                                // state; notifyDataSetChanged then redraws it in
                                                // white without the label.
                                                event.setIs_order(-1);
                                                notifyDataSetChanged();

                                                //重新设置闹钟
                                                long currentSeconds = TimeUtil.nowSeconds();
                                                // Fetches the first two orders from now on, so the
                                                // alarm can follow the booking list after this
                                                // cancellation.
                                                final String url = AppConfig.slaveUrl + "media/event/get_order_list?accesstoken=" + AppConfig.accessToken + "&pageidx=1&pagenum=2" + "&starttime=" + currentSeconds;
                                                JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        if(response != null){
                                                            Gson gson = new GsonBuilder().create();
                                                            OrderListObject parse = gson.fromJson(response, OrderListObject.class);
                                                            if(parse.getOrderInfoList() != null && parse.getOrderInfoList().size()>0){
                                                                for (OrderListObject.OrderInfo orderInfo : parse.getOrderInfoList()) {
                                                                    // Skips any order starting within
                                                                    // AppConfig.timeoutSeconds of now. For example, with
                                                                    // a limit of 60, an order 30 seconds away gives 30
                                                                    // <= 60 and is skipped.
                                                                    if((orderInfo.getStart_time() - TimeUtil.nowSeconds()) <= AppConfig.timeoutSeconds){
                                                                        continue;
                                                                    }
                                                                    // Only the first order past the limit gets an alarm,
                                                                    // because of the break. If both fetched orders are
                                                                    // too close, no alarm is set.
                                                                    MobileApplication.instance.setOrderAlarm(orderInfo);
                                                                    break;
                                                                }
                                                            }

                                                        }
                                                    }
                                                });

                                            }else{
                                                // A non-zero "ret" leaves the event's booking state
                                                // untouched.
                                                Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        // A null response also ends in the failure toast, so every
                                        // failure path of the cancel request informs the user.
                                        Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }else{
                            // Booking is refused when the event starts within
                            // AppConfig.timeoutSeconds of now, or has already started, since the
                            // difference is then zero or negative.
                            if(event.getStart_time() - TimeUtil.nowSeconds() <= AppConfig.timeoutSeconds){
                                Toast.makeText(getActivity(), "节目即将播放，不能预定", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Integer division truncates the start time to a whole minute; for
                            // example, a start of 1000 seconds gives 1000/60 = 16, and 16*60 =
                            // 960.
                            long currentMinuts = event.getStart_time()/60*60;
                            // Asks for up to 10 orders starting from that minute, to find out
                            // whether another booking already takes the same slot.
                            String url = AppConfig.slaveUrl + "media/event/get_order_list?accesstoken=" + AppConfig.accessToken + "&pageidx=1&pagenum=10" + "&starttime=" + currentMinuts;
                            JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                                @Override
                                public void onResponse(String response) {
                                    // A null response stops the booking here, with only a network
                                    // toast.
                                    if(response == null){
                                        Toast.makeText(MobileApplication.instance,"操作失败,请检查网络",Toast.LENGTH_SHORT).show();
                                        return;
                                    }else{
                                        Gson gson = new GsonBuilder().create();
                                        OrderListObject parse = gson.fromJson(response, OrderListObject.class);
                                        // Only the first returned order is checked for a conflict,
                                        // and it conflicts only if it falls in the same truncated
                                        // minute as this event.
                                        if(parse.getOrderInfoList() != null && parse.getOrderInfoList().size()>0
                                                && parse.getOrderInfoList().get(0).getStart_time()/60*60 == currentMinuts){

                                            final OrderListObject.OrderInfo orderInfo = parse.getOrderInfoList().get(0);

                                            // If that order is this very event, it is already
                                            // booked and nothing more happens.
                                            if(orderInfo.getEvent_id().equals(event.getEvent_id())){
                                                return;
                                            }

                                            // A new dialog is built only when none exists or the
                                            // previous one was closed. Otherwise the tap is
                                            // ignored.
                                            if(orderDialog == null|| !orderDialog.isShowing()){

                                                // The layout is inflated without a parent and passed
                                                // to the builder as the dialog's content view.
                                                View inflate = LayoutInflater.from(MobileApplication.instance).inflate(R.layout.dialog_order, null);

                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                builder.setView(inflate);
                                                // Not cancelable, so the user has to close the
                                                // dialog with one of its two buttons.
                                                builder.setCancelable(false);
                                                orderDialog = builder.create();
                                                // This window type keeps the dialog in the
                                                // activity's own window, so it needs no overlay
                                                // permission.
                                                orderDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                                                // The dialog is shown before its texts are filled
                                                // in. This works because the same inflated view
                                                // object is updated in place.
                                                orderDialog.show();

                                                // The prompt names the new event, the conflicting
                                                // order's event and that order's channel.
                                                String content = "是否用 "+event.getEvent_name()+" 替换掉   "+ orderInfo.getEvent_name()+"("+orderInfo.getChnl_name()+") ?";
                                                ((TextView)inflate.findViewById(R.id.dialog_time)).setText(TimeUtil.formatShortTime(event.getStart_time()));
                                                ((TextView)inflate.findViewById(R.id.dialog_channel)).setText("预约节目冲突");
                                                ((TextView)inflate.findViewById(R.id.dialog_content)).setText(content);
                                                ((TextView)inflate.findViewById(R.id.dialog_yes)).setText("替换");
                                                ((TextView)inflate.findViewById(R.id.dialog_no)).setText("取消");
                                                ((TextView)inflate.findViewById(R.id.dialog_yes)).setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Replacing cancels the conflicting order first,
                                                        // using that order's own channel id, event id and
                                                        // start time.
                                                        final String url = AppConfig.slaveUrl + "media/event/cancel_order?accesstoken=" + AppConfig.accessToken +
                                                                "&chnlid="+orderInfo.getChnl_id() + "&eventid=" + orderInfo.getEvent_id() + "&ordertime=" + orderInfo.getStart_time();
                                                        // The new booking is sent only from inside this
                                                        // callback after a successful cancel. If the cancel
                                                        // succeeds but the set fails, the old booking is
                                                        // gone and the new one is not made.
                                                        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                // A null response leaves both bookings as they were,
                                                                // apart from whatever the server did.
                                                                if(response == null){
                                                                    Toast.makeText(MobileApplication.instance,"替换失败,请检查网络",Toast.LENGTH_SHORT).show();
                                                                    return;
                                                                }else{
                                                                    try {
                                                                        JSONObject jog = new JSONObject(response);
                                                                        int ret = jog.getInt("ret");
                                                                        if(ret == 0){


                                                                            // The new booking uses this fragment's channelId and
                                                                            // the tapped event's id and start time.
                                                                            final String url = AppConfig.slaveUrl + "media/event/set_order?accesstoken=" + AppConfig.accessToken +
                                                                                    "&chnlid="+channelId + "&eventid=" + event.getEvent_id() + "&ordertime=" + event.getStart_time();
                                                                            JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                                                                                @Override
                                                                                public void onResponse(String response) {
                                                                                    if(response == null){
                                                                                        Toast.makeText(MobileApplication.instance,"替换失败,请检查网络",Toast.LENGTH_SHORT).show();
                                                                                        return;
                                                                                    }else{
                                                                                        try {
                                                                                            JSONObject jog = new JSONObject(response);
                                                                                            int ret = jog.getInt("ret");
                                                                                            // Only on a "ret" of 0 for the set call is the row
                                                                                            // marked as booked.
                                                                                            if(ret == 0){
                                                                                                Toast.makeText(MobileApplication.instance,"替换成功",Toast.LENGTH_SHORT).show();
                                                                                                // A value of 1 is 0 or more, so the row redraws in
                                                                                                // red with the booked label.
                                                                                                event.setIs_order(1);
                                                                                                notifyDataSetChanged();

                                                                                                //设置闹钟
                                                                                                long currentSeconds = TimeUtil.nowSeconds();
                                                                                                // As after a cancel, the first two orders from now
                                                                                                // are fetched to re-arm the alarm.
                                                                                                final String url = AppConfig.slaveUrl + "media/event/get_order_list?accesstoken=" + AppConfig.accessToken + "&pageidx=1&pagenum=2" + "&starttime=" + currentSeconds;
                                                                                                JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {
                                                                                                    @Override
                                                                                                    public void onResponse(String response) {
                                                                                                        if(response != null){
                                                                                                            Gson gson = new GsonBuilder().create();
                                                                                                            OrderListObject parse = gson.fromJson(response, OrderListObject.class);
                                                                                                            // Same rule as the other alarm loops: skip orders
                                                                                                            // within the time limit, arm the first one past it,
                                                                                                            // then stop.
                                                                                                            if(parse.getOrderInfoList() != null && parse.getOrderInfoList().size()>0){
                                                                                                                for (OrderListObject.OrderInfo orderInfo : parse.getOrderInfoList()) {
                                                                                                                    if((orderInfo.getStart_time() - TimeUtil.nowSeconds()) <= AppConfig.timeoutSeconds){
                                                                                                                        continue;
                                                                                                                    }
                                                                                                                    MobileApplication.instance.setOrderAlarm(orderInfo);
                                                                                                                    break;
                                                                                                                }
                                                                                                            }

                                                                                                        }
                                                                                                    }
                                                                                                });
                                                                                            }else{
                                                                                                // This failure comes after the old order was already
                                                                                                // cancelled.
                                                                                                Toast.makeText(MobileApplication.instance,"替换失败",Toast.LENGTH_SHORT).show();
                                                                                            }
                                                                                        } catch (JSONException e) {
                                                                                            Toast.makeText(MobileApplication.instance,"替换失败",Toast.LENGTH_SHORT).show();
                                                                                        }
                                                                                    }
                                                                                }
                                                                            });

                                                                        }else{
                                                                            Toast.makeText(MobileApplication.instance,"替换失败",Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        Toast.makeText(MobileApplication.instance,"替换失败66666",Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                        // The dialog closes as soon as the cancel request is
                                                        // sent; the result is reported only through toasts.
                                                        orderDialog.dismiss();
                                                    }
                                                });
                                                ((TextView)inflate.findViewById(R.id.dialog_no)).setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Closing without replacing sends no request, and
                                                        // the existing booking stays.
                                                        orderDialog.dismiss();
                                                    }
                                                });
                                            }
                                        }else{
                                            // With no conflict at that minute, the event is booked
                                            // directly with set_order.
                                            final String url = AppConfig.slaveUrl + "media/event/set_order?accesstoken=" + AppConfig.accessToken +
                                                    "&chnlid="+channelId + "&eventid=" + event.getEvent_id() + "&ordertime=" + event.getStart_time();
                                            // Like the other booking calls, this one passes
                                            // NoCache, so each tap asks the server again.
                                            JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                                                @Override
                                                public void onResponse(String response) {
                                                    if(response == null){
                                                        Toast.makeText(MobileApplication.instance,"操作失败,请检查网络",Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }else{
                                                        try {
                                                            JSONObject jog = new JSONObject(response);
                                                            int ret = jog.getInt("ret");
                                                            // Only a "ret" of 0 counts as booked; any other
                                                            // value or bad JSON shows the failure toast.
                                                            if(ret == 0){
                                                                // Marks the event booked so the redraw shows it in
                                                                // red with the booked label.
                                                                event.setIs_order(1);
                                                                notifyDataSetChanged();

                                                                long currentSeconds = TimeUtil.nowSeconds();
                                                                // The first two orders from now are refetched so the
                                                                // application's alarm points at the nearest order
                                                                // past the time limit.
                                                                final String url = AppConfig.slaveUrl + "media/event/get_order_list?accesstoken=" + AppConfig.accessToken + "&pageidx=1&pagenum=2" + "&starttime=" + currentSeconds;
                                                                JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {
                                                                    @Override
                                                                    public void onResponse(String response) {
                                                                        if(response != null){
                                                                            Gson gson = new GsonBuilder().create();
                                                                            OrderListObject parse = gson.fromJson(response, OrderListObject.class);
                                                                            // An empty or missing order list leaves the alarm as
                                                                            // it was.
                                                                            if(parse.getOrderInfoList() != null && parse.getOrderInfoList().size()>0){
                                                                                for (OrderListObject.OrderInfo orderInfo : parse.getOrderInfoList()) {
                                                                                    if((orderInfo.getStart_time() - TimeUtil.nowSeconds()) <= AppConfig.timeoutSeconds){
                                                                                        continue;
                                                                                    }
                                                                                    MobileApplication.instance.setOrderAlarm(orderInfo);
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            }else{
                                                                // The server refused the booking, so the row keeps
                                                                // its not-booked state.
                                                                Toast.makeText(MobileApplication.instance,"操作失败",Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (JSONException e) {
                                                            Toast.makeText(MobileApplication.instance,"操作失败",Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }
                                            });
                                        }

                                    }
                                }
                            });
                        }
                    }

                }
            });

            // The returned view carries both the new texts and colours and the fresh click
            // listener.
            return convertView;
        }

        /**
         * Caches the name and time views of one row, so rebinding a recycled row skips
         * findViewById.
         */
        final class ViewHolder {
            TextView nameView;
            TextView timeView;

        }

    }
}

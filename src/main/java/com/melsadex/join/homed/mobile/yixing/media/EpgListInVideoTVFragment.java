/*
 * Shows up to five program-guide events of one channel in a list, styling and labelling each row
 * by its status string ("0", "1" or "-1") and reacting to taps on it. The arguments stored by
 * newInstance are read back in onCreateView, and the adapter starts empty until outside code fills
 * its public events list. Tapping a status "1" row cancels or places a reservation through
 * ApiManager, first checking for a reservation in the same minute and offering to replace it. Each
 * successful change refreshes reminders through OrderRefreshListener, and the cancel and
 * plain-booking paths also rewrite the "orders" entry in the "order_info" preferences. Tapping a
 * "0" or "-1" row updates type or eventId and notifies the listener.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.OrderListObject.OrderInfo;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.widget.DialogCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgListInVideoTVFragment extends BaseFragment {
	private String channelId;
	private ListView listView;
	/**
	 * Drives row styling: the values 1 and 4 mark live playback, a tap on a live row sets it to 1
	 * and a tap on a lookback row sets it to 5.
	 */
	public int type;
	public EventAdapter adapter;
	public String channelName;
	private static final String TAG = EpgListInVideoTVFragment.class.getSimpleName();

	/**
	 * Event id of the lookback row to highlight; a tap on a lookback row replaces it, which moves
	 * the highlight.
	 */
	private String eventId;
	
	/**
	 * Stores the values under the same keys that onCreateView reads back, so the keys in both
	 * places must stay in step.
	 */
	public static EpgListInVideoTVFragment newInstance(int type, String channel_id, String channel_name, String eventid){
		EpgListInVideoTVFragment fragment = new EpgListInVideoTVFragment();
		Bundle arg = new Bundle();
		arg.putInt("type", type);
		arg.putString("channel_id", channel_id);
		arg.putString("mChannelName", channel_name);
		arg.putString("eventid", eventid);
		fragment.setArguments(arg);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_epg_list, container,
				false);
		// Assumes the fragment was built by newInstance; without arguments getArguments() returns
		// null and these reads throw.
		type = getArguments().getInt("type");
		channelId = getArguments().getString("channel_id");
		channelName = getArguments().getString("mChannelName");
		eventId = getArguments().getString("eventid");
		
		listView = (ListView) view.findViewById(R.id.listview);
		// Starts with an empty list, so nothing shows until the events are filled in and the
		// adapter is notified.
		adapter = new EventAdapter(new ArrayList<EventListItem>());
		listView.setAdapter(adapter);
		
		return view;
	}

	
	
	/**
	 * A non-static inner class, so rows read the fragment's type, eventId, channelId and listener
	 * and use its resources.
	 */
	public final class EventAdapter extends BaseAdapter
	{
		public List<EventListItem> events;
	
	
		public EventAdapter(List<EventListItem> list){
			events = list;
		}
		
		@Override
		public final int getCount() {
			
			// Caps the list at five rows: eight events give 5, three give 3, and a null or empty
			// list gives 0.
			return events!=null && events.size()>0?(events.size()>5? 5: events.size()):0;
		}

		@Override
		public final Object getItem(int arg0) {
			
			return events!=null && events.size()>0?events.get(arg0):null;
		}

		@Override
		public final long getItemId(int arg0) {
			
			return arg0;
		}

		@Override
		public final View getView(int pos, View view, ViewGroup arg2) {
			
			if(events!=null && events.size()>0){
			// Inflates a fresh row on every call instead of reusing the recycled view, so each row
			// gets its own listener bound to its own item.
			view = LayoutInflater.from(arg2.getContext()).inflate(R.layout.event_item2, arg2, false);
			TextView time = (TextView) view.findViewById(R.id.event_time);
			TextView ename = (TextView) view.findViewById(R.id.event_name);
			TextView label = (TextView) view.findViewById(R.id.event_label);
			view.findViewById(R.id.top_line).setVisibility(View.GONE);
			// The label text is an icon string, so the icon font must be applied before the icon
			// resources below are set.
			IconFont.applyToView(label);
			final EventListItem item = events.get(pos);
			time.setText(TimeUtil.formatShortTime(item.getStart_time()));
			ename.setText(item.getEvent_name());
			
			// getStatus() must not be null here, since equals is called on it; a status "0" row
			// uses the theme colour only while type is 1 or 4.
			if(item.getStatus().equals("0")){
				label.setVisibility(View.VISIBLE);
				label.setText(R.string.icon_no_history1);
				if(type ==1 || type ==4){
					label.setTextColor(getResources().getColor(AppConfig.themeColorRes));
					time.setTextColor(getResources().getColor(AppConfig.themeColorRes));
					ename.setTextColor(getResources().getColor(AppConfig.themeColorRes));
				}else{
					label.setTextColor(getResources().getColor(R.color.color_9));
					time.setTextColor(getResources().getColor(R.color.black));
					ename.setTextColor(getResources().getColor(R.color.black));
				}
				
			}else if(item.getStatus().equals("1")){
				label.setVisibility(View.VISIBLE);
				label.setText(R.string.icon_unorder);
				// A negative is_order means not reserved and shows the grey icon; zero or more
				// switches to the reserved icon in the theme colour.
				if(item.getIs_order()<0){
					label.setTextColor(getResources().getColor(R.color.color_9));
				}else{
					label.setTextColor(getResources().getColor(AppConfig.themeColorRes));
					label.setText(R.string.icon_order2);
				}
				time.setTextColor(getResources().getColor(R.color.black));
				ename.setTextColor(getResources().getColor(R.color.black));
			}else if(item.getStatus().equals("-1")){
				label.setVisibility(View.VISIBLE);
				label.setText(R.string.icon_lookback);						
				
				// A lookback row is highlighted only when eventId is set and equals this row's
				// event id.
				if((!TextUtils.isEmpty(eventId) && eventId.equals(item.getEvent_id()))){
					time.setTextColor(getResources().getColor(AppConfig.themeColorRes));
					ename.setTextColor(getResources().getColor(AppConfig.themeColorRes));
					label.setTextColor(getResources().getColor(AppConfig.themeColorRes));
				}else{
					time.setTextColor(getResources().getColor(R.color.black));
					ename.setTextColor(getResources().getColor(R.color.black));
					label.setTextColor(getResources().getColor(R.color.color_9));
				}
			}
			// The listener closes over the final item, so state changes made in callbacks land on
			// the same object the adapter shows.
			view.setOnClickListener(new View.OnClickListener(){

				@Override
				public final void onClick(View view) {
					
					if(item.getStatus().equals("1")){
						// With a login state of zero or less, the alert is shown and no request is
						// made.
						if(AppConfig.loginState<=0){
							showAlert();
							return;
						}
						
						if(!NetworkUtils.isNetworkAvailable(getActivity())){
							ToastUtil.showMessage(getActivity(), "当前网络不可用");
							return;
						}
						
						// is_order of zero or more means already reserved; the call made with true
						// cancels it, and on ret 0 is_order becomes -1 and the row redraws.
						if(item.getIs_order()>=0){
							ApiManager.getInstance().setEventOrder(true, channelId, item.getEvent_id(), item.getStart_time()+"", new JSONApiHelper.StringResponseListener(){

								@Override
								public void onResponse(String response) {
									
									if(response!=null){
										try {
											JSONObject jo = new JSONObject(response);
											if(jo.getInt("ret")==0){
												item.setIs_order(-1);
												EventAdapter.this.notifyDataSetChanged();
												
												// Asks for the order list again so
												// OrderRefreshListener can reschedule the next
												// reminder.
												ApiManager.getInstance().getOrderList(1, null, new OrderRefreshListener(EpgListInVideoTVFragment.this));
												
												// The "orders" preference holds entries "channelId
												// eventId startTime" joined by ";"; this removes the
												// entry matching the cancelled event.
												SharedPreferences sp = listView.getContext().getSharedPreferences("order_info", Context.MODE_PRIVATE);	
												SharedPreferences.Editor editor = sp.edit();
												String orders = sp.getString("orders", "");
												String[] orderItems = orders.split(";");
												
												if(!TextUtils.isEmpty(orders) && orderItems.length!=0)
												{
												String match = channelId +" "+ item.getEvent_id() + " " + item.getStart_time() ;
												
												String out = "";
												// Rebuilds the string without the match: for "a;b;c"
												// with match "c" it yields "a;b;", whose trailing
												// ";" is trimmed below to "a;b"; with match "a" it
												// yields "b;c".
												for(int i =0; i< orderItems.length; i++){
													if(!(orderItems[i].equals(match))){
														out+=orderItems[i];
														if(i!=(orderItems.length-1))
															out+=";";
													}
												}
												
												if(!out.isEmpty() && (out.charAt(out.length()-1)+"").equals(";")){
													
													out = out.substring(0, out.length()-1);
												}
												
												editor.putString("orders", out);
												// An empty string must map to 0 because
												// "".split(";") returns one empty element, not none.
												editor.putInt("order_num", out.isEmpty()?0:out.split(";").length);
												editor.commit();
												
												}
												
											}else{
												
												showAlertMessage("操作失败");
											}
										} catch (JSONException e) {
											
											showAlertMessage("操作失败");
										}
									}else{
										
										showAlertMessage(getResources().getString(R.string.error_no_internet));
									}
								}
								
							});
							return;
						}
						
							 // Refuses events starting within AppConfig.timeoutSeconds, including
							 // those already started, where the difference is negative; with a
							 // value of 300, an event 200 seconds away is refused.
							 if((item.getStart_time()-TimeUtil.nowSeconds()) <= AppConfig.timeoutSeconds){
								showAlertMessage("节目即将播放，不能预定");
							}else{
								if(!NetworkUtils.isNetworkAvailable(getActivity())){
									ToastUtil.showToast(getActivity(), "网络未连接，预约失败");
								}else{
									
									// Integer division truncates the start time to a whole minute:
									// 125 becomes 120, and the conflict check below compares at
									// that minute.
									final long start_time = item.getStart_time()/60*60;
									ApiManager.getInstance().getOrderList(10, String.valueOf(start_time), new JSONApiHelper.StringResponseListener(){

										@Override
										public void onResponse(String response) {
											if(response==null){
												ToastUtil.showToast(getActivity(), "网络不可用，预约失败");
											}else{
												
												Gson gson = new GsonBuilder().create();
												OrderListObject parsed = null;
												try {
													// A malformed response throws JsonParseException,
													// which is turned into null so it takes the error
													// toast below.
													parsed = gson.fromJson(response, OrderListObject.class);
												} catch (JsonParseException e) {
													parsed = null;
												}
												final OrderListObject list = parsed;
												if(list==null){
													ToastUtil.showToast(getActivity(), "后台返回出错，预约失败");
													return;
												}
												
												// Only the first returned order is checked; a
												// conflict means it starts in the same truncated
												// minute as this event.
												if(list.getOrderInfoList()!=null && list.getOrderInfoList().size()>0 && (list.getOrderInfoList().get(0).getStart_time()/60*60)==start_time){
													//Replace
													final OrderInfo oi =  list.getOrderInfoList().get(0);
													// The same event already holds that minute, so
													// nothing is requested.
													if(oi.getEvent_id().equals(item.getEvent_id())){
														System.out.println("mm");
													}else{
														
														// Forces the show transaction to run at once, before
														// the static setters below set the dialog's text,
														// buttons and listener.
														MessageDialog.create(100).show(getFragmentManager(), "replace");
														getFragmentManager().executePendingTransactions();
													
													
														MessageDialog.setButtonTexts("是否用 "+item.getEvent_name()+"("+channelName+")"+" 替换掉   "+ oi.getEvent_name()+"("+oi.getChnl_name()+")"+" ?", "替换","","取消");

														MessageDialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
														MessageDialog.setResultListener(new DialogCallback() {

															@Override
															public void onButtonClick(int resultCode) {
																// Only result code 102 goes ahead; any other result
																// closes the dialog with no request.
																if (resultCode == 102) {
					
																	// Cancels the conflicting order with its own
																	// channel, event and start time; the new booking is
																	// attempted only after this returns ret 0.
																	ApiManager.getInstance().setEventOrder(true, oi.getChnl_id(), oi.getEvent_id(), +oi.getStart_time()+"", new JSONApiHelper.StringResponseListener(){

																		@Override
																		public void onResponse(String response) {
																			if(response!=null){
																				try {
																					JSONObject jo = new JSONObject(response);
																					if(jo.getInt("ret")==0){
																						
																						// Books the tapped event with false, the same call
																						// the no-conflict path uses to reserve.
																						ApiManager.getInstance().setEventOrder(false, channelId, item.getEvent_id(), item.getStart_time()+"", new JSONApiHelper.StringResponseListener(){

																							@Override
																							public void onResponse(String response) {
																								Log.d(TAG, "setEventOrder:"+response);
																								if(response!=null){
																									try {
																										JSONObject jo = new JSONObject(response);
																										if(jo.getInt("ret")==0){
																											
																											showAlertMessage("替换成功！");
																											// Marks the row reserved and redraws it, then
																											// refreshes the order list for reminders.
																											item.setIs_order(1);
																											EventAdapter.this.notifyDataSetChanged();
																											
																											ApiManager.getInstance().getOrderList(1, null, new OrderRefreshListener(EpgListInVideoTVFragment.this));
																										}else{
																											ToastUtil.showToast(getActivity(), "后台返回出错，替换失败");
																										}
																									} catch (JSONException e) {
																										
																										ToastUtil.showToast(getActivity(), "后台返回出错，替换失败");
																									}
																								}else{
																									
																									showAlertMessage(getResources().getString(R.string.error_no_internet));
																								}
																							}
																							
																						});
																					}else{
																						
																						ToastUtil.showToast(getActivity(), "后台返回出错，替换失败");
																					}
																				} catch (JSONException e) {
																					
																					ToastUtil.showToast(getActivity(), "后台返回出错，替换失败");
																				}
																			}else{
																				
																				showAlertMessage(getResources().getString(R.string.error_no_internet));
																			}
																		}
																
																	});
																}
															}
														
														});
														
													}
													
													
												}else{
													
													// No order shares this minute, so the event is
													// booked directly.
													ApiManager.getInstance().setEventOrder(false, channelId, item.getEvent_id(), item.getStart_time()+"", new JSONApiHelper.StringResponseListener(){

														@Override
														public void onResponse(String response) {
															Log.d(TAG, "setEventOrder:"+response);
															if(response==null){
																
																ToastUtil.showToast(getActivity(), "后台返回出错，预约失败");
															}else{
																try {
																	JSONObject jo = new JSONObject(response);
																	if(jo.getInt("ret")==0){
																	
																		item.setIs_order(1);
																		EventAdapter.this.notifyDataSetChanged();
																		
																		ApiManager.getInstance().getOrderList(1, null, new OrderRefreshListener(EpgListInVideoTVFragment.this));
																		
																		SharedPreferences sp = listView.getContext().getSharedPreferences("order_info", Context.MODE_PRIVATE);	
																		SharedPreferences.Editor editor = sp.edit();
																		String orders = sp.getString("orders", "");
																		sp.getInt("order_num", 0);
																		
																		// Appends the new entry with a ";" separator only
																		// when entries already exist: "a" becomes "a;12 34
																		// 5000", while an empty string takes just the entry.
																		if(!TextUtils.isEmpty(orders))
																			orders+=";";
																		orders+=channelId+" " + item.getEvent_id()+" " + item.getStart_time(); 
																		editor.putString("orders", orders);
																		// Recounts the entries from the rebuilt string so
																		// order_num matches the stored list.
																		editor.putInt("order_num", orders.isEmpty()?0:orders.split(";").length);
																		editor.commit();
																	}else{
																		ToastUtil.showToast(getActivity(), "后台返回出错，预约失败");
																	}
																	
																} catch (JSONException e) {
																	
																	ToastUtil.showToast(getActivity(), "后台返回出错，预约失败");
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
							
						
					}else if(item.getStatus().equals("0")){
						// A live row acts only when not already live; it sets type to 1 and asks
						// the listener to switch to live playback.
						if(type!=1 && type!=4){	
							type = 1;	
							if(listener!=null){
								listener.onLiveRequested();
							}
						}
					}
					else if(item.getStatus().equals("-1")){
						// Switches to lookback mode for this event, then redraws so the highlight
						// moves to the tapped row.
						type = 5;
						eventId = item.getEvent_id();
						if(listener!=null){
							listener.onLookbackRequested(item);
						}
						EventAdapter.this.notifyDataSetChanged();

					}
				}
				
			});
			}else{
				// Returns no view when there are no events; getCount is 0 then, so the list should
				// not ask for rows.
				view = null;
			}
			return view;
		}
		
	}
	
	/**
	 * Lets the host react to taps on live and lookback rows.
	 */
	public interface EventSelectListener{
		void onLiveRequested();
		void onLookbackRequested(EventListItem item);
	}
	
	/**
	 * May stay null; each call site checks it first.
	 */
	public EventSelectListener listener;
	
}

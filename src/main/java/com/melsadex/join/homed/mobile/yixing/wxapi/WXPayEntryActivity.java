/*
 * Shows the outcome of a WeChat payment. The SDK API is registered with the configured app id and
 * handles each incoming intent, and the views are bound again each time. onResume reads a
 * "pay_result" JSON extra. If the extra is missing, a failure display is scheduled after 4
 * seconds. If the result is 1, the server's order list is searched for the order id held in the
 * "pay" preferences, and a match fills the views and sets the paid flag. The paid flag and the
 * stored playback target decide what the replay button does.
 */
package com.melsadex.join.homed.mobile.yixing.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;
import com.melsadex.join.homed.mobile.yixing.pay.PayHistoryDetailActivity;
import com.melsadex.join.homed.util.TimeUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.i("WXPayEntryActivity", "onCreate");
		setContentView(R.layout.activity_wxpay_entry);

		// The app must be registered under its id before handleIntent can deliver events to this
		// handler.
		wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wechatAppId);
		wxApi.registerApp(AppConfig.wechatAppId);
		wxApi.handleIntent(getIntent(), this);
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		Log.i("WXPayEntryActivity", "onNewIntent");
		// Re-inflating the layout replaces every view, so initViews must run again to rebind the
		// fields; setIntent lets onResume read the new extra.
		setContentView(R.layout.activity_wxpay_entry);
		setIntent(intent);
		wxApi.handleIntent(intent, this);
		initViews();
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) 
	{
		// Only logs; the result shown on screen comes from the "pay_result" extra read in
		// onResume.
		Log.d("WXPayEntryActivity", "onResp, errCode = " + resp.errCode);
	}

	// reports a failed payment when no pay result arrives in time
	private Handler queryHandler =new Handler(){
		// Handles message 0 queued by onResume and shows the payment-failed state.
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			showPayResult(1);
		}
	};

	@Override
	protected void onResume() 
	{
		super.onResume();
		String content = getIntent().getStringExtra("pay_result");
		if(TextUtils.isEmpty(content)) {
			// A later resume that carries a result removes this pending message; each resume
			// without one queues another.
			queryHandler.sendEmptyMessageDelayed(0, 4000);
		} else {
			queryHandler.removeMessages(0);
			Log.i("WXPayEntryActivity", content);
			try {
				JSONObject json = new JSONObject(content);
				// A missing package_id or result key throws JSONException, which the catch below
				// turns into the payment-failed display.
				orderNumView.setText(json.getString("package_id"));
				int result = json.getInt("result");
				// Only result 1 counts as paid; any other value shows the payment-failed display.
				if(result==1) {
					final String order_id = paySharedPreferences.getString("order_id", "");
					// Without a stored order id there is nothing to match against, so the
					// query-failed display is shown.
					if(TextUtils.isEmpty(order_id)) {
						showPayResult(0);
					} else {
						Log.i("WXPayEntryActivity", "order_id:"+order_id);
						// Asks for the first page of up to 10 orders for the home id, using fixed
						// filter values.
						String url = AppConfig.accessUrl+"feemanager/ordermanager/get_order_list";
						RequestParams params = new RequestParams();
						params.put("accesstoken", AppConfig.accessToken);
						params.put("targetid", ""+AppConfig.homeId);
						params.put("targettype", "3");
						params.put("pagenum", "10");
						params.put("pageidx", "1");
						params.put("orderstatus", "1");
						JSONApiHelper.callJSONAPI(WXPayEntryActivity.this,
								JSONApiHelper.CallbackType.NoCache, url, params, 
								new JSONApiHelper.StringResponseListener() {

							@Override
							public void onResponse(String content) {
								if(content!=null) {
									Log.i("WXPayEntryActivity", "get_order_list:"+content);
									OrderRecordListObject order_record_list = new Gson().fromJson(content, OrderRecordListObject.class);
									if((order_record_list!=null) && (order_record_list.getOrderInfoList() !=null) && (order_record_list.getOrderInfoList().size() >0)) {
										for(OrderRecordListObject.OrderRecordInfo order : order_record_list.getOrderInfoList()) {
											// The server id is turned into a string so it can be
											// compared with the stored string id.
											if(("" + order.getOrder_id()).equals(order_id)) {
												paid = true;
												orderNameView.setText("" + order.getProduct_name());
												// The sum is divided by 100 as a double, so 1990 is
												// shown as 19.9.
												orderPriceView.setText("￥" + order.getSum() * 1.0/100);
												orderStatusView.setText("有效期:" + TimeUtil.formatDateOnly(order.getOrder_time()) + "至" + TimeUtil.formatDateOnly(order.getExpired_time()));
												payTypeView.setText(PayHistoryDetailActivity.paymentModeNames[order.getPayment_mode()]);
												Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
												// A stored play_type of -1, the default, means there
												// is no playback target, so the button is labelled
												// to go back instead.
												if(paySharedPreferences.getInt("play_type", -1) != -1)
													((TextView)WXPayEntryActivity.this.findViewById(R.id.tv_replay)).setText("继续观看");
												else
													((TextView)WXPayEntryActivity.this.findViewById(R.id.tv_replay)).setText("点击返回");
												return;
											}
										}
										return;
									}
									// Reached when parsing gives no object or an empty list, and
									// shows the query-failed state.
									showPayResult(0);
								} else {
									showPayResult(0);
								}
							}
						});
					}
				} else {
					showPayResult(1);
				}
			} catch (JSONException e) {
				Log.i("WXPayEntryActivity", "JSONException:"+e.toString());
				showPayResult(1);
			}
		}
	}

	private View replayButton;

	/**
	 * Binds the view fields and loads the "pay" preferences. onResume and showPayResult write into
	 * these fields, so this must run first.
	 */
	private void initViews() 
	{
		((TextView)findViewById(R.id.title_text)).setText("支付结果");
		replayButton = findViewById(R.id.replay);
		orderNameView = (TextView) findViewById(R.id.order_name);
		orderPriceView = (TextView) findViewById(R.id.order_price);
		orderNumView = (TextView) findViewById(R.id.order_num);
		orderStatusView = (TextView) findViewById(R.id.order_status);
		orderDateView = (TextView) findViewById(R.id.order_date);
		// The date shown is the device's current date, not a time taken from the order.
		orderDateView.setText(TimeUtil.getTodayDate());
		payTypeView = (TextView) findViewById(R.id.pay_type);
		paySharedPreferences = getSharedPreferences("pay",
				Context.MODE_PRIVATE);
		replayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// paid becomes true only when a matching order is found, and showPayResult resets
				// it.
				if(paid) {
					if(paySharedPreferences.getInt("play_type", -1) != -1){
						Intent it = new Intent(WXPayEntryActivity.this, VideoView_Movie.class);
						it.putExtra("type", paySharedPreferences.getInt("play_type", -1));
						it.putExtra("series_id", paySharedPreferences.getString("play_series_id", ""));
						it.putExtra("vodid", paySharedPreferences.getString("play_id", ""));
						// CLEAR_TOP reuses a player activity already in the task and removes the
						// activities above it.
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
					} else {
						WXPayEntryActivity.this.finish();
					}
				} else {
					Toast.makeText(WXPayEntryActivity.this, "支付失败，无法观看", Toast.LENGTH_SHORT).show();
				}
			}
		});
		IconFont.applyToView(((TextView)findViewById(R.id.title_back)));
		((TextView)findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	TextView orderNameView,orderPriceView,orderStatusView,payTypeView;
	private TextView orderNumView,orderDateView;
	SharedPreferences paySharedPreferences;
	boolean paid = false;
	/**
	 * An argument of 1 shows payment failed and any other value shows query failed; both fill the
	 * fields from the stored preferences.
	 */
	final void showPayResult(int order_result) {
		paid = false;
		SharedPreferences paySharedPreferences = getSharedPreferences("pay",
				Context.MODE_PRIVATE);
		orderNumView.setText(paySharedPreferences.getString("order_id", ""));
		// The type indexes the name array only when in range; with the default 4 and an array of
		// length 4, the text is left unchanged.
		int payType = paySharedPreferences.getInt("order_type", 4);
		if(payType < PayHistoryDetailActivity.paymentModeNames.length) {
			payTypeView.setText(PayHistoryDetailActivity.paymentModeNames[payType]);
		}
		orderNameView.setText(paySharedPreferences.getString("play_name", ""));
		if(order_result==1) {
			Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			((TextView)findViewById(R.id.tv_replay)).setText("支付失败");
		} else {
			Toast.makeText(WXPayEntryActivity.this, "查询失败，请查看消费记录", Toast.LENGTH_SHORT).show();
			((TextView)findViewById(R.id.tv_replay)).setText("查询失败");
		}
	}
}

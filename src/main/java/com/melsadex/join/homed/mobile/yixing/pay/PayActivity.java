/*
 * Shows an order, lets the user pick WeChat or UnionPay, and pays it. Pressing pay first stores
 * the order and the program to resume in the "pay" preferences, then asks get_pay_info for the
 * chosen mode's payment data. WeChat data becomes a PayReq sent to the WeChat app, and UnionPay
 * data becomes a form handed to UnionPayActivity; either way this screen then finishes. The pay
 * button stays disabled from the request until its response.
 */
package com.melsadex.join.homed.mobile.yixing.pay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.UnionPayActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为刚下的订单选择支付方式并支付。参数：order_id 订单号，order_fee 金额（分），name 节目名，
 * type、vodid、series_id 支付后继续观看的节目。这些信息存进 "pay" 配置，支付结果页（WXPayEntryActivity）从那里读取。
 */
public class PayActivity extends BaseActivity {

	private static final String TAG = PayActivity.class.getSimpleName();

	/** 支付方式，即 PayHistoryDetailActivity.paymentModeNames 的下标 */
	private static final int PAYMENT_UNIONPAY = 3;
	private static final int PAYMENT_WECHAT = 4;

	/**
	 * WeChat is preselected; selectPaymentMode keeps this field and the two check marks in step.
	 */
	private int paymentMode = PAYMENT_WECHAT;
	private TextView wechatCheck, unionCheck;
	private View payButton;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		TextView back = (TextView) findViewById(R.id.title_back);
		IconFont.applyToView(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText("支付");

		orderId = getIntent().getStringExtra("order_id");
		// order_fee is in cents and defaults to 0. The double is printed as is, so 1990 shows as
		// ￥19.9 and 2000 as ￥20.0.
		int fee = getIntent().getIntExtra("order_fee", 0);
		((TextView) findViewById(R.id.order_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.order_num)).setText(orderId);
		((TextView) findViewById(R.id.order_price)).setText("￥" + fee * 1.0 / 100);

		wechatCheck = (TextView) findViewById(R.id.pay_wechat_check);
		unionCheck = (TextView) findViewById(R.id.pay_union_check);
		IconFont.applyToView(wechatCheck);
		IconFont.applyToView(unionCheck);
		findViewById(R.id.pay_wechat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPaymentMode(PAYMENT_WECHAT);
			}
		});
		findViewById(R.id.pay_union).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPaymentMode(PAYMENT_UNIONPAY);
			}
		});
		// Called after both check views are assigned, because selectPaymentMode sets their
		// visibility.
		selectPaymentMode(PAYMENT_WECHAT);

		payButton = findViewById(R.id.pay_button);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void selectPaymentMode(int mode) {
		paymentMode = mode;
		wechatCheck.setVisibility(mode == PAYMENT_WECHAT ? View.VISIBLE : View.INVISIBLE);
		unionCheck.setVisibility(mode == PAYMENT_UNIONPAY ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 记下订单和要继续观看的节目，支付结果页据此显示结果、继续播放。
	 */
	private void savePayInfo() {
		// commit writes before it returns, so the values are stored before the payment starts.
		SharedPreferences.Editor editor = getSharedPreferences("pay", Context.MODE_PRIVATE).edit();
		editor.putString("order_id", orderId);
		// The mode value is the same one sent as paymentmode to get_pay_info.
		editor.putInt("order_type", paymentMode);
		// Stored as -1 when no type extra was passed.
		editor.putInt("play_type", getIntent().getIntExtra("type", -1));
		editor.putString("play_series_id", getIntent().getStringExtra("series_id"));
		editor.putString("play_id", getIntent().getStringExtra("vodid"));
		editor.putString("play_name", getIntent().getStringExtra("name"));
		editor.commit();
	}

	private void pay() {
		if (TextUtils.isEmpty(orderId)) {
			Toast.makeText(this, "订单号为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Saved before the request, so the payment result screen finds these values even though
		// this activity finishes.
		savePayInfo();
		// 等这次请求回来前不能再点
		payButton.setEnabled(false);
		String url = AppConfig.accessUrl + "feemanager/ordermanager/get_pay_info";
		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);
		params.put("orderid", orderId);
		// Sent as text: "4" for WeChat, "3" for UnionPay.
		params.put("paymentmode", "" + paymentMode);
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// Re-enabled on every response, success or failure, so a failed attempt
						// can be retried.
						payButton.setEnabled(true);
						if (content == null) {
							Toast.makeText(PayActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Log.d(TAG, "get_pay_info:" + content);
						try {
							JSONObject json = new JSONObject(content);
							if (json.getInt("ret") != 0) {
								Toast.makeText(PayActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
								return;
							}
							// Any mode other than WeChat is handled as UnionPay.
							if (paymentMode == PAYMENT_WECHAT) {
								payByWechat(json);
							} else {
								payByUnionPay(json);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PayActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 调起微信支付，结果由 WXPayEntryActivity 显示。
	 */
	private void payByWechat(JSONObject json) throws JSONException {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wechatAppId);
		// Without WeChat installed, the user only gets a toast and stays on this screen to pick
		// another method.
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		wxApi.registerApp(AppConfig.wechatAppId);
		PayReq req = new PayReq();
		// Every PayReq field comes straight from the server response; the appid in the request is
		// the response's, not AppConfig.wechatAppId.
		req.appId = json.getString("appid");
		req.partnerId = json.getString("partnerid");
		req.prepayId = json.getString("prepayid");
		req.nonceStr = json.getString("noncestr");
		req.timeStamp = json.getString("timestamp");
		req.packageValue = json.getString("package");
		req.sign = json.getString("sign");
		wxApi.sendReq(req);
		// The activity finishes right after the hand-off; WXPayEntryActivity shows the outcome
		// using the saved preferences.
		finish();
	}

	/**
	 * 银联支付在网页里完成，服务器给出要提交的表单。
	 */
	private void payByUnionPay(JSONObject json) throws JSONException {
		Intent intent = new Intent(this, UnionPayActivity.class);
		// The form from the response is passed under the extra key "unionFrom".
		intent.putExtra("unionFrom", json.getString("form"));
		startActivity(intent);
		finish();
	}
}

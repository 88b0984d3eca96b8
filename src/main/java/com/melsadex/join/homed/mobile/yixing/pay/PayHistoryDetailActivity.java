/*
 * Fills the detail screen from one order record passed as a serializable extra: product name,
 * price, order number, the validity span from order time to expiry, order time and the payment
 * method's name. Without the extra, the screen keeps its layout texts.
 */
package com.melsadex.join.homed.mobile.yixing.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.util.TimeUtil;

/**
 * 一条消费记录的详情，记录由 "order" 参数（OrderRecordInfo）传入。
 */
public class PayHistoryDetailActivity extends BaseActivity {

	/** 支付方式名称，下标为订单的 payment_mode */
	public static final String[] paymentModeNames = { "其他", "账户余额", "支付宝", "银联支付", "微信支付" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_history_detail);

		TextView back = (TextView) findViewById(R.id.title_back);
		IconFont.applyToView(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText("消费详情");

		OrderRecordListObject.OrderRecordInfo order = (OrderRecordListObject.OrderRecordInfo) getIntent()
				.getSerializableExtra("order");
		// The title and back button are already set up before this check, so even an empty screen
		// can be left.
		if (order == null) {
			return;
		}
		((TextView) findViewById(R.id.order_name)).setText(order.getProduct_name());
		// sum 以分计
		((TextView) findViewById(R.id.order_price)).setText("￥" + order.getSum() * 1.0 / 100);
		((TextView) findViewById(R.id.order_num)).setText(String.valueOf(order.getOrder_id()));
		((TextView) findViewById(R.id.order_status)).setText("有效期:" + TimeUtil.formatDateOnly(order.getOrder_time())
				+ "至" + TimeUtil.formatDateOnly(order.getExpired_time()));
		((TextView) findViewById(R.id.order_date)).setText(TimeUtil.formatDateMinute(order.getOrder_time()));
		// Modes outside 0-4 leave the pay_type view with its layout text instead of failing on the
		// array.
		int mode = order.getPayment_mode();
		if (mode >= 0 && mode < paymentModeNames.length) {
			((TextView) findViewById(R.id.pay_type)).setText(paymentModeNames[mode]);
		}
	}
}

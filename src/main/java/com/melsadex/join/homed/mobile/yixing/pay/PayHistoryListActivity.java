/*
 * Loads the home's paid orders with one get_order_list call when the activity is created and lists
 * them. Tapping a row opens PayHistoryDetailActivity with that order record. A failed request and
 * an empty result show different texts in the empty view. There is no paging or refresh: only the
 * first page is ever requested.
 */
package com.melsadex.join.homed.mobile.yixing.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.util.TimeUtil;

import java.util.List;

/**
 * 本家庭已支付的消费记录，最近的在前；点一条看详情。
 */
public class PayHistoryListActivity extends BaseActivity {

	/** 一次取的记录数 */
	private static final int PAGE_SIZE = 50;

	private ListView listView;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_history_list);

		TextView back = (TextView) findViewById(R.id.title_back);
		IconFont.applyToView(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText("消费记录");

		listView = (ListView) findViewById(R.id.listview);
		emptyView = (TextView) findViewById(R.id.empty_text);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are the OrderRecordInfo objects held by OrderAdapter; the record itself
				// goes along serialized, so the detail screen needs no request.
				OrderRecordListObject.OrderRecordInfo order = (OrderRecordListObject.OrderRecordInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(PayHistoryListActivity.this, PayHistoryDetailActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
			}
		});
		// Loaded only here, so orders paid later appear only when the screen is opened again.
		loadOrders();
	}

	private void loadOrders() {
		String url = AppConfig.accessUrl + "feemanager/ordermanager/get_order_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);
		// The request names the whole home through AppConfig.homeId, not a single member.
		params.put("targetid", "" + AppConfig.homeId);
		params.put("targettype", "3");
		// pagenum carries the page size and pageidx asks for the first page, so at most 50 records
		// are shown.
		params.put("pagenum", "" + PAGE_SIZE);
		params.put("pageidx", "1");
		// 只列出已支付的订单
		params.put("orderstatus", "1");
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// Leaves the views alone when the response arrives after the activity has
						// begun finishing.
						if (isFinishing()) {
							return;
						}
						// Null content means the request failed, which is told apart from an empty
						// result below.
						if (content == null) {
							emptyView.setText(R.string.pay_history_load_failed);
							emptyView.setVisibility(View.VISIBLE);
							return;
						}
						OrderRecordListObject object = new Gson().fromJson(content, OrderRecordListObject.class);
						// A response with no list and one with an empty list both count as no
						// records.
						if (object == null || object.getOrderInfoList() == null
								|| object.getOrderInfoList().isEmpty()) {
							emptyView.setText(R.string.pay_history_empty);
							emptyView.setVisibility(View.VISIBLE);
							return;
						}
						// The empty text is hidden again only on success.
						emptyView.setVisibility(View.GONE);
						listView.setAdapter(new OrderAdapter(PayHistoryListActivity.this, object.getOrderInfoList()));
					}
				});
	}

	final class OrderAdapter extends ArrayAdapter<OrderRecordListObject.OrderRecordInfo> {

		OrderAdapter(Context context, List<OrderRecordListObject.OrderRecordInfo> orders) {
			super(context, 0, orders);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_pay_history, parent, false);
			}
			// Price shows cents as yuan, so a sum of 1500 shows as ￥15.0; the order time goes
			// through TimeUtil.formatDateMinute.
			OrderRecordListObject.OrderRecordInfo order = getItem(position);
			((TextView) convertView.findViewById(R.id.order_name)).setText(order.getProduct_name());
			((TextView) convertView.findViewById(R.id.order_price)).setText("￥" + order.getSum() * 1.0 / 100);
			((TextView) convertView.findViewById(R.id.order_date)).setText(TimeUtil.formatDateMinute(order.getOrder_time()));
			return convertView;
		}
	}
}

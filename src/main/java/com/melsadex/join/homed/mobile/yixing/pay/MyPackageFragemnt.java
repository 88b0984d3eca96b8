/*
 * Shows the user's active purchased packages and lets them choose and pay for packages tied to
 * higher VIP ranks. onCreateView builds the list and starts a chain of network calls: the order
 * list, then the rank list, then one rank-detail request per higher rank, then one package-detail
 * request per collected package id. Each step starts from the previous response, and the handler
 * relays the per-index steps. Each step appends sections to the shared adapter, so the list order
 * follows the order of the steps. Selection and month counts live in checkedMap and countMap,
 * keyed by package id, and both updateTotalPrice and the pay button read them.
 */
package com.melsadex.join.homed.mobile.yixing.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.BaseListAdapter;
import cn.melsadex.android.widget.LoadingDialog;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.entity.OrderRecordListObject.OrderRecordInfo;
import com.melsadex.join.homed.entity.PackageDetailObject;
import com.melsadex.join.homed.entity.Price;
import com.melsadex.join.homed.entity.PriceInfoObject.PriceTargetItem;
import com.melsadex.join.homed.entity.RankDetailObject;
import com.melsadex.join.homed.entity.RankListObject;
import com.melsadex.join.homed.entity.RankListObject.RankListItem;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.widget.HFreeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 套餐支付
 *
 */
public class MyPackageFragemnt extends BaseFragment{
	public static String TAG = MyPackageFragemnt.class.getSimpleName();
	
	private TextView backButton;//返回按钮
	HFreeListView listView;
	
	/**
	 * Hidden until the package-detail chain has added at least one package.
	 */
	View payBar;
	private TextView payPriceText;//应支付费用
	private TextView paySureButton;//确认支付按钮
	
	//适配器
	LoadingDialog adapter;
	
	//套餐包id List
	List<String> packageIds = new ArrayList<String>();
	
	//用户等级id list
	List<Integer> rankIds = new ArrayList<Integer>();
	
	//套餐列表
	List<PackageItem> packageList = new ArrayList<PackageItem>();
	
	//当前的购买记录
	List<OrderRecordInfo> orderRecords = new ArrayList<OrderRecordInfo>();
	
	//map保存对应的套餐选择与月份
	Map<String,Boolean> checkedMap = new HashMap<String, Boolean>();//选择状态
	/**
	 * A row with no entry shows and stores 1 when first bound, and the row buttons keep the count
	 * between 1 and 12.
	 */
	Map<String,Integer> countMap = new HashMap<String, Integer>();//购买月数
	
	/**
	 * Relays the next index of a chain as a message instead of recursing inside the network
	 * callback. The shared lists are read again when the message is handled.
	 */
	Handler handler = new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(TAG, "msg.what="+msg.what+"   msg.arg1="+msg.arg1+"   packageidList.size:"+packageIds.size());
			Log.i(TAG, "onMessage,mPackageList:"+packageList.size());
			switch (msg.what) {
			// what 0 continues the rank-detail chain at index arg1, and what 1 continues the
			// package-detail chain at index arg1.
			case 0:
				//获取vip信息
				getVipInfo(msg.arg1);
				break;
			case 1:
				getPackageInfo(msg.arg1);
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_my_package, container, false);
		
		backButton = (TextView) view.findViewById(R.id.title_back);
		IconFont.applyToView(backButton);
		((TextView) view.findViewById(R.id.title_text)).setText("我的套餐");
		((TextView) view.findViewById(R.id.title_right)).setText("消费记录");
		((TextView) view.findViewById(R.id.title_right)).setVisibility(View.VISIBLE);
		
		payBar = view.findViewById(R.id.package_pay);
		payBar.setVisibility(View.GONE);
		payPriceText = (TextView) view.findViewById(R.id.package_pay_price);
		paySureButton = (TextView) view.findViewById(R.id.package_pay_sure);
		// Stays disabled until updateTotalPrice computes a nonzero total.
		paySureButton.setEnabled(false);
		paySureButton.setTextColor(getResources().getColor(R.color.gray_textcolor));
		
		listView = (HFreeListView) view.findViewById(R.id.listview);
		// Sections are appended to this adapter through addView and addAdapter, and they show in
		// the order they are added.
		adapter = new LoadingDialog();
		listView.setAdapter(adapter);
		
		((TextView) view.findViewById(R.id.title_right)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),PayHistoryListActivity.class);
				startActivity(intent);
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		paySureButton.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				if (packageList == null || packageList.size() == 0) {
					Toast.makeText(getActivity(), "选取套餐失败", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// Only the first checked package in list order is sent, even when several are
				// checked.
				PackageItem result = null;
				for(PackageItem p:packageList){
					if(checkedMap.get(p.packageId)){
						result = p;
						break;
					}
				}
				if (result == null) {
					Toast.makeText(getActivity(), "选取套餐失败", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Intent intent = new Intent(getActivity(),
						OrderDetailActivity.class);
				PriceTargetItem packageItem = new PriceTargetItem();
				
				packageItem.setTarget_id(result.packageId);
				
				Price price = new Price();
				// Only the first price entry is used. A package with no price is sent with amount
				// 0.
				if(result.packageDetail.getPrice()!=null&&result.packageDetail.getPrice().size()>0){
					price.setAmount(result.packageDetail.getPrice().get(0).getAmount());
				}else{
					price.setAmount(0);
				}
				
				ArrayList<Price> prices = new ArrayList<Price>();
				prices.add(price);
				packageItem.setPrice(prices);
				packageItem.setAvailable_duration(result.packageDetail.getAvailable_duration());
				packageItem.setOrder_type(result.packageDetail.getType());
				packageItem.setTarget_name(result.packageDetail.getName());
				packageItem.setTarget_type(2);
				packageItem.setUsable_duration(result.packageDetail.getUsable_duration());
				
				intent.putExtra("package_item", packageItem);
				// Every row bound by PackageListAdapter has stored a count, so a checked package
				// always has one here.
				intent.putExtra("package_count", countMap.get(result.packageId));
				intent.putExtra("vodid", "100004493");
				intent.putExtra("series_id","");
				intent.putExtra("type", -1);
				startActivity(intent);
			}
		});
		
		//加载已购记录
		orderRecords.clear();
		// Loads the purchase records; their response starts the rest of the loading chain.
		String urlurl = AppConfig.accessUrl + "feemanager/ordermanager/get_order_list";

		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);
		params.put("targetid", ""+AppConfig.homeId);		
		params.put("targettype", "3");
		params.put("pagenum", "500");
		params.put("pageidx", "1");
		
		JSONApiHelper.callJSONAPI(getActivity(), CallbackType.NoCache,
				urlurl, params,
				new StringResponseListener() {
					@Override
					public final void onResponse(String json) {
						
						if(json != null){
							Log.i(TAG, "get_order_list:"+json);
							final Gson gson = new Gson();
							OrderRecordListObject profiles = gson.fromJson(json, OrderRecordListObject.class);
							if (profiles != null && profiles.getOrderInfoList()!=null&&profiles.getOrderInfoList().size()>0) {
								Log.i(TAG, "order size:"+profiles.getOrderInfoList().size());
								for(OrderRecordInfo info : profiles.getOrderInfoList()){
									// Keeps only orders with status 1 whose expiry time is later
									// than TimeUtil.nowSeconds(), so expired or other-status
									// orders are not shown.
									if(info.getOrder_status() == 1 && info.getExpired_time() > TimeUtil.nowSeconds()){
										orderRecords.add(info);
									}
								}
								// Header type 0 marks an empty purchased section, and type 1 is
								// followed by the order rows.
								if(orderRecords == null || orderRecords.size() == 0){
									addHeader(0);
								}else{
									addHeader(1);
									
									adapter.addAdapter(new OrderRecordAdapter(getActivity(),orderRecords));
									adapter.notifyDataSetChanged();
								}
							}else{
								addHeader(0);
							}
						}else{
							addHeader(0);
						}
						// Runs on every response path, including a null one, so the image always
						// follows the purchased section. getVipList is then called after it.
						addImg();
						
						//加载可订购的套餐
						getVipList();
					}
				});
		
		return view;
	}
	
	/**
	 * 添加列表头
	 * @param type 0-没有已购套餐_1-有已购套餐_2-其他套餐
	 */
	private void addHeader(int type){
		// Each call inflates a new header and appends it, so headers appear in call order. A type
		// other than 0, 1 or 2 leaves the layout's own texts.
		Log.i(TAG, "addHeader");
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.home_header_my_package, listView, false);
		
		TextView text1 = (TextView)headView.findViewById(R.id.my_package_text);
		TextView text2 = (TextView)headView.findViewById(R.id.my_package_right);
		if(type == 0){
			text2.setText("暂无已购套餐");
			text2.setVisibility(View.VISIBLE);
			text2.setTextColor(getResources().getColor(R.color.red));
			text1.setText("已购套餐");
		}else if(type == 1){
			text2.setVisibility(View.GONE);
			text1.setText("已购套餐");
		}else if(type == 2){
			text2.setText("订购月数");
			text2.setVisibility(View.VISIBLE);
			text2.setTextColor(getResources().getColor(R.color.black_textcolor));
			text1.setText("其他套餐");
		}
		adapter.addView(headView);
		adapter.notifyDataSetChanged();
	}
	
	private void addImg(){
		Log.i(TAG, "addImg");
		View headView;
		ImageView img;
		// Inflated without a parent, so root layout parameters from the XML are not applied.
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.home_imageview, null, false);
		img = (ImageView)headView.findViewById(R.id.homed_imageview);
		img.setImageResource(R.drawable.vip);
		adapter.addView(headView);
		adapter.notifyDataSetChanged();
	}
	
	private void getVipList(){
		// Cleared before reloading so that repeated loads do not append duplicates to the chain's
		// lists.
		packageList.clear();
		packageIds.clear();
		rankIds.clear();
		
		String url = AppConfig.accessUrl + "vip/get_list";

		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);
		params.put("pagenum", "10");
		params.put("pageidx", "1");
		
		JSONApiHelper.callJSONAPI(getActivity(), CallbackType.NoCache,
				url, params,
				new StringResponseListener() {
			@Override
			public final void onResponse(String json) {
				Log.i(TAG, "my_rank:"+AppConfig.randId);
				Log.i(TAG, "getVipList:"+json);
				
				if(json != null){
					final Gson gson = new Gson();
					RankListObject profiles = gson.fromJson(json, RankListObject.class);
					if (profiles != null && profiles.getRank_list() != null&&profiles.getRank_list().size()>0) {
						for (RankListItem item : profiles.getRank_list()) {
							// Keeps ranks above the user's current rank. For example, with
							// AppConfig.randId 2 and ranks 1, 2, 3 and 5, rankIds becomes [3, 5].
							if(item.getRank_id() > AppConfig.randId){
								rankIds.add( item.getRank_id() );
							}
						}
						// With no higher rank the chain stops here: no other-packages header is
						// added and payBar stays hidden.
						if(rankIds== null || rankIds .size() <=0){
							//没有可以升级的
							return;
						}
						Log.i(TAG, "rankidList.size="+rankIds.size());
						
						getVipInfo(0);
					}
				}
			}
		});
	}
	
	/**
	 * Requests the details of rankIds[rankIndex] and merges that rank's package ids into
	 * packageIds. rankIndex must be a valid index of rankIds.
	 */
	private void getVipInfo(final int rankIndex){
		String url1 = AppConfig.accessUrl + "vip/get_info";

		RequestParams reqParams1 = new RequestParams();
		reqParams1.put("accesstoken", AppConfig.accessToken);
		reqParams1.put("rankid", ""+rankIds.get(rankIndex));
		
		JSONApiHelper.callJSONAPI(getActivity(), CallbackType.NoCache,
				url1, reqParams1,
				new StringResponseListener() {
					@Override
					public final void onResponse(String json) {
						Log.i(TAG, "getVipInfo:"+json);
						if(json != null){
							final Gson gson = new Gson();
							try {	
								RankDetailObject detail = gson.fromJson(json, RankDetailObject.class);
								if(detail !=null && detail.getCondition() != null&&detail.getCondition().getMyPackage()!=null&&detail.getCondition().getMyPackage().size()>0){
									for (String id : detail.getCondition().getMyPackage()) {
										// Ranks can share a package, so an id is added only once
										// and appears once in the list.
										if (!packageIds.contains(id)) {
											packageIds.add(id);
										}
									}
								}
							} catch (Exception e) {
								Log.i(TAG, "getVipInfo,exception:"+e.toString());
							}finally{
								// The finally block moves the chain on even when parsing fails.
								// With rankIds [3, 5], index 0 posts what 0 with arg1 1, and index
								// 1 (which equals size - 1) starts getPackageInfo(0). A null
								// response skips this block and ends the chain.
								if(rankIndex >= (rankIds.size()-1)){
									//取出套餐id
									if(packageIds.size() >0){
										//申请获取第一个套餐的数据
										getPackageInfo(0);
									}
								}else{
									Message msg = Message.obtain();
							        msg.what = 0;
							        msg.arg1=rankIndex+1;
									
									handler.sendMessage(msg);
								}
							}
						}
					}
				});
	}
	
	/**
	 * Requests the details of packageIds[packageIndex] from AppConfig.slaveUrl rather than
	 * accessUrl, wraps them in a PackageItem and appends it to packageList.
	 */
	private void getPackageInfo(final int packageIndex){
		String url2 = AppConfig.slaveUrl + "feemanager/ordermanager/get_package_info";

		RequestParams reqParams2 = new RequestParams();
		reqParams2.put("accesstoken", AppConfig.accessToken);
		reqParams2.put("packageid", packageIds.get(packageIndex));
		
		JSONApiHelper.callJSONAPI(getActivity(), CallbackType.NoCache,
				url2, reqParams2,
				new StringResponseListener() {
			@Override
			public final void onResponse(String json) {
				Log.i(TAG, "getPackageInfo:"+json);
				if (json != null) {
					final Gson gson = new Gson();
					PackageDetailObject detail = gson.fromJson(json, PackageDetailObject.class);
					// A null detail only skips this package; the chain still goes on to the next
					// index.
					if(detail!=null){
						PackageItem item = new PackageItem(packageIds.get(packageIndex));
						item.packageDetail = detail;
						packageList.add(item);
					}
					// The list section is built only once, after the last package id has been
					// answered. A null response at any index stops the chain before this point.
					if(packageIndex >= (packageIds.size()-1)){
						// If every package failed to parse, no header is added and payBar stays
						// hidden.
						if(packageList == null || packageList.size() ==0){
							return;
						}
						addHeader(2);
						
						payBar.setVisibility(View.VISIBLE);
						adapter.addAdapter(new PackageListAdapter(getActivity(),packageList));
						adapter.notifyDataSetChanged();
					}else{
						Message msg = Message.obtain();
				        msg.what = 1;
				        msg.arg1=packageIndex+1;
						
						handler.sendMessage(msg);
					}
				}
			}
		});
	}
	
	//计算选中套餐的合计费用
	private void updateTotalPrice(){
		// Amounts are in hundredths of the displayed unit. The total sums count times the first
		// price over all checked packages.
		int total = 0;
		for(PackageItem it : packageList){
			
			System.out.println("  "+it.packageId);
			
			// Skips unchecked packages, packages without a stored count and packages without a
			// price.
			if(checkedMap.get(it.packageId)==null || !checkedMap.get(it.packageId) || countMap.get(it.packageId)==null || 
					it.packageDetail.getPrice() == null || it.packageDetail.getPrice().size()<=0){
				continue;
			}
			
			int amount = it.packageDetail.getPrice().get(0).getAmount();
			total += (countMap.get(it.packageId) * amount);
		}
		// A zero total, which also covers checked packages priced 0, disables the pay button.
		if(total == 0){
			paySureButton.setEnabled(false);
			paySureButton.setTextColor(getResources().getColor(R.color.gray_textcolor));
		}else{
			paySureButton.setEnabled(true);
			paySureButton.setTextColor(getResources().getColor(R.color.white));
		}
		// For example, one checked package at 1500 for 2 months plus one at 800 for 1 month gives
		// total 3800, shown as "合计:￥38.0".
		payPriceText.setText("合计:￥"+(total * 1.0 / 100));
	}
	
	/**
	 * Shows the active purchase records kept in orderRecords: name, amount and validity range.
	 */
	final class OrderRecordAdapter extends BaseListAdapter<OrderRecordInfo>{
		public OrderRecordAdapter(Context paramContext,
				List<OrderRecordInfo> paramT) {
			super(paramContext, paramT);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call, and convertView is not reused.
			OrderViewHolder holder = new OrderViewHolder();

			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.list_item_mypackage_buy, parent, false);

			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.priceView = (TextView) view.findViewById(R.id.price);
			holder.timeView = (TextView) view.findViewById(R.id.time);
			
			OrderRecordInfo orderItem = (OrderRecordInfo) getItem(position);
			
			holder.nameView.setText(""+orderItem.getProduct_name());
			// sum is divided by 100, so 2500 shows as "25.0元".
			holder.priceView.setText((1.0*orderItem.getSum()/100)+"元");
			holder.timeView.setText("有效期:"+TimeUtil.formatDateOnly(orderItem.getOrder_time())+"至"+
					TimeUtil.formatDateOnly(orderItem.getExpired_time()));
			
			return view;
		}
		final class OrderViewHolder{
			TextView nameView;//套餐名称
			TextView priceView;//价格
			TextView timeView;//有效期
			
		}
	}
	
	/**
	 * Binds each PackageItem to a row with a check toggle and month-count buttons. Click handlers
	 * write the shared maps, recompute the total, then rebind all rows.
	 */
	final class PackageListAdapter extends BaseListAdapter<PackageItem>{

		public PackageListAdapter(Context paramContext,
				List<PackageItem> paramT) {
			super(paramContext, paramT);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = new ItemHolder();

			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.list_item_fee, parent, false);

			holder.checkBox = (TextView) view.findViewById(R.id.checkbox1);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.priceView = (TextView) view.findViewById(R.id.price);
			IconFont.applyToView(holder.checkBox);
			holder.minusButton = (TextView) view.findViewById(R.id.minus);
			holder.plusButton = (TextView) view.findViewById(R.id.add);
			holder.monthView = (TextView) view.findViewById(R.id.month);
			
			final PackageItem item = (PackageItem) getItem(position);
			holder.titleView.setText(item.packageDetail.getName());
			// The fallback text is used when a package has no price entry.
			String price = "(0元/月)";
			if(item.packageDetail.getPrice() != null && item.packageDetail.getPrice().size()>0){
				price = "("+((item.packageDetail.getPrice().get(0).getAmount().intValue()*1.0)/100)+"元/月)";
			}
			holder.priceView.setText(price);
			// Both buttons are enabled first, and the steps below disable them for unchecked rows
			// and at the 1 and 12 limits.
			holder.minusButton.setEnabled(true);
			holder.plusButton.setEnabled(true);
			
			boolean ischecked = false;
			if(checkedMap.get(item.packageId) != null){
				ischecked = checkedMap.get(item.packageId);
			}
			if(ischecked){
				holder.checkBox.setText(getResources().getString(R.string.icon_selected));
				holder.checkBox.setTextColor(getResources().getColor(R.color.selected));
				view.setBackgroundColor(getResources().getColor(R.color.lightpick));
			}else{
				holder.checkBox.setText(getResources().getString(R.string.icon_unselected));
				holder.checkBox.setTextColor(getResources().getColor(R.color.unselected));
				holder.minusButton.setEnabled(false);
				holder.plusButton.setEnabled(false);
				view.setBackgroundColor(getResources().getColor(R.color.white));
			}
			// Writes the value back so that every bound row has an entry in both maps.
			checkedMap.put(item.packageId, ischecked);
			
			int monthCount = 1;
			if(countMap.get(item.packageId)!=null){
				monthCount = countMap.get(item.packageId);
			}
			holder.monthView.setText(String.valueOf(monthCount));
			// Keeps the count between 1 and 12. At 1 minus is disabled, and at 12 plus is
			// disabled.
			if(monthCount <= 1){
				holder.minusButton.setEnabled(false);
			}else if(monthCount >= 12){
				holder.plusButton.setEnabled(false);
			}
			countMap.put(item.packageId, monthCount);
			
			// The listeners capture the values from this bind. notifyDataSetChanged rebinds every
			// row, so they are refreshed after each click.
			final boolean copyCheck = ischecked;
			final int copyCount = monthCount;
			
			holder.checkBox.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Toggles the selection. The stored count is rewritten unchanged so that it is
					// present when the total is computed.
					checkedMap.put(item.packageId, !copyCheck);
					System.out.println(item.packageId +"  "+!copyCheck);
					countMap.put(item.packageId, copyCount);
					
					updateTotalPrice();
					PackageListAdapter.this.notifyDataSetChanged();
				}
				
			});
			holder.minusButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Cannot go below 1 because the button is disabled at count 1; the 12 limit
					// for plus works the same way.
					countMap.put(item.packageId, copyCount-1);
					
					updateTotalPrice();
					PackageListAdapter.this.notifyDataSetChanged();
				}
				
			});
			
			holder.plusButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					countMap.put(item.packageId, copyCount+1);
					
					updateTotalPrice();
					PackageListAdapter.this.notifyDataSetChanged();
				}
				
			});
			
			return view;
		}
		final class ItemHolder{
			TextView checkBox;//选择按钮
			TextView titleView;//标题
			TextView priceView;//价格
			TextView minusButton,monthView,plusButton;
		}
	}
	
	/**
	 * Pairs a package id with its parsed details. It is created only when the detail response
	 * parsed to a non-null object.
	 */
	final class PackageItem{
		String packageId;
		PackageDetailObject packageDetail;
		
		public PackageItem(String id){
			packageId = id;
		}
	}
}

/*
 * Lists the VIP plans a user can subscribe to and opens the checkout screen for the chosen one.
 * The list is fetched again each time the screen resumes, entries without any package are dropped,
 * and VipPackageAdapter shows each remaining entry using only its first package. A login prompt is
 * shown while the user is logged out. Pressing order on a row sends that first package to
 * OrderDetailActivity as a VIP purchase, together with the vod id, series id and type this screen
 * received.
 */
package com.melsadex.join.homed.mobile.yixing.pay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.VipListObject;
import com.melsadex.join.homed.entity.VipPackageInfo;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderVipActivity extends BaseActivity {
	final String TAG = OrderVipActivity.class.getSimpleName();
	private TextView backView;
	private TextView titleView;
	private View loginLayout;
	int pageIndex = 1;//默认第一页
	ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordervip);
		
		backView = (TextView) findViewById(R.id.title_back);
		IconFont.applyToView(backView);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("订阅");
		
		loginLayout = findViewById(R.id.linear_login);
		listView = (ListView)findViewById(R.id.listview);
		
		IconFont.applyToView((TextView)findViewById(R.id.login_icon));
		
		backView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView loginBtn = (TextView)findViewById(R.id.login_login);
		loginBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderVipActivity.this, LoginActivity.class);
				OrderVipActivity.this.startActivity(intent);
			}
		});
				
		
	}
	
	@Override
	protected void onResume() {
		// A loginState of zero or below counts as logged out; the check runs on every resume, not
		// just once at creation.
		if(AppConfig.loginState <= 0){
			loginLayout.setVisibility(View.VISIBLE);
		}else{
			loginLayout.setVisibility(View.GONE);
		}
		
		// Page index and page size are fixed here at 1 and 50.
		String url = AppConfig.accessUrl +"vip/get_vip_list?accesstoken="+ AppConfig.accessToken+"&pageidx="+1+"&pagenum="+50;
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {
			
			@Override
			public void onResponse(String result) {
				if(result != null) {
					Log.i(TAG, result);
					VipListObject vipObj = new GsonBuilder().create().fromJson(result, VipListObject.class);
					if(vipObj != null && vipObj.getRet() == 0){
						List<VipListObject.VipInfo> vipList = vipObj.getRank_list();
						List<VipListObject.VipInfo> removeList = new ArrayList<VipListObject.VipInfo>();
						// Entries are collected first and removed after the loop, because removing
						// from vipList while iterating it with for-each would throw
						// ConcurrentModificationException. If the reply has a non-zero ret or the
						// list is empty, no adapter is set and any earlier list stays on screen.
						if(vipList != null && vipList.size() > 0){
							for(VipListObject.VipInfo info : vipList){
								//set remove values
								if(info.getCondition() ==null||info.getCondition().get_package()==null||info.getCondition().get_package().size() <=0){
									removeList.add(info);
								}
							}
							vipList.removeAll(removeList);
							listView.setAdapter(new VipPackageAdapter(vipList));
						}
					}
				}
			}
		});
		
		
		super.onResume();
	}
	
	/**
	 * Shows one row per VIP entry from the list it is given, which it keeps rather than copies;
	 * getItemId is just the position.
	 */
	final class VipPackageAdapter extends BaseAdapter{
		List<VipListObject.VipInfo> vipList = new ArrayList<VipListObject.VipInfo>();
		public VipPackageAdapter(List<VipListObject.VipInfo> vidList) {
			this.vipList = vidList;
		}
		@Override
		public int getCount() {
			return vipList.size();
		}

		@Override
		public Object getItem(int position) {
			return vipList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated and their subviews looked up only once, then cached in the view
			// tag; recycled rows take the holder back from the tag.
			if(convertView == null){
				
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_vippackage, parent,false);
				holder = new ViewHolder();
				holder.packageName = (TextView)convertView.findViewById(R.id.packagename);
				holder.priceView = (TextView)convertView.findViewById(R.id.vipprice);
				holder.orderButton = (TextView) convertView.findViewById(R.id.order);
				holder.detailFolder = (TextView) convertView.findViewById(R.id.detailfoilder);
				IconFont.applyToView(holder.detailFolder);
				holder.vipDescView= (TextView) convertView.findViewById(R.id.vip_desc);
				holder.vipPriceView = (TextView) convertView.findViewById(R.id.vip_price);
				holder.detailLayout = convertView.findViewById(R.id.packagedetail);
				
				
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}	
			final VipListObject.VipInfo vipInfo = (VipListObject.VipInfo) getItem(position);
			if(vipInfo!=null && vipInfo.getCondition()!= null&& vipInfo.getCondition().get_package()!=null &&vipInfo.getCondition().get_package().size()>0){
				// Only the first package of an entry is shown, matching what the order button
				// sends.
				final VipPackageInfo vipPackage = vipInfo.getCondition().get_package().get(0);
				holder.packageName.setText(vipPackage.getName());
				
				if(vipPackage.getPrice() != null && vipPackage.getPrice().size() > 0){
					String priceStr = "";
					String priceStr2 ="";
					
					// The unit indexes OrderDetailActivity.durationUnits after subtracting one, so
					// only units 1 to 4 get a per-unit price. Example: amount 9900, value 3, unit
					// 3 gives priceStr "99.0元/3月" and priceStr2 9900/(3*100) as "33.0元/月"; with
					// value 1 the number is left out and priceStr is "99.0元/月".
					if(vipPackage.getUsable_duration().getUnit()-1 >=0 && vipPackage.getUsable_duration().getUnit()-1<OrderDetailActivity.durationUnits.length){	
						priceStr = 1.0*vipPackage.getPrice().get(0).getAmount()/100+"元/"+(vipPackage.getUsable_duration().getValue()==1?"":vipPackage.getUsable_duration().getValue())+OrderDetailActivity.durationUnits[vipPackage.getUsable_duration().getUnit()-1];
						//根据时长计算价格
						priceStr2 = 1.0*vipPackage.getPrice().get(0).getAmount()/(vipPackage.getUsable_duration().getValue()*100)+"元/"+OrderDetailActivity.durationUnits[vipPackage.getUsable_duration().getUnit()-1];
					}else{//如果是新的时长单位，即时长超出了知道的定义，则不在计算每月的费用
						// With amount 9900 and an unknown unit, priceStr is "99.0元" and the detail
						// line reads "价格：  99.0元 ()".
						priceStr = 1.0*vipPackage.getPrice().get(0).getAmount()/100+"元";
						//根据时长计算价格
						priceStr2 = "";
					}
					
					holder.priceView.setText("("+priceStr+")");
					holder.vipPriceView.setText("价格：  "+priceStr+" ("+priceStr2+")");
				}
				holder.vipDescView.setText("描述： "+vipInfo.getDesc());
			}
			
			// The fold icon's tag holds the fold state as a string, "1" for collapsed and "2" for
			// expanded; the layout must give it a non-null tag, since getTag().equals would throw
			// on null.
			if(holder.detailFolder.getTag().equals("1")){
				holder.detailLayout.setVisibility(View.GONE);
			}
			else{
				holder.detailLayout.setVisibility(View.VISIBLE);
			}
			
			// A new listener is built on each getView call so it captures this row's holder and
			// vipInfo; the same listener serves the fold icon and the order button and tells them
			// apart by view id.
			android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v.getId()== R.id.detailfoilder){
						if(holder.detailFolder.getTag().equals("1")){
							holder.detailFolder.setTag("2");
							holder.detailLayout.setVisibility(View.VISIBLE);
							holder.detailFolder.setText(getResources().getString(R.string.icon_up));
						}
						else{
							holder.detailFolder.setTag("1");
							holder.detailLayout.setVisibility(View.GONE);
							holder.detailFolder.setText(getResources().getString(R.string.icon_down));
						}
					}
					else if(v.getId() == R.id.order){
						// Entries without a package start nothing when ordered.
						if(vipInfo!=null && vipInfo.getCondition()!= null&& vipInfo.getCondition().get_package()!=null &&vipInfo.getCondition().get_package().size()>0){
							Intent intent = new Intent(OrderVipActivity.this,OrderDetailActivity.class);
							// pay_type 1 and a count of 1 make OrderDetailActivity take its VIP
							// path and price a single package; the Serializable cast selects the
							// putExtra overload that carries the package object.
							intent.putExtra("vip_package", (Serializable) vipInfo.getCondition().get_package().get(0));
							intent.putExtra("pay_type", 1);//开通VIP
							intent.putExtra("package_count", 1);
							intent.putExtra("vodid", getIntent().getStringExtra("vodid"));
							intent.putExtra("series_id", getIntent().getStringExtra("series_id"));
							intent.putExtra("type",getIntent().getIntExtra("type", -1));
							startActivity(intent);
						}
					}
					
				}
			};
			holder.detailFolder.setOnClickListener(listener);
			holder.orderButton.setOnClickListener(listener);
			
			return convertView;
		}
		/**
		 * Holds a row's subviews so recycled rows skip findViewById.
		 */
		final class ViewHolder{
			TextView packageName;
			TextView priceView;
			TextView orderButton;
			TextView detailFolder;
			View detailLayout;
			TextView vipDescView;
			TextView vipPriceView;
		}
	}
}

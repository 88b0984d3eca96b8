/*
 * Builds the checkout screen for one purchase, either an on-demand item or a VIP package as chosen
 * by the pay_type extra, and shows the buyer's user name and the price. onCreate reads the intent
 * extras into the fields at the bottom of the class, and the pay click listener later reads those
 * same fields to build the create_order request. A reply with ret 0 hands the returned order id
 * and fee to PayActivity and closes this screen; any other reply, or a reply that fails to parse,
 * shows a toast and goes back.
 */
package com.melsadex.join.homed.mobile.yixing.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.entity.VipPackageInfo;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity{
	//时长单位名称，下标为单位值减一
	public static final  String[] durationUnits = new String[]{"次","天","月","年"};
	TextView userNameView;
	private TextView orderNameView;
	private TextView totalFeeView;
	private TextView feeView;
	private TextView payButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		
		// 0 (the default) selects the on-demand item; in onCreate any other value is treated as a
		// VIP package.
		payType = getIntent().getIntExtra("pay_type", 0);
		
		
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("收银台");
		
		payButton = (TextView)findViewById(R.id.pay);
		payButton.setOnClickListener(payClickListener);
		
		userNameView = (TextView)findViewById(R.id.username);
		
		orderNameView = (TextView)findViewById(R.id.ordername);
		
		totalFeeView = (TextView)findViewById(R.id.totle_fee);
		
		feeView = (TextView)findViewById(R.id.fee);
		
		TextView backView = (TextView)findViewById(R.id.title_back);
		IconFont.applyToView(backView);
		backView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//获取用户账号
		String url = AppConfig.accessUrl+"account/user/get_info?accesstoken="+AppConfig.accessToken;
		// The user name is filled in asynchronously and apart from the order; a null result leaves
		// the view as laid out.
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null,new JSONApiHelper.StringResponseListener() {
			
			@Override
			public void onResponse(String result) {
				if(result != null)  {
					UserInfoObject userInfo = new Gson().fromJson(result, UserInfoObject.class);
					if(userInfo != null){
						userNameView.setText(userInfo.getUser_name());
						
					}
				}
			}
		});
		
		vodId = getIntent().getStringExtra("vodid");
	
		// Number of packages bought, default 1; it multiplies the shown fee here and, in the pay
		// click, the ordered duration and the fee passed on.
		int packageCount = getIntent().getIntExtra("package_count",1);//购买的时长
		
		targetItem = (PriceInfoObject.PriceTargetItem)getIntent().getSerializableExtra("package_item");
		vipPackage = (VipPackageInfo)getIntent().getSerializableExtra("vip_package");
		
		if(payType == 0){	
			orderNameView.setText(targetItem.getTarget_name());
			if(targetItem.getPrice()!=null && targetItem.getPrice().size()>0){
				// Only the first price entry is used, and its amount is taken in hundredths of a
				// yuan: with 3 packages at amount 1500, money is 3*1.0*1500/100 = 45.0 and the
				// view shows "45.0元". The fee view below computes the same value in another order.
				double money = packageCount*1.0*targetItem.getPrice().get(0).getAmount()/100;
				totalFeeView.setText(money+"元");
				feeView.setText(targetItem.getPrice().get(0).getAmount()*(1.0*packageCount)/100+"元");
			}else{
				totalFeeView.setText("0元");
				feeView.setText("0元");
			}
			
		}else {
				orderNameView.setText(vipPackage.getName());
				if(vipPackage.getPrice()!=null && vipPackage.getPrice().size()>0){
					totalFeeView.setText(packageCount*1.0*vipPackage.getPrice().get(0).getAmount()/100+"元");
					feeView.setText(vipPackage.getPrice().get(0).getAmount()*(1.0*packageCount)/100+"元");
				}else{
					totalFeeView.setText("0元");
					feeView.setText("0元");
				}
			
		}
		
		
		
	}

	View.OnClickListener payClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// && binds tighter than ||, so this rejects a missing item for pay type 0, a missing
			// package for pay type 1, or an empty or absent vod id for either type.
			if(payType==0&&targetItem==null || payType==1&&vipPackage==null || TextUtils.isEmpty(vodId))
				Toast.makeText(OrderDetailActivity.this, "下单失败:缺少入参", Toast.LENGTH_SHORT).show();
			else{
			
				String url = AppConfig.slaveUrl+"feemanager/ordermanager/create_order";
				
				StringEntity entity = null;
				
				HttpRequest request = new HttpRequest();
				try {
					JSONObject jsonRequest = new JSONObject();
					
					jsonRequest.put("accesstoken", AppConfig.accessToken);
					
					JSONObject buyObj = new JSONObject();
					
					
					
					if(payType==0){
							buyObj.put("targetid", targetItem.getTarget_id());// 目标id
							
							
							buyObj.put("targettype", targetItem.getTarget_type());// 目标类型
							
						
						// For on-demand items the program id is the vod id; the VIP branch sends
						// the package id as both target id and program id.
						buyObj.put("programid", vodId);
					}else{
						
						buyObj.put("targetid", vipPackage.getPackage_id());// 目标id
						buyObj.put("targettype", vipPackage.getTarget_type());// 目标类型
						
						buyObj.put("programid", vipPackage.getPackage_id());
					}
					
					
					buyObj.put("verifycode", AppConfig.deviceId);
					
					buyObj.put("effectivetime", 1);
					
					buyObj.put("isreorder", 1);
					
					JSONObject durationObj = new JSONObject();
					if(payType == 0){
						// The ordered duration is the usable duration value times the package
						// count, sent as strings: value 1 with unit 3 and a count of 6 gives value
						// "6" and unit "3", where unit 3 maps to durationUnits[2].
						durationObj.put("value", targetItem.getUsable_duration().getValue()*getIntent().getIntExtra("package_count",1)+"");// 包时时长
						durationObj.put("unit", targetItem.getUsable_duration().getUnit()+"");// 包时时长单位
					}else{
						durationObj.put("value", vipPackage.getUsable_duration().getValue()*getIntent().getIntExtra("package_count",1)+"");// 包时时长
						durationObj.put("unit", vipPackage.getUsable_duration().getUnit()+"");// 包时时长单位
						
					}
					
					
					
					
					buyObj.put("orderduration", durationObj);
					
					
					jsonRequest.put("buy", buyObj);
					
					// The token and the buy object are posted together as one UTF-8 string body
					// with content type text/html.
					entity = new StringEntity(jsonRequest.toString(),"UTF-8");
					
					Log.d(TAG, "create_order para:"+buyObj.toString());
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				request.post(OrderDetailActivity.this, url, entity, "text/html", new HttpCallback(){

					@Override
					public void onSuccess(String res) {
						try {
							Log.d(TAG, "create_order result:"+res);
							JSONObject jsonres = new JSONObject(res);
							int ret = jsonres.getInt("ret");
							if(ret==0){
								String orderId =  jsonres.getString("order_id");
								Log.i(TAG, "order_id:"+orderId);
								Intent intent = new Intent(OrderDetailActivity.this,PayActivity.class);
								intent.putExtra("order_id", orderId);
								
								// order_fee stays in the raw amount unit and is not divided by
								// 100, so amount 1500 with count 3 is passed as 4500, not 45.0.
								if(payType == 0){	
									int packageCount = getIntent().getIntExtra("package_count",1);//购买的时长
										//get package fee
										if(targetItem.getPrice()!=null && targetItem.getPrice().size()>0) 		
											intent.putExtra("order_fee",targetItem.getPrice().get(0).getAmount()*packageCount);
										else
											intent.putExtra("order_fee",0);
								}else {
										//get package fee
										int packageCount = getIntent().getIntExtra("package_count",1);//购买的时长
										if(vipPackage.getPrice()!=null && vipPackage.getPrice().size()>0) 			
											intent.putExtra("order_fee",vipPackage.getPrice().get(0).getAmount()*packageCount);
										else
											intent.putExtra("order_fee",0);
										
								}
								
								intent.putExtra("vodid", vodId);
								intent.putExtra("series_id", getIntent().getStringExtra("series_id"));
								intent.putExtra("type", getIntent().getIntExtra("type", -1));
									intent.putExtra("name", getIntent().getStringExtra("name"));
								startActivity(intent);
								
								// Finishing here takes the checkout screen off the back stack, so
								// going back from PayActivity does not return to it.
								OrderDetailActivity.this.finish();
								
							}
							else{
								// A non-zero ret counts as a failed order: the user is told and
								// the screen closes.
								Toast.makeText(OrderDetailActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
								onBackPressed();
							}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(OrderDetailActivity.this, "下单失败:json解析异常", Toast.LENGTH_SHORT).show();
							onBackPressed();
						}
						
						
						super.onSuccess(res);
					}
				
			});
			}
		
		}
	};

	/**
	 * State shared by onCreate and the pay click listener; which of targetItem or vipPackage is
	 * read depends on payType, and vodId holds the vodid extra.
	 */
	PriceInfoObject.PriceTargetItem targetItem = null;//点播-购买点播
	VipPackageInfo vipPackage = null;//开通VIP
	int payType = 0;
	String vodId = "";
	private static final String TAG = "OrderDetailActivity";
	
	


	
	
}

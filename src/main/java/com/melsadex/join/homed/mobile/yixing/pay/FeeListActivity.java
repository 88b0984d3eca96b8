/*
 * Shows the purchase options carried in a serialized PriceInfoObject and opens OrderDetailActivity
 * for the one the user picks. Two tabs split the target list. The single tab shows the first item
 * with order type 1 in a fixed layout with a pay button. The package tab lists items with target
 * type 2 and order type 0 in a ListView, where the user checks a package and sets its month count.
 * refreshItems rebuilds targetItems from priceInfo on every tab switch and every onResume.
 * showPackage then resets checkedMap and countMap, which PackageAdapter, refreshTotal and the
 * confirm button all read.
 */
package com.melsadex.join.homed.mobile.yixing.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.widget.BaseListAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.PriceInfoObject.PriceTargetItem;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeeListActivity extends BaseActivity{
	private TextView packageTab;
	private TextView singleTab;
	private TextView noDataView;
	/**
	 * Media id taken from the launching intent's "vodid" extra and passed unchanged to the order
	 * screen.
	 */
	String vodId;
	private View loginLayout;
	private View singleLayout;
	private View packageLayout;
	private ListView listView;
	private TextView packagePriceText;
	private TextView packageSureButton;
	private TextView nameText;
	private TextView moreText;
	
	
	private TextView payButton;
	
	private PriceInfoObject priceInfo;
	/**
	 * Items for the selected tab, rebuilt by refreshItems; the adapter, the totals and both buy
	 * buttons read this list.
	 */
	List<PriceTargetItem> targetItems;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee_list);
		
		vodId = getIntent().getStringExtra("vodid");
		
		// May be null; refreshItems then shows the no-data view instead of either tab.
		priceInfo = (PriceInfoObject) getIntent().getSerializableExtra(
				"pay_response");
		
		TextView backTV = (TextView) findViewById(R.id.title_back);
		IconFont.applyToView(backTV);
		
		((TextView)findViewById(R.id.title_text)).setText("付费");
		
		((TextView)findViewById(R.id.title_right)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.title_right)).setText("消费记录");
		
		singleTab = (TextView)findViewById(R.id.fee_single);
		packageTab = (TextView)findViewById(R.id.fee_package);
		singleTab.setOnClickListener(tabClickListener);
		packageTab.setOnClickListener(tabClickListener);
		
		noDataView = (TextView) findViewById(R.id.nodata);
		
		loginLayout = findViewById(R.id.linear_login);
		singleLayout = findViewById(R.id.linear_single);
		packageLayout = findViewById(R.id.package_pay);
		listView = (ListView) findViewById(R.id.listview);
		packagePriceText = (TextView)findViewById(R.id.package_pay_price);
		packageSureButton = (TextView)findViewById(R.id.package_pay_sure);
		nameText = (TextView) findViewById(R.id.name);
		moreText = (TextView) findViewById(R.id.more);
		
		IconFont.applyToView((TextView) findViewById(R.id.login_icon));
		
		payButton = (TextView) findViewById(R.id.pay);
		
		// Start on the single tab when any item can be bought singly
		boolean hasOrderType1 = false;
		if (priceInfo != null && priceInfo.getTarget_list() != null) {
			for (PriceTargetItem targetItem : priceInfo.getTarget_list()) {
				if (targetItem.getOrder_type() == 1) {
					hasOrderType1 = true;
					break;
				}
			}
		}
		// The selected tab gets no background resource and the other is painted white.
		// refreshItems reads singleTab.isSelected() to choose which list to build, so the tab
		// state must be set here before onResume runs.
		if (hasOrderType1) {
			singleTab.setSelected(true);
			singleTab.setBackgroundResource(0);
			packageTab.setSelected(false);
			packageTab.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			
			singleTab.setSelected(false);
			singleTab.setBackgroundColor(getResources().getColor(R.color.white));
			packageTab.setSelected(true);
			packageTab.setBackgroundResource(0);
			
		}
		backTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FeeListActivity.this.onBackPressed();
			}
		});
		
		((TextView) findViewById(R.id.login_login)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeeListActivity.this, LoginActivity.class);
				FeeListActivity.this.startActivity(intent);
			}
		});
		
		payButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A single purchase uses the first order-type-1 item with a count of one, since
				// refreshItems puts that item at index 0.
				if (targetItems != null && targetItems.size() != 0) {
					
					Intent intent = new Intent(FeeListActivity.this, OrderDetailActivity.class);
					intent.putExtra("package_item", targetItems.get(0));
					intent.putExtra("package_count", 1);
					intent.putExtra("vodid", vodId);
					intent.putExtra("series_id", getIntent().getStringExtra("series_id"));
					intent.putExtra("type", getIntent().getIntExtra("type", -1));
					intent.putExtra("name", getIntent().getStringExtra("name"));
					
					startActivity(intent);
				} else {
					Toast.makeText(FeeListActivity.this, "选取套餐失败", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
		
		packageSureButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (targetItems != null && targetItems.size() != 0) {
					PriceTargetItem selectedItem = null;
					for (PriceTargetItem item : targetItems) {
						// The checkbox handler clears every other check, so at most one package is
						// checked and the first checked entry is the selection.
						boolean checked = checkedMap.get(item.getTarget_id());
						if (checked) {
							selectedItem = item;
							break;
						}
					}
					// showPackage enables this button before anything is checked, so a tap at that
					// point ends here with a toast.
					if (selectedItem == null) {
						Toast.makeText(FeeListActivity.this, "选取套餐失败", Toast.LENGTH_SHORT).show();
						return;
					}
					
					Intent intent = new Intent(FeeListActivity.this, OrderDetailActivity.class);
					intent.putExtra("package_item", selectedItem);
					// The month count chosen with the row's plus and minus buttons, between 1 and
					// 12.
					intent.putExtra("package_count", countMap.get(selectedItem.getTarget_id()));
					intent.putExtra("vodid", vodId);
					intent.putExtra("series_id", getIntent().getStringExtra("series_id"));
					intent.putExtra("type", getIntent().getIntExtra("type", -1));
					
					startActivity(intent);
				
					
				} else {
					Toast.makeText(FeeListActivity.this, "选取套餐失败", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
		
		((TextView)findViewById(R.id.title_right)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeeListActivity.this, PayHistoryListActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		// Login state is checked again and the items rebuilt on every resume, so coming back from
		// LoginActivity or the order screen clears any checked package and month counts.
		if (AppConfig.loginState <= 0) {
			loginLayout.setVisibility(View.VISIBLE);
		} else {
			loginLayout.setVisibility(View.GONE);
		}
		refreshItems();
		super.onResume();
	}
	
	/**
	 * Keyed by target id. showPackage gives each listed item an entry (unchecked, one month). The
	 * adapter and the totals unbox these values, so every item in targetItems needs an entry
	 * before the list is drawn.
	 */
	Map<String, Boolean> checkedMap = new HashMap<String, Boolean>();
	Map<String, Integer> countMap = new HashMap<String, Integer>();
	/**
	 * Switches to the package list, resets the total to zero and every item to unchecked with one
	 * month, then attaches a new adapter.
	 */
	private void showPackage() {
		Log.i("FeeListActivity", "showPackage");
		Log.i("FeeListActivity", "SIZE:"+ targetItems.size());
		nameText.setText("套餐类型");
		moreText.setText("订购月数");
		if (targetItems == null || targetItems.size() == 0) {
			showNoData();
		} else {
			// The layout switch runs only while the list is hidden, so later calls on the package
			// tab only reset the state and the adapter.
			if (listView.getVisibility() != View.VISIBLE) {
				noDataView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				packageLayout.setVisibility(View.VISIBLE);
				singleLayout.setVisibility(View.GONE);
				payButton.setVisibility(View.GONE);
			}
			packageSureButton.setEnabled(true);
			packagePriceText.setText("合计:￥0");
			checkedMap.clear();
			countMap.clear();
			for (PriceTargetItem item : targetItems) {
				checkedMap.put(item.getTarget_id(), false);
				countMap.put(item.getTarget_id(), 1);
			}
			listView.setAdapter(new PackageAdapter(this, targetItems));
		}
		
		
	}
	
	/**
	 * Hides the list and the single layout and disables both buy buttons; the package layout and
	 * the pay button's visibility are left as they were.
	 */
	private void showNoData() {
		Log.i("FeeListActivity", "showNodata");
		noDataView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		singleLayout.setVisibility(View.GONE);
		payButton.setEnabled(false);
		packageSureButton.setEnabled(false);
	}
	
	// Sums price times months of the checked packages and updates the total and the confirm button
	private void refreshTotal() {
		int total = 0;
		for (PriceTargetItem target : targetItems) {
			boolean isChecked = checkedMap.get(target.getTarget_id());
			// Only the first price entry of each item counts; items without a price add nothing.
			if (isChecked && countMap.get(target.getTarget_id()) != null && target.getPrice() != null && target.getPrice().size() > 0) {
				int price = target.getPrice().get(0).getAmount();
				total += countMap.get(target.getTarget_id()) * price;
			}
		}
		if (total == 0) {
			packageSureButton.setEnabled(false);
			packageSureButton.setTextColor(getResources().getColor(R.color.gray_textcolor));
		} else {
			packageSureButton.setEnabled(true);
			packageSureButton.setTextColor(getResources().getColor(R.color.white));
		}
		// Amounts are divided by 100 for display: a checked package at amount 1500 for 3 months
		// gives a total of 4500 and the text 合计:￥45.0.
		packagePriceText.setText("合计:￥" + total * 1.0 / 100);
	}
	
	private void refreshItems() {
		if (priceInfo == null || priceInfo.getTarget_list() == null ||priceInfo.getTarget_list().size() == 0 ) {
			showNoData();
		} else {
			targetItems = new ArrayList<PriceTargetItem>();
			// Single tab: only items with order type 1 are kept, and only the first of them is
			// shown.
			if (singleTab.isSelected()) {
				for (PriceTargetItem item : priceInfo.getTarget_list()) {
					if (item.getOrder_type() == 1) {
						targetItems.add(item);
					}
				}
				Log.i("FeeListActivity", "showSingle");
				nameText.setText("资费详情");
				moreText.setText("会员服务协议>");
				Log.i("FeeListActivity", "SIZE:"+ targetItems.size());
				if (targetItems == null || targetItems.size() == 0) {
					showNoData();
				} else {
					// The layout is switched only when the single layout was hidden; later
					// refreshes just rewrite the texts.
					if (singleLayout.getVisibility() != View.VISIBLE) {
						noDataView.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						packageLayout.setVisibility(View.GONE);
						singleLayout.setVisibility(View.VISIBLE);
						payButton.setVisibility(View.VISIBLE);
						payButton.setEnabled(true);
					}
					PriceTargetItem item = targetItems.get(0);
					((TextView)findViewById(R.id.text_name)).setText(item.getTarget_name());
					if (item.getPrice() != null && item.getPrice().size() > 0) {
						((TextView)findViewById(R.id.text_price)).setText(1.0 * item.getPrice().get(0).getAmount() / 100 + "元");
					} else {
						((TextView)findViewById(R.id.text_price)).setText("0元");
					}
					// Units start at 1, so unit 1 maps to durationUnits[0]. A unit outside 1 to
					// durationUnits.length leaves the period text empty.
					if (item.getUsable_duration().getUnit() - 1 >= 0 && item.getUsable_duration().getUnit() - 1 < OrderDetailActivity.durationUnits.length) {
						((TextView)findViewById(R.id.text_timeline1)).setText(
								item.getUsable_duration().getValue() + OrderDetailActivity.durationUnits[item.getUsable_duration().getUnit() - 1]);
					} else {
						((TextView)findViewById(R.id.text_timeline1)).setText("");
					}
				}
				
			} else {

				// Package tab: only items with target type 2 and order type 0.
				for (PriceTargetItem item : priceInfo.getTarget_list()) {
					if (item.getTarget_type() == 2 && item.getOrder_type() == 0) {
						targetItems.add(item);
					}
				}
				
				showPackage();
				
			}
		}
	}
	
	
	/**
	 * Each branch acts only when its tab is not already selected, so tapping the active tab does
	 * not reset the package selection.
	 */
	OnClickListener tabClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.fee_single:
				if (!singleTab.isSelected()) {
					singleTab.setSelected(true);
					packageTab.setSelected(false);
					packageTab.setBackgroundColor(getResources().getColor(R.color.white));
					singleTab.setBackgroundResource(0);
					refreshItems();
				}
				break;
			case R.id.fee_package:
				if (!packageTab.isSelected()) {
					singleTab.setSelected(false);
					packageTab.setSelected(true);
					packageTab.setBackgroundResource(0);
					singleTab.setBackgroundColor(getResources().getColor(R.color.white));
					refreshItems();
				}
				break;
			}
		}
	};
	
	
	
	/**
	 * Draws one package row with its checkbox, monthly price and month counter, reading and
	 * writing the activity's checkedMap and countMap.
	 */
	final class PackageAdapter extends BaseListAdapter<PriceTargetItem>{

		public PackageAdapter(Context context, List<PriceTargetItem> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are looked up once per inflated view and kept in its tag; recycled views
			// reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_fee, parent, false);
				holder = new ViewHolder();
				holder.checkBox = (TextView) convertView.findViewById(R.id.checkbox1);
				holder.titleText = (TextView) convertView.findViewById(R.id.title);
				holder.priceText = (TextView) convertView.findViewById(R.id.price);
				IconFont.applyToView(holder.checkBox);
				holder.minusButton = (TextView) convertView.findViewById(R.id.minus);
				holder.addButton = (TextView) convertView.findViewById(R.id.add);
				holder.monthText = (TextView) convertView.findViewById(R.id.month);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final PriceTargetItem item = getItem(position);
			holder.titleText.setText(item.getTarget_name());
			
			
			String priceStr;
			if (item.getPrice() != null && item.getPrice().size() > 0) {
				// Price per month, for example amount 990 shows as (9.9元/月).
				priceStr = "(" + 1.0 * item.getPrice().get(0).getAmount() / 100 + "元/月)";
			} else {
				priceStr = "(0元/月)";
			}
			
			holder.priceText.setText(priceStr);
			
			// Both counter buttons are enabled again first, because a recycled row may still be
			// disabled from another item; an unchecked row then disables both.
			holder.minusButton.setEnabled(true);
			holder.addButton.setEnabled(true);
			
			final boolean checked = checkedMap.get(item.getTarget_id());
			if (checked) {
				holder.checkBox.setText(getResources().getString(R.string.icon_selected));
				holder.checkBox.setTextColor(getResources().getColor(R.color.selected));
				convertView.setBackgroundColor(getResources().getColor(R.color.lightpick));
			} else {
				holder.checkBox.setText(getResources().getString(R.string.icon_unselected));
				holder.checkBox.setTextColor(getResources().getColor(R.color.unselected));
				holder.minusButton.setEnabled(false);
				holder.addButton.setEnabled(false);
				convertView.setBackgroundColor(getResources().getColor(R.color.white));
			}
			final int intValue = countMap.get(item.getTarget_id());
			holder.monthText.setText(String.valueOf(intValue));
			// Keeps the month count between 1 and 12: at 1 the minus button is off, and at 12 or
			// more the plus button is off.
			if (intValue <= 1) {
				holder.minusButton.setEnabled(false);
			} else if (intValue >= 12) {
				holder.addButton.setEnabled(false);
			}
			
			
			
			holder.checkBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Resets every item to unchecked with one month, then flips only the tapped
					// item. Choosing another package drops earlier month counts, and tapping the
					// checked item unchecks it, which brings the total to zero.
					checkedMap.clear();
					countMap.clear();
					if (targetItems != null && targetItems.size() != 0) {
						for (PriceTargetItem target : targetItems) {
							checkedMap.put(target.getTarget_id(), false);
							countMap.put(target.getTarget_id(), 1);
						}
					}
					checkedMap.put(item.getTarget_id(), !checked);
			     	
					// Same sum and button state as refreshTotal, worked out here after the reset.
					int total = 0;
					for (PriceTargetItem target : targetItems){
		     			boolean isChecked = checkedMap.get(target.getTarget_id());
		    	     	 if(isChecked) {
		                     if (countMap.get(target.getTarget_id()) != null && target.getPrice() != null && target.getPrice().size() > 0) {
			    	     		int price= target.getPrice().get(0).getAmount();
			    	     		total += price * countMap.get(target.getTarget_id());
		                     }
		    	     	 }
		     		}
					if (total == 0) {
		     			packageSureButton.setEnabled(false);
		     			packageSureButton.setTextColor(getResources().getColor(R.color.gray_textcolor));
		     		} else {
		     			packageSureButton.setEnabled(true);
		     			packageSureButton.setTextColor(getResources().getColor(R.color.white));
		     		}
		     		packagePriceText.setText("合计:￥"+  total * 1.0 / 100);
					// Redraws all rows so checkbox icons, backgrounds and counter buttons follow
					// the new map values.
					notifyDataSetChanged();
				}
			});
			
			holder.minusButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// intValue is the count captured when the row was drawn; notifyDataSetChanged
					// redraws the row, so the next tap sees the updated count.
					countMap.put(item.getTarget_id(), intValue -1);
					refreshTotal();
					notifyDataSetChanged();
				}
			});
			
			holder.addButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					countMap.put(item.getTarget_id(), intValue +1);
					refreshTotal();
					notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
		/**
		 * Cached row views, stored in each convertView's tag.
		 */
		final class ViewHolder {
			TextView checkBox;
			TextView titleText;
			TextView priceText;
			TextView minusButton;
			TextView addButton;
			TextView monthText;
		}
		
	}
	

}

/*
 * Lets the user pick a start and end time on four wheels and a set of repeat days, then posts the
 * new period together with the kept work times and closes. onCreate reads the global right object
 * from the intent and the week names from resources, and marks every day selected. It then calls
 * initViews, which wires the wheels, the repeat popup and the toolbar buttons. The popup's
 * WeekdayAdapter and the save handler share daySelection, which is keyed by week index as a
 * string, with key 0 standing for all days.
 */
package com.melsadex.join.homed.mobile.yixing.parent;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.GlobalRightObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.widget.WheelView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPeriodActivity extends BaseActivity {
	
	/**
	 * Wheel labels whose index equals their value, so a selected index is read directly as an hour
	 * or a minute.
	 */
	private List<String> hourItems = new ArrayList<String>();
	private List<String> minuteItems = new ArrayList<String>();
	private WheelView hourStartWheel, minuteStartWheel, hourEndWheel, minuteEndWheel;
	/**
	 * Rebuilt on every save, holding only the one new period.
	 */
	private List<PeriodListActivity.PeriodItem> periodItems;
	/**
	 * Existing work times sent along with the new period; onCreate sets this to the stored list or
	 * to an empty one.
	 */
	private List<GlobalRightObject.WorktimeItem> worktimeItems;
	/**
	 * Static, so it is shared by all instances; it is filled in onCreate before any handler reads
	 * it.
	 */
	private static String[] weekNames;
	PopupWindow repeatPopup;
	static String TAG = AddPeriodActivity.class.getSimpleName();
	
	/**
	 * Keys are week indexes as strings; onCreate puts every key from 0 to weekNames.length - 1, so
	 * the index lookups in this class find an entry.
	 */
	private Map<String, Boolean>  daySelection = new HashMap<String, Boolean>();
	/**
	 * Summary of the chosen days shown on the repeat row; it starts as the all-days label because
	 * every day starts selected.
	 */
	private TextView infoText;
	
	private void initViews() {
		TextView tv = (TextView) findViewById(R.id.toolbar_left);
		tv.setText("取消");
		
		tv = (TextView) findViewById(R.id.toolbar_center);
		tv.setText("编辑时段");
		
		tv = (TextView) findViewById(R.id.more);
		IconFont.applyToView(tv);
		
		tv = (TextView) findViewById(R.id.toolbar_right);
		tv.setText("保存");	
		
		infoText = (TextView) findViewById(R.id.info);
		infoText.setText("全部");
		
		this.hourStartWheel = (WheelView) findViewById(R.id.wheelview1);
		this.minuteStartWheel = (WheelView) findViewById(R.id.wheelview2);
		this.hourEndWheel = (WheelView) findViewById(R.id.wheelview3);
		this.minuteEndWheel = (WheelView) findViewById(R.id.wheelview4);
		
		// Cleared first so that a repeat call does not append a second set of labels.
		hourItems.clear();
		minuteItems.clear();
		// One loop fills both lists: 60 minute labels 0 to 59 and, on the first 24 passes, hour
		// labels 0 to 23.
		for (int i = 0; i < 60; i++) {
			minuteItems.add(String.valueOf(i));
			if (i < 24){
				hourItems.add(String.valueOf(i));
			}
		}
		
		hourStartWheel.setItems(hourItems);
		minuteStartWheel.setItems(minuteItems);
		
		hourEndWheel.setItems(hourItems);
		minuteEndWheel.setItems(minuteItems);
		
		View views = (View) findViewById(R.id.edit_repeat);
		views.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh popup view and adapter are built on each tap; the adapter reads and
				// writes daySelection directly, so choices survive closing and reopening the
				// popup.
				View mView = LayoutInflater.from(AddPeriodActivity.this).inflate(R.layout.frag_parent_addrepeate, null);

				ListView listView = (ListView) mView.findViewById(R.id.listview);
				TextView back = (TextView) mView.findViewById(R.id.title_back);
				IconFont.applyToView(back);
				TextView textText = (TextView) mView.findViewById(R.id.title_text);
				textText.setText("重复");
				
				
				listView.setAdapter(new WeekdayAdapter(AddPeriodActivity.this, Arrays.asList(weekNames)));
				
				// Full-screen and focusable, shown from the top with the bottom animation style.
				repeatPopup = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		    	repeatPopup.setTouchable(true);
		    	repeatPopup.setAnimationStyle(R.style.AnimBottom);
		    	ColorDrawable colordraw = new ColorDrawable(getResources().getColor(R.color.black_half_transparent));		    	
		    	repeatPopup.setBackgroundDrawable(colordraw);
		    	
		    	back.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						repeatPopup.dismiss();
					}
				});
		    	repeatPopup.showAtLocation(v, Gravity.TOP, 0, 0);
			}
		});
		
		View viewAdd = (View) findViewById(R.id.toolbar_right);
		viewAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new list each time, holding only the period built below.
				periodItems = new ArrayList<PeriodListActivity.PeriodItem>();
				
				int hourOfStart = hourStartWheel.getSeletedIndex();
				int minuteOfStart = minuteStartWheel.getSeletedIndex();
				int hourOfEnd = hourEndWheel.getSeletedIndex();
				int minuteOfEnd = minuteEndWheel.getSeletedIndex();

				Log.i(TAG, "hourOfStart:"+hourOfStart + "  minuteOfStart:"+minuteOfStart +"   hourOfEnd:"+hourOfEnd+ "  minuteOfEnd:"+minuteOfEnd);
				
				// Times are minutes since midnight, e.g. 8:30 to 17:45 gives start 8*60+30 = 510
				// and end 17*60+45 = 1065.
				int starttime = hourOfStart*60 + minuteOfStart;
				int endtime = hourOfEnd*60 + minuteOfEnd;
				
				// Collects the chosen day indexes from 1 upward; with none chosen the save stops
				// with a toast and the screen stays open.
				List<Integer> repeat =  new ArrayList<Integer>();
				
				//下标0是“全部”，具体日期从1开始
				for (int i = 1; i < weekNames.length; i++) {
					if (daySelection.get(String.valueOf(i))) {
						repeat.add(i);
					}
				}
				if (repeat.size() ==0) {
					Toast.makeText(AddPeriodActivity.this, "请选择重复", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Seven chosen days are sent as the single value 0; fewer are sent as their own
				// indexes, e.g. days 1, 3 and 5 give [1, 3, 5].
				if (repeat.size() == 7) {
					//全部选中时以0表示
					PeriodListActivity.PeriodItem item = new PeriodListActivity.PeriodItem(starttime, endtime, Arrays.asList(0), true);
					periodItems.add(item);
				} else {
					PeriodListActivity.PeriodItem item = new PeriodListActivity.PeriodItem(starttime, endtime, repeat, true);
					periodItems.add(item);
				}	
				
				String urlString = AppConfig.accessUrl
						+ "account/user/set_global_right";
				// The target user comes from the intent's userid extra;
				// PeriodListActivity.buildRequestJson builds the JSON from that user, the new
				// period and the kept work times.
				String userid = getIntent().getStringExtra("userid");
				String globalRightJson = PeriodListActivity.buildRequestJson(userid, periodItems, worktimeItems);
				
				if (!TextUtils.isEmpty(globalRightJson)) { //数据ok
					try {
						
						// Posts the JSON as a UTF-8 body with content type text/html; the
						// StringEntity constructor is what can throw UnsupportedEncodingException.
						new HttpRequest().send(
								AddPeriodActivity.this,
								urlString,
								new StringEntity(globalRightJson, "UTF-8"),
								"text/html",
								new HttpCallback() {
									@Override
									public void onResponse(String content) {
										// The reply is logged and parsed for its ret field, with
										// parse errors only printed, before the base callback
										// handles it.
										Log.d(TAG, "post:\n" + content);

										if (content != null) {
											try {
												JSONObject json = new JSONObject(content);
												json.getInt("ret");
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										super.onResponse(content);
									}
								});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				// Runs right after the request is started, and also when the JSON was empty, so
				// the screen closes without waiting for the reply.
				onBackPressed();
			}
		});
		
		
		TextView cancelText = (TextView) findViewById(R.id.toolbar_left);
		cancelText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_rule);
		
		// The globalObject extra is read without a null check, so every caller has to supply it.
		GlobalRightObject object = (GlobalRightObject) getIntent().getSerializableExtra("globalObject");
		// The stored list is kept unless its first item is day 0 with a first period of 0 to 1440,
		// a full day every day; that case starts from an empty list, so only the new period is
		// sent. An empty list starts from an empty list too.
		if (object.getWorktimeList() != null && !object.getWorktimeList().isEmpty()
				&& (object.getWorktimeList().get(0).getDay() != 0
						|| object.getWorktimeList().get(0).getWorkperiodList().get(0).getStart_time() != 0 
						|| object.getWorktimeList().get(0).getWorkperiodList().get(0).getEnd_time() != 1440)) {
			worktimeItems = object.getWorktimeList();
		} else {
			worktimeItems =  new ArrayList<GlobalRightObject.WorktimeItem>();
		}
		
		// Week names must be loaded and every day marked selected before initViews, since the
		// adapter and the save handler index both of them.
		weekNames = getResources().getStringArray(R.array.week);
		for (int i = 0; i < weekNames.length; i++) {
			daySelection.put(String.valueOf(i), true);
		}
		initViews();
	}
	
	
	/**
	 * Draws each week name with a check mark shown when its day is selected; tapping a row changes
	 * daySelection, refreshes the summary text and redraws the list.
	 */
	final class WeekdayAdapter extends ArrayAdapter<String> {

		public WeekdayAdapter(Context context, List<String> list) {
			super(context, 0, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AddPeriodActivity.this).inflate(R.layout.list_item_addrepeate, parent, false);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			final TextView view = (TextView) convertView.findViewById(R.id.flag);
			IconFont.applyToView(view);
			
			title.setText(getItem(position));
			// Captured when the row is bound; notifyDataSetChanged after each click rebinds the
			// rows, so this stays in step with the map.
			final boolean selected = daySelection.get(String.valueOf(position));
			if (selected) {
				view.setVisibility(View.VISIBLE);
			}else {
				view.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Row 0 flips every key, 0 included, to the opposite of the current all-days
					// value.
					if (position == 0) {
						boolean isAll = daySelection.get("0");
						for (int i = 0; i<weekNames.length; i++) {
							daySelection.put(String.valueOf(i), isAll ? false:true);
						}
					}else {
						daySelection.put(""+position, selected ? false:true);
					}
					
					// Recounts days from 1 upward to rebuild the summary and to keep key 0 true
					// exactly when all seven are chosen, e.g. clearing one day of seven sets key 0
					// false and lists the other six names.
					int size = 0;
					String infoString ="";
					for (int i = 1; i < weekNames.length; i++) {
						if (daySelection.get(String.valueOf(i))) {
							infoString = infoString + weekNames[i] + " ";
							size++;
						}
					}
					if (size == 7) {
						daySelection.put("0", true);
						infoString = "全部";
					}else {
						daySelection.put("0", false);
						if (size == 0) {
							infoString = "请选择重复";
						}
					}
					
					infoText.setText(infoString);
					
					notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}
}

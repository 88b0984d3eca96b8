/*
 * Lists the periods in which one family member may log in, as read from get_global_right, and
 * deletes a period after a long press and a confirmation. A delete never sends only the change:
 * buildRequestJson merges it into the whole setting last read into globalRight, set_global_right
 * receives the full merged worktime_list, and loadPeriods then reads the setting again. The
 * setting is also read in every onResume, so periods added in AddPeriodActivity show up on return.
 * Adding is refused until a first read has filled globalRight.
 */
package com.melsadex.join.homed.mobile.yixing.parent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.GlobalRightObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长控制里一个成员（"userid"、"username" 参数）可以登录的时段列表。可添加时段（AddPeriodActivity），长按删除时段。
 */
public class PeriodListActivity extends BaseActivity {

	static final String TAG = PeriodListActivity.class.getSimpleName();

	/**
	 * 一个时段的改动：startTime、endTime 为一天中的分钟数（8:30 为 510），days 为星期几（1-7），0 表示每天。
	 * added 为 true 表示加上这个时段，false 表示去掉。
	 */
	public static class PeriodItem {
		final int startTime;
		final int endTime;
		final List<Integer> days;
		final boolean added;

		public PeriodItem(int startTime, int endTime, List<Integer> days, boolean added) {
			this.startTime = startTime;
			this.endTime = endTime;
			this.days = days;
			this.added = added;
		}
	}

	/**
	 * 把现有的时段（worktimeItems，可为 null）和改动（periodItems）合成 set_global_right 的请求内容。
	 * 去掉时段后没有时段的那天不再列出。出错时返回 null。
	 */
	public static String buildRequestJson(String userid, List<PeriodItem> periodItems,
			List<GlobalRightObject.WorktimeItem> worktimeItems) {
		// day -> 当天的时段 {start, end}，按出现的顺序
		Map<Integer, List<int[]>> periods = new LinkedHashMap<Integer, List<int[]>>();
		// Existing periods go in first, grouped by day. A day listed with no periods still gets an
		// empty entry, which the output loop below drops.
		if (worktimeItems != null) {
			for (GlobalRightObject.WorktimeItem item : worktimeItems) {
				List<int[]> list = periodsOfDay(periods, item.getDay());
				if (item.getWorkperiodList() != null) {
					for (GlobalRightObject.WorkperiodItem period : item.getWorkperiodList()) {
						list.add(new int[] { period.getStart_time(), period.getEnd_time() });
					}
				}
			}
		}
		if (periodItems != null) {
			for (PeriodItem item : periodItems) {
				// Each change applies to every day it names. Adding a period that is already there
				// is ignored, and removing one that is absent does nothing, so a change never adds
				// a duplicate.
				for (Integer day : item.days) {
					List<int[]> list = periodsOfDay(periods, day);
					int index = indexOf(list, item.startTime, item.endTime);
					if (item.added && index < 0) {
						list.add(new int[] { item.startTime, item.endTime });
					} else if (!item.added && index >= 0) {
						// Only the first match is removed, because indexOf stops at the first
						// period with an equal start and end.
						list.remove(index);
					}
				}
			}
		}

		try {
			JSONArray worktimeList = new JSONArray();
			for (Map.Entry<Integer, List<int[]>> entry : periods.entrySet()) {
				// A day emptied by removals is left out. For example, if day 1 has only 480-600
				// and 480-600 is removed from day 1, no entry for day 1 is written.
				if (entry.getValue().isEmpty()) {
					continue;
				}
				JSONArray periodList = new JSONArray();
				for (int[] period : entry.getValue()) {
					JSONObject p = new JSONObject();
					p.put("start_time", period[0]);
					p.put("end_time", period[1]);
					periodList.put(p);
				}
				JSONObject worktime = new JSONObject();
				worktime.put("day", entry.getKey());
				worktime.put("workperiod_list", periodList);
				worktimeList.put(worktime);
			}
			JSONObject json = new JSONObject();
			json.put("accesstoken", AppConfig.accessToken);
			json.put("userid", userid);
			json.put("worktime_list", worktimeList);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the day's list, creating and registering an empty one on first use so that later
	 * adds land in the map.
	 */
	private static List<int[]> periodsOfDay(Map<Integer, List<int[]>> periods, int day) {
		List<int[]> list = periods.get(day);
		if (list == null) {
			list = new ArrayList<int[]>();
			periods.put(day, list);
		}
		return list;
	}

	/**
	 * Linear search for a period with exactly this start and end; returns -1 when it is absent.
	 */
	private static int indexOf(List<int[]> list, int start, int end) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i)[0] == start && list.get(i)[1] == end) {
				return i;
			}
		}
		return -1;
	}

	/** 列表的一行：某天的一个时段 */
	static final class PeriodRow {
		final int day;
		final int startTime;
		final int endTime;

		PeriodRow(int day, int startTime, int endTime) {
			this.day = day;
			this.startTime = startTime;
			this.endTime = endTime;
		}
	}

	private String userId;
	/**
	 * The last setting that was read successfully. It is null until the first read and is the base
	 * that deletions and AddPeriodActivity build on.
	 */
	private GlobalRightObject globalRight;
	private ListView listView;
	private TextView emptyView;
	private String[] weekNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_period_list);
		userId = getIntent().getStringExtra("userid");
		weekNames = getResources().getStringArray(R.array.week);

		TextView back = (TextView) findViewById(R.id.title_back);
		IconFont.applyToView(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("username"));

		findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 时段加在已读到的设置上，未读到时不能添加
				if (globalRight == null) {
					Toast.makeText(PeriodListActivity.this, "正在获取时段，请稍后", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(PeriodListActivity.this, AddPeriodActivity.class);
				intent.putExtra("userid", userId);
				// The setting that was read goes along, so the add page has the current periods to
				// build on.
				intent.putExtra("globalObject", globalRight);
				startActivity(intent);
			}
		});

		listView = (ListView) findViewById(R.id.listview);
		emptyView = (TextView) findViewById(R.id.empty_text);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are PeriodRow objects from PeriodAdapter, so the cast holds.
				confirmDelete((PeriodRow) parent.getItemAtPosition(position));
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从添加页回来时重新读取
		loadPeriods();
	}

	/**
	 * A null response or a ret other than 0 shows the load-failed text and keeps the previous
	 * globalRight and list; only a good response replaces globalRight and the rows.
	 */
	private void loadPeriods() {
		String url = AppConfig.accessUrl + "account/user/get_global_right";
		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);
		params.put("userid", userId);
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// The response can arrive after the activity has begun finishing; its
						// views are then left alone.
						if (isFinishing()) {
							return;
						}
						if (content == null) {
							emptyView.setText(R.string.period_load_failed);
							emptyView.setVisibility(View.VISIBLE);
							return;
						}
						GlobalRightObject object = new Gson().fromJson(content, GlobalRightObject.class);
						if (object == null || object.getRet() != 0) {
							emptyView.setText(R.string.period_load_failed);
							emptyView.setVisibility(View.VISIBLE);
							return;
						}
						globalRight = object;
						showPeriods(object.getWorktimeList());
					}
				});
	}

	/**
	 * Flattens the days into one row per period, in the server's order. A member with no rows
	 * left, including one whose only period is the every-day 0-1440, sees the no-limit text above
	 * an empty list.
	 */
	private void showPeriods(List<GlobalRightObject.WorktimeItem> worktimeList) {
		List<PeriodRow> rows = new ArrayList<PeriodRow>();
		if (worktimeList != null) {
			for (GlobalRightObject.WorktimeItem item : worktimeList) {
				if (item.getWorkperiodList() == null) {
					continue;
				}
				for (GlobalRightObject.WorkperiodItem period : item.getWorkperiodList()) {
					// 每天 0-1440 即不限时段，不列出
					if (item.getDay() == 0 && period.getStart_time() == 0 && period.getEnd_time() == 1440) {
						continue;
					}
					rows.add(new PeriodRow(item.getDay(), period.getStart_time(), period.getEnd_time()));
				}
			}
		}
		if (rows.isEmpty()) {
			emptyView.setText(R.string.period_no_limit);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		// A new adapter is built on each read, so rows from an earlier read never linger.
		listView.setAdapter(new PeriodAdapter(this, rows));
	}

	private void confirmDelete(final PeriodRow row) {
		new AlertDialog.Builder(this)
				.setMessage("删除时段 " + formatMinutes(row.startTime) + "-" + formatMinutes(row.endTime) + "？")
				.setNegativeButton("取消", null)
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deletePeriod(row);
					}
				}).show();
	}

	private void deletePeriod(PeriodRow row) {
		List<PeriodItem> changes = new ArrayList<PeriodItem>();
		// One removal for the row's single day; Arrays.asList boxes row.day.
		changes.add(new PeriodItem(row.startTime, row.endTime, Arrays.asList(row.day), false));
		String json = buildRequestJson(userId, changes, globalRight.getWorktimeList());
		// A null or empty result means buildRequestJson failed, so nothing is sent.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		String url = AppConfig.accessUrl + "account/user/set_global_right";
		try {
			// The merged JSON goes as the raw UTF-8 request body with content type text/html, not
			// as form parameters.
			new HttpRequest().send(this, url, new StringEntity(json, "UTF-8"), "text/html", new HttpCallback() {
				@Override
				public void onResponse(String content) {
					Log.d(TAG, "set_global_right:" + content);
					if (isFinishing()) {
						return;
					}
					// A null response counts as failure. Any non-null content is taken as success,
					// and the list is read again to show the server's state.
					if (content == null) {
						Toast.makeText(PeriodListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						return;
					}
					loadPeriods();
				}
			});
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset Java always supports, so this branch is not expected to run.
			e.printStackTrace();
		}
	}

	/** 一天中的分钟数显示为 HH:mm，1440 显示为 24:00 */
	static String formatMinutes(int minutes) {
		// Hours and minutes come from integer division and remainder: 510 gives 08:30, and 1440
		// gives 24:00.
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	final class PeriodAdapter extends ArrayAdapter<PeriodRow> {

		PeriodAdapter(Context context, List<PeriodRow> rows) {
			super(context, 0, rows);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused when the list recycles them; only missing ones are inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_period, parent, false);
			}
			PeriodRow row = getItem(position);
			((TextView) convertView.findViewById(R.id.period_time)).setText(formatMinutes(row.startTime) + "-"
					+ formatMinutes(row.endTime));
			// The day number indexes weekNames directly; a day outside the array shows an empty
			// name.
			String dayName = row.day >= 0 && row.day < weekNames.length ? weekNames[row.day] : "";
			((TextView) convertView.findViewById(R.id.period_day)).setText(dayName);
			return convertView;
		}
	}
}

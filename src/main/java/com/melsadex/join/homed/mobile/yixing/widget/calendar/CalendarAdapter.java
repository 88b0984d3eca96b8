package com.melsadex.join.homed.mobile.yixing.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsadex.join.homed.entity.SearchSeriesData;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One month of a news series as a seven-column grid of days (six weeks, Sunday first). Days on
 * which an episode was broadcast are drawn in the theme colour and, once all their episodes are
 * downloaded or queued, filled with it. Tapping such a day queues its episodes for download.
 */
public class CalendarAdapter extends BaseAdapter {

	/** Told the number of episodes of the series that are downloaded or queued after a change. */
	public interface NewsDownloaderNotify {
		void OnAddToDownload(int size, String event_id);
	}

	/**
	 * Six weeks cover any month. The worst case, a month starting on Saturday, needs 6 + 31 = 37
	 * cells.
	 */
	private static final int CELLS = 42;

	private final Context context;
	private final FragmentManager fragmentManager;
	private final List<SearchSeriesData.SearchSeriestItem> events;
	private final NewsDownloaderNotify notify;
	private final int showYear;
	private final int showMonth;
	private final int todayYear, todayMonth, todayDay;
	/** Day of the month in each cell, 0 for cells outside the month. */
	private final int[] days = new int[CELLS];
	/** Episodes queued from this adapter whose download task may not exist yet. */
	private final Set<String> queued = new HashSet<String>();

	/**
	 * jumpMonth and jumpYear move the shown month away from the current one (year_c, month_c,
	 * day_c, month 1 to 12); jumpMonth may run past twelve in either direction.
	 */
	public CalendarAdapter(Context context, FragmentManager fragmentManager, int jumpMonth,
			int jumpYear, int year_c, int month_c, int day_c,
			List<SearchSeriesData.SearchSeriestItem> list, NewsDownloaderNotify notify) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		// A null list is treated as a series with no episodes.
		this.events = list != null ? list : new ArrayList<SearchSeriesData.SearchSeriestItem>();
		this.notify = notify;
		todayYear = year_c;
		todayMonth = month_c;
		todayDay = day_c;

		// Months counted from year 0, so a jump past December or before January changes the year.
		int monthIndex = (year_c + jumpYear) * 12 + (month_c - 1) + jumpMonth;
		// month_c 11 with jumpMonth 3 gives index year * 12 + 13, which is year + 1 and month 2.
		showYear = monthIndex / 12;
		showMonth = monthIndex % 12 + 1;

		Calendar calendar = Calendar.getInstance();
		// Clearing drops the current time fields so only the year, month and day set next count.
		calendar.clear();
		calendar.set(showYear, showMonth - 1, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so firstCell is 0 to 6 with Sunday in the first
		// column.
		int firstCell = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Cells before the first day and after the last day stay 0.
		for (int day = 1; day <= monthDays && firstCell + day - 1 < CELLS; day++) {
			days[firstCell + day - 1] = day;
		}
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	@Override
	public int getCount() {
		return CELLS;
	}

	@Override
	public Object getItem(int position) {
		return days[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Episodes of the series whose broadcast started on the given day of the shown month. */
	private List<SearchSeriesData.SearchSeriestItem> eventsOn(int day) {
		List<SearchSeriesData.SearchSeriestItem> result = new ArrayList<SearchSeriesData.SearchSeriestItem>();
		if (day == 0) {
			return result;
		}
		Calendar calendar = Calendar.getInstance();
		for (SearchSeriesData.SearchSeriestItem item : events) {
			// start_time is in seconds
			calendar.setTimeInMillis(item.getStart_time() * 1000);
			if (calendar.get(Calendar.YEAR) == showYear
					&& calendar.get(Calendar.MONTH) + 1 == showMonth
					&& calendar.get(Calendar.DAY_OF_MONTH) == day) {
				result.add(item);
			}
		}
		return result;
	}

	private boolean isDownloading(SearchSeriesData.SearchSeriestItem item) {
		// queued covers episodes just requested whose task may not exist yet, so a second tap does
		// not queue them again. event_id must parse as a long, or this throws.
		return queued.contains(item.getEvent_id())
				|| DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(item.getEvent_id())) != null;
	}

	private int downloadingCount() {
		int count = 0;
		for (SearchSeriesData.SearchSeriestItem item : events) {
			if (isDownloading(item)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Queues one episode; false when downloading over the current network is not allowed, in
	 * which case the user is told so.
	 */
	private boolean download(SearchSeriesData.SearchSeriestItem item) {
		int result = LocalDownloadManager.getInstance().downloadSeries(item.getEvent_id(), "normal");
		if (result == 1) {
			MessageDialog.createWithMessage(106, "已设置为非WIFI网络禁止下载").show(fragmentManager, "MessageDialog");
			return false;
		}
		// Only episodes that were accepted are remembered.
		queued.add(item.getEvent_id());
		return true;
	}

	/** Queues every episode of the series that is neither downloaded nor queued yet. */
	public void dlownloadAll() {
		for (SearchSeriesData.SearchSeriestItem item : events) {
			// Stopping at the first refusal shows the dialog once instead of once per episode.
			if (!isDownloading(item) && !download(item)) {
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(16);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, MobileConfig.screenWidth / 7));
		}
		final int day = days[position];
		cell.setText(day == 0 ? "" : String.valueOf(day));
		// Today is only marked when the shown month is the current one.
		boolean today = showYear == todayYear && showMonth == todayMonth && day == todayDay;
		cell.setTypeface(null, today ? Typeface.BOLD : Typeface.NORMAL);

		final List<SearchSeriesData.SearchSeriestItem> dayEvents = eventsOn(day);
		int themeColor = context.getResources().getColor(MobileConfig.currentThemeColorId);
		if (dayEvents.isEmpty()) {
			cell.setTextColor(Color.GRAY);
			cell.setBackgroundColor(Color.TRANSPARENT);
			// Recycled cells may still carry the previous day's listener.
			cell.setOnClickListener(null);
			cell.setClickable(false);
			return cell;
		}

		boolean allDownloading = true;
		for (SearchSeriesData.SearchSeriestItem item : dayEvents) {
			// The cell is filled only when every episode of that day is downloaded or queued.
			allDownloading &= isDownloading(item);
		}
		if (allDownloading) {
			cell.setTextColor(Color.WHITE);
			cell.setBackgroundColor(themeColor);
		} else {
			cell.setTextColor(themeColor);
			cell.setBackgroundColor(Color.TRANSPARENT);
		}
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String lastId = null;
				for (SearchSeriesData.SearchSeriestItem item : dayEvents) {
					if (!isDownloading(item)) {
						if (!download(item)) {
							break;
						}
						lastId = item.getEvent_id();
					}
				}
				// lastId is the last episode queued by this tap. With none, nothing is reported or
				// redrawn.
				if (lastId != null) {
					if (notify != null) {
						notify.OnAddToDownload(downloadingCount(), lastId);
					}
					notifyDataSetChanged();
				}
			}
		});
		return cell;
	}
}

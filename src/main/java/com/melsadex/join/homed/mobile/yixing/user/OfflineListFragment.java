/*
 * Shows the user's video downloads in two tabs, one for tasks in progress and one for finished
 * tasks, with a swipe-to-delete menu on each row and an edit mode for deleting several rows at
 * once. A Handler drives all refreshes. MSG_UPDATE_DOWNLOADINGS rebuilds displayItems and
 * checkedStates from the download manager's tasks for the selected tab, and it repeats every
 * second while the in-progress tab is shown in normal mode. MSG_UPDATE_STORAGE recomputes used and
 * free space every ten seconds. onResume starts both loops and onPause stops them. Selection lives
 * in checkedStates and checkedCount, which the item clicks, select-all, delete and the adapter's
 * rendering all share.
 */
package com.melsadex.join.homed.mobile.yixing.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemMangerImpl;
import com.google.gson.Gson;
import com.melsadex.join.animation.ResizeAnimation;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.SizeFormat;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.download.PlayUrlLoader;
import com.melsadex.join.homed.download.VideoDownloadManager;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.DownloadTask;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_Local;
import com.melsadex.join.homed.mobile.yixing.widget.IconLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	ListView listView;
	DownloadAdapter adapter;
	List<DownloadTask> displayItems;
	/**
	 * Keys are each task's contentId turned into a string. Every refresh gives each displayed task
	 * an entry set to false, so rendering and toggling can look one up for any visible row.
	 */
	Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
	/**
	 * Kept by hand in onItemClick, select-all and resetSelection rather than counted from
	 * checkedStates, so it must change together with every change to the map.
	 */
	int checkedCount = 0;
	/**
	 * Edit mode shows check boxes, turns off swiping, hides the storage line and stops the
	 * one-second refresh, because each refresh clears checkedStates.
	 */
	int mode = 1; // 1.normal 2.edit
	TextView selectAllView;
	TextView deleteView;
	TextView editView;
	private TextView noDataText;
	private View noDataView;
	private File storageDir;

	/**
	 * Created in onCreateView, so the listeners and lifecycle methods that post to it depend on
	 * the view having been built first.
	 */
	public Handler handler;;
	private static final int MSG_UPDATE_DOWNLOADINGS = 0;
	private static final int MSG_UPDATE_STORAGE = 1;

	VideoDownloadManager downloadManager;
	TextView downloadingTab;
	TextView downloadedTab;
	TextView storageText;
	/**
	 * Bottom bar holding select-all and delete; it is visible only in edit mode.
	 */
	View popView;

	/**
	 * Sets every displayed task to unchecked and sets the count to zero, so the delete label loses
	 * its number. It runs on entering edit mode and when select-all is switched off.
	 */
	public final void resetSelection() {
		selectAllView.setText("全选");
		selectAllView.setSelected(false);
		checkedCount = 0;
		for (DownloadTask item : displayItems) {
			checkedStates.put("" + item.contentId, false);
		}
		deleteView.setText("删除");
		adapter.notifyDataSetChanged();
	}

	OnClickListener editClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {

			if (mode == 1) { // action click
				// A first open entry of -1 is treated as no row being open, so only a real
				// swiped-open row is closed before the mode changes.
				List<Integer> open = adapter.getOpenItems();

				if (open != null && open.size() > 0 && open.get(0) != -1) {
					adapter.closeItem(open.get(0), true);
				}

				mode = 2;
				editView.setText("取消");
				// Dropping the pending refresh stops the rebuild from clearing checkedStates while
				// rows are being picked. resetSelection below then fills the map with false.
				handler.removeMessages(MSG_UPDATE_DOWNLOADINGS);
				popView.setVisibility(View.VISIBLE);
				storageText.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				resetSelection();

			} else { // cancel click
				List<Integer> open = adapter.getOpenItems();

				if (open != null && open.size() > 0 && open.get(0) != -1) {
					adapter.closeItem(open.get(0), true);
				}

				mode = 1;
				editView.setText("编辑");
				handler.removeMessages(MSG_UPDATE_DOWNLOADINGS);
				// Removing and then sending leaves exactly one immediate refresh queued. In normal
				// mode on the in-progress tab, that refresh restarts the one-second loop.
				handler.sendEmptyMessage(MSG_UPDATE_DOWNLOADINGS);
				popView.setVisibility(View.GONE);
				storageText.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * If every displayed row is checked, the whole list goes to deleteTasks in one call; otherwise
	 * each checked task is deleted on its own. With 3 rows and 3 checked there is one deleteTasks
	 * call, and with 1 checked there is one deleteTask. Afterwards it leaves edit mode the same
	 * way cancel does.
	 */
	OnClickListener deleteClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {

			if (checkedCount == displayItems.size()) {
				downloadManager.deleteTasks(displayItems);
			} else {

				for (DownloadTask item : displayItems) {
					if (checkedStates.get("" + item.contentId)) {
						downloadManager.deleteTask(item);
					}
				}
			}

			List<Integer> open = adapter.getOpenItems();

			if (open != null && open.size() > 0 && open.get(0) != -1) {
				adapter.closeItem(open.get(0), true);
			}

			mode = 1;
			editView.setText("编辑");
			handler.removeMessages(MSG_UPDATE_DOWNLOADINGS);
			handler.sendEmptyMessage(MSG_UPDATE_DOWNLOADINGS);
			popView.setVisibility(View.GONE);
			storageText.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View mainView = inflater.inflate(R.layout.frag_offlinelist,
				container, false);
		downloadManager = VideoDownloadManager.getInstance();

		// storageDir stays null when external storage is not mounted. The storage refresh then
		// skips the text but still reschedules itself.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			storageDir = Environment.getExternalStorageDirectory(); // 获取根目录
		}

		listView = (ListView) mainView.findViewById(R.id.offline_listview);
		noDataView = mainView.findViewById(R.id.view_nodata);
		noDataText = (TextView) mainView.findViewById(R.id.offline_nodata);

		downloadedTab = (TextView) mainView
				.findViewById(R.id.downloaded_textview);
		// The finished tab starts unselected and the in-progress tab selected, so the first
		// refresh lists the tasks still downloading.
		downloadedTab.setSelected(false);
		downloadedTab.setTextColor(getResources().getColor(
				R.color.home_typelist_icon_textcolor));
		// Swaps the tab selection and colours, then forces a refresh so the list is rebuilt for
		// this tab. If edit mode was on, it also leaves it, because the old selection no longer
		// matches the rows.
		downloadedTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				downloadedTab.setSelected(true);
				downloadingTab.setSelected(false);
				downloadedTab.setTextColor(getResources().getColor(
						AppConfig.themeColorRes));
				downloadingTab.setTextColor(getResources().getColor(
						R.color.home_typelist_icon_textcolor));

				handler.removeMessages(MSG_UPDATE_DOWNLOADINGS);
				handler.sendEmptyMessage(MSG_UPDATE_DOWNLOADINGS);
				if (mode == 2) {
					List<Integer> open = adapter.getOpenItems();

					if (open != null && open.size() > 0 && open.get(0) != -1) {
						adapter.closeItem(open.get(0), true);
					}

					mode = 1;
					editView.setText("编辑");
					handler.removeMessages(MSG_UPDATE_DOWNLOADINGS);
					handler.sendEmptyMessage(MSG_UPDATE_DOWNLOADINGS);
					popView.setVisibility(View.GONE);
					storageText.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			}
		});

		downloadingTab = (TextView) mainView
				.findViewById(R.id.downloading_textview);
		downloadingTab.setSelected(true);
		downloadingTab.setTextColor(getResources().getColor(
				AppConfig.themeColorRes));
		// Mirrors the finished tab's click handling with the roles of the two tabs swapped.
		downloadingTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				downloadingTab.setSelected(true);
				downloadedTab.setSelected(false);
				downloadingTab.setTextColor(getResources().getColor(
						AppConfig.themeColorRes));
				downloadedTab.setTextColor(getResources().getColor(
						R.color.home_typelist_icon_textcolor));
				handler.removeMessages(MSG_UPDATE_DOWNLOADINGS);
				handler.sendEmptyMessage(MSG_UPDATE_DOWNLOADINGS);

				if (mode == 2) {
					List<Integer> open = adapter.getOpenItems();

					if (open != null && open.size() > 0 && open.get(0) != -1) {
						adapter.closeItem(open.get(0), true);
					}

					mode = 1;
					editView.setText("编辑");
					handler.removeMessages(MSG_UPDATE_DOWNLOADINGS);
					handler.sendEmptyMessage(MSG_UPDATE_DOWNLOADINGS);
					popView.setVisibility(View.GONE);
					storageText.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			}
		});
		popView = mainView.findViewById(R.id.popView);
		storageText = (TextView) mainView.findViewById(R.id.storage);

		TextView leftBtn = (TextView) mainView.findViewById(R.id.toolbar_left);
		IconFont.applyToView(leftBtn);

		selectAllView = (TextView) mainView.findViewById(R.id.allSelect);
		selectAllView.setSelected(false);
		deleteView = (TextView) mainView.findViewById(R.id.delete);

		((TextView) mainView.findViewById(R.id.toolbar_center)).setText("我的下载");

		editView = (TextView) mainView.findViewById(R.id.toolbar_right);
		// Back first leaves edit mode, closing any open row and restarting the refresh, and only
		// then hands back handling to the activity.
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mode == 2) {
					List<Integer> open = adapter.getOpenItems();

					if (open != null && open.size() > 0 && open.get(0) != -1) {
						adapter.closeItem(open.get(0), true);
					}

					mode = 1;
					editView.setText("编辑");
					handler.removeMessages(MSG_UPDATE_DOWNLOADINGS);
					handler.sendEmptyMessage(MSG_UPDATE_DOWNLOADINGS);
					popView.setVisibility(View.GONE);
					storageText.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}

				getActivity().onBackPressed();
			}
		});

		// Choice between select and deselect follows the view's selected flag. Selecting sets the
		// count to the list size, so five rows give "删除(5)", and a following delete takes the
		// deleteTasks branch because the count equals the size.
		selectAllView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!selectAllView.isSelected()) {
					selectAllView.setText("取消全选");
					selectAllView.setSelected(true);
					checkedCount = displayItems.size();
					for (DownloadTask item : displayItems) {
						checkedStates.put("" + item.contentId, true);
					}
					deleteView.setText("删除(" + checkedCount + ")");
					adapter.notifyDataSetChanged();
				} else {
					resetSelection();
				}
			}
		});

		deleteView.setOnClickListener(deleteClickListener);
		editView.setOnClickListener(editClickListener);
		// Starts with an empty list; rows arrive with the first refresh, which onResume posts.
		listView.setAdapter(adapter = new DownloadAdapter(getActivity(),
				new ArrayList<>()));
		listView.setOnItemClickListener(this);
		// The no-argument Handler binds to the looper of the thread running onCreateView, which is
		// the UI thread, so handleMessage may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_UPDATE_DOWNLOADINGS) {
					// A fresh list and a cleared map on every pass throw away earlier checks,
					// which is why edit mode stops this loop.
					displayItems = new ArrayList<DownloadTask>();
					checkedStates.clear();
					int downloaded = 0;
					int downloading = 0;
					Collection<DownloadTask> downloads = downloadManager
							.getAllTasks();
					// Status 2 counts as finished and every other status as in progress. Both
					// counts feed the tab labels, but only the selected tab's tasks go into
					// displayItems.
					for (DownloadTask task : downloads) {

						if (task.status == 2) { // finished
							downloaded++;
							if (downloadedTab.isSelected()) {
								displayItems.add(task);
								checkedStates.put("" + task.contentId, false);
							}
						} else {
							downloading++;
							if (downloadingTab.isSelected()) {
								displayItems.add(task);
								checkedStates.put("" + task.contentId, false);
							}
						}
					}
					// For example, 3 finished tasks give "已完成(3)", and zero gives the bare label.
					if (downloaded != 0) {
						downloadedTab.setText("已完成(" + downloaded + ")");
					} else {
						downloadedTab.setText("已完成");
					}
					if (downloading != 0) {
						downloadingTab.setText("正在下载(" + downloading + ")");
					} else {
						downloadingTab.setText("正在下载");
					}
					// With no rows, the list is hidden and edit is made unclickable so edit mode
					// cannot start with nothing to select. The isAdded check keeps getResources
					// from being called on a detached fragment.
					if (displayItems.size() <= 0) {
						noDataView.setVisibility(View.VISIBLE);
						if (downloadingTab.isSelected()) {
							noDataText
									.setText(R.string.offline_nodata_downloading_message);
						} else {
							noDataText
									.setText(R.string.offline_nodata_downloaded__message);
						}
						listView.setVisibility(View.GONE);
						editView.setClickable(false);
						if (isAdded()) {
							editView.setTextColor(getResources().getColor(
									R.color.gray_textcolor));
						}
					} else {
						// The visibility swap runs only when coming back from the empty state,
						// while the adapter's contents are replaced on every pass.
						if (listView.getVisibility() != View.VISIBLE) {
							noDataView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							editView.setClickable(true);
							if (isAdded()) {
								editView.setTextColor(getResources().getColor(
										R.color.gray_textcolor));
							}
						}
						adapter.clear();
						adapter.addAll(displayItems);
						adapter.notifyDataSetChanged();
					}

					// The loop continues only on the in-progress tab in normal mode. On the
					// finished tab, refreshes happen only when something posts one.
					if (downloadingTab.isSelected() && mode == 1) {
						handler.sendEmptyMessageDelayed(
								MSG_UPDATE_DOWNLOADINGS, 1000);
					}

				} else if (msg.what == MSG_UPDATE_STORAGE) {
					// Free space is availableBlocks times blockSize, multiplied as longs; for
					// example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes. Used space
					// is the sum of totalBytes over finished tasks.
					if (storageDir != null) {
						StatFs statu = new StatFs(storageDir.getPath());
						long blockSize = statu.getBlockSize();
						long availableBlocks = statu.getAvailableBlocks();
						System.out.println("blockSize:" + blockSize
								+ "  availableBlocks:" + availableBlocks);
						double available = availableBlocks * blockSize;
						long used = 0;
						for (DownloadTask task : downloadManager.getAllTasks()) {
							if (task.status == 2) { // finished
								used += task.totalBytes;
							}
						}
						String storage = "占用空间"
								+ SizeFormat.formatSize((double) used) + ",可用空间"
								+ SizeFormat.formatSize(available);
						storageText.setText(storage);
					}

					// Reschedules every ten seconds whether or not storageDir is set.
					handler.sendEmptyMessageDelayed(MSG_UPDATE_STORAGE, 10000);

				}
				super.handleMessage(msg);
			}
		};

		return mainView;
	}

	/**
	 * In edit mode a tap flips the row's check; an unchecked row with the count at 2 becomes
	 * checked, the count becomes 3 and the label reads "删除(3)". In normal mode nothing happens
	 * unless the swipe manager returns a non-empty list. A tap first closes an open row, and only
	 * when none is open does a finished task open local playback with its path, content JSON, type
	 * and id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes displayItems, which lines up with the adapter because both are
		// filled by the same refresh pass.
		DownloadTask task = displayItems.get(position);
		if (mode == 2) {

			boolean checked = checkedStates.get("" + task.contentId);

			if (checked) {
				checkedCount--;
			} else {
				checkedCount++;
			}
			checkedStates.put("" + task.contentId, !checked);
			adapter.notifyDataSetChanged();

			deleteView.setText("删除(" + checkedCount + ")");

		} else {

			List<Integer> open = adapter.getOpenItems();

			if (open != null && open.size() > 0) {

				int curId = open.get(0);

				if (curId != -1) {
					adapter.closeItem(curId, true);
				} else {
					if (task.status == 2) { // finished
						Intent intent = new Intent(getActivity(),
								VideoView_Local.class);
						intent.putExtra("filePath", task.filePath);
						intent.putExtra("content", task.contentJson);
						intent.putExtra("type", task.type);
						intent.putExtra("video_id", "" + task.contentId);
						startActivity(intent);
					}
				}
			}

		}

	}

	/**
	 * Binds download tasks to swipeable rows. It reads the fragment's mode, tab selection and
	 * checkedStates, so it must be notified after any of them change.
	 */
	public final class DownloadAdapter extends
			com.daimajia.swipe.adapters.ArraySwipeAdapter<DownloadTask> {

		public DownloadAdapter(Context context, List<DownloadTask> lists) {
			super(context, lists);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recorded before convertView is replaced, then used at the end to choose between
			// registering a new row with the swipe manager and updating a reused one.
			boolean isNewView = convertView == null;
			int layout = -1;
			ViewHolder viewHolder;
			if (convertView == null) {
				layout = R.layout.list_item_offline;
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						layout, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.swipeLayout = (SwipeLayout) convertView
						.findViewById(R.id.swipe);
				viewHolder.checkBox = (TextView) convertView
						.findViewById(R.id.checkbox);
				IconFont.applyToView(viewHolder.checkBox);
				viewHolder.posterView = (ImageView) convertView
						.findViewById(R.id.poster);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.iconLayout = (IconLinearLayout) convertView
						.findViewById(R.id.icon_linearlayout);
				viewHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progress);
				viewHolder.sizeView = (TextView) convertView
						.findViewById(R.id.size);
				viewHolder.speedView = (TextView) convertView
						.findViewById(R.id.speed);
				// The swipe menu's delete button uses the holder as its listener, so the holder's
				// item and position must be reset on every bind, as done below.
				convertView.findViewById(R.id.listview_sure_delete)
						.setOnClickListener(viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (position % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.white));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.white));
			}

			final DownloadTask item = getItem(position);

			viewHolder.swipeLayout.setVisibility(View.VISIBLE);
			viewHolder.item = item;
			viewHolder.position = position;
			// Speed is the change in downloadedBytes since this holder was last bound. With binds
			// about once a second, 5,000,000 then 5,300,000 bytes show 300,000 bytes per second. A
			// negative change, as when the holder is reused for another task, leaves the old text.
			viewHolder.previousBytes = viewHolder.downloadedBytes;
			viewHolder.downloadedBytes = item.downloadedBytes;

			// Checked rows get the selected icon, the theme colour and the lightpick background;
			// unchecked rows get the unselected icon.
			if (mode == 2) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.swipeLayout.setSwipeEnabled(false);
				if (checkedStates.get("" + item.contentId)) {
					viewHolder.checkBox
							.setText(getResources()
									.getString(R.string.icon_selected));
					viewHolder.checkBox.setTextColor(getResources().getColor(
							AppConfig.themeColorRes));
					convertView.setBackgroundColor(getResources().getColor(
							R.color.lightpick));
				} else {
					viewHolder.checkBox.setText(getResources().getString(
							R.string.icon_unselected));
					viewHolder.checkBox.setTextColor(getResources().getColor(
							R.color.unselected));
				}
			} else {
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.swipeLayout.setSwipeEnabled(true);
			}

			// The finished tab shows only the total size. The in-progress tab also shows
			// downloaded over total, speed, a status icon and progress, and it lets the poster be
			// tapped.
			if (downloadedTab.isSelected()) {
				viewHolder.iconLayout.setVisibility(View.GONE);
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.speedView.setVisibility(View.GONE);
				viewHolder.sizeView.setText(SizeFormat
						.formatSize(item.totalBytes));

				viewHolder.posterView.setClickable(false);

			} else {
				viewHolder.iconLayout.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.speedView.setVisibility(View.VISIBLE);
				viewHolder.sizeView.setText(SizeFormat
						.formatSize(item.downloadedBytes)
						+ "/"
						+ SizeFormat.formatSize(item.totalBytes));

				viewHolder.posterView.setClickable(true);
				if (viewHolder.downloadedBytes - viewHolder.previousBytes >= 0) {
					viewHolder.speedView
							.setText(SizeFormat
									.formatSize(viewHolder.downloadedBytes
											- viewHolder.previousBytes)
									+ "/s");
				}
			}

			// Status 1 maps to icon state 0, status 3 to 1, status 0 to 2, and any other status to
			// 3. Speed stays visible only while a task is downloading.
			if (item.status == 1) { // downloading
				viewHolder.iconLayout.setStatus(0);
			} else if (item.status == 3) { // paused
				viewHolder.iconLayout.setStatus(1);
				viewHolder.speedView.setVisibility(View.GONE);
			} else if (item.status == 0) {
				viewHolder.iconLayout.setStatus(2);
				viewHolder.speedView.setVisibility(View.GONE);
			} else {
				viewHolder.iconLayout.setStatus(3);
				viewHolder.speedView.setVisibility(View.GONE);
			}

			viewHolder.progressBar.setProgress(item.progress);
			// In normal mode a poster tap pauses a downloading task or resumes a paused one, each
			// followed by an immediate refresh. For status -1, which the log names as an error, it
			// fetches the play URL again.
			viewHolder.posterView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mode != 2) {
						if (item.status == 1) {
							System.out
									.println("setOnClickListener,status=STATUS_DOWNLOADING");
							downloadManager.pauseTask(item);
							handler.removeMessages(MSG_UPDATE_DOWNLOADINGS);
							handler.sendEmptyMessage(MSG_UPDATE_DOWNLOADINGS);
						} else if (item.status == 3) {
							System.out
									.println("setOnClickListener,status=STATUS_PAUSED");
							downloadManager.resumeTask(item);
							handler.removeMessages(MSG_UPDATE_DOWNLOADINGS);
							handler.sendEmptyMessage(MSG_UPDATE_DOWNLOADINGS);
						} else if (item.status == -1) {
							System.out
									.println("setOnClickListener,status=STATUS_ERROR");
							PlayUrlLoader.instance.fetchPlayUrl(item);
						}
					}
				}
			});

			// Type 2 content is parsed as a VideoDetail and type 4 as an EventDetail. Any other
			// type leaves the name and poster from the row's previous bind.
			if (item.type == 2) {
				VideoDetail video = new Gson().fromJson(item.contentJson,
						VideoDetail.class);
				viewHolder.nameView.setText(video.getVideo_name());
				String url = video.getPoster_list().getPostUrl();
				if (url != null) {
					ImageLoader2.getInstance(viewHolder.posterView.getContext())
							.displayImage(url, viewHolder.posterView);
				}
			} else if (item.type == 4) {
				EventDetail event = new Gson().fromJson(item.contentJson,
						EventDetail.class);
				// Event ids shorter than 8 characters show only the event name; longer ones also
				// append the value from getShowEvent_idx.
				if (event.getEvent_idx().length() < 8) {
					viewHolder.nameView.setText(event.getEvent_name());
				} else {
					viewHolder.nameView.setText(event.getEvent_name() + " "
							+ event.getShowEvent_idx());
				}

				String url = event.getPoster_list().getPostUrl();
				if (url != null) {
					ImageLoader2.getInstance(viewHolder.posterView.getContext())
							.displayImage(url, viewHolder.posterView);
				}
			}

			// register a freshly inflated row with the swipe manager, otherwise refresh the reused one
			if (isNewView) {
				mItemManger.initialize(convertView, position);
			} else {
				mItemManger.updateConvertView(convertView, position);
			}

			return convertView;
		}

		/**
		 * Holds the row's views plus the task and position last bound, and doubles as the click
		 * handler for the swipe menu's delete button.
		 */
		final class ViewHolder implements OnClickListener {
			SwipeLayout swipeLayout;
			TextView checkBox;
			ImageView posterView;
			TextView nameView;
			IconLinearLayout iconLayout;
			ProgressBar progressBar;
			TextView sizeView;
			TextView speedView;
			int position;
			long downloadedBytes = 0;
			long previousBytes = 0;
			DownloadTask item;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				// Closes the swipe menu without animation and shrinks the row over 50 ms. When the
				// shrink ends, the row is hidden, removed from the adapter and its task deleted,
				// then a refresh is posted.
				case R.id.listview_sure_delete:
					final ResizeAnimation resize = new ResizeAnimation(
							swipeLayout);
					resize.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							swipeLayout.setVisibility(View.GONE);
							// Restoring the size keeps the view from staying collapsed when the
							// list recycles it for another row.
							resize.restoreSize();
							adapter.remove(item);
							downloadManager.deleteTask(item);
							handler.removeMessages(MSG_UPDATE_DOWNLOADINGS);
							handler.sendEmptyMessage(MSG_UPDATE_DOWNLOADINGS);
						}
					});
					resize.setDuration(50);
					closeItem(position, false);
					swipeLayout.startAnimation(resize);

					break;
				}
			}
		}

	}

	/**
	 * Stops both refresh loops so no updates run while the screen is hidden, and records a
	 * download update stamped with the current time in seconds.
	 */
	@Override
	public void onPause() {

		handler.removeMessages(MSG_UPDATE_DOWNLOADINGS);
		handler.removeMessages(MSG_UPDATE_STORAGE);
		dbHelper.getInstance(getActivity()).saveUpdate(
				dbHelper.UpdateType.UpdateDownload, "null", "null",
				"" + TimeUtil.nowSeconds(), 0);
		super.onPause();
	}

	/**
	 * Starts both refresh loops. The handler already exists here because onCreateView runs before
	 * onResume.
	 */
	@Override
	public void onResume() {

		handler.sendEmptyMessage(MSG_UPDATE_DOWNLOADINGS);
		handler.sendEmptyMessage(MSG_UPDATE_STORAGE);
		super.onResume();
	}

}

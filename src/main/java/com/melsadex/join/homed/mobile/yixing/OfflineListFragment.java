/*
 * Shows the user's offline download tasks in two tabs, in progress and finished, with pause and
 * resume per row, swipe-to-delete, a multi-select delete mode and a storage usage line. A Handler
 * drives two polling loops. Message 0 rebuilds the visible list from DownloadTaskManager through
 * getData, and repeats every second only while the in-progress tab is shown in normal mode.
 * Message 1 refreshes the storage text every ten seconds. getData refills taskList and resets
 * selectedMap, which MyAdapter.getView reads to draw checkboxes and which onItemClick and
 * popListener update and consume. Entering selection mode (currentModel 2) stops the list loop,
 * because each refresh clears the selection, and leaving it restarts the loop.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.FormetSizeHelper;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;
import com.melsadex.join.homed.mobile.yixing.widget.IconLinearLayout;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineListFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private static final String TAG = "OfflineListFragment";
	ListView mListView;
	DownloadTaskManager DTManager;
	TextView edit;
	
	MyAdapter mAdapter;
	/**
	 * Tasks currently shown, replaced by a new list on each getData call. onItemClick, the
	 * select-all handlers and popListener all index or iterate it, so it is null until the first
	 * message 0 has been handled.
	 */
	List<DownloadTaskManager.DownloadTask> taskList;
	
	private TextView textview_downloading;
	private TextView textview_downloaded;
	private TextView nodataTextView;
	private TextView storage_info;
	
	/**listview空白的提示页*/
	private View nodataView;
	
	//删除等按键界面弹出窗
	private View popView;
	
	//全选和已选择条目数量
	private TextView textview_select;
	private TextView textview_delete;
	
	/**各条目的选择状态*/
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	/**
	 * Count of true entries in selectedMap, kept in step by onItemClick and the select-all
	 * handlers. popListener compares it with taskList.size() to choose between one bulk delete and
	 * deleting row by row.
	 */
	private int selectedCount=0;
	
	//1:normal model  2:selecting model
	private int currentModel =1;
	
	/**
	 * Stays null when external storage is not mounted at creation, and getAvailaleSize then leaves
	 * the storage text unchanged.
	 */
	private File sdFile;
	
	/**
	 * Created in onCreateView on the UI thread, so both loops and the view updates they trigger
	 * run on that thread.
	 */
	public Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.frag_offlinelist, container, false);
		
		DTManager = DownloadTaskManager.getInstance();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			sdFile = Environment.getExternalStorageDirectory();
		}
		
		initUI(contentView);
		
		mListView.setAdapter(mAdapter = new MyAdapter(getActivity(),new ArrayList<DownloadTaskManager.DownloadTask>()));
		mListView.setOnItemClickListener(this);
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					getData();
					// On the finished tab or in selection mode the list is refreshed only by
					// explicit sendEmptyMessage(0) calls, such as tab clicks, pause or resume and
					// deletions.
					if(textview_downloading.isSelected() && currentModel==1)
						mHandler.sendEmptyMessageDelayed(0, 1000);
				}else if(msg.what ==1){
					getAvailaleSize();
					// The storage loop reschedules itself without condition until onPause removes
					// it.
					mHandler.sendEmptyMessageDelayed(1, 10000);
				}
				super.handleMessage(msg);
			}
		};
		
		return contentView;
	}
	@Override
	public void onResume() {
		// Both loops are started here and stopped in onPause, so no refresh runs while the
		// fragment is not in front. The list loop is only started in normal mode, as selection
		// mode keeps it stopped.
		if(currentModel==1)
			mHandler.sendEmptyMessage(0);
		mHandler.sendEmptyMessage(1);
		super.onResume();
	}
	@Override
	public void onPause() {
		// Removing both message codes stops both loops while the fragment is paused.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		dbHelper dbhelper = dbHelper.getInstance(getActivity());
		// Records a download-type update stamped with the current UTC time each time the fragment
		// leaves the foreground.
		dbhelper.saveUpdate(dbHelper.UpdateType.UpdateDownload, "null", "null", "" + TimeHelper.getUTCtime(),0);		
		super.onPause();
	}
	
	/**
	 * 初始化界面
	 * @param contentView 布局view
	 */
	private void initUI(View contentView){
		mListView = (ListView) contentView.findViewById(R.id.offline_listview);
		nodataView = contentView.findViewById(R.id.view_nodata);
		nodataTextView = (TextView)contentView.findViewById(R.id.offline_nodata);
		
		//已下载
		textview_downloaded= (TextView)contentView.findViewById(R.id.downloaded_textview);
		// Initial state is the in-progress tab selected. getData reads these selected flags to
		// decide which tasks to list.
		textview_downloaded.setSelected(false);
		textview_downloaded.setTextColor(getResources().getColor(R.color.home_typelist_icon_textcolor));
		textview_downloaded.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				textview_downloaded.setSelected(true);
				textview_downloading.setSelected(false);
				textview_downloaded.setTextColor(getResources().getColor(MobileConfig.currentThemeColorId));
				textview_downloading.setTextColor(getResources().getColor(R.color.home_typelist_icon_textcolor));
				// Pending 0 messages are removed before sending one, so a single one-second chain
				// stays alive instead of two being stacked.
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessage(0);			
				// Switching tabs while selecting drops back to normal mode, which also restarts
				// the list loop.
				if(currentModel==2){
					showCancleEditModel();
				}
			}});
		//下载中
		textview_downloading= (TextView)contentView.findViewById(R.id.downloading_textview);
		textview_downloading.setSelected(true);
		textview_downloading.setTextColor(getResources().getColor(MobileConfig.currentThemeColorId));
		textview_downloading.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				textview_downloading.setSelected(true);
				textview_downloaded.setSelected(false);
				textview_downloading.setTextColor(getResources().getColor(MobileConfig.currentThemeColorId));
				textview_downloaded.setTextColor(getResources().getColor(R.color.home_typelist_icon_textcolor));
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessage(0);
				
				if(currentModel==2){
					showCancleEditModel();
				}
			}
		});
		
		//泡泡
		popView = contentView.findViewById(R.id.popView);
		//剩余存储   存储信息
		storage_info = (TextView)contentView.findViewById(R.id.storage);
		//返回按钮
		TextView back =(TextView)contentView.findViewById(R.id.toolbar_left);
		Icon.applyTypeface(back);
		//全选
		textview_select = (TextView)contentView.findViewById(R.id.allSelect);
		textview_select.setSelected(false);
		//删除
		textview_delete = (TextView)contentView.findViewById(R.id.delete);
		//标题
		TextView title =(TextView)contentView.findViewById(R.id.toolbar_center);
		title.setText("我的下载");
		//编辑
		edit = (TextView)contentView.findViewById(R.id.toolbar_right);
		
		//添加监听事件
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Leaves selection mode first, so the edit label, pop view and list loop are
				// restored before going back.
				if(currentModel==2){
					showCancleEditModel();
				}
				getActivity().onBackPressed();
			}
			
		});
		//全选监听
		textview_select.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The select button's own selected state serves as the all-selected flag.
				if(!textview_select.isSelected())
					EnterAllSelected();
				else
					EnterNoSelected();
			}
			
		});
		//删除监听
		textview_delete.setOnClickListener(popListener);
		edit.setOnClickListener(editListener);
	}
	/**
	 * 显示没数据时提示界面
	 */
	private void showNodata(){
		nodataView.setVisibility(View.VISIBLE);
		if(textview_downloading.isSelected())
			nodataTextView.setText(R.string.offline_nodata_downloading_message);
		else
			nodataTextView.setText(R.string.offline_nodata_downloaded__message);
		mListView.setVisibility(View.GONE);
		
		edit.setClickable(false);
		// getResources can throw when the fragment is not attached, and this can run from a
		// handler message, so the color is only changed while added.
		if(isAdded())
		{
			edit.setTextColor(getResources().getColor(R.color.gray_textcolor));
		}
		
	}
	/**
	 * 显示有数据时的listview 
	 */
	private void showListView(){
		// Guarded by visibility, so the per-second refresh touches these views only when coming
		// out of the empty state.
		if(mListView.getVisibility() != View.VISIBLE){
			nodataView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			edit.setClickable(true);
			if(isAdded())
			{
				edit.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}
	
	/**
	 * 编辑模式
	 */
	View.OnClickListener editListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(currentModel == 1){
				showEditModel();
			}else
				showCancleEditModel();
		}
	};
	
	private void showEditModel(){
		// Only the first open entry is checked. A value of -1 is skipped because it is not a row
		// position.
		List<Integer> openList = mAdapter.getOpenItems();//获取item
		if(openList != null && openList.size()>0){
			if(openList.get(0).intValue() != -1)//编辑模式下item不显示删除单个的按键的
				mAdapter.closeItem(openList.get(0).intValue(),true);
		}
		currentModel = 2;
		edit.setText("取消");
		// Stops the list loop so that a refresh doesn't clear selectedMap while the user is
		// selecting.
		mHandler.removeMessages(0);
		popView.setVisibility(View.VISIBLE);
		storage_info.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
		// Resets every shown task to unselected, along with the select and delete labels.
		EnterNoSelected();
	}
	
	private void showCancleEditModel(){
		List<Integer> openList = mAdapter.getOpenItems();//获取item
		if(openList != null && openList.size()>0){
			if(openList.get(0).intValue() != -1)
				mAdapter.closeItem(openList.get(0).intValue(),true);
		}
		currentModel = 1;
		edit.setText("编辑");
		// Restarts the list loop, which also rebuilds selectedMap for the current tab.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
		popView.setVisibility(View.GONE);
		storage_info.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 进入全选模式，初始化删除界面的全选，已选择
	 */
	public void EnterAllSelected(){
		textview_select.setText("取消全选");
		textview_select.setSelected(true);
		
		//全选下selectCount数量是下载的数量总和
		selectedCount = taskList.size();
		for (DownloadTaskManager.DownloadTask task : taskList) {
			selectedMap.put(""+task.contentId, true);
		}
		textview_delete.setText("删除("+selectedCount+")");
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * 进入无选择模式，初始化删除界面一些条件，取消全选，已选择
	 */
	public void EnterNoSelected(){
		textview_select.setText("全选");
		textview_select.setSelected(false);
		
		selectedCount=0;
		for (DownloadTaskManager.DownloadTask task : taskList) {
			selectedMap.put(""+task.contentId, false);
		}
		textview_delete.setText("删除");
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 从本地库中获取下载任务
	 */
	private void getData(){
		// A new list is built on each call. setItem copies its entries into the adapter's own
		// list.
		taskList = new ArrayList<DownloadTaskManager.DownloadTask>();
		// Every refresh drops all selections, which is why selection mode keeps this loop stopped.
		selectedMap.clear();
		int tempNum_finished = 0, tempNum_downloading = 0;
		for (DownloadTaskManager.DownloadTask task : DTManager.getAllTasks()) {
			// Status 2 counts as finished, and every other status counts as in progress. Both
			// counts cover all tasks whatever the tab, so with 3 finished and 2 active the labels
			// read 已完成(3) and 正在下载(2).
			if (task.status == 2) {
				tempNum_finished++;
				if(textview_downloaded.isSelected())
				{
					taskList.add(task);
					selectedMap.put(""+task.contentId, false);
				}
			} else {
				tempNum_downloading++;
				if(textview_downloading.isSelected())
				{
					taskList.add(task);
					selectedMap.put(""+task.contentId, false);
				}
			}
		}

		if(tempNum_finished!=0)
			textview_downloaded.setText("已完成("+tempNum_finished+")");
		else
			textview_downloaded.setText("已完成");
		if(tempNum_downloading!=0)
			textview_downloading.setText("正在下载("+tempNum_downloading+")");
		else
			textview_downloading.setText("正在下载");

		// When nothing matches the tab, the adapter keeps its old rows but the list is hidden
		// behind the empty view.
		if(taskList.size() <=0)
			showNodata();
		else{
			showListView();
			mAdapter.setItem(taskList);
		}
	}
	
	/**
	 * 获取外部存储可用空间和已下载的内容的大小
	 */
	private void getAvailaleSize(){
		if(sdFile != null){
			StatFs stat = new StatFs(sdFile.getPath());  
			long blockSize = stat.getBlockSize();  
			long availableBlocks = stat.getAvailableBlocks(); 
			System.out.println("blockSize:"+blockSize+"  availableBlocks:"+availableBlocks);
			// The product is computed in long and then widened to double. For example, 4096-byte
			// blocks times 1,000,000 free blocks gives 4,096,000,000 bytes.
			double availableStorage = blockSize * availableBlocks;
			long usedStorage = 0;
			for (DownloadTaskManager.DownloadTask task : DTManager.getAllTasks()) {
				if(task.status == 2)
					usedStorage+=task.fileSize;
			}
			String text = "占用空间"+
					FormetSizeHelper.FormetFileSizeofDouble(usedStorage)+
					",可用空间"+
					FormetSizeHelper.FormetFileSizeofDouble(availableStorage);
			
			storage_info.setText(text);
		}
	}
	
	private void cancelAll() {
		// Passes the whole shown list to the manager in one call.
		DTManager.deleteTasks(taskList);
	}

	private void cancel(DownloadTaskManager.DownloadTask task) {
		DTManager.deleteTask(task);
	}
	
	/**
	 * 往view填充数据
	 * @param task 下载任务详情   myView 具体item里面的view
	 */
	private void loadDataForItem(final DownloadTaskManager.DownloadTask task, MyAdapter.MyView myView) {
		// Maps task status to the icon state: 1 to 0, 3 to 1, 0 to 2, anything else to 3. Speed is
		// hidden for every status except 1, overriding the visibility getView set just before.
		if (task.status == 1) {
			myView.status.setStatus(0);
		} else if(task.status == 3){
			myView.status.setStatus(1);
			myView.speed.setVisibility(View.GONE);//速度
		}else if(task.status == 0){
			myView.status.setStatus(2);
			myView.speed.setVisibility(View.GONE);//速度
		}else{
			myView.status.setStatus(3);
			myView.speed.setVisibility(View.GONE);//速度
		}
		myView.progressBar.setProgress(task.progress);
		
		// The listener is replaced on every bind, so a recycled row acts on the task it currently
		// shows.
		myView.poster.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(currentModel!=2){
				if (task.status == 1) {
					System.out.println("setOnClickListener,status=STATUS_DOWNLOADING");
					// After pause or resume the list is refreshed at once. A status of -1 is
					// resumed through LocalDownloadManager without that immediate refresh.
					DTManager.pauseTask(task);
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessage(0);
				} else if (task.status == 3) {
					System.out.println("setOnClickListener,status=STATUS_PAUSED");
					DTManager.resumeTask(task);
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessage(0);
				} else if (task.status == -1){
					System.out.println("setOnClickListener,status=STATUS_ERROR");
					LocalDownloadManager.getInstance().resumeDownload(task);
			    }
			}//在编辑过程中，点击图片不进行操作
		}
	});
	
	// contentJson is parsed with Gson on each bind: type 2 as VideoDetail, type 4 as EventDetail.
	// Only these two types set the name and poster.
	if(task.type == 2){
		Gson gson = new Gson();
		VideoDetail mVideo = gson.fromJson(task.contentJson, VideoDetail.class);
		myView.name.setText(mVideo.getVideo_name());
		if(mVideo.getPoster_list().getPostUrl() != null){
			String url = mVideo.getPoster_list().getPostUrl();
			// The poster URL passes through replaceDomain before the shared fetcher loads it into
			// the row's image.
			url = Utils.replaceDomain(url);
			SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(url, myView.poster);
		}
		}else if(task.type == 4){
			Gson gson = new Gson();
			EventDetail mEvent = gson.fromJson(task.contentJson, EventDetail.class);
			// An event index shorter than 8 characters shows the name alone. A longer one, such as
			// 10 characters, shows the name, a space and getShowEvent_idx.
			if(mEvent.getEvent_idx().length()<8){
				myView.name.setText(mEvent.getEvent_name());
			}else {
				myView.name.setText(mEvent.getEvent_name()+" "+mEvent.getShowEvent_idx());
			}
			if(mEvent.getPoster_list().getPostUrl() != null){
				String url = mEvent.getPoster_list().getPostUrl();
				url = Utils.replaceDomain(url);
				SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(url, myView.poster);
			}
		}
	}
	
	public class MyAdapter extends ArraySwipeAdapter<DownloadTaskManager.DownloadTask> {

		public MyAdapter(Context context,
				List<DownloadTaskManager.DownloadTask> objects) {
			super(context, 0, objects);
		}
		
		/**
		 * Replaces the adapter's contents with the given tasks and redraws.
		 */
		public void setItem(List<DownloadTaskManager.DownloadTask> objects){
			this.clear();
			this.addAll(objects);
			this.notifyDataSetChanged();
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			// Tells the swipe adapter which child view in each row is the SwipeLayout.
			return R.id.swipe;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Captured before inflation, so the end of getView knows whether to initialize or
			// update the swipe state for this view.
			boolean convertViewIsNull = convertView == null;
			MyView myView;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_offline, parent, false);
				myView = new MyView();
				myView.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
				
				myView.checkBox =  (TextView) convertView.findViewById(R.id.checkbox);
				Icon.applyTypeface(myView.checkBox);
				myView.poster = (ImageView) convertView.findViewById(R.id.poster);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.status = (IconLinearLayout) convertView.findViewById(R.id.icon_linearlayout);
				myView.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
				myView.size = (TextView) convertView.findViewById(R.id.size);
				myView.speed = (TextView) convertView.findViewById(R.id.speed);
				convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(myView);
				convertView.setTag(myView);
			}else
			{
				myView = (MyView)convertView.getTag();
			}
			// The background is reset on every bind because selected rows get a different color
			// below and views are recycled.
			convertView.setBackgroundColor(getResources().getColor(R.color.white));
			DownloadTaskManager.DownloadTask data = getItem(position);
			// Made visible again because the delete animation hides the SwipeLayout of a view that
			// may later be reused.
			myView.swipeLayout.setVisibility(View.VISIBLE);
			myView.data = data;
			myView.position = position;
			// Speed is the size change since this holder was last bound. With ticks about a second
			// apart, 1,000,000 then 1,250,000 shows the formatted 250,000 with /s. A negative
			// change leaves the previous text.
			myView.lastSize = myView.currentSize;
			myView.currentSize = data.downloadedSize;
			if(currentModel == 2){
				myView.checkBox.setVisibility(View.VISIBLE);
				myView.swipeLayout.setSwipeEnabled(false);
				
				// Unboxing needs an entry for every shown task, which getData adds as it builds
				// taskList.
				boolean value = selectedMap.get(""+data.contentId);
				if(value){
					myView.checkBox.setText(getResources().getString(R.string.icon_selected));
					myView.checkBox.setTextColor(getResources().getColor(R.color.selected));
					convertView.setBackgroundColor(getResources().getColor(R.color.lightpick));
				}
				else{
					myView.checkBox.setText(getResources().getString(R.string.icon_unselected));
					myView.checkBox.setTextColor(getResources().getColor(R.color.unselected));
				}
			}else{
				myView.checkBox.setVisibility(View.GONE);
				myView.swipeLayout.setSwipeEnabled(true);
			}
			
			if(textview_downloaded.isSelected()){
				myView.status.setVisibility(View.GONE);
				myView.progressBar.setVisibility(View.GONE);
				myView.speed.setVisibility(View.GONE);
				myView.size.setText(FormetSizeHelper.FormetFileSize(data.fileSize));
				myView.poster.setClickable(false);
			}else{
				myView.status.setVisibility(View.VISIBLE);
				myView.progressBar.setVisibility(View.VISIBLE);
				myView.speed.setVisibility(View.VISIBLE);
				myView.size.setText( FormetSizeHelper.FormetFileSize(data.downloadedSize)+"/"+
						FormetSizeHelper.FormetFileSize(data.fileSize));
				myView.poster.setClickable(true);
				if(( myView.currentSize- myView.lastSize)>=0)
					myView.speed.setText(FormetSizeHelper.FormetFileSize( myView.currentSize- myView.lastSize)+"/s");
			}
			
			loadDataForItem(data, myView);
			
			// New views are registered with the swipe item manager, and recycled ones have their
			// open or closed state updated for the new position.
			if (convertViewIsNull)
				mItemManger.initialize(convertView, position);
			else
				mItemManger.updateConvertView(convertView, position);
			
			return convertView;
		}
		
		/**
		 * Row view holder and the listener for the row's delete button. data and position are
		 * rewritten on each bind, so a click acts on the row as currently shown.
		 */
		class MyView implements View.OnClickListener{
			SwipeLayout swipeLayout;
			TextView checkBox;
			ImageView poster;
			TextView name;
			IconLinearLayout status;
			ProgressBar progressBar;
			TextView size;
			TextView speed;
			
			DownloadTaskManager.DownloadTask data;
			int position;
			long currentSize = 0,lastSize = 0; 
		
			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
				case R.id.listview_sure_delete:
					// Runs for 50 ms once the swipe is closed. The row is removed only when the
					// animation ends.
					final LayoutSizeAnimation anim = new LayoutSizeAnimation(swipeLayout,
							-1, 0);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Hides the row and calls resumeSize before removal. The task is then
							// removed from the adapter and deleted in the manager, and the list is
							// rebuilt at once so the tab counts update.
							swipeLayout.setVisibility(View.GONE);
							anim.resumeSize();
							mAdapter.remove(data);
							cancel(data);
							mHandler.removeMessages(0);
							mHandler.sendEmptyMessage(0);
						}
					});
					anim.setDuration(50);
					// Closes the row's swipe without animation before the size animation starts.
					closeItem(position,false);
					swipeLayout.startAnimation(anim);
					break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes taskList, which getData builds in the same order it hands to the
		// adapter.
		DownloadTaskManager.DownloadTask item = taskList.get(position);
		if(currentModel ==2){
			// Toggles one row. For example, with 2 selected, tapping a selected row gives 1 and
			// the label 删除(1).
			boolean value = selectedMap.get(""+item.contentId);
			if(value)
				selectedCount--;
			else
				selectedCount++;
			
			selectedMap.put(""+item.contentId, !value);
			
			mAdapter.notifyDataSetChanged();
			textview_delete.setText("删除("+selectedCount+")");
		}else{
			// In normal mode a tap first closes an open swipe row. Only when the open entry is -1
			// does a finished task open in VideoView_Local with its file path, JSON, type and id.
			// A null or empty list does nothing.
			List<Integer> openList = mAdapter.getOpenItems();//获取item
			if(openList != null && openList.size()>0){
				int openItem = openList.get(0).intValue();
				if(openItem != -1){
					mAdapter.closeItem(openList.get(0).intValue(),true);
				}else{
					if (item.status == 2) {
						Intent intent = new Intent(getActivity(),VideoView_Local.class);
						intent.putExtra("filePath", item.file);
						intent.putExtra("content", item.contentJson);
						intent.putExtra("type", item.type);
						intent.putExtra("video_id", ""+item.contentId);
						startActivity(intent);
					}
				}
			}
		}
	}
	
	View.OnClickListener popListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// When every row is selected, the whole list goes in one deleteTasks call. Otherwise
			// each selected task is deleted singly, and none are deleted when nothing is selected.
			if(selectedCount == taskList.size()){
				cancelAll();
			}else{
				for (DownloadTaskManager.DownloadTask task : taskList) {
					boolean value = selectedMap.get(""+task.contentId);
					if(value)
						cancel(task);
				}
			}
			
			// Leaving selection mode restarts the list loop, which rebuilds the rows and counts
			// after the deletions.
			showCancleEditModel();
		}
	};

}

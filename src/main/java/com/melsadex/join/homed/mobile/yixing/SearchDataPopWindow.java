/*
 * Shows a full-screen, bottom-animated popup that lists the episodes of one series in one of six
 * modes, chosen by an int type code. The first constructor serves the remote-control modes: each
 * row reports a video id to a RemoteClickListener and closes the popup. The second serves the
 * download and browse modes, with a rate picker, a download counter, and rows that either queue
 * downloads or open a player. Each constructor inflates a layout, then setAnim configures the
 * window and initUI or initRemoteUI binds the views. initUI ends in getSeriesInfo, which seeds
 * selectedMap before attaching a download adapter, and the rate listeners and row click handlers
 * share currentRate and selectedMap.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.widget.BucketListAdapter;

import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.yixing.account.RemoteResultFragment_2;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.utils.IconUtils;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.DownloadTaskManager.DownloadTask;
import com.melsadex.join.homed.offline.LocalDownloadManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchDataPopWindow extends PopupWindow{
	View mContentView;
	Activity mActivity;
	TextView icon_back;
	/**
	 * Source of every row: getVideo_list() must be non-null in every mode, because the setup code
	 * iterates or wraps it without a check.
	 */
	SeriesInfoListObject mSeriresInfoData;
	TextView more_count;
	RelativeLayout layout;
	/**
	 * Maps video_id to whether a download was started from this popup. The download adapters unbox
	 * the value on every bind, so each listed id must be present before those adapters bind rows.
	 */
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	private int selectCount = 0;
	/**
	 * Both constructors overwrite this default with the type code they are given, so 2 is never
	 * the value in use.
	 */
	int downloadType = 2;
	
	VarietyWatchAdapter mVarietyWatchAdapter;
	VarietyDemandAdapter mVarietyDemandAdapter;
	/**
	 * Parallel to RATE_STRING_SHOW: a rate code's index here picks its display label there, so the
	 * two lists must keep the same order and length.
	 */
	public static final List<String> RATE_STRING = Arrays.asList("normal","shd","hd","sd","ld");
	public static final List<String> RATE_STRING_SHOW = Arrays.asList("\u539f\u753b","\u8d85\u6e05","\u9ad8\u6e05","\u6807\u6e05","\u6d41\u7545");
	/**
	 * Rate codes offered for this series. Only the second constructor sets it, so it stays null in
	 * the remote modes.
	 */
	List<String> rateList;
	String currentRate;
	
	TextView rate_icon;
	TextView rate_text;
	View linear_rate;
	ListView mListView;
	
	/**
	 * Type codes: the second constructor handles 4, 5 and 8, and the first handles 6, 7 and 9.
	 */
	public static final int DOWNLOAD_TELEPLAY = 4;
	public static final int SHOW_MORE_VARIETY = 5;
	public static final int REMOTE_DEMAND = 6;
	public static final int REMOTE_MORE_VARIETY = 7;
	public static final int DOWNLOAD_VERITY = 8;
	public static final int REMOTE_DEMAND_VARIETY = 9;
	/**
	 * Set only by the first constructor. VarietyDemandAdapter, RemoteAdapter and
	 * RemoteVerityAdapter call it on a row tap, so those adapters need the first constructor.
	 */
	RemoteResultFragment_2.RemoteClickListener remoteClickListener;
	/**
	 * 遥控选集点播，远程更多剧集
	 * @param activity
	 * @param data
	 * @param type
	 */
	public SearchDataPopWindow(Activity activity,SeriesInfoListObject data,int type,RemoteResultFragment_2.RemoteClickListener listener) {
		// Remote modes: REMOTE_DEMAND and REMOTE_DEMAND_VARIETY go through initRemoteUI, while
		// REMOTE_MORE_VARIETY goes through initUI and so through getSeriesInfo. Any other type
		// skips all setup and leaves the window without content.
		mActivity = activity;
		mSeriresInfoData = data;
		remoteClickListener = listener;
		downloadType  = type;
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		if(type == REMOTE_DEMAND){
			mContentView = inflater.inflate(R.layout.popwindow_download_searchresult_portal, null);
			setAnim();
			initRemoteUI();
		}else if(type == REMOTE_MORE_VARIETY){
			mContentView = inflater.inflate(R.layout.popwindow_more_variety_portal, null);
			setAnim();
			initUI();
		}else if(type == REMOTE_DEMAND_VARIETY){
			mContentView = inflater.inflate(R.layout.popwindow_download_searchresult_portal, null);
			setAnim();
			initRemoteUI();
		}
	}
	/**
	 * Only set by the second constructor. VarietyWatchAdapter forwards it to the player, and it is
	 * null when the first constructor built the popup.
	 */
	String series_id;
	public SearchDataPopWindow(Activity activity,List<String> rate,String currentRate,
			int downloadType,SeriesInfoListObject mSeriresInfoData,String series_id) {
		mActivity = activity;
		this.rateList = rate;
		this.currentRate = currentRate;
		this.downloadType = downloadType ; 
		this.mSeriresInfoData = mSeriresInfoData;
		this.series_id = series_id;
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		// The type must be one of these three codes: with any other value mContentView stays null,
		// and setAnim and initUI still run on it.
		if(downloadType == DOWNLOAD_TELEPLAY){
			mContentView = inflater.inflate(R.layout.popwindow_download_searchresult_portal, null);
		}else if(downloadType == SearchDataPopWindow.SHOW_MORE_VARIETY){
			mContentView = inflater.inflate(R.layout.popwindow_more_variety_portal, null);
		}else if(downloadType == DOWNLOAD_VERITY){
			mContentView = inflater.inflate(R.layout.popwindow_download_searchresult_portal, null);
		}
		
		System.err.println("--------rate:" +currentRate + "   currate:" + this.currentRate);
		setAnim();
		initUI();
	}
	
	/**
	 * Window setup shared by both constructors; mContentView must already be inflated. A
	 * background drawable is set alongside outside-touchable, which is what lets outside taps and
	 * back presses dismiss a PopupWindow on older Android releases.
	 */
	private void setAnim(){
		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
	}
	
	/**
	 * Remote layout: the download bar and rate icon are hidden, and the header text is re-laid out
	 * to sit centered. That centering only takes effect because rate_text's parent in this layout
	 * is a RelativeLayout.
	 */
	private void initRemoteUI(){
		icon_back = (TextView)mContentView.findViewById(R.id.back);
		icon_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Icon.applyTypeface(icon_back);
		mListView = (ListView) mContentView.findViewById(R.id.listview);
		((LinearLayout)mContentView.findViewById(R.id.layout)).setVisibility(View.GONE);
		((TextView)mContentView.findViewById(R.id.rate_icon)).setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT
				);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rate_text = ((TextView)mContentView.findViewById(R.id.rate_text));
		List<SeriesInfoListObject.SeriesInfoListItem> mList = mSeriresInfoData.getVideo_list();
		// REMOTE_DEMAND shows a fixed prompt over a RemoteAdapter, and REMOTE_DEMAND_VARIETY
		// titles the list with the series name over a RemoteVerityAdapter.
		if(downloadType != REMOTE_DEMAND_VARIETY){
			rate_text.setText("\u9009\u62e9\u8981\u64ad\u653e\u7684\u5267\u96c6");
			mListView.setAdapter(new RemoteAdapter(mActivity,0,mList));
		}else{
			rate_text.setText(mSeriresInfoData.getSeries_name());
			mListView.setAdapter(new RemoteVerityAdapter(mActivity,0,mList));
		}
		rate_text.setLayoutParams(params);
	}
	private void initUI(){
		icon_back = (TextView)mContentView.findViewById(R.id.back);
		icon_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Icon.applyTypeface(icon_back);
		
		mListView = (ListView) mContentView.findViewById(R.id.listview);
		
		// Download modes wire the rate picker and the download counter. SHOW_MORE_VARIETY only
		// retitles the list, and REMOTE_MORE_VARIETY binds nothing beyond the back button and the
		// list.
		if(downloadType == DOWNLOAD_TELEPLAY || downloadType == DOWNLOAD_VERITY || downloadType == DOWNLOAD_VERITY){
			Icon.applyTypeface((TextView)mContentView.findViewById(R.id.more));
			
			rate_icon = (TextView)mContentView.findViewById(R.id.rate_icon);
			rate_text = ((TextView)mContentView.findViewById(R.id.rate_text));
			Icon.applyTypeface(rate_icon);
			
			more_count = (TextView)mContentView.findViewById(R.id.more_count);
			// Seeds the counter from the task manager; later taps raise it by parsing this text
			// rather than recounting.
			updateDownloadCountButton();
			linear_rate = mContentView.findViewById(R.id.linear_rate);
			TextView shd = ((TextView)mContentView.findViewById(R.id.shd));
			TextView hd = ((TextView)mContentView.findViewById(R.id.hd));
			TextView sd = ((TextView)mContentView.findViewById(R.id.sd));
			TextView ld = ((TextView)mContentView.findViewById(R.id.ld));
			shd.setOnClickListener(rateSelectListenner);
			hd.setOnClickListener(rateSelectListenner);
			sd.setOnClickListener(rateSelectListenner);
			ld.setOnClickListener(rateSelectListenner);
			// Each rate chip becomes visible only when its code is offered; with rateList null,
			// chips keep their layout visibility. The chips' tags are read by rateSelectListenner
			// as rate codes.
			if(rateList != null){
				
				if(rateList.contains("shd")){
					shd.setVisibility(View.VISIBLE);
				}
				
				if(rateList.contains("hd")){
					hd.setVisibility(View.VISIBLE);
				}
				
				if(rateList.contains("sd")){
					sd.setVisibility(View.VISIBLE);
				}
				
				if(rateList.contains("ld")){
					ld.setVisibility(View.VISIBLE);
				}
			}
			// The picker toggle is kept only when there is a choice to make: ["hd","sd"] keeps
			// rate_icon wired to show or hide linear_rate, while ["hd"] or null hides it.
			if(rateList != null && rateList.size() > 1){
				rate_icon.setOnClickListener(rateListenner);
			}else{
				rate_icon.setVisibility(View.GONE);
			}
			// currentRate must be one of RATE_STRING, otherwise indexOf returns -1 and get(-1)
			// throws. getSeriesInfo later replaces this prefixed text with the bare label.
			rate_text.setText("\u5f53\u524d\u6e05\u6670\u5ea6\uff1a"+RATE_STRING_SHOW.get(RATE_STRING.indexOf(currentRate)));
			((TextView)mContentView.findViewById(R.id.more_text)).setOnClickListener(listenner);
			// The counter, its label and the bar all open the same screen through listenner.
			more_count.setOnClickListener(listenner);
			mContentView.findViewById(R.id.layout).setOnClickListener(listenner);
		}else if(downloadType == SHOW_MORE_VARIETY){
			((TextView)mContentView.findViewById(R.id.pop_title)).setText("\u5168\u90e8\u9009\u96c6");
		}
		getSeriesInfo();
	}
	/**
	 * Attaches the adapter for the type. For the two download modes, every video id is first put
	 * into selectedMap as false, so the adapters' unboxing of the map never meets a missing key.
	 */
	private void getSeriesInfo(){
		List<SeriesInfoListObject.SeriesInfoListItem> mList = mSeriresInfoData.getVideo_list();
		if(downloadType == DOWNLOAD_TELEPLAY){
			//电视剧下载
			for(SeriesInfoListObject.SeriesInfoListItem item:mList){
				selectedMap.put(item.getVideo_id(), false);
			}
			selectCount = 0;
			// Replaces the prefixed text set in initUI with the bare label, e.g. "hd" gives
			// RATE_STRING_SHOW index 2.
			rate_text.setText(RATE_STRING_SHOW.get(RATE_STRING.indexOf(currentRate)));
			rate_text.setVisibility(View.VISIBLE);
			rate_icon.setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.select_text).setVisibility(View.GONE);
			mListView.setAdapter(new DownloadTelePlayAdapter(mActivity,mSeriresInfoData.getVideo_list()));
		}else if(downloadType == SHOW_MORE_VARIETY){
			//众多综艺节目列表
			mListView.setAdapter(mVarietyWatchAdapter = new VarietyWatchAdapter(mActivity,mList));
		}else if(downloadType == REMOTE_MORE_VARIETY){
			//查看更多 - 需求
			System.err.println("------------video_list.size:" +mSeriresInfoData.getVideo_list().size());
			mListView.setAdapter(mVarietyDemandAdapter = new VarietyDemandAdapter(mActivity,mSeriresInfoData.getVideo_list()));
		}else if(downloadType == DOWNLOAD_VERITY){
			//查看综艺下载
			for(SeriesInfoListObject.SeriesInfoListItem item:mList){
				selectedMap.put(item.getVideo_id(), false);
			}
			selectCount = 0;
			rate_text.setText(RATE_STRING_SHOW.get(RATE_STRING.indexOf(currentRate)));
			rate_text.setVisibility(View.VISIBLE);
			rate_icon.setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.select_text).setVisibility(View.GONE);
			mListView.setAdapter(new DownloadVerifyAdapter(mActivity,mSeriresInfoData.getVideo_list()));
		}
	}
	
	/**
	 * Flies a 180x180 copy of the tapped episode label from the tapped row to the download counter
	 * while fading and shrinking it, then removes it. Coordinates are taken in window space and
	 * made relative to R.id.parent so they can be used as translations inside it.
	 */
	private void addToCount(View view,SeriesInfoListObject.SeriesInfoListItem currentElement){
		layout = ((RelativeLayout)mContentView.findViewById(R.id.parent));
		int[]parentLoc = new int[2];
		layout.getLocationInWindow(parentLoc);
		int[]startLoc = new int[2];
		view.getLocationInWindow(startLoc);
		int[]endLoc = new int[2];
		more_count.getLocationInWindow(endLoc);

		// Start is the tapped view's center. For example, a view at window (100,400), 180 wide and
		// 60 high, inside a parent at (0,50) gives startX 190 and startY 380.
		float startX = startLoc[0]-parentLoc[0] + view.getWidth()/2;
		float startY = startLoc[1] - parentLoc[1] +view.getHeight()/2  ;
		// Target is a third of the way across the counter, at its top edge, in the same
		// parent-relative space.
		float toX = endLoc[0] - parentLoc[0] + more_count.getWidth()/3;
		float toY = endLoc[1] - parentLoc[1]  ;
		// The label is added with no position rules, so it sits at the parent's origin and
		// translation alone places it. Its top-left corner, not its center, follows the path.
		final TextView text = new TextView(mActivity);
		text.setText(currentElement.getSeries_idx());
		GradientDrawable normor = getDrawable(0, Color.WHITE, 3, mActivity.getResources().getColor(R.color.app_line_color)); 
		text.setBackground(normor);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(16);
		text.setPadding(20, 20, 20, 20);
		text.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(180,180);
		layout.addView(text,params );
        
        Path path = new Path();
        path.moveTo(startX,startY);
        // The control point equals the start point, so the curve runs straight from start to
        // target, and PathMeasure gives its length.
        path.quadTo(startX, startY, toX, toY);
        final PathMeasure mPathMeasure = new PathMeasure(path,false);
       
        // Animates distance along the path at constant speed over 500 ms; each frame converts that
        // distance to an (x, y) point.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
             @Override
             public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    // Writes into the shared mCurrentPosition buffer, which is read back on the
                    // very next lines of the same callback.
                    mPathMeasure.getPosTan(value, mCurrentPosition, null);
                    text.setTranslationX(mCurrentPosition[0]);
                    text.setTranslationY(mCurrentPosition[1]);
                           }
        });

                valueAnimator.start();
                // The fade lasts 600 ms while the move lasts 500 ms, so the label is removed when
                // the move ends, before the fade reaches zero.
                rotateyAnimRun(text);

                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    	// Detaches the temporary label so repeated taps do not pile views up in
                    	// the parent.
                    	layout.removeView(text);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
	}
	/**透明度动画*/
    public void rotateyAnimRun(final View view) {
        // The animated value runs from 1 to 0 over 600 ms. The update listener applies it to alpha
        // and both scale axes together, so the view fades and shrinks in step.
        ObjectAnimator anim  = ObjectAnimator.ofFloat(view, "lucw", 1.0f, 0.0f).setDuration(600);
        anim.start();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float cVal = 0.0f;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cVal = (Float) animation.getAnimatedValue();
                view.setAlpha(cVal);
                view.setScaleX(cVal);
                view.setScaleY(cVal);

            }
        });
    }
    
	/**
	 * Builds a rectangle with the given corner radius, fill and stroke; addToCount asks for square
	 * corners, white fill and a 3 px line-colored border.
	 */
	private GradientDrawable getDrawable(
			int radius ,
			int fillColor , 
			int width , 
			int strokeColor){ 
		
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(radius);
		gradientDrawable.setColor(fillColor);
		gradientDrawable.setStroke(width, strokeColor);
		return gradientDrawable;
	}
	
	/**
	 * Counts every non-null task whose status is not 2. For example, tasks with statuses 2, 0 and
	 * 1 give "2".
	 */
	private void updateDownloadCountButton() {
		int count = 0;
		for (DownloadTask task : DownloadTaskManager.getInstance().getAllTasks()) {
			if (task != null && task.status != 2) {
				count++;
			}
		}
		more_count.setText(count + "");
	}
	
	//电视剧下载适配器
	class DownloadTelePlayAdapter extends BucketListAdapter<SeriesInfoListObject.SeriesInfoListItem>{
		/**
		 * Episode grid for series downloads. A row is tappable only when no download task exists
		 * for its video id.
		 */
		public DownloadTelePlayAdapter(Activity ctx, List<SeriesInfoListObject.SeriesInfoListItem> items) {
			super(ctx,5);
			setItems(items);
		}
		
		public void setList(List<SeriesInfoListObject.SeriesInfoListItem> items){
			setItems(items);
			notifyDataSetChanged();
		}
		@Override
		protected View getBucketElement(View convertView, int position, final SeriesInfoListObject.SeriesInfoListItem currentElement,
				ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_lookback_download_new,parent,false);
			}
			// Recycled rows may have been made clickable for another episode, so clickability is
			// reset here and re-enabled only in the no-task branch.
			convertView.setClickable(false);
			final TextView epizode = (TextView)convertView.findViewById(R.id.epizode);
			TextView icon = (TextView)convertView.findViewById(R.id.icon);
			Icon.applyTypeface(icon);
			epizode.setText(currentElement.getSeries_idx());
			// The video id must parse as a long, otherwise Long.parseLong throws while binding.
			final DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(currentElement.getVideo_id()));
			if(task == null){//无这集剧集数据
				convertView.setClickable(true);
				icon.setVisibility(View.GONE);
			}else if(task.status == 2){//集经下载完成
				icon.setVisibility(View.VISIBLE);
				icon.setText(mActivity.getResources().getString(R.string.icon_download));
				icon.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
			}else{
				icon.setVisibility(View.VISIBLE);
				icon.setText(mActivity.getResources().getString(R.string.icon_download));
				icon.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
			}
			// Unboxing the map value requires getSeriesInfo to have seeded this id; a download
			// started here shows the icon even before the task manager reports a task.
			final boolean isSelected = selectedMap.get(currentElement.getVideo_id());
			if(isSelected) {
				icon.setVisibility(View.VISIBLE);
				icon.setText(mActivity.getResources().getString(R.string.icon_download));
				icon.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
			}
			final View view = convertView;
			// The task captured at bind time decides the tap, so a row whose task appeared since
			// it was bound still queues again until the list is rebound.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(task == null){
						// The map guard stops a second tap on the same row from queuing another
						// download.
						if(!selectedMap.get(currentElement.getVideo_id())){
							// Type 3 routes to downloadSeries; the codes this popup is built with
							// (4 and 8) route to downloadMovie. Both use the rate chosen at the
							// time of the tap.
							if(downloadType == 3){
								LocalDownloadManager.getInstance().downloadSeries(currentElement.getVideo_id(), currentRate);
							}else{
								LocalDownloadManager.getInstance().downloadMovie(currentElement.getVideo_id(), currentRate);
							}
							addToCount(view,currentElement);
							// Bumps the counter by parsing its current text, e.g. "2" becomes "3",
							// instead of recounting tasks.
							int downloadingCount = Integer.parseInt(more_count.getText().toString());
							downloadingCount = downloadingCount + 1;
							more_count.setText(""+downloadingCount);
							// Marks the row as started and rebinds so the download icon appears on
							// it.
							selectedMap.put(currentElement.getVideo_id(), !isSelected);
							notifyDataSetChanged();
						}
					}
				}
			});
			return convertView;
		}
	}
	
	
	//综艺下载适配器
	class DownloadVerifyAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem>{
		/**
		 * Variety download list: same tap rules as DownloadTelePlayAdapter, but one row per video,
		 * labeled with the name and episode index.
		 */
		public DownloadVerifyAdapter(Context context, List<SeriesInfoListObject.SeriesInfoListItem> list) {
			super(context, 0,list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_download_verity, parent,false);
			}
			final SeriesInfoListObject.SeriesInfoListItem item = getItem(position);
			TextView name = (TextView)convertView.findViewById(R.id.name);
			name.setText(item.getVideo_name() + "  "+ item.getSeries_idx());
			final TextView icon = (TextView)convertView.findViewById(R.id.icon);
			Icon.applyTypeface(icon);
			final DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(item.getVideo_id()));
			if(task == null){//无这集剧集数据
				convertView.setClickable(true);
				// INVISIBLE keeps the icon's space, so the names stay aligned across rows.
				icon.setVisibility(View.INVISIBLE);
			}else if(task.status == 2){//集经下载完成
				icon.setVisibility(View.VISIBLE);
				icon.setText(mActivity.getResources().getString(R.string.icon_download));
				icon.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
			}else{
				icon.setVisibility(View.VISIBLE);
				icon.setText(mActivity.getResources().getString(R.string.icon_download));
				icon.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
			}
			final boolean isSelected = selectedMap.get(item.getVideo_id());
			if(isSelected) {
				icon.setVisibility(View.VISIBLE);
				icon.setText(mActivity.getResources().getString(R.string.icon_download));
				icon.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
			}
			final View view = convertView;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(task == null){
						if(!selectedMap.get(item.getVideo_id())){
							if(downloadType == 3){
								LocalDownloadManager.getInstance().downloadSeries(item.getVideo_id(), currentRate);
							}else{
								LocalDownloadManager.getInstance().downloadMovie(item.getVideo_id(), currentRate);
							}
							addToCount(view,item);
							int downloadingCount = Integer.parseInt(more_count.getText().toString());
							downloadingCount = downloadingCount + 1;
							more_count.setText(""+downloadingCount);
							selectedMap.put(item.getVideo_id(), !isSelected);
							notifyDataSetChanged();
						}
					}
				}
			});
			return convertView;
		}
		
	}
	//综艺观看适配器
	class VarietyWatchAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem>{
		public VarietyWatchAdapter(Context context,List<SeriesInfoListObject.SeriesInfoListItem>  list) {
			super(context, 0,list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: child views are looked up once per inflated row and kept in its tag.
			MyHolder holder = null;
			final SeriesInfoListObject.SeriesInfoListItem item = getItem(position);
			if(convertView == null){
				holder = new MyHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_variety_more, parent,false);
				holder.img = (ImageView)convertView.findViewById(R.id.poster);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.source = (TextView)convertView.findViewById(R.id.source_left);
				convertView.setTag(holder);
			}else{
				holder = (MyHolder) convertView.getTag();
			}
			// The shared row layout's extra fields are hidden on every bind, including on recycled
			// rows.
			convertView.findViewById(R.id.source_right).setVisibility(View.GONE);
			convertView.findViewById(R.id.top_space).setVisibility(View.GONE);
			convertView.findViewById(R.id.desc).setVisibility(View.GONE);
			// A poster is loaded only when the poster list exists and returns a non-empty URL for
			// this video.
			if(mSeriresInfoData.getVideo_poster_list() != null &&
					!TextUtils.isEmpty(mSeriresInfoData.getVideo_poster_list().getPostUrl(item.getVideo_id()))){
				SharedImageFetcher.getSharedFetcher(mActivity).loadImage(mSeriresInfoData.getVideo_poster_list().getPostUrl(item.getVideo_id()), holder.img);
			}
			holder.name.setText(item.getVideo_name());
			holder.source.setText(IconUtils.getInstance().getIcon(mSeriresInfoData.getProviderid()));
			Icon.applyTypeface(holder.source);;
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the player for this video within the series, passing series_id from
					// the second constructor, and closes the popup.
					Intent i = new Intent(mActivity,VideoView_Movie.class);
					i.putExtra("type", 98);
					i.putExtra("vodid",item.getVideo_id() );
					i.putExtra("series_id", series_id);
					// Every row is a video of the series (type 2), so action_param is always added.
					//特殊
					i.putExtra("action_param", 14);
					mActivity.startActivity(i);
					dismiss();
				}
			});
			return convertView;
		}
		
		/**
		 * Holds the three row views that change between rows.
		 */
		class MyHolder{
			ImageView img;
			TextView name;
			TextView source;
		}
	}
	
	class VarietyDemandAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem>{
		public VarietyDemandAdapter(Context context, List<SeriesInfoListObject.SeriesInfoListItem> list) {
			super(context, 0,list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder = null;
			final SeriesInfoListObject.SeriesInfoListItem item = getItem(position);
			if(convertView == null){
				holder = new MyHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_variety_more, parent,false);
				holder.img = (ImageView)convertView.findViewById(R.id.poster);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.source = (TextView)convertView.findViewById(R.id.source_left);
				convertView.setTag(holder);
			}else{
				holder = (MyHolder) convertView.getTag();
			}
			convertView.findViewById(R.id.source_right).setVisibility(View.GONE);
			convertView.findViewById(R.id.top_space).setVisibility(View.GONE);
			convertView.findViewById(R.id.desc).setVisibility(View.GONE);

			// Same row layout as VarietyWatchAdapter, but the poster is forced to 130x75 dp; this
			// works because the poster's parent is a RelativeLayout.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int)MobileConfig.dp2px(130),(int)MobileConfig.dp2px(75));
			holder.img.setLayoutParams(params);
			
			if(mSeriresInfoData.getVideo_poster_list() != null &&
					!TextUtils.isEmpty(mSeriresInfoData.getVideo_poster_list().getPostUrl(item.getVideo_id()))){
				SharedImageFetcher.getSharedFetcher(mActivity).loadImage(mSeriresInfoData.getVideo_poster_list().getPostUrl(item.getVideo_id()), holder.img);
			}
			holder.name.setText(item.getVideo_name());
			holder.source.setText(IconUtils.getInstance().getIcon(mSeriresInfoData.getProviderid()));
			Icon.applyTypeface(holder.source);;
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hands the video id to the remote listener instead of opening a player;
					// remoteClickListener must be non-null.
					remoteClickListener.onRemoteClick(item.getVideo_id());
					dismiss();
				}
			});
			return convertView;
		}
		
		class MyHolder{
			ImageView img;
			TextView name;
			TextView source;
		}
	}
	
	//遥控器需求adapter
	private class RemoteAdapter extends BucketListAdapter<SeriesInfoListObject.SeriesInfoListItem> implements View.OnClickListener{
		/**
		 * Episode grid for remote play; no download state is shown.
		 */
		public RemoteAdapter(Activity context, int resource, List<SeriesInfoListObject.SeriesInfoListItem> mList) {
			super(context,5);
			setItems(mList);
		}
		public void setList(List<SeriesInfoListObject.SeriesInfoListItem>items){
			setItems(items);
			notifyDataSetChanged();
		}
		@Override
		protected View getBucketElement(View convertView, int position, final SeriesInfoListObject.SeriesInfoListItem currentElement,
				ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_lookback_download_new,parent,false);
			}
			final TextView epizode = (TextView)convertView.findViewById(R.id.epizode);
			TextView icon = (TextView)convertView.findViewById(R.id.icon);
			icon.setVisibility(View.GONE);
			epizode.setText(currentElement.getSeries_idx());
			// One shared listener per adapter: the video id lives in the row's tag, so onClick
			// reads it back from the tapped view.
			convertView.setOnClickListener(this);
			convertView.setTag(currentElement.getVideo_id());
			return convertView;
		}
		@Override
		public void onClick(View v) {
			// Rows without a tag are ignored; otherwise the id goes to the remote listener and the
			// popup closes.
			String video_id = (String) v.getTag();
			if(video_id!=null){
				remoteClickListener.onRemoteClick(video_id);
				dismiss();
			}
		}
	}
	
	//综艺查看更多适配器
	class RemoteVerityAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem> implements View.OnClickListener{

		public RemoteVerityAdapter(Activity context, int resource, List<SeriesInfoListObject.SeriesInfoListItem> mList) {
			super(context, 0,mList);
		}
		
		/**
		 * Appends to the current items, whereas RemoteAdapter.setList replaces them.
		 */
		public void setList(List<SeriesInfoListObject.SeriesInfoListItem>items){
			addAll(items);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_download_verity, parent,false);
			}
			
			SeriesInfoListObject.SeriesInfoListItem item = getItem(position);
			TextView name = (TextView)convertView.findViewById(R.id.name);
			name.setText(item.getVideo_name() + "  "+ item.getSeries_idx());
			TextView icon = (TextView)convertView.findViewById(R.id.icon);
			icon.setVisibility(View.GONE);
			convertView.setTag(item.getVideo_id());
			convertView.setOnClickListener(this);
			
			
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Same tag-based dispatch as RemoteAdapter.onClick.
			if(v.getTag()!=null){
				String video_id = (String) v.getTag();
				remoteClickListener.onRemoteClick(video_id);
				dismiss();
			}
		}
	}
	
	/**
	 * Scratch buffer for PathMeasure.getPosTan, reused by every flying label's update callback.
	 */
	final float[]mCurrentPosition = new float[2];
	View.OnClickListener rateListenner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Toggles the rate chip row; this listener is attached only when more than one rate is
			// offered.
			if(linear_rate.getVisibility() == View.VISIBLE){
				linear_rate.setVisibility(View.GONE);
			}else{
				linear_rate.setVisibility(View.VISIBLE);
			}
		}
	};
	
	View.OnClickListener listenner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens MyHomeActivity with type 103 from the counter, its label or the download bar.
			Intent intent = new Intent(mActivity,MyHomeActivity.class);
			intent.putExtra("type", 103);
			mActivity.startActivity(intent);
		}
	};
	
	View.OnClickListener rateSelectListenner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The chip's tag must be a rate code from RATE_STRING. Choosing the current rate does
			// nothing, and the chip row stays open either way.
			if(currentRate.equals(v.getTag().toString()))return;
			currentRate = v.getTag().toString();
			// For example, a chip tagged "sd" sets currentRate to "sd" and shows label index 3.
			// Later download taps use the new rate, and rows already started keep theirs.
			rate_text.setText(RATE_STRING_SHOW.get(RATE_STRING.indexOf(currentRate)));
		}
	};
}

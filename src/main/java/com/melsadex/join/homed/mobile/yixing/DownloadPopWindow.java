/*
 * Shows a full-screen popup for picking episodes or a quality and starting downloads through
 * PlayUrlLoader. The constructor stores its arguments and inflates the layout, then initUI wires
 * the quality panel and the count badge, and getSeriesInfo seeds selectedMap and picks one of
 * three adapters by type. In the episode adapters, tapping a row that has no download task and is
 * not yet selected starts a download at currentRate, animates a copy of the row toward the badge,
 * adds one to the badge and marks the row selected. The quality adapter downloads the first video
 * at the tapped quality and then closes the popup. currentRate, selectedMap and the badge text are
 * shared by all of these paths.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import android.widget.ArrayAdapter;
import cn.melsadex.android.widget.BucketListAdapter;

import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.widget.autoscale.AutofitTextView;
import com.melsadex.join.homed.download.PlayUrlLoader;
import com.melsadex.join.homed.download.VideoDownloadManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadPopWindow extends PopupWindow {
	
	/**
	 * RATE_STRING and RATE_STRING_SHOW are parallel lists: index i of one matches index i of the
	 * other, so "hd" at index 2 maps to the label at index 2. A value missing from the list gives
	 * indexOf -1, and get(-1) throws IndexOutOfBoundsException.
	 */
	public static final List<String> RATE_STRING = Arrays.asList("normal", "shd", "hd", "sd", "ld");
	public static final List<String> RATE_STRING_SHOW = Arrays.asList("原画", "超清", "高清", "标清", "流畅");
	/**
	 * These are compared against type in getSeriesInfo; the click handlers compare downloadType
	 * with the literal 3, which is the value of DOWNLOAD_TELEPLAY.
	 */
	public static final int DOWNLOAD_MOVIE = 1;
	public static final int DOWNLOAD_VARIETY = 2;
	public static final int DOWNLOAD_TELEPLAY = 3;
	
	View mContentView;
	Activity mActivity;
	
	RelativeLayout layout;
	MovieShowAdapter movieAdapter;
	TVShowAdapter tvShowAdapter;
	MovieDownAdapter adapter;
	
	ListView mListView;
	TextView more_count, rate_icon, rate_text;
	View linear_rate;
	
	/**
	 * initUI checks this list for codes such as "shd", while MovieDownAdapter shows its entries
	 * and looks them up in RATE_STRING_SHOW as labels.
	 */
	List<String> rateList;
	/**
	 * A value of 3 makes the handlers call startEventDownload; any other value calls
	 * startVideoDownload. The constructor overwrites this default.
	 */
	int downloadType = DOWNLOAD_VARIETY;
	
	/**
	 * Maps each video id to whether it was tapped in this popup. It stops a second tap from
	 * starting another download before the manager reports a task for that id.
	 */
	private Map<String,Boolean> selectedMap = new HashMap<String, Boolean>();  
    private int selectCount=0;//选中数量  
	
	/**
	 * Shows or hides the quality panel. It is attached only when rateList has more than one entry.
	 */
	OnClickListener rateListenner = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(linear_rate.getVisibility() == View.VISIBLE) {
				linear_rate.setVisibility(View.GONE);
			} else {
				linear_rate.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Opens MyHomeActivity with extra "type" 103. It is attached to the more text, the count badge
	 * and the layout view.
	 */
	OnClickListener listenner = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity, MyHomeActivity.class);
			intent.putExtra("type", 103);
			mActivity.startActivity(intent);
		}
	};
	
	/**
	 * A code from RATE_STRING that is passed to every download start. rateSelectListenner and
	 * MovieDownAdapter clicks change it.
	 */
	String currentRate;
	int type;
	
	/**
	 * The fields must be assigned before initUI runs, because initUI and the adapters read
	 * rateList, currentRate, type and mSeriresInfoData. The background drawable goes with
	 * setOutsideTouchable so that touches outside the content can close the popup.
	 */
	public DownloadPopWindow(Activity activity, List<String> rate, String currentRate, int type, int downloadType, SeriesInfoListObject mSeriresInfoData) {
		super();
		mActivity = activity;
		rateList = rate;
		this.currentRate = currentRate;
		this.type = type;
		this.downloadType = downloadType;
		this.mSeriresInfoData = mSeriresInfoData;
		
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = inflater.inflate(R.layout.popwindow_download_portal, null);
		
		setContentView(mContentView);		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		
		initUI();
	}
	
	SeriesInfoListObject mSeriresInfoData;
	/**
	 * Order matters: more_count must be found before updateDownloadCountButton, and mListView and
	 * the rate views before getSeriesInfo runs.
	 */
	private void initUI() {
		Icon.applyTypeface((TextView) mContentView.findViewById(R.id.back));
		Icon.applyTypeface((TextView) mContentView.findViewById(R.id.more));

		rate_icon = (TextView) mContentView.findViewById(R.id.rate_icon);
		rate_text = (TextView) mContentView.findViewById(R.id.rate_text);
		Icon.applyTypeface(rate_icon);
		more_count = (TextView) mContentView.findViewById(R.id.more_count);
		updateDownloadCountButton();
		mListView = (ListView) mContentView.findViewById(R.id.listview);
		linear_rate = mContentView.findViewById(R.id.linear_rate);
		
		final TextView shd,hd,sd,ld;
		shd = (TextView) mContentView.findViewById(R.id.shd);
		hd = (TextView) mContentView.findViewById(R.id.hd);
		sd = (TextView) mContentView.findViewById(R.id.sd);
		ld = (TextView) mContentView.findViewById(R.id.ld);
		
		shd.setOnClickListener(rateSelectListenner);
		hd.setOnClickListener(rateSelectListenner);
		sd.setOnClickListener(rateSelectListenner);
		ld.setOnClickListener(rateSelectListenner);
		
		// A button not named in rateList keeps its inflated visibility; a null rateList leaves all
		// four buttons as inflated.
		if(rateList != null) {
			if(rateList.contains("shd")) {
				shd.setVisibility(View.VISIBLE);
			}
			if(rateList.contains("hd")) {
				hd.setVisibility(View.VISIBLE);
			}
			if(rateList.contains("sd")) {
				sd.setVisibility(View.VISIBLE);
			}
			if(rateList.contains("ld")) {
				ld.setVisibility(View.VISIBLE);
			}
		}
		
		// With zero or one rate there is nothing to switch to, so the toggle icon is hidden.
		if(rateList != null && rateList.size() > 1) {
			rate_icon.setOnClickListener(rateListenner);
		} else {
			rate_icon.setVisibility(View.GONE);
		}
		
		// currentRate must be in RATE_STRING: "sd" gives index 3, which gives the label at index
		// 3.
		rate_text.setText("当前清晰度：" + RATE_STRING_SHOW.get(RATE_STRING.indexOf(currentRate)));
		
		((TextView) mContentView.findViewById(R.id.more_text)).setOnClickListener(listenner);
		more_count.setOnClickListener(listenner);
		mContentView.findViewById(R.id.layout).setOnClickListener(listenner);
		
		((TextView) mContentView.findViewById(R.id.back)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		getSeriesInfo();
	}
	
	/**
	 * Every video id is reset to unselected first. TELEPLAY uses TVShowAdapter with no dividers
	 * and VARIETY uses MovieShowAdapter. Any other value, DOWNLOAD_MOVIE included, hides the
	 * quality controls and lists rateList through MovieDownAdapter.
	 */
	private void getSeriesInfo() {
		// getVideo_list must return a non-null list for the loop and the adapters.
		List<SeriesInfoListItem> mList = mSeriresInfoData.getVideo_list();
		for(SeriesInfoListItem item : mList) {
			selectedMap.put(item.getVideo_id(), false);  
		}
		selectCount=0; 
		if(type == DOWNLOAD_TELEPLAY) {
			mListView.setDividerHeight(0);
			mListView.setAdapter(tvShowAdapter = new TVShowAdapter(mActivity, mSeriresInfoData.getVideo_list()));
		} else if(type == DOWNLOAD_VARIETY) {
			mListView.setAdapter(movieAdapter = new MovieShowAdapter(mActivity, mSeriresInfoData.getVideo_list()));
		} else {
			rate_icon.setVisibility(View.GONE);
			rate_text.setVisibility(View.GONE);
			mContentView.findViewById(R.id.layout).setVisibility(View.GONE);
			mContentView.findViewById(R.id.select_text).setVisibility(View.VISIBLE);
			mListView.setAdapter(adapter = new MovieDownAdapter(mActivity, rateList));
		}
	}
	
	/**
	 * Each quality button's tag holds a rate code, and a non-null tag is required. Tapping the
	 * code already in use changes nothing; otherwise downloads started later use the new code.
	 */
	OnClickListener rateSelectListenner = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!currentRate.equals(v.getTag().toString())) {
				currentRate = v.getTag().toString();
				rate_text.setText(RATE_STRING_SHOW.get(RATE_STRING.indexOf(currentRate)));
			}
		}
	};
	
	/**
	 * Counts the manager's non-null tasks whose status is not 2, the status MovieDownAdapter
	 * reports with its already-cached toast.
	 */
	private void updateDownloadCountButton() {
		int count = 0;
		for(DownloadTask task : VideoDownloadManager.getInstance().getAllTasks()) {
			if(task != null && task.status != 2) {
				count ++;
			}
		}
		more_count.setText(""+count);
	}
	
	/**
	 * Coordinates are made relative to the parent layout by subtracting its window position. With
	 * the view at window (300,800), 180 px square, and the parent at (0,100): startX = 300+90 =
	 * 390 and startY = 800-100+90 = 790.
	 */
	private void addToCount(View view, final SeriesInfoListObject.SeriesInfoListItem currentElement) {
		layout = (RelativeLayout) mContentView.findViewById(R.id.parent);
		
		int[] parentLoc = new int[2];
		layout.getLocationInWindow(parentLoc);
		int[] startLoc = new int[2];
		view.getLocationInWindow(startLoc);
		int[] endLoc = new int[2];
		more_count.getLocationInWindow(endLoc);
		
		float startX = startLoc[0] - parentLoc[0] + view.getWidth() / 2;
		float startY = startLoc[1] - parentLoc[1] + view.getHeight() / 2;
		// The target is a third of the way across the badge, at its top edge.
		float toX = endLoc[0] - parentLoc[0] +more_count.getWidth() / 3;
		float toY = endLoc[1] - parentLoc[1];
		
		final TextView text = new TextView(mActivity);
		text.setText(currentElement.getSeries_idx());
		GradientDrawable normor = getDrawable(0, Color.WHITE, 3, mActivity.getResources().getColor(R.color.app_line_color));		
		text.setBackground(normor);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(16);
		text.setPadding(20, 20, 20, 20);
		text.setTextColor(Color.BLACK);
		
		// A fixed 180 by 180 px square. Added with default RelativeLayout rules, it sits at the
		// parent's top-left, so its translation equals its position on the path.
		LayoutParams params = new LayoutParams(180, 180);
		
		layout.addView(text, params);
		
		Path path = new Path();
		path.moveTo(startX, startY);
		// With the control point equal to the start, the quadratic is a straight segment, so the
		// measured length is the plain distance between the two points.
		path.quadTo(startX, startY, toX, toY);
		final PathMeasure mPathMeasure = new PathMeasure(path, false);
        // Arc length runs linearly from 0 to the full length over 500 ms. Each frame getPosTan
        // turns the length into a point, which becomes the text's translation.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mPathMeasure.getPosTan(value, mCurrentPosition, null);//mCurrentPosition此时就是当前的位置  
                text.setTranslationX(mCurrentPosition[0]);  
                text.setTranslationY(mCurrentPosition[1]);  
            }
        });
        valueAnimator.start();
        // The fade and shrink run at the same time over 600 ms, so the text is removed when the
        // 500 ms move ends, before the fade finishes.
        rotateyAnimRun(text);
        // The listener is added after start() but still receives the end callback. Removing the
        // text there keeps each tap from leaving a view behind in the layout.
        valueAnimator.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				layout.removeView(text);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
	}
	
	/**
	 * A full-width row with the index and name. The path's start and end share startX =
	 * view.getLeft(), so the copy moves only vertically, from the row's middle to the badge's top.
	 */
	private void addToCount2(View view, final SeriesInfoListObject.SeriesInfoListItem currentElement) {
		layout = (RelativeLayout) mContentView.findViewById(R.id.parent);
		
		int[] parentLoc = new int[2];
		layout.getLocationInWindow(parentLoc);
		int[] startLoc = new int[2];
		view.getLocationInWindow(startLoc);
		int[] endLoc = new int[2];
		more_count.getLocationInWindow(endLoc);
		
		float startX = view.getLeft();
		float startY = startLoc[1] - parentLoc[1] + view.getHeight() / 2;
		float toX = endLoc[0] - parentLoc[0] +more_count.getWidth() / 3;
		float toY = endLoc[1] - parentLoc[1];
		
		final TextView text = new TextView(mActivity);
		text.setText(currentElement.getSeries_idx() + "     " + currentElement.getVideo_name());
		GradientDrawable normor = getDrawable(0, Color.WHITE, 3, mActivity.getResources().getColor(R.color.app_line_color));		
		text.setBackground(normor);
		text.setTextSize(14);
		text.setPadding(60, 45, 30, 45);
		text.setTextColor(Color.BLACK);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		layout.addView(text, params);
		
		final Path path = new Path();
		path.moveTo(startX, startY);
		// The control point and end point share startX, giving a straight vertical line.
		path.quadTo(startX, startY, startX, toY);
		final PathMeasure mPathMeasure = new PathMeasure(path, false);
		
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mPathMeasure.getPosTan(value, mCurrentPosition, null);//mCurrentPosition此时就是当前的位置  
                text.setTranslationX(mCurrentPosition[0]);  
                text.setTranslationY(mCurrentPosition[1]);  
            }
        });
        valueAnimator.start();
        rotateyAnimRun(text);
        valueAnimator.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				layout.removeView(text);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
	}

	/**
	 * The animated value falls from 1 to 0 over 600 ms and the update listener applies it to alpha
	 * and both scales, so at 0.5 the view is half transparent and half size.
	 */
	public void rotateyAnimRun(final View view) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "lucw", 1f, 0).setDuration(600);
		anim.start();
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float cVal = (Float) animation.getAnimatedValue();
				view.setAlpha(cVal);
				view.setScaleX(cVal);
				view.setScaleY(cVal);
			}
		});
	}
	
	/**
	 * A shared [x, y] buffer reused by every path animation. Each update callback reads it right
	 * after getPosTan fills it.
	 */
	final float[] mCurrentPosition = new float[2]; 
	/**
	 * The selected entry must come first: StateListDrawable uses the first matching state set, and
	 * the empty set matches every state.
	 */
	private StateListDrawable getSelector(Drawable normalDraw, Drawable pressedDraw) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDraw);
		stateListDrawable.addState(new int[]{}, normalDraw);
        return stateListDrawable;
    }
	
	/**
	 * Radius 0 gives square corners; the callers pass a white fill and a 3 px stroke.
	 */
	private GradientDrawable getDrawable(int radius, int fillColor, int width, int strokeColor) {
		GradientDrawable gradientDrawable = new GradientDrawable();//创建drawable
		gradientDrawable.setCornerRadius(radius);
		gradientDrawable.setColor(fillColor);
		gradientDrawable.setStroke(width, strokeColor);
		
		return gradientDrawable;
	}
	
	/**
	 * Lays out episodes through BucketListAdapter, built with the count 5, and shows each
	 * episode's series index.
	 */
	class TVShowAdapter extends BucketListAdapter<SeriesInfoListObject.SeriesInfoListItem> {

		public TVShowAdapter(Activity ctx, List<SeriesInfoListItem> items) {
			super(ctx, 5);
			setItems(items);
		}
		
		public void setList(List<SeriesInfoListObject.SeriesInfoListItem> items) {
			setItems(items);
			notifyDataSetChanged();
		}

		@Override
		protected View getBucketElement(View convertView, int position,
				final SeriesInfoListObject.SeriesInfoListItem currentElement, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_lookback_download_new, parent, false);
			}
			// Clickable is reset on the reused view and set to true only when no task exists.
			convertView.setClickable(false);
			TextView epizode = (TextView) convertView.findViewById(R.id.epizode);
			final TextView icon = (TextView) convertView.findViewById(R.id.icon);
			Icon.applyTypeface(icon);
			epizode.setText(currentElement.getSeries_idx());
			
			// Highlights the episode that is playing; mActivity must be a VideoView_Movie, or the
			// cast throws ClassCastException.
			if(((VideoView_Movie)mActivity).videoId.equals(currentElement.getVideo_id())) {
				epizode.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
				epizode.setSelected(true);   
			}
			
			// The video id is parsed as a long, so an id that is not numeric throws
			// NumberFormatException.
			final DownloadTask task = VideoDownloadManager.getInstance().getTask(Long.parseLong(currentElement.getVideo_id()));
			if(task == null) {
				convertView.setClickable(true);
				icon.setVisibility(View.GONE);
			} else {
				if(task.status == 2) {
					icon.setVisibility(View.VISIBLE);
					icon.setText(mActivity.getResources().getString(R.string.icon_download));
					icon.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
				} else {
					icon.setVisibility(View.VISIBLE);
					icon.setText(mActivity.getResources().getString(R.string.icon_download));
					icon.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
				}
			}
			
		    // A tapped row shows the download icon even before the manager has a task for it.
		    // getSeriesInfo seeded every id of the list the adapter was built from, so the unboxed
		    // lookup finds a value.
		    final boolean isSelected = selectedMap.get(currentElement.getVideo_id());    
		    if(isSelected){  
	            icon.setVisibility(View.VISIBLE);
				icon.setText(mActivity.getResources().getString(R.string.icon_download));
				icon.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
		    }  
			
			final View view = convertView;
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Acts only if no task existed at bind time and the row is unselected. The
					// badge text must parse as an integer: "2" becomes "3". notifyDataSetChanged
					// then rebinds the row as selected.
					if(task == null && (selectedMap.get(currentElement.getVideo_id()) == null || !selectedMap.get(currentElement.getVideo_id()))) {
						if(downloadType == 3) {
							PlayUrlLoader.instance.startEventDownload(currentElement.getVideo_id(), currentRate);
						} else {
							PlayUrlLoader.instance.startVideoDownload(currentElement.getVideo_id(), currentRate);
						}
						addToCount(view, currentElement);
	                    int downloadingCount = Integer.parseInt(more_count.getText().toString());
	        			more_count.setText("" + (++downloadingCount));
	        			// The guard ensures isSelected is false here, so true is stored.
	        			selectedMap.put(currentElement.getVideo_id(), (isSelected ? false : true));  
	        	        notifyDataSetChanged();  
					}
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Inflates a new row on every call, with no reuse. It shows the name and event index and uses
	 * the same tap rule as TVShowAdapter, with the vertical animation.
	 */
	class MovieShowAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem> {

		public MovieShowAdapter(Context context, List<SeriesInfoListItem> objects) {
			super(context, 0, objects);
		}
		
		public void setList(List<SeriesInfoListItem> items) {
			clear();
			addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_movie_download, parent, false);
			view.setClickable(false);
			final SeriesInfoListObject.SeriesInfoListItem currentElement = getItem(position);
			AutofitTextView name = (AutofitTextView) view.findViewById(R.id.name);
			final TextView icon = (TextView) view.findViewById(R.id.icon);
			Icon.applyTypeface(icon);
			TextView time = (TextView) view.findViewById(R.id.time);
			name.setText(currentElement.getVideo_name());
			
			if(((VideoView_Movie)mActivity).videoId.equals(currentElement.getVideo_id())) {
				// The playing row gets a light grey background and theme-coloured text.
				view.findViewById(R.id.layout).setBackgroundColor(Color.parseColor("#F8F8F8"));
				name.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
				time.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
			}
			
			final DownloadTask task = VideoDownloadManager.getInstance().getTask(Long.parseLong(currentElement.getVideo_id()));
			if(task == null) {
				view.setClickable(true);
				icon.setVisibility(View.INVISIBLE);
			} else {
				if(task.status == 2) {
					icon.setVisibility(View.VISIBLE);
					icon.setText(mActivity.getResources().getString(R.string.icon_download));
					icon.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
				} else {
					icon.setVisibility(View.VISIBLE);
					icon.setText(mActivity.getResources().getString(R.string.icon_download));
					icon.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
				}
			}
			
		    final boolean isSelected = selectedMap.get(currentElement.getVideo_id());    
		    if(isSelected){  
	            icon.setVisibility(View.VISIBLE);
				icon.setText(mActivity.getResources().getString(R.string.icon_download));
				icon.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
		    } 
			
			time.setText(currentElement.getShowEvent_idx());
			final View itemView = view;
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(task == null && (selectedMap.get(currentElement.getVideo_id()) == null || !selectedMap.get(currentElement.getVideo_id()))) {
						if(downloadType == 3) {
							PlayUrlLoader.instance.startEventDownload(currentElement.getVideo_id(), currentRate);
						} else {
							PlayUrlLoader.instance.startVideoDownload(currentElement.getVideo_id(), currentRate);
						}
						addToCount2(itemView, currentElement);
	                    int downloadingCount = Integer.parseInt(more_count.getText().toString());
	        			more_count.setText("" + (++downloadingCount));
	        			selectedMap.put(currentElement.getVideo_id(), (isSelected ? false : true));  
	        	        notifyDataSetChanged();  
					}
				}
			});
			return view;
		}
		
	}
	
	/**
	 * Has one row per rateList entry, and each row downloads the series' first video at that
	 * quality.
	 */
	class MovieDownAdapter extends ArrayAdapter<String> {
    	
		public MovieDownAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
		}
		
		public void setList(List<String> items) {
			clear();
			addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_movie_download, parent, false);
			view.setClickable(false);
			AutofitTextView name = (AutofitTextView) view.findViewById(R.id.name);
			TextView icon = (TextView) view.findViewById(R.id.icon);
			Icon.applyTypeface(icon);
			TextView time = (TextView) view.findViewById(R.id.time);
			// The time view is hidden even though its text is set further down.
			time.setVisibility(View.GONE);
			name.setText(rateList.get(position));
			name.setGravity(Gravity.CENTER);
			
			// Highlights the row whose label equals the label for currentRate.
			if(rateList.get(position).equals(RATE_STRING_SHOW.get(RATE_STRING.indexOf(currentRate)))) {
				view.findViewById(R.id.layout).setBackgroundColor(Color.parseColor("#F8F8F8"));
				name.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
				time.setTextColor(mActivity.getResources().getColor(MobileConfig.currentThemeColorId));
			}
			// Every row uses the first video, so the list must be non-empty.
			final SeriesInfoListItem item = mSeriresInfoData.getVideo_list().get(0);
			DownloadTask task = VideoDownloadManager.getInstance().getTask(Long.parseLong(item.getVideo_id()));
			if(task == null) {
				view.setClickable(true);
				icon.setVisibility(View.INVISIBLE);
			}
			time.setText(item.getShowEvent_idx());
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The task is fetched again at click time, so a download started since the row
					// was drawn gets a toast instead of a second start; status 2 and other
					// statuses show different toasts.
					DownloadTask task = VideoDownloadManager.getInstance().getTask(Long.parseLong(item.getVideo_id()));
					if(task != null) {
						if(task.status == 2) {
							Toast.makeText(mActivity, "任务已缓存", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mActivity, "任务正在下载", Toast.LENGTH_SHORT).show();
						}
					} else {
						// Turns the label back into a code and stores it in the shared
						// currentRate: label index 4 gives "ld".
						currentRate = RATE_STRING.get(RATE_STRING_SHOW.indexOf(rateList.get(position)));
						if(downloadType == 3) {
		    				PlayUrlLoader.instance.startEventDownload(item.getVideo_id(), currentRate);
		    			} else {
		    				PlayUrlLoader.instance.startVideoDownload(item.getVideo_id(), currentRate);
		    			}
	                    Toast.makeText(mActivity, "成功添加至缓存列表", Toast.LENGTH_SHORT).show();
	                    int downloadingCount = Integer.parseInt(more_count.getText().toString());
	        			more_count.setText("" + (++downloadingCount));
	    			    // A single quality choice ends the popup.
	    			    dismiss();
					}
				}
			});
			return view;
		}
		
	}
	
}

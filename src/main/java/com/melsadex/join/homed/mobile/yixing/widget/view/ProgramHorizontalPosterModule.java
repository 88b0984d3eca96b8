/*
 * Shows a list of program items as poster cells through a BucketListAdapter that createView adds
 * to a caller's MergeAdapter. createView must come before setData: it builds the adapter, and
 * setData ignores data while the adapter is absent. Each cell loads its poster with Glide, shows
 * the name and show count, and adds a description from getShowDes chosen by the item type and the
 * current category. The item is stored as the view tag so a click hands it, with the current
 * category, to the listener.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用水平海报模块
 *
 */
public class ProgramHorizontalPosterModule  {
	
	/**
	 * Null until createView; setData uses it as the sign that the module is ready.
	 */
	private HorizontalPosterAdapter mAdapter;
	private List<ProgramListItem> items;
	
	public ProgramViewListener getListener() {
		return listener;
	}

	public void setListener(ProgramViewListener listener) {
		this.listener = listener;
	}

	public TypeChildren getmCurrentType() {
		return mCurrentType;
	}

	public void setmCurrentType(TypeChildren mCurrentType) {
		this.mCurrentType = mCurrentType;
	}

	private ProgramViewListener listener;
	private TypeChildren mCurrentType;

	public ProgramHorizontalPosterModule(Context context, List<ProgramListItem> ProgramListItems,
			TypeChildren mCurrentType) {

		this.mContext = context;
		this.items = ProgramListItems;
		this.mCurrentType = mCurrentType;		
	}

	private static String TAG = ProgramHorizontalPosterModule.class.getSimpleName();
	private Context mContext;
	
	public void createView(MergeAdapter mergeAdapter) {
		// A null list becomes an empty one so the adapter starts empty instead of receiving null.
		if (items == null) {
			items = new ArrayList<ProgramListItem>();
		}
		
		// The cast needs an Activity context; any other Context throws ClassCastException here.
		mAdapter = new HorizontalPosterAdapter((Activity) mContext, items);
		mergeAdapter.addAdapter(mAdapter);
	}

	public void setData(List<ProgramListItem> ProgramListItems){
		if(mAdapter != null){
			// The adapter receives this same list reference, so items and the adapter's list stay
			// in step.
			items = ProgramListItems;
			mAdapter.setItems(ProgramListItems);
			mAdapter.notifyDataSetChanged();
		}
	} 
	
	class HorizontalPosterAdapter extends BucketListAdapter<ProgramListItem> implements View.OnClickListener {
		int colorCount = 0;

		public HorizontalPosterAdapter(Activity ctx, List<ProgramListItem> objects) {
			super(ctx, Integer.valueOf(2));
			setItems(objects);
		}

		@Override
		protected View getBucketElement(View convertView, int bucketSize, ProgramListItem currentElement, ViewGroup parent) {
			// Reuses convertView when given, so every view property that varies per item must be
			// set on each call, as the visibility resets below do.
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				view = inflater.inflate(R.layout.grid_item_recommend1, parent, false);
			}
			
			RatioImageView imageView = (RatioImageView) view.findViewById(R.id.img);
			TextView source = (TextView) view.findViewById(R.id.program_source);
			TextView vip_text = (TextView) view.findViewById(R.id.vip_text);
			if(currentElement.getIs_purchased()==0){
				vip_text.setVisibility(View.VISIBLE);
			}else {
				vip_text.setVisibility(View.GONE);
			}
			// Type 1 loads the realtime poster URL with disk caching off, so each bind fetches it
			// again; other types load the normal poster URL and cache the source image on disk.
			if (currentElement.getType() == 1) {
				if (currentElement.getPoster_list() != null && !TextUtils.isEmpty(currentElement.getPoster_list().getRealtimePostUrl())) {
					Glide.with(mContext)
					.load(Utils.replaceDomain(currentElement.getPoster_list().getRealtimePostUrl()))
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(imageView);
				}
			} else {
				if (currentElement.getPoster_list() != null && currentElement.getPoster_list().getPostUrl() != null) {
					Glide.with(mContext)
					.load(Utils.replaceDomain(currentElement.getPoster_list().getPostUrl()))
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(imageView);
				}
			}
			
			TextView posttext = (TextView) view.findViewById(R.id.textview_poster);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView title = (TextView) view.findViewById(R.id.title);
			
			TextView icon = (TextView) view.findViewById(R.id.icon);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
			// Views get reused, so every visibility is reset before the type checks below.
			// posttext starts hidden and is only shown again for the types that carry a
			// description.
			posttext.setVisibility(View.GONE);
			icon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			Icon.applyTypeface(icon);
			icon.setTextColor(mContext.getResources().getColor(MobileConfig.currentThemeColorId));
			// The title always shows the show count with a fixed suffix, whatever the item type.
			title.setText(currentElement.getShowTimes() + "次");
			title.setVisibility(View.VISIBLE);

			// Even bucketSize values get 10dp on the left and 5dp on the right, odd values the
			// mirror image, with 4dp top and bottom in both cases.
			if (bucketSize % 2 == 0) {
				view.setPadding((int) MobileConfig.dp2px(10), (int) MobileConfig.dp2px(4), (int) MobileConfig.dp2px(5), (int) MobileConfig.dp2px(4));
			} else {
				view.setPadding((int) MobileConfig.dp2px(5), (int) MobileConfig.dp2px(4), (int) MobileConfig.dp2px(10), (int) MobileConfig.dp2px(4));
			}

			name.setText(currentElement.getName());
			
			if(currentElement.getType()==2 || currentElement.getType()== 4 || currentElement.getType()==5){
				posttext.setText(getShowDes(currentElement));
				posttext.setVisibility(View.VISIBLE);
			}
			if(currentElement.getType() == 1){
				progressBar.setVisibility(View.VISIBLE);
	         	name.setText(currentElement.getName());
			}
			source.setVisibility(View.GONE);
			// getShowDes returns an empty string for type 21 and for categories that match none of
			// its labels, so this hides a description that would be empty.
			if (posttext.getVisibility() == View.VISIBLE && TextUtils.isEmpty(posttext.getText().toString())) {
				posttext.setVisibility(View.GONE);
			}
			
			// The tag is what onClick reads back, which is why it is set on every bind.
			view.setTag(currentElement);
			view.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			ProgramListItem info = (ProgramListItem) v.getTag();
			if (listener != null) {
				listener.onItemClickListener(mCurrentType, info);
			}
		}
	}

	/**
	 * Picks the description by the category label, checked in order: VOD shows score divided by
	 * ten (85 gives "8.5"); series compares current_idx with series_total as strings, so "12" of
	 * 40 uses the update text and "40" of 40 the total text; the JIAOYU and ZONGYI labels show a
	 * prefix plus the index when the shown index is under eight characters, otherwise a formatted
	 * event index; music shows duration, switching to the hour format at 3600 seconds.
	 */
	public String getShowDes(ProgramListItem currentElement) {
		String showDes = "";
		if (currentElement.getType()== 21) {	
			return showDes;
		}	
		if (CommonHelper.equalContentType(mCurrentType, MobileConfig.LABEL_VOD)) {
			showDes = currentElement.getScore()/10f+ "";
		} else if (CommonHelper.equalContentType(mCurrentType, MobileConfig.LABEL_SERIES)) {
			if(!currentElement.getCurrent_idx().equals(String.valueOf(currentElement.getSeries_total()))){
				showDes = String.format(mContext.getResources().getString(R.string.update_to_latest),currentElement.getShowCurrent_idx());
			}else{
				showDes =String.format(mContext.getResources().getString(R.string.total_series),currentElement.getShowCurrent_idx());
			}
		} else  if (CommonHelper.equalContentType(mCurrentType, MobileConfig.LABEL_JIAOYU)||CommonHelper.equalContentType(mCurrentType, MobileConfig.LABEL_ZONGYI)) {
			showDes =currentElement.getShowCurrent_idx().length()<8?("更新至第"+currentElement.getShowCurrent_idx()):(CommonHelper.formatEvent_idx(currentElement.getCurrent_idx())+"期");
		} else if (CommonHelper.equalContentType(mCurrentType, MobileConfig.LABEL_MUSIC)) {
			 showDes =currentElement.getDuration()<3600?TimeHelper.getTimeFromSecond(currentElement.getDuration()):TimeHelper.getHourFromSecond(currentElement.getDuration());
		} else  if (CommonHelper.equalContentType(mCurrentType, MobileConfig.LABEL_SPORT)) {
			  // For sport, type 2 with more than one episode uses the formatted event index when
			  // current_idx has exactly eight characters, else the update prefix; type 4 always
			  // uses the prefix; anything else falls back to the duration text.
			  if(currentElement.getType()==2){
				 if(currentElement.getSeries_total()>1&&!TextUtils.isEmpty(currentElement.getCurrent_idx())){
					 //长度为8则为turn
					 showDes =currentElement.getCurrent_idx().length()==8?(CommonHelper.formatEvent_idx(currentElement.getCurrent_idx())+"期"):("更新至第"+currentElement.getShowCurrent_idx());
				 }else{
					 showDes =currentElement.getDuration()<3600?TimeHelper.getTimeFromSecond(currentElement.getDuration()):TimeHelper.getHourFromSecond(currentElement.getDuration());
				 }
			}else if(currentElement.getType()==4){
				showDes ="更新至第"+currentElement.getShowCurrent_idx();
			}else {
				 showDes =currentElement.getDuration()<3600?TimeHelper.getTimeFromSecond(currentElement.getDuration()):TimeHelper.getHourFromSecond(currentElement.getDuration());
			}
		}
		return showDes;
	}
	
	/**
	 * Splits at the first dot: "8.5" gets text_style_1 on "8" and text_style_2 on ".5"; text
	 * without a dot is left unchanged.
	 */
	private void formatScoreString(TextView tv) {
		String score = tv.getText().toString();
		int indexOf = score.indexOf('.');
		if (indexOf != -1) {
			SpannableString spannableString = new SpannableString(score);
			spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_1), 0, indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_2), indexOf, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(spannableString, TextView.BufferType.SPANNABLE);
		}
	}
	
	/**
	 * Returns the percentage elapsed of the first schedule entry: with start 1000, end 2000 and
	 * current time 1500 it gives 50. A null or empty list gives 0, and times that do not parse as
	 * long values throw NumberFormatException.
	 */
	private int getProgress(RecommendData.RecommendInfo item){
		 if(item.getPfInfoList()==null||item.getPfInfoList().size()==0){
			 return 0;
		 }
		 long totaltime = Long.parseLong(((RecommendData.PfInfo) item.getPfInfoList().get(0)).getEnd_time())-Long.parseLong(((RecommendData.PfInfo) item.getPfInfoList().get(0)).getStart_time());
		 int progress = (int) ((TimeHelper.getUTCtime()-Long.parseLong(((RecommendData.PfInfo) item.getPfInfoList().get(0)).getStart_time()))*100/totaltime);
		 return progress;
	}

}

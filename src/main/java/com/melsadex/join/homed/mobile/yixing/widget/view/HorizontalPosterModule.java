/*
 * Shows a list of recommendation items as a grid of poster cells, through an adapter appended to a
 * shared MergeAdapter. createView builds the adapter, and setData only takes effect after that.
 * Each cell picks its image, badge, progress bar and caption by the item's type. The caption text
 * comes from getShowDes, which switches on the current category. A click hands the listener the
 * current category together with the item, which is read back from the cell's tag.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalPosterModule {

	private static String TAG = HorizontalPosterModule.class.getSimpleName();

	private Context mContext;

	private HorizontalPosterAdapter mAdapter;

	private List<RecommendData.RecommendInfo> recommendInfoLists;

	private TypeListObject.TypeChildren mCurrentType;

	public RecommendViewListener getListener() {
		return listener;
	}

	public void setListener(RecommendViewListener listener) {
		this.listener = listener;
	}

	private RecommendViewListener listener;

	public TypeListObject.TypeChildren getmCurrentType() {
		return mCurrentType;
	}

	public void setmCurrentType(TypeListObject.TypeChildren mCurrentType) {
		this.mCurrentType = mCurrentType;
	}

	/**
	 * The list is stored as given; a null list is replaced with an empty one only when createView
	 * runs.
	 */
	public HorizontalPosterModule(Context context, List<RecommendData.RecommendInfo> recommendInfoLists) {
		this.mContext = context;

		this.recommendInfoLists = recommendInfoLists;

	}

	

	/**
	 * The context is cast to Activity, so it must be one. The adapter joins the merge adapter
	 * after any sections added before it, and it sets the position of this block in the page.
	 */
	public void createView(MergeAdapter mergeAdapter) {


		if (recommendInfoLists == null)
			recommendInfoLists = new ArrayList<>();
		mAdapter = new HorizontalPosterAdapter((Activity) mContext, recommendInfoLists);
		mergeAdapter.addAdapter(mAdapter);
	}

	/**
	 * Nothing happens until createView has built the adapter. After that, the new list replaces
	 * both the module's list and the adapter's items, and the view is redrawn.
	 */
	public void setData(List<RecommendData.RecommendInfo> recommendInfoLists) {
		if (mAdapter != null) {
			this.recommendInfoLists = recommendInfoLists;
			mAdapter.setItems(recommendInfoLists);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * One adapter instance is the click listener for every cell it binds, so onClick has to
	 * recover the item from the clicked view's tag.
	 */
	class HorizontalPosterAdapter extends BucketListAdapter<RecommendData.RecommendInfo> implements View.OnClickListener {

		int colorCount = 0;

		public HorizontalPosterAdapter(Activity ctx, List<RecommendData.RecommendInfo> objects) {
			// Passes 2 as the base adapter's bucket argument, where NewsModule's adapter passes 1.
			super(ctx, 2);
			this.setItems(objects);
		}




		@Override
		protected View getBucketElement(View convertView, int bucketSize, RecommendData.RecommendInfo currentElement, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend1, parent, false);
			}

			RatioImageView imageView = (RatioImageView) convertView.findViewById(R.id.img);
			TextView source = (TextView)convertView.findViewById(R.id.program_source);
			TextView vip_text = (TextView)convertView.findViewById(R.id.vip_text);

			// The VIP badge shows only when is_purchased is 0; type 1 items also get a 2dp bottom
			// margin on it.
			if (currentElement.getIs_purchased() == 0){
				if (currentElement.getType() == 1){
					FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams)vip_text.getLayoutParams());
					params.bottomMargin = (int) MobileConfig.dp2px(2);
					vip_text.setLayoutParams(params);
				}
				vip_text.setVisibility(View.VISIBLE);
			}
			else
				vip_text.setVisibility(View.GONE);

			// Type 1 items load the realtime poster with DiskCacheStrategy.NONE, so the image is
			// never written to Glide's disk cache and is fetched again on each bind. Other types
			// cache the source image.
			if (currentElement.getType() == 1){
				if (currentElement.getPoster_list() != null && !TextUtils.isEmpty(currentElement.getPoster_list().getRealtimePostUrl())){
					Glide.with(mContext).load(Utils.replaceDomain(currentElement.getPoster_list().getRealtimePostUrl())).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
				}
			}
			else {
				// Like the type 1 branch, items without a poster list load no image.
				if (currentElement.getPoster_list() != null && currentElement.getPoster_list().getPostUrl() != null){
					Glide.with(mContext).load(com.melsadex.join.homed.mobile.yixing.utils.Utils.replaceDomain(currentElement.getPoster_list().getPostUrl())).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
				}
			}

			TextView posttext = (TextView)convertView.findViewById(R.id.textview_poster);

			TextView name = (TextView)convertView.findViewById(R.id.name);
			TextView title = (TextView)convertView.findViewById(R.id.title);
			TextView icon = (TextView)convertView.findViewById(R.id.icon);
			ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.progress);

			// These defaults are set first because cells are recycled and may still carry a type 1
			// cell's progress bar.
			icon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			Icon.applyTypeface(icon);
			icon.setTextColor(mContext.getResources().getColor(MobileConfig.currentThemeColorId));

			title.setText(currentElement.getShowTimes() + "次");

			// Even bucketSize values get 10dp left and 5dp right padding; odd values get the
			// mirror, 5dp left and 10dp right. Top and bottom are 4dp either way.
			if (bucketSize % 2 == 0) {
				convertView.setPadding((int)MobileConfig.dp2px(10), (int)MobileConfig.dp2px(4), (int)MobileConfig.dp2px(5),(int)MobileConfig.dp2px(4));
			} else {
				convertView.setPadding((int)MobileConfig.dp2px(5), (int)MobileConfig.dp2px(4), (int)MobileConfig.dp2px(10), (int)MobileConfig.dp2px(4));
			}

			name.setText(currentElement.getName());
			// Only types 2, 4 and 5 fill the poster caption; other types hide it.
			if (currentElement.getType() == 2 || currentElement.getType() == 4 || currentElement.getType() == 5) {
				posttext.setText(getShowDes(currentElement));
				posttext.setVisibility(View.VISIBLE);
			} else {
				posttext.setVisibility(View.GONE);
			}
			// For type 1, the progress bar shows the elapsed percentage of the first programme
			// slot. The title takes that programme's name in place of the view count set above.
			if (currentElement.getType() == 1) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(getProgress(currentElement));
				name.setText(currentElement.getName());
				// A missing or empty programme list shows the no-programme text.
				if (currentElement.getPfInfoList() != null && currentElement.getPfInfoList().size() > 0) {
					title.setText(currentElement.getPfInfoList().get(0).getName());
				} else {
					title.setText("无节目信息");
				}
			}
			// Whatever the earlier steps wrote, every item ends with the icon and title invisible
			// and the source line gone.
			icon.setVisibility(View.INVISIBLE);
			title.setVisibility(View.INVISIBLE);
			source.setVisibility(View.GONE);

			// A caption made visible above is hidden again when getShowDes returned empty text,
			// such as for the VOD category or a type 21 item.
			if (posttext.getVisibility() == View.VISIBLE)
			{
				if (TextUtils.isEmpty(posttext.getText().toString()))
					posttext.setVisibility(View.GONE);
				else
					posttext.setVisibility(View.VISIBLE);
			}

			// The item is stored in the tag for onClick, because the shared listener has no other
			// way to tell the cells apart.
			convertView.setTag(currentElement);

			convertView.setOnClickListener(this);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			RecommendData.RecommendInfo recommendInfo = (RecommendData.RecommendInfo) v.getTag();

			if (listener!=null)
				listener.onItemClickListener(mCurrentType,recommendInfo);

		}
	}

	/**
	 * Builds the caption from the current category. Type 21 items, and categories that match no
	 * branch, return an empty string. Series items compare current_idx with series_total as text;
	 * for example, "30" against 30 picks the total_series string, and anything else picks
	 * update_to_latest.
	 */
	public String getShowDes(RecommendData.RecommendInfo currentElement){

		if (currentElement.getType() == 21)
			return "";

		String ret = "";
		if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_VOD)) {
			ret = "";
		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_SERIES)) {
			if (currentElement.getCurrent_idx().equals(String.valueOf(currentElement.getSeries_total()))) {
				ret = String.format(mContext.getResources().getString(R.string.total_series), currentElement.getShowCurrent_idx());
			} else {
				ret = String.format(mContext.getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx());
			}
		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_JIAOYU) ||
				CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_ZONGYI)) {
			// A current_idx shorter than 8 characters gives the "更新至第" form. Longer values go
			// through formatEvent_idx with "期" appended.
			if (currentElement.getCurrent_idx().length() < 8)
				ret = "更新至第" + currentElement.getShowCurrent_idx();
			else
				ret = String.valueOf(CommonHelper.formatEvent_idx(currentElement.getCurrent_idx())) + "期";
		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_MUSIC)) {
			// Durations are in seconds. For example, 3599 goes through getTimeFromSecond, while
			// 3600 and above go through getHourFromSecond.
			if (currentElement.getDuration() < 3600)
				ret = TimeHelper.getTimeFromSecond(currentElement.getDuration());
			else
				ret = TimeHelper.getHourFromSecond(currentElement.getDuration());
		}
		else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_SPORT)){
			// For type 4, the length test is on getShowCurrent_idx, below 8 characters. For type
			// 2, it is on getCurrent_idx, exactly 8 characters, and only applies when series_total
			// is above 1 and current_idx is non-empty. Every other case falls back to the duration
			// format.
			if (currentElement.getType() == 4) {
				ret = currentElement.getShowCurrent_idx().length()<8?"更新至第" + currentElement.getShowCurrent_idx():String.valueOf(CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()))+"期";
			}else if (currentElement.getType() == 2 && currentElement.getSeries_total() > 1 && !TextUtils.isEmpty(currentElement.getCurrent_idx()))
				ret = currentElement.getCurrent_idx().length() == 8?String.valueOf(CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()))+"期":"更新至第" + currentElement.getShowCurrent_idx();
			else{
				if (currentElement.getDuration() < 3600)
					ret = TimeHelper.getTimeFromSecond(currentElement.getDuration());
				else
					ret = TimeHelper.getHourFromSecond(currentElement.getDuration());
			}
		}
		else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_NEWS)){
			// Only a current_idx of exactly 8 characters takes the formatEvent_idx form; any other
			// length gets "更新至第".
			ret = currentElement.getCurrent_idx().length() == 8?String.valueOf(CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()))+"期":"更新至第" + currentElement.getShowCurrent_idx() ;
		}
		return ret;
	}

	/**
	 * Styles the text before the first '.' with text_style_1 and the text from the dot onward with
	 * text_style_2. For example, "8.5" becomes "8" plus ".5". Text without a dot is left as it is.
	 */
	private void formatScoreString(final TextView tv) {

		final String text = tv.getText().toString();
		int i = text.indexOf('.');
		if (i == -1)
			return;
		Spannable styledText = new SpannableString(text);
		styledText.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_1), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_2), i, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(styledText, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Returns the elapsed percentage of the first programme slot: (now − start) × 100 / (end −
	 * start), using times parsed from strings. For example, start 1000, end 4600 and now 2800 give
	 * 1800 × 100 / 3600 = 50. A null or empty list gives 0.
	 */
	private int getProgress(RecommendData.RecommendInfo item) {

		int progress = 0;

		if (item.getPfInfoList() != null && item.getPfInfoList().size() != 0){
			long total = Long.parseLong(item.getPfInfoList().get(0).getEnd_time()) - Long.parseLong(item.getPfInfoList().get(0).getStart_time());
			long played = TimeHelper.getUTCtime() - Long.parseLong(item.getPfInfoList().get(0).getStart_time());
			progress = (int)(played * 100 / total);
		}

		return progress;
	}
}

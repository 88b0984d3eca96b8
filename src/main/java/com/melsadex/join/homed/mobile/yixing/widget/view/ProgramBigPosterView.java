/*
 * Shows one large poster card for a single program item, inflated from grid_item_recommend_big.
 * createView inflates the card hidden and binds any item the constructor received. setData
 * replaces the item and rebinds through the same initView, which reveals the card only for a
 * non-null item. createView must run before setData gets a non-null item, because initView
 * dereferences mView. getShowDes builds the caption from the content label of mCurrentType, and a
 * tap forwards mCurrentType and the current item to the optional listener.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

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
import com.melsadex.join.homed.mobile.yixing.utils.IconUtils;

public class ProgramBigPosterView implements OnClickListener{
	private static String TAG = ProgramBigPosterView.class.getSimpleName();
	private Context mContext;
	private ProgramListItem programListItem;
	private ProgramViewListener listener;
	private TypeChildren mCurrentType;

	private View mView;

	private RatioImageView imageView;
	private TextView source,vip_text;
	private TextView name;
	private TextView title;
	private TextView icon,posttext;
	private ImageView playback_corner,subject;

	private ViewGroup root;

	/**
	 * Only stored and returned by its accessors; nothing else in this class reads it.
	 */
	private int contentType;

	public TypeChildren getmCurrentType() {
		return mCurrentType;
	}

	public void setmCurrentType(TypeChildren mCurrentType) {
		this.mCurrentType = mCurrentType;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	/**
	 * The item is bound only when createView runs.
	 */
	public ProgramBigPosterView(Context context,ViewGroup root,ProgramListItem programListItem) {
		mContext = context;
		this.programListItem = programListItem;
		this.root = root;
	}
	/**
	 * Without an item, createView leaves the card hidden until setData supplies one.
	 */
	public ProgramBigPosterView(Context context,ViewGroup root) {
		mContext = context;
		this.root = root;
	}

	public View createView() {
		// root only supplies layout params here; attachToRoot is false, so the caller must add the
		// returned view.
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.grid_item_recommend_big, root, false);
		mView.findViewById(R.id.img).setVisibility(View.GONE);
		mView.setVisibility(View.GONE);
		
		initView();
		return mView;
	}

	/**
	 * A null item changes nothing: the card stays hidden after createView, or keeps showing the
	 * previously bound item.
	 */
	public void setData(ProgramListItem programListItem) {
		this.programListItem = programListItem;
		initView();
	}

	/**
	 * Assumes getPoster_list() is non-null for every type other than 1.
	 */
	private void initView() {

		if (programListItem != null) {
			mView.setVisibility(View.VISIBLE);
			imageView = (RatioImageView) mView.findViewById(R.id.img);
			imageView.setVisibility(View.VISIBLE);
			
			source = (TextView) mView.findViewById(R.id.program_source);
			vip_text = (TextView) mView.findViewById(R.id.vip_text);
			// Unpurchased items show the vip badge. Type 1 also gets a 2dp bottom margin, which
			// requires vip_text's layout params to be FrameLayout.LayoutParams, or the cast throws
			// ClassCastException.
			if(programListItem.getIs_purchased()==0){
				if(programListItem.getType()==1){
					FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) vip_text.getLayoutParams();
					p.bottomMargin = (int) MobileConfig.dp2px(2);
					vip_text.setLayoutParams(p);
				}
				
				vip_text.setVisibility(View.VISIBLE);
			}else{
				vip_text.setVisibility(View.GONE);
			}
			// Type 1 prefers the 640x338 realtime poster and falls back to the unsized realtime
			// URL, with no disk cache in either case.
			if (programListItem.getType() == 1) {

				if(programListItem.getPoster_list()!=null && !TextUtils.isEmpty(programListItem.getPoster_list().getRealtimePostUrlBySize("640x338"))){
					Glide.with(mContext)
					.load(Utils.replaceDomain(programListItem
							.getPoster_list().getRealtimePostUrlBySize("640x338"))).diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(imageView);
				}else if(programListItem.getPoster_list()!=null){
					Glide.with(mContext)
					.load(Utils.replaceDomain(programListItem
							.getPoster_list().getRealtimePostUrl())).diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(imageView);
				}
			} else {
				// Other types prefer the 640x338 poster over the plain one and cache the source
				// image on disk.
				if(programListItem.getPoster_list().getPostUrlBySize("640x338")!=null){
					Glide.with(mContext)
					.load(Utils.replaceDomain(programListItem
							.getPoster_list().getPostUrlBySize("640x338")))
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(imageView);
				}else{
					Glide.with(mContext)
					.load(Utils.replaceDomain(programListItem
							.getPoster_list().getPostUrl()))
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(imageView);
				}
				
			}

			posttext = (TextView) mView.findViewById(R.id.textview_poster);
			name = (TextView) mView.findViewById(R.id.name);
			title = (TextView) mView.findViewById(R.id.title);
			icon = (TextView) mView.findViewById(R.id.icon);
			posttext.setText(getShowDes(programListItem));
			posttext.setVisibility(View.VISIBLE);
			subject = (ImageView) mView.findViewById(R.id.subject_flag);
			ProgressBar progressBar = (ProgressBar) mView.findViewById(R.id.progress);
			// The icon stays hidden, yet its typeface and theme color are still applied.
			icon.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			Icon.applyTypeface(icon);
			icon.setTextColor(mContext.getResources().getColor(MobileConfig.currentThemeColorId));
			
			source.setVisibility(View.VISIBLE);
			// The source icon is shown here for every type and hidden again below for any type
			// other than 1.
			IconUtils.getInstance().applyIcon(source,
					programListItem.getSource());

			name.setText(programListItem.getName());
			name.setVisibility(View.VISIBLE);
			
			
			if(programListItem.getType()==2 || programListItem.getType()==4 || programListItem.getType()==5){
				posttext.setText(getShowDes(programListItem));
				posttext.setVisibility(View.VISIBLE);
			}
			
			
			// Non-type-1 items hide icon and source, and title is made visible with empty text in
			// both branches.
			if (programListItem.getType() != 1) {
				icon.setVisibility(View.GONE);
				source.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(programListItem.getDesc())) {
					title.setText("");
				} else {
					title.setText("");
				}
			}
			
			// Hides the caption when getShowDes returned nothing, for example for type 21 or a
			// null current_idx under the series label.
			if (posttext.getVisibility() == View.VISIBLE
					&& TextUtils.isEmpty(posttext.getText().toString())) {
				posttext.setVisibility(View.GONE);
			}

			// onClick reports the programListItem field rather than this tag.
			mView.setTag(programListItem);
			mView.setOnClickListener(this);
		}
	}

	/**
	 * The first match wins: type 21 is always empty, then mCurrentType is compared with the VOD,
	 * SERIES, JIAOYU or ZONGYI, MUSIC and SPORT labels in that order. No match gives an empty
	 * string.
	 */
	public String getShowDes(ProgramListItem currentElement) {
		if (currentElement.getType() == 21) {
			return "";
		}
		if (CommonHelper.equalContentType(mCurrentType,MobileConfig.LABEL_VOD)) {
			// The score is divided by ten, so a score of 85 reads "8.5".
			return currentElement.getScore() / 10.0f + "";
		}
		if (CommonHelper.equalContentType(mCurrentType,
				MobileConfig.LABEL_SERIES)) {
			if (currentElement.getCurrent_idx() == null) {
				return "";
			}
			// A current_idx equal to series_total as a decimal string uses total_series, as "30"
			// with 30 does; "12" with 30 uses update_to_latest.
			if (currentElement.getCurrent_idx().equals(
					currentElement.getSeries_total() + "")) {
				return String.format(
						mContext.getResources().getString(R.string.total_series),
						currentElement.getShowCurrent_idx());
			} else {
				return String.format(
						mContext.getResources().getString(
								R.string.update_to_latest),
								currentElement.getShowCurrent_idx());
			}

		} 
		else if (CommonHelper.equalContentType(mCurrentType,
				MobileConfig.LABEL_JIAOYU) || CommonHelper.equalContentType(mCurrentType,
						MobileConfig.LABEL_ZONGYI)) {
			if (currentElement.getCurrent_idx() == null) {
				return "";
			}
			// Under 8 characters is treated as an episode number with the 更新至第 prefix, and 8 or
			// more as a dated issue with the 期 suffix.
			if (currentElement.getCurrent_idx().length() < 8) {
				return "更新至第" + currentElement.getShowCurrent_idx();
			}
			else {
				return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
			}
		} else if (CommonHelper.equalContentType(mCurrentType,
				MobileConfig.LABEL_MUSIC)) {
			// Durations under 3600 seconds use getTimeFromSecond and longer ones use
			// getHourFromSecond, so 3599 takes the first and 3600 the second.
			if (currentElement.getDuration() < 3600) {
				return TimeHelper.getTimeFromSecond(currentElement
						.getDuration());
			}
			return TimeHelper.getHourFromSecond(currentElement.getDuration());
		} 
		else if (CommonHelper.equalContentType(mCurrentType,MobileConfig.LABEL_SPORT)) {
			if (currentElement.getCurrent_idx() == null) {
				return "";
			}
			// Type 4, or type 2 with more than one episode and a non-empty current_idx, shows the
			// episode prefix; every other sport item falls back to the duration format.
			if(currentElement.getType()==4){
				return "更新至第" + currentElement.getShowCurrent_idx() ;
			}
			
			if(currentElement.getType()==2 && currentElement.getSeries_total()>1 && !TextUtils.isEmpty(currentElement.getCurrent_idx())){
				return "更新至第" + currentElement.getShowCurrent_idx();
			}
			
			if (currentElement.getDuration() < 3600) {
				return TimeHelper.getTimeFromSecond(currentElement
						.getDuration());
			}
			return TimeHelper
					.getHourFromSecond(currentElement.getDuration());
		}
		return "";
	}

	/**
	 * Styles the text before the first '.' with text_style_1 and the rest with text_style_2; text
	 * without a dot is left unchanged.
	 */
	private void formatScoreString(TextView tv) {
		String score = tv.getText().toString();
		int index = score.indexOf('.');
		if (index != -1) {
			SpannableString tempsSpannable = new SpannableString(score);
			tempsSpannable.setSpan(
					new TextAppearanceSpan(mContext, R.style.text_style_1), 0,
					index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tempsSpannable.setSpan(
					new TextAppearanceSpan(mContext, R.style.text_style_2),
					index, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(tempsSpannable, BufferType.SPANNABLE);
		}

	}

	/**
	 * Returns the percentage of the first pf entry's time span that has elapsed: start 1000, end
	 * 1600 and getUTCtime 1300 give 300*100/600 = 50. A null or empty list gives 0. getUTCtime
	 * must use the same unit as the time strings. The result is not clamped, so it is negative
	 * before start and above 100 after end. Equal start and end throw ArithmeticException, and
	 * non-numeric strings throw NumberFormatException.
	 */
	@SuppressWarnings("unused")
	private int getProgress(RecommendData.RecommendInfo item) {
		if (item.getPfInfoList() == null || item.getPfInfoList().size() == 0) {
			return 0;
		}
		long past_seconds = Long.parseLong(item.getPfInfoList().get(0)
				.getEnd_time())
				- Long.parseLong(item.getPfInfoList().get(0).getStart_time());
		int retvalue = (int) ((TimeHelper.getUTCtime() - Long.parseLong(item
				.getPfInfoList().get(0).getStart_time())) * 100 / past_seconds);
		return retvalue;
	}

	public void setListener(ProgramViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing without a listener, and otherwise reports whichever item is bound at click
	 * time.
	 */
	@Override
	public void onClick(View v) {
		if(listener!=null){
			listener.onItemClickListener(mCurrentType, programListItem);
		}
	}
}

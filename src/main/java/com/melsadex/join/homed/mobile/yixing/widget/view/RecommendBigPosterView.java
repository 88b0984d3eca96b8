/*
 * Builds and fills one large recommendation poster tile from a RecommendInfo record, using the
 * grid_item_recommend_big layout. createView inflates the tile hidden and binds it at once only
 * when a record was given to the constructor. setData binds a later record through initView, so
 * createView must run first, because initView works on the inflated view. initView finds the child
 * views, loads the poster with Glide, picks texts and visibilities from the record's type and
 * purchase flag, and wires a click that hands mCurrentType and the record to the listener. The
 * caption from getShowDes depends on mCurrentType as it stands when initView runs.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.melsadex.join.homed.mobile.yixing.utils.IconUtils;

/**
 * Wraps an inflated tile instead of extending View; callers add the View returned by createView to
 * their own layout.
 */
public class RecommendBigPosterView implements View.OnClickListener{
	private static String TAG = RecommendBigPosterView.class.getSimpleName();
	private Context mContext;
	/**
	 * May be null; taps on the tile are then ignored.
	 */
	private RecommendViewListener listener;
	private TextView source, posttext, name, title, icon, vip_text;
	private ImageView subject, playback_corner;
	private ProgressBar progressBar;
	/**
	 * Category that getShowDes matches against to choose a caption, and that is passed back on
	 * click.
	 */
	private TypeListObject.TypeChildren mCurrentType;
	private RatioImageView imageView;
	/**
	 * Record last bound or set; the click callback reads this field at tap time, so it reports
	 * whatever record the field holds then.
	 */
	private RecommendData.RecommendInfo recommendInfo;
	/**
	 * Used only as the parent for layout params during inflation; attachToRoot is false, so the
	 * tile is not added to it.
	 */
	private ViewGroup root;
	
	private View mView;
	public void setListener(RecommendViewListener mClickLister) {
		this.listener = mClickLister;
	}
	public TypeListObject.TypeChildren getmCurrentType() {
		return mCurrentType;
	}
	public void setmCurrentType(TypeListObject.TypeChildren mCurrentType) {
		this.mCurrentType = mCurrentType;
	}
	/**
	 * @return the recommendInfo
	 */
	public RecommendData.RecommendInfo getRecommendInfo() {
		return recommendInfo;
	}
	/**
	 * @param recommendInfo the recommendInfo to set
	 */
	public void setRecommendInfo(RecommendData.RecommendInfo recommendInfo) {
		this.recommendInfo = recommendInfo;
	}
	
	public RecommendBigPosterView(Context context, ViewGroup root, RecommendData.RecommendInfo recommendInfo) {
		super();
		this.mContext = context;
		this.recommendInfo = recommendInfo;
		this.root=root;
	}
	public RecommendBigPosterView(Context context, ViewGroup root){
		super();
		this.mContext = context;
	}
	/**
	 * Both the tile and its image start GONE, so a tile without data takes no space until initView
	 * makes it visible.
	 */
	public View createView(){
		mView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_recommend_big, root, false);
		mView.findViewById(R.id.img).setVisibility(View.GONE);
		mView.setVisibility(View.GONE);
		if(recommendInfo!=null){
			initView();
		}
		return mView;	
	}
	/**
	 * A null record is ignored and the tile keeps its previous content.
	 */
	public void setData(RecommendData.RecommendInfo recommendInfo){
		if(recommendInfo!=null){
			this.recommendInfo = recommendInfo;
			initView();
		}
	}
	/**
	 * Runs on every bind and finds the child views again each time, so it can be called repeatedly
	 * on the same mView.
	 */
	private void initView(){
			mView.setVisibility(View.VISIBLE);
			imageView = (RatioImageView) mView.findViewById(R.id.img);
			imageView.setVisibility(View.VISIBLE);
			source = (TextView) mView.findViewById(R.id.program_source);
			vip_text = (TextView) mView.findViewById(R.id.vip_text);
			// An is_purchased value of 0 shows vip_text; for type 1 its bottom margin is also set
			// to 2dp.
			if (recommendInfo.getIs_purchased()==0) {
				if (recommendInfo.getType() == 1) {
					FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) vip_text.getLayoutParams();  
					layoutParams2.bottomMargin = (int) MobileConfig.dp2px(2.0F);
					vip_text.setLayoutParams(layoutParams2);
				}
				vip_text.setVisibility(View.VISIBLE);
			}else {
				vip_text.setVisibility(View.GONE);
			}
			if (recommendInfo.getType() == 1) {
				// Type 1 posters use the realtime URL with DiskCacheStrategy.NONE, so each bind
				// fetches the current frame. If getPoster_list() is null, no poster is loaded.
				if (recommendInfo.getPoster_list() != null && !TextUtils.isEmpty(recommendInfo.getPoster_list().getRealtimePostUrlBySize("640x338")))
					Glide.with(mContext).load(Utils.replaceDomain(recommendInfo.getPoster_list().getRealtimePostUrlBySize("640x338"))).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
				else if (recommendInfo.getPoster_list() != null)
					Glide.with(mContext).load(Utils.replaceDomain(recommendInfo.getPoster_list().getRealtimePostUrl())).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
			}else {
				// Other types use the 640x338 poster when the list has one and fall back to
				// getPostUrl otherwise; with DiskCacheStrategy.SOURCE Glide keeps the fetched
				// source image on disk.
				if (recommendInfo.getPoster_list() != null && recommendInfo.getPoster_list().getPostUrlBySize("640x338")!=null) {
					Glide.with(mContext).load(Utils.replaceDomain(recommendInfo.getPoster_list().getPostUrlBySize("640x338"))).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
				}else if (recommendInfo.getPoster_list() != null && recommendInfo.getPoster_list().getPostUrlBySize("640x338")==null) {
					Glide.with(mContext).load(Utils.replaceDomain(recommendInfo.getPoster_list().getPostUrl())).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
				}
			}
			
			posttext = (TextView) mView.findViewById(R.id.textview_poster);
			name = (TextView) mView.findViewById(R.id.name);
			title = (TextView) mView.findViewById(R.id.title);
			icon = (TextView) mView.findViewById(R.id.icon);
			posttext.setText(getShowDes(recommendInfo));
			posttext.setVisibility(View.VISIBLE);
			icon.setVisibility(View.GONE);
			source.setVisibility(View.VISIBLE);
			IconUtils.getInstance().applyIcon(source, recommendInfo.getSource());

			name.setText(recommendInfo.getName());
			name.setVisibility(View.VISIBLE);
			subject = (ImageView) mView.findViewById(R.id.subject_flag);
			if (recommendInfo.getType() == 2 || recommendInfo.getType() == 4 || recommendInfo.getType() == 5) {
				posttext.setText(getShowDes(recommendInfo));
				posttext.setVisibility(View.VISIBLE);
			} 
			progressBar = (ProgressBar) mView.findViewById(R.id.progress);
			icon.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			Icon.applyTypeface(icon);
			icon.setTextColor(mContext.getResources().getColor(MobileConfig.currentThemeColorId));
			// Type 1 shows a progress bar filled from getProgress and uses the first pfInfoList
			// entry's name as the title, or a fixed text when the list is null or empty; the
			// caption becomes INVISIBLE so it still holds its space.
			if (recommendInfo.getType() == 1) {
				source.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(getProgress(recommendInfo));
				name.setText(recommendInfo.getName());
				name.setVisibility(View.VISIBLE);
				posttext.setVisibility(View.INVISIBLE);
				title.setVisibility(View.VISIBLE);
				if (recommendInfo.getPfInfoList() != null && recommendInfo.getPfInfoList().size() > 0) {
					title.setText(recommendInfo.getPfInfoList().get(0).getName());
				} else {
					title.setText("无节目信息");
				}
			} 
			else {
				// Types 8 and 9 hide the caption but keep its space in the layout.
				if (recommendInfo.getType() == 9 || recommendInfo.getType() == 8) {
					posttext.setVisibility(View.INVISIBLE);

				}
				icon.setVisibility(View.GONE);
				source.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(recommendInfo.getDesc())) {
					title.setText("");
				} else {
					title.setText("");
				}
			}
			
			// Only a caption still VISIBLE is checked; an empty one becomes GONE so it frees its
			// space, while INVISIBLE captions from types 1, 8 and 9 stay as set.
			if (posttext.getVisibility() == View.VISIBLE)
				if (TextUtils.isEmpty(posttext.getText().toString())) {
					posttext.setVisibility(View.GONE);
				}
			// Puts the record on the view so code holding only the View can read it back.
			mView.setTag(recommendInfo);
			// Each bind replaces the previous click listener; because it reads the listener and
			// recommendInfo fields at tap time, a listener set after binding still gets the taps.
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                if(listener!=null){
	                	listener.onItemClickListener(mCurrentType, recommendInfo);
	                }
				}
			});
	}
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Conditions are tested in order: type 21 first, then the category in mCurrentType, and
	 * anything unmatched returns an empty string. For a series with current_idx "12" and
	 * series_total 12, the strings are equal and total_series is used; with current_idx "10" the
	 * update_to_latest string is used instead.
	 */
	public String getShowDes(RecommendData.RecommendInfo currentElement) {
		String itemDes = "";
		if (currentElement.getType() == 21) {
			itemDes = "";
		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_VOD)) {
			itemDes = "";
		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_SERIES)) {
			if (TextUtils.isEmpty(currentElement.getCurrent_idx())) {
				itemDes = "";
			} else if (currentElement.getCurrent_idx().equals(currentElement.getSeries_total()+"")) {
				itemDes = String.format(mContext.getResources().getString(R.string.total_series),
						currentElement.getShowCurrent_idx());
			} else {
				itemDes = String.format(mContext.getResources().getString(R.string.update_to_latest),
						currentElement.getShowCurrent_idx());
			}
		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_JIAOYU) || CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_ZONGYI)) {
			// A current_idx shorter than 8 characters is treated as an episode number and
			// prefixed; one of 8 or more characters goes through formatEvent_idx and gets a
			// suffix.
			if (TextUtils.isEmpty(currentElement.getCurrent_idx())) {
				itemDes = "";
			} else if (currentElement.getCurrent_idx().length() < 8) {
				itemDes = "更新至第" + currentElement.getShowCurrent_idx();
			} else {
				itemDes = CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
			}
		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_MUSIC)) {
			// Duration is in seconds: 3599 goes to getTimeFromSecond, while 3600 and above go to
			// getHourFromSecond.
			itemDes = currentElement.getDuration() < 3600 ? TimeHelper
					.getTimeFromSecond(currentElement.getDuration()) : TimeHelper
					.getHourFromSecond(currentElement.getDuration());
		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_SPORT)) {
			// Type 4 follows the same length rule as the branch above; type 2 with series_total
			// above 1 tests for a length of exactly 8; every other sport item falls through to the
			// duration text.
			if (TextUtils.isEmpty(currentElement.getCurrent_idx())) {
				itemDes = "";
			} else if (currentElement.getType() == 4) {
				if (currentElement.getCurrent_idx().length() < 8) {
					itemDes = "更新至第" + currentElement.getShowCurrent_idx();
				} else {
					itemDes = CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
				}
			} else if (currentElement.getType() == 2
					&& currentElement.getSeries_total() > 1
					&& !TextUtils.isEmpty(currentElement
							.getCurrent_idx())) {
				if (currentElement.getCurrent_idx().length() == 8) {
					itemDes = CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
				} else {
					itemDes = "更新至第" + currentElement.getShowCurrent_idx();
				}
			} else {
				itemDes = currentElement.getDuration() < 3600 ? TimeHelper
						.getTimeFromSecond(currentElement.getDuration()) : TimeHelper
						.getHourFromSecond(currentElement.getDuration());
			}
		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_NEWS)) {
			// An 8-character current_idx is formatted with a suffix, any other non-empty one gets
			// the prefix, and an empty one gives an empty string.
			itemDes = !TextUtils.isEmpty(currentElement
					.getCurrent_idx())
					&& currentElement
							.getCurrent_idx().length() == 8 ? CommonHelper
					.formatEvent_idx(currentElement.getCurrent_idx())
					+ "期"
					: TextUtils.isEmpty(currentElement.getCurrent_idx()) ? ""
							: "更新至第"
									+ currentElement.getShowCurrent_idx();
		} else {
			itemDes = "";
		}
		return itemDes;
	}

	private void formatScoreString(TextView textView) {
		String rating = textView.getText().toString();
		int index = rating.indexOf('.');
		if (index == -1)
			return;
		Spannable spannable = new SpannableString(rating);
		spannable.setSpan(
				new TextAppearanceSpan(mContext,
						R.style.text_style_1), 0, index,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(
				new TextAppearanceSpan(mContext,
						R.style.text_style_2), index, rating.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannable, TextView.BufferType.SPANNABLE);
	}
	/**
	 * Returns how far the first pfInfoList entry has run, as a percentage, or 0 when the list is
	 * null or empty. Start and end times are parsed from strings and compared with
	 * TimeHelper.getUTCtime(). With start 1000, end 4600 and now 2800, the result is 1800 * 100 /
	 * 3600 = 50.
	 */
	private int getProgress(RecommendData.RecommendInfo item){
    	int progresproduct=0;
    	if(item.getPfInfoList() == null){
    	    return 0;
    	}else if(item.getPfInfoList().size() == 0){
    	    return 0;
    	}else{
    	    long endtime = Long.parseLong(item.getPfInfoList().get(0).getEnd_time());
    	    long starttime = Long.parseLong(item.getPfInfoList().get(0).getStart_time());
    	    long programLeng = endtime - starttime;
    	    long currenttime = TimeHelper.getUTCtime();
    	    long currentProgress = currenttime - starttime;
    	    // Multiplying by 100 before dividing keeps integer precision, because dividing first
    	    // would give 0 for any point short of the end.
    	    progresproduct = (int) (currentProgress *100 / programLeng);
    	}
    	return progresproduct;
    }
}

/*
 * Builds a grid of vertical poster tiles for one content category and fills it from a list of
 * program items. createView inflates the grid layout and attaches an inner adapter, and setData
 * later swaps that adapter's list, so setData has no effect until createView has run. The adapter
 * binds each tile's image, purchase badge, name, play count and a description. getShowDes derives
 * that description from the item and from the category set through setmCurrentType. Tapping a tile
 * hands the item and the current category to the registered listener.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.entity.ProgramListObject;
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

/**
 * 专区海报模块，不带标题,默认系统显示
 *
 */
public class ProgramVerticalPosterModule {
	private static String TAG = ProgramVerticalPosterModule.class
			.getSimpleName();
	private ViewGroup root;
	private GridView gridView;
	private int columnNumber;
	private List<ProgramListObject.ProgramListItem> items;
	private ProgramViewListener listener;
	private PosterAdapter mAdapter;
	private Context mContext;
	/**
	 * Category that picks the description format in getShowDes and is passed back with item
	 * clicks; it is read at bind and click time, so it may be set after construction.
	 */
	private TypeListObject.TypeChildren mCurrentType;

	public ProgramViewListener getListener() {
		return listener;
	}

	public void setListener(ProgramViewListener listener) {
		this.listener = listener;
	}

	public TypeListObject.TypeChildren getmCurrentType() {
		return mCurrentType;
	}

	public void setmCurrentType(TypeListObject.TypeChildren mCurrentType) {
		this.mCurrentType = mCurrentType;
	}

	public ProgramVerticalPosterModule(Context context, ViewGroup root,
			List<ProgramListObject.ProgramListItem> items) {

		this.mContext = context;
		this.items = items;
		this.root = root;
	}

	public View createView() {
		// Inflated with attachToRoot false: root only supplies layout parameters, and the caller
		// decides where the returned view goes.
		View gView = LayoutInflater.from(mContext).inflate(
				R.layout.grid_recommend_vertical, root, false);
		gridView = (GridView) gView.findViewById(R.id.gridview);
		// A null list becomes an empty one so the adapter's getCount can call size without
		// failing.
		if (items == null) {
			items = new ArrayList<ProgramListObject.ProgramListItem>();
		}
		mAdapter = new PosterAdapter(items);
		gridView.setAdapter(mAdapter);
		return gView;
	}

	public void setData(List<ProgramListObject.ProgramListItem> items) {
		// Before createView there is no adapter, so the new list is dropped.
		if (mAdapter != null) {
			mAdapter.setItems(items);
			mAdapter.notifyDataSetChanged();
		}
	}

	// 根据当前栏目类型生成海报上的描述文字
	public String getShowDes(ProgramListObject.ProgramListItem currentElement) {
		// Type 21 never gets a description; every other case depends on the current category, and
		// an unmatched category also yields an empty string, which getView then hides.
		if (currentElement.getType() == 21) {	
			return "";
		}else if (CommonHelper.equalContentType(mCurrentType, MobileConfig.LABEL_VOD)) {
			// The score is divided by ten as a float, so a score of 85 is shown as 8.5.
			return currentElement.getScore() / 10f + "";
		} else if (CommonHelper.equalContentType(mCurrentType, MobileConfig.LABEL_SERIES)) {
			// Compares the index text with the total rendered as a string: a current_idx of "30"
			// with a series total of 30 picks the completed-series text, anything else picks the
			// updated-to text.
			if (currentElement.getCurrent_idx().equals(currentElement.getSeries_total() + "")) {
				return String.format(mContext.getResources().getString(R.string.total_series), currentElement.getShowCurrent_idx());
			} else {
				return String.format(mContext.getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx());
			}
		} else if (CommonHelper.equalContentType(mCurrentType, MobileConfig.LABEL_JIAOYU)
				|| CommonHelper.equalContentType(mCurrentType, MobileConfig.LABEL_ZONGYI)) {
			// Display indexes shorter than 8 characters follow the updated-to prefix directly;
			// longer ones go through formatEvent_idx on the raw index with an issue suffix.
			if(currentElement.getShowCurrent_idx().length()<8){
				return "更新至第"+currentElement.getShowCurrent_idx();
			}
			return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx())+"期";			
		} else if (CommonHelper.equalContentType(mCurrentType, MobileConfig.LABEL_MUSIC)) {
			// Durations under 3600 seconds use the minute-second form, longer ones the hour form.
			return currentElement.getDuration() < 3600 ? TimeHelper.getTimeFromSecond(currentElement
					.getDuration()) : TimeHelper.getHourFromSecond(currentElement
							.getDuration());
		} else if (CommonHelper.equalContentType(mCurrentType, MobileConfig.LABEL_SPORT)) {
			// Sports items of type 4, or of type 2 with more than one episode and a non-empty
			// index, show the update text; all others fall back to the duration as for music.
			if (currentElement.getType() == 4) {
				return "更新至第" + currentElement.getShowCurrent_idx();
			} else if((currentElement.getType() == 2
					&& currentElement.getSeries_total() > 1)
					&& !TextUtils.isEmpty(currentElement.getCurrent_idx())) {
				return "更新至第" + currentElement.getShowCurrent_idx();
			} else {
				return currentElement.getDuration() < 3600 ? TimeHelper.getTimeFromSecond(currentElement
						.getDuration()) : TimeHelper.getHourFromSecond(currentElement
								.getDuration());
			}
		}
		return "";
	}

	/**
	 * Splits at the first dot, styling the integer part with text_style_1 and the dot plus
	 * decimals with text_style_2; for "8.5" the dot is at index 1, so "8" and ".5" get different
	 * styles, and text without a dot is left unchanged.
	 */
	private void formatScoreString(TextView tv) {
		String text = tv.getText().toString();
		int i = text.indexOf('.');
		if (i != -1) {
			SpannableString styledText = new SpannableString(text);
			styledText.setSpan(new TextAppearanceSpan(mContext,
					R.style.text_style_1), 0, i,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(mContext,
					R.style.text_style_2), i, text.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(styledText, TextView.BufferType.SPANNABLE);
		}
	}

	// 显示进度
	private int getProgress(RecommendData.RecommendInfo item) {
		// Returns 0 when there is no time slot; otherwise the elapsed share of the first slot in
		// percent, e.g. start 1000, end 2000 and current time 1500 give 50.
		int progress = 0;

		if (item.getPfInfoList() != null && item.getPfInfoList().size() != 0) {
			long duration = Long.parseLong(item.getPfInfoList().get(0)
					.getEnd_time())
					- Long.parseLong(item.getPfInfoList().get(0)
							.getStart_time());
			progress = (int) ((TimeHelper.getUTCtime() - Long.parseLong(item
					.getPfInfoList().get(0).getStart_time()))
					* 100 / duration);
		}

		return progress;
	}

	/**
	 * Binds tiles and also serves as the click listener for every tile, reading the item back from
	 * the view tag.
	 */
	class PosterAdapter extends BaseAdapter implements
			android.view.View.OnClickListener {

		List<ProgramListObject.ProgramListItem> objects = new ArrayList<ProgramListObject.ProgramListItem>();

		public PosterAdapter(List<ProgramListObject.ProgramListItem> objects) {
			this.objects = objects;

		}

		/**
		 * Replaces the list reference rather than copying it, so the adapter shows whatever list
		 * the caller passes.
		 */
		public void setItems(List<ProgramListObject.ProgramListItem> list) {
			objects = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return objects.size();
		}

		@Override
		public Object getItem(int position) {
			return objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProgramListObject.ProgramListItem currentElement = objects.get(position);
			// Recycled views are reused, so the code below sets visibility, text and image on
			// every bind to avoid showing a previous item's state.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item_recommend_vertical, parent, false);
			}
			RatioImageView imageView = (RatioImageView) convertView
					.findViewById(R.id.img);
			TextView source = (TextView) convertView
					.findViewById(R.id.program_source);
			//两屏互动 vip title
			TextView vip_text = (TextView) convertView
					.findViewById(R.id.vip_text);
			// The vip badge appears when is_purchased is 0 and is removed otherwise.
			if(currentElement.getIs_purchased() == 0){
				vip_text.setVisibility(View.VISIBLE);
			}else{
				vip_text.setVisibility(View.GONE);
			}
			// A poster is loaded only when a 160x200 size exists; otherwise the image view is
			// cleared.
			if (currentElement.getPoster_list().getPostUrlBySize("160x200") != null) {
				Glide.with(mContext)
						.load(Utils.replaceDomain(currentElement.getPoster_list().getPostUrlBySize("160x200")))
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(imageView);
			} else {
				// Clearing cancels any pending load into this recycled view so it cannot later
				// show another item's poster.
				Glide.clear(imageView);
				imageView.setImageDrawable(null);
			}
			TextView posttext = (TextView) convertView
					.findViewById(R.id.textview_poster);

			TextView name = (TextView) convertView.findViewById(R.id.name);

			TextView title = (TextView) convertView
					.findViewById(R.id.title);

			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			icon.setVisibility(View.VISIBLE);
			Icon.applyTypeface(icon);
			icon.setTextColor(mContext.getResources().getColor(
					MobileConfig.currentThemeColorId));

			name.setText(currentElement.getName());
			
			title.setText(currentElement.getShowTimes() + "次");
			title.setVisibility(View.VISIBLE);
			// Only types 2, 4 and 5 set the description; for other types the description is
			// hidden.
			if (currentElement.getType() == 2
					|| currentElement.getType() == 4
					|| currentElement.getType() == 5) {
				posttext.setText(getShowDes(currentElement));
				posttext.setVisibility(View.VISIBLE);
			} else {
				posttext.setVisibility(View.GONE);
			}
			source.setVisibility(View.GONE);

			// A visible description that came out empty is hidden as well, so tiles without text
			// show no blank label.
			if (posttext.getVisibility() == View.VISIBLE
					&& TextUtils.isEmpty(posttext.getText().toString())) {
				posttext.setVisibility(View.GONE);
			}

			// The item stored as the tag is what onClick later hands to the listener.
			convertView.setTag(currentElement);
			convertView.setOnClickListener(this);

			return convertView;
		}

		@Override
		public void onClick(View v) {

			ProgramListObject.ProgramListItem data = (ProgramListObject.ProgramListItem) v.getTag();
			// Clicks are ignored while no listener is set.
			if (listener != null) {
				listener.onItemClickListener(mCurrentType, data);
			}
		}

	}
}

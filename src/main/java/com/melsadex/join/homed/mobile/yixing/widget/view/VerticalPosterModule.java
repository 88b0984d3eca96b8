/*
 * Shows recommended programmes as a grid of vertical posters, three to a row, inside a list driven
 * by a MergeAdapter. createView must run first: it wraps the list in a PosterAdapter and registers
 * it with the MergeAdapter, and setData does nothing until then. PosterAdapter.getView builds each
 * row and fills each cell through getBucketElement, which takes the cell's caption from
 * getShowDes. getShowDes picks that caption by the element's type and the current category. Cell
 * clicks go back to the listener together with the current category, so setmCurrentType and
 * setListener should be called before rows are shown.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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

/**
 * 竖版6，9
 */
public class VerticalPosterModule {
	static private String TAG = VerticalPosterModule.class.getSimpleName();
	private Context mContext;
	private PosterAdapter mAdapter;
	/**
	 * Category the grid belongs to. It selects the caption rules in getShowDes and is passed to
	 * the listener on each click. setData reads its name, so it must be non-null by then.
	 */
	private TypeListObject.TypeChildren mCurrentType;
	private List<RecommendData.RecommendInfo> recommendInfoLists;
	/**
	 * Receives cell clicks. It may stay null, in which case clicks are ignored.
	 */
	private RecommendViewListener listener;
	private ViewGroup root;

	public RecommendViewListener getListener() {
		return listener;
	}

	public void setListener(RecommendViewListener listener) {
		this.listener = listener;
	}

	public TypeListObject.TypeChildren getmCurrentType() {
		return mCurrentType;
	}

	public void setmCurrentType(TypeListObject.TypeChildren mCurrentType) {
		this.mCurrentType = mCurrentType;
	}

	public VerticalPosterModule(Context context, ViewGroup root,
			List<RecommendData.RecommendInfo> recommendInfoLists) {
		mContext = context;
		this.recommendInfoLists = recommendInfoLists;
		this.root = root;

	}

	/**
	 * A null list becomes an empty one, so the adapter starts with no rows instead of a null item
	 * list. The context is cast to Activity, so this module must be built with an Activity
	 * context.
	 */
	public void createView(MergeAdapter mergeAdapter) {

		if (recommendInfoLists == null) {
			recommendInfoLists = new ArrayList<RecommendData.RecommendInfo>();
		}
		mAdapter = new PosterAdapter((Activity) mContext, recommendInfoLists);
		mergeAdapter.addAdapter(mAdapter);

	}

	/**
	 * Replaces the adapter's items and asks the list to redraw. It does nothing before createView
	 * has made the adapter. Both the argument and mCurrentType must be non-null, since the log
	 * lines read them. A failure in notifyDataSetChanged is only logged, so the caller never sees
	 * it.
	 */
	public void setData(List<RecommendData.RecommendInfo> recommendInfoLists) {
		if (mAdapter != null) {
			Log.d("poster_debug", "VerticalPosterModule-setData-recommendInfoLists.size()"
					+ recommendInfoLists.size());
			Log.d("poster_debug", "VerticalPosterModule-setData" + mCurrentType.getName());
			mAdapter.setItems(recommendInfoLists);
			try {
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				Log.d("poster_debug", "-------------" + e.getMessage());
			}

		}

	}

	/**
	 * Builds the caption under a poster. Elements of type 21 and the VOD category give empty text.
	 * Series show a finished or an updating text from string resources: current_idx "40" with a
	 * series total of 40 gives the finished text, and "39" gives the updating one. Education,
	 * variety, sport and news show an update count or a formatted issue. Music, and most sport,
	 * show a duration. Any other category gives empty text.
	 */
	public String getShowDes(RecommendData.RecommendInfo currentElement) {
		if (currentElement.getType() == 21) {
			return "";
		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_VOD)) {
			return "";
		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_SERIES)) {
			if (currentElement.getCurrent_idx().equals(String.valueOf(currentElement.getSeries_total()))) {
				return String.format(mContext.getResources().getString(R.string.total_series),
						currentElement.getShowCurrent_idx());

			} else {
				return String.format(mContext.getResources().getString(R.string.update_to_latest),
						currentElement.getShowCurrent_idx());
			}
		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_JIAOYU)
				|| CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_ZONGYI)) {
			// A displayed index shorter than 8 characters is shown after the "更新至第" prefix. A
			// longer one goes through CommonHelper.formatEvent_idx and gets the "期" suffix.
			if (currentElement.getShowCurrent_idx().length() < 8) {
				return "更新至第" + currentElement.getShowCurrent_idx();
			}
			return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_MUSIC)) {
			// Durations are in seconds as passed to TimeHelper: 3599 goes through
			// getTimeFromSecond, while 3600 and above go through getHourFromSecond.
			if (currentElement.getDuration() < 3600) {
				return TimeHelper.getTimeFromSecond(currentElement.getDuration());
			}
			return TimeHelper.getHourFromSecond(currentElement.getDuration());
		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_SPORT)) {
			if (currentElement.getType() == 4) {
				if (currentElement.getShowCurrent_idx().length() < 8) {
					return "更新至第" + currentElement.getShowCurrent_idx();
				}
				return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
			} else if (currentElement.getType() == 2 && currentElement.getSeries_total() > 1
					&& !TextUtils.isEmpty(currentElement.getCurrent_idx())) {
				// Reached only for type 2 with more than one in the series and a non-empty index.
				// An index of exactly 8 characters is formatted as an issue; any other length
				// becomes an update count.
				if (currentElement.getCurrent_idx().length() == 8) {
					return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";

				}
				return "更新至第" + currentElement.getShowCurrent_idx();
			}
			// Sport items of other types, and type 2 items that fail the checks above, fall back
			// to the duration.
			if (currentElement.getDuration() < 3600) {
				return TimeHelper.getTimeFromSecond(currentElement.getDuration());
			}
			return TimeHelper.getHourFromSecond(currentElement.getDuration());

		} else if (CommonHelper.equalId(mCurrentType, MobileConfig.LABEL_NEWS)) {
			// News tests for a length of exactly 8, not the 8-or-more test used for education and
			// variety.
			if (currentElement.getCurrent_idx().length() == 8) {
				return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
			}
			return "更新至第" + currentElement.getShowCurrent_idx();
		} else {
			return "";

		}

	}

	/*
	 * 给控件设置不同的字体大小
	 */
	private void formatScoreString(TextView tv) {

		String str = tv.getText().toString();
		int i = str.indexOf('.');
		if (i == -1)
			return;
		SpannableString spanstr = new SpannableString(str);
		spanstr.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_1), 0, i,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanstr.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_2), i, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(spanstr, TextView.BufferType.SPANNABLE);
	}

	private int getProgress(RecommendData.RecommendInfo item) {
		int progress = 0;
		if (item.getPfInfoList() == null || item.getPfInfoList().size() == 0) {
			return progress;
		}
		long duration = Long.parseLong(item.getPfInfoList().get(0).getEnd_time())
				- Long.parseLong(item.getPfInfoList().get(0).getStart_time());
		long pass = TimeHelper.getUTCtime()
				- Long.parseLong(item.getPfInfoList().get(0).getStart_time());
		progress = (int) ((pass * 100) / duration);
		return progress;
	}

	/**
	 * Groups elements into rows of three, the bucket size passed to the superclass, and serves as
	 * the click handler for every cell it builds.
	 */
	class PosterAdapter extends BucketListAdapter<RecommendData.RecommendInfo>
			implements View.OnClickListener {
		int colorCount = 0;

		public PosterAdapter(Activity ctx,
				List<RecommendData.RecommendInfo> objects) {
			super(ctx, 3);
			setItems(objects);
		}

		@Override
		public View getView(int bucketPosition, View convertView, ViewGroup parent) {
			ViewGroup bucketView = (ViewGroup) convertView;
			boolean creatingView = false;
			// A recycled view is reused only if it is a row built here, tagged and holding exactly
			// bucketSize cells. A view of any other shape handed over by the list is dropped and a
			// new row is built.
			if (bucketView == null || bucketView.getChildCount() != bucketSize
					|| !"bucket-layout".equals(bucketView.getTag())) {
				if (bucketSize != 1) {
					bucketView = new LinearLayout(ctx);
					bucketView.setTag("bucket-layout");
				} else {
					// With one element per row no wrapper is used, and getBucketElement inflates
					// the cell afresh.
					bucketView = null;
					convertView = null;
				}
				creatingView = true;
			}

			if (bucketSize == 1) {
				convertView = getBucketElement(convertView, bucketPosition,
						(RecommendData.RecommendInfo) elements.get(bucketPosition), bucketView);
				return convertView;
			} else {
				for (int i = 0; i < bucketSize; i++) {
					FrameLayout elementFrame = null;
					// Zero width with weight 1 shares the row width equally among the cells.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);

					if (creatingView) {
						elementFrame = new FrameLayout(ctx);
						// The outer cells get a 10 dp edge margin and the inner edges 3 dp, so
						// neighbouring cells sit 6 dp apart. Every cell has 4 dp above and below.
						if (i % 3 == 0) {
							lp.setMargins((int) MobileConfig.dp2px(10.0F),
									(int) MobileConfig.dp2px(4.0F),
									(int) MobileConfig.dp2px(3.0F),
									(int) MobileConfig.dp2px(4.0F));
						} else if (i % 3 == 1) {
							lp.setMargins((int) MobileConfig.dp2px(3.0F),
									(int) MobileConfig.dp2px(4.0F),
									(int) MobileConfig.dp2px(3.0F),
									(int) MobileConfig.dp2px(4.0F));
						} else if (i % 3 == 2) {
							lp.setMargins((int) MobileConfig.dp2px(3.0F),
									(int) MobileConfig.dp2px(4.0F),
									(int) MobileConfig.dp2px(10.0F),
									(int) MobileConfig.dp2px(4.0F));
						}

						elementFrame.setLayoutParams(lp);
					} else {
						elementFrame = (FrameLayout) bucketView.getChildAt(i);
					}
					// Maps a cell to its element: row 2, cell 1, with three per row, gives element
					// 7. Cells past the end of the list, as in a last row with fewer items, are
					// emptied instead.
					int elementPosition = bucketPosition * bucketSize + i;
					if (elementPosition < elements.size()) {
						View oldContent = elementFrame.getChildAt(0);
						View content = getBucketElement(oldContent, elementPosition,
								(RecommendData.RecommendInfo) elements.get(elementPosition),
								elementFrame);

						// The old child is removed before adding, because getBucketElement may
						// return that same view, and adding a view that still has a parent throws.
						if (null != oldContent) {
							elementFrame.removeAllViews();
						}
						elementFrame.addView(content);
					} else {
						elementFrame.removeAllViews();
					}
					// Only new rows need their cells attached; reused rows already hold them.
					if (creatingView) {
						bucketView.addView(elementFrame);
					}
				}
			}
			return bucketView;
		}

		/**
		 * Fills one cell from the element and inflates the layout only when no view is given to
		 * reuse. Each visibility in the cell is set on every call, so a reused cell keeps no state
		 * from an earlier element.
		 */
		@Override
		protected View getBucketElement(View convertView, int bucketSize,
				RecommendData.RecommendInfo currentElement, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item_recommend_vertical, parent, false);
			}
			RatioImageView img = (RatioImageView) convertView.findViewById(R.id.img);
			TextView program_source = (TextView) convertView.findViewById(R.id.program_source);
			TextView vip_text = (TextView) convertView.findViewById(R.id.vip_text);
			// The VIP label shows only when is_purchased is 0.
			if (currentElement.getIs_purchased() == 0) {
				vip_text.setVisibility(View.VISIBLE);
			} else {
				vip_text.setVisibility(View.GONE);
			}
			// Only the 160x200 poster is loaded. If that size is missing, the image view is cleared.
			if (currentElement.getPoster_list().getPostUrlBySize("160x200") != null) {

				Glide.with(mContext)
						.load(Utils.replaceDomain(currentElement.getPoster_list().getPostUrlBySize("160x200")))
						.diskCacheStrategy(
								DiskCacheStrategy.SOURCE) // 缓存加载前的图片
						.into(img);

			} else {
				Glide.clear(img);
				img.setImageDrawable(null);
			}

			TextView textview_poster = (TextView) convertView
					.findViewById(R.id.textview_poster);

			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView title = (TextView) convertView.findViewById(R.id.title);

			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			icon.setVisibility(View.VISIBLE);
			Icon.applyTypeface(icon);
			icon.setTextColor(mContext.getResources().getColor(
					MobileConfig.currentThemeColorId));

			title.setText(currentElement.getShowTimes() + "次");
			name.setText(currentElement.getName());

			// Only types 4, 2 and 5 get a caption. For other types the caption is emptied and
			// hidden.
			if (currentElement.getType() == 4 || currentElement.getType() == 2 || currentElement.getType() == 5) {
				textview_poster.setText(getShowDes(currentElement));
				textview_poster.setVisibility(View.VISIBLE);

			} else {
				textview_poster.setText("");
				textview_poster.setVisibility(View.GONE);
			}

			// The icon, play count and source are hidden whatever was set above, so only the
			// poster, name and caption can show.
			icon.setVisibility(View.INVISIBLE);
			title.setVisibility(View.INVISIBLE);
			program_source.setVisibility(View.GONE);
			// A caption that is shown but empty, as for a type 21 element or the VOD category, is
			// hidden so it takes no space.
			if (textview_poster.getVisibility() == View.VISIBLE
					&& TextUtils.isEmpty(textview_poster.getText().toString())) {
				textview_poster.setVisibility(View.GONE);
			}
			// The element is kept in the tag so onClick can get it back without looking up
			// positions.
			convertView.setTag(currentElement);
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {

			// Forwards the clicked element with the module's current category. With no listener
			// set, the click is ignored.
			RecommendData.RecommendInfo item = (RecommendData.RecommendInfo) v.getTag();
			if (listener != null)
				listener.onItemClickListener(mCurrentType, item);

		}

	}
}

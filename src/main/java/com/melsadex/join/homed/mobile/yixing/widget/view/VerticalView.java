/*
 * Builds one home-page section: a header row, an optional big poster, and a grid of vertical
 * posters, added in that order to a shared MergeAdapter. createView builds these parts and gives
 * them the listener and category. After that, setData only stores the list and calls updateView.
 * updateView decides, from posterNumber and hasBigPoster, how many items go to each part.
 * setListener and setHasBigPoster must be called before createView, because createView copies the
 * listener into the child parts and decides then whether a big poster exists.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.List;

/**
 * 竖版6，9
 */
public class VerticalView extends BaseView {
	static String TAG = VerticalView.class.getSimpleName();
	public static final int V6 = 6;
	public static final int V9 = 9;
	RecommendBigPosterView bigPosterView;
	VerticalPosterModule verticalPosterModule;
	private LinearLayout header_layout;
	/**
	 * Grid size: 6 selects the six-poster layout, and any other value the nine-poster layout.
	 */
	private int posterNumber = 9;
	private boolean hasBigPoster = false;

	public RecommendViewListener getListener() {
		return listener;
	}

	public void setListener(RecommendViewListener listener) {
		this.listener = listener;
	}

	private RecommendViewListener listener;

	public List<RecommendData.RecommendInfo> getRecommendInfoLists() {
		return recommendInfoLists;
	}

	public void setRecommendInfoLists(List<RecommendData.RecommendInfo> recommendInfoLists) {
		this.recommendInfoLists = recommendInfoLists;
	}

	private List<RecommendData.RecommendInfo> recommendInfoLists;
	private TypeListObject.TypeChildren mCurrentType;
	private Context mContext;
	private ViewGroup root;

	public VerticalView(Context context, ViewGroup root, TypeListObject.TypeChildren mCurrentType,
			List<RecommendData.RecommendInfo> recommendInfoLists) {
		mContext = context;
		this.root = root;
		this.mCurrentType = mCurrentType;
		this.recommendInfoLists = recommendInfoLists;

	}

	public int getPosterNumber() {
		return posterNumber;
	}

	public void setPosterNumber(int posterNumber) {
		this.posterNumber = posterNumber;
	}

	public boolean isHasBigPoster() {
		return hasBigPoster;
	}

	public void setHasBigPoster(boolean hasBigPoster) {
		this.hasBigPoster = hasBigPoster;
	}

	@Override
	public void createView(MergeAdapter mergeAdapter) {

		// Without a category nothing is added, since the header needs its name. Later setData
		// calls then only store the list, because the update methods find no parts.
		if (mCurrentType == null)
			return;
		mergeAdapter.addView(addHeader());
		if (hasBigPoster) {
			bigPosterView = new RecommendBigPosterView(mContext, root, null);
			bigPosterView.setListener(listener);
			bigPosterView.setmCurrentType(mCurrentType);
			mergeAdapter.addView(bigPosterView.createView());
		}
		verticalPosterModule = new VerticalPosterModule(mContext, root, null);
		verticalPosterModule.setListener(listener);
		verticalPosterModule.setmCurrentType(mCurrentType);
		verticalPosterModule.createView(mergeAdapter);
		mergeAdapter.notifyDataSetChanged();
		// Applies a list given earlier through the constructor or setData, now that the parts
		// exist.
		updateView();
	}

	@Override
	public void setData(List<RecommendData.RecommendInfo> recommendInfoLists) {
		Log.d(TAG, "VerticalView-setData-recommendInfoLists.size()" + recommendInfoLists.size());
		this.recommendInfoLists = recommendInfoLists;
		updateView();

	}

	private void updateView() {

		if (hasBigPoster) {
			if (posterNumber == V6) {
				updateV6ViewWithBigPoster();
			} else {
				updateV9ViewWithBigPoster();
			}
		} else {
			if (posterNumber == V6) {
				updateV6View();
			} else {
				updateV9View();
			}
		}

	}

	/**
	 * The grid is filled in whole rows of three: 3 to 5 items show 3, and 6 or more show 6. With
	 * fewer than 3, the grid keeps what it showed before.
	 */
	private void updateV6View() {
		if (verticalPosterModule == null || recommendInfoLists == null) {
			return;
		}
		int size = recommendInfoLists.size();
		if (size < 3) {
			return;
		}
		header_layout.setVisibility(View.VISIBLE);
		if (size >= 3 && size < 6) {
			verticalPosterModule.setData(recommendInfoLists.subList(0, 3));
		} else if (size >= 6) {
			verticalPosterModule.setData(recommendInfoLists.subList(0, 6));

		}
	}

	/**
	 * Same as the six layout with a third row: 8 items show 6, and 9 or more show 9.
	 */
	private void updateV9View() {
		if (verticalPosterModule == null || recommendInfoLists == null) {
			return;
		}
		int size = recommendInfoLists.size();
		if (size < 3) {
			return;
		}
		header_layout.setVisibility(View.VISIBLE);
		if (size >= 3 && size < 6) {
			verticalPosterModule.setData(recommendInfoLists.subList(0, 3));
		} else if (size >= 6 && size < 9) {
			verticalPosterModule.setData(recommendInfoLists.subList(0, 6));

		} else if (size >= 9) {
			verticalPosterModule.setData(recommendInfoLists.subList(0, 9));

		}
	}

	/**
	 * The first item goes to the big poster, and the grid takes whole rows of three from index 1.
	 * For example, 8 items give the poster item 0 and the grid items 1 to 6. With 1 to 3 items,
	 * the grid is left as it was.
	 */
	private void updateV6ViewWithBigPoster() {
		if (bigPosterView == null || verticalPosterModule == null || recommendInfoLists == null) {
			return;
		}
		int size = recommendInfoLists.size();
		if (size <= 0) {
			return;
		}
		header_layout.setVisibility(View.VISIBLE);
		if (size >= 1 && size < 4) {

			bigPosterView.setData(recommendInfoLists.get(0));

		} else if (size >= 4 && size < 7) {
			bigPosterView.setData(recommendInfoLists.get(0));
			verticalPosterModule.setData(recommendInfoLists.subList(1, 4));

		} else if (size >= 7) {
			bigPosterView.setData(recommendInfoLists.get(0));
			verticalPosterModule.setData(recommendInfoLists.subList(1, 7));
		}
	}

	/**
	 * Same as the six layout plus a third row: 10 or more items give the grid items 1 to 9.
	 */
	private void updateV9ViewWithBigPoster() {
		if (bigPosterView == null || verticalPosterModule == null || recommendInfoLists == null) {
			return;
		}
		int size = recommendInfoLists.size();
		if (size <= 0) {
			return;
		}
		header_layout.setVisibility(View.VISIBLE);
		if (size >= 1 && size < 4) {
			bigPosterView.setData(recommendInfoLists.get(0));

		} else if (size >= 4 && size < 7) {
			bigPosterView.setData(recommendInfoLists.get(0));
			verticalPosterModule.setData(recommendInfoLists.subList(1, 4));

		} else if (size >= 7 && size < 10) {
			bigPosterView.setData(recommendInfoLists.get(0));
			verticalPosterModule.setData(recommendInfoLists.subList(1, 7));

		} else if (size >= 10) {
			bigPosterView.setData(recommendInfoLists.get(0));
			verticalPosterModule.setData(recommendInfoLists.subList(1, 10));

		}

	}

	/**
	 * Must run before updateView, which dereferences header_layout. A click anywhere on the header
	 * passes the category to the listener's onHeaderClickListener.
	 */
	private View addHeader() {
		View hView = LayoutInflater.from(mContext).inflate(R.layout.home_header_new, root, false);
		header_layout = (LinearLayout) hView.findViewById(R.id.header_layout);
		header_layout.setVisibility(View.VISIBLE);
		((TextView) hView.findViewById(R.id.name)).setText(mCurrentType.getName());
		((TextView) hView.findViewById(R.id.more)).setText(R.string.more_2);
		Icon.applyTypeface((TextView) hView.findViewById(R.id.icon_more));
		View line = hView.findViewById(R.id.line);

		// The divider line takes the current theme color.
		line.setBackgroundColor(mContext.getResources().getColor(MobileConfig.currentThemeColorId));
		hView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onHeaderClickListener(mCurrentType);
			}
		});
		return hView;
	}

}

/*
 * Assembles one category section in a merged list: a header row, an optional big poster and a
 * vertical poster grid, then hands each part its slice of the item list. setListener,
 * setHasBigPoster and setPosterNumber must be called before createView, which copies the listener
 * into the child views and builds the big poster only when it is enabled. updateView picks one of
 * four layouts from hasBigPoster and posterNumber, and each layout cuts the grid's share to a
 * multiple of three items. setData replaces the list and reruns that selection.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.List;

/**
 * 由大海报和竖向海报组成,具体是6个还是9个海报由posterNumber确定
 *
 */
public class ProgramVerticalView extends ProgramBaseView {
	private Context mContext;
	private ViewGroup root;
	private LinearLayout header_layout;
	private TypeListObject.TypeChildren mCurrentType;

	private ProgramViewListener listener;

	public ProgramViewListener getListener() {
		return listener;
	}

	public void setListener(ProgramViewListener listener) {
		this.listener = listener;
	}

	public List<ProgramListObject.ProgramListItem> getRecommendInfoLists() {
		return recommendInfoLists;
	}

	public void setRecommendInfoLists(List<ProgramListObject.ProgramListItem> recommendInfoLists) {
		this.recommendInfoLists = recommendInfoLists;
	}

	private List<ProgramListObject.ProgramListItem> recommendInfoLists;

	public ProgramVerticalView(Context context, ViewGroup root,
			TypeListObject.TypeChildren currentType,
			List<ProgramListObject.ProgramListItem> recommendInfoLists) {
		this.mContext = context;
		this.root = root;
		this.mCurrentType = currentType;
		this.recommendInfoLists = recommendInfoLists;
	}

	ProgramBigPosterView bigPosterView;
	ProgramVerticalPosterModule verticalPosterModule;

	/**
	 * Grid capacities; any posterNumber other than V6 is handled like V9.
	 */
	public static final int V6 = 6;
	public static final int V9 = 9;

	private int posterNumber = V9;

	private boolean hasBigPoster = false;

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
	public void createView(MergeAdapter mergeAdapter ) {
		// Without a current category nothing is added, and later setData calls return early
		// because the child views stay null.
		if (mCurrentType != null) {
			mergeAdapter.addView(addHeader());

			if (hasBigPoster) {

				bigPosterView = new ProgramBigPosterView(mContext, root, null);
				bigPosterView.setListener(listener);
				bigPosterView.setmCurrentType(mCurrentType);
				mergeAdapter.addView(bigPosterView.createView());
			}

			verticalPosterModule = new ProgramVerticalPosterModule(mContext,
					root, null);
			verticalPosterModule.setListener(listener);
			verticalPosterModule.setmCurrentType(mCurrentType);
			mergeAdapter.addView(verticalPosterModule.createView());

			// The merged adapter is notified once all parts are added, then the parts are filled
			// from the list given at construction.
			mergeAdapter.notifyDataSetChanged();

			updateView();
		}

	}

	@Override
	public void setData(List<ProgramListObject.ProgramListItem> recommendInfoLists) {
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

	private void updateV6View() {
		// Returns until createView has built the module, which also guarantees header_layout
		// exists. Below three items the grid is left unchanged; 3 to 5 items show 3, and 6 or more
		// show 6, e.g. 8 items show the first 6.
		if (verticalPosterModule == null || recommendInfoLists == null) {
			return;
		}
		int size = recommendInfoLists.size();
		if (size >= 3) {
			header_layout.setVisibility(View.VISIBLE);
		}
		if (size >= 3 && size < 6) {
			verticalPosterModule.setData(recommendInfoLists.subList(0, 3));
		} else if (size >= 6) {
			verticalPosterModule.setData(recommendInfoLists.subList(0, 6));
		}
	}

	private void updateV9View() {
		if (verticalPosterModule == null || recommendInfoLists == null) {
			return;
		}
		int size = recommendInfoLists.size();
		if (size >= 3) {
			header_layout.setVisibility(View.VISIBLE);
		}
		// Same steps as V6 with a third tier: 7 items show 6, and 9 or more show 9.
		if (size >= 3 && size < 6) {
			verticalPosterModule.setData(recommendInfoLists.subList(0, 3));
		} else if (size >= 6 && size < 9) {
			verticalPosterModule.setData(recommendInfoLists.subList(0, 6));
		} else if (size >= 9) {
			verticalPosterModule.setData(recommendInfoLists.subList(0, 9));
		}
	}

	private void updateV6ViewWithBigPoster() {
		if (bigPosterView == null || verticalPosterModule == null
				|| recommendInfoLists == null) {
			return;
		}
		int size = recommendInfoLists.size();
		if (size > 0) {
			header_layout.setVisibility(View.VISIBLE);
		}
		// Item 0 always goes to the big poster and the grid takes the next items in threes, e.g. 5
		// items give the big poster item 0 and the grid items 1 to 3; with 1 to 3 items the grid
		// is left unchanged.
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

	private void updateV9ViewWithBigPoster() {
		if (bigPosterView == null || verticalPosterModule == null
				|| recommendInfoLists == null) {
			return;
		}
		int size = recommendInfoLists.size();
		if (size > 0) {
			header_layout.setVisibility(View.VISIBLE);
		}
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

	private View addHeader() {
		View hView = LayoutInflater.from(mContext).inflate(
				R.layout.home_header_new, root, false);
		header_layout = (LinearLayout) hView.findViewById(R.id.header_layout);
		// The header starts visible; the update methods only ever set it visible again and never
		// hide it.
		header_layout.setVisibility(View.VISIBLE);

		TextView name = (TextView) hView.findViewById(R.id.name);
		name.setText(mCurrentType.getName());

		TextView more = (TextView) hView.findViewById(R.id.more);
		more.setText(R.string.more_2);

		TextView more_icon = (TextView) hView.findViewById(R.id.icon_more);
		Icon.applyTypeface(more_icon);

		View line = (View) hView.findViewById(R.id.line);
		line.setBackgroundColor(mContext.getResources().getColor(
				MobileConfig.currentThemeColorId));

		// Tapping anywhere on the header reports the current category to the listener, if one is
		// set.
		hView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onHeaderClickListener(mCurrentType);
				}
			}
		});
		return hView;
	}
}

/*
 * Builds one home-page section for a category: a clickable header row, an optional big poster,
 * then a grid of small posters, all appended to a caller's MergeAdapter. createView must run
 * first, because it creates the header and child views that setData and updateView later fill; if
 * a list came through the constructor it is distributed at once. updateView picks one of four
 * layouts from hasBigPoster and posterNumber and slices the list so the small-poster grid always
 * gets an even count (2, 4 or 6), with the big poster taking item 0 when present. Header and item
 * clicks go to the shared ProgramViewListener.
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
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.List;

public class ProgramHView extends ProgramBaseView {
	ProgramHorizontalPosterModule horizontalPosterModule;
	ProgramBigPosterView bigPosterView;
	
	/**
	 * Values for posterNumber; updateView only tests for H4, so any other value, including the
	 * default H6, takes the six-poster path.
	 */
	public static final int H4 = 4, H6 = 6;
	
	private ViewGroup root;
	private Context mContext;
	private int posterNumber = H6;
	/**
	 * Read in createView, the only place the big poster view is built, so it must be set before
	 * createView or the big-poster update paths stop at their null check.
	 */
	private boolean hasBigPoster = false;

	private TypeChildren mCurrentType;
	
	/**
	 * Assigned by addHeader inside createView; the update methods reach it only after their
	 * child-view null checks pass, which also means createView has run.
	 */
	private LinearLayout header_layout;
	/**
	 * Handed to the child views when createView runs, so a later setListener reaches only the
	 * header click, which reads this field at click time.
	 */
	private ProgramViewListener listener;
	
	private List<ProgramListItem> recommendInfoLists;

	public ProgramViewListener getListener() {
		return listener;
	}

	public void setListener(ProgramViewListener listener) {
		this.listener = listener;
	}

	public List<ProgramListItem> getRecommendInfoLists() {
		return recommendInfoLists;
	}

	public void setRecommendInfoLists(List<ProgramListItem> recommendInfoLists) {
		// Only stores the list; unlike setData it does not redistribute it to the views.
		this.recommendInfoLists = recommendInfoLists;
	}

	public ProgramHView(Context context, ViewGroup root, TypeChildren mCurrentType, List<ProgramListObject.ProgramListItem> recommendInfoLists) {

		this.mContext = context;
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
		// With a null category nothing is added, the child views stay null, and later setData
		// calls fall through the update methods' null checks.
		if (mCurrentType != null) {
			mergeAdapter.addView(addHeader());

			if (hasBigPoster) {
				bigPosterView = new ProgramBigPosterView(mContext, root, null);
				bigPosterView.setListener(listener);
				bigPosterView.setmCurrentType(mCurrentType);
				mergeAdapter.addView(bigPosterView.createView());
			}
			// Created with a null list, so its createView starts from an empty list; the posters
			// arrive later through updateView.
			horizontalPosterModule = new ProgramHorizontalPosterModule(mContext, null, mCurrentType);
			horizontalPosterModule.setListener(listener);
			horizontalPosterModule.setmCurrentType(mCurrentType);
			horizontalPosterModule.createView(mergeAdapter);
			// Tells the merged list about the header and sections just added, before any data is
			// pushed into them.
			mergeAdapter.notifyDataSetChanged();

			if (recommendInfoLists != null && recommendInfoLists.size() > 0) {
				updateView();
			}
		}
	}

	@Override
	public void setData(List<ProgramListItem> ProgramListItems) {
		// A null or empty list is stored but leaves the posters already shown untouched.
		recommendInfoLists = ProgramListItems;
		if (recommendInfoLists != null && recommendInfoLists.size() > 0) {
			updateView();
		}
	}

	private void updateView() {
		if (hasBigPoster) {
			if (posterNumber == H4) {
				updateH4ViewWithBigPoster();
			} else {
				updateH6ViewWithBigPoster();
			}

		} else {
			if (posterNumber == H4) {
				updateH4View();
			} else {
				updateH6View();
			}
		}
	}

	/**
	 * h4,共4个海报
	 */
	private void updateH4View() {
		// Fewer than two items returns early; 2 or 3 items fill the grid with the first two, and 4
		// or more with the first four, so 5 items show indices 0 to 3.
		if (horizontalPosterModule != null && recommendInfoLists != null) {
			int size = recommendInfoLists.size();
			if (size < 2) {
				return;
			}
			header_layout.setVisibility(View.VISIBLE);
			if(size == 2||size == 3){
				horizontalPosterModule.setData(recommendInfoLists.subList(0, 2));
			}else if (recommendInfoLists.size() >= 4) {
				horizontalPosterModule.setData(recommendInfoLists.subList(0, 4));
			}
		}
	}

	/**
	 * h6，共6个海报
	 */
	private void updateH6View() {
		if (horizontalPosterModule != null && recommendInfoLists != null) {
			int size = recommendInfoLists.size();
			if (size < 2) {
				return;
			}
			header_layout.setVisibility(View.VISIBLE);
			// Rounds down to an even count capped at six: 3 items show 2, 5 show 4, and 9 show
			// indices 0 to 5.
			if(size == 2||size == 3){
				horizontalPosterModule.setData(recommendInfoLists.subList(0, 2));
			}else if(size == 4||size == 5 ){
				horizontalPosterModule.setData(recommendInfoLists.subList(0, 4));
			}else if (recommendInfoLists.size() >= 6) {
				horizontalPosterModule.setData(recommendInfoLists.subList(0, 6));
			}
		}
	}

	/**
	 * 带大海报h4，共5个海报
	 */
	private void updateH4ViewWithBigPoster() {
		// Item 0 always goes to the big poster and the grid takes an even run starting at index 1:
		// size 3 or 4 gives items 1 and 2, size 5 or more gives items 1 to 4. With 1 or 2 items
		// the grid is not updated and keeps whatever it held before.
		if (bigPosterView != null && horizontalPosterModule != null && recommendInfoLists != null) {
			int size = recommendInfoLists.size();
			if (size <= 0) {
				return;
			}
			header_layout.setVisibility(View.VISIBLE);
			if(size == 1||size == 2){
				bigPosterView.setData(recommendInfoLists.get(0));
			}else if(size == 3||size == 4){
				bigPosterView.setData(recommendInfoLists.get(0));
				horizontalPosterModule.setData(recommendInfoLists.subList(1, 3));
			}else if (recommendInfoLists.size() >= 5) {// 超出h4个数
				bigPosterView.setData(recommendInfoLists.get(0));
				horizontalPosterModule.setData(recommendInfoLists.subList(1, 5));
			} 
			
		}
	}

	/**
	 * 带大海报h6，共7个海报
	 */
	private void updateH6ViewWithBigPoster() {
		if (bigPosterView != null && horizontalPosterModule != null && recommendInfoLists != null) {
			int size = recommendInfoLists.size();
			if (size <= 0) {
				return;
			}
			header_layout.setVisibility(View.VISIBLE);
			// Same scheme as the H4 variant with one more step: size 5 or 6 gives grid items 1 to
			// 4, and size 7 or more gives items 1 to 6, so 8 items drop the last one.
			if(size == 1||size == 2){
				bigPosterView.setData(recommendInfoLists.get(0));
			}else if(size == 3||size == 4){
				bigPosterView.setData(recommendInfoLists.get(0));
				horizontalPosterModule.setData(recommendInfoLists.subList(1, 3));
			}else if(size == 5||size == 6){
				bigPosterView.setData(recommendInfoLists.get(0));
				horizontalPosterModule.setData(recommendInfoLists.subList(1, 5));
			}else if (recommendInfoLists.size() >= 7) {
				bigPosterView.setData(recommendInfoLists.get(0));
				horizontalPosterModule.setData(recommendInfoLists.subList(1, 7));
			} 
		}
	}

	private View addHeader() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated against root only for layout parameters; attachToRoot is false because the
		// MergeAdapter places the view.
		View hView = inflater.inflate(R.layout.home_header_new, root, false);
		header_layout = (LinearLayout) hView.findViewById(R.id.header_layout);
		header_layout.setVisibility(View.VISIBLE);
		TextView name = (TextView) hView.findViewById(R.id.name);
		TextView more = (TextView) hView.findViewById(R.id.more);
		name.setText(mCurrentType.getName());
		more.setText(R.string.more_2);
		Icon.applyTypeface((TextView) hView.findViewById(R.id.icon_more));
		View line = hView.findViewById(R.id.line);
		line.setBackgroundColor(mContext.getResources().getColor(MobileConfig.currentThemeColorId));
		// The whole header row is clickable and reports the current category, not a particular
		// item.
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

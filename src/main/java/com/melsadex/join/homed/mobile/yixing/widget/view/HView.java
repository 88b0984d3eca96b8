/*
 * Builds a recommendation block inside a MergeAdapter: a header row, an optional big poster, then
 * a horizontal poster module. setHasBigPoster and setPosterNumber must be called before
 * createView, which builds the views; updateView then reads both flags to choose one of four fill
 * rules. Each rule shows only an even count of small posters and drops a leftover odd item. A list
 * too short for the rule leaves the views as they are, since nothing is ever hidden. Calling
 * setData before createView only stores the list, because every fill rule returns while the
 * modules are still null.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.List;

public class HView extends BaseView {

	private Context mContext;

	private ViewGroup root;

	private List<RecommendInfo> recommendInfoLists;

	private TypeListObject.TypeChildren mCurrentType;

	/**
	 * Poster-count modes; any posterNumber other than H4 follows the H6 rules.
	 */
	public final static int H4 = 4;
	public final static int H6 = 6;

	private int posterNumber = H6;
	/**
	 * Read when createView decides whether to build the big poster and again on each update;
	 * setting it to true after createView leaves bigPosterView null, so the big-poster rules
	 * return early.
	 */
	private boolean hasBigPoster = false;

	
	RecommendBigPosterView bigPosterView;
	HorizontalPosterModule horizontalPosterModule;
	private RecommendViewListener listener;

	public HView(Context context, ViewGroup root, TypeListObject.TypeChildren currentType,
			List<RecommendInfo> recommendInfoLists) {

		this.mContext = context;
		this.root = root;
		mCurrentType = currentType;
		this.recommendInfoLists = recommendInfoLists;

	}



	public RecommendViewListener getListener() {
		return listener;
	}



	public void setListener(RecommendViewListener listener) {
		this.listener = listener;
	}



	public List<RecommendInfo> getRecommendInfoLists() {
		return recommendInfoLists;
	}

	public void setRecommendInfoLists(List<RecommendInfo> recommendInfoLists) {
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

		if (mCurrentType != null) {

			mergeAdapter.addView(addHeader());

			if(hasBigPoster){
				bigPosterView = new RecommendBigPosterView(mContext, root,null);

				bigPosterView.setListener(listener);
				bigPosterView.setmCurrentType(mCurrentType);
				mergeAdapter.addView(bigPosterView.createView());
			}

			
			// Unlike the big poster, this module is always built, so the rules without a big
			// poster need only this module.
			horizontalPosterModule = new HorizontalPosterModule(mContext, null);

			horizontalPosterModule.createView(mergeAdapter);

			horizontalPosterModule.setListener(listener);
			horizontalPosterModule.setmCurrentType(mCurrentType);

			// Tells the merged list that rows were added so it redraws them.
			mergeAdapter.notifyDataSetChanged();

			if (recommendInfoLists != null) {
				if (recommendInfoLists.size() > 0) {
					updateView();
				}

			}
		}
	}
	
	

	@Override
	public void setData(List<RecommendInfo> recommendInfoLists){
		this.recommendInfoLists = recommendInfoLists;
		if (this.recommendInfoLists != null) {
			if (this.recommendInfoLists.size() > 0) {
				
				updateView();
			}

		}
		
	}

	/**
	 * Picks one of four fill rules from hasBigPoster and posterNumber.
	 */
	private void updateView() {
		if(hasBigPoster){
			if(posterNumber == H4){
				updateH4ViewWithBigPoster();
			}else{
				updateH6ViewWithBigPoster();
				
			}
		}else{

			if(posterNumber == H4){
				updateH4View();
			}else{
				updateH6View();
				
			}
		}
		
	}
	
	private void updateH4View(){
		if (horizontalPosterModule == null || recommendInfoLists == null){
			return ;
		}
	
		// Fewer than 2 items fill nothing; 2 or 3 items show the first 2, and 4 or more show the
		// first 4.
		int size = recommendInfoLists.size();
		if(size >= 2){
			header_layout.setVisibility(View.VISIBLE);
		}else{
			return ;
		}
		if(size == 2 || size == 3){
			horizontalPosterModule.setData(recommendInfoLists.subList(0, 2));
		}else if (recommendInfoLists.size() >= 4) {

			horizontalPosterModule.setData(recommendInfoLists.subList(0, 4));
		}
	}
	
	private void updateH6View(){
		if (horizontalPosterModule == null || recommendInfoLists == null){
			return ;
		}
		
		int size = recommendInfoLists.size();
		if(size >= 2){
			header_layout.setVisibility(View.VISIBLE);
		}else{
			return ;
		}
		
		// Example: 5 items show the first 4, and 9 items show the first 6.
		if(size == 2 || size == 3){
			horizontalPosterModule.setData(recommendInfoLists.subList(0, 2));
		}else if(size == 4 || size == 5){
			horizontalPosterModule.setData(recommendInfoLists.subList(0, 4));
		}else if (recommendInfoLists.size() >= 6) {

			horizontalPosterModule.setData(recommendInfoLists.subList(0, 6));
		}
	}

	private void updateH4ViewWithBigPoster() { 

		if (bigPosterView == null || horizontalPosterModule == null || recommendInfoLists == null){
			return ;
		}
		
	
		
		int size = recommendInfoLists.size();
		if(size > 0){
			header_layout.setVisibility(View.VISIBLE);
		}else{
			return ;
		}

		// Item 0 always goes to the big poster. The module then gets indexes 1-2 for 3 or 4 items
		// and indexes 1-4 for 5 or more, so 1 or 2 items leave the module unfilled.
		if(size == 1 || size == 2){
			bigPosterView.setData(recommendInfoLists.get(0));
		}else if(size == 3 || size == 4){
			bigPosterView.setData(recommendInfoLists.get(0));
			horizontalPosterModule.setData(recommendInfoLists.subList(1, 3));
		}else if (size >= 5) {

			bigPosterView.setData(recommendInfoLists.get(0));
			horizontalPosterModule.setData(recommendInfoLists.subList(1, 5));
		}
	}
	
	private void updateH6ViewWithBigPoster() {
		if (bigPosterView == null || horizontalPosterModule == null || recommendInfoLists == null){
			return ;
		}
		
		int size = recommendInfoLists.size();
		if(size > 0){
			header_layout.setVisibility(View.VISIBLE);
		}else{
			return ;
		}
		
		// Same pattern extended to six: 5 or 6 items give the module indexes 1-4, and 7 or more
		// give indexes 1-6, so 10 items show item 0 large plus items 1 to 6.
		if(size == 1 || size == 2){
			bigPosterView.setData(recommendInfoLists.get(0));
		}else if(size == 3 || size == 4){
			bigPosterView.setData(recommendInfoLists.get(0));
			horizontalPosterModule.setData(recommendInfoLists.subList(1, 3));
		}else if(size == 5 || size == 6){
			bigPosterView.setData(recommendInfoLists.get(0));
			horizontalPosterModule.setData(recommendInfoLists.subList(1, 5));
		}else if (size >= 7) {

			bigPosterView.setData(recommendInfoLists.get(0));
			horizontalPosterModule.setData(recommendInfoLists.subList(1, 7));
		}
	}

	/**
	 * Set by addHeader during createView; the update methods rely on it being non-null once their
	 * module checks pass.
	 */
	private LinearLayout header_layout;

	private View addHeader() {

		View hView = LayoutInflater.from(mContext).inflate(R.layout.home_header_new, root, false);

		header_layout = (LinearLayout) hView.findViewById(R.id.header_layout);
		header_layout.setVisibility(View.VISIBLE);
		TextView name = (TextView) hView.findViewById(R.id.name);
		name.setText(mCurrentType.getName());

		TextView more = (TextView) hView.findViewById(R.id.more);
		more.setText(R.string.more_2);

		TextView icon_more = (TextView) hView.findViewById(R.id.icon_more);
		Icon.applyTypeface(icon_more);
		final View line = hView.findViewById(R.id.line);
		line.setBackgroundColor(mContext.getResources().getColor(MobileConfig.currentThemeColorId));
		hView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onHeaderClickListener(mCurrentType);
				}
			}
		});

		return hView;
	}



}

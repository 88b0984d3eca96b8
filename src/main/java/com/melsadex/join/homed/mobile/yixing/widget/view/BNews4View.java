/*
 * Builds a news block inside a MergeAdapter: a header row whose tap is reported to the listener,
 * one big poster, then a news module. createView must run first, since it creates the header,
 * poster and module that updateView fills; calling setData before that only stores the items.
 * updateView gives the first item to the big poster and up to three following items to the news
 * module.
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

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.ArrayList;
import java.util.List;

public class BNews4View extends ProgramBaseView{

	private Context mContext;
	private TypeListObject.TypeChildren mCurrentType;
	private ProgramBigPosterView bigPosterView;
	private NewsModule newsModule;
	private List<ProgramListObject.ProgramListItem> items;
	private ViewGroup root;
	/**
	 * Handed to the poster and the module when createView runs, so set it before that call.
	 */
	private ProgramViewListener listener;
	
	
	
	
	public ProgramViewListener getListener() {
		return listener;
	}

	public void setListener(ProgramViewListener listener) {
		this.listener = listener;
	}

	public BNews4View(Context context,ViewGroup root, TypeListObject.TypeChildren currentType,List<ProgramListItem> items) {

		this.mContext = context;
		this.root = root;
		mCurrentType = currentType;
		this.items = items;
		
	}




	@Override
	public void createView(MergeAdapter mergeAdapter) {

		if (mCurrentType != null) {
			// A null list becomes empty so the news module gets a non-null list.
			if(items == null){
				items = new ArrayList<ProgramListItem>();
			}
			mergeAdapter.addView(addHeader());
			
			bigPosterView = new ProgramBigPosterView(mContext,root);
			bigPosterView.setListener(listener);
			bigPosterView.setmCurrentType(mCurrentType);
			mergeAdapter.addView(bigPosterView.createView());
			
			newsModule = new NewsModule(mContext, items);
			newsModule.setListener(listener);
			newsModule.setmCurrentType(mCurrentType);
			newsModule.createView(mergeAdapter);
			// Fills the views right away only when items were given to the constructor.
			if(items.size() > 0){
				updateView();
			}
			
			
		}  

	}
	
	
	@Override
	public void setData(List<ProgramListItem> items){
		this.items = items;
		updateView();
		
	}
	
	
	/**
	 * Assigned in addHeader; it is non-null whenever bigPosterView is, which lets updateView use
	 * it after its null check.
	 */
	private LinearLayout header_layout;
	
	private void updateView(){
		if(bigPosterView == null || newsModule == null || items == null){
			return ;
		}
		int size = items.size();
		if(size > 0){
			header_layout.setVisibility(View.VISIBLE);
			bigPosterView.setData(items.get(0));
			
			// Example: 6 items put item 0 in the big poster and items 1 to 3 in the module; 2
			// items give the module only item 1; a single item leaves the module untouched.
			if(size >= 4){
				newsModule.setData(items.subList(1, 4));
			}else if(size > 1  && size < 4){
				newsModule.setData(items.subList(1, size));
			}
		}
	}
	
	
	
	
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

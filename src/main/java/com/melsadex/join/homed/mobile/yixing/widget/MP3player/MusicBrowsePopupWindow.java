/*
 * Shows a nearly full-screen popup listing every song in the list handed to the constructor, with
 * the song whose id matches the current id drawn in green. The inner adapter reads the same list
 * object the popup holds and checks the current id on each redraw, so refresh swaps the id and
 * asks the adapter to redraw. Tapping the close label dismisses the popup. Tapping a row dismisses
 * it and then passes that row's song id to the listener set through setListener.
 */
package com.melsadex.join.homed.mobile.yixing.widget.MP3player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject.MusicPlayItem;

import java.util.ArrayList;
import java.util.List;

public class MusicBrowsePopupWindow extends PopupWindow  {

	private View view;
	/**
	 * Id of the song to highlight; getView compares it with each row's music id, and refresh
	 * replaces it.
	 */
	private String musicid;
	private List<MusicPlayItem> musicLists = new ArrayList<MusicPlayItem>();
	
	private MusicAdapter musicAdapter;
	private FragmentActivity mContext;
	private MusicListener mListener;

	
	public MusicBrowsePopupWindow(final FragmentActivity context,List<MusicPlayItem> lists,String _musicid) {
		super(context);
		this.mContext = context;
		this.musicLists = lists;
		this.musicid = _musicid;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.fragment_set, null);
		
		view.findViewById(R.id.newtitle1).setBackgroundColor(Color.TRANSPARENT);
		
		TextView title_back = (TextView) view.findViewById(R.id.title_back);
		title_back.setVisibility(View.INVISIBLE);
		
		TextView title_text = (TextView) view.findViewById(R.id.title_text);
		// The title shows the size of the list given here and is fixed at construction; refresh
		// does not update it.
		title_text.setText("全部歌曲（"+lists.size()+"首）");
		title_text.setTextColor(mContext.getResources().getColor(R.color.gray));
		
		TextView title_right = (TextView) view.findViewById(R.id.title_right);
		title_right.setText("关闭");
		title_right.setVisibility(View.VISIBLE);
		title_right.setTextColor(mContext.getResources().getColor(R.color.gray));
		ListView mListView = (ListView) view.findViewById(R.id.set_list);
		mListView.setBackgroundColor(Color.TRANSPARENT);
		mListView.setDividerHeight(0);
		
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		
		Display  display = mContext.getWindowManager().getDefaultDisplay();
		
		// Integer arithmetic: a 1920-pixel display gives 1920*34/35 = 1865 pixels, just short of
		// the full height.
		setHeight(display.getHeight() * 34/35);
		setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xF6222222);
		this.setBackgroundDrawable(dw);
		
		// The adapter shares the list object passed to the constructor, not a copy, so edits to
		// that list show after notifyDataSetChanged.
		musicAdapter = new MusicAdapter(musicLists);
		mListView.setAdapter(musicAdapter);
		
		
		title_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShowing()){
					dismiss();
				}
			}
		});

	}
	
	/**
	 * Maps each song to one row; every call inflates a fresh row because convertView is never
	 * reused.
	 */
	class MusicAdapter extends BaseAdapter{
		
		private List<MusicPlayItem> lists;
		public MusicAdapter(List<MusicPlayItem> _lists){
			this.lists = _lists;
			
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_music, parent, false);
			TextView music_name = (TextView) view.findViewById(R.id.music_name);
			TextView music_desc = (TextView) view.findViewById(R.id.music_desc);
			TextView music_duration = (TextView) view.findViewById(R.id.music_duration);
			final MusicPlayItem item = (MusicPlayItem) getItem(position);
			music_name.setText(item.getMusic_name());
			// An empty album name or a zero duration leaves that field with whatever text the row
			// layout holds by default.
			if(!TextUtils.isEmpty(item.getAlbum_name())){
				music_desc.setText(item.getAlbum_name());
			}
			if(item.getDuration() != 0){
				music_duration.setText(TimeHelper.getTimeFromSecond(item.getDuration()));
			}
			// Colors are set in both branches so that after refresh only the row matching the new
			// musicid stays green.
			if(item.getMusic_id().equals(musicid)){
				music_name.setTextColor(Color.GREEN);
				music_desc.setTextColor(Color.GREEN);
				music_duration.setTextColor(Color.GREEN);
			}else{
				music_name.setTextColor(mContext.getResources().getColor(R.color.gray));
				music_desc.setTextColor(mContext.getResources().getColor(R.color.gray_textcolor) );
				music_duration.setTextColor(mContext.getResources().getColor(R.color.gray_textcolor));
			}
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismisses before notifying, so the listener runs with the popup already
					// closed if it was showing.
					if(isShowing()){
						dismiss();
					}
					if(mListener != null){
						mListener.onItemClick(item.getMusic_id());
					}
				}
			});
			return view;
		}
		
		
	}
	
	public void setListener(MusicListener listener){
		this.mListener = listener;
	}
	
	public interface MusicListener{
		void onPLayModeChanged(int oldPlayMode); 
		void onItemClick(String music_id);

	}
	
	/**
	 * Changes the highlighted song and redraws the rows; without notifyDataSetChanged the old row
	 * would stay green until the rows are drawn again.
	 */
	public void refresh(String _musicid){
		this.musicid = _musicid;
		if(musicAdapter != null){
			musicAdapter.notifyDataSetChanged();

		}
	}



	
	


}

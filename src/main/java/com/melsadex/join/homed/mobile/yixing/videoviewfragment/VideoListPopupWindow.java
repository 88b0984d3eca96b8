/*
 * Shows a full-screen, focusable popup that lists a series' items with a cancel icon and reports
 * the position of the tapped row. The constructor inflates the layout, wires the cancel icon and
 * the row clicks, and binds VideoListAdapter over the same list kept in items. Each bind colours
 * its row by whether the row's video id equals currentVideoId, and sends a getVideoInfo request
 * whose reply fills in the play count. A row tap passes its position to onIndexSelected and
 * dismisses, so that index refers to the list given to the constructor.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.AppUtils;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.ArrayList;
import java.util.List;

public final class VideoListPopupWindow extends PopupWindow {
	private Context context;
	ListView listView;
	TextView cancelView;
	OnEpisodeSelectListener listener;
	ArrayList<SeriesInfoListItem> items;
	String currentVideoId;
	
	public VideoListPopupWindow(Context context,List<SeriesInfoListItem> items,String currentVideoId,OnEpisodeSelectListener listener) {
		this.context = context;
		// The cast requires the caller to pass an ArrayList; any other List type throws
		// ClassCastException here.
		this.items = (ArrayList<SeriesInfoListItem>) items;
		this.currentVideoId = currentVideoId;
		this.listener = listener;
		View view = LayoutInflater.from(this.context).inflate(R.layout.videolist_popupwindow, null,false);
		setContentView(view);
		cancelView = (TextView) view.findViewById(R.id.icon_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		IconFont.applyToView(cancelView);
		listView = (ListView) view.findViewById(R.id.listview);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// The background is a fully transparent colour, so only the inflated layout is visible.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		listView.setAdapter(new VideoListAdapter(this.context, items));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With a null listener a row tap does nothing and the popup stays open.
				if (listener != null){
					listener.onIndexSelected(position);
					dismiss();
				}
			}
		});
	}
	
	public final class VideoListAdapter extends ArrayAdapter<SeriesInfoListItem> {

		public VideoListAdapter(Context context, List<SeriesInfoListItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder itemViewHolder = null;

			// Views are looked up once per inflated row and kept in an ItemViewHolder tag, and
			// recycled rows reuse that holder.
			if (convertView == null) {
				itemViewHolder = new ItemViewHolder();

				convertView = LayoutInflater.from(VideoListPopupWindow.this.context).inflate(R.layout.list_item_variety, parent, false);
				convertView.setPadding(0, 0, 0, 0);
				itemViewHolder.nameView = (TextView)convertView.findViewById(R.id.item_name);
				itemViewHolder.broadcastView = (TextView)convertView.findViewById(R.id.icon_broadcast);
				itemViewHolder.countView = (TextView)convertView.findViewById(R.id.count_broadcast);
				
				itemViewHolder.nameView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				itemViewHolder.nameView.setMaxLines(1);
				
				IconFont.applyToView(itemViewHolder.broadcastView);
				
				convertView.setTag(itemViewHolder);

				// 控制高度
				AbsListView.LayoutParams absParams = (AbsListView.LayoutParams)convertView.getLayoutParams();
				// Inflating with the list as parent gives the row AbsListView.LayoutParams, which
				// the cast above relies on; the height is then fixed at 50 dp.
				absParams.height = (int) AppConfig.dpToPx(50);
				convertView.setLayoutParams(absParams);
			}else{
				itemViewHolder = (ItemViewHolder) convertView.getTag();
			}
			SeriesInfoListItem item = items.get(position);
			// Only indices of 8 or more characters set the name, as the index followed by the
			// video name; shorter ones leave the name text unchanged.
			if (item.getShowEvent_idx().length() >= 8) {
				itemViewHolder.nameView.setText(item.getShowEvent_idx() + item.getVideo_name());
			}
			// All three colours are set in both branches because a recycled row may still carry
			// the highlight of another item.
			if (item.getVideo_id().equals(currentVideoId)) {
				itemViewHolder.nameView.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));
				itemViewHolder.broadcastView.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));
				itemViewHolder.countView.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));
			} else {
				itemViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.black_textcolor));
				itemViewHolder.broadcastView.setTextColor(context.getResources().getColor(R.color.bg_search));
				itemViewHolder.countView.setTextColor(context.getResources().getColor(R.color.bg_search));
			}
			
			final ItemViewHolder holder = itemViewHolder;
			final String videoId = item.getVideo_id();
			holder.countView.setTag(videoId);
			// Each bind starts a fresh network request for the play count; a late reply for a
			// holder since reused for another position is ignored.
			ApiManager.getInstance().getVideoInfo(item.getVideo_id(), new JSONApiHelper.StringResponseListener(){
				@Override
				public void onResponse(String result) {
					if (result == null || !videoId.equals(holder.countView.getTag()))
						return;

					// The reply is parsed as a VideoDetail, and its times value is formatted as
					// the play count.
					VideoDetail detail = new Gson().fromJson(result, VideoDetail.class);
					holder.countView.setText(AppUtils.formatCount(detail.getTimes()));
				}
				});
			return convertView;
		}

		/**
		 * Holds the three views of one row so getView need not search the layout again on reuse.
		 */
		private final class ItemViewHolder {
			// 节目名称
			TextView nameView;
			// 点播图标
			TextView broadcastView;
			// 点播次数
			TextView countView;
		}
	}
	/**
	 * Receives the tapped row's position, which is also the index into the list passed to the
	 * constructor.
	 */
	public interface OnEpisodeSelectListener{
		void onIndexSelected(int index);
	}
}

/*
 * Shows a playlist of MusicPlayItem entries in a popup that reuses the fragment_set layout,
 * turning its title bar into a song count and a close button. The constructor wires everything
 * once. The list it receives is handed by reference to the inner adapter, and currentMusicId
 * decides which row is drawn in green. Tapping a row dismisses the popup and then reports that
 * row's music id through the public listener field. The field is read at click time, so it may be
 * assigned any time after construction.
 */
package com.melsadex.join.homed.mobile.yixing.widget.MP3player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject.MusicPlayItem;
import com.melsadex.join.homed.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public final class MusicListPopup extends PopupWindow {
	public interface OnMusicSelectedListener {
		void onMusicSelected(String musicId);
	}

	private FragmentActivity activity;
	private View contentView;

	private String currentMusicId;

	/**
	 * The constructor replaces this with its argument, so the popup and the adapter both work on
	 * the caller's own list.
	 */
	private List<MusicPlayItem> musicItems = new ArrayList<MusicPlayItem>();

	private MusicListAdapter adapter;
	public OnMusicSelectedListener listener;

	public MusicListPopup(final FragmentActivity activity,
			List<MusicPlayItem> musicItems, String currentMusicId) {
		super(activity);
		this.activity = activity;
		this.musicItems = musicItems;
		this.currentMusicId = currentMusicId;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.fragment_set, null);

		contentView.findViewById(R.id.newtitle1).setBackgroundColor(
				Color.TRANSPARENT);
		((TextView) contentView.findViewById(R.id.title_back)).setVisibility(View.INVISIBLE);
		final TextView titleText = (TextView) contentView
				.findViewById(R.id.title_text);

		// The count is read once here and does not change if the list later changes size.
		titleText.setText("全部歌曲（" + musicItems.size() + "首）");
		titleText.setTextColor(activity.getResources().getColor(R.color.gray));
		final TextView closeText = (TextView) contentView
				.findViewById(R.id.title_right);
		closeText.setText("关闭");
		closeText.setVisibility(View.VISIBLE);
		closeText.setTextColor(activity.getResources().getColor(R.color.gray));

		ListView setList = (ListView) contentView.findViewById(R.id.set_list);
		setList.setBackgroundColor(Color.TRANSPARENT);
		setList.setDividerHeight(0);
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		final int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		// Integer arithmetic: a 1920-pixel display gives 1920 * 34 / 35 = 1865, so the popup is
		// slightly shorter than the screen.
		this.setHeight(height * 34 / 35);

		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xf6222222);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		adapter = new MusicListAdapter(this.musicItems);
		setList.setAdapter(adapter);

		closeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MusicListPopup.this.isShowing()) {
					dismiss();
				}
			}
		});
	}

	final class MusicListAdapter extends BaseAdapter {
		private List<MusicPlayItem> items;

		public MusicListAdapter(List<MusicPlayItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Every call inflates a fresh row and convertView is not used. Any text left unset
			// below therefore keeps the layout's default, never a previous item's value.
			View view = LayoutInflater.from(activity).inflate(
					R.layout.list_item_music, parent, false);
			final TextView nameText = (TextView) view
					.findViewById(R.id.music_name);
			final TextView descText = (TextView) view
					.findViewById(R.id.music_desc);
			final TextView durationText = (TextView) view
					.findViewById(R.id.music_duration);

			final MusicPlayItem item = (MusicPlayItem) getItem(position);
			nameText.setText(item.music_name);
			// An empty album name or a zero duration, which top-list and recommendation items
			// carry, leaves that text untouched.
			if (!TextUtils.isEmpty(item.album_name))
				descText.setText(item.album_name);
			if (item.duration != 0)
				durationText.setText(TimeUtil.formatTimeWithinHour(item.duration));

			// When currentMusicId is null, no row matches and nothing is highlighted.
			if (item.music_id.equals(currentMusicId)) {
				nameText.setTextColor(Color.GREEN);
				descText.setTextColor(Color.GREEN);
				durationText.setTextColor(Color.GREEN);

			} else {
				nameText.setTextColor(activity.getResources().getColor(
						R.color.gray));
				descText.setTextColor(activity.getResources().getColor(
						R.color.gray_textcolor));
				durationText.setTextColor(activity.getResources().getColor(
						R.color.gray_textcolor));
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before the listener runs, so the callback finds it
					// already closed.
					if (MusicListPopup.this.isShowing()) {
						dismiss();
					}
					if (listener != null) {
						listener.onMusicSelected(item.music_id);
					}
				}
			});
			return view;
		}
	}
}

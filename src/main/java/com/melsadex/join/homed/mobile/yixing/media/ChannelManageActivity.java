/*
 * Shows a user's channels in two drag-sortable lists, one for visible channels and one for hidden
 * ones, and opens a settings screen for a channel when its row is tapped. Each onResume fetches up
 * to 500 channels, parses the JSON with Gson, moves every item whose hide flag is nonzero into the
 * hidden list and leaves the rest in the visible list. Tapping a count header shows or hides its
 * list. Each list's height is set to the sum of its row heights. When the screen is opened for a
 * member, dragging is turned off, and the member's id is added to the request and passed on to the
 * settings screen.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.BaseListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.entity.ChannelListObject.ChannelListItem;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.mobile.application.MobileApplication;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class ChannelManageActivity extends BaseActivity {
	public static String TAG = ChannelManageActivity.class.getSimpleName();
	private TextView titleBack, titleText, titleRight;
	TextView showCountView, hideCountView;
	private TextView nohideView;
	DragSortListView showList, hideList;
	/**
	 * Read from the "member" extra; when true, dragging is off, drag handles are hidden, and
	 * userId goes into the list request.
	 */
	Boolean isMember = false;
	/**
	 * Read from the "userid" extra; the list request only uses it when isMember is true.
	 */
	String userId = "";

	List<ChannelListItem> visibleChannels = new ArrayList<ChannelListItem>(); // 显示频道列表
	List<ChannelListItem> hiddenChannels = new ArrayList<ChannelListItem>(); // 隐藏频道列表
	ChannelAdapter showAdapter;
	ChannelAdapter hideAdapter;

	/**
	 * Tapping a count header flips only its own list between VISIBLE and GONE; the channel data is
	 * not touched.
	 */
	OnClickListener visibilityToggleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.show_number:
				if (showList.getVisibility() == View.GONE) {
					showList.setVisibility(View.VISIBLE);
				} else {
					showList.setVisibility(View.GONE);
				}
				break;

			case R.id.hide_number:
				if (hideList.getVisibility() == View.GONE) {
					hideList.setVisibility(View.VISIBLE);
				} else {
					hideList.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Measures every row the adapter can build, sums their heights and adds one divider between
	 * each pair of rows. Example: 3 rows of 60px with a 2px divider give 180 + 2*2 = 184. The list
	 * must already have layout params from its parent.
	 */
	public static void setListHeight(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = listView.getAdapter();
			if (adapter != null) {
				int totalHeight = 0;
				for (int i = 0; i < adapter.getCount(); i++) {
					View childView = adapter.getView(i, null, listView);
					// A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its
					// natural height.
					childView.measure(0, 0);
					totalHeight += childView.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
				listView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Reordering is not applied: a drop at a new position only shows a tip, and the adapter data
	 * keeps its order.
	 */
	public DragSortListView.DropListener showDropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				showTip("暂不支持频道排序，试试频道置顶吧");
			}
		}
	};

	public DragSortListView.DropListener hideDropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				showTip("暂不支持频道排序，试试频道置顶吧");
			}
		}
	};

	DragSortListView.DragListener dragListener = new DragSortListView.DragListener() {
		@Override
		public void drag(int from, int to) {
		}
	};

	/**
	 * Both drop listeners show their tips through this dialog, under the fragment tag "tipDialog".
	 */
	public final void showTip(String tip) {
		MessageDialog.createWithMessage(105, tip).show(getSupportFragmentManager(), "tipDialog");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channelmanage);

		isMember = getIntent().getBooleanExtra("member", false);
		userId = getIntent().getStringExtra("userid");

		titleBack = (TextView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		titleRight = (TextView) findViewById(R.id.title_right);
		titleBack.setVisibility(View.VISIBLE);
		IconFont.applyToView(titleBack);
		titleText.setText("频道管理");
		titleRight.setVisibility(View.INVISIBLE);
		titleRight.setText("完成");

		showCountView = (TextView) findViewById(R.id.show_number);
		hideCountView = (TextView) findViewById(R.id.hide_number);
		showCountView.setOnClickListener(visibilityToggleListener);
		hideCountView.setOnClickListener(visibilityToggleListener);

		nohideView = (TextView) findViewById(R.id.nohide_view);
		nohideView.setVisibility(View.GONE);

		showList = (DragSortListView) findViewById(R.id.draglistview1);
		hideList = (DragSortListView) findViewById(R.id.draglistview2);

		// Only non-members get drag and drop listeners; members cannot drag at all.
		if (!isMember) {
			showList.setDragEnabled(true);
			hideList.setDragEnabled(true);
			showList.setDragListener(dragListener);
			hideList.setDragListener(dragListener);
			showList.setDropListener(showDropListener);
			hideList.setDropListener(hideDropListener);
		} else {
			showList.setDragEnabled(false);
			hideList.setDragEnabled(false);
		}

		titleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChannelManageActivity.this.onBackPressed();
			}
		});

		showList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes visibleChannels, the list the show adapter was built from
				// on the last response.
				ChannelListItem channelItem = visibleChannels.get(position);

				Intent intent = new Intent(ChannelManageActivity.this, ChangeInfoActivity.class);
				// The channel, member flag and user id travel together in the "data" bundle to
				// ChangeInfoActivity.
				intent.putExtra("type", 4);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", channelItem);
				bundle.putBoolean("member", isMember);
				bundle.putString("userid", userId);
				intent.putExtra("data", bundle);
				startActivity(intent);
			}
		});

		hideList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same hand-off as the visible list, but the position indexes hiddenChannels.
				ChannelListItem channelItem = hiddenChannels.get(position);

				Intent intent = new Intent(ChannelManageActivity.this, ChangeInfoActivity.class);
				intent.putExtra("type", 4);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", channelItem);
				bundle.putBoolean("member", isMember);
				bundle.putString("userid", userId);
				intent.putExtra("data", bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		// The request is built on every resume, so changes made on the settings screen show up
		// when the user comes back.
		String chnlUrl = AppConfig.slaveUrl + "media/channel/get_list";
		RequestParams rp = new RequestParams();
		rp.put("accesstoken", AppConfig.accessToken);
		// Only the first page is requested, so at most 500 channels are loaded.
		rp.put("pageidx", "1");
		rp.put("pagenum", "500");
		rp.put("postersize", "90x90");
		rp.put("pfflag", "0");
		if (isMember) {
			rp.put("userid", userId);
		}
		JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, chnlUrl, rp, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String result) {
				// A null result leaves both lists and counts as they were.
				if (result != null) {
					Gson gs = new GsonBuilder().create();
					ChannelListObject channellistobj = gs.fromJson(result, ChannelListObject.class);

					// If the reply has no channel list, nothing on screen changes.
					if (channellistobj.getChnl_list() != null) {
						// visibleChannels is replaced by the parsed list, while hiddenChannels
						// stays the same object and is cleared and refilled.
						visibleChannels = channellistobj.getChnl_list();

						hiddenChannels.clear();
						for (ChannelListItem channelItem : visibleChannels) {
							// Any nonzero hide flag counts as hidden. Example: flags [0, 2, 0, 1]
							// leave two visible channels and two hidden ones.
							if (channelItem.getIs_hide() != 0) {
								hiddenChannels.add(channelItem);
							}
						}
						// Items are removed after the loop, because removing them inside the
						// for-each would throw ConcurrentModificationException.
						visibleChannels.removeAll(hiddenChannels);

						// When nothing is visible, the list is given the empty data and the count
						// reads 0.
						if (visibleChannels != null && visibleChannels.size() > 0) {
							// Mode 0 lets the adapter show the channel number.
							if (showAdapter == null) {
								showList.setAdapter(new ChannelAdapter(ChannelManageActivity.this, visibleChannels, 0));
							} else {
								showAdapter.setDisplayMode(0);
							}
							showCountView.setText("频道列表(" + visibleChannels.size() + ")");
							// The height is recomputed after the adapter is set, because it
							// measures that adapter's rows.
							setListHeight(showList);
						} else {
							showList.setAdapter(new ChannelAdapter(ChannelManageActivity.this, visibleChannels, 0));
							showCountView.setText("频道列表(0)");
						}

						// Mode 1 hides the channel number for hidden channels.
						if (hiddenChannels != null && hiddenChannels.size() > 0) {
							if (hideAdapter == null) {
								hideList.setAdapter(new ChannelAdapter(ChannelManageActivity.this, hiddenChannels, 1));
							} else {
								hideAdapter.setDisplayMode(1);
							}
							hideCountView.setText("隐藏频道(" + hiddenChannels.size() + ")");
							// A non-empty hidden list is made visible again even if its header had
							// collapsed it; an empty one is set to GONE.
							hideList.setVisibility(View.VISIBLE);
							setListHeight(hideList);
						} else {
							hideCountView.setText("隐藏频道(0)");
							hideList.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		super.onResume();
	}

	/**
	 * Builds the rows for both lists; displayMode is 0 for the visible list and 1 for the hidden
	 * list.
	 */
	final class ChannelAdapter extends BaseListAdapter<ChannelListItem> {
		private int displayMode = 0;

		public ChannelAdapter(Context context, List<ChannelListItem> data, int mode) {
			super(context, data);
			displayMode = mode;
		}

		/**
		 * Redraws all rows so they pick up the new mode.
		 */
		public final void setDisplayMode(int mode) {
			displayMode = mode;
			notifyDataSetChanged();
		}

		private class ViewHolder {
			TextView channelNumView, channelNameView, lockView, favoriteView, dragHandleView;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and then reused through the ViewHolder tag. The icon font and
			// the member-only hiding of the drag handle are set only at inflate time, because they
			// do not depend on the item.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_channelmanage, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.channelNumView = (TextView) convertView.findViewById(R.id.channel_num);
				viewHolder.channelNameView = (TextView) convertView.findViewById(R.id.channel_name);
				viewHolder.favoriteView = (TextView) convertView.findViewById(R.id.channel_favorite);
				viewHolder.lockView = (TextView) convertView.findViewById(R.id.channel_lock);
				viewHolder.dragHandleView = (TextView) convertView.findViewById(R.id.drag_handle);

				IconFont.applyToView(viewHolder.favoriteView);
				IconFont.applyToView(viewHolder.lockView);
				IconFont.applyToView(viewHolder.dragHandleView);

				if (isMember) {
					viewHolder.dragHandleView.setVisibility(View.GONE);
				}

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ChannelListItem channelItem = (ChannelListItem) getItem(position);

			// Pads the number to at least three digits: 7 becomes "007", and 1234 stays "1234".
			String num = String.format("%03d", channelItem.getChnl_num());
			viewHolder.channelNumView.setText(num);
			viewHolder.channelNameView.setText(channelItem.getChnl_name());

			// The mode sets number visibility. The favorite and lock icons set here are overridden
			// just below by the item's flags, so their final state depends only on those flags.
			if (displayMode == 0) {
				viewHolder.channelNumView.setVisibility(View.VISIBLE);
				viewHolder.favoriteView.setVisibility(View.VISIBLE);
				viewHolder.lockView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.channelNumView.setVisibility(View.GONE);
				viewHolder.favoriteView.setVisibility(View.GONE);
				viewHolder.lockView.setVisibility(View.GONE);
			}
			if (channelItem.getIs_favorite() == 0) {
				viewHolder.favoriteView.setVisibility(View.GONE);
			} else {
				viewHolder.favoriteView.setVisibility(View.VISIBLE);
			}
			if (channelItem.getIs_lock() == 0) {
				viewHolder.lockView.setVisibility(View.GONE);
			} else {
				viewHolder.lockView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}
}

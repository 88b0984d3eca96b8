/*
 * Shows the user's watch history in a list whose rows can be swiped open to delete one entry, or
 * switched into an edit mode with checkboxes for deleting several at once. onResume either shows
 * the login tip or calls loadList, which fetches the history from the server, stores it in items
 * and copies it into HistoryListAdapter. The adapter's rows read the fragment's mode and
 * selectedMap when bound, so each change to those fields is followed by notifyDataSetChanged.
 * Tapping a row in normal mode starts a player for the entry's type, and successful deletes end in
 * another loadList.
 */
package com.melsadex.join.homed.mobile.yixing.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemMangerImpl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.animation.ResizeAnimation;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.entity.HistoryListObject.HistoryListItem;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerActivity;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject.MusicPlayItem;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryListFragment extends com.melsadex.join.homed.mobile.yixing.BaseFragment{
	public final static int[] SELECTION_SENTINEL = new int[]{0, -1} ;
	/**
	 * Last history list received from the server; null until the first loadList reply that carries
	 * a list. Select-all, multi-delete and the music playlist iterate this list.
	 */
	List<HistoryListItem> items;
	ListView listView;
	HistoryListAdapter adapter;
	private View loginTipView;
	TextView editView, deleteView, selectAllView;
	View popView;
	private View noDataView;
	GifView loadingView;
	/**
	 * Binds each history entry to a swipeable row whose hidden delete button removes that entry;
	 * rows read mode and selectedMap from the enclosing fragment on every bind.
	 */
	public class HistoryListAdapter extends com.daimajia.swipe.adapters.ArraySwipeAdapter<HistoryListItem>{

		public HistoryListAdapter(Context context, List<HistoryListItem> objects) {
			super(context, objects);
		}
		
		/**
		 * Caches a row's views plus the entry and position it was last bound to; getView refreshes
		 * item and position on every bind, so the delete button acts on the entry currently shown.
		 */
		final class ViewHolder implements OnClickListener {
			SwipeLayout swipeLayout;
			TextView titleView;
			RatioImageView posterView;
			TextView checkboxView;
			TextView programSourceView;
			HistoryListItem item;
			TextView countView, iconView, descView;
			ImageView cornerView;
			int position;
			View vipView;
			
			@Override
			public void onClick(View v) {
				ResizeAnimation resize;
				// The delete button closes the swipe row at once, without animation, then shrinks
				// the row over 50 ms; only when the animation ends is the entry dropped locally
				// and the delete request sent.
				switch (v.getId()) {
				case R.id.listview_sure_delete:
					resize = new ResizeAnimation(swipeLayout);
					resize.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// The row is hidden and its size restored before the view can be
							// recycled; getView makes it visible again on its next bind.
							swipeLayout.setVisibility(View.GONE);
							resize.restoreSize();
							// items loses the entry too, so select-all and delete count only the
							// listed rows even if the server rejects the delete and nothing reloads.
							adapter.remove(item);
							items.remove(item);
							final String id = item.getId();
							final boolean reload = true;
							String url = AppConfig.slaveUrl + "history/delete";
							RequestParams p = new RequestParams();
							p.put("accesstoken", AppConfig.accessToken);
							p.put("id", id);
				  			JSONApiHelper.callJSONAPI(MobileApplication.application, CallbackType.NoCache, url, p, new StringResponseListener() {
				  	
								@Override
								public void onResponse(String response) {
									// A reply that arrives after the fragment has left its
									// activity is ignored, so the row stays removed locally and
									// nothing reloads.
									if (response != null && getActivity() != null) {
										try {
											JSONObject obj = new JSONObject(response);
											int ret = obj.getInt("ret");
											// On success the list is refetched from the server; a
											// non-zero ret or an unparsable reply only shows a
											// toast, and the row stays gone from the list.
											if (ret == 0 && reload) {
												loadList();
											}
											
											if (ret != 0) {
												Toast.makeText(getActivity(), "删除失败:", Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											Toast.makeText(getActivity(), "删除失败:", Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}
									}
								}
							});
						}
					});
					resize.setDuration(50);
					HistoryListAdapter.this.closeItem(position, false);
					swipeLayout.startAnimation(resize);
					break;

				default:
					break;
				}
			}
		}
		

		/**
		 * Inflates and wires a row only when there is no view to recycle, otherwise takes the
		 * holder from the tag. Every visible property is then set on each bind, because a recycled
		 * row still carries the previous entry's state.
		 */
		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final boolean fromScratch;
			ViewHolder holder;
			fromScratch = null==convertView;

			if (null==convertView) {
				holder = new ViewHolder();
				final Context context = parent.getContext();  
		        final LayoutInflater inflater = LayoutInflater.from(context);
		        convertView = inflater.inflate(R.layout.list_item_program_delete, parent, false);
		        holder.swipeLayout = (SwipeLayout)convertView.findViewById(R.id.swipe);
		        holder.titleView = (TextView)convertView.findViewById(R.id.name);
		        holder.posterView = (RatioImageView)convertView.findViewById(R.id.poster);
		        holder.countView = (TextView)convertView.findViewById(R.id.count);
		        holder.iconView = (TextView)convertView.findViewById(R.id.icon);
		        IconFont.applyToView(holder.iconView);
		        holder.descView = (TextView)convertView.findViewById(R.id.desc);
		        holder.checkboxView = (TextView)convertView.findViewById(R.id.checkbox);
		        IconFont.applyToView(holder.checkboxView);
		        holder.programSourceView = (TextView)convertView.findViewById(R.id.program_source);
		        holder.cornerView = (ImageView)convertView.findViewById(R.id.playback_corner);
		        holder.vipView = convertView.findViewById(R.id.vip_text);
		        convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(holder);
		        convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			final HistoryListItem item = getItem(position);
			// Clears the highlight a selected row may have left on this recycled view.
			convertView.setBackgroundColor(getResources().getColor(R.color.white));
			// A row hidden by the delete animation is made visible again here when its view is
			// reused.
			holder.swipeLayout.setVisibility(View.VISIBLE);
			holder.item = item;
			holder.position = position;

			if (item.getPosterList() != null && !TextUtils.isEmpty(item.getPosterList().getPostUrl())) {
				String url = item.getPosterList().getPostUrl();
				Log.i("HistoryListFragment", url);
				ImageLoader2.getInstance(holder.posterView.getContext()).displayImage(url, holder.posterView);
			}
			
			// In edit mode (mode 2) rows show a checkbox and cannot be swiped. The lookup expects
			// selectedMap to hold an entry for this id, which resetSelection writes for every item
			// when edit mode starts.
			if (mode == 2) {
				holder.checkboxView.setVisibility(View.VISIBLE);
				holder.swipeLayout.setSwipeEnabled(false);
				Boolean selected = selectedMap.get(item.getId());
				if (selected) {
					holder.checkboxView.setText(getResources().getString(R.string.icon_selected));
					holder.checkboxView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
					convertView.setBackgroundColor(getResources().getColor(R.color.lightpick));
				} else {
					holder.checkboxView.setText(getResources().getString(R.string.icon_unselected));
					holder.checkboxView.setTextColor(getResources().getColor(R.color.unselected));
				}
			} else {
				holder.checkboxView.setVisibility(View.GONE);
				holder.swipeLayout.setSwipeEnabled(true);
			}
			
			// An idx shorter than 8 characters shows the name alone, e.g. idx "12" gives just the
			// name; a null or longer idx appends getShowEvent_idx to the name.
			if (item.getIdx() != null && item.getIdx().length() < 8) {
				holder.titleView.setText(item.getName());
			} else {
				holder.titleView.setText(item.getName()+item.getShowEvent_idx());
			}
			
			// Offtime equal to duration marks the entry as played through; otherwise the stored
			// offtime is formatted as the resume point.
			if (item.getOfftime() == item.getDuration()) {
				holder.countView.setText("已播完");
			} else {
				holder.countView.setText("上次播放至： " + TimeUtil.formatHoursMinutesSeconds(item.getOfftime()));
			}
			
			// Entries with is_purchased 0 show the VIP label and never the corner; the rest show
			// the corner only for type 4 or when addLookbackCorner is set.
			if (item.getIs_purchased() == 0) {// 未收费
				holder.vipView.setVisibility(View.VISIBLE);
				holder.cornerView.setVisibility(View.GONE);
			} else {// 已收费
				holder.vipView.setVisibility(View.GONE);
				if (item.getType() == 4 || item.isAddLookbackCorner())
					holder.cornerView.setVisibility(View.VISIBLE);
				else 
					holder.cornerView.setVisibility(View.GONE);
			}
			
            // New rows are registered with the swipe item manager and recycled ones are rebound to
            // this position, so a row's open state follows its position rather than its old view.
            if (fromScratch) {
            	 mItemManger.initialize(convertView, position);
			} else {
				mItemManger.updateConvertView(convertView, position);
			}
            
            holder.programSourceView.setVisibility(View.GONE);
			return convertView;
		}

		
		
		
	}
	
	/**
	 * Builds the views and every listener once; the adapter starts empty and is filled only by
	 * loadList.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_historylist, parent, false);
		listView = (ListView)v.findViewById(R.id.listview);
		adapter = new HistoryListAdapter(getActivity(), new ArrayList<HistoryListItem>());
		listView.setAdapter(adapter);
		loginTipView = (View)v.findViewById(R.id.tip_login);
		popView = (View)v.findViewById(R.id.popView);
		noDataView = v.findViewById(R.id.view_nodata);
		loadingView = (GifView)v.findViewById(R.id.loadingview);
		
		TextView backView = (TextView)v.findViewById(R.id.toolbar_left);
		IconFont.applyToView(backView);
		selectAllView = (TextView)v.findViewById(R.id.allSelect);
		selectAllView.setSelected(false);
		deleteView = (TextView)v.findViewById(R.id.delete);
		((TextView)v.findViewById(R.id.toolbar_center)).setText("观看记录");
		
		((TextView)v.findViewById(R.id.textview_login)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}
		});
		
		editView = (TextView)v.findViewById(R.id.toolbar_right);
		backView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving through the back button also drops edit mode, so no checkboxes remain if
				// the fragment is shown again.
				if (mode == 2) {
					mode = 1;
					editView.setText("编辑");
					popView.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
				getActivity().onBackPressed();
			}
		});
		
		selectAllView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is listed until loadList has assigned items.
				if (items == null) {
					return;
				}
				// Select-all marks every entry in items, e.g. five entries set selectedCount to 5
				// and the delete button to 删除(5); a second tap clears the selection through
				// resetSelection.
				if (!selectAllView.isSelected()) {
					selectAllView.setText("取消全选");
					selectAllView.setSelected(true);
					selectedCount = items.size();
					for (HistoryListItem item : items) {
						selectedMap.put(item.getId(), true);
					}
					
					deleteView.setText("删除(" + selectedCount + ")");
					adapter.notifyDataSetChanged();
				} else {
					resetSelection();
				}
			}
		});
		
		deleteView.setOnClickListener(deleteClickListener);
		editView.setOnClickListener(editClickListener);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position indexes the adapter's own list, which a swipe delete changes before
				// items is reloaded.
				final HistoryListItem item = adapter.getItem(position);
				// In edit mode a tap flips the entry's flag and moves selectedCount by one,
				// keeping the count and the map in step.
				if (mode == 2) {
					boolean isSelected = selectedMap.get(item.getId());
					if (isSelected) {
						selectedCount--;
					} else {
						selectedCount++;
					}
					selectedMap.put(item.getId(), !isSelected);
					deleteView.setText("删除(" + selectedCount + ")");
					adapter.notifyDataSetChanged();
				} else {
					// In normal mode a tap first closes an open swipe row; only when the first
					// open index is -1 does it open the tapped entry.
					List<Integer> list = adapter.getOpenItems();
					if (list != null && list.size() > 0) {
						int openedPosition = list.get(0);
						if (openedPosition != -1) {
							adapter.closeItem(openedPosition, true);
						} else {
							// Type 2 entries fetch media/video/get_info for the series id and
							// start VideoView_Movie with type 98 and the saved offtime; the
							// activity starts in the reply, and only while the fragment is still
							// attached.
							if (item.getType() == 2) {
								String url = AppConfig.slaveUrl + "media/video/get_info?accesstoken=" 
										+ AppConfig.accessToken+"&videoid=" + item.getId() + "&verifycode=" + AppConfig.deviceId;
								JSONApiHelper.callJSONAPI(MobileApplication.application, CallbackType.ForceUpdate, url, null, new StringResponseListener() {
									@Override
									public void onResponse(String response) {
										if (response != null && getActivity() != null) {
											VideoDetail v = new Gson().fromJson(response,
													VideoDetail.class);
											Intent intent = new Intent(getActivity(),
													VideoView_Movie.class);
											intent.putExtra("vodid", item.getId());
											intent.putExtra("series_id", v.getSeries_id());
											intent.putExtra("type", 98);
											intent.putExtra("offtime", item.getOfftime());
											intent.putExtra("action_param", 15L);
											startActivity(intent);
										}
									}
								});
							}
							
							// Type 4 entries do the same through media/event/get_info and pass
							// type 3.
							if (item.getType() == 4) {
								String url = AppConfig.slaveUrl + "media/event/get_info?accesstoken=" 
										+ AppConfig.accessToken+"&eventid=" + item.getId() + "&deviceid=" + AppConfig.deviceId;
								JSONApiHelper.callJSONAPI(MobileApplication.application, CallbackType.ForceUpdate, url, null, new StringResponseListener() {
									@Override
									public void onResponse(String response) {
										if (response != null && getActivity() != null) {
											EventDetail e = new Gson().fromJson(response,
													EventDetail.class);
											Intent intent = new Intent(getActivity(),
													VideoView_Movie.class);
											intent.putExtra("vodid", item.getId());
											intent.putExtra("offtime", item.getOfftime());
											intent.putExtra("series_id", e.getSeries_id());
											intent.putExtra("type", 3);
											intent.putExtra("action_param", 15L);
											startActivity(intent);
										}
									}
								});
								
							}
							
							// Type 5 entries start MusicPlayerActivity at once, with a playlist of
							// every type 5 entry in items, in list order, and the tapped id as the
							// one to play.
							if (item.getType() == 5) {
								MusicPlayObject musicplayobj = new MusicPlayObject();
								List<MusicPlayItem> list1 = new ArrayList<MusicPlayItem>();
								for (int i = 0; i < items.size(); i++) {
									HistoryListItem x = items.get(i);
									if (x.getType() == 5)
									list1.add(new MusicPlayItem(x));
								}
								musicplayobj.list = list1;
								Intent i = new Intent(getActivity(), MusicPlayerActivity.class);
								i.putExtra("musicid", item.getId());
								i.putExtra("musicobject", musicplayobj);
								i.putExtra("offtime", item.getOfftime());
								startActivity(i);
							}
						}
					}
				}
			}
		});
		
		return v;
	}

	/**
	 * This fetches one page of up to 200 history entries and replaces the adapter content. A null
	 * response leaves the loading view shown. A response that arrives after the fragment has left
	 * its activity is dropped.
	 */
	void loadList() {
		String url = AppConfig.slaveUrl + "history/get_list";
		RequestParams p = new RequestParams();
		p.put("accesstoken", AppConfig.accessToken);
		p.put("pageidx", "1");
		p.put("pagenum", "200");
		p.put("postersize", "246x138");
		JSONApiHelper.callJSONAPI(MobileApplication.application, CallbackType.ForceUpdate, url, p, new StringResponseListener() {
			@Override
			public void onResponse(String response) {
				if (response != null && getActivity() != null) {
					loadingView.setHide();
					Gson gson = new GsonBuilder().create();
					HistoryListObject historyObject = gson.fromJson(response, HistoryListObject.class);
					// A reply without a history list shows the empty view and leaves items and the
					// adapter as they were.
					if (historyObject.getHistoryList() != null) {
						items = historyObject.getHistoryList();
						
						// An empty list also switches to the empty view; the adapter keeps its
						// earlier rows, hidden along with the list view.
						if (items == null || items.size() <= 0) {
							showEmptyView();
							return;
						}
						
						List<HistoryListItem> list = items;
						adapter.clear();
						adapter.addAll(list);
						adapter.notifyDataSetChanged();
						// The list, hidden earlier by the login tip or the empty view, is shown
						// again only when not already visible, which also makes the edit button
						// clickable again.
						if (listView.getVisibility() != View.VISIBLE) {
							loginTipView.setVisibility(View.GONE);
							noDataView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							editView.setClickable(true);
							editView.setTextColor(getResources().getColor(R.color.gray_textcolor));
						}
					} else {
						showEmptyView();
						return;
					}
				} 
			}
		});
	}
	
	/**
	 * Swaps the list for the no-data view and disables the edit button; when the list is already
	 * gone it does nothing, so it can be called repeatedly.
	 */
	private void showEmptyView() {
		if (listView.getVisibility() != View.GONE) {
			noDataView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			editView.setClickable(false);
			editView.setTextColor(getResources().getColor(R.color.gray_textcolor));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (AppConfig.loginState < 0) {
			loginTipView.setVisibility(View.VISIBLE);
			showEmptyView();
		} else {
			loginTipView.setVisibility(View.GONE);
			loadingView.setShow();
			loadList();
		}
	}
	
	/**
	 * 1 is normal browsing with swipe delete, 2 is edit mode with checkboxes; getView, row taps,
	 * the back button and the edit button branch on it.
	 */
	int mode = 1;
	/**
	 * Selection flag per entry id; resetSelection fills it with false for every item in items.
	 */
	Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	/**
	 * Number of true flags in selectedMap, kept in step by select-all, row taps and
	 * resetSelection; the delete button label shows it.
	 */
	int selectedCount = 0;
	// Delete requests sent whose reply has not come yet; the list reloads when none is left.
	int pendingDeletes = 0;
	
	OnClickListener editClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Entering edit mode closes an open swipe row, then clears any earlier selection;
			// leaving it keeps selectedMap as is, since resetSelection runs again on the next
			// entry.
			if (mode == 1) {
				mode = 2;
				editView.setText("取消");
				List<Integer> list = adapter.getOpenItems();
				if (list != null && list.size() > 0) {
					if (list.get(0) != -1) {
						adapter.closeItem(list.get(0), true);
					}
				}
				popView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				resetSelection();
			} else {
				mode = 1;
				editView.setText("编辑");
				popView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	OnClickListener deleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing is listed until loadList has assigned items.
			if (items == null) {
				return;
			}
			// When every listed entry is selected, e.g. 4 of 4, one request covers them all
			// instead of one per entry, and the list reloads only on ret 0.
			if (selectedCount == items.size()) {
				String url = AppConfig.slaveUrl + "history/delete";
				RequestParams p = new RequestParams();
				p.put("accesstoken", AppConfig.accessToken);
				p.put("id", "");
	  			JSONApiHelper.callJSONAPI(MobileApplication.application, CallbackType.ForceUpdate, url, p, new StringResponseListener() {
	  	
					@Override
					public void onResponse(String response) {
						if (response != null && getActivity() != null) {
							try {
								JSONObject obj = new JSONObject(response);
								int ret = obj.getInt("ret");
								if (ret == 0) {
									loadList();
								}
								
								if (ret != 0) {
									Toast.makeText(getActivity(), "删除失败:", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(getActivity(), "删除失败:", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				// Edit mode is left at once, before any reply arrives.
				mode = 1;
				editView.setText("编辑");
				popView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				return;
			}
			
			// Otherwise one NoCache delete goes out per selected entry, e.g. three selected
			// entries raise pendingDeletes to 3 and the list reloads after the third reply.
			for (HistoryListItem item : items) {
				Boolean isSelected = selectedMap.get(item.getId());
				if (isSelected) {
					final String id = item.getId();
					// The list reloads once, when the last of these requests to reply has
					// replied, whatever the order or outcome of the replies.
					pendingDeletes++;
					String url = AppConfig.slaveUrl + "history/delete";
					RequestParams p = new RequestParams();
					p.put("accesstoken", AppConfig.accessToken);
					p.put("id", id);
		  			JSONApiHelper.callJSONAPI(MobileApplication.application, CallbackType.NoCache, url, p, new StringResponseListener() {
		  	
						@Override
						public void onResponse(String response) {
							if (response != null && getActivity() != null) {
								try {
									JSONObject obj = new JSONObject(response);
									int ret = obj.getInt("ret");
									
									if (ret != 0) {
										Toast.makeText(getActivity(), "删除失败:", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									Toast.makeText(getActivity(), "删除失败:", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
							// The counter drops on every reply, including null ones and those
							// arriving after the fragment left its activity, so it still reaches
							// zero; only the reload needs the activity.
							if (--pendingDeletes == 0 && getActivity() != null) {
								loadList();
							}
						}
					});
				}
			}
			mode = 1;
			editView.setText("编辑");
			popView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Clears select-all and the count and writes false for every entry in items, which gives
	 * getView in edit mode an entry for each id; before the first list arrives only the labels are
	 * reset.
	 */
	public void resetSelection() {
		selectAllView.setText("全选");
		selectAllView.setSelected(false);
		selectedCount = 0;
		if (items != null) {
			for (HistoryListItem item: items) {
				selectedMap.put(item.getId(), false);
			}
		}
		
		deleteView.setText("删除");
		adapter.notifyDataSetChanged();
	}


}

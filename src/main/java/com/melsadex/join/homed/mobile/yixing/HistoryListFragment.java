/*
 * Shows the signed-in user's watch history as a swipeable list, fetched from the server's history
 * list endpoint, and lets the user open an entry, swipe-delete one, or select several and delete
 * them. onResume chooses between a login prompt and a fetch. getData's reply fills mList and the
 * adapter, then switches between the list and the empty view. Edit mode (currentModel 2) shows
 * checkboxes backed by selectedMap and selectedCount, and the delete bar turns them into one
 * request for everything or one request per selected id. pendingCancels counts the per-id requests
 * so the list reloads after the last reply. Tapping a row in browse mode fetches video or event
 * details before starting the player, or builds a music playlist from the loaded list.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.widget.MergeAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerActivity;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;
import com.melsadex.join.homed.mobile.yixing.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server address, access token, device id and login state are read from MobileConfig static fields
 * on each request, so a login made between resumes takes effect on the next onResume.
 */
public class HistoryListFragment extends BaseFragment {
	private static final String TAG = "HistoryListFragment";
	/**
	 * Entries from the last fetch that had a list; null until then. Select-all, batch delete and
	 * the music playlist read it, while the adapter keeps its own list filled from it by setList.
	 */
	private List<HistoryListObject.HistoryListItem> mList;
	HistoryAdapter mAdapter;
	ListView hListView;
	GifView gifview;
	/**
	 * 1 is browse mode and 2 is edit mode; getView, the row click handler and the back button all
	 * branch on it.
	 */
	private int currentModel = 1;
	/**
	 * Selection per item id in edit mode. Readers unbox the value directly, so every listed id
	 * needs an entry before edit mode handles taps or draws rows; EnterNoSelected writes one for
	 * each loaded id.
	 */
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	/**
	 * Number of true entries in selectedMap, kept in step by the row toggle and the two select-all
	 * methods; popListener compares it with mList.size() to pick the delete-all path.
	 */
	private int selectedCount = 0;
	// Delete requests sent whose reply has not come yet; the list reloads when none is left.
	private int pendingCancels = 0;
	/**
	 * Bar holding select-all and delete, visible only in edit mode.
	 */
	private View popView;
	private View nodataView;
	private View hideView;
	TextView edit;
	MergeAdapter mergeAdapter;
	private TextView textview_select; // 全选
	private TextView textview_delete;// 删除

	/**
	 * Only inflates and wires the view; data is loaded in onResume, which runs after this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.frag_historylist, container, false);
		initUI(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A negative islogin means signed out, so the prompt shows and the list hides. Otherwise
		// the loading animation runs until getData's reply hides it, and the fetch repeats on
		// every resume.
		if (MobileConfig.islogin < 0) {
			hideView.setVisibility(View.VISIBLE);
			showNodata();
		} else {
			hideView.setVisibility(View.GONE);
			gifview.setShow();
			getData();
		}
	}

	/**
	 * The adapter starts with an empty list so rows can bind before any fetch arrives.
	 */
	private void initUI(View v) {
		hListView = (ListView) v.findViewById(R.id.listview);
		hListView.setAdapter( mAdapter = new HistoryAdapter(getActivity(),
				new ArrayList<HistoryListObject.HistoryListItem>()));
		hideView = v.findViewById(R.id.tip_login);
		popView = v.findViewById(R.id.popView);
		nodataView = v.findViewById(R.id.view_nodata);
		gifview = (GifView) v.findViewById(R.id.loadingview);
		TextView back = (TextView) v.findViewById(R.id.toolbar_left);
		Icon.applyTypeface(back);
		textview_select = (TextView) v.findViewById(R.id.allSelect);
		textview_select.setSelected(false);
		textview_delete = (TextView) v.findViewById(R.id.delete);
		((TextView) v.findViewById(R.id.toolbar_center)).setText("观看记录");
		TextView login = (TextView) v.findViewById(R.id.textview_login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}

		});
		edit = (TextView) v.findViewById(R.id.toolbar_right);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode is left first so currentModel and the bar are reset before the
				// activity handles back.
				if (currentModel == 2) {
					showCancleEditModel();
				}
				getActivity().onBackPressed();
			}
		});
		textview_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The select-all view's selected state doubles as the toggle flag; both Enter
				// methods set it.
				if (!textview_select.isSelected()) {
					EnterAllSelected();
				} else {
					EnterNoSelected();
				}
			}
		});
		textview_delete.setOnClickListener(popListener);
		edit.setOnClickListener(editListener);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes the adapter's own list, which a swipe delete can change before
				// mList is reloaded.
				final HistoryListObject.HistoryListItem h = (HistoryListObject.HistoryListItem) mAdapter.getItem(position);
				// In edit mode a tap flips that id's selection and moves the count by one; e.g.
				// with 2 selected, a tap on an unselected row gives 3 and the label 删除(3).
				if (currentModel == 2) {
					Boolean value = selectedMap.get(h.getId());
					if (value) {
						selectedCount--;
					} else {
						selectedCount++;
					}
					selectedMap.put(h.getId(), !value);
					textview_delete.setText("删除(" + selectedCount + ")");
					mAdapter.notifyDataSetChanged();
				} else {
					List<Integer> openList = mAdapter.getOpenItems();
					// Content opens only when the first open entry is -1; any other value is a row
					// swiped open, and the tap just closes it. A null or empty list does nothing.
					if (openList != null && openList.size() > 0) {
						int open = openList.get(0);
						if (open != -1) {
							mAdapter.closeItem(open, true);
						} else {
							// Type 2 asks the video info endpoint for the series id, then starts
							// VideoView_Movie with type 98 and the entry's offtime.
							if (h.getType() == 2) {
								String url = MobileConfig.SERVER_SLAVE
										+ "media/video/get_info"
										+ "?accesstoken="
										+ MobileConfig.access_token
										+ "&videoid=" + h.getId()
										+ "&verifycode="
										+ MobileConfig.deviceid;
								JSONApiHelper
										.callJSONAPI(
												MobileApplication.sApp,
												JSONApiHelper.CallbackType.ForceUpdate,
												url,
												null,
												new JSONApiHelper.StringResponseListener() {
													public void onResponse(
															String response) {
														// h is captured final, so the reply acts on the
														// tapped entry even if the list reloads meanwhile.
														if (response != null && getActivity() != null) {
															Gson gson = new Gson();
															VideoDetail vd = gson
																	.fromJson(
																			response,
																			VideoDetail.class);
															Intent inte = new Intent(
																	getActivity(),
																	VideoView_Movie.class);
															inte.putExtra(
																	"vodid",
																	h.getId());
															inte.putExtra(
																	"series_id",
																	vd.getSeries_id());
															inte.putExtra(
																	"type", 98);
															inte.putExtra(
																	"offtime",
																	h.getOfftime());
															inte.putExtra(
																	"action_param",
																	15);
															startActivity(inte);
														}
													}
												});
							}
							// Type 4 uses the event info endpoint, keyed by eventid and deviceid,
							// and starts the same activity with type 3.
							if (h.getType() == 4) {
								String url = MobileConfig.SERVER_SLAVE
										+ "media/event/get_info"
										+ "?accesstoken="
										+ MobileConfig.access_token
										+ "&eventid=" + h.getId()
										+ "&deviceid=" + MobileConfig.deviceid;
								JSONApiHelper
										.callJSONAPI(
												MobileApplication.sApp,
												JSONApiHelper.CallbackType.ForceUpdate,
												url,
												null,
												new JSONApiHelper.StringResponseListener() {
													public void onResponse(
															String response) {
														if (response != null && getActivity() != null) {
															Gson gson = new Gson();
															EventDetail vd = gson
																	.fromJson(
																			response,
																			EventDetail.class);
															Intent inte = new Intent(
																	getActivity(),
																	VideoView_Movie.class);
															inte.putExtra(
																	"vodid",
																	h.getId());
															inte.putExtra(
																	"offtime",
																	h.getOfftime());
															inte.putExtra(
																	"series_id",
																	vd.getSeries_id());
															inte.putExtra(
																	"type", 3);
															inte.putExtra(
																	"action_param",
																	15);
															startActivity(inte);
														}
													}
												});
							}
							// Type 5 needs no request: every type-5 entry of mList, in list order,
							// goes to the music player as a playlist together with the tapped id.
							if (h.getType() == 5) {
								MusicPlayObject mpo = new MusicPlayObject();
								List<MusicPlayObject.MusicPlayItem> musicLists = new ArrayList<MusicPlayObject.MusicPlayItem>();
								for (int i = 0; i < mList.size(); i++) {
									HistoryListObject.HistoryListItem historyitem = mList.get(i);
									if (historyitem.getType() == 5) {
										MusicPlayObject.MusicPlayItem info = new MusicPlayObject.MusicPlayItem(
												historyitem);
										musicLists.add(info);
									}
								}
								mpo.setList(musicLists);
								Intent inte = new Intent(getActivity(),
										MusicPlayerActivity.class);
								inte.putExtra("musicid", h.getId());
								inte.putExtra("musicobject", mpo);
								inte.putExtra("offtime", h.getOfftime());
								startActivity(inte);
							}
						}
					}
				}

			}

		});
	}

	/**
	 * Acts only when the list is hidden, so repeated successful fetches skip the view changes; it
	 * also re-enables the edit button.
	 */
	private void showData() {
		if (hListView.getVisibility() != View.VISIBLE) {
			hideView.setVisibility(View.GONE);
			nodataView.setVisibility(View.GONE);
			hListView.setVisibility(View.VISIBLE);
			edit.setClickable(true);
			edit.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Greys out and disables the edit button so edit mode is not entered with nothing listed.
	 */
	private void showNodata() {
		if (hListView.getVisibility() != View.GONE) {
			nodataView.setVisibility(View.VISIBLE);
			hListView.setVisibility(View.GONE);
			edit.setClickable(false);
			edit.setTextColor(getResources().getColor(R.color.gray_textcolor));
		}
	}

	/**
	 * Closes the first open swiped row reported by the adapter, leaving selections untouched.
	 */
	private void closeItems() {
		List<Integer> openList = mAdapter.getOpenItems();

		if (openList != null && openList.size() > 0) {
			int open = openList.get(0);
			if (open != -1) {
				mAdapter.closeItem(open, true);
			}
		}
	}

	/**
	 * Toggles between browse and edit mode.
	 */
	View.OnClickListener editListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentModel == 1) {
				showEditModel();
			} else {
				showCancleEditModel();
			}
		}
	};
	View.OnClickListener popListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing is listed until getData has assigned mList.
			if (mList == null) {
				return;
			}
			// When every loaded entry is selected, one delete-all request replaces the per-id
			// ones; e.g. 3 of 3 selected sends one request, 2 of 3 sends two.
			if (selectedCount == mList.size()) {
				cancelAll();
			} else {
				for (HistoryListObject.HistoryListItem history : mList) {
					Boolean value = selectedMap.get(history.getId());
					if (value) {
						// One reload follows the batch, once the last request to reply has replied.
						cancel(history.getId());
					}
				}
			}
			// Edit mode ends as soon as the requests go out; rows change only when getData runs
			// after the replies.
			showCancleEditModel();
		}
	};
	/**
	 * Closes any swiped row before getView disables swiping, then clears all selections so the
	 * count starts at 0.
	 */
	private void showEditModel() {
		currentModel = 2;
		edit.setText("取消");
		closeItems();
		popView.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
		EnterNoSelected();
	}

	/**
	 * Selections stay in selectedMap; the next showEditModel resets them.
	 */
	private void showCancleEditModel() {
		currentModel = 1;
		edit.setText("编辑");
		popView.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks every loaded id true and sets the count to mList.size(), which makes popListener take
	 * the delete-all path.
	 */
	public void EnterAllSelected() {
		// Nothing is listed until getData has assigned mList.
		if (mList == null) {
			return;
		}
		textview_select.setText("取消全选");
		textview_select.setSelected(true);
		selectedCount = mList.size();
		for (HistoryListObject.HistoryListItem history : mList) {
			selectedMap.put(history.getId(), true);
		}
		textview_delete.setText("删除(" + selectedCount + ")");
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets every loaded id to false; with mList null only the labels reset.
	 */
	public void EnterNoSelected() {
		textview_select.setText("全选");
		textview_select.setSelected(false);
		selectedCount = 0;
		if (mList != null) {
			for (HistoryListObject.HistoryListItem history : mList) {
				selectedMap.put(history.getId(), false);
			}
		}
		textview_delete.setText("删除");
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Asks for page 1 with up to 200 entries and 246x138 posters; only this one page is ever
	 * requested.
	 */
	private void getData() {
		String url = MobileConfig.SERVER_SLAVE + "history/get_list";
		RequestParams rp = new RequestParams();
		rp.put("accesstoken", MobileConfig.access_token);
		rp.put("pageidx", "1");
		rp.put("pagenum", "200");
		rp.put("postersize", "246x138");
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, rp,
				new JSONApiHelper.StringResponseListener() {
					public void onResponse(String response) {
						// A null response leaves the loading animation showing and the current
						// list in place; one arriving after the fragment has left its activity is
						// dropped.
						if (response != null && getActivity() != null) {
							gifview.setHide();
							Gson gson = new GsonBuilder().create();
							HistoryListObject historyObject = gson.fromJson(
									response, HistoryListObject.class);
							// A null list keeps the old mList. An empty one replaces mList but
							// leaves the adapter's old rows, hidden behind the empty view.
							if (historyObject.getHistoryList() != null) {
								mList = historyObject.getHistoryList();
								if (mList != null && mList.size() > 0) {
									mAdapter.setList(mList);
									showData();
								} else {
									showNodata();
								}
							} else {
								showNodata();
							}
						}
					}
				});
	}

	/**
	 * Used when every row is selected: one delete request goes out with an empty id field instead
	 * of listing ids. Only ret 0 reloads; any other ret or an unparsable reply shows a failure
	 * toast and leaves the rows as they are.
	 */
	private void cancelAll() {
		String url = MobileConfig.SERVER_SLAVE + "history/delete";
		RequestParams rp = new RequestParams();
		rp.put("accesstoken", MobileConfig.access_token);
		rp.put("id", "");
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, rp,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String response) {
						if (response != null && getActivity() != null) {
							try {
								JSONObject js = new JSONObject(response);
								// getInt throws JSONException when ret is missing, which the catch
								// below turns into the same toast.
								int ret = js.getInt("ret");
								if (ret == 0) {
									getData();
								} else {
									Toast.makeText(getActivity(), "删除失败:", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								Toast.makeText(getActivity(), "删除失败:", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
	}

	/**
	 * Deletes one entry by id. The count rises before callJSONAPI, so a reply delivered during
	 * that call already finds its request counted.
	 */
	private void cancel(final String id) {
		String url = MobileConfig.SERVER_SLAVE + "history/delete";
		RequestParams rp = new RequestParams();
		rp.put("accesstoken", MobileConfig.access_token);
		rp.put("id", id);
		pendingCancels++;
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.NoCache, url, rp,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String response) {
						// A null reply or a detached fragment skips the toast, but the countdown
						// below still runs.
						if (response != null && getActivity() != null) {
							try {
								JSONObject js = new JSONObject(response);
								int ret = js.getInt("ret");
								// A failure shows a message.
								if (ret != 0) {
									Toast.makeText(getActivity(), "删除失败:", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								Toast.makeText(getActivity(), "删除失败:", Toast.LENGTH_SHORT)
										.show();
								e.printStackTrace();
							}
						}
						// The list is fetched again once every delete sent has replied, failed ones
						// included, so it shows what the server kept.
						if (--pendingCancels == 0 && getActivity() != null) {
							getData();
						}
					}
				});
	}

	/**
	 * Swipe-enabled array adapter over its own list; mItemManger from the base class tracks
	 * swiped-open rows, and getView reads the fragment's currentModel and selectedMap.
	 */
	public class HistoryAdapter extends
			ArraySwipeAdapter<HistoryListObject.HistoryListItem> {

		public HistoryAdapter(Context context,
				List<HistoryListObject.HistoryListItem> objects) {
			super(context, 0, objects);
		}

		/**
		 * Copies the entries into the adapter's own list, so remove calls on the adapter leave the
		 * passed list unchanged.
		 */
		public void setList(List<HistoryListObject.HistoryListItem> mList) {
			clear();
			addAll(mList);
			notifyDataSetChanged();
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recorded before convertView is replaced, because a new row must be initialized by
			// mItemManger while a recycled one is updated.
			final boolean create = convertView == null;

			MyView myView;
			// The holder is built once per inflated row and also serves as the delete button's
			// listener.
			if (convertView == null) {
				myView = new MyView();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_program_delete, parent, false);
				myView.swipeLayout = (SwipeLayout) convertView
						.findViewById(R.id.swipe);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.poster = (RatioImageView) convertView
						.findViewById(R.id.poster);
				myView.history = (TextView) convertView
						.findViewById(R.id.count);
				myView.icon = (TextView) convertView.findViewById(R.id.icon);
				Icon.applyTypeface(myView.icon);
				myView.desc = (TextView) convertView.findViewById(R.id.desc);
				myView.checkBox = (TextView) convertView
						.findViewById(R.id.checkbox);
				Icon.applyTypeface(myView.checkBox);
				myView.source = (TextView) convertView
						.findViewById(R.id.program_source);
				convertView.findViewById(R.id.listview_sure_delete)
						.setOnClickListener(myView);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			HistoryListObject.HistoryListItem item = (HistoryListObject.HistoryListItem) getItem(position);
			// Reset to white because a recycled row may still carry the selected tint.
			convertView.setBackgroundColor(getResources().getColor(
					R.color.white));
			// Made visible again because a swipe delete hides the SwipeLayout, and that view can
			// be recycled.
			myView.swipeLayout.setVisibility(View.VISIBLE);
			myView.data = item;
			myView.position = position;
			// The poster URL goes through Utils.replaceDomain before the shared fetcher loads it.
			if (item.getPosterList() != null
					&& !TextUtils.isEmpty(item.getPosterList().getPostUrl())) {
				String url = item.getPosterList().getPostUrl();
				url = Utils.replaceDomain(url);
				Log.i(TAG, url);
				SharedImageFetcher.getSharedFetcher(myView.poster.getContext())
						.loadImage(url, myView.poster);
			}
			// Edit mode shows the checkbox glyph, disables swiping and tints selected rows.
			if (currentModel == 2) {
				myView.checkBox.setVisibility(View.VISIBLE);
				myView.swipeLayout.setSwipeEnabled(false);
				Boolean value = selectedMap.get(item.getId());
				if (value) {
					myView.checkBox.setText(getResources().getString(
							R.string.icon_selected));
					myView.checkBox.setTextColor(getResources().getColor(
							R.color.selected));
					convertView.setBackgroundColor(getResources().getColor(
							R.color.lightpick));
				} else {
					myView.checkBox.setText(getResources().getString(
							R.string.icon_unselected));
					myView.checkBox.setTextColor(getResources().getColor(
							R.color.unselected));
				}
			} else {
				myView.checkBox.setVisibility(View.GONE);
				myView.swipeLayout.setSwipeEnabled(true);
			}
			// short idx: plain name; otherwise append the episode label
			if (item.getIdx() != null && item.getIdx().length() < 8) {
				myView.name.setText(item.getName());
			} else {
				myView.name.setText(item.getName() + item.getShowEvent_idx());
			}
			// Offtime equal to duration shows as finished; any other value is passed to
			// TimeHelper.getHourFromSecond for the resume label.
			if (item.getOfftime() == item.getDuration()) {
				myView.history.setText("已播完");
			} else {
				myView.history
						.setText("上次播放至： "
								+ TimeHelper.getHourFromSecond(item
										.getOfftime()));

			}
			// Lets the swipe manager bind its open or closed state to this row's position.
			if (create)
				mItemManger.initialize(convertView, position);
			else
				mItemManger.updateConvertView(convertView, position);
			// The source label is hidden on every row.
			myView.source.setVisibility(View.GONE);

			return convertView;
		}

		/**
		 * position and data are rebound in every getView, so a delete click acts on the row
		 * currently shown in this view.
		 */
		class MyView implements View.OnClickListener {
			TextView name;
			TextView history;
			RatioImageView poster;
			TextView icon;
			TextView desc;
			TextView checkBox;
			TextView source;
			SwipeLayout swipeLayout;
			int position;
			HistoryListObject.HistoryListItem data;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.listview_sure_delete:
					// The row is closed without animation, then collapsed; removal and the server
					// request wait for the animation's end.
					final LayoutSizeAnimation anim = new LayoutSizeAnimation(
							swipeLayout, -1, 0);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Hidden first, then sized back by resumeSize, before the adapter
							// drops the entry.
							swipeLayout.setVisibility(View.GONE);
							anim.resumeSize();
							// mList loses the entry too, so select-all and delete count only the
							// listed rows even if the server rejects the delete and nothing reloads.
							remove(data);
							mList.remove(data);
							// The reload follows once this request's reply brings pendingCancels
							// back to zero.
							cancel(data.getId());
						}

					});
					anim.setDuration(50);
					closeItem(position, false);
					swipeLayout.startAnimation(anim);

					break;

				}
			}

		}

	}

	/**
	 * final fixes only the reference; the array's elements stay writable by any caller.
	 */
	public static final int[] dates = { 0, -1 };

}

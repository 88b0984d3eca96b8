/*
 * Shows the signed-in user's favorites as a swipeable list and lets the user delete them one at a
 * time or in bulk, or open an item in a player screen chosen by its type. onResume fetches the
 * list from the server, and getData hands it to initData, which fills the adapter and resets the
 * selection map keyed by item id. The edit button toggles between normal and edit mode. In edit
 * mode, taps toggle selection, and the delete bar sends one cancel request per selected id.
 * pendingCancels counts those requests so the list is fetched again only once all of them have
 * replied.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.LabelListItem;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.action.UserActionPoster;
import com.melsadex.join.homed.mobile.yixing.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.music.MusicPlayerActivity;
import com.melsadex.join.homed.mobile.yixing.utils.IconUtils;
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

public class FavoriteListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Poster background colors for live items, picked by row position modulo the array length, so
	 * position 9 with 8 colors uses index 1.
	 */
	public static int[] COLORS = new int[] { -1141205, -7554740,
			-3309905, -11421721, -3239956, -11748941, -1072207,
			-2051762 };
	ListView mListView;
	/**
	 * Created in onCreateView with an empty list and filled by initData; its rows read
	 * currentModel and selectedMap when drawn.
	 */
	MyAdapter mAdapter;
	TextView edit; /* 右上的编辑按钮 */
	private View hideView,nodataView;
	GifView gifview;
	private View popView; /* 删除完成整个框 */
	private TextView textview_delete,textview_select; /* 全选、删除按钮 */
	/**
	 * Items from the last non-empty server reply; onItemClick indexes into it by list position, so
	 * it must match the adapter's order.
	 */
	private List<FavoriteListObject.FavoriteListItem> favoriteList = new ArrayList<FavoriteListObject.FavoriteListItem>();
	// 记录被选中的项
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	// 当前被选中的项的数量
	private int selectedCount = 0;
	
	// 当前的编辑模式，默认非编辑模式
	private int currentModel = 1;
	// 两种编辑模式
	private static final int cancleModel = 1; /*非编辑模式*/
	private static final int editModel = 2; /*编辑模式*/
	// Cancel requests sent whose reply has not come yet; the list reloads when none is left.
	private int pendingCancels = 0;

	@Override
	public void onPause() {
		super.onPause();
		// The update record is stored only for signed-in users, keyed by user id with the current
		// UTC time, and holds the first favorite's id.
		if (MobileConfig.islogin >= 0) {
			// An empty list is stored with the literal string "null" in place of an id.
			if (favoriteList == null||favoriteList.size()==0) {
				dbHelper.getInstance(getActivity()).saveUpdate(
						dbHelper.UpdateType.UpdateFavorite,
						MobileConfig.user_id + "", "null",
						TimeHelper.getUTCtime() + "", 0);
			}else{
				dbHelper.getInstance(getActivity()).saveUpdate(
						dbHelper.UpdateType.UpdateFavorite,
						MobileConfig.user_id + "", favoriteList.get(0).getId(),
						TimeHelper.getUTCtime() + "", 0);
			}
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A negative islogin means signed out: the login tip and the no-data view are shown, and
		// no request is made.
		if (MobileConfig.islogin < 0) {
			hideView.setVisibility(View.VISIBLE);
			showNodata();
		}else{
			hideView.setVisibility(View.GONE);
			// The loading animation stays visible until getData receives a non-null reply.
			gifview.setShow();
			getData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_favoritelist, container,
				false);
		initUI(root);
		
		
		// Rows are supplied only through setItem, so the list stays empty until the first reply
		// arrives.
		mListView.setAdapter(mAdapter = new MyAdapter(getActivity(),new ArrayList<FavoriteListObject.FavoriteListItem>()));
		mListView.setOnItemClickListener(this);
		return root;
	}

	private void initUI(View root) {
		mListView = (ListView) root.findViewById(R.id.listview);
		hideView = (View) root.findViewById(R.id.tip_login);
		nodataView = (View) root.findViewById(R.id.view_nodata);
		popView = root.findViewById(R.id.popView);
		TextView back = (TextView) root.findViewById(R.id.toolbar_left);
		Icon.applyTypeface(back);
		
		gifview = (GifView) root.findViewById(R.id.loadingview);
		textview_select = (TextView) root.findViewById(R.id.allSelect);
		textview_select.setSelected(false);
		textview_delete = (TextView) root.findViewById(R.id.delete);
		TextView title = (TextView) root.findViewById(R.id.toolbar_center);
		title.setText("我的收藏");
		
		TextView login = (TextView) root.findViewById(R.id.textview_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
		
		edit = (TextView) root.findViewById(R.id.toolbar_right);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode is left before going back, so the delete bar is hidden and the rows
				// are redrawn without checkboxes.
				if (currentModel == editModel) {
					showCancleEditModel();
				}
				getActivity().onBackPressed();
			}
		});
		
		textview_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's selected state records whether everything is currently selected, so
				// each tap flips between select-all and select-none.
				if (!textview_select.isSelected()) {
					EnterAllSelected();
				} else {
					EnterNoSelected();
				}
			}
		});
		textview_delete.setOnClickListener(popListener);
		edit.setOnClickListener(editListener);
	}
	
	/*暂无数据，隐藏listview*/
	private void showNodata(){
		// The guard makes repeat calls harmless; the edit button is disabled and grayed so edit
		// mode cannot be entered with nothing shown.
		if (mListView.getVisibility()!=View.GONE) {
			nodataView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			edit.setClickable(false);
			edit.setTextColor(getResources().getColor(R.color.gray_textcolor));
		}
	}

	
	/*显示ListView*/
	private void showListView(){
		// This is the inverse of showNodata: it hides the login tip and no-data views and enables
		// the edit button again.
		if (mListView.getVisibility()!=View.VISIBLE) {
			hideView.setVisibility(View.GONE);
			nodataView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			edit.setClickable(true);
			edit.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	// 显示编辑模式
	private void showEditModel() {
		currentModel = editModel;
		edit.setText("取消");
		// The swipe adapter reports open rows; a first entry of -1 means no row is open. An open
		// row is closed so its delete button can't be used in edit mode.
		List<Integer> list = mAdapter.getOpenItems();
		if (list != null && list.size() > 0 && list.get(0) != -1) {
			mAdapter.closeItem(list.get(0), true);
		}
		// Entering edit mode always starts with nothing selected and the delete label without a
		// count.
		EnterNoSelected();
		popView.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}

	// 取消编辑模式
	private void showCancleEditModel() {
		currentModel = cancleModel;
		edit.setText("编辑");
		popView.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	View.OnClickListener editListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentModel == cancleModel) {
				showEditModel();
			} else {
				showCancleEditModel();
			}
		}
	};

	View.OnClickListener popListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The loading animation is hidden again by the getData reply that follows the last
			// cancel.
			gifview.setShow();
			// Sends one cancel request per selected item. The list is reloaded once, when the last
			// of these requests to reply has replied, whatever the order or outcome of the replies.
			for (FavoriteListObject.FavoriteListItem it : favoriteList) {
				// Every id in favoriteList is given an entry by initData, EnterAllSelected and
				// EnterNoSelected, which this lookup depends on.
				if (selectedMap.get(it.getId())) {
					cancel(it.getId());
				}
			}
			// Edit mode ends right away; the rows stay until the reload replaces them. If nothing
			// was selected, no request is sent and no reload follows.
			showCancleEditModel();
		}
	};

	// 全选
	public void EnterAllSelected() {
		textview_select.setText("取消全选");
		textview_select.setSelected(true);
		for (FavoriteListObject.FavoriteListItem it : favoriteList) {
			selectedMap.put(it.getId(), true);
		}
		// The count is the full list size, so with 5 favorites the delete label reads "删除(5)".
		selectedCount = favoriteList.size();
		textview_delete.setText("删除(" + selectedCount + ")");
		mAdapter.notifyDataSetChanged();
	}

	/*全不选*/
	public void EnterNoSelected() {
		textview_select.setText("全选");
		textview_select.setSelected(false);
		selectedCount = 0;
		for (FavoriteListObject.FavoriteListItem it : favoriteList) {
			selectedMap.put(it.getId(), false);
		}
		// The label goes back to plain "删除" with no count, unlike the label that onItemClick
		// writes after each toggle.
		textview_delete.setText("删除");
		mAdapter.notifyDataSetChanged();
	}
	
	private void getData() {
		String url = MobileConfig.SERVER_SLAVE
				+ "favorite/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		// Only the first page of up to 200 items is requested, so a user with more favorites sees
		// the first 200.
		params.put("pageidx", "1");
		params.put("pagenum", "200");
		params.put("type","2|4|5");
		JSONApiHelper.callJSONAPI(
				MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// A null reply is ignored, which leaves the loading animation running and
						// the current list in place.
						if (content != null) {
							
							gifview.setHide();
							Gson gson = new GsonBuilder().create();
							FavoriteListObject favoriteListObject = gson
									.fromJson(content,
											FavoriteListObject.class);
							// Only a non-empty reply replaces favoriteList; an empty one switches
							// to the no-data view and leaves the old list in the field.
							if (favoriteListObject.getFavoriteList()!=null&&favoriteListObject.getFavoriteList().size()>0) {
								FavoriteListFragment.this.favoriteList = favoriteListObject.getFavoriteList();
								initData();
							} else {
								showNodata();
							}
						}
					}
				});
	}
	
	void initData(){
		// A new map is built instead of clearing the old one, so ids from the previous list don't
		// carry over.
		selectedMap = new HashMap<String,Boolean>();
		showListView();
		// setItem clears the adapter and adds every item, so the adapter's order matches
		// favoriteList.
		mAdapter.setItem(favoriteList);
		selectedCount = 0;
		for (FavoriteListObject.FavoriteListItem it : favoriteList) {
			selectedMap.put(it.getId(), false);
		}
	}
	private void cancel(final String id) {
		String url = MobileConfig.SERVER_SLAVE
				+ "favorite/cancel";
		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("id", id);
		// The count goes up before the request is sent, so several cancels started in one loop all
		// have to reply before the count falls back to zero.
		pendingCancels++;
		JSONApiHelper.callJSONAPI(
				MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							JSONObject object;
							try {
								object = new JSONObject(content);
								// A ret of 0 means the item was removed.
								int scuess = object.getInt("ret");
								// Any non-zero ret or unparsable body shows a failure toast.
								if (scuess!=0) {
									Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
						// The list is fetched again once every cancel sent has replied, failed ones
						// included, so it shows what the server kept.
						if (--pendingCancels==0) {
							getData();
						}
					}
				});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("onItemClick:currentModel="+currentModel);
		if (currentModel==editModel) {
			FavoriteListObject.FavoriteListItem data = favoriteList
					.get(position);
			// Each tap flips one item's flag and adjusts the count to match, so tapping a selected
			// item when the count is 2 leaves the count at 1.
			boolean value = selectedMap.get(data.getId());
			if (value) {
				selectedCount--;
			} else {
				selectedCount++;
			}
			selectedMap.put(data.getId(), !value);
			mAdapter.notifyDataSetChanged();
			textview_delete.setText("删除("+selectedCount+")");
		}else{
			// Outside edit mode, a tap while a row is swiped open only closes that row. An empty
			// or null open list means the tap does nothing at all.
			List<Integer> list = mAdapter.getOpenItems();
			if (list!=null&&list.size()>0) {
				int openPos = list.get(0);
				if (openPos != -1) {
					mAdapter.closeItem(openPos,true);
				} else {
					final FavoriteListObject.FavoriteListItem data = favoriteList
							.get(position);
					//直播
					if (data.getType()==1) {
						// Live items open the TV player with the item id as the channel id. The
						// action post reads the top label of the first entry in the item's label
						// list.
						Intent i = new Intent(getActivity(), VideoView_TV.class);
						i.putExtra("channelid", data.getId());
						i.putExtra("type", 1);
						startActivity(i);
						UserActionPoster
								.getInstance(getActivity())
								.postLiveAction("http", data.getId(),
										((LabelListItem) data.getLabel_list().get(0)).getToplabel().getId(), data.getName(),
										"", "1",
										"16", "0");
					}
					//点播
					else if (data.getType()==2||data.getType()==98) {
						// Items without URLs open the movie screen by series id. Items with URLs
						// first fetch video info so that both the video id and its series id can
						// be passed.
						if (data.getUrl()==null||data.getUrl().size()<=0) {
							Intent i = new Intent(getActivity(), VideoView_Movie.class); 
							i.putExtra("type", 98);
							i.putExtra("series_id", data.getId());
							i.putExtra("action_param", 16);
							startActivity(i);
						}else{
							// The request is built as a query string and sent with null params,
							// unlike getData and cancel.
							String url = MobileConfig.SERVER_SLAVE
									+ "media/video/get_info?accesstoken="
									+ MobileConfig.access_token
									+ "&videoid="
									+ data.getId()
									+ "&verifycode="
									+ MobileConfig.deviceid;
							
							JSONApiHelper.callJSONAPI(
									MobileApplication.sApp,
									JSONApiHelper.CallbackType.ForceUpdate, url, null,
									new JSONApiHelper.StringResponseListener() {
										@Override
										public void onResponse(String content) {
											// The reply can arrive after the fragment has been
											// detached; then getActivity is null and no screen is
											// started.
											if (content != null && getActivity() != null) {
												Gson gson = new Gson();
												VideoDetail videoDetail = gson.fromJson(content,
														VideoDetail.class);
												Intent i = new Intent(getActivity(), VideoView_Movie.class); 
												i.putExtra("vodid", data.getId());
												i.putExtra("series_id", videoDetail.getSeries_id());
												i.putExtra("type", 98);
												i.putExtra("action_param", 16);
												startActivity(i);
											}
										}
									});
						}
					}
					// 电视剧类型
					else if (data.getType() == 4 || data.getType() == 99) {
						// Series items follow the same two paths as the video branch but fetch
						// event info, and they pass type 3 instead of 98.
						if (data.getUrl() == null || data.getUrl().size() == 0) {
							// 点播视频，跳转到详情
							Intent i = new Intent(getActivity(), VideoView_Movie.class);
							i.putExtra("series_id", data.getId());
							i.putExtra("type", 3); /* 电视剧 */
							i.putExtra("action_param", 16);
							startActivity(i);
						} else {
							// 点播视频，跳转到详情,获取单集地址
							String url = MobileConfig.SERVER_SLAVE
									+ "media/event/get_info?accesstoken="
									+ MobileConfig.access_token + "&eventid="
									+ data.getId() + "&deviceid="
									+ MobileConfig.deviceid;
							JSONApiHelper.callJSONAPI(
									MobileApplication.sApp,
									JSONApiHelper.CallbackType.ForceUpdate, url, null,
									new JSONApiHelper.StringResponseListener() {

										@Override
										public void onResponse(String content) {
											if (content != null && getActivity() != null) {
												Gson gson = new Gson();
												EventDetail eventDetail = gson
														.fromJson(content,EventDetail.class);
												Intent i = new Intent(getActivity(), VideoView_Movie.class);
												i.putExtra("vodid", data.getId());
												i.putExtra("series_id", eventDetail.getSeries_id()); /* 电视剧列表ID  */
												i.putExtra("type", 3); /* 电视剧 */
												i.putExtra("action_param", 16);
												startActivity(i);
											}
										}
									});
						}
					}
					//音频
					else if (data.getType()==5) {
						if (MobileConfig.islogin >= 0) {
							MusicPlayObject mLists =new MusicPlayObject();
							List<MusicPlayObject.MusicPlayItem> musicLists=new ArrayList<MusicPlayObject.MusicPlayItem>();
							// The playlist holds every audio favorite in list order, not only the
							// tapped one; the player is told which one to start through musicid.
							for (int i = 0; i < favoriteList.size(); i++) {
								FavoriteListObject.FavoriteListItem item = favoriteList.get(i);
								if (item.getType()==5) {
									MusicPlayObject.MusicPlayItem temp = new MusicPlayObject.MusicPlayItem(item);
									musicLists.add(temp);
								}
							}
							mLists.setList(musicLists);
							Intent intent = new Intent(getActivity(),
									MusicPlayerActivity.class);
							intent.putExtra("musicid", data.getId());
							intent.putExtra("musicobject",mLists);
							startActivity(intent);
						} else {
							// Signed-out users get an alert instead of the player.
							showAlertMessage("登陆之后才能播放，请先登录！");
							return;
						}
					}
				}
			}
		
		}
	}

	/**
	 * Each row can be swiped to show its own delete button; the adapter's item manager tracks
	 * which rows are open, and getOpenItems and closeItem read it.
	 */
	public class MyAdapter extends ArraySwipeAdapter<FavoriteListObject.FavoriteListItem> {
		public MyAdapter(Context context, List<FavoriteListObject.FavoriteListItem> data) {
			super(context, 0,data);
		}
		
		
		/**
		 * The caller's list is copied into the adapter, so later changes to the adapter, such as
		 * remove in MyView, don't touch favoriteList.
		 */
		public void setItem(List<FavoriteListObject.FavoriteListItem> data) {
			clear();
			addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recorded before convertView is replaced, because new rows must be registered with
			// the item manager and recycled ones only updated.
			boolean firstInflate = convertView == null;
			MyView myView;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_item_program_delete, parent, false);
				
				myView = new MyView();
				myView.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
				myView.checkBox = (TextView) convertView.findViewById(R.id.checkbox);
				Icon.applyTypeface(myView.checkBox);
				myView.poster = (RatioImageView) convertView.findViewById(R.id.poster);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.desc = (TextView) convertView.findViewById(R.id.desc);
				myView.score = (TextView) convertView.findViewById(R.id.score);
				myView.icon = (TextView) convertView.findViewById(R.id.icon);
				Icon.applyTypeface(myView.icon);
				myView.count = (TextView) convertView.findViewById(R.id.count);
				myView.source = (TextView) convertView.findViewById(R.id.program_source);
				Icon.applyTypeface(myView.source);
				convertView.setBackgroundColor(getResources().getColor(R.color.white));
				convertView.findViewById(R.id.listview_sure_delete)
						.setOnClickListener(myView);
				
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			// The background is reset on every bind so a recycled row that was highlighted as
			// selected doesn't keep that color.
			convertView.setBackgroundColor(getResources().getColor(R.color.white));
			FavoriteListObject.FavoriteListItem data = getItem(position);
			myView.data = data;
			myView.position = position;
			myView.swipeLayout.setVisibility(View.VISIBLE);

			if (currentModel==editModel) {
				myView.checkBox.setVisibility(View.VISIBLE);
				myView.swipeLayout.setSwipeEnabled(false);
				// Selected rows get the selected icon and a highlighted background; unselected
				// rows keep the white set above.
				boolean value=selectedMap.get(data.getId());
				if (value) {
					myView.checkBox.setText(getResources().getString(R.string.icon_selected));
					myView.checkBox.setTextColor(getResources().getColor(R.color.selected));
					convertView.setBackgroundColor(getResources().getColor(R.color.lightpick));
				}else{
					myView.checkBox.setText(getResources().getString(R.string.icon_unselected));
					myView.checkBox.setTextColor(getResources().getColor(R.color.unselected));
				}
			}else{
				myView.checkBox.setVisibility(View.GONE);
				myView.swipeLayout.setSwipeEnabled(true);
			}
			
			
			myView.name.setText(data.getName());
			// The score is divided by 10 and shown with one decimal, so 85 becomes "8.5分". The
			// text is set but the view is made invisible below.
			myView.score.setText(1.0 * data.getScore() / 10 + "分");
			myView.source.setText(IconUtils.getInstance().getIcon(data.getSource()));
			myView.count.setText(data.getTimes()+"次");
			if (!TextUtils.isEmpty(data.getDesc())) {
				myView.desc.setText(data.getDesc());	
			}
			// Live items get a position-based color and a centered poster. Other items get a fixed
			// background and a cropped poster that fills the view.
			if (data.getType()==1) {
				myView.poster.setBackgroundColor(COLORS[position % COLORS.length]);
				myView.poster.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				if (data.getPosterList() != null
						&& !TextUtils.isEmpty(data.getPosterList().getPostUrl())) {
					String url = data.getPosterList().getPostUrl();
					url = Utils.replaceDomain(url);
					SharedImageFetcher
							.getSharedFetcher(myView.poster.getContext())
							.loadImage(url, myView.poster);
				}
				myView.source.setVisibility(View.GONE);
			}else{
				myView.poster.setBackgroundResource(R.drawable.bg_item);
				myView.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (data.getPosterList() != null
						&& !TextUtils.isEmpty(data.getPosterList().getPostUrl())) {
					String url = data.getPosterList().getPostUrl();
					url = Utils.replaceDomain(url);
					SharedImageFetcher
							.getSharedFetcher(myView.poster.getContext())
							.loadImage(url, myView.poster);
				}
				myView.source.setVisibility(View.GONE);		
			}
			myView.score.setVisibility(View.INVISIBLE);
			// New rows are registered with the swipe item manager, while recycled rows are rebound
			// to their new position so the open or closed state follows the right item.
			if (firstInflate) {
				mItemManger.initialize(convertView, position);
			} else {
				mItemManger.updateConvertView(convertView, position);
			}
			return convertView;
		}

		/**
		 * Holds the views of one row and is also the click listener for that row's delete button.
		 * Its data and position fields are rebound on every getView, so a click acts on the row's
		 * current item.
		 */
		class MyView implements View.OnClickListener {
			SwipeLayout swipeLayout;
			TextView checkBox;
			RatioImageView poster ;
			TextView icon;
			TextView source;
			TextView name;
			TextView desc;
			TextView score;
			TextView count;
			FavoriteListObject.FavoriteListItem data;
			int position;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.listview_sure_delete:
					// The animation runs on the row's swipe layout, and the row is removed only
					// when the animation ends.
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
							// The layout is hidden and the animation's resumeSize is called before
							// the item leaves the adapter.
							swipeLayout.setVisibility(View.GONE);
							anim.resumeSize();
							// Only the adapter loses the item here; favoriteList keeps it until
							// the reload that follows the cancel reply replaces the list.
							mAdapter.remove(data);
							cancel(data.getId());
						}
					});
					// The row is closed without animation and the removal lasts 50 milliseconds,
					// so it looks immediate.
					anim.setDuration(50);
					closeItem(position, false);
					swipeLayout.startAnimation(anim);
					break;
				}
			}

		}
	}
}

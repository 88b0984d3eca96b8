/*
 * Shows a swipeable list of shared TV items fetched from the server. onCreateView inflates the
 * layout, and initView binds a ShareAdapter to the ListView. Each onResume calls getData, whose
 * callback replaces the adapter contents with the parsed ShareListObject list.
 * ShareAdapter.getView builds rows with a MyView holder, and that holder is also the click
 * listener for the row's delete button. A delete click collapses the row, removes the item from
 * the adapter and asks APIManager to delete the share on the server.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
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

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.melsadex.join.homed.entity.ShareListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.utils.APIManager;
import com.melsadex.join.homed.mobile.yixing.utils.IconUtils;
import com.melsadex.join.homed.mobile.yixing.widget.RoundImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class HomeTVFragment extends BaseFragment {
	public final String TAG = HomeTVFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View v = inflater.inflate(R.layout.fragment_home_tv, container, false);

		TextView title = (TextView)v.findViewById(R.id.title_center);
		title.setText("今日电视");

		initView(v);
		return v;
	}

	/**
	 * Both fields are set only in initView; getData and the item click listener rely on them being
	 * assigned before they run.
	 */
	ListView mListView;
	ShareAdapter mAdapter;

	private void initView(View v) {
		mListView = (ListView)v.findViewById(R.id.listview);

		// The adapter starts with an empty, mutable ArrayList because setData later calls clear
		// and addAll on this same list.
		mAdapter = new ShareAdapter(getActivity(), new ArrayList<ShareListObject.ShareListItem>());
		mListView.setAdapter(mAdapter);
		// A tap on the list closes the currently opened swipe item
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the first open position is closed, and a value of -1 is skipped instead of
				// being passed to closeItem.
				List<Integer> openList = mAdapter.getOpenItems();
				if (openList != null && openList.size() > 0) {
					int openItem = openList.get(0);
					if (openItem != -1) {
						mAdapter.closeItem(openItem, true);
					}
				}
			}
		});

	}

	@Override
	public void onResume() {
		// getData runs on every resume, before super.onResume, so returning to this fragment
		// reloads the whole list.
		getData();
		super.onResume();
	}

	private void getData() {
		String avheaderurl = MobileConfig.SERVER_SLAVE + "share/get_list";

		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		// Requests page 1 with up to 500 entries in a single call; no further pages are ever
		// fetched, and postersize sends the width-by-height string NORMAL_POSTER_SIZE.
		params.put("pageidx", "1");
		params.put("pagenum", "500");
		params.put("sharedby", "1");
		params.put("postersize", MobileConfig.NORMAL_POSTER_SIZE);

		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, avheaderurl, params, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				System.err.println("-----------今日电视："+content);
				// The body is parsed only when it is non-null.
				if (content != null) {
					Gson gson = new Gson();
					ShareListObject tempData = gson.fromJson(content, ShareListObject.class);
					// A missing or empty list leaves the previously shown rows in place rather
					// than clearing them.
					if (tempData.getList() != null && tempData.getList().size() > 0) {
						mAdapter.setData(tempData.getList());
					} else {
						System.out.println("获取分享数据失败");
					}
				}
			}
		});
	}

	public class ShareAdapter extends ArraySwipeAdapter<ShareListObject.ShareListItem> {
		public ShareAdapter(Context context, List<ShareListObject.ShareListItem> objects) {
			// The layout resource passed to the base class is 0 because getView inflates its own
			// row layout and never uses the base class's.
			super(context, 0, objects);
		}

		/**
		 * Replaces every row: clear empties the backing list, addAll copies the new items in, and
		 * notifyDataSetChanged makes the ListView redraw.
		 */
		public void setData(List<ShareListObject.ShareListItem> datas) {
			clear();
			addAll(datas);
			notifyDataSetChanged();
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			// This id must match the SwipeLayout that getView looks up in each row, since the
			// swipe item manager uses it to find the swipeable child.
			return R.id.swipe;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This is true only for a freshly inflated row, and it decides at the end whether the
			// item manager initializes the row or updates a recycled one.
			boolean useStaicConvertView = false;
			if (convertView == null) {
				useStaicConvertView = true;
			}

			final MyView myView;
			if (convertView == null) {
				// One-time setup for a new row: views are looked up once and cached in the holder,
				// and fixed styling is applied here rather than on every bind.
				myView = new MyView();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_share1, parent, false);

				myView.swipeLayout = (SwipeLayout)convertView.findViewById(R.id.swipe);

				myView.share_name = (TextView)convertView.findViewById(R.id.share_name);
				myView.image = (RoundImageView)convertView.findViewById(R.id.sharer_icon);

				myView.share_time = (TextView)convertView.findViewById(R.id.share_time);
				myView.share_reason = (TextView)convertView.findViewById(R.id.share_reason);

				myView.poster = (ImageView)convertView.findViewById(R.id.poster);
				myView.program_name = (TextView)convertView.findViewById(R.id.name);
				myView.program_name.setTextColor(getResources().getColor(R.color.color_9));
				myView.program_score = (TextView)convertView.findViewById(R.id.score);
				myView.program_score.setVisibility(View.GONE);
				myView.program_desc = (TextView)convertView.findViewById(R.id.desc);
				myView.program_icon = (TextView)convertView.findViewById(R.id.play_icon);
				Icon.applyTypeface(myView.program_icon);
				myView.program_icon.setTextColor(getResources().getColor(R.color.color_9));
				myView.program_count = (TextView)convertView.findViewById(R.id.play_times);
				myView.program_source = (TextView)convertView.findViewById(R.id.program_source);
				convertView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
				Icon.applyTypeface(myView.program_source);
				convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(myView);

				convertView.setTag(myView);
			} else
				myView = (MyView)convertView.getTag();

			// A row hidden by the delete animation can come back through recycling, so visibility
			// and swiping are restored on every bind.
			myView.swipeLayout.setSwipeEnabled(true);
			myView.swipeLayout.setVisibility(View.VISIBLE);

			ShareListObject.ShareListItem item = getItem(position);
			// data and position are refreshed on every bind so that a later delete click acts on
			// the item this row currently shows, not the one it was first built for.
			myView.data = item;
			myView.position = position;
			myView.share_name.setText(item.getSharer_name());

			myView.share_time.setText(TimeHelper.getDateTimeString_c(item.getShare_time()));
			myView.share_reason.setText(item.getReason());

			// With no poster URL the recycled ImageView is cleared.
			if (item.getPoster_list() != null && !TextUtils.isEmpty(item.getPoster_list().getPostUrl())) {
				SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(item.getPoster_list().getPostUrl(), myView.poster);
			} else {
				myView.poster.setImageDrawable(null);
			}

			myView.program_name.setText(item.getName());
			myView.program_count.setText(item.getShowTimes() + "次");
			if (!TextUtils.isEmpty(item.getDesc()))
				myView.program_desc.setText(item.getDesc());
			
			myView.program_source.setText(IconUtils.getInstance().getIcon(item.getProvider_id()));

			// The item manager is told whether this view is new or recycled, together with its
			// current position, so swipe state stays tied to the position.
			if (useStaicConvertView) {
				mItemManger.initialize(convertView, position);
			} else {
				mItemManger.updateConvertView(convertView, position);
			}

			return convertView;
		}

		/**
		 * Row holder that caches the row's views and the bound item, and handles the delete button
		 * click for that row.
		 */
		class MyView implements View.OnClickListener {
			SwipeLayout swipeLayout;

			TextView share_name;

			RoundImageView image;

			TextView share_time;
			TextView share_reason;

			ImageView poster;
			TextView program_name;
			TextView program_score;
			TextView program_desc;
			TextView program_icon;
			TextView program_source;
			TextView program_count;
			ShareListObject.ShareListItem data;
			int position;

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.listview_sure_delete:
					// Collapse the row, then drop the item from the adapter
					final LayoutSizeAnimation anim = new LayoutSizeAnimation(swipeLayout, ViewGroup.LayoutParams.MATCH_PARENT, 0);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The row is hidden first, then resumeSize restores its size so a
							// recycled view is not left collapsed, and finally the item is removed
							// from the adapter.
							swipeLayout.setVisibility(View.GONE);
							anim.resumeSize();
							mAdapter.remove(data);
						}
					});
					anim.setDuration(50);
					// Closes the swipe at once, without animation, so this position is no longer
					// recorded as open.
					closeItem(position, false);
					swipeLayout.startAnimation(anim);
					// The server delete is sent immediately with a null listener, so the row
					// disappears whether or not the request succeeds.
					APIManager.getInstance().shareDeleteById(data.getId(), data.getShareid(), null);
					break;
				}
			}
		}
	}

}

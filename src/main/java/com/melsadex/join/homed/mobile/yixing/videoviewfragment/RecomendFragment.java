/*
 * Shows a full-screen dialog over video playback with two parts: a "next" entry built once in
 * onCreateView from the series list, and a row of recommendation cards fetched on each onResume
 * and appended to recommendContainer. Both parts report a choice through the
 * OnChannelSelectedListener given to the constructor. The dialog holds no arguments, so that
 * listener is its only link back to the caller. recommendContainer is assigned in onCreateView,
 * which the lifecycle runs before onResume starts the request whose reply fills it.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;

import java.util.List;

public class RecomendFragment extends DialogFragment {

	public static String TAG = RecomendFragment.class.getSimpleName();

	/**
	 * Receives both the next-entry tap and the recommendation taps; a null value marks a copy
	 * recreated by the framework, which onCreate dismisses.
	 */
	OnChannelSelectedListener callback;

	String videoId;

	/**
	 * Passed unchanged, together with sourceId, to reportDemand for each recommendation card
	 * added.
	 */
	String parentId;

	String sourceId;

	/**
	 * Episode list of the current series; when it is null or has fewer than two videos, the next
	 * entry is hidden.
	 */
	private SeriesInfoListObject seriesInfo;


	/**
	 * Used only by the framework to recreate the fragment; such a copy dismisses itself in onCreate.
	 */
	public RecomendFragment() {
		super();
	}

	/**
	 * All state arrives through this constructor, not through arguments, so a fragment recreated
	 * by the framework has a null videoId, seriesInfo and callback, and is dismissed in onCreate.
	 */
	public RecomendFragment(String videoId,SeriesInfoListObject seriesInfo, OnChannelSelectedListener callback) {
		super();
		this.videoId = videoId;
		this.seriesInfo = seriesInfo;
		this.callback = callback;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}


	/**
	 * Bound to the back view so that tapping it closes the dialog.
	 */
	android.view.View.OnClickListener dismissListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	LinearLayout recommendContainer;
	private android.view.View nextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is set before super.onCreate, before the dialog exists, giving an untitled,
		// translucent, full-screen window.
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		// A recreated copy has no state or callback, so it leaves before its dialog is shown.
		if (callback == null)
			dismissAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_recomend, container, false);
		TextView backView = (TextView) view.findViewById(R.id.back);
		IconFont.applyToView(backView);
		backView.setOnClickListener(dismissListener);

		nextView = view.findViewById(R.id.linear_next);
		// The next entry is offered only when the list has at least two items and its last item is
		// not the current video, so currentIndex+1 stays inside the list when videoId is found.
		if(seriesInfo!=null&&seriesInfo.getVideo_list()!=null&&seriesInfo.getVideo_list().size()>1
				&&!seriesInfo.getVideo_list().get(seriesInfo.getVideo_list().size()-1).getVideo_id().equals(videoId)){
            List<SeriesInfoListObject.SeriesInfoListItem> lists = seriesInfo.getVideo_list();

            int currentIndex =lists.size();
            // Linear search for the first item whose id equals videoId.
            for( int i= 0;i<lists.size();i++){
                if(lists.get(i).getVideo_id().equals(videoId)){
                    currentIndex = i;
                    break;
                }
            }

            // For example, with five items and videoId at index 2, the item at index 3 is bound to
            // the next entry.
            final SeriesInfoListObject.SeriesInfoListItem item = lists.get(currentIndex+1);
            nextView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Sends an empty name and a null series id along with the next item's video id.
                  callback.onChannelSelected("", item.getVideo_id(), null);
                }
            });
            // The first item's index decides the wording for the whole entry. A 3-character index
            // gives the episode wording, the next-episode label and a "第N集" badge. An index of 8
            // or more characters gives the previous-issue label and "第N期".
            if(lists.get(0).getSeries_idx().length()<8){ //编号长度<8时按“集”显示，否则按“期”显示
                ((TextView) view.findViewById(R.id.text_next)).setText("下一集");
                ImageView img = (ImageView) view.findViewById(R.id.recommend_img);
                // Uses the item's own poster URL first and falls back to the series poster looked
                // up by video id; with neither, the image view keeps its layout default.
                if(item.getVideo_poster_list()!=null&&!TextUtils.isEmpty(item.getVideo_poster_list().getPostUrl()))
                    ImageLoader2.getInstance(img.getContext())
                            .displayImage(item.getVideo_poster_list().getPostUrl(), img);
                else if(!TextUtils.isEmpty(seriesInfo.getPostUrl(item.getVideo_id()))){
                    ImageLoader2.getInstance(img.getContext())
                            .displayImage(seriesInfo.getPostUrl(item.getVideo_id()), img);

                }
                ((TextView) view.findViewById(R.id.recommend_epizode)).setText("第"+item.getShowEvent_idx()+"集");
                ((TextView) view.findViewById(R.id.recommend_name)).setText(item.getVideo_name());
            }else{
                ((TextView) view.findViewById(R.id.text_next)).setText("上一期");
                ImageView img = (ImageView) view.findViewById(R.id.recommend_img);
                if(item.getVideo_poster_list()!=null&&!TextUtils.isEmpty(item.getVideo_poster_list().getPostUrl()))
                    ImageLoader2.getInstance(img.getContext())
                            .displayImage(item.getVideo_poster_list().getPostUrl(), img);
                else if(!TextUtils.isEmpty(seriesInfo.getPostUrl(item.getVideo_id()))){
                    ImageLoader2.getInstance(img.getContext())
                            .displayImage(seriesInfo.getPostUrl(item.getVideo_id()), img);

                }
                ((TextView) view.findViewById(R.id.recommend_epizode)).setText("第"+item.getShowEvent_idx()+"期");
                ((TextView) view.findViewById(R.id.recommend_name)).setText(item.getVideo_name());
            }

		}else{
			// Without a usable next item, the entry takes no space in the layout.
			nextView.setVisibility(View.GONE);
		}

		recommendContainer = (LinearLayout) view.findViewById(R.id.mLinearLayout);
		return view;
	}

	@Override
	public void onResume() {
		System.err.println("RecommendFragement---------onResume");
		// Requests related items for videoId with num 24. Every thumbnail size is 246x138, and the
		// channel size also lists AppConfig.thumbSizeSmall.
		String url = AppConfig.slaveUrl + "recommend/get_recommend_by_id";
		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);
		params.put("id", videoId);
		params.put("num", "24");
		params.put("sdsize", "246x138");
		params.put("hdsize", "246x138");
		params.put("vodsize", "246x138");
		params.put("chnlsize", AppConfig.thumbSizeSmall + "|246x138");
		params.put("appsize", "246x138");
		params.put("livesize", "246x138");
		params.put("musicsize", "246x138");
		params.put("option", "1");
		// ForceUpdate is passed on every resume. The container is not cleared here, so each
		// reply's cards are added after any already shown.
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String responseString) {
				// A null response means the call failed, so the container is left as it was; a
				// dialog no longer attached to an activity is left alone as well.
				if (responseString == null || getActivity() == null) {
					return;
				}

				// Only the first list of the parsed RecommendData is shown; a null or empty list
				// adds nothing.
				List<RecommendData.RecommendInfo> datas = new GsonBuilder()
						.create().fromJson(responseString,
								RecommendData.class).getListByIndex(0);
				if(datas!=null&&datas.size()>0){
					// One listener serves every card and reads the RecommendInfo stored as the
					// view's tag in the loop, so setTag and setOnClickListener must stay paired.
					final View.OnClickListener itemClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							RecommendData.RecommendInfo info = (RecommendData.RecommendInfo) view.getTag();
							String id = info.getSeries_id();
							String shortvideo_id = info.getId();
							// Argument order is the item name, the item id and then the series id.
							callback.onChannelSelected(info.getName(), shortvideo_id, id);
							System.err.println("RecommendFragment----------you click："+ info.getSeries_id()+"  "+info.getId()+"  "+info.getName());
						}
					};
					// A single 151 by 110 dp params object is shared by every card in the row.
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)AppConfig.dpToPx(151),(int)AppConfig.dpToPx(110));
					for (int i = 0; i < datas.size(); i++) {
						View recommendView = LayoutInflater
								.from(getActivity()).inflate(
										R.layout.grid_item_vod,
										recommendContainer, false);

						recommendView.setLayoutParams(params);
						RatioImageView img = (RatioImageView) recommendView
								.findViewById(R.id.img);
						TextView name = (TextView) recommendView
								.findViewById(R.id.name);
						RecommendData.RecommendInfo info = datas.get(i);
						// Items of type 2 show no episode badge; the others use the same
						// 8-character rule as the next entry.
						if(info.getType()==2){
							((TextView)recommendView.findViewById(R.id.epizode)).setVisibility(View.GONE);
						}else{
							if(info.getSeries_idx().length()<8){  //编号长度<8时按“集”显示，否则按“期”显示
								((TextView) recommendView.findViewById(R.id.epizode)).setText("第"+info.getShowEvent_idx()+"集");
							}else{
								((TextView) recommendView.findViewById(R.id.epizode)).setText("第"+info.getShowEvent_idx()+"期");
							}
						}
						// A card whose poster URL is empty keeps the layout's default image.
						if(!TextUtils.isEmpty(info.getPoster_list().getPostUrl()))
							ImageLoader2.getInstance(img.getContext())
									.displayImage(info.getPoster_list().getPostUrl(), img);

						name.setText(info.getName());
						recommendView.setTag(info);
						recommendView.setOnClickListener(itemClickListener);
						recommendContainer.addView(recommendView);
						// One report with codes "29", "24" and "0" is sent per card added, so ten
						// cards send ten reports.
						UserActionPoster.getInstance(getActivity()).reportDemand(videoId, parentId, sourceId, "29", "24", "0");
					}
				}
			}

		});
		super.onResume();
	}

}

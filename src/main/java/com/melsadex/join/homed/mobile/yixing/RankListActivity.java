/*
 * Fetches a ranking list from the server and shows it in a ListView. onCreate binds an empty
 * RankAdapter first and then calls loadRanking, whose callback replaces the adapter's contents so
 * the list redraws. Each row marks its rank for the first three positions and loads its poster
 * through the shared image fetcher. Tapping a row opens VideoView_Movie for that item's series.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.TopListObject;
import com.melsadex.join.homed.entity.TopListObject.TopListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.utils.IconUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranking screen opened from the "排行榜" header of the home page: the most played VOD
 * programmes (top/get_list, the same chart as the home page) with the places 1 to 3 marked.
 * Tapping a programme plays it.
 */
public class RankListActivity extends BaseActivity {

	/**
	 * Kept as a field so the response callback in loadRanking can refill it.
	 */
	private RankAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_list);

		TextView back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText("排行榜");

		ListView listView = (ListView) findViewById(R.id.listview);
		// The list starts empty; rows appear only once the response has been parsed.
		listView.setAdapter(adapter = new RankAdapter(this, new ArrayList<TopListItem>()));
		loadRanking();
	}

	private void loadRanking() {
		// default label used when no VOD type is available, as on the home page
		int label = 102;
		// When a VOD type exists at MobileConfig.LABEL_VOD, its id replaces the default 102.
		TypeListObject.TypeChildren vod = MobileApplication.getTypeChildrenByLabelPosition(MobileConfig.LABEL_VOD);
		if (vod != null)
			label = vod.getId();
		String url = MobileConfig.SERVER_SLAVE + "top/get_list";
		// The query sends the current access token, chart type 2, num 30, the label chosen above
		// and the poster size 246x138.
		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("charttype", "2");
		params.put("num", "30");
		params.put("label", label + "");
		params.put("postersize", "246x138");
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// A null body or a parsed object without a list leaves the rows as they
						// are.
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							TopListObject response = gson.fromJson(content, TopListObject.class);
							if (response != null && response.getList() != null) {
								// Clear followed by addAll replaces the whole list; ArrayAdapter
								// notifies the ListView after each change by default.
								adapter.clear();
								adapter.addAll(response.getList());
							}
						}
					}
				});
	}

	final class RankAdapter extends ArrayAdapter<TopListItem> {

		RankAdapter(Context context, List<TopListItem> items) {
			// The resource id is 0 because getView inflates list_item_program itself and never
			// uses ArrayAdapter's own view creation.
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Typefaces and hiding the score are applied only when a row is first inflated; a
			// recycled row already carries them.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program, parent, false);
				Icon.applyTypeface((TextView) convertView.findViewById(R.id.corner_icon));
				Icon.applyTypeface((TextView) convertView.findViewById(R.id.play_icon));
				Icon.applyTypeface((TextView) convertView.findViewById(R.id.program_source));
				convertView.findViewById(R.id.score).setVisibility(View.GONE);
			}
			TextView cornerIcon = (TextView) convertView.findViewById(R.id.corner_icon);
			TextView cornerDigital = (TextView) convertView.findViewById(R.id.corner_digital);
			// Positions 0 to 2 show ranks 1 to 3 in their own colour, e.g. position 1 shows "2" in
			// home_corner_text_color2. Other rows set the corner views INVISIBLE, which clears a
			// rank left on a recycled row and keeps the layout space.
			if (position < 3) {
				int[] colors = {R.color.home_corner_text_color1, R.color.home_corner_text_color2,
						R.color.home_corner_text_color3};
				cornerIcon.setVisibility(View.VISIBLE);
				cornerDigital.setVisibility(View.VISIBLE);
				cornerDigital.setText(String.valueOf(position + 1));
				cornerIcon.setTextColor(getContext().getResources().getColor(colors[position]));
			} else {
				cornerIcon.setVisibility(View.INVISIBLE);
				cornerDigital.setVisibility(View.INVISIBLE);
			}

			// Final so the click listener below captures this row's item.
			final TopListItem data = getItem(position);
			((TextView) convertView.findViewById(R.id.name)).setText(data.getName());
			((TextView) convertView.findViewById(R.id.desc)).setText(data.getDesc());
			((TextView) convertView.findViewById(R.id.play_times)).setText(data.getShowTimes() + "次");
			((TextView) convertView.findViewById(R.id.program_source))
					.setText(IconUtils.getInstance().getIcon(data.getSource()));
			ImageView poster = (ImageView) convertView.findViewById(R.id.poster);
			// A poster is requested only when the item has a poster list with a non-empty post
			// URL.
			if (data.getPoster_list() != null && !TextUtils.isEmpty(data.getPoster_list().getPostUrl())) {
				SharedImageFetcher.getSharedFetcher(poster.getContext()).loadImage(data.getPoster_list().getPostUrl(), poster);
			}
			// The listener is replaced on every bind, so a recycled row opens the item it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), VideoView_Movie.class);
					intent.putExtra("series_id", data.getSeries_id());
					intent.putExtra("type", 98);
					// vodid is sent only when the item's id differs from its series id; when they
					// match, series_id alone identifies the programme.
					if (!data.getSeries_id().equals(data.getId()))
						intent.putExtra("vodid", data.getId());
					intent.putExtra("action_param", 0);
					getContext().startActivity(intent);
				}
			});
			return convertView;
		}
	}
}

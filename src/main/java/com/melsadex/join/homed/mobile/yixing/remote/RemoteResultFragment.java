/*
 * Shows remote-control search results for the keyword passed in the fragment arguments, and casts
 * a chosen item to the paired screen. searchByKeyword fetches matches, keeps only types 2 and 4,
 * and lists them in a two-column ProgramAdapter. Tapping a multi-episode item calls seriesList,
 * which swaps the list to a SeriesAdapter of its episodes. The titles list, shared by reference
 * with TitleAdapter, acts as a breadcrumb: [keyword] for search results, [keyword, series name]
 * for episodes. Playback goes through ScreenCastController as a one-element array holding an id
 * and an offtime of 0.
 */
package com.melsadex.join.homed.mobile.yixing.remote;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.HorizontalListView;
import cn.melsadex.android.widget.WeightGridAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.push.ScreenCastController;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.mobile.yixing.widget.autoscale.AutofitTextView;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RemoteResultFragment extends BaseFragment {
	/**
	 * Search term from the "key" argument; reused every time the keyword results are reloaded.
	 */
	String keyword;
	HFreeListView resultList;
	/**
	 * Breadcrumb entries shown in titleList; TitleAdapter holds this same list object, so it is
	 * cleared and refilled in place and setTitles then triggers a redraw.
	 */
	List<String> titles = new ArrayList<String>();
	TitleAdapter titleAdapter;
	SeriesAdapter seriesAdapter;
	/**
	 * Called when the first breadcrumb is tapped; when null that tap does nothing.
	 */
	RemoteControlActivity.ControlCallback backListener;
	private HorizontalListView titleList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		keyword = bundle.getString("key");
		View view = inflater.inflate(R.layout.fragment_remotesearchresult, container, false);
		titleList = (HorizontalListView) view.findViewById(R.id.title_list);
		resultList = (HFreeListView) view.findViewById(R.id.listview);
		// With an empty keyword no search runs and titles stays empty, so no adapter is set on
		// titleList below.
		if (!TextUtils.isEmpty(keyword)) {
			titles.clear();
			titles.add(keyword);
			searchByKeyword();
		}
		if (titles != null && titles.size() > 0)
			titleList.setAdapter(titleAdapter = new TitleAdapter(titles));
		titleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is always the keyword; position 1 exists only while episodes are
				// shown, so tapping it returns to the keyword results by resetting the breadcrumb
				// to one entry and searching again.
				if (position == 0) {
					if (backListener != null)
						backListener.onBack();
				}
				if (position == 1) {
					titles.clear();
					titles.add(keyword);
					titleAdapter.setTitles(titles);
					searchByKeyword();
				}
			}
		});
		return view;
	}

	final class TitleAdapter extends BaseAdapter {

		private List<String> titles = new ArrayList<String>();

		/**
		 * Stores the caller's list itself rather than a copy, so changes the fragment makes to
		 * titles show up here.
		 */
		public TitleAdapter(List<String> titles) {
			this.titles = titles;
		}

		public void setTitles(List<String> titles) {
			this.titles = titles;

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int i) {
			return titles.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.label_title, viewGroup, false);
			}
			TextView btn = (TextView) view.findViewById(R.id.textview);
            // Pads the title and appends an x, so "news" is shown as "  news x  ".
            btn.setText("  "+titles.get(i)+" x  ");
			return view;
		}
	}

	final class SeriesAdapter extends WeightGridAdapter {

		/**
		 * Item type of the search result the episodes came from; 2 casts by videoid with status 2,
		 * any other value by eventid with status 4.
		 */
		int type = 4;

		public SeriesAdapter(Activity activity, List<SeriesInfoListObject.SeriesInfoListItem> programList, int type) {
			super(activity);
			setNumColumns(2);
			setData(programList);
			this.type=type;
		}

		@Override
		protected View getItemView(View view, int i, final Object object, ViewGroup viewGroup) {
			final SeriesInfoListObject.SeriesInfoListItem item = (SeriesInfoListObject.SeriesInfoListItem) object;

			if (view == null) {
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.weighgridlayout_textview, viewGroup, false);
			}

			// last item of an odd-sized list: let the row take the full width
			if (i == getDataCount() - 1 && i % 2 == 0) {
				System.out.println("parent.setLayoutParams");
				// For example with 5 items, index 4 equals 5 - 1 and is even, so the parent of
				// that lone last cell is set to MATCH_PARENT width.
				viewGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			AutofitTextView textview = (AutofitTextView) view.findViewById(R.id.textview);
			// Label is the video name followed directly by its episode index, with no separator.
			textview.setText(item.getVideo_name() + item.getShowEvent_idx());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (type == 2) {
							JSONObject play = new JSONObject();

							play.put("videoid", Long.parseLong(item.getVideo_id()));
							play.put("offtime", 0);
							JSONArray video = new JSONArray();
							video.put(play);

							ScreenCastController.getInstance(getActivity()).sendPlayStatus(2, video);
						} else {
							JSONObject play = new JSONObject();
							play.put("eventid", Long.parseLong(item.getVideo_id()));
							play.put("offtime", 0);
							JSONArray video = new JSONArray();
							video.put(play);
							ScreenCastController.getInstance(getActivity()).sendPlayStatus(4, video);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return view;
		}
	}

	final class ProgramAdapter extends WeightGridAdapter {

		/**
		 * Raw List; each item is cast to SearchProgItem in getItemView.
		 */
		public ProgramAdapter(Activity activity, List programList) {
			super(activity);
			setNumColumns(2);
			setData(programList);

		}

		@Override
		protected View getItemView(View view, int i, final Object object, ViewGroup viewGroup) {
			final SearchListObject.SearchProgItem item = (SearchListObject.SearchProgItem) object;

			if (view == null) {
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.weighgridlayout_textview, viewGroup, false);
			}
			// last item of an odd-sized list: let the row take the full width
			if (i == getDataCount() - 1 && i % 2 == 0) {
				System.out.println("parent.setLayoutParams");
				viewGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			AutofitTextView textview = (AutofitTextView) view.findViewById(R.id.textview);
			textview.setText(item.getName());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Items with more than one episode and an id other than "0" open their episode
					// list; otherwise only a type 2 or 4 item whose id is not "0" and differs from
					// its series id is cast directly, and any other item ignores the tap.
					if (item.getSeries_total() > 1 && !item.getId().equals("0")) {
						seriesList(item);
					} else if(!item.getSeries_id().equals(item.getId())&&!item.getId().equals("0")&&(item.getType() == 2 || item.getType() == 4)){
						try {
							// Type 2 is sent as a videoid with status 2, type 4 as an eventid with
							// status 4.
							if (item.getType() == 2) {
								JSONObject play = new JSONObject();

								play.put("videoid", Long.parseLong(item.getId()));
								play.put("offtime", 0);
								JSONArray video = new JSONArray();
								video.put(play);

								ScreenCastController.getInstance(getActivity()).sendPlayStatus(2, video);
							} else {
								JSONObject play = new JSONObject();
								play.put("eventid", Long.parseLong(item.getId()));
								play.put("offtime", 0);
								JSONArray video = new JSONArray();
								video.put(play);
								ScreenCastController.getInstance(getActivity()).sendPlayStatus(4, video);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			return view;
		}
	}

	void  seriesList(final SearchListObject.SearchProgItem item){
		// Without a series id no request is made and the tap has no effect.
		if (!TextUtils.isEmpty(item.getSeries_id())) {
			String api = AppConfig.slaveUrl + "media/series/get_info";
			RequestParams params = new RequestParams();
			params.put("accesstoken", AppConfig.accessToken);
			params.put("seriesid", item.getSeries_id());
			// Asks for the first page of up to 300 episodes.
			params.put("pageidx", "1");
			params.put("pagenum", "300");
			params.put("postersize", "246x138");
			params.put("deviceid", "" + AppConfig.deviceId);
			JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, api, params, new JSONApiHelper.StringResponseListener() {
				@Override public void onResponse(String response) {
					if(response != null) {
						Gson gson = new GsonBuilder()
								.create();

						SeriesInfoListObject object = gson.fromJson(response, SeriesInfoListObject.class);
						// A series reporting one episode or fewer leaves the current results and
						// breadcrumb unchanged.
						if(object != null && object.getSeries_num() > 1){
							// An existing adapter is reused by updating its type and data, so
							// clicks use the type of the item tapped most recently.
							if(seriesAdapter != null){
								seriesAdapter.type=item.getType();
								seriesAdapter.setData(object.getVideo_list());
							}else
								seriesAdapter = new SeriesAdapter(getActivity(), object.getVideo_list(),item.getType());
							resultList.setAdapter(seriesAdapter);
							// Breadcrumb becomes [keyword, series name], so position 1 in the
							// title bar leads back to the keyword results.
							titles.clear();
							titles.add(keyword);
							titles.add(item.getName());
							titleAdapter.setTitles(titles);
						}
					}
				}
			});

		}
	}

	void searchByKeyword() {
		String api = AppConfig.slaveUrl + "search/search_by_keyword";
		RequestParams params = new RequestParams();

		params.put("label", "0");
		params.put("accesstoken", AppConfig.accessToken);
		params.put("keyword", keyword);
		// Requests the first page of up to 100 matches; the size parameters ask for 246x138 images
		// for each content kind, with channels also given thumbSizeSmall.
		params.put("pageidx", "1");
		params.put("pagenum", "100");
		params.put("matchingtype", "2");

		params.put("sdsize", "246x138");
		params.put("hdsize", "246x138");
		params.put("vodsize", "246x138");
		params.put("chnlsize", AppConfig.thumbSizeSmall + "|246x138");
		params.put("appsize", "246x138");
		params.put("livesize", "246x138");
		params.put("musicsize", "246x138");

		JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, api, params, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String response) {

				if (response != null) {
					Gson gson = new GsonBuilder()
							.create();

					// A response that parses to null, such as a blank one, is taken as no list.
					SearchListObject programListObject = gson.fromJson(response, SearchListObject.class);
					List<SearchListObject.SearchProgItem> itemList = programListObject != null ? programListObject.getList() : null;
					// An empty or missing list leaves resultList showing whatever adapter it had
					// before.
					if (itemList != null && itemList.size() > 0) {
						// keep only results of type 2 and 4
						List<SearchListObject.SearchProgItem> temp = new ArrayList<SearchListObject.SearchProgItem>();
						// Non-matching items are gathered first and removed after the loop,
						// because removing from itemList while iterating over it would throw
						// ConcurrentModificationException.
						for (SearchListObject.SearchProgItem item : itemList){
							if(item.getType() != 2 && item.getType() != 4)
								temp.add(item);
						}
						itemList.removeAll(temp);
						// Created on the first response and refilled afterwards; if filtering
						// removed every item, the list is shown empty.
						if (programAdapter == null) {
							programAdapter = new ProgramAdapter(getActivity(), itemList);
						} else {
							programAdapter.setData(itemList);
						}
						resultList.setAdapter(programAdapter);
					}
				}
			}
		});

	}

	/**
	 * Set lazily by searchByKeyword; null until the first response with a non-empty list.
	 */
	private ProgramAdapter programAdapter;
}

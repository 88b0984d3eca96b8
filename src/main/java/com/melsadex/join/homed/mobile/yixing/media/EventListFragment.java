/*
 * Shows a channel's programme events for the last eight days as swipeable tabs, one grid list per
 * day. onCreateView reads the channel id, builds one tab title per entry in dayOffsets and
 * attaches TitlePagerAdapter to the pager and tab strip. Each page calls loadEvents on a worker
 * thread for its day's time window, then hands the filtered items to EventGridAdapter on the UI
 * thread. Tapping an event with status "-1" opens VideoView_TV for that event when the user is
 * logged in; otherwise it shows an alert.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.GridListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_TV;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;
import com.melsadex.join.homed.mobile.yixing.widget.tablayout.SlidingTabLayout;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class EventListFragment extends BaseFragment {
    public static String TAG = EventListFragment.class.getSimpleName();

	/**
	 * The id is stored under "id", which is the key onCreateView reads back into channelId, so
	 * fragments should be created through this method.
	 */
	public static EventListFragment newInstance(String id) {
		EventListFragment fragment = new EventListFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		fragment.setArguments(args);
		return fragment;
	}

	public SlidingTabLayout tabLayout;
	public ViewPager viewPager;
	String channelId;
	String[] titles;
	// 日期相对当天的偏移量（例如：0表示今天，-1表示昨天，-2表示前天）
	int[] dayOffsets = { 0, -1, -2, -3, -4, -5, -6, -7 };

	/**
	 * Builds one page per title; the page index doubles as the index into dayOffsets, so titles
	 * and dayOffsets must keep the same length and order.
	 */
	final class TitlePagerAdapter extends PagerAdapter {
		String[] titles;

		public TitlePagerAdapter(String[] titles) {
			this.titles = titles;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same View that instantiateItem returned as the page key, which is why
			// isViewFromObject can compare by identity.
			container.removeView((View) object);
		}

		@Override
		public final int getCount() {
			return titles.length;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public final Object instantiateItem(final ViewGroup container, final int position) {
			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.homed_listview, container, false);
			final ListView listView = (ListView) view.findViewById(R.id.list);
            listView.setDividerHeight(0);
            // loadEvents makes a blocking network call, so it runs off the UI thread.
            new Thread(){
                @Override
                public void run() {
                    List<EventListObject.EventListItem> items = loadEvents(position);
                    // A null result leaves the page with an empty list and no adapter.
                    if (items == null) return;
                    final EventGridAdapter adapter = new EventGridAdapter(getActivity(), items);
                    // Posting to the ListView moves setAdapter back onto the UI thread, which owns
                    // the view.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setAdapter(adapter);
                        }
                    });
                }
            }.start();
			container.addView(view);
			return view;
		}

		@Override
		public final boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Fetches one day's events for channelId and drops those with status "1" or "0" and those
	 * whose start time falls outside [starttime, endtime); returns null when there is no response,
	 * no event_list, or any exception.
	 */
	public final List<EventListObject.EventListItem> loadEvents(int position){
		String api = AppConfig.slaveUrl + "media/event/get_list";

        // For position 1, the offset is -1, so the window runs from
        // TimeUtil.getDayStartSeconds(-1) up to, but not including, getDayStartSeconds(0).
        Long starttime = TimeUtil.getDayStartSeconds(dayOffsets[position]);
        Long endtime = TimeUtil.getDayStartSeconds(dayOffsets[position]+1);
        System.out.println("11111,starttime="+starttime+",endtime="+endtime);
        RequestParams requestParams = new RequestParams();

		requestParams.put("accesstoken",	AppConfig.accessToken);
		requestParams.put("postersize",	"246x138");
		// Only the first page of up to 200 events is requested; any further events are not loaded.
		requestParams.put("pageidx",		"1");
		requestParams.put("pagenum",		"200");
		requestParams.put("chnlid",		channelId);
		requestParams.put("repeat",		"1");
		requestParams.put("starttime", 	String.valueOf(starttime));
		requestParams.put("endtime",		String.valueOf(endtime));
	
        try {
            String jsonString = JSONApiHelper.syncCallJSONAPI(MobileApplication.instance, api, requestParams);
            if (jsonString != null){
				Gson g = new GsonBuilder().create();
				EventListObject l = g.fromJson(jsonString, EventListObject.class);
				if(l.getEvent_list() != null) {
					List<EventListObject.EventListItem> items = l.getEvent_list();
					List<EventListObject.EventListItem> removeItems = new ArrayList<>();
					for (EventListObject.EventListItem item : items) {
						boolean state1 = item.getStatus().equals("1");
						boolean state2 = item.getStatus().equals("0");
						if(state1 || state2){
							removeItems.add(item);
						} else if (item.getStart_time() < starttime || item.getStart_time() >= endtime){
							removeItems.add(item);
						}
					}
					// Items are removed after the loop, since removing from the list during the
					// for-each loop would throw ConcurrentModificationException.
					items.removeAll(removeItems);
					return items;
				} else {
					return null;
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_channellist, container, false);

		Bundle savedState = getArguments();
		// getArguments is expected to hold "id", as newInstance sets it; without arguments this
		// throws.
		channelId = savedState.getString("id");

		// Offsets 0, -1 and -2 get a today, yesterday or day-before-yesterday prefix; all others
		// show only the month-day text from TimeUtil.
		titles = new String[dayOffsets.length];
		for(int i = 0; i < dayOffsets.length; i++)
		{
			if(dayOffsets[i] == -1)
			{
				titles[i] = "昨天" + TimeUtil.getMonthDayAfterDays(dayOffsets[i]);
			}
			else if(dayOffsets[i] == 0)
			{
				titles[i] = "今天" + TimeUtil.getMonthDayAfterDays(dayOffsets[i]);
			}
			else if(dayOffsets[i] == -2)
			{
				titles[i] = "前天" + TimeUtil.getMonthDayAfterDays(dayOffsets[i]);
			}
			else{
				titles[i] = TimeUtil.getMonthDayAfterDays(dayOffsets[i]);
			}
		}

		tabLayout = (SlidingTabLayout) v.findViewById(R.id.tab_layout);
		viewPager = (ViewPager) v.findViewById(R.id.channel_pager);
		
		// Set the ViewPagerAdapter into ViewPager
		TitlePagerAdapter adapter = new TitlePagerAdapter(titles);
		viewPager.setAdapter(adapter);
		// The tab strip is linked only after the pager has its adapter, so it can read the page
		// titles.
		tabLayout.setViewPager(viewPager);

		return v;
	}


	/**
	 * Binds EventListItem objects into the grid_item_recommend layout, passing 2 to
	 * GridListAdapter.
	 */
	final class EventGridAdapter extends GridListAdapter {
        public EventGridAdapter(Activity context,List<EventListObject.EventListItem> items) {
            super(context, 2);
            setData(items);
        }

        @Override
        protected final View getItemView(View convertView, int position, Object dataObj, ViewGroup parent) {
            final EventListObject.EventListItem item = (EventListObject.EventListItem) dataObj;

            // A recycled convertView is reused and only its contents are rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.grid_item_recommend, parent, false);
            }

            // Set Image
            RatioImageView img	= (RatioImageView) convertView.findViewById(R.id.img);
            // Without a poster list, no image load is started for this row.
            if(item.getPoster_list() != null){
                String str = item.getPoster_list().getPostUrl();
                Glide.with(img.getContext()).load(str).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
            }

            // text
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(item.getEvent_name());

            TextView tv_time = (TextView) convertView.findViewById(R.id.title);
            String startTime = TimeUtil.formatShortTime(item.getStart_time());
            String endTime =  TimeUtil.formatShortTime(item.getEnd_time());
            // Shows the time range as "start-end", each end formatted by TimeUtil.formatShortTime.
            tv_time.setText(startTime+"-" + endTime);

            TextView btn = (TextView) convertView.findViewById(R.id.icon);
            btn.setVisibility(View.GONE);
            IconFont.applyToView(btn);

            name.setTextColor(getResources().getColor(R.color.black));


			convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only events with status "-1" respond to a tap; other statuses do nothing.
                    boolean state = item.getStatus().equals("-1");
                    if(state)
                    {
                        // A positive loginState counts as logged in; the event is passed by
                        // channel id, event id and start time, with type 5.
                        if(AppConfig.loginState > 0) {
                            Intent intent = new Intent(getActivity(), VideoView_TV.class);
                            intent.putExtra("channelid", channelId);
                            intent.putExtra("eventid", item.getEvent_id());
                            intent.putExtra("starttime", "" + item.getStart_time());
                            intent.putExtra("type", 5);
                            startActivity(intent);
                            // The hosting activity is finished once the player is launched.
                            getActivity().finish();
                        }
                        else
                        {
                            showAlert();
                        }
                    }



                }
            });
            return convertView;
        }
    }

}

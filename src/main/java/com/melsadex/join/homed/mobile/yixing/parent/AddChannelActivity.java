/*
 * Lets a user switch each channel between shown and hidden, with one tab for each child category
 * of the configured channel type. Each pager page is a ListView that fetches up to 99 programs for
 * its category and fills a ChannelListAdapter when any arrive. Toggling a row's switch records
 * that channel in currentChannelId and calls set_hide or cancel_hide. The reply triggers a list
 * refresh, during which the recorded row re-reads is_hide from the server and sets its switch to
 * match. The userId from the launching intent is sent with every request.
 */
package com.melsadex.join.homed.mobile.yixing.parent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.BaseListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BasePageIndicatorActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.widget.TabPageIndicator;
import com.melsadex.join.homed.widget.SlideSwitch;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class AddChannelActivity extends BasePageIndicatorActivity {

    TabPageIndicator tabIndicator;

    ViewPager viewPager;

    /**
     * The child categories of this type provide the tabs; when it is null no adapter is set and
     * the pager stays empty.
     */
    TypeListObject.TypeChildren channelType;

    ChannelPagerAdapter pagerAdapter;

    String userId;

    /**
     * Id of the channel toggled last; getView re-queries this channel's state whenever its row is
     * bound.
     */
    private String currentChannelId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channel);
        // May be null when the intent lacks the extra, in which case toggles return without
        // sending a request.
        userId = getIntent().getStringExtra("userid");
        channelType = MobileApplication.getTypeById(AppConfig.channelTypeId);
        tabIndicator = (TabPageIndicator) findViewById(R.id.channel__indicator);
        viewPager = (ViewPager) findViewById(R.id.channel_pager);

        // The back arrow is text drawn with the icon font, and tapping it behaves like the system
        // back key.
        TextView backView = (TextView) findViewById(R.id.title_back);
        IconFont.applyToView(backView);
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText("频道管理");
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is built on the first resume only; later resumes call notifyDataSetChanged,
        // which with the default getItemPosition keeps the pages already created along with their
        // loaded lists.
        if (channelType != null) {
            if (pagerAdapter == null) {
                pagerAdapter = new ChannelPagerAdapter();
                viewPager.setAdapter(pagerAdapter);
                tabIndicator.setViewPager(viewPager);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds one list page per child category; getCount and getPageTitle read channelType
     * directly, so the adapter is only ever created when it is non-null.
     */
    final class ChannelPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return channelType.getChildren().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channelType.getChildren().get(position).getName();
        }

        /**
         * Inflates a fresh ListView, starts a request for the page's category and adds the view
         * right away; the list is filled later, when the response arrives.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            final ListView view = (ListView) LayoutInflater.from(container.getContext()).inflate(
                    R.layout.homed_listview, container, false);
            // The pager position maps directly to the same index in channelType's children.
            int categoryId = channelType.getChildren().get(position).getId();
            final String url = AppConfig.slaveUrl + "homed/program/get_list";
            RequestParams params = new RequestParams();
            params.put("accesstoken", AppConfig.accessToken);
            params.put("userid", userId);
            params.put("sdsize", "246x138");
            params.put("hdsize", "246x138");
            params.put("vodsize", "246x138");
            params.put("chnlsize", AppConfig.thumbSizeSmall + "|246x138");
            params.put("appsize", "246x138");
            params.put("livesize", "246x138");
            params.put("musicsize", "246x138");
            // Page 1 with a page size of 99 is requested, so a category with more programs shows
            // only the first 99.
            params.put("pageidx", "1");
            params.put("pagenum", "99");
            // label selects the tab's category by its numeric id.
            params.put("label", String.valueOf(categoryId));
            JSONApiHelper.callJSONAPI(AddChannelActivity.this,
                    JSONApiHelper.CallbackType.ForceUpdate,
                    url, params,
                    new JSONApiHelper.StringResponseListener() {

                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                Gson gson = new GsonBuilder().create();
                                // Gson returns null for empty JSON input, which is treated like an
                                // empty list below.
                                ProgramListObject plObject = gson.fromJson(response,
                                        ProgramListObject.class);
                                // A null, missing or empty list leaves the ListView without an
                                // adapter, so the page simply stays blank.
                                if (plObject != null && plObject.getList() != null
                                        && plObject.getList().size() > 0) {
                                    final List<ProgramListObject.ProgramListItem> mList = plObject
                                            .getList();
                                    // The adapter is set through view.post so that it runs on the
                                    // UI thread, whatever thread delivered the response.
                                    view.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            view.setAdapter(new ChannelListAdapter(
                                                    AddChannelActivity.this, mList));
                                        }
                                    });
                                }
                            }
                        }
                    });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's ListView; when the position is visited again, it is inflated and
            // fetched again.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object is the ListView itself, so an identity comparison is enough.
            return arg0 == arg1;
        }

    }

    final class ChannelListAdapter extends BaseListAdapter<ProgramListObject.ProgramListItem> {

        public ChannelListAdapter(Context context, List<ProgramListObject.ProgramListItem> channelList) {
            super(context, channelList);
        }

        /**
         * convertView is reused when given, so the name, the switch state and the listener below
         * are all set again on each bind to drop what the row showed for its previous channel.
         */
        @Override
        public View getView(final int pos, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_add_channel, parent, false);
            }
            final ProgramListObject.ProgramListItem channel = this.getItem(pos);
            TextView name = (TextView) convertView.findViewById(R.id.channel_name);

            final SlideSwitch slideSwitch = (SlideSwitch) convertView
                    .findViewById(R.id.slide_switch);
            slideSwitch.setNeedCallbackWhenChangeStatus(false);

            name.setText(this.getItem(pos).getName());

            // An is_hide of 0 means the switch is off and any other value turns it on, so the on
            // position stands for hidden.
            if (channel.getIs_hide() == 0) {
                slideSwitch.setState(false);
            } else {
                slideSwitch.setState(true);
            }

            // Refresh the switch of the channel that was toggled last
            if (!TextUtils.isEmpty(currentChannelId) &&
                    currentChannelId.equals(channel.getId())) {
                // Only the row that matches currentChannelId makes this extra request, and it
                // repeats on every rebind of that row, not just once after the toggle.
                String channelUrl = AppConfig.slaveUrl + "media/channel/get_info?" +
                        "accesstoken=" + AppConfig.accessToken
                        + "&chnlid=" + currentChannelId + "&verifycode=" + AppConfig.deviceId + "&userid=" + userId;
                JSONApiHelper.callJSONAPI(AddChannelActivity.this,
                        JSONApiHelper.CallbackType.NoCache,
                        channelUrl,
                        null,
                        new JSONApiHelper.StringResponseListener() {

                            @Override
                            public void onResponse(String response) {
                                if (response != null) {
                                    Gson gson = new Gson();
                                    ChannelDetail detail = gson.fromJson(response,
                                            ChannelDetail.class);
                                    if (detail == null) {
                                        return;
                                    }
                                    // The server's is_hide overrides the local value applied
                                    // above; a null detail leaves the switch as it was bound.
                                    int is_hide = detail.getIs_hide();
                                    if (is_hide == 0) {
                                        slideSwitch.setState(false);
                                    } else {
                                        slideSwitch.setState(true);
                                    }
                                }
                            }
                        });
            }
            // Attached on every bind so that the callbacks capture this row's channel.
            slideSwitch.setSlideListener(new SlideSwitch.SlideListener() {

                // Sliding the switch off asks the server to show the channel again.
                @Override
                public void close() {
                    String channelId = channel.getId();
                    // Recorded before the checks below, so the row is re-queried on its next bind
                    // even when no request is sent.
                    currentChannelId = channelId;
                    if (TextUtils.isEmpty(channelId)
                            || TextUtils.isEmpty(userId)) {
                        return;
                    }
                    String url = AppConfig.slaveUrl + "media/channel/cancel_hide?accesstoken=" + AppConfig.accessToken
                            + "&userid=" + userId
                            + "&chnlid=" + channelId;
                    JSONApiHelper.callJSONAPI(AddChannelActivity.this,
                            JSONApiHelper.CallbackType.NoCache, url, null,
                            new JSONApiHelper.StringResponseListener() {

                                @Override
                                public void onResponse(String content) {
                                    // Refreshes the list before checking the result, so the
                                    // rebinding row re-reads the channel's real state whether the
                                    // call worked or not.
                                    notifyDataSetChanged();
                                    if (content != null) {
                                        try {
                                            JSONObject object = new JSONObject(content);
                                            // Any nonzero ret shows a failure toast and leaves
                                            // is_hide untouched; a missing ret key throws a
                                            // JSONException, which is only logged.
                                            if (object.getInt("ret") != 0) {
                                                Toast.makeText(AddChannelActivity.this, "操作失败",
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                // Only a ret of 0 updates the local copy, so later
                                                // binds show the channel as not hidden.
                                                channel.setIs_hide(0);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(AddChannelActivity.this, "操作失败",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }

                // Sliding the switch on asks the server to hide the channel; otherwise it works
                // the same way as close().
                @Override
                public void open() {
                    String channelId = channel.getId();
                    currentChannelId = channelId;
                    if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(userId)) {
                        return;
                    }
                    String url = AppConfig.slaveUrl + "media/channel/set_hide?accesstoken=" + AppConfig.accessToken
                            + "&userid=" + userId
                            + "&chnlid=" + channelId;
                    JSONApiHelper.callJSONAPI(AddChannelActivity.this,
                            JSONApiHelper.CallbackType.NoCache, url, null,
                            new JSONApiHelper.StringResponseListener() {

                                @Override
                                public void onResponse(String content) {
                                    notifyDataSetChanged();
                                    if (content != null) {
                                        try {
                                            JSONObject object = new JSONObject(content);
                                            if (object.getInt("ret") != 0) {
                                                Toast.makeText(AddChannelActivity.this, "操作失败",
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                // Marks the local item as hidden, matching the on
                                                // state that the switch now shows.
                                                channel.setIs_hide(1);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A null reply is treated as a failed call.
                                        Toast.makeText(AddChannelActivity.this, "操作失败",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            });
            return convertView;
        }
    }

}

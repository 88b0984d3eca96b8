/*
 * Builds a tabbed pager of look-back channel categories from the children of the type that
 * MobileApplication returns for AppConfig.typeOne, with one LookbackViewPagerFragment per child
 * id. populateTabs fills the tabs and pager from typeChildren. When typeChildren is null it hides
 * them and shows a network or service error in PageStateLayout, whose refresh reads typeChildren
 * again and rebuilds. A Handler queues a message to itself every two minutes while the fragment is
 * resumed.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.tablayout.SlidingTabLayout;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class ChannelLookBackListFragment extends BaseFragment {
    public static String TAG = ChannelLookBackListFragment.class.getSimpleName();

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private PageStateLayout pageState;
    private View indicatorLine;
    private Handler refreshHandler;

    /**
     * Parallel lists filled in populateTabs: titles.get(i) is the label of the page built for
     * typeIds.get(i).
     */
    private List<String> titles = null;
    private List<Integer> typeIds = null;
    private ChannelTypePagerAdapter pagerAdapter = null;
    /**
     * Read in onCreateView and again on refresh; null makes populateTabs show the error state
     * instead of tabs.
     */
    private TypeListObject.TypeChildren typeChildren = null;

    /**
     * Creates each page on demand from the type id at its position; getCount uses titles, so both
     * lists must have the same length.
     */
    final class ChannelTypePagerAdapter extends FragmentStatePagerAdapter {
        List<String> titles = new ArrayList<>();
        List<Integer> typeIds = new ArrayList<>();

        public ChannelTypePagerAdapter(FragmentManager fm, List<String> titles, List<Integer> typeIds) {
            super(fm);

            this.titles = titles;
            this.typeIds = typeIds;
        }

        @Override
        public final int getCount() {
            return this.titles.size();
        }

        @Override
        public final Fragment getItem(int position) {
            return LookbackViewPagerFragment.newInstance(typeIds.get(position));
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }

    /**
     * Must run after onCreateView has bound tabLayout, viewPager and pageState.
     */
    public final void populateTabs() {
        if(typeChildren == null) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);

            // Network type 0 gets the disconnection message, an available network the
            // service-exception message, and anything else the network-disabled message.
            if (NetworkUtils.getNetworkType(getActivity()) == 0) {
                pageState.setIconAndMessage(R.drawable.image_network_not_connection,
                        getResources().getString(R.string.network_disconnection), true).showError();
            } else if (CommonUtils.isNetworkAvailable()) {
                pageState.setIconAndMessage(R.drawable.image_service_exception,
                        getResources().getString(R.string.service_exception), true).showError();
            } else {
                pageState.setIconAndMessage(R.drawable.image_network_disable,
                        getResources().getString(R.string.network_disable), true).showError();
            }
        }else{
            titles = new ArrayList<>();
            typeIds = new ArrayList<>();

            //添加tab
            if (typeChildren != null
                    && typeChildren.getChildren().size() > 0) {
                for (TypeListObject.TypeChildren typeChild : typeChildren.getChildren()) {

                    titles.add(typeChild.getName());
                    typeIds.add(typeChild.getId());
                }
            }

            // Two or fewer tabs shrink the tab bar to wrap its content instead of keeping its
            // layout width.
            if(typeIds.size() <= 2) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                tabLayout.setLayoutParams(params);
            }

            if(typeIds.size() > 0) {
                pagerAdapter = new ChannelTypePagerAdapter(this.getChildFragmentManager(), titles, typeIds);
                viewPager.setAdapter(pagerAdapter);

                pagerAdapter.notifyDataSetChanged();

                tabLayout.setViewPager(viewPager);

                // With two or more tabs the second one opens first; for example, three categories
                // start on index 1, while a single category stays on index 0.
                if (typeIds.size() >= 2) {
                    viewPager.setCurrentItem(1);
                }
            }


            // Message 0 cancels any queued copy and queues itself again after 120000 ms; each
            // populateTabs call that has data replaces this handler.
            refreshHandler = new Handler() {
                public void handleMessage(Message msg) {

                    if (msg.what == 0) {
                        int currentItem = viewPager.getCurrentItem();

                        refreshHandler.removeMessages(0);
                        refreshHandler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
                    }

                    super.handleMessage(msg);
                }
            };
            if (refreshHandler != null) {
                refreshHandler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
            }
        }
    }


    /**
     * Twenty colours given as #rrggbb strings.
     */
    public static String[] TAB_COLORS =  new String[] { "#e886fa", "#dd67bf", "#b69ce7",
            "#bf8cf5", "#82bbfe", "#609de8", "#43bac8", "#2ab0c9", "#9492ff", "#7673fd", "#9bd05a",
            "#74b51d", "#d7c842", "#c3b005", "#f1a357", "#d67e28", "#fd8254", "#e65e2c", "#e78383",
            "#ca5858"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.frag_channellist_2, container, false);

        tabLayout = (SlidingTabLayout) v.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) v.findViewById(R.id.channel_pager);

        //根据频道分类获取分组信息
        typeChildren = MobileApplication.getTypeChildren(AppConfig.typeOne);

        pageState = (PageStateLayout) v.findViewById(R.id.page_state);
        // Reads the category tree again, shows the tab bar and pager and rebuilds them; if the
        // tree is still null, populateTabs hides them again and shows the error.
        pageState.setRefreshListener(new PageStateLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                typeChildren = MobileApplication.getTypeChildren(AppConfig.typeOne);

                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                pageState.setVisibility(View.GONE);

                populateTabs();
            }
        });

        //设置顶部tab指示条的颜色
        indicatorLine = (View) v.findViewById(R.id.channel_indicator_line);
        indicatorLine.setBackgroundColor(getActivity().getResources().getColor(AppConfig.themeColorRes));

        populateTabs();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the two-minute message while paused; onResume queues it again only if populateTabs
        // has created a handler.
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshHandler != null) {
            refreshHandler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
        }
    }
}

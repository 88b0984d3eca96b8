/*
 * Shows one on-demand category as a row of tabs over a ViewPager, with one page per child
 * category. onCreateView reads the category id from the arguments, looks the category up through
 * MobileApplication, wires the views, then calls showCategory. showCategory either fills the tabs
 * and pager or, when the category is null, hides them and shows an error state chosen from the
 * network status. The state layout's refresh action repeats the lookup and calls showCategory
 * again. Each page is a VodProgramListFragment built from the parent category id and one child id.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.tablayout.SlidingTabLayout;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class VodViewPagerFragment extends BaseFragment {
    public static String logTag = VodViewPagerFragment.class.getSimpleName();

    private TextView backButton;
    private TextView titleView;
    private View indicatorLine;
    /**
     * When this is null, showCategory shows the error state instead of tabs.
     */
    private TypeListObject.TypeChildren category;
    private int categoryId;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * These two lists run in parallel and are filled by showCategory: index i of titles and of
     * childIds describe the same child page, and the adapter reads both by position.
     */
    private List<String> titles = null;
    private List<Integer> childIds = null;
    private ProgramPagerAdapter pagerAdapter = null;
    private PageStateLayout stateLayout;

    /**
     * 点播节目管理页面
     */
    public static VodViewPagerFragment newInstance(int id) {
        VodViewPagerFragment fragment = new VodViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    public final void showCategory(){
        // With no category, hide the tabs and pager and pick the error message from the connection
        // state.
        if(category==null){
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);

            // Network type 0 is treated as no connection. Otherwise CommonUtils.isNetworkAvailable
            // decides between a server failure (network usable) and a disabled network.
            if(NetworkUtils.getNetworkType(getActivity())==0){
                stateLayout.setIconAndMessage(R.drawable.image_network_not_connection,getResources().getString(R.string.network_disconnection),true).showError();
            }else{
                if(CommonUtils.isNetworkAvailable()){
                    Log.d(logTag, "cannot connect Server");
                    stateLayout.setIconAndMessage(R.drawable.image_service_exception,getResources().getString(R.string.service_exception),true).showError();
                }else{
                    stateLayout.setIconAndMessage(R.drawable.image_network_disable,getResources().getString(R.string.network_disable),true).showError();
                }
            }

            return;
        }

        titleView.setText(category.getName());

        // Both lists are new on every call, so a refresh rebuilds titles and ids rather than
        // appending to the old ones. A category with null or empty children leaves both lists
        // empty.
        titles = new ArrayList<>();
        childIds = new ArrayList<>();

        if(category.getChildren() !=null && category.getChildren().size()>0){

            for(TypeListObject.TypeChildren child: category.getChildren()){
                titles.add(child.getName());
                childIds.add(child.getId());
            }
        }

        // With two or fewer tabs, the tab strip's width is set to wrap its content instead of
        // keeping its layout width.
        if(childIds.size()<=2){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            tabLayout.setLayoutParams(layoutParams);
        }


        // With no children no adapter is set, so the pager stays empty.
        if(childIds.size()>0) {
            // ViewPager加载数据
            pagerAdapter = new ProgramPagerAdapter(getChildFragmentManager(), titles, childIds);
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            // 让tabLayout关联viewPager
            tabLayout.setViewPager(viewPager);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        categoryId = getArguments().getInt("id", 0);

        View view = inflater.inflate(R.layout.fragment_vod_viewpager, container, false);

        backButton = (TextView) view.findViewById(R.id.title_back);
        IconFont.applyToView(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        titleView = (TextView) view.findViewById(R.id.title_text);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.channel_pager);

        category = MobileApplication.getTypeChildren(categoryId);

        stateLayout = (PageStateLayout) view.findViewById(R.id.page_state);
        stateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-read the category, since it may have been missing on the first attempt, and
                // make the tabs and pager visible again before showCategory decides whether to
                // hide them.
                category = MobileApplication.getTypeChildren(categoryId);
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.GONE);
                showCategory();
            }
        });

       indicatorLine = view.findViewById(R.id.channel_indicator_line);
       indicatorLine.setBackgroundColor(getActivity().getResources().getColor(AppConfig.themeColorRes));

        showCategory();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pages are created on demand from the lists passed in. The adapter keeps those same list
     * objects, so its count and titles follow the fragment's titles and childIds.
     */
    final class ProgramPagerAdapter extends FragmentStatePagerAdapter {
        List<String> titles = new ArrayList<String>();
        List<Integer> childIds = new ArrayList<Integer>();

        public ProgramPagerAdapter(FragmentManager fm,List<String> titles1, List<Integer> childIds1) {
            super(fm);
            titles = titles1;
            childIds = childIds1;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The parent id comes from the outer fragment's current category and is paired with
            // the child id at this position.
            return VodProgramListFragment.newInstance(category.getId(), childIds.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}

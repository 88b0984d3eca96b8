/*
 * Builds a tabbed home screen from the root program type that MobileApplication caches, and
 * fetches that type from the server when it is missing. onResume, the tourist login callback and
 * the refresh listener all lead to fetchTypeList. fetchTypeList parses the JSON reply, stores the
 * first root type, rebuilds the tabs and shows the pager, or calls showErrorState on failure.
 * setupTabs fills titles and typeIds side by side behind a fixed first tab with id 0; position 0
 * gets a RecommendPageFragment, while clicks on the other tabs open activities. onCreateView binds
 * the views that every later step uses, so it must run first.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.yixing.media.ProgramActivity;
import com.melsadex.join.homed.mobile.yixing.widget.NoHscrollPager;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class HomeRecommendFragmentNew
  extends BaseFragment
{
  private static final String TAG = HomeRecommendFragmentNew.class.getSimpleName();
  View contentLayout;
  TextView allTypeView;
  /**
   * While true, the next "disconnected" error also shows a toast. It is cleared after that first
   * toast, so the toast appears once per fragment instance.
   */
  private boolean networkToastShown = true;
  /**
   * Shared by the service-exception and network-disable branches, so whichever of them fires first
   * uses up the single toast for both.
   */
  private boolean serviceToastShown = true;
  UnderLinePageIndicator indicator;
  private Context context;
  NoHscrollPager pager;
  private LinearLayout tabLayout;
  /**
   * Root type whose children become the tabs after the first one; it is filled from the
   * application cache or from fetchTypeList.
   */
  private TypeListObject.TypeChildren typeChildren;
  /**
   * titles and typeIds are parallel lists: index i of one matches index i of the other, and a
   * tab's index is used to look up its id.
   */
  List<String> titles;
  List<Integer> typeIds;
  GifView loadingView;
  PageStateLayout pageStateLayout;
  private MainActivity.TitleBarVisibilityListener mainCallback;
  
  /**
   * An errorType of 0 means the server answered but the data was rejected. Any other value
   * (callers pass 2) probes connectivity to pick between disconnected, service exception and
   * network disabled. The tabs and pager are hidden first so that only the state layout shows.
   */
  private void showErrorState(int errorType)
  {
    this.tabLayout.setVisibility(View.GONE);
    this.pager.setVisibility(View.GONE);
    this.pageStateLayout.hideAll();
    if (errorType == 0)
    {
      this.pageStateLayout.setIconAndMessage(R.drawable.image_server_return_false, getResources().getString(R.string.server_retrun_false), true).showError();
      return;
    }
    // A network type of 0 takes the disconnected branch.
    if (NetworkUtils.getNetworkType(getActivity()) == 0)
    {
      this.pageStateLayout.setIconAndMessage(R.drawable.image_network_not_connection, getResources().getString(R.string.network_disconnection), true).showError();
      if (this.networkToastShown)
      {
        ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.network_disconnection));
        this.networkToastShown = false;
      }
      return;
    }
    // When the general availability check passes, the failure is blamed on the service rather than
    // on the connection, as the log line records.
    if (CommonUtils.isNetworkAvailable())
    {
      Log.d(TAG, "connect baidu.com success,but unable connect homed server");
      this.pageStateLayout.setIconAndMessage(R.drawable.image_service_exception, getResources().getString(R.string.service_exception), true).showError();
      if (this.serviceToastShown)
      {
        ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.service_exception));
        this.serviceToastShown = false;
      }
      return;
    }
    this.pageStateLayout.setIconAndMessage(R.drawable.image_network_disable, getResources().getString(R.string.network_disable), true).showError();
    if (this.serviceToastShown)
    {
      ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.network_disable));
      this.serviceToastShown = false;
    }
  }
  
  // No action is taken on page changes.
  private static void onPageChanged() {}
  
  /**
   * Reverses showErrorState: the tabs and pager come back and the state layout is hidden.
   */
  private void showPager()
  {
    this.tabLayout.setVisibility(View.VISIBLE);
    this.pager.setVisibility(View.VISIBLE);
    this.pageStateLayout.setVisibility(View.GONE);
  }
  
  /**
   * Attached to the indicator in setupTabs. Scroll state 2 is the ViewPager settling state, and
   * both callbacks go to the empty onPageChanged.
   */
  ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
  {
    public final void onPageScrollStateChanged(int state)
    {
      if (state == 2) {
        onPageChanged();
      }
    }
    
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    
    public final void onPageSelected(int position) {
      onPageChanged();
    }
  };
  
  public void onHiddenChanged(boolean hidden)
  {
      super.onHiddenChanged(hidden);
  }
  
  public void onPause()
  {
    super.onPause();
  }
  
  public void onResume()
  {
    super.onResume();
    Log.i(TAG, "onResume");
    // A negative loginState means no login has happened yet. The tourist login fetches the type
    // list itself on success, so the return avoids a second fetch.
    if (AppConfig.loginState < 0)
    {
      loginTourist();
      return;
    }
    // The type list is fetched only when no root type is cached; otherwise the tabs built in
    // onCreateView are kept.
    if (MobileApplication.instance.rootType == null)
    {
      fetchTypeList();
    }
  }
  
  /**
   * Logs in as a tourist, fetches the type list on success, and shows the connectivity error on
   * failure.
   */
  final void loginTourist()
  {
      LoginManager.getInstance(getContext()).login(new LoginManager.LoginCallback() {
          @Override
          public void onLoginSuccess() {
              Logger.log(TAG, "Tourist_V2 complete");
              fetchTypeList();
          }
          @Override
          public void onLoginFailed() {
              Logger.log(TAG, "Tourist_V2 onFailure");
              // The callback can arrive after the fragment is detached, and getResources in
              // showErrorState needs an attached fragment.
              if (!isAdded())
                  return;
              pageStateLayout.hideAll();
              showErrorState(2);
          }
      });

  }
  
	/**
	 * Does nothing while typeChildren or its children are null, so a first onCreateView without a
	 * cached type leaves the pager empty until fetchTypeList supplies one. For example, children A
	 * (id 5) and B (id 7) give titles [推荐, A, B] and typeIds [0, 5, 7].
	 */
	private void setupTabs() {
	    // titles and typeIds are rebuilt on each call, so a later type list replaces the tabs.
	    if(typeChildren != null && typeChildren.getChildren() != null){
	    	titles.clear();
	    	typeIds.clear();
	    	titles.add("推荐");
			typeIds.add(0);
	    	for(TypeListObject.TypeChildren typedata : typeChildren.getChildren()){
	    		titles.add(typedata.getName());
	    		typeIds.add(typedata.getId());
	    	}
	    	if(typeIds.size() > 0){
				// A new adapter is created on each call, which replaces the previous pages
				// together with their cached fragments.
				pager.setAdapter(new RecommendPagerAdapter(getChildFragmentManager()));
				indicator.setOnPageChangeListener(pageChangeListener);
				indicator.setViewPager(pager);
				indicator.setOnTabClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						UnderLinePageIndicator.TabView tabview = (UnderLinePageIndicator.TabView) view;
						// A click on tab 0 does nothing here. getType can return null, so each
						// match is checked only after a null test. A tab whose id matches the
						// typeOne type opens ChannelTypeActivity with type 0, one matching typeTen
						// opens it in lookback mode, and any other id opens ProgramActivity with
						// that id as its label.
						if(tabview.getIndex() != 0) {
							if(MobileApplication.getType(AppConfig.typeOne) != null && typeIds.get(tabview.getIndex()) == MobileApplication.getType(AppConfig.typeOne).getId()){//直播
								Intent intent0 = new Intent(getActivity(), ChannelTypeActivity.class);
								intent0.putExtra("type", 0);
								startActivity(intent0);
							}else if(MobileApplication.getType(AppConfig.typeTen) != null && typeIds.get(tabview.getIndex()) == MobileApplication.getType(AppConfig.typeTen).getId()){//回看
								Intent intent0 = new Intent(getActivity(), ChannelTypeActivity.class);
								intent0.putExtra("islookback", true);
								startActivity(intent0);
							}else{
								Intent intent0 = new Intent(getActivity(), ProgramActivity.class);
								intent0.putExtra("type", 0);
								intent0.putExtra("label", typeIds.get(tabview.getIndex()));
								startActivity(intent0);
							}
						}						
					}
				});
	    	}

	    }
	}
  /**
   * Reads the cached root type before binding views, so tabs can be built at once when the
   * application already holds one.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.fragment_home_recommend_new, container, false);
    typeChildren = MobileApplication.instance.rootType;
    titles = new ArrayList<String>();
    typeIds = new ArrayList<Integer>();
    context = getActivity();
    indicator = ((UnderLinePageIndicator)rootView.findViewById(R.id.home_indicator));
    allTypeView = (TextView)rootView.findViewById(R.id.all_type);
    IconFont.applyToView(allTypeView);
    allTypeView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Intent intent = new Intent(HomeRecommendFragmentNew.this.getActivity(), TypeSortActivity.class);
        startActivity(intent);
      }
    });
    pager = ((NoHscrollPager)rootView.findViewById(R.id.home_pager));
    loadingView = ((GifView)rootView.findViewById(R.id.loadingview));
    tabLayout = ((LinearLayout)rootView.findViewById(R.id.tab_layout));
    pageStateLayout = ((PageStateLayout)rootView.findViewById(R.id.page_state));
    // Mirrors onResume, except that it fetches even when a root type is cached; showPager runs
    // first so the loading state replaces the error view.
    pageStateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener()
    {
      public void onRefresh()
      {
        HomeRecommendFragmentNew.this.showPager();
        if (AppConfig.loginState < 0)
        {
          HomeRecommendFragmentNew.this.loginTourist();
          return;
        }
        HomeRecommendFragmentNew.this.fetchTypeList();
      }
    });
    contentLayout = rootView.findViewById(R.id.wrap_content_layout);
    // Runs after every view is bound, because setupTabs uses pager and indicator.
    setupTabs();
    
    return rootView;
  }
  
	/**
	 * Keeps one fragment per position in an ArrayMap keyed by the position as a string, so each
	 * page is created once and then reused.
	 */
	final class RecommendPagerAdapter extends FragmentStatePagerAdapter
	{
		Map<String, BaseFragment> fragments;
	    FragmentManager fragmentManager;
		public RecommendPagerAdapter(FragmentManager fm) {
			super(fm);
	        fragmentManager = fm;
			fragments = new ArrayMap();
		}
	
		/**
		 * Hides the cached fragment instead of calling super, so the fragment stays in the
		 * fragment manager and instantiateItem only has to show it again.
		 */
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.hide(fragments.get(String.valueOf(position)));
	        ft.commit();
	    }
	    @Override
		public int getCount() {
			// One tab per title; only position 0 is a real page, the other tabs open activities
			// from the tab click listener.
			return titles.size();
		}
	
		/**
		 * Position 0 gets a RecommendPageFragment carrying mainCallback; every other position gets
		 * a plain BaseFragment.
		 */
		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment;
			if(!fragments.containsKey(String.valueOf(position))){
				if(position == 0){
					fragment = new RecommendPageFragment();
					((RecommendPageFragment) fragment).mainCallback = mainCallback;
				}else{
					fragment = new BaseFragment();
				}
				fragments.put(String.valueOf(position), fragment);
			} else {
				fragment = fragments.get(String.valueOf(position));
			}
			return fragment;
		}
	    /**
	     * Shows the fragment in its own committed transaction, undoing the hide done by
	     * destroyItem.
	     */
	    @Override
		 public Object instantiateItem(ViewGroup container, int position) {
	        Fragment fragment = (Fragment) super.instantiateItem(container, position);
	        FragmentTransaction ft = fragmentManager.beginTransaction();
	        ft.show(fragment);
	        ft.commit();
	        return fragment;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}  
	/**
	 * Shows loading, then requests the program types with the argument "0"; the listener decides
	 * between building the tabs and showing an error.
	 */
	final void fetchTypeList() {	
		this.pageStateLayout.showLoading();
		ApiManager.getInstance().getProgramType("0", new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String result) {
                // Same detached guard as in the login callback, since the response may arrive
                // after the fragment is gone.
                if (!isAdded())
                    return;
                // A null result is treated as a connection problem and goes to the connectivity
                // checks (errorType 2).
                if (result != null) {
                    GsonBuilder gsonb = new GsonBuilder();
                    Gson gson = gsonb.create();
                    TypeListObject typeListObject;
                    try {
                        typeListObject = gson.fromJson(result, TypeListObject.class);
                    } catch (JsonParseException e) {
                        typeListObject = null;
                    }
                    // A body that does not parse, or has no ret field, reaches the error branch.
                    if(typeListObject != null && "0".equals(typeListObject.getRet())){
    					if (typeListObject != null && typeListObject.getType_list() != null) {
							if (typeListObject.getType_list().size() > 0) {
								// Only the first entry of type_list is used. Storing it on
								// MobileApplication lets onResume and later onCreateView calls
								// skip the fetch.
								TypeListObject.TypeChildren typeChildren = (TypeListObject.TypeChildren) typeListObject.getType_list().get(0);
								MobileApplication.setRootType(typeChildren);
								// Assigned before setupTabs, which reads this field rather than
								// the local variable.
								HomeRecommendFragmentNew.this.typeChildren = typeChildren;
								pageStateLayout.hideAll();
								setupTabs();
								showPager();
							}
						}
                    }else{
    					pageStateLayout.hideAll();
            			// errorType 0 shows the server-returned-false message without probing the
            			// network.
            			showErrorState(0);
                    }
    			}else{
     				pageStateLayout.hideAll();
        			showErrorState(2);
    			}
    		}
    	});
    }

}

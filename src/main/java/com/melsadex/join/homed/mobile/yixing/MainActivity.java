package com.melsadex.join.homed.mobile.yixing;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：标题栏上的五个标签（R.array.portal_categories）切换推荐、今日电视、智慧圈、发现、我的五个首页。
 * The pressed tab is drawn in the theme colour with a white label and its pressed glyph, the others
 * in titlebar_textcolor with their plain glyph, the same way ThemeSetFragment previews the bar.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Lets a home page hide the title bar while it shows a bar of its own, and show it again
	 * afterwards (HomeWisdomFragment does this while its web page can go back).
	 */
	public interface TitleBarVisibilityListener {
		void hide2();

		void show2();
	}

	/**
	 * Icon-font glyphs (string resources) of the tabs, indexed like R.array.portal_categories:
	 * pressedIcons for the selected tab, unpressedIcons for the others.
	 */
	public static int[] pressedIcons = { R.string.icon_tab_recommend_pressed, R.string.icon_tab_tv_pressed,
			R.string.icon_tab_wisdom_pressed, R.string.icon_tab_find_pressed, R.string.icon_tab_mine_pressed };
	/**
	 * Both arrays need one entry per tab in R.array.portal_categories, because updateTitleViews
	 * indexes them for every title view.
	 */
	public static int[] unpressedIcons = { R.string.icon_tab_recommend, R.string.icon_tab_tv,
			R.string.icon_tab_wisdom, R.string.icon_tab_find, R.string.icon_tab_mine };

	View titleBar;
	List<IconTextView> titleViews;
	/** Index of the tab whose page is shown. */
	int currentTab = 0;

	final TitleBarVisibilityListener titleBarListener = new TitleBarVisibilityListener() {
		@Override
		public void hide2() {
			titleBar.setVisibility(View.GONE);
		}

		@Override
		public void show2() {
			titleBar.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		titleBar = findViewById(R.id.main_titlebar);

		String[] categories = getResources().getStringArray(R.array.portal_categories);
		titleViews = new ArrayList<IconTextView>();
		titleViews.add((IconTextView) findViewById(R.id.titlebar_textview1));
		titleViews.add((IconTextView) findViewById(R.id.titlebar_textview2));
		titleViews.add((IconTextView) findViewById(R.id.titlebar_textview3));
		titleViews.add((IconTextView) findViewById(R.id.titlebar_textview4));
		titleViews.add((IconTextView) findViewById(R.id.titlebar_textview5));
		// portal_categories may hold at most five entries, one per title view. Each view's tag
		// holds its tab index, which onClick reads back.
		for (int i = 0; i < categories.length; i++) {
			IconTextView titleView = titleViews.get(i);
			titleView.setText(categories[i]);
			titleView.setTextSize(18, 11);
			titleView.setPadding(1);
			titleView.setTag(i);
			titleView.setOnClickListener(this);
		}
		// This also runs after the activity is re-created. Pages the fragment manager restored are
		// found by tag and shown or hidden rather than added a second time.
		showTab(currentTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The theme may have been changed on the settings screens meanwhile.
		updateTitleViews();
	}

	@Override
	public void onClick(View v) {
		// Clicking the tab that is already shown does nothing.
		int index = (Integer) v.getTag();
		if (index != currentTab) {
			showTab(index);
		}
	}

	/**
	 * Home pages get the title bar listener when they attach, also when the fragment manager
	 * re-creates them after the activity was re-created.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof HomeWisdomFragment) {
			((HomeWisdomFragment) fragment).navigationListener = titleBarListener;
		}
	}

	/**
	 * Pages are added once, under the tag "tab" + index, and then only hidden and shown, so each
	 * keeps its state and gets onHiddenChanged when the user switches tabs.
	 */
	void showTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < titleViews.size(); i++) {
			Fragment page = fm.findFragmentByTag("tab" + i);
			if (page == null) {
				// Only the selected page is created here. Other pages are created the first time
				// their tab is chosen.
				if (i == index) {
					ft.add(R.id.main_fragment_holder, createPage(i), "tab" + i);
				}
			} else if (i == index) {
				ft.show(page);
			} else {
				ft.hide(page);
			}
		}
		// The fragment changes are applied after commit returns, but currentTab and the title bar
		// are updated right away.
		ft.commit();
		currentTab = index;
		updateTitleViews();
	}

	Fragment createPage(int index) {
		switch (index) {
		case 0:
			return new HomeRecommendFragmentNew();
		case 1:
			return new HomeTVFragment();
		case 2:
			return new HomeWisdomFragment();
		case 3:
			return new HomeFindFragment();
		// Index 4, and any index above it, gets HomeFragment.
		default:
			return new HomeFragment();
		}
	}

	void updateTitleViews() {
		for (int i = 0; i < titleViews.size(); i++) {
			IconTextView titleView = titleViews.get(i);
			if (i == currentTab) {
				// The theme colour is read on each call, so a theme chosen in the settings shows
				// once onResume runs.
				titleView.setBackgroundColor(getResources().getColor(AppConfig.themeColorRes));
				titleView.setIcon(getResources().getString(pressedIcons[i]));
				titleView.setTextColor(getResources().getColor(R.color.white));
			} else {
				titleView.setBackgroundColor(Color.TRANSPARENT);
				titleView.setIcon(getResources().getString(unpressedIcons[i]));
				titleView.setTextColor(getResources().getColor(R.color.titlebar_textcolor));
			}
		}
	}
}

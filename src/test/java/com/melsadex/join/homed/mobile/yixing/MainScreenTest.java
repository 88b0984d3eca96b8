/*
 * Drives the main screen's five tabs under Robolectric with native graphics, clicking them from
 * last to first. After each click it checks the fragment tagged "tab" plus index for every tab
 * clicked so far: each must have its page class, and only the clicked one may be shown. It also
 * checks that only the clicked tab's title view has the theme colour as its background. A
 * screenshot is saved for each tab, and the title bar must still be visible at the end.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melsadex.join.homed.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The main screen's tab bar: each tab shows its home page, the pressed tab in the theme colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Test
    public void tabsShowTheirPagesInTheThemeColour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppStartTest.mainScreen(app, null);

        Class<?>[] pages = {HomeRecommendFragmentNew.class, HomeTVFragment.class,
                HomeWisdomFragment.class, HomeFindFragment.class, HomeFragment.class};
        int theme = app.getResources().getColor(AppConfig.themeColorRes);
        // Counting down means that after clicking tab t, every tab from t to 4 has been clicked,
        // so the inner loop only looks up tags that were clicked earlier. For example, at t = 2 it
        // expects tab2 shown and tab3 and tab4 hidden.
        for (int tab = pages.length - 1; tab >= 0; tab--) {
            main.titleViews.get(tab).performClick();
            AppStartTest.run(500);
            for (int i = tab; i < pages.length; i++) {
                Fragment page = main.getSupportFragmentManager().findFragmentByTag("tab" + i);
                assertEquals(pages[i], page.getClass());
                assertEquals(i == tab, page.getView().isShown());
            }
            for (int i = 0; i < pages.length; i++) {
                // The cast needs every title view's background to be a ColorDrawable, and the
                // colour must equal the theme colour exactly when i is the clicked tab.
                ColorDrawable bg = (ColorDrawable) main.titleViews.get(i).getBackground();
                assertEquals(i == tab, bg.getColor() == theme);
            }
            AppStartTest.screenshot(main, "start-main-tab" + tab + ".png");
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_titlebar).getVisibility());
    }
}

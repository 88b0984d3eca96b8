package com.melsadex.join.homed.mobile.yixing;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's screens. It is a FragmentActivity so that every screen can host the
 * support-library fragments (BaseFragment and its dialogs) through getSupportFragmentManager().
 * Each screen sets its own content view and draws its own title bar.
 */
public class BaseActivity extends FragmentActivity {
}

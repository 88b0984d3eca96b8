package com.melsadex.join.homed.mobile.yixing;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melsadex.join.homed.mobile.yixing.account.EnterCodeFragment;
import com.melsadex.join.homed.mobile.yixing.media.BrowseImageFragment;

/**
 * “我的”各功能页的宿主，按 Intent 的 "type" 显示一个页面：
 *101：观看记录；
 *102：我的收藏；
 *103：我的下载；
 *104：我的预约；
 *105：家庭成员(家庭二维码与加入申请的审批)；
 *107：图片浏览(Bundle datas:ArrayList<String> urls)；
 *110：设置；
 *112：分享给家庭成员(extras:int video_type, String videoid, url, videoname, posterdir, desc)。
 * Any other type shows an empty page.
 */
public class MyHomeActivity extends BaseActivity {

	/**
	 * The screen that is currently open, so that the share dialog shown on top of it can close
	 * it. Cleared when that screen is destroyed.
	 */
	public static MyHomeActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_home);
		instance = this;

		// After a re-creation the fragment manager has restored the page already.
		if (savedInstanceState == null) {
			// A missing "type" reads as 0. It matches no case, so the holder stays empty.
			Fragment page = createPage(getIntent().getIntExtra("type", 0));
			if (page != null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.my_home_holder, page).commit();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A newer screen may already have replaced instance, so it is cleared only while it still
		// points here.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns null for unknown types, and the caller then adds no fragment.
	 */
	Fragment createPage(int type) {
		switch (type) {
		case 101:
			return new com.melsadex.join.homed.mobile.yixing.user.HistoryListFragment();
		case 102:
			return new com.melsadex.join.homed.mobile.yixing.user.FavoriteListFragment();
		case 103:
			return new com.melsadex.join.homed.mobile.yixing.user.OfflineListFragment();
		case 104:
			return new com.melsadex.join.homed.mobile.yixing.user.OrderListFragment();
		case 105:
			return new EnterCodeFragment();
		case 107:
			Bundle datas = getIntent().getBundleExtra("datas");
			return BrowseImageFragment.newInstance(datas.getStringArrayList("urls"), 0);
		case 110:
			return SetFragment.createFragment(this);
		case 112:
			// The share page gets every extra of the intent as its arguments.
			return ShareFragment.newInstance(getIntent().getExtras());
		default:
			return null;
		}
	}
}

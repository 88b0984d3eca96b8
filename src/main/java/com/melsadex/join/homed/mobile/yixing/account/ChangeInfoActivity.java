/*
 * Hosts one of several account and settings screens in a single fragment container. The launching
 * Intent chooses the screen with an integer "type" extra, and a "data" Bundle extra supplies that
 * screen's arguments. onCreate stores both values. onResume then builds the matching fragment and
 * swaps it into the container. Pressing back while the feedback screen is showing clears its saved
 * draft and stored image rows before the default back handling runs.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.mobile.yixing.AddMemberFragment;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.DomainSetFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.media.ChannelSetFragment;
import com.melsadex.join.homed.mobile.yixing.media.FullScreenUseFragment;
import com.melsadex.join.homed.mobile.yixing.pay.MyPackageFragemnt;
import com.melsadex.join.homed.mobile.yixing.setting.AboutFragment;
import com.melsadex.join.homed.mobile.yixing.setting.FeedBackFragment;
import com.melsadex.join.homed.mobile.yixing.setting.HelpUseFragment;
import com.melsadex.join.homed.mobile.yixing.setting.ServiceAgreeFragment;
import com.melsadex.join.homed.qrcode.zbar.CodeHelpFragment;

public class ChangeInfoActivity extends BaseActivity {

	public static String TAG = ChangeInfoActivity.class.getSimpleName();

	/**
	 *0：修改昵称(Bundle data:boolean member(成员开关)，String userid)；
	 *1：修改手机号(Bundle data:boolean bind(true-绑定，false-解绑)，String number(修改时原手机号))；
	 *2：更改密码；
	 *3: 业务密码
	 *4：频道设置(Bundle data:ChannelListItem data,boolean member(成员开关)，String userid)；
	 *5: 添加家庭成员
	 *6:服务协议页面
	 *7:意见反馈页面
	 *8:帮助使用页面
	 *9:关于我们页面
	 *10:域名设置
	 *11:主题
	 *12:我要评论
	 *13:开发者中心
	 *14:多屏互动帮助页面
	 *15:宽带认证的手动输入页面
	 *16:扫码播放帮助页面
	 *19:我的套餐页面
	 *20:全屏流量使用页面
	 * 
	 */
	private int pageType;
	/**
	 * Null when the Intent carries no "data" extra. Types 0, 1, 4, 12, 14 and 22 read from it, so
	 * whoever launches those types must supply the bundle.
	 */
	private Bundle pageData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeinfo);

		// Falls back to 0 when the extra is missing, which selects the nickname page, and that
		// page needs pageData.
		pageType = getIntent().getIntExtra("type", 0);
		pageData = getIntent().getBundleExtra("data");
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back skip the feedback cleanup and go straight to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);

		// Checks which fragment currently fills the container, so the cleanup runs only when the
		// feedback page is the one on screen.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo);
		if (fragment instanceof FeedBackFragment) {
			// Resets the static draft shared with FeedBackFragment so the next feedback page
			// starts empty. This runs before the default back handling.
			FeedBackFragment.savedContent = "";
			dbHelper.getInstance(ChangeInfoActivity.this).deleteTable("table_image"); // 删除之前存的图片
			super.onKeyDown(keyCode, event);
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, not only on first creation. Each return to this activity therefore
		// replaces the shown fragment with a fresh instance, for example a new FeedBackFragment
		// for type 7, and any state the previous one held is lost.
		switch (pageType) {
		case 0: // change nick
			boolean member = pageData.getBoolean("member");
			String userid = pageData.getString("userid");
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, ChangeNickFragment.newInstance(member, userid)).commit();
			break;
		case 1: // bind phone
			boolean bind = pageData.getBoolean("bind");
			String number = pageData.getString("number");
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, PhoneBindFragment.newInstance(bind, number)).commit();
			break;
		case 2:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, ChangePwdFragment.newInstance(this)).commit();
			break;
		case 3:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new BusinessPassFragment()).commit();
			break;
		case 4:
			// The channel is stored under key "data" inside the page bundle. A value of another
			// type makes this cast throw ClassCastException.
			ChannelListObject.ChannelListItem channel = (ChannelListObject.ChannelListItem) pageData.getSerializable("data");
			// getBoolean yields false when "member" is absent, and the result is autoboxed here.
			Boolean ismember=pageData.getBoolean("member");
			String userId = pageData.getString("userid");
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, ChannelSetFragment.newInstance(channel,ismember, userId)).commit();
			break;
		case 5:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new AddMemberFragment())
					.commit();
			break;
		case 6:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new ServiceAgreeFragment())
			.commit();
			break;
		case 7:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new FeedBackFragment())
			.commit();
			break;
		case 8:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new HelpUseFragment())
			.commit();
			break;
		case 9:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new AboutFragment())
			.commit();
			break;
		case 10:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new DomainSetFragment())
					.commit();
			break; 
		case 11:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new ThemeSetFragment())
			.commit(); 
			break;
		case 12:
 			String id = pageData.getString("id");
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_changeinfo, CommentListFragment.newInstance(id)).commit();
			break;
		case 13:
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_changeinfo, new DeveloperSetFragment()).commit();
			break;
		case 14:
			// The "name" string from the bundle is passed to the help page as its command
			// argument.
			String cmd = pageData.getString("name");
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_changeinfo, MultiScreenHelpFragment.newInstance(cmd))
					.commit();
			break;
		case 15:
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_changeinfo, new EnterCodeFragment())
					.commit();
			break;
		case 16:
			CodeHelpFragment fragment = CodeHelpFragment.newInstance(true);
			
			getSupportFragmentManager()
					  .beginTransaction()
					  .replace(R.id.fragment_changeinfo,fragment)
					  .commit();
			break;
		case 19:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new MyPackageFragemnt()).commit();
			break;
		case 20:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, new FullScreenUseFragment()).commit();
			break;
		case 22:
			pageData.getString("username");
			pageData.getString("password");
			break;

		// Any type without a case here, such as 17, 18 or 21, leaves the container as the layout
		// defines it.
		default:
			break;
		}
		super.onResume();
	}
}

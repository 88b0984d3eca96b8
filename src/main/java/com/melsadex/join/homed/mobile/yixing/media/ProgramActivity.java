/*
 * Hosts one fragment, chosen from the intent's type and label extras, in the fragment_program
 * container. Type 0 picks PartyBuildFragment, VideoFragment2 or VodViewPagerFragment by comparing
 * the label with known category ids, and type 1 shows the remote control. While the remote control
 * is shown, volume keys go to the screen-cast controller instead of changing the phone's volume.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.push.ScreenCastController;
import com.melsadex.join.homed.mobile.yixing.RemoteControlFragment;
import com.melsadex.join.mobile.application.MobileApplication;

public class ProgramActivity extends BaseActivity {
	
	public static String TAG = ProgramActivity.class.getSimpleName();
	private int contentType = 0;  			//页面类型
	private int labelId = 0;      			//栏目编号
	/**
	 * Static, so shared across the process; emptied when the user goes back from this screen.
	 */
	public static String sourceName = "";
	public static String sourceId = "";
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		sourceName = "";
		sourceId = "";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program);
		contentType = getIntent().getIntExtra("type", 0);
		labelId = getIntent().getIntExtra("label", 0);
		Fragment fragment = null;
		switch (contentType) {
		case 0:
			if (labelId == 0){
				//（如栏目编号ID为0，则不显示数据内容）
				break;
			}
			// Each lookup is null-checked before its id is compared, and a label matching neither
			// id falls through to the pager fragment.
			if (MobileApplication.findTypeChildren(MobileApplication.partyBuildType) != null && 
					labelId == MobileApplication.findTypeChildren(MobileApplication.partyBuildType).getId()){
				fragment = new PartyBuildFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_program, fragment).commit();
			}else if(null!= MobileApplication.findTypeChildren(AppConfig.typeNine)&&labelId ==MobileApplication.findTypeChildren(AppConfig.typeNine).getId()){
				fragment = VideoFragment2.newInstance(labelId);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_program, fragment).commit();
			}
			else{
				fragment = VodViewPagerFragment.newInstance(labelId);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_program, fragment).commit();
			}
			break;
		case 1:
			fragment = new RemoteControlFragment(this);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_program, fragment).commit();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_program);
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (fragment instanceof RemoteControlFragment) {
				// Key codes sent to the cast target. Any other key, and any key while a different
				// fragment is shown, goes to the default handling.
				int TvInput_VOLUME_UP = 595;
				int TvInput_VOLUME_DOWN = 596;
				int volumeKey = 0;
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					volumeKey = TvInput_VOLUME_DOWN;
				} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					volumeKey = TvInput_VOLUME_UP;
				}
				if (volumeKey != 0) {
					ScreenCastController.getInstance(this).sendKeyValue(volumeKey);
				}
				// Consumed so the phone's own volume does not change.
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

/*
 * Registration screen that holds two fragments in one container: phone registration at index 0 and
 * name registration at index 1. Two tab labels switch between them. The selected tab gets orange
 * text and underline, and the other gets dark text and a white underline. onCreate first removes
 * any fragments the manager already holds, then adds both new ones hidden and shows the one at
 * currentTab. The static instance field refers to this activity from the end of onCreate until
 * back is pressed, so that PhoneSetPasswordActivity can finish it.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseActivity implements OnClickListener {
	/**
	 * Set at the end of onCreate and cleared in onBackPressed; other screens use it to finish this
	 * activity.
	 */
	static public RegisterActivity instance = null;
	/**
	 * List positions match currentTab values: 0 is PhoneRegisterFragment, 1 is
	 * NameRegisterFragment.
	 */
	List<BaseFragment> fragments;
	private TextView backButton;
	private TextView titleText;
	private TextView phoneSelectionTab;
	private TextView nameSelectionTab;
	
	private View phoneBaseline;
	private View nameBaseline;
	private int currentTab = 0;
	public static String TAG = RegisterActivity.class.getSimpleName();
	/**
	 * Hides fragment id1 and shows id2 in one transaction, then records id2 as current; callers
	 * pass currentTab as id1 so the visible fragment is the one hidden.
	 */
	private void switchTab(int id1,int id2){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		BaseFragment baseFragment = fragments.get(id1);
		transaction.show(fragments.get(id2)).hide(baseFragment).commit();
		currentTab = id2;
	}
	@Override
	public void onBackPressed() {
		// The canceled result and the cleared instance are set before super finishes the activity.
		setResult(RESULT_CANCELED);
		instance = null;
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.register_by_phone_selection:
			// Clicking the tab that is already selected changes nothing.
			if(currentTab != 0){
			phoneBaseline.setBackgroundColor(Color.parseColor("#F78200"));
			phoneSelectionTab.setTextColor(Color.parseColor("#F78200"));
			nameSelectionTab.setTextColor(Color.parseColor("#323232"));
			nameBaseline.setBackgroundColor(getResources().getColor(R.color.white));
			switchTab(currentTab,0);
			}
			break;
		case R.id.register_by_name_selection:
			if(currentTab != 1){
				nameBaseline.setBackgroundColor(Color.parseColor("#F78200"));
				nameSelectionTab.setTextColor(Color.parseColor("#F78200"));
				phoneBaseline.setBackgroundColor(getResources().getColor(R.color.white));
				phoneSelectionTab.setTextColor(Color.parseColor("#323232"));
				switchTab(currentTab,1);
				}
			break;
		default:
			break;
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
        phoneSelectionTab = (TextView) findViewById(R.id.register_by_phone_selection);
        nameSelectionTab = (TextView) findViewById(R.id.register_by_name_selection);
       
        phoneBaseline = findViewById(R.id.register_baseline1);
        // The starting highlight matches currentTab 0; the name underline keeps its layout colour
        // until the first switch.
        phoneBaseline.setBackgroundColor(Color.parseColor("#F78200"));
        nameBaseline = findViewById(R.id.register_baseline3);
       
        
        phoneSelectionTab.setTextColor(Color.parseColor("#F78200"));
        
        phoneSelectionTab.setOnClickListener(this);
        
        backButton = (TextView) findViewById(R.id.title_back);
        IconFont.applyToView(backButton);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("注册");
        nameSelectionTab.setOnClickListener(this);
		phoneSelectionTab.setOnClickListener(this);
        fragments = new ArrayList<BaseFragment>();
        fragments.add(new PhoneRegisterFragment());
        fragments.add(new NameRegisterFragment());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        
		// Fragments the manager already holds, such as ones the system restores when the activity
		// is recreated, are removed in the same transaction, so the container does not keep old
		// copies next to the two new ones.
		List<Fragment> fs = getSupportFragmentManager().getFragments();
		// getFragments can return null, so both a null list and null entries are skipped.
		if(fs != null && fs.size()>0){
			for(Fragment f : fs){
				if(f != null){
					Log.i(TAG, "remove fragment:"+f.getClass().getSimpleName());
					transaction.remove(f);
				}
			}
		}
        // Both fragments stay added and only their visibility is toggled, so switching tabs does
        // not recreate either one.
        for(BaseFragment f : fragments){
        	transaction.add(R.id.register_layout, f);
        	transaction.hide(f);
        }
        transaction.show(fragments.get(currentTab)).commit();
        // Published only after the fragment transaction has been committed.
        instance = this;
	}
}

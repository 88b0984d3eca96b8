/*
 * Fills register_layout with one fragment chosen by the intent's "type" extra. Type 1, the default
 * when the extra is missing, sets the registration title and shows RegisterSetNamePwdPragment.
 * Type 2 sets the login title and shows a PhoneRegisterFragment_New built from the "username" and
 * "pwd" extras. Any other value leaves the title and container unset. The static instance field
 * refers to the live activity from the end of onCreate until back is pressed.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;

public class RegisterActivity_New extends BaseActivity implements OnClickListener {
	static public RegisterActivity_New instance = null;
	private TextView backButton;
	private TextView titleText;
	private int currentTab = 0;
	private int type;
	private Bundle extras;
	public static String TAG = RegisterActivity.class.getSimpleName();
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		// Cleared before super so the field no longer points at a finishing activity.
		instance = null;
		System.err.println("--------------fragments null");
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_new);
        // getExtras returns null for an intent with no extras, so the launching intent must carry
        // at least one extra before getInt is called.
        extras = getIntent().getExtras();
        type = extras.getInt("type", 1);
        
        findViewById(R.id.include_layout1).setBackgroundColor(Color.parseColor("#F28300"));

        
        backButton = (TextView) findViewById(R.id.title_back);
        IconFont.applyToView(backButton);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        
        if(type == 1){
	        titleText.setText("注册");
        	// replace swaps out whatever the container holds, including a fragment restored on
        	// recreation, so only one fragment is shown.
        	getSupportFragmentManager().beginTransaction().replace(R.id.register_layout, new RegisterSetNamePwdPragment()).commit();
        }else if(type == 2){
        	titleText.setText("登录");
        	PhoneRegisterFragment_New prfn = PhoneRegisterFragment_New.newInstance(extras.getString("username"),extras.getString("pwd"),true);
        	getSupportFragmentManager().beginTransaction().replace(R.id.register_layout, prfn).commit();
        }
        	
        // Set only after the fragment for the chosen type has been committed.
        instance = this;
	}
}

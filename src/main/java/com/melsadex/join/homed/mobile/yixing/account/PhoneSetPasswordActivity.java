/*
 * Sets a new account password and registers the phone number with the server. The button handler
 * first checks the password locally: at least 6 characters, then equal to the confirmation. Either
 * failure shows a tip dialog. If both pass, it builds a register URL from the intent's
 * "phone_number" extra and an MD5 hash of the password, and reads the JSON reply through its "ret"
 * code. On success a dialog is shown whose button closes both this screen and the screen held in
 * RegisterActivity.instance.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.CommonUtil;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.widget.DialogCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneSetPasswordActivity extends BaseActivity{

	private EditText passwordEditText;
	private EditText confirmPasswordEditText;
	private TextView nextButton;
	
	/**
	 * Holds the runtime class's simple name, used to log the raw server reply.
	 */
	String logTag = this.getClass().getSimpleName();
	/**
	 * Each call creates a new MessageDialog with code 105 and shows it under the same "tipDialog"
	 * tag.
	 */
	public void showTip(String msg) {
	    MessageDialog.createWithMessage(105,msg).show(getSupportFragmentManager(), "tipDialog");
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_setpassword);
		passwordEditText = (EditText) findViewById(R.id.register_password);
		confirmPasswordEditText = (EditText) findViewById(R.id.register_confirm_password);
		nextButton = (TextView) findViewById(R.id.login_or_next);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only nextButton has this listener, so login_or_next is the only id handled.
				switch (v.getId()) {
				case R.id.login_or_next:
					String passwordString = passwordEditText.getText().toString();
					String confirmPasswordString = confirmPasswordEditText.getText().toString();
					// Length is checked before equality, so "abcde" typed twice fails here; the
					// match check runs only for 6 or more characters.
					if(passwordString.length()<6){
						showTip(getResources().getString(R.string.invalid_password_length));
						
					} else if(!passwordString.equals(confirmPasswordString)){
						showTip(getResources().getString(R.string.invalid_repeat_password));
					} else{
						// The phone extra is concatenated as-is; an absent extra comes back as
						// null and appears as the text "null". Only the MD5 output of the password
						// goes into the URL.
						String url = AppConfig.accessUrl + "account/user/register?username="+getIntent().getStringExtra("phone_number")+"&iconid=1&birthday=1970-1-1&pwd="+CommonUtil.md5(passwordString);
						JSONApiHelper.callJSONAPI(PhoneSetPasswordActivity.this,
								CallbackType.NoCache, url, null,
								new JSONApiHelper.StringResponseListener() {
									@Override
									public void onResponse(String arg0) {
										// A reply that is not JSON, or lacks "ret", or lacks
										// "ret_msg" on failure, throws JSONException and is only
										// printed, with no tip shown.
										try {
											Log.i(logTag, arg0);
											JSONObject jsonObject = new JSONObject(arg0);

											if (jsonObject.getInt("ret") != 0) {
												// The server's ret_msg is appended directly after
												// the failure text.
												showTip(getResources().getString(R.string.register_failed)+jsonObject.getString("ret_msg"));
											} else {
											    MessageDialog md = MessageDialog.createWithMessage(100, arg0);
											    md.show(getSupportFragmentManager(), "tipDialog");
									            // Runs the pending show transaction now, so the
									            // dialog is attached before the static setters below
									            // are called.
									            getSupportFragmentManager().executePendingTransactions();
									            MessageDialog.setButtonTexts(getResources().getString(R.string.register_success),"",getResources().getString(R.string.ok), "");
									            MessageDialog.setButtonVisibility(View.GONE, View.VISIBLE, View.GONE);
									            MessageDialog.setResultListener(new DialogCallback() {
                                                    @Override
                                                    public void onButtonClick(int btnMask) {
                                                        // Only button mask 103 closes anything:
                                                        // RegisterActivity first, if its instance is set,
                                                        // then this activity.
                                                        if(btnMask == 103){
                                                            if (RegisterActivity.instance != null) RegisterActivity.instance.finish();
                                                            finish();
                                                        }
                                                    }

                                                });
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					}
					break;
				}
			}
		});
	}


}

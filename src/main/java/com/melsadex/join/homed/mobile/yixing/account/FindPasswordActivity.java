/*
 * Runs the password-recovery screen, where the user enters a username and phone number, requests
 * an SMS code, then submits the code to go on to ResetPasswordActivity. Tapping the request button
 * checks the input locally and asks the server whether the name exists. Only for an existing
 * account does it then request the SMS code. After a code is sent, a background thread drives a
 * 120-second countdown on the request button through uiHandler, which disables the button and
 * later re-enables it. The next-step button sends the code, phone and username for validation and,
 * on success, opens the reset screen with the username.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.helper.RegexUtils;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{
	private TextView titleBack;
	private TextView titleText;
	private TextView loginOrNextButton;
	private TextView requestCodeButton;
	private EditText smsCodeEdit;

	EditText phoneEdit;
	EditText usernameEdit;

	/**
	 * Log tag taken from the runtime class name, so a subclass would log under its own name.
	 */
	String tag = getClass().getSimpleName();
	private Context context = null;
	String phonePrefixes[] = {"134","135","136","137","138","139",
			"150","151","152","157","158","159",
			"182","187","188",
			"130","131","132","152","155","156",
			"185","186",
			"133","153",
			"180","189",};

	/**
	 * Assigned the activity in onCreate; nothing in this class resets it.
	 */
	public static FindPasswordActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		instance = this;
		context = getApplicationContext();
		titleBack=(TextView)findViewById(R.id.title_back);
		IconFont.applyToView(titleBack);
		titleBack.setOnClickListener(this);
		titleText=(TextView)findViewById(R.id.title_text);
		titleText.setText(getResources().getString(R.string.find_password));
		loginOrNextButton=(TextView)findViewById(R.id.login_or_next);
		loginOrNextButton.setText(getResources().getString(R.string.next_step));
		loginOrNextButton.setOnClickListener(this);
		requestCodeButton = (TextView) findViewById(R.id.request_verify_code);
		requestCodeButton.setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.register_phone);
		smsCodeEdit = (EditText) findViewById(R.id.sms_verification_code);
		usernameEdit = (EditText) findViewById(R.id.username);
		Log.d(tag,"UI Thread id:"+Thread.currentThread().getId());
	}

    /**
     * Most validation and server errors on this screen are reported through this dialog, shown
     * with the fragment tag tipDialog; the network check uses a toast instead.
     */
    public final void showTip(String tip){
        MessageDialog.createWithMessage(105, tip).show(getSupportFragmentManager(),"tipDialog");
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.title_back:
				onBackPressed();
				break;
			case R.id.request_verify_code:
				// The username is checked before the phone, so an empty username is reported even
				// when the phone is also empty.
				if(TextUtils.isEmpty(usernameEdit.getText())){
                    showTip("用户名不能为空");
					return;
				}
				String phone = phoneEdit.getText().toString();
				Log.d(tag,"phone number:"+phone);
				if(phone.replaceAll(" ", "").equals("") || phone==null){
					Log.d(tag,"phone number empty");
					showTip(getResources().getString(R.string.requere_phone_number));
					return;
				}
				// The phone must be 11 digits starting with 1: 13800000000 passes, while the
				// 10-digit 1380000000 or a number containing a space fails.
				if(!RegexUtils.matches("^[1]\\d{10}$",phone)){
					Log.d(tag,"invalid phone number");
                    showTip(getResources().getString(R.string.invalid_phone_number));
					return;
				}

				// The network is checked only after all local checks pass.
				if (!CommonUtils.isNetworkAvailable()) {
					ToastUtil.showCenterToast(this, getResources()
				.getString(R.string.network_disconnection));
				 	return;
				}
				
				String account_type="";
				String account = usernameEdit.getText().toString();
				// A username made of 1 plus ten digits, such as 13800000000, is sent as account
				// type 2, and anything else, such as tv_user, as type 1; this type is used only
				// for the uniqueness check.
				if (Pattern.matches("^1[0-9]{10}", account)){
					account_type = "2";
				} else {
					account_type = "1";
				}
				Log.i(tag, "accountType:" +account_type);
				// The SMS code is requested only inside this callback, after the server answers. A
				// null response is treated as being unable to reach the server.
				ApiManager.getInstance().isNameUnique(account, account_type, new JSONApiHelper.StringResponseListener(){
					@Override
					public void onResponse(String content) {
						Log.i(tag, "isNameUniqueness:"+content);
						if(content != null) {
							try {
								JSONObject rb = new JSONObject(content);
								 // Only ret 9203 leads on to requesting a code; any ret other than
								 // 0 and 9203 is ignored with no feedback.
								 if(rb.getInt("ret") == 0) { // 用户名未注册
									 ToastUtil.showToastWithDuration(FindPasswordActivity.this, "用户名不存在", Toast.LENGTH_SHORT);
								} else if(rb.getInt("ret") == 9203) { // 用户已注册 
								
								List phonePrefixList = Arrays.asList(phonePrefixes);
								// The phone is read from the field again at response time, so the
								// value checked and sent is whatever the field holds now, not the
								// one validated before the request.
								String phone = phoneEdit.getText().toString();
								Log.d(tag,"phone number:"+phone);
								if(phone.replaceAll(" ", "").equals("") || phone==null){
									Log.d(tag,"phone number empty");
									showTip(getResources().getString(R.string.requere_phone_number));
									return;
								}
								if(!RegexUtils.matches("^[1]\\d{10}$",phone)){
									Log.d(tag,"invalid phone number");
                                    showTip(getResources().getString(R.string.invalid_phone_number));
									return;
								}
								// The code request always sends the phone as the account with
								// accounttype 1 and verifytype 2, whatever account_type was
								// computed above.
								String reqSmSUrl = AppConfig.accessUrl + "account/user/get_verify_code?verifytype=2" +
										"&account="+phoneEdit.getText()+"&accounttype=1&username=" + usernameEdit.getText();
								Log.d(tag,reqSmSUrl);
								JSONApiHelper.callJSONAPI(FindPasswordActivity.this, JSONApiHelper.CallbackType.NoCache, reqSmSUrl, null, new JSONApiHelper.StringResponseListener(){
								@Override
								public void onResponse(String content) {
								  try{
					
									  JSONObject respond = new JSONObject(content);
									  int ret = respond.getInt("ret");
									  Log.d(tag,"sms_code:"+content);
									  // Any non-zero ret shows the failure tip and starts no
									  // countdown.
									  if(ret != 0) {
										  showTip(getResources().getString(R.string.faild_get_sms_code));
									
									
									  } else{
										  Log.d(tag,"get sms code success");
								
							   			  
							   			 // Sends what 0 once, then 120 what-1 messages whose arg1
							   			 // counts from 120 down to 1, sleeping one second after
							   			 // each, then what 2, so the button stays locked for about
							   			 // 120 seconds. An interrupt only cuts one sleep short;
							   			 // the loop still runs to the end.
							   			 new Thread(new Runnable() {
											@Override
											public void run() {
												Message msg = Message.obtain();
												msg.what = 0;
												uiHandler.sendMessage(msg);
												for(int i=120; i>0; i--){
													try {
														Message msg1 = Message.obtain();
												        msg1.what = 1;
												        msg1.arg1= i;
											        	uiHandler.sendMessage(msg1);
														Thread.sleep(1000);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
												}
												Message msg1 = Message.obtain();
										        msg1.what = 2;
											    uiHandler.sendMessage(msg1);
											}
										}).start();

									
									  }
									 
								}catch(JSONException e){
									e.printStackTrace();
								}
								}
								});
	   
							return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}			
						} else {
							ToastUtil.showCenterToast(FindPasswordActivity.this, "无法连接到服务器");
						}
					}
			
				});
				break;
			case R.id.login_or_next:
				// The next step needs only a non-empty username and code; the phone field is sent
				// as it stands, without the format check used when requesting a code.
				if(TextUtils.isEmpty(usernameEdit.getText())){
                    showTip("用户名不能为空");
					return;
				}
				final String smsCode = smsCodeEdit.getText().toString();
				if(smsCode==null||smsCode.equals("")){
                    showTip(getResources().getString(R.string.require_sms_code));
					return;
				}

				String vlidSmsUrl = AppConfig.accessUrl + "account/user/validate_verify_code?account="+phoneEdit.getText()+"&verifycode="+smsCode
						+ "&verifytype=2&username=" + usernameEdit.getText();
				JSONApiHelper.callJSONAPI(FindPasswordActivity.this, JSONApiHelper.CallbackType.NoCache, vlidSmsUrl, null, new JSONApiHelper.StringResponseListener(){
				@Override
				public void onResponse(String content) {
				  try{
	
					  JSONObject respond = new JSONObject(content);
					  int ret = respond.getInt("ret");
					  Log.d(tag,"content:"+content);
					  if(ret != 0) {

						  showTip(getResources().getString(R.string.error_sms_code));
	
					  } else{
						  // On ret 0 the username, not the phone, is passed on as account; this
						  // activity is not finished and stays below the reset screen.
						  Intent intent = new Intent(FindPasswordActivity.this,ResetPasswordActivity.class);

						  intent.putExtra("account", usernameEdit.getText().toString());
						  Log.d(tag,intent.getStringExtra("account"));
						  startActivity(intent);

					  }
					 
				 }catch(JSONException e){
					 e.printStackTrace();
				 }
				}
				});
		  
				break;
		}
	}
	
	/**
	 * Created by the field initializer on the UI thread, so this no-argument Handler runs on the
	 * main looper and the countdown thread's messages update the button there.
	 */
	Handler uiHandler = new Handler(){

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				// Case 0 removes the click listener so the button cannot start another request
				// during the countdown; case 2 sets this activity as the listener again. The 120
				// here matches the countdown's starting value.
				case 0:
					requestCodeButton.setText("120"+FindPasswordActivity.this.getResources().getString(R.string.get_after_seconds));
					requestCodeButton.setBackgroundColor(Color.parseColor("#E1E1E1"));
					requestCodeButton.setTextColor(Color.parseColor("#686868"));
					requestCodeButton.setOnClickListener(null);
					break;
				case 1:
					
					requestCodeButton.setText(msg.arg1+FindPasswordActivity.this.getResources().getString(R.string.get_after_seconds));
					break;
				case 2:
					requestCodeButton.setText(FindPasswordActivity.this.getResources().getString(R.string.get_sms_code));
					requestCodeButton.setTextColor(FindPasswordActivity.this.getResources().getColor(R.color.white));
					requestCodeButton.setBackgroundColor(Color.parseColor("#F78200"));
					requestCodeButton.setOnClickListener(FindPasswordActivity.this);
					break;
			}
		};
	};
}

/*
 * Drives registration by phone number: the user enters a phone number, requests an SMS code, types
 * the SMS code and the picture code, then moves on to set a password. Tapping the code button
 * checks the number locally and asks the server whether the name is free; if it is, a message to
 * the handler triggers the SMS code request, and CountdownTask runs for 120 seconds. The next
 * button checks every input and requires the countdown to still be running (isCounting). It then
 * validates the SMS code on the server and, on success, sends the handler a message that opens
 * PhoneSetPasswordActivity.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class PhoneRegisterActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleBack;
	private TextView titleText;

	private TextView requestCodeButton;
	private TextView loginOrNextButton;
	EditText phoneInput;
	private TextView protocolCheck;
	private EditText phoneCodeInput;

	private TextView phoneSelection;
	private TextView nameSelection;
	private View baseline;
	private TextView phonePic;
	private TextView phoneCodeIcon;
	TextView clearButton;

	private DynamicCode dynamicCode;
	private TextView refreshCodeIcon;

	private final int indexFirst = 0;
	private final int indexSecond = 1;
	private final int indexThird = 2;
	private final int indexFourth = 3;
	
	private EditText smsCodeInput;
	
	/**
	 * getSimpleName gives "PhoneRegisterActivity", used as the tag for every log call here.
	 */
	String logTag = getClass().getSimpleName();
	/**
	 * Set true by CountdownTask before it starts and false when it ends; the next button refuses
	 * to go on while it is false.
	 */
	private boolean isCounting = false;
	
	/**
	 * The first three digits of a number must match one of these, e.g. "13812345678" starts with
	 * "138" and passes.
	 */
	private String []mobilePrefixes = {"134","135","136","137","138","139","150","151","152","157","158","159","182","187","188",
		    			 "130","131","132","152","155","156","185","186",
		    			 "133","153","180","189"};
	public PhoneRegisterActivity(){
	}

	/**
	 * Every validation error and server refusal in this activity is reported through this dialog.
	 */
	public final void showTip(String msg) {
		MessageDialog dialog = MessageDialog.createWithMessage(105, msg);
		dialog.show(getSupportFragmentManager(), "tipDialog");
	}
	@Override
	public void onBackPressed() {
		// Marks the result as cancelled before the default back handling finishes the activity.
		setResult(RESULT_CANCELED);
		super.onBackPressed() ;
	}
	@Override
	public void onClick(View v) {
		Log.d(logTag, "\ufffd\ufffd\ufffd\ufffdonclick");
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.register_by_name_selection:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.request_verify_code:
			
			String phoneNumber = phoneInput.getText().toString();
			
	    	List mobilePreList = Arrays.asList(mobilePrefixes);
	    	
			// A number made only of spaces counts as empty, because the spaces are removed before
			// the comparison.
			if(phoneNumber.replaceAll(" ", "").equals("")||phoneNumber==null){
				showTip(getResources().getString(R.string.requere_phone_number));
			}else if(phoneNumber.length()!=11||!mobilePreList.contains(phoneNumber.substring(0, 3))){
				showTip(getResources().getString(R.string.invalid_phone_number));
			}else{
				//查询用户是否可以注册
				String url = AppConfig.accessUrl + "account/user/"+"name_is_uniqueness?accesstoken="+AppConfig.accessToken+"&username="+phoneInput.getText();
				// The response comes back asynchronously; ret 0 means the username is still free.
				JSONApiHelper.callJSONAPI(this,JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
					        int ret = jsonObject.getInt("ret");
					        if(ret != 0){
					        	showTip(getResources().getString(R.string.invalid_repeat_username));
					        	phoneInput.requestFocus();
					        }else{
					        	Log.d(logTag, phoneInput.getText()+" can register!!");
					        	//若可以 检查phone是否存在
							
					        	Message message = new Message();
					        	message.what = 0;
					        	// Handled by case 0 of the handler, which sends the actual SMS
					        	// code request.
					        	handler.sendMessage(message);//send a message to send request
					        }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// Started right after the query is sent, without waiting for the response, so the
				// button is locked even when the name is taken.
				new CountdownTask().execute(120);
			}
			break;
		case R.id.register_clear:
			phoneInput.setText("");
			break;
		case R.id.icon_refresh_code:
			dynamicCode.invalidate();
			break;
		case R.id.agree_protocal:
		case R.id.icon_agree_protocal:
			// Tapping either protocol view toggles the tag between "2" and "1"; tag "1" turns it
			// green, and the next button is refused while the tag is "1".
			if(protocolCheck.getTag().equals("2")){
				protocolCheck.setTag("1");
				protocolCheck.setTextColor(getResources().getColor(R.color.green));
			}else{
				protocolCheck.setTag("2");
				protocolCheck.setTextColor(getResources().getColor(R.color.white));
			}
			break;
		case R.id.login_or_next:
			
			String dynamicCodeString = phoneCodeInput.getText().toString();//用户输入的图形验证码
			String dyCod = DynamicCode.getChars().toString();//控件生成的图形验证码
			// Removes the first and last characters and every comma and space, so a text such as
			// [A, 3, k] becomes A3k. That is then compared exactly, case included, with what the
			// user typed.
			String chars = dyCod.substring(1, dyCod.length()-1).replaceAll(",", "").replaceAll(" ", "");
			
			String smscode = smsCodeInput.getText().toString();
			String phonenumber = phoneInput.getText().toString();

	    	List mobilePrefixs = Arrays.asList(mobilePrefixes);
	    	
	    	if(phonenumber.replaceAll(" ", "").equals("")||phonenumber==null){
				showTip(getResources().getString(R.string.requere_phone_number));
			}else if(phonenumber.length()!=11||!mobilePrefixs.contains(phonenumber.substring(0, 3))){
				showTip(getResources().getString(R.string.invalid_phone_number));
			}else{
				// The checks run in order: SMS code present, picture code present, picture code
				// matching, countdown still running, protocol tag; only the first failing one is
				// shown.
				if (smscode.replaceAll(" ","").equals("")||smscode==null){
					showTip(getResources().getString(R.string.require_sms_code));
				}else if(dynamicCodeString.equals("")){
					showTip(getResources().getString(R.string.request_for_dynamic_code));
				}else if(!dynamicCodeString.equals(chars)){
					showTip(getResources().getString(R.string.error_dynamic_code));
					// Redraws the picture code view after a wrong entry.
					dynamicCode.invalidate();
				}else if(!isCounting){
					// Reached once the 120-second countdown has ended, so the SMS code must be
					// submitted while it runs.
					showTip(getResources().getString(R.string.timeout_dynamic_code));
				}else if(protocolCheck.getTag().equals("1")){//未勾选协议
					showTip(getResources().getString(R.string.protocal_agreement2));
				}else{
					// verifytype=1 matches the value used when the code was requested in the
					// handler.
					String url = AppConfig.accessUrl + "account/user/"+"validate_verify_code?username="+phoneInput.getText()+"&verifycode="+smscode+"&verifytype=1";
					JSONApiHelper.callJSONAPI(this,JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
						
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
						        int ret = jsonObject.getInt("ret");
						        Log.d(logTag, "validate_verity_code, content:"+response);
						        if(ret != 0){
						        	showTip(getResources().getString(R.string.error_sms_code));
						        }else{
						        	Log.d(logTag, "validate_code validate success");
						        	//go to set password activity send the handler
						        	Message message = new Message();
						        	message.what = 2;
						        	// Case 2 of the handler opens the password screen.
						        	handler.sendMessage(message);
						        }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_by_phone);
		
		titleBack = (TextView) findViewById(R.id.title_back);	
		IconFont.applyToView(titleBack);
		titleBack.setOnClickListener(this);	
		
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("\u05e2\ufffd\ufffd");	

		phoneSelection = (TextView)findViewById(R.id.register_by_phone_selection);
		phoneSelection.setOnClickListener(this);
		nameSelection = (TextView)findViewById(R.id.register_by_name_selection);
		nameSelection.setOnClickListener(this);
		
		baseline = findViewById(R.id.register_baseline1);
		// Highlights the phone tab and its underline in the same orange used for the enabled code
		// button.
		baseline.setBackgroundColor(Color.parseColor("#F78200"));
		phoneSelection.setTextColor(Color.parseColor("#F78200"));
		
		phonePic = (TextView) findViewById(R.id.register_by_phone_phonePic);
		
		IconFont.applyToView(phonePic);
		
		phoneCodeIcon = (TextView)findViewById(R.id.icon_phone_code);
		IconFont.applyToView(phoneCodeIcon);
		
		clearButton = (TextView)findViewById(R.id.register_clear);
		IconFont.applyToView(clearButton);
		// Hidden at start; the text watcher below shows it whenever the phone field is not empty.
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(this);
		protocolCheck = (TextView)findViewById(R.id.icon_agree_protocal);
		IconFont.applyToView(protocolCheck);
		protocolCheck.setOnClickListener(this);//注册协议
		
		loginOrNextButton = (TextView)findViewById(R.id.login_or_next);
		loginOrNextButton.setText("\ufffd\ufffd\u04bb\ufffd\ufffd");	
		loginOrNextButton.setOnClickListener(this);
		phoneInput = (EditText) findViewById(R.id.register_phone);
		phoneInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so clearing the field with the clear button hides the
				// button again.
				if(TextUtils.isEmpty(s.toString())){
					clearButton.setVisibility(View.GONE);
				}else{
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
		
		smsCodeInput = (EditText)findViewById(R.id.sms_verification_code);
		
		requestCodeButton = (TextView) findViewById(R.id.request_verify_code);
		requestCodeButton.setOnClickListener(this);
		
		dynamicCode = (DynamicCode) findViewById(R.id.dynamic_code);
		dynamicCode.invalidate();
		
		refreshCodeIcon = (TextView)findViewById(R.id.icon_refresh_code);
		IconFont.applyToView(refreshCodeIcon);
		refreshCodeIcon.setOnClickListener(this);
		
		phoneCodeInput = (EditText)findViewById(R.id.phone_verification_code);
	}
	
	//countdown that blocks re-requesting the verify code until it ends
	public final class CountdownTask extends AsyncTask<Integer, Integer, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isCounting = true;
			// Removing the listener stops repeated taps from sending more code requests while the
			// countdown runs.
			requestCodeButton.setOnClickListener(null);
			requestCodeButton.setBackgroundColor(Color.parseColor("#E1E1E1"));
			requestCodeButton.setTextColor(Color.parseColor("#686868"));
		}
		@Override
		protected Void doInBackground(Integer... params) {
			int countdownSeconds = params[0];
			// With 120 it publishes 120, 119, and so on down to 1, one per second, then returns,
			// about 120 seconds in all.
			while(countdownSeconds > 0){
				 publishProgress(countdownSeconds);
				 try {
					 Thread.currentThread().sleep(1000);//单位毫秒
				 } catch (InterruptedException e) {
					 // An interrupt only skips the rest of that sleep; the loop still counts down.
					 e.printStackTrace();
				 }
				 countdownSeconds --;
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Shows the remaining seconds followed by a suffix string from the resources.
			requestCodeButton.setText(values[0]+getResources().getString(R.string.get_after_seconds));
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			requestCodeButton.setText(getResources().getString(R.string.get_sms_code));
			isCounting = false;
			requestCodeButton.setBackgroundColor(Color.parseColor("#F78200"));
			requestCodeButton.setTextColor(Color.parseColor("#FFFFFF"));
			// Restores the activity as the click listener, so the button works again.
			requestCodeButton.setOnClickListener(PhoneRegisterActivity.this);
		}
	}
	
	/**
	 * Created with the activity on the main thread, so both message cases run there and can touch
	 * views and start activities.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0://send request for verify code..
				// Sends the phone number as the account to the server, which delivers the SMS
				// code.
				String url = AppConfig.accessUrl + "account/user/"+"get_verify_code?accesstoken="+AppConfig.accessToken+"&account="+phoneInput.getText()+"&verifytype=1&accounttype=1";
				
				JSONApiHelper.callJSONAPI(PhoneRegisterActivity.this,JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							
					        int ret = jsonObject.getInt("ret");
					        Log.d(logTag, "get_verity_code, content:\n"+response);
					        
					        if(ret != 0){
					        	// A non-zero ret here is reported as the phone already being
					        	// registered.
					        	showTip(getResources().getString(R.string.invalid_repeat_phone));
					        	phoneInput.requestFocus();
					        }else{
					        	Log.d(logTag, phoneInput.getText()+" request verity_code success!");
					        }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case 2://go to set password activity
				Intent setPasswordIntent = new Intent(PhoneRegisterActivity.this,PhoneSetPasswordActivity.class);
				// The password screen gets the number under the key "phone_number", read from the
				// field at the moment the message is handled.
				setPasswordIntent.putExtra("phone_number", phoneInput.getText().toString());
				startActivity(setPasswordIntent);
				break;
			default:
				break;
			}
		}
	};
}

/*
 * Drives phone-number sign-up: the user enters a mobile number, asks for an SMS code, then submits
 * that code to go on to the password screen. Clicks are routed through onClick. It checks the
 * number locally and asks the server whether the number is already taken, then posts to the
 * handler to request the SMS code. A later click validates the code on the server and posts again,
 * so the handler starts PhoneSetPasswordActivity with the number. CountdownTask runs alongside: it
 * locks the code button and, once it finishes, clears codeValid so the stale code is refused.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class PhoneRegisterFragment extends BaseFragment implements OnClickListener{
	
	EditText phoneEditText;
	private EditText smsCodeEditText;
	private DynamicCode captchaView;
	TextView clearButton;
	private TextView phonePicView;
	private TextView protocolView;
	private TextView verifyCodeButton;
	private TextView nextButton;
	
	/**
	 * Three-digit leading groups that an 11-digit number must start with to pass the local check;
	 * for example 13812345678 passes through "138", while 12012345678 is rejected.
	 */
	private String[] phonePrefixes = 
		{"134","135","136","137","138","139","150","151","152","157","158","159","182","187","188","130","131","132","152","155","156","185","186","133","153","180","189"};//prefix numbers
	String logTag = this.getClass().getSimpleName();
		private final int msgGetVerifyCode = 0;
		private final int msgReserved1 = 1;
		private final int msgGoSetPassword = 2;
		private final int msgReserved3 = 3;
		/**
		 * Whether the current SMS code may still be submitted; CountdownTask sets it true when it
		 * starts and false when it runs out, and the Next branch refuses submission while it is
		 * false. It starts true, so Next is not blocked before any code is requested.
		 */
		private boolean codeValid = true;
		/**
		 * Receives messages posted from the network callbacks in onClick: msgGetVerifyCode sends
		 * the SMS code request for the entered number, and msgGoSetPassword opens the password
		 * step. Other what values fall through with no action.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final PhoneRegisterFragment fragment = PhoneRegisterFragment.this;
				switch (msg.what) {
				case msgGetVerifyCode:
					// The number is read from the field when the message is handled, not when the
					// uniqueness check ran, so edits in between change which number gets the code.
					String url = AppConfig.accessUrl
							+ "account/user/get_verify_code?verifytype=1&account="
							+ fragment.phoneEditText.getText() + "&accounttype=1";
					JSONApiHelper.callJSONAPI(fragment.getActivity(),
							CallbackType.NoCache, url, null,
							new JSONApiHelper.StringResponseListener() {
								@Override
								public void onResponse(String arg0) {
									try {
										JSONObject jsonObject = new JSONObject(arg0);
										Log.d(logTag, "get_verify_code, content\n"
												+ arg0);
										// Any nonzero ret counts as failure; a reply that is not
										// JSON or lacks ret only prints the stack trace and shows
										// nothing to the user.
										if (jsonObject.getInt("ret") != 0) {
											fragment.showAlertMessage(fragment
													.getResources().getString(
															R.string.faild_get_sms_code));
											fragment.phoneEditText.requestFocus();
										} else {
											Log.d(logTag, fragment.phoneEditText
													.getText() + " get verify_code success!!");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
							});
					break;
				case msgGoSetPassword:
					Intent intent = new Intent(PhoneRegisterFragment.this.getActivity(),PhoneSetPasswordActivity.class);
					// Passes the raw field text under the key phone_number.
					intent.putExtra("phone_number", phoneEditText.getText().toString());
					startActivity(intent);
					break;
				}
			}
		};
	@Override
    public void showAlertMessage(String message) {
		MessageDialog alertDialog = MessageDialog.createWithMessage(105,message);
		alertDialog.show(getFragmentManager(), "tipDialog");
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_clear:
			phoneEditText.setText("");
			break;
		case R.id.icon_refresh_code:
			captchaView.invalidate();
			break;
		case R.id.icon_agree_protocal:
			// The tag toggles between "2" and "1"; the Next branch treats "1" as not accepted and
			// blocks, so "2" with the orange text is the accepted state.
			if(protocolView.getTag().equals("2")){
				protocolView.setTag("1");
				protocolView.setTextColor(getResources().getColor(R.color.white));
			}else{
				protocolView.setTag("2");
				
				protocolView.setTextColor(getResources().getColor(R.color.orange));
			}
			break;
		case R.id.request_verify_code:
			String phoneNum = phoneEditText.getText().toString();
			List<String> phoneList = Arrays.asList(phonePrefixes);// 将数组转换为list
			// Blank or spaces-only input is caught here; the length test below uses the raw text,
			// so "138 1234 5678" with spaces is 13 characters and is rejected as invalid.
			if (phoneNum.replaceAll(" ", "").equals("") || phoneNum == null) {
				showAlertMessage(getResources().getString(
						R.string.requere_phone_number));
				// 判断开头为11位的手机号是否合法
			} else
				if (!(phoneNum.length() == 11) || !phoneList.contains(phoneNum.substring(0, 3))) {
				showAlertMessage(getResources().getString(
						R.string.invalid_phone_number));
			} else {
					 
					String url = AppConfig.accessUrl
							+ "account/user/name_is_uniqueness?accesstoken="
							+ AppConfig.accessToken
							+ "&username="
							+ phoneEditText.getText();
					JSONApiHelper.callJSONAPI(getActivity(),
							CallbackType.NoCache, url, null,
							new JSONApiHelper.StringResponseListener() {
								@Override
								public void onResponse(String arg0) {
									try {
										JSONObject jsonObject = new JSONObject(arg0);
										// A nonzero ret means the server reports the name as
										// taken, so no code is requested; only success posts
										// msgGetVerifyCode, and the handler then sends the actual
										// SMS request.
										if (jsonObject.getInt("ret") != 0) {
											showAlertMessage(getResources().getString(
													R.string.invalid_repeat_username));
											phoneEditText.requestFocus();
										} else {
											Log.d(logTag, phoneEditText.getText()
													+ " new name can use!!");
											Message msg = new Message();
											msg.what = msgGetVerifyCode;
											handler.sendMessage(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					// The 120-second countdown starts as soon as the uniqueness request is sent,
					// without waiting for its reply, so the button is locked even if the number
					// turns out to be taken.
					new CountdownTask().execute(120);
			}
			break;
		case R.id.login_or_next:
			String smsCode = smsCodeEditText.getText().toString();
			String phoneNumber = phoneEditText.getText().toString();
			List<String> phoneNumberList = Arrays.asList(phonePrefixes);// 将数组转换为list
			if (phoneNumber.replaceAll(" ", "").equals("") || phoneNumber == null) {
				showAlertMessage(getResources().getString(
						R.string.requere_phone_number));
				// 判断开头为11位的手机号是否合法
			} else
				if (!(phoneNumber.length() == 11) || !phoneNumberList.contains(phoneNumber.substring(0, 3))) {
				showAlertMessage(getResources().getString(
						R.string.invalid_phone_number));
			} else if (smsCode.replaceAll(" ", "").equals("") || smsCode == null) {
				showAlertMessage(getResources().getString(
						R.string.require_sms_code));
			} else {
				// Checks run in order: number, code present, countdown not expired, protocol
				// accepted; only then is the code sent to the server.
				if (!codeValid) {
					showAlertMessage(getResources().getString(
							R.string.timeout_dynamic_code));
				} else if(protocolView.getTag().equals("1")){
					showAlertMessage(getResources().getString(
							R.string.protocal_agreement2));
				}
				else {
					String url = AppConfig.accessUrl
							+ "account/user/validate_verify_code?username="
							+ phoneEditText.getText() + "&verifycode=" + smsCode
							+ "&verifytype=1";
					JSONApiHelper.callJSONAPI(getActivity(),
							CallbackType.NoCache, url, null,
							new JSONApiHelper.StringResponseListener() {
								@Override
								public void onResponse(String arg0) {
									try {
										JSONObject jsonObject = new JSONObject(arg0);
										int ret = jsonObject.getInt("ret");
										Log.d(logTag, "validate_verify_code, content::" +arg0);
										// On success the handler opens the password step; a wrong
										// code only shows an alert and leaves the countdown
										// running.
										if (ret != 0) {
											showAlertMessage(getResources().getString(
													R.string.error_sms_code));
										} else {
											Log.d(logTag, " get verify_code success!");
											Message msg = new Message();
											msg.what = msgGoSetPassword;
											handler.sendMessage(msg);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_register_by_phone2, container, false);
		phonePicView = (TextView) rootView.findViewById(R.id.register_by_phone_phonePic);
		IconFont.applyToView(phonePicView);
		clearButton = (TextView) rootView.findViewById(R.id.register_clear);
		IconFont.applyToView(clearButton);
		// Hidden until the phone field has text; the watcher below shows or hides it on every
		// edit, including the clear from onClick.
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(this);
		protocolView = (TextView) rootView.findViewById(R.id.icon_agree_protocal);
		IconFont.applyToView(protocolView);
		protocolView.setOnClickListener(this);

		phoneEditText = (EditText) rootView.findViewById(R.id.register_phone);
		phoneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
		
		smsCodeEditText = (EditText) rootView.findViewById(R.id.sms_verification_code);
		
		nextButton = (TextView) rootView.findViewById(R.id.login_or_next);
		nextButton.setText(getResources().getString(R.string.next_step));
		nextButton.setOnClickListener(this);
		verifyCodeButton = (TextView) rootView.findViewById(R.id.request_verify_code);
		if(verifyCodeButton != null){
			Log.d("TAG", "true");
		}
		verifyCodeButton.setOnClickListener(this);
		return rootView;
	}
	/**
	 * Counts down the seconds until a new SMS code may be requested, taking the start value as its
	 * single parameter; the button stays locked from onPreExecute until onPostExecute.
	 */
	public final class CountdownTask extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			codeValid = true;
			// Removing the listener, rather than disabling the view, is what stops another request
			// during the countdown; onPostExecute attaches the fragment again.
			verifyCodeButton.setOnClickListener(null);
			verifyCodeButton.setBackgroundColor(Color.parseColor("#E1E1E1"));
			verifyCodeButton.setTextColor(Color.parseColor("#686868"));
		}

		@Override
		protected Void doInBackground(Integer... params) {
			int left = params[0];
			while (left > 0) {
				// Publishing before the decrement shows the values from the start value down to 1;
				// with 120 that is 120 updates about one second apart, and 0 is never shown.
				publishProgress(left);
				left--;
				try {
					Thread.currentThread().sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The fragment may have been detached during the countdown, and getActivity would then
			// return null.
			if (!isAdded())
				return;
			verifyCodeButton.setText(values[0] + getActivity().getResources().getString(R.string.get_after_seconds));
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!isAdded())
				return;
			verifyCodeButton.setText(getResources().getString(R.string.get_sms_code));
			// From here Next refuses the entered code until a new countdown starts.
			codeValid = false;
			verifyCodeButton.setBackgroundColor(Color.parseColor("#F78200"));
			verifyCodeButton.setTextColor(Color.parseColor("#FFFFFF"));
			verifyCodeButton.setOnClickListener(PhoneRegisterFragment.this);
		}
	}


}

/*
 * Runs the phone-verification screen used both to register a new account and to verify an existing
 * account before login, with the mode chosen by the checkLogin argument. onCreateView reads
 * username, password and checkLogin from the arguments and sets hasPhoneNumber, so it must run
 * before any click handler. Tapping the picture area fetches a token once, then loads a picture
 * code whose id is kept in pictureId. Requesting an SMS code checks that a typed number is unused,
 * calls get_verify_code, and on success starts a 120-second countdown on handler that locks the
 * request button. The next button validates the SMS code and then logs in, or registers through
 * onRegisterResponse.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.DeviceInfo;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.util.CommonUtil;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.helper.RegexUtils;
import com.melsadex.join.protocol.a7.ProtocolLogger;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机访问 注册界面：手机验证码注册
 */
public class PhoneRegisterFragment_New extends BaseFragment implements View.OnClickListener {
	/**
	 * Holds the phone number the user types; it is sent as the account only when hasPhoneNumber is
	 * false, and its row is hidden otherwise.
	 */
	EditText phoneInput;
	EditText smsCodeInput;
	private TextView nextButton;
	private TextView agreeIcon; //同意勾选
	private TextView agreeProtocolView;
	private TextView pictureCodeView;
	private ImageView codeImageView;
	private ProgressBar loadingBar;
	private TextView phonePicLabel;
    /**
     * Null until requestPictureCode succeeds; the v2 verify-code request sends it as picid
     * alongside the typed picture code.
     */
    private String pictureId; // 图片id，加载图片时返回
	private int imageWidth;
    private int imageHeight;
	
	private String[] phonePrefixes = {
			"134", "135", "136", "137", "138", "139", 
			"150", "151", "152", "157", "158", "159", 
			"182", "183", "187", "188", "130", "131", 
			"132", "152", "155", "156", "185", "186", 
			"133", "153", "180", "189"};
	
	TextView clearPhoneButton;
	TextView clearPictureCodeButton;
	TextView clearCodeButton;
	
	/**
	 * Log tag taken from the runtime class, so a subclass logs under its own name.
	 */
	String tag = getClass().getSimpleName();
	private TextView requestCodeButton;//获取验证码按钮
	/**
	 * Message ids understood by handler: MSG_COUNTDOWN is one tick of the button countdown,
	 * MSG_COUNTDOWN_END restores the button.
	 */
	private final int MSG_COUNTDOWN = 4;
	private final int MSG_COUNTDOWN_END = 5;//刷新UI
	private boolean sendEnabled = true;
	/**
	 * Seconds left, as shown on the request button; MSG_COUNTDOWN_END puts it back to 120 for the
	 * next round.
	 */
	private int countdownSeconds = 120;
	/**
	 * Read from the arguments in onCreateView; it selects verifytype 5 instead of 3, skips the
	 * agreement check, and makes a valid SMS code lead to login instead of registration.
	 */
	boolean checkLogin = false; //进入此页面时 这个手机号码是否注册过，是否需要登录;默认false  ， 没注册过
	/**
	 * Set in onCreateView when username matches ^1[0-9]{10}$; then username itself is sent as the
	 * account and the phone input is neither shown nor validated.
	 */
	boolean hasPhoneNumber = false; // 这个账号是否有手机号 ；默认没有，需要添加手机号
	/**
	 * Empty in every new fragment, so the first picture-code refresh fetches a token; once filled,
	 * later refreshes go straight to requestPictureCode.
	 */
	String accessToken = "";
	/**
	 * Filled from the "username" and "pwd" arguments in onCreateView, defaulting to an empty
	 * string when a key is absent.
	 */
	String username;
	String password;
	/**
	 * Built in onCreateView: the gray one marks the request button during the countdown, the
	 * theme-colored one marks it as usable again.
	 */
	private GradientDrawable grayBackground;
	private GradientDrawable themeBackground;
	/**
	 * The keys "username", "pwd" and "checkLogin" put here are the ones onCreateView reads back,
	 * so they have to stay in step.
	 */
	public static PhoneRegisterFragment_New newInstance(String username,String pwd,boolean checkLogin){
		PhoneRegisterFragment_New fragment = new PhoneRegisterFragment_New();
		Bundle args = new Bundle();
		args.putString("username", username);
		args.putString("pwd", pwd);
		args.putBoolean("checkLogin", checkLogin);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Display picture code on the imageView
	 */
	public Bitmap showPictureCode(ImageView iv, String bitMapStr) {
		Bitmap bp = null;
		try {
			byte[] byteArray = Base64.decode(bitMapStr, Base64.DEFAULT);
			bp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			iv.setImageBitmap(bp);
			loadingBar.setVisibility(View.GONE);
			codeImageView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bp;
	}
	/**
	 * Handles the register reply: a non-zero ret shows a failure toast, with 9203 reported as the
	 * username being taken and other codes followed by the server's ret_msg. On ret 0 a success
	 * dialog appears, and three seconds later the host logs in with the same username and password
	 * and closes. A malformed reply is only printed.
	 */
	public void onRegisterResponse(final String username, final String pwd, final String res) {
	    Log.i(tag, res);
        try {
            JSONObject response1 = new JSONObject(res);

            Log.d(tag, "registerSuccess:" + res);
            int resultCode = response1.getInt("ret");
            if (0 != resultCode) {
                if (9203 == resultCode) {
                    ToastUtil.showCenterToast(
                            getActivity(),
                            getResources().getString(R.string.register_failed) + "，用户名已被占用");
                } else {
                    ToastUtil.showCenterToast(
                            getActivity(),
                            getResources().getString(R.string.register_failed) + response1.getString("ret_msg"));
                }
            } else {

                // auto login
                final android.support.v4.app.DialogFragment dialog = new RegisterSuccessDialogFragment();

                dialog.show(getActivity()
                                .getSupportFragmentManager(),
                        "register_success_dialog");

                // The runnable runs on the thread that created this Handler; the fragment can be
                // detached during the 3000 ms wait, which is why getActivity() is checked before
                // any use.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        // State may already be saved after the delay, so the dialog is dismissed
                        // with state loss allowed instead of throwing.
                        dialog.dismissAllowingStateLoss();
                        if (LoginActivity.instance != null) {
                            LoginActivity.instance.login2(username,pwd);
                        }
                        // The host activity is closed even when LoginActivity.instance is null and
                        // no login was started.
                        getActivity().finish();
                    }
                }, 3000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	/**
	 * Drives the countdown one second at a time. Trace: the first MSG_COUNTDOWN shows "120秒后重试"
	 * and drops the counter to 119; each tick reposts itself after 1000 ms, so the button reads
	 * 120 down to 1. When showing 1 the counter reaches 0 and MSG_COUNTDOWN_END is posted one
	 * second later, about 120 seconds after the start.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COUNTDOWN:
				// Removing the listener makes taps do nothing during the countdown;
				// MSG_COUNTDOWN_END puts this fragment back as the listener.
				requestCodeButton.setOnClickListener(null);
				requestCodeButton.setText(countdownSeconds + "秒后重试");
				requestCodeButton.setBackground(grayBackground);
				requestCodeButton.setTextColor(Color.parseColor("#686868"));
				// Clearing pending ticks before reposting keeps a single chain alive, so an extra
				// MSG_COUNTDOWN sent mid-countdown does not make the seconds run twice as fast.
				handler.removeMessages(MSG_COUNTDOWN);
				countdownSeconds--;
				if (countdownSeconds == 0){
					handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_END, 1000);
				} else {
					handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
				}
				break;
			// Also sent straight after a successful SMS validation, which ends the countdown early
			// and unlocks the button.
			case MSG_COUNTDOWN_END:
				countdownSeconds = 120;
				handler.removeMessages(MSG_COUNTDOWN);
				handler.removeMessages(MSG_COUNTDOWN_END);
				// The counter and queue are reset first, but resources cannot be read once the
				// fragment is detached, so the button update is skipped then.
				if (!isAdded())
					break;
				requestCodeButton.setText(getResources().getString(R.string.get_sms_code));
				requestCodeButton.setBackground(themeBackground);
				requestCodeButton.setTextColor(Color.parseColor("#FFFFFF"));
				requestCodeButton.setOnClickListener(PhoneRegisterFragment_New.this);
				break;
			default:
				break;
			}
		}
	};

    /**
     * 获取手机发送短信的验证码
     */
    public void requestVerifyCode() {
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtil.showCenterToast(getActivity(),
                    getResources().getString(
                            R.string.network_disconnection));
            return;
        }
        if (AppConfig.loginPending) {
			System.err.println("-------hasPhoneNumber:"+hasPhoneNumber);
			ApiManager.getInstance();
			// Left empty outside login mode, so the isEmpty test below keeps username out of the
			// parameters.
			String name = checkLogin ? username : "";
			// When the username is itself a phone number it is the account; otherwise the typed
			// number is.
			String account = hasPhoneNumber ? username : phoneInput.getText().toString();
			int verifyType = checkLogin ? 5 : 3;
			String pinCode = pictureCodeView.getText().toString();
			String picId = pictureId;
			JSONApiHelper.StringResponseListener listener = new JSONApiHelper.StringResponseListener(){

				// A null reply does nothing. A non-zero ret shows a toast, with 9220, 9102 and
				// 9104 given their own messages; ret 0 starts the countdown.
				public void onResponse(String res) {
					System.err.println("-----get_verify_code:"+res);
					try {
						if (res != null) {
							JSONObject jsonResult = new JSONObject(res);
							int resultCode = jsonResult.getInt("ret");
							if (0 != resultCode) {
								if(9220 == resultCode)
								{
									ToastUtil.showCenterToast(getActivity(), "图片验证码不正确");
									phoneInput.requestFocus();
								}
								else if (9102 == resultCode) {
									ToastUtil.showCenterToast(getActivity(), "未绑定手机号");
								}else if (9104 == resultCode) {
									ToastUtil.showCenterToast(getActivity(), "输入手机号错误");
								} else {
									ToastUtil.showCenterToast(getActivity(),
											getResources().getString(
											R.string.faild_get_sms_code));
									phoneInput.requestFocus();
								}
								Log.d(tag,phoneInput.getText() + " get verify_code error!!");
							}else{
								// Sent without delay, so the button switches to "120秒后重试" at once.
								handler.sendEmptyMessage(MSG_COUNTDOWN);
								Log.d(tag, phoneInput.getText() + " get verify_code success!!");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			String url = AppConfig.accessUrl + "account/user/v2/get_verify_code";
			RequestParams params = new RequestParams();
			if (!TextUtils.isEmpty(name)) {
				params.put("username", name);
			}
			params.put("account", account);
			params.put("accounttype", "1");
			params.put("verifytype", String.valueOf(verifyType));
			params.put("pincode", pinCode);
			params.put("picid", picId);
			JSONApiHelper.callJSONAPI(BaseApplication.appContext, JSONApiHelper.CallbackType.ForceUpdate, url, params, listener);
		}else{
			// Older endpoint: account is chosen as in the v2 branch, but the request carries no
			// picture code or picture id.
			String account = hasPhoneNumber ? username : phoneInput.getText().toString();
			JSONApiHelper.StringResponseListener listener = new JSONApiHelper.StringResponseListener() {
				@Override
				public void onResponse(String res) {
					Log.d(tag, "-----get_verify_code:" + res);
					try {
						if (res != null) {
							JSONObject jsonResult = new JSONObject(res);
							int resultCode = jsonResult.getInt("ret");
							if (0 != resultCode) {
								if(9220 == resultCode)
								{
									ToastUtil.showCenterToast(getActivity(), "图片验证码不正确");
									phoneInput.requestFocus();
								}
								else if (9102 == resultCode) {
									ToastUtil.showCenterToast(getActivity(), "未绑定手机号");
								}else if (9104 == resultCode) {
									ToastUtil.showCenterToast(getActivity(), "输入手机号错误");
								} else {
									ToastUtil.showCenterToast(getActivity(),
									getResources().getString(
											R.string.faild_get_sms_code));
									phoneInput.requestFocus();
								}
								Log.d(tag,phoneInput.getText() + " get verify_code error!!");
							}else{
								handler.sendEmptyMessage(MSG_COUNTDOWN);
								Log.d(tag, phoneInput.getText() + " get verify_code success!!");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			String url = AppConfig.accessUrl + "account/user/get_verify_code";
			RequestParams params = new RequestParams();
			params.put("account", account);
			params.put("username", username);
			params.put("accounttype", "1");
			params.put("verifytype", "3");
			JSONApiHelper.callJSONAPI(getContext(), JSONApiHelper.CallbackType.ForceUpdate, url, params, listener);
		}
	}

	/**
	 * 请求图片验证码
	 */
	public void requestPictureCode() {
		ApiManager.getInstance();
		JSONApiHelper.StringResponseListener listener = new JSONApiHelper.StringResponseListener() {
            public void onResponse(String res) {
                System.err.println("---------picture:" + res);
                if (res != null) {
                    try {
                        JSONObject jsonResult = new JSONObject(res);
                        int resultCode = jsonResult.getInt("ret");
                        if (0 != resultCode) {
                            ToastUtil.showCenterToast(getActivity(), "获取图片验证码失败");
                        } else {
                            String base64Data = jsonResult.getString("image");
                            String base64FinalData = base64Data.subSequence(base64Data.indexOf(",") + 1, base64Data.length()).toString();
                            showPictureCode(codeImageView, base64FinalData);
                            // Stored only after the image is shown, so the id always belongs to
                            // the picture on screen when the SMS code is requested.
                            pictureId = jsonResult.getString("picid");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
		String token = AppConfig.accessToken;
		String url = AppConfig.accessUrl + "account/user/get_picture_code";
		RequestParams params = new RequestParams();
		params.put("accesstoken", token);
		params.put("size", "100*40");
		JSONApiHelper.callJSONAPI(BaseApplication.appContext, JSONApiHelper.CallbackType.NoCache, url, params, listener);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; the SMS clear button has its own listener set in onCreateView and
		// does not come through here.
		switch (v.getId()) {
		// Phone checks apply only when the number is typed. Blank-after-removing-spaces is
		// rejected first, then Pattern.matches needs the whole string to be 1 plus ten digits, so
		// "138 0000 0000" passes the first test and fails the second.
		case R.id.login_or_next:
			final String code1 = smsCodeInput.getText().toString();
			final String phone1 = phoneInput.getText().toString();
			final List list = Arrays.asList(phonePrefixes);
			if(!hasPhoneNumber && (phone1.replaceAll(" ", "").equals("") || phone1 == null))
            {
				ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.requere_phone_number));
                return;
            }
            if(!hasPhoneNumber && !Pattern.matches("1[0-9]{10}", phone1)){
                ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.invalid_phone_number));
                return;
            }

            // A non-blank SMS code is required; a blank one falls to the require_sms_code toast
            // below.
            if(!code1.replaceAll(" ","").equals("") && code1 != null)
            {
                // The agreement icon's tag is "1" or "0", toggled by the icon_agree_protocal case;
                // "0" blocks registration but not login mode.
                if(!checkLogin && agreeIcon.getTag().equals("0"))
                {
                    ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.protocal_agreement2));
                    return;
                }
                if (!CommonUtils.isNetworkAvailable())
                {
                    ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.network_disconnection));
                    return;
                }
                // Built by string concatenation: the code and username are URI-encoded, the
                // account is not. verifytype is 5 in login mode and 3 otherwise, matching what the
                // v2 verify-code request used.
                String url = AppConfig.accessUrl + "account/user/validate_verify_code?verifycode="+Uri.encode(code1)+"&account="+(hasPhoneNumber?username:phoneInput.getText())+(checkLogin?("&verifytype=5&username="+Uri.encode(username)):("&verifytype=3&username="+Uri.encode(username)));

                JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String res) {
                        // Reads username and password from the fields when the reply arrives,
                        // shadowing the outer names for the nested callbacks.
                        final String username = PhoneRegisterFragment_New.this.username;
                        final String pwd = PhoneRegisterFragment_New.this.password;
                        try {
                            JSONObject response = new JSONObject(res);
                            int check_result = response.getInt("ret");
                            Log.d(tag,  "validate_verify_code, content::" + res);
                            if(check_result != 0)
                            {
                                if (9102 == check_result) {
                                    ToastUtil.showCenterToast(getActivity(),"未绑定手机号，请联系人工客服");
                                }else{
                                    ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.error_sms_code));
                                }
                            }else {
                                Log.d(tag, " get verify_code success!");
                                // A valid code ends the countdown so the request button is usable
                                // again right away.
                                handler.sendEmptyMessage(MSG_COUNTDOWN_END);

                                // Login mode goes on only if the reply has a "code". Login type is
                                // 3 when the username is an 11-digit number starting with 1,
                                // otherwise 2; the callback reacts only to a null result, with a
                                // timeout toast.
                                if(checkLogin){
									if(response.has("code")){
										String code = response.getString("code");
										ApiManager.getInstance().login(getActivity(), "yuj", Pattern.matches("^1[0-9]{10}$", username)? 3 : 2, username, pwd,code, Logininfo.class,new ServiceHelper.ResponseCallback() {
											@Override
											public void onResponse(boolean isSuccess, Object obj) {
												Logininfo logininfo = (Logininfo) obj;
												if(logininfo == null){
                                                    ToastUtil.showCenterToast(getActivity(),"登录超时，请检查网络");
												}
											}
										});
									}
                                }else{

									// May be null; org.json drops a key put with a null value, so
									// the register body then has no "code" field.
									String code = response.has("code") ? response.getString("code"): null;

									if (!CommonUtils.isNetworkAvailable())
									{
										ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.network_disconnection));
										return;
									}
									if(AppConfig.loginPending){
										ApiManager.getInstance();
										FragmentActivity activity = getActivity();
										String account = hasPhoneNumber ? username : phoneInput.getText().toString();
										// 2 when the username itself is the phone number, 1 when
										// the account is the typed number.
										int accountType = hasPhoneNumber ? 2 : 1;
										HttpCallback callback = new HttpCallback() {
											@Override
											public void onSuccess(String res) {
												onRegisterResponse(username, pwd, res);
											}
										};
										String registerUrl = AppConfig.accessUrl + "account/user/v2/register";
										HttpRequest httpRequest = new HttpRequest();
										JSONObject params = new JSONObject();
										StringEntity entity = null;
										try {
											// device number: the device id followed by one character of its md5
											String deviceId = "" + DeviceInfo.getDeviceId(activity);
											// Worked case: a device id whose md5 begins
											// "a1b2c3d4e5" gets "4", the character at index 7,
											// appended to form deviceNo.
											String deviceNo = deviceId + CommonUtil.md5(deviceId).substring(7, 8);
											String pwdMd5 = CommonUtil.md5(pwd);
											// Milliseconds since the epoch; the same value goes
											// into both the signature string and the timestamp
											// field.
											long timestamp = Calendar.getInstance().getTimeInMillis();
											params.put("username", username);
											// The signature is md5 of username, md5 password,
											// deviceNo, "yuj" and the timestamp joined with "|".
											params.put("signature", CommonUtil.md5(username + "|" + pwdMd5 + "|" + deviceNo + "|" + "yuj" + "|" + timestamp));
											params.put("pwd", pwdMd5);
											params.put("deviceno", deviceNo);
											params.put("devicetype", "yuj");
											params.put("timestamp", String.valueOf(timestamp));
											params.put("code", code);
											params.put("accounttype", String.valueOf(accountType));
											params.put("account", account);
											params.put("type", 1);
											// Either exception is only printed, leaving entity as
											// it was when the failure happened.
											entity = new StringEntity(params.toString(), "UTF-8");
										} catch (JSONException e) {
											e.printStackTrace();
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										httpRequest.post(activity, registerUrl, entity, "text/html", callback);
									}else{
										// Legacy register request: query parameters with an md5
										// password, fixed iconid and birthday, and accountType "2"
										// when the username looks like a phone number, else "1".
										String accountType = Pattern.matches("^1[0-9]{10}", username) ? "2" : "1";
										String url = AppConfig.accessUrl + "account/user/register?username=" + Uri.encode(username) + "&iconid=1"
												+ "&birthday=1970-1-1" + "&pwd=" + CommonUtil.md5(pwd) + "&type=1&accountType=" + accountType;
										JSONApiHelper.callJSONAPI(getActivity(),
												JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
													@Override
													public void onResponse(String res) {
														onRegisterResponse(username, pwd, res);
													}
												});
									}

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });

            }
            else
            {
                ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.require_sms_code));
            }

			break;
		// Clearing the text also hides the clear button through the phone field's TextWatcher.
		case R.id.register_clear:
			phoneInput.setText("");
			break;
			
		// Switches the tag between "1" and "0" along with the icon glyph and color; the next
		// button reads only the tag.
		case R.id.icon_agree_protocal://勾选同意用户协议按钮
			if(agreeIcon.getTag().equals("1"))
			{
				agreeIcon.setTag("0");
				agreeIcon.setText(getResources().getString(R.string.icon_unselected));
				agreeIcon.setTextColor(getResources().getColor(R.color.gray));
			}
			else
			{
				agreeIcon.setTag("1");
				agreeIcon.setText(getResources().getString(R.string.icon_selected));
				agreeIcon.setTextColor(getResources().getColor(R.color.homed_theme0));
			}
			break;
			
		case R.id.agree_protocol://用户协议
			// Shows the user agreement through ChangeInfoActivity with type 6.
			Intent protocal = new Intent(getActivity(), ChangeInfoActivity.class);
			protocal.putExtra("type", 6);
            startActivity(protocal);
			break;
			
		case R.id.clear_picture_code://取消图片验证码
			pictureCodeView.setText("");
			break;
			
		// The image and the spinner both reload the picture code; the typed picture code is
		// cleared because it belonged to the old image.
		case R.id.code_img:
		case R.id.loading: // 重新加载图片验证码
			pictureCodeView.setText("");
			loadingBar.setVisibility(View.VISIBLE);
			codeImageView.setVisibility(View.GONE);
			// Returning here leaves the spinner showing, and tapping the spinner starts the reload
			// again.
			if (!CommonUtils.isNetworkAvailable()) {
				ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.network_disconnection));
		        return;
			}
			//获取当前手机号的设备的token
			if(TextUtils.isEmpty(accessToken)){
				ApiManager.getInstance();
				String appName = getResources().getString(R.string.app_name);
				FragmentActivity activity = getActivity();
				HttpCallback callback = new HttpCallback() {
					@Override
					public void onSuccess(String res) {
						// Skips all handling, including toasts, if the fragment has been detached
						// by the time the reply arrives.
						if(getActivity()!=null)
						{
							if (res != null) {
								try {
									JSONObject jsonResult = new JSONObject(res);
									int resultCode = jsonResult.getInt("ret");
									if (0 != resultCode) {
										ToastUtil.showCenterToast(getActivity(), "获取三方token失败");
									} else {
                                        accessToken = jsonResult.getString("access_token");
										AppConfig.accessToken = accessToken;
										getActivity().getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE)
												.edit().putString("access_token", accessToken).commit();
										requestPictureCode();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
		                        ToastUtil.showCenterToast(getActivity(), "获取三方token失败");
							}
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
                        Log.d(tag, "getthirdtoken failure:" + t + "  " + strMsg);
                        ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.network_disconnection));
					}
				};
				String tokenUrl = AppConfig.accessUrl + "account/get_third_token";
				JSONObject params = new JSONObject();
				HttpRequest httpRequest = new HttpRequest();
				StringEntity entity = null;
				try {
					// The token request body carries usagescen "1" and the app name from
					// resources.
					params.put("usagescen", "1");
					params.put("appname", appName);
					entity = new StringEntity(params.toString(), "UTF-8");
					ProtocolLogger.debug("APIManager", "para: " + params.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				httpRequest.post(activity, tokenUrl, entity, "text/html", callback);
			}else{
				requestPictureCode();
			}
			break;
		// Same phone checks as the next button, here through RegexUtils with ^[1]\d{10}$. With a
		// username-phone the code is requested at once; a typed number is first checked for
		// uniqueness.
		case R.id.request_verify_code:
				String code = phoneInput.getText().toString();
				final List list2 = Arrays.asList(phonePrefixes);
				if(!hasPhoneNumber && (code.replaceAll(" ", "").equals("") || code == null))
                {
                    ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.requere_phone_number));
                    return;
                }

                if(!hasPhoneNumber && !RegexUtils.matches("^[1]\\d{10}$", code)){
                    ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.invalid_phone_number));
                    return;
                }
                if(hasPhoneNumber){ // 有手机号
                    requestVerifyCode();
                }else{
                    // 判断用户输入手机号是否已注册
                    if (!CommonUtils.isNetworkAvailable()) {
                        ToastUtil.showCenterToast(getContext(), getResources().getString(R.string.network_disconnection));
                    } else {
                        // 为了判断用户输入的手机号或者邮箱是存在
                        String account = phoneInput.getText().toString();
                        // Type "2" for a string of 1 followed by ten digits, otherwise "1"; this
                        // is the same rule the legacy register call uses.
                        String accountType = Pattern.matches("^1[0-9]{10}", account) ? "2" : "1";
                        Log.i(tag,"accountType:"+accountType);
						ApiManager.getInstance().isNameUnique(account, accountType, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String res) {
                                Log.i(tag,"isNameUniqueness:"+res);
                                if (res != null) {
                                    JSONObject resultJson = null;
                                    int ret = 0;
                                    try {
                                        resultJson = new JSONObject(res);
                                        ret = resultJson.getInt("ret");
                                        // ret 0 means the number is free and the SMS code is
                                        // requested; 9203 is reported as the number already being
                                        // in use, any other value as an unknown error.
                                        if( ret == 0 ){
                                            requestVerifyCode();
                                        }else if(resultJson.getInt("ret") == 9203)
                                        {
                                            ToastUtil.showToastWithDuration(getContext(), "手机号已经被使用" ,Toast.LENGTH_SHORT);
                                        }else{
                                            ToastUtil.showToastWithDuration(getContext(), "未知错误" ,Toast.LENGTH_SHORT);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    ToastUtil.showCenterToast(getContext() , "无法连接到服务器");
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
		// Only checkLogin is read here; username and password are read further down, after the
		// views are wired.
		if(getArguments()!=null){
			checkLogin = getArguments().getBoolean("checkLogin",false);
		}
		View rootView = (View) inflater.inflate(R.layout.activity_register_by_phone2_new,container, false);
		phonePicLabel = (TextView) rootView.findViewById(R.id.register_by_phone_phonePic);
		TextView pidCodeIcon1 = (TextView) rootView.findViewById(R.id.icon_picturecode);
		IconFont.applyToView(pidCodeIcon1);
		IconFont.applyToView(phonePicLabel);
		clearPhoneButton = (TextView) rootView.findViewById(R.id.register_clear);
		IconFont.applyToView(clearPhoneButton);
		// The clear buttons start hidden; the TextWatchers below show each one only while its
		// field has text.
		clearPhoneButton.setVisibility(View.GONE);
		clearPhoneButton.setOnClickListener(this);
		agreeIcon = (TextView) rootView.findViewById(R.id.icon_agree_protocal);
		IconFont.applyToView(agreeIcon);
		agreeIcon.setOnClickListener(this);
		clearCodeButton = (TextView)rootView.findViewById(R.id.clear_code);
		IconFont.applyToView(clearCodeButton);
		clearCodeButton.setVisibility(View.GONE);
		clearCodeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(smsCodeInput.getText())){
					smsCodeInput.setText("");
					clearCodeButton.setVisibility(View.GONE);
				}
			}
		});
		agreeProtocolView = (TextView) rootView.findViewById(R.id.agree_protocol);
		agreeProtocolView.setOnClickListener(this);
		phoneInput = (EditText) rootView.findViewById(R.id.register_phone);
		phoneInput.addTextChangedListener(new TextWatcher() {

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
				if(TextUtils.isEmpty(s.toString())){
					clearPhoneButton.setVisibility(View.GONE);
				}else{
					clearPhoneButton.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		smsCodeInput = (EditText) rootView.findViewById(R.id.sms_verification_code);
		smsCodeInput.addTextChangedListener(new TextWatcher() {
			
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
					if(!TextUtils.isEmpty(s.toString())){
						clearCodeButton.setVisibility(View.VISIBLE);
					}else{
						clearCodeButton.setVisibility(View.GONE);
					}
			}
		});
		
		nextButton = (TextView) rootView.findViewById(R.id.login_or_next);
		nextButton.setOnClickListener(this);
		
		pictureCodeView = (TextView) rootView.findViewById(R.id.picture_code);
		codeImageView = (ImageView) rootView.findViewById(R.id.code_img);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
		
		clearPictureCodeButton = (TextView) rootView.findViewById(R.id.clear_picture_code);
		clearPictureCodeButton.setOnClickListener(this);
		IconFont.applyToView(clearPictureCodeButton);
		pictureCodeView.addTextChangedListener(new TextWatcher() {
			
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
				if(TextUtils.isEmpty(s.toString())){
					clearPictureCodeButton.setVisibility(View.GONE);
				}else{
					clearPictureCodeButton.setVisibility(View.VISIBLE);
				}			
			}
		});
		requestCodeButton = (TextView) rootView.findViewById(R.id.request_verify_code);
		if(requestCodeButton!=null) Log.d("TAG","true");
		requestCodeButton.setOnClickListener(this);
		codeImageView.setOnClickListener(this);
		loadingBar.setOnClickListener(this);
		username = getArguments().getString("username","");
		password = getArguments().getString("pwd","");
		Log.d(tag, "-------username:"+username);
		// Login mode hides R.id.layout and pulls the next button up to a 10 dp top margin.
		if(checkLogin){
			rootView.findViewById(R.id.layout).setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
			layoutParams.topMargin = (int)AppConfig.dpToPx(10f);
			nextButton.setLayoutParams(layoutParams);
		}
		// Example: username "13800000000" sets hasPhoneNumber and hides the phone row; username
		// "user01" keeps the row visible so a number must be typed.
		if(Pattern.matches("^1[0-9]{10}$", username)){
			hasPhoneNumber = true;
			rootView.findViewById(R.id.layout_phone).setVisibility(View.GONE);
		}else{
			rootView.findViewById(R.id.layout_phone).setVisibility(View.VISIBLE);
		}
		// Both drawables come from bg_item_rank and differ only in fill color: gray for the
		// countdown, theme color for the usable state.
		grayBackground = (GradientDrawable)getResources().getDrawable(R.drawable.bg_item_rank);
		grayBackground.setColor(Color.parseColor("#E1E1E1"));
		themeBackground = (GradientDrawable)getResources().getDrawable(R.drawable.bg_item_rank);
		themeBackground.setColor(getResources().getColor(R.color.homed_theme0));
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending countdown ticks so the loop stops updating the button of a destroyed view.
		handler.removeMessages(MSG_COUNTDOWN);
	}



}

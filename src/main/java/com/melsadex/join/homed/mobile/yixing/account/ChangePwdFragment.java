/*
 * Lets the user change the login password. The code first checks three input fields, then sends
 * MD5 hashes of the old and new passwords as query parameters to the "adjust_pwd" endpoint. On
 * success it resets the stored login state and opens LoginActivity. The private constructor,
 * reached through newInstance, sets the context and preferences, and onCreateView sets them again
 * from the hosting activity, so the later values are the ones used. The reply's "ret" code chooses
 * among success, a wrong old password, and a generic failure that closes the page.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.CommonUtil;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdFragment extends BaseFragment{
	public static String TAG = ChangePwdFragment.class.getSimpleName();

	private View rootView;
	private TextView backView;
	private TextView titleView;
	/**
	 * Replaced in onCreateView by the hosting activity.
	 */
	private Context context;
	private Button submitButton;

	EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;

	/**
	 * The framework uses this public no-argument constructor when it recreates the fragment. The
	 * fields the private constructor would set are filled in onCreateView for that case.
	 */
	public ChangePwdFragment() {
	}

	private ChangePwdFragment(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
	}

	public static ChangePwdFragment newInstance(Context context) {
		ChangePwdFragment fragment = new ChangePwdFragment(context);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		// Uses the same preferences file, keyed by AppConfig.appKey, whose "login" and "identity"
		// entries are reset on success.
		preferences = context.getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		View rootView = inflater.inflate(R.layout.fragment_changepwd, container, false);
		this.rootView = (View) rootView.findViewById(R.id.changepwdView);

		backView = (TextView) rootView.findViewById(R.id.title_back);
		IconFont.applyToView(backView);
		titleView = (TextView) rootView.findViewById(R.id.title_text);
		titleView.setText("密码修改");

		oldPasswordInput = (EditText) rootView.findViewById(R.id.old_password);
		newPasswordInput = (EditText) rootView.findViewById(R.id.new_password1);
		confirmPasswordInput = (EditText) rootView.findViewById(R.id.new_password2);

		submitButton = (Button) rootView.findViewById(R.id.change);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		//提交新的用户密码
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final String oldPassword = oldPasswordInput.getText().toString();
				String newPassword = newPasswordInput.getText().toString();
				String confirmPassword = confirmPasswordInput.getText().toString();
				//判断密码是否为空
				String localInfo = getActivity().getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE).getString("password", null);
				// The checks run in order and show only the first failure. For example, with all
				// fields filled but the two new entries different, the mismatch message appears
				// and focus moves to the confirm field.
				if (TextUtils.isEmpty(oldPassword)) {
					showAlertMessage("请输入原始密码！");
				} else if (TextUtils.isEmpty(newPassword)) {
					showAlertMessage("请输入新密码！");
				} else if (TextUtils.isEmpty(confirmPassword)) {
					showAlertMessage("请再次输入新密码！");
				} else if (!newPassword.equals(confirmPassword)) {
					showAlertMessage("两次密码不一致，请重新输入！");
					confirmPasswordInput.requestFocus();
				} else {
					{
						//提交原始密码与新密码的MD5值，并发送提交请求
						final String url =AppConfig.accessUrl+ "account/user/adjust_pwd?accesstoken="+AppConfig.accessToken+"&"
								+"oldpwd="+CommonUtil.md5(oldPassword)+"&"+"newpwd="+CommonUtil.md5(newPassword);
						// NoCache makes every submit reach the server instead of replaying a
						// stored reply.
						JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
							@Override
							public void onResponse(String response) {
								// A null reply is dropped with no message, and the page stays as
								// it is.
								if (null != response) {
									// A reply that fails to parse keeps -1 and falls into the last
									// branch. Because "ret" is read before "ret_msg", a missing
									// message still keeps the parsed code.
									int retValue = -1;
									String retMsg = null;
									try {
										System.out.println("changePwd: "+response);
										JSONObject jsonObject = new JSONObject(response);
										retValue = jsonObject.getInt("ret");
										retMsg = jsonObject.getString("ret_msg");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (retValue == 0) {
										showAlertMessage("修改成功，请重新登录！");

										// These values are committed synchronously before the
										// login screen is opened.
										preferencesEditor.putInt("login", -1);
										preferencesEditor.putInt("identity", -1);
										preferencesEditor.commit();
										//登出后记住密码按钮不选中
										SharedPreferences.Editor apploginPref = getActivity()
												.getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE).edit();
										apploginPref.putBoolean("autologin", false);
										apploginPref.commit();

										Intent intent = new Intent(getActivity(), LoginActivity.class);
										startActivity(intent);
										// Finishing this activity keeps back navigation from the
										// login screen from returning to the change page.
										getActivity().finish();

									} else if (retValue == 9041) {
										showAlertMessage("原始密码输入错误");

									} else {
										showAlertMessage("修改失败！" + retMsg);
										// Any other code shows the server message and closes the
										// page.
										getActivity().onBackPressed();
									}
								}
							}
						});
					} 
				}
			}
		});

		// Tapping the background area hides the soft keyboard.
		this.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.hideKeyboard(getActivity());
			}
		});

		return rootView;
		
	}

}

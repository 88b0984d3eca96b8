/*
 * Shows a form for creating a new user in the current home, reusing the change-nickname layout
 * with its own title and buttons. Tapping the create button validates the name locally, then asks
 * the server whether the name is unique, and only when that call returns ret 0 sends a second
 * request that adds the user. Both requests go through JSONApiHelper without cache, and the add
 * request is built inside the first response listener, so the two always run in that order. On
 * success the user sees a toast and the fragment closes with a back press.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.CommonUtil;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class AddMemberFragment extends BaseFragment {
	/**
	 * Used as a log tag prefix, with "checkUsername" or "addCount" appended for each request.
	 */
	public static String logTag = AddMemberFragment.class.getSimpleName();

	private View rootView;
	private TextView cancelView;
	private TextView titleView;
	private TextView confirmView;

	EditText nickInput;
	TextView clearView;

	// fragment 开始运行时处理
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_changenick, container,
				false);

		rootView = (View) view.findViewById(R.id.changenickView);

		cancelView = (TextView) view.findViewById(R.id.title_back);
		titleView = (TextView) view.findViewById(R.id.title_text);
		confirmView = (TextView) view.findViewById(R.id.title_right);

		nickInput = (EditText) view.findViewById(R.id.input_nick);
		clearView = (TextView) view.findViewById(R.id.input_delete);

		// The clear button shows an icon-font glyph, so the font has to be applied to its view.
		IconFont.applyToView(clearView);

		confirmView.setVisibility(View.VISIBLE);

		cancelView.setText("取消");
		titleView.setText("添加成员");
		confirmView.setText("创建");

		cancelView.setTextSize(15);
		confirmView.setTextSize(15);

		// Tapping the background hides the soft keyboard; see the changenickView case in
		// clickListener.
		rootView.setOnClickListener(clickListener);
		cancelView.setOnClickListener(clickListener);

		confirmView.setOnClickListener(clickListener);
		clearView.setOnClickListener(clickListener);

		nickInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// The clear button is shown only while the input holds text and is hidden again once
			// it is emptied.
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					clearView.setVisibility(View.GONE);
				} else {
					clearView.setVisibility(View.VISIBLE);
				}
			}
		});

		return view;
	}

	// 事件响应
	View.OnClickListener clickListener = new View.OnClickListener() {
		// Dispatches by view id; the listener is a field initializer, so it already exists when
		// onCreateView assigns it to the views.
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.changenickView:
				CommonUtil.hideKeyboard(getActivity());
				break;
			case R.id.title_back:
				getActivity().onBackPressed();
				break;
			case R.id.title_right:
				final String username = nickInput.getText().toString();

				// An empty name gets a toast, while the other rule failures below open a
				// MessageDialog through showAlertMessage.
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(getActivity(), "用户名不能为空！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				boolean isEnabled = true;
				// 验证第一个字符是否是字母
				if (!java.util.regex.Pattern.matches("^[a-zA-Z][a-zA-Z0-9_]*$",
						username)) {
					isEnabled = false;
					showAlertMessage("用户名必须以字母开头且只能包含字母数字下划线");
				} else {
					// 验证用户名长度
					if (username.length() < 4) {
						isEnabled = false;
						showAlertMessage("用户名不能少于4个字符");
					} else if (username.length() > 14) {
						isEnabled = false;
						showAlertMessage("用户名不能超过14个字符");
					}
				}
				if (isEnabled) {
					// 判断用户名是否重复
					String url = AppConfig.accessUrl
							+ "account/user/name_is_uniqueness";
					RequestParams params = new RequestParams();
					params.put("accesstoken", AppConfig.accessToken);
					params.put("username", username);
					JSONApiHelper
							.callJSONAPI(
									MobileApplication.appContext,
									JSONApiHelper.CallbackType.NoCache,
									url,
									params,
									new JSONApiHelper.StringResponseListener() {
										public void onResponse(
												final String response) {
											Log.i(logTag + "checkUsername",
													response);
											// A null response ends the flow with no message to the
											// user.
											if (response == null)
												return;

											try {
												JSONObject jsonObject = new JSONObject(
														response);
												// 失败
												int ret = jsonObject.getInt("ret");
												// Any non-zero ret is reported as the name already
												// being in use, and focus returns to the input.
												if (ret != 0) {
													Toast.makeText(
															getActivity(),
															"添加失败，该用户名已被使用！",
															500).show();
													nickInput.requestFocus();
													return;
												}

												// 添加用户
												String url = AppConfig.accessUrl
														+ "account/user/add";
												// The nickname defaults to the user name and the
												// other profile fields get fixed defaults; pwd is a
												// fixed default password hashed with CommonUtil.md5,
												// and the success toast tells the user that default.
												RequestParams params = new RequestParams();
												params.put("username", username);
												params.put("homeid",
														AppConfig.homeId + "");
												params.put("nickname", username);
												params.put("iconid", "1");
												params.put("birthday",
														"1970-1-1");
												params.put("pwd", CommonUtil
														.md5("111111"));
												params.put("accesstoken",
														AppConfig.accessToken);
												JSONApiHelper
														.callJSONAPI(
																MobileApplication.appContext,
																JSONApiHelper.CallbackType.NoCache,
																url,
																params,
																new JSONApiHelper.StringResponseListener() {
																	public void onResponse(
																			String response) {
																		if (response == null)
																			return;

																		Log.i(logTag
																				+ "addCount",
																				response);

																		try {
																			JSONObject jsonObject = new JSONObject(
																					response);
																			int ret = jsonObject
																					.getInt("ret");
																			// 成功
																			if (ret == 0) {
																				// The response can arrive after the fragment is
																				// detached, when getActivity() returns null, so the
																				// toast and back press are skipped in that case.
																				if (getActivity() == null)
																					return;
																				Long userId = jsonObject
																						.getLong("user_id");
																				Toast.makeText(
																						getActivity(),
																						"添加成功，密码是：111111",
																						Toast.LENGTH_LONG)
																						.show();
																				getActivity()
																						.onBackPressed();
																			}
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																	}
																});

											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
				}
				break;
			case R.id.input_delete:
				// Clearing the text also hides the clear button through the TextWatcher.
				nickInput.setText("");
				break;
			default:
				break;
			}
		}
	};

}

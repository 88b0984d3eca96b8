/*
 * Runs a sign-up screen that registers an account by username and password. onCreateView inflates
 * the layout, binds the view fields and attaches one shared click listener and three text
 * watchers, which all read and update those fields afterwards. On submit the listener checks the
 * input locally in a fixed order and stops at the first failure. If every check passes, it asks
 * the server whether the name is free, and only when that reply succeeds does it send the register
 * request. A successful registration shows a dialog whose button takes the user back.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.CommonUtil;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.widget.DialogCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class NameRegisterFragment extends BaseFragment {

	/**
	 * Log tag built from the runtime class's simple name; the register response is logged under
	 * it.
	 */
	String tag = this.getClass().getSimpleName();
	EditText usernameInput, passwordInput;
	TextView clearButton, errorText, showPasswordButton, showRepeatPasswordButton;
	private TextView nameView, passwordIcon, repeatPasswordIcon, agreeCheck, nextButton;
	private EditText repeatPasswordInput;
	/**
	 * One listener serves every clickable view and chooses its action by view id, so a new
	 * clickable view needs both a case here and a setOnClickListener call in onCreateView.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_clear:
				usernameInput.setText("");
				break;
			case R.id.registerView:
				CommonUtil.hideKeyboard(getActivity());
				break;
			case R.id.register_show:
				// The toggle button's own text holds the state, so it stores no separate flag, and
				// its label and the input type always change together.
				if (showPasswordButton.getText().toString().equals(getString(R.string.icon_show))) {
					showPasswordButton.setText(R.string.icon_hide);
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					// setInputType can move the cursor, so it is put back at the end of the
					// existing text.
					passwordInput.setSelection(passwordInput.getText().toString().length());
				} else {
					showPasswordButton.setText(R.string.icon_show);
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordInput.setSelection(passwordInput.getText().toString().length());
				}
				break;
			case R.id.register_repeat_show:
				if (showRepeatPasswordButton.getText().toString().equals(getString(R.string.icon_show))) {
					showRepeatPasswordButton.setText(R.string.icon_hide);
					repeatPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					repeatPasswordInput.setSelection(repeatPasswordInput.getText().toString().length());
				} else {
					showRepeatPasswordButton.setText(R.string.icon_show);
					repeatPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					repeatPasswordInput.setSelection(repeatPasswordInput.getText().toString().length());
				}
				break;
			case R.id.register_agree:
				// The tag string holds the agreement state: "1" means not accepted and "2" means
				// accepted, shown in orange. Each click flips it, so clicking twice returns it to
				// "1".
				if (agreeCheck.getTag().equals("1")) {
					agreeCheck.setTextColor(getResources().getColor(R.color.orange));
					agreeCheck.setTag("2");
				} else {
					agreeCheck.setTextColor(getResources().getColor(R.color.white));
					agreeCheck.setTag("1");
				}
				break;
			case R.id.login_or_next:
				final String name = usernameInput.getText().toString();
				final String password = passwordInput.getText().toString();
				String repeat_password = repeatPasswordInput.getText().toString();
				// Checks run in this order and each failure returns at once, so the user sees one
				// message at a time. For example, an empty repeat field is reported before a bad
				// name.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password) || TextUtils.isEmpty(repeat_password)) {
					showAlertMessage(getResources().getString(R.string.name_password_empty));
					return;
				}
				if (!isValidName(name)) {
					showAlertMessage(getResources().getString(R.string.invalid_name_format));
					return;
				}
				// Only length is checked here. For example, "abc12" has 5 characters and is
				// rejected, while "abc123" passes.
				if (password.length() < 6) {
					showAlertMessage(getResources().getString(R.string.invalid_password_format));
					return;
				}
				if (!password.equals(repeat_password)) {
					showAlertMessage(getResources().getString(R.string.invalid_repeat_password));
					return;
				}
				// tag "1" means the agreement has not been accepted
				if (agreeCheck.getTag().equals("1")) {
					showAlertMessage(getResources().getString(R.string.protocal_agreement));
					return;
				}
				// The name is appended without URL encoding. That works because isValidName has
				// already limited it to ASCII letters, digits and underscore.
				String url = AppConfig.accessUrl + "account/user/name_is_uniqueness?accesstoken=" + AppConfig.accessToken + "&username=" + name;
				JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject root = new JSONObject(response);
							// A "ret" of 0 means the name is free. Any other value shows the
							// duplicate-name message, and a body that is not JSON or lacks "ret"
							// only prints a stack trace.
							int errorCode = root.getInt("ret");
							if (errorCode == 0) {
								// The register call is made inside the uniqueness callback, so it
								// runs only after the name has been confirmed free. It sends the
								// MD5 of the password together with a fixed icon id, birthday and
								// type.
								String registerUrl = AppConfig.accessUrl + "account/user/register?username=" + name + "&iconid=" + 1 + "&birthday=" + "1970-1-1"
										+ "&pwd=" + CommonUtil.md5(password) + "&type=1";
								JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, registerUrl, null,
										new JSONApiHelper.StringResponseListener() {
											@Override
											public void onResponse(String response) {
												try {
													Log.i(tag, response);
													JSONObject registerResult = new JSONObject(response);
													int errorCode = registerResult.getInt("ret");
													if (errorCode != 0) {
														// The server's "ret_msg" is appended to the local
														// failure text, and focus goes back to the username
														// field.
														showAlertMessage(getResources().getString(R.string.register_failed) + registerResult.getString("ret_msg"));
														usernameInput.requestFocus();
														return;
													} else {
														// The success dialog uses request code 100 and the
														// full response as its message.
														// executePendingTransactions runs the show
														// transaction at once, before the static
														// MessageDialog setters below are called.
														MessageDialog.createWithMessage(100, response).show(getFragmentManager(), "tipDialog");
														getFragmentManager().executePendingTransactions();
														MessageDialog.setButtonTexts(getResources().getString(R.string.register_success), "",
																getResources().getString(R.string.ok), "");
														// Only the middle of the three buttons is left
														// visible.
														MessageDialog.setButtonVisibility(View.GONE, View.VISIBLE, View.GONE);
														MessageDialog.setResultListener(new DialogCallback() {

															@Override
															public void onButtonClick(int requestCode) {
																// Only request code 103 leaves the screen; any other
																// code leaves the dialog's result unhandled.
																if (requestCode == 103) {
																	getActivity().onBackPressed();
																}
															}
														});
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
							} else {
								showAlertMessage(getResources().getString(R.string.invalid_repeat_username));
								usernameInput.requestFocus();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			default:
				break;
			}
		}
	};

	@Override
	public final void showAlertMessage(String note) {
		// Every validation and server error goes through here with request code 105, under the
		// same "tipDialog" tag as the success dialog.
		MessageDialog.createWithMessage(105, note).show(getFragmentManager(), "tipDialog");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.activity_register_by_name2, container, false);
		nameView = (TextView) rootView.findViewById(R.id.register_by_name_name);
		IconFont.applyToView(nameView);
		clearButton = (TextView) rootView.findViewById(R.id.register_clear);
		IconFont.applyToView(clearButton);
		// The clear button stays hidden until the username watcher sees text.
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(clickListener);
		passwordIcon = (TextView) rootView.findViewById(R.id.icon_password);
		if(passwordIcon == null){
			Log.d("devuser","true");
		}
		IconFont.applyToView(passwordIcon);
		passwordIcon.setOnClickListener(clickListener);
		repeatPasswordIcon = (TextView) rootView.findViewById(R.id.icon_repeat_password);
		IconFont.applyToView(repeatPasswordIcon);
		showPasswordButton = (TextView) rootView.findViewById(R.id.register_show);
		IconFont.applyToView(showPasswordButton);
		showPasswordButton.setOnClickListener(clickListener);
		showRepeatPasswordButton = (TextView) rootView.findViewById(R.id.register_repeat_show);
		IconFont.applyToView(showRepeatPasswordButton);
		showRepeatPasswordButton.setOnClickListener(clickListener);
		agreeCheck = (TextView) rootView.findViewById(R.id.register_agree);
		IconFont.applyToView(agreeCheck);
		agreeCheck.setOnClickListener(clickListener);
		usernameInput = (EditText) rootView.findViewById(R.id.register_username);
		passwordInput = (EditText) rootView.findViewById(R.id.register_password);
		repeatPasswordInput = (EditText) rootView.findViewById(R.id.repeat_password);
		nextButton = (TextView) rootView.findViewById(R.id.login_or_next);
		// The layout's shared button is relabelled for registering. Its id login_or_next sends
		// clicks to the submit case of the listener.
		nextButton.setText(getResources().getString(R.string.register));
		errorText = (TextView) rootView.findViewById(R.id.register_name_error_text);
		nextButton.setOnClickListener(clickListener);
		usernameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the username becomes empty, the clear button is hidden and the password is
				// wiped. Otherwise the format hint updates live on each edit, using the same rule
				// as submit.
				String name = s.toString();
				if (TextUtils.isEmpty(name)) {
					clearButton.setVisibility(View.GONE);
					showPasswordButton.setVisibility(View.GONE);
					// Clearing the password also fires the password watcher, which hides the show
					// button again.
					passwordInput.setText("");
				} else {
					clearButton.setVisibility(View.VISIBLE);
					if (!isValidName(name)) {
						errorText.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE rather than GONE keeps the hint's space, so the form does not
						// shift as the name becomes valid.
						errorText.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The show toggle appears only while the field has text, and this watcher does the
				// same for the password field.
				String name = s.toString();
				if (TextUtils.isEmpty(name)) {
					showPasswordButton.setVisibility(View.GONE);
				} else {
					showPasswordButton.setVisibility(View.VISIBLE);
				}
			}
		});
		repeatPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String name = s.toString();
				if (TextUtils.isEmpty(name)) {
					showRepeatPasswordButton.setVisibility(View.GONE);
				} else {
					showRepeatPasswordButton.setVisibility(View.VISIBLE);
				}
			}
		});
		return rootView;
	}

	/**
	 * A valid name is a letter followed by 3 to 13 letters, digits or underscores, so 4 to 14
	 * characters in all. For example, "a_b1" passes, "abc" is too short, and "1abc" fails because
	 * it starts with a digit. Pattern.matches requires the whole string to match.
	 */
	static boolean isValidName(String str) {
		return Pattern.matches("^[a-zA-Z][a-zA-Z0-9_]{3,13}$", str);
	}
}

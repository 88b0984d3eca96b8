/*
 * Runs the registration step where a user enters an 11-digit mobile number and a password twice,
 * then hands both to the next registration fragment. onCreateView inflates the form and binds the
 * view fields. It then attaches one shared click listener, three text watchers and two focus
 * listeners, so those fields must be set before any listener fires. The watchers toggle each clear
 * button and refresh the password-strength tip, while the click listener clears fields, flips
 * password visibility or validates the form. Both Next and leaving the number field ask
 * ApiManager.isNameUnique about the number: a ret of 0 lets Next open PhoneRegisterFragment_New,
 * and 9203 shows an already-registered toast and opens LoginActivity after 1.5 seconds.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a FragmentActivity, because the Next path calls
 * getActivity().getSupportFragmentManager() to swap in the following step.
 */
public class RegisterSetNamePwdPragment extends BaseFragment {
    /*****View******/
    TextView usernameInput;
    /**
     * Read by the Next validation and by the strength tip, which is recomputed from this field
     * even when the repeat field gains focus.
     */
    TextView passwordInput;
    private TextView repeatPasswordInput;
    private TextView nextButton;
    private TextView clearAccountButton, clearPassButton, clearRepeatPassButton;
    private TextView showPasswordIcon, showRepeatPasswordIcon;
    /**
     * Target view handed to CommonUtils.showPasswordStrength together with the current text of the
     * first password field.
     */
    TextView pwdTipView;

    /*****Data******/
    String logTag = "NameRegisterFragment2";
    /**
     * Shows the account clear button only while the number field holds text; an empty field, for
     * example right after tapping clear, hides it.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                clearAccountButton.setVisibility(View.GONE);
            } else {
                clearAccountButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Besides toggling the password clear button, re-renders the strength tip after every edit, so
     * the tip follows each keystroke in the first password field.
     */
    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                clearPassButton.setVisibility(View.GONE);
            } else {
                clearPassButton.setVisibility(View.VISIBLE);
            }

            //显示密码强度
            CommonUtils.showPasswordStrength(passwordInput.getText().toString(), pwdTipView);
        }
    };

    /**
     * Same clear-button toggling for the repeat field; it does not touch the strength tip.
     */
    TextWatcher repeatPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                clearRepeatPassButton.setVisibility(View.GONE);
            } else {
                clearRepeatPassButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * One listener serves the three clear buttons, both show/hide icons and Next, dispatching on
     * the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clear_account:
                    // Setting empty text fires the matching watcher, which then hides this clear
                    // button again.
                    usernameInput.setText("");
                    break;

                case R.id.clear_pass:
                    passwordInput.setText("");
                    break;

                case R.id.clear_pass2:
                    repeatPasswordInput.setText("");
                    break;

                // Checks run in a fixed order and stop at the first failure with a centred toast:
                // empty number, number not matching the phone pattern, either password empty,
                // passwords differ, password shorter than 6, no network; only after all pass is
                // the server asked.
                case R.id.next:
                    final String accountName = usernameInput.getText().toString();
                    String password = passwordInput.getText().toString();
                    String repeatPassword = repeatPasswordInput.getText().toString();

                    if (TextUtils.isEmpty(accountName)) {
                        //用户名为空
                        ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.username_empty));
                    } else {
                        //用户名不为空
                        if (!Pattern.matches("^1[0-9]{10}", accountName)) {
                            // Pattern.matches needs the whole text to match ^1[0-9]{10}, so only
                            // exactly 11 digits starting with 1 pass: 12345678901 passes, while
                            // 1234567890 (10 digits) and 22345678901 reach this toast.
                            ToastUtil.showCenterToast(getActivity(), "请输入手机号");
                        } else {
                            // Both password fields must be non-empty before they are compared.
                            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repeatPassword)) {
                                //主密码是否已输入
                                ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.password_empty));
                            } else {
                                //主密码与二次输入密码是否一致
                                if (!password.equals(repeatPassword)) {
                                    ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.pwd_not_the_same));
                                } else {

                                    // Length is checked after equality, so for 12345 typed in both
                                    // fields the equality check passes and this branch shows the
                                    // minimum-length toast.
                                    if (passwordInput.getText().toString().length() < 6) {
                                        // 密码长度至少6位
                                        ToastUtil.showCenterToast(getActivity(), "密码长度至少6位");
                                    } else if (!CommonUtils.isNetworkAvailable()) {
                                        ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.network_disconnection));
                                    } else {
                                        //跳到验证界面
                                        final String username = usernameInput.getText().toString();
                                        // The focus-loss check below sends the same type value.
                                        String accountType = "1";
                                        Log.i(logTag, "accountType:" + accountType);
                                        // The reply comes back through this listener: null content
                                        // is treated as no server connection, otherwise the body
                                        // is parsed as JSON and its ret field picks the outcome.
                                        ApiManager.getInstance().isNameUnique(username, accountType, new JSONApiHelper.StringResponseListener() {
                                            @Override
                                            public void onResponse(String content) {
                                                Log.i(logTag, "isNameUniqueness:" + content);
                                                // The reply can arrive after the fragment has left
                                                // its activity, when getActivity can return null and
                                                // getResources throws, so it is dropped then.
                                                if (!isAdded()) {
                                                    return;
                                                }
                                                if (content == null) {
                                                    ToastUtil.showCenterToast(getActivity(), "无法连接到服务器");
                                                } else {
                                                    // A body that is not JSON or lacks an integer ret
                                                    // throws JSONException, which is only printed, so
                                                    // the user sees no message.
                                                    try {
                                                        JSONObject obj = new JSONObject(content);
                                                        //0 表示账号可用
                                                        if (obj.getInt("ret") == 0) {
                                                            // Connectivity is checked again because it may have
                                                            // dropped while the request was in flight.
                                                            if (!CommonUtils.isNetworkAvailable()) {
                                                                ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.network_disconnection));
                                                            } else {
                                                                //跳到验证界面
                                                                String accountname = usernameInput.getText().toString();
                                                                // Both values are re-read from the fields at reply
                                                                // time, so any edits made while waiting are what get
                                                                // passed on.
                                                                String pwd = passwordInput.getText().toString();

                                                                PhoneRegisterFragment_New prfn = PhoneRegisterFragment_New.newInstance(accountname, pwd, false);
                                                                // The number and password reach the next fragment
                                                                // through newInstance and also in a bundle under the
                                                                // username and pwd keys.
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("username", accountname);
                                                                bundle.putString("pwd", pwd);
                                                                prfn.setArguments(bundle);
                                                                // Replacing inside R.id.register_layout with
                                                                // addToBackStack lets Back return to this form;
                                                                // commitAllowingStateLoss lets the commit proceed
                                                                // even if the activity state was saved while the
                                                                // request ran.
                                                                getActivity().getSupportFragmentManager().beginTransaction()
                                                                        .replace(R.id.register_layout, prfn).addToBackStack(null).commitAllowingStateLoss();
                                                            }
                                                        } else if (obj.getInt("ret") == 9203) {
                                                            // A ret of 9203 is handled as the number being
                                                            // taken; a ret other than 0 or 9203 shows nothing.
                                                            if (Pattern.matches("^1[0-9]{10}", username)) {
                                                                ToastUtil.showCenterToast(getActivity(), "该手机号已被注册");
                                                            } else {
                                                                ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.invalid_repeat_username));
                                                            }
                                                            // The 1.5 s delay keeps the toast visible before
                                                            // leaving; the isAdded check covers the user
                                                            // navigating away during that wait.
                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (!isAdded()) {
                                                                        return;
                                                                    }
                                                                    // The entered number goes to LoginActivity under the
                                                                    // username extra.
                                                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                                    intent.putExtra("username", username);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                    startActivity(intent);
                                                                }
                                                            }, 1500);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                    break;

                case R.id.register_show:
                    // The icon's current glyph text is the toggle state: when it equals icon_show
                    // the field becomes masked text and the glyph becomes icon_hide, otherwise the
                    // field shows the password and the glyph returns to icon_show.
                    String showPassCode = showPasswordIcon.getText().toString();
                    if (showPassCode.equals(getResources().getString(R.string.icon_show))) {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        showPasswordIcon.setText(getResources().getString(R.string.icon_hide));
                    } else {
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        showPasswordIcon.setText(getResources().getString(R.string.icon_show));
                    }
                    break;

                case R.id.register_repeat_show:
                    String showPassCode2 = showRepeatPasswordIcon.getText().toString();
                    // Same toggle for the repeat field, driven by its own icon so the two fields
                    // switch independently.
                    if (showPassCode2.equals(getResources().getString(R.string.icon_show))) {
                        repeatPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        showRepeatPasswordIcon.setText(getResources().getString(R.string.icon_hide));
                    } else {
                        repeatPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                        showRepeatPasswordIcon.setText(getResources().getString(R.string.icon_show));
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to parent
        // itself.
        View view = inflater.inflate(R.layout.fragment_register_name, parent, false);

        TextView registerNamePageTitle = (TextView) view.findViewById(R.id.register_by_name_name);

        TextView icon_password = (TextView) view.findViewById(R.id.icon_password);
        TextView icon_password2 = (TextView) view.findViewById(R.id.icon_password2);

        usernameInput = (TextView) view.findViewById(R.id.register_username);
        passwordInput = (TextView) view.findViewById(R.id.register_password);
        repeatPasswordInput = (TextView) view.findViewById(R.id.repeat_password);
        pwdTipView = (TextView) view.findViewById(R.id.pwd_tip);

        clearAccountButton = (TextView) view.findViewById(R.id.clear_account);
        clearPassButton = (TextView) view.findViewById(R.id.clear_pass);
        clearRepeatPassButton = (TextView) view.findViewById(R.id.clear_pass2);

        showPasswordIcon = (TextView) view.findViewById(R.id.register_show);
        showRepeatPasswordIcon = (TextView) view.findViewById(R.id.register_repeat_show);

        // IconFont is applied to the title, the two password icons, the clear buttons and the
        // show/hide icons, whose glyph text the toggle cases compare against string resources.
        IconFont.applyToView(registerNamePageTitle);
        IconFont.applyToView(icon_password);
        IconFont.applyToView(icon_password2);

        IconFont.applyToView(clearAccountButton);
        IconFont.applyToView(clearPassButton);
        IconFont.applyToView(clearRepeatPassButton);

        IconFont.applyToView(showPasswordIcon);
        IconFont.applyToView(showRepeatPasswordIcon);

        clearAccountButton.setOnClickListener(clickListener);
        clearPassButton.setOnClickListener(clickListener);
        clearRepeatPassButton.setOnClickListener(clickListener);

        showPasswordIcon.setOnClickListener(clickListener);
        showRepeatPasswordIcon.setOnClickListener(clickListener);

        nextButton = (TextView) view.findViewById(R.id.next);
        nextButton.setOnClickListener(clickListener);


        // Watchers are attached only after every view field is assigned, since each writes to a
        // clear button and the password watcher also writes to pwdTipView.
        usernameInput.addTextChangedListener(accountTextWatcher);
        passwordInput.addTextChangedListener(passwordTextWatcher);
        repeatPasswordInput.addTextChangedListener(repeatPasswordTextWatcher);

        //离开密码输入框显示
        repeatPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Entering the repeat field refreshes the strength tip from the first password
                // field, not from the repeat text.
                if (hasFocus) {
                    CommonUtils.showPasswordStrength(passwordInput.getText().toString(), pwdTipView);
                }

            }
        });

        //账号输入框失去焦点时校验账号是否已注册
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when the field loses focus while non-empty; it repeats the Next path's
                // pattern, network and server checks, but a ret of 0 just shows a confirmation
                // toast instead of moving on.
                String username = usernameInput.getText().toString();
                if (!TextUtils.isEmpty(username) && !hasFocus) {
                    if (!Pattern.matches("^1[0-9]{10}", username)) {
                        ToastUtil.showCenterToast(getActivity(), "请输入手机号");
                    } else {
                        if (!CommonUtils.isNetworkAvailable()) {
                            ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.network_disconnection));
                        } else {
                            // Held as a final local so the callback and the delayed runnable use
                            // the number as it was when focus left, not later edits.
                            final String phone = usernameInput.getText().toString();
                            String accountType = "1";
                            Log.i(logTag, "accountType:" + accountType);
                            ApiManager.getInstance().isNameUnique(phone, accountType, new JSONApiHelper.StringResponseListener() {
                                @Override
                                public void onResponse(String content) {
                                    Log.i(logTag, "isNameUniqueness:" + content);
                                    if (!isAdded()) {
                                        return;
                                    }
                                    if (content == null) {
                                        ToastUtil.showCenterToast(getActivity(), "无法连接到服务器");
                                    } else {
                                        try {
                                            JSONObject obj = new JSONObject(content);
                                            //0 表示账号可用
                                            if (obj.getInt("ret") == 0) {
                                                // Chooses between the phone_validate and
                                                // username_validate messages with the same phone
                                                // pattern.
                                                if (Pattern.matches("^1[0-9]{10}", phone)) {
                                                    ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.phone_validate));
                                                } else {
                                                    ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.username_validate));
                                                }
                                            } else if (obj.getInt("ret") == 9203) {
                                                if (Pattern.matches("^1[0-9]{10}", phone)) {
                                                    ToastUtil.showCenterToast(getActivity(), "该手机号已被注册");
                                                } else {
                                                    ToastUtil.showCenterToast(getActivity(), getResources().getString(R.string.invalid_repeat_username));
                                                }

                                                // Same delayed jump to LoginActivity as in the Next
                                                // path, guarded again by isAdded.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!isAdded()) {
                                                            return;
                                                        }
                                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                        intent.putExtra("username", phone);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);
                                                    }
                                                }, 1500);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });

        return view;
    }
}

/*
 * Shows a screen for binding a phone number to the current account or removing an existing
 * binding, depending on the arguments passed to newInstance. onCreateView reads those arguments,
 * sets up the views and attaches watchers that make the send and bind buttons clickable only when
 * the input looks valid. A tap on send requests a verification code and starts a two-minute
 * countdown on success, which holds the send button disabled until it finishes. A tap on the bind
 * button then sends that code to the bind or cancel-bind endpoint, shows the result, and leaves
 * the screen by simulating a back press.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import java.util.regex.Pattern;

public class PhoneBindFragment extends BaseFragment{

    public static String TAG = PhoneBindFragment.class.getSimpleName();
    private View phoneBindView;

    /**
     * Chooses between unbind mode (true) and bind mode (false); set from the "bind" argument in
     * onCreateView and checked again on each bind-button tap.
     */
    private Boolean isBind = false;
    private String initialNumber = null;
    /**
     * Builds the fragment with its mode and current number in the arguments bundle, which
     * onCreateView reads, so instances need to come from here.
     */
    public static PhoneBindFragment newInstance(Boolean bind,String number) {
        PhoneBindFragment fragment = new PhoneBindFragment();
        Bundle args = new Bundle();
        args.putBoolean("bind",bind);
        args.putString("number",number);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks for exactly 11 digits starting with 13 plus any digit, 15 plus any digit but 4, or
     * 180 or 185 to 189; for example "13812345678" matches, while "15412345678" and "1381234567"
     * (10 digits) do not.
     */
    public static Boolean isValidPhone(String phone){
	    String num2 = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$" ;
	    return Pattern.compile(num2).matcher(phone).matches();
	}

    EditText phoneInput;
    EditText codeInput;

    Button sendButton;
    Button bindButton;

    /**
     * One timer per created view; starting it again restarts the 120-second countdown from the
     * beginning.
     */
    CodeCountDownTimer codeTimer;

    private TextView titleBack;
    private TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() must be non-null here, which holds when the fragment was built by
        // newInstance.
        isBind = getArguments().getBoolean("bind");
        initialNumber = getArguments().getString("number");

        View view = inflater.inflate(R.layout.fragment_phonebind,container,false);
        phoneBindView = (View)view.findViewById(R.id.phonebindView);
        titleBack = (TextView)view.findViewById(R.id.title_back);
        titleText = (TextView)view.findViewById(R.id.title_text);
        phoneInput = (EditText)view.findViewById(R.id.phonenumber);
        codeInput = (EditText)view.findViewById(R.id.verifycode);
        sendButton = (Button)view.findViewById(R.id.send);
        bindButton = (Button)view.findViewById(R.id.bind);


        IconFont.applyToView(titleBack);
        titleText.setText("绑定手机号码");

        // Setting a click listener makes a view clickable, so the setClickable(false) calls below
        // must come after these lines to leave the bind button disabled.
        phoneBindView.setOnClickListener(clickListener);
        titleBack.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        bindButton.setOnClickListener(clickListener);

        // In unbind mode the number is fixed and shown read-only, and the send button is styled as
        // active right away, since the watcher below only fires when the text is edited.
        if(isBind){
            phoneInput.setText(initialNumber);
            phoneInput.setEnabled(false);
            bindButton.setText("取消绑定");

            sendButton.setBackgroundColor(getResources().getColor(AppConfig.themeColorRes));
            sendButton.setTextColor(getResources().getColor(R.color.black));
            bindButton.setClickable(false);
        }else {
            phoneInput.setEnabled(true);
            phoneInput.setHint("手机号码");
            bindButton.setText("确认绑定");
            bindButton.setClickable(false);
        }
        // Restyles and enables or disables the send button on each edit, using isValidPhone on the
        // full current text.
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void afterTextChanged(Editable s) {
                // the send button is only enabled for a valid phone number
                if (isValidPhone(s.toString())) {

                    // Uses getActivity(), so this watcher expects the fragment to still be
                    // attached whenever the text changes.
                    sendButton.setBackgroundColor(getActivity().getResources().getColor(AppConfig.themeColorRes));
                    sendButton.setTextColor(getActivity().getResources().getColor(R.color.black));
                    sendButton.setClickable(true);

                } else {
                    sendButton.setBackgroundColor(getActivity().getResources().getColor(R.color.phonebind_verify_button_color_unfocus));
                    sendButton.setTextColor(getActivity().getResources().getColor(R.color.phonebind_verify_button_textcolor));
                    sendButton.setClickable(false);

                }
            }

        });

        // The bind button, used for both binding and unbinding, becomes clickable only when the
        // code is exactly 4 characters long; 3 or 5 characters disable it again.
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // the bind button is only enabled for a four character verify code
                if (s.toString().length()==4) {
                    bindButton.setBackgroundColor(getActivity().getResources().getColor(AppConfig.themeColorRes));
                    bindButton.setClickable(true);

                } else {
                    bindButton.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                    bindButton.setClickable(false);

                }
            }

        });

        codeTimer = new CodeCountDownTimer();
        return view;
    }

    /**
     * Dispatches on the id of the tapped view; a tap on the background only hides the keyboard.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back:
                {
                    getActivity().onBackPressed();
                    break;
                }
                case R.id.phonebindView:
                {
                    CommonUtil.hideKeyboard(getActivity());
                    break;
                }
                case R.id.send:
                {
                    getVerifyCode();
                    break;
                }
                case R.id.bind:
                {
                    // The same button calls a different endpoint depending on the mode fixed in
                    // onCreateView.
                    if(isBind)
                        unbindCode();
                    else
                        bindPhone();
                    break;
                }
            }
        }
    };

    /**
     * Counts down 120000 ms in 1000 ms ticks; while it runs, onTick disables send each second, and
     * onFinish makes it clickable again with a re-request label.
     */
    final class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer() {
            super(120000, 1000);
        }

        @Override
        public void onFinish() {
            sendButton.setText("重新获取");
            sendButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendButton.setClickable(false);
            sendButton.setTextSize(14);
            // Shows whole seconds left by integer division, so 45300 ms remaining displays as 45.
            sendButton.setText("获取中"+millisUntilFinished / 1000+"秒");
        }
    }

    /**
     * Sends the entered number, not validated again here, with the global access token; the
     * countdown starts only after the server confirms.
     */
    private void getVerifyCode() {
        //account/user/get_verify_code?accesstoken=accesstoken&verifytype=1&accounttype=1&account=value1
        String url = AppConfig.accessUrl + "account/user/get_verify_code?accesstoken=" + AppConfig.accessToken
                + "&verifytype=1&accounttype=1&account=" + phoneInput.getText().toString();
        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache,
                url, null, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // A null response is dropped with no message, so the user sees no feedback
                        // in that case.
                        if (response != null) {
                            Log.i(TAG, response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A ret of 0 means success; a response without "ret" or one that
                                // is not JSON throws JSONException, which is only printed, so the
                                // user sees no alert.
                                int ret = jsonObject.getInt("ret");
                                if (ret == 0) {
                                    codeTimer.start();
                                }
                                else
                                {
                                    showAlertMessage("获取验证码失败！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Sends only the typed code and the access token; the phone number itself is not part of this
     * request.
     */
    private void bindPhone()
    {
        String url = AppConfig.accessUrl + "account/user/bind_account?accesstoken=" + AppConfig.accessToken
                + "&verifycode=" + codeInput.getText().toString() + "&accounttype=1";
        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache,
                url, null, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Log.i(TAG, response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int ret = jsonObject.getInt("ret");
                                if (ret == 0) {
                                    showAlertMessage("绑定成功！");
                                }
                                else
                                {
                                    showAlertMessage("绑定失败！");
                                }
                                // Leaves the screen after either result, but not when parsing
                                // fails; getActivity() must be non-null here, so the fragment
                                // needs to be attached when the response arrives.
                                getActivity().onBackPressed();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Mirrors bindPhone against the cancel_bind endpoint, sending the typed code with the access
     * token.
     */
    private void unbindCode()
    {
        String url = AppConfig.accessUrl + "account/user/cancel_bind?accesstoken=" + AppConfig.accessToken
                + "&verifycode=" + codeInput.getText().toString() + "&accounttype=1";
        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache,
                url, null, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Log.i(TAG, response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int ret = jsonObject.getInt("ret");
                                if (ret == 0) {
                                    showAlertMessage("解除绑定成功！");
                                }
                                else
                                {
                                    showAlertMessage("解除绑定失败！");
                                }
                                // As in bindPhone, the screen closes after success or failure but
                                // stays open after a parse error.
                                getActivity().onBackPressed();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}

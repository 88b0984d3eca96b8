/*
 * Lets a user set a new password for the account name passed in the launching Intent's "account"
 * extra. onCreate sends clicks on the back, show/hide and submit views to one handler, and hides
 * the show/hide toggle while the field is empty. On submit, a password of at least six characters
 * goes through CommonUtil.md5 and is sent as a query parameter to the create_pwd endpoint. A
 * nonzero "ret" in the JSON reply shows a failure tip. A zero "ret" opens a message dialog whose
 * button callback finishes both FindPasswordActivity's instance and this activity.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.CommonUtil;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.widget.DialogCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{
    String tag = getClass().getSimpleName();

    private TextView backButton;
    private TextView titleView;
    private TextView showPasswordIcon;
    private TextView nextButton;
    private EditText newPasswordInput;

    /**
     * Set from the "account" Intent extra in onCreate and used as the username query parameter. It
     * is null before onCreate runs.
     */
    private String account = null;

    /**
     * Shows msg in a MessageDialog created with code 105 under the "tipDialog" fragment tag, the
     * same tag the success dialog uses.
     */
    public void showTipDialog(String msg){
        MessageDialog.createWithMessage(105, msg).show(getSupportFragmentManager(),"tipDialog");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back :
                onBackPressed();
                break;

            case R.id.register_show:
                // The icon's text is the only record of the toggle state. When it reads icon_show,
                // a click masks the field and switches the icon to icon_hide; otherwise the field
                // becomes visible-password input and the icon returns to icon_show. Each branch
                // then puts the cursor after the last character.
                if(showPasswordIcon.getText().toString().equals(getString(R.string.icon_show))){
                    showPasswordIcon.setText(R.string.icon_hide);
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordInput.setSelection(newPasswordInput.getText().toString().length());
                }else{
                    showPasswordIcon.setText(R.string.icon_show);
                    newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPasswordInput.setSelection(newPasswordInput.getText().toString().length());
                }
                break;

            case R.id.login_or_next:
                // The check counts characters: a 5-character entry stops here with a tip and sends
                // no request, while 6 or more go on to the request.
                if(newPasswordInput.length() < 6){
                    showTipDialog(getResources().getString(R.string.invalid_password_length));
                }else {
                    String url = AppConfig.accessUrl+"account/user/create_pwd?accesstoken="+AppConfig.accessToken
                            +"&username="+account+"&newpwd="+CommonUtil.md5(newPasswordInput.getText().toString());

                    JSONApiHelper.callJSONAPI(ResetPasswordActivity.this, JSONApiHelper.CallbackType.NoCache,
                            url, null,  new JSONApiHelper.StringResponseListener() {
                                @Override
                                public void onResponse(String content) {
                                    try {
                                        JSONObject obj = new JSONObject(content);
                                        // getInt throws JSONException if "ret" is missing or not
                                        // numeric. That exception is caught below and only
                                        // printed, so no dialog appears in that case.
                                        int code = obj.getInt("ret");
                                        Log.d(tag,"create_pwd, content"+content);
                                        if(code != 0){
                                            showTipDialog(getResources().getString(R.string.resset_password_failed));
                                        }else{
                                            MessageDialog.createWithMessage(100, content).show(getSupportFragmentManager(),"tipDialog");
                                            // Runs the pending show transaction at once, before
                                            // the static MessageDialog setters below are called
                                            // for the dialog just shown.
                                            getSupportFragmentManager().executePendingTransactions();
                                            MessageDialog.setButtonTexts(getResources().getString(R.string.modify_password_success), "", getResources().getString(R.string.ok),"");
                                            MessageDialog.setButtonVisibility(View.GONE, View.VISIBLE,View.GONE);
                                            MessageDialog.setResultListener(new DialogCallback() {
                                                @Override
                                                public void onButtonClick(int code) {
                                                    // Only button code 103 closes the screens.
                                                    // FindPasswordActivity's static instance is finished
                                                    // first, then this activity, so both leave the back
                                                    // stack and the user returns to whatever came before
                                                    // the password recovery flow.
                                                    if(code == 103){
                                                        FindPasswordActivity.instance.finish();
                                                        ResetPasswordActivity.this.finish();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        backButton = (TextView) findViewById(R.id.title_back);
        IconFont.applyToView(backButton);
        backButton.setOnClickListener(this);

        showPasswordIcon = (TextView) findViewById(R.id.register_show);
        IconFont.applyToView(showPasswordIcon);
        showPasswordIcon.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(getResources().getString(R.string.resset_password));

        nextButton = (TextView) findViewById(R.id.login_or_next);
        nextButton.setText(getResources().getString(R.string.submit));
        nextButton.setOnClickListener(this);

        newPasswordInput = (EditText) findViewById(R.id.new_password);
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. The toggle disappears whenever the field becomes empty,
                // so it only appears once there is text to show or mask.
                if(TextUtils.isEmpty(s.toString())){
                    showPasswordIcon.setVisibility(View.GONE);
                }else{
                    showPasswordIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and that value is used as is in
        // the request URL.
        account = intent.getStringExtra("account");

        Log.d(tag,account);
    }

}

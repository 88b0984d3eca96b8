/*
 * Runs the account login screen. It supports password login, a lookup of the account name by CA
 * card number, a local history of past accounts, and QQ, Weibo and WeChat sign-in. A password
 * login goes from the click listener through login2, then handleLoginResult, which checks the
 * account's global work-time rights, then fetchUserInfo, which loads theme and program-type data
 * and finally closes the screen. Third-party logins end in loginThirdParty, which posts the
 * provider's tokens and profile, starts an avatar upload chain on a background thread and then
 * joins the same fetchUserInfo path. The shared preferences editor, the remember-password tag on
 * rememberPwdView and dayOfWeek, which onResume sets, are read across these steps.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.AppUtils;
import com.melsadex.join.homed.api.DeviceInfo;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.api.UserPrefs;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.GlobalRightObject;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.MainActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.helper.MonitorTreeFilter;
import com.melsadex.join.homed.mobile.yixing.helper.ThemeHelper;
import com.melsadex.join.homed.mobile.yixing.shareapi.QQShareListener;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.mobile.yixing.widget.RoundImageView;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.homed.share.WXShareManager;
import com.melsadex.join.homed.share.WeiboShareManager;
import com.melsadex.join.homed.util.CommonUtil;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.widget.DialogCallback;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.UserListObject;

/**
 * Activity for logging in. Its login results are written both to the app-wide shared preferences
 * named by AppConfig.appKey and to the local user table reached through dbHelper. Most network
 * calls are asynchronous, and their callbacks update the views declared below, so the views must
 * be bound in onCreate before any login can start.
 */
@SuppressWarnings("deprecation")
public class  LoginActivity extends BaseActivity {
    public static String TAG = LoginActivity.class.getSimpleName();

    /**
     * Set to the running activity in onCreate, so code outside this class can reach the current
     * login screen through a static field.
     */
    public static LoginActivity instance;

    /**
     * Public static flag that onResume checks and then clears; when it is true, onResume continues
     * a WeChat login using the token, open id and union id read from the "com_wx_sdk_android"
     * preferences.
     */
    public static boolean weixinLoginPending = false;
    /**
     * Set to true by QQLoginListener after the QQ open id and access token have been parsed and
     * written to the "com_qq_sdk_android" preferences.
     */
    public static boolean qqLoginSucceeded = false;

    /**
     * Prefill values for the two input fields taken from the "username" and "pwd" intent extras;
     * onCreate replaces the username with the newest history row when the extra is empty.
     */
    private String initialUsername = "";
    private String initialPassword = "";
    private Context appContext = null;

    /**
     * Day of week in the 1 (Monday) to 7 (Sunday) numbering that onResume computes;
     * handleLoginResult compares it with each work-time entry's day. It stays 0 until onResume
     * first runs.
     */
    int dayOfWeek;

    private AuthInfo weiboAuthInfo;
    private SsoHandler weiboSsoHandler;
    private Oauth2AccessToken weiboToken;

    /**
     * App-wide preferences opened with AppConfig.appKey; prefsEditor is created once in onCreate
     * and reused by every later commit, including those made in network callbacks and in the
     * avatar-sync chain.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    Boolean loginFlag;
    /**
     * QQ SDK handle created in onCreate with AppConfig.qqAppId; the QQ click handler and
     * QQLoginListener both read and update its session.
     */
    Tencent tencent;


    private TextView backView;
    private TextView titleView;
    private TextView registerView;
    private TextView accountIconView;
    private TextView passwordIconView;
    private TextView showPasswordView;
    TextView clearAccountView;
    private TextView historyView;
    /**
     * Remember-password toggle whose tag holds "1" (off, white) or "2" (on, orange).
     * handleLoginResult reads the tag to decide whether the password goes into the history row and
     * whether autologin is set.
     */
    TextView rememberPwdView;
    private TextView findPasswordView;
    private Button loginButton;
    private View loginPanel;
    private TextView infoView;
    private TextView caSearchView;
    EditText accountInput;
    EditText passwordInput;
    private TextView qqLoginView;
    private TextView sinaLoginView;
    private TextView weixinLoginView;
    private TextView loginCodeView;

    /**
     * Shared by both input fields. It clears the error line as soon as either field has text and
     * keeps the clear-account icon in step with the account field's content.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit that leaves text in the field clears the previous error message; an edit
            // that empties the field keeps it.
            if (!TextUtils.isEmpty(editable.toString())) {
                infoView.setText("");
            }
            // The icon is toggled only while the account field has focus, so typing in the
            // password field never shows or hides it.
            if (accountInput.hasFocus() && !TextUtils.isEmpty(accountInput.getText().toString())) {
                clearAccountView.setVisibility(View.VISIBLE);
            } else if (accountInput.hasFocus() && TextUtils.isEmpty(accountInput.getText().toString())) {
                clearAccountView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * One listener serves every clickable view on the screen and chooses its action by view id, so
     * each view wired in onCreate must use an id handled here or it falls into the empty default.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_back:
                    onBackPressed();
                    break;
                case R.id.title_right:
                    // Opens registration with type 1 and request code 1, then clears both fields
                    // so stale credentials are not left behind when the user returns.
                    Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity_New.class);
                    registerIntent.putExtra("type", 1);
                    startActivityForResult(registerIntent, 1);
                    accountInput.setText("");
                    passwordInput.setText("");
                    break;
                case R.id.icon_show:
                    // The icon text tells the current mode. When it shows the "show" glyph, the
                    // field switches to a masked password type and the icon changes to "hide", and
                    // the reverse happens otherwise. The cursor is put back at the end because
                    // changing the input type moves the selection.
                    if (showPasswordView.getText().toString().equals(getString(R.string.icon_show))) {
                        showPasswordView.setText(R.string.icon_hide);
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordInput.setSelection(passwordInput.getText().toString().length());
                    } else {
                        showPasswordView.setText(R.string.icon_show);
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        passwordInput.setSelection(passwordInput.getText().toString().length());
                    }
                    break;
                case R.id.icon_delete:
                    accountInput.setText("");
                    passwordInput.setText("");
                    break;
                case R.id.remember_pwd_icon:
                case R.id.remember_pwd_text:
                    // Flips the tag between "1" and "2" and recolors the icon, so both the icon
                    // and its label act as one checkbox.
                    if (rememberPwdView.getTag().equals("1")) {
                        rememberPwdView.setTextColor(getResources().getColor(R.color.orange));
                        rememberPwdView.setTag("2");
                    } else {
                        rememberPwdView.setTextColor(getResources().getColor(R.color.white));
                        rememberPwdView.setTag("1");
                    }
                    break;
                // Switches the arrow to "up" before the popup opens; the popup's overridden
                // dismiss switches it back to "down".
                case R.id.account_history:
                    historyView.setText(R.string.icon_up);
                    showHistoryPopup(view);
                    break;
                case R.id.login:
                    final String username = accountInput.getText().toString();
                    final String pwd = passwordInput.getText().toString();
                    // Checks the fields locally before any network call: an empty username is
                    // reported first, then an empty password, and focus moves to the field at
                    // fault. Only when both are non-empty does login2 run.
                    if (TextUtils.isEmpty(username)) {
                        infoView.setText("用户名不能为空！");
                        accountInput.requestFocus();
                    } else if (TextUtils.isEmpty(pwd)) {
                        infoView.setText("密码不能为空！");
                        passwordInput.requestFocus();
                    } else {
                        login2(username, pwd);
                    }
                    break;
                case R.id.ca_search:
                    // Builds a transparent, centered, full-width dialog for looking up an account
                    // by CA card number. The dialog is shown before its window is configured, and
                    // its close button, input and result line come from dialog_casearch.
                    final Dialog dialog = new Dialog(LoginActivity.this);
                    dialog.show();
                    Window window = dialog.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setContentView(R.layout.dialog_casearch);
                    window.setGravity(Gravity.CENTER);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView close = (TextView) window.findViewById(R.id.casearch_close);
                    IconFont.applyToView(close);
                    final EditText input = (EditText) window.findViewById(R.id.ca_input);
                    Button search = (Button) window.findViewById(R.id.ca_search);
                    final TextView resultt = (TextView) window.findViewById(R.id.ca_result);
                    close.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    input.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Any edit to the card number clears the previous lookup result.
                            resultt.setText("");
                        }
                    });
                    search.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            String num = input.getText().toString();
                            // An empty card number is rejected locally; otherwise the number is
                            // placed as deviceno in a get_list query for page 1 with up to 10
                            // results and devicetype 2, sent without cache.
                            if(TextUtils.isEmpty(num)) {
                                resultt.setText("CA卡号为空，请重新输入！");
                            } else {
                                String url = AppConfig.accessUrl + "account/user/get_list?deviceno=" + num + "&devicetype=2&pageidx=1&pagenum=10";
                                JSONApiHelper.callJSONAPI(LoginActivity.this, JSONApiHelper.CallbackType.NoCache, url, null,
                                        new JSONApiHelper.StringResponseListener() {
                                            @Override
                                            public void onResponse(String content) {
                                                if(content != null) {
                                                    System.out.println(TAG + "UserListFragment,getdata: " + content);
                                                    UserListObject userList = new Gson().fromJson(content, UserListObject.class);
                                                    // With ret 0 and at least one user, the first user's
                                                    // name fills the account field and the password
                                                    // field is cleared, and the message notes the
                                                    // first-login default password. Ret 0 with an empty
                                                    // or missing list counts as a failed lookup.
                                                    if (userList.getRet() == 0) {
                                                        if(userList.getUser_list() != null && userList.getUser_list().size() > 0) {
                                                            resultt.setText("查询成功：" + userList.getUser_list().get(0).getUser_name() + "，首次登陆默认密码111111");
                                                            accountInput.setText(userList.getUser_list().get(0).getUser_name());
                                                            passwordInput.setText("");
                                                        } else {
                                                            resultt.setText("查询失败，请重新输入！");
                                                        }
                                                    } else if(userList.getRet() == 9101) {
                                                        resultt.setText("此卡非广电用户，请确认卡号！");
                                                    } else {
                                                        resultt.setText("查询失败，请重新输入！");
                                                    }
                                                } else {
                                                    resultt.setText("查询失败，请重新输入！");
                                                }
                                            }
                                        });
                            }
                        }
                    });
                    break;
                case R.id.loginView:
                    CommonUtil.hideKeyboard(LoginActivity.this);
                    break;
                case R.id.find_password:
                    Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.login_sina:
                    // Creates the Weibo auth config with the app key, redirect URL and scope list
                    // and starts SSO authorization. The result comes back through onActivityResult
                    // into WeiboLoginListener.
                    weiboAuthInfo = new AuthInfo(LoginActivity.this, AppConfig.weiboAppKey, "https://api.weibo.com/oauth2/default.html",
                            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                    weiboSsoHandler = new SsoHandler(LoginActivity.this, weiboAuthInfo);
                    weiboSsoHandler.authorize(new WeiboLoginListener()); // SSO登录
                    break;
                case R.id.login_qq:
                    //qq登录
                    LoginActivity activity = LoginActivity.this;
                    // Starts a QQ login only when there is no valid session. If a session is
                    // already valid, the click logs the user out of QQ instead, so a second tap is
                    // needed to log in again.
                    if (!activity.tencent.isSessionValid()) {
                        try {
                            Tencent tencentObj = activity.tencent;
                            QQLoginListener listener = new QQLoginListener();
                            tencentObj.login(activity, "all", listener);
                        } catch (Exception e) {
                            Log.i(TAG,"Excepition,loginQQ:"+e.toString());
                            activity.showMessage("登录失败！");
                        }
                    } else {
                        Log.i(TAG,"mTencent.isSessionValid");
                        activity.tencent.logout(activity);
                    }
                    break;
                case R.id.login_code:
                    Intent qrZbar = new Intent(LoginActivity.this, QRZbarActivity.class);
                    startActivity(qrZbar);
                    break;
                case R.id.login_weixin:
                    Log.i(TAG, "click weixin login");
                    getApplicationContext();
                    // Requests WeChat user-info scope with a state string made from a fixed prefix
                    // and the current time in milliseconds. The reply is not handled here;
                    // onResume picks it up through weixinLoginPending.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "homed" + System.currentTimeMillis();
                    WXShareManager.wxApi.sendReq(req);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the busy state: changes the label, uses the theme color background and disables the
     * button so a second tap cannot start another login. resetLoginButton undoes each of these
     * changes.
     */
    private void showLoginInProgress() {
        loginButton.setText("登录中...");
        loginButton.setTextColor(getResources().getColor(R.color.white));
        loginButton.setBackgroundColor(getResources().getColor(AppConfig.themeColorRes));
        loginButton.setEnabled(false);
    }

    PopupWindow historyPopup;

    /**
     * Shows a dropdown of up to three saved accounts under the given view. Nothing is shown when
     * the user table is empty.
     */
    final void showHistoryPopup(View view) {
        dbHelper.getInstance(this).getAllUsers();
        int recordSize = dbHelper.getInstance(this).getAllUsers().size();
        if(recordSize != 0) {
            View v = LayoutInflater.from(this).inflate(R.layout.page_vod, null, false);
            // The anonymous subclass resets the arrow icon on every dismissal, whether it comes
            // from an outside touch, a row click or a delete click.
            historyPopup = new PopupWindow(v, AppConfig.popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT) {
                @Override
                public void dismiss() {
                    historyView.setText(R.string.icon_down);
                    super.dismiss();
                }
            };
            historyPopup.setFocusable(true);
            historyPopup.setOutsideTouchable(true);
            // A background drawable is set together with focusable and outside-touchable, so
            // touches outside the popup can dismiss it on older platform versions.
            historyPopup.setBackgroundDrawable(new BitmapDrawable());
            ListView lv = (ListView) v.findViewById(R.id.list);
            List<UserRow> allUsers1 = dbHelper.getInstance(this).getAllUsers();
            // Reverses the stored order and keeps the first three rows. For example, with five
            // rows stored as A, B, C, D, E, the popup lists E, D, C; with two rows it lists both,
            // reversed.
            Collections.reverse(allUsers1);
            List<UserRow> rows;
            if(allUsers1.size() >= 3) {
                rows = allUsers1.subList(0, 3);
            } else {
                rows = allUsers1;
            }
            lv.setAdapter(new HistoryAdapter(rows));
            historyPopup.showAsDropDown(view, 0, 0);
        }
    }

    /**
     * Adapter over the history rows passed in by showHistoryPopup. Each row shows an avatar and a
     * username and has two actions: pick the account, or delete it after confirmation.
     */
    final class HistoryAdapter extends BaseAdapter {
        private List<UserRow> items;

        public HistoryAdapter(List<UserRow> newItems) {
            this.items = newItems;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Inflates a new row view on every call and does not reuse the convertView. This is
            // acceptable because the list never has more than three items.
            view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.list_item_accounthistory, viewGroup, false);
            final RoundImageView header = (RoundImageView) view.findViewById(R.id.account_icon);
            final TextView username = (TextView) view.findViewById(R.id.account_username);
            final TextView delete = (TextView) view.findViewById(R.id.icon_delete);

            IconFont.applyToView(delete);

            final UserRow row = items.get(i);
            // The avatar is loaded only when the row has an icon URL; otherwise the image view
            // keeps whatever the layout provides.
            if(!TextUtils.isEmpty(row.iconUrl)) {
                ImageLoader2.getInstance(LoginActivity.this).load(row.iconUrl, header);
            }
            username.setText(row.username);
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the popup first so the confirmation dialog is not shown on top of it.
                    // A deleted row therefore never needs to be removed from this adapter's list.
                    if (historyPopup != null && historyPopup.isShowing()) {
                        historyPopup.dismiss();
                    }
                    MessageDialog.create(100).show(getSupportFragmentManager(), "clearonehistory");
                    // Forces the dialog fragment to be added right away, before the static
                    // MessageDialog setters below set its texts, button visibility and listener.
                    getSupportFragmentManager().executePendingTransactions();
                    MessageDialog.setButtonTexts("你确定删除homed账号" + row.username + "？", "取消", "", "删除");
                    MessageDialog.setButtonVisibility(0, View.GONE, 0);
                    MessageDialog.setResultListener(new DialogCallback() {
                        @Override
                        public void onButtonClick(int result) {
                            // Only result 104 from the dialog deletes the row. Afterwards the
                            // history arrow is hidden if no saved accounts remain.
                            if (result == 104) {
                                dbHelper.getInstance(LoginActivity.this).deleteUser(row.userId);
                                if(dbHelper.getInstance(LoginActivity.this).getAllUsers().size() <= 0) {
                                    historyView.setVisibility(View.GONE);
                                } else {
                                    historyView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            });
            // Picking a row fills both fields from the stored row. The password is empty when the
            // account was saved without "remember password", because handleLoginResult stores ""
            // in that case.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (historyPopup != null && historyPopup.isShowing()) {
                        historyPopup.dismiss();
                    }
                    accountInput.setText(row.username);
                    passwordInput.setText(row.pwd);
                }
            });
            return view;
        }
    }

    /**
     * Binds every view, wires the shared click listener and fills the fields from the intent or
     * the newest history row. If AppConfig.loginState is non-zero, it first resets the current
     * user's stored state and asks LoginManager to log in, and only logs the outcome.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        instance = this;
        appContext = getApplicationContext();

        //获取用户名和密码
        initialUsername = getIntent().getStringExtra("username");
        // Reads the "pwd" extra next to the "username" extra; either can be null, and
        // TextUtils.isEmpty treats null and "" the same below.
        initialPassword = getIntent().getStringExtra("pwd");
        prefs = getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // For a non-zero login state, the stored row for AppConfig.userId is saved with state 0 if
        // it exists. Then LoginManager.login runs, and its callbacks only write to the log.
        if (AppConfig.loginState != 0) {
            UserRow o = dbHelper.getInstance(this).getUser("" + AppConfig.userId);
            if (o != null) {
                o.state = 0;
                dbHelper.getInstance(this).saveUser(o);
            }
            LoginManager.getInstance(this).login(new LoginManager.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    Log.i(TAG,"complete");
                }

                @Override
                public void onLoginFailed() {
                    Log.i(TAG, "onFailure");
                }
            });
        }

        backView = (TextView) findViewById(R.id.title_back);
        IconFont.applyToView(backView);
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText("登录账号");
        registerView = (TextView) findViewById(R.id.title_right);
        registerView.setVisibility(View.VISIBLE);
        registerView.setText("注册");
        registerView.setOnClickListener(clickListener);
        accountIconView = (TextView) findViewById(R.id.icon_account);
        IconFont.applyToView(accountIconView);
        passwordIconView = (TextView) findViewById(R.id.icon_passsword);
        IconFont.applyToView(passwordIconView);
        showPasswordView = (TextView) findViewById(R.id.icon_show);
        IconFont.applyToView(showPasswordView);
        showPasswordView.setOnClickListener(clickListener);
        clearAccountView = (TextView) findViewById(R.id.icon_delete);
        IconFont.applyToView(clearAccountView);
        clearAccountView.setOnClickListener(clickListener);
        loginPanel = findViewById(R.id.loginView);

        backView.setOnClickListener(clickListener);
        loginPanel.setOnClickListener(clickListener);
        historyView = (TextView) findViewById(R.id.account_history);
        IconFont.applyToView(historyView);
        historyView.setOnClickListener(clickListener);
        rememberPwdView = (TextView) findViewById(R.id.remember_pwd_icon);
        IconFont.applyToView(rememberPwdView);
        rememberPwdView.setOnClickListener(clickListener);
        TextView rememberPwdTextView = (TextView) findViewById(R.id.remember_pwd_text);
        rememberPwdTextView.setOnClickListener(clickListener);

        // The history arrow is shown only when at least one saved account exists; the delete
        // handler in HistoryAdapter repeats this check after each removal.
        List<UserRow> users = dbHelper.getInstance(this).getAllUsers();
        if (users.size() <= 0) {
            historyView.setVisibility(View.GONE);
        } else {
            historyView.setVisibility(View.VISIBLE);
        }

        accountInput = (EditText) findViewById(R.id.input_account);
        passwordInput = (EditText) findViewById(R.id.input_password);
        findPasswordView = (TextView) findViewById(R.id.find_password);
        findPasswordView.setOnClickListener(clickListener);
        // When no username came with the intent, the last row in the table fills the username, and
        // its stored password fills the password field if it has one. An intent username skips
        // history completely, password included.
        if (users.size() > 0) {
            UserRow uinfo = users.get(users.size() - 1);
            if (uinfo != null) {
                if (TextUtils.isEmpty(initialUsername)) {
                    initialUsername = uinfo.username;
                    if (!TextUtils.isEmpty(uinfo.pwd)) {
                        passwordInput.setText(uinfo.pwd);
                    }
                }
            }
        }
        accountInput.setText(initialUsername);
        if (!TextUtils.isEmpty(initialUsername)) {
            passwordInput.requestFocus();
        }
        // An intent password is applied after the history prefill, so it wins over a password
        // taken from history.
        if (!TextUtils.isEmpty(initialPassword)) {
            passwordInput.setText(initialPassword);
        }
        // Sets the password field's starting input type to match the glyph the show/hide icon
        // starts with, the same rule the icon_show click case uses.
        if (showPasswordView.getText().toString().equals(getString(R.string.icon_show))) {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(clickListener);
        caSearchView = (TextView) findViewById(R.id.ca_search);
        caSearchView.setOnClickListener(clickListener);
        infoView = (TextView) findViewById(R.id.login_info);
        sinaLoginView = (TextView) findViewById(R.id.login_sina);
        IconFont.applyToView(sinaLoginView);
        sinaLoginView.setOnClickListener(clickListener);
        // The Weibo button is wired but hidden; only the QQ and scan-code options stay visible.
        sinaLoginView.setVisibility(View.GONE);
        qqLoginView = (TextView) findViewById(R.id.login_qq);
        IconFont.applyToView(qqLoginView);
        qqLoginView.setOnClickListener(clickListener);
        qqLoginView.setVisibility(View.VISIBLE);
        loginCodeView = (TextView) findViewById(R.id.login_code);
        IconFont.applyToView(loginCodeView);
        loginCodeView.setOnClickListener(clickListener);
        weixinLoginView = (TextView) findViewById(R.id.login_weixin);
        IconFont.applyToView(weixinLoginView);
        weixinLoginView.setOnClickListener(clickListener);
        // The WeChat button is also wired and then hidden, so its click case can only run if the
        // visibility is changed.
        weixinLoginView.setVisibility(View.GONE);
        accountInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);

        // Creates the QQ handle with the application context, so it does not hold on to the
        // activity.
        tencent = Tencent.createInstance(AppConfig.qqAppId, this.getApplicationContext());


        // Shows the clear icon only when the account field gains focus and already has text;
        // losing focus always hides it. This works together with inputWatcher, which handles
        // changes while focus stays.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(accountInput.getText().toString())) {
                    clearAccountView.setVisibility(View.VISIBLE);
                } else {
                    clearAccountView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Handles the server's answer to a password login. Ret 0 leads to a global-rights check. The
     * other codes each set a message and re-enable the button, and a null result is treated as a
     * server error. The username and password passed in are the ones the user submitted; they are
     * kept in the history row when "remember password" is on.
     */
    public final void handleLoginResult(final Logininfo logininfo, final String username, final String pwd) {
        if (logininfo != null) {
            int ret = logininfo.getRet();
            if (ret == 0) {
                // Builds the rights query from the new access token and user id taken from the
                // login response.
                final String url = AppConfig.accessUrl + "account/user/get_global_right?accesstoken=" + logininfo.getAccess_token() + "&userid=" + logininfo.getUser_id();
                // Current time as minutes since midnight; for example 14:30 gives 14*60 + 30 =
                // 870.
                final int nowMinutes = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);

                // The helper is set to JSON and pointed at the rights URL right before the async
                // call, and fetchUserInfo sets it again for its own URLs.
                ServiceHelper ha = ServiceHelper.getHelper();
                ha.setSerializerType(ServiceHelper.SerializerType.JSON);
                ha.setRootUrl(url);
                ha.callServiceAsync(this, null, GlobalRightObject.class, new ServiceHelper.ResponseCallback() {

                    @Override
                    public void onResponse(boolean succeed, Object response) {
                        GlobalRightObject grObj = (GlobalRightObject) response;
                        // A failed transport restores the button and shows a connection message;
                        // nothing is persisted.
                        if (!succeed) {
                            resetLoginButton();
                            showMessage("无法连接服务器, 请检查网络！");
                        } else {
                            if (grObj != null) {
                                // A non-empty work-time list restricts login. The login succeeds
                                // at the first period that matches, and if none matches, the
                                // no-permission message is shown.
                                if (grObj.getWorktimeList() != null && grObj.getWorktimeList().size() != 0) {
                                    for (GlobalRightObject.WorktimeItem wt : grObj.getWorktimeList()) {
                                        // Day 0 in an entry matches every day; any other value
                                        // must equal dayOfWeek from onResume (Monday 1 to Sunday
                                        // 7).
                                        if (wt.getDay() == 0 || wt.getDay() == dayOfWeek) {
                                            for (GlobalRightObject.WorkperiodItem period : wt.getWorkperiodList()) {
                                                // Both ends are inclusive; with nowMinutes 870, a
                                                // period from 480 to 1080 matches, and so does one
                                                // from 870 to 870.
                                                if (period.getStart_time() <= nowMinutes && period.getEnd_time() >= nowMinutes) {
                                                    // Writes the logged-in session to the app
                                                    // preferences. The user id string is parsed as a
                                                    // long, so a non-numeric id throws here.
                                                    prefsEditor.putInt("login", 1);
                                                    prefsEditor.putInt("identity", 1);
                                                    prefsEditor.putString("username", logininfo.getUser_name());
                                                    prefsEditor.putString("nickname", logininfo.getNick_name());
                                                    prefsEditor.putString("icon_url", logininfo.geticon());
                                                    prefsEditor.putLong("userid", Long.parseLong(logininfo.getUser_id()));
                                                    prefsEditor.putInt("homeid", logininfo.getHome_id());
                                                    prefsEditor.putLong("deviceid", logininfo.getDevice_id());
                                                    prefsEditor.putString("access_token", logininfo.getAccess_token());
                                                    prefsEditor.putInt("is_super_user", logininfo.getIs_super_user());
                                                    prefsEditor.commit();

                                                    UserRow userRow;
                                                    // Tag "2" means remember: the password and its
                                                    // length go into the history row and the "APP_LOGIN"
                                                    // preference autologin is set to true. Otherwise the
                                                    // row gets an empty password with length 0 and
                                                    // autologin is set to false.
                                                    if (rememberPwdView.getTag().equals("2")) {
                                                        SharedPreferences prefs = getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor prefsEditor = prefs.edit();
                                                        prefsEditor.putBoolean("autologin", true);
                                                        prefsEditor.commit();
                                                        userRow = new UserRow(username, logininfo.getUser_id(), pwd, "0000-00-00", logininfo.getHome_id() + "", logininfo.geticon(), pwd.length());
                                                    } else {
                                                        SharedPreferences prefs = getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor prefsEditor = prefs.edit();
                                                        prefsEditor.putBoolean("autologin", false);
                                                        prefsEditor.commit();
                                                        userRow = new UserRow(username, logininfo.getUser_id(), "", "0000-00-00", logininfo.getHome_id() + "", logininfo.geticon(), 0);
                                                    }
                                                    // Any existing row with this user id is deleted
                                                    // first, so the save leaves one row per user id.
                                                    if (dbHelper.getInstance(LoginActivity.this.getApplicationContext()).getUser(logininfo.getUser_id()) != null) {
                                                        dbHelper.getInstance(getApplicationContext()).deleteUser(logininfo.getUser_id());
                                                    }
                                                    dbHelper.getInstance(LoginActivity.this).saveUser(userRow);
                                                    // Continues with profile and theme loading. The
                                                    // return stops the loops, so later matching periods
                                                    // do not save the session again.
                                                    fetchUserInfo(logininfo.getAccess_token());
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    // Reached only when the list was non-empty and no entry
                                    // matched both day and time; the button is re-enabled and the
                                    // session is not stored.
                                    resetLoginButton();
                                    showMessage("该帐号现在没有登录权限");
                                } else {
                                    // With no work-time list, login is not restricted; this branch
                                    // stores the same session as the matched-period branch and
                                    // then continues the same way.
                                    prefsEditor.putInt("login", 1);
                                    prefsEditor.putInt("identity", 1);
                                    prefsEditor.putString("username", logininfo.getUser_name());
                                    prefsEditor.putString("nickname", logininfo.getNick_name());
                                    prefsEditor.putString("icon_url", logininfo.geticon());

                                    prefsEditor.putLong("userid", Long.parseLong(logininfo.getUser_id()));
                                    prefsEditor.putInt("homeid", logininfo.getHome_id());
                                    prefsEditor.putLong("deviceid", logininfo.getDevice_id());
                                    prefsEditor.putString("access_token", logininfo.getAccess_token());
                                    prefsEditor.putInt("is_super_user", logininfo.getIs_super_user());
                                    // This later put replaces the "icon_url" written a few lines
                                    // above with the 140-pixel icon from the response, and
                                    // AppConfig.iconUrl gets the same value.
                                    prefsEditor.putString("icon_url", logininfo.getIcon_url().getIcon_140());
                                    prefsEditor.commit();
                                    AppConfig.iconUrl = logininfo.getIcon_url().getIcon_140();
                                    UserRow userRow;
                                    if (rememberPwdView.getTag().equals("2")) {
                                        SharedPreferences prefs = getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor prefsEditor = prefs.edit();
                                        prefsEditor.putBoolean("autologin", true);
                                        prefsEditor.commit();
                                        userRow = new UserRow(username, logininfo.getUser_id(), pwd, "0000-00-00", logininfo.getHome_id() + "", logininfo.geticon(), pwd.length());
                                    } else {
                                        SharedPreferences prefs = getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor prefsEditor = prefs.edit();
                                        prefsEditor.putBoolean("autologin", false);
                                        prefsEditor.commit();
                                        userRow = new UserRow(username, logininfo.getUser_id(), "", "0000-00-00", logininfo.getHome_id() + "", logininfo.geticon(), 0);
                                    }
                                    if (dbHelper.getInstance(LoginActivity.this.getApplicationContext()).getUser(logininfo.getUser_id()) != null) {
                                        dbHelper.getInstance(getApplicationContext()).deleteUser(logininfo.getUser_id());
                                    }
                                    dbHelper.getInstance(LoginActivity.this).saveUser(userRow);
                                    fetchUserInfo(logininfo.getAccess_token());
                                }
                            }
                        }
                    }
                });
            } else if (ret == 9221) {// 账号在其他终端登录
                // Each error code below restores the button and writes its message in the inline
                // error line, not in a dialog.
                resetLoginButton();
                infoView.setText("您的账号已在其他终端登录，请先退出!");
            } else if (ret == 9021) {
                resetLoginButton();
                infoView.setText("请输入密码");
                passwordInput.requestFocus();
            } else if (ret == 9041) {
                resetLoginButton();
                infoView.setText("密码错误");
                passwordInput.requestFocus();
            } else {
                resetLoginButton();
                infoView.setText("用户名或密码错误，请重新输入");
            }
        } else {
            // A null result means the response could not be turned into a Logininfo; the dialog
            // reports a server problem and the inline line is cleared.
            resetLoginButton();
            showMessage("服务器异常，请稍后重试！");
            infoView.setText("");
        }
    }

    /**
     * Loads the profile for the given token, then the program-type list. After the second
     * response, it always restores the button, reloads user config and closes the screen through
     * onBackPressed, even when either request failed.
     */
    final void fetchUserInfo(final String accessToken) {
        String url1 = AppConfig.accessUrl + "account/user/get_info?accesstoken=" + accessToken;

        ServiceHelper sh = ServiceHelper.getHelper();
        sh.setSerializerType(ServiceHelper.SerializerType.JSON);
        sh.setRootUrl(url1);
        sh.callServiceAsync(this, null, UserInfoObject.class, new ServiceHelper.ResponseCallback() {

            @Override
            public void onResponse(boolean succeed, Object result) {
                UserInfoObject userinfo = (UserInfoObject) result;
                // A failed request only shows the message; the code still goes on to the null
                // check and the program-type request.
                if (!succeed) {
                    showMessage("获取手机主题颜色失败!");
                }
                if (userinfo != null) {
                    if (userinfo.getRet() == 0) {
                        // Color ids from the server start at 1 and local themes at 0: color_id 3
                        // becomes theme 2, and 0 or a negative value becomes 0.
                        prefsEditor.putInt("current_theme", userinfo.getColor_id() > 0 ? userinfo.getColor_id() - 1 : 0);
                        AppConfig.currentTheme = userinfo.getColor_id() > 0 ? userinfo.getColor_id() - 1 : 0;
                        AppConfig.userIdentity = userinfo.getSource();
                        // The theme is applied before the color resource is stored, because
                        // "current_theme_color" saves AppConfig.themeColorRes, which is read after
                        // applyTheme has run.
                        ThemeHelper.applyTheme(AppConfig.currentTheme);
                        prefsEditor.putInt("current_theme_color", AppConfig.themeColorRes);
                        prefsEditor.putInt("identity", userinfo.getSource());
                        prefsEditor.putInt("rand_id", userinfo.getRank_id());
                        prefsEditor.commit();
                    } else {
                        showMessage("获取手机主题颜色失败!");
                    }
                } else {
                    showMessage("获取手机主题颜色失败!");
                }

                String url = AppConfig.slaveUrl + "homed/programtype/get_list";
                // Clears the cached type tree before the request, so a failed or empty answer
                // leaves it null instead of keeping the previous user's data.
                MobileApplication.setTypeChildren((TypeListObject.TypeChildren) null);
                RequestParams params = new RequestParams();
                params.put("label", "0");
                params.put("accesstoken", accessToken);
                ServiceHelper sh = ServiceHelper.getHelper();
                sh.setSerializerType(ServiceHelper.SerializerType.JSON);
                sh.setRootUrl(url);
                sh.callServiceAsync(LoginActivity.this, params, TypeListObject.class, new ServiceHelper.ResponseCallback() {

                    @Override
                    public void onResponse(boolean succeed, final Object result) {
                        TypeListObject typeList = (TypeListObject) result;
                        if (!succeed) {
                            showMessage("获取栏目分组失败");
                        }
                        // Only the first type group is kept, and the monitor tree filter runs only
                        // after a new group has been set.
                        if (typeList != null && typeList.getType_list() != null && typeList.getType_list().size() > 0) {
                            MobileApplication.setTypeChildren(typeList.getType_list().get(0));
                            MonitorTreeFilter.filterMonitorTree();
                        }
                        // Runs on success and on failure alike: the button is reset, user config
                        // is loaded with true, and onBackPressed either returns to the caller or
                        // opens the main screen.
                        resetLoginButton();
                        AppConfig.loadUserConfig(LoginActivity.this, true);
                        onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * Starts a password login. It stops at once with a toast when there is no network. Otherwise
     * it shows the busy button and uses one of two server paths chosen by AppConfig.loginPending;
     * both store the MD5 of the password in UserPrefs before the request goes out.
     */
    public final void login2(final String username, final String password) {
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtil.showCenterToast(this, getResources().getString(R.string.network_disconnection));
            return;
        }

        // Copies non-empty arguments into the fields, so calls from elsewhere, such as after
        // device verification, show the credentials being used.
        if (!TextUtils.isEmpty(username)) {
            accountInput.setText(username);
        }
        if (!TextUtils.isEmpty(password)) {
            passwordInput.setText(password);
        }

        showLoginInProgress();

        // The ApiManager path reads every ret code itself and passes only ret 0 to
        // handleLoginResult. The other path passes every non-null transport success to it.
        if (AppConfig.loginPending) {
            UserPrefs.getInstance(this).putString("password", CommonUtil.md5(password));
            UserPrefs.getInstance(this).commit();
            final String user = username;
            final String pwd = password;
            ApiManager.getInstance();
            // Account type 3 is sent when the username is 11 digits starting with 1, and 2
            // otherwise; for example "13912345678" gives 3 and "user01" gives 2.
            ApiManager.login(this, "yuj", Pattern.matches("^1[0-9]{10}$", user) ? 3 : 2, user, pwd, "", Logininfo.class, new ServiceHelper.ResponseCallback() {
                @Override
                public void onResponse(boolean succeed, Object result) {
                    Logininfo logininfo = (Logininfo) result;
                    if (logininfo != null) {
                        if (logininfo.getRet() == 0) {
                            showLoginInProgress();
                            handleLoginResult(logininfo, username, password);
                            // After starting the rights check, it shows the last login IP and time
                            // when the server gives both; the time string is parsed as a long
                            // before formatting.
                            if (!TextUtils.isEmpty(logininfo.last_logged_ip) && !TextUtils.isEmpty(logininfo.last_logged_time)) {
                                Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.last_login_info), logininfo.last_logged_ip, TimeUtil.formatDateMinute(Long.parseLong(logininfo.last_logged_time))), Toast.LENGTH_LONG).show();
                            }
                            if (logininfo.is_update_pwd > 0) {
                                Toast.makeText(getApplicationContext(), "为保障账号安全，请定期更新密码", Toast.LENGTH_LONG).show();
                            }
                        } else if (logininfo.getRet() == 9220) {
                            // A device change needs verification: registration opens with type 2
                            // and the same username and password, so it can continue the login
                            // afterwards.
                            ToastUtil.showCenterToast(LoginActivity.this, "该账户已更换设备登录，请先通过验证");
                            resetLoginButton();
                            // 跳转到设备验证页面
                            Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity_New.class);
                            registerIntent.putExtra("type", 2);
                            registerIntent.putExtra("username", username);
                            registerIntent.putExtra("pwd", password);
                            startActivity(registerIntent);
                        } else if (logininfo.getRet() == 9201) {
                            ToastUtil.showCenterToast(LoginActivity.this, "用户名或密码错误，请重新输入");
                            resetLoginButton();
                        } else if (logininfo.getRet() == 9102) {
                            // Code 9102 opens ChangeInfoActivity with type 22 and the credentials
                            // in a "data" bundle, using request code 3.
                            resetLoginButton();
                            // 跳转到用户设置页面
                            Intent userSetting = new Intent(LoginActivity.this, ChangeInfoActivity.class);
                            userSetting.putExtra("type", 22);
                            Bundle bundle = new Bundle();
                            bundle.putString("username", username);
                            bundle.putString("password", password);
                            userSetting.putExtra("data", bundle);
                            startActivityForResult(userSetting, 3);
                        } else if (logininfo.getRet() == 9041) {//密码错误
                            resetLoginButton();
                            ToastUtil.showCenterToast(LoginActivity.this, "用户名或密码错误，请重新输入");
                        } else if (logininfo.getRet() == 9205) {
                            ToastUtil.showCenterToast(LoginActivity.this, "登录失败，请稍后重试");
                            resetLoginButton();
                        } else if (logininfo.getRet() == 9243) { // 密码锁定
                            // A locked password has its own message about the 30-minute unlock;
                            // codes 9201 and 9041 above share the wrong-credentials text.
                            ToastUtil.showCenterToast(LoginActivity.this, "登录密码已被锁定，30分钟后自动解锁");
                            resetLoginButton();
                        } else {
                            ToastUtil.showCenterToast(LoginActivity.this, "登录失败，请重试");
                            resetLoginButton();
                        }
                    } else {
                        ToastUtil.showCenterToast(LoginActivity.this, "登录失败，请重试");
                        resetLoginButton();
                    }
                }
            });
        } else {
            // The direct path posts to account/login with the device id, device type 3 and account
            // type 2 and the hashed password; the access token is the literal string "null" and
            // isforce is "1".
            String url = AppConfig.accessUrl + "account/login";
            RequestParams params = new RequestParams();
            params.put("deviceno", DeviceInfo.getDeviceId(this));
            params.put("devicetype", "3");
            params.put("accounttype", "2");//用户名和密码登录
            params.put("account", username);
            params.put("accesstoken", "null");
            params.put("isforce", "1");
            params.put("pwd", CommonUtil.md5(password));
            UserPrefs.getInstance(this).putString("password", CommonUtil.md5(password));
            UserPrefs.getInstance(this).commit();
            ServiceHelper sh = ServiceHelper.getHelper();
            sh.setSerializerType(ServiceHelper.SerializerType.JSON);
            sh.setRootUrl(url);
            sh.callServiceAsync(this, params, Logininfo.class, new ServiceHelper.ResponseCallback() {
                @Override
                public void onResponse(boolean succeed, Object result) {
                    final Logininfo logininfo = (Logininfo) result;
                    // A transport failure is handled here. A successful transport, even with a
                    // null body, goes to handleLoginResult, which handles null itself.
                    if (!succeed) {
                        resetLoginButton();
                        showMessage("无法连接服务器, 请检查网络！");
                        infoView.setText("");
                    } else {
                        handleLoginResult(logininfo, username, password);
                    }
                }
            });
        }
    }

    /**
     * Undoes showLoginInProgress: label, text color and white background are restored and the
     * button is enabled again. Every path that stops a login attempt calls it.
     */
    final void resetLoginButton() {
        loginButton.setText("登录");
        loginButton.setTextColor(getResources().getColor(R.color.channel_item_pf_text_color));
        loginButton.setBackgroundColor(getResources().getColor(R.color.white));
        loginButton.setEnabled(true);
    }

    /**
     * Shows a modal message through MessageDialog with code 105 under the "tipDialog" tag.
     */
    public final void showMessage(String message) {
        MessageDialog.createWithMessage(105, message).show(getSupportFragmentManager(), "tipDialog");
    }

    /**
     * Passes activity results to the QQ and Weibo SDKs. Request code 11101 goes to Tencent's two
     * result handlers, each with a new QQShareListener. The Weibo callback runs for every result
     * once an SSO handler exists, and its exceptions become a failure message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
            QQShareListener listener = new QQShareListener();
            Tencent.handleResultData(data, listener);
        }
        super.onActivityResult(requestCode, resultCode, data);
        try{
            if (weiboSsoHandler != null) {
                weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }catch (Exception e){
            showMessage("登录失败！");
            Log.i(TAG,"onActivityResult,exception:"+e.toString());
        }
    }

    /**
     * Hides the soft keyboard and, when launched from the splash screen, starts the main screen in
     * a cleared task before the normal back handling finishes this activity.
     */
    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide uses the window token of the focused view; getCurrentFocus must return a view
        // whenever the input manager reports active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // With the splash extra, the new main activity replaces the whole task, so back from there
        // does not return to the splash or login screen.
        if (getIntent().getBooleanExtra("PARAM_IS_FROM_SplashActivity", false)) {
            Intent intent = new Intent(this ,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        super.onBackPressed();
    }

    /**
     * Refreshes dayOfWeek for the rights check and, if a WeChat login is waiting, continues it
     * from the tokens the WeChat SDK stored.
     */
    @Override
    protected void onResume() {
        // Calendar numbers days from Sunday 1 to Saturday 7; subtracting 1 gives Sunday 0 to
        // Saturday 6, and then 0 becomes 7. So Monday is 1 and Sunday is 7.
        dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek == 0) {
            dayOfWeek = 7;
        }

        // The flag is cleared before the request so a later resume does not start the same WeChat
        // login again.
        if (weixinLoginPending) {
            Log.i(TAG,"weixin login succeed");
            weixinLoginPending = false;
            SharedPreferences sp = appContext.getSharedPreferences("com_wx_sdk_android", Context.MODE_APPEND);
            final String weixinToken = sp.getString("wx_access_token", "");
            final String weixinOpenId = sp.getString("wx_open_id", "");
            final String weixinUnionId = sp.getString("wx_union_id", "");
            // An empty access token shows a failure; otherwise the token and open id are sent to
            // the WeChat userinfo endpoint to get nickname, avatar and gender.
            if (TextUtils.isEmpty(weixinToken)) {
                showMessage("登录失败！");
            } else {
                final String getUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + weixinToken + "&openid=" + weixinOpenId;
                JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, getUrl, null,
                        new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(final String content) {
                                Log.i(TAG,"sns/userinfo,content:"+content);
                                // When the profile parses, the login carries the nickname, avatar
                                // URL and numeric sex; the return skips the fallback call below.
                                if (content != null) {
                                    try {
                                        JSONObject resultObj = new JSONObject(content);
                                        String nickName = resultObj.getString("nickname");
                                        String iconUrl = resultObj.getString("headimgurl");
                                        int sex = resultObj.getInt("sex");

                                        loginThirdParty("2", weixinUnionId, weixinOpenId, weixinToken, String.valueOf(sex), nickName, iconUrl);
                                        return;
                                    } catch (JSONException e) {

                                    }
                                }
                                // A null response or bad JSON still completes the WeChat login,
                                // with empty gender, nickname and avatar.
                                loginThirdParty("2", weixinUnionId, weixinOpenId, weixinToken, "", "", "");
                            }
                        });
            }
        }

        // super.onResume is called only after the WeChat handling has been started.
        super.onResume();
    }

    /**
     * 第三方登录
     *
     * @param thirdType        ( 1:QQ ， 2:weixin， 3:sina)
     */
    public final void loginThirdParty(final String thirdType, final String thirdDeviceToken, final String thirdUserId,
                                final String accessToken, String remark, String nickname, final String iconUrl) {
        // Shows the busy button, sends the provider's ids and profile to thirdparty_access, and on
        // ret 0 saves the session, starts the avatar upload thread and continues with
        // fetchUserInfo. Any other result shows a failure and restores the button.
        showLoginInProgress();

        ApiManager.getInstance();
        JSONObject jsonObject = new JSONObject();
        try {
            String id = DeviceInfo.getDeviceId(LoginActivity.this) + "";
            // The device number is the device id plus one extra character: the one at index 7 of
            // the id's MD5 hex string.
            String deviceid = id + CommonUtil.md5(id).substring(7, 8);

            // Debug builds report device type 4 and others type 3; the union id and refresh token
            // are sent only when non-empty, so QQ and Weibo, which pass a null union id, leave it
            // out.
            jsonObject.put("devicetype", AppConfig.debugMode ? "4" : "3");
            jsonObject.put("deviceno", deviceid);
            jsonObject.put("openid", thirdUserId);
            if (!TextUtils.isEmpty(thirdDeviceToken))
                jsonObject.put("unionid", thirdDeviceToken);
            if (!TextUtils.isEmpty(accessToken))
                jsonObject.put("refreshtoken", accessToken);
            jsonObject.put("thirdpartytype", thirdType);
            jsonObject.put("serverVersion", "V1.2.13");

            jsonObject.put("gender", remark);
            jsonObject.put("nickname", nickname);

            JSONObject extendInfo = new JSONObject();
            extendInfo.put("operatingsystem", "android");
            extendInfo.put("systemversion", android.os.Build.VERSION.RELEASE);
            extendInfo.put("model", android.os.Build.MANUFACTURER + android.os.Build.MODEL);
            extendInfo.put("appversion", "V"+AppUtils.getVersionName());

            jsonObject.put("extendinfo", extendInfo);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        ServiceHelper sh = ServiceHelper.getHelper();
        String url = AppConfig.accessUrl + "account/user/v2/thirdparty_access";
        sh.setRootUrl(url);
        sh.setSerializerType(ServiceHelper.SerializerType.JSON);
        // The call uses the application instance as context, and the body is the JSON string. If
        // building the JSON threw, the fields added so far are still sent.
        sh.callServiceAsync(BaseApplication.instance, jsonObject.toString(), Logininfo.class, new ServiceHelper.ResponseCallback() {

            @Override
            public void onResponse(boolean succ, Object resultObj) {
                Logininfo logininfo = (Logininfo) resultObj;
                if (logininfo != null && logininfo.ret == 0) {
                    // UserPrefs is cleared before the login kind is set to 2 and the new session
                    // is saved, so values from an earlier account are removed.
                    UserPrefs.getInstance(LoginActivity.this).clear();
                    UserPrefs.getInstance(LoginActivity.this).putInt("login", 2);
                    UserPrefs.getInstance(LoginActivity.this).saveLoginInfo(logininfo);

                    loginFlag = false;

                    // 第三方登录后,下载头像并上传至服务器,同步头像
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Every network and parse error in the avatar chain is caught here and
                            // only printed, so a failed avatar sync never affects the login that
                            // already succeeded.
                            try {
                                // The upload path is built from AppConfig.userId at the time the
                                // thread runs, as a 140x140 jpg under the icon upload folder.
                                String urlPath =  AppConfig.slaveUrl + "httpdocsup/ius/icon/" + AppConfig.userId + "_140x140.jpg";
                                final String end = "\r\n";
                                final String twoHyphens = "--";
                                final String boundary = "AaB03x";
                                final URL url = new URL(urlPath);
                                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                                // 允许Input、Output，不使用Cache
                                con.setDoInput(true);
                                con.setDoOutput(true);
                                con.setUseCaches(false);
                                // 使用POST方法
                                con.setRequestMethod("POST");

                                con.setRequestProperty("Connection", "Keep-Alive");
                                con.setRequestProperty("Charset", "UTF-8");
                                // Multipart form body with a fixed boundary string; each part
                                // starts with two hyphens plus the boundary, and the body ends
                                // with the boundary followed by two more hyphens.
                                con.setRequestProperty("Content-Type",
                                        "multipart/form-data;boundary=" + boundary);

                                DataOutputStream ds = new DataOutputStream(con.getOutputStream());
                                // Opens the single file part named "file1" with a fixed file name
                                // and a jpg content type, then a blank line before the raw bytes.
                                ds.writeBytes(twoHyphens + boundary + end);

                                // <input type="file" name="file1" />的参数
                                // name是表单控件file的名字
                                ds.writeBytes("Content-Disposition: form-data; name=\"file1\";"
                                        + "filename=\"newimage.jpg\"" + end);
                                ds.writeBytes("Content-Type:image/jpg");
                                ds.writeBytes(end);
                                ds.writeBytes(end);

                                // Copies the provider's avatar straight from its URL into the
                                // upload body in 1024-byte chunks until read returns -1, so the
                                // image is never stored on the device.
                                byte[] buffer = new byte[1024];
                                final URL url1 = new URL(iconUrl);
                                HttpURLConnection con1 = (HttpURLConnection) url1.openConnection();
                                DataInputStream in = new DataInputStream(con1.getInputStream());
                                for (;;) {
                                    int c = in.read(buffer);
                                    if (c != -1) {
                                        ds.write(buffer, 0, c);
                                    } else {
                                        break;
                                    }
                                }
                                // Ends the file bytes with a line break and writes the closing
                                // boundary before flushing.
                                ds.writeBytes(end);
                                ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
                                in.close();
                                ds.flush();
                                // Reading the response sends the request and blocks this thread;
                                // the reply is read one byte at a time and turned into characters,
                                // which works only for single-byte text.
                                InputStream is = con.getInputStream();
                                int ch;
                                StringBuffer bus = new StringBuffer();
                                while ((ch = is.read()) != -1) {
                                    bus.append((char) ch);
                                }
                                System.out.println("上传成功" + bus.toString().trim());
                                // The reply must be JSON with a "url" field; a missing field
                                // throws and ends the chain in the outer catch.
                                JSONObject my = new JSONObject(bus.toString().trim());
                                // 获取从网络上传到服务器的图片路径
                                final String uploadedUrl = my.getString("url");
                                Message msg = new Message();
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("url", uploadedUrl);
                                bundle.putInt("width", 140);
                                bundle.putInt("height", 140);
                                msg.setData(bundle);
                                // The following requests are started from the UI thread, while
                                // this worker goes on to close the upload stream.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 切图,得到icon_url
                                        String url2 = AppConfig.slaveUrl + "image/cut";
                                        JSONObject jsonObject = new JSONObject();
                                        HttpRequest hr = new HttpRequest();
                                        StringEntity se = null;
                                        try {
                                            // Asks the server to crop the uploaded picture from
                                            // the top-left corner to a 300x300 region, using the
                                            // token now in AppConfig.
                                            jsonObject.put("accesstoken", AppConfig.accessToken);
                                            jsonObject.put("pictureurl", uploadedUrl);
                                            jsonObject.put("x", 0);
                                            jsonObject.put("y", 0);
                                            jsonObject.put("width", 300);
                                            jsonObject.put("height", 300);
                                            se = new StringEntity(jsonObject.toString(), "UTF-8");
                                            System.out.println("cut: " + uploadedUrl);
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        // The body is JSON but the content type sent is
                                        // "text/html"; if building the entity failed, se is null
                                        // when posted.
                                        hr.post(LoginActivity.this, url2, se, "text/html", new HttpCallback() {
                                            @Override
                                            public void onSuccess(final String s) {
                                                System.out.println("cut success");
                                                try {
                                                    Log.d(TAG, s);
                                                    JSONObject jo = new JSONObject(s);
                                                    int ret = jo.getInt("ret");
                                                    // Ret 0 gives the URL of the cropped image; any
                                                    // other ret shows the avatar-sync failure message.
                                                    if (ret == 0) {
                                                        // 重新设置用户的头像
                                                        String iconUrl = jo.getString("url");
                                                        try {
                                                            URL url3 = new URL(iconUrl);
                                                            // The cropped URL is checked with new URL and then
                                                            // added to the query string as it is, to register it
                                                            // as an icon for the account.
                                                            final String url2 = AppConfig.accessUrl + "account/icon/add?accesstoken=" + AppConfig.accessToken + "&url=" + url3;
                                                            JSONApiHelper.callJSONAPI(LoginActivity.this, JSONApiHelper.CallbackType.NoCache, url2, null,
                                                                    new JSONApiHelper.StringResponseListener() {
                                                                        @Override
                                                                        public void onResponse(String content) {
                                                                            if (content != null) {
                                                                                Log.i(TAG, "uploadImage: " + content);
                                                                                try {
                                                                                    JSONObject jsonObject1 = new JSONObject(content);
                                                                                    int ret = jsonObject1.getInt("ret");
                                                                                    // The server returns an icon id, and adjust_info
                                                                                    // then sets it as the user's current icon.
                                                                                    if (ret == 0) {
                                                                                        long iconid = jsonObject1.getLong("iconid");

                                                                                        String url11 = AppConfig.accessUrl + "account/user/adjust_info";
                                                                                        JSONObject jsonObject11 = new JSONObject();
                                                                                        HttpRequest hr1 = new HttpRequest();
                                                                                        StringEntity se1 = null;
                                                                                        try {
                                                                                            jsonObject11.put("accesstoken", AppConfig.accessToken);
                                                                                            jsonObject11.put("iconid", iconid);
                                                                                            se1 = new StringEntity(jsonObject11.toString(), "UTF-8");
                                                                                            System.out.println("adjust: " + iconid);
                                                                                        } catch (JSONException e1) {
                                                                                            e1.printStackTrace();
                                                                                        } catch (UnsupportedEncodingException e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                        hr1.post(LoginActivity.this, url11, se1, "text/html", new HttpCallback() {
                                                                                            @Override
                                                                                            public void onSuccess(final String s) {
                                                                                                try {
                                                                                                    Log.d(TAG, s);
                                                                                                    JSONObject jo = new JSONObject(s);
                                                                                                    int ret = jo.getInt("ret");
                                                                                                    // After the icon change, the profile is fetched
                                                                                                    // again and its 140-pixel icon URL replaces
                                                                                                    // "icon_url" in the app preferences.
                                                                                                    if (ret == 0) {
                                                                                                        // 同步ICON_URL的值
                                                                                                        final String url12 = AppConfig.accessUrl + "account/user/get_info?accesstoken=" + AppConfig.accessToken;
                                                                                                        JSONApiHelper.callJSONAPI(LoginActivity.this, JSONApiHelper.CallbackType.NoCache, url12, null,
                                                                                                                new JSONApiHelper.StringResponseListener() {
                                                                                                                    @Override
                                                                                                                    public void onResponse(String s) {
                                                                                                                        if (s != null) {
                                                                                                                            System.out.println("getdata: " + s);
                                                                                                                            Gson g = new Gson();
                                                                                                                            UserInfoObject user = g.fromJson(s, UserInfoObject.class);
                                                                                                                            prefsEditor.putString("icon_url", user.getIcon_url().getIcon_140());
                                                                                                                            prefsEditor.commit();
                                                                                                                        }
                                                                                                                    }
                                                                                                                });
                                                                                                    } else {
                                                                                                        showMessage("修改失败！");
                                                                                                    }
                                                                                                } catch (JSONException e1) {
                                                                                                    e1.printStackTrace();
                                                                                                }
                                                                                                super.onSuccess(s);
                                                                                            }
                                                                                        });
                                                                                    } else {
                                                                                        showMessage("上传头像失败！");
                                                                                    }
                                                                                } catch (JSONException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        }
                                                                    });
                                                        } catch (MalformedURLException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        showMessage("头像同步失败！");
                                                    }
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                                super.onSuccess(s);
                                            }
                                        });
                                    }
                                });
                                ds.close();
                            } catch (Exception e) {
                                System.out.println("上传失败" + e);
                            }
                        }
                    }).start();
                    // Runs right away and does not wait for the avatar thread, so the screen may
                    // close while the avatar sync is still running.
                    fetchUserInfo(logininfo.getAccess_token());
                } else {
                    showMessage("登录失败！");
                    resetLoginButton();
                }
            }
        });
    }

    /**
     * QQ SDK listener for the login step. Cancel is ignored and errors are only logged. On success
     * it saves the token on the Tencent handle and in preferences, then requests the QQ profile
     * and calls loginThirdParty with type "1".
     */
    private final class QQLoginListener implements IUiListener {
        private QQLoginListener() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError paramUiError) {
            Log.i(TAG,"login error:"+ paramUiError.errorMessage);
        }

        @Override
        public void onComplete(Object obj) {
            Log.i(TAG, "BaseUiListener: onComplete");

            // Start empty so that, if parsing fails, the profile request below still runs and
            // passes empty id and token on.
            String qqOpenId = "";
            String qqAccessToken = "";
            try {
                qqOpenId = ((JSONObject) obj).getString("openid");
                long qqExpiresIn = ((JSONObject) obj).getLong("expires_in");
                qqAccessToken = ((JSONObject) obj).getString("access_token");

                //获取access_token and open_id,并存取本地
                Tencent tencentObj = LoginActivity.this.tencent;
                // Setting the open id and token on the handle lets getQQToken below build an
                // authorized profile request.
                tencentObj.setOpenId(qqOpenId);

                Tencent tencentObj1 = LoginActivity.this.tencent;
                String str = String.valueOf(qqExpiresIn);
                tencentObj1.setAccessToken(qqAccessToken, str);

                //存储access_token,open_id,expires_in
                Context mAppContext = LoginActivity.this.getApplicationContext();
                if (mAppContext != null) {
                    // Keeps the open id, token and expiry (in seconds, as the SDK returned it)
                    // under the "com_qq_sdk_android" preferences; the refresh token is stored as
                    // empty.
                    android.content.SharedPreferences.Editor localEditor = mAppContext.getSharedPreferences("com_qq_sdk_android", Context.MODE_APPEND).edit();
                    localEditor.putString("qq_open_id", qqOpenId);
                    localEditor.putString("qq_access_token", qqAccessToken);
                    localEditor.putString("qq_refresh_token", "");
                    localEditor.putLong("qq_expires_in", qqExpiresIn);
                    localEditor.commit();
                }

                qqLoginSucceeded = true;
            } catch (JSONException e) {
                Log.i(TAG,"JSONException,BaseUiListener:"+ e.toString());
            }

            //获取用户信息
            QQToken qqToken = LoginActivity.this.tencent.getQQToken();
            // The profile request uses the application context and the token just set on the
            // Tencent handle.
            Context infoContext = LoginActivity.this.getApplicationContext();

            // Final copies so the inner listener can use the parsed id and token.
            final String qqOpenId1 = qqOpenId;
            final String qqAccessToken1 = qqAccessToken;
            UserInfo info = new UserInfo(infoContext, qqToken);
            info.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object obj) {
                    Log.i(TAG, "getUserInfo:" + obj);
                    try {
                        String nickName = ((JSONObject) obj).getString("nickname");
                        String iconUrl = ((JSONObject) obj).getString("figureurl_qq_2");
                        String sex = ((JSONObject) obj).getString("gender");
                        // QQ returns gender as text; "女" (female) maps to "2" and any other value
                        // to "1", the same codes the Weibo path uses.
                        if(sex.equals("女")) {
                            sex = "2";
                        } else {
                            sex = "1";
                        }
                        // The QQ path sends a null union id, so loginThirdParty leaves that field
                        // out.
                        loginThirdParty("1", null, qqOpenId1, qqAccessToken1, sex, nickName, iconUrl);
                    } catch (JSONException e) {
                        Log.i(TAG,"JSONException,getUserInfo:"+ e.toString());
                    }
                }

                @Override
                public void onError(UiError arg0) {
                    Log.e(TAG,"onError:"+ arg0);
                }

                @Override
                public void onCancel() {
                    Log.e(TAG,"onCancel");
                }
            });
        }
    }

    /**
     * Weibo SSO listener. A valid token is saved and used to get the profile before
     * loginThirdParty runs with type "3". An invalid token, cancel or exception only shows a
     * toast.
     */
    final class WeiboLoginListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // Parses the auth bundle into the field, so the response callback below reads the uid
            // and token from the same object.
            weiboToken = Oauth2AccessToken.parseAccessToken(values);
            if (weiboToken.isSessionValid()) {
                WeiboShareManager.saveAccessToken(LoginActivity.this, weiboToken);

                //get uid,accessToken
                final String weiboOpenId = weiboToken.getUid();
                final String weiboToken1 = weiboToken.getToken();

                //获取用户信息
                final String getUrl = "https://api.weibo.com/2/users/show.json?access_token=" + weiboToken1 + "&uid=" + weiboOpenId;
                JSONApiHelper.callJSONAPI(LoginActivity.this, JSONApiHelper.CallbackType.NoCache, getUrl, null,
                        new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(final String content) {
                                Logger.log(TAG,"users/show.json,content:"+content);
                                if (content != null) {
                                    try {
                                        JSONObject resultObj = new JSONObject(content);
                                        String nickName = resultObj.getString("screen_name");
                                        String iconUrl = resultObj.getString("profile_image_url");
                                        String sex = resultObj.getString("gender");
                                        // Weibo gender "f" maps to "2" and anything else to "1";
                                        // for example "m" or "n" both give "1".
                                        if (sex.equals("f")) {
                                            sex = "2";
                                        } else {
                                            sex = "1";
                                        }
                                        loginThirdParty("3", null, weiboToken.getUid(), weiboToken.getToken(), sex, nickName, iconUrl);
                                        return;
                                    } catch (JSONException e) {

                                    }
                                }
                                // A null response or bad JSON still completes the Weibo login,
                                // with empty gender, nickname and avatar.
                                loginThirdParty("3", null, weiboToken.getUid(), weiboToken.getToken(), "", "", "");
                            }
                        });
            } else {
                // An invalid session may still carry an authorization code, which is added to the
                // toast so the failure can be told apart.
                String code = values.getString("code");
                String errorWeibo = "weibo login failed";
                if (!TextUtils.isEmpty(code)) {
                    errorWeibo = errorWeibo + ",Obtained the code: " + code;
                }
                Toast.makeText(LoginActivity.this, errorWeibo, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A user cancel shows a long toast and leaves the login button unchanged, since no login
         * request was started.
         */
        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "weibo login cancel", Toast.LENGTH_LONG).show();
        }

        /**
         * SDK exceptions show their message in a toast; the button is not in its busy state at
         * this point, so nothing needs to be reset.
         */
        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(LoginActivity.this, "weibo login exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}

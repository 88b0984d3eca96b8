/*
 * Shows a family member's profile as a fixed list of rows and lets the user remove that member
 * from the home. onResume calls loadUserInfo, which fetches the profile by the userid passed in
 * the launching Intent and parses it with Gson. On ret 0 it stores the result in userInfo and
 * attaches a new UserInfoAdapter, so the adapter always has userInfo to read. The static
 * profileItems table sets the row order: type picks each row's layout and itemCode picks which
 * userInfo field fills it. The last row opens a confirmation dialog whose listener calls
 * cancel_relevance and closes the screen on success. The date listener posts a new birthday and
 * reloads the profile.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.mobile.yixing.widget.RoundImageView;
import com.melsadex.join.homed.widget.DialogCallback;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    public static String logTag = UserInfoActivity.class.getSimpleName();
    private TextView titleBack;
    private TextView titleText;
    private ListView listView;
    public UserInfoObject userInfo;
    private String nickname = "";
    String userId = "";
    private int defaultIndex = 0;
    public Boolean editable = false;
    public String[] genders ={"男", "女"};
    public String[] styleNames ={"儿童绿", "深海蓝", "烂漫紫", "深灰色"};
    public String[] showNameOptions ={"用户名", "昵称"};
    public String[] formatNames ={"版式一", "版式二", "版式三", "版式四", "版式五"};
    private int unusedIndex = 1;

    /**
     * Does nothing when no userid was passed, leaving the list without an adapter. Otherwise it
     * sends a GET with the token and userid in the query string, using the NoCache callback type.
     */
    final void loadUserInfo() {
        if (!TextUtils.isEmpty(userId)) {
            String url = AppConfig.accessUrl + "account" + "/" + "user" + "/" + "get_info";
            url = url + "?" + "accesstoken=" + AppConfig.accessToken;
            url = url + "&" + "userid=" + userId;
            JSONApiHelper.callJSONAPI(UserInfoActivity.this, JSONApiHelper.CallbackType.NoCache, url, null,
                    new JSONApiHelper.StringResponseListener() {


                        @Override
                        public void onResponse(String result) {
                            // A null result or a non-zero ret leaves userInfo and the adapter as
                            // they were. A successful reply replaces the adapter, so every visible
                            // row is rebuilt from the new data.
                            if (result != null) {
                                Gson gson = new Gson();
                                UserInfoObject info = gson.fromJson(result,UserInfoObject.class);
                                if(info.getRet() == 0) {
                                    userInfo = info;
                                    listView.setAdapter(new UserInfoAdapter());
                                }
                            }
                        }
            });
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mycenter);


        Intent intent = getIntent();
        nickname = intent.getStringExtra("nickname");
        // nickname is used only as the screen title. userid drives every request, so launching
        // without it shows an empty list.
        userId = intent.getStringExtra("userid");

        titleBack = (TextView)findViewById(R.id.title_back);
        titleText = (TextView)findViewById(R.id.title_text);
        listView = (ListView)findViewById(R.id.mycenter_list);
        IconFont.applyToView(titleBack);

        titleText.setText(nickname);

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    @Override
    protected void onResume() {
        // Reloading on each resume refreshes the rows when the user comes back from another
        // screen, at the cost of one request per resume.
        loadUserInfo();
        super.onResume();
    }





    /**
     * Created only after userInfo has been set, so getView reads it without a null check.
     */
    final class UserInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return profileItems.length;
        }

        @Override
        public Object getItem(int position) {
            return profileItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // convertView is replaced in every handled case, so rows are always inflated fresh and
            // never recycled.
            View contentView = convertView;
            final ProfileItem item = profileItems[position];
            // Type 0 is an empty spacer row, 1 the avatar row, 2 a title with a value, and 3 the
            // unlink button.
            switch (item.type) {
                case 0:
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    contentView = inflater.inflate(R.layout.list_item_find1, parent, false);
                    break;
                case 1: {
                    LayoutInflater inflater2 = LayoutInflater.from(parent.getContext());
                    contentView = inflater2.inflate(R.layout.userinfo_item1, parent, false);
                    TextView moreView = (TextView) contentView.findViewById(R.id.mycenter_more);
                    IconFont.applyToView(moreView);
                    RoundImageView user_icon = (RoundImageView) contentView.findViewById(R.id.user_icon);
                    // Loads the getIcon_140 URL into the round view; if the load fails, Glide
                    // shows the default user image.
                    Glide.with(UserInfoActivity.this)
                            .load(userInfo.getIcon_url().getIcon_140())
                            .error(R.drawable.user_default_img)
                        .into(user_icon);
                    break;
                }
                case 2: {
                    LayoutInflater inflater2 = LayoutInflater.from(parent.getContext());
                        contentView = inflater2.inflate(R.layout.mycenter_item2, parent, false);
                        TextView titleView = (TextView) contentView.findViewById(R.id.mycenter_title);
                        TextView infoView = (TextView) contentView.findViewById(R.id.mycenter_info);
                        TextView moreView = (TextView) contentView.findViewById(R.id.mycenter_more);
                        titleView.setText(item.title);
                    // The value text is chosen by itemCode from userInfo, not from the item's own
                    // value field.
                    switch (item.itemCode) {

                        case -100:
                            infoView.setText(userInfo.getUser_name());
                            break;
                        case -101:
                            infoView.setText(userInfo.getNick_name());
                            break;
                        case -102:
                            // Gender 1 shows as male and every other value as female.
                            infoView.setText(userInfo.getGender() == 1 ? "男" : "女");
                            break;
                        case -103:
                            infoView.setText(userInfo.getBirthday());
                            break;
                        case -104:
                            infoView.setText(userInfo.getShow_name() == 1 ? "用户名" : "昵称");
                            break;
                        case -105:
                            // Style ids 0 and 1 both show the first style name. Any other id n
                            // shows styleNames[n - 1], so id 2 gives the second name.
                            infoView.setText(userInfo.getStyle_id() == 0 ? "儿童绿" : styleNames[userInfo.getStyle_id() - 1]);
                            break;
                        case -106:
                            // Format ids follow the same rule: 0 and 1 give the first format name,
                            // and 3 gives formatNames[2], the third.
                            infoView.setText(userInfo.getFormat_id() == 0 ? "版式一" : formatNames[userInfo.getFormat_id() - 1]);
                            break;
                        case -108:
                            infoView.setText(userInfo.getTelephone());
                            break;
                        case -109:
                            infoView.setText(userInfo.getQq_bind_flag() == 1 ? "已绑定" : "未绑定");
                            break;
                        case -110:
                            infoView.setText(userInfo.getAddress());
                            // Forcing a single line keeps a long address from making the row
                            // taller.
                            infoView.setSingleLine(true);
                            break;
                        default:
                            break;
                    }
                    IconFont.applyToView(moreView);
                    // Row clicks are routed by itemCode; -100 is the only code listed in the
                    // switch.
                    contentView.findViewById(R.id.click_region).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (item.itemCode) {
                                case -100:

                                    break;
                            }
                        }
                    });
                    break;
                }


                case 3:
                {
                    // The type 3 row holds the unlink button. As the last case, it reaches the
                    // return without a break.
                    contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_item3, parent, false);
                    Button cancel = (Button)contentView.findViewById(R.id.cancel_relevance);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // executePendingTransactions commits the dialog fragment at once, so
                            // it is attached before the static setters that follow configure it.
                            MessageDialog.create(100).show(getSupportFragmentManager(), "cancel relevance");
                            getSupportFragmentManager().executePendingTransactions();
                            MessageDialog.setButtonTexts("取消关联将删去该家庭成员，是否继续？", "是", "", "否");
                            MessageDialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
                            // dialogListener decides what happens next and acts only on button id
                            // 102.
                            MessageDialog.setResultListener(dialogListener);
                        }
                    });


                }

            }
            return contentView;
        }
    }

    /**
     * Changes are sent only when editable is true.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if(editable) {
                // DatePicker months are zero-based, hence the +1; a picker month of 0 is sent as
                // 1. Parts are joined with no leading zeros.
                editValue(year + "-" + (month + 1) + "-" + day);
            }
        }


        private void editValue(final String value) {
            String url = AppConfig.accessUrl + "account" + "/" + "user" + "/" + "adjust_info";
            // With no userid there is no one to edit, so nothing is sent.
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            JSONObject Data = new JSONObject();
            StringEntity httpEntity = null;
            HttpRequest httpRequest = new HttpRequest();
            try {
                Data.put("accesstoken", AppConfig.accessToken);
                Data.put("birthday", value);
                // userid goes into the body as a JSON number, so userId must hold a decimal long.
                long userid = Long.parseLong(userId);
                Data.put("userid", userid);

                System.out.println("adjust para: birthday=" + value + ", userid=" + userid);
                httpEntity = new StringEntity(Data.toString(), "UTF-8");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // On ret 0 the profile is fetched again, so the birthday row shows the stored value.
            // Other replies leave the list as it was.
            httpRequest.post(UserInfoActivity.this, url, httpEntity, "text/html", new HttpCallback() {
                @Override
                public void onSuccess( String result) {
                    try {
                        Log.d(logTag, result);
                        JSONObject results = new JSONObject(result);
                        int ret = results.getInt("ret");
                        if (ret == 0) {
                            System.out.println("adjust birth :" + result);
                            loadUserInfo();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(result);
                }
            });
        }
    };

    DialogCallback dialogListener = new DialogCallback() {
        @Override
        public void onButtonClick(int buttonId) {
            // Only button 102 triggers the unlink request; other ids do nothing here.
            switch (buttonId) {
                case 102:
                    String url = AppConfig.accessUrl + "account" + "/" + "user" + "/" + "cancel_relevance";
                    // The request names the home through AppConfig.homeId and the member through
                    // this screen's userId.
                    url += "?" +"accesstoken" + "=" + AppConfig.accessToken;
                    url += "&" + "homeid" + "=" + AppConfig.homeId;
                    url += "&" + "userid" + "=" + userId;
                    JSONApiHelper.callJSONAPI(UserInfoActivity.this, JSONApiHelper.CallbackType.NoCache, url, null,
                            new JSONApiHelper.StringResponseListener() {

                                @Override
                                public void onResponse(String result) {
                                    String message = null;
                                    boolean needDialog = true;
                                    if (result != null) {
                                        Log.i(logTag, result);
                                        try {
                                            JSONObject results = new JSONObject(result);
                                            int ret = results.getInt("ret");
                                            // Success closes this screen without a message. A
                                            // non-zero ret shows a failure dialog, while a null
                                            // result or unparsable JSON shows nothing.
                                            if (ret == 0){
                                                needDialog = false;
                                                onBackPressed();
                                            } else {
                                                message = "解除关联失败！";
                                            }
                                            if (needDialog) {
                                                MessageDialog messageDialog = MessageDialog.createWithMessage(105, message);
                                                messageDialog.show(getSupportFragmentManager(), "tipDialog");
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                    );

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * One row of the profile table. The adapter reads only its title, type and itemCode.
     */
    private static final class ProfileItem {
        final String title;
        private final String value;
        private final String suffix;
        final int type;
        final int itemCode;

        public ProfileItem(String title, String value, String suffix, int type, int itemCode) {
            this.title = title;
            this.value = value;
            this.suffix = suffix;
            this.type = type;
            this.itemCode = itemCode;
        }
    }

    /**
     * Row order here is the list order, and type 0 entries are spacers between groups. itemCode is
     * read only for type 2 rows, so the avatar row's -109 is never consulted.
     */
    static final ProfileItem[] profileItems = {
            new ProfileItem("", "", "", 0, 0),
            new ProfileItem("头像", "", "丨", 1, -109),
            new ProfileItem("用户名", "demo_user", "丨", 2, -100),
            new ProfileItem("昵称", "幸福", "丨", 2, -101),
            new ProfileItem("性别", "女", "丨", 2, -102),
            new ProfileItem("生日", "1999-09-12", "丨", 2, -103),
            new ProfileItem("名称显示", "昵称", "丨", 2, -104),
            new ProfileItem("", "", "", 0, 0),
            new ProfileItem("主题选择", "儿童绿", "丨", 2, -105),
            new ProfileItem("Portal选择", "版式一", "丨", 2, -106),
            new ProfileItem("", "", "", 0, 0),
            new ProfileItem("手机号绑定", "13000000000", "丨", 2, -108),
            new ProfileItem("QQ绑定", "已绑定", "丨", 2, -109),
            new ProfileItem("", "", "", 0, 0),
            new ProfileItem("家庭住址", "", "丨", 2, -110),
            new ProfileItem("", "", "", 0, 0),
            new ProfileItem("解除关联家庭", "", "", 3, -112),
    };

}

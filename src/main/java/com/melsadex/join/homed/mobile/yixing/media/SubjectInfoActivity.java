/*
 * Loads one subject by the numeric id from the launching intent, then fills a title bar, a poster
 * header and a grid of its programmes. onCreate wires the views and calls loadSubjectInfo, which
 * posts subject/get_info. Only when that reply parses with ret 0 does the code colour the page,
 * show the favourite toggle and post subject/program/get_list, whose items feed the inner
 * SubjectAdapter. The fields subjectInfo, favoriteState, columnCount and backgroundColor are
 * written by those callbacks and read later by the click handlers and the adapter's rows. Tapping
 * a row builds a ProgramOpener, and ApiManager enter and exit calls are sent from the load and
 * from onDestroy.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;
import cn.melsadex.android.widget.GridAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.GradientFactory;
import com.melsadex.join.homed.api.IconMapper;
import com.melsadex.join.homed.entity.SubjectInfo;
import com.melsadex.join.homed.entity.SubjectListObject;
import com.melsadex.join.homed.entity.SubjectListObject.SubjectItem;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.MainActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.ProgramOpener;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;
import com.melsadex.join.homed.mobile.yixing.widget.programs.ProgramTextFormatter;
import com.melsadex.join.homed.util.NetworkUtil;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.widget.TipView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题详情页面
 */
public class SubjectInfoActivity extends BaseActivity {

    /**
     * Log tag for the request and response logs written by the load callbacks and the enter and
     * exit calls.
     */
    public final String TAG = SubjectInfoActivity.class.getSimpleName();
    private TextView backButton;
    private TextView titleText;
    TextView favoriteButton;
    private TextView shareButton;
    /**
     * shadeView gets a gradient on every successful load; shadeView1 is only given a background in
     * the fallback branch, when the subject's colour cannot be parsed.
     */
    private View shadeView, shadeView1;
    private View titleBarView;
    private View listContainer;   //出去title的整个容器，会设置背景颜色
    private ImageView bigPoster;
    HFreeListView subjectListView;
    private TextView noDataView;
    /**
     * Parsed reply of subject/get_info. It stays null until the first successful load, so the
     * share click does nothing before then, and a failed parse on a retry sets it back to null.
     */
    private SubjectInfo subjectInfo;
    TipView toastHelper;
    PortalShareDialog shareDialog;
    /**
     * Six hex digits with no '#' and no alpha. Alpha prefixes are added when the gradient colours
     * are built, and the adapter reads this field for every row background.
     */
    private String backgroundColor = "2e2e2e";   //默认# 2e2e2e
    private String defaultColor = "2e2e2e";
    /**
     * Set in onCreate from the "id" extra. A null from a missing extra is caught by
     * TextUtils.isEmpty in the guards, and it must be all digits for any request to be sent.
     */
    private String subjectId = "";
    /**
     * Content types whose programmes are shown three per row. It is filled with two ids in
     * onCreate and compared with subjectInfo.contenttype using equals.
     */
    public List<String> contentTypeIds = new ArrayList<>();
    /**
     * 0 means not a favourite and any other value means a favourite. It is loaded from is_favorite
     * and flipped only after the server answers ret 0.
     */
    int favoriteState = 0;
    /**
     * Columns for the grid. It starts at 2 and is only ever raised to 3, so once raised it stays 3
     * for later loads in the same activity.
     */
    int columnCount = 2;
    /**
     * One listener serves the back, share, favourite and no-data views, dispatching on the view
     * id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back:
                    onBackPressed();
                    break;
                case R.id.title_right_share:
                    if (subjectInfo != null) {
                        // Passes 21 as the last share argument, and uses the "640x338" poster as
                        // the share thumbnail. Without a poster_list, which the header branch does
                        // not guarantee, the share goes ahead without the poster URLs.
                        shareDialog = PortalShareDialog.newInstance(subjectInfo.desc, subjectInfo.poster_list != null ? subjectInfo.poster_list.getPostUrl() : null, subjectId, subjectInfo.name, subjectInfo.poster_list != null ? subjectInfo.poster_list.getPostUrlBySize("640x338") : null, 21);
                        shareDialog.show(getSupportFragmentManager(), "PortalShareDialog");
                    }
                    break;
                case R.id.title_right:   //收藏
                    // Connectivity is checked first so that no request is sent offline; the button
                    // stays enabled in that case.
                    if (!NetworkUtil.isConnected(SubjectInfoActivity.this)) {
                        toastHelper.showToast("网络未连接，收藏失败");
                    } else {
                        // Disabled while the request runs so that a second tap cannot send an
                        // overlapping toggle; every branch of the response handler enables it
                        // again.
                        favoriteButton.setEnabled(false);
                        ApiManager.getInstance();
                        // Passes whether the subject is a favourite right now, read from
                        // favoriteState, not the new state wanted.
                        ApiManager.setFavorite(favoriteState != 0, subjectId, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                if (response != null) {
                                    try {
                                        // Only ret 0 counts as success. A missing "ret" key makes
                                        // getInt throw JSONException, which is handled below as a
                                        // backend error.
                                        if (new JSONObject(response).getInt("ret") == 0) {
                                            // The local state flips only after success. For
                                            // example, 0 becomes 1 and the icon switches to the
                                            // selected glyph in the theme colour.
                                            if (favoriteState == 0) {
                                                favoriteState = 1;
                                            } else {
                                                favoriteState = 0;
                                            }
                                            if (favoriteState != 0) {
                                                favoriteButton.setText(getResources().getString(R.string.icon_detail_favorite_selected));
                                                favoriteButton.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                                            } else {
                                                favoriteButton.setText(getResources().getString(R.string.icon_detail_favorite_unselected));
                                                favoriteButton.setTextColor(Color.parseColor("#FFFFFF"));
                                            }
                                            favoriteButton.setEnabled(true);
                                        } else {
                                            favoriteButton.setEnabled(true);
                                            toastHelper.showToast("后台返回出错，收藏失败");
                                        }
                                    } catch (JSONException e) {
                                        favoriteButton.setEnabled(true);
                                        toastHelper.showToast("后台返回出错，收藏失败");
                                    }
                                } else {
                                    favoriteButton.setEnabled(true);
                                    toastHelper.showToast("服务器访问出错，收藏失败");
                                }
                            }
                        });
                    }
                    break;
                // The no-data view doubles as a retry button and reruns the whole load.
                case R.id.nodata:
                    loadSubjectInfo();
                    break;
            }

        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subectinfo);
        subjectId = getIntent().getStringExtra("id");
        toastHelper = new TipView(this);
        // Adds the two content type ids that switch the grid to three columns. This is done before
        // loadSubjectInfo so that the first reply sees them.
        contentTypeIds.add("1101");
        contentTypeIds.add("1100");
        shadeView = findViewById(R.id.shade);
        shadeView1 = findViewById(R.id.shade1);
        titleBarView = findViewById(R.id.newtitle1);
        titleBarView.setBackgroundColor(getResources().getColor(R.color.black));
        listContainer = findViewById(R.id.listView);
        backButton = (TextView) findViewById(R.id.title_back);
        IconFont.applyToView(backButton);
        backButton.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("专题");
        favoriteButton = (TextView) findViewById(R.id.title_right);
        favoriteButton.setVisibility(View.VISIBLE);
        IconFont.applyToView(favoriteButton);
        favoriteButton.setTextSize(19);
        // The icon font is applied while the button is visible, and then the favourite button is
        // hidden. It is shown again only once a valid subject reply has set its glyph.
        favoriteButton.setVisibility(View.INVISIBLE);
        favoriteButton.setOnClickListener(clickListener);
        shareButton = (TextView) findViewById(R.id.title_right_share);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setText(getResources().getString(R.string.icon_share));
        IconFont.applyToView(shareButton);
        shareButton.setTextSize(19);
        shareButton.setOnClickListener(clickListener);
        noDataView = (TextView) findViewById(R.id.nodata);
        noDataView.setOnClickListener(clickListener);
        bigPoster = (ImageView) findViewById(R.id.big_poster);
        subjectListView = (HFreeListView) findViewById(R.id.HFreeListView);
        loadSubjectInfo();
    }

    /**
     * Runs once from onCreate and again on each tap of the no-data view. Every run that passes the
     * id check repeats both requests and the enter call.
     */
    private void loadSubjectInfo() {
        // Rejects a missing, empty or non-numeric id before Long.parseLong is reached below. It
        // shows the no-data view and skips both requests and the enter call.
        if (TextUtils.isEmpty(subjectId) || !TextUtils.isDigitsOnly(subjectId)) {
            showNoData();
            return;
        }
        String url = AppConfig.slaveUrl + "subject/get_info";
        JSONObject parameter = new JSONObject();
        HttpRequest mHttprequest = new HttpRequest();
        StringEntity entity = null;
        try {
            // The body is JSON with the access token and the id as a number; for example, id
            // "1234" is sent as 1234.
            parameter.put("accesstoken", AppConfig.accessToken);
            parameter.put("subjectid", Long.parseLong(subjectId));
            System.out.println("para:  " + parameter.toString());
            entity = new StringEntity(parameter.toString(), "UTF-8");
        } catch (JSONException e1) {
            showNoData();
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            showNoData();
            e1.printStackTrace();
        }
        // Posted asynchronously, so the views are filled only when the callbacks below run later.
        mHttprequest.post(this, url, entity, "text/html", new HttpCallback() {
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(String arg0) {
                if (arg0 != null) {
                    Log.i(TAG, "subjectinfo:  " + arg0);
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, which the null check below catches. A
                    // body that is not JSON throws instead, and is treated as null here.
                    try {
                        subjectInfo = gson.fromJson(arg0, SubjectInfo.class);
                    } catch (JsonParseException e) {
                        subjectInfo = null;
                    }
                    // Anything other than a parsed object with ret 0 leads to the no-data view and
                    // no list request.
                    if (subjectInfo != null && subjectInfo.getRet() == 0) {
                        // Hides a no-data view left visible by an earlier failed attempt, when
                        // this load is a retry.
                        if (noDataView.getVisibility() != View.GONE) {
                            noDataView.setVisibility(View.GONE);
                        }
                       titleText.setText(subjectInfo.name);
                        favoriteState = subjectInfo.is_favorite;
                        if (favoriteState != 0) {
                            favoriteButton.setText(getResources().getString(R.string.icon_detail_favorite_selected));
                            favoriteButton.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                        } else {
                            favoriteButton.setText(getResources().getString(R.string.icon_detail_favorite_unselected));
                            favoriteButton.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                        // Shown only now, so the user cannot toggle before favoriteState holds the
                        // server's value.
                        favoriteButton.setVisibility(View.VISIBLE);
                        // Membership is checked with List.contains, so contenttype must equal one
                        // of the ids as a string.
                        if (contentTypeIds.contains(subjectInfo.contenttype)) {
                            columnCount = 3;
                        }
                        if (subjectInfo.poster_list != null) {
                            System.out.println(" poater:  " + subjectInfo.poster_list.getPostUrl());
                        }
                        // The header poster uses the "bg640x360" size. If there is no such URL,
                        // the header image view is left as it was.
                        if (subjectInfo.poster_list != null && !TextUtils.isEmpty(subjectInfo.poster_list.getPostUrlBySize("bg640x360"))) {
                            Glide.with(SubjectInfoActivity.this).load(subjectInfo.poster_list.getPostUrlBySize("bg640x360")).into(bigPoster);
                        }
                        // Only a six-character value is accepted; anything else, including null,
                        // falls back to defaultColor. Only the length is checked here, so non-hex
                        // text reaches Color.parseColor and the catch below.
                        if (!TextUtils.isEmpty(subjectInfo.background) && subjectInfo.background.length() == 6) {
                            backgroundColor = subjectInfo.background;
                        } else {
                            backgroundColor = defaultColor;
                        }

                        try {
                            // Builds an opaque, a partly transparent and a fully transparent form
                            // of one colour by prefixing an alpha byte. For example, "1a2b3c"
                            // gives #FF1a2b3c, #2F1a2b3c and #001a2b3c, blended from bottom to
                            // top.
                            int[] colors = new int[]{Color.parseColor("#FF" + backgroundColor),
                                    Color.parseColor("#2F" + backgroundColor),
                                    Color.parseColor("#00" + backgroundColor)};
                            GradientDrawable gradientDrawable = GradientFactory.create(GradientDrawable.Orientation.BOTTOM_TOP, colors);
                            shadeView.setBackground(gradientDrawable);
                            listContainer.setBackgroundColor(Color.parseColor("#" + backgroundColor));
                        } catch (Exception e) {
                            // Reached when Color.parseColor rejects the subject colour. The field
                            // is reset to the default so that the adapter rows, which also parse
                            // backgroundColor, get a valid value.
                            backgroundColor = defaultColor;
                            int[] centerColor = new int[]{Color.parseColor("#FF" + backgroundColor),
                                    Color.parseColor("#6F" + backgroundColor),
                                    Color.parseColor("#00" + backgroundColor)};
                            int[] edgeColor = new int[]{Color.parseColor("#5F" + backgroundColor),
                                    Color.parseColor("#2F" + backgroundColor),
                                    Color.parseColor("#00" + backgroundColor),};
                            // The fallback uses two radial gradients instead of the single linear
                            // fade: a stronger one on shadeView and a fainter edge one on
                            // shadeView1.
                            GradientDrawable gradientDrawable = GradientFactory.create(GradientDrawable.Orientation.BOTTOM_TOP,
                                    centerColor);
                            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                            gradientDrawable.setLevel(6);
                            shadeView.setBackground(gradientDrawable);
                            GradientDrawable gradientDrawable2 = GradientFactory.create(GradientDrawable.Orientation.BOTTOM_TOP, edgeColor);
                            gradientDrawable2.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                            gradientDrawable2.setLevel(6);
                            shadeView1.setBackground(gradientDrawable2);
                            listContainer.setBackgroundColor(Color.parseColor("#" + backgroundColor));
                        }
                        // The programme list is requested only after the header succeeds, so
                        // columnCount and backgroundColor are settled before the adapter is built.
                        String url = AppConfig.slaveUrl + "subject/program/get_list";
                        JSONObject parameter = new JSONObject();
                        HttpRequest mHttprequest = new HttpRequest();
                        StringEntity entity = null;
                        try {
                            parameter.put("accesstoken", AppConfig.accessToken);
                            parameter.put("subjectid", Long.parseLong(subjectId));
                            // Asks for the first page of 30; this screen never requests another
                            // page.
                            parameter.put("pageidx", 1);
                            parameter.put("pagenum", 30);
                            entity = new StringEntity(parameter.toString(), "UTF-8");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        mHttprequest.post(SubjectInfoActivity.this, url, entity, "text/html",
                                new HttpCallback() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void onSuccess(String arg0) {
                                        if (arg0 != null) {
                                            Log.i(TAG, "subjectlist:  " + arg0);
                                            Gson gson = new Gson();
                                            // A null result is treated as an empty list.
                                            SubjectListObject result = gson.fromJson(
                                                    arg0, SubjectListObject.class);
                                            // A null result or a missing list leaves the grid
                                            // without a new adapter, and the no-data view is not
                                            // shown in that case.
                                            List<SubjectItem> lists = result != null ? result.list : null;
                                            // Items of type 3 are gathered first and removed
                                            // afterwards, because removing from the list inside
                                            // the for-each would throw
                                            // ConcurrentModificationException.
                                            List<SubjectItem> deleteLists = new ArrayList<>();
                                            if (lists != null && lists.size() >= 0) {
                                                for (SubjectItem item : lists) {
                                                    if (item.type == 3) {
                                                        deleteLists.add(item);
                                                    }
                                                }
                                                lists.removeAll(deleteLists);
                                                // A new adapter is created on each load, with the
                                                // column count decided by the header reply.
                                                SubjectAdapter adapter = new SubjectAdapter(SubjectInfoActivity.this, columnCount);
                                                adapter.setData(lists);
                                                subjectListView.setAdapter(adapter);
                                            }
                                        }
                                        super.onSuccess(arg0);
                                    }
                                });
                    } else {
                        showNoData();
                    }
                } else {
                    showNoData();
                }
                super.onSuccess(arg0);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                System.out.println("error content: " + content);
                // A network or server failure shows the no-data view, which the user can tap to
                // retry.
                showNoData();
                super.onFailure(error, content);
            }
        });

        ApiManager.getInstance();
        // Sent right after the info request is posted, without waiting for its reply, and on every
        // load that passes the id check, including retries. The reply is only logged.
        ApiManager.enterProgram(subjectId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "enter subject:" + response);
            }
        });
    }

    /**
     * ProgramOpener calls back here when the programme can only be played after logging in.
     */
    final void onProgramOpened() {
        MessageDialog.create(104).show(getSupportFragmentManager(), "MessageDialog");
    }

    /**
     * Only ever makes the view visible; it is hidden again only by a later successful header
     * reply.
     */
    private void showNoData() {
        noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The "home" extra defaults to true, so only a launch that sets it to false starts
        // MainActivity before this activity finishes.
        if (!getIntent().getBooleanExtra("home",true)){
            Intent intent=new Intent(this,MainActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the existing task before MainActivity
            // starts, so MainActivity becomes the root of a fresh task.
            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK|android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ApiManager.getInstance();
        // Uses the same subjectId as the enter call in loadSubjectInfo; the reply is only logged.
        ApiManager.exitProgram(subjectId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "enter subject:" + response);
            }
        });
        super.onDestroy();
    }

    /**
     * Grid adapter for programme rows. The column count from the constructor decides the poster
     * ratio and size, each row's colour is read from the activity's backgroundColor, and the
     * adapter is also the click listener for every row.
     */
    final class SubjectAdapter extends GridAdapter implements View.OnClickListener {

        public SubjectAdapter(Activity activity, Integer columns) {
            super(activity, columns);
        }

        @Override
        protected View getItemView(View convertView, int index, Object item, ViewGroup parent) {
            SubjectItem categoryFilterItem = (SubjectItem) item;
            // Views are recycled, so the visibilities, texts and colours below are set on each
            // call rather than only on inflation; otherwise a reused row would keep the previous
            // item's state.
            if (convertView == null) { // if it's not recycled, initialize some attributes
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = (View) inflater.inflate(
                        R.layout.grid_item_recommend_vertical, parent, false);
            }

            // Parses the activity's colour on each bind. The value is either six characters from
            // the server that passed the header's parse or the default.
            convertView.setBackgroundColor(Color.parseColor("#" + backgroundColor));
            convertView.setPadding((int) AppConfig.dpToPx(5), (int) AppConfig.dpToPx(5),
                    (int) AppConfig.dpToPx(5), (int) AppConfig.dpToPx(5));

            RatioImageView poster = (RatioImageView) convertView.findViewById(R.id.img);

            TextView source = (TextView) convertView.findViewById(R.id.program_source);
            TextView vipText = (TextView) convertView.findViewById(R.id.vip_text);
            View tag_playback = convertView.findViewById(R.id.playback_corner);

            // Two columns use the 246x138 poster with ratio 0.56, which matches 138/246 ≈ 0.561.
            // Any other count uses ratio 1.33 with AppConfig.posterSize.
            if (columns.intValue() == 2) {
                poster.setRatio(0.56f);
                if (categoryFilterItem.poster_list.getPostUrlBySize("246x138") != null) {
                    Glide.with(SubjectInfoActivity.this)
                            .load(categoryFilterItem.poster_list.getPostUrlBySize("246x138"))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(poster);
                }
            } else {
                poster.setRatio(1.33f);
                if (categoryFilterItem.poster_list.getPostUrlBySize(AppConfig.posterSize) != null) {
                    Glide.with(SubjectInfoActivity.this)
                            .load(categoryFilterItem.poster_list.getPostUrlBySize(AppConfig.posterSize))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(poster);
                }
            }
            poster.setScaleType(ImageView.ScaleType.FIT_XY);
            poster.setBackgroundColor(Color.parseColor("#" + backgroundColor));
            TextView textViewPoster = (TextView) convertView.findViewById(R.id.textview_poster);
            TextView programName = (TextView) convertView.findViewById(R.id.name);
            programName.setTextColor(getResources().getColor(R.color.white));
            TextView episode = (TextView) convertView.findViewById(R.id.title);
            TextView iconView = (TextView) convertView.findViewById(R.id.icon);
            iconView.setVisibility(View.VISIBLE);
            IconFont.applyToView(iconView);
            iconView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
            source.setVisibility(View.GONE); // always hide this view / 始终隐藏
            source.setTextColor(Color.parseColor("#999999"));
            IconMapper.getInstance();
            IconMapper.setIcon(source, categoryFilterItem.source);
            programName.setText(categoryFilterItem.name);
            // The overlay text comes from ProgramTextFormatter, and the overlay is hidden when
            // that text is empty.
            textViewPoster.setText(ProgramTextFormatter.getSubjectText(categoryFilterItem));
            if (!TextUtils.isEmpty(textViewPoster.getText())) {
                textViewPoster.setVisibility(View.VISIBLE);
            } else {
                textViewPoster.setVisibility(View.GONE);
            }
            iconView.setVisibility(View.VISIBLE);
            episode.setVisibility(View.VISIBLE);
            // Shows the times count followed by 次; for example, 12 gives "12次".
            episode.setText(categoryFilterItem.times + "次");
            // When is_purchased is 0, the VIP label shows and the playback corner never does.
            // Otherwise the corner shows for provider "playback" or for type 4.
            if (categoryFilterItem.is_purchased == 0) {
                vipText.setVisibility(View.VISIBLE);
                tag_playback.setVisibility(View.GONE);
            } else {
                vipText.setVisibility(View.GONE);
                if ((categoryFilterItem.provider_id != null && categoryFilterItem.provider_id.equals("playback")) || categoryFilterItem.type == 4)
                    tag_playback.setVisibility(View.VISIBLE);
                else
                    tag_playback.setVisibility(View.GONE);
            }
            // The tag carries the item to onClick, which reads it back with getTag.
            convertView.setTag(categoryFilterItem);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The item was attached by getItemView; a view without a tag does nothing.
            SubjectItem info = (SubjectItem) v.getTag();
            if (info != null) {
                String contentType = "";
                TypeChildren mTypeChildren = null;
                // Only positive content types are looked up. contentType stays empty when the type
                // is 0, negative or unknown, so labelParam is "" in those cases.
                if (info.content_type != 0 && info.content_type > 0) {
                    mTypeChildren = MobileApplication.getTypeChildren(info.content_type);
                }
                if (mTypeChildren != null) {
                    contentType += mTypeChildren.getId();
                }
                long subjectid = 0;
                // Same digit check as in the load; a non-numeric or empty id sends 0 as
                // actionParam.
                if (!TextUtils.isEmpty(subjectId) && TextUtils.isDigitsOnly(subjectId)) {
                    subjectid = Long.parseLong(subjectId);
                }
                ProgramOpener.Builder b = ProgramOpener.builder(SubjectInfoActivity.this, info.type, info.id);
                b.actionParam = subjectid;
                b.labelParam = contentType;
                b.seriesId = info.series_id;
                // The callback routes back to onProgramOpened on this activity.
                b.callback = new ProgramOpener.Callback() {
                    @Override
                    public void run() {
                        SubjectInfoActivity.this.onProgramOpened();
                    }
                };
                // build() then open() hands the type, item id, subject id, content type id and
                // series id to ProgramOpener.
                b.build().open();
            }
        }
    }
}

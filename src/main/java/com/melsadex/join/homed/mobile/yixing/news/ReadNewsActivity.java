/*
 * Shows one news article chosen by id and everything around it in a single scrolling list.
 * loadNews fetches the article and fills a merge adapter with a title, an optional picture row,
 * the body text, related recommendations, an up/down vote bar and comment rows. It also stores a
 * read mark in the local database, which RecommendAdapter uses to colour titles. The
 * recommendation, comment and reply adapters are added empty and filled later by network
 * callbacks, and a main-thread handler redraws rows after replies change. Vote clicks keep the
 * model's praise record in step with the server's reply. Resume and pause report entering and
 * leaving the article.
 */
package com.melsadex.join.homed.mobile.yixing.news;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader2;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.AppUtils;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.database.DbContract;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.NewsInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.CommentPopupWindow;
import com.melsadex.join.homed.mobile.yixing.MainActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;
import com.melsadex.join.homed.mobile.yixing.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.yixing.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.yixing.widget.ImagePagerPopup;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.RoundImageView;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the string extra news_id. The boolean extra home, which defaults to true, decides in
 * onBackPressed whether leaving this screen restarts MainActivity.
 */
public class ReadNewsActivity extends BaseActivity {

    /**
     * Used as the log tag. The vote and cancel callbacks log under this tag with "content"
     * appended.
     */
    public static String TAG = ReadNewsActivity.class.getSimpleName();
    /**
     * Combined list adapter. A new one is created on every successful article load and replaces
     * the previous one on newsList, and the handler refreshes it together with commentAdapter.
     */
    MergeAdapter adapter;
    HFreeListView newsList;
    RecommendAdapter recommendAdapter;
    TextView upIcon, upText, downIcon, downText;
    /**
     * Overwritten in onCreate by the news_id extra, which is null when the extra is absent.
     * loadNews treats null and empty alike through TextUtils.isEmpty and shows the empty page in
     * both cases.
     */
    String newsId = "";
    TextView reloadView;
    /**
     * Set by each article response. The vote listener and the image popup read it later, and vote
     * responses update its praise record in place, so it must be non-null before any vote view can
     * be clicked.
     */
    NewsInfoObject.NewsInfo newsInfo;
    /**
     * Last parsed first page of comments; its total feeds the input hint after a comment is sent.
     */
    CommentListObject commentList;
    CommentAdapter commentAdapter;
    /**
     * Created in loadNews but never placed in a layout. Only commentCallback writes to it, when a
     * reloaded page has no comments.
     */
    TextView noMoreView;
    private View commentPopView;
    /**
     * Page number used in the comment request. commentCallback sets it to 1 before the request and
     * advances it to 2 after a non-empty page arrives.
     */
    int pageIndex = 1;
    /**
     * Created during activity construction on the main thread, so it runs there. Message 1 redraws
     * the comment rows and the whole merge adapter; CommentAdapter sends it after replies are
     * expanded or collapsed. Any other message code is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message m) {
            if (m.what == 1) {
                commentAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Loading and error overlay. loadNews shows it while waiting and hides it on any response;
     * showEmpty turns it into an error view with a retry hook.
     */
    PageStateLayout pageState;

    /**
     * Reads the article id, sets up the title bar and the comment entry bar, starts the first load
     * and then wires the back, reload and refresh listeners. The load is asynchronous, so wiring
     * the listeners afterwards still happens before any response arrives.
     */
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_readnews);
        this.newsId = getIntent().getStringExtra("news_id");
        TextView localTextView = (TextView) findViewById(R.id.title_back);
        IconFont.applyToView(localTextView);
        ((TextView) findViewById(R.id.title_text)).setVisibility(View.INVISIBLE);
        // The right title button gets its comment-count text and size, but it ends up GONE, so it
        // is not shown in this activity.
        TextView rightView = (TextView) findViewById(R.id.title_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText("0跟帖");
        rightView.setTextSize(12.5f);
        rightView.setVisibility(View.GONE);
        newsList = (HFreeListView) findViewById(R.id.listView);
        reloadView = (TextView) findViewById(R.id.reflash);
        // Comment entry bar below the list. It is shown only after an article loads, and showEmpty
        // hides it again.
        commentPopView = findViewById(R.id.popview_comment);
        pageState = (PageStateLayout) findViewById(R.id.page_state);

        IconFont.applyToView((TextView) findViewById(R.id.input_icon));
        // Opens the comment box for a new top-level comment: the quoted comment id and nickname
        // are null. commentCallback reloads the comment list once the comment is sent.
        commentPopView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommentPopupWindow window = new CommentPopupWindow(ReadNewsActivity.this, newsId, null, null,
                        commentCallback);
                window.showAtLocation((View) findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                        0, 0);
            }
        });

        // Starts the article request; the list stays hidden until the response is parsed.
        loadNews();
        // Opens ChangeInfoActivity with type 12 and the article id inside a "data" bundle. This
        // only runs if the right button is made visible again.
        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReadNewsActivity.this, ChangeInfoActivity.class);
                intent.putExtra("type", 12);
                Bundle bundle = new Bundle();
                bundle.putString("id", newsId);
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        });
        declareListener();

    }

    /**
     * Rows for the related recommendations. The rows are added to the merge adapter empty and
     * filled by the recommend callback in loadNews; each row's look and click target depend on the
     * item's type code and purchase flag.
     */
    final class RecommendAdapter extends cn.melsadex.android.widget.BaseListAdapter<RecommendData.RecommendInfo> {

        public RecommendAdapter(Context context, List<RecommendData.RecommendInfo> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are bound fresh on every call, so a recycled view gets this item's values and a
            // new click listener that captures this item.
            final RecommendData.RecommendInfo info = (RecommendData.RecommendInfo) getItem(position);
            RecommendViewHolder holder;
            // Standard view-holder reuse: child views are looked up once per inflated row and kept
            // in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news1, parent, false);
                holder = new RecommendViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.source = (TextView) convertView.findViewById(R.id.source);
                holder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
                holder.subjectFlag = (ImageView) convertView.findViewById(R.id.subject_flag);
                holder.lookbackCorner = convertView.findViewById(R.id.playback_corner);
                holder.vipText = convertView.findViewById(R.id.vip_text);
                convertView.setTag(holder);
            } else {
                holder = (RecommendViewHolder) convertView.getTag();
            }

            // is_purchased 0 shows the VIP label and always hides the playback corner. Otherwise
            // the corner shows for type 4 or when the item asks for it, so the two badges never
            // appear together.
            if (info.getIs_purchased() == 0) {
                //需要付费
                holder.vipText.setVisibility(View.VISIBLE);
                holder.lookbackCorner.setVisibility(View.GONE);
            } else {
                //不需要付费
                holder.vipText.setVisibility(View.GONE);
                if (info.getType() == 4 || info.isAddLookbackCorner()) {
                    holder.lookbackCorner.setVisibility(View.VISIBLE);
                } else {
                    holder.lookbackCorner.setVisibility(View.GONE);
                }
            }
            // The poster is loaded only when it has a URL. The poster list itself is dereferenced
            // unchecked, so each item needs one.
            if (info.getPoster_list().getPostUrl() != null) {
                ImageLoader2.getInstance(holder.image.getContext()).displayImage(info.getPoster_list().getPostUrl(),
                        holder.image);
            }
            holder.name.setText(info.getName());

            // Source and release time share one line, with four spaces between them.
            holder.source.setText(info.getSource() + "    " + AppUtils.formatReleaseTime(info.getRelease_time()));
            holder.commentCount.setText(info.getComment_num() + "评论");

            // Looks up the read mark that loadNews stores for an article, keyed by news type,
            // current user id and item id. With no record the title uses color_1, and once the
            // item has been opened it uses color_8.
            if (dbHelper.getInstance(ReadNewsActivity.this).getDataView(dbHelper.DataType.DataNews,
                    AppConfig.userId + "", info.getId()) == null) {
                holder.name.setTextColor(ReadNewsActivity.this.getResources().getColor(R.color.color_1));
            } else {
                holder.name.setTextColor(ReadNewsActivity.this.getResources().getColor(R.color.color_8));
            }

            // Type 21 items carry the subject flag; the same code opens SubjectInfoActivity below.
            if (info.getType() == 21) {
                holder.subjectFlag.setVisibility(View.VISIBLE);
            } else {
                holder.subjectFlag.setVisibility(View.GONE);
            }
            // Picks the target by type code. Types other than 8, 4, 2 and 21 do nothing when
            // tapped.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 8 opens another copy of this activity. No home extra is passed, so its
                    // back press uses the default true and just finishes.
                    if (info.getType() == 8) {
                        Intent intent = new Intent(ReadNewsActivity.this, ReadNewsActivity.class);
                        intent.putExtra("news_id", info.getId());
                        startActivity(intent);
                    } else if (info.getType() == 4) {
                        Intent intent = new Intent(ReadNewsActivity.this, VideoView_Movie.class);
                        intent.putExtra("series_id", info.getSeries_id());
                        intent.putExtra("type", 3);
                        intent.putExtra("action_param", 10);
                        startActivity(intent);
                    } else if (info.getType() == 2) {
                        Intent intent = new Intent(ReadNewsActivity.this, VideoView_Movie.class);
                        intent.putExtra("type", 98);
                        intent.putExtra("series_id", info.getSeries_id());
                        if (!info.getSeries_id().equals(info.getId()))
                            intent.putExtra("vodid", info.getId());
                        intent.putExtra("action_param", 10);
                        startActivity(intent);
                    } else if (info.getType() == 21) {
                        Intent intent = new Intent(ReadNewsActivity.this, SubjectInfoActivity.class);
                        intent.putExtra("id", info.getId());
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        /**
         * Cached child views of one recommendation row.
         */
        final class RecommendViewHolder {
            ImageView image;
            TextView name;
            TextView source;
            TextView commentCount;
            ImageView subjectFlag;
            View lookbackCorner;
            View vipText;
        }
    }

    /**
     * Turns the article body into one HTML text view and appends it to the given adapter. Every
     * non-empty paragraph is indented with two full-width spaces and separated by a line break.
     * The text gains a blank line before and after.
     */
    void addContent(MergeAdapter adapter) {
        View contentView = LayoutInflater.from(ReadNewsActivity.this).inflate(R.layout.news_content, newsList, false);
        TextView contentTextView = (TextView) contentView.findViewById(R.id.news_content);

        // Removes the source's own full-width indents and all carriage returns first, so Windows
        // line endings split the same way as plain newlines and indents are not doubled.
        String text = newsInfo.getContent().toString().replace("　　", "").replaceAll("\r", "");
        // Example: "A\r\n\r\nB" becomes "A\n\nB", which splits into ["A", "", "B"].
        String[] items = text.split("\n");
        StringBuilder stringBuilder = new StringBuilder("<br />");
        for (int i = 0; i < items.length; i++) {
            if (!TextUtils.isEmpty(items[i])) {
                // The check is on the array index, not on the first paragraph kept. If the body
                // starts with a newline, items[0] is empty, and the first kept paragraph still
                // gets a separator, which adds a second leading break.
                if (i == 0) {
                    stringBuilder.append("　　").append(items[i]);
                } else {
                    stringBuilder.append("<br />").append("　　").append(items[i]);
                }
            }
        }
        stringBuilder.append("<br />");
        // Paragraph text is inserted without escaping, so any tags inside the content are
        // interpreted by Html.fromHtml.
        contentTextView.setText(Html.fromHtml(stringBuilder.toString()));
        adapter.addView(contentView);
    }

    /**
     * Fetches the article and, on success, builds the whole list. It also starts the
     * recommendation and advert requests and records the read mark. Calling it again from reload
     * or refresh repeats all of this with a new merge adapter.
     */
    void loadNews() {
        // The loading overlay stays up until a response arrives or the id turns out to be empty.
        pageState.showLoading();

        // 开始访问
        if (TextUtils.isEmpty(newsId)) {
            showEmpty();
        } else {
            ApiManager.getInstance();
            // Handles the article response. Any failure — a null body, unparseable JSON, a
            // non-zero ret or a missing info object — ends in showEmpty.
            JSONApiHelper.StringResponseListener listener = new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The overlay is hidden first on every response; showEmpty brings it back as
                    // an error view when needed.
                    if (pageState != null)
                        pageState.setVisibility(View.GONE);

                    // A null response is treated like a missing article.
                    if (response == null) {
                        showEmpty();
                    } else {
                        Log.i(TAG, response);
                        Gson gson = new Gson();
                        NewsInfoObject infoObject = null;
                        // A JsonParseException is printed and leaves infoObject null, which falls
                        // into the check below.
                        try {
                            infoObject = gson.fromJson(response, NewsInfoObject.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        if (infoObject == null) {
                            showEmpty();
                            return;
                        }
                        newsInfo = infoObject.getInfo();
                        // newsInfo is assigned before ret is checked, so a failed response can
                        // still replace the previous article's info.
                        if (infoObject.getRet() != 0) {
                            showEmpty();
                        } else if (newsInfo != null) {
                            newsList.setVisibility(View.VISIBLE);
                            commentPopView.setVisibility(View.VISIBLE);
                            // A fresh merge adapter per load. Every piece below is added in the
                            // order it should appear: title, pictures, body, recommendation header
                            // and rows, list head, vote bar, comments.
                            ReadNewsActivity.this.adapter = new MergeAdapter();
                            final ReadNewsActivity activity = ReadNewsActivity.this;
                            // A local alias for the new adapter; both names refer to the same
                            // object.
                            MergeAdapter adapter = ReadNewsActivity.this.adapter;
                            // 添加标题
                            View titleHeaderView = LayoutInflater.from(activity).inflate(R.layout.news_title,
                                    ReadNewsActivity.this.newsList, false);
                            TextView titleTextView = (TextView) titleHeaderView.findViewById(R.id.news_title);
                            TextView timeTextView = (TextView) titleHeaderView.findViewById(R.id.news_time);
                            titleTextView.setText(newsInfo.getTitle());
                            timeTextView.setText(newsInfo.getSource() + "         " + newsInfo.getRelease_time());
                            // The title row goes first; the time line joins source and release
                            // time with a run of spaces.
                            adapter.addView(titleHeaderView);

                            // 如果有图片
                            if (newsInfo.news_img_list != null && newsInfo.news_img_list.size() != 0) {
                                // The count shown is the number of 500x280 posters, not the size
                                // of news_img_list.
                                int mCount = newsInfo.getNewsPosterListBySize("500x280").size();
                                if (mCount != 0) {
                                    View postView = LayoutInflater.from(activity).inflate(R.layout.news_image,
                                            ReadNewsActivity.this.newsList, false);
                                    ImageView imgView = (ImageView) postView.findViewById(R.id.news_img);
                                    ImageLoader2.getInstance(activity).displayImage(
                                            newsInfo.getNewsImgBySize("500x280"), imgView);
                                    TextView textView = (TextView) postView.findViewById(R.id.news_icon);
                                    IconFont.applyToView(textView);
                                    TextView countText = (TextView) postView.findViewById(R.id.news_count);
                                    // Shows the total picture count, such as "共3张图" for three
                                    // posters.
                                    countText.setText("共" + mCount + "张图");

                                    // Tapping the picture row opens the full pager over the same
                                    // 500x280 list, starting at the first picture.
                                    postView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ImagePagerPopup pp = new ImagePagerPopup(activity,
                                                    activity.newsInfo.getNewsPosterListBySize("500x280"), 0, 0);
                                            pp.showAtLocation((View) activity.findViewById(R.id.readNewsViews),
                                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                        }
                                    });

                                    adapter.addView(postView);
                                }
                            }

                            // The body follows the title and the optional picture row.
                            addContent(ReadNewsActivity.this.adapter);

                            // Section header for the recommendations; its "more" link and top
                            // spacer are hidden.
                            View headView = LayoutInflater.from(activity).inflate(R.layout.home_readnews_header,
                                    ReadNewsActivity.this.newsList, false);
                            ((TextView) headView.findViewById(R.id.name)).setText("相关推荐");
                            ((TextView) headView.findViewById(R.id.more)).setVisibility(View.GONE);
                            headView.findViewById(R.id.top_space).setVisibility(View.GONE);

                            adapter.addView(headView);

                            // An empty recommendation adapter is added right away, so its place in
                            // the merge adapter is fixed before the request returns.
                            ArrayList<RecommendData.RecommendInfo> dataList = new ArrayList<RecommendData.RecommendInfo>();
                            ReadNewsActivity.this.adapter.addAdapter(recommendAdapter = new RecommendAdapter(ReadNewsActivity.this
                                    , dataList));

                            // Asks for three items related to this article, with every poster size
                            // set to 246x138; the channel size also prefixes the app's channel
                            // size.
                            String recommendUrl = AppConfig.slaveUrl + "recommend/get_recommend_by_id";
                            RequestParams recommendParams = new RequestParams();
                            recommendParams.put("accesstoken", AppConfig.accessToken);
                            recommendParams.put("id", newsId);
                            recommendParams.put("num", "3");
                            recommendParams.put("sdsize", "246x138");
                            recommendParams.put("hdsize", "246x138");
                            recommendParams.put("vodsize", "246x138");
                            recommendParams.put("chnlsize", AppConfig.channelSize + "|246x138");
                            recommendParams.put("appsize", "246x138");
                            recommendParams.put("livesize", "246x138");
                            recommendParams.put("musicsize", "246x138");
                            recommendParams.put("option", "1");
                            JSONApiHelper.callJSONAPI(ReadNewsActivity.this, JSONApiHelper.CallbackType.ForceUpdate,
                                    recommendUrl, recommendParams, new JSONApiHelper.StringResponseListener() {
                                        @Override
                                        public void onResponse(String content) {
                                            // A null reply leaves the recommendation section with
                                            // only its header. A reply whose list is null keeps
                                            // the current rows.
                                            if (content != null) {
                                                final Gson gson = new GsonBuilder().create();
                                                RecommendData data = gson.fromJson(content, RecommendData.class);
                                                if (data.getRecommendList() != null) {
                                                    recommendAdapter.clear();
                                                    // Only the first list in the reply is shown; any
                                                    // earlier rows are cleared first, so a repeated
                                                    // reply does not duplicate them.
                                                    recommendAdapter.addData(data.getListByIndex(0));
                                                    recommendAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    });
                            // Inflated with a null parent, so the root's XML layout parameters are
                            // not applied.
                            View listHeadView = LayoutInflater.from(ReadNewsActivity.this).inflate(
                                    R.layout.hfreelistviewhead, null);
                            ReadNewsActivity.this.adapter.addView(listHeadView);
                            // The vote bar for the whole article; its four views become the
                            // activity's vote fields below.
                            View praiseView = LayoutInflater.from(ReadNewsActivity.this).inflate(R.layout.view_praise,
                                    ReadNewsActivity.this.newsList, false);
                            praiseView.setBackgroundColor(Color.WHITE);

                            // Shared by the up and down views. It reads newsInfo's praise record,
                            // which the code treats as 1 for an up vote, 0 for a down vote and -1
                            // for no vote. It then sends a praise, a cancel or nothing, and after
                            // a ret of 0 it updates the icon, the count and the record.
                            final View.OnClickListener onPraiseClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final int praise;
                                    int record;
                                    String url;
                                    RequestParams params;
                                    final String tag = "content";
                                    // Up and down share one body; only the local praise value
                                    // differs, 1 for up and 0 for down.
                                    switch (v.getId()) {
                                        case R.id.up_icon:
                                        case R.id.up_text:
                                            // Trace for up: record 1 turns into -2 and cancels the
                                            // up vote. Record 0 shows "已经点踩" and sends nothing.
                                            // Record -1 sends a new up vote. Any other record does
                                            // nothing.
                                            praise = 1;
                                            record = activity.newsInfo.getMy_praise_record();
                                            // praise is 1 in this branch, so this test always
                                            // turns a recorded up vote into the cancel marker -2.
                                            // The second check below then no longer matches.
                                            if (record == 1) {
                                                if (praise != 1)
                                                    Toast.makeText(activity, "已经点赞", Toast.LENGTH_SHORT).show();
                                                else
                                                    record = -2;
                                            }
                                            // Reached with record still 0 only when the user had
                                            // voted down; with praise 1 this shows the toast and
                                            // leaves record at 0, so no request follows.
                                            if (record == 0) {
                                                if (praise != 0)
                                                    Toast.makeText(activity, "已经点踩", Toast.LENGTH_SHORT).show();
                                                else
                                                    record = -2;
                                            }

                                            // No vote yet: send score/praise with the chosen
                                            // direction.
                                            if (record == -1) {
                                                url = AppConfig.slaveUrl + "score/praise";

                                                params = new RequestParams();
                                                params.put("accesstoken", AppConfig.accessToken);
                                                params.put("id", activity.newsId);
                                                params.put("praise", String.valueOf(praise));
                                                JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate,
                                                        url, params, new JSONApiHelper.StringResponseListener() {
                                                            @Override
                                                            public void onResponse(String content) {
                                                                if (content != null) {
                                                                    Log.d(TAG + tag, content);
                                                                    try {
                                                                        JSONObject object = new JSONObject(content);
                                                                        int ret = object.getInt("ret");
                                                                        // These two ret codes only print a line, and the
                                                                        // views stay unchanged. Any other non-zero ret is
                                                                        // silently ignored.
                                                                        if (ret == 9021 || ret == 9022) {
                                                                            System.out.println("退出登录：    setPraise");
                                                                        } else if (ret == 0) {
                                                                            if (praise == 1) {
                                                                                activity.upIcon.setText(activity.getResources().getString(R.string.icon_detail_up_selected));
                                                                                activity.upIcon.setTextColor(activity
                                                                                        .getResources()
                                                                                        .getColor(
                                                                                                AppConfig.themeColorRes));
                                                                                activity.upText.setText("" + object.getInt("praise_num"));
                                                                            } else if (praise == 0) {
                                                                                activity.downIcon.setText(activity.
                                                                                        getResources().getString(R.string.icon_detail_down_selected));
                                                                                activity.downIcon.setTextColor(activity
                                                                                        .getResources()
                                                                                        .getColor(
                                                                                                AppConfig.themeColorRes));
                                                                                activity.downText.setText("" + object.getInt("degrade_num"));
                                                                            }

                                                                            // Keeps the model in step so the next click on the
                                                                            // same view cancels instead of voting again.
                                                                            activity.newsInfo.setMy_praise_record(praise);
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        });
                                            } else if (record == -2) {
                                                url = AppConfig.slaveUrl + "score/cancel_praise";
                                                params = new RequestParams();
                                                params.put("accesstoken", AppConfig.accessToken);
                                                params.put("id", activity.newsId);
                                                // The cancel request carries no direction. The reply
                                                // handler uses the local praise value to know which
                                                // icon to reset.
                                                params.put("flag", "0");

                                                JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate,
                                                        url, params, new JSONApiHelper.StringResponseListener() {
                                                            @Override
                                                            public void onResponse(String content) {
                                                                if (content != null) {
                                                                    Log.d(TAG + tag, content);
                                                                    try {
                                                                        JSONObject object = new JSONObject(content);
                                                                        int ret = object.getInt("ret");
                                                                        if (ret == 9021 || ret == 9022) {
                                                                            System.out.println("退出登录：    setPraise");
                                                                        } else if (ret == 0) {
                                                                            // praise is final and captured, so the handler
                                                                            // resets the same side the user tapped.
                                                                            if (praise == 1) {
                                                                                activity.upIcon.setText(activity.getResources().getString(R.string.icon_detail_up_unselected));
                                                                                activity.upIcon.setTextColor(activity
                                                                                        .getResources()
                                                                                        .getColor(R.color.black));
                                                                                activity.upText.setText("" + object.getInt("praise_num"));
                                                                            } else if (praise == 0) {
                                                                                activity.downIcon.setText(activity.
                                                                                        getResources().getString(R.string.icon_detail_down_unselected));
                                                                                activity.downIcon.setTextColor(activity
                                                                                        .getResources()
                                                                                        .getColor(R.color.black));
                                                                                activity.downText.setText("" + object.getInt("degrade_num"));
                                                                            }

                                                                            // Back to no vote, so the next tap on either side
                                                                            // sends a new vote.
                                                                            activity.newsInfo.setMy_praise_record(-1);
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        });
                                            }
                                            break;
                                        // Down case, the mirror of the up case, with praise 0.
                                        case R.id.down_icon:
                                        case R.id.down_text:
                                            // Trace for down: record 1 shows "已经点赞" and sends
                                            // nothing. Record 0 turns into -2 and cancels the down
                                            // vote. Record -1 sends a new down vote.
                                            praise = 0;
                                            record = activity.newsInfo.getMy_praise_record();
                                            // With praise 0 this test shows the toast and keeps
                                            // record at 1, so neither request below runs.
                                            if (record == 1) {
                                                if (praise != 1)
                                                    Toast.makeText(activity, "已经点赞", Toast.LENGTH_SHORT).show();
                                                else
                                                    record = -2;
                                            }
                                            // With praise 0 a recorded down vote turns into the
                                            // cancel marker.
                                            if (record == 0) {
                                                if (praise != 0)
                                                    Toast.makeText(activity, "已经点踩", Toast.LENGTH_SHORT).show();
                                                else
                                                    record = -2;
                                            }

                                            if (record == -1) {
                                                url = AppConfig.slaveUrl + "score/praise";

                                                params = new RequestParams();
                                                params.put("accesstoken", AppConfig.accessToken);
                                                params.put("id", activity.newsId);
                                                params.put("praise", String.valueOf(praise));
                                                JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate,
                                                        url, params, new JSONApiHelper.StringResponseListener() {
                                                            @Override
                                                            public void onResponse(String content) {
                                                                if (content != null) {
                                                                    Log.d(TAG + tag, content);
                                                                    try {
                                                                        JSONObject object = new JSONObject(content);
                                                                        int ret = object.getInt("ret");
                                                                        if (ret == 9021 || ret == 9022) {
                                                                            System.out.println("退出登录：    setPraise");
                                                                        } else if (ret == 0) {
                                                                            if (praise == 1) {
                                                                                activity.upIcon.setText(activity.getResources().getString(R.string.icon_detail_up_selected));
                                                                                activity.upIcon.setTextColor(activity
                                                                                        .getResources()
                                                                                        .getColor(
                                                                                                AppConfig.themeColorRes));
                                                                                activity.upText.setText("" + object.getInt("praise_num"));
                                                                            } else if (praise == 0) {
                                                                                activity.downIcon.setText(activity.
                                                                                        getResources().getString(R.string.icon_detail_down_selected));
                                                                                activity.downIcon.setTextColor(activity
                                                                                        .getResources()
                                                                                        .getColor(
                                                                                                AppConfig.themeColorRes));
                                                                                activity.downText.setText("" + object.getInt("degrade_num"));
                                                                            }

                                                                            activity.newsInfo.setMy_praise_record(praise);
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        });
                                            } else if (record == -2) {
                                                url = AppConfig.slaveUrl + "score/cancel_praise";
                                                params = new RequestParams();
                                                params.put("accesstoken", AppConfig.accessToken);
                                                params.put("id", activity.newsId);
                                                params.put("flag", "0");

                                                JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate,
                                                        url, params, new JSONApiHelper.StringResponseListener() {
                                                            @Override
                                                            public void onResponse(String content) {
                                                                if (content != null) {
                                                                    Log.d(TAG + tag, content);
                                                                    try {
                                                                        JSONObject object = new JSONObject(content);
                                                                        int ret = object.getInt("ret");
                                                                        if (ret == 9021 || ret == 9022) {
                                                                            System.out.println("退出登录：    setPraise");
                                                                        } else if (ret == 0) {
                                                                            if (praise == 1) {
                                                                                activity.upIcon.setText(activity.getResources().getString(R.string.icon_detail_up_unselected));
                                                                                activity.upIcon.setTextColor(activity
                                                                                        .getResources()
                                                                                        .getColor(R.color.black));
                                                                                activity.upText.setText("" + object.getInt("praise_num"));
                                                                            } else if (praise == 0) {
                                                                                activity.downIcon.setText(activity.
                                                                                        getResources().getString(R.string.icon_detail_down_unselected));
                                                                                activity.downIcon.setTextColor(activity
                                                                                        .getResources()
                                                                                        .getColor(R.color.black));
                                                                                activity.downText.setText("" + object.getInt("degrade_num"));
                                                                            }

                                                                            activity.newsInfo.setMy_praise_record(-1);
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        });
                                            }
                                            break;
                                    }
                                }
                            };
                            // These fields now point at this load's vote bar; the vote callbacks
                            // above update them through the activity.
                            activity.upIcon = (TextView) praiseView.findViewById(R.id.up_icon);
                            activity.upText = (TextView) praiseView.findViewById(R.id.up_text);
                            activity.downIcon = (TextView) praiseView.findViewById(R.id.down_icon);
                            activity.downText = (TextView) praiseView.findViewById(R.id.down_text);
                            IconFont.applyToView(activity.upIcon);
                            IconFont.applyToView(activity.downIcon);
                            // All four views share one listener, which tells the sides apart by
                            // view id.
                            activity.upIcon.setOnClickListener(onPraiseClick);
                            activity.upText.setOnClickListener(onPraiseClick);
                            activity.downIcon.setOnClickListener(onPraiseClick);
                            activity.downText.setOnClickListener(onPraiseClick);

                            // This must come after the setOnClickListener calls, because attaching
                            // a click listener makes a view clickable again. A loginState below
                            // zero disables voting.
                            if (AppConfig.loginState < 0) {
                                activity.upIcon.setClickable(false);
                                activity.upText.setClickable(false);
                                activity.downIcon.setClickable(false);
                                activity.downText.setClickable(false);
                            } else {
                                activity.upIcon.setClickable(true);
                                activity.upText.setClickable(true);
                                activity.downIcon.setClickable(true);
                                activity.downText.setClickable(true);
                            }

                            // Initial counts come from the article's display strings, not from a
                            // vote response.
                            upText.setText(newsInfo.getShowPraise_num());
                            downText.setText(newsInfo.getShowDegrade_num());
                            // Only a recorded 1 or 0 changes an icon here; for any other value
                            // both icons keep their layout defaults.
                            int record = newsInfo.getMy_praise_record();
                            if (record == 1) {
                                activity.upIcon.setText(activity.getResources().getString(R.string.icon_detail_up_selected));
                                activity.upIcon.setTextColor(activity
                                        .getResources()
                                        .getColor(
                                                AppConfig.themeColorRes));
                            } else if (record == 0) {
                                activity.downIcon.setText(activity.getResources().getString(R.string.icon_detail_down_selected));
                                activity.downIcon.setTextColor(activity
                                        .getResources()
                                        .getColor(
                                                AppConfig.themeColorRes));
                            }
                            // The vote bar sits between the list head and the comments.
                            ReadNewsActivity.this.adapter.addView(praiseView);
                            // Comment rows come last. The list starts empty; in the code here it
                            // is filled only by commentCallback after a comment is sent.
                            ReadNewsActivity.this.adapter.addAdapter(commentAdapter = new CommentAdapter());
                            // getView uses this field for context, so it must be set before the
                            // list first asks for rows.
                            commentAdapter.activity = activity;
                            // The list first sees this adapter here, after all pieces above have
                            // been added.
                            ReadNewsActivity.this.newsList.setAdapter(ReadNewsActivity.this.adapter);
                            // Built with the list's context but not attached to any layout.
                            ReadNewsActivity.this.noMoreView = new TextView(ReadNewsActivity.this.newsList.getContext());

                            // 广告位
                            View adView = LayoutInflater.from(activity).inflate(R.layout.news_ad_view_recomond,
                                    ReadNewsActivity.this.newsList, false);
                            // The advert footer stays in its layout's initial state until the
                            // advert reply decides whether to show it.
                            final View adLinear = adView.findViewById(R.id.ad_linear);
                            adView.findViewById(R.id.ad_img);
                            final AdImageSwitcher adSwitcher = (AdImageSwitcher) adView.findViewById(R.id.ad_switcher);
                            final ImageView angleView = (ImageView) adView.findViewById(R.id.angle);
                            // Requests adverts for slot "3061" and this article. The switcher is
                            // shown only when the first advert has a non-empty image URL.
                            ApiManager.getInstance().getAdList("3061", newsId, AdListResp.class,
                                    new ServiceHelper.ResponseCallback() {
                                        @Override
                                        public void onResponse(boolean success, Object result) {
                                            AdListResp resp = (AdListResp) result;
                                            // A failed request and an unparsed reply only log,
                                            // then fall through to the hide block at the end.
                                            if (!success) {
                                                Log.i(TAG, "request failed");
                                            } else if (resp == null) {
                                                Log.i(TAG, "parse error");
                                            } else if (resp.list != null && resp.list.size() > 0
                                                    && !TextUtils.isEmpty(resp.list.get(0).ad_url)) {
                                                // Shows the container and the switcher and keeps the
                                                // corner mark hidden; the early return skips the
                                                // hide block.
                                                adLinear.setVisibility(View.VISIBLE);
                                                adSwitcher.setVisibility(View.VISIBLE);
                                                angleView.setVisibility(View.GONE);
                                                adSwitcher.setImageUrls(resp.list, 2);
                                                return;
                                            }
                                            // Reached for failures, null replies, empty lists or a
                                            // first advert with no URL.
                                            adLinear.setVisibility(View.GONE);
                                            adSwitcher.setVisibility(View.GONE);
                                            angleView.setVisibility(View.GONE);
                                        }
                                    });
                            // Added after the adapter is set; each successful load adds another
                            // footer view.
                            ReadNewsActivity.this.newsList.addFooterView(adView);

                            ReadNewsActivity.this.newsList.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {
                                    if (scrollState == 0) {
                                        newsList.getLastVisiblePosition();
                                        newsList.getCount();
                                    }
                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                                }
                            });

                            // 记录已读
                            dbHelper helper = dbHelper.getInstance(ReadNewsActivity.this);
                            // Read mark: one row per news type, user id and article id in
                            // table_dataview, holding the time of the last visit.
                            dbHelper.DataType type = dbHelper.DataType.DataNews;
                            String userId = "" + AppConfig.userId;
                            String dataId = newsId;
                            // Stored in whole seconds since the epoch; for example,
                            // 1,700,000,123,456 ms becomes "1700000123".
                            String time = "" + System.currentTimeMillis() / 1000L;
                            System.out.println("=======insert========  ");
                            // The three parameters are bound in the same order as the where
                            // clause: type name, user id, article id.
                            String sql = "select * from table_dataview where " + DbContract.DataViewColumns.name
                                    + " = ? AND " + DbContract.DataViewColumns.userId
                                    + " = ? AND " + DbContract.DataViewColumns.id + " = ? ";
                            Cursor cursor = helper.database.rawQuery(sql, new String[]{type.toString(), userId, dataId});
                            String typeName = type.toString();
                            ContentValues values = new ContentValues();
                            values.put(DbContract.DataViewColumns.name, typeName);
                            values.put(DbContract.DataViewColumns.userId, userId);
                            values.put(DbContract.DataViewColumns.id, dataId);
                            values.put(DbContract.DataViewColumns.time, time);
                            // Inserts on first visit; otherwise it updates the same row's time, so
                            // there is never more than one row per key from this code.
                            if (cursor.getCount() == 0) {
                                helper.database.insert("table_dataview", null, values);
                            } else {
                                helper.database.update("table_dataview", values,
                                        DbContract.DataViewColumns.name + "=? AND "
                                        + DbContract.DataViewColumns.userId + "=? AND "
                                        + DbContract.DataViewColumns.id + "=?",
                                        new String[]{type.toString(), userId, dataId});
                            }
                            // The cursor is used only for its count and is closed once the write
                            // is done.
                            if (cursor != null) {
                                cursor.close();
                            }
                        } else {
                            // A ret of 0 with no info object is also treated as missing.
                            showEmpty();
                        }
                    }
                }
            };
            // Article request with the access token, the id and API version 2.0; the reply goes to
            // the listener above.
            String url = AppConfig.slaveUrl + "news/get_info";
            RequestParams params = new RequestParams();
            params.put("accesstoken", AppConfig.accessToken);
            params.put("newsid", newsId);
            params.put("apiVersion", "2.0");
            JSONApiHelper.callJSONAPI(BaseApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params,
                    listener);
        }
    }

    /**
     * Switches the overlay to the no-data error and hides the list and the comment bar. It is used
     * for an empty id and every failed article load.
     */
    void showEmpty() {
        pageState.setIconAndMessage(R.drawable.image_no_data, "暂无获取到相关内容", true)
                .showError();
        newsList.setVisibility(View.GONE);
        commentPopView.setVisibility(View.GONE);
    }

    /**
     * Back goes through onBackPressed. Both the reload text and the overlay's refresh rerun
     * loadNews.
     */
    void declareListener() {
        View localView = findViewById(R.id.title_back);
        localView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                ReadNewsActivity.this.onBackPressed();
            }
        });
        // Reload and refresh start a full rebuild, not just a retry of the failed step.
        reloadView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                loadNews();
            }
        });
        pageState.setRefreshListener(new PageStateLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews();
            }
        });
    }

    /**
     * When launched with home set to false, back first brings up MainActivity as the root of a new
     * task, then finishes this screen. With home true or absent it only finishes.
     */
    @Override
    public void onBackPressed() {
        if (!getIntent().getBooleanExtra("home", true)) {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the current task before MainActivity
            // starts, so it becomes the only activity in it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // Always runs, so this screen finishes in both cases.
        super.onBackPressed();
    }

    /**
     * Tells the server the user left this item; the reply is only logged. It is paired with the
     * enter call in onResume, so every resume is matched by a pause.
     */
    protected void onPause() {
        super.onPause();
        ApiManager.getInstance().exitProgram(newsId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                Log.d(TAG, "setProgramExit:" + content);
            }
        });
    }

    /**
     * Tells the server the user entered this item on every resume, including the first one after
     * onCreate.
     */
    protected void onResume() {
        super.onResume();

        ApiManager.getInstance().enterProgram(newsId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                Log.d(TAG, "setProgramEnter:" + content);
            }
        });
    }

    /**
     * Called by the comment box after a comment or reply is sent. It reloads the first ten
     * comments newest first, builds a one-level reply tree and replaces the comment rows.
     */
    CommentPopupWindow.OnCommentSentListener commentCallback = new CommentPopupWindow.OnCommentSentListener() {

        public void onCommentSent() {
            // Always starts from page 1, so any earlier page state is discarded.
            pageIndex = 1;

            // The parameters are put straight into the query string without encoding; no
            // RequestParams object is passed.
            String url = AppConfig.slaveUrl + "score/get_history_comment?accesstoken=" + AppConfig.accessToken
                    + "&id=" + newsId + "&deleteflag=2&pageidx=" + pageIndex + "&pagenum=10&asc=0";
            JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate,
                    url, null, new JSONApiHelper.StringResponseListener() {

                        public void onResponse(String content) {

                            // commentAdapter exists only after a successful article load, so a
                            // callback before that does nothing.
                            if (content != null && commentAdapter != null) {
                                System.out.println("getComments," + content);

                                Gson gson = new GsonBuilder().create();
                                ArrayList<CommentChild> commentChildList = new ArrayList<CommentChild>();
                                ArrayList<CommentChild> parent = new ArrayList<CommentChild>();

                                // The parsed page is kept in commentList for the total used in the
                                // hint below.
                                commentList = gson.fromJson(content, CommentListObject.class);

                                // Items with an empty quote are top-level comments. Items whose
                                // quote has exactly one part become replies to match below. Quotes
                                // with more parts are not shown.
                                if (commentList.getComment_list() != null && commentList.getComment_list().size() > 0) {
                                    for (CommentListObject.CommentListItem info : commentList.getComment_list()) {
                                        CommentChild commentChild = new CommentChild();
                                        commentChild.setCommentInfo(info);
                                        // Top-level comments keep the order they arrive in, which
                                        // sets the row order.
                                        if (TextUtils.isEmpty(info.getQuote_comment())) {
                                            commentChildList.add(commentChild);
                                            commentChild.setParent(null);
                                        } else {
                                            // Example: quote "57" splits into one part and is
                                            // kept; "57|80" splits into two parts and is dropped.
                                            String[] quote = info.getQuote_comment().split("\\|");

                                            if (quote.length == 1)
                                                parent.add(commentChild);
                                        }
                                    }
                                    // Each reply joins the first top-level comment whose id, as
                                    // text, starts its quote. It is added once, and the loop
                                    // breaks after the first match.
                                    for (CommentChild commentChild_o : parent) {
                                        for (CommentChild commentChild : commentChildList) {
                                            // Matching is by prefix. With top-level ids 5 and 57
                                            // in that order, a reply quoting "57" joins comment 5.
                                            if (commentChild_o.getCommentInfo().getQuote_comment()
                                                    .startsWith(commentChild.getCommentInfo().getComment_id() + "")) {
                                                if (commentChild.getChildren() == null)
                                                    commentChild.setChildren(new ArrayList<CommentChild>());
                                                commentChild.getChildren().add(commentChild_o);
                                                break;
                                            }
                                        }
                                    }

                                    // Clearing first makes the list show exactly this page.
                                    commentAdapter.clear();
                                    commentAdapter.addData(commentChildList);
                                    commentAdapter.notifyDataSetChanged();
                                    // Moves to 2 after a non-empty first page.
                                    pageIndex++;
                                    ((TextView) findViewById(R.id.input_comment)).setText("发表第"
                                            + (commentList.getTotal() + 1) + "条评论");
                                } else {
                                    // Shown text for an empty page; the existing comment rows are
                                    // left unchanged.
                                    noMoreView.setText("没有更多评论了");
                                }
                            }
                        }
                    });
        }
    };

    /**
     * Comment rows: each one shows a top-level comment, its vote state, and either its first reply
     * or all loaded replies, with a button that toggles between the two.
     */
    final class CommentAdapter extends cn.melsadex.android.widget.BaseListAdapter<CommentChild> {

        /**
         * Set by loadNews right after construction; rows, popups and toasts use it as their
         * context.
         */
        ReadNewsActivity activity;

        /**
         * Built with no context and no data; rows inflate from the parent's context, and data is
         * added later by commentCallback.
         */
        protected CommentAdapter() {
            super(null, null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            // View-holder reuse as in RecommendAdapter. Each holder also acts as the click
            // listener for its vote views.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, parent, false);
                holder = new CommentViewHolder();
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.linear);
                holder.avatar = (RoundImageView) convertView.findViewById(R.id.comment_read_img);
                holder.content = (TextView) convertView.findViewById(R.id.comment_read_content);
                holder.label = (TextView) convertView.findViewById(R.id.comment_read_label);
                holder.date = (TextView) convertView.findViewById(R.id.comment_date);
                holder.replyIcon = (TextView) convertView.findViewById(R.id.reply_icon);
                IconFont.applyToView(holder.replyIcon);
                holder.repliesLayout = (LinearLayout) convertView.findViewById(R.id.commentView);
                holder.contentLinear = (LinearLayout) convertView.findViewById(R.id.linear_content);
                holder.showMoreButton = (TextView) convertView.findViewById(R.id.btn_show);
                holder.contentLayout.setBackgroundColor(Color.WHITE);
                holder.upIcon = (TextView) convertView.findViewById(R.id.up_icon);
                holder.downIcon = (TextView) convertView.findViewById(R.id.down_icon);
                IconFont.applyToView(holder.upIcon);
                IconFont.applyToView(holder.downIcon);
                holder.upText = (TextView) convertView.findViewById(R.id.up_text);
                holder.downText = (TextView) convertView.findViewById(R.id.down_text);

                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }

            // The holder stores the current item, so its vote click acts on whatever comment the
            // recycled row shows now.
            final CommentChild child = (CommentChild) getItem(position);
            holder.commentChild = child;
            holder.upText.setText("" + child.getCommentInfo().getPraise_num());
            holder.downText.setText("" + child.getCommentInfo().getDegrade_num());

            // 1 marks up, 0 marks down and -1 marks neither; any other record keeps whatever
            // colours the recycled row already had.
            switch (child.getCommentInfo().getMy_praise_record()) {
                case -1:
                    holder.setPraiseState(false, false);
                    break;
                case 0:
                    holder.setPraiseState(false, true);
                    break;
                case 1:
                    holder.setPraiseState(true, false);
                    break;
            }
            holder.content.setText(child.getCommentInfo().getComment());
            // Nicknames starting with "guest_" display as "游客". An empty nickname leaves the label
            // unchanged.
            if (!TextUtils.isEmpty(child.getCommentInfo().getNick_name())) {
                holder.label.setText((child.getCommentInfo().getNick_name().startsWith("guest_") ? "游客" : child
                        .getCommentInfo().getNick_name()));
            }
            holder.date.setText(TimeUtil.formatRelativeTime(child.getCommentInfo().getTime()));
            // The avatar loads only for a non-empty icon URL.
            if (!TextUtils.isEmpty(child.getCommentInfo().geticon())) {
                ImageLoader2.getInstance(holder.avatar.getContext()).displayImage(child.getCommentInfo().geticon(),
                        holder.avatar);
            }

            // Rows with no children hide both the replies and the toggle button.
            if (child.getChildren() == null || child.getChildren().size() <= 0) {
                holder.repliesLayout.setVisibility(View.GONE);
                holder.showMoreButton.setVisibility(View.GONE);
            } else {
                holder.showMoreButton.setVisibility(View.VISIBLE);
                holder.repliesLayout.setVisibility(View.VISIBLE);
                // isAnnualLoadingFinished works as the expanded flag. When set, every loaded child
                // comment shows and the button offers to collapse; otherwise only the first reply
                // shows.
                if (child.isAnnualLoadingFinished) {
                    holder.bindReplies(child, true);
                    holder.showMoreButton.setText("点击收起");
                } else {
                    holder.bindReplies(child, false);
                    holder.showMoreButton.setText("查看全部回复");
                }
            }
            final CommentViewHolder currentHolder = holder;
            // A new listener per bind, capturing this row's item and holder.
            holder.showMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collapse needs no request: clear the flag and let message 1 redraw, which
                    // binds the row in short form again.
                    if (child.isAnnualLoadingFinished) {
                        child.isAnnualLoadingFinished = false;
                        activity.handler.sendEmptyMessage(1);
                    } else {
                        // Expand fetches this comment's children, stores them on the item, and
                        // redraws through the handler.
                        ApiManager.getInstance().getChildrenComment(activity, activity.newsId, child.getCommentInfo().getComment_id(), new HttpCallback() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onSuccess(int t, String content) {
                                System.err.println("-----------content:" + content);
                                if (content != null) {
                                    final Gson gson = new GsonBuilder().create();
                                    CommentListObject childrenCommentList = gson.fromJson(content, CommentListObject.class);

                                    // The list is cast to ArrayList, so the parser must produce
                                    // that type.
                                    ArrayList<CommentListObject.CommentListItem> newChildrenCommentList = (ArrayList<CommentListObject.CommentListItem>) childrenCommentList.getComment_list();
                                    if (newChildrenCommentList != null && newChildrenCommentList.size() > 0) {
                                        child.isAnnualLoadingFinished = true;
                                        // Reversed so the children show in the opposite order from
                                        // the reply, before being stored on the item.
                                        Collections.reverse(newChildrenCommentList);
                                        child.childComments = newChildrenCommentList;
                                        // The 200 ms delay posts the redraw after this callback
                                        // returns, and the redraw rebinds the row in expanded
                                        // form.
                                        activity.handler.sendEmptyMessageDelayed(1, 200);
                                    } else {// 加载评论为无评论时
                                        // An empty reply while connected shows "没有更多了!" and marks
                                        // the row expanded. While offline it only shows the
                                        // disconnect message.
                                        if (NetworkUtils.isNetworkConnected(activity)) {
                                            ToastUtil.showCenterToast(activity, "没有更多了!");
                                            child.isAnnualLoadingFinished = true;
                                        } else
                                            ToastUtil.showCenterToast(activity, activity.getResources().getString(R.string.network_disconnection));
                                    }
                                }
                                super.onSuccess(t, content);
                            }

                            // Chooses the message by connectivity: service error when online,
                            // disconnect when offline. The row stays collapsed.
                            @Override
                            public void onFailure(Throwable t, String strMsg) {
                                if (NetworkUtils.isNetworkConnected(activity)) {
                                    ToastUtil.showCenterToast(activity, activity.getResources().getString(R.string.service_exception));
                                } else
                                    ToastUtil.showCenterToast(activity, activity.getResources().getString(R.string.network_disconnection));
                                super.onFailure(t, strMsg);
                            }
                        });
                        // The button hides right after the request starts. It reappears only when
                        // the row is bound again, which happens through the handler redraw after a
                        // non-empty reply.
                        currentHolder.showMoreButton.setVisibility(View.GONE);
                    }
                }
            });

            // Tapping the comment body opens the reply box quoting this comment's id and nickname;
            // sending reloads the list through commentCallback.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentPopupWindow window = new CommentPopupWindow(activity, activity.newsId, child.getCommentInfo()
                            .getComment_id() + "", child.getCommentInfo().getNick_name(), activity.commentCallback);
                    window.showAtLocation((View) activity.findViewById(R.id.readNewsViews),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            };

            holder.contentLinear.setOnClickListener(listener);
            // The holder is the listener, and it reads commentChild at click time, not at bind
            // time.
            holder.upIcon.setOnClickListener(holder);
            holder.upText.setOnClickListener(holder);
            holder.downIcon.setOnClickListener(holder);
            holder.downText.setOnClickListener(holder);
            return convertView;
        }

        /**
         * Cached views of one comment row, plus the comment it currently shows. Vote clicks and
         * reply rows are handled here.
         */
        final class CommentViewHolder implements View.OnClickListener {
            LinearLayout contentLayout;
            RoundImageView avatar;
            TextView replyIcon;
            TextView content;
            TextView label;
            TextView date;
            LinearLayout repliesLayout;
            LinearLayout contentLinear;
            TextView showMoreButton;
            TextView upIcon, upText;
            TextView downIcon, downText;
            /**
             * Updated on every bind; the vote logic and cancelPraise read and write this item's
             * praise record.
             */
            CommentChild commentChild;

            /**
             * Rebuilds the reply area from scratch. Expanded mode lists every loaded child comment
             * with full "A 回复 B" names. Collapsed mode shows only the first entry of getChildren
             * in simple form.
             */
            private void bindReplies(final CommentChild info, boolean isExpanded) {
                if (info.getChildren() != null && info.getChildren().size() > 0) {
                    // The content area gets 10 dp of bottom padding, converted to pixels, whenever
                    // replies are shown.
                    contentLayout
                            .setPadding(0, 0, 0, (int) AppConfig.dpToPx(10.0F));
                    // Old reply views are removed first, because recycled rows would otherwise
                    // keep a previous comment's replies.
                    repliesLayout.removeAllViews();
                    repliesLayout.setVisibility(View.VISIBLE);

                    // Expanded mode uses childComments, the list fetched by the toggle button, not
                    // the children built by commentCallback.
                    if (isExpanded) {
                        for (final CommentListObject.CommentListItem item : info.childComments) {
                            addReplyView(repliesLayout, item, !isExpanded, info);
                        }
                    } else {
                        // Collapsed mode always passes true for simple mode.
                        if (info.getChildren() != null && info.getChildren().size() > 0) {
                            addReplyView(repliesLayout, ((CommentChild) info
                                            .getChildren().get(0)).getCommentInfo(),
                                    isExpanded ? false : true, info);
                        }

                    }
                } else {
                    // With no children the padding resets, so a recycled row does not keep the
                    // extra space.
                    repliesLayout.setVisibility(View.GONE);
                    contentLayout.setPadding(0, 0, 0, 0);
                }
            }

            /**
             * Inflates one reply line with name, time and text. It adds it to the parent only when
             * the item is non-null, and makes it clickable for replying only under the rule near
             * the end.
             */
            private void addReplyView(LinearLayout parent, final CommentListObject.CommentListItem info, boolean simpleMode, final CommentChild parentChildren) {
                if (info != null) {
                    View reply = LayoutInflater.from(activity).inflate(R.layout.replycommentview, parent, false);
                    TextView replyIcon = (TextView) reply.findViewById(R.id.reply_icon);
                    IconFont.applyToView(replyIcon);
                    TextView t1 = (TextView) reply.findViewById(R.id.reply_text1);
                    TextView t4 = (TextView) reply.findViewById(R.id.reply_text4);
                    // Names starting with "guest_" display as "游客". An empty name leaves the
                    // inflated default text.
                    if (!TextUtils.isEmpty(info.getNick_name())) {
                        String str = info.getNick_name().startsWith("guest_") ? "游客" : info.getNick_name();
                        t1.setText(str);

                        // Full mode colours the author and, when the quoted comment is found, adds
                        // "回复" and the quoted author's name.
                        if (!simpleMode) {
                            String s = t1.getText().toString();
                            String quote = info.getQuote_comment();
                            Spanned spanned;
                            if (!TextUtils.isEmpty(quote)) {

                                String quote_nick_name = "";
                                boolean hasFind = false;
                                // Looks for the quoted comment among this parent's loaded child
                                // comments by exact id match. This differs from the prefix match
                                // in commentCallback.
                                for (CommentListObject.CommentListItem item1 : parentChildren.childComments) {
                                    if (item1.getComment_id().equals(quote)) {
                                        hasFind = true;
                                        quote_nick_name = (item1.getNick_name().startsWith("guest_") ? "游客" : item1.getNick_name());
                                        break;
                                    }
                                }
                                // Found: author and quoted name in the theme colour with "回复" in
                                // black between them.
                                if (hasFind) {
                                    spanned = Html.fromHtml("<font color='"
                                            + activity.getResources().getColor(
                                            AppConfig.themeColorRes)
                                            + "'>" + s
                                            + "</font><font color='#000000'>回复</font><font color='"
                                            + activity.getResources().getColor(
                                            AppConfig.themeColorRes) + "'>"
                                            + quote_nick_name + "</font>");
                                } else {
                                    // Quote not among the loaded children: only the author name,
                                    // in the theme colour.
                                    spanned = Html.fromHtml("<font color='"
                                            + activity.getResources().getColor(
                                            AppConfig.themeColorRes)
                                            + "'>" + s
                                            + "</font>");
                                }

                            } else {
                                spanned = Html.fromHtml("<font color='"
                                        + activity.getResources().getColor(
                                        AppConfig.themeColorRes)
                                        + "'>" + s
                                        + "</font>");
                            }
                            t1.setText(spanned);
                        }

                    }

                    // Reply time uses the same relative format as the comment rows.
                    t4.setText(TimeUtil.formatRelativeTime(info.getTime()));
                    TextView rc = (TextView) reply.findViewById(R.id.reply_content);
                    rc.setText(info.getComment());

                    // Opens the reply box quoting this reply; sending reloads the list through
                    // commentCallback.
                    View.OnClickListener rcClick = new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            CommentPopupWindow window = new CommentPopupWindow(activity, activity.newsId, info.getComment_id()
                                    + "", info.getNick_name(), activity.commentCallback);
                            window.showAtLocation((View) activity.findViewById(R.id.readNewsViews),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    };
                    // && binds tighter than ||, so this reads as (simple mode and a one-part
                    // quote) or (full mode and a null quote) or an empty quote. For example, in
                    // full mode a reply quoting "7" is not clickable and hides its reply icon.
                    if (simpleMode && info.getQuote_comment().split("\\|").length == 1 || !simpleMode
                            && info.getQuote_comment() == null || info.getQuote_comment().equals("")) {
                        reply.findViewById(R.id.linear_content).setOnClickListener(rcClick);
                        replyIcon.setVisibility(View.VISIBLE);
                    } else {
                        replyIcon.setVisibility(View.GONE);
                    }
                    // Appended in call order, so expanded replies keep the order of childComments.
                    parent.addView(reply);
                }
            }


            /**
             * Handles votes on a single comment with the same rules as the article vote bar.
             * Tapping the chosen side again cancels it; tapping the other side shows a toast; with
             * no vote it sends one.
             */
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.up_icon:
                    case R.id.up_text:
                        // No vote yet: sends an up vote. On ret 0 it updates both counts, colours
                        // the up icon and sets the record to 1. A recorded up vote cancels, and a
                        // recorded down vote shows "已经点踩".
                        if (commentChild.getCommentInfo().getMy_praise_record() == -1) {
                            ApiManager.getInstance().praise(commentChild.getCommentInfo().getComment_id(),
                                    1, new JSONApiHelper.StringResponseListener() {
                                        @Override
                                        public void onResponse(String content) {
                                            if (content != null) {
                                                Log.d(TAG + "content", content);
                                                try {
                                                    JSONObject object = new JSONObject(content);
                                                    if (object.getInt("ret") == 0) {
                                                        upText.setText("" + object.getInt("praise_num"));
                                                        downText.setText("" + object.getInt("degrade_num"));
                                                        // The selected colour is fixed here, while
                                                        // setPraiseState uses the theme colour for the same
                                                        // state.
                                                        upIcon.setTextColor(Color.parseColor("#BB1211"));
                                                        commentChild.getCommentInfo().setMy_praise_record(1);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                        } else if (commentChild.getCommentInfo().getMy_praise_record() == 1)
                            cancelPraise(this);
                        else if (commentChild.getCommentInfo().getMy_praise_record() == 0)
                            ToastUtil.showCenterToast(activity, "已经点踩");
                        break;
                    case R.id.down_icon:
                    case R.id.down_text:
                        // Mirror of the up case: no vote sends a down vote, a recorded down vote
                        // cancels, and a recorded up vote shows "已经点赞".
                        if (commentChild.getCommentInfo().getMy_praise_record() == -1) {
                            ApiManager.getInstance().praise(commentChild.getCommentInfo().getComment_id(),
                                    0, new JSONApiHelper.StringResponseListener() {
                                        @Override
                                        public void onResponse(String content) {
                                            if (content != null) {
                                                Log.d(TAG + "content", content);
                                                try {
                                                    JSONObject object = new JSONObject(content);
                                                    if (object.getInt("ret") == 0) {
                                                        upText.setText("" + object.getInt("praise_num"));
                                                        downText.setText("" + object.getInt("degrade_num"));
                                                        downIcon.setTextColor(Color.parseColor("#BB1211"));
                                                        commentChild.getCommentInfo().setMy_praise_record(0);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                        } else if (commentChild.getCommentInfo().getMy_praise_record() == 0)
                            cancelPraise(this);
                        else if (commentChild.getCommentInfo().getMy_praise_record() == 1)
                            ToastUtil.showCenterToast(activity, "已经点赞");
                        break;
                }
            }

            /**
             * Selected sides take the theme colour and unselected ones gray #929292. Both counts
             * are always gray.
             */
            public void setPraiseState(boolean up, boolean down) {
                if (up)
                    upIcon.setTextColor(activity.getResources().getColor(AppConfig.themeColorRes));
                else
                    upIcon.setTextColor(Color.parseColor("#929292"));

                if (down)
                    downIcon.setTextColor(activity.getResources().getColor(AppConfig.themeColorRes));
                else
                    downIcon.setTextColor(Color.parseColor("#929292"));
                // Counts are reset on every call, so a recycled row never keeps a highlighted
                // count.
                upText.setTextColor(Color.parseColor("#929292"));
                downText.setTextColor(Color.parseColor("#929292"));
            }

            /**
             * Cancels the current vote on this holder's comment, whichever side it was, always
             * sending 1 as the third argument. On ret 0 it resets both icons, refreshes both
             * counts and sets the record back to -1.
             */
            private void cancelPraise(final CommentViewHolder holder) {
                ApiManager.getInstance().cancelPraise(commentChild.getCommentInfo().getComment_id(), activity.newsId,
                        1, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String content) {
                                if (content != null) {
                                    Log.d(TAG + "content", content);
                                    try {
                                        JSONObject object = new JSONObject(content);
                                        int ret = object.getInt("ret");
                                        // These two ret codes only print a line; any other
                                        // non-zero ret is ignored and the row keeps its vote.
                                        if (ret == 9021 || ret == 9022) {
                                            System.out.println("退出登录：    setPraise");
                                        } else if (ret == 0) {
                                            // The server's counts replace the shown ones, and both
                                            // icons turn gray #595959.
                                            holder.upText.setText("" + object.getInt("praise_num"));
                                            holder.upIcon.setTextColor(Color.parseColor("#595959"));
                                            holder.downIcon.setTextColor(Color.parseColor("#595959"));

                                            holder.downText.setText("" + object.getInt("degrade_num"));
                                            // With the record at -1, the next tap on either side
                                            // sends a new vote.
                                            holder.commentChild.getCommentInfo().setMy_praise_record(-1);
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

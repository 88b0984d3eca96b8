/*
 * Shows the comment thread for one item id. On every resume it requests up to 500 comments from
 * the server and rebuilds them into a three-level tree, then gives the top level to a ListView
 * adapter. The response handler sorts each comment by its quote_comment field and links each
 * deeper reply to the comment whose id its quote starts with. It then switches the screen between
 * the list and a reload view. The adapter renders each top-level comment and inflates its replies
 * into a nested LinearLayout, capped until the show-all button is pressed.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader2;
import cn.melsadex.android.widget.BaseListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.CommentListObject.CommentListItem;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.CommentPopupWindow;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.RoundImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门跟帖
 */
public class CommentListFragment extends BaseFragment {

    public final String TAG = CommentListFragment.class.getSimpleName();

    /**
     * Item id read from the fragment arguments in onCreateView and sent as the id parameter of
     * every request.
     */
    String commentId;
    /**
     * Last parsed response; null until the first non-null response arrives and overwritten by each
     * later one.
     */
    CommentListObject commentListObject;

    ListView listView;
    /**
     * Holds only top-level comments; second- and third-level replies are reached through each
     * item's children, not through adapter positions.
     */
    CommentAdapter adapter;
    TextView reloadView;
    private View popupView;
    TextView inputView;

    /**
     * Stores the id under the "id" key that onCreateView reads back; a fragment created without
     * these arguments has null getArguments there and fails on the first line.
     */
    public static CommentListFragment newInstance(String commentId) {
        CommentListFragment f = new CommentListFragment();
        Bundle args = new Bundle();
        args.putString("id", commentId);
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        commentId = getArguments().getString("id");

        View view = inflater.inflate(R.layout.activity_readnews, container, false);

        listView = (ListView) view.findViewById(R.id.listView);

        // Starts with an empty list so the ListView has an adapter before the first response; each
        // load later clears and refills it.
        listView.setAdapter(adapter = new CommentAdapter(getActivity(),
                new ArrayList<CommentChild>()));

        TextView backButton = (TextView) view.findViewById(R.id.title_back);
        IconFont.applyToView(backButton);

        TextView textView = (TextView) view.findViewById(R.id.title_text);
        textView.setText("热门跟帖");
        TextView rightView = (TextView) view.findViewById(R.id.title_right);
        // INVISIBLE keeps the view's layout space, unlike GONE.
        rightView.setVisibility(View.INVISIBLE);

        // reloadView is shown instead of listView and popupView whenever a load yields no usable
        // data, and hidden again after a successful one.
        reloadView = (TextView) view.findViewById(R.id.reflash);
        popupView = view.findViewById(R.id.popview_comment);

        IconFont.applyToView((TextView) view.findViewById(R.id.input_icon));
        inputView = (TextView) view.findViewById(R.id.input_comment);
        popupView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commentListObject != null) {
                    commentListObject.getTotal();
                }
            }
        });
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back is delegated to the host activity's own back handling.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so each return to the fragment issues a new request and rebuilds
        // the whole tree.
        loadComments();
        super.onResume();
    }

    /**
     * Reloads the whole list when told that a comment was sent.
     */
    CommentPopupWindow.OnCommentSentListener refreshListener =
            new CommentPopupWindow.OnCommentSentListener() {
                @Override
                public void onCommentSent() {
                    loadComments();
                }
            };

    /**
     * 加载评论列表
     */
    private void loadComments() {
        // Always asks for page 1 with a page size of 500, so comments beyond the first 500 are
        // never fetched or shown.
        String url = AppConfig.serverUrl + "score/get_history_comment"
                + "?accesstoken="
                + AppConfig.accessToken
                + "&id="
                + commentId
                + "&deleteflag=2"
                + "&pageidx="
                + 1
                + "&pagenum="
                + 500
                + "&asc=" + "0";
        JSONApiHelper.callJSONAPI(
                MobileApplication.sApp,
                JSONApiHelper.CallbackType.ForceUpdate,
                url,
                null, new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String response) {

                        // A null response falls through to showEmptyState instead of the list.
                        if (response != null) {
                            System.out.println("getComments," + response);
                            Gson gson = new GsonBuilder().create();
                            List<CommentChild> firstCommentList = new ArrayList<CommentChild>();
                            List<CommentChild> theSecondCommentList = new ArrayList<CommentChild>();
                            List<CommentChild> realTheSecondCommentList = new ArrayList<CommentChild>();
                            commentListObject = gson.fromJson(response,
                                    CommentListObject.class);

                            // Either a null parse result or a missing comment_list counts as empty
                            // and shows the reload view.
                            if (commentListObject != null && commentListObject.getComment_list() != null) {
                                for (CommentListObject.CommentListItem comment : commentListObject.getComment_list()) {
                                    CommentChild commentChild = new CommentChild();
                                    commentChild.setCommentInfo(comment);

                                    // Comments are sorted by the number of "|"-separated parts in
                                    // quote_comment: empty means top level, one part such as "101"
                                    // means a reply to comment 101, and two parts such as
                                    // "205|101" mean a reply to reply 205. Quotes with three or
                                    // more parts go into no list and are never displayed.
                                    if (TextUtils.isEmpty(comment.getQuote_comment())) {
                                        firstCommentList.add(commentChild);
                                        commentChild.setParent(null);
                                    } else if (comment.getQuote_comment().split("\\|").length == 1) {
                                        theSecondCommentList.add(commentChild);
                                    } else if (comment.getQuote_comment().split("\\|").length == 2) {
                                        realTheSecondCommentList.add(commentChild);
                                    }
                                }

                                // Attaches each third-level reply to the first second-level reply
                                // whose id its quote starts with: for "205|101", comment 205 is
                                // matched by the prefix "205". A third-level reply with no match
                                // stays out of the tree.
                                for (CommentChild realsecond : realTheSecondCommentList) {
                                    for (CommentChild second : theSecondCommentList) {
                                        // 真正的二级评论
                                        if (realsecond.getCommentInfo().getQuote_comment()
                                                .startsWith(second.getCommentInfo().getComment_id()
                                                        + "")) {
                                            // Children lists are created lazily, so a null list
                                            // means the comment has no replies; the adapter relies
                                            // on this null check.
                                            if (second.getChildren() == null) {
                                                second.setChildren(new ArrayList<CommentChild>());
                                            }
                                            second.getChildren().add(realsecond);
                                            realsecond.setParent(second);
                                            // Stops at the first match, so a reply is attached to
                                            // only one parent even if several ids form a prefix of
                                            // its quote.
                                            break;
                                        }
                                    }
                                }
                                // Attaches second-level replies to top-level comments by the same
                                // prefix rule. Their own children were already linked above, so
                                // each whole branch moves with them. A second-level reply with no
                                // matching top-level comment is dropped along with its replies.
                                for (CommentChild second : theSecondCommentList) {
                                    for (CommentChild first : firstCommentList) {
                                        // 二级评论
                                        if (second.getCommentInfo().getQuote_comment()
                                                .startsWith(first.getCommentInfo().getComment_id()
                                                        + "")) {
                                            if (first.getChildren() == null) {
                                                first.setChildren(new ArrayList<CommentChild>());
                                            }
                                            first.getChildren().add(second);
                                            second.setParent(first);
                                            break;
                                        }
                                    }
                                }
                                // Clears before adding, so a reload replaces the previous tree
                                // instead of appending a second copy.
                                adapter.clearData();
                                adapter.addData(firstCommentList);
                                adapter.notifyDataSetChanged();
                                reloadView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                popupView.setVisibility(View.VISIBLE);
                                // The prompt numbers the next comment one past the server total: a
                                // total of 7 gives "发表第8条评论".
                                inputView.setText("发表第" + (commentListObject.getTotal() + 1) + "条评论");
                            } else {
                                showEmptyState();
                            }
                        } else {
                            showEmptyState();
                        }

                    }
                });
    }


    /**
     * Hides the list and the comment bar and shows the reload view. A later successful load
     * makes them visible again.
     */
    final void showEmptyState() {
        reloadView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        popupView.setVisibility(View.GONE);
        inputView.setHint("发表第1条评论");
    }

    /**
     * Renders one row per top-level comment; each row's reply views are rebuilt from the item's
     * children every time the row is bound.
     */
    final class CommentAdapter extends BaseListAdapter<CommentChild> {

        public CommentAdapter(Context context, List<CommentChild> coll) {
            super(context, coll);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are inflated only when the ListView has no recycled view; a recycled row reuses
            // the ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_comment, parent, false);
                holder = new ViewHolder();
                holder.root = (LinearLayout) convertView.findViewById(R.id.linear);
                holder.avatar = (RoundImageView) convertView.findViewById(R.id.comment_read_img);
                holder.contentText = (TextView) convertView
                        .findViewById(R.id.comment_read_content);
                holder.labelText = (TextView) convertView.findViewById(R.id.comment_read_label);
                holder.dateText = (TextView) convertView.findViewById(R.id.comment_date);
                holder.replyIcon = (TextView) convertView.findViewById(R.id.reply_icon);
                IconFont.applyToView(holder.replyIcon);
                holder.replyContainer = (LinearLayout) convertView
                        .findViewById(R.id.commentView);
                holder.contentContainer = (LinearLayout) convertView
                        .findViewById(R.id.linear_content);
                holder.showAllButton = (TextView) convertView.findViewById(R.id.btn_show);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CommentChild item = (CommentChild) getItem(position);

            holder.contentText.setText(item.getCommentInfo().getComment());
            // The nickname label is written only when the nickname is non-empty, and the avatar is
            // loaded only when an icon URL is present.
            if (!TextUtils.isEmpty(item.getCommentInfo().getNick_name())) {
                holder.labelText.setText(item.getCommentInfo().getNick_name());
            }
            holder.dateText.setText(TimeUtil.formatRelativeTime(item.getCommentInfo().getTime()));

            if (!TextUtils.isEmpty(item.getCommentInfo().geticon())) {
                ImageLoader2.getInstance(holder.avatar.getContext())
                        .displayImage(item.getCommentInfo().geticon(),
                                holder.avatar);
            }

            // Binds the capped reply set first; the show-all button can later rebuild it in full.
            bindReplies(holder, item, false);
            // Counts every reply under this comment: each second-level reply counts 1 plus its own
            // children. Two replies with 1 and 2 sub-replies give 2 + 1 + 2 = 5.
            int count = 0;
            if (item.getChildren() != null) {
                for (CommentChild second : item.getChildren()) {
                    count++;
                    if (second.getChildren() != null) {
                        count = count + second.getChildren().size();
                    }
                }
            }

            // The button appears only when the count exceeds 3, so the example above shows
            // "查看全部回复(5)".
            if (item.getChildren() == null || count <= 3) {
                holder.showAllButton.setVisibility(View.GONE);
            } else {
                holder.showAllButton.setVisibility(View.VISIBLE);
                holder.showAllButton.setText("查看全部回复(" + count
                        + ")");
            }
            // Expanding is not stored on the item. When getView runs again for this row, the
            // replies return to the capped set and the button reappears.
            holder.showAllButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    bindReplies(holder, item, true);
                    holder.showAllButton.setVisibility(View.GONE);
                }
            });
            holder.contentContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }

        /**
         * Replies are inflated into replyContainer and not into list rows. removeAllViews is
         * needed because rows are recycled: without it, replies from the row's previous item would
         * remain and new ones would pile up on each bind. Rows with replies get 10dp of bottom
         * padding, and rows without replies get none.
         */
        private void bindReplies(final ViewHolder holder, CommentChild item, boolean all) {
            if (item.getChildren() != null && item.getChildren().size() > 0) {
                holder.root.setPadding(0, 0, 0, (int) AppConfig.dpToPx(10.0F));
                holder.replyContainer.removeAllViews();
                holder.replyContainer.setVisibility(View.VISIBLE);
                for (CommentChild first : item.getChildren()) {
                    addReplies(holder.replyContainer, first, all);
                }
            } else {
                holder.replyContainer.setVisibility(View.GONE);
                holder.root.setPadding(0, 0, 0, 0);
            }
        }

        /**
         * Adds the second-level reply itself unconditionally, then its children until the
         * container holds 3 views, unless all is true. The cap counts every view already in the
         * container. A reply with 3 children adds itself and 2 children. A second reply after it
         * still adds its own view (4 in total), then breaks before any of its children.
         */
        private void addReplies(final LinearLayout container,
                final CommentChild comment, boolean all) {
            if (comment != null) {
                addReplyView(container, comment, true);
                if (comment.getChildren() != null && comment.getChildren().size() > 0) {
                    for (CommentChild second : comment.getChildren()) {
                        // Checked before adding, so an already full container gets no more
                        // third-level views. The check after adding stops the loop as soon as the
                        // third view lands.
                        if (!all && container.getChildCount() >= 3) {
                            break;
                        }
                        addReplyView(container, second, false);
                        if (!all && container.getChildCount() >= 3) {
                            break;
                        }
                    }
                }
            }
        }

        /**
         * The third argument marks a direct reply to the top-level comment. True hides text2 and
         * text3 and hooks the content click listener. False shows text2 and text3, hides the reply
         * icon and names the parent in text3.
         */
        private void addReplyView(LinearLayout container, CommentChild commnet, boolean all) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.replycommentview,
                    container, false);
            TextView replyIcon = (TextView) v.findViewById(R.id.reply_icon);
            IconFont.applyToView(replyIcon);
            TextView text1 = (TextView) v.findViewById(R.id.reply_text1);
            TextView text3 = (TextView) v.findViewById(R.id.reply_text3);
            TextView text2 = (TextView) v.findViewById(R.id.reply_text2);
            TextView text4 = (TextView) v.findViewById(R.id.reply_text4);

            CommentListItem comment = commnet.getCommentInfo();

            text1.setText(comment.getNick_name());

            text4.setText(TimeUtil.formatRelativeTime(comment.getTime()));

            ((TextView) v.findViewById(R.id.reply_content)).setText(comment
                    .getComment());
            OnClickListener listener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            };
            if (!all) {
                text2.setVisibility(View.VISIBLE);
                text3.setVisibility(View.VISIBLE);
                replyIcon.setVisibility(View.GONE);
                // text3 is left as inflated when the parent is missing or has an empty nickname.
                if (commnet.getParent() != null
                        && !TextUtils.isEmpty(commnet.getParent().getCommentInfo()
                                .getNick_name())) {
                    text3.setText(commnet.getParent().getCommentInfo()
                            .getNick_name());
                }
            } else {
                v.findViewById(R.id.linear_content)
                        .setOnClickListener(listener);
                text2.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
            }

            // Views are appended in call order, which is why addReplies can use the container's
            // child count as its cap.
            container.addView(v);
        }

        /**
         * Caches the views found once per inflated row so that binding a recycled row skips the
         * findViewById lookups.
         */
        final class ViewHolder {
            LinearLayout root;
            RoundImageView avatar;
            TextView contentText;
            TextView labelText;
            TextView dateText;
            TextView replyIcon;
            LinearLayout replyContainer;
            LinearLayout contentContainer;
            TextView showAllButton;
        }
    }

}

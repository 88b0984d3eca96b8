package com.melsadex.join.homed.mobile.yixing;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.imgcache.ImageLoader2;
import cn.melsadex.android.widget.BaseListAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.widget.RoundImageView;
import com.melsadex.join.homed.util.TimeUtil;
import com.melsadex.join.mediaplayer.VideoSurface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoView_Movie extends BasePageIndicatorActivity {

    TextView directorText;
    TextView areaText;
    TextView castView;
    TextView introText;

    public String videoId = null;
    String seriesId;

    ArrayList<String> rateList = null;

    VideoSurface videoSurface;

    boolean adBeforeDone = false;

    View rootView;

	/**
	 * Reloads this video's comments after a comment or reply is sent, so the new entry shows up in
	 * the list.
	 */
	CommentPopupWindow.OnCommentSentListener commentRefreshListener = new CommentPopupWindow.OnCommentSentListener() {
		@Override
		public void onCommentSent() {
			loadComments(videoId);
		}
	};

    final class CommentAdapter extends BaseListAdapter<CommentChild> {

        public CommentAdapter(Context context, List<CommentChild> data) {
            super(context, data);
        }

        final class CommentViewHolder implements View.OnClickListener {
            LinearLayout container;
            RoundImageView avatar;
            TextView contentView;
            TextView labelView;
            TextView dateView;
            TextView replyIcon;
            LinearLayout replyContainer;
            LinearLayout contentLayout;
            TextView sourceView;

            CommentChild comment;
            TextView upIcon, upText, downIcon, downText;
            TextView showMoreButton;
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.linear:
                        // Replies are posted against the top-level comment's id, passed as a
                        // string, with its nick name as the target. The popup is anchored at the
                        // bottom centre of the video surface.
                        CommentPopupWindow rp = new CommentPopupWindow(VideoView_Movie.this, videoId, comment.getCommentInfo().getComment_id() + "", comment.getCommentInfo().getNick_name(), commentRefreshListener);
                        rp.showAtLocation(videoSurface, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// A new row is inflated on every call and convertView is ignored. This means no holder
        	// state or listener carries over from a recycled row.
        	View comment = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment,
                    parent, false);
        	final CommentViewHolder holder = new CommentViewHolder();
		    holder.container = (LinearLayout) comment.findViewById(R.id.linear);
		    holder.avatar = (RoundImageView) comment.findViewById(R.id.comment_read_img);
		    holder.contentView = (TextView) comment.findViewById(R.id.comment_read_content);
		    holder.labelView = (TextView) comment.findViewById(R.id.comment_read_label);
		    holder.dateView = (TextView) comment.findViewById(R.id.comment_date);
            holder.replyIcon = (TextView) comment.findViewById(R.id.reply_icon);
            IconFont.applyToView(holder.replyIcon);
		    holder.replyContainer = (LinearLayout) comment.findViewById(R.id.commentView);
		    holder.contentLayout = (LinearLayout) comment.findViewById(R.id.linear_content);
		    holder.showMoreButton = (TextView) comment.findViewById(R.id.btn_show);

            holder.upIcon = (TextView) comment.findViewById(R.id.up_icon);
            holder.upText = (TextView) comment.findViewById(R.id.up_text);
            holder.downIcon = (TextView) comment.findViewById(R.id.down_icon);
            holder.downText = (TextView) comment.findViewById(R.id.down_text);
		    holder.sourceView = (TextView) comment.findViewById(R.id.source);

		    comment.setTag(holder);

            final CommentChild item = (CommentChild) getItem(position);
            holder.comment = item;
			holder.contentView.setText(item.getCommentInfo().getComment());
            // An empty nick name leaves the label as the layout sets it. Names starting with
            // "guest" are shown as the fixed guest label.
            if (!TextUtils.isEmpty(item.getCommentInfo().getNick_name())) {
                if (!item.getCommentInfo().getNick_name().startsWith("guest")) {
                    holder.labelView.setText(item.getCommentInfo().getNick_name());
                } else {
                    holder.labelView.setText("游客");
                }
            }

            holder.dateView.setText(TimeUtil.formatRelativeTime(item.getCommentInfo().getTime()));

            if (!TextUtils.isEmpty(item.getCommentInfo().geticon())) {
                ImageLoader2.getInstance(holder.avatar.getContext()).displayImage(item.getCommentInfo().geticon(), holder.avatar);
            }

            if (item.getChildren() != null) {
                for (CommentChild c : item.getChildren()) {
                    if (c.getChildren() != null) {
                        int SIZE = c.getChildren().size();
                    }
                }
            }

            // Source codes 1, 2 and 3 map to the set-top box, PC site and Android labels. Any
            // other value leaves the source text as the layout sets it.
            int comment_source = item.getCommentInfo().getComment_source();
            if (comment_source == 1) {
                holder.sourceView.setText("来自：机顶盒");
            } else if (comment_source == 2) {
                holder.sourceView.setText("来自：PC 网站");
            } else if (comment_source == 3) {
                holder.sourceView.setText("来自：安卓客户端");
            } else if (comment_source == 3) {
                holder.sourceView.setText("来自：iPhone客户端");
            }

            // The reply area and toggle button are shown only when the comment has at least one
            // child. When expanded, every fetched reply is listed; when collapsed, only the first
            // child appears.
            if (item.getChildren() != null && item.getChildren().size() > 0) {
                holder.showMoreButton.setVisibility(View.VISIBLE);
                holder.replyContainer.setVisibility(View.VISIBLE);
                if (item.isAnnualLoadingFinished) { // 加载完成
                    bindReplies(holder, item, true);
                    holder.showMoreButton.setText("点击收起");
                } else { // 还没有加载
                    bindReplies(holder, item, false);
                    holder.showMoreButton.setText("查看全部回复");
                }
			} else {
                holder.replyContainer.setVisibility(View.GONE);
				holder.showMoreButton.setVisibility(View.GONE);
			}

            holder.showMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapsing only clears the flag and posts message 1. The fetched
                    // childComments stay in place, but the next expand still issues a new request,
                    // because that path runs whenever the flag is false.
                    if (item.isAnnualLoadingFinished) {
                        item.isAnnualLoadingFinished = false;
                        uiHandler.sendEmptyMessage(1);
                    } else {
                        ApiManager.getInstance().getChildrenComment(VideoView_Movie.this, videoId, item.getCommentInfo().getComment_id(), new HttpCallback() {
                            @Override
                            public void onSuccess(int status, String text) {
                                Logger.log("-----------content:"+text);
                                if (text != null) {
                                    Gson gson = new GsonBuilder().create();
                                    CommentListObject c = gson.fromJson(text, CommentListObject.class);
                                    ArrayList<CommentListObject.CommentListItem> comments = (ArrayList<CommentListObject.CommentListItem>) c.getComment_list();
                                    if (comments != null && comments.size() > 0) {
                                        // The flag must be set before message 1 is posted. The
                                        // rebind reads it to choose between the full list with
                                        // "点击收起" and a single reply with "查看全部回复".
                                        item.isAnnualLoadingFinished = true;
                                        // The server list is reversed before it is stored. The
                                        // expanded view shows replies in the order opposite to the
                                        // response.
                                        Collections.reverse(comments); // 反序
                                        item.childComments = comments;
                                        // Message 1 is posted with a 200 ms delay, and only when
                                        // at least one reply came back.
                                        uiHandler.sendEmptyMessageDelayed(1, 200);
                                    } else {
                                        // An empty reply list is reported as "nothing more" only
                                        // when the network is up. Otherwise the disconnection
                                        // message is shown and the flag stays false.
                                        if (isNetworkConnected(VideoView_Movie.this))
                                        {
                                            ToastUtil.showCenterToast(VideoView_Movie.this, "没有更多了!");
                                            item.isAnnualLoadingFinished = true;
                                        }
                                        else
                                            ToastUtil.showCenterToast(VideoView_Movie.this, getResources().getString(R.string.network_disconnection));
                                    }
                                }
                                super.onSuccess(status, text);
                            }

                            @Override
                            public void onFailure(Throwable t, String strMsg) {
                                if (isNetworkConnected(VideoView_Movie.this))
                                    ToastUtil.showCenterToast(VideoView_Movie.this, getResources().getString(R.string.service_exception));
                                else
                                    ToastUtil.showCenterToast(VideoView_Movie.this, getResources().getString(R.string.network_disconnection));
                                super.onFailure(t, strMsg);
                            }
                        });
                        // The button is hidden as soon as the request is issued, before either
                        // callback runs.
                        holder.showMoreButton.setVisibility(View.GONE);
                    }
                }
            });

		    new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
                    CommentPopupWindow rp = new CommentPopupWindow(VideoView_Movie.this, videoId, item.getCommentInfo().getComment_id() + "", item.getCommentInfo().getNick_name(), commentRefreshListener);
                    rp.showAtLocation(videoSurface, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            };

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // my_praise_record is 1 for liked, 0 for disliked, and any other value for
                    // neither. The clear state this code sets is -1.
                    int User_Record = item.getCommentInfo().getMy_praise_record();
                    switch (v.getId()) {
                        case R.id.up_icon:
                            // A comment that is already disliked cannot be liked. The dislike has
                            // to be removed first, so this branch only shows a toast.
                            if (User_Record == 0) Toast.makeText(VideoView_Movie.this, "已点踩", Toast.LENGTH_SHORT).show();
                            else {
                                // Type -2 cancels an existing like and -1 adds one. For example,
                                // with the record at 1 and praise_num at 5, a tap sends -2 and
                                // sets the record to -1 and the count to 4. With the record at -1,
                                // a tap sends -1, sets the record to 1 and raises the count to 6.
                                int type = User_Record == 1 ? -2 : -1; // 如果已经点过 需要取消
                                // The local count and record are changed right after the request
                                // is sent, without waiting for its result, and the list is then
                                // redrawn.
                                postUserAction(item.getCommentInfo().getComment_id(), 1, type, holder.upIcon, holder.upText, holder.downIcon, holder.downText);
                                if (type == -1) {
                                    item.getCommentInfo().setMy_praise_record(1);
                                    item.getCommentInfo().setPraise_num(item.getCommentInfo().getPraise_num() + 1);
                                } else {
                                    item.getCommentInfo().setMy_praise_record(-1);
                                    item.getCommentInfo().setPraise_num(item.getCommentInfo().getPraise_num() - 1);
                                }
                                notifyDataSetChanged();
                            }
                            break;
                        case R.id.up_text:
                            if (User_Record == 0) Toast.makeText(VideoView_Movie.this, "已点踩", Toast.LENGTH_SHORT).show();
                            else {
                                int type = User_Record == 1 ? -2 : -1;
                                postUserAction(item.getCommentInfo().getComment_id(), 1, type, holder.upIcon, holder.upText, holder.downIcon, holder.downText);
                                if (type == -1) {
                                    item.getCommentInfo().setMy_praise_record(1);
                                    item.getCommentInfo().setPraise_num(item.getCommentInfo().getPraise_num() + 1);
                                } else {
                                    item.getCommentInfo().setMy_praise_record(-1);
                                    item.getCommentInfo().setPraise_num(item.getCommentInfo().getPraise_num() - 1);
                                }
                                notifyDataSetChanged();
                            }
                            break;
                        case R.id.down_icon:
                            // This mirrors the like branch. A liked comment cannot be disliked
                            // until the like is removed.
                            if (User_Record == 1) Toast.makeText(VideoView_Movie.this, "已点赞", Toast.LENGTH_SHORT).show();
                            else {
                                // With the record at 0, a tap cancels the dislike with -2 and
                                // lowers degrade_num by one. Otherwise it sends -1, sets the
                                // record to 0 and raises degrade_num by one.
                                int type = User_Record == 0 ? -2 : -1;
                                postUserAction(item.getCommentInfo().getComment_id(), 0, type, holder.upIcon, holder.upText, holder.downIcon, holder.downText);
                                if (type == -1) {
                                    item.getCommentInfo().setMy_praise_record(0);
                                    item.getCommentInfo().setDegrade_num(item.getCommentInfo().getDegrade_num() + 1);
                                } else {
                                    item.getCommentInfo().setMy_praise_record(-1);
                                    item.getCommentInfo().setDegrade_num(item.getCommentInfo().getDegrade_num() - 1);
                                }
                                notifyDataSetChanged();
                            }
                            break;
                        case R.id.down_text:
                            if (User_Record == 1) Toast.makeText(VideoView_Movie.this, "已点赞", Toast.LENGTH_SHORT).show();
                            else {
                                int type = User_Record == 0 ? -2 : -1;
                                postUserAction(item.getCommentInfo().getComment_id(), 0, type, holder.upIcon, holder.upText, holder.downIcon, holder.downText);
                                if (type == -1) {
                                    item.getCommentInfo().setMy_praise_record(0);
                                    item.getCommentInfo().setDegrade_num(item.getCommentInfo().getDegrade_num() + 1);
                                } else {
                                    item.getCommentInfo().setMy_praise_record(-1);
                                    item.getCommentInfo().setDegrade_num(item.getCommentInfo().getDegrade_num() - 1);
                                }
                                notifyDataSetChanged();
                            }
                            break;
                    }
                }
            };

            IconFont.applyToView(holder.downIcon);
            IconFont.applyToView(holder.upIcon);

            holder.upText.setText(item.getCommentInfo().getPraise_num() + "");
            holder.downText.setText(item.getCommentInfo().getDegrade_num() + "");

            // Only the selected state is drawn here: the theme colour plus the selected glyph for
            // like (1) or dislike (0). Any other record leaves both icons in their layout state.
            int record = item.getCommentInfo().getMy_praise_record();
            if (record == 1) {
                holder.upIcon.setText(getResources().getString(R.string.icon_detail_up_selected));
                holder.upIcon.setTextColor(getResources().getColor(AppConfig.themeColorRes));
            } else if (record == 0) {
                holder.downIcon.setText(getResources().getString(R.string.icon_detail_down_selected));
                holder.downIcon.setTextColor(getResources().getColor(AppConfig.themeColorRes));
            }

            holder.upText.setOnClickListener(listener);
            holder.upIcon.setOnClickListener(listener);
            holder.downIcon.setOnClickListener(listener);
            holder.downText.setOnClickListener(listener);
            holder.container.setOnClickListener(holder);
		    return comment;
        }

        /**
         * When there are children, a 10 dp bottom padding separates the replies. Without children,
         * the reply area is hidden and the padding is reset to zero.
         */
        private void bindReplies(CommentViewHolder holder, CommentChild c, boolean isAnnualLoadingFinished) {
                if (!(c.getChildren() != null && c.getChildren().size() > 0)) {
				holder.replyContainer.setVisibility(View.GONE);
				holder.container.setPadding(0, 0, 0, 0);
				return;
			}
                else
                holder.container.setPadding(0, 0, 0, (int) AppConfig.dpToPx(10.0F));
            // Old reply rows are removed before rebinding, so toggling never duplicates them.
            holder.replyContainer.removeAllViews();
            holder.replyContainer.setVisibility(View.VISIBLE);
			if (isAnnualLoadingFinished) {
				for (CommentListObject.CommentListItem comment : c.childComments) {
				    // The flag is passed inverted. In expanded mode, isHasMoreComment is false,
				    // which turns on the "reply to" name lookup in bindReply.
				    bindReply(holder.replyContainer, comment, !isAnnualLoadingFinished, c);
				}
			} else {
			    // Collapsed mode shows only the first child's comment info.
			    if (c.getChildren() != null && c.getChildren().size() > 0)
				    bindReply(holder.replyContainer, c.getChildren().get(0).getCommentInfo(), !isAnnualLoadingFinished, c);
			}
        }

        private void bindReply(LinearLayout container, final CommentListObject.CommentListItem comment, boolean isHasMoreComment, final CommentChild c) {
            // A null reply adds no row.
            if (comment == null) return;

            View replyItem = LayoutInflater.from(VideoView_Movie.this).inflate(R.layout.replycommentview, container, false);

            TextView replyIcon = (TextView) replyItem.findViewById(R.id.reply_icon);
            IconFont.applyToView(replyIcon);

            TextView tvName = (TextView) replyItem.findViewById(R.id.reply_text1);
            TextView tvTime = (TextView) replyItem.findViewById(R.id.reply_text4);

            if (!TextUtils.isEmpty(comment.getNick_name())) {
                // In reply rows, only names starting with "guest_" are replaced by the guest
                // label.
                tvName.setText(comment.getNick_name().startsWith("guest_") ? "游客" : comment.getNick_name());
                // The "A 回复 B" form is built only in expanded mode, because the quoted comment is
                // looked up among the fetched childComments. If the quoted id is not found, only
                // the name is shown, in the theme colour.
                if (!isHasMoreComment) {
                    CharSequence name = tvName.getText();
                    String quoteId = comment.getQuote_comment();
                    // name of the quoted reply, if it is among the loaded replies
                    String nickName = null;
                    if (!TextUtils.isEmpty(quoteId)) {
                        for (CommentListObject.CommentListItem ci : c.childComments) {
                            if (ci.getComment_id().equals(quoteId)) {
                                nickName = ci.getNick_name().startsWith("guest_") ? "游客" : ci.getNick_name();
                                break;
                            }
                        }
                    }
                    if (nickName != null) {
                        // The author and quoted names use the theme colour and the word "回复" is
                        // black. The colour is inserted into the font tag from the getColor int.
                        tvName.setText(Html.fromHtml("<font color='" + getResources().getColor(AppConfig.themeColorRes) + "'>" + name + "</font><font color='#000000'>回复</font><font color='" + getResources().getColor(AppConfig.themeColorRes) + "'>" + nickName + "</font>"));
                    } else
                        tvName.setText(Html.fromHtml("<font color='" + getResources().getColor(AppConfig.themeColorRes) + "'>" + name + "</font>"));
                }
            }
            tvTime.setText(TimeUtil.formatRelativeTime(comment.getTime()));

            TextView tvContent = (TextView) replyItem.findViewById(R.id.reply_content);
            tvContent.setText(comment.getComment());
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentPopupWindow rp = new CommentPopupWindow(VideoView_Movie.this, videoId, comment.getComment_id() + "", comment.getNick_name(), commentRefreshListener);
                    rp.showAtLocation(videoSurface, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            };

            // When this condition holds, the reply icon is shown and the reply body opens the
            // reply popup for this reply. Otherwise the icon is hidden and the row has no reply
            // listener.
            if ((isHasMoreComment && comment.getQuote_comment().split("\\|").length == 1) || (!isHasMoreComment && comment.getQuote_comment() == null || comment.getQuote_comment().equals(""))) {
                replyItem.findViewById(R.id.linear_content).setOnClickListener(listener);
                replyIcon.setVisibility(View.VISIBLE);
            } else {
                replyIcon.setVisibility(View.GONE);
            }

            container.addView(replyItem);
        }
    }

    public interface IndexListener {
        void onIndexSelected(int index);
    }

}

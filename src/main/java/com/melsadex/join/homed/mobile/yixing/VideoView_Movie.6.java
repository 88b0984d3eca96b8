package com.melsadex.join.homed.mobile.yixing;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.MergeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.CountFormatter;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.widget.ExpandGridView;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.VideoControllerView;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mediaplayer.VideoSurface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoView_Movie extends BasePageIndicatorActivity {

    static VideoDetail videoDetail = null;
    TextView addFavoriteButton;
    TextView addShareButton;
    TextView addDownloadButton;
    VideoSurface videoSurface;
    VideoSurface adVideoSurface;
    VideoControllerView controller;
    HFreeListView listView;
    MergeAdapter contentAdapter;
    View bottomView;
    AdListResp adList;
    View adContainer;
    TextView adClickView;
    ImageView adCloseIcon;
    ProgramAdapter recommendAdapter;
    HotAdapter hotAdapter;
    ExpandGridView hotGrid;
    TextView favoriteIcon;
    TextView favoriteCount;
    TextView messageIcon;
    TextView commentCountView;
    TextView broadcastIcon;
    TextView broadcastCount;
    TextView abstractText;
    long lastPosition;
    private View controlsView;
    private CommentAdapter commentAdapter;
    PageStateLayout pageStateLayout;
    String seriesId;
    SeriesInfoListObject seriesInfo;
    TextView favoriteView;
    TextView subtitleView;
    TextView areaText;
    TextView episodeView;
    TextView qualityText;
    TextView castView;
    TextView titleView;
    int playMode = 2;
    public String videoId = null;
    EventDetail eventDetail = null;
    String currentQuality = "normal";
    ArrayList<String> rateList = null;
    boolean isFavorite = false;
    STATE playState = STATE.movie;
    int adIndex = 0;
    boolean adClosable = false;
    int episodeIndex = 0;
    long actionParam = -1L;
    private int shareVisibility = View.GONE;
    boolean adPending = false;
    boolean episodesExpanded = false;
    boolean isStopped = false;
    boolean detailHidden = false;
    boolean recommendLoaded = false;
    boolean hotLoaded = false;
    boolean commentsLoaded = false;
    boolean contentReady = false;

    public interface IndexListener {
        void onIndexSelected(int position);
    }

    enum STATE {
        movie, ad_before, ad_middle, ad_after
    }

    /**
     * Returns the view to content playback: hides the ad layer, shows the main surface, stops the
     * ad player and cancels pending ad messages 0 and 2.
     */
    final void resetPlayer() {
        adClickView.setText("");
        if (adContainer.getVisibility() == View.VISIBLE) {
            adContainer.setVisibility(View.GONE);
        }
        // The ad setup makes the main surface INVISIBLE, not GONE, so it keeps its layout size;
        // this brings it back.
        if (videoSurface.getVisibility() != View.VISIBLE) {
            videoSurface.setVisibility(View.VISIBLE);
        }
        adVideoSurface.reset();
        if (adVideoSurface.getVisibility() != View.GONE) {
            adVideoSurface.setVisibility(View.GONE);
        }
        adHandler.removeMessages(0);
        adHandler.removeMessages(2);
    }

    /**
     * Same episode selection as startPlayback, but starts through applyFlags instead of fetching
     * play info. Needs seriesInfo to be loaded whenever videoId is empty.
     */
    private void startPlaybackWithFlags() {
        if (TextUtils.isEmpty(videoId)) {
            List<SeriesInfoListObject.SeriesInfoListItem> dataList = seriesInfo.getVideo_list();
            if (dataList == null || dataList.size() <= 0) {
                Toast.makeText(this, "电影剧集未发现该电影", Toast.LENGTH_SHORT).show();
                return;
            }
            // episodeIndex must be below the list size; it is only set from this list in
            // loadSeriesInfo2, starting at 0.
            videoId = dataList.get(episodeIndex).getVideo_id();
            // -1 means no action parameter; any other value is reported as a user action once a
            // video is chosen.
            if (actionParam != -1L) {
                postUserAction(1, "" + actionParam, 0);
            }
        }
        applyFlags(true, false);
    }

    /**
     * Called both when an ad finishes and when it fails, so an ad error moves on exactly like a
     * normal completion.
     */
    final void onAdCompletion() {
        Logger.log("adplayer,onCompletion:" + playState);
        if (isAdStateAvailable(playState)) {
            // adIndex + 1 must be a valid position in adList.list; this branch relies on
            // isAdStateAvailable to guarantee another ad follows in the current slot.
            String adId = adList.list.get(adIndex + 1).adid;
            adIndex++;
            loadAdDetail(playState, adId);
        } else {
            resetPlayer();
            // After the pre-roll ends, message 6 is scheduled 5 seconds out and adPending is set
            // before the main content starts loading.
            if (playState == STATE.ad_before) {
                adHandler.sendEmptyMessageDelayed(6, 5000L);
                adPending = true;
                // Mode 3 plays from event data through applyFlags; every other mode reloads play
                // info from the server.
                if (playMode == 3)
                    applyFlags(true, true);
                else {
                    loadPlayInfo(true, true);
                }
            }
            if (playState == STATE.ad_after) {
                showControls();
            }
            // A mid-roll hands playback back to the controller, drops the ad just played from the
            // front of controller.mAdList so it does not fire again, then reloads the content.
            if (playState == STATE.ad_middle) {
                controller.togglePlayback();
                if (controller.mAdList.size() > 0)
                    controller.mAdList.remove(0);
                if (playMode == 3)
                    applyFlags(true, true);
                else {
                    loadPlayInfo(true, true);
                }
            }
        }
    }

    private void updateQualityText() {
        // Any quality code not listed here, including the default "normal", shows as the
        // original-picture label.
        if (currentQuality.equals("shd")) {
            qualityText.setText("超清");
        } else if (currentQuality.equals("hd")) {
            qualityText.setText("高清");
        } else if (currentQuality.equals("sd")) {
            qualityText.setText("标清");
        } else if (currentQuality.equals("ld")) {
            qualityText.setText("流畅");
        } else {
            qualityText.setText("原画");
        }
        // Only offer switching when more than one rate is available
        if (rateList != null && rateList.size() != 0 && rateList.size() != 1) {
            qualityText.setClickable(true);
        } else {
            qualityText.setClickable(false);
            qualityText.setTextColor(getResources().getColor(R.color.gray_textcolor));
        }
    }

    private void loadSeriesInfo2() {
        showLoadingFragment();

        // An empty seriesId only raises a toast; the request below still goes out.
        if (TextUtils.isEmpty(seriesId)) {
            Toast.makeText(this, "获取电影剧集失败", Toast.LENGTH_SHORT).show();
        }
        ApiManager.getInstance().getSeriesInfo(seriesId,
                300, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public final void onResponse(String json) {
                        Logger.log("-----------content series:" + json);
                        // A null response shows the error state instead of starting playback.
                        if (json != null) {
                            Gson gson = new GsonBuilder().create();
                            seriesInfo = gson.fromJson(json,
                                    SeriesInfoListObject.class);
                            List<SeriesInfoListObject.SeriesInfoListItem> dataList = seriesInfo.getVideo_list();
                            if (dataList != null && dataList.size() > 0) {
                                // Only series_idx values of at least 8 characters are checked, and
                                // only when two or more items exist; if the first is smaller than
                                // the second the list is ascending and gets reversed so the
                                // largest index comes first. Example: 20240101, 20240102 becomes
                                // 20240102, 20240101. Long.parseLong throws on non-numeric values.
                                if (dataList.get(0).getSeries_idx().length() >= 8 && dataList.size() > 1) {
                                    if (Long.parseLong(dataList.get(0).getSeries_idx()) < Long.parseLong(dataList.get(1).getSeries_idx())) {
                                        Collections.reverse(dataList);
                                    }
                                }
                            }
                            // Any non-zero is_favourite counts as already favourited.
                            isFavorite = seriesInfo.getIs_favourite() != 0;//是否已收藏
                            if (isFavorite) {
                                favoriteView.setText(getResources().getString(R.string.icon_detail_favorite_selected));
                                favoriteView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                            } else {
                                favoriteView.setText(getResources().getString(R.string.icon_detail_favorite_unselected));
                                favoriteView.setTextColor(Color.parseColor("#FFFFFF"));
                            }

                            //去掉相邻重复的 PlayShowEvent_idx
                            if (dataList != null && dataList.size() >= 2) {
                                for (int i = 1; i < dataList.size(); i++) {

                                    // Adjacent entries with the same PlayShowEvent_idx collapse to
                                    // the first one; after a removal i is stepped back so the item
                                    // that shifted into slot i is compared against the same
                                    // predecessor. Example: idx values A, A, A, B end as A, B.
                                    if (dataList.get(i).getPlayShowEvent_idx().equals(dataList.get(i - 1).getPlayShowEvent_idx())) {

                                        // Removing shrinks dataList, so the loop bound is re-read
                                        // each pass; the list is the one held by seriesInfo, so
                                        // later lookups by episodeIndex see the reduced list.
                                        dataList.remove(i);
                                        i--;
                                    }
                                }

                                // episodeIndex ends at the last item whose series_idx matches the
                                // last viewed index; with no match it keeps its previous value.
                                // This runs after deduplication and reversal, so the index refers
                                // to the final order.
                                for (SeriesInfoListObject.SeriesInfoListItem item : dataList) {
                                    if (item.getSeries_idx().equals(seriesInfo.getLast_viewed_idx())) {

                                        episodeIndex = dataList.indexOf(item);

                                    }
                                }
                            }
                            // Tag "1" marks a multi-episode series and "0" a single one, for other
                            // handlers reading the area and episode views.
                            if (seriesInfo != null && seriesInfo.getSeries_num() > 1) {
                                areaText.setTag("1");
                                episodeView.setTag("1");
                            } else {
                                areaText.setTag("0");
                                episodeView.setTag("0");
                            }
                            startPlayback();
                        } else {
                            showErrorState(-1);
                        }
                    }
                });
    }

    /**
     * Rebuilds the whole detail list from scratch, so the three load flags are cleared first; the
     * async loaders set them again as results arrive.
     */
    private void buildDetailList() {
        recommendLoaded = false;
        hotLoaded = false;
        commentsLoaded = false;
        pageStateLayout.showContent();
        contentAdapter = new MergeAdapter();
        // With detailHidden only the episode section is added and the bottom bar is hidden.
        if (!detailHidden) {
            View view = LayoutInflater.from(this).inflate(R.layout.block_details_buttons, listView, false);
            addFavoriteButton = (TextView) view.findViewById(R.id.add_favorite);
            IconFont.apply(addFavoriteButton);
            addFavoriteButton.setOnClickListener(actionClickListener);
            addShareButton = (TextView) view.findViewById(R.id.add_share);
            IconFont.apply(addShareButton);
            addShareButton.setOnClickListener(actionClickListener);
            addShareButton.setVisibility(shareVisibility);
            addDownloadButton = (TextView) view.findViewById(R.id.add_download);
            IconFont.apply(addDownloadButton);
            addDownloadButton.setOnClickListener(actionClickListener);
            favoriteIcon = (TextView) view.findViewById(R.id.icon_favorite);
            favoriteCount = (TextView) view.findViewById(R.id.count_favorite);
            messageIcon = (TextView) view.findViewById(R.id.icon_message);
            commentCountView = (TextView) view.findViewById(R.id.count_msg);
            broadcastIcon = (TextView) view.findViewById(R.id.icon_broadcast);
            broadcastCount = (TextView) view.findViewById(R.id.count_broadcst);
            abstractText = (TextView) view.findViewById(R.id.tv_abstract);
            IconFont.apply(favoriteIcon);
            IconFont.apply(messageIcon);
            IconFont.apply(broadcastIcon);
            commentCountView.setText("0评论");
            favoriteCount.setText("0赞");
            if (videoDetail != null) {
                broadcastCount.setText(CountFormatter.format(videoDetail.getTimes()));
                if (TextUtils.isEmpty(videoDetail.getAbstract_Introduction())) {
                    abstractText.setText("摘要：暂无");
                } else {
                    abstractText.setText(videoDetail.getAbstract_Introduction());
                }
                favoriteCount.setText(videoDetail.getPraise_num() + "赞");
                // Highlighting needs both the user's own praise record and a positive count, so a
                // record left set at count 0 stays unhighlighted.
                if (videoDetail.getMy_praise_record() == 1 && videoDetail.getPraise_num() > 0L) {
                    favoriteIcon.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                    favoriteCount.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                }
            }
            messageIcon.setOnClickListener(commentClickListener);
            commentCountView.setOnClickListener(commentClickListener);
            favoriteIcon.setOnClickListener(actionClickListener);
            favoriteCount.setOnClickListener(actionClickListener);
            if (isFavorite) {
                addFavoriteButton.setText(getResources().getString(R.string.icon_detail_favorite_selected));
                addFavoriteButton.setTextColor(getResources().getColor(AppConfig.themeColorRes));
            } else {
                addFavoriteButton.setText(getResources().getString(R.string.icon_detail_favorite_unselected));
                addFavoriteButton.setTextColor(getResources().getColor(R.color.gray_textcolor));
            }
            if (playMode == 3) {
                // Event indices of 8 or more characters get the show index appended to the title.
                if (eventDetail.getEvent_idx().length() >= 8) {
                    titleView.setText(eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx());
                    ((TextView) view.findViewById(R.id.add_name))
                            .setText(eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx());
                } else {
                    titleView.setText(eventDetail.getEvent_name());
                    ((TextView) view.findViewById(R.id.add_name)).setText(eventDetail.getEvent_name());
                }
            } else if (videoDetail != null) {
                titleView.setText(videoDetail.getVideo_name());
                ((TextView) view.findViewById(R.id.add_name)).setText(videoDetail.getVideo_name());
            }
            contentAdapter.addView(view);
        }
        addEpisodeSection();
        if (!detailHidden) {
            if (playMode == 3) {
                String currentVideoId = videoId;
                View header = addSectionHeader("剧情和剧照", 102, true);
                TextView moreView = (TextView) header.findViewById(R.id.more);
                if (!TextUtils.isEmpty(currentVideoId) && eventDetail != null) {
                    View infoView = LayoutInflater.from(this).inflate(R.layout.block_details_info, listView, false);
                    TextView contentView = (TextView) infoView.findViewById(R.id.video_content);
                    TextView dropIcon = (TextView) infoView.findViewById(R.id.drop_icon);
                    IconFont.apply(dropIcon);
                    dropIcon.setVisibility(View.GONE);
                    contentView.setTag("1");
                    // Leading and trailing whitespace and ideographic double-space indents are
                    // removed before the empty check, so a description of only those shows the
                    // placeholder.
                    String desc = eventDetail.getDesc().trim().replace("\u3000\u3000", "");
                    if (TextUtils.isEmpty(desc)) {
                        contentView.setText("剧情： 暂无");
                    } else {
                        contentView.setText("剧情： " + desc);
                    }
                    // Starts collapsed with zero visible lines; the tag "1" pairs with this state
                    // for the toggle listener.
                    contentView.setMaxLines(0);
                    ((ViewPager) infoView.findViewById(R.id.pager))
                            .setAdapter(new StillsPagerAdapter(getStillImages(8)));
                    contentAdapter.addView(infoView);
                    header.setOnClickListener(createDescToggleListener(contentView, moreView));
                }
            } else if (seriesInfo.content_type != 1103) {
                String currentVideoId = videoId;
                View header = addSectionHeader("剧情和剧照", 102, true);
                TextView moreView = (TextView) header.findViewById(R.id.more);
                if (!TextUtils.isEmpty(currentVideoId) && videoDetail != null) {
                    View infoView = LayoutInflater.from(this).inflate(R.layout.block_details_info, listView, false);
                    TextView contentView = (TextView) infoView.findViewById(R.id.video_content);
                    TextView dropIcon = (TextView) infoView.findViewById(R.id.drop_icon);
                    IconFont.apply(dropIcon);
                    dropIcon.setVisibility(View.GONE);
                    String desc = videoDetail.getDesc().trim().replace("\u3000\u3000", "");
                    contentView.setTag("1");
                    if (TextUtils.isEmpty(desc)) {
                        contentView.setText("剧情： 暂无");
                    } else {
                        contentView.setText("剧情： " + desc);
                    }
                    contentView.setMaxLines(0);
                    header.setOnClickListener(createDescToggleListener(contentView, moreView));
                    ((ViewPager) infoView.findViewById(R.id.pager))
                            .setAdapter(new StillsPagerAdapter(getStillImages(8)));
                    contentAdapter.addView(infoView);
                }
            }
            if (seriesInfo.content_type == 1103) {
                addSectionHeader("热推", 1103, false);
                hotAdapter = new HotAdapter(this, new ArrayList<>());
                hotGrid = new ExpandGridView(this);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                hotGrid.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                hotGrid.setHorizontalSpacing((int) AppConfig.dpToPx(10.0F));
                hotGrid.setVerticalSpacing((int) AppConfig.dpToPx(5.0F));
                hotGrid.setSelector(new ColorDrawable(0));
                hotGrid.setAdapter(hotAdapter);
                hotGrid.setNumColumns(2);
                hotGrid.setPadding((int) AppConfig.dpToPx(10.0F), 0,
                        (int) AppConfig.dpToPx(10.0F), (int) AppConfig.dpToPx(5.0F));
                contentAdapter.addView(hotGrid);
                loadRecommendations(videoId, hotAdapter, true);
            } else {
                addSectionHeader("推荐", 103, false);
                contentAdapter.addAdapter(recommendAdapter = new ProgramAdapter(this, new ArrayList<>()));
                loadRecommendations(videoId, recommendAdapter, false);
            }
            addSectionHeader("评论", 0, false);
            String currentVideoId = videoId;
            contentAdapter.addAdapter(commentAdapter = new CommentAdapter(this, new ArrayList<>()));
            loadComments(currentVideoId);
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
        // contentReady is set only after the adapter is attached.
        listView.setAdapter(contentAdapter);
        contentReady = true;
    }

    // Expands or collapses the plot text when the section header is clicked
    private View.OnClickListener createDescToggleListener(final TextView contentView, final TextView moreView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag "1" means collapsed; the click flips both the line limit and the tag,
                // keeping them in step.
                if ("1".equals(contentView.getTag())) {
                    contentView.setTag("0");
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    moreView.setSelected(true);
                } else {
                    contentView.setTag("1");
                    contentView.setMaxLines(0);
                    moreView.setSelected(false);
                }
            }
        };
    }

    /**
     * A known videoId is played directly; otherwise the episode at episodeIndex is picked from the
     * loaded series.
     */
    private void startPlayback() {
        showLoadingFragment();
        if (!TextUtils.isEmpty(videoId)) {
            loadPlayInfo(true, false);
        } else {
            List<SeriesInfoListObject.SeriesInfoListItem> dataList = seriesInfo.getVideo_list();
            if (dataList == null || dataList.size() <= 0) {
                Toast.makeText(this, "电影剧集未发现该电影", Toast.LENGTH_SHORT).show();
                return;
            }
            videoId = dataList.get(episodeIndex).getVideo_id();
            if (actionParam != -1L) {
                postUserAction(1, "" + actionParam, 0);
            }
            loadPlayInfo(true, false);
        }
    }

    final void showLoadingFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        controlsView.setVisibility(View.VISIBLE);
        controller.hide();
        // Reuses the loading fragment already in the holder so repeated calls do not stack new
        // instances.
        PlayLoadingFragment frag = fragment != null && fragment instanceof PlayLoadingFragment ? (PlayLoadingFragment) fragment : new PlayLoadingFragment();
        // No transaction once stopped; commitAllowingStateLoss avoids the exception after state
        // has been saved.
        if (!isStopped)
            getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, frag).commitAllowingStateLoss();
    }

    private void prepareAdPlayer() {
        // The null check only guards reset; adVideoSurface is used without a check right after.
        if (adVideoSurface != null) {
            adVideoSurface.reset();
        }
        adVideoSurface.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ads start as soon as they are prepared, with no user action.
                mp.start();
            }
        });
        adVideoSurface.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error handled, and onAdCompletion advances to the next
                // ad or back to content.
                onAdCompletion();
                return true;
            }
        });
        adVideoSurface.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onAdCompletion();
            }
        });
        if (playMode == 3) {
            if (eventDetail.getEvent_idx().length() >= 8) {
                ((TextView) findViewById(R.id.ad_name))
                        .setText(eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx());
            } else {
                ((TextView) findViewById(R.id.ad_name)).setText(eventDetail.getEvent_name());
            }
        } else {
            ((TextView) findViewById(R.id.ad_name)).setText(videoDetail.getVideo_name());
        }
        if (videoSurface.getVisibility() == View.VISIBLE) {
            videoSurface.setVisibility(View.INVISIBLE);
        }
        if (adContainer.getVisibility() != View.VISIBLE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        // The close icon needs both this ad to be closable and a positive global close level.
        if (adClosable && AppConfig.adCloseLevel > 0) {
            adCloseIcon.setVisibility(View.VISIBLE);
        } else {
            adCloseIcon.setVisibility(View.GONE);
        }
        if (adVideoSurface.getVisibility() != View.VISIBLE) {
            adVideoSurface.setVisibility(View.VISIBLE);
        }
        showLoadingFragment();
    }
}

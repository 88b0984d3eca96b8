package com.melsadex.join.homed.mobile.yixing;

import android.annotation.TargetApi;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.LoadingDialog;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.ActionParams;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.AppUtils;
import com.melsadex.join.homed.api.BlockObserver;
import com.melsadex.join.homed.download.VideoDownloadManager;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoInfoObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.widget.VideoControllerView;
import com.melsadex.join.homed.widget.PageTitleProvider;
import com.melsadex.join.homed.widget.sensor.OrientationListener;
import com.melsadex.join.mediaplayer.VideoSurface;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(16)
public class VideoView_Movie extends BasePageIndicatorActivity {
    public static String TAG = VideoView_Movie.class.getSimpleName();

    int playMode = 2;

    private int fullScreenState = 1; // 记录当前是否是全屏
    long offTime = 0;
    int playState2 = 0;
    public String videoId = null;
    boolean isSeekable = true;

    STATE playState = STATE.movie;
    int adIndex = 0;
    long adOffTime = 0;
    long actionParam = -1;
    String contentType = "";
    boolean adPending = false;
    boolean adBeforeDone = false;
    boolean isPraised = false; // 页面暂停状态
    enum STATE {
        movie,
        ad_before,
        ad_middle,
        ad_after
    }

    @Override
    protected void onPause() {
        Logger.debug(TAG, "onPause");
        mSensorManager.unregisterListener(brightnessController);
        unregisterReceiver(networkReceiver);

        long breakPoint;
        // During an ad, the break point saved for the film is the current ad's insert_time, so
        // resuming restarts the film where that ad was inserted. The size check guards adIndex,
        // because get(adIndex) would throw when it runs past the list.
        if (playState != STATE.movie && adList != null && adList.list != null && adList.list.size() > adIndex) {
            // 广告播放状态处理
            breakPoint = Integer.parseInt(adList.list.get(adIndex).insert_time);

            // adOffTime is captured only while it is still 0, so a later pause does not overwrite
            // the first recorded ad position. A real position of 0 s looks the same as "not yet
            // recorded".
            if (adVideoSurface != null && adOffTime == 0) {
                adOffTime = adVideoSurface.getCurrentPosition() / 1000;
            }
        } else {
            // 电影播放状态处理
            breakPoint = videoSurface.getCurrentPosition() / 1000;
        }

        Logger.info("onPause,breakPoint:" + breakPoint);
        Logger.info("onPause,adOfftime:" + adOffTime);
        // Marks the view as watched (flag 1) once the break point reaches 90% of the duration.
        // Example: a 6000 s film stopped at 5400 s or later reports 1, and anything earlier
        // reports 0. In the ad branch the break point is the ad's insert time, not a playback
        // position.
        if (breakPoint >= videoSurface.getDuration() / 1000 * 0.9) {
            postUserAction(19, "" + 1, 7);
        } else {
            postUserAction(19, "" + 0, 7);
        }

        String url;
        // Play modes 2 and 98 store the offset against a video id, and every other mode stores it
        // against an event id. videoId holds whichever id the mode uses.
        if (playMode == 2 || playMode == 98) {
            url = AppConfig.slaveUrl + "media/video/set_offtime?" + "accesstoken=" + AppConfig.accessToken + "&videoid=" +videoId + "&offtime=" + breakPoint;
        } else {
            url = AppConfig.slaveUrl + "media/event/set_offtime?" + "accesstoken=" + AppConfig.accessToken + "&eventid=" +videoId + "&offtime=" + breakPoint;
        }

        // The offset is synced only when loginState is 1. In both branches finishPlayback() runs,
        // but when logged in it waits for the network response, so it runs after the rest of
        // onPause has finished.
        if (AppConfig.loginState == 1) {
            JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String s) {
                    if (s != null) {
                        Logger.debug(TAG, "set offtime: " + s);
                        try {
                            JSONObject jsobj = new JSONObject(s);
                            if (jsobj.getInt("ret") == 0) {
                                Logger.info("播放记录同步成功");
                            } else {// 同步播放记录失败
                                Toast.makeText(VideoView_Movie.this, "播放记录同步失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException ignored) {
                            // 同步播放记录失败
                            Toast.makeText(VideoView_Movie.this, "播放记录同步失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Logger.info("播放记录同步失败");
                    }
                    finishPlayback();
                }
            });
        } else {
            finishPlayback();
        }
        // offTime keeps the first break point that is non-zero. A break point of 0 leaves it at 0,
        // so the next pause can set it again.
        if (offTime == 0) {
            offTime = breakPoint;
        }
        // The film surface is paused and resources released only after its position and duration
        // have been read above. Doing this first could change the values that get reported.
        videoSurface.pause();
        releaseResources();
        ActionParams.reset();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume");
        // The ad countdown resumes before anything else, so an interrupted ad carries on from
        // where it stopped.
        if (adTimer != null) {
            adTimer.resume();
        }
        ActionParams.active = true;
        adItems = new ArrayList<>();
        afterAds = new ArrayList<>();
        // Tasks are sorted only when there are more than two. State 1 tasks go to adItems and
        // state 0 tasks go to afterAds, and both kinds are paused while playback is in the
        // foreground. The lists are rebuilt on every resume.
        if (downloadManager != null && downloadManager.getAllTasks() != null && downloadManager.getAllTasks().size() > 2) {
            for (DownloadTask task : downloadManager.getAllTasks()) {
                if (task.state == 1) {
                    adItems.add(task);
                    downloadManager.pauseTask(task);
                } else if (task.state == 0) {
                    afterAds.add(task);
                    downloadManager.pauseTask(task);
                }
            }
        }
        Logger.info("VideoView_Movie,onResume,offtime-type:" + offTime + "-" + playMode);
        playState2 = preferences.getInt("playstyles", 0);
        mSensorManager.registerListener(brightnessController, mSensor, SensorManager.SENSOR_DELAY_UI);
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        isSeekable = true;
        // A negative loginState makes the actor text unclickable. Any other value, including 0,
        // makes it clickable.
        if (AppConfig.loginState < 0) {
            actorText.setClickable(false);
        }else actorText.setClickable(true);
        super.onResume();
        // Reports the action only when an action parameter was set (-1 means none) and a video id
        // is present. This runs after super.onResume().
        if (actionParam != -1 && !TextUtils.isEmpty(videoId)) {
            postUserAction(1, "" + actionParam, 0);
        }
    }

    VideoSurface videoSurface;
    VideoSurface adVideoSurface;
    VideoControllerView controller;
    SharedPreferences preferences;
    LoadingDialog blockAdapter;
    AdListResp adList;
    View placeholderView;
    TextView adVoiceView;
    List<SeriesInfoListObject.SeriesInfoListItem> seriesItems; // 电视剧信息
    VideoDownloadManager downloadManager;
    List<DownloadTask> adItems;
    List<DownloadTask> afterAds;
    long startTime;
    AdTimer adTimer;
    String videoName;
    SeriesInfoListObject seriesInfo;
    TextView actorText;
    TextView nameText;
    TextView scoreText;
    TextView typeText;
    TextView directorText;
    TextView descText;

    @Override
    protected void onResumeFragments() {
        Logger.debug(TAG, "onResumeFragments");
        super.onResumeFragments();

        // The next playback step is chosen here rather than in onResume, so fragments have already
        // been resumed when it runs.
        playNextStep();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // isPraised is set both here and in onStop to mark the page as paused, because
        // onSaveInstanceState can come before or after onStop.
        isPraised = true; // 页面暂停
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        isPraised = true; // 页面暂停
        super.onStop();
    }

    private float touchStartX;
    private float touchStartY;
    private int touchSlop;
    // 手势类型: 0 未定, 1 进度, 2 左半屏纵向, 3 右半屏纵向
    private int gestureMode = 0;
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // 当播放的是广告的时候触摸屏幕无效
        if (controlsView.getVisibility() != View.VISIBLE && videoSurface != null && playState == STATE.movie) {
            int screenWidth = AppConfig.pendingCountA;
            int screenHeight = AppConfig.pendingCountB;
            // pendingCountA and pendingCountB are swapped when fullScreenState is not 1, so width
            // and height follow the current orientation.
            if (fullScreenState != 1) {
                screenWidth = AppConfig.pendingCountB;
                screenHeight = AppConfig.pendingCountA;
            }

            final float deltaX, deltaY;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    gestureMode = 0;
                    touchStartX = e.getX();
                    touchStartY = e.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    deltaX = e.getX() - touchStartX;
                    deltaY = e.getY() - touchStartY;

                    if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                        // The first movement past touchSlop fixes the gesture type until ACTION_UP
                        // or the next ACTION_DOWN. A mostly horizontal move seeks. A vertical move
                        // on the left half sets brightness, and on the right half sets volume.
                        if (gestureMode == 0) {
                            if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                                gestureMode = 1;
                            } else {
                                if (touchStartX < screenWidth / 2) {
                                    gestureMode = 2;
                                } else {
                                    gestureMode = 3;
                                }
                            }
                            controller.showKeyHint(gestureMode);
                        } else if (gestureMode == 1) {
                            // deltaX is measured from the touch start, not from the previous move,
                            // so each step passes the total distance. Example: a 200 px drag gives
                            // 20.
                            controller.seekByPercent(deltaX / 10f);
                        } else if (gestureMode == 2) {
                            // The signs are negated so that dragging upward raises the value.
                            // Example: on a 1000 px screen height, moving up 100 px gives +0.1
                            // brightness and +0.15 volume, because volume is scaled by 1.5.
                            controller.adjustBrightness(-deltaY / screenHeight);
                        } else {
                            controller.adjustVolume((float) (deltaY * -1.5 / screenHeight));
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (gestureMode != 0) {
                        controller.endGesture(gestureMode);
                    }
                    gestureMode = 0;
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    private OrientationListener brightnessController;
    private SensorManager mSensorManager;
    private Sensor mSensor;

    private View controlsView;

    public interface IndexListener {
        void onIndexSelected(int index);
    }

    /**
     * The adapter uses the support library's short RecyclerView member names. a(ViewGroup) creates
     * a holder, a(t, int) binds it, and a() returns the item count.
     */
    final class SeriesAdapter extends RecyclerView.a implements View.OnClickListener {
        IndexListener listener;

        private SeriesAdapter() {}

        @Override
        public RecyclerView.t a(ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(VideoView_Movie.this);

            return new TvHolder(inflater.inflate(R.layout.list_item_muvic_tv, viewGroup, false));
        }

        @Override
        public void a(RecyclerView.t vh, int i) {
            final TvHolder holder = (TvHolder) vh;

            final SeriesInfoListObject.SeriesInfoListItem item = seriesItems.get(i);
            if (item.getVideo_poster_list() != null) {
                String poster = item.getVideo_poster_list().getFitPostUrl("246x138");
                Glide.with(holder.poster.getContext()).load(poster).into(holder.poster);
            }
            // The entry that is currently playing shows the cover and play-count layout. Every
            // other entry hides them until its own info request succeeds.
            if (item.getVideo_id().equals(videoId)) {
                holder.cover.setVisibility(View.VISIBLE);
                holder.broadcastLayout.setVisibility(View.VISIBLE);
            } else  {
                holder.cover.setVisibility(View.GONE);
                holder.broadcastLayout.setVisibility(View.GONE);
            }

            holder.itemView.setTag(i);
            holder.itemView.setOnClickListener(this);

            // A request goes out on every bind, and the answer writes into whatever holder the
            // view is using when it returns. If the view has been recycled by then, it can show
            // another entry's count.
            ApiManager.getInstance().getVideoInfo(item.getVideo_id(), new BlockObserver<VideoInfoObject>() {
                @Override
                public void onSuccess(VideoInfoObject body) {
                    if (body != null) {
                        holder.broadcastLayout.setVisibility(View.VISIBLE);// 设置广播量的父layout为可见
                        TextView countBroadcast = (TextView) holder.broadcastLayout.findViewById(R.id.count_broadcast);

                        countBroadcast.setText(AppUtils.formatCount(body.getTimes()));
                    }
                }
            });
        }

        @Override
        public int a() {
            return seriesItems.size();
        }

        @Override
        public void onClick(View v) {
            if (v != null && v.getTag() != null) {
                Integer index= (Integer) v.getTag();
                // Choosing the episode that is already playing is ignored. The listener must be
                // set before any click, or it is dereferenced as null.
                if (!seriesItems.get(index).getVideo_id().equals(videoId)) {
                    listener.onIndexSelected(index);
                }
            }
        }

        public final class TvHolder extends RecyclerView.t {
            public ImageView poster;
            public View broadcastLayout;
            public View cover;
            public View itemView;

            public TvHolder(View itemView) {
                super(itemView);

                poster = (ImageView) itemView.findViewById(R.id.img);
                broadcastLayout = itemView.findViewById(R.id.layout_broadcast);
                cover = itemView.findViewById(R.id.cover);
                TextView broadcastIcon = (TextView) broadcastLayout.findViewById(R.id.icon_broadcast);

                IconFont.applyToView(broadcastIcon);
                this.itemView = itemView;
            }
        }
    }

    final class EpisodeAdapter extends RecyclerView.a implements View.OnClickListener {
        IndexListener listener;

        @Override
        public RecyclerView.t a(ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

            return new VarietyHolder(inflater.inflate(R.layout.list_item_variety, viewGroup, false));
        }

        @Override
        public void a(RecyclerView.t vh, int i) {
            final VarietyHolder holder = (VarietyHolder) vh;

            final SeriesInfoListObject.SeriesInfoListItem item = seriesItems.get(i);
            // The show index is prefixed to the name only when it has at least 8 characters.
            // Shorter indexes leave whatever text the view already had.
            if (item.getShowEvent_idx().length() >= 8) {
                holder.itemName.setText(item.getShowEvent_idx() + item.getVideo_name());
            }
            // 如果集数是当前播放的id集数，集数名称和icon和表示广播量的数字的颜色 应显示  title_color
            if (item.getVideo_id().equals(videoId)) {
                holder.itemName.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                holder.broadcastIcon.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                holder.countBroadcast.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                holder.itemView.findViewById(R.id.item_layout).setBackgroundColor(Color.parseColor("#F8F8F8"));
            } else {
                holder.itemName.setTextColor(getResources().getColor(R.color.black_textcolor));
                holder.broadcastIcon.setTextColor(getResources().getColor(R.color.bg_search));
                holder.countBroadcast.setTextColor(getResources().getColor(R.color.bg_search));
                holder.itemView.findViewById(R.id.item_layout).setBackgroundColor(0xFFFFFFFF);
            }

            IconFont.applyToView(holder.broadcastIcon);
            // seriesInfo is dereferenced here with no null check, even though the branch below
            // does check it.
            holder.countBroadcast.setText(AppUtils.formatCount(seriesInfo.getTimes()));

            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.width = (int) AppConfig.dpToPx(150);
            lp.height = (int) AppConfig.dpToPx(75);
            holder.itemView.setLayoutParams(lp);

            holder.itemView.setTag(i);
            holder.itemView.setOnClickListener(this);

            // In play mode 3 every episode shows the series-wide count. Other modes fetch a
            // per-episode count, and that callback dereferences body without a check.
            if (playMode == 3) {
                if (seriesInfo != null) {
                    holder.countBroadcast.setText(AppUtils.formatCount(seriesInfo.getTimes()));
                }
            } else {
                ApiManager.getInstance().getVideoInfo(item.getVideo_id(), new BlockObserver<VideoInfoObject>() {
                    @Override
                    public void onSuccess(VideoInfoObject body) {
                        holder.countBroadcast.setText(AppUtils.formatCount(body.getTimes()));
                    }
                });
            }
        }

        @Override
        public int a() {
            return seriesItems.size();
        }

        @Override
        public void onClick(View v) {
            // Unlike SeriesAdapter, this does not check the view or its tag for null.
            Integer index= (Integer) v.getTag();
            if (!seriesItems.get(index).getVideo_id().equals(videoId)) {
                listener.onIndexSelected(index);
            }
        }

        public final class VarietyHolder extends RecyclerView.t {

            TextView itemName;
            TextView broadcastIcon;
            TextView countBroadcast;
            View itemView;

            public VarietyHolder(View view) {
                super(view);

                itemName = (TextView) view.findViewById(R.id.item_name);
                broadcastIcon = (TextView) view.findViewById(R.id.icon_broadcast);
                countBroadcast = (TextView) view.findViewById(R.id.count_broadcast);

                itemView = view;
            }
        }
    }

    final class SeriesPagerAdapter extends PagerAdapter implements PageTitleProvider {
        List<SeriesInfoListObject.SeriesInfoListItem> items;
        int total;
        public SeriesPagerAdapter(List<SeriesInfoListObject.SeriesInfoListItem> items, int total) {
            super();
            this.items = items;
            this.total = total;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Items are paged 15 at a time, rounding up. Example: a total of 31 gives 3 pages, and
            // a total of 0 gives 0.
            if (total % 15 == 0) {
                return total / 15 ;
            } else {
                return (total / 15 ) + 1;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles always span a full block of 15. The last page of 31 items is titled "31-45"
            // even though only one item falls in it.
            String a = ""+(position*15+1);
            String b = ""+((position+1)*15);
            return a+"-"+b;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            ListView listView = (ListView) inflater.inflate(R.layout.homed_listview, container, false);
            listView.setDividerHeight(0);

            List<SeriesInfoListObject.SeriesInfoListItem> series = new ArrayList<>();
            int start = position*15+1;
            int end = (position+1)*15;

            for (SeriesInfoListObject.SeriesInfoListItem item : items) {
                // A page takes the items whose series_idx lies in the inclusive range
                // [position*15+1, (position+1)*15]. Example: page 1 covers 16 to 30. Each
                // series_idx must parse as an int.
                if ((Integer.parseInt(item.getSeries_idx()) >= start) && (Integer.parseInt(item.getSeries_idx())) <= end) {
                    series.add(item);
                }
            }

            final SeriesListAdapter adapter = new SeriesListAdapter(VideoView_Movie.this, series);
            listView.setAdapter(adapter);
            container.addView(listView);

            return listView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

package com.melsadex.join.homed.mobile.yixing;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.widget.BaseGridAdapter;
import cn.melsadex.android.widget.BaseListAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.LabelListItem;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;
import com.melsadex.join.homed.mobile.yixing.widget.VideoControllerView;
import com.melsadex.join.mediaplayer.VideoSurface;
import java.util.ArrayList;
import java.util.List;

/**
 * Annotated for API 16. Hosts video playback with pre-, mid- and post-roll ad states, and switches
 * between series (playMode 3) and single films (playMode 98) from the lists below.
 */
@TargetApi(16)
public class VideoView_Movie extends BasePageIndicatorActivity {
    public static String TAG = VideoView_Movie.class.getSimpleName();
    enum STATE {
        movie,
        ad_before,
        ad_middle,
        ad_after
    }

    int playMode = 2; // 播放模式
    public String videoId = null;
    int currentPage;

    TextView titleView;

    VideoSurface videoSurface;
    VideoControllerView controller;

    ViewPager contentPager;
    PageStateLayout pageStateLayout;

    View rootView;

    long actionParam = -1L;
    SeriesInfoListObject seriesInfo;
    SeriesPagerAdapter pagerAdapter;
    List<SeriesInfoListObject.SeriesInfoListItem> seriesItems;
    String seriesId;
    boolean adEnabled = true;
    String contentType = "";
    TextView areaText;
    boolean adBeforeDone = false;

    /**
     * Horizontal strip of poster images, one page per url. The url list is used as given and must
     * be non-null for getCount.
     */
    final class DescPagerAdapter extends PagerAdapter {

        List<String> urls;

        public DescPagerAdapter(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            View root = LayoutInflater.from(context).inflate(R.layout.grid_item_poster, container, false);
            RatioImageView imageView = (RatioImageView) root.findViewById(R.id.img);
            // An empty url skips the Glide load, so the item keeps the layout's default image.
            if(!TextUtils.isEmpty(urls.get(position))){
                Glide.with(imageView.getContext()).load(urls.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
            }
            // The first poster's padding is reset to zero on all sides, so it lines up with the
            // pager's left edge.
            if (position == 0) {
                root.setPadding((int) AppConfig.dpToPx(0.0F), (int) AppConfig.dpToPx(0.0F), (int) AppConfig.dpToPx(0.0F),
                        (int) AppConfig.dpToPx(0.0F));
            }
            // Tapping any poster opens MyHomeActivity with type 107. The list sent is
            // getNames(60), not this adapter's urls, and it is cast to ArrayList because Bundle
            // only accepts that type.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VideoView_Movie.this, MyHomeActivity.class);
                    intent.putExtra("type", 107);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("urls", (ArrayList<String>) getNames(60));
                    intent.putExtra("datas", bundle);
                    startActivity(intent);
                }
            });
            container.addView(root);
            return root;
        }

        /**
         * Each page takes 40% of the pager width, so about two and a half posters are visible at
         * once.
         */
        @Override
        public float getPageWidth(int position) {
            return 0.4f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

    }


    /**
     * Grid of episode numbers, five per row. Each cell's TextView carries its SeriesInfoListItem
     * as a tag, and that tag is read back in onClick.
     */
    final class SeriesNumberAdapter extends BaseGridAdapter implements View.OnClickListener {

        public SeriesNumberAdapter(Activity context, List<SeriesInfoListObject.SeriesInfoListItem> list) {
            super(context, 5);
            setData(list);
        }

        @Override
        protected View getItemView(View convertView, int position, Object item, ViewGroup parent) {
            SeriesInfoListObject.SeriesInfoListItem info = (SeriesInfoListObject.SeriesInfoListItem) item;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_number, parent,
                        false);
            }

            // Each index cell takes one fifth of the display width, which matches the 5 columns
            // passed to BaseGridAdapter. For example, a 1080 px wide screen gives 216 px per cell.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            TextView indexView = (TextView) convertView.findViewById(R.id.series_idx);
            indexView.setWidth(width / 5);
            FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.layout);
            TextView newIcon = (TextView) convertView.findViewById(R.id.new_icon);
            IconFont.applyToView(newIcon);
            convertView.findViewById(R.id.newview);
            indexView.setText(info.getPlayShowEvent_idx());
            indexView.setTag(info);
            indexView.setOnClickListener(this);
            // The comparison calls equals on the item's video id, so an item with a null video id
            // would throw here. A null videoId only leaves every item unselected.
            indexView.setSelected(info.getVideo_id().equals(videoId));
            long playostion = info.getLast_viewed_time();
            Logger.log("lastlast: " + playostion);
            if (null != info.getVideo_poster_list() && !TextUtils.isEmpty(info.getVideo_poster_list().getPostUrl())) {
                Logger.log(TAG,"post 35" + info.getVideo_poster_list().getPostUrl());

            } else if (!TextUtils.isEmpty(seriesInfo.getPostUrl(info.getVideo_id()))) {
                Logger.log(TAG,"post 36" + seriesInfo.getPostUrl(info.getVideo_id()));
            }
            // The playing episode gets a last-viewed time of 1 and the theme color. A nonzero time
            // marks it as watched (color_9) once another episode is selected, while episodes with
            // a time of 0 keep color_3.
            if (info.getVideo_id().equals(videoId)) {
                info.setLast_viewed_time(1L);
                indexView.setTextColor(getResources().getColor(AppConfig.themeColor));
                layout.setSelected(true);
            } else {
                layout.setSelected(false);
                if (playostion == 0) {
                    indexView.setTextColor(getResources().getColor(R.color.color_3));
                } else {
                    indexView.setTextColor(getResources().getColor(R.color.color_9));
                }
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            final SeriesInfoListObject.SeriesInfoListItem info = (SeriesInfoListObject.SeriesInfoListItem) v.getTag();
            // Re-tapping the episode that is already playing is ignored. Otherwise the current
            // stream would be stopped and reloaded.
            if (!info.getVideo_id().equals(videoId)) {
                titleView.setText(info.getVideo_name());
                stopPlayback();
                postUserAction(VideoView_Movie.this, 19, null, 7);
                // videoId must change before resolvePlayUrl and before the pager is rebuilt,
                // because the new adapter and the grid highlight read it.
                videoId = info.getVideo_id();
                resolvePlayUrl(VideoView_Movie.this);
                // The pager adapter is recreated so the episode grids redraw their selection. The
                // previous page index is restored because setAdapter would otherwise jump back to
                // page 0.
                if (contentPager != null) {
                    int pos = contentPager.getCurrentItem();
                    pagerAdapter = new SeriesPagerAdapter(seriesItems, currentPage);
                    contentPager.setAdapter(pagerAdapter);
                    contentPager.setCurrentItem(pos);
                }
                findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
                pageStateLayout.showLoading();
                // playMode 3 is series playback. Every other mode, including 98 for single films,
                // goes through startOtherPlayback.
                if (playMode == 3) {
                    startSeriesPlayback(VideoView_Movie.this);
                } else {
                    startOtherPlayback(VideoView_Movie.this);
                }

                controller.pauseForAd(true);
                postUserAction(VideoView_Movie.this, 1, "19", 0);
            }
        }

    }


    public interface IndexListener {

        void onIndexSelected(int index);
    }

    final class ProgramAdapter extends BaseListAdapter<RecommendData.RecommendInfo> {

        public ProgramAdapter(Context context, List<RecommendData.RecommendInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProgramHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program, parent,
                        false);
                holder = new ProgramHolder();
                holder.poster = (ImageView) convertView.findViewById(R.id.poster);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.score = (TextView) convertView.findViewById(R.id.score);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                holder.programSource = (TextView) convertView.findViewById(R.id.program_source);
                holder.playTimes = (TextView) convertView.findViewById(R.id.play_times);
                holder.playIcon = (TextView) convertView.findViewById(R.id.play_icon);
                holder.subjectFlag =(ImageView) convertView.findViewById(R.id.subject_flag);
                holder.playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);
                holder.vipText = convertView.findViewById(R.id.vip_text);
                IconFont.applyToView(holder.playIcon);
                convertView.setTag(holder);

            } else {
                holder = (ProgramHolder) convertView.getTag();
            }
            final RecommendData.RecommendInfo info = (RecommendData.RecommendInfo) getItem(position);
            holder.name.setText(info.getName());
            holder.score.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(info.getDesc())) {
                holder.desc.setText(info.getDesc());

            } else {
                holder.desc.setText("");
            }
            // The play count is shown with a unit suffix. The score and source views are always
            // hidden in this list.
            holder.playTimes.setText(info.getShowTimes()+"次");
            if (info.getPoster_list() != null && !TextUtils.isEmpty(info.getPoster_list().getPostUrl())) {
                Glide.with(VideoView_Movie.this).load(info.getPoster_list().getPostUrl()).into(holder.poster);
            }
            if(info.getType()==21){
                holder.subjectFlag.setVisibility(View.VISIBLE);
            }else{
                holder.subjectFlag.setVisibility(View.GONE);
            }

            if(info.getIs_purchased() == 0 ){
                holder.vipText.setVisibility(View.VISIBLE);
                holder.playbackCorner.setVisibility(View.GONE);
            }else{
                holder.vipText.setVisibility(View.GONE);
                if(info.getType() == 4 || info.isAddLookbackCorner()){
                    holder.playbackCorner.setVisibility(View.VISIBLE);
                }else{
                    holder.playbackCorner.setVisibility(View.GONE);
                }
            }
            holder.programSource.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is stopped and the stop action (19, param 7) is posted before
                    // anything else. This happens even when the click leads to the subject page,
                    // which then finishes this activity.
                    adEnabled = true;
                    stopPlayback();
                    postUserAction(VideoView_Movie.this, 19, null, 7);
                    // Type 21 entries are subjects. They open SubjectInfoActivity with the item id
                    // and close this player instead of playing in place.
                    if(info.getType() == 21){
                        Intent intent = new Intent(VideoView_Movie.this, SubjectInfoActivity.class);
                        intent.putExtra("id",info.getId());
                        startActivity(intent);
                        finish();
                    }else {
                        // Resetting adBeforeDone together with adEnabled = true lets the pre-roll
                        // ad run again for the newly chosen program.
                        adBeforeDone = false;
                        // contentType comes from the top label of the first label entry. If the
                        // list is null, empty, or has no top label, contentType falls back to an
                        // empty string instead of keeping the previous program's value.
                        if(info.getLabel_list() != null && info.getLabel_list().size() > 0 && ((LabelListItem) info.getLabel_list().get(0)).getToplabel() != null){
                            contentType = ((LabelListItem) info.getLabel_list().get(0)).getToplabel().getId() + "";

                        }else {
                            contentType = "";
                        }

                        // Types 4 and 99 switch to playMode 3 and clear videoId, so the episode is
                        // chosen after the series is resolved. These two blocks are not exclusive
                        // with else. A type matching neither block keeps the previous playMode and
                        // videoId.
                        if(info.getType() == 4 || info.getType() == 99){//剧集
                            playMode = 3;

                            seriesId = info.getSeries_id();
                            videoId = null;
                        }

                        if(info.getType() == 2 || info.getType() == 98){//单片
                            playMode = 98;

                            seriesId = info.getSeries_id();
                            // For a single film whose id equals its series id, videoId is cleared
                            // so that resolvePlayUrl works from seriesId alone. A distinct id is
                            // kept as the video to play.
                            if(!info.getId().equals(info.getSeries_id())) {
                                videoId = info.getId();
                            }else{
                                videoId = null;
                            }
                        }
                        // Order matters here. actionParam, playMode, seriesId and videoId must be
                        // set before resolvePlayUrl and playNextStep read them. The surface stays
                        // hidden and the controller stays paused for ads until playback resumes.
                        actionParam = 9L;
                        resolvePlayUrl(VideoView_Movie.this);
                        findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
                        pageStateLayout.showLoading();
                        controller.pauseForAd(true);
                        videoSurface.setVisibility(View.GONE);
                        // videoId is empty for series entries and for single films whose id equals
                        // the series id, so the play-start action is only posted when a concrete
                        // video id was picked.
                        if(!TextUtils.isEmpty(videoId)){
                            postUserAction(VideoView_Movie.this, 1, "9", 0);
                        }
                        playNextStep();

                    }

                }
            });
            return convertView;
        }

        final class ProgramHolder {
            ImageView poster;
            TextView name;
            TextView score;
            TextView desc;
            TextView programSource;
            TextView playIcon;
            TextView playTimes;
            ImageView subjectFlag; // 专题
            ImageView playbackCorner; //回看角标
            View vipText; //VIP抹角
        }
    }

    private final class HotAdapter extends BaseListAdapter<RecommendData.RecommendInfo> {

        public HotAdapter(Context context, int count) {
            super(context, count);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MusicProgramHolder holder = null;
            if (convertView == null) {
                holder = new MusicProgramHolder();
                convertView = LayoutInflater.from(VideoView_Movie.this)
                        .inflate(R.layout.list_item_music_program, parent, false);
                holder.poster = (RatioImageView) convertView.findViewById(R.id.poster);
                holder.vipText = convertView.findViewById(R.id.vip_text);
                holder.subjectFlag = (ImageView) convertView.findViewById(R.id.subject_flag);
                holder.playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);
                holder.musicIcon = (TextView) convertView.findViewById(R.id.icon_music);
                holder.playTimes = (TextView) convertView.findViewById(R.id.play_times);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.player = (TextView) convertView.findViewById(R.id.player);
                IconFont.applyToView(holder.musicIcon);
                convertView.setTag(holder);
            }
            // The holder is always read from the tag, including right after inflation, so a
            // freshly created holder must already be stored with setTag above.
            holder = (MusicProgramHolder) convertView.getTag();
            Logger.log("-------call line 5230");
            final RecommendData.RecommendInfo info = (RecommendData.RecommendInfo) getItem(position);
            // The current item is stored on the holder, so the shared click listener acts on the
            // row's present data after the view is reused.
            holder.info = info;

            holder.name.setText(info.getName());

            holder.playTimes.setText(info.getShowTimes()+"");
            // When the singer name is empty, the row shows a placeholder label instead of an empty
            // field.
            if(TextUtils.isEmpty(info.singer_name)) {
                holder.player.setText("歌手:"+"无");
            }else {
                holder.player.setText(info.singer_name);
            }
            if (info.getPoster_list() != null && !TextUtils.isEmpty(info.getPoster_list().getPostUrl())) {
                Glide.with(VideoView_Movie.this).load(info.getPoster_list().getPostUrl()).into(holder.poster);
            }
            if(info.getType() == 21){
                holder.subjectFlag.setVisibility(View.VISIBLE);
            }else{
                holder.subjectFlag.setVisibility(View.GONE);
            }

            // An unpurchased item shows the VIP mark and never the lookback corner. A purchased
            // item shows the corner only for type 4 or when isAddLookbackCorner is set.
            if(info.getIs_purchased() == 0 ){
                holder.vipText.setVisibility(View.VISIBLE);
                holder.playbackCorner.setVisibility(View.GONE);
            }else{
                holder.vipText.setVisibility(View.GONE);
                if(info.getType() == 4  || info.isAddLookbackCorner()){
                    holder.playbackCorner.setVisibility(View.VISIBLE);
                }else{
                    holder.playbackCorner.setVisibility(View.GONE);
                }
            }
            holder.poster.setOnClickListener(holder);
            holder.name.setOnClickListener(holder);
            holder.player.setOnClickListener(holder);
            return convertView;
        }

        private final class MusicProgramHolder implements View.OnClickListener {

            RatioImageView poster;
            View vipText;
            ImageView subjectFlag;
            ImageView playbackCorner;
            TextView musicIcon;
            TextView playTimes;
            TextView name;
            TextView player;
            RecommendData.RecommendInfo info;

            @Override
            public void onClick(View v) {
                // Clicking the item that is already playing does nothing. The check compares the
                // recommendation id with videoId, so a series entry whose id differs from the
                // current episode id still restarts playback.
                if (!info.getId().equals(videoId)) {
                    adEnabled = true;
                    stopPlayback();
                    postUserAction(VideoView_Movie.this, 19, null, 7);
                    if(info.getType() == 21){
                        Intent intent = new Intent(VideoView_Movie.this, SubjectInfoActivity.class);
                        intent.putExtra("id",info.getId());
                        startActivity(intent);
                        finish();
                    }else {
                        adBeforeDone = false;
                        if(info.getLabel_list() != null && info.getLabel_list().size() > 0 && ((LabelListItem) info.getLabel_list().get(0)).getToplabel() != null){
                            contentType = ((LabelListItem) info.getLabel_list().get(0)).getToplabel().getId() + "";
                        }else {
                            contentType = "";
                        }
                        if(info.getType() == 4 || info.getType() == 99){//剧集
                            playMode = 3;
                            seriesId = info.getSeries_id();
                            videoId = null;
                        }
                        if(info.getType() == 2 || info.getType() == 98){//单片
                            playMode = 98;
                            seriesId = info.getSeries_id();
                            if(!info.getId().equals(info.getSeries_id())) {
                                videoId = info.getId();
                            }else{
                                videoId = null;
                            }
                        }
                        actionParam = 9L;
                        resolvePlayUrl(VideoView_Movie.this);
                        findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
                        pageStateLayout.showLoading();
                        controller.pauseForAd(true);
                        videoSurface.setVisibility(View.GONE);
                        if(!TextUtils.isEmpty(videoId)){
                            postUserAction(VideoView_Movie.this, 1, "9", 0);
                        }
                        playNextStep();

                    }
                }
            }

        }

    }

}

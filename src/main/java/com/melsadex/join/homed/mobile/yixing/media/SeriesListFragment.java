/*
 * Shows the episodes of one series as a scrollable list and lets the user open a different episode
 * in the video player. onCreateView reads the type, current video id and serialized series object
 * from the fragment arguments, then hands the series' video list to an inner adapter. The adapter
 * reads the fragment's videoId, type and seriesInfo fields, so they must be set in onCreateView
 * before any row is drawn. The row whose id matches videoId is drawn in the theme color and
 * ignores taps.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.ImageLoader2;
import cn.melsadex.android.widget.SimpleListAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;

import java.util.List;

public class SeriesListFragment extends BaseFragment {
    public static String TAG = SeriesListFragment.class.getSimpleName();
    ListView listView;
    SeriesInfoListObject seriesInfo;
    List<SeriesInfoListObject.SeriesInfoListItem> videoList;
    String videoId;
    int type;

    /**
     * Callers should supply the keys read later: "type", "video_id", "seriesData" and "series_id";
     * a missing "seriesData" leaves seriesInfo null and onCreateView then throws.
     */
    public static SeriesListFragment newInstance(Bundle args) {
        SeriesListFragment frag = new SeriesListFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() returns null when no bundle was set, so the fragment has to be created
        // through newInstance or given arguments some other way.
        this.type = getArguments().getInt("type");
        this.videoId = getArguments().getString("video_id");
        this.seriesInfo = (SeriesInfoListObject) getArguments().getSerializable("seriesData");
        View v = inflater.inflate(R.layout.frag_series_list, container, false);
        this.listView = (ListView) v.findViewById(R.id.listview);
        this.videoList = this.seriesInfo.getVideo_list();
        this.listView.setAdapter(new SeriesListAdapter(getActivity(), this.videoList));
        TextView title_text = (TextView) v.findViewById(R.id.title_text);
        title_text.setText("往期节目");
        v.findViewById(R.id.title_right).setVisibility(View.GONE);
        TextView btn_back = (TextView) v.findViewById(R.id.title_back);
        IconFont.applyToView(btn_back);
        // Back is delegated to the hosting activity's back handling rather than closing the
        // fragment directly.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SeriesListFragment.this.getActivity().onBackPressed();
            }
        });
        return v;
    }

    final class SeriesListAdapter extends SimpleListAdapter<SeriesInfoListObject.SeriesInfoListItem> {
        public SeriesListAdapter(Context context, List<SeriesInfoListObject.SeriesInfoListItem> list) {
            super(context, list);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            String url;
            // A recycled row view is reused as is, so every per-row property below is set on each
            // call, not only on first inflation.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_serieslist, parent, false);
            } else {
                view = convertView;
            }
            final SeriesInfoListObject.SeriesInfoListItem item = (SeriesInfoListObject.SeriesInfoListItem) getItem(position);
            ImageView poster = (ImageView) view.findViewById(R.id.poster);
            TextView epizode = (TextView) view.findViewById(R.id.epizode);
            view.findViewById(R.id.score);
            TextView des = (TextView) view.findViewById(R.id.des);
            TextView playIcon = (TextView) view.findViewById(R.id.play_icon);
            IconFont.applyToView(playIcon);
            view.findViewById(R.id.play_times);
            // TextUtils.isEmpty treats null and "" alike, so the name is shown whenever the
            // description is missing or blank.
            if (!TextUtils.isEmpty(item.getVideo_desc())) {
                des.setText(item.getVideo_desc());
            } else {
                des.setText(item.getVideo_name());
            }
            // For example, a ShowEvent_idx of 12 gives the label "第12期".
            epizode.setText("第" + item.getShowEvent_idx() + "期");
            // equals is called on the item's id, so each item needs a non-null video id; a null
            // videoId field simply matches no row.
            des.setSelected(item.getVideo_id().equals(SeriesListFragment.this.videoId));
            epizode.setSelected(item.getVideo_id().equals(SeriesListFragment.this.videoId));
            // Both colors are set in every branch because a recycled view could still carry the
            // highlight color from another position.
            if (item.getVideo_id().equals(SeriesListFragment.this.videoId)) {
                des.setTextColor(SeriesListFragment.this.getResources().getColor(AppConfig.themeColorRes));
                epizode.setTextColor(SeriesListFragment.this.getResources().getColor(AppConfig.themeColorRes));
            } else {
                des.setTextColor(SeriesListFragment.this.getResources().getColor(R.color.white));
                epizode.setTextColor(SeriesListFragment.this.getResources().getColor(R.color.white));
            }
            // Poster lookup order: the item's own poster URL, then the series' URL for this video
            // id; when both are empty no image load is started.
            if (item.getVideo_poster_list() == null || TextUtils.isEmpty(item.getVideo_poster_list().getPostUrl())) {
                // fall back to the series' poster for this video
                if (!TextUtils.isEmpty(SeriesListFragment.this.seriesInfo.getPostUrl(item.getVideo_id()))) {
                    String url2 = SeriesListFragment.this.seriesInfo.getPostUrl(item.getVideo_id());
                    ImageLoader2.getInstance(poster.getContext()).displayImage(url2, poster);
                }
            } else {
                url = item.getVideo_poster_list().getPostUrl();
                ImageLoader2.getInstance(poster.getContext()).displayImage(url, poster);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Only a different episode launches the player, passing the fragment's type,
                    // the "series_id" argument, the tapped id as "vodid" and an action_param of
                    // 19.
                    if (!item.getVideo_id().equals(SeriesListFragment.this.videoId)) {
                        Intent intent = new Intent(SeriesListFragment.this.getActivity(), VideoView_Movie.class);
                        intent.putExtra("type", SeriesListFragment.this.type);
                        intent.putExtra("series_id", SeriesListFragment.this.getArguments().getString("series_id"));
                        intent.putExtra("vodid", item.getVideo_id());
                        intent.putExtra("action_param", 19);
                        SeriesListFragment.this.startActivity(intent);
                    }
                }
            });
            return view;
        }
    }
}

/*
 * Holds the program list section and its adapter, built on GridListAdapter, which binds items to
 * grid_item_recommend cells. The owner creates the HorizontalAdapter and assigns it to adapter;
 * setItems then passes new data to it and redraws, and it does nothing before that. The adapter is
 * an inner class, so clicks use the section's current listener and typeChildren. Each cell shows
 * the VIP label or playback corner, a poster, name, show count and caption, and its padding
 * alternates with the parity of its position.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;

import cn.melsadex.android.widget.GridListAdapter;

import java.util.List;

public class HorizontalSection {
    private static String TAG = HorizontalSection.class.getSimpleName();
    Context context;
    SectionClickListener listener;
    TypeListObject.TypeChildren typeChildren;
    List<ProgramListObject.ProgramListItem> items;
    HorizontalAdapter adapter;

    public HorizontalSection(Context context, TypeListObject.TypeChildren typeChildren) {
        this.context = context;
        this.items = null;
        this.typeChildren = typeChildren;
    }

    /**
     * The items field is updated only together with the adapter, so the call is lost if it comes
     * before the adapter exists.
     */
    public final void setItems(List<ProgramListObject.ProgramListItem> items) {
        if (this.adapter != null) {
            this.items = items;
            adapter.setData(items);
            adapter.notifyDataSetChanged();
        }
    }

    final class HorizontalAdapter extends GridListAdapter implements View.OnClickListener {
        int position = 0;

        public HorizontalAdapter(Activity context, List<ProgramListObject.ProgramListItem> items) {
            // The value 2 is passed to GridListAdapter, and the initial list goes in through
            // setData.
            super(context, 2);
            setData(items);
        }

        @Override
        protected final View getItemView(View view, int position, Object item, ViewGroup parent) {
            ProgramListObject.ProgramListItem programListItem = (ProgramListObject.ProgramListItem) item;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
            }
            final RatioImageView poster = (RatioImageView) view.findViewById(R.id.img);
            TextView sourceText = (TextView) view.findViewById(R.id.program_source);
            TextView vipText = (TextView) view.findViewById(R.id.vip_text);
            ImageView subjectFlag = (ImageView) view.findViewById(R.id.subject_flag);
            ImageView playbackCorner = (ImageView) view.findViewById(R.id.playback_corner);
            // Same badge rule as the other sections: unpurchased items show the VIP label, while
            // others show the playback corner only for lookback items or type 4.
            if (programListItem.getIs_purchased() == 0) {
                vipText.setVisibility(View.VISIBLE);
                playbackCorner.setVisibility(View.GONE);
            } else {
                vipText.setVisibility(View.GONE);
                if (programListItem.isAddLookbackCorner() || programListItem.getType() == 4) {
                    playbackCorner.setVisibility(View.VISIBLE);
                } else {
                    playbackCorner.setVisibility(View.GONE);
                }
            }
            // Type 1 loads the realtime URL without a disk cache, and only when it is non-empty;
            // other types load the plain poster URL with SOURCE caching whenever it is non-null.
            if (programListItem.getType() == 1) {
                if (programListItem.getPoster_list() != null && !TextUtils.isEmpty(programListItem.getPoster_list().getRealtimePostUrl())) {
                    Glide.with(context).load(programListItem.getPoster_list().getRealtimePostUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(poster);
                }
            } else {
                if (programListItem.getPoster_list().getPostUrl() != null) {
                    Glide.with(context).load(programListItem.getPoster_list().getPostUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(poster);
                }
            }

            TextView posterText = (TextView) view.findViewById(R.id.textview_poster);
            TextView nameText = (TextView) view.findViewById(R.id.name);
            TextView titleText = (TextView) view.findViewById(R.id.title);
            TextView iconText = (TextView) view.findViewById(R.id.icon);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

            // Unlike the big card, the icon stays visible here; the progress bar is hidden first
            // and shown again below only for type 1.
            iconText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            IconFont.applyToView(iconText);
            iconText.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));

            // The title is the show count followed by 次, for example 45 gives "45次".
            titleText.setText(programListItem.getShowTimes() + "次");
            titleText.setVisibility(View.VISIBLE);

            // Position parity sets the side padding: position 2 gets 10dp left and 5dp right,
            // while position 3 gets 5dp left and 10dp right, with 4dp top and bottom in both
            // cases.
            if (position % 2 == 0) {
                view.setPadding((int) AppConfig.dpToPx(10.0F), (int) AppConfig.dpToPx(4.0F), (int) AppConfig.dpToPx(5.0F), (int) AppConfig.dpToPx(4.0F));
            } else {
                view.setPadding((int) AppConfig.dpToPx(5.0F), (int) AppConfig.dpToPx(4.0F), (int) AppConfig.dpToPx(10.0F), (int) AppConfig.dpToPx(4.0F));
            }
            nameText.setText(programListItem.getName());

            posterText.setText(ProgramTextFormatter.getProgramText(programListItem));
            posterText.setVisibility(View.VISIBLE);

            // Type 1 items show the progress bar; the name is set again with the same value.
            if (programListItem.getType() == 1) {
                progressBar.setVisibility(View.VISIBLE);
                nameText.setText(programListItem.getName());
            }

            // Subject items replace the caption with the subject flag.
            if (programListItem.getType() == 21) {
                posterText.setVisibility(View.GONE);
                subjectFlag.setVisibility(View.VISIBLE);
            } else {
                subjectFlag.setVisibility(View.GONE);
            }

            sourceText.setVisibility(View.GONE);

            // An empty caption is hidden so no blank overlay remains.
            if (posterText.getVisibility() == View.VISIBLE) {
                String posterTextStr = posterText.getText().toString();
                if (TextUtils.isEmpty(posterTextStr)) {
                    posterText.setVisibility(View.GONE);
                }
            }

            view.setTag(programListItem);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public final void onClick(View view) {
            // The clicked item is read from the tag set during binding, so it matches the cell's
            // current data.
            ProgramListObject.ProgramListItem programListItem = (ProgramListObject.ProgramListItem) view.getTag();
            if (listener != null) {
                listener.onItemClick(typeChildren, programListItem);
            }
        }
    }

}

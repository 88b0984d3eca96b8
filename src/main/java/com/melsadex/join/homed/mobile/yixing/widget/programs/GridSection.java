/*
 * Keeps a grid section whose inner adapter binds program items to grid_item_recommend_vertical
 * cells. setItems hands a new list to an existing adapter and asks it to redraw; while adapter is
 * null, the call has no effect. GridAdapter is an inner class, so its click handler reads the
 * outer listener and typeChildren at the time of the click rather than copies taken when it was
 * built. Each cell shows the VIP label or playback corner, a poster at posterSize, the name, a
 * show count and formatted poster text.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class GridSection {
    private static String TAG = GridSection.class.getSimpleName();
    Context context;
    SectionClickListener listener;
    TypeListObject.TypeChildren typeChildren;
    GridView gridView;
    GridAdapter adapter;
    List<ProgramListObject.ProgramListItem> items;
    ViewGroup parent;

    public GridSection(Context context, ViewGroup parent) {
        this.context = context;
        this.items = null;
        this.parent = parent;
    }

    /**
     * The adapter keeps the list reference it is given, and the outer items field is left
     * unchanged.
     */
    public final void setItems(List<ProgramListObject.ProgramListItem> items) {
        if (this.adapter != null) {
            this.adapter.items = items;
            this.adapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }
    }


    final class GridAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * The constructor replaces this empty list with its argument; a null argument would make
         * getCount throw.
         */
        List<ProgramListObject.ProgramListItem> items = new ArrayList<>();

        public GridAdapter(List<ProgramListObject.ProgramListItem> items) {
            this.items = items;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Ids are positions, so they do not follow an item when the list changes.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ProgramListObject.ProgramListItem item = items.get(position);
            View view = convertView;
            // Cells are reused; badges, flags and texts are set again on each bind so a recycled
            // cell does not keep the previous item's state.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend_vertical, parent, false);
            }
            RatioImageView poster = (RatioImageView) view.findViewById(R.id.img);
            TextView sourceText = (TextView) view.findViewById(R.id.program_source);
            TextView vipText = (TextView) view.findViewById(R.id.vip_text);
            ImageView subjectFlag = (ImageView) view.findViewById(R.id.subject_flag);
            ImageView playbackCorner = (ImageView) view.findViewById(R.id.playback_corner);

            if (item.getIs_purchased() == 0) {
                vipText.setVisibility(View.VISIBLE);
                playbackCorner.setVisibility(View.GONE);
            } else {
                vipText.setVisibility(View.GONE);
                if (item.isAddLookbackCorner() || item.getType() == 4) {
                    playbackCorner.setVisibility(View.VISIBLE);
                } else {
                    playbackCorner.setVisibility(View.GONE);
                }
            }

            // The poster is loaded only when a posterSize URL exists; with no URL, a recycled cell
            // keeps its earlier image.
            if (item.getPoster_list().getPostUrlBySize(AppConfig.posterSize) != null) {
                Glide.with(context).load(item.getPoster_list().getPostUrlBySize(AppConfig.posterSize)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(poster);
            }

            TextView posterText = (TextView) view.findViewById(R.id.textview_poster);
            TextView nameText = (TextView) view.findViewById(R.id.name);
            TextView titleText = (TextView) view.findViewById(R.id.title);
            TextView iconText = (TextView) view.findViewById(R.id.icon);

            iconText.setVisibility(View.VISIBLE);
            IconFont.applyToView(iconText);
            iconText.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));

            nameText.setText(item.getName());
            // The title shows the show count followed by 次, for example 120 gives "120次".
            titleText.setText(item.getShowTimes() + "次");
            titleText.setVisibility(View.VISIBLE);
            posterText.setText(ProgramTextFormatter.getProgramText(item));
            posterText.setVisibility(View.VISIBLE);

            if (item.getType() == 21) {
                subjectFlag.setVisibility(View.VISIBLE);
            } else {
                subjectFlag.setVisibility(View.GONE);
            }
            sourceText.setVisibility(View.GONE);

            // Empty formatter output hides the caption rather than showing a blank strip.
            if (posterText.getVisibility() == View.VISIBLE) {
                String posterTextStr = posterText.getText().toString();
                if (TextUtils.isEmpty(posterTextStr)) {
                    posterText.setVisibility(View.GONE);
                }
            }

            view.setTag(item);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public final void onClick(View v) {
            // The item comes from the tag set in getView, so a recycled cell reports the item it
            // currently shows.
            ProgramListObject.ProgramListItem tag = (ProgramListObject.ProgramListItem) v.getTag();
            if (listener != null) {
                listener.onItemClick(typeChildren, tag);
            }
        }
    }
}

/*
 * Splits one programme list between two MultiColumnAdapters that share one card binder. The first
 * two programmes go to a one-column adapter with large cards, and the next even number of them, at
 * most four, go to a two-column adapter. Both adapters are inner classes, so a tapped card reads
 * this section's listener and typeChildren at click time. refresh does nothing until the page has
 * set both adapter fields, and setItems swaps the list and runs refresh again.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.widget.MultiColumnAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.RatioImageView;

import java.util.List;

/**
 * Body of the first section of a programme page: the first two programmes as large posters one
 * under the other (headerAdapter), then up to four more in a two-column grid (itemAdapter).
 * Both adapters are created by the page and added to its list before refresh shows anything.
 */
public final class RecommendPagerSection {
    /**
     * Together these bound the two sublists: the grid gets at most MAX_COUNT - HEADER_COUNT = 4
     * programmes.
     */
    private static final int HEADER_COUNT = 2;
    private static final int MAX_COUNT = 6;

    public Context context;
    public List<ProgramListObject.ProgramListItem> items;
    public SectionClickListener listener;
    public TypeListObject.TypeChildren typeChildren;
    public HeaderAdapter headerAdapter;
    public ItemAdapter itemAdapter;

    public RecommendPagerSection(Context context, List<ProgramListObject.ProgramListItem> items) {
        this.context = context;
        this.items = items;
    }

    public final void setItems(List<ProgramListObject.ProgramListItem> items) {
        this.items = items;
        refresh();
    }

    /**
     * Splits items between the two adapters: two for the large posters, the rest (at most four,
     * whole grid rows only) for the grid. For example five items give two posters and a grid row
     * of two.
     */
    public final void refresh() {
        // Returns quietly until the page has assigned both adapters and a list, so calling
        // setItems early only stores the list.
        if (headerAdapter == null || itemAdapter == null || items == null) return;
        int count = Math.min(items.size(), MAX_COUNT);
        // An empty list returns before any setData call, so both adapters keep the data they
        // already had.
        if (count <= 0) return;

        // subList returns a view backed by items rather than a copy, so the adapters see the same
        // list objects.
        headerAdapter.setData(items.subList(0, Math.min(count, HEADER_COUNT)));
        headerAdapter.notifyDataSetChanged();
        if (count > HEADER_COUNT) {
            // Integer division drops an odd leftover. With six items, (6 - 2) / 2 * 2 = 4 grid
            // cards; with three items, (3 - 2) / 2 * 2 = 0, so the third programme is not shown.
            int gridCount = (count - HEADER_COUNT) / 2 * 2;
            itemAdapter.setData(items.subList(HEADER_COUNT, HEADER_COUNT + gridCount));
            itemAdapter.notifyDataSetChanged();
        } else {
            // With one or two programmes, only the large cards get data, and the grid's data is
            // set to null.
            itemAdapter.setData(null);
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills one poster card (grid_item_recommend or grid_item_recommend_big) with a programme;
     * posterSize picks a poster of that size if there is one, null takes the default poster.
     */
    private void bindCard(View card, ProgramListObject.ProgramListItem program, String posterSize) {
        RatioImageView image = (RatioImageView) card.findViewById(R.id.img);
        TextView vipText = (TextView) card.findViewById(R.id.vip_text);
        TextView posterText = (TextView) card.findViewById(R.id.textview_poster);
        TextView name = (TextView) card.findViewById(R.id.name);
        TextView icon = (TextView) card.findViewById(R.id.icon);
        TextView title = (TextView) card.findViewById(R.id.title);
        ProgressBar progress = (ProgressBar) card.findViewById(R.id.progress);

        // The VIP label shows only when is_purchased is 0.
        vipText.setVisibility(program.getIs_purchased() == 0 ? View.VISIBLE : View.GONE);
        if (program.getPoster_list() != null) {
            // Asks for a poster of the requested size first and falls back to the default poster;
            // if neither exists, Glide is not called.
            String url = posterSize != null ? program.getPoster_list().getPostUrlBySize(posterSize) : null;
            if (url == null) {
                url = program.getPoster_list().getPostUrl();
            }
            if (url != null) {
                Glide.with(image.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
            }
        }
        String text = ProgramTextFormatter.getProgramText(program);
        posterText.setText(text);
        // Hidden when the formatter returns null or an empty string.
        posterText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        progress.setVisibility(View.GONE);
        name.setText(program.getName());
        icon.setVisibility(View.VISIBLE);
        IconFont.applyToView(icon);
        icon.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));
        title.setText(program.getShowTimes() + "次");
        title.setVisibility(View.VISIBLE);

        // The programme is kept in the tag so the click handler reads whichever programme the card
        // shows at tap time, even after the view is reused.
        card.setTag(program);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (listener != null) {
                    listener.onItemClick(typeChildren, (ProgramListObject.ProgramListItem) v.getTag());
                }
            }
        });
    }

    public final class HeaderAdapter extends MultiColumnAdapter {

        public HeaderAdapter(Activity activity, List<ProgramListObject.ProgramListItem> items) {
            super(activity, 1);
            // items must not be null here, since size() is called on it directly.
            setData(items.subList(0, Math.min(items.size(), HEADER_COUNT)));
        }

        @Override
        protected View getItemView(View convertView, int position, Object item, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend_big, parent, false);
            }
            // Large cards ask for a poster of the banner size.
            bindCard(view, (ProgramListObject.ProgramListItem) item, AppConfig.bannerSize);
            return view;
        }
    }

    public final class ItemAdapter extends MultiColumnAdapter {

        public ItemAdapter(Activity activity, List<ProgramListObject.ProgramListItem> items) {
            super(activity, 2);
            // Unlike refresh, this does not round down to whole rows: five items give three grid
            // cards until refresh runs.
            setData(items.size() > HEADER_COUNT
                    ? items.subList(HEADER_COUNT, Math.min(items.size(), MAX_COUNT)) : null);
        }

        @Override
        protected View getItemView(View convertView, int position, Object item, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
            }
            // A null size makes bindCard use the default poster.
            bindCard(view, (ProgramListObject.ProgramListItem) item, null);
            return view;
        }
    }
}

/*
 * Builds a three-column adapter of small programme cards and adds it to a LoadingDialog's list.
 * The grid keeps its own programme list; setItems replaces that list and, once attachTo has
 * created the adapter, pushes it to the adapter. The adapter, an inner class, is its own click
 * listener and reads the grid's listener and typeChildren when a card is tapped, so both fields
 * may be set after attachTo. These cards always use the default poster and never show poster text.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.widget.LoadingDialog;
import cn.melsadex.android.widget.MultiColumnAdapter;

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

/**
 * The row of small cards under the big card of a RecommendCard: up to three programs side by
 * side. Card clicks go to the listener with the section's typeChildren.
 */
public final class RecommendSideGrid {
    /**
     * Passed to MultiColumnAdapter, so the cards are laid out three per row.
     */
    private static final int COLUMNS = 3;

    public SectionClickListener listener;
    public TypeListObject.TypeChildren typeChildren;

    private final Context context;
    private List<ProgramListObject.ProgramListItem> items;
    private SideAdapter adapter;

    public RecommendSideGrid(Context context, List<ProgramListObject.ProgramListItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Adds the row to the list. The context must be an Activity, which the adapter needs.
     */
    public final void attachTo(LoadingDialog loadingDialog) {
        // A null list is replaced by an empty one, so the adapter always starts with a list.
        if (items == null) {
            items = new ArrayList<ProgramListObject.ProgramListItem>();
        }
        // A context that is not an Activity makes this cast throw a ClassCastException. Each call
        // builds a new adapter and passes it to addAdapter; setItems then updates only the latest
        // one.
        adapter = new SideAdapter((Activity) context, items);
        loadingDialog.addAdapter(adapter);
    }

    /**
     * Shows the given programs; before attachTo they are only kept.
     */
    public final void setItems(List<ProgramListObject.ProgramListItem> items) {
        this.items = items;
        if (adapter != null) {
            // The list is handed over as given, null included.
            adapter.setData(items);
            adapter.notifyDataSetChanged();
        }
    }

    final class SideAdapter extends MultiColumnAdapter implements View.OnClickListener {

        SideAdapter(Activity activity, List<ProgramListObject.ProgramListItem> items) {
            super(activity, COLUMNS);
            setData(items);
        }

        @Override
        protected View getItemView(View convertView, int position, Object item, ViewGroup parent) {
            ProgramListObject.ProgramListItem program = (ProgramListObject.ProgramListItem) item;
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
            }

            RatioImageView image = (RatioImageView) view.findViewById(R.id.img);
            TextView vipText = (TextView) view.findViewById(R.id.vip_text);
            TextView posterText = (TextView) view.findViewById(R.id.textview_poster);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView icon = (TextView) view.findViewById(R.id.icon);
            TextView title = (TextView) view.findViewById(R.id.title);
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);

            vipText.setVisibility(program.getIs_purchased() == 0 ? View.VISIBLE : View.GONE);
            // Only the default poster is loaded; with no poster URL, Glide is not called.
            if (program.getPoster_list() != null && program.getPoster_list().getPostUrl() != null) {
                Glide.with(image.getContext()).load(program.getPoster_list().getPostUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
            }
            // Poster text and progress are always hidden on these cards.
            posterText.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            name.setText(program.getName());
            icon.setVisibility(View.VISIBLE);
            IconFont.applyToView(icon);
            icon.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));
            title.setText(program.getShowTimes() + "次");
            title.setVisibility(View.VISIBLE);

            // onClick casts the tag back to recover the programme behind the tapped card.
            view.setTag(program);
            // All cards share this one adapter as their click listener.
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            // The listener is read at tap time; if it is null, taps do nothing.
            if (listener != null) {
                listener.onItemClick(typeChildren, (ProgramListObject.ProgramListItem) v.getTag());
            }
        }
    }
}

/*
 * Builds a recommendation block inside a LoadingDialog: a header with the category name and a
 * "more" link, an optional big card, and a HorizontalSection adapter. attachTo creates these
 * parts, and setPrograms stores the item list and spreads it across them. The first item goes to
 * the big card when hasBigItem is set, and the rest are trimmed to an even count that depends on
 * spanCount. listener, hasBigItem and spanCount are public and should be set before attachTo,
 * because listener is copied into the child sections there and hasBigItem decides whether a big
 * card is built.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

import cn.melsadex.android.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public final class RecommendSection2 extends RecommendSectionBase {
    HorizontalSection horizontalSection;
    BigRecommendItem bigItemSection;
    TypeListObject.TypeChildren typeChildren;
    public SectionClickListener listener;
    private Context context;
    private ViewGroup parent;
    private List<ProgramListObject.ProgramListItem> items;
    private LinearLayout headerLayout;
    /**
     * Only the value 4 is tested; any other value uses the layouts that allow up to six items in
     * the list section.
     */
    public int spanCount = 6;
    public boolean hasBigItem = false;

    public RecommendSection2(Context context, ViewGroup parent, TypeListObject.TypeChildren typeChildren) {
        this.context = context;
        this.parent = parent;
        this.typeChildren = typeChildren;
        this.items = null;
    }

    /**
     * Does nothing when typeChildren is null, so no header or sections are created and later
     * layout calls return early.
     */
    public final void attachTo(LoadingDialog loadingDialog) {
        if (typeChildren == null) {
            return;
        }
        View headerView = LayoutInflater.from(context).inflate(R.layout.home_header_new, parent, false);
        headerLayout = (LinearLayout) headerView.findViewById(R.id.header_layout);
        headerLayout.setVisibility(View.VISIBLE);
        ((TextView) headerView.findViewById(R.id.name)).setText(typeChildren.getName());
        ((TextView) headerView.findViewById(R.id.more)).setText(R.string.more_2);
        IconFont.applyToView((TextView) headerView.findViewById(R.id.icon_more));
        headerView.findViewById(R.id.line).setBackgroundColor(context.getResources().getColor(AppConfig.themeColorRes));
        // A header tap reports the category to onHeaderClick, which is separate from the item
        // click path.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderClick(typeChildren);
                }
            }
        });
        loadingDialog.addView(headerView);

        if (hasBigItem) {
            bigItemSection = new BigRecommendItem(context, parent);
            // The listener is copied here, so a listener assigned after attachTo does not reach
            // this card.
            bigItemSection.listener = listener;
            bigItemSection.typeChildren = typeChildren;
            loadingDialog.addView(bigItemSection.createView());
        }

        horizontalSection = new HorizontalSection(context, typeChildren);
        horizontalSection.listener = listener;
        horizontalSection.typeChildren = typeChildren;
        // The constructor leaves items null, so the adapter always starts with an empty list.
        if (horizontalSection.items == null) {
            horizontalSection.items = new ArrayList<>();
        }
        // The context must be an Activity, or this cast throws ClassCastException.
        horizontalSection.adapter = horizontalSection.new HorizontalAdapter((Activity) horizontalSection.context, horizontalSection.items);
        loadingDialog.addAdapter(horizontalSection.adapter);

        loadingDialog.notifyDataSetChanged();


        // Items given to setPrograms before attachTo are laid out here, because layoutItems
        // returned early while the sections were null.
        if (items != null && items.size() > 0) {
            layoutItems();
        }

    }

    private void layoutItems() {
        if (hasBigItem) {
            // With a big card and spanCount 4, counts 1–2 fill only the big card, 3–4 add items 1
            // and 2, and 5 or more add items 1 to 4. For example, with a count of 4 the fourth
            // item is dropped.
            if (spanCount == 4) {
                if (bigItemSection == null || horizontalSection == null || items == null) return;
                int count = items.size();
                if (count <= 0) return;
                // The header is shown again only when there is at least one item to lay out.
                headerLayout.setVisibility(View.VISIBLE);
                if (count == 1 || count == 2) {
                    bigItemSection.setItem(items.get(0));
                } else if (count == 3 || count == 4) {
                    bigItemSection.setItem(items.get(0));
                    horizontalSection.setItems(items.subList(1, 3));
                } else {
                    bigItemSection.setItem(items.get(0));
                    horizontalSection.setItems(items.subList(1, 5));
                }

            } else {
                if (bigItemSection == null || horizontalSection == null || items == null) return;
                int count = items.size();
                if (count <= 0) return;
                headerLayout.setVisibility(View.VISIBLE);
                if (count == 1 || count == 2) {
                    bigItemSection.setItem(items.get(0));
                } else if (count == 3 || count == 4) {
                    bigItemSection.setItem(items.get(0));
                    horizontalSection.setItems(items.subList(1, 3));
                } else if (count == 5 || count == 6) {
                    bigItemSection.setItem(items.get(0));
                    horizontalSection.setItems(items.subList(1, 5));
                } else {
                    bigItemSection.setItem(items.get(0));
                    horizontalSection.setItems(items.subList(1, 7));
                }
            }

        } else {
            // Without a big card, fewer than two items leaves the section empty; 2–3 items show
            // the first two, and 4 or more show the first four.
            if (spanCount == 4) {
                if (horizontalSection == null || items == null) return;
                int count = items.size();
                if (count < 2) return;
                headerLayout.setVisibility(View.VISIBLE);
                if (count == 2 || count == 3) {
                    horizontalSection.setItems(items.subList(0, 2));
                } else if (items.size() >= 4) {
                    horizontalSection.setItems(items.subList(0, 4));
                }
            } else {
                // With other span counts the list section shows 2, 4 or 6 items; for example, a
                // count of 5 shows the first four.
                if (horizontalSection == null || items == null) return;
                int count = items.size();
                if (count < 2) return;
                headerLayout.setVisibility(View.VISIBLE);
                if (count == 2 || count == 3) {
                    horizontalSection.setItems(items.subList(0, 2));
                } else if (count == 4 || count == 5) {
                    horizontalSection.setItems(items.subList(0, 4));
                } else {
                    horizontalSection.setItems(items.subList(0, 6));
                }
            }
        }
    }


    @Override
    public final void setPrograms(final List<ProgramListObject.ProgramListItem> items) {
        // subList views passed on by layoutItems stay backed by this list.
        this.items = items;
        if (items != null && items.size() > 0) {
            layoutItems();
        }
    }
}

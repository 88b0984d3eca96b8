package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

/**
 * The first section of a programme page: a header (name and "more") over a RecommendPagerSection
 * with up to six programmes. The page builds the header and the pager section; the header stays
 * hidden until programmes arrive.
 */
public final class RecommendHeaderSection extends RecommendSectionBase {

    public LinearLayout headerLayout;
    public RecommendPagerSection pagerSection;
    public SectionClickListener listener;
    public TypeListObject.TypeChildren typeChildren;
    public List<ProgramListObject.ProgramListItem> items;
    public Context context;
    public ViewGroup parent;

    public RecommendHeaderSection(Context context, ViewGroup parent, TypeListObject.TypeChildren typeChildren,
            List<ProgramListObject.ProgramListItem> items) {
        this.context = context;
        this.parent = parent;
        this.typeChildren = typeChildren;
        this.items = items;
    }

    /**
     * Nothing happens until pagerSection and items are set; headerLayout must be set before
     * there is a programme to show.
     */
    public final void refresh() {
        // Empty or null items keep the header hidden. setPrograms calls this again once programmes
        // arrive.
        if (pagerSection != null && items != null && items.size() > 0) {
            headerLayout.setVisibility(View.VISIBLE);
            pagerSection.setItems(items);
        }
    }

    @Override
    public final void setPrograms(List<ProgramListObject.ProgramListItem> programs) {
        // Kept even when nothing can be shown yet, so a later refresh uses them.
        this.items = programs;
        refresh();
    }

    /**
     * Header click of a RecommendHeaderSection. It reads the section's listener at click time, so a
     * listener set later is still used.
     */
    public static final class HeaderClickListener implements View.OnClickListener {
        final RecommendHeaderSection section;

        public HeaderClickListener(RecommendHeaderSection section) {
            this.section = section;
        }

        @Override
        public final void onClick(View view) {
            // Clicks are ignored while no listener is set.
            if (section.listener != null) {
                section.listener.onHeaderClick(section.typeChildren);
            }
        }
    }
}

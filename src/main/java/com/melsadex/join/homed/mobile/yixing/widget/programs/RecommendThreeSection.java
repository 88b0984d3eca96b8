/*
 * Feeds at most three programs into a RecommendListSection and makes the section's layout visible.
 * refresh passes subList(0, 3) when there are more than three, otherwise the whole list.
 * setPrograms stores the list and then refreshes. listSection and layout are public fields set by
 * callers. refresh returns early while listSection is null and when programs is null or empty.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

public final class RecommendThreeSection extends RecommendSectionBase {
    public ViewGroup parent;
    public Context context;
    public LinearLayout layout;
    public TypeListObject.TypeChildren typeChildren;
    public List<ProgramListObject.ProgramListItem> programs;

    public SectionClickListener clickListener;
    public RecommendListSection listSection;

    public RecommendThreeSection(Context context, ViewGroup parent,
                                 TypeListObject.TypeChildren typeChildren, List<ProgramListObject.ProgramListItem> programs) {
        this.context = context;
        this.parent = parent;
        this.typeChildren = typeChildren;
        this.programs = programs;
    }

    public final void refresh() {
        if (listSection == null) return;
        if (programs == null) return;
        int count = programs.size();
        if (count <= 0) return;

        // Example: 5 programs give indexes 0 to 2, while 2 programs pass through unchanged.
        // listSection.setPrograms uses its adapter, so listSection must already be attached.
        if (count > 3) {
            layout.setVisibility(View.VISIBLE);
            listSection.setPrograms(programs.subList(0, 3));
        } else if (count < 4) {
            layout.setVisibility(View.VISIBLE);
            listSection.setPrograms(programs);
        }
    }

    @Override
    final public void setPrograms(List<ProgramListObject.ProgramListItem> programs) {
        this.programs = programs;
        refresh();
    }
}

/*
 * Feeds up to six programs into a RecommendGridSection and makes the section's layout visible.
 * refresh passes the first six by subList, or the whole list when it is shorter, and gridSection
 * then splits them between its list and grid. setPrograms stores the list and refreshes.
 * gridSection and layout are public fields set by callers. refresh returns early while gridSection
 * is null and when programs is null or empty.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

public final class RecommendSixSection extends RecommendSectionBase {
    public ViewGroup parent;
    public Context context;
    public LinearLayout layout;
    public TypeListObject.TypeChildren typeChildren;
    public List<ProgramListObject.ProgramListItem> programs;

    public SectionClickListener clickListener;
    public RecommendGridSection gridSection;

    public RecommendSixSection(Context context, ViewGroup parent,
                               TypeListObject.TypeChildren typeChildren, List<ProgramListObject.ProgramListItem> programs) {
        this.context = context;
        this.parent = parent;
        this.typeChildren = typeChildren;
        this.programs = programs;
    }

    public final void refresh() {
        if (gridSection == null) return;
        if (programs == null) return;
        int count = programs.size();
        if (count <= 0) return;

        // Example: 8 programs become indexes 0 to 5, which gridSection shows as 2 list rows and 4
        // grid cards.
        if (count >= 6) {
            layout.setVisibility(View.VISIBLE);
            gridSection.setPrograms(programs.subList(0, 6));
        } else if (count < 6) {
            layout.setVisibility(View.VISIBLE);
            gridSection.setPrograms(programs);
        }
    }

    @Override
    final public void setPrograms(List<ProgramListObject.ProgramListItem> programs) {
        this.programs = programs;
        refresh();
    }

}

/*
 * Header click handler for a RecommendThreeSection: it reads the section's clickListener at click
 * time and, when set, reports the section's typeChildren through onHeaderClick.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.view.View;

public final class RecommendThreeSectionClick implements View.OnClickListener {
    final RecommendThreeSection section;

    public RecommendThreeSectionClick(RecommendThreeSection section) {
        this.section = section;
    }

    @Override
    public final void onClick(View view) {
        if (section.clickListener != null) {
            section.clickListener.onHeaderClick(section.typeChildren);
        }
    }
}

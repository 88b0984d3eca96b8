/*
 * Header click handler for a RecommendSixSection: it reads the section's clickListener at click
 * time and, when set, reports the section's typeChildren through onHeaderClick.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.view.View;

public final class RecommendSixSectionClick implements View.OnClickListener {
    final RecommendSixSection section;

    public RecommendSixSectionClick(RecommendSixSection section) {
        this.section = section;
    }

    @Override
    public final void onClick(View view) {
        if (section.clickListener != null) {
            section.clickListener.onHeaderClick(section.typeChildren);
        }
    }
}

package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.view.View;

/**
 * Header click of a RecommendHeaderSection. It reads the section's listener at click time, so a
 * listener set later is still used.
 */
public final class RecommendHeaderSection$1 implements View.OnClickListener {
    final RecommendHeaderSection section;

    public RecommendHeaderSection$1(RecommendHeaderSection section) {
        this.section = section;
    }

    @Override
    public final void onClick(View view) {
        if (section.listener != null) {
            section.listener.onHeaderClick(section.typeChildren);
        }
    }
}

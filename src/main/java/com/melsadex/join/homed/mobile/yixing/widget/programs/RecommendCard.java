/*
 * Fills a section of one large card followed by a side grid of at most three smaller cards, taken
 * from a program list. mainCard, sideGrid and headerLayout are assigned from outside. refresh does
 * nothing until the first two and the program list are set, and setPrograms stores a new list and
 * refreshes at once.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

/**
 * 一个大卡片加最多三个小卡片
 */
public final class RecommendCard extends RecommendSectionBase {

    public LinearLayout headerLayout;
    public BigRecommendItem mainCard;
    public RecommendSideGrid sideGrid;
    public SectionClickListener listener;
    public TypeListObject.TypeChildren typeChildren;
    public List<ProgramListObject.ProgramListItem> programs;
    public Context context;
    public ViewGroup parent;

    public RecommendCard(Context context, ViewGroup parent, TypeListObject.TypeChildren typeChildren, List<ProgramListObject.ProgramListItem> programs) {
        this.context = context;
        this.parent = parent;
        this.typeChildren = typeChildren;
        this.programs = programs;
    }

    public final void refresh() {
        if (mainCard != null && sideGrid != null && programs != null) {
            int count = programs.size();
            if (count > 0) {
                headerLayout.setVisibility(View.VISIBLE);
                mainCard.setItem(programs.get(0));
                // With six programs, item 0 goes to the main card and items 1 to 3 to the grid.
                // Two programs give the grid only item 1, and a single program leaves the grid as
                // it was.
                if (count >= 4) {
                    sideGrid.setItems(programs.subList(1, 4));
                } else if (count > 1 && count < 4) {
                    sideGrid.setItems(programs.subList(1, count));
                }
            }
        }
    }

    @Override
    public final void setPrograms(List<ProgramListObject.ProgramListItem> programs) {
        this.programs = programs;
        refresh();
    }

    public static final class HeaderClickListener implements View.OnClickListener {
        final RecommendCard card;

        public HeaderClickListener(RecommendCard card) {
            this.card = card;
        }

        @Override
        public final void onClick(View view) {
            // The card's listener is read at click time, so it may be set after this object is
            // created.
            if (this.card.listener != null) {
                this.card.listener.onHeaderClick(this.card.typeChildren);
            }
        }
    }
}

/*
 * Builds one program section inside a LoadingDialog: addTo adds a header, an optional
 * BigRecommendItem top card and a GridSection, and bindItems spreads the program list over them.
 * The caller sets the public fields hasTopCard, layoutMode and clickListener before addTo, because
 * addTo reads them to build and wire the cards. setPrograms may come before or after addTo. Before
 * it, bindItems finds no grid and does nothing, and addTo's own bindItems call then applies the
 * stored list.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.widget.LoadingDialog;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.ArrayList;
import java.util.List;

public final class RecommendSection3 extends RecommendSectionBase {
    private Context context;
    private ViewGroup parent;
    /**
     * A value of 6 caps the grid at two rows of three, and any other value allows three rows; the
     * constructor defaults to 9.
     */
    public int layoutMode;
    public boolean hasTopCard;
    TypeListObject.TypeChildren typeChildren;
    private LinearLayout headerLayout;
    BigRecommendItem topCard;
    GridSection gridSection;
    /**
     * Null until setPrograms is called, and bindItems skips all work while it is null.
     */
    private List<ProgramListObject.ProgramListItem> programs;
    public SectionClickListener clickListener;

    public RecommendSection3(Context mContext, ViewGroup mParent, TypeListObject.TypeChildren typeChildren) {
        this.layoutMode = 9;
        this.hasTopCard = false;
        this.context = mContext;
        this.parent = mParent;
        this.typeChildren = typeChildren;
        this.programs = null;
    }

    // Shows the optional top card and fills the grid with whole rows of three, up to the layout's limit.
    private void bindItems() {
        int size;
        // With a top card, program 0 goes to the card and the grid takes the next 3, 6 or 9. For
        // example, 8 programs in mode 9 give the card item 0 and the grid items 1 to 6, leaving
        // item 7 unused; 1 to 3 programs fill only the card.
        if (this.hasTopCard) {
            // Mode 6 stops at 6 grid items, so any list of 7 or more gives the grid items 1 to 6.
            if (this.layoutMode == 6) {
                // These null checks turn a call made before addTo into a no-op. gridSection is
                // only created in addTo, after headerLayout, so headerLayout is non-null whenever
                // it is used.
                if (!(this.topCard == null || this.gridSection == null || this.programs == null)) {
                    size = this.programs.size();
                    if (size > 0) {
                        this.headerLayout.setVisibility(View.VISIBLE);
                        if (size <= 0 || size >= 4) {
                            if (size >= 4 && size < 7) {
                                this.topCard.setItem(this.programs.get(0));
                                this.gridSection.setItems(this.programs.subList(1, 4));
                            } else if (size >= 7) {
                                this.topCard.setItem(this.programs.get(0));
                                this.gridSection.setItems(this.programs.subList(1, 7));
                            }
                        } else {
                            this.topCard.setItem(this.programs.get(0));
                        }
                    }
                }
            } else if (!(this.topCard == null || this.gridSection == null || this.programs == null)) {
                size = this.programs.size();
                if (size > 0) {
                    this.headerLayout.setVisibility(View.VISIBLE);
                    if (size <= 0 || size >= 4) {
                        if (size >= 4 && size < 7) {
                            this.topCard.setItem(this.programs.get(0));
                            this.gridSection.setItems(this.programs.subList(1, 4));
                        } else if (size >= 7 && size < 10) {
                            this.topCard.setItem(this.programs.get(0));
                            this.gridSection.setItems(this.programs.subList(1, 7));
                        } else if (size >= 10) {
                            this.topCard.setItem(this.programs.get(0));
                            this.gridSection.setItems(this.programs.subList(1, 10));
                        }
                    } else {
                        this.topCard.setItem(this.programs.get(0));
                    }
                }
            }
        } else if (this.layoutMode == 6) {
            // Without a top card at least 3 programs are needed, and with fewer the grid is left
            // as it was; 5 programs fill only items 0 to 2.
            if (!(this.gridSection == null || this.programs == null)) {
                size = this.programs.size();
                if (size >= 3) {
                    this.headerLayout.setVisibility(View.VISIBLE);
                    if (size >= 3 && size < 6) {
                        this.gridSection.setItems(this.programs.subList(0, 3));
                    } else if (size >= 6) {
                        this.gridSection.setItems(this.programs.subList(0, 6));
                    }
                }
            }
        } else if (!(this.gridSection == null || this.programs == null)) {
            size = this.programs.size();
            if (size >= 3) {
                this.headerLayout.setVisibility(View.VISIBLE);
                if (size >= 3 && size < 6) {
                    this.gridSection.setItems(this.programs.subList(0, 3));
                } else if (size >= 6 && size < 9) {
                    this.gridSection.setItems(this.programs.subList(0, 6));
                } else if (size >= 9) {
                    this.gridSection.setItems(this.programs.subList(0, 9));
                }
            }
        }
    }

    public final void addTo(LoadingDialog dialog) {
        GridSection linearLayout;
        // When typeChildren is null nothing is built or added, and later setPrograms calls also do
        // nothing because gridSection stays null.
        if (this.typeChildren != null) {
            View header = LayoutInflater.from(this.context).inflate(R.layout.home_header_new, this.parent, false);
            this.headerLayout = (LinearLayout) header.findViewById(R.id.header_layout);
            this.headerLayout.setVisibility(View.VISIBLE);
            ((TextView) header.findViewById(R.id.name)).setText(this.typeChildren.getName());
            ((TextView) header.findViewById(R.id.more)).setText(R.string.more_2);
            IconFont.applyToView((TextView) header.findViewById(R.id.icon_more));
            header.findViewById(R.id.line).setBackgroundColor(this.context.getResources().getColor(AppConfig.themeColorRes));
            // Reads clickListener at click time, so header clicks reach a listener even if it is
            // set after addTo.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (RecommendSection3.this.clickListener != null) {
                        RecommendSection3.this.clickListener.onHeaderClick(RecommendSection3.this.typeChildren);
                    }
                }
            });
            dialog.addView(header);
            if (this.hasTopCard) {
                this.topCard = new BigRecommendItem(this.context, this.parent);
                // The cards copy clickListener's current value here, so it must be set before
                // addTo for item clicks to reach it.
                this.topCard.listener = this.clickListener;
                this.topCard.typeChildren = this.typeChildren;
                dialog.addView(this.topCard.createView());
            }
            this.gridSection = new GridSection(this.context, this.parent);
            this.gridSection.listener = this.clickListener;
            this.gridSection.typeChildren = this.typeChildren;
            // GridSection's grid is built here directly. The vertical grid layout is inflated
            // (reusing the header variable), the items list is created if missing, and an adapter
            // is bound over that same list.
            linearLayout = this.gridSection;
            header = LayoutInflater.from(linearLayout.context).inflate(R.layout.grid_recommend_vertical, linearLayout.parent, false);
            linearLayout.gridView = (GridView) header.findViewById(R.id.gridview);
            if (linearLayout.items == null) {
                linearLayout.items = new ArrayList<>();
            }
            linearLayout.adapter = linearLayout.new GridAdapter(linearLayout.items);
            linearLayout.gridView.setAdapter(linearLayout.adapter);
            dialog.addView(header);
            // The dialog is told about the new views first, and then bindItems fills them with any
            // programs already stored.
            dialog.notifyDataSetChanged();
            bindItems();
        }
    }

    @Override
    public final void setPrograms(List<ProgramListObject.ProgramListItem> list) {
        // Stores the list and rebinds at once; a null list leaves every view as it was.
        this.programs = list;
        bindItems();
    }
}

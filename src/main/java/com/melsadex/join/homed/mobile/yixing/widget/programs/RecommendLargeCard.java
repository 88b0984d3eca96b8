/*
 * Lays out a recommendation section as a header, an optional big card and a grid of small cards,
 * all added to a LoadingDialog container by attach. Items may be bound before or after attach:
 * bindItems stores them but lays them out only once the cards exist, and attach lays out whatever
 * was bound earlier. hasBigCard, maxCount and the listener must be set before attach, because
 * attach creates the cards and hands them the listener. maxCount and hasBigCard are also read
 * again on every layout.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

import cn.melsadex.android.widget.LoadingDialog;

/**
 * 推荐分区：可选的首个大卡片加小卡片网格
 */
public final class RecommendLargeCard extends RecommendSection {

    public int maxCount = 6;//最多显示的条目数，默认6个，为4时按4个布局
    public boolean hasBigCard = false;
    private List<RecommendData.RecommendInfo> items;
    RecommendCard2 bigCard;
    RecommendCardGrid smallGrid;

    public RecommendLargeCard(Context context, ViewGroup parent, TypeListObject.TypeChildren typeChildren) {
        this.context = context;
        this.parent = parent;
        this.typeChildren = typeChildren;
        items = null;
    }

    /**
     * The small grid always receives an even number of items, and items beyond the cap are
     * dropped. No layout happens until attach has created the cards, and the header is shown once
     * there are enough items to display.
     */
    private void layoutItems() {
        if (hasBigCard) {
            if (maxCount == 4) {
                if (bigCard != null && smallGrid != null && items != null) {
                    int count = items.size();
                    if (count > 0) {
                        headerLayout.setVisibility(View.VISIBLE);
                        // With a big card and maxCount 4: one or two items fill only the big card,
                        // three or four also put items 1 and 2 in the grid, and five or more put
                        // items 1 to 4 in the grid.
                        switch (count) {
                            case 1:
                            case 2:
                                bigCard.setItem(items.get(0));
                                break;
                            case 3:
                            case 4:
                                bigCard.setItem(items.get(0));
                                smallGrid.setItems(items.subList(1, 3));
                                break;
                            default:
                                if (count >= 5) {
                                    bigCard.setItem(items.get(0));
                                    smallGrid.setItems(items.subList(1, 5));
                                }
                                break;
                        }
                    }
                }
            } else {
                if (bigCard != null && smallGrid != null && items != null) {
                    int count = items.size();
                    if (count > 0) {
                        headerLayout.setVisibility(View.VISIBLE);
                        // Otherwise the grid grows in pairs. Seven items give the big card item 0
                        // and the grid items 1 to 6, while five or six give the grid items 1 to 4.
                        switch (count) {
                            case 1:
                            case 2:
                                bigCard.setItem(items.get(0));
                                break;
                            case 3:
                            case 4:
                                bigCard.setItem(items.get(0));
                                smallGrid.setItems(items.subList(1, 3));
                                break;
                            case 5:
                            case 6:
                                bigCard.setItem(items.get(0));
                                smallGrid.setItems(items.subList(1, 5));
                                break;
                            default:
                                if (count >= 7) {
                                    bigCard.setItem(items.get(0));
                                    smallGrid.setItems(items.subList(1, 7));
                                }
                                break;
                        }
                    }
                }
            }

        } else {
            if (maxCount == 4) {
                if (smallGrid != null && items != null) {
                    int count = items.size();
                    // Without a big card, a single item is not enough to show the section. Four or
                    // more items fill the grid with items 0 to 3.
                    if (count >= 2) {
                        headerLayout.setVisibility(View.VISIBLE);
                        switch (count) {
                            case 2:
                            case 3:
                                smallGrid.setItems(items.subList(0, 2));
                                break;
                            default:
                                if (items.size() >= 4) {
                                    smallGrid.setItems(items.subList(0, 4));
                                }
                                break;
                        }
                    }
                }
            } else {
                if (smallGrid != null && items != null) {
                    int count = items.size();
                    if (count >= 2) {
                        headerLayout.setVisibility(View.VISIBLE);
                        // Here the grid takes the first 2, 4 or 6 items; five items, for example,
                        // show items 0 to 3.
                        switch (count) {
                            case 2:
                            case 3:
                                smallGrid.setItems(items.subList(0, 2));
                                break;
                            case 4:
                            case 5:
                                smallGrid.setItems(items.subList(0, 4));
                                break;
                            default:
                                if (count >= 6) {
                                    smallGrid.setItems(items.subList(0, 6));
                                }
                                break;
                        }
                    }
                }
            }

        }
    }

    public final void attach(LoadingDialog loadingDialog) {
        if (typeChildren != null) {
            // The header is added before the cards. createHeader also sets headerLayout, which
            // layoutItems relies on.
            loadingDialog.addView(createHeader());
            if (hasBigCard) {
                bigCard = new RecommendCard2(context, parent);
                // The listener and section data are copied into each card now, so later
                // setListener calls do not reach the cards.
                bigCard.listener = listener;
                bigCard.typeChildren = typeChildren;
                bigCard.setup(loadingDialog);
            }
            smallGrid = new RecommendCardGrid(context);
            smallGrid.setup(loadingDialog);
            smallGrid.listener = listener;
            smallGrid.typeChildren = typeChildren;
            loadingDialog.notifyDataSetChanged();
            if (items != null && items.size() > 0) {
                layoutItems();
            }
        }
    }

    @Override
    public final void bindItems(List<RecommendData.RecommendInfo> items) {
        this.items = items;
        if (items != null && items.size() > 0) {
            layoutItems();
        }
    }
}

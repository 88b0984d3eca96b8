package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.view.View;

/**
 * Header click handler. It forwards the card's typeChildren and reads listener at click time, so a
 * listener set later is still used.
 */
public final class RecommendCard$1 implements View.OnClickListener {
    final RecommendCard card;

    public RecommendCard$1(RecommendCard card) {
        this.card = card;
    }

    @Override
    public final void onClick(View view) {
        if (this.card.listener != null) {
            this.card.listener.onHeaderClick(this.card.typeChildren);
        }
    }
}

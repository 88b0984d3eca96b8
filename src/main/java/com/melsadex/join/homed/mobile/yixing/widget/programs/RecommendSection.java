/*
 * Base for recommendation sections: it holds the context, parent, section data and click listener
 * that subclasses fill in, and it builds the section header. Subclasses must set context, parent
 * and typeChildren before calling createHeader, and they implement bindItems to show the items.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.List;

public abstract class RecommendSection {
    protected LinearLayout headerLayout;
    protected TypeListObject.TypeChildren typeChildren;
    protected RecommendClickListener listener;

    protected Context context;
    protected ViewGroup parent;

    protected final View createHeader() {
        // Inflated against the parent to get its layout params but not attached; the caller adds
        // the returned view itself.
        final View header = LayoutInflater.from(context).inflate(R.layout.home_header_recommond, parent, false);
        // Kept so subclasses can show the header row when items arrive.
        headerLayout = (LinearLayout) header.findViewById(R.id.header_layout);
        headerLayout.setVisibility(View.VISIBLE);
        ((TextView) header.findViewById(R.id.name)).setText(typeChildren.getName());
        ((TextView) header.findViewById(R.id.more)).setText(R.string.more_2);
        IconFont.applyToView((TextView) header.findViewById(R.id.icon_more));
        header.findViewById(R.id.line).setBackgroundColor(context.getResources().getColor(AppConfig.themeColorRes));
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is looked up at click time, so setListener may be called after the
                // header exists.
                if (listener != null) {
                    listener.onHeaderClick(typeChildren);
                }
            }
        });
        return header;
    }

    public abstract void bindItems(List<RecommendData.RecommendInfo> items);

    public final void setListener(RecommendClickListener listener) {
        this.listener = listener;
    }
}

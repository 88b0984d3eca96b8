/*
 * A variant of the icon-and-label compound view that inflates a different layout and only exposes
 * the dot visibility, the icon glyph and the label text. The icon TextView is passed to
 * IconFont.applyToView so that setIcon text can be shown.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.lib.R;

public class IconTextView2 extends LinearLayout {
    TextView textView;
    TextView iconView;
    TextView dotView;

    public IconTextView2(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.textview_with_icon4, this, true);
        textView = findViewById(R.id.text);
        iconView = findViewById(R.id.icon);
        dotView = findViewById(R.id.dot);
        IconFont.applyToView(iconView);
    }

    /**
     * v is a View visibility constant and is applied on every call, even when it is unchanged.
     */
    public void setDotVisible(int v) {
        dotView.setVisibility(v);
    }

    public void setIcon(String icon) {
        iconView.setText(icon);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}

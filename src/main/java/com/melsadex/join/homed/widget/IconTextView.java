/*
 * A compound view that inflates a label, an icon glyph and a dot badge into this LinearLayout and
 * forwards setters to them. The icon is a TextView that shows text passed to setIcon, and that
 * view is handed to IconFont.applyToView. Colour and padding setters change the icon and the label
 * together.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.lib.R;

public class IconTextView extends LinearLayout {
    TextView textView;
    TextView iconView;
    TextView dotView;

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // attachToRoot is true, so the inflated children are added to this layout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.textview_with_icon, this, true);
        textView = findViewById(R.id.text);
        iconView = findViewById(R.id.icon);
        dotView = findViewById(R.id.dot);
        IconFont.applyToView(iconView);
    }

    /**
     * v is a View visibility constant such as View.VISIBLE or View.GONE. An unchanged value
     * returns early, so no visibility change is applied.
     */
    public void setDotVisible(int v) {
        if (dotView.getVisibility() == v) {
            return;
        }

        dotView.setVisibility(v);
    }

    public int getDotVisible() {
        return dotView.getVisibility();
    }

    public void setIcon(String icon) {
        iconView.setText(icon);
    }

    /**
     * This is an overload, not an override of View.setPadding. It sets only top and bottom padding
     * on both children and resets their left and right padding to 0.
     */
    public void setPadding(int padding) {
        iconView.setPadding(0, padding, 0, padding);
        textView.setPadding(0, padding, 0, padding);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setDescTextSize(int textsize) {
        textView.setTextSize(textsize);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
        iconView.setTextColor(color);
    }

    /**
     * Both sizes are in scaled pixels (sp), the unit that TextView.setTextSize(float) uses.
     */
    public void setTextSize(int iconsize, int textsize) {
        iconView.setTextSize(iconsize);
        textView.setTextSize(textsize);
    }
}

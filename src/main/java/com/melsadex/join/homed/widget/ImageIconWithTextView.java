/*
 * A compound view with an image icon, a text label and a dot badge inflated from
 * image_icon_with_textview, with setters forwarded to those children. The layout setters cast the
 * icon's and label's layout params to FrameLayout.LayoutParams, so both must sit directly inside a
 * FrameLayout in that layout, or those calls throw ClassCastException. Colour setters tint the
 * icon with the same colour as the text through a colour filter.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.lib.R;

public class ImageIconWithTextView extends LinearLayout {
    TextView textView;
    ImageView iconImage;
    TextView dotView;

    public ImageIconWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.image_icon_with_textview, this, true);
        textView = findViewById(R.id.text);
        iconImage = findViewById(R.id.icon);
        dotView = findViewById(R.id.dot);
    }

    public int getDotVisible() {
        return dotView.getVisibility();
    }

    /**
     * An unchanged visibility value returns early, so no visibility change is applied.
     */
    public void setDotVisible(int v) {
        if (dotView.getVisibility() == v) {
            return;
        }

        dotView.setVisibility(v);
    }

    public void setIcon(int i) {
        iconImage.setImageResource(i);
    }

    public void setIconBottomMargin(int i) {
        // setLayoutParams is needed after changing the margin, because it makes the new margin
        // take effect through a new layout pass.
        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) iconImage.getLayoutParams();
        para.bottomMargin = i;
        iconImage.setLayoutParams(para);
    }

    /**
     * width and height are raw pixels or the special LayoutParams values such as MATCH_PARENT and
     * WRAP_CONTENT.
     */
    public void setIconSize(int width, int height) {
        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) iconImage.getLayoutParams();
        para.height = height;
        para.width =  width;
        iconImage.setLayoutParams(para);
    }

    public void setIconVisibility(int v) {
        iconImage.setVisibility(v);
    }

    /**
     * Works the same way as setDotVisible, but for the label.
     */
    public void setNavTextVisible(int v) {
        if (textView.getVisibility() == v) {
            return;
        }

        textView.setVisibility(v);
    }

    /**
     * An overload of View.setPadding. It sets only vertical padding on the icon and the label and
     * clears their horizontal padding.
     */
    public void setPadding(int padding) {
        iconImage.setPadding(0, padding, 0, padding);
        textView.setPadding(0, padding, 0, padding);
    }

    public void setSingleLine(boolean b) {
        textView.setSingleLine(b);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextBottomMargin(int i) {
        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) textView.getLayoutParams();
        para.bottomMargin = i;
        textView.setLayoutParams(para);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
        // ImageView.setColorFilter(int) tints with PorterDuff SRC_ATOP, so the image's
        // non-transparent pixels take this colour.
        iconImage.setColorFilter(color);
    }

    /**
     * When boolIconColor is false the icon keeps whatever filter it had before, so the text and
     * icon colours can differ.
     */
    public void setTextColor(int color, boolean boolIconColor) {
        textView.setTextColor(color);
        if (true == boolIconColor)
        {
            iconImage.setColorFilter(color);
        }
    }

    public void setTextInCenter() {
        FrameLayout.LayoutParams para= (FrameLayout.LayoutParams)textView.getLayoutParams();
        // Gravity on FrameLayout.LayoutParams places the label in the centre of its FrameLayout
        // parent.
        para.gravity = Gravity.CENTER;
        textView.setLayoutParams(para);
    }

    /**
     * add is extra spacing in pixels and mult is a multiplier on the normal line height, as in
     * TextView.setLineSpacing.
     */
    public void setTextLineSpacing(float add, float mult) {
        textView.setLineSpacing(add, mult);
    }

    public void setTextSize(int iconsize, int textsize) {
        textView.setTextSize(textsize);
    }
}

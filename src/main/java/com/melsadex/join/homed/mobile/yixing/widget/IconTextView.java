/*
 * Compound layout inflated from a layout resource holding an icon-font glyph, a text label and a
 * dot indicator, with setters that forward to those children.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

public class IconTextView extends LinearLayout {
	TextView textView;
	TextView iconView;
	TextView dotView;

	public IconTextView(Context context, AttributeSet bs) {
		super(context, bs, 0);
		LayoutInflater.from(context).inflate(R.layout.textview_with_icon, this, true);
		textView = (TextView) findViewById(R.id.text);
		iconView = (TextView) findViewById(R.id.icon);
		dotView = (TextView) findViewById(R.id.dot);
		IconFont.applyToView(iconView);
	}

	public int getDotVisible() {
		return dotView.getVisibility();
	}

	public void setDotVisible(int visible) {
		// Skips setVisibility when the dot already has the requested View visibility constant.
		if (dotView.getVisibility() != visible)
			dotView.setVisibility(visible);
	}

	public void setIcon(String icon) {
		iconView.setText(icon);
	}

	/**
	 * Overload that pads only the icon and label, top and bottom; the layout's own padding is left
	 * untouched.
	 */
	public void setPadding(int padding) {
		iconView.setPadding(0, padding, 0, padding);
		textView.setPadding(0, padding, 0, padding);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
		iconView.setTextColor(color);
	}

	/**
	 * TextView.setTextSize(float) reads these values in sp units, not pixels.
	 */
	public void setTextSize(int pxIcon, int pxText) {
		iconView.setTextSize(pxIcon);
		textView.setTextSize(pxText);
	}
}

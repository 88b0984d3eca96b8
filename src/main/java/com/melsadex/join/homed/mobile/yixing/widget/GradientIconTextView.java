/*
 * Compound layout holding an icon-font glyph, a label and a dot indicator, where the icon is a
 * GradientTextView so setColor can paint the glyph with a color gradient while the other setters
 * forward text, size, padding and dot visibility to the children.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

public class GradientIconTextView extends LinearLayout {
	GradientTextView iconView;
	TextView textView;
	TextView dotView;

	public GradientIconTextView(Context context, AttributeSet bs) {
		super(context, bs, 0);
		LayoutInflater.from(context).inflate(R.layout.gradient_textview_with_icon, this, true);
		textView = (TextView) findViewById(R.id.text);
		iconView = (GradientTextView) findViewById(R.id.icon);
		dotView = (TextView) findViewById(R.id.dot);
		IconFont.applyToView(iconView);
	}

	public int getDotVisible() {
		return dotView.getVisibility();
	}

	public void setColor(int[] colors) {
		// The array goes straight to the icon view, which stores it and invalidates so its
		// gradient is drawn from it.
		iconView.setColor(colors);
	}

	public void setDotVisible(int visible) {
		if (dotView.getVisibility() != visible)
			dotView.setVisibility(visible);
	}

	public void setIcon(String icon) {
		iconView.setText(icon);
	}

	public void setPadding(int padding) {
		iconView.setPadding(0, padding, 0, padding);
		textView.setPadding(0, padding, 0, padding);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
		// When the icon has gradient colors, its shader overrides this plain color in its own
		// drawing.
		iconView.setTextColor(color);
	}

	public void setTextSize(int pxIcon, int pxText) {
		// Values go to setTextSize(float), which reads them as sp units, not pixels.
		iconView.setTextSize(pxIcon);
		textView.setTextSize(pxText);
	}
}

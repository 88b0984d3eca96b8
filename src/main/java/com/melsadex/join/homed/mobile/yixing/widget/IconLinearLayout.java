/*
 * Compound layout showing an icon-font glyph beside a status label, both picked from two parallel
 * static tables by one status index.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

public class IconLinearLayout extends LinearLayout {
	public static String[] icons = new String[] { "\u4e9a", "\u4e9b", "\u4e9c", "\u4e9c" };
	public static String[] statusTexts = new String[] { "\u7f13\u5b58\u4e2d", "\u5df2\u6682\u505c", "\u7b49\u5f85\u4e2d", "\u4e0b\u8f7d\u9519\u8bef" };
	TextView iconView;
	TextView statusView;
	
	public IconLinearLayout(Context context, AttributeSet bs) {
		super(context, bs, 0);
		LayoutInflater.from(context).inflate(R.layout.icon_linearlayout, this, true);
		iconView = (TextView) findViewById(R.id.icon_textview);
		IconFont.applyToView(iconView);
		statusView = (TextView) findViewById(R.id.status_textview);
	}

	public void setStatus(int status){
		// Valid statuses are 0 to 3, matching both tables; any other value leaves the current icon
		// and text unchanged.
		if(status >= icons.length || status < 0)
			return;
		iconView.setText(icons[status]);
		statusView.setText(statusTexts[status]);
	}
	public void setTextColor(int color) {
		// Only the icon is recolored; the status label keeps the color from its layout.
		iconView.setTextColor(color);
	}

}

/*
 * Pairs an icon-font glyph with a text label, both plain TextViews, inside a LinearLayout in one
 * of four arrangements. The constructor reads every setting from the HorizontalIconText styleable,
 * picks orientation and child order from order, and builds and adds the two children once. It then
 * applies the icon font, centring, background and padding to the container. Later setters update
 * their stored field and, where they affect appearance, the matching child directly.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

public class MultiDirectionIcon_text extends LinearLayout {
	/**
	 * 1 puts the icon before the text in a row, 2 the icon above the text, 3 the text before the
	 * icon, and 4 the text above the icon.
	 */
	private int order;
	private int spacing;
	private int iconColor;
	private float iconSize;
	private String iconValue;
	private int textColor;
	private float textSize;
	private String textValue;
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;
	private int backgroundColor;
	private int iconBackground;
	private int textBackground;
	/**
	 * Read once per instance; used to turn pixel dimensions into density-independent values for
	 * TextView.setTextSize.
	 */
	private float density = AppConfig.displayMetrics.density;
	private Context context;
	public TextView iconView;
	public TextView textView;

	public MultiDirectionIcon_text(final Context context) {
		this(context, null);
	}

	public MultiDirectionIcon_text(final Context context,
			final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public MultiDirectionIcon_text(final Context context,
			AttributeSet attrs, int style) {
		super(context, attrs, style);
		this.context = context;
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.HorizontalIconText, style, 0);
		this.iconValue = ta.getString(R.styleable.HorizontalIconText_iconValue);
		this.textValue = ta.getString(R.styleable.HorizontalIconText_textValue);
		// The fallback 16 is used as pixels, like any dimension read from the attributes.
		this.iconSize = ta.getDimension(
				R.styleable.HorizontalIconText_iconSize, 16);
		this.textSize = ta.getDimension(
				R.styleable.HorizontalIconText_textSize,
				16);
		this.iconColor = ta.getColor(
				R.styleable.HorizontalIconText_iconColor,
				Color.BLACK);
		this.textColor = ta.getColor(
				R.styleable.HorizontalIconText_textColor,
				Color.BLACK);
		this.spacing = ta.getDimensionPixelSize(
				R.styleable.HorizontalIconText_spacing, 0);
		this.order = ta.getInt(R.styleable.HorizontalIconText_order, 1);
		this.paddingLeft = ta.getDimensionPixelSize(
				R.styleable.HorizontalIconText_paddingLeft, 0);
		this.paddingRight = ta.getDimensionPixelSize(
				R.styleable.HorizontalIconText_paddingRight, 0);
		this.paddingTop = ta.getDimensionPixelSize(
				R.styleable.HorizontalIconText_paddingTop, 0);
		this.paddingBottom = ta.getDimensionPixelSize(
				R.styleable.HorizontalIconText_paddingBottom, 0);
		this.backgroundColor = ta.getColor(
				R.styleable.HorizontalIconText_backgroundColor, 0);
		this.iconBackground = ta.getColor(
				R.styleable.HorizontalIconText_iconBackground, 0);
		this.textBackground = ta.getColor(
				R.styleable.HorizontalIconText_textBackground, 0);
		ta.recycle();

		switch (order) {
		case 1:
		case 3:
			super.setOrientation(LinearLayout.HORIZONTAL);
			break;
		case 2:
		case 4:
			super.setOrientation(LinearLayout.VERTICAL);
			break;
		default:
			// unknown order: the child views are not built
			return;
		}

		// Both children are built only when order was 1 to 4; every setter below uses them.
		textView = new TextView(this.context);
		textView.setId(R.id.text);
		textView.setText(textValue);
		// Attribute sizes are pixels while setTextSize takes scaled units, so the value is divided
		// by density and truncated: 32 px at density 2.0 gives 16, and 25 px at density 2.0 gives
		// 12.
		textView.setTextSize((int) (this.textSize / density));
		textView.setTextColor(textColor);
		textView.setBackgroundColor(textBackground);

		iconView = new TextView(this.context);
		iconView.setId(R.id.icon);
		iconView.setText(iconValue);
		iconView.setTextSize((int) (this.iconSize / density));
		iconView.setTextColor(iconColor);
		iconView.setGravity(Gravity.CENTER);
		iconView.setBackgroundColor(iconBackground);

		LayoutParams iconLp = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LayoutParams textLp = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The second child added always gets textLp, which carries spacing as a left margin in
		// rows and a top margin in columns.
		switch (order) {
		case 1:// 左右
			if (textView != null && iconView != null) {
				super.addView(iconView, iconLp);
				textLp.leftMargin = spacing;
				super.addView(textView, textLp);
			}
			break;
		case 2:// 上下
			if (textView != null && iconView != null) {
				super.addView(iconView, iconLp);
				textLp.topMargin = spacing;
				super.addView(textView, textLp);
			}
			break;
		case 3:// 右左
			if (textView != null && iconView != null) {
				super.addView(textView, iconLp);
				textLp.leftMargin = spacing;
				super.addView(iconView, textLp);
			}
			break;
		case 4:// 下上
			if (textView != null && iconView != null) {
				super.addView(textView, iconLp);
				textLp.topMargin = spacing;
				super.addView(iconView, textLp);
			}
			break;
		}

		// Applied after the children exist so the icon TextView renders with the icon font.
		IconFont.applyToView(iconView);
		super.setGravity(Gravity.CENTER);
		// These calls go to super because this class's setBackgroundColor only records the color.
		super.setBackgroundColor(backgroundColor);
		super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/**
	 * Updates both the fields and the live children, so the change shows at once.
	 */
	public void setColors(int iconColor, int textColor) {
		this.iconColor = iconColor;
		this.textColor = textColor;
		iconView.setTextColor(iconColor);
		textView.setTextColor(textColor);

	}

	public void setIconColor(int iconColor) {
		this.iconColor = iconColor;
		iconView.setTextColor(iconColor);
	}

	/**
	 * Here and in setIconTextSize and setTextSize the size goes to TextView.setTextSize
	 * unconverted, so callers pass scaled units, not the pixels the attributes use.
	 */
	public void setIconSize(float iconSize) {
		this.iconSize = iconSize;
		iconView.setTextSize(iconSize);
	}

	public void setIconTextSize(int iconSize, int textSize) {
		this.iconSize = iconSize;
		iconView.setTextSize(iconSize);
		this.textSize = textSize;
		textView.setTextSize(textSize);
	}

	public void setIconValue(String iconValue) {
		this.iconValue = iconValue;
		iconView.setText(iconValue);
	}

	/**
	 * Only stored; the children were placed in the constructor, so this does not rearrange them.
	 * setSpacing behaves the same way.
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setTextCOlor(int textColor) {
		this.textColor = textColor;
		textView.setTextColor(textColor);
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		textView.setTextSize(textSize);
	}

	public void setTextValue(String textValue) {
		this.textValue = textValue;
		textView.setText(textValue);
	}

	public void setValues(String iconValue, String textValue) {
		this.iconValue = iconValue;
		this.textValue = textValue;
		iconView.setText(iconValue);
		textView.setText(textValue);
	}

}

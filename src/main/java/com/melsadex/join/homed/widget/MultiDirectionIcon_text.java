/*
 * Builds a compound view from two TextViews and lays them out side by side or stacked, according
 * to the order attribute. One TextView shows the label and the other is passed to
 * IconFont.applyToView. The constructor does all the layout work. It reads sizes, colors, spacing
 * and padding, picks the orientation, creates both children and adds them in the chosen order. It
 * then applies the container's gravity, background and padding. The setters afterwards only change
 * the existing children's text, color or size, or just store a value.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.lib.R;

public class MultiDirectionIcon_text extends LinearLayout {
	public TextView iconView;
	public TextView textView;
	private float iconSize;
	private float textSize;
	private int iconColor;
	private int textColor;
	private int spacing;
	private int order;
	private String iconText;
	private String textValue;
	/**
	 * Read in the field initializer, before the constructor body runs; used to turn the pixel
	 * sizes from attributes into the units setTextSize reads.
	 */
	private float density = AppConfig.displayMetrics.density;
	private int paddingTop;
	private int paddingRight;
	private int paddingLeft;
	private int paddingBottom;
	private int backgroundColor;
	private int iconBackgroundColor;
	private int textBackgroundColor;
	private Context context;

	public MultiDirectionIcon_text(Context context) {
		this(context, null);
	}

	public MultiDirectionIcon_text(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionIcon_text(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalIconText, defStyle, 0);
		iconText = typedArray.getString(R.styleable.HorizontalIconText_icon_text_value);
		textValue = typedArray.getString(R.styleable.HorizontalIconText_text_value);

		// getDimension returns pixels, so a default of 16 means 16 pixels, not 16 sp.
		iconSize = typedArray.getDimension(R.styleable.HorizontalIconText_icon_text_size, 16);
		textSize = typedArray.getDimension(R.styleable.HorizontalIconText_text_size, 16);

		iconColor = typedArray.getColor(R.styleable.HorizontalIconText_icon_text_color, Color.BLACK);
		textColor = typedArray.getColor(R.styleable.HorizontalIconText_text_color, Color.BLACK);
		spacing = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_spacing, 0);
		// 1: icon then text in a row, 2: icon above text, 3: text then icon in a row, 4: text
		// above icon; 1 is the default.
		order = typedArray.getInt(R.styleable.HorizontalIconText_order, 1);

		paddingLeft = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_left, 0);
		paddingRight = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_right, 0);
		paddingTop = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_top, 0);
		paddingBottom = typedArray.getDimensionPixelSize(R.styleable.HorizontalIconText_padding_bottom, 0);
		backgroundColor = typedArray.getColor(R.styleable.HorizontalIconText_background_color, Color.TRANSPARENT);
		iconBackgroundColor = typedArray.getColor(R.styleable.HorizontalIconText_icon_background_color, Color.TRANSPARENT);
		textBackgroundColor = typedArray.getColor(R.styleable.HorizontalIconText_text_background_color, Color.TRANSPARENT);
		typedArray.recycle();

		switch (order) {
		case 1:
		case 3:
			super.setOrientation(HORIZONTAL);
			break;
		case 2:
		case 4:
			super.setOrientation(VERTICAL);
			break;
		// Any other order ends the constructor here, so no children are created and iconView and
		// textView stay null; the setters below use them, so they need an order of 1 to 4.
		default:
			return;
		}

		textView = new TextView(this.context);
		textView.setId(R.id.text);
		textView.setText(textValue);
		// setTextSize reads sp, so the pixel size is divided by density and truncated: 50 px at
		// density 3 gives 16.67, set as 16.
		textView.setTextSize((int) (textSize / density));
		textView.setTextColor(textColor);
		textView.setBackgroundColor(textBackgroundColor);

		iconView = new TextView(this.context);
		iconView.setId(R.id.icon);
		iconView.setText(iconText);
		iconView.setTextSize((int) (iconSize / density));
		iconView.setTextColor(iconColor);
		iconView.setGravity(Gravity.CENTER);
		iconView.setBackgroundColor(iconBackgroundColor);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only the second child's params get the spacing, as a left margin in a row or a top
		// margin in a column, so the gap falls between the two views.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		switch (order) {
		case 1:
			if (textView != null && iconView != null) {
				super.addView(iconView, params);
				params1.leftMargin = spacing;
				super.addView(textView, params1);
			}
			break;
		case 2:
			if (textView != null && iconView != null) {
				super.addView(iconView, params);
				params1.topMargin = spacing;
				super.addView(textView, params1);
			}
			break;
		case 3:
			if (textView != null && iconView != null) {
				super.addView(textView, params);
				params1.leftMargin = spacing;
				super.addView(iconView, params1);
			}
			break;
		case 4:
			if (textView != null && iconView != null) {
				super.addView(textView, params);
				params1.topMargin = spacing;
				super.addView(iconView, params1);
			}
			break;
		}

		IconFont.applyToView(iconView);

		super.setGravity(Gravity.CENTER);

		// Calls the superclass directly because setBackgroundColor is overridden below and only
		// stores the value.
		super.setBackgroundColor(backgroundColor);

		super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * Only records the color; it does not call the superclass, so the visible background keeps the
	 * value applied in the constructor.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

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
	 * The value goes straight to TextView.setTextSize as sp, unlike the constructor's pixel
	 * attribute, so iconSize may hold either unit.
	 */
	public void setIconSize(float iconSize) {
		this.iconSize = iconSize;
		iconView.setTextSize(iconSize);
	}

	/**
	 * Both ints are passed to the two children as sp, with no density conversion.
	 */
	public void setIconTextSize(int iconSize, int textSize) {
		this.iconSize = iconSize;
		iconView.setTextSize(iconSize);
		this.textSize = textSize;
		textView.setTextSize(textSize);
	}

	public void setIconValue(String iconText) {
		this.iconText = iconText;
		iconView.setText(this.iconText);
	}

	/**
	 * Stores the value only; the children were arranged once in the constructor, so their order
	 * and orientation stay as they were.
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Stores the value only; the margin already set on the second child is left unchanged.
	 */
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
		textView.setText(this.textValue);
	}

	public void setValues(String iconText, String textValue) {
		this.iconText = iconText;
		this.textValue = textValue;

		iconView.setText(this.iconText);
		textView.setText(this.textValue);
	}
}

/*
 * Clickable, focusable frame that stacks an image and a centered text label, both built from the
 * frame's own attributes, and keeps the label upright when the frame is rotated.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;

public class ImageTextButton extends FrameLayout {

	private TextView label;
	private ImageView iconImage;

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.iconImage = new ImageView(context, attrs);
		iconImage.setPadding(0, 0, 0, 0);
		
		
		this.label = new TextView(context, attrs);
		this.label.setGravity(Gravity.CENTER);
		this.label.setPadding(0, 0, 0, 0);

		this.setClickable(true);
		this.setFocusable(true);

		this.addView(iconImage);
		this.addView(label);
	}
	public void setIcon(){
		if(this.label != null){
			IconFont.applyToView(label);
		}
	}

	@Override
	public void setRotation(float angle) {
		if(this.label != null){
			// Counter-rotation cancels the parent's: setRotation(30) turns the frame 30 degrees
			// and the label -30 inside it, so the text ends level.
			label.setRotation(-angle);
		}
		super.setRotation(angle);
	}
}

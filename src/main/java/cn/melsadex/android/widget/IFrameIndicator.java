/*
 * Declares the contract for a frame image that highlights a view: moving it onto a view, styling
 * its resource, color, padding and scale animation, setting its timing, hiding it, and bounding
 * the rectangle it may move within.
 */
package cn.melsadex.android.widget;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

public interface IFrameIndicator{

	public void moveFrmaeTo(View view);

	public void moveFrameTo(View view, boolean ifOver, boolean moveTo);
	
	public void setFrameResouce(int resourceID);
	
	public void setScaleAnimationSize(float scaleX, float scaleY);

	public void setFrameColor(int color);

	public void hideFrame();

	public void setPadding(int left, int top, int right, int bottom);
	
	public void setAnimationTime(int time);

	public ImageView getImageView();

	public void setMaxMoveRect(Rect viewBound);
	public Rect getMaxMoveRect();

}

/*
 * Animates a view's layout width and height from their size at construction to a target size by
 * rewriting its layout params on every frame. resumeSize puts the starting size back.
 */
package com.melsadex.join.homed.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LayoutSizeAnimation extends Animation {

	View mView;
	int mStartWidth;
	int mStartHeight;
	int deltaWidth = 0;
	int deltaHeight = 0;

	/**
	 * Start size is read here, so the view should already be laid out. A negative target keeps
	 * that dimension's delta at 0, leaving it unchanged.
	 */
	public LayoutSizeAnimation(View view, int width, int height) {
		this.mView = view;
		mStartWidth = view.getWidth();
		mStartHeight = view.getHeight();
		if (width >= 0)
			deltaWidth = width - mStartWidth;
		if (height >= 0)
			deltaHeight = height - mStartHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		// Linear step from the start size, e.g. width 100 toward 300 at interpolatedTime 0.5 gives
		// 100 + 200 * 0.5 = 200.
		lp.width = (int) (mStartWidth + deltaWidth * interpolatedTime);
		lp.height = (int) (mStartHeight + deltaHeight * interpolatedTime);
		mView.setLayoutParams(lp);
	}

	public void resumeSize() {
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		lp.width = mStartWidth;
		lp.height = mStartHeight;
		mView.setLayoutParams(lp);
	}
}

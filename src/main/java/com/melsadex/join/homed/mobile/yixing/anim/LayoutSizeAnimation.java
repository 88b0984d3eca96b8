/*
 * Animates a view's layout size from its current width and height toward a target by rewriting its
 * LayoutParams on every frame; resumeSize puts back the size captured at construction.
 */
package com.melsadex.join.homed.mobile.yixing.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LayoutSizeAnimation extends Animation {
	int deltaWidth = 0;
	int deltaHeight = 0;
	View mView;
	int mStartWidth;
	int mStartHeight;

	public LayoutSizeAnimation(View v, int width, int height) {
		mView = v;
		// The start size is read here, so the view must already be laid out; before layout both
		// values are 0.
		mStartWidth = v.getWidth();
		mStartHeight = v.getHeight();

		// A negative target leaves that delta at 0, which pins the dimension at its start size, in
		// pixels.
		if (width >= 0)
			deltaWidth = width - mStartWidth;
		if (height >= 0)
			deltaHeight = height - mStartHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		// Linear blend with truncation: start 100, target 300, time 0.5 gives (int)(100 + 200 *
		// 0.5) = 200.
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

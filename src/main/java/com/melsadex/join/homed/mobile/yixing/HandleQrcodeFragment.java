/*
 * Shows a loading screen whose image spins continuously from the moment the view is created.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class HandleQrcodeFragment extends BaseFragment {

	ImageView loadingView;
	Animation spinAnimation;
	// fragment 开始运行时处理
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View view = inflater.inflate(R.layout.handlersms, container, false);
        

        loadingView = (ImageView) view.findViewById(R.id.qrcode_loading);
		
		// Rotating from 360 to 0 degrees turns the image counter-clockwise; Animation.RESTART has
		// the same int value as Animation.RELATIVE_TO_SELF, so the 0.5f pivots put the axis at the
		// image centre.
		spinAnimation = new RotateAnimation(360, 0, Animation.RESTART, 0.5f,
				Animation.RESTART, 0.5f);
		// Each turn lasts 1000 ms, and the linear interpolator keeps the speed even across turn
		// boundaries.
		spinAnimation.setDuration(1000);
		spinAnimation.setRepeatCount(Integer.MAX_VALUE);
		spinAnimation.setInterpolator(new LinearInterpolator());
		
		loadingView.startAnimation(spinAnimation);		
        return view;
    }	
}

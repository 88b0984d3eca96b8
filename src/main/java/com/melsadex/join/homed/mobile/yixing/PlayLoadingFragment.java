/*
 * Inflates fragment_play_loading as the fragment's only view, without attaching it, because the
 * fragment manager adds it to container; it has no other logic.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 播放开始前盖在播放器上的加载页，由播放页在缓冲结束后隐藏。
 */
public class PlayLoadingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_play_loading, container, false);
	}
}

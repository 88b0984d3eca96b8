/*
 * Receives one call per orientation change that OrientationListener detects.
 */
package com.melsadex.join.homed.widget.orientation;

/**
 * OrientationListener 检测到手机转到某个方向时回调。
 */
public interface GestureCallback {

	public void onLandscape();

	public void onReverseLandscape();

	public void onPortrait();
}

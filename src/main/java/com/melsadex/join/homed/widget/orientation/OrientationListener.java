/*
 * The listener reads the x and y gravity components from each accelerometer event and classifies
 * them as one of three orientations. It calls back only when the result differs from the last one.
 * Readings that fit no orientation are dropped and leave the last orientation unchanged, so a
 * later return to the same side fires nothing.
 */
package com.melsadex.join.homed.widget.orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 加速度传感器监听：由重力方向判断手机是竖着、向左横着还是向右横着，方向变化时通知 GestureCallback。
 * 手机平放或斜着（两个方向都不明显）时不做判断。
 */
public class OrientationListener implements SensorEventListener {

	/** 某个轴上的重力分量超过此值（m/s²）才算转到了该方向 */
	private static final float THRESHOLD = 6.5f;

	private static final int ORIENTATION_UNKNOWN = -1;
	private static final int ORIENTATION_PORTRAIT = 0;
	private static final int ORIENTATION_LANDSCAPE = 1;
	private static final int ORIENTATION_REVERSE_LANDSCAPE = 2;

	private final GestureCallback callback;
	private int lastOrientation = ORIENTATION_UNKNOWN;

	public OrientationListener(GestureCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];

		int orientation;
		// A side counts only when its axis passes 6.5 and the other axis stays below 6.5 in
		// magnitude. For example, x 8 and y 3 give landscape, while x 7 and y 7 match nothing and
		// are ignored. An upside-down reading with y below -6.5 is also ignored.
		if (x > THRESHOLD && Math.abs(y) < THRESHOLD) {
			// 顶部朝左
			orientation = ORIENTATION_LANDSCAPE;
		} else if (x < -THRESHOLD && Math.abs(y) < THRESHOLD) {
			// 顶部朝右
			orientation = ORIENTATION_REVERSE_LANDSCAPE;
		} else if (y > THRESHOLD && Math.abs(x) < THRESHOLD) {
			orientation = ORIENTATION_PORTRAIT;
		} else {
			return;
		}

		if (orientation == lastOrientation) {
			return;
		}
		// The orientation is recorded even when there is no callback, so repeats are still
		// suppressed.
		lastOrientation = orientation;
		if (callback == null) {
			return;
		}
		switch (orientation) {
		case ORIENTATION_LANDSCAPE:
			callback.onLandscape();
			break;
		case ORIENTATION_REVERSE_LANDSCAPE:
			callback.onReverseLandscape();
			break;
		case ORIENTATION_PORTRAIT:
			callback.onPortrait();
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

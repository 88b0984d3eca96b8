/*
 * Parses comma-separated camera parameter strings to pick the supported zoom or preview size
 * closest to a target. The two static helpers work only on their arguments and share just the
 * comma pattern and log tag.
 */
package com.melsadex.join.homed.qrcode.zbar;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import java.util.regex.Pattern;

final class CameraConfigUtils {

	static final String TAG = CameraConfigUtils.class.getSimpleName();
	private static final Pattern COMMA_PATTERN = Pattern.compile(",");

	final Context context;
	Point screenResolution;
	Point cameraResolution;
	int previewFormat;
	String previewFormatString;

	CameraConfigUtils(Context context) {
		this.context = context;
	}

	/**
	 * Zoom is compared in tenths with truncation: "1.0,1.5,2.0" with target 16 gives 10, 15 and 20
	 * and returns 15. Ties keep the earlier value because the test is strict. Any unparsable
	 * entry, including an empty string, returns the target unchanged.
	 */
	static int findBestZoomValue(CharSequence stringValues, int tenDesiredZoom) {
		String[] mapsString = COMMA_PATTERN.split(stringValues);
		int bestZoom = 0;
		for (String val : mapsString) {
			val = val.trim();
			double value;
			try {
				value = Double.parseDouble(val);
			} catch (NumberFormatException e) {
				return tenDesiredZoom;
			}
			int tenValue = (int) (10.0 * value);
			if (Math.abs(tenDesiredZoom - tenValue) < Math.abs(tenDesiredZoom - bestZoom)) {
				bestZoom = tenValue;
			}
		}
		return bestZoom;
	}

	/**
	 * Picks the WxH entry with the smallest sum of width and height distances to the screen,
	 * stopping at an exact match. For example, screen 800x480 with "640x480,1280x720" gives diffs
	 * 160 and 720, so 640x480 wins. Malformed entries are logged and skipped, and null is returned
	 * if no positive size was found.
	 */
	static Point findBestPreviewSizeValue(
			CharSequence stringValues, Point screenResolution) {
		int bestX = 0;
		int bestY = 0;
		int size = Integer.MAX_VALUE;
		String[] stringSupportedSizes = COMMA_PATTERN.split(stringValues);
		for (String stringSize : stringSupportedSizes) {
			stringSize = stringSize.trim();

			int dimPosition = stringSize.indexOf('x');
			if (dimPosition < 0) {
				Log.w(TAG, "Bad preview-size: " + stringSize);
				continue;
			}
			int newX;
			int newY;
			try {
				newX = Integer.parseInt(stringSize.substring(0, dimPosition));
				newY = Integer.parseInt(stringSize.substring(dimPosition + 1));
			} catch (NumberFormatException e) {
				Log.w(TAG, "Bad preview-size: " + stringSize);
				continue;
			}
			int newDiff = Math.abs(newX - screenResolution.x)+ Math.abs(newY - screenResolution.y);
			if (newDiff == 0) {
				bestX = newX;
				bestY = newY;
				break;
			} else if (newDiff < size) {
				size = newDiff;
				bestX = newX;
				bestY = newY;
			}
		}
		if (bestX > 0 && bestY > 0) {
			return new Point(bestX, bestY);
		}
		return null;
	}

}

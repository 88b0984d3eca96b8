/*
 * Wraps the system vibrator service: each vibrate() call plays a fixed 50 ms buzz, and the call
 * does nothing when the device returns no vibrator service.
 */
package com.melsadex.join.homed.api;

import android.content.Context;
import android.os.Vibrator;

public final class VibratorHelper {
	
	Context context;
	
	Vibrator vibrator;
	
	final long vibrateDuration = 50;
	
	public VibratorHelper(Context context) {
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public final void vibrate() {
		if (vibrator != null) {
			vibrator.vibrate(vibrateDuration);
		}
	}
}

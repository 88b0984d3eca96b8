/*
 * Wraps the system vibrator service to buzz once for 50 ms, play a pattern, or cancel. Each call
 * does nothing if the service lookup in the constructor returned null.
 */
package com.melsadex.join.homed.mobile.yixing.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

	Context context;
	Vibrator vibrator;
	final long DEFAULT = 50L;
	
	
	public VibratorUtil(Context context) {
		this.context = context;
		this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	
	public void start(){
		if(vibrator != null){
			vibrator.vibrate(DEFAULT);
		}
		
	}
	
	/**
	 * repeat is the pattern index to loop from; -1 plays the pattern once.
	 */
	public void repeat(long[] pattern,int repeat){
		if(vibrator != null){
			vibrator.vibrate(pattern,repeat);
		}
	}
	
	public void release(){
		if(vibrator != null){
			vibrator.cancel();
		}
	}
}

/*
 * Wraps the vibrator service fetched in the constructor. Every method does nothing when that
 * service is null. Callers need the VIBRATE permission.
 */
package com.melsadex.join.homed.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动类。
 *
 *<uses-permission android:name="android.permission.VIBRATE"/>
 *
 */
public class VibratorUtil {

	final long DEFAULT = 50;
	Vibrator vibrator;
	Context context;
	
	public VibratorUtil(Context context) {
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 *震动50毫秒
	 */
	public void start(){ 
		if(vibrator != null){
			vibrator.vibrate(DEFAULT);  
		}
	}
	
	/**
	 * 按给定模式重复震动
	 */
	public void repeat(long[] pattern,int repeat){  
		if(vibrator != null){
			// repeat is the index in pattern to loop back to; -1 plays the pattern once.
			vibrator.vibrate(pattern,repeat); 
		}
	}
	
	/**
	 * 取消震动
	 */
	public void release(){
		if(vibrator != null){
			 vibrator.cancel();  
		}
	}
	
	
}

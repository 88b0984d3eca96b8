/*
 * Static helpers for the app's Android UI layer: mapping a number between ranges, setting view
 * margins, turning a drawable into a bitmap, checking whether a package exists, ordering series
 * items, detecting and filtering text, formatting release times and counts, encoding PNG bytes,
 * opening share choosers and reading a CPU description from /proc/cpuinfo. The methods keep no
 * shared state and need no call order. The one exception is commentFilter, which checks for empty
 * input and then delegates to commentFilter2.
 */
package com.melsadex.join.homed.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.helper.TimeHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * 将值从src空间转到目标空间
	 */
	public static double mapValueFromRangeToRange(
		double value,
		double fromLow,
		double fromHigh,
		double toLow,
		double toHigh) {
		// Linear interpolation: value 5 in [0, 10] mapped to [100, 200] gives scale 0.5 and result
		// 150. Values outside the source range extrapolate, and equal fromLow and fromHigh divide
		// by zero in double, giving Infinity or NaN rather than an exception.
		double fromRangeSize = fromHigh - fromLow;
		double toRangeSize = toHigh - toLow;
		double valueScale = (value - fromLow) / fromRangeSize;
		return toLow + (valueScale * toRangeSize);
	}
	
	public static void setMargin(View view, int left, int top, int right, int bottom){
		// Only views whose layout params support margins are changed; other views are left as they
		// are. requestLayout makes the new margins take effect.
		if(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		    params.setMargins(left, top, right, bottom);
		    view.requestLayout();
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable){
		int width=drawable.getIntrinsicWidth();
		int height=drawable.getIntrinsicHeight();
		// The bitmap uses the drawable's intrinsic size, so drawables without one (reported as -1)
		// make createBitmap throw. Translucent drawables get ARGB_8888 to keep alpha; opaque ones
		// use RGB_565 at half the memory.
		Bitmap bitmap= Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
        : Bitmap.Config.RGB_565);
        Canvas canvas=new Canvas(bitmap);
        drawable.setBounds(0,0, width, height);
        drawable.draw(canvas);
        return  bitmap;
	}
	
	public static boolean checkPackage(Context context,String pkgName){
		boolean ret = false;
		// Null or empty names return false without querying the package manager.
		// GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept.
		if(pkgName!=null && !"".equals(pkgName)){
			try{
				context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
				ret = true;
			}
			catch(PackageManager.NameNotFoundException e){
				ret = false;
			}
		}
		return ret;
	}
	
	
	public static class SeriesComparator implements Comparator<SeriesInfoListObject.SeriesInfoListItem> {

		@Override
		public int compare(SeriesInfoListObject.SeriesInfoListItem lhs, SeriesInfoListObject.SeriesInfoListItem rhs) {
			// The index text must parse as a long, or NumberFormatException is thrown. Comparing
			// rhs to lhs sorts descending: indexes 3 and 7 order as 7, then 3.
			Long newOne = Long.parseLong(lhs.getSeries_idx());
			Long oldOne = Long.parseLong(rhs.getSeries_idx());
			return oldOne.compareTo(newOne);
		}

	}
	
	public static SeriesComparator createSeriesComparator() {
		return new SeriesComparator();
	}

	
	/**
	 * Checks char by char and returns true at the first char in any of the three CJK blocks. An
	 * empty string returns false. Characters outside the BMP arrive as surrogate chars and never
	 * match.
	 */
	public static boolean isCJK(String str) {
		int length = str.length();
		for (int i = 0; i < length; i++) {
			char c = str.charAt(i);
			Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);

			if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(ub)
					|| Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
							.equals(ub)
					|| Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
							.equals(ub))
				return true;
		}
		return false;
	}
	
	/**
	 * 今天之前的时间显示月-日，否则显示时:分
	 * @param release_time 形如 yyyy-MM-dd HH:mm:ss
	 */
	public static String getShowTime(String release_time) {
		System.out.println("release_time:"+release_time);
		String showtime = "00:00";
		// Shorter input returns "00:00", because the time branch reads chars 11–16 and needs at
		// least 16 characters.
		if(TextUtils.isEmpty(release_time)||release_time.length()<16){
			return showtime;
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date currentDate = null;
		try {
			// Only the yyyy-MM-dd prefix is parsed; on failure the MM-dd part is returned
			// directly.
			currentDate = formatter.parse(release_time.substring(0, 10));
		} catch (ParseException e) {
			e.printStackTrace();
			return release_time.substring(5, 10);
		}

		System.out.println("currentDate:"+formatter.format(currentDate));
		//开始毫秒数
		long startTimeStamp = currentDate.getTime();
		//结束毫秒时间
		long endTimeStamp = TimeHelper.getUTCMillisecond(0)*1000;
		//如果比今天小，显示月份，不显示时间
		if(startTimeStamp < endTimeStamp){
			// Chars 5–10 of yyyy-MM-dd HH:mm:ss are MM-dd; chars 11–16 in the else branch are
			// HH:mm.
			showtime = release_time.substring(5, 10);
		}else{
			//如果比今天大于，显示时间，不显示月份
			showtime = release_time.substring(11, 16);
		}
		return showtime;
	}
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {ByteArrayOutputStream output = new ByteArrayOutputStream();
         // PNG is lossless, so the quality argument 100 has no effect. When needRecycle is true,
         // the bitmap is recycled after encoding and the caller must not use it again.
         bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
         if (needRecycle) {
         bmp.recycle();
         }
         byte[] result = output.toByteArray();
         try {
         output.close();
         } catch (Exception e) {
         e.printStackTrace();
         }
         return result;
         }
	
	public static void invokeSystemShareSingle(Context context, Uri uri){
		Log.d("invokeSystemShare", "uri:"+uri);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("image/*");
		context.startActivity(Intent.createChooser(shareIntent, "分享到"));
	}
	
	public static void invokeSystemShareMulti(Context context, ArrayList<Uri> uris){
		Log.d("invokeSystemShare", "uri:"+uris);
		Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		// ACTION_SEND_MULTIPLE needs the URIs as a parcelable list under EXTRA_STREAM.
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		shareIntent.setType("image/*");
		context.startActivity(Intent.createChooser(shareIntent, "分享到"));
	}
	
	public static String getCpuInfo(){ //底下这些属性通过"cat /proc/cpuinfo "命令可以得到
        String str1 = "/proc/cpuinfo";
        String str2 = "";
        String cpuInfo = "";
        String[] arrayOfString;
        try { 
            FileReader fr = new FileReader (str1);
            BufferedReader localBufferedReader = new BufferedReader (fr, 8192);
            // Only the first line is read. It is split on whitespace, and the first two tokens are
            // dropped. Example: "Processor : ARMv7 rev 0" gives "ARMv7 rev 0 ", with a trailing
            // space. On IOException, whatever was gathered so far (usually "") is returned.
            str2 = localBufferedReader.readLine();
            arrayOfString = str2.split("\\s+");
            for (int i = 2; i < arrayOfString.length; i++) { 
            	cpuInfo = cpuInfo+arrayOfString[i]+" ";
            }
            localBufferedReader.close();
        } catch (IOException e) { 
       } 
       return cpuInfo; 
    } 
	
	    // 输入字符串过滤
		public static String commentFilter(String in) {
			// Empty or null input returns null, not "".
			if (TextUtils.isEmpty(in))
				return null;
			return commentFilter2(in);
		}
		
		public static String commentFilter2(String str) {
			if (!TextUtils.isEmpty(str)) {
				  // The allowed set is a character class body: whitespace, ASCII letters, a long
				  // list of punctuation and symbol characters, and a CJK ideograph range.
				  String _judge="\\sa-zA-Z\uff0b\uff0d\u00d7\u00f7\u2248\u2261\u2260\uff1d\u00b1\u221a\u2264\u2265\uff1c\uff1e\u226e\u226f\u2237\u2571\u2572\u222b\u222e\u221d\u221e\u2227\u2228\u2211\u220f\u222a\u2229\u2208\u2235\u2234\u22a5\u2225\u2220\u2312\u2299\u224c\u223d\u2252\u2266\u2267\u00bd\u00bc\u00be\u215b\u215c\u215d\u215e\uff04\uff05\uff26\u00ba\u2103\u00c5\u338f\u03a9\u00b2\u00b3,.?!:/@...\";'~()<>*&`#$%^_+-=|\\[\\]\\{\\}\\\\\uff5e.\uff08\uff09\uff0c\u3002\uff1f\uff01\uff1a\u3001@\u2026\u2026\u201c\u201d\uff1b\u2018\u2019\u02c9\u00a8\uff0e\uff5c\u3003\u2016\u3005\u300c\u300d\u300e\u300f\u3016\u3017\u2236\uff07\uff02\uff0f\uff0a\uff06\uff3c\uff03\uff04\uff05\ufe3f\uff3f\uff0b\uff0d\uff1d\uff1c&\uff3b\uff3d\u3010\u3011\u2014\u2014\u00b7\uff40#\uffe5%\u02c7\u2022+=\uff5b\uff5d*\u3014\u3015\u3008\u3009\u300a\u300b\u4e00-\u9fa5-";
	              // Negating the class with * makes split cut out every run of disallowed
	              // characters. Appending the pieces back together leaves only allowed characters,
	              // in their original order.
	              String regEx="[^"+_judge+"]*";
					StringBuffer b = new StringBuffer();
			        Pattern p = Pattern.compile(regEx);
					String[] tmp = p.split(str);
					for(String s:tmp){
						b.append(s);
					}
					Log.i("Utils commentFilter2:", b.toString());
					return b.toString();
			}
			return null;
		}
		
		
		/**
		 * 播放/评论/点赞 量，多于1万时以万为单位表示
		 */
		public static String getDigitalDesc(long num){
			String text = "";
			// Counts above 11000 are divided by 10000 as a float, so 12345 gives "1.2345万" and
			// 20000 gives "2.0万". Counts from 10001 to 11000 give "1万+". Counts of 10000 or less
			// are printed as plain digits.
			if(num>11000)
				text = (num/10000F)+"万";
			else if(num>10000)
				text =  "1万+";
			else
				text = num + "";
			return text;
		}
	
}

/*
 * Static helpers for an Android app: device and package queries, count and time formatting,
 * comment text filtering, and a Runnable that downloads an image to a file and reports the result
 * with a Toast. getVersionName and the image task read BaseApplication.instance, so it must be set
 * before they run. The other helpers keep no state and do not depend on each other.
 */
package com.melsadex.join.homed.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.util.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.Character.UnicodeBlock;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * App工具类
 */
public final class AppUtils {

    /** 获取Cpu信息 */
    public static String getCpuInfo() {
		String cpuInfo = "";
        FileReader fr = null;
        BufferedReader localBufferedReader = null;
        try {
            // Only the first line of /proc/cpuinfo is read. Its first two whitespace tokens are
            // dropped and the rest are joined with spaces, so "Processor : ARMv7 rev 2" gives
            // "ARMv7 rev 2 " with a trailing space. On an IOException the method returns whatever
            // text was built before the failure.
            fr = new FileReader("/proc/cpuinfo");
            localBufferedReader = new BufferedReader(fr, 8192);
            String text = localBufferedReader.readLine();
            String[] array = text.split("\\s+");
            for ( int i = 2; i < array.length; i++) {
                cpuInfo += (array[i] + " ") ;
            }
            localBufferedReader.close();
        } catch (IOException e) {}
        return cpuInfo;
    }

    /** 格式化数字 
     * @param num
     * @return
     */
    public static String formatCount(long num) {
		String str = "";
		// Counts above 11000 are shown in units of ten thousand using the float's own digits, so
		// 25000 gives "2.5万" and 12345 gives "1.2345万". Counts from 10001 to 11000 become "1万+",
		// and anything up to 10000, negatives included, is printed unchanged.
		if (num > 11000) {
			str = num / 10000.0f + "万";
		} else if (num > 10000) {
			str = "1万+";
		} else {
			str = String.valueOf(num);
		}
        return str;
    }

    /** 查询某个App是否已安装
     * @param appId
     * @return true-安装，false-未安装
     */
    public static boolean isPackageInstalled(Context context, String appId) {
        boolean ok = true;
        // An empty id counts as not installed without a lookup. Otherwise a successful lookup
        // means installed, and NameNotFoundException means not installed.
        if ("".equals(appId)) {
            ok = false;
        } else {
            try {
                context.getPackageManager().getApplicationInfo(appId, PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
                ok = false;
            }
        }
        return ok;
    }

    /** 字符串是否包含有中文 */
    public static boolean containsChinese(String str) {
        boolean ok = false;
        // str must not be null. The scan stops at the first character in any of the three CJK
        // ideograph blocks, so an empty string returns false.
        int size = str.length();
        for (int i = 0; i < size; i++) {
            UnicodeBlock ub = UnicodeBlock.of(str.charAt(i));
            if (UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(ub)
                    || UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(ub)
                    || UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(ub)) {
                ok = true;
                break;
            }
        }
        return ok;
    }
    
	/** 获取版本名称 */
	public static String getVersionName() {
		String ver = "";
		try {
			PackageInfo info = BaseApplication.instance.getPackageManager()
					.getPackageInfo(BaseApplication.instance.getPackageName(), 0);
			String name = info.versionName;
			if (!TextUtils.isEmpty(name)) {
				ver = name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}
	
    /** 发布时间早于今天时返回 MM-dd，否则返回 HH:mm */
    public static String formatReleaseTime(String release_time) {//"yyyy-MM-dd HH:mm:ss"
        String timeStr;
        System.out.println("release_time:"+release_time);
        // The input is expected to look like "yyyy-MM-dd HH:mm...". Empty input, or input shorter
        // than 16 characters, gives "00:00" without parsing.
        if(TextUtils.isEmpty(release_time) || release_time.length()<16){
            return "00:00";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String dateStr = release_time.substring(0, 10);
            // Only the first 10 characters are parsed, which gives midnight of that day in the
            // default time zone. That value is compared with TimeUtil.getDayStartSeconds(0)
            // converted to milliseconds.
            Date currentDate = format.parse(dateStr);
            System.out.println("currentDate:"+format.format(currentDate));
            long currentMills = currentDate.getTime();
            long todayMillis = TimeUtil.getDayStartSeconds(0) * 1000;
            // Earlier days return characters 5 to 9 (month-day), and other days return characters
            // 11 to 15 (hour:minute). A ParseException falls back to the month-day form.
            if (currentMills < todayMillis) {
                timeStr =  release_time.substring(5,10);
            } else { // today
                timeStr =  release_time.substring(11,16);
            }
        } catch (final ParseException e) {
            e.printStackTrace();
            timeStr =  release_time.substring(5,10);
        }
        return timeStr;
    }
    //过滤评论中不在白名单内的字符（如表情）
    public static String filterComment(String str) {
        // Null or empty input returns null, not an empty string.
        if (TextUtils.isEmpty(str)) return null;

        if (TextUtils.isEmpty(str)) return null;

        String deviceNamePatter = "[^"+ "\\sa-zA-Z\uff0b\uff0d\u00d7\u00f7\u2248\u2261\u2260\uff1d\u00b1\u221a\u2264\u2265\uff1c\uff1e\u226e\u226f\u2237\u2571\u2572\u222b\u222e\u221d\u221e\u2227\u2228\u2211\u220f\u222a\u2229\u2208\u2235\u2234\u22a5\u2225\u2220\u2312\u2299\u224c\u223d\u2252\u2266\u2267\u00bd\u00bc\u00be\u215b\u215c\u215d\u215e\uff04\uff05\uff26\u00ba\u2103\u00c5\u338f\u03a9\u00b2\u00b3,.?!:/@...\";'~()<>*&`#$%^_+-=|\\[\\]\\{\\}\\\\\uff5e.\uff08\uff09\uff0c\u3002\uff1f\uff01\uff1a\u3001@\u2026\u2026\u201c\u201d\uff1b\u2018\u2019\u02c9\u00a8\uff0e\uff5c\u3003\u2016\u3005\u300c\u300d\u300e\u300f\u3016\u3017\u2236\uff07\uff02\uff0f\uff0a\uff06\uff3c\uff03\uff04\uff05\ufe3f\uff3f\uff0b\uff0d\uff1d\uff1c&\uff3b\uff3d\u3010\u3011\u2014\u2014\u00b7\uff40#\uffe5%\u02c7\u2022+=\uff5b\uff5d*\u3014\u3015\u3008\u3009\u300a\u300b\u4e00-\u9fa5-"+ "]*";

        StringBuffer buffer = new StringBuffer();
        Pattern p = Pattern.compile(deviceNamePatter);
        // Splitting on those runs and joining the pieces deletes the runs, so allowed characters
        // keep their order.
        String [] strs = p.split(str);
        for (String string : strs) {
            buffer.append(string);
        }
        Log.i("Utils commentFilter2:",buffer.toString());
        return buffer.toString();
    }

	/**
	 * 保存图片线程
	 */
	public static final class ImageSaveTask implements Runnable {

		final String url;
	
		final File file;
	
		final Handler handler;

		public ImageSaveTask(String url, File file, Handler handler) {
			this.url = url;
			this.file = file;
			this.handler = handler;
		}
	
		@Override
		public final void run() {
			try {
				// The download writes straight into a new FileOutputStream for file. Each Toast is
				// posted through handler, so it shows on that handler's thread.
				// FileNotFoundException, which FileOutputStream throws when the file cannot be
				// opened, shows the failure Toast instead.
				ImageLoader2.getInstance(BaseApplication.instance).download(url, new FileOutputStream(file));
				handler.post(new Runnable() {
					@Override
					public final void run() {
						Toast.makeText(BaseApplication.instance, "保存至目录:" + file.getAbsolutePath(), 
								Toast.LENGTH_SHORT).show();
					}
				});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public final void run() {
						Toast.makeText(BaseApplication.instance, "下载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};
}

/*
 * Static helpers for the home listing: one turns a date string into a short display form, and the
 * other two test whether a category matches the one the app holds at a given label position.
 */
package com.melsadex.join.homed.mobile.yixing.widget.view;

import android.util.Log;

import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.mobile.application.MobileApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonHelper {

	private static String TAG = CommonHelper.class.getSimpleName();

	/**
	 * Values longer than 8 characters are parsed as yyyy-MM-dd and the rest as yyyyMMdd; if
	 * parsing fails, the preset result of today's MM-dd is returned.
	 */
	public static String formatEvent_idx(String oldEvent_idx) {

		String newEvent_idx = "";
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		if (oldEvent_idx.length() > 8) {
			df = new SimpleDateFormat("yyyy-MM-dd");
		} else {
			df = new SimpleDateFormat("yyyyMMdd");
		}
		DateFormat df1 = new SimpleDateFormat("MM-dd");
		newEvent_idx = df1.format(new Date());

		try {

			Date nowDate = new Date();// 当前时间
			Date eventDate = df.parse(oldEvent_idx);
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(nowDate);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(eventDate);
			boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
			// A date in the current year prints only MM-dd; any other year prints the full
			// yyyy-MM-dd.
			if (isSameYear) {
				newEvent_idx = df1.format(eventDate);
			} else {
				newEvent_idx = new SimpleDateFormat("yyyy-MM-dd").format(eventDate);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "formatEvent_idx exception" + e.getMessage());
		}

		return newEvent_idx;

	}

	/**
	 * Returns false unless the app root is set and a category exists at that position; otherwise
	 * it compares the content types with ==.
	 */
	public static Boolean equalContentType(TypeListObject.TypeChildren type, int lable) {

		if (MobileApplication.sApp.root != null) {
			if (MobileApplication.getTypeChildrenByLabelPosition(lable) != null) {
				if (type.getProgram_property().getContent_type() == MobileApplication.getTypeChildrenByLabelPosition(lable)
						.getProgram_property().getContent_type()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Same checks as equalContentType, but compares the two categories' ids with ==.
	 */
	public static Boolean equalId(TypeListObject.TypeChildren type, int label) {

		if (MobileApplication.sApp.root != null) {
			if (MobileApplication.getTypeChildrenByLabelPosition(label) != null) {
				if (type.getId() == MobileApplication.getTypeChildrenByLabelPosition(label)
						.getId()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		return false;
	}
}

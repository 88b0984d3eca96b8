/*
 * Sets the global theme color resource from a theme number: 1 to 13 select the matching
 * homed_theme color, and any other value, including 0 and negatives, falls back to homed_theme0.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.R;

public final class ThemeHelper {

	/**
	 * UserInfoListener passes the server color_id minus one, so color_id 5 becomes 4 and selects
	 * homed_theme4, while color_id 1 becomes 0 and gets the default.
	 */
	public static void applyTheme(int colorId) {
		switch (colorId) {
		case 1:
			AppConfig.themeColorRes = R.color.homed_theme1;
			break;
		case 2:
			AppConfig.themeColorRes = R.color.homed_theme2;
			break;
		case 3:
			AppConfig.themeColorRes = R.color.homed_theme3;
			break;
		case 4:
			AppConfig.themeColorRes = R.color.homed_theme4;
			break;
		case 5:
			AppConfig.themeColorRes = R.color.homed_theme5;
			break;
		case 6:
			AppConfig.themeColorRes = R.color.homed_theme6;
			break;
		case 7:
			AppConfig.themeColorRes = R.color.homed_theme7;
			break;
		case 8:
			AppConfig.themeColorRes = R.color.homed_theme8;
			break;
		case 9:
			AppConfig.themeColorRes = R.color.homed_theme9;
			break;
		case 10:
			AppConfig.themeColorRes = R.color.homed_theme10;
			break;
		case 11:
			AppConfig.themeColorRes = R.color.homed_theme11;
			break;
		case 12:
			AppConfig.themeColorRes = R.color.homed_theme12;
			break;
		case 13:
			AppConfig.themeColorRes = R.color.homed_theme13;
			break;
		default:
			AppConfig.themeColorRes = R.color.homed_theme0;
			break;
		}
	}

}

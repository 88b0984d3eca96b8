/*
 * Handles the account-info response. On ret 0 it derives the theme from color_id, records the
 * user's identity, saves the theme, identity, rank and phone to preferences and keeps the first
 * home's name. On a null result or a nonzero ret it only logs. In either case it then requests the
 * program-type list with NoCache for TypeListListener, the next step of the chain.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.UserPrefs;
import com.melsadex.join.homed.entity.UserInfoObject;

import java.util.List;

final class UserInfoListener implements JSONApiHelper.StringResponseListener {

	final String accessToken;
	final AutoLoginHandler handler;

	UserInfoListener(AutoLoginHandler handler, String accessToken) {
		this.handler = handler;
		this.accessToken = accessToken;
	}

	@Override
	public final void onResponse(String jsonStr) {

		UserInfoObject userInfoObject = new Gson().fromJson(jsonStr, UserInfoObject.class);
		if (userInfoObject != null) {
			if (userInfoObject.getRet() == 0) {
				// Server color ids start at 1 for the first theme, so color_id 3 gives
				// currentTheme 2.
				if (userInfoObject.getColor_id() > 0) {
					AppConfig.currentTheme = userInfoObject.getColor_id() - 1;
				} else {
					// colorId为0时主题为默认主题
					AppConfig.currentTheme = 0;
				}

				// TypeListListener's call to MonitorTreeFilter reads this value, so it must be set
				// before the type list is requested below.
				AppConfig.userIdentity = userInfoObject.getSource();

				// Must run after currentTheme is set; the themeColorRes it sets is saved a few
				// lines below.
				ThemeHelper.applyTheme(AppConfig.currentTheme);

				// 登录成功之后，储存用户信息
				UserPrefs preference = UserPrefs.getInstance(handler.context);

				// 存主题编号
				preference.editor.putInt("current_theme",
						(userInfoObject.getColor_id() > 0) ? userInfoObject.getColor_id() - 1 : 0);
				// 存主题颜色
				preference.editor.putInt("current_theme_color", AppConfig.themeColorRes);

				// 存额外的用户信息
				preference.editor.putInt("identity", userInfoObject.getSource());
				preference.editor.putInt("rand_id", userInfoObject.getRank_id());
				preference.editor.putString("rank_name", userInfoObject.getRank_name());
				preference.editor.putInt("identity", userInfoObject.getSource());
				preference.editor.putString("phone", userInfoObject.getTelephone());
				
				// The puts above are batched in the editor until this commit.
				preference.editor.commit();

				UserInfoObject infoOjbect = userInfoObject;

				UserPrefs.getInstance(handler.context).saveUserInfo(infoOjbect);
				// Only the first home is used; a missing or empty list leaves currentHomeName
				// unchanged.
				if (infoOjbect.getHome_list() != null && infoOjbect.getHome_list().size() > 0) {
					List<UserInfoObject.Home> homes = infoOjbect.getHome_list();
					UserInfoObject.Home home = homes.get(0);
					AppConfig.currentHomeName = home.getHome_name();
				}
			} else {
				Log.e(handler.tag, "获取手机主题颜色失败!");
			}
		} else {
			Log.e(handler.tag, "获取手机主题颜色失败!");
		}

		// 获取分类列表
		ApiManager.getInstance();
		// Runs on success and on failure alike, so the chain goes on to TypeListListener either
		// way.
		ApiManager.getProgramTypeList(accessToken, "0", JSONApiHelper.CallbackType.NoCache, new TypeListListener(handler));
	}

}

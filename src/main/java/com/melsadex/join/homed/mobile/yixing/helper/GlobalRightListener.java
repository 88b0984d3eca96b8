/*
 * Handles the global-rights response in the login chain and decides whether the account may log in
 * right now. A null or unparsable body fails the login. A missing or empty worktime list grants
 * access at any time; otherwise access is granted only when today's day and the current minute
 * fall within a listed period. A grant marks the user as logged in, saves the login info and
 * requests account info, handing off to UserInfoListener. Each failure shows a toast and reports
 * result 1 with no credentials.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.api.UserPrefs;
import com.melsadex.join.homed.entity.GlobalRightObject;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.Calendar;
import java.util.List;

final class GlobalRightListener implements JSONApiHelper.StringResponseListener {

	final AutoLoginHandler handler;
	final UserPrefs userPrefs;
	final Logininfo loginInfo;

	GlobalRightListener(AutoLoginHandler handler, UserPrefs userPrefs, Logininfo loginInfo) {
		this.handler = handler;
		this.userPrefs = userPrefs;
		this.loginInfo = loginInfo;
	}

	@Override
	public final void onResponse(String jsonStr) {
		// A null body is treated as a lost connection.
		if (jsonStr == null) {
			ToastUtil.showCenterToast(handler.context,
					handler.context.getResources().getString(R.string.network_disconnection));
			if (handler.callback != null) {
				handler.callback.onLoginResult(1, null, null);
			}
			return;
		}

		// Gson returns null for an empty string and throws on a malformed one; both are handled here.
		GlobalRightObject globalRightOjbect = null;
		try {
			globalRightOjbect = new Gson().fromJson(jsonStr, GlobalRightObject.class);
		} catch (JsonParseException e) {
			globalRightOjbect = null;
		}
		if (globalRightOjbect == null) {
			ToastUtil.showCenterToast(handler.context,
					handler.context.getResources().getString(R.string.network_disconnection));
			if (handler.callback != null) {
				handler.callback.onLoginResult(1, null, null);
			}
			return;
		}

		// No worktime limits means login is allowed at any hour.
		if (globalRightOjbect.getWorktimeList() == null || globalRightOjbect.getWorktimeList().size() == 0) {
			userPrefs.putInt("login", 1);
			userPrefs.putInt("identity", 1);
			userPrefs.saveLoginInfo(loginInfo);

			// Only this unrestricted path sets iconUrl and loginState; the time-window branch
			// below sets neither.
			AppConfig.iconUrl = loginInfo.getIcon_url().getIcon_140();

			AppConfig.loginState = 1;
			// 获取账号信息
			String accessToken = loginInfo.getAccess_token();
			String url = AppConfig.accessUrl + "account/user/get_info";
			RequestParams params = new RequestParams();
			params.put("accesstoken", accessToken);
			JSONApiHelper.callJSONAPI(handler.context, JSONApiHelper.CallbackType.ForceUpdate, url, params,
					new UserInfoListener(handler, accessToken));
		} else {

			// Each item pairs a day number with its list of allowed minute ranges.
			List<GlobalRightObject.WorktimeItem> worktimeItems = globalRightOjbect.getWorktimeList();
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives 1 (Monday) to 7 (Sunday), as the
			// login screen counts; day 0 in an item means every day.
			int daysOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
			if (daysOfWeek == 0) {
				daysOfWeek = 7;
			}

			for (GlobalRightObject.WorktimeItem worktimeItem : worktimeItems) {
				/* day为0时对每天都生效 */
				if (worktimeItem.getDay() == 0 || worktimeItem.getDay() == daysOfWeek) {

					List<GlobalRightObject.WorkperiodItem> workPeriodItems = worktimeItem.getWorkperiodList();
					for (GlobalRightObject.WorkperiodItem w : workPeriodItems) {
						// Minutes since midnight: 09:05 gives 9 * 60 + 5 = 545, which fits a
						// period with start_time 540 and end_time 600, since both ends count.
						int minutes = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60
								+ Calendar.getInstance().get(Calendar.MINUTE);
						if (w.getStart_time() <= minutes && w.getEnd_time() >= minutes) {
							userPrefs.putInt("login", 1);
							userPrefs.putInt("identity", 1);
							userPrefs.saveLoginInfo(loginInfo);

							// 获取账号信息
							String accessToken = loginInfo.getAccess_token();
							String url = AppConfig.accessUrl + "account/user/get_info";
							RequestParams params = new RequestParams();
							params.put("accesstoken", accessToken);
							JSONApiHelper.callJSONAPI(handler.context, JSONApiHelper.CallbackType.ForceUpdate, url,
									params, new UserInfoListener(handler, accessToken));

							// Stops at the first matching period so user info is requested only
							// once. If nothing matches, the login fails below.
							return;
						}
					}
				}
			}
			// Reached when no item for today or for day 0 has a period that covers the current
			// minute.
			ToastUtil.showCenterToast(handler.context, "该帐号现在没有登录权限");
			if (handler.callback != null) {
				handler.callback.onLoginResult(1, null, null);
			}

		}

	}

}

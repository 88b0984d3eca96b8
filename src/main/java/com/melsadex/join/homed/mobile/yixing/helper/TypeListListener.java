/*
 * Final step of the login chain. It parses the program-type list, installs the first entry as the
 * application's root type and prunes the monitoring branch, then reloads user config and reports
 * result 3. The last two steps run even when the body is missing or unparsable, so login still
 * completes, just without a new type tree.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.mobile.application.MobileApplication;

final class TypeListListener implements JSONApiHelper.StringResponseListener {

	final AutoLoginHandler handler;

	TypeListListener(AutoLoginHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onResponse(String jsonStr) {
		TypeListObject typeListObject;
		try {
			typeListObject = new Gson().fromJson(jsonStr, TypeListObject.class);
		} catch (JsonParseException e) {
			typeListObject = null;
		}
		if (typeListObject != null) {
			// Only the first entry becomes the root; the rest are ignored.
			if (typeListObject.getType_list() != null && typeListObject.getType_list().size() > 0) {
				TypeListObject.TypeChildren c = (TypeListObject.TypeChildren) typeListObject.getType_list().get(0);
				MobileApplication.setRootType(c);
				// Must follow setRootType, because the filter looks up its branch in the tree just
				// installed.
				MonitorTreeFilter.filterMonitorTree();
			}
		}
		// 登录过后再更新
		AppConfig.loadUserConfig(handler.context, true);

		if (handler.callback != null) {
			handler.callback.onLoginResult(3, null, null);
		}
	}

}

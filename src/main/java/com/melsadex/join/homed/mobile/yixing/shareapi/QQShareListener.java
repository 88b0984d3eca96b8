/*
 * Logs each Tencent UI callback under one tag: the cancellation, the completion response, and on
 * error the code, detail and message. Nothing is shown to the user.
 */
package com.melsadex.join.homed.mobile.yixing.shareapi;

import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public final class QQShareListener implements IUiListener {
	private String tag = "QQShareUiListener";

	@Override
	public void onCancel() {
		Logger.debug(tag, "onCancel");
	}

	@Override
	public void onComplete(Object response) {
		Logger.debug(tag, "BaseUiListener:" + response);
	}

	@Override
	public void onError(UiError e) {
		Logger.debug(tag, "onError:" + e.errorCode);
		Logger.debug(tag, "onError:" + e.errorDetail);
		Logger.debug(tag, "onError:" + e.errorMessage);
	}
};

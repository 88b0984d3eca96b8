/*
 * Shares a video or the app itself to QQ and Qzone through the inherited tencent client. Both
 * share methods build the same target URL: the app download page for type 0, and otherwise the
 * share page with the video's id, name and type. They then pass a Bundle of title, summary and
 * image to the client with qqListener, which turns the result into a toast. shareToWeibo only
 * checks the QQ login and prompts when it is missing.
 */
package com.melsadex.join.homed.mobile.yixing.shareapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.share.QQShareBase;
import com.melsadex.join.homed.share.ShareInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QqShareHandler extends QQShareBase {
	private static final String TAG = QqShareHandler.class.getSimpleName();

	@Override
	public void shareToWeibo() {
		Log.i(TAG, "sharedToWeibo");
		if (tencent != null) {
			// Being logged in means a valid session and a known open id. The prompt appears only
			// when the client exists but either of these is missing.
			boolean ready = tencent.isSessionValid() && tencent.getOpenId() != null;
			if (!ready) {
				Toast.makeText(context, "请使用	QQ帐号登录" + context.getString(R.string.app_name),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void shareToQQ(Activity activity, ShareInfo info) {
		Log.i(TAG, "shareToQzone");
		String shareurl;
		if (info.type == 0)
			shareurl = AppConfig.appDownloadUrl;
		else {
			try {
				// The app name and video name are URL-encoded as UTF-8 so that spaces and
				// non-ASCII text survive in the query, so a name "A B" becomes A+B. The id and
				// type are appended as they are.
				shareurl = AppConfig.shareUrl + "?appname="
						+ URLEncoder.encode(context.getString(R.string.app_name), "UTF-8")
						+ "&videoid=" + info.videoId + "&videoname="
						+ URLEncoder.encode(info.videoName, "UTF-8") + "&type="
						+ info.type;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				shareurl = AppConfig.shareUrl + "?appname="
						+ context.getString(R.string.app_name) + "&videoid=" + info.videoId + "&videoname="
						+ info.videoName + "&type=" + info.type;
			}

		}
		Log.d(TAG, "actionUrl = " + shareurl);
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", info.videoName);
		// Descriptions under 19 characters pass unchanged. Longer ones are cut to their first 19
		// and get an ellipsis, so a 25-character text becomes 19 characters plus ….
		params.putString("summary", (info.description.length() < 19 ? info.description : info.description.substring(0, 19)+ "…"));
		params.putString("targetUrl", shareurl);
		if (!TextUtils.isEmpty(info.imageUrl))
			params.putString("imageUrl", info.imageUrl);

		params.putString("appName", context.getString(R.string.app_name));
		tencent.shareToQQ(activity, params, qqListener);
	}

	@Override
	public void shareToQzone(Activity activity, ShareInfo info) {
		Log.i(TAG, "shareToQzone");
		String shareurl;
		if (info.type == 0)
			shareurl = AppConfig.appDownloadUrl;
		else {
			// As in shareToQQ, the query values are URL-encoded as UTF-8.
			try {
				shareurl = AppConfig.shareUrl + "?appname="
						+ URLEncoder.encode(context.getString(R.string.app_name), "UTF-8") + "&videoid=" + info.videoId
						+ "&videoname=" + URLEncoder.encode(info.videoName, "UTF-8") + "&type=" + info.type;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				shareurl = AppConfig.shareUrl + "?appname="
						+ context.getString(R.string.app_name) + "&videoid=" + info.videoId
						+ "&videoname=" + info.videoName + "&type=" + info.type;
			}
		}
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", info.videoName);
		// Unlike shareToQQ, Qzone gets the full description, and the image is sent as a
		// one-element list under imageUrl.
		params.putString("summary", info.description);
		params.putString("targetUrl", shareurl);
		if (!TextUtils.isEmpty(info.imageUrl)) {
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(info.imageUrl);
			params.putStringArrayList("imageUrl", imageUrls);
		}
		tencent.shareToQzone(activity, params, qqListener);
	}

	IUiListener qqListener = new IUiListener() {

		@Override
		public void onCancel() {
			Log.i(TAG, "onCancel");
			Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object value) {
			Log.i(TAG, "BaseUiListener:" + value);
			try {
				JSONObject jsonObj = (JSONObject) value;
				// A ret of 0 means success. Any other value, or a response without ret, gives the
				// failure toast.
				int ret = jsonObj.getInt("ret");
				if (ret == 0) {
					Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT)
							.show();
				} else
					Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(UiError e) {
			Log.i(TAG, "onError:" + e.errorCode);
			Log.i(TAG, "onError:" + e.errorDetail);
			Log.i(TAG, "onError:" + e.errorMessage);
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}

	};
}

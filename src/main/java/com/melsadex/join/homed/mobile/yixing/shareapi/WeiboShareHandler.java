/*
 * Builds one Weibo multi-message for a video or for the app. It holds a text line, the given
 * image, and a web-page card with the app logo as thumbnail. The card links to the download page
 * for type 0 and to the encoded video share page otherwise. The request goes out through the
 * inherited weiboApi with an AuthInfo and any stored access token. When the SDK completes an
 * authorization, a valid new token is saved so that later calls here load it.
 */
package com.melsadex.join.homed.mobile.yixing.shareapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.share.ShareInfo;
import com.melsadex.join.homed.share.WeiboShareBase;
import com.melsadex.join.homed.share.WeiboShareManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WeiboShareHandler extends WeiboShareBase {
	private static final String TAG = WeiboShareHandler.class.getSimpleName();

	@Override
	public void shareToWeiboAllInOne(final Activity activity, ShareInfo info) {
		Log.i(TAG, "sharedToWeiboAllInOne");
		WeiboMultiMessage multiMessage = new WeiboMultiMessage();

		// 1. initialize text object, It's a must object for your sharing
		TextObject textObject = new TextObject();
		// The text is always the video name in 《》. A non-empty description follows, cut to 40
		// characters and always ending with an ellipsis. So 50 characters become the first 40 plus
		// …, and 10 characters stay whole plus ….
		textObject.text = TextUtils.isEmpty(info.description) ? "《" + info.videoName + "》"
				: "《" + info.videoName + "》" + (info.description.length() > 40 ? info.description.substring(0, 40) : info.description) +"…";
		multiMessage.textObject = textObject;

		// 2. initialize image object
		ImageObject imageObject = new ImageObject();


      imageObject.setImageObject(info.image);


		// set image object to the message ,supporting single object
		multiMessage.imageObject = imageObject;

		// 3. initialize web page object
		WebpageObject mediaObject = new WebpageObject();
		// Each share gets a fresh GUID as the card's identify value.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "";
		mediaObject.description ="下载" + appContext.getString(R.string.app_name);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// inSampleSize 10 makes the decoder subsample the logo, so the thumbnail bitmap is much
		// smaller than the full drawable.
		options.inSampleSize = 10;
		Bitmap pic = BitmapFactory.decodeResource(appContext.getResources(),
				R.drawable.logo_share, options);
		mediaObject.setThumbImage(pic);
		pic.recycle();
		// Type 0 links to the app download page. Other types link to the video page with its
		// query values URL-encoded as UTF-8, as in QqShareHandler.
		if (info.type != 0) {
			try {
				mediaObject.actionUrl = AppConfig.shareUrl + "?appname="
						+ URLEncoder.encode(appContext.getString(R.string.app_name), "UTF-8") + "&videoid=" + info.videoId
						+ "&videoname=" + URLEncoder.encode(info.videoName, "UTF-8") + "&type=" + info.type;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mediaObject.actionUrl = AppConfig.shareUrl + "?appname="
						+ appContext.getString(R.string.app_name) + "&videoid=" + info.videoId
						+ "&videoname=" + info.videoName + "&type=" + info.type;
			}
		} else
			mediaObject.actionUrl = AppConfig.appDownloadUrl;

		multiMessage.mediaObject = mediaObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = multiMessage;

		// The AuthInfo carries the app key, the redirect URL and the permission scopes, and it is
		// passed to sendRequest together with the token.
		AuthInfo authInfo = new AuthInfo(
				activity,
				AppConfig.weiboAppKey,
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog,"
						+ "invitation_write");

		Oauth2AccessToken accessToken = WeiboShareManager.loadAccessToken(activity);
		// token stays an empty string when nothing is stored, and that empty string is what
		// sendRequest then receives.
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		// the token itself is kept out of the log
		Log.i(TAG, "token=" + (TextUtils.isEmpty(token) ? "" : "<hidden>") + "end");
		boolean isSuccess = weiboApi.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {
			@Override
			public void onWeiboException(WeiboException e) {
				Log.i(TAG, "onWeiboException,"+e.toString());
			}

			@Override
			public void onComplete(Bundle bundle) {
				Log.i(TAG, "onComplete");
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				// Only a session-valid token is saved through WeiboShareManager, the same store
				// that loadAccessToken reads above. Otherwise the returned code is only logged.
				if (newToken.isSessionValid()) {
					WeiboShareManager.saveAccessToken(appContext, newToken);
				} else {
					String code = bundle.getString("code");
					Log.d(TAG, code);
				}
				String message = "onAuthorizeComplete token = " + newToken.getToken();
				Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Log.i(TAG, "onCancel");
			}
		});
		// The returned flag is only logged, and nothing else in this method depends on it.
		Log.d(TAG, "sendRequest isSuccess = " + isSuccess);
	}

}

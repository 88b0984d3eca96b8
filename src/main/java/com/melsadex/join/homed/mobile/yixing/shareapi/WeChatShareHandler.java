/*
 * Sends a WeChat web-page message for a video or for the app download page. shareToWX fills in the
 * title, description, link and an optional thumbnail shrunk by compressThumb. It then hands the
 * request to the inherited wxApi and logs whether it was accepted.
 */
package com.melsadex.join.homed.mobile.yixing.shareapi;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.share.ShareInfo;
import com.melsadex.join.homed.share.WXShareBase;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WeChatShareHandler extends WXShareBase {
	private static final String TAG = WeChatShareHandler.class.getSimpleName();

	// Scales the bitmap until its JPEG encoding is no larger than 32 KB
	private static Bitmap compressThumb(Bitmap image) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 85, os);
		// The first pass scales both sides by the square root of the size ratio, treating JPEG
		// size as proportional to area. A 131072-byte encoding gives sqrt(32768/131072) = 0.5,
		// which halves each side. An encoding under 32768 bytes gives a ratio above 1 and enlarges
		// the image.
		float ratio = (float) Math.sqrt(32768.0 / (float) os.toByteArray().length);
		Matrix matrix = new Matrix();
		matrix.setScale(ratio, ratio);
		image = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
				image.getHeight(), matrix, true);
		os.reset();
		image.compress(Bitmap.CompressFormat.JPEG, 85, os);

		// If the estimate still misses, each further pass shrinks the sides by 10 percent and
		// re-encodes until the bytes fit.
		while 	(os.toByteArray().length > 32768) {
			System.out.println(os.toByteArray().length);
			matrix.setScale(0.9f, 0.9f);
			image = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
					image.getHeight(), matrix, true);
			os.reset();
			image.compress(Bitmap.CompressFormat.JPEG, 85, os);
		}
		return image;
	}

	@Override
	public void shareToWX(boolean sharedToFriends, ShareInfo info) {
		Log.i(TAG, "sharedToWX");
		String pagedesc = info.description;
		Bitmap pic = info.image;
		String videoid = info.videoId;
		String videoname = info.videoName;
		int videotype = info.type;
		String shareurl = "";

		WXWebpageObject webpage = new WXWebpageObject();
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = videoname;
		msg.description = pagedesc;
		if (videotype == 0) {
			// For type 0 the description is used as the title, and the link goes to the app
			// download page.
			msg.title = pagedesc;
			webpage.webpageUrl = AppConfig.appDownloadUrl;
			if (pic != null)
				msg.setThumbImage(compressThumb(pic));
		}else{
			if (pic != null)
				msg.setThumbImage(compressThumb(pic));
			// As in QqShareHandler, the query values are URL-encoded as UTF-8.
			try {
				shareurl = AppConfig.shareUrl + "?appname="
						+ URLEncoder.encode(context.getString(R.string.app_name), "UTF-8") + "&videoid=" + videoid
						+ "&videoname=" + URLEncoder.encode(videoname, "UTF-8") + "&type=" + videotype;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				shareurl = AppConfig.shareUrl + "?appname="
						+ context.getString(R.string.app_name) + "&videoid=" + videoid
						+ "&videoname=" + videoname + "&type=" + videotype;
			}
			webpage.webpageUrl = shareurl;
		}
		msg.mediaObject = webpage;
		Log.d(TAG, "webpage.webpageUrl:" + webpage.webpageUrl);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time makes the transaction value different for each request.
		req.transaction = "homed" + System.currentTimeMillis();
		req.message = msg;
		// When sharedToFriends is true the message goes to WXSceneTimeline; when false it goes to
		// a chat via WXSceneSession.
		req.scene = sharedToFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		boolean isSuccess = wxApi.sendReq(req);
		Log.i(TAG, "wechat share success:" + isSuccess);
	}

}

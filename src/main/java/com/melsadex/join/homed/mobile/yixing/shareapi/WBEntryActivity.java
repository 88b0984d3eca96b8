/*
 * Receives Weibo share results. Both the launching intent and any later one are handed to
 * WeiboShareManager with this activity as the response handler. onResponse turns the result code
 * into a toast and closes the activity.
 */
package com.melsadex.join.homed.mobile.yixing.shareapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.share.WeiboShareManager;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class WBEntryActivity extends BaseActivity implements
		IWeiboHandler.Response {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("WXEntryActivity", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		getApplicationContext();
		WeiboShareManager.handleWeiboResponse(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("WXEntryActivity", "onNewIntent");
		super.onNewIntent(intent);
		// setIntent makes getIntent below return the new intent rather than the one that first
		// started the activity.
		setIntent(intent);
		getApplicationContext();
		WeiboShareManager.handleWeiboResponse(getIntent(), this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
        String my = "";
        // Codes 0, 1 and 2 map to success, cancel and failure. Any other code gets a generic
        // "share returned" message.
        switch (baseResp.errCode) {
        case 0:
        	my = "分享成功";
            break;
        case 1:
        	my = "分享取消";
            break;
        case 2:
        	my = "分享失败";
            break;
        default :
        	my = "分享返回";
        }
		Toast.makeText(this, my, Toast.LENGTH_SHORT).show();
		finish();
	}
}

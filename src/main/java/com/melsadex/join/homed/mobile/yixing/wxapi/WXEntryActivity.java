/*
 * Receives WeChat SDK callbacks for login and share requests. Both onCreate and onNewIntent pass
 * the current intent to WXShareManager.handleWxIntent with this activity as the event handler. For
 * a successful auth response, onResp swaps the returned code for tokens over HTTP, stores them in
 * the "com_wx_sdk_android" preferences, shows a result string and finishes. A share response shows
 * a toast or writes a log line, then finishes. Any other response type leaves the activity open.
 */
package com.melsadex.join.homed.mobile.yixing.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.share.WXShareManager;
import com.melsadex.join.mobile.application.MobileApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.d("WXEntryActivity", "onCreate");
		super.onCreate(savedInstanceState);       
		
		setContentView(R.layout.activity_wxentry);

		getApplicationContext();
		WXShareManager.handleWxIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		Log.d("WXEntryActivity", "onNewIntent");
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent() on the next line returns the new intent,
		// not the one the activity was first launched with.
		setIntent(intent);
		getApplicationContext();
		WXShareManager.handleWxIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) 
	{
		Log.d("WXEntryActivity", "onReq, errCode = " + req.getType());
	}

	@Override
	public void onResp(BaseResp resp) 
	{	
		Log.d("WXEntryActivity", "onResp, errCode = " + resp.errCode + ",error type=" + resp.getType());
		// Only the auth and share types reach finish() at the end; the default branch returns
		// early and leaves the activity open.
		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH: {    
			((TextView)findViewById(R.id.show_result)).setText(this.getResources().getString(R.string.wx_login_start));
			// The cast holds because this branch runs only when the type is COMMAND_SENDAUTH.
			final SendAuth.Resp auth2 = (SendAuth.Resp) resp;  

			if (resp.errCode == 0) {
				String code = auth2.code;
				// Builds the OAuth token request from the configured app id and secret plus the
				// one-time code, using the authorization_code grant.
				String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" +AppConfig.wechatAppId
						+ "&secret=" +AppConfig.wechatAppSecret
						+ "&code="+code+"&grant_type=authorization_code";
				JSONApiHelper.callJSONAPI(WXEntryActivity.this,
						JSONApiHelper.CallbackType.NoCache, 
						url, null, 
						new JSONApiHelper.StringResponseListener() 
				{
					@Override
					public void onResponse(String content) {
						Log.i("WXEntryActivity", "oauth2/access_token,content received:" + (content != null));
						if(null!=content) {
							try {
								JSONObject json = new JSONObject(content);
								// Set before any field is read, so the flag stays true even when a
								// required field is missing and getString throws below.
								LoginActivity.weixinLoginPending = true;
								String openid = json.getString("openid").toString().trim();
								String access_token = json.getString("access_token").toString().trim();
								long expires_in = json.getLong("expires_in");
								String refresh_token = json.getString("refresh_token").toString().trim();
								// optString returns an empty string when the key is absent, so
								// unionid is optional while the other fields are required.
								String unionId=json.optString("unionid").toString().trim();
								final Context globalContext = MobileApplication.appContext;
								// With no application context nothing is stored, but the success
								// text is still shown.
								if (globalContext != null) {
									Log.i("WXConstants", "expires_in:"+expires_in+",openid="+openid);
									// Each key is written only when its value is non-empty, or
									// positive for expires_in, so an absent value keeps the
									// earlier stored one; commit() writes synchronously.
									SharedPreferences.Editor editor = globalContext.getSharedPreferences("com_wx_sdk_android", Context.MODE_APPEND).edit();
									if(!TextUtils.isEmpty(openid))
										editor.putString("wx_open_id", openid);

									if(!TextUtils.isEmpty(access_token))
										editor.putString("wx_access_token", access_token);

									if(!TextUtils.isEmpty(refresh_token))
										editor.putString("wx_refresh_token", refresh_token);

									if(expires_in>0)
										editor.putLong("wx_expires_in", expires_in);

									if(!TextUtils.isEmpty(unionId))
										editor.putString("wx_union_id", unionId);

									editor.commit();
								}
								((TextView)findViewById(R.id.show_result)).setText(WXEntryActivity.this.getResources().getString(R.string.wx_login_succeed));
							} catch (JSONException e) {
								((TextView)findViewById(R.id.show_result)).setText(WXEntryActivity.this.getResources().getString(R.string.wx_login_failed));
								e.printStackTrace();
							}
						}else {
							((TextView)findViewById(R.id.show_result)).setText(WXEntryActivity.this.getResources().getString(R.string.wx_login_failed));
						}
						// Runs on every path of the listener, which is why the outer branch
						// returns instead of reaching the finish() at the end.
						WXEntryActivity.this.finish();
					}
				});
				// the listener finishes the activity once the token request completes
				return;
			} else {
				((TextView)findViewById(R.id.show_result)).setText(this.getResources().getString(R.string.wx_login_failed));
				String msg = "";
				// Only three error codes get a message; any other code logs an empty reason.
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					msg = "用户拒绝授权";
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					msg = "用户取消";
					break;
				case BaseResp.ErrCode.ERR_SENT_FAILED:
					msg = "发送请求失败";
					break;
				}
				Log.d("WXEntryActivity", "登录失败:" + msg);
			}
		} break; 
		// Shows a toast when the share succeeds; otherwise it only logs the code and error string.
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:	 
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				Toast.makeText(this, "分享成功 ", Toast.LENGTH_SHORT).show();
			} else {
				Log.d("WXEntryActivity", "分享失败:code = " + resp.errCode + "-err:" + resp.errStr);
			}
			break;
		default:
			return;
		} 

		finish();
	}
}

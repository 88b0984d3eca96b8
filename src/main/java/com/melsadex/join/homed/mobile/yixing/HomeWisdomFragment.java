/*
 * Hosts a web page in a fragment: the start URL from AppConfig is loaded into a WebView, and the
 * page is bridged to native features. The WebViewClient catches two special addresses and opens
 * ProgramActivity instead of loading them. It also shows the in-page title bar and hides the
 * activity's navigation whenever the page has back history. Page script calls into
 * jsObjectCallback to open the contact picker or the dialer, and AndPermission asks for the
 * runtime permission first; permissionListener resumes the request once it is granted. A picked
 * contact arrives in onActivityResult and is pushed back into the page as a JavaScript call.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.js.IpanelJsObject;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.media.ProgramActivity;
import com.melsadex.join.mobile.application.MobileApplication;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import org.json.JSONObject;

import java.util.List;

public class HomeWisdomFragment extends BaseFragment {
    public final String logTag = HomeWisdomFragment.class.getSimpleName();
    View wrapTitleView;
    ProgressBar progressBar;
    ProgressBar circleProgressBar;
    private TextView titleBack;

    /**
     * Holds the start URL from AppConfig until the load is issued; after that it holds whatever
     * webView.getUrl() reports.
     */
    String url = "";

    WebView webView;

    private TextView titleText;

	/**
	 * Used only after a null check; it is told to hide its navigation while the page has back
	 * history and to show it again otherwise.
	 */
	MainActivity.TitleBarVisibilityListener navigationListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		View currentView = inflater.inflate(R.layout.fragment_wisdom, container,
				false);
		
		url = AppConfig.wisdomCircleUrl;
		
		titleBack = (TextView) currentView.findViewById(R.id.title_back);
		wrapTitleView = currentView.findViewById(R.id.wrap_title_view);
        // The title bar starts hidden, and doUpdateVisitedHistory shows it once there is a page to
        // go back to, so the back button is only reachable when going back is possible.
        wrapTitleView.setVisibility(View.GONE);
        IconFont.applyToView(titleBack);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back through web history only; when there is no history the click does
				// nothing.
				if(webView.canGoBack()){
					webView.goBack();
					return;
				}
			}
		});
		titleText = (TextView) currentView.findViewById(R.id.title_text);
		titleText.setText("智慧圈");
		titleText.setVisibility(View.GONE);

        progressBar = (ProgressBar) currentView.findViewById(R.id.progress);
        circleProgressBar = (ProgressBar) currentView.findViewById(R.id.progress_circle);

        webView = (WebView) currentView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
		// Every load is fetched from the network rather than served from the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page script reaches native code through the window object IpanelJsInterface.
        // jsObjectCallback is a field initializer, so it already exists when the fragment is
        // constructed, before this method runs.
        webView.addJavascriptInterface(new IpanelJsObject(getActivity(), jsObjectCallback), "IpanelJsInterface");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				Log.d(logTag, "shouldOverrideUrlLoading url:" + url);
				// These addresses are handled natively and never loaded. When the typeNine
				// category exists, ProgramActivity opens with that category's id as "label". True
				// is returned even when the category is missing, so the WebView never tries to
				// resolve the pseudo-host.
				if (url != null && url.contains("http://ipanelyixing/kanyixing")) {
					if (MobileApplication.findTypeChildren(AppConfig.typeNine) != null){
						Intent it = new Intent(getActivity(), ProgramActivity.class);
						it.putExtra("type", 0);
						it.putExtra("label", MobileApplication.findTypeChildren(AppConfig.typeNine).getId());
						startActivity(it);
					}
					return true;
				} else if(url != null && url.contains("http://ipanelyixing/dangjian")){
                    // The category is looked up by the configured party-building name first and by
                    // the literal name second; if both lookups fail, nothing opens.
                    TypeListObject.TypeChildren children = MobileApplication.findTypeChildren(MobileApplication.partyBuildingName);
					if (children == null){
						children = MobileApplication.findTypeChildren("宜兴党建");
					}
					if (children != null){
						Intent it = new Intent(getActivity(), ProgramActivity.class);
						it.putExtra("type", 0);
						it.putExtra("label", children.getId());
						startActivity(it);
					}
					return true;
				}
				// When getHitTestResult is null, the URL is loaded explicitly with loadUrl.
				// Otherwise returning false lets the WebView load it itself.
				if (view.getHitTestResult() == null) {
					Log.d(logTag, "url:" + url + ";hit:null");
					view.loadUrl(url);
				} else {
					Log.d(logTag, "url:" + url + ";hit:notnull");
					return false;
				}

				return false;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				Log.d(logTag, "onReceivedSslError:" + error.getUrl());
				// The default WebViewClient handling cancels the load, so pages with certificate
				// errors do not open.
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				Log.d(logTag, "doUpdateVisitedHistory url:" + url);
                // Recomputed after every history change. On the first page canGoBack is false, so
                // the title bar is hidden and the outer navigation is shown; after one link is
                // followed, the reverse holds.
                wrapTitleView.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
				if(webView.canGoBack()){
					if (navigationListener != null){
						navigationListener.hide2();
					}
				}else{
					if (navigationListener != null){
						navigationListener.show2();
					}
				}
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(logTag, "onPageFinished url:" + url);
				super.onPageFinished(view, url);
			}

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(logTag, "onPageStarted url:" + url);
            }
        });
		webView.getSettings().setGeolocationEnabled(true); 
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// The dialog cannot be cancelled, so the user must choose. OK grants the origin
				// and Cancel denies it, and the false third argument means the choice is not
				// retained for later requests.
				new AlertDialog.Builder(getActivity())
						.setMessage(origin + " 请求获取您的位置信息")
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
						.show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Both bars are hidden only at 100. Any lower value shows both and sets the linear
				// bar directly: a value of 45 sets progress to 45.
				if (newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                    circleProgressBar.setVisibility(View.GONE);
				}else{
                    circleProgressBar.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
			
		});
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // The back key is consumed only when there is web history to pop; returning false
                // otherwise lets the activity handle back as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回键时的操作
                        if (webView.canGoBack()) {
                            webView.goBack(); // 后退
                            return true; // 已处理
                        }
                    }
                }
                return false;
            }
        });
		// With an empty configured URL nothing is loaded and the WebView stays blank.
		if (!TextUtils.isEmpty(url)){
			webView.loadUrl(url);
			url = webView.getUrl();
		}
		return currentView;
	}


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Keeps the number from the latest onCallTel so that the request-code-101 grant path can dial
	 * it after the permission dialog returns.
	 */
	private String pendingPhoneNumber = "";
	/**
	 * Request codes shared with permissionListener and onActivityResult: 100 is the contacts
	 * permission, 101 is the call permission and 1001 is the contact picker result.
	 */
	private IpanelJsObject.IpanelJsCallBack jsObjectCallback = new IpanelJsObject.IpanelJsCallBack() {
        @Override
        public void onPhoneDirectoryOpen() {
            if (AndPermission.hasPermission(getActivity(),  Manifest.permission.READ_CONTACTS)) {
                Logger.log(logTag, "有读取通讯录的权限");
                Intent it = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                // The picked contact is read in onActivityResult under request code 1001.
                startActivityForResult(it, 1001);
            } else {
                Logger.log(logTag, "没有读取通讯录的权限");
                AndPermission.with(HomeWisdomFragment.this)
                        .requestCode(100)
                        .permission(Manifest.permission.READ_CONTACTS)
                        .callback(permissionListener)
                        .start();
            }
        }

        @Override
        public void onCallTel(String phoneNum) {
            // Stored before the permission check because the grant may arrive later in
            // permissionListener, which has no other access to the number.
            pendingPhoneNumber = phoneNum;
            if (AndPermission.hasPermission(getActivity(),  Manifest.permission.CALL_PHONE)) {
                Logger.log(logTag, "有拨打电话的权限");
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                Logger.log(logTag, "没有拨打电话的权限");
                AndPermission.with(HomeWisdomFragment.this)
                        .requestCode(101)
                        .permission(Manifest.permission.CALL_PHONE)
                        .callback(permissionListener)
                        .start();
            }
        }

        @Override
        public void onThirdAppRequest(String name, String phoneNum) {
            if (webView != null) {
                // JSONObject.quote wraps each value in double quotes and escapes quotes and
                // backslashes. A name such as O"Neil becomes "O\"Neil", so the script stays a
                // single call with two string arguments.
                webView.loadUrl("javascript:onTransmitPhoneNumCallback(" + JSONObject.quote(name) + "," + JSONObject.quote(phoneNum) + ")");
            }
        }
    };

	private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // After a grant the permission is checked again. If it is still missing, the same
            // request is reissued, so the flow repeats until the permission is held or onFailed
            // runs.
            if (requestCode == 100) {
                Logger.log(logTag, "手机通讯录-授权成功");
                if (AndPermission.hasPermission(getActivity(),  Manifest.permission.READ_CONTACTS)) {
                    Logger.log(logTag, "有读取通讯录的权限");
                    Intent it = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(it, 1001);
                } else {
                    Logger.log(logTag, "没有读取通讯录的权限");
                    AndPermission.with(HomeWisdomFragment.this)
                            .requestCode(100)
                            .permission(Manifest.permission.READ_CONTACTS)
                            .callback(permissionListener)
                            .start();
                }
            } else if (requestCode == 101) {
                Logger.log(logTag, "拨打电话-授权成功");
                // Dials the number saved by the last onCallTel, not one passed to this callback.
                String phoneNum = pendingPhoneNumber;
                if (AndPermission.hasPermission(getActivity(),  Manifest.permission.CALL_PHONE)) {
                    Logger.log(logTag, "有拨打电话的权限");
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else {
                    Logger.log(logTag, "没有拨打电话的权限");
                    AndPermission.with(HomeWisdomFragment.this)
                            .requestCode(101)
                            .permission(Manifest.permission.CALL_PHONE)
                            .callback(permissionListener)
                            .start();
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // A denial only shows a toast; the pending contact pick or dial is dropped.
            if (requestCode == 100) {
                Logger.log(logTag, "读取手机通讯录-未授权");
                ToastUtil.showToast(getActivity(), "您未授权本应用打开手机通讯录" + "\n" + "请在“安全中心 -授权管理”中更改设置");
            } else if (requestCode == 101) {
                Logger.log(logTag, "拨打电话-未授权");
                ToastUtil.showToast(getActivity(), "您未授权本应用拨打电话权限" + "\n" + "请在“安全中心 -授权管理”中更改设置");
            }
        }
    };

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful pick under code 1001 is handled, so a cancelled picker sends nothing
		// to the page.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			Logger.log(logTag, "Activity.RESULT_OK");
			ContentResolver reContentResolverol = getActivity().getContentResolver();
			Uri contactData = data.getData();
			Cursor cursor = null;
			Cursor phoneCursor = null;
			try {
				CursorLoader loader = new CursorLoader(getActivity(), contactData, null,
						null, null, null);
				// loadInBackground runs synchronously on this thread and returns the single picked
				// contact row. The Phone column names used below match that row's display-name and
				// id columns.
				cursor = loader.loadInBackground();
				cursor.moveToFirst();
				// 获取联系人姓名
				String username = cursor.getString(cursor.
						getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				// 获取联系人ID
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
				// Selects every phone row of the contact. The loop keeps only the last one: a
				// contact with three numbers reports the third, and a contact with none reports
				// "".
				phoneCursor = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
				// 获取联系人电话号码
				String phoneNumber = "";
				while (phoneCursor.moveToNext()) {
					phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				Logger.log(logTag, username + "-" + phoneNumber);
				if (jsObjectCallback != null) {
					Logger.log(logTag, "phoneNum:" + phoneNumber);
					// Reuses the page-bridge callback, so the name and number reach the page's
					// onTransmitPhoneNumCallback.
					jsObjectCallback.onThirdAppRequest(username, phoneNumber);
				}
			} catch (Exception e) {
				// Any failure while reading, such as a missing column, is only printed, and
				// nothing is sent to the page.
				e.printStackTrace();
			} finally {
				// Both cursors are closed whether reading succeeded or failed.
				if (cursor != null) {
					cursor.close();
				}
				if (phoneCursor != null) {
					phoneCursor.close();
				}
			}
		}
	}
}

/*
 * Shows the signed-in user's profile as a list, lets the user edit fields through wheel pickers, a
 * date picker or other screens, and handles logout and avatar replacement. onResume fetches the
 * profile into userInfo, mirrors it into SharedPreferences and refreshes ItemAdapter, which draws
 * rows from the fixed profileItems table keyed by negative ids. Field edits post to adjust_info
 * and, when ret is 0, reload the profile. The avatar runs through permission, camera or gallery,
 * system crop, multipart upload on a worker thread, a Handler hop back to the main thread, a
 * server cut, icon registration and adjustInfo with the new icon id.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.api.UserPrefs;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.MainActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.push.MessageDispatcher;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.mobile.yixing.widget.RoundImageView;
import com.melsadex.join.homed.widget.DialogCallback;
import com.melsadex.join.homed.widget.WheelView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.tencent.tauth.Tencent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料设置页
 */
public class MyCenterActivity extends BaseActivity {
	/**
	 * Log tag shared by Logger and android.util.Log calls throughout the activity.
	 */
	public static String TAG = MyCenterActivity.class.getSimpleName();
	public static String DEFAULT_ICON_URL="http://apps.portal.example/sys_img/role/user0.jpg";

	    
	/**
	 * Preferences file named by AppConfig.appKey; onResume reads its "login" value and
	 * loadUserInfo writes the profile mirror through prefsEditor.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	ItemAdapter itemAdapter;
	
	private ListView listView;
	private TextView titleBack;
	private TextView titleText;
	private TextView titleRight;
	/**
	 * Theme id captured at creation; onResume compares it with AppConfig.currentTheme to decide
	 * whether the activity must be recreated.
	 */
	private int launchAt;

	/**
	 * Order matters because showChoiceDialog sends index + 1: 男 is sent as 1 and 女 as 2, matching
	 * getView, which shows 男 only for gender 1.
	 */
	public String[] genderOptions = new String[] {"男", "女"};
	/**
	 * Style id n is shown as styleOptions[n - 1]; id 0 is also shown as the first entry, and ids
	 * above the array length show "undefined".
	 */
	public String[] styleOptions =  new String[] {"儿童绿", "深海蓝", "烂漫紫", "深灰色"};
	public String[] showNameOptions =  new String[] {"用户名", "昵称"};
	/**
	 * Portal id n maps to portalOptions[n - 1], with id 0 treated as the first entry, so valid ids
	 * run from 0 to 7.
	 */
	public String[] portalOptions = new String[] {"默认portal", "T型portal", "广告版", "右上推荐版", "左上推荐版", "左侧推荐版", "新版portal"};
	/**
	 * Row table built in onCreate; each entry's type selects the row layout and its negative id
	 * selects which userInfo field is shown and what a tap does.
	 */
	private ProfileItem[] profileItems;

	/**
	 * Stays null until a loadUserInfo response with ret 0 arrives; getView checks it before
	 * reading any field, so rows render without data until then.
	 */
	public UserInfoObject userInfo = null;
	/**
	 * Rebuilt on every avatar tap; pictureClickListener and the popup's own root view both dismiss
	 * it.
	 */
	PopupWindow popupWindow;
	/**
	 * Set only when the camera result arrives, then deleted after the crop result is handled.
	 */
	private File tempPhotoFile;
	/**
	 * Written on the main thread in the crop result and read by the upload thread, which streams
	 * it to the server.
	 */
	File cropFile;
	/**
	 * Created in onCreate so it is bound to the main thread; the upload thread posts what 0 with
	 * url, width and height, and handleMessage calls cutImage.
	 */
	Handler handler;
	/**
	 * Gate for birthdateSetListener: only the date dialog's positive button sets it true, so
	 * onDateSet posts a birthday only after an explicit confirmation.
	 */
	public Boolean birthdayEditing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout is inflated so the value matches the theme this instance was
		// built with.
		launchAt = AppConfig.currentTheme;
		setContentView(R.layout.activity_mycenter);
		
		prefs = getSharedPreferences(AppConfig.appKey, MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		// Fields are id, title, subtitle, type. Type 1 is the header with avatar, name and logout;
		// type 0 is a spacer; type 2 is a field row dispatched by id. The last entry (-111) is
		// hidden by getCount for super users or when homeId is 0.
		profileItems = new ProfileItem[] {
				new ProfileItem(0,				"",        "",   					1),
				new ProfileItem(0,				"",        "",   					0),
				new ProfileItem(-100,	"我的套餐","丨",     2),
				new ProfileItem(-101,	"昵称",    "丨",    2),
				new ProfileItem(-102,	"性别",    "丨",  	2),
				new ProfileItem(-103,	"生日",    "丨",  	2),
				new ProfileItem(-104,	"名称显示", "丨", 	2),
				new ProfileItem(0,				"",       "",   						0),
				new ProfileItem(-108,	"修改密码","丨",     2),
				new ProfileItem(0,				"",        "",   					0),
				new ProfileItem(-111,	"家庭住址","丨",  	2)
		};

		titleBack = (TextView) findViewById(R.id.title_back);
        IconFont.applyToView(titleBack);

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("个人中心");

        titleRight = (TextView) findViewById(R.id.title_right);
		titleRight.setVisibility(View.INVISIBLE);
		titleRight.setText(R.string.icon_username);
        IconFont.applyToView(titleRight);

        listView = (ListView) findViewById(R.id.mycenter_list);
		List<ProfileItem> items = new ArrayList<ProfileItem>();
		// The adapter keeps a reference to this list rather than the array, so rows are fixed for
		// the life of the activity.
		if(profileItems != null && profileItems.length > 0) {
			for(int i=0; i<profileItems.length; i++) {
				items.add(profileItems[i]);
			}	
		}
        itemAdapter = new ItemAdapter(items);
		listView.setAdapter(itemAdapter);
		
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Receives the uploaded image's url and bitmap size from the upload thread so that
		// cutImage and its UI callbacks run on the main thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==0){
					Bundle b=msg.getData();
					String url=b.getString("url");
					int x=b.getInt("width");
					int y=b.getInt("height");
					cutImage(url, x, y);
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Immutable row descriptor; instances are only created in onCreate's table.
	 */
	public static final class ProfileItem {
		final int id;
		final String title;
		private final String subtitle;
		final int type;
		public ProfileItem(int id, String title, String subtitle, int type) {
			super();
			this.id = id;
			this.title = title;
			this.subtitle = subtitle;
			this.type = type;
		}
	}

	/*
	 * 相机、相册权限申请结果回调
	 */
	private PermissionListener permissionCallback = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantedPermissions) {
			// Request codes match pictureClickListener: 101 asks for camera plus storage, 102 for
			// storage only. Permissions are re-checked here and a toast is shown if any is still
			// missing.
			if (requestCode==101){//打开相机权限申请成功
				if (AndPermission.hasPermission(MyCenterActivity.this,  Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					try {
						// Result comes back with request code 1, and onActivityResult rebuilds the
						// same external-storage file path to find the photo.
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						// With no mounted storage the camera still opens without EXTRA_OUTPUT;
						// onActivityResult then reports the missing card instead of cropping.
						if (isSdCardMounted()) {
							File dir = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								//如果在Android7.0以上,使用FileProvider获取Uri
								intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MyCenterActivity.this, MyCenterActivity.this.getApplicationContext().getPackageName() + ".CacheFileProvider", dir));
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							} else {
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dir));
							}
						}
						startActivityForResult(intent, 1);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.info(TAG, "open cammera something happen:" + e.getMessage());
					}
				}else {
					Toast.makeText(MyCenterActivity.this,"权限不够，不能打开相机的功能 ",Toast.LENGTH_SHORT).show();
				}
			}else if (requestCode==102){//相册权限申请成功
				if (AndPermission.hasPermission(MyCenterActivity.this,  Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// Picked image returns with request code 2 and goes straight to startCrop.
					Intent intent1 = new Intent(Intent.ACTION_PICK);
					intent1.setType("image/*");
					startActivityForResult(intent1, 2);
				}else {
					Toast.makeText(MyCenterActivity.this,"权限不够，不能从相册中选择照片", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			// Denial only produces a toast for the matching request code; other codes are ignored.
			if (requestCode==101){//打开相机权限申请失败
				Toast.makeText(MyCenterActivity.this, "权限不够，不能打开相机的功能 ", Toast.LENGTH_SHORT).show();
			}else if (requestCode==102){//相册权限申请失败
				Toast.makeText(MyCenterActivity.this, "权限不够，不能从相册中选择照片 ", Toast.LENGTH_SHORT).show();
			}
		}
	};

	View.OnClickListener pictureClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The popup is closed first whichever entry was tapped, before the permission request
			// starts.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			switch (view.getId()) {
				case R.id.picture_gallery://打开相册
					AndPermission.with(MyCenterActivity.this).requestCode(102).permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(permissionCallback).start();
					break;
				case R.id.picture_camera://打开相机
					AndPermission.with(MyCenterActivity.this).requestCode(101).permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(permissionCallback).start();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// A theme change since creation recreates the activity and skips the login check here; the
		// recreated instance performs it in its own onResume.
		if(launchAt != AppConfig.currentTheme) {
			recreate();
		} else {
			// A missing value (-1) or any value up to 0 counts as logged out and opens
			// LoginActivity without finishing this screen; otherwise the profile is fetched again
			// on every resume.
			int login=prefs.getInt("login", -1);
			if (login<=0){
				startActivity(new Intent(this, LoginActivity.class));
			}else {
				loadUserInfo();
			}
		}
	}

	/**
	 * Confirmation handler for the logout dialog; only button id 102 acts. It stops push dispatch,
	 * marks the local user row inactive, clears saved user data, turns off autologin, notifies the
	 * server and then performs a fresh login before restarting MainActivity.
	 */
	DialogCallback logoutListener = new DialogCallback() {
		@Override
		public void onButtonClick(int id) {
			String requestUrl;
			switch (id) {
			case 102:
				Logger.info(TAG, "mlistener abortWebsocket");

				MessageDispatcher.getInstance(MyCenterActivity.this).backToLogin();
				UserRow user = dbHelper.getInstance(MyCenterActivity.this).getUser(AppConfig.userId + "");
				if (user != null) {
					user.state = 0;
					dbHelper.getInstance(MyCenterActivity.this).saveUser(user);
				}
				
				// Captured before UserPrefs is cleared and AppConfig reloaded, so the logout
				// request carries the device id and token of the session being closed.
				final long deviceId = AppConfig.deviceId;
				final String accessToken = AppConfig.accessToken;
				UserPrefs.getInstance(MyCenterActivity.this).clear();
				UserPrefs.getInstance(MyCenterActivity.this).commit();
				
				// A separate APP_LOGIN preferences file; this local prefs shadows the activity
				// field of the same name.
				SharedPreferences prefs = getSharedPreferences("APP_LOGIN", Activity.MODE_PRIVATE);
		    	SharedPreferences.Editor prefsEditor = prefs.edit();
		    	prefsEditor.putBoolean("autologin", false);
		    	prefsEditor.commit();
				AppConfig.loadUserConfig(MyCenterActivity.this, false);

				requestUrl = AppConfig.accessUrl + "account/logout";

				RequestParams params = new RequestParams();
				params.put("deviceid", String.valueOf(deviceId));
				params.put("accesstoken", accessToken);
				// The logout response is only logged; the code does not wait for it before
				// starting the new login.
				JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, requestUrl, params, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) Log.i(TAG, "content:" + content);
						Log.i(TAG, "check for Tourist login");
					}
				});
				
				// QQ logout is attempted only when LoginActivity recorded a successful QQ login
				// and the SDK session is still valid.
				Tencent mTencent = Tencent.createInstance(AppConfig.qqAppId, getApplicationContext());
				if(LoginActivity.qqLoginSucceeded && mTencent.isSessionValid()){ 
					mTencent.logout(MyCenterActivity.this);
				}
				
				// On success the app session is cleared and MainActivity starts as the root of a
				// new, cleared task, so no profile screen stays on the back stack; on failure only
				// a toast appears and the activity stays open.
				LoginManager.getInstance(MyCenterActivity.this).login(new LoginManager.LoginCallback() {

					@Override
					public void onLoginSuccess() {
						Logger.info(TAG, "complete");
						MobileApplication.instance.session = null;
						Intent intent = new Intent(MyCenterActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}

					@Override
					public void onLoginFailed() {
						Logger.info(TAG, "onFailure");
						Toast.makeText(MyCenterActivity.this, "游客登录失败", Toast.LENGTH_LONG).show();
					}
				});
				break;
			}
		}
	};
	
	/**
	 * Confirmation handler for the unlink-home dialog; only button id 102 acts. Token and homeId
	 * go in the query string, ret 0 leaves the screen, any other ret shows a tip and unparsable
	 * content is only printed.
	 */
	DialogCallback cancelRelevanceListener = new DialogCallback() {
		@Override
		public void onButtonClick(int id) {
			switch (id) {
			case 102:
				final MyCenterActivity activity = MyCenterActivity.this;
				String url = AppConfig.accessUrl + 
					"account/user/cancel_relevance" +
					"?accesstoken=" + AppConfig.accessToken + 
					"&homeid=" + AppConfig.homeId;
				JSONApiHelper.callJSONAPI(activity, JSONApiHelper.CallbackType.NoCache, url, null,
						new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							Log.i(TAG, content);
							try {
								JSONObject json = new JSONObject(content);
								if (json.getInt("ret") == 0) {
									activity.onBackPressed();
								} else {
									activity.showTip("解除关联失败！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				break;
			}

		}
	};

	/**
	 * Message-only dialog with id 105, shown through the support fragment manager under the tag
	 * "tipDialog".
	 */
	public void showTip(final String tip){
		MessageDialog mTipDialog;
		mTipDialog = MessageDialog.createWithMessage(105,tip);
		mTipDialog.show(getSupportFragmentManager(), "tipDialog");
	}

	/**
	 * Posts {accesstoken, key: value} as UTF-8 JSON to adjust_info. Wheel pickers send index + 1
	 * and the avatar flow sends an icon id. On ret 0 the profile is reloaded so the list reflects
	 * the change; otherwise a failure tip is shown.
	 */
	public void adjustInfo(String key, long value) {
		
		String url = AppConfig.accessUrl + "account/user/adjust_info";
		JSONObject jsonobj = new JSONObject();
		HttpRequest yixingHttp = new HttpRequest();
		StringEntity entity = null;
		try {
			jsonobj.put("accesstoken", AppConfig.accessToken);
			jsonobj.put(key, value);
			entity = new StringEntity(jsonobj.toString(), HTTP.UTF_8);
			System.out.println("adjust: " + key + "=" + value);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		yixingHttp.post(this, url, entity, "text/html", new HttpCallback() {

			@Override
			public void onSuccess(String content) {
				try {
					Log.d(TAG, content);
					JSONObject jsonobj = new JSONObject(content);
					if(jsonobj.getInt("ret") == 0) {
						loadUserInfo();
					} else { 
						showTip("修改失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The base callback's onSuccess still runs after the response has been handled.
				super.onSuccess(content);
			}
		});
	}

	/**
	 * The dialog is shown before its window gets the custom layout so the layout replaces the
	 * default alert content instead of being overwritten when the dialog is created; it is docked
	 * at the bottom at full width.
	 */
	public void showChoiceDialog(final String key, String[] options, int index) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		final Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_mycenter);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		TextView confirm = (TextView) window.findViewById(R.id.dialog_ok);
		TextView cancel = (TextView) window.findViewById(R.id.dialog_cancel);
		final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);
		List<String> stringOptions  = Arrays.asList(options);
		wheelView.setItems(stringOptions);
		// index is zero-based. Example: a user whose gender is 2 opens the dialog at index 1, and
		// confirming without scrolling sends gender 2 again.
		wheelView.setSeletion(index);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				adjustInfo(key, (wheelView.getSeletedIndex() + 1));
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}

	/**
	 * Fetches the profile with the token in the query string and parses it with Gson. A null body,
	 * unparsable content or ret other than 0 leaves the list and preferences untouched; otherwise
	 * the list is redrawn and the fields are copied into preferences.
	 */
	public void loadUserInfo() {
		String requestUrl = AppConfig.accessUrl + "account/user/get_info?accesstoken=" + AppConfig.accessToken;
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, requestUrl, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content != null) {
					Gson gson = new Gson();
					userInfo = gson.fromJson(content, UserInfoObject.class);
					if (userInfo == null || userInfo.getRet() != 0) {
						return;
					}
					// The adapter reads userInfo directly, so the redraw does not depend on the
					// preference writes that follow.
					itemAdapter.notifyDataSetChanged();
					prefsEditor.putString("username", userInfo.getUser_name());
					prefsEditor.putInt("gender", userInfo.getGender());
					prefsEditor.putString("nickname", userInfo.getNick_name());
					prefsEditor.putString("birth", userInfo.getBirthday());
					// Only the first home in the list is saved; an empty or missing list keeps the
					// previous home values.
					if (userInfo.getHome_list() != null && !userInfo.getHome_list().isEmpty()) {
						prefsEditor.putString("home", userInfo.getHome_list().get(0).getHome_name());
						prefsEditor.putInt("homeid", userInfo.getHome_list().get(0).getHome_id());
					}
					prefsEditor.putString("phone", userInfo.getTelephone());
					prefsEditor.putInt("styleid", userInfo.getStyle_id());
					prefsEditor.putInt("showname", userInfo.getShow_name());
					prefsEditor.putString("icon_url", userInfo.getIcon_url().getIcon_140());
					// The 140-pixel icon url is also published through AppConfig.iconUrl for use
					// outside this screen.
					AppConfig.iconUrl=userInfo.getIcon_url().getIcon_140();
					prefsEditor.putString("address", userInfo.getAddress());
					prefsEditor.putString("status", "正常");
					prefsEditor.putInt("qq_bind", userInfo.getQq_bind_flag());
					// commit writes synchronously, so the values are on disk before the callback
					// returns.
					prefsEditor.commit();
				}
			}
		});

	}
	
	/**
	 * Adapter over profileItems; every row reads the activity's current userInfo when it is drawn.
	 */
	final class ItemAdapter extends BaseAdapter {
		private List<ProfileItem> items = new ArrayList<ProfileItem>();

		public ItemAdapter(List<ProfileItem> items) {
			this.items = items;
		}
		
		@Override
		public int getCount() {
			// Drops the last row for super users or when homeId is 0. Example: of 11 rows, a
			// regular user with homeId 5 sees 11, while a super user sees 10, without 家庭住址.
			return AppConfig.isSuperUser != 1 && AppConfig.homeId != 0 ? items.size() : items.size() - 1;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the row id because the list never changes.
			return position;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ProfileItem item = (ProfileItem) getItem(position);
			switch(item.type) {
			case 0:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_find1, parent, false);
				break;
			case 1:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycenter_item0, parent, false);
				// Header row: avatar, user name, icon-font glyph and logout button.
				RoundImageView mycenterIcon = (RoundImageView)convertView.findViewById(R.id.mycenter_icon);
				TextView mycenterUserName = (TextView)convertView.findViewById(R.id.mycenter_username);
				TextView mycenter_webicon = (TextView)convertView.findViewById(R.id.mycenter_webicon);
				IconFont.applyToView(mycenter_webicon);
				Button logout = (Button)convertView.findViewById(R.id.logout);
				// Each tap builds a new focusable popup with a half-transparent background
				// anchored at the bottom of the list, letting the user choose gallery or camera.
				mycenterIcon.setOnClickListener(new View.OnClickListener() {
					final Activity activity = MyCenterActivity.this;
					@Override
					public void onClick(View view) {
							View popupWindowView=LayoutInflater.from(activity).inflate(R.layout.select_picture,null);
							TextView albumSelect= (TextView) popupWindowView.findViewById(R.id.picture_gallery);
							TextView cameraSelect= (TextView) popupWindowView.findViewById(R.id.picture_camera);
							albumSelect.setOnClickListener(pictureClickListener);
							cameraSelect.setOnClickListener(pictureClickListener);
							popupWindow=new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
							popupWindow.setTouchable(true);
							popupWindow.setAnimationStyle(R.style.AnimBottom);
							ColorDrawable dw = new ColorDrawable(activity.getResources().getColor(R.color.black_half_transparent));
							popupWindow.setBackgroundDrawable(dw);
							// Tapping the popup's root area outside the two choices closes it.
							popupWindowView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (popupWindow.isShowing()) {
										popupWindow.dismiss();
									}
								}
							});
							popupWindow.showAtLocation((View) activity.findViewById(R.id.mycenter_list), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				});

				//退出
				logout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final MyCenterActivity activity = MyCenterActivity.this;
						FragmentManager mFragmentManager = activity.getSupportFragmentManager();
						// Pending transactions are executed so the dialog fragment exists before
						// the class-level MessageDialog setters configure its text, visibility and
						// listener.
						MessageDialog.create(100).show(mFragmentManager, "out");
						mFragmentManager.executePendingTransactions();
						// Confirm reads 忍痛离开, the middle button is empty and hidden by the next
						// call, and cancel reads 再留一会.
						MessageDialog.setButtonTexts("  退出后将无法使用"+activity.getResources().getString(R.string.app_name)+"给您带来的视觉盛宴，确定退出？", "忍痛离开", "", "再留一会");
						MessageDialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
						MessageDialog.setResultListener(activity.logoutListener);
					}
				});

				// Before a profile has loaded the header keeps the layout's default picture and
				// name, but its click listeners are already active.
				if (userInfo == null || userInfo.getRet() != 0) {
					break;
				}

				// A non-empty 140-pixel url loads through Glide, falling back to user0 on error;
				// an empty url shows the default picture.
				if (!TextUtils.isEmpty(userInfo.getIcon_url().getIcon_140())) {
					Glide.with(MyCenterActivity.this).load(userInfo.getIcon_url().getIcon_140())
							.error(R.drawable.user0).into(mycenterIcon);
				} else {
					Glide.with(MyCenterActivity.this).load(R.drawable.user_default_img).into(mycenterIcon);
				}
				// show_name 1 shows the user name and 2 the nickname; any other value leaves the
				// layout text unchanged.
				if (userInfo.getShow_name() == 1) {
					mycenterUserName.setText(userInfo.getUser_name());
				} else if (userInfo.getShow_name() == 2) {
					mycenterUserName.setText(userInfo.getNick_name());
				}
				break;
			case 2:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycenter_item2, parent, false);
				TextView mycenterTitle = (TextView)convertView.findViewById(R.id.mycenter_title);
				TextView mycenterInfo = (TextView)convertView.findViewById(R.id.mycenter_info);
				TextView mycenterMore = (TextView)convertView.findViewById(R.id.mycenter_more);

				mycenterTitle.setText(item.title);
				IconFont.applyToView(mycenterMore);
				// Until a profile is loaded this break also skips binding the click listener
				// below, so field rows cannot be tapped yet.
				if (userInfo == null || userInfo.getRet() != 0) {
					break;
				}

				switch (item.id) {
				case -100:
					mycenterInfo.setText(userInfo.getRank_name());
					break;
				case -101:
					mycenterInfo.setText(userInfo.getNick_name());
					break;
				case -102:
					// Any gender value other than 1 is displayed as 女.
					mycenterInfo.setText(userInfo.getGender() == 1 ? "男" : "女");
					break;
				case -103:
					mycenterInfo.setText(userInfo.getBirthday());
					break;
				case -104:
					mycenterInfo.setText(userInfo.getShow_name() == 1 ? "用户名" : "昵称");
					break;
				case -105:
					// Example: style id 3 shows styleOptions[2], 烂漫紫, and id 5 with four options
					// shows "undefined".
					if (userInfo.getStyle_id() > styleOptions.length) {
						mycenterInfo.setText("undefined");
					} else {
						mycenterInfo.setText(userInfo.getStyle_id() == 0 ? "儿童绿" : styleOptions[userInfo.getStyle_id() - 1]);
					}

					break;

				case -107:
					int portalIndex = userInfo.getPortal_id();
					// Example: portal id 7 shows portalOptions[6], 新版portal, while 8 or a negative
					// id shows 未知.
					if (portalIndex >= 0 && portalIndex <= portalOptions.length) {
						mycenterInfo.setText(portalIndex == 0 ? "默认portal" : portalOptions[portalIndex - 1]);
					} else {
						mycenterInfo.setText("未知");
					}
					break;

				case -109:
					// A telephone value of "0" is shown as 未绑定.
					mycenterInfo.setText(userInfo.getTelephone().equals("0") ? "未绑定" : userInfo.getTelephone());
					break;

				case -111:
					mycenterInfo.setText(userInfo.getAddress());
					// Addresses may be long, so this field wraps onto several lines.
					mycenterInfo.setSingleLine(false);
					break;
				case -112:
					mycenterInfo.setText("");
					break;
				default:
					break;
				} 
				// The handler reads userInfo when tapped, so it acts on the latest loaded profile
				// rather than the one present when the row was drawn.
				convertView.findViewById(R.id.click_region).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						switch (item.id) {
						// ChangeInfoActivity picks its form from the "type" extra; this class uses
						// 0 for nickname, 1 for phone, 2 for password, 3, 11 and 19 for the
						// package row. Nickname edits pass member false and an empty userid.
						case -101:
							intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
							intent.putExtra("type",0);
							Bundle userid_bundle = new Bundle();
							userid_bundle.putBoolean("member", false);
							userid_bundle.putString("userid", "");
							intent.putExtra("data",userid_bundle);
							MyCenterActivity.this.startActivity(intent);
							break;

						case -102:
							// Maps stored gender 1 to wheel index 0 and anything else to index 1.
							int gender_choiceIndex = userInfo.getGender()==1? 0 : 1;
							showChoiceDialog("gender", genderOptions, gender_choiceIndex);
							break;
						case -103:
							int birth_year,birth_month,birth_day;
							Calendar calendar = Calendar.getInstance();
							String birthdayInfo = userInfo.getBirthday();
							// "0000-00-00" or fewer than three dash parts opens at 1970-01-01.
							// Example: "1990-05-17" gives 1990, 5, 17, and the month is passed as
							// 4 because DatePickerDialog months start at 0.
							if(birthdayInfo.equals("0000-00-00") || birthdayInfo.split("-").length < 3) {
								birth_year = 1970;
								birth_month = 1;
								birth_day = 1;
							} else {
								birth_year = Integer.valueOf(birthdayInfo.split("-")[0]);
								birth_month = Integer.valueOf(birthdayInfo.split("-")[1]);
								birth_day = Integer.valueOf(birthdayInfo.split("-")[2]);
							}

							// ContextThemeWrapper gives the picker the Holo light dialog look
							// regardless of the activity's own theme.
							final DatePickerDialog dialog = new DatePickerDialog(new ContextThemeWrapper(MyCenterActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar), birthdateSetListener, birth_year, birth_month-1, birth_day);
							dialog.setCancelable(true);
							dialog.setCanceledOnTouchOutside(true);
							DatePicker datePicker = dialog.getDatePicker();

							Calendar minDate = Calendar.getInstance();
							// An extremely early minimum leaves every realistic birth year
							// selectable, while the maximum of now blocks future dates.
							minDate.set(0, 0, 0);
							datePicker.setMinDate(minDate.getTimeInMillis());
							datePicker.setMaxDate(calendar.getTimeInMillis());

							// The positive button sets the gate and then forwards to
							// DatePickerDialog's own onClick, which calls birthdateSetListener
							// with the picker's current values.
							dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dp, int which) {
									birthdayEditing = true;
									dialog.onClick(dp, which);
								}
							});
							// Cancelling clears the gate so no birthday is posted.
							dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									birthdayEditing = false;
								}
							});

							dialog.show();
							break;
						case -104:
							showChoiceDialog("showname", showNameOptions, userInfo.getShow_name()==1? 0 : 1);
							break;
						case -105:
							// Style id 0 and id 1 both open at index 0; id n otherwise opens at n
							// - 1.
							int style_choiceIndex = userInfo.getStyle_id() != 0? userInfo.getStyle_id() - 1 : 0;
							showChoiceDialog("styleid", styleOptions, style_choiceIndex);
							break;	
							
						case -107:
							int portal_choiceIndex = userInfo.getPortal_id() != 0? userInfo.getPortal_id() - 1 : 0;
							showChoiceDialog("portalid", portalOptions, portal_choiceIndex);
							break;	
							
						case -109:
							intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
							intent.putExtra("type",1);
							Bundle bundle1 = new Bundle();
							bundle1.putBoolean("bind", PhoneBindFragment.isValidPhone(userInfo.getTelephone()));
							bundle1.putString("number", userInfo.getTelephone());
							intent.putExtra("data",bundle1);
							MyCenterActivity.this.startActivity(intent);
							break;

						case -108:
							intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
							intent.putExtra("type",2);
							MyCenterActivity.this.startActivity(intent);
							break;
							
						case -112:
				    		intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
				    		intent.putExtra("type", 3);
				    		MyCenterActivity.this.startActivity(intent);
							break;
							
						case -106:
							intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
							intent.putExtra("type", 11);
							MyCenterActivity.this.startActivity(intent);
							break;
							
						case -100:
							intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
							intent.putExtra("type", 19);
							MyCenterActivity.this.startActivity(intent);
							break;
						}

					}
				});
				break;
			case 3:
				// 取消关联
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_item3, parent, false);
				Button btn_cancel_relevance = (Button) convertView.findViewById(R.id.cancel_relevance);
				btn_cancel_relevance.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MessageDialog.create(100).show(getSupportFragmentManager(), "cancel relevance");
						getSupportFragmentManager().executePendingTransactions();
						MessageDialog.setButtonTexts("取消关联将解除与该家庭的关联，是否继续？", "是", "", "否");
						MessageDialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
						MessageDialog.setResultListener(cancelRelevanceListener);
					}
				});
				break;
			} 
			return convertView;
			
		}
	}

	/**
	 * Posts the confirmed birthday to adjust_info and reloads the profile on ret 0. The month is
	 * stored one-based without zero padding: year 1990, month 4, day 7 becomes "1990-5-7".
	 */
	DatePickerDialog.OnDateSetListener birthdateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			if(birthdayEditing) {
				String birthday = year + "-" + (month + 1) + "-" + day;
				String url = AppConfig.accessUrl + "account/user/adjust_info";
				JSONObject jsonobj = new JSONObject();
				HttpRequest yixingHttp = new HttpRequest();
				StringEntity entity;
				try {
					jsonobj.put("accesstoken", AppConfig.accessToken);
					jsonobj.put("birthday", birthday);
					System.out.println("adjust para: birthday=" + birthday);
					entity = new StringEntity(jsonobj.toString(), HTTP.UTF_8);
				} catch (JSONException e) {
					e.printStackTrace();
					entity = null;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					entity = null;
				}
				yixingHttp.post(MyCenterActivity.this, url, entity, "text/html", new HttpCallback() {

					@Override
					public void onSuccess(String content) {
						try {
							Log.d(TAG, content);
							JSONObject jsonobj = new JSONObject(content);
							if(jsonobj.getInt("ret") == 0) {
								System.out.println("adjust birth :" + content);
								loadUserInfo();
							} else { 
								showTip("修改失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(content);
					}
				});
				// Cleared right after the request is sent, so a later onDateSet not preceded by
				// the positive button does nothing.
				birthdayEditing = false;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled camera, gallery or crop results are ignored entirely.
		if (resultCode != RESULT_OK) return;
		// Request codes: 2 is a gallery pick, 1 a camera shot and 3 the crop result, which feeds
		// the upload.
		if (requestCode==2){
			if (data!=null){
				startCrop(data.getData());
			}
		}else if (requestCode==1) {
			if (isSdCardMounted()) {
				// Same file name the camera intent was given, so the photo is found without any
				// extra from the result.
				tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
				Uri uri;
				// 声明一个Uri对象
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".CacheFileProvider", tempPhotoFile);
				}else {
					uri = Uri.fromFile(tempPhotoFile);
				}
				startCrop(uri);
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if(requestCode==3) {
			System.out.println("crop return ");
			try {
				// The crop was launched with return-data true, so the cropped bitmap arrives
				// inline in the "data" extra; its size becomes the region later sent to cutImage.
				final Bitmap bitmap = data.getParcelableExtra("data");
				final int width=bitmap.getWidth();
				final int height=bitmap.getHeight();
				ByteArrayOutputStream baos = null;
				BufferedOutputStream bos = null;
				FileOutputStream fos = null;
				try {
					baos = new ByteArrayOutputStream();
					// The bytes are PNG-encoded at quality 100 even though the file gets a .jpg
					// name made from the current millisecond time.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] buffer = baos.toByteArray();

					String str =System.currentTimeMillis() + ".jpg";

					cropFile = new File(Environment.getExternalStorageDirectory(), str);
					fos = new FileOutputStream(cropFile);
					bos = new BufferedOutputStream(fos);
					bos.write(buffer);

					// Network I/O runs on a new thread because HttpURLConnection on the main
					// thread throws NetworkOnMainThreadException; width and height were captured
					// as finals for it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String BOUNDARY = "AaB03x"; //分割线
								String MULTIPART_FORM_DATA = "multipart/form-data";
								// Upload target built from slaveUrl and the user id with a
								// _140x140.jpg suffix.
								String urlPath = AppConfig.slaveUrl + "httpdocsup/ius/icon/" + AppConfig.userId + "_140x140.jpg";
								URL url = new URL(urlPath);
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();//此处连接网络路径
								conn.setDoInput(true);
								conn.setDoOutput(true);
								conn.setUseCaches(false);
								conn.setRequestMethod("POST");
								conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
								conn.setRequestProperty("Charset", "UTF-8");
								conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);

								//发送二进制数据，首先应发送--BOUNDARY[\r\n]
								DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
								// Multipart body: boundary line, disposition naming field file1,
								// content type, blank line, raw file bytes, CRLF, then the closing
								// boundary with trailing dashes.
								dos.writeBytes("--" + BOUNDARY + "\r\n");
								dos.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"" + "newimage.jpg" + "\"" + "\r\n");
								dos.writeBytes("Content-Type:image/jpg");
								dos.writeBytes("\r\n" + "\r\n");

								// The saved crop file is streamed in 1024-byte chunks.
								FileInputStream fis = new FileInputStream(cropFile.toString());
								byte[] buffer2 = new byte[1024];
								int length2 = 0;
								while ((length2 = fis.read(buffer2)) != -1) {
									dos.write(buffer2, 0, length2);
								}
								dos.writeBytes("\r\n");
								dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");
								fis.close();
								dos.flush();
								//处理返回值
								InputStream is = conn.getInputStream();

								StringBuffer b = new StringBuffer();
								// Each response byte is appended as one char, and the trimmed text
								// is parsed as JSON whose url field names the uploaded image.
								for (int ch; (ch = is.read()) != -1; ) {
									b.append((char) ch);
								}
								System.out.println("上传成功" + b.toString().trim());
								JSONObject json_icon = new JSONObject(b.toString().trim());
								String newIconPath = json_icon.getString("url");
								// what 0 is the only code handleMessage acts on; it carries the
								// uploaded url and bitmap size to cutImage.
								Message message=new Message();
								message.what=0;
								Bundle bundle=new Bundle();
								bundle.putString("url", newIconPath);
								bundle.putInt("width", width);
								bundle.putInt("height", height);
								message.setData(bundle);
								handler.sendMessage(message);
								dos.close();

							} catch (Exception e) {
								// Any failure is only printed, so no message is sent and the
								// avatar flow stops here.
								System.out.println("上传失败" + e);
							}
							// The bitmap is recycled whether or not the upload succeeded.
							if (bitmap != null) {
								bitmap.recycle();
							}
						}

					}).start();


				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (baos != null)
							baos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (bos != null)
							bos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (fos != null)
							fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// tempPhotoFile is set only by the camera path, so for a gallery pick that has not
				// followed a camera shot there is nothing to delete.
				if (tempPhotoFile != null) {
					boolean delete=tempPhotoFile.delete();
					System.out.println("delete = "+delete);
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// The superclass sees every result, including codes handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks image/cut for the region from (0, 0) of the given width and height, the whole cropped
	 * bitmap. A ret 0 url is registered through account/icon/add, and the returned iconid is
	 * applied with adjustInfo, whose reload redraws the header. Failures show a tip or are only
	 * printed.
	 */
	private void cutImage(String newIconPath, final int width, final int height){
		String slaveUrl = AppConfig.slaveUrl + "image/cut";
		final JSONObject json_cut = new JSONObject();
		HttpRequest httpReq = new HttpRequest();
		StringEntity entity_cut = null;
		try {
			json_cut.put("accesstoken", AppConfig.accessToken);
			json_cut.put("pictureurl", newIconPath);
			json_cut.put("x", 0);
			json_cut.put("y", 0);
			json_cut.put("width", width);
			json_cut.put("height", height);
			entity_cut = new StringEntity(json_cut.toString(), HTTP.UTF_8);
			System.out.println("cut: pictureurl=" + newIconPath + ", width=" + width + ", height=" + height);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpReq.post(this, slaveUrl, entity_cut, "text/html", new HttpCallback() {

			@Override
			public void onSuccess(String content) {
				System.out.println("cut success");
				try {
					Log.d(TAG, content);
					JSONObject jsonobj0 = new JSONObject(content);
					if (jsonobj0.getInt("ret") == 0) {
						String purlString = jsonobj0.getString("url");
						try {
							// The returned string is parsed as a URL first; a malformed value is
							// only printed and the icon is not registered.
							URL url = new URL(purlString);
							String requestUrl = AppConfig.accessUrl + "account/icon/add?accesstoken=" + AppConfig.accessToken + "&url=" + url;
							JSONApiHelper.callJSONAPI(MyCenterActivity.this, JSONApiHelper.CallbackType.NoCache, requestUrl, null, new JSONApiHelper.StringResponseListener() {
								@Override
								public void onResponse(String content) {
									if (content != null) {
										Log.i(TAG, "uploadImage: " + content);
										try {
											JSONObject jsonobj = new JSONObject(content);
											if(jsonobj.getInt("ret") == 0) {
												long iconid = jsonobj.getLong("iconid");
												adjustInfo("iconid",iconid);
											} else {
												showTip("上传头像失败！");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						
					} else { 
						showTip("修改头像失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(content);
			}
		});
	
	}

	/**
	 * Starts the system crop activity on the source image with a 1:1 aspect and 250 x 250 output,
	 * and asks for the bitmap inline so request code 3 can read it from the "data" extra.
	 */
	private void startCrop(Uri srcUri) {
		Intent it = new Intent("com.android.camera.action.CROP");
		// 设置数据来源
		it.setDataAndType(srcUri, "image/*");


		// On Android 7.0 and later the source is a content Uri, so the crop app needs read and
		// write grants to open it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//设置裁剪图片同时授予uri读写权限
			it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}

		// 设置允许裁剪
		it.putExtra("crop", "true");
		// 设置宽高比
		it.putExtra("aspectX", 1);
		it.putExtra("aspectY", 1);
		// 设置输出大小
		it.putExtra("outputX", 250);
		it.putExtra("outputY", 250);
		// 设置输出格式
		it.putExtra("outputFormat", "JPEG");
		// 取消人脸识别
		it.putExtra("noFaceDetection", true);
		// 直接返回裁剪后的Bitmap
		it.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为3
		startActivityForResult(it, 3);
	}

	//判断sdCard是否已挂载
	private static boolean isSdCardMounted() {
		// Only MEDIA_MOUNTED counts as available; read-only or any other state returns false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}

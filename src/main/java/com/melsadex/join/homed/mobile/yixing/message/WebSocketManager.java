/*
 * Keeps one WebSocket connection to the messaging server and turns pushed frames into actions on
 * the main thread. Frames are a three-character head ("f00" or "f02"), one separator character and
 * a JSON body. onMessage reads a numeric code from the body and posts the JSON string to uiHandler
 * with that code as Message.what. uiHandler shows toasts, starts player or payment screens,
 * forwards to the Otto bus, redirects to another server or forces a return to login. The fields
 * ws_url, redirect_flag, out and mWebSocketClient are shared by connect, the client callbacks, the
 * broadcast receiver and uiHandler, and they steer how and when a reconnect happens.
 */
package com.melsadex.join.homed.mobile.yixing.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.bus.OttoBus;

import com.google.gson.Gson;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.message.MessageEvent;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;
import com.melsadex.join.homed.mobile.yixing.VideoView_TV;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.account.Tourist;
import com.melsadex.join.homed.mobile.yixing.action.UserActionPoster;
import com.melsadex.join.homed.mobile.yixing.wxapi.WXPayEntryActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton obtained through getInstance; the private constructor registers its
 * broadcast receiver once per process.
 */
public class WebSocketManager {
	static final String TAG = WebSocketManager.class.getSimpleName();

	/**
	 * connect always builds its URI from this value, so a redirect written by case 1001 applies on
	 * the next connect, and close, error or a confirmed set-top-box link put back
	 * MobileConfig.WS_URL.
	 */
	private static String ws_url = MobileConfig.WS_URL;

	private static WebSocketManager sManager;
	
	/**
	 * The current client. onClose compares itself against it to ignore closes from clients that
	 * have already been replaced, and the broadcast receiver and send treat null as "no client,
	 * start one".
	 */
	WebSocketClient mWebSocketClient;
	/**
	 * Set true by disconnect and false only by a successful 1002 reply. onClose and onError use it
	 * to choose between an immediate reconnect and a reconnect delayed by 3 s. Because connect
	 * calls disconnect first, out is true after any connect that replaced an existing client.
	 */
	private Boolean out = false;
	public Handler mHandler;
	
	public String playtoken;
	
	//服务器重定向标志,连接后重置为-1
	public int redirect_flag = -1;
	RespDevList.Device mStb = null;

	/**
	 * Application context, kept for the singleton's whole lifetime instead of the caller's
	 * context.
	 */
	private Context appCtx;
	
	/**
	 * The "device_stb" preferences hold only stb_on: 1 after a 1002 reply with ret 0, and 0 after
	 * a close or error. Each write through the shared editor is committed at once.
	 */
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	
	private WebSocketManager(Context context) {

		// Screen-on and connectivity-change broadcasts share one receiver, which only starts a
		// connection and never closes one.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		appCtx = context.getApplicationContext();
		ws_url = MobileConfig.WS_URL;
		redirect_flag = -1;
		
		share = appCtx.getSharedPreferences("device_stb", Context.MODE_PRIVATE);
		editor = share.edit();
		// Wiping the file at construction drops any stb_on left from an earlier process run, so
		// the key is absent until the first 1002 or close.
		editor.clear();
		editor.commit();
		
		appCtx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 设备唤醒
				try {
					Log.d(TAG, "onReceive action=" + intent.getAction());
					ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					// The null check keeps a client that is open or still handshaking from being
					// replaced. A client becomes null only through disconnect or through onClose
					// of the current client.
					if (mWebSocketClient == null && (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isConnected())) {
						System.out.println("ACTION_SCREEN_ON,init ~~~~");
						connect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, filter);
	}
	
	/**
	 * UI界面更新的handler
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {


		// msg.obj is a JSON string, or null for message 5. An empty or null string yields an empty
		// object, so user_id stays 0 and the account cases below do nothing. Only JSONException is
		// caught, so a missing key such as channelid ends the handling of that one message.
		public void handleMessage(Message msg) {
			int type = msg.what;
			try {
				String str = (String) msg.obj;
				JSONObject object = new JSONObject();
				long user_id = 0;
				if (!TextUtils.isEmpty(str)) {
					object = new JSONObject(str);
				}

				if (object.has("userid")) {
					user_id = object.getLong("userid");
				}
				// The code space is mixed. It holds message_type for "f00" frames, playstatus for
				// "f02" replies with action type 10151, and a non-zero ret for action type 10152.
				// For example, a 10152 reply with ret 11003 lands on the switching-in-progress
				// case.
				switch (type) {
					case 0://当前页面非多屏状态
						Toast.makeText(appCtx, "当前页面处在非多屏状态", Toast.LENGTH_SHORT).show();
						return;
					// Only these two codes also blank the stored password before returning to
					// login; the other forced-logout codes keep it.
					case 99901://注销用户
					case 99902:
						if (user_id == MobileConfig.user_id) {
							Toast.makeText(appCtx, "当前账号已被登出，请重新登录！", Toast.LENGTH_SHORT).show();
							UserRow user = dbHelper.getInstance(appCtx).getUser(MobileConfig.user_id + "");
							if (user != null) {
								user.pwd = "";
								dbHelper.getInstance(appCtx).saveUser(user);
							}
							backToLogin();
						}
						return;
					// This and each later account-state case act only when the pushed userid
					// equals the logged-in user. They then show their own toast and run the same
					// backToLogin sequence.
					case 99913://家庭合约到期
						if (user_id == MobileConfig.user_id) {
							Toast.makeText(appCtx, "当前家庭合约已到期！", Toast.LENGTH_SHORT).show();
							backToLogin();
						}
						return;
					case 99911://用户账号欠费停机
						if (user_id == MobileConfig.user_id) {
							Toast.makeText(appCtx, "用户账号已欠费停机！", Toast.LENGTH_SHORT).show();
							backToLogin();
						}
						return;
					case 99912://家庭办理停机
						if (user_id == MobileConfig.user_id) {
							Toast.makeText(appCtx, "当前家庭已办理停机！", Toast.LENGTH_SHORT).show();
							backToLogin();
						}
						return;
					case 99921://用户下已办理销户
						if (user_id == MobileConfig.user_id) {
							Toast.makeText(appCtx, "用户已办理销户！", Toast.LENGTH_SHORT).show();
							backToLogin();
						}
						return;
					case 99922://用户发布非法内容，已被销户
						if (user_id == MobileConfig.user_id) {
							Toast.makeText(appCtx, "用户发布非法内容，已被销户！", Toast.LENGTH_SHORT).show();
							backToLogin();
						}
						return;
					case 99931://系统进行升级，暂停服务
						if (user_id == MobileConfig.user_id) {
							Toast.makeText(appCtx, "系统进行升级，暂停服务！", Toast.LENGTH_SHORT).show();
							backToLogin();
						}
						return;
					case 99903://账号在其他同类型设备登录
						if (user_id == MobileConfig.user_id) {
							Toast.makeText(appCtx, "账号已在其他同类型设备登录！", Toast.LENGTH_SHORT).show();
							backToLogin();
						}
						return;
					case 99905://账号在其他终端登出
						if (user_id == MobileConfig.user_id) {
							Toast.makeText(appCtx, "账号在其他终端登出！", Toast.LENGTH_SHORT).show();
							backToLogin();
						}
						return;
					case 10102://密码被修改
						if (user_id == MobileConfig.user_id) {
							Toast.makeText(appCtx, "此账号密码已被修改，请重新登录！", Toast.LENGTH_SHORT).show();
							backToLogin();
						}
						return;
					case 99941://用户账号已被删除
						if (user_id == MobileConfig.user_id) {
							Toast.makeText(appCtx, "用户账号已被删除！", Toast.LENGTH_SHORT).show();
							backToLogin();
						}
						return;
					case 99904://达到工作总时长限制，账号被登出
						if (user_id == MobileConfig.user_id) {
							Toast.makeText(appCtx, "达到工作总时长限制，账号被登出！", Toast.LENGTH_SHORT).show();
							backToLogin();
						}
						return;
					// Starts the live player with the channel id passed as a string and type 1,
					// then records the viewing action.
					case 1: {// 直播
						long channelId = object.getLong("channelid");
						Intent intent = new Intent(appCtx, VideoView_TV.class);
						intent.putExtra("channelid", "" + channelId);
						intent.putExtra("type", 1);
						// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
						// the application context, not from an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						appCtx.startActivity(intent);

						UserActionPoster.getInstance(appCtx).postLiveAction("http", channelId + "", "", "", "", "1", "22", "0");
						return;
					}
					// The series id is not in the push, so video info is fetched first. vodId and
					// offtime are final so the callback can read them, and a null response starts
					// nothing.
					case 2: {// 点播
						final long vodId = object.getLong("videoid");
						final int offtime = object.getInt("offtime");

						String url = MobileConfig.SERVER_SLAVE + "media/video/get_info" + "?accesstoken=" + MobileConfig.access_token + "&videoid=" + vodId + "&verifycode=" + MobileConfig.deviceid;

						JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {
							@Override
							public void onResponse(String response) {
								if (response != null) {
									Gson gson = new Gson();
									VideoDetail item = gson.fromJson(response, VideoDetail.class);

									Intent intent = new Intent(appCtx, VideoView_Movie.class);
									intent.putExtra("type", 98);
									intent.putExtra("vodid", vodId + "");
									intent.putExtra("series_id", item.getSeries_id());
									intent.putExtra("offtime", offtime);

									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									intent.putExtra("action_param", 22L);
									appCtx.startActivity(intent);
								}
							}
						});

						return;
					}
					// All five numbers and the url array are required. getTSInfo then fetches
					// channel info before starting the time-shift player.
					case 3: {// 时移
						final long channelId = object.getLong("channelid");
						long eventid = object.getLong("eventid");
						final long off_time = object.getLong("offtime");
						final long starttime = object.getLong("starttime");
						final long endtime = object.getLong("endtime");
						JSONArray playurl = object.getJSONArray("url");
						getTSInfo(channelId, eventid, off_time, starttime, endtime, playurl);
						return;
					}
					case 4: {// 回看
						final long eventid = object.getLong("eventid");
						final int offtime = object.getInt("offtime");
						getEventInfo(eventid, offtime);
						return;
					}
					// Posted with a 3000 ms delay by onClose or onError when out is true. connect
					// removes any other pending 5 before it tears down the current client.
					case 5: //重连
						connect();
						return;
					case 1001: {// 重定向WS服务器
						int ret = object.getInt("ret");
						if (ret == 12501) {
							String newIp = object.getString("ip");
							String newPort = object.getString("port");
							//记录重定向标志，连接后再重置为-1
							if (object.has("redirect_flag")) {
								redirect_flag = object.getInt("redirect_flag");
							}
							
							if(!TextUtils.isEmpty(newIp) && !TextUtils.isEmpty(newPort)){
								ws_url = "ws://" + newIp + ":" + newPort + "/chat";
								connect();
							}
						}
						return;
					}
					// A ret of 0 confirms the link. Restoring the default URL means a later drop
					// reconnects to the configured server. Clearing out makes later drops
					// reconnect at once instead of after 3 s.
					case 1002: {// 机顶盒已连接
						int ret = object.getInt("ret");
						if (ret == 0) {
							//初始化ws_url,为下次连接做准备
							ws_url = MobileConfig.WS_URL;
							redirect_flag = -1;
							out = false;
							editor.putInt("stb_on", 1);
							editor.commit();
						}
						return;
					}

				// The whole JSON body is passed on as the event content, and only for the
				// logged-in user.
				case 1101://通过总线转发消息
					if (user_id == MobileConfig.user_id)
						OttoBus.getBus().post(produceEvent(1101, MobileConfig.user_id + "", object.toString()));
					return;

				// permission 0 means rejected and 1 means approved; any other value shows nothing.
				case 1102://关联家庭申请结果
						if (user_id == MobileConfig.user_id) {
							int status = object.getInt("permission");
							if (status == 0) {
								Toast.makeText(appCtx,"您的关联家庭申请已被拒绝！", Toast.LENGTH_SHORT).show();
							}else if(status ==1){
								Toast.makeText(appCtx,"您的关联家庭申请已通过！", Toast.LENGTH_SHORT).show();
							}
						}
				    return;

				// The raw JSON string is handed to the payment screen. This case ends with break,
				// so it also reaches the log line after the switch.
				case 10701: //支付消息
					Intent paymentIntent = new Intent(appCtx,
					WXPayEntryActivity.class);
					paymentIntent.putExtra("pay_result",str) ;		
					paymentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					appCtx.startActivity(paymentIntent);
					break;

				// Reached from a 10152 reply whose ret is 11002; the server's ret_msg is only
				// logged.
				case 11002://切屏失败
					Log.d(TAG, "ret_msg:" + object.getString("ret_msg"));
					Toast.makeText(appCtx, "切屏失败", Toast.LENGTH_SHORT).show();
					return;

				case 11003://切屏进行中
					Log.d(TAG, "ret_msg:" + object.getString("ret_msg"));
					Toast.makeText(appCtx, "切屏进行中，请等待...", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only 10701 and codes with no matching case reach this line.
				Log.i(TAG, str);
				
			} catch (JSONException e) {
				e.printStackTrace();
			} 

		}
	};

	/**
	 * Synchronized so concurrent first calls cannot build two managers, which would register two
	 * receivers. The context is used only on the first call.
	 */
	public static synchronized WebSocketManager getInstance(Context context) {
		if (sManager == null) {
			sManager = new WebSocketManager(context);
		}
		return sManager;
	}
	
	public void connect() {
		Log.i(TAG, "---connect-----");
		// Drops a queued delayed reconnect so it cannot later tear down the client created here.
		uiHandler.removeMessages(5);
		disconnect();
		URI uri;
		try {
			uri = new URI(ws_url);
			Log.i(TAG, "uri:  " + uri.toString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			// On a bad URI no client is created, and mWebSocketClient stays null from disconnect,
			// so the receiver or send can try again later.
			return;
		}

		if (mWebSocketClient == null) {
			System.out.println("-----mWebSocketClient==null");
		}
		// The callbacks run on the client's connection thread, which is why incoming messages are
		// handed to uiHandler instead of being handled here.
		mWebSocketClient = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake serverHandshake) {
				Log.i(TAG, "Opened");
				// 连接正常时发送初始消息
				uiHandler.removeMessages(5);
				try {
					JSONObject object = new JSONObject();
					// Login frame with action type 10001. redirect_flag is included only after a
					// redirect and is reset right after, so it goes out in one handshake only.
					object.put("userid", "" + MobileConfig.user_id);
					object.put("homeid", MobileConfig.home_id);
					object.put("actiontime", TimeHelper.getUTCtime());
					object.put("actiontype", 10001);
					if (redirect_flag != -1) {
						object.put("redirect_flag", redirect_flag);
						redirect_flag = -1;
					}
					object.put("deviceid", MobileConfig.deviceid);
					String wsMsg = "f00|" + object.toString();

					Log.i(TAG, "send initial message:\n" + wsMsg);

					send(wsMsg);
				} catch (Exception e) {
					Log.e(TAG, "error: " + e);
					e.printStackTrace();
				}
			}

			@Override
			public void onMessage(String s) {
				Log.i(TAG, "onMessage: " + s);
				// The body starts at index 4, skipping the separator after the three-character
				// head. For example, "f00|{...}" gives head "f00" and body "{...}".
				String head = s.substring(0, 3);
				if ("f00".equals(head)) {
					String real_message = s.substring(4);
					try {
						JSONObject object = new JSONObject(real_message);
						int message_type = object.getInt("message_type");

						Message msg = new Message();
						msg.what = message_type;
						msg.obj = object.toString();
						uiHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// For action type 10151, the player status becomes the code and the first element
				// of parameter becomes the payload. For 10152, a ret of 0 is only logged.
				if (head.equals("f02")) {
					String result = s.substring(4);
					try {
						JSONObject object = new JSONObject(result);
						int actiontype = object.getInt("actiontype");
						if (actiontype == 10151) {
							int playstatus = object.getInt("playstatus");
							JSONObject playmsg = (JSONObject) object.getJSONArray("parameter").get(0);

							Message msg = new Message();
							msg.what = playstatus;
							msg.obj = playmsg.toString();
							uiHandler.sendMessage(msg);
						} else if (actiontype == 10152) {
							int errorcode = object.getInt("ret");
							if (errorcode != 0) {
								Message msg = new Message();
								msg.what = errorcode;
								msg.obj = object.toString();
								uiHandler.sendMessage(msg);
							} else {
								Log.i(TAG, "切屏成功");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onClose(int i, String s, boolean b) {
				Log.i(TAG, "onClosed " + s + String.valueOf(out));

				//已被新的连接替换，旧连接的关闭不再处理
				if (mWebSocketClient != null && mWebSocketClient != this) {
					return;
				}

				//初始化ws rul,为下次重连做准备
				ws_url = MobileConfig.WS_URL;
				redirect_flag = -1;
				if (!out) {
					Log.i(TAG, "ws is closed,connect again");
				}

				ConnectivityManager connManager = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Three outcomes follow. If out is false and the active network is connected,
				// reconnect now. If out is false with no network, do nothing; the receiver
				// reconnects on the next connectivity change, because mWebSocketClient is cleared
				// below. If out is true, post message 5 for 3 s later.
				if (!out && (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isConnected())) {
					Log.i(TAG, "start connect");
					System.out.println("非正常退出，重新连接websocket");
					WebSocketManager.this.connect();
				} else if (!out) {
					Log.i(TAG, "reconnect cancel ,for network unuseable");
				} else {
					Log.i(TAG, "2 times onClose,reconnect after 3s");
					uiHandler.sendEmptyMessageDelayed(5, 3000);
				}
				
				// clear removes every key in "device_stb" before stb_on is written as 0.
				editor.clear();
				editor.putInt("stb_on", 0);
				editor.commit();
				// The identity check keeps a client that was just created by the immediate
				// reconnect above.
				if (mWebSocketClient == this) {
					mWebSocketClient = null;
				}
			}

			@Override
			public void onError(Exception e) {
				Log.i(TAG, "onError " + e + String.valueOf(out));
				
				//初始化ws ul,为重连做准备
				ws_url = MobileConfig.WS_URL;
				redirect_flag = -1;
				if (!out) {
					Log.i(TAG, "ws is error,connect again");
				}
				if ((!out && isNetworkAvailable(appCtx))) {
					Log.i(TAG, "start connect");
					WebSocketManager.this.connect();
				} else if (!out) {
					Log.i(TAG, "reconnect cancel ,for network unuseable");
				} else {
					Log.i(TAG, "2 times onError,reconnect after 3s");
					uiHandler.sendEmptyMessageDelayed(5, 3000);
				}

				editor.clear();
				editor.putInt("stb_on", 0);
				editor.commit();
				e.printStackTrace();
			}
		};
		
		// Starts the handshake in the background and returns at once; onOpen or onError reports
		// the outcome.
		mWebSocketClient.connect();
	}

	/**
	 * Sends at once on an open client. Otherwise it reschedules itself every 2000 ms with no
	 * limit, and starts a connection only when no client exists.
	 */
	public void send(final String message) {
		if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
			Log.d(TAG, "send message: " + message);
			try {
				mWebSocketClient.send(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "mWebSocketClient == null");
			// a client still connecting is left to open; the message is retried either way
			if (mWebSocketClient == null) {
				connect();
			}
			// A separate main-looper Handler is used, so connect's removeMessages(5) on uiHandler
			// never cancels these retries.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					send(message);
				}
			}, 2000);
		}
	}

	public void backToLogin() { // 回到原点
		Log.i(TAG, "----backToLogin-----");
		// Runs first, while MobileConfig still holds the session. The 99900 frame is built from
		// the current user and device ids, and send keeps retrying it until a client is open.
		abortWebsocket(); // 登出手机WS连接

		UserRow user = dbHelper.getInstance(appCtx).getUser(MobileConfig.user_id + "");
		if (user != null) {
			user.state = 0;
			dbHelper.getInstance(appCtx).saveUser(user);
		}

		// Both values are read before the preferences are wiped and reloaded, so logout receives
		// the ones held by the ending session.
		long deviceid = MobileConfig.deviceid;
		String accesstoken = MobileConfig.access_token;

		// reset accesstoken
		SharedPreferences.Editor editor = appCtx.getSharedPreferences(MobileConfig.SP_KEY_HOMED, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		MobileConfig.initHomedPreferences(appCtx, false);

		// logout cloud account
		logout(deviceid, accesstoken);

		Intent intent = new Intent(appCtx, LoginActivity.class);
		// The "out" extra is set to true for LoginActivity, and the screen is started as a new
		// task kept out of recents.
		intent.putExtra("out", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		appCtx.startActivity(intent);
	}

	public void logout(long deviceid, String accesstoken) {
		Log.i(TAG, "logout");

		String url = MobileConfig.SERVER_ACCESS + "account/logout";

		RequestParams params = new RequestParams();
		params.put("deviceid", deviceid + "");
		params.put("accesstoken", accesstoken);

		// NoCache makes the request go to the server each time. Tourist login starts on any
		// response, including null, so the app falls back to a guest session either way.
		JSONApiHelper.callJSONAPI(appCtx, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String response) {

				if (response != null) {
					Log.i(TAG, "content:" + response);
				}

				// 退出后以游客身份登录
				Log.i(TAG, "check for Tourist login");
				Tourist.getInstance(appCtx).login(new Tourist.TouristLoginListener() {

					@Override
					public void complete() {
						Log.i(TAG, "complete");

					}

					@Override
					public void onFailure() {
						Log.i(TAG, "onFailure");
					}
				});
			}
		});

	}
	
	/**
	 * Marks the close as intentional through out. Called alone, the closed client's onClose still
	 * runs with out true and schedules a reconnect about 3 s later, unless a newer client is set
	 * by then.
	 */
	public void disconnect() {
		if (mWebSocketClient != null) {
			Log.d(TAG, "disconnect");
			mWebSocketClient.close();
			out = true;
			mWebSocketClient = null;
		}
	}

	public void abortWebsocket() {
		// Sends action type 99900 only while logged in. The socket itself is not closed here.
		if (MobileConfig.islogin > 0) {// 已登录才登出WS
			try {
				JSONObject object = new JSONObject();
				object.put("userid", "" + MobileConfig.user_id);
				object.put("homeid", MobileConfig.home_id);
				object.put("actiontype", 99900);
				object.put("deviceid", MobileConfig.deviceid);
				String wsMsg = "f00|" + object.toString();

				Log.i(TAG, "send abortWebsocket message:\n" + wsMsg);

				send(wsMsg);
			} catch (Exception e) {
				Log.e(TAG, "error: " + e);
				e.printStackTrace();
			}
		}
	}

	private MessageEvent produceEvent(int message_type, String userid, String content) {
		MessageEvent event = new MessageEvent();
		event.setMessage_type(message_type);
		event.setUserid(userid);
		event.setContent(content);
		return event;
	}

	/**
	 * 获取时移信息
	 * @param chaId 频道id
	 * @param eventid 事件id
	 * @param off_time 使用的开始时间
	 * @param starttime 时移开始时间
	 * @param endtime 时移结束时间
	 * @param playurl 时移地址
	 */
	private void getTSInfo(final long chaId,final long eventid,final long off_time,final long starttime,final long endtime,final JSONArray playurl){
		System.out.println("getTSInfo");
		// Channel info supplies chnl_name and label for the action record; the time-shift details
		// come from the push itself.
		String url = MobileConfig.SERVER_SLAVE + "media/channel/get_info";
		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("chnlid", chaId+"");
		params.put("verifycode", MobileConfig.deviceid + "");

		JSONApiHelper.callJSONAPI(appCtx, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String response) {
				if (response !=null) {
					Log.i(TAG, response);
					try {
						JSONObject dataObject = new JSONObject(response);
						String chnl_name = dataObject.getString("chnl_name");
						String label = "";
						// label must be present, because getString throws when it is missing,
						// which skips the player launch. An empty label leaves "".
						if(!TextUtils.isEmpty(dataObject.getString("label"))){
							label = dataObject.getString("label");
						}
						String[] url = new String[playurl.length()];
						for(int i = 0;i < playurl.length();i++){
							url[i] = (String)playurl.get(i);
						};

						//开始播放时间为0，代表是整个频道的时移
						int shifttype = 1;
						// For example, a starttime of 0 gives shifttype 0, and any other
						// starttime, such as 1000, gives 1.
						if(starttime == 0){
							shifttype = 0;
						}									
						Intent mIntent = new Intent(appCtx, VideoView_TV.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						mIntent.putExtra("starttime", starttime+"");
						mIntent.putExtra("endtime",endtime+"");
						mIntent.putExtra("seektime", off_time+"");
						mIntent.putExtra("eventid", eventid + "");
						mIntent.putExtra("channelid", chaId + "");
						mIntent.putExtra("shifttype ", shifttype);
						mIntent.putExtra("type", 4);
						appCtx.startActivity(mIntent);

						// Start and end are formatted through TimeHelper before they are posted
						// with the channel name and label.
						UserActionPoster.getInstance(appCtx).postTimeshiftAction("http", chaId + "", TimeHelper.getDateTime_d(starttime), TimeHelper.getDateTime_d(endtime), label, chnl_name, "", "1", "22", "0");
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
			}
		});
	}

	/**
	 * 获取事件信息
	 * @param eventid 事件id
	 * @param offtime 使用的开始时间
	 */
	public void getEventInfo(final long eventid,final int offtime){
		// The series id for the catch-up player comes from this event lookup. A null response
		// starts nothing.
		String url = MobileConfig.SERVER_SLAVE + "media/event/get_info";

		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("eventid", eventid + "");
		params.put("verifycode", MobileConfig.deviceid + "");

		JSONApiHelper.callJSONAPI(appCtx, JSONApiHelper.CallbackType.ForceUpdate,
				url, params, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String response) {
				if (response != null) {
					Gson gson = new Gson();
					EventDetail eventitem = gson.fromJson(response, EventDetail.class);

					Intent intent = new Intent(appCtx, VideoView_Movie.class);
					// The catch-up player is opened as type 3, with the event id passed under the
					// vodid key.
					intent.putExtra("type", 3);
					intent.putExtra("series_id", eventitem.getSeries_id());
					intent.putExtra("offtime", offtime);
					intent.putExtra("vodid", eventid+"");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					
					intent.putExtra("action_param", 22L);
					appCtx.startActivity(intent);

				}
			}
		});
	}


	/**
	 * Returns true if any network reported by getAllNetworkInfo is CONNECTED, and false when there
	 * is none or no ConnectivityManager. onClose, by contrast, checks only the active network.
	 */
	public Boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
}

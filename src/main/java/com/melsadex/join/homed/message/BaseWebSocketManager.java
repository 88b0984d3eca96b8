/*
 * Keeps one WebSocket connection to the server at ws_url alive for the app and turns its text
 * frames into android.os.Message objects for a single registered WebSocketMessageHandler.
 * getInstance creates the shared manager, whose constructor wipes the device_stb preferences and
 * registers a receiver that calls connect() on screen-on or connectivity broadcasts while no
 * client exists. connect() replaces any client, and on open the new client sends an f00 handshake.
 * Incoming f00 and f02 frames are parsed and posted to uiHandler on the main looper. On close or
 * error the manager either reconnects at once or posts a delayed what=5 message, depending on the
 * out flag, and send() also connects on demand.
 */
package com.melsadex.join.homed.message;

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
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.Tourist;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebSocketManager {
	static final String TAG = BaseWebSocketManager.class.getSimpleName();
	public static BaseWebSocketManager sManager;
	public static  String ws_url = MobileConfig.WS_URL;
	WebSocketMessageHandler iWebSocketMeeageHander;
	public Context appCtx;
	public SharedPreferences share;
	public SharedPreferences.Editor editor;
	public Handler mHandler;
	public String playtoken;
	/**
	 * out is set true by disconnect() and false by onOpen; a close or error with out false
	 * reconnects at once, while with out true it only posts what=5 after 3000 ms.
	 */
	public Boolean out = false;
	/**
	 * -1 means no redirect flag; any other value is sent once in the next onOpen handshake and
	 * then reset, and close or error also reset it.
	 */
	public int redirect_flag =  -1;
	RespDevList.Device mStb=null;
	
	/**
	 * Built on the main looper, so every frame posted from the socket callbacks reaches the
	 * handler on the main thread; if no handler is set, the message is dropped.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (iWebSocketMeeageHander != null)
				iWebSocketMeeageHander.onMessage(msg);
		}
	};

	/**
	 * The first caller's context creates the single instance; later calls return it and ignore
	 * their argument.
	 */
	static synchronized public BaseWebSocketManager getInstance(Context appCtx) {
		if (sManager == null)
			sManager = new BaseWebSocketManager(appCtx);
		return sManager;
	}

	public void setMessageHandler(WebSocketMessageHandler iWebSocketMeeageHander) {
		this.iWebSocketMeeageHander = iWebSocketMeeageHander;
	}

	WebSocketClient mWebSocketClient;

	public BaseWebSocketManager(Context ctx) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		appCtx = ctx.getApplicationContext();
		ws_url = MobileConfig.WS_URL;
		redirect_flag =  -1;
		// Clears everything in device_stb on each construction, so no STB_ON value from before
		// survives until a close or error writes 0.
		share = appCtx.getSharedPreferences("device_stb",Context.MODE_PRIVATE);
		editor = share.edit();
		editor.clear();
		editor.commit();
		appCtx.registerReceiver(new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context ctx, Intent intent) {
				try {
					Log.d(TAG, "onReceive action="+intent.getAction());
					 ConnectivityManager conn= (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
					// Only acts when no client exists, for example after onClose or disconnect()
					// has nulled it; with a client present the broadcast is just logged.
					if (mWebSocketClient == null ) {
						if (conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isConnected()) {
							System.out.println("ACTION_SCREEN_ON,init ~~~~");
							connect();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, filter);
	}

	public void connect() {
		Log.i(TAG, "---connect-----");
		// Drops a pending delayed what=5 message so it is not delivered after a fresh connect.
		uiHandler.removeMessages(5);
		// Closing the old client sets out to true, and a late onClose from that client is ignored
		// once the new client is set.
		disconnect();
		URI uri;
		try {
			uri = new URI(ws_url);

			Log.i(TAG, "uri:  " + uri.toString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			// An unparsable ws_url returns here with the old client already closed and
			// mWebSocketClient null.
			return;
		}
		if (mWebSocketClient == null) {
			System.out.println("-----mWebSocketClient==null");
		}
		// The field is assigned before the client starts connecting, so send() calls made right
		// after see this client.
		mWebSocketClient = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake serverHandshake) {
				Log.i(TAG, "Opened");
				uiHandler.removeMessages(5);
				out = false;

				try {
					JSONObject json = new JSONObject();
					json.put("userid", "" + Config.user_id);
					json.put("homeid", Config.home_id);
					json.put("actiontime", TimeHelper.getUTCtime());
					json.put("actiontype", 10001);
					if (redirect_flag!=-1) {
						json.put("redirect_flag", redirect_flag);
						redirect_flag = -1;
					}
					json.put("deviceid", Config.deviceid);
					// Frames are a three-character type, one separator character, then JSON, as in
					// f00|{...}; onMessage reads the body from index 4.
					String message = "f00|" + json.toString();
					Log.i(TAG, "send initial message:\n" + message);
					send(message);
				} catch (Exception e) {
					Log.e(TAG, "error: " + e);
					e.printStackTrace();
				}
			}

			@Override
			public void onMessage(String s) {
				Log.i(TAG, "onMessage: " + s);
				String message = s;
				String prefix = message.substring(0, 3);
				if("f00".equals(prefix)){
					String body = message.substring(4);
					// f00 frames are forwarded with what set to the server's message_type and obj
					// set to the JSON text; a missing message_type or bad JSON is caught and the
					// frame dropped.
					try {
						JSONObject json = new JSONObject(body);
						int message_type = json.getInt("message_type");
						Message msg = new Message();
						msg.what = message_type;
						msg.obj = json.toString();
						uiHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				if(prefix.equals("f02")){
					String body = message.substring(4);
					try {
						JSONObject result = new JSONObject(body);
						int actiontype = result.getInt("actiontype");
						// Type 10151 forwards playstatus as what and the first element of
						// parameter as obj; type 10152 forwards the whole result only when ret is
						// nonzero, and ret 0 is just logged. Other action types are ignored.
						if (actiontype==10151) {
							
							int playstatus = result.getInt("playstatus");
							JSONArray jsonarr = result.getJSONArray("parameter");
							JSONObject playstatusinfo =  (JSONObject) jsonarr.get(0);
							Message msg = new Message();
							msg.what = playstatus;
							msg.obj = playstatusinfo.toString();
							uiHandler.sendMessage(msg);
						}else if(actiontype==10152){
							int ret = result.getInt("ret");
							if (ret!=0) {
								Message msg = new Message();
								msg.what = ret;
								msg.obj = result.toString();
								uiHandler.sendMessage(msg);
							}else{
								Log.i(TAG,"切屏成功");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onClose(int i, String s, boolean b) {
				Log.i(TAG, "onClosed " + s + out);
				// A client already replaced by connect() leaves the new connection alone.
				if (mWebSocketClient != null && mWebSocketClient != this)
					return;
				// The URL and redirect flag go back to their defaults on every close, so a
				// reconnect always targets MobileConfig.WS_URL.
				ws_url = MobileConfig.WS_URL;
				redirect_flag =  -1;
				if (!out) {
					Log.i(TAG, "ws is closed,connect again");
				}
				 ConnectivityManager conn= (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);

				// Reconnects at once only when the close did not come from disconnect() and the
				// active network is connected; otherwise a close with out set posts what=5 after 3
				// s, which uiHandler passes to the registered handler like any server message.
				if (!out && conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isConnected()) {
					Log.i(TAG, "start connect");
					System.out.println("非正常退出，重新连接websocket");
					connect();
				} else {
					if (!out)
						Log.i(TAG, "reconnect cancel ,for network unuseable");
					else {
						Log.i(TAG, "2 times onClose,reconnect after 3s");
						uiHandler.sendEmptyMessageDelayed(5, 3000);
					}
				}
				// Every close leaves device_stb holding only STB_ON = 0.
				editor.clear();
				editor.putInt(UserMessage.STB_ON, 0);
				editor.commit();
				// Nulls the field only if it still points at this client, so the next send or
				// broadcast can connect again.
				if (mWebSocketClient == this)
					mWebSocketClient = null;

			}

			@Override
			public void onError(Exception e) {
				Log.i(TAG, "onError " + e + out);
				ws_url = MobileConfig.WS_URL;
				redirect_flag =  -1;
				if (!out) {
					Log.i(TAG, "ws is error,connect again");
				}
				// Unlike onClose, availability here means any network in CONNECTED state, as
				// checked by isNetworkAvailable, rather than the active network.
				if (!out && isNetworkAvailable(appCtx)) {

					Log.i(TAG, "start connect");
					connect();
				} else {
					if (!out)
						Log.i(TAG, "reconnect cancel ,for network unuseable");
					else{
						Log.i(TAG, "2 times onError,reconnect after 3s");
						uiHandler.sendEmptyMessageDelayed(5, 3000);
					}
					
				}
				editor.clear();
				editor.putInt(UserMessage.STB_ON, 0);
				editor.commit();
				e.printStackTrace();
			}
		};
		mWebSocketClient.connect();
	}

	/**
	 * With a client, sends directly and only logs a failure. Without one, it calls connect() and
	 * retries after 2000 ms; because connect() assigns the client synchronously, the retry
	 * normally sends on it, but if ws_url fails to parse the retry repeats every 2 s. new
	 * Handler() binds to the calling thread's looper, so this path needs a thread that has one.
	 */
	public void send(final String message) {
		if (mWebSocketClient != null) {
			Log.d(TAG, "send message: " + message);

			try {
				mWebSocketClient.send(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "mWebSocketClient == null");
			connect();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					send(message);
				}
			}, 2000);
		}
	}

	/**
	 * Posts deviceid and accesstoken to account/logout without cache, then, whatever the response
	 * and even if it is null, starts a Tourist login whose results are only logged.
	 */
	public void logout(long deviceId,String accessToken) {
		Log.i(TAG,"logout");
		String url = Config.SERVER_ACCESS+"account/logout";
		
		RequestParams params=new RequestParams();
		
		params.put("deviceid", ""+ deviceId);
		params.put("accesstoken", accessToken);
		JSONApiHelper.callJSONAPI(appCtx, JSONApiHelper.CallbackType.NoCache,
				url, params,new JSONApiHelper.StringResponseListener() {
					
					@Override
					public void onResponse(String response) {
						if(response!=null){
							Log.i(TAG,"content:"+response);
						}
						Log.i(TAG, "check for Tourist login");
						Tourist.getInstance(appCtx).login(
								new Tourist.TouristLoginListener() {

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
				} );
	}
	
	/**
	 * Does nothing without a client; otherwise it closes the client, sets out so that client's
	 * onClose schedules the delayed what=5 instead of reconnecting, and clears the field.
	 */
	public void disconnect() {
		if (mWebSocketClient != null) {
			Log.d(TAG, "disconnect");
			mWebSocketClient.close();
			out = true;
			mWebSocketClient = null;
		}
	}

	public interface WebSocketMessageHandler {
		public void onMessage(Message msg);
	}
	public void abortWebsocket() {
		// Sends nothing unless Config.islogin is positive; otherwise it sends an f00 frame with
		// action type 99900 through send(), which may first connect.
		if(Config.islogin<=0){
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("userid", "" + Config.user_id);
			json.put("homeid", Config.home_id);
			json.put("actiontype", 99900);
			json.put("deviceid", Config.deviceid);
			String message = "f00|" + json.toString();
			Log.i(TAG, "send abortWebsocket message:\n" + message);
			send(message);
		}catch(Exception e){
			Log.e(TAG, "error: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the three values into a new MessageEvent and returns it; nothing is sent.
	 */
	public MessageEvent produceEvent(int message_type, String userid, String content) {
		MessageEvent event = new MessageEvent();
		event.setMessage_type(message_type);
		event.setUserid(userid);
		event.setContent(content);
		return event;
	}
	
	/**
     * 网络状态判断
     *
     * @return Boolean true 网络正常 false 网络异常
     */
    public Boolean isNetworkAvailable(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true as soon as any network reports CONNECTED, and false when there is no
        // ConnectivityManager or no network is connected.
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}

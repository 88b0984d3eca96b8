/*
 * Keeps one WebSocket connection to serverUrl, turns incoming frames into Message objects and
 * delivers them to one listener on the main thread. connect() replaces any existing client, and
 * the new client's onOpen sends an f00 registration frame. onError and onClose choose between an
 * immediate reconnect, none, or a reconnect 3 s later via message 5, based on isUserOnWill and
 * network state. A receiver registered at construction connects on screen-on or connectivity
 * change when no client exists. sendMessage connects on demand.
 */
package com.melsadex.join.homed.websocket;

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

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.util.TimeUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {
    public static final String TAG = WebSocketManager.class.getSimpleName();
    /**
     * Static and shared by every instance. The constructor, onError and onClose all reset it to
     * AppConfig.chatSocketUrl.
     */
    public static String serverUrl = AppConfig.chatSocketUrl;
    public static WebSocketManager instance = null;
    WebSocketClient webSocketClient;
    public WebSocketListener listener;
    RespDevList.Device device;
    /**
     * True after connect() closed the previous client on purpose, false again once a new
     * connection opens. While true, onError and onClose schedule a 3 s retry instead of
     * reconnecting at once.
     */
    public Boolean isUserOnWill = false;
    public Context context;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * -1 means no redirect flag. Any other value is sent once with the next opening frame and then
     * reset.
     */
    public int reductFlag = -1;
    /**
     * Bound to the main looper, so listener.onMessage always runs on the UI thread, whichever
     * socket thread posted the message. Message what 5 is the delayed-reconnect token. It is only
     * ever removed here, and handleMessage reconnects on an empty message 5 instead of passing it on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Frames from the socket always carry a String obj, so a parsed frame whose type
            // happens to be 5 still reaches the listener. Only the empty delayed token triggers a
            // reconnect.
            if (msg.what == 5 && msg.obj == null) {
                connect();
                return;
            }
            if (listener != null) {
                listener.onMessage(msg);
            }
        }
    };

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance. Only the first
     * call's context is used, and the receiver is registered only once.
     */
    public static synchronized WebSocketManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebSocketManager(context);
        }
        // The field is static, so this sets the one shared reference that Singleton holds.
        Singleton.SingletonHolder.instance.webSocketManager = instance;
        return instance;
    }

    private WebSocketManager(Context context) {
        // The receiver below is registered with this filter, so it hears both screen-on and
        // connectivity broadcasts.
        IntentFilter localIntentFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        localIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The parameter is rebound to the application context, so both this.context and the
        // receiver registration below use it rather than a shorter-lived caller context.
        context = context.getApplicationContext();
        this.context = context;
        serverUrl = AppConfig.chatSocketUrl;
        reductFlag = -1;
        this.prefs = context.getSharedPreferences("device_stb", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        // Each new manager starts from empty device_stb preferences. The same editor is reused
        // later by onError and onClose.
        this.prefsEditor.clear();
        this.prefsEditor.commit();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                try {
                    Log.d(WebSocketManager.TAG, "onReceive action=" + intent.getAction());
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Connects on screen-on or a connectivity change only when no client exists and the active network is
                    // connected. An existing client is left alone.
                    if ((webSocketClient == null) && connectivityManager.getActiveNetworkInfo() != null
                            && connectivityManager.getActiveNetworkInfo().isConnected()) {
                        System.out.println("ACTION_SCREEN_ON,init ~~~~");
                        connect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, localIntentFilter);
    }

    // 网络状态
    public static Boolean isNetworkConnected(Context context) {
        // Returns true if any network reported by the system is CONNECTED, not only the active
        // one, and false when the service is unavailable.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // 获取所有网络连接信息
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    // 判断当前网络是否已经连接
                    return true;
                }
            }
        }
        return false;
    }

    public final void connect() {
        Log.i(TAG, "---connect-----");
        // Drops any pending delayed reconnect so it cannot fire after this explicit one.
        this.handler.removeMessages(5);
        if (this.webSocketClient != null) {
            Log.d(TAG, "disconnect");
            // onDisconnect is posted to the main thread, so the listener hears it after this call
            // returns, not during it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDisconnect();
                    }
                }
            });
            // 关闭旧连接
            WebSocketClient client = this.webSocketClient;
            client.close();
            // Marks the close as intentional. If the old client's error or close callbacks still
            // run, they take the 3 s delayed branch instead of reconnecting at once.
            this.isUserOnWill = true;
            this.webSocketClient = null;
        }
        URI uri = null;
        try {
            uri = new URI(serverUrl);
            Log.i(TAG, "uri:  " + uri.toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // On a bad URL no client is created and webSocketClient stays null, so a later
            // sendMessage or broadcast will try again.
            return;
        }
        if (this.webSocketClient == null) {
            System.out.println("-----mWebSocketClient==null");
        }
        this.webSocketClient = new WebSocketClient(uri) {
            @Override
            public final void onOpen(ServerHandshake serverHandshake) {
                Log.i(TAG, "Opened");
                // A successful open cancels a 3 s retry that a callback of the replaced client may
                // have scheduled.
                handler.removeMessages(5);
                WebSocketManager.this.isUserOnWill = false;
                try {
                    JSONObject sendObj = new JSONObject();
                    sendObj.put("userid", AppConfig.userId + "");
                    sendObj.put("homeid", AppConfig.homeId);
                    sendObj.put("actiontime", TimeUtil.nowSeconds());
                    sendObj.put("actiontype", 10001);
                    // The flag rides on the first frame after opening only. For example, with
                    // reductFlag 2 the frame carries redirect_flag 2 and the field returns to -1.
                    if (reductFlag != -1) {
                        sendObj.put("redirect_flag", reductFlag);
                        reductFlag = -1;
                    }
                    sendObj.put("deviceid", AppConfig.deviceId);
                    // Outgoing frames are a three-character key, a "|" separator, then JSON, for
                    // example "f00|{...}".
                    String s = "f00|" + sendObj.toString();
                    Log.i(TAG, "send initial message:\n" + s);
                    send(s);
                } catch (Exception exception) {
                    Log.e(TAG, "error: " + exception);
                    exception.printStackTrace();
                }
            }

            @Override
            public final void onMessage(String s) {
                Log.i(TAG, "onMessage: " + s);

                // Incoming frames use the same layout: the first three characters select the
                // branch and substring(4) skips the key and separator to reach the JSON.
                String KeyCode = s.substring(0, 3);
                // 长链接统一消息格式
                if ("f00".equals(KeyCode)) {

                    String jsonString = s.substring(4);
                    try {
                        JSONObject jObject = new JSONObject(jsonString);
                        int message_type = jObject.getInt("message_type");

                        // 只处理当前设备的消息
                        if (jObject.has("deviceid")) {
                            // Only a positive deviceid that differs from this device's drops the
                            // frame. A missing, zero or negative deviceid passes, so broadcasts
                            // reach every device.
                            if (jObject.getLong("deviceid") > 0
                                    && jObject.getLong("deviceid") != AppConfig.deviceId) {
                                return;
                            }
                        }
                        // The listener receives the message_type as what and the JSON
                        // re-serialized as a String in obj.
                        Message message = new Message();
                        message.what = message_type;
                        message.obj = jObject.toString();

                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The keys are distinct, so at most one of the f00, f01 and f02 branches handles a
                // frame. Any other key is ignored.
                if (KeyCode.equals("f02")) {
                    String jsonString = s.substring(4);
                    try {
                        JSONObject jObject = new JSONObject(jsonString);
                        int actiontype = jObject.getInt("actiontype");
                        // Only action types 10151, 10152, 10110 and 10106 are forwarded, and any
                        // other f02 action is dropped.
                        if (actiontype == 10151) {
                            // playStatus

                            int playstatus = jObject.getInt("playstatus");
                            JSONArray jsonArray = jObject.getJSONArray("parameter");

                            // Uses only the first element of parameter, so an empty array throws
                            // and the frame is dropped by the JSONException handler.
                            JSONObject arrayObj = (JSONObject) jsonArray.get(0);

                            Message message = new Message();
                            // Here what holds the play status itself, not an action type, so the
                            // listener must know it came from a 10151 frame.
                            message.what = playstatus;
                            message.obj = arrayObj.toString();
                            handler.sendMessage(message);
                        } else if (actiontype == 10152) {
                            int ret = jObject.getInt("ret");
                            // A failure sends what = ret, for example 3. Success sends what =
                            // 10152, so success and failure arrive under different codes.
                            if (ret != 0) {
                                Message message = new Message();
                                message.what = ret;
                                message.obj = jObject.toString();
                                handler.sendMessage(message);
                            } else {
                                Log.i(TAG, "切屏成功");
                                Message message = new Message();
                                message.what = actiontype;
                                message.obj = jObject.toString();
                                handler.sendMessage(message);
                            }
                        } else if (actiontype == 10110) {
                            Log.i(TAG, "退出切屏互动");
                            Message message = new Message();
                            message.what = actiontype;
                            message.obj = jObject.toString();
                            handler.sendMessage(message);
                        } else if (actiontype == 10106) {
                            Log.i(TAG, "TV开始时移");
                            Message message = new Message();
                            message.what = actiontype;
                            message.obj = jObject.toString();
                            handler.sendMessage(message);
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (KeyCode.equals("f01")) {
                    String jsonString = s.substring(4);
                    try {
                        JSONObject jObject = new JSONObject(jsonString);
                        int message_type = jObject.getInt("message_type");

                        Message message = new Message();
                        message.what = message_type;
                        message.obj = jObject.toString();
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public final void onError(Exception exception) {
                Log.i(TAG, "onError " + exception + WebSocketManager.this.isUserOnWill);
                // A failed connection falls back to the configured URL and clears any pending
                // redirect flag before any reconnect.
                WebSocketManager.serverUrl = AppConfig.chatSocketUrl;
                WebSocketManager.this.reductFlag = -1;
                if (!WebSocketManager.this.isUserOnWill) {
                    Log.i(TAG, "ws is error,connect again");
                }
                // Unlike onClose, this uses isNetworkConnected, which accepts any connected
                // network rather than only the active one.
                if (!WebSocketManager.this.isUserOnWill && WebSocketManager.isNetworkConnected(WebSocketManager.this.context)) {
                    Log.i(TAG, "start connect");
                    WebSocketManager.this.connect();
                } else if (!WebSocketManager.this.isUserOnWill) {
                    Log.i(TAG, "reconnect cancel ,for network unuseable");
                } else {
                    Log.i(TAG, "2 times onError,reconnect after 3s");
                    // The empty message 5 comes back through handleMessage, which calls connect()
                    // unless onOpen or connect() removed it first.
                    WebSocketManager.this.handler.sendEmptyMessageDelayed(5, 3000);
                }
                // clear() then putInt leaves device_stb holding only stb_on = 0 after any error.
                WebSocketManager.this.prefsEditor.clear();
                WebSocketManager.this.prefsEditor.putInt("stb_on", 0);
                WebSocketManager.this.prefsEditor.commit();
                exception.printStackTrace();
            }

            @Override
            public final void onClose(int code, String s, boolean remote) {
                Log.i(TAG, "onClosed " + s + WebSocketManager.this.isUserOnWill);
                // A client already replaced by connect() leaves the new connection alone.
                if (WebSocketManager.this.webSocketClient != null && WebSocketManager.this.webSocketClient != this) {
                    return;
                }
                // Same fallback as onError: the next connect uses the configured URL with no
                // redirect flag.
                WebSocketManager.serverUrl = AppConfig.chatSocketUrl;
                WebSocketManager.this.reductFlag = -1;

                if (!WebSocketManager.this.isUserOnWill) {
                    Log.i(TAG, "ws is closed,connect again");
                }
                ConnectivityManager connectivityManager = (ConnectivityManager) WebSocketManager.this.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // The immediate reconnect needs the active network to be connected. Otherwise it
                // is skipped, and the broadcast receiver can reconnect later because
                // webSocketClient is cleared below.
                if (!WebSocketManager.this.isUserOnWill && connectivityManager.getActiveNetworkInfo() != null
                        && connectivityManager.getActiveNetworkInfo().isConnected()) {
                    Log.i(TAG, "start connect");
                    System.out.println("非正常退出，重新连接websocket");
                    WebSocketManager.this.connect();
                } else if (!WebSocketManager.this.isUserOnWill) {
                    Log.i(TAG, "reconnect cancel ,for network unuseable");
                } else {
                    Log.i(TAG, "2 times onClose,reconnect after 3s");
                    WebSocketManager.this.handler.sendEmptyMessageDelayed(5, 3000);
                }
                WebSocketManager.this.prefsEditor.clear();
                WebSocketManager.this.prefsEditor.putInt("stb_on", 0);
                WebSocketManager.this.prefsEditor.commit();
                // Clears the field only if it still points at this client, so the receiver and
                // sendMessage see that no client exists.
                if (WebSocketManager.this.webSocketClient == this) {
                    WebSocketManager.this.webSocketClient = null;
                }
            }
        };
        // connect() on the library client returns without waiting; onOpen or onError reports the
        // outcome on the library's own thread.
        WebSocketClient client = this.webSocketClient;
        client.connect();
    }

    /**
     * Every request built here gets type 1101, and only the command and value vary.
     */
    public static WebSocketRequest buildRequest(String command, String value) {
        WebSocketRequest webSocketRequest = new WebSocketRequest();
        webSocketRequest.type = 1101;
        webSocketRequest.command = command;
        webSocketRequest.value = value;
        return webSocketRequest;
    }

    /**
     * With no client, this connects and retries after 2 s; with a client that is not open yet, it
     * only retries. If the connection never comes up, it keeps reconnecting and retrying every 2 s.
     * new Handler() requires the calling thread to have a Looper.
     */
    public final void sendMessage(final String message) {
        if (this.webSocketClient == null || !this.webSocketClient.isOpen()) {
            Log.d(TAG, "mWebSocketClient == null");
            if (this.webSocketClient == null) {
                connect();
            }
            // 等待连接建立后重试发送
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    sendMessage(message);
                }
            }, 2000);
        } else {
            Log.d(TAG, "send message: " + message);
            // send to websocket
            try {
                // Send failures are printed and swallowed, and the message is not retried.
                this.webSocketClient.send(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void sendAbort() {
        // Does nothing unless loginState is positive.
        if (AppConfig.loginState <= 0) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("userid", AppConfig.userId + "");
            object.put("homeid", AppConfig.homeId);
            object.put("actiontype", 99900);
            object.put("deviceid", AppConfig.deviceId);
            String tag = TAG;
            Log.i(tag, "send abortWebsocket message:\n" + "f00|" + object.toString());
            // Goes through sendMessage, so without an open connection it connects and keeps
            // retrying every 2 s until sent.
            sendMessage("f00|" + object.toString());
        } catch (Exception e) {
            Log.e(TAG, "error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks run on the main thread because they are delivered through handler.
     */
    public interface WebSocketListener {
        public void onDisconnect();

        public void onMessage(Message msg);
    }

    public static final class LoginCheckListener implements JSONApiHelper.StringResponseListener {
        final WebSocketManager manager;
        public LoginCheckListener(WebSocketManager webSocketManager) {
            this.manager = webSocketManager;
        }
        @Override
        public final void onResponse(String content) {
            // The login below runs for every response, including a null one; content only affects
            // logging.
            if (content != null) {
                Log.i(WebSocketManager.TAG, "content:" + content);
            }
            String tag = WebSocketManager.TAG;
            Log.i(tag, "check for Tourist login");
            // The login result is only logged and does not change this manager's connection.
            LoginManager
                    .getInstance(manager.context)
                    .login(
                            new LoginManager.LoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    Log.i(WebSocketManager.TAG, "complete");
                                }
                                @Override
                                public void onLoginFailed() {
                                    Log.i(WebSocketManager.TAG, "onFailure");
                                }
                            });
        }
    }
}

/*
 * Signs the device in to the access server as a guest account and reports the outcome to a single
 * listener. login() first uses the stored login state in SharedPreferences: it refuses guests on
 * two configured servers, or reuses a saved session and completes at once. Otherwise
 * checkRegister(), register() and touristLogin() run as a chain of response callbacks. A
 * successful guest login writes the account fields to preferences, then requests the program type
 * list and the user's details, whose results are stored by their own callbacks. mListener is
 * replaced on every login() call, so only the latest caller hears the result.
 */
package com.melsadex.join.homed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Tourist {
	public static String TAG = Tourist.class.getSimpleName();
	
	/**
	 * Shared single instance; once created, the Context passed to later getInstance calls is
	 * ignored.
	 */
	private static Tourist mTourist;
	private SharedPreferences preferences;
	private static Context mContext;
	private TouristLoginListener mListener;
	private Boolean ischecked = false;
	
	public static String REGISTER_TYPE = "0";
	
	public Tourist(Context context){
		// The application context is kept rather than the caller's, so an Activity passed in is
		// not held by this static field.
		mContext = context.getApplicationContext();
		preferences = mContext.getSharedPreferences(Config.SP_KEY_HOMED, Context.MODE_PRIVATE);
	}
	
	/**
	 * Synchronized so that two threads calling at once cannot each construct an instance.
	 */
	public static synchronized Tourist getInstance(Context context){
		if(mTourist == null){
			mTourist = new Tourist(context);
		}
		return mTourist;
	}
	
	public void login(TouristLoginListener listener){
		Log.i(TAG, "login");
		mListener = listener;
		// On this server a guest may continue only if the stored login value is above zero; a
		// missing key reads as -1, and a guest session stores 0, so both end in onFailure.
		if("http://access.tvservice.example:12690/".equals(Config.SERVER_ACCESS) && preferences.getInt("login", -1) <= 0){
			//该项目不允许游客登陆
			if(mListener != null)
			{
				mListener.onFailure();
			}
			return;
		}
		
		if("http://access.partner.example:12690/".equals(Config.SERVER_ACCESS) && preferences.getInt("login", -1) <= 0){
			//该项目不允许游客登陆
			if(mListener != null)
			{
				mListener.onFailure();
			}
			return;
		}
		
		Log.i(TAG, "已登录login处理");
		// A saved session needs a login value of 0 or more and a userid different from the default
		// passed here, so a missing userid key counts as not logged in.
		if(preferences.getInt("login", -1)>= 0 && preferences.getLong("userid", 50000004) != 50000004)
		{
			//已登录
			if(preferences.getInt("login", -1) == 0){
				// A value of 0 is the guest session written by touristLogin; any higher value also
				// triggers the online-device check and passes true instead.
				Config.initHomedPreferences(mContext,false);
			}else{
				OnLineDeviceHelper.CheckDeviceOnline(null);
				Config.initHomedPreferences(mContext,true);
			}
			
			if(mListener != null){
				mListener.complete();
			}
			return;
		}
		
		//获取用户名是否唯一
		checkRegister();
		
	}
	
	/**
	 * The guest name is built from the device id, so each device maps to one guest account; the
	 * same name is used by register and touristLogin.
	 */
	private void checkRegister() {
		Log.i(TAG, "checkRegister");
		if(!ischecked){
			String url = Config.SERVER_ACCESS + "account/user/name_is_uniqueness?username=guest_"+DeviceUtils.getDeviceId(mContext);
			JSONApiHelper.callJSONAPI(mContext, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener(){

				@Override
				public void onResponse(String response) {
					if(response!=null)
					{
						Log.i(TAG, response);
						try {
							JSONObject json = new JSONObject(response);
							int ret = json.getInt("ret");
							// Codes 0, 9021 and 9022 lead to registration; any other ret, for
							// example 9020, goes straight to login. Output without a "ret" field
							// throws JSONException and reports failure.
							if(ret == 0 || ret == 9021 || ret == 9022){
								//首次进入应用 注册
								register();
							}else{
								//执行登陆处理
								touristLogin(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(mListener != null)
							{
								mListener.onFailure();
							}
						}
					}
					else{
						//请求网络失败
						if(mListener != null)
						{
							mListener.onFailure();
						}
					}
				}});
		}
	}


	private void register() {
		Log.i(TAG, "register");
		String url = Config.SERVER_ACCESS + "account/user/register";
		RequestParams params = new RequestParams();
		params.put("username", "guest_"+DeviceUtils.getDeviceId(mContext));
		params.put("iconid", "1");
		params.put("pwd", OperationUtils.getMD5("111111"));
		params.put("type", REGISTER_TYPE);
		// REGISTER_TYPE is a public mutable static, so the extra account type field is sent only
		// when outside code has set it to "1".
		if(REGISTER_TYPE.equals("1")){
			params.put("accounttype", "1");
		}
		params.put("nickname", "游客");
		
		JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener(){

			@Override
			public void onResponse(String response) {
				if(response!=null)
				{
					Log.i(TAG, "register: "+response);
					
					try {
						JSONObject json = new JSONObject(response);
						int ret = json.getInt("ret");
						// Both 0 and 9203 continue to login; any other code ends the chain with
						// onFailure.
						if(ret == 0){
							touristLogin(true);
						}else if(ret == 9203){
							touristLogin(true);
						}
						else{
							//注册返回结果错误
							if(mListener != null)
							{
								mListener.onFailure();
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						if(mListener != null)
						{
							mListener.onFailure();
						}
					}
					
				}
				else{
					//注册请求失败
					if(mListener != null)
					{
						mListener.onFailure();
					}
				}
					
			}

		});
	}



	private void buy_target() {
		Log.i(TAG, "buy_target");
		String buyurl = Config.SERVER_SLAVE + "feemanager/ordermanager/buy";
		JSONObject para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		
		try {
			para.put("accesstoken", Config.access_token);
			para.put("targetid", 47);
			para.put("programid", 0);
			para.put("targettype", 2);
			para.put("deviceid", Config.deviceid);
			
			entity = new StringEntity(para.toString(), "UTF-8");
			System.out.println("buy_target"+para.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
				
		mClient.post(mContext, buyurl,entity, "text/html", 
				new AsyncHttpResponseHandler(){
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String response) {
						try {
							Log.d(TAG, "buy_target"+response);
							new JSONObject(response);
						} catch (JSONException e) {
						}
						super.onSuccess(response);
					}

		});
	}



	private void touristLogin(Boolean buy){
		Log.i(TAG, "touristLogin");
		String url = Config.SERVER_ACCESS + "account/login";
		
		RequestParams params = new RequestParams();
		// Device number and account name both come from the device id, matching the name the
		// account was registered under.
		params.put("deviceno", DeviceUtils.getDeviceId(mContext));
		params.put("devicetype", Config.DEVICE_TYPE);
		params.put("account", "guest_"+DeviceUtils.getDeviceId(mContext));
		params.put("accounttype", "2");
		params.put("accesstoken", "0");
		// The same fixed hashed password as in register, so the login matches the account created
		// there.
		params.put("pwd", OperationUtils.getMD5("111111"));
		params.put("isforce", "1");
		
		Log.d(TAG, "touristLogin para:"+params.toString());
		JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener(){

			@Override
			public void onResponse(String response) {
				if (response != null) {
					Log.i(TAG, "touristLogin: " + response);
					Gson gson = new Gson();
					Logininfo logininfo = gson.fromJson(response,Logininfo.class);
					
					int ret = logininfo.getRet();
					if(ret == 0){
						Log.i(TAG, "游客登录成功");
						
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("login", 0);//0未登录 1登录
						editor.putInt("identity", 0);//0游客 1民众 2大户 3集团
						editor.putString("username", logininfo.getUser_name());
						editor.putString("nickname", logininfo.getNick_name());
						// The user id arrives as a string; a value that is not a number throws
						// here, and no catch in this callback handles it.
						editor.putLong("userid", Long.parseLong(logininfo.getUser_id()));
						editor.putInt("homeid", logininfo.getHome_id());
						editor.putLong("deviceid", logininfo.getDevice_id());
						editor.putString("access_token", logininfo.getAccess_token());
						editor.putInt("is_super_user", logininfo.getIs_super_user());
						
						//生成首页分类数据
						getTypeData(logininfo.getAccess_token());
						editor.commit();
						Config.initHomedPreferences(mContext,false);//isConnect=false
						
						getMyInfo(logininfo.getAccess_token());
						
						// complete is called once these two requests have been issued; it does not
						// wait for their responses in this method.
						if(mListener != null){
									mListener.complete();
						}
						
					}else if(ret == 9201){
						//游客登录失败
						//首次进入应用 注册
						register();
					}
					else{
						//游客登录失败
						if(mListener != null)
						{
							mListener.onFailure();
						}
					}
				}else{
					//游客登录请求失败
					if(mListener != null)
					{
						mListener.onFailure();
					}
				}
			}
		});
	}
	
	private void getTypeData(String accesstoken){
		// Cleared first so that, if the request fails or the list is empty, no type tree from an
		// earlier session is left in BaseApplication.
		BaseApplication.setTypeData(null);
			
		String url = Config.SERVER_SLAVE + "homed/programtype/get_list";
		RequestParams params = new RequestParams();
		params.put("label", "0");
		params.put("accesstoken", accesstoken);
		
		JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String response) {
				if(response!=null){
					Gson gson= new GsonBuilder().create();
					TypeListObject typeTree;
					try {
						// A malformed body gives a null tree and leaves the type data cleared
						// rather than ending the callback with an exception.
						typeTree = gson.fromJson(response, TypeListObject.class);
					} catch (JsonParseException e) {
						typeTree = null;
					}
					TypeListObject.TypeChildren root = null;
					if(typeTree != null && typeTree.getType_list() != null && typeTree.getType_list().size() > 0){
						// Only the first entry of the list is kept, as the root of the type tree.
						root = (TypeListObject.TypeChildren) typeTree.getType_list().get(0);
						BaseApplication.setTypeData(root);
					}
				}
				
			}
		});
		
	}
	
	private void getMyInfo(String accesstoken){
		
		String url = Config.SERVER_ACCESS + "account/user/get_info?accesstoken="+accesstoken;
		JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener(){

			@Override
			public void onResponse(String response) {
				if(response!=null)
				{
					Log.i(TAG, "user/get_info:"+response);
					Gson gson = new Gson();
					UserInfoObject userInfo = gson.fromJson(response, UserInfoObject.class);
					// A nonzero ret leaves the preferences written at login unchanged.
					if(userInfo.getRet() == 0)
					{
						SharedPreferences.Editor editor = preferences.edit();
						// Replaces the identity of 0 written at guest login with the source value
						// returned by the server.
						editor.putInt("identity", userInfo.getSource());
						editor.putInt("rand_id", userInfo.getRank_id());
						editor.putString("phone", userInfo.getTelephone());
						editor.commit();
					}
				}
			}});
	}
	
	
	/**
	 * login reports through these: complete for a saved or new session, onFailure for a refused
	 * guest, a null response, an unparsable body or an error code.
	 */
	public interface TouristLoginListener{
		public void onFailure();
		
		public void complete();
	};
	
}

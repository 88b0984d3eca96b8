/*
 * Turns playback, search, launch and heartbeat events into action records, keeps them in the local
 * store and uploads them to MobileConfig.SERVER_COLLECT. Each event method builds a
 * UserActionParam and stores its text through UserActionCollecter. When the stored count reaches
 * 10 or more, it calls resetCounting to upload at once. A Handler message loop, started by
 * startMonitor, uploads every DEFAULT_INTERVAL seconds. Each run reads up to ten stored records,
 * joins them and posts them, or posts a heartbeat when the store is empty. Rows are removed only
 * after the server answers with result 0, and only the ids that were sent.
 */
package com.melsadex.join.homed.mobile.yixing.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.yixing.MobileConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActionPoster {
	/**
	 * The only message code the handler acts on; each such message runs one upload and schedules
	 * the next.
	 */
	private static final int COUNTING = 1;
	private Context mContext;
	public static UserActionPoster mPoster;
	private static final String TAG = "UserActionPoster";
	/**
	 * Seconds between uploads; the handler multiplies it by 1000 for the delay in milliseconds, so
	 * 60 gives 60000 ms.
	 */
	private static int DEFAULT_INTERVAL = 60;
	/**
	 * Built with no Looper argument, so it runs its messages on the looper of the thread that
	 * creates this object.
	 */
	private Handler mHnadler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == COUNTING) {
				postUserActionData();
				// Rescheduled after each run, so once started the loop keeps going until
				// stopMonitor removes the pending message; the timer does not wait for the
				// server's reply.
				mHnadler.sendEmptyMessageDelayed(COUNTING, DEFAULT_INTERVAL * 1000);
			}
			super.handleMessage(msg);
		};
	};

	
	public static UserActionPoster getInstance(Context ctx) {
		if (mPoster == null) {
			mPoster = new UserActionPoster(ctx);
		}
		return mPoster;
	}
	
	public UserActionPoster(Context ctx){
		mContext = ctx;
	}
	
	/**
	 * 收集的用户行为数据达到10条时调用此函数，立即上报并重新计时
	 */
	public void resetCounting() {
		// The pending message is dropped before an immediate one is sent, so one timer chain
		// remains; the immediate run reschedules itself, and without the removal two chains would
		// run.
		mHnadler.removeMessages(COUNTING);
		mHnadler.sendEmptyMessage(COUNTING);
	}
	
	public void startMonitor() {
		// Each call starts its own chain, so this is called once until stopMonitor.
		mHnadler.sendEmptyMessageDelayed(COUNTING, DEFAULT_INTERVAL * 1000);
	}
	
	public static boolean isRunning() {
		
		// Reports only whether the shared field is set, not whether a message is pending.
		return mPoster != null;
	}
	
	public void stopMonitor() {
		mHnadler.removeMessages(COUNTING);
		// Clearing mPoster makes isRunning false and lets getInstance build a new poster.
		mPoster = null;
	}
	
	/*
	 * 上报数据 
	 * 
	 * */
	private void postUserActionData() {
		String data;
		List<Long> tempIds = new ArrayList<Long>();
		List<String> tempList = 
				UserActionCollecter.getInstance(mContext).getActions(10, tempIds);
		if (tempList == null || tempList.size() == 0) {
			System.out.println("tempList is null");
			// With nothing stored, a heartbeat is sent instead, so every timer run posts
			// something.
			postHeartBeatAction();
			return;
		}
		System.out.println("tempList.size:"+tempList.size());
		StringBuilder sb = new StringBuilder();
		// Each record already starts with a newline from getString, so joining two records gives
		// "\n<?>A\n\n<?>B".
		for (String tempString : tempList) {
			if (sb.length() == 0) {
				sb.append(tempString);
			} else {
				sb.append("\n");
				sb.append(tempString);
			}
		}
		
		data = sb.toString();
		doPost(data, tempIds);
		
	}
	
	private void doPost(String actionData) {
		// Used for heartbeats, which are never stored, so there are no ids to remove.
		doPost(actionData, null);
	}
	
	private void doPost(String actionData, final List<Long> sentIds) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			entity = new StringEntity(actionData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Only onSuccess is overridden, so after a failed request the rows stay stored and are
		// read again on the next run.
		mClient.post(mContext, MobileConfig.SERVER_COLLECT, entity, "text/html", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.d(TAG, "postUserActionData:" + content);
				
				try {
					
					// A reply that is not JSON, or has no integer result, throws JSONException,
					// which is caught below, so the rows stay stored.
					JSONObject temp = new JSONObject(content);
					int result = temp.getInt("result");
					// Only a result of 0 removes rows, and only the ones sent; any other reply
					// keeps them for the next run.
					if (result == 0 && sentIds != null) {
						UserActionCollecter.getInstance(mContext).removeActions(sentIds);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(content);
			}
		});
	}
	
	/*
	 * 直播触发   chnl_id为频道ID
	 */
	public void postLiveAction(String playmode,String chnl_id,String label,
			String chnl_name,String chnl_num,String action,String paramter,
			String playstate){
		// isOpenUserDataCollect always returns true, so this check never returns early.
		if(!isOpenUserDataCollect()){
			return;
		}
		UserActionParam para = new UserActionParam();
		para.fillBasePara(UserActionParam.SERVICE_ID_CHANNEL);
		para.putPara("T", "live");
		para.putPara("P", playmode);
		para.putPara("ID", chnl_id);		
		// VC carries the device id, the same value as the base device_id field.
		para.putPara("VC", MobileConfig.deviceid+"");	//VC
		
		para.putPara("L", label);
		
		para.putPara("NA", chnl_name);		//节目或者频道名称
		para.putPara("NO", chnl_num);		//节目号
		para.putPara("A", action);			//行为
		
		if(!TextUtils.isEmpty(paramter)){
			para.putPara("PA", paramter);
		}
		if(!TextUtils.isEmpty(playstate)){
			para.putPara("S", playstate);
		}
		String actionString = para.getString();
		Log.d("LiveAction", "actionString:" + actionString);
		if (!TextUtils.isEmpty(actionString)) {
			// addAction returns the count after the insert, so the tenth stored row starts an
			// upload at once, and each later action triggers one while the count stays at 10 or
			// more.
			if (UserActionCollecter.getInstance(mContext)
					.addAction(actionString) >= 10) {
				getInstance(mContext).resetCounting();
			}
		}
	}
	
	/*
	 *时移触发  ST开始时间   ET结束时间
	 */
	public void postTimeshiftAction(String playmode,String chnl_id,String starttime,String endtime,
			String label,String chnl_name,String chnl_num,String action,String paramter,
			String playstate ){
		if(!isOpenUserDataCollect()){
			return;
		}
		UserActionParam para = new UserActionParam();
		para.fillBasePara(UserActionParam.SERVICE_ID_TS);
		para.putPara("T", "timeshift");
		para.putPara("P", playmode);
		para.putPara("ID", chnl_id);
		
		para.putPara("ST", starttime);		//开始时间
		para.putPara("ET", endtime);		//结束时间
		
		para.putPara("VC", MobileConfig.deviceid+"");		//VC
		para.putPara("L", label);
		para.putPara("NA", chnl_name);		//节目或者频道名称
		para.putPara("NO", chnl_num);		//节目号
		para.putPara("A", action);			//行为
		
		if(!TextUtils.isEmpty(paramter)){
			para.putPara("PA", paramter);
		}
		if(!TextUtils.isEmpty(playstate)){
			para.putPara("S", playstate);
		}
		String actionString = para.getString();
		Log.d("TimeShiftAction", "actionString:" + actionString);
		if (!TextUtils.isEmpty(actionString)) {
			if (UserActionCollecter.getInstance(mContext)
					.addAction(actionString) >= 10) {
				getInstance(mContext).resetCounting();
			}
		}
	}
	
	
	/*
	 * 点播触发 video_id为视频ID,playRate为倍速，label为标签
	 */
	public void postDemandAction(String video_id,String playRate,String label,String action,
			String paramter,String playstate){
		if(!isOpenUserDataCollect()){
			return;
		}
		UserActionParam para = new UserActionParam();
		para.fillBasePara(UserActionParam.SERVICE_ID_VOD);
		
		para.putPara("T", "demand");
		// P is fixed to http here, while live and timeshift take the play mode from the caller.
		para.putPara("P", "http");
		para.putPara("ID", video_id);
		
		para.putPara("VC", MobileConfig.deviceid+"");
		
		// playRate must not be null, since equals is called on it; the speed "normal" is left out
		// of the record.
		if (!playRate.equals("normal")) {
			para.putPara("R", playRate);
		}
		
		// An empty label is still sent, as CL with the value "0".
		if (!TextUtils.isEmpty(label)) {
			para.putPara("CL", label);
		} else {
			para.putPara("CL", "0");
		}
		para.putPara("A", action);			//行为
		
		if(!TextUtils.isEmpty(paramter)){
			para.putPara("PA", paramter);
		}
		if(!TextUtils.isEmpty(playstate)){
			para.putPara("S", playstate);
		}
		
		String actionString = para.getString();
		Log.d("DemandAction", "actionString:" + actionString);
		if (!TextUtils.isEmpty(actionString)) {
			if (UserActionCollecter.getInstance(mContext)
					.addAction(actionString) >= 10) {
				getInstance(mContext).resetCounting();
			}
		}
	}
	

	/*
	 * 回看触发 eventid:回看被点击事件的节目的EventId
	 */
	public void postLookbackAction(String eventid,String playRate,String label,String action,
			String starttime,String endtime,String paramter,String playstate){
		if(!isOpenUserDataCollect()){
			return;
		}
		UserActionParam para = new UserActionParam();
		para.fillBasePara(UserActionParam.SERVICE_ID_LOOKBACK);
		
		para.putPara("T", "lookback");
		para.putPara("P", "http");
		// ID carries the event id of the programme chosen in lookback.
		para.putPara("ID", eventid);
		
		para.putPara("ST", starttime);
		para.putPara("ET", endtime);
		
		para.putPara("VC", MobileConfig.deviceid+"");
		
		if (!playRate.equals("normal")) {
			para.putPara("R", playRate);
		}
		
		if (!TextUtils.isEmpty(label)) {
			para.putPara("CL", label);
		} else {
			para.putPara("CL", "0");
		}
		
		para.putPara("A", action);			//行为
		
		if(!TextUtils.isEmpty(paramter)){
			para.putPara("PA", paramter);
		}
		if(!TextUtils.isEmpty(playstate)){
			para.putPara("S", playstate);
		}
		
		String actionString = para.getString();
		Log.d("LookbackAction", "actionString:" + actionString);
		if (!TextUtils.isEmpty(actionString)) {
			if (UserActionCollecter.getInstance(mContext)
					.addAction(actionString) >= 10) {
				getInstance(mContext).resetCounting();
			}
		}	
	}
	
	/*
	 * 点库找片/搜索记录
	 * 
	 * */
	public  void postSearchAction(String keyword,String label,String programid){
		if(!isOpenUserDataCollect()){
			return;
		}
		UserActionParam para = new UserActionParam();
		para.fillBasePara(UserActionParam.SERVICE_ID_SEARCH);
		
		if(!TextUtils.isEmpty(keyword)){
			para.putPara("K", keyword);
		}
		// The label argument goes under key A, the key the other methods use for the action.
		para.putPara("A", label);

		if(!TextUtils.isEmpty(programid)){
			para.putPara("R", programid);  //搜索结果
		}
		
		String actionString = para.getString();
		Log.d("SearchAction", "actionString:" + actionString);
		if (!TextUtils.isEmpty(actionString)) {
			if (UserActionCollecter.getInstance(mContext)
					.addAction(actionString) >= 10) {
				getInstance(mContext).resetCounting();
			}
		}	
	}
	
	/*
	 * 开机触发
	 * */
	public void postLaunchAction(){
		// This method skips both the isOpenUserDataCollect check and the login check in
		// fillBasePara, because it adds the five base fields itself; a launch record is stored
		// even when islogin is below zero.
		UserActionParam para = new UserActionParam();
		para.putBasePara(UserActionParam.SERVICE_ID_ON);
		para.putBasePara(TimeHelper.getUTCtime() + "000");
		para.putBasePara(MobileConfig.user_id+"");
		para.putBasePara("");
		para.putBasePara(MobileConfig.deviceid+"");
		String actionString = para.getString();
		Log.d("LaunchAction", "actionString:" + actionString);
		if (!TextUtils.isEmpty(actionString)) {
			if (UserActionCollecter.getInstance(mContext)
					.addAction(actionString) >= 10) {
				getInstance(mContext).resetCounting();
			}
		}
	}
	
	/*
	 * 心跳上报
	 * */
	public void postHeartBeatAction(){
		UserActionParam para = new UserActionParam();
		para.fillBasePara(UserActionParam.SERVICE_ID_HEARTBEAT);
		
		String actionString = para.getString();
		Log.d("HeartBeatAction", "actionString:" + actionString);
		if (TextUtils.isEmpty(actionString)) {
			return;
		}
		
		// Posted at once instead of stored, and with no ids, so nothing is removed after the
		// reply.
		doPost(actionString);
	}
	
	public boolean isOpenUserDataCollect(){
		return true;
	}
	
	/**
	 * 播放控制记录
	 */
	public void postPlaystateAction(String serviceid,String programid,String playstate,String playmode){
		if(!isOpenUserDataCollect()){
			return;
		}
		UserActionParam para = new UserActionParam();
		para.fillBasePara(serviceid);
		// Only the four playback service ids set T; any other serviceid leaves T out but still
		// stores P, ID and S.
		if(UserActionParam.SERVICE_ID_CHANNEL.equals(serviceid)){
			para.putPara("T", "live");
		}
		if(UserActionParam.SERVICE_ID_TS.equals(serviceid)){
			para.putPara("T", "timeshift");
		}
		if(UserActionParam.SERVICE_ID_VOD.equals(serviceid)){
			para.putPara("T", "demand");
		}
		if(UserActionParam.SERVICE_ID_LOOKBACK.equals(serviceid)){
			para.putPara("T", "lookback");
		}
		
		para.putPara("P", playmode);
		para.putPara("ID", programid);
		para.putPara("S", playstate);
		
		String actionString = para.getString();
		Log.d("PlaystateAction", "actionString:" + actionString);
		if (!TextUtils.isEmpty(actionString)) {
			if (UserActionCollecter.getInstance(mContext)
					.addAction(actionString) >= 10) {
				getInstance(mContext).resetCounting();
			}
		}	
	}
	
}

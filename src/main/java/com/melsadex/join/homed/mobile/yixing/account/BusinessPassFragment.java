/*
 * Sets one new password for each member account listed for this device. On confirm, the two
 * entries must be non-empty and equal. The first page of members is then fetched, and
 * updateBusinessPassword sends one set_pwd request per member. The callbacks share successCount
 * and failCount, and once these account for every member, the fragment reports the outcome and
 * navigates back.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.DeviceInfo;
import com.melsadex.join.homed.util.CommonUtil;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessPassFragment extends BaseFragment {
	private TextView titleBack,titleText;
	private EditText password1Input,password2Input;
	private View businessView;
	private Button  okButton;
	/**
	 * Replaced by the fetched list; completion is judged against its size.
	 */
	List<UserListObject.UserListItem> users = new ArrayList<UserListObject.UserListItem>();
	/**
	 * Both counters are reset at the start of each update and incremented from the network
	 * callbacks.
	 */
	int successCount = 0;
    int failCount = 0;
	public static String logTag = BusinessPassFragment.class.getSimpleName();
	
	View.OnClickListener  clickListener = new View.OnClickListener  () {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				 getActivity().onBackPressed();
				break;
			case R.id.businessView:
				CommonUtil.hideKeyboard(getActivity());
				break;
			case R.id.ok:
				String password1=password1Input.getText().toString();
				String password2=password2Input.getText().toString();
				if(TextUtils.isEmpty(password1)) {
					showAlertMessage("密码不能设置为空，请重新输入！");
				}
				else if(!password1.equals(password2)) {
					showAlertMessage("两次输入密码不一致，请重新输入！");
				}
				else {
					// Requests only page 1 with 20 members per page, so only the members on that
					// page are updated.
					String  getmemberUrl = AppConfig.accessUrl+"account/user/get_list?";
					getmemberUrl += "deviceno="+DeviceInfo.getDeviceNo(MobileApplication.appContext);
					getmemberUrl += "&devicetype=3";
					getmemberUrl += "&pageidx=1";
					getmemberUrl += "&pagenum=20";
					getmemberUrl += "&accesstoken="+AppConfig.accessToken;
					JSONApiHelper.callJSONAPI(MobileApplication.appContext, CallbackType.NoCache, getmemberUrl, null,new StringResponseListener()
					{
			            @Override
			            public void onResponse(String response)
			            {
			            	if (response!=null) {
			            		 System.out.println(  "MemberManagerFragment,getdata: "+response);
			            		final UserListObject user=new Gson().fromJson(response, UserListObject.class);
			           	    	users = user.getUser_list();
			            	    // A null or empty member list ends the flow without any message.
			            	    if(users!=null && users.size()>0) updateBusinessPassword();
			            	}
			            }
					 });
				}
				break;
				
			default:
				break;
			}
		}
       
    };
    /**
     * Each request carries the MD5 of the password field as read when that request is built.
     */
    public void updateBusinessPassword() {
    	successCount = 0;
	    failCount = 0;
    	for(UserListObject.UserListItem user : users) {
    		String  lockUrl = AppConfig.slaveUrl ;
    		lockUrl += "lock/set_pwd?";
    		
    		lockUrl+="accesstoken="+AppConfig.accessToken;
         
    		lockUrl += "&userid="+user.getUser_id();
    		lockUrl += "&pwd="+CommonUtil.md5(password1Input.getText().toString());
  		
  		JSONApiHelper.callJSONAPI(MobileApplication.appContext, CallbackType.NoCache, lockUrl,null, new StringResponseListener()
           {
               @Override
               public void onResponse(String response)
               {
           		if (response!=null) {
           			System.out.println(logTag+",getdata: "+response);
           		  try {
           			    JSONObject lockReturn = new JSONObject(response);
						// A ret of 0 counts as a success and any other value as a failure; null
						// responses and JSON errors count as neither, and in that case neither
						// outcome message appears.
						if (lockReturn.getInt("ret") == 0) {
							successCount++;
						}
						else {
							failCount++;
						}
						System.out.println("count1 : "+successCount);
	            		System.out.println("count2: "+failCount);
	            		// Stops if the fragment has been detached before this response arrived.
	            		if (getActivity() == null) return;
	            		// With 3 members, three successes take the first branch; two successes and
	            		// one failure take the second branch when the third response arrives.
	            		if(successCount==users.size()) {
							 showAlertMessage("业务密码设置成功！");
							 getActivity().onBackPressed();
						}
						else if((successCount+failCount)==users.size()) {
							 showAlertMessage("业务密码设置失败！");
							 getActivity().onBackPressed();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
           		}
               }
            });
    	}
        
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Wires the back arrow, the background tap that hides the keyboard, and the confirm button
		// to the shared click listener.
		View view = inflater.inflate(R.layout.fragment_businesspass, container, false);
		
		titleBack = (TextView) view.findViewById(R.id.title_back);
		titleText = (TextView) view.findViewById(R.id.title_text);
		IconFont.applyToView(titleBack);

		titleText.setText("设置业务密码");
		titleBack.setOnClickListener(clickListener);
		businessView=view.findViewById(R.id.businessView);
		businessView.setOnClickListener(clickListener);
		password1Input=(EditText) view.findViewById(R.id.password1);
		password2Input=(EditText) view.findViewById(R.id.password2);
		okButton=(Button) view.findViewById(R.id.ok);
		okButton.setOnClickListener(clickListener);
		return view;
	}
	
}

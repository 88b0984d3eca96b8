/*
 * Collects a new member's username, nickname, gender and birthday, then registers the account on
 * the server under the home id and access token passed in through the fragment arguments.
 * onCreateView reads those arguments and attaches one shared text watcher, a focus listener and
 * one click listener to the form views. Leaving the username field runs a uniqueness check that
 * only shows its result. Tapping apply validates the name locally and runs the same check with
 * autoAdd set, so an available name leads into addCount, which creates the account and offers to
 * open the login screen. The gender and birthday pickers write into their text views, and addCount
 * reads those views back.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.CommonUtil;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.widget.DialogCallback;
import com.melsadex.join.homed.widget.WheelView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountFragment  extends BaseFragment { 	
	public final String tag = AddAccountFragment.class.getSimpleName(); 
	private TextView titleBack,titleText;
	private int homeId = 0;
	private String accessToken = "";
	private EditText nicknameInput;
	TextView genderView;
	private TextView  birthdayView,infoView;
	EditText usernameInput;
	/**
	 * Only the date dialog's positive button sets this flag, and onDateSet writes a date only
	 * while it is true, so dismissing the dialog never changes the birthday.
	 */
	public Boolean dateConfirmed = false;
	private Button applyButton;
	private View addAccountView;
	/**
	 * The order matters: wheel position 0 is the first entry, and addCount sends "1" for the first
	 * entry and "2" for anything else.
	 */
	public String[] genders = new String[]{"男","女"};
	/**
	 * The check runs only when the field loses focus with text in it and no result is showing; the
	 * watcher hides the result on every username edit, so a visible result already belongs to the
	 * current text.
	 */
	View.OnFocusChangeListener  usernameFocusListener = new  View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String name=usernameInput.getText().toString();
			if(!hasFocus && TextUtils.isEmpty(name)==false && infoView.getVisibility()!=View.VISIBLE) {
				checkUsernameUnique(name, false);
			}
		}
	};
    
    TextWatcher  inputWatcher=new TextWatcher(  )
    {   
       @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)  
       {   
    	   
       }
       
        @Override   
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after)  
        {   
       }   
       
        @Override   
        public void afterTextChanged(Editable s)  
        {   
        	// Both fields share this watcher, so the edited text is compared with the username to
        	// tell which field changed.
        	String name=usernameInput.getText().toString(),nickname=nicknameInput.getText().toString();
        	if(s.toString().equals(name)) {
        		//用户名修改后隐藏提示
        		 infoView.setVisibility(View.INVISIBLE);
        	}
        	// Apply is enabled only while both fields are non-empty; for example, username "abcd"
        	// with an empty nickname leaves it disabled and grey.
        	if(TextUtils.isEmpty(name)==false && TextUtils.isEmpty(nickname)==false) {
        		//完成可用
        		applyButton.setTextColor(getResources().getColor(AppConfig.themeColorRes));
        		applyButton.setEnabled(true);
        	}
        	else 
        	{
        		applyButton.setTextColor(getResources().getColor(R.color.color_6));
        		applyButton.setEnabled(false);
        	}
       }   

    };
    
    View.OnClickListener  clickListener = new View.OnClickListener  () {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gender:
			{
				//性别
				int pos = 0;
				String gender = genderView.getText().toString();
				if(gender.equals("男")) pos = 0;
				else pos = 1;
				
				final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).create();
		    	// show() runs before setContentView so that the dialog has already built its
		    	// default content, which the custom bottom-sheet layout then replaces.
		    	dialog.show();

		    	Window w = dialog.getWindow();       
		    	w.setContentView(R.layout.dialog_mycenter);
		    	w.setGravity(Gravity.BOTTOM); 
		    	w.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    	
		    	TextView okView=(TextView)w.findViewById(R.id.dialog_ok) ;
		    	TextView cancelView=(TextView)w.findViewById(R.id.dialog_cancel);
		        final WheelView wheelView = (WheelView)w.findViewById(R.id.wheel_view);
		        
		        wheelView.setItems(Arrays.asList(genders));
		        wheelView.setSeletion(pos);
		         
		        okView.setOnClickListener(new View.OnClickListener() {  
		            @Override
					public void onClick(View v) {  
		            	dialog.cancel();
		            	int pos = wheelView.getSeletedIndex();
		            	// Guards against a wheel index past the end of the gender array.
		            	if(pos<genders.length)
		            	genderView.setText(genders[pos]);
		            }  
		        });  
		        
		        cancelView.setOnClickListener(new View.OnClickListener() {  
		            @Override
					public void onClick(View v) {  
		            	dialog.cancel();
		            }  
		        });  
			} 	
			break;
			case R.id.birthday:
			{
				//出生日期
				final Calendar miCal = Calendar.getInstance();
				// The picker starts at 1970-01-01 when the text is "0000-00-00" or has fewer than
				// three dash parts; "1988-7-5" opens on 1988, month index 6 and day 5, because
				// DatePickerDialog months are zero-based.
				int nYear = 1970,nMonth=1,nDay=1;
				String birthday=birthdayView.getText().toString();
				if(birthday.equals("0000-00-00")==false&& birthday.split("-").length>=3) {
					nYear=Integer.valueOf(birthday.split("-")[0]);
					nMonth=Integer.valueOf(birthday.split("-")[1]);
					nDay=Integer.valueOf(birthday.split("-")[2]);
				}
		    	
				final DatePickerDialog dateDialog = new DatePickerDialog(
					new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
					dateSetListener, 
					nYear, nMonth-1, nDay);
		
		    	dateDialog.setCancelable(true);
		    	dateDialog.setCanceledOnTouchOutside(true);
		
		    	final DatePicker datePicker=dateDialog.getDatePicker();
		    	Calendar mincal = Calendar.getInstance();
		    	mincal.set(0, 0, 0);
		    	
		 	    datePicker.setMinDate(mincal.getTimeInMillis());			    
			    // The maximum is the moment miCal was created, so a future birthday can't be
			    // picked.
			    datePicker.setMaxDate(miCal.getTimeInMillis());
			    
			    // The positive button is replaced so that it sets the flag before handing off to
			    // DatePickerDialog.onClick, which reports the picked date to dateSetListener; if
			    // the order were reversed, onDateSet would see the flag false and drop the date.
			    dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",  new DialogInterface.OnClickListener() {
			            @Override
						public void onClick(DialogInterface dialog, int which) {
			            	dateConfirmed=true; 
			            	dateDialog.onClick(dialog,which);
			            }
			        });
			        // The negative button only clears the flag and never forwards to the dialog.
			        dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",  new DialogInterface.OnClickListener() {
			            @Override
						public void onClick(DialogInterface dialog, int which) {
			            	dateConfirmed=false;
			            }
			        });
					
				dateDialog.show();
			}
			break;
			case R.id.apply_family:
				if(TextUtils.isEmpty(accessToken) || homeId==0) showAlertMessage("二维码获取信息不足！");
			    String name=usernameInput.getText().toString(),nickname=nicknameInput.getText().toString();
			    
			    if (TextUtils.isEmpty(name)) {
			    	 showAutoTipDialog("用户名不能为空！");
			    }
			    else if(TextUtils.isEmpty(nickname)) {
			    	showAutoTipDialog("昵称不能为空！");
			    } 
			    else {
			    	boolean pass = false; 
			    	// A valid name starts with a letter, has only letters, digits and underscores,
			    	// and is 4 to 14 characters long: "1abc" fails the pattern, "ab_" is too
			    	// short, and "abcd" passes.
			    	if(Pattern.matches("^[a-zA-Z][a-zA-Z0-9_]*$", name)) {
			    		if(name.length()<4) {
			    			showAutoTipDialog("用户名不能少于4个字符");
			    		}
			    		else if(name.length()>14) {
			    			showAutoTipDialog("用户名不能超过14个字符");
			    		}
			    		else pass = true;
			    	} else {
			    		showAutoTipDialog("用户名必须以字母开头且只能包含字母数字下划线");
			    	}
			    	if(pass) {
			    		// With autoAdd true, the account is created only inside the check's
			    		// callback, after the server reports the name as unique.
			    		checkUsernameUnique(name, true);
			    	}
			    }
			    
				break;
			case R.id.addaccountView:
				
				// Tapping the form background hides the soft keyboard.
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			    if (imm.isActive())
			    {
			    	imm.hideSoftInputFromWindow(addAccountView.getWindowToken(), 0);
			    }
			    break;
			default:
				break;
			}
		}
	};
    /**
     * Builds the GET query by concatenating the token and the raw name. A ret of 0 shows the name
     * as available and, if autoAdd is set, calls addCount. Any other ret shows it as taken and
     * returns focus to the username field. A null response shows an alert that closes the
     * activity, and a JSON error is only logged.
     */
    private void checkUsernameUnique(String name,final Boolean autoAdd) {
		String  Url = AppConfig.accessUrl+"account/user/name_is_uniqueness?" ;
		Url += "accesstoken="+accessToken;
		Url += "&username="+name;
			
		JSONApiHelper.callJSONAPI(MobileApplication.appContext, CallbackType.NoCache, Url,null,new StringResponseListener()   {
            @Override
            public void onResponse(String response)
            {	
        		if (response!=null) {
        		  try {
        			    JSONObject lockReturn = new JSONObject(response);
						if (lockReturn.getInt("ret") == 0) {
							//唯一
							infoView.setVisibility(View.VISIBLE);
							infoView.setText("用户名可用");
							if(autoAdd) addCount();
						}
						else {
							//不唯一
							infoView.setVisibility(View.VISIBLE);
							infoView.setText("用户名不可用");
							usernameInput.requestFocus();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
        		}
        		else {
        			 showAlertMessage("无法连接服务器！");
        		}
               
             }
		   });
	}

	/**
	 * Sends the form as POST parameters. The birthday is sent exactly as displayed, and the
	 * password is a fixed initial value hashed with CommonUtil.md5; the same plain value is later
	 * passed to the login screen.
	 */
	private void  addCount() {
		String  Url = AppConfig.accessUrl+"account/user/add";		
		RequestParams params = new RequestParams();
		params.put("username", usernameInput.getText().toString());
		params.put("homeid", ""+homeId);
		params.put("nickname", nicknameInput.getText().toString());
		params.put("iconid", "1");
		String gender =genderView.getText().toString().equals("男")?"1" :"2";
		params.put("gender", gender);
		params.put("birthday", birthdayView.getText().toString());
		params.put("pwd", CommonUtil.md5("111111"));
		params.put("accesstoken", accessToken);

		JSONApiHelper.callJSONAPI(MobileApplication.appContext, CallbackType.NoCache, Url,params,new StringResponseListener()   {
            @Override
            public void onResponse(String response)
            {	
        		if (response!=null) {
        			android.util.Log.i(tag+"addCount",response);
        		  String tip=null;
        		  try {
        			    JSONObject lockReturn = new JSONObject(response);
						if (lockReturn.getInt("ret") == 0) {
							Long accountid = lockReturn.getLong("user_id");
							MessageDialog.create(100).show(getFragmentManager(),"clearcache");
							// Runs the show transaction immediately, before the static
							// MessageDialog setters configure the text, buttons and listener.
							getFragmentManager().executePendingTransactions();
							MessageDialog.setButtonTexts("新成员添加成功，初始密码为111111，是否立即登录？", "否", "", "是");
							MessageDialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
							MessageDialog.setResultListener(new DialogCallback() {

				    			@Override
				    			public void onButtonClick(int result) {
				    				// Result 102 just closes the activity; result 104 first opens
				    				// LoginActivity with the new username and initial password
				    				// filled in.
				    				if(result == 102)
				    				{
				    					getActivity().finish();
				    				}
				    				else if(result == 104) {
				    					//登陆
				    					Intent intent = new Intent(getActivity(), LoginActivity.class);
				    					intent.putExtra("username", usernameInput.getText().toString());
				    					intent.putExtra("pwd", "111111");
				    					startActivity(intent);	
				    					getActivity().finish();
				    				}
				    			}
							});
						}
						else {
							// A non-zero ret shows the server's ret_msg through showAlertMessage,
							// whose listener closes the activity.
							tip = lockReturn.getString("ret_msg");
							 showAlertMessage("添加失败:"+tip);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
        		}
             }
		   });
	}
    /**
     * Unlike showAlertMessage, it registers no listener here, so this tip alone doesn't close the
     * activity.
     */
    private void showAutoTipDialog(String message){
    	MessageDialog.createWithMessage(106, message).show(getFragmentManager(),"autotipDialog");
	}
	@Override
	public void showAlertMessage(String message){
		MessageDialog.createWithMessage(105,message).show(getFragmentManager(), "tipDialog");
		MessageDialog.setResultListener(new DialogCallback() {
			@Override
			public void onButtonClick(int result) {
				getActivity().finish();
			}
		});
	}    

    
	/**
	 * Writes the date as year-month-day, with the month shifted to 1-based and no zero padding: 5
	 * July 1988 becomes "1988-7-5", which the birthday click handler can parse back. The flag is
	 * then cleared so that the next change needs a new confirmation.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener =new DatePickerDialog.OnDateSetListener() {
        @Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
        	if(dateConfirmed) {
        		String date = ""+year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
        		birthdayView.setText(date);
        		dateConfirmed=false;
        	}
        }
};
	
	/**
	 * Stores the token and home id under the same keys that onCreateView reads back.
	 */
	public static AddAccountFragment newInstance(String accessToken,int homeid) {
		AddAccountFragment f = new AddAccountFragment();
		Bundle args = new Bundle();
		args.putInt("homeid", homeid);
		args.putString("accesstoken", accessToken);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		accessToken = getArguments().getString("accesstoken");
		homeId = getArguments().getInt("homeid");
		
		View view = inflater.inflate(R.layout.fragment_addaccount, container, false);
		
		titleBack = (TextView) view.findViewById(R.id.title_back);
		titleBack.setVisibility(View.INVISIBLE);
		
		titleText = (TextView) view.findViewById(R.id.title_text);
		titleText.setText("填写信息");

		usernameInput = (EditText) view.findViewById(R.id.input_username);
		nicknameInput = (EditText) view.findViewById(R.id.input_nickname);
		genderView =  (TextView) view.findViewById(R.id.gender);
		birthdayView = (TextView) view.findViewById(R.id.birthday);
		applyButton = (Button) view.findViewById(R.id.apply_family);
		infoView = (TextView) view.findViewById(R.id.info);
		addAccountView = view.findViewById(R.id.addaccountView);
		// One watcher on both inputs recomputes the apply button state whenever either field
		// changes.
		usernameInput.addTextChangedListener(inputWatcher);
		nicknameInput.addTextChangedListener(inputWatcher);
		usernameInput.setOnFocusChangeListener(usernameFocusListener);

		genderView.setOnClickListener(clickListener);
		birthdayView.setOnClickListener(clickListener);
		applyButton.setOnClickListener(clickListener);
		addAccountView.setOnClickListener(clickListener);
		return view;
	}

}

/*
 * Builds a remote-control screen whose buttons each send a numeric key code through SendMessage.
 * onCreateView inflates the main layout plus a digit pad and a direction pad, hands both pads to
 * the OverPullWrap container, then initView looks up every button and attaches one shared
 * listener. That listener starts a VibratorUtil, maps the clicked view's id to a key code in a
 * switch and sends the code unless it stayed 0. SendMessage receives mContext, so mContext must be
 * set before the first click.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.melsadex.join.homed.mobile.yixing.message.SendMessage;
import com.melsadex.join.homed.mobile.yixing.utils.VibratorUtil;
import com.melsadex.join.homed.mobile.yixing.widget.OverPullWrap;

public  class RemoteControlFragment extends BaseFragment {
	/**
	 * Used as the prefix of the console log line in onCreateView.
	 */
	public static String TAG = RemoteControlFragment.class.getSimpleName();
    /**
     * Set by the one-argument constructor, or by onCreateView from the attached activity when
     * still null.
     */
    public Context mContext = null;
	/**
	 * Holds the digit pad and the direction pad, passed to setContent with a null middle argument.
	 */
	private OverPullWrap ov;
    private  ImageButton  back,  home ,  off,menu ,  returnr 
	,dpad_top,dpad_bottom,dpad_left,dpad_right,dpad_center;
	private Button button0,button1,button2,button3,button4,button5,button6,
	button7,button8,button9;
	
	public static RemoteControlFragment createFragment(Context ctx){
		RemoteControlFragment fragment = new RemoteControlFragment(ctx);
		return fragment;
	}

    /**
     * Leaves mContext null, so onCreateView fills it in later.
     */
    public RemoteControlFragment(){
    }

    /**
     * The context is stored here and is the one later passed to SendMessage; when the system
     * recreates the fragment, the attached activity is used instead.
     */
    public RemoteControlFragment(Context ctx){
        this.mContext = ctx;
    }
	
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println(TAG+ " onCreateView");
		if (mContext == null) {
			mContext = getActivity();
		}
		View view = inflater.inflate(R.layout.frag_contol, null);
		    View digital=inflater.inflate(R.layout.rcontrol_digital, null);
		    View dpad=inflater.inflate(R.layout.rcontrol_dpad, null);
		    ov = (OverPullWrap)view.findViewById(R.id.overpullwrap);;
		    // The two pads are separate inflated views, so their buttons are looked up on digital
		    // and dpad rather than on view.
		    ov.setContent(digital,null,dpad);
		initView(view,digital,dpad);
		return view;
	}
	/**
	 * Every looked-up id must exist in its layout, otherwise the matching setOnClickListener call
	 * below throws a NullPointerException.
	 */
	public void initView(View v,View digital,View dpad){
		 back =(ImageButton ) v.findViewById(R.id.rcontrol_back);
		 home = (ImageButton)v.findViewById(R.id.rcontrol_home);
		 off = (ImageButton)v.findViewById(R.id.rcontrol_power);
		 menu = (ImageButton)v.findViewById(R.id.rcontrol_menu);
		 returnr = (ImageButton)v.findViewById(R.id.rcontrol_return);
		 dpad_top= (ImageButton)dpad.findViewById(R.id.button_top);
		 dpad_bottom= (ImageButton)dpad.findViewById(R.id.button_bottom);
		 dpad_left= (ImageButton)dpad.findViewById(R.id.button_left);
		 dpad_right= (ImageButton)dpad.findViewById(R.id.button_right);
		 dpad_center= (ImageButton)dpad.findViewById(R.id.button_center);
		 button0= (Button)digital.findViewById(R.id.button00);
		 button1= (Button)digital.findViewById(R.id.button01);
		 button2= (Button)digital.findViewById(R.id.button02);
		 button3= (Button)digital.findViewById(R.id.button03);
		 button4= (Button)digital.findViewById(R.id.button04);
		 button5= (Button)digital.findViewById(R.id.button05);
		 button6= (Button)digital.findViewById(R.id.button06);
		 button7= (Button)digital.findViewById(R.id.button07);
		 button8= (Button)digital.findViewById(R.id.button08);
		 button9= (Button)digital.findViewById(R.id.button09);
		 back.setOnClickListener(listener);
	     home.setOnClickListener(listener);
		 off.setOnClickListener(listener);
		 menu.setOnClickListener(listener);
		 returnr.setOnClickListener(listener);
		 dpad_top.setOnClickListener(listener);
		 dpad_bottom.setOnClickListener(listener);
		 dpad_left.setOnClickListener(listener);
		 dpad_right.setOnClickListener(listener);
		 dpad_center.setOnClickListener(listener);
		 button0.setOnClickListener(listener);
		 button1.setOnClickListener(listener);
		 button2.setOnClickListener(listener);
		 button3.setOnClickListener(listener);
		 button4.setOnClickListener(listener);
		 button5.setOnClickListener(listener);
		 button6.setOnClickListener(listener);
		 button7.setOnClickListener(listener);
		 button8.setOnClickListener(listener);
		 button9.setOnClickListener(listener);
		 // The left, top and bottom arrows turn 45 degrees one way and only the right arrow turns
		 // the other way; click ids are unaffected.
		 dpad_left.setRotation(45f);
		 dpad_right.setRotation(-45f);
		 dpad_top.setRotation(45f);
		 dpad_bottom.setRotation(45f);
	}
	
    /**
     * Created as a field initializer when the fragment is constructed, so it is already non-null
     * when initView attaches it to all twenty buttons.
     */
    View.OnClickListener listener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			  // A new VibratorUtil is built on every click, from getActivity rather than mContext.
			  VibratorUtil vi=new VibratorUtil(getActivity());
			  vi.start();
			  // Zero marks "no key to send"; only the back case leaves it unchanged.
			  int keyvalue=0;
				 switch(v.getId()){
				 case R.id.rcontrol_back://返回
					 getActivity().onBackPressed();
					 break;
				 case R.id.rcontrol_home://home
					 keyvalue=512;
					 break;
				 case R.id.rcontrol_power://开关机
					 keyvalue=258;
					 break;
				 case R.id.rcontrol_menu://电视设置菜单
					 keyvalue=513;
					 break;
				 case R.id.rcontrol_return://返回 电视页面的返回
					 keyvalue=340;
					 break;	
				 // The digit buttons map to consecutive codes, button00 to 48 and buttonNN to 48
				 // plus NN, so button07 sends 55.
				 case R.id.button01:
					 keyvalue=49;
					 break;
				 case R.id.button02:
					 keyvalue=50;
					 break;
				 case R.id.button03:
					 keyvalue=51;
					 break;
				 case R.id.button04:
					 keyvalue=52;
					 break;
				 case R.id.button05:
					 keyvalue=53;
					 break;
				 case R.id.button06:
					 keyvalue=54;
					 break;
				 case R.id.button07:
					 keyvalue=55;
					 break;
				 case R.id.button08:
					 keyvalue=56;
					 break;
				 case R.id.button09:
					 keyvalue=57;
					 break;
				 case R.id.button00:
					 keyvalue=48;
					 break;
				 // Direction codes are top 1, bottom 2, left 3, right 4, and the centre button
				 // sends 13.
				 case R.id.button_left:
					 keyvalue=3;
					 break;
				 case R.id.button_bottom:
					 keyvalue=2;
					 break;
				 case R.id.button_right:
					 keyvalue=4;
					 break;	
				 case R.id.button_top:
					 keyvalue=1;
					 break;
				 case R.id.button_center:
					 keyvalue=13;
					 break;
				 // Any other clicked id sends the same code as the home button.
				 default:
					 keyvalue=512;
				 break;
				 }
				 // the back button only closes the page and sends no key
				 if (keyvalue!=0) {
					 // The first argument is always 10103L; only the key code varies between
					 // buttons.
					 SendMessage.getInstance(mContext).sendKeyMessage(10103L, keyvalue);
				}
				
		}};

	

}

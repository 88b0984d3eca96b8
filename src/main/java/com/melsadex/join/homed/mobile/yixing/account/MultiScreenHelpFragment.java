/*
 * Shows a help page for using the phone with a TV and, optionally, a header that searches for the
 * user's online set-top device. When the user is logged in, searchDevices asks OnlineDeviceHelper
 * for online devices. Its callback then updates the progress bar, header text and retry icon and
 * records the outcome in state. The retry icon restarts a search only after the previous one has
 * finished.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.OnlineDeviceHelper;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;

import java.util.List;

public class MultiScreenHelpFragment extends BaseFragment{
	
	private TextView titleBack,
					 titleText, 
					 colorHint, 
					 remoteDesc,  //遥控
					 topText;
	public final String tag = MultiScreenHelpFragment.class.getSimpleName();
	private ProgressBar progressBar;
	private View flushView; // 刷新图标
	private View refreshAgainView; //搜索不到设备的图标
	private View topHeader;
	private String name = "";
	int state = 0; //0 搜索中，1 搜索不到，2 搜索到了
	private boolean showSearch = true; // 是否显示搜索设备头部
	
	/**
	 * Only name is put in the arguments; showSearch is not set here, so onCreateView falls back to
	 * true and the search header is shown.
	 */
	public static MultiScreenHelpFragment newInstance(String name) {
		MultiScreenHelpFragment instance = new MultiScreenHelpFragment();
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		instance.setArguments(bundle);
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() must be non-null, so the fragment needs arguments such as those built by
		// newInstance.
		name = getArguments().getString("name");
		showSearch = getArguments().getBoolean("showSearch", true);
		View fragmentView = inflater.inflate(R.layout.fragment_multiscreenhelp, container, false);
		titleBack = (TextView)fragmentView.findViewById(R.id.title_back);
		titleText = (TextView)fragmentView.findViewById(R.id.title_text);
		IconFont.applyToView(titleBack);
		titleText.setText("多屏小助手");
		colorHint = (TextView)fragmentView.findViewById(R.id.text_color);
		colorHint.setText(Html.fromHtml("<font  size='2' color='#F28300'>快速同步登录方式：</font>"
				+"<font  size='2' color='#333333'>打开APP“扫一扫”电视机二维码。</font>"));
		
		remoteDesc = (TextView)fragmentView.findViewById(R.id.tv_remote_desc);
		remoteDesc.setText(Html.fromHtml("<font  size='2' color='#333333'>手机可以当做遥控器使用，</font>"
				+"<font  size='2' color='#47D222'>有按键、数字、手势、语音</font>"
				+"<font  size='2' color='#333333'>多种模式，随心所意。</font>"));
		
		progressBar = (ProgressBar)fragmentView.findViewById(R.id.progress);
		topText = (TextView)fragmentView.findViewById(R.id.top_text);
		flushView = fragmentView.findViewById(R.id.flush);
		refreshAgainView = fragmentView.findViewById(R.id.refresh_again);
		// Hidden at the start; it becomes visible only when a search finds no TV device.
		refreshAgainView.setVisibility(View.GONE);
		TextView titleView = ((TextView)fragmentView.findViewById(R.id.tv_multi_title));
		titleView.getPaint().setFakeBoldText(true);
		topHeader = (View)fragmentView.findViewById(R.id.top_header);
		if(showSearch) {
			topHeader.setVisibility(View.VISIBLE);
		} else {
			topHeader.setVisibility(View.GONE);
		}
		
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		refreshAgainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while state is 0, so no second search can start while one is
				// still running.
				if(state == 1 || state == 2) {
					searchDevices();
				}
			}
		});
		
		// The search starts as soon as the view is built, even when the header is hidden.
		searchDevices();
		
		return fragmentView;
	}
	
	
	final void searchDevices() {
		// When loginState is 0 or below nothing happens, so the views keep their inflated values
		// and state stays 0.
		if(AppConfig.loginState > 0) {
			state = 0;
			progressBar.setVisibility(View.VISIBLE);
			topText.setText("正在搜索设备...");
			refreshAgainView.setVisibility(View.GONE);
			OnlineDeviceHelper.loadOnlineDevices(
					new OnlineDeviceHelper.DeviceListCallback(){
						@Override
						public void onDevicesLoaded(List<RespDevList.Device> list) {
							if(list!= null&& list.size()>0) {
								RespDevList.Device tvDevice = null;
								// The last matching device wins because the loop does not stop at
								// the first hit. With two of the user's devices of type 1 then
								// type 2, the type-2 one is shown, and devices of other users or
								// other types are skipped.
								for(RespDevList.Device d : list) {
									if(d.getUser_id() == AppConfig.userId) {
										if( d.getDevice_type().equals("1")
												|| d.getDevice_type().equals("2")){
											tvDevice = d;
										}
									}
								}
								// Finding no matching device and receiving a null or empty list
								// both end in state 1 with the retry icon shown.
								if(tvDevice == null) {
								 	state = 1;
									progressBar.setVisibility(View.GONE);
									topText.setText("暂未搜索到电视设备");
									refreshAgainView.setVisibility(View.VISIBLE);
								} else {
								 	state = 2;
									progressBar.setVisibility(View.GONE);
									// On success the retry icon stays hidden, as set when the
									// search began.
									topText.setText("机顶盒已上线："+tvDevice.user_name+
											"  "+tvDevice.getDevice_id());
								}
							}else{
								state = 1;
								progressBar.setVisibility(View.GONE);
								topText.setText("暂未搜索到电视设备");
								refreshAgainView.setVisibility(View.VISIBLE);
							}
						}
					});
		}
	}
	
}

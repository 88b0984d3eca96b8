/*
 * Lets the user enter a base domain, derives the slave, access and WebSocket addresses from it,
 * stores them in private preferences under AppConfig.setKeyword and then calls
 * MobileApplication.restart(). Empty input, or a domain whose slave address ends with the current
 * AppConfig.slaveUrl, is refused with a MessageDialog and nothing is saved.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.mobile.application.MobileApplication;

/**
 * 设置域名
 *
 */
public class DomainSetFragment extends BaseFragment {
	
	private TextView checkView;
	EditText domainInput;

	/**
	 * Holds the last trimmed input; it stays null until the check button is first tapped.
	 */
	String domain = null;
	
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    
	// fragment 开始运行时处理
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View view = inflater.inflate(R.layout.fragment_domain_set, container, false);

        prefs = getActivity().getSharedPreferences(AppConfig.setKeyword, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();        

        TextView backView = (TextView) view.findViewById(R.id.title_back);
		IconFont.applyToView(backView);
		((TextView) view.findViewById(R.id.title_text)).setText("设置域名");

		IconFont.applyToView((TextView) view.findViewById(R.id.icon_domain));

		domainInput = (EditText) view.findViewById(R.id.input_domain);
		
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		checkView = (TextView) view.findViewById(R.id.check_domain);
		checkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Trimming makes input of only whitespace count as empty.
				domain = domainInput.getText().toString().trim();

				if (TextUtils.isEmpty(domain)) {
					showAlertMessage("域名修改失败:域名不能为空");
				} else {
					String serverSlaveNew = "http://slave." + domain + "/";
					String serverAccessNew = "http://access." + domain + "/";
					String wsAddressNew = "ws://access." + domain + ":12698/chat";
					
					if (serverSlaveNew.endsWith(AppConfig.slaveUrl)) {
						showAlertMessage("域名修改失败:新域名不能跟以前的相同");
					} else {
						prefsEditor.putString("server_slave", serverSlaveNew);
						prefsEditor.putString("server_access", serverAccessNew);
						prefsEditor.putString("ws_url", wsAddressNew);
											
						// commit() writes synchronously, so the new values are stored before the
						// restart begins.
						prefsEditor.commit();
						
						getActivity();
						MobileApplication.restart();
					}					
				}
			}
		});

		return view;
	}	
}

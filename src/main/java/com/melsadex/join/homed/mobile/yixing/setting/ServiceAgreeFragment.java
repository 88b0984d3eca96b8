/*
 * Displays the service agreement and privacy terms from an HTML file bundled in the app's assets
 * inside a WebView, under a title bar whose back arrow hands control to the activity's back
 * handling.
 */
package com.melsadex.join.homed.mobile.yixing.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;

public class ServiceAgreeFragment extends BaseFragment
{

	public static String TAG=ServiceAgreeFragment.class.getSimpleName();
	private TextView titleBack,titleText;
	private WebView webView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_serviceagree, container, false);
		titleBack = (TextView) rootView.findViewById(R.id.title_back);
		titleText = (TextView) rootView.findViewById(R.id.title_text);
		IconFont.applyToView(titleBack);
		titleText.setText("服务协议及隐私条款");
		webView = (WebView) rootView.findViewById(R.id.webview);
		// Cache mode and zoom support are set before loadUrl so that they apply when the asset
		// page loads.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setSupportZoom(true);
		webView.loadUrl("file:///android_asset/service-yixing.html");
		
		
		titleBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				getActivity().onBackPressed();
			}
		});
		return rootView;
	}

	
}

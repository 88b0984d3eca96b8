/*
 * Shows one prompt whose message and main-button text depend on the type, and reports each button
 * tap to the listener with the current type. The type comes from the arguments in onCreate.
 * setType writes both the field and the arguments and then redraws. updateViews is called from
 * both setType and onCreateView because either may run first.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 播放页上的提示浮层，带一个主按钮和一个取消按钮。类型：1 登录，2 非 wifi 网络下播放，3 购买，4 重新加载，6 跳过广告。
 * 按钮点击时把类型交给 RemindListener，由播放页决定怎么处理。
 */
public class RemindFragment extends Fragment {

	private static final String ARG_TYPE = "type";

	public interface RemindListener {
		/** 点了主按钮 */
		void onButtonClick(int action);

		/** 点了取消按钮 */
		void onSecondButtonClick(int action);
	}

	/**
	 * Set by the host, not by the fragment; taps are dropped while it is null.
	 */
	public RemindListener listener;

	private int type;
	private TextView messageView;
	private TextView buttonView;

	public static RemindFragment newInstance(int type) {
		RemindFragment fragment = new RemindFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 换成另一种提示，已显示时立即刷新。
	 */
	public void setType(int type) {
		this.type = type;
		// Storing the type in the arguments as well lets a recreated fragment read it back in
		// onCreate; a fragment built without newInstance has no arguments and keeps the type only
		// in the field.
		if (getArguments() != null) {
			getArguments().putInt(ARG_TYPE, type);
		}
		updateViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			type = getArguments().getInt(ARG_TYPE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_remind, container, false);
		messageView = (TextView) view.findViewById(R.id.remind_message);
		buttonView = (TextView) view.findViewById(R.id.remind_button);
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The type is read at tap time, so a setType made after inflation is what the
					// listener receives.
					listener.onButtonClick(type);
				}
			}
		});
		view.findViewById(R.id.remind_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSecondButtonClick(type);
				}
			}
		});
		updateViews();
		return view;
	}

	private void updateViews() {
		// Before onCreateView the views do not exist; the type is applied later when onCreateView
		// calls this.
		if (messageView == null) {
			return;
		}
		switch (type) {
		case 1:
			messageView.setText(R.string.remind_login);
			buttonView.setText(R.string.remind_login_button);
			break;
		case 2:
			messageView.setText(R.string.remind_mobile_network);
			buttonView.setText(R.string.remind_mobile_network_button);
			break;
		case 3:
			messageView.setText(R.string.remind_buy);
			buttonView.setText(R.string.remind_buy_button);
			break;
		case 4:
			messageView.setText(R.string.remind_reload);
			buttonView.setText(R.string.remind_reload_button);
			break;
		case 6:
			messageView.setText(R.string.remind_skip_ad);
			buttonView.setText(R.string.remind_skip_ad_button);
			break;
		// Any other type, 5 included, leaves whatever text the views already show.
		default:
			break;
		}
	}
}

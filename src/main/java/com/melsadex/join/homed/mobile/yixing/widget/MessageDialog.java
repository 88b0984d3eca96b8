/*
 * Shows a modal prompt whose text, buttons and behaviour are chosen by a numeric type kept in a
 * static field. Callers set the type, and for some types the static message or content, through
 * create or createWithMessage, and then show the fragment. onCreateView reads those statics,
 * inflates the layout, stores its views in static fields and fills them per type. Buttons either
 * run a type-specific action or go through the shared click listener, which dismisses the dialog
 * and reports a result code to the static listener.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.widget.DialogCallback;

public class MessageDialog extends DialogFragment {
	private static MessageDialog instance;
	/**
	 * Read in onCreateView, so it must be set before the view is created, and each create call
	 * overwrites it for every instance. 100 matches no case, so the dialog keeps the layout's own
	 * texts and shows the bottom bar.
	 */
	public static int type = 100;
	public static String message = "";
	/**
	 * Text for type 107; no method here sets it, so callers assign it before the view is created.
	 */
	public static CharSequence content = null;

	public static MessageDialog create(int type) {
		instance = new MessageDialog();
		MessageDialog.type = type;
		return instance;
	}

	/**
	 * Same as create, plus the static message that types 105 and 106 display.
	 */
	public static MessageDialog createWithMessage(int type, String message) {
		instance = new MessageDialog();
		MessageDialog.type = type;
		MessageDialog.message = message;
		return instance;
	}

	/**
	 * Static, so they point at the views of the most recently created dialog and stay null until
	 * onCreateView has run once.
	 */
	private static TextView contentView;
	private static Button leftButton, centerButton, rightButton;

	/**
	 * Takes View visibility constants, one per button, and also forces the content text visible.
	 */
	public static void setButtonVisibility(int left, int center, int right) {
		contentView.setVisibility(View.VISIBLE);
		leftButton.setVisibility(left);
		centerButton.setVisibility(center);
		rightButton.setVisibility(right);
	}

	/**
	 * Receives the codes from clickListener; being static, one listener serves every instance
	 * until it is replaced.
	 */
	private static DialogCallback resultListener;

	public static void setResultListener(DialogCallback listener) {
		resultListener = listener;
	}

	public static void setButtonTexts(String message, String left,
			String center, String right) {
		contentView.setText(message);
		leftButton.setText(left);
		centerButton.setText(center);
		rightButton.setText(right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style must be set before super.onCreate so the dialog is built without a title.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		super.onCreate(savedInstanceState);
	}

	private View bottomBar;
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("MessageDialog,onCreateView");
		View view = inflater.inflate(R.layout.dialog_message, container, false);
		System.out.println("MessageDialog,initUI");
		contentView = (TextView) view.findViewById(R.id.dialog_content);
		leftButton = (Button) view.findViewById(R.id.dialog_left);
		centerButton = (Button) view.findViewById(R.id.dialog_center);
		rightButton = (Button) view.findViewById(R.id.dialog_right);
		leftButton.setOnClickListener(clickListener);
		centerButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		bottomBar = view.findViewById(R.id.dialog_bottom);
		// Types 106 and 107 show text only, so the button bar is hidden.
		if (type == 106 || type == 107)
			bottomBar.setVisibility(View.GONE);
		else
			bottomBar.setVisibility(View.VISIBLE);
		// A new handler per created view, bound to the creating thread; only type 106 posts to it.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 1 is the auto-dismiss sent for type 106. The isVisible check skips
				// dismiss if the dialog already went away. The host may have saved its state by
				// then, so the dismiss allows state loss.
				case 1:
					if (isVisible())
						dismissAllowingStateLoss();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
		// Types 103 and 104 replace the left and right listeners, so those buttons run their own
		// action and never reach resultListener.
		switch (type) {
		case 101:
			setButtonTexts(getResources()
					.getString(R.string.error_no_internet), null, getResources()
					.getString(R.string.sure), null);
			setButtonVisibility(View.GONE, View.VISIBLE, View.GONE);
			break;
		case 103:
			setButtonTexts(getResources().getString(R.string.error_token_error),
					"马上登陆", null, "游客身份");
			setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
			leftButton.setOnClickListener(null);
			leftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					dismiss();
				}
			});
			rightButton.setOnClickListener(null);
			// Guest choice: clears the preferences file named by AppConfig.appKey, sets the stored
			// row for AppConfig.userId to state 0 when one exists, and reloads the user config
			// before dismissing.
			rightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences prefs = getActivity()
							.getSharedPreferences(AppConfig.appKey,
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.clear();
					editor.commit();
					UserRow user = dbHelper.getInstance(getActivity()).getUser("" + AppConfig.userId);
					if (user != null) {
						user.state = 0;
						dbHelper.getInstance(getActivity()).saveUser(user);
					}
					AppConfig.loadUserConfig(getActivity(), false);
					dismiss();
				}
			});
			break;
		case 104:
			setButtonTexts(getResources().getString(R.string.dialog_login),
					"立即登录", "", "继续浏览");
			setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
			leftButton.setOnClickListener(null);
			leftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					dismiss();
				}
			});
			rightButton.setOnClickListener(null);
			rightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			break;
		case 105:
			setButtonTexts(message, null, getResources()
					.getString(R.string.sure), null);
			setButtonVisibility(View.GONE, View.VISIBLE, View.GONE);
			break;
		// No buttons: message 1, posted 1000 ms later, dismisses the dialog through the handler.
		case 106:
			setButtonTexts(MessageDialog.message, null, null, null);
			setButtonVisibility(View.GONE, View.GONE, View.GONE);
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000);
			break;
		// The CharSequence goes to setText unchanged, so any styling spans it carries are kept.
		case 107: {
			CharSequence cs = MessageDialog.content;
			contentView.setText(cs);
			leftButton.setText(null);
			centerButton.setText(null);
			rightButton.setText(null);
			setButtonVisibility(View.GONE, View.GONE, View.GONE);
		}
		default:
			break;
		}
		return view;
	}

	/**
	 * Shared handler for the three buttons: left gives 102, center 103 and right 104. For example,
	 * the center button of a type 101 dialog dismisses it and then calls onButtonClick(103).
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// result code handed to the listener: 101 when no button matched
			int id = 101;
			switch (v.getId()) {
			case R.id.dialog_center:
				id = 103;
				break;
			case R.id.dialog_left:
				id = 102;
				break;
			case R.id.dialog_right:
				id = 104;
				break;

			default:
				break;
			}
			// Dismissal comes before the callback, so the listener runs while the dialog is
			// already closing.
			dismiss();
			if (resultListener != null)
				resultListener.onButtonClick(id);

		}
	};

}

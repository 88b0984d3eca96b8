/*
 * Shows a dialog with no title, a message and two buttons, and passes taps to a Callback.
 * newInstance stores the text and callback on fields, onCreateView copies the text into the
 * inflated layout, and the left button maps to onCancel and the right to onConfirm.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.yixing.R;

public class AlertDialog extends DialogFragment {


	public static AlertDialog newInstance(DialogContent content, Callback callback) {
		AlertDialog dialog = new AlertDialog();
		// Both are kept in plain fields, not in the arguments Bundle.
		dialog.content = content;
		dialog.callback = callback;
		return dialog;
	}

	public static interface Callback {
		public void onConfirm();
		public void onCancel();
	}

	public static final class DialogContent {
		private String text;
		private String leftLabel;
		private String rightLabel;
		
		public DialogContent() {
			
		}

		public DialogContent(String text, String leftLabel, String rightLabel) {
			super();
			this.text = text;
			this.leftLabel = leftLabel;
			this.rightLabel = rightLabel;
		}
		
		
	}
	
	DialogContent content;

	Callback callback;

	TextView messageView, leftButton, rightButton;

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The buttons do not close the dialog here; dismissing is left to the callback, which
			// must be non-null by the time a button is tapped.
			switch (v.getId()) {
			case R.id.bottom_left:
				callback.onCancel();
				break;
			case R.id.bottom_right:
				callback.onConfirm();
				break;
			default:
				break;
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle has to come before the dialog is created; STYLE_NO_TITLE removes the window
		// title and theme 0 keeps the default theme.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.layout_alert_dialog, container, false);

		messageView = (TextView) root.findViewById(R.id.alter_text);
		leftButton = (TextView) root.findViewById(R.id.bottom_left);
		rightButton = (TextView) root.findViewById(R.id.bottom_right);

		leftButton.setOnClickListener(buttonClickListener);
		rightButton.setOnClickListener(buttonClickListener);

		// With null content the three views keep whatever text the layout defines.
		if (content != null) {
			messageView.setText(content.text);
			leftButton.setText(content.leftLabel);
			rightButton.setText(content.rightLabel);
		}

		return root;
	}

}

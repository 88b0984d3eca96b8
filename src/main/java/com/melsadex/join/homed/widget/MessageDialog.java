package com.melsadex.join.homed.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsadex.join.homed.lib.R;

/**
 * Shows a text message in one of the modes chosen by the static dialogMode. message and dialogMode
 * are static, so every instance shares them and both must be set before the view is created.
 */
public class MessageDialog extends DialogFragment
{
	public static String message = "";
	
	// 105: message with a confirm button, 106: message only, closed after one second
	public static int dialogMode = 100;
	
	private DialogCallback clickCallback;
	
	private TextView contentText;

	private Button leftButton,centerButton,rightButton;

	private View bottomView;
	
	/**
	 * The dialog is dismissed before the callback runs, so the callback must not expect the dialog
	 * to still be showing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View v)
		{
			// 101: content or other view, 102: left, 103: center, 104: right
			int index = 101;
			int id = v.getId();
			if (id != R.id.dialog_content)
			{
				if (id == R.id.dialog_left)
					index = 102;
				else if (id == R.id.dialog_center)
					index = 103;
				else if (id == R.id.dialog_right)
					index = 104;
			}
			dismiss();
			if(clickCallback != null)
				clickCallback.onButtonClick(index);
		}
	};

	private Handler timerHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The style has to be set before the dialog is built, and that happens after onCreate.
		setStyle(STYLE_NO_TITLE, 0);
		super.onCreate(savedInstanceState);
	}
	

	private void setButtonTexts(String content,String center)
	{
		contentText.setText(content);
		leftButton.setText(null);
		centerButton.setText(center);
		rightButton.setText(null);
	}
	
	/**
	 * The left and right buttons are always hidden. Only the center button's visibility varies by
	 * mode.
	 */
	private void configureButtons(int centerVisibility)
	{
		contentText.setVisibility(View.VISIBLE);
		leftButton.setVisibility(View.GONE);
		
		centerButton.setVisibility(centerVisibility);

		rightButton.setVisibility(View.GONE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_message, container, false);
		contentText = (TextView) view.findViewById(R.id.dialog_content);
		leftButton = (Button) view.findViewById(R.id.dialog_left);
		centerButton = (Button) view.findViewById(R.id.dialog_center);
		rightButton = (Button) view.findViewById(R.id.dialog_right);
		leftButton.setOnClickListener(clickListener);
		centerButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		bottomView = view.findViewById(R.id.dialog_bottom);
		// Mode 106 has no buttons, so the whole bottom bar is hidden.
		if(dialogMode == 106)
			bottomView.setVisibility(View.GONE);
		else
			bottomView.setVisibility(View.VISIBLE);
		// Message 1 is the auto-dismiss used by mode 106. The isVisible check skips dismiss when
		// the dialog has already closed. The host may have saved its state by then, so the dismiss
		// allows state loss.
		timerHandler = new Handler()
		{
			@Override
			public final void handleMessage(Message msg)
			{
				switch (msg.what) 
				{
					case 1:
						if(isVisible())
							dismissAllowingStateLoss();
						break;
				}
				super.handleMessage(msg);
			}
		};
		switch(dialogMode)
		{
			case 105:
				setButtonTexts(message,"确定");
				configureButtons(View.VISIBLE);
				break;
			case 106:
				setButtonTexts(message,null);
				configureButtons(View.GONE);
				// Clearing any earlier pending message leaves exactly one dismiss, one second
				// after this view is created.
				timerHandler.removeMessages(1);
				timerHandler.sendEmptyMessageDelayed(1, 1000);
				break;
			default:
				break;
		}
		return view;
	}
	
	@Override
	public void show(FragmentManager manager, String tag)
	{
		// Skips showing an instance that is already on screen or still being added, so it is not
		// added twice. The add sets the fragment manager at once, before the view is attached.
		if (getFragmentManager() == null) 
			super.show(manager, tag);
	}
}

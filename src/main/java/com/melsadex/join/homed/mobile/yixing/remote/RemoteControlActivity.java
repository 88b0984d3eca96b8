package com.melsadex.join.homed.mobile.yixing.remote;

import android.os.Bundle;

import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.RemoteControlFragment;

/**
 * The remote control screen for the bound set-top box. It shows the key pad
 * (RemoteControlFragment, mode 0); the remote's search result pages call showFragment with the
 * mode they were opened from to return to it.
 */
public class RemoteControlActivity extends BaseActivity {

	/** Mode of the key pad page, the only input page of the remote. */
	private static final int MODE_KEYPAD = 0;

	/** Lets a page of the remote leave itself, e.g. a result page going back. */
	public interface ControlCallback {
		void onBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_control);
		// Only on first creation. After a recreation the fragment manager restores the shown page,
		// and replacing it again would throw that page away.
		if (savedInstanceState == null) {
			showFragment(getIntent().getIntExtra("mode", MODE_KEYPAD));
		}
	}

	/**
	 * Shows the input page of the given mode in place of the current page. The key pad is the
	 * remote's only input page, so every mode shows it.
	 */
	public void showFragment(int mode) {
		// Result pages can call this after the activity has saved its state. Allowing state loss
		// avoids the exception then, but that switch is not kept if the activity is restored.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.remote_container, RemoteControlFragment.createFragment(this))
				.commitAllowingStateLoss();
	}
}

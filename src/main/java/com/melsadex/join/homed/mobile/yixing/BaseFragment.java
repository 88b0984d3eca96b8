/*
 * Gives fragments two helpers that show a MessageDialog, built either from a code alone or from a
 * code plus message text, under the tag "MessageDialog".
 */
package com.melsadex.join.homed.mobile.yixing;

import android.support.v4.app.Fragment;

import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;

public class BaseFragment extends Fragment {
	public void showAlert() {
		MessageDialog dialog = MessageDialog.create(104);
	    dialog.show(getFragmentManager(), "MessageDialog");
	}

	public void showAlertMessage(String message) {
		MessageDialog dialog = MessageDialog.createWithMessage(105, message);
	    dialog.show(getFragmentManager(), "MessageDialog");
	}
}

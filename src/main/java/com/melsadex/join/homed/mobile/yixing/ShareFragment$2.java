package com.melsadex.join.homed.mobile.yixing;

import android.view.KeyEvent;
import android.view.View;

/**
 * Records whether the last key was the delete key. The text watcher reads this to tell deletions
 * from typing.
 */
final class ShareFragment$2 implements View.OnKeyListener {

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		outer.nameInput.getText().toString();
		if(event.getKeyCode()== KeyEvent.KEYCODE_DEL){
			outer.deleting = true;
		}else {
			outer.deleting = false;
		}
		// Returns false so the EditText still handles the key itself.
		return false;
	}

	ShareFragment$2(ShareFragment shareFragment) {
		super();
		outer = shareFragment;
	}

	final ShareFragment outer;
}

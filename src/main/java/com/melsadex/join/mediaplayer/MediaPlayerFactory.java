/*
 * Chooses the player implementation once per class load. The static block tries to load a native
 * library, and createPlayer returns HomedMediaPlayer only if it loaded.
 */
package com.melsadex.join.mediaplayer;

import android.util.Log;

import com.melsadex.join.homed.media.HomedMediaPlayer;

public class MediaPlayerFactory {

	static final String TAG = MediaPlayerFactory.class.getSimpleName();

	private static boolean hasHomedPlayer = false;
	static {
		try {
			System.loadLibrary("ipanel_homed_player_jni");
			hasHomedPlayer = true;
		} catch (UnsatisfiedLinkError t) {
			t.printStackTrace();
		}

		Log.d(TAG, "hasHomedPlayer = " + hasHomedPlayer);
	}

	
	public static IMediaPlayer createPlayer() {
		if (hasHomedPlayer) {
			return new HomedMediaPlayer();
		} else {
			return new MediaPlayerWrap();
		}
	}
}

/*
 * Fetches the singer icon named in the manager's current song detail on a worker thread, decodes
 * it into the manager's cover bitmap, and broadcasts a change. MusicPlayerManager.play submits it
 * to its pool once a song lookup succeeds, and the notification bar shows the bitmap only when it
 * is non-null.
 */
package com.melsadex.join.homed.mobile.yixing.music;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.melsadex.join.homed.api.UrlRewriter;
import com.melsadex.join.homed.mobile.yixing.event.EventNotifier;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;


// Downloads the singer icon of the current song as the cover bitmap.
final class BitmapLoader implements Runnable {
	
	/**
	 * Shared with the caller: run() reads musicDetail from it and writes coverBitmap and state
	 * back.
	 */
	final MusicPlayerManager manager;

	BitmapLoader(MusicPlayerManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		try {
			String musicIcon_path = UrlRewriter.rewrite(manager.musicDetail.getPoster_list()
					.getSingerIcon());
			URL url = new URL(musicIcon_path);
			URLConnection URLcon = url.openConnection();
			URLcon.setConnectTimeout(3000);
			InputStream in = URLcon.getInputStream();
			// decodeStream returns null for data it cannot decode, which leaves coverBitmap null
			// so the notification skips the cover.
			manager.coverBitmap = BitmapFactory.decodeStream(in);
			Log.i("MusicPlayerManager", "getBitmap");
			manager.state = 1002;
			EventNotifier.getInstance();
			EventNotifier.notifyChanged(MusicPlayerManager.instance);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

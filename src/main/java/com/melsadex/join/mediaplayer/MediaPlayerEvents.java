/*
 * The setters store one listener of each kind, and VideoSurface calls them from its player
 * callbacks. The value ErrorListener returns becomes the result of the player's own error
 * callback.
 */
package com.melsadex.join.mediaplayer;

/**
 * 播放视图对外报告的播放事件：准备完成、出错、播放完成。
 * VideoSurface 实现本接口，准备完成时把自己交给 OnPreparedListener。
 */
public interface MediaPlayerEvents {

	/**
	 * 媒体源已准备好，可以开始播放。
	 */
	public interface OnPreparedListener {
		void onPrepared(MediaPlayerEvents player);
	}

	/**
	 * 播放出错。返回 true 表示已处理。
	 */
	public interface ErrorListener {
		/**
		 * what and extra are passed through unchanged from the player's error callback.
		 */
		boolean onError(int what, int extra);
	}

	/**
	 * 播放到结尾。
	 */
	public interface CompletionListener {
		void onCompletion();
	}

	public void setOnPreparedListener(OnPreparedListener listener);

	public void setOnErrorListener(ErrorListener listener);

	public void setOnCompletionListener(CompletionListener listener);
}

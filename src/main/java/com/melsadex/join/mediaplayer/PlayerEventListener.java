package com.melsadex.join.mediaplayer;

/**
 * 挂在 VideoSurface 上的控制条：接收播放器和播放事件，并能显示、隐藏自己。
 */
public interface PlayerEventListener {

	/**
	 * 交给控制条它所控制的播放器。
	 */
	public void setMediaPlayer(MediaInfo player);

	/**
	 * 播放器的提示信息，如 701 开始缓冲、702 缓冲结束。
	 */
	public void onInfo(int what, int extra);

	/**
	 * Called when a seek on the player has finished.
	 */
	public void onSeekComplete();

	public void onComplete();

	/**
	 * VideoSurface calls this on each touch to decide between hide and show.
	 */
	public boolean isShowing();

	/**
	 * 显示控制条，timeout 毫秒后自动隐藏。
	 */
	public void show(int timeout);

	/**
	 * 以默认时长显示控制条。
	 */
	public void showWithTimeout();

	public void hide();
}

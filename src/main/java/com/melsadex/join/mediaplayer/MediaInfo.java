/*
 * VideoSurface implements this and hands itself to PlayerEventListener.setMediaPlayer whenever it
 * opens a player.
 */
package com.melsadex.join.mediaplayer;

/**
 * 控制条看到的播放器：播放状态、进度和基本的播放控制。时间单位为毫秒。
 */
public interface MediaInfo {

	public boolean isPlaying();

	/**
	 * 已缓冲的百分比，0-100。
	 */
	public int getBufferPercentage();

	public long getDuration();

	public long getCurrentPosition();

	public void seekTo(long msec);

	public void start();

	public void pause();
}

/*
 * Extends OnChannelSelectListener, so whoever takes these player events also takes list
 * selections; every method returns void, so the player page only hears about each action.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

/**
 * 播放页上控制条和各个浮层向播放页报告的操作。
 */
public interface OnChannelSelectedListener extends OnChannelSelectListener {

	/** 打开了一个功能面板 */
	public void onPanelOpened();

	/** 要求从直播退到时移，minusTime 为从节目开始算起的秒数 */
	public void onTimeshiftRequested(long minusTime);

	/** 播到插播广告点，adId 为广告 id */
	public void onPlayAd(String adId);

	/** 时移/回看追上直播或播到结尾 */
	public void onCatchUpLive(boolean fastForward);

	/**
	 * Takes no argument, so the listener must keep the favourite state itself to know which way it
	 * was toggled.
	 */
	public void onFavoriteToggled();

	/** 用户切换了播放/暂停，enabled 为 true 表示继续播放 */
	public void onPlayPauseChanged(boolean enabled);

	public void onShareRequested();

	public void onExitFullScreen();

	public void onTap();

	/** 播放卡住（缓冲） */
	public void onPlaybackStalled();

	/** 试看时间到 */
	public void onTryWatchEnd();

	public void onProgressDragged();

	public void onSeekFinished();

	public void onMarkClicked();
}
